/*
 * Shows one category's projects as a list under a pager header that is fed by the same response.
 * Page one loads on a background thread at construction, and later pages load when the footer is
 * tapped. Both runnables request the catid and pageNumber query and pass the parsed map to the
 * handler by message code: code 1 builds the pager and the adapter, code 2 appends rows, and code
 * 5 resets the loading state. Only the handler writes titlelist, newslist and pageNumber, so a
 * page counts only once it has arrived. Tapping a row opens the web view or the detail screen,
 * depending on toWebView.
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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelderia.ProjectDetailActivity;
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

public class HomeTabListLayout extends BaseLinearLayout{
	
	private HeaderListView listView;
	private ProgressBar loadingBar;
	private ViewPagerFrameLayout viewPager;
	private View moreView;
	private ProgressBar pb_footview;
	private TextView tv_footview;
	private MyAdapter adapter;
	private DisplayImageOptions options;
	/**
	 * Category id sent as the catid parameter of each request; both runnables read it when they
	 * run, so setCatid affects later requests but not rows already shown.
	 */
	private String catid="";
	private ArrayList<ProjectBean> titlelist=null;
	private ArrayList<ProjectBean> newslist=null;
	/**
	 * When true, a row tap opens WebViewActivity with the bean's url and the bean; when false, it
	 * opens ProjectDetailActivity with the bean alone.
	 */
	private boolean toWebView;
	/**
	 * Page the next request asks for: 1 until the first page arrives, then 2, then one more after
	 * each footer page that loads, so after the first page and two footer pages it is 4.
	 */
	private int pageNumber=1;
	private JsonParser jp=new JsonParser();

	public HomeTabListLayout(Context context,String catid,boolean toWebView) {
		super(context);
		this.mContext=context;
		this.catid=catid;
		this.toWebView = toWebView;
		// initView must run before initListener because the listeners attach to listView and
		// moreView, which initView creates.
		initView();
		initListener();
	}
	
	private void initView() {
		// Inflates into this layout itself, so this view's own findViewById finds loadingBar and
		// listView.
		LayoutInflater.from(getContext()).inflate(R.layout.home_tab_layout_1, this, true); 
		loadingBar=(ProgressBar) findViewById(R.id.loadingBar);
		listView=(HeaderListView) findViewById(R.id.listView);
		viewPager=new ViewPagerFrameLayout(mContext);
		// The pager becomes list position 0, which shifts every news row down by one.
		listView.addHeaderView(viewPager);
		
		moreView=LayoutInflater.from(mContext).inflate(R.layout.listview_foot_view, null);
		tv_footview=(TextView)moreView.findViewById(R.id.footview_textview);
		pb_footview=(ProgressBar)moreView.findViewById(R.id.footview_progressbar);
		// The footer follows the last row at position newslist.size()+1 and also acts as the
		// load-more button.
		listView.addFooterView(moreView);
		
		options=initImageLoader();
		
        // The field initializers for run and handler have already run before the constructor body
        // calls initView, so the thread finds both set.
        new Thread(run).start();
	}
	
	private void initListener(){
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The footer comes after the last row and opens nothing.
				if (position > newslist.size()) return;
				Intent i = new Intent();
				if(toWebView){
					i.setClass(mContext, WebViewActivity.class);
					// Subtracting one skips the header: a tap at position 3 reads newslist index
					// 2.
					i.putExtra("url",newslist.get(position-1).getUrl());
					i.putExtra("ProjectBean", newslist.get(position-1));
				}else{
					i.setClass(mContext, ProjectDetailActivity.class);
					i.putExtra("ProjectBean", newslist.get(position-1));
				}
				mContext.startActivity(i);
			}
		});
		
		moreView.setOnClickListener(new View.OnClickListener() {  
            public void onClick(View v) {
        		pb_footview.setVisibility(View.VISIBLE);
        		tv_footview.setText("载入信息中...");
        		// The footer stays disabled until the handler answers, so a second tap cannot
        		// start another fetch for the same pageNumber.
        		moreView.setClickable(false); 
        		new Thread(pagerun).start();
            }  
        });  
	}
	
	@Override
	public void onRestart() {
		viewPager.onRestart();
	}
	
	@Override
	public void onStop() {
		viewPager.onStop();
	}

	/**
	 * 耗时操作放入子线程执行
	 */
	private Runnable run = new Runnable() {
		
		@Override
		public void run() {
			HashMap<String,ArrayList<ProjectBean>> map = null;
			try {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("catid",catid);
				params.put("pagenum",pageNumber+"");
				// The query string built from params follows the '?', so the first load asks for
				// this catid with pagenum 1.
				map = jp.getProjectsList(HttpUtil.getMsg("http://www.portal.example/surper/list.php?"+HttpUtil.getData(params)));
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			if(map != null){
				handler.sendMessage(handler.obtainMessage(1,map));
			}else{
				// A failed or unparsed request sends code 5, which the handler shows as an error.
				handler.sendEmptyMessage(5);
			}
		}
	};

	/**
	 * 耗时操作放入子线程执行 底部加载更多
	 */
	private Runnable pagerun = new Runnable() {
		
		@Override
		public void run() {
			HashMap<String,ArrayList<ProjectBean>> map = null;
			try {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("catid",catid);
				params.put("pagenum",pageNumber+"");
				map = jp.getProjectsList(HttpUtil.getMsg("http://www.portal.example/surper/list.php?"+HttpUtil.getData(params)));
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			if(map != null){
				// Code 2 makes the handler append instead of replace; the request uses whatever
				// pageNumber the last success left.
				handler.sendMessage(handler.obtainMessage(2,map));
			}else{
				handler.sendEmptyMessage(5);
			}
		}
	};

	/**
	 * 主线程处理ViewPager
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// A Handler made without a looper argument is bound to the thread that builds this
			// view, so these widget changes run on that thread and not on the workers.
			switch (msg.what) {
			case 1:
				loadingBar.setVisibility(View.GONE);
				HashMap<String,ArrayList<ProjectBean>> map = (HashMap<String,ArrayList<ProjectBean>>)msg.obj;
				titlelist = map.get("titlelist");
				newslist = map.get("newslist");
				viewPager.initViewPager(mContext,titlelist,options,true);
				adapter=new MyAdapter(newslist);
				listView.setAdapter(adapter);
				// Page 1 is done, so the next footer tap asks for page 2.
				pageNumber=2;
				break;
			case 2:
				HashMap<String,ArrayList<ProjectBean>> map2 = (HashMap<String,ArrayList<ProjectBean>>)msg.obj;
				// Appends into the same list object the adapter holds, so notifyDataSetChanged
				// shows the new rows without a new adapter.
				newslist.addAll(map2.get("newslist"));
				adapter.notifyDataSetChanged();
				pageNumber+=1;
				pb_footview.setVisibility(View.GONE);
				tv_footview.setText("点击加载更多");
				moreView.setClickable(true); 
				break;
			// Code 5, a failed first page or footer page: the loading bar goes and the footer is
			// ready again, so a tap asks for the same page once more.
			default:
				loadingBar.setVisibility(View.GONE);
				pb_footview.setVisibility(View.GONE);
				tv_footview.setText("点击加载更多");
				moreView.setClickable(true); 
				showErrorToast();
				break;
			}
		};
	};
	
	private class MyAdapter extends BaseAdapter{
		private ArrayList<ProjectBean> list;
		protected ImageLoader imageLoader = ImageLoader.getInstance(); 
		public MyAdapter(ArrayList<ProjectBean> list){
			this.list=list;
		}
		@Override
		public int getCount() {
			// One row per bean; the list adds the header and footer itself, so they are not
			// counted here.
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {  
				viewHolder=new ViewHolder();
				// Inflates only when no recycled row is offered; a recycled row carries its
				// ViewHolder in its tag, so the findViewById lookups run once per row view.
				convertView = LayoutInflater.from(mContext).inflate(R.layout.home_news_listitem, null);
				viewHolder.item_img = (ImageView)convertView.findViewById(R.id.item_image);
				viewHolder.item_name = (TextView)convertView.findViewById(R.id.item_name);
				viewHolder.item_remark1 = (TextView)convertView.findViewById(R.id.item_memo1);
		        convertView.setTag(viewHolder); 
		    }else{
		    	viewHolder=(ViewHolder)convertView.getTag();
		    }
			ProjectBean tb = list.get(position);
			imageLoader.displayImage(tb.getThumb(), viewHolder.item_img, options);
			viewHolder.item_name.setText(tb.getTitle());
			// A null description is shown as empty text, so a recycled row never keeps the
			// previous bean's text.
			viewHolder.item_remark1.setText(tb.getDescription() == null ? "":tb.getDescription());
			return convertView;
		}
		
		class ViewHolder{
			private ImageView item_img;
			private TextView item_name;
			private TextView item_remark1;
		}
		
	}

	public String getCatid() {
		return catid;
	}

	public void setCatid(String catid) {
		this.catid = catid;
	}

}
