/*
 * Builds a video tab with a header carousel above a two-column list grouped under fixed section
 * headings. Construction inflates the views and starts a background thread that fetches this
 * category's items. The parsed map comes back to the main thread through a Handler message. The
 * handler fills the carousel from the title list, joins the five video lists into one list in
 * order, and records the row where each section starts. The adapter then pairs consecutive items
 * into rows and uses those start rows to place the headings, while onRestart and onStop are passed
 * on to the carousel.
 */
package com.pelderia.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelderia.R;
import com.pelderia.WebViewActivity;
import com.pelderia.bean.ProjectBean;
import com.pelderia.network.HttpUtil;
import com.pelderia.network.JsonParser;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 首页:视频Tab
 */
public class HomeTabVideoLayout extends BaseLinearLayout{
    private HeaderListView listView;
    private MyAdapter adapter;
    /**
     * Category id sent with the request; the constructor replaces this default. The only fetch is
     * started from the constructor, so calling setCatid later does not reload the list.
     */
    private String catid = "";
    private ProgressBar loadingBar;
    private ViewPagerVideoFrameLayout viewPager;
    private DisplayImageOptions options;
    /**
     * Adapter row positions where the second to fifth section headings appear. Each is the
     * previous one plus half the size of the preceding video list, because every row holds two
     * items.
     */
    private int videoTitleIndex2,videoTitleIndex3,videoTitleIndex4,videoTitleIndex5;
    /**
     * Stored from the constructor and read only when the carousel is filled.
     */
    private boolean toWebView;//传给ViewPager的跳转参数
    private ArrayList<ProjectBean> titlelist = null;
    /**
     * Rebuilt on each successful load as the five video lists joined in order; the adapter reads
     * it by index.
     */
    private ArrayList<ProjectBean> newslist  = null;
    private ArrayList<ProjectBean> video1List = null;
    private ArrayList<ProjectBean> video2List = null;
    private ArrayList<ProjectBean> video3List = null;
    private ArrayList<ProjectBean> video4List = null;
    private ArrayList<ProjectBean> video5List = null;

    private JsonParser jp = new JsonParser();

    public HomeTabVideoLayout(Context context,String catid,boolean toWebView) {
        super(context);
        this.mContext = context;
        this.catid = catid;
        this.toWebView = toWebView;
        // initView starts the fetch thread, so the handler and runnable fields must already exist;
        // Java runs field initializers before the constructor body, which guarantees this.
        initView();
        initListener();
    }

    @SuppressWarnings("ResourceType")
    private void initView(){
        // Inflates into this layout itself with attach set to true, so the findViewById calls
        // below search the inflated children.
        LayoutInflater.from(getContext()).inflate(R.layout.home_tab_layout_1, this, true);
        loadingBar = ( ProgressBar ) findViewById( R.id.loadingBar );
        listView = (HeaderListView)findViewById(R.id.listView);
        // Row spacing is zero because each row draws its own tiles and optional heading.
        listView.setDividerHeight(0);
        viewPager = new ViewPagerVideoFrameLayout(mContext);
        // The carousel becomes the list's header, so it scrolls away with the rows.
        listView.addHeaderView(viewPager);
        options = initImageLoader();
        // The network call runs on a plain thread and reaches the views only through handler
        // messages.
        new Thread(run).start();
    }

    /**
     * Built with the no-argument constructor, so it delivers on the Looper of the thread that
     * created this layout. Message 1 carries the parsed map, and any other code, such as the 5 the
     * runnable sends, counts as failure.
     */
    private Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    loadingBar.setVisibility(View.GONE);
                    HashMap<String, ArrayList<ProjectBean>> map = (HashMap<String, ArrayList<ProjectBean>>) msg.obj;
                    titlelist  = map.get("titlelist");
                    newslist   = new ArrayList<ProjectBean>();
                    video1List = map.get("videoList1");
                    video2List = map.get("videoList2");
                    video3List = map.get("videoList3");
                    video4List = map.get("videoList4");
                    video5List = map.get("videoList5");
                    // The order of these addAll calls fixes the section order that the heading
                    // indices below assume.
                    newslist.addAll(video1List);
                    newslist.addAll(video2List);
                    newslist.addAll(video3List);
                    newslist.addAll(video4List);
                    newslist.addAll(video5List);
                    // Worked example: sizes 4, 6, 2, 8 and 4 give indices 2, 5, 6 and 10, so rows
                    // 0, 2, 5, 6 and 10 start with a heading. Integer division drops the odd item,
                    // so with an odd size one row pairs items from two sections.
                    videoTitleIndex2 = video1List.size()/2;
                    videoTitleIndex3 = videoTitleIndex2 + video2List.size()/2;
                    videoTitleIndex4 = videoTitleIndex3 + video3List.size()/2;
                    videoTitleIndex5 = videoTitleIndex4 + video4List.size()/2;
                    // The carousel gets its pages and the shared image options before the list
                    // adapter is set.
                    viewPager.initViewPager(mContext, titlelist, options,toWebView);
                    adapter = new MyAdapter(newslist);
                    listView.setAdapter(adapter);
                    break;
                default:
                    loadingBar.setVisibility(View.GONE);
                    // Only the spinner is hidden here; the list keeps no adapter and nothing
                    // starts another fetch.
                    showErrorToast();
                    break;
            }
        }
    };
    private Runnable run = new Runnable() {
        public void run() {
            HashMap<String, ArrayList<ProjectBean>> map =null;
            try {
                HashMap<String, String> data = new HashMap<String, String>();
                data.put("catid", catid);
                data.put("pagenum","");
                // The page number is sent empty, so this tab asks for one page only. The handler
                // reads the returned map under titlelist and videoList1 to videoList5. An
                // IOException leaves map null.
                map = jp.getProjectsVideoList(HttpUtil.getMsg("http://www.news-portal.example/surper/list.php?" + HttpUtil.getData(data)));
            } catch (IOException e) {
                e.printStackTrace();
            }
            // A null map becomes message 5, which the handler treats as an error.
            if (map != null) {
                handler.sendMessage(handler.obtainMessage(1, map));
            } else {
                handler.sendEmptyMessage(5);
            }
        }
    };

    @Override
    public void onRestart() {
        viewPager.onRestart();
    }

    @Override
    public void onStop() {
        viewPager.onStop();
    }

    private void initListener(){
    }

    /**
     * Shows the joined list two items per row: row n uses items 2n and 2n+1.
     */
    private class MyAdapter extends BaseAdapter{

        protected ImageLoader imageLoader = ImageLoader.getInstance();
        private ArrayList<ProjectBean> list;

        public MyAdapter(ArrayList<ProjectBean> list){
            this.list = list;
        }

        public int getCount() {
            // Integer halving, so 11 items give 5 rows and the eleventh item is not shown.
            return list.size()/2;
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if(convertView==null){
                viewHolder = new ViewHolder();
                // Rows are recycled through the tag holder, so each bind below must reset every
                // view it changes. For example, title_ll's visibility is set in every branch.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.home_video_listview_item, null);
                viewHolder.grid_iv_left    = (ImageView)convertView.findViewById(R.id.grid_iv_left);
                viewHolder.grid_tv_left    = (TextView) convertView.findViewById(R.id.grid_tv_left);
                viewHolder.title_tv        = (TextView) convertView.findViewById(R.id.title_tv);
                viewHolder.grid_iv_right   = (ImageView)convertView.findViewById(R.id.grid_iv_right);
                viewHolder.grid_tv_right   = (TextView) convertView.findViewById(R.id.grid_tv_right);
                viewHolder.title_ll        = (LinearLayout)convertView.findViewById(R.id.title_ll);
                viewHolder.right_outLinear = (LinearLayout)convertView.findViewById(R.id.right_outLinear);
                viewHolder.left_outLinear  = (LinearLayout)convertView.findViewById(R.id.left_outLinear);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder)convertView.getTag();
            }
            viewHolder.right_outLinear.setVisibility(View.VISIBLE);
            ProjectBean left_tb = list.get(position*2);
            imageLoader.displayImage(left_tb.getThumb(), viewHolder.grid_iv_left,options);
            viewHolder.grid_tv_left.setText(left_tb.getTitle());
            ProjectBean right_tb = list.get(position*2+1);
            imageLoader.displayImage(right_tb.getThumb(), viewHolder.grid_iv_right,options);
            viewHolder.grid_tv_right.setText(right_tb.getTitle());
            // The heading checks run in order and the first match wins. If a section has fewer
            // than two items, its start row equals the previous one, so only the earlier heading
            // shows.
            if(position == 0){
                viewHolder.title_ll.setVisibility(View.VISIBLE);
                viewHolder.title_tv.setText("节目推荐");
            }else if(position == videoTitleIndex2){
                viewHolder.title_ll.setVisibility(View.VISIBLE);
                viewHolder.title_tv.setText("财经快讯");
            }else if(position == videoTitleIndex3){
                viewHolder.title_ll.setVisibility(View.VISIBLE);
                viewHolder.title_tv.setText("消费理财");
            }else if(position == videoTitleIndex4){
                viewHolder.title_ll.setVisibility(View.VISIBLE);
                viewHolder.title_tv.setText("商界密码");
            }else if(position == videoTitleIndex5){
                viewHolder.title_ll.setVisibility(View.VISIBLE);
                viewHolder.title_tv.setText("小编推荐");
            }else{
                viewHolder.title_ll.setVisibility(View.GONE);
            }
            // Listeners are replaced on each bind and capture the final position, so a recycled
            // row opens the item it now shows.
            viewHolder.left_outLinear.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent();
                    i.setClass(mContext, WebViewActivity.class);
                    i.putExtra("url",  list.get(position*2).getUrl());
                    i.putExtra("ProjectBean", list.get(position*2));
                    mContext.startActivity(i);
                }
            });
            viewHolder.right_outLinear.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The right tile opens nothing when its item's content ID is the literal
                    // string ERROR; the left tile has no such check.
                    if(!list.get(position*2+1).getContentID().equals("ERROR")){
                        Intent i = new Intent();
                        i.setClass(mContext, WebViewActivity.class);
                        i.putExtra("url",  list.get(position*2+1).getUrl());
                        i.putExtra("ProjectBean", list.get(position*2+1));
                        mContext.startActivity(i);
                    }
                }
            });
            return convertView;
        }

        class ViewHolder{
            private ImageView grid_iv_left;
            private TextView  grid_tv_left;
            private TextView  title_tv;
            private ImageView grid_iv_right;
            private TextView  grid_tv_right;
            private LinearLayout title_ll;
            private LinearLayout left_outLinear,right_outLinear;
        }
    }

    public String getCatid() {
        return catid;
    }

    public void setCatid(String catid) {
        this.catid = catid;
    }
}
