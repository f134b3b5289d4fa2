/*
 * Builds a paged tab with a header carousel, a single-column list of titles and a tap-to-load-more
 * footer. Construction inflates the views and starts a thread that fetches page 1. The handler
 * then fills the carousel and adapter and moves the page counter to 2. Tapping the footer locks it
 * and fetches the counter's page on another thread. The handler appends that result, advances the
 * counter and unlocks the footer. Row taps open the chosen item in the web view activity, and
 * onRestart and onStop go to the carousel.
 */
package com.pelderia.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
 * 学校:政策Tab
 */
public class SchoolTabChatLayout extends BaseLinearLayout{
    private HeaderListView listView;
    private MyAdapter adapter;
    /**
     * The constructor replaces this default.
     */
    private String catid = "50";
    private ProgressBar loadingBar;
    private View moreView;
    private ProgressBar pb_footview;
    private TextView tv_footview;
    private ViewPagerFrameLayout viewPager;
    private DisplayImageOptions options;
    private ArrayList<ProjectBean> titlelist = null;
    private ArrayList<ProjectBean> newslist  = null;

    /**
     * Next page to request: 1 for the first load, 2 after it succeeds, then raised by one after
     * each appended page. A failed request leaves it unchanged, so the next footer tap asks for
     * the same page again.
     */
    private int pageNumber = 1;
    private JsonParser jp = new JsonParser();

    public SchoolTabChatLayout(Context context,String catid) {
        super(context);
        this.mContext = context;
        this.catid = catid;
        initView();
        initListener();
    }

    @SuppressWarnings("ResourceType")
    private void initView(){
        // Reuses the same layout as the video tab, attached to this view so the lookups below find
        // its children.
        LayoutInflater.from(getContext()).inflate(R.layout.home_tab_layout_1, this, true);
        loadingBar = ( ProgressBar ) findViewById( R.id.loadingBar );
        listView = (HeaderListView)findViewById(R.id.listView);
        viewPager = new ViewPagerFrameLayout(mContext);
        listView.addHeaderView(viewPager);
        moreView = LayoutInflater.from(mContext).inflate(R.layout.listview_foot_view, null);
        tv_footview = ( TextView ) moreView.findViewById( R.id.footview_textview );
        pb_footview = ( ProgressBar ) moreView.findViewById ( R.id.footview_progressbar );
        // Added after the header, so in item-click positions the footer follows the last row at
        // newslist size plus one.
        listView.addFooterView( moreView );
        options = initImageLoader();
        new Thread(run).start();
    }

    /**
     * Message 1 replaces the list with the first page and message 2 appends a later page. Any
     * other code, such as the 5 both runnables send when no map is parsed, is a failure.
     */
    private Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    loadingBar.setVisibility(View.GONE);
                    HashMap<String, ArrayList<ProjectBean>> map = (HashMap<String, ArrayList<ProjectBean>>) msg.obj;
                    titlelist = map.get("titlelist");
                    newslist  = map.get("newslist");
                    // The carousel is always told to open pages in the web view here, unlike the
                    // video tab, which passes its constructor flag.
                    viewPager.initViewPager(mContext, titlelist, options,true);
                    adapter = new MyAdapter(newslist);
                    listView.setAdapter(adapter);
                    // Page 1 is done, so the footer's first tap asks for page 2.
                    pageNumber = 2;
                    break;
                case 2:
                    HashMap<String, ArrayList<ProjectBean>> map_sec = (HashMap<String, ArrayList<ProjectBean>>) msg.obj;
                    // Appends to the same list object the adapter was given, so
                    // notifyDataSetChanged is enough for the new rows to appear.
                    newslist.addAll(map_sec.get("newslist"));
                    adapter.notifyDataSetChanged();
                    pageNumber++;
                    pb_footview.setVisibility(View.GONE);
                    tv_footview.setText("点击加载更多");
                    moreView.setClickable( true );
                    break;
                default:
                    // Every failure, whether on the first load or a later page, restores the
                    // footer text, makes it tappable again and shows the error toast.
                    pb_footview.setVisibility(View.GONE);
                    tv_footview.setText("点击加载更多");
                    moreView.setClickable( true );
                    showErrorToast();
                    break;
            }
        }
    };
    /**
     * Builds its request from catid and pageNumber, as pagerun does. The two differ only in the
     * message code: 1 replaces the list and 2 appends to it.
     */
    private Runnable run = new Runnable() {
        public void run() {
            HashMap<String, ArrayList<ProjectBean>> map =null;
            try {
                HashMap<String, String> data = new HashMap<String, String>();
                data.put("catid", catid);
                data.put("pagenum", pageNumber + "");
                map = jp.getSchoolPolicyList(HttpUtil.getMsg("http://www.news-portal.example/surper/list.php?" + HttpUtil.getData(data)));
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (map != null) {
                handler.sendMessage(handler.obtainMessage(1, map));
            } else {
                handler.sendEmptyMessage(5);
            }
        }
    };
    private Runnable pagerun = new Runnable() {
        public void run() {
            HashMap<String, ArrayList<ProjectBean>> map = null;
            try {
                HashMap<String, String> data = new HashMap<String, String>();
                data.put("catid", catid);
                // Reads pageNumber when the request is built. Only the handler changes it, after
                // this thread has posted its result.
                data.put("pagenum", pageNumber + "");
                map = jp.getSchoolPolicyList(HttpUtil.getMsg("http://www.news-portal.example/surper/list.php?" + HttpUtil.getData(data)));
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (map!= null) {
                handler.sendMessage(handler.obtainMessage(2, map));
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
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The footer comes after the last row and opens nothing.
                if (position > newslist.size()) return;
                // position 0 is the ViewPager header
                Intent i = new Intent();
                i.setClass(mContext, WebViewActivity.class);
                // Example: with 10 rows, a tap at position 3 opens newslist index 2.
                i.putExtra("url",  newslist.get(position-1).getUrl());
                i.putExtra("ProjectBean", newslist.get(position-1));
                mContext.startActivity(i);
            }
        });
        moreView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Locking the footer before the thread starts keeps a second tap from sending a
                // second request for the same page. The handler unlocks it on success or failure.
                pb_footview.setVisibility(View.VISIBLE);
                tv_footview.setText("载入信息中...");
                moreView.setClickable(false);
                new Thread(pagerun).start();
            }
        });

    }

    /**
     * One title per row, with rows matching list indices one to one.
     */
    private class MyAdapter extends BaseAdapter{

        protected ImageLoader imageLoader = ImageLoader.getInstance();
        private ArrayList<ProjectBean> list;

        public MyAdapter(ArrayList<ProjectBean> list){
            this.list = list;
        }

        public int getCount() {
            return list.size();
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
                // The row is inflated without a parent and kept in the tag holder for reuse.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.school_policy_listitem, null);
                viewHolder.item_name      = (TextView)convertView.findViewById(R.id.item_name);
                viewHolder.item_remark1   = ( TextView ) convertView.findViewById( R.id.item_memo1 );
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder)convertView.getTag();
            }
            ProjectBean tb = list.get(position);
            viewHolder.item_name.setText(tb.getTitle());
            // The content ID is written to a text view that is then hidden, so only the title is
            // visible.
            viewHolder.item_remark1.setText(tb.getContentID());
            viewHolder.item_remark1.setVisibility(View.GONE);
            return convertView;
        }

        class ViewHolder{
            private TextView item_name;
            private TextView item_remark1;
        }
    }
}
