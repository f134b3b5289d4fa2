/*
 * Shows one category's projects two to a row, each row holding a left cell and a right cell, under
 * a pager header fed by the same response. Page one loads on a background thread at construction,
 * and later pages load when the footer is tapped. Both runnables pass the parsed map to the
 * handler: code 1 builds the pager and the adapter, code 2 appends, and any other code resets the
 * loading state. pageNumber moves forward only when a page arrives. Taps are handled per cell
 * inside the adapter rather than per list row, and every cell opens ProjectDetailActivity.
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

import com.pelderia.ProjectDetailActivity;
import com.pelderia.R;
import com.pelderia.bean.ProjectBean;
import com.pelderia.network.HttpUtil;
import com.pelderia.network.JsonParser;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class HomeTabTableLayout extends BaseLinearLayout{
	
	private HeaderListView listView;
	private ProgressBar loadingBar;
	private ViewPagerFrameLayout viewPager;
	private View moreView;
	private ProgressBar pb_footview;
	private TextView tv_footview;
	private MyAdapter adapter;
	private DisplayImageOptions options;
	private String catid="";
	private ArrayList<ProjectBean> titlelist=null;
	private ArrayList<ProjectBean> newslist=null;
	/**
	 * Passed only to the pager; cell taps in this layout always open the detail screen.
	 */
	private boolean toWebView;
	/**
	 * Page the next request asks for: 1 until the first page arrives, then 2, then one more after
	 * each footer page that loads.
	 */
	private int pageNumber=1;
	private JsonParser jp=new JsonParser();

	public HomeTabTableLayout(Context context,String catid,boolean toWebView) {
		super(context);
		this.mContext=context;
		this.catid=catid;
		this.toWebView = toWebView;
		initView();
		// initView must run before initListener because the footer listener attaches to moreView,
		// which initView creates.
		initListener();
	}
	
	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.home_tab_layout_1, this, true); 
		loadingBar=(ProgressBar) findViewById(R.id.loadingBar);
		listView=(HeaderListView) findViewById(R.id.listView);
		// A divider height of 0 means no divider is drawn between the two-cell rows.
		listView.setDividerHeight(0); // 不显示分割线
		viewPager=new ViewPagerFrameLayout(mContext);
		// The pager is list position 0; getView receives adapter positions with the header already
		// taken off, so the cell index math below starts at row 0.
		listView.addHeaderView(viewPager);
		
		moreView=LayoutInflater.from(mContext).inflate(R.layout.listview_foot_view, null);
		tv_footview=(TextView)moreView.findViewById(R.id.footview_textview);
		pb_footview=(ProgressBar)moreView.findViewById(R.id.footview_progressbar);
		// The footer follows the last row and also acts as the load-more button.
		listView.addFooterView(moreView);
		options=initImageLoader();
			// The field initializers for run and handler have already run before the constructor
			// body calls initView, so the thread can post back at once.
			new Thread(run).start();
	}
	
	private void initListener(){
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
				// Unlike HomeTabListLayout, the pager here receives the toWebView flag instead of
				// always true.
				viewPager.initViewPager(mContext,titlelist,options,toWebView);
				adapter=new MyAdapter(newslist);
				listView.setAdapter(adapter);
				// Page 1 is done, so the next footer tap asks for page 2.
				pageNumber=2;
				break;
			case 2:
				HashMap<String,ArrayList<ProjectBean>> map2 = (HashMap<String,ArrayList<ProjectBean>>)msg.obj;
				// Appends into the list the adapter holds; getCount recomputes the row count from
				// the new size, so going from 5 beans to 10 takes the rows from 3 to 5.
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
			// Rows are half the bean count, rounded up: 4 beans make 2 rows and 5 beans make 3.
			return list.size()%2==0?list.size()/2:list.size()/2+1;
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
				// ViewHolder in its tag, so the six lookups run once per row view.
				convertView = LayoutInflater.from(mContext).inflate(R.layout.home_table_listview_item, null);
				
				viewHolder.grid_iv_left = (ImageView)convertView.findViewById(R.id.grid_iv_left);
				viewHolder.grid_tv_left = (TextView)convertView.findViewById(R.id.grid_tv_left);
				viewHolder.grid_iv_right = (ImageView)convertView.findViewById(R.id.grid_iv_right);
				viewHolder.grid_tv_right = (TextView)convertView.findViewById(R.id.grid_tv_right);
				viewHolder.right_outLinear = (LinearLayout)convertView.findViewById(R.id.right_outLinear);
				viewHolder.left_outLinear = (LinearLayout)convertView.findViewById(R.id.left_outLinear);

		        convertView.setTag(viewHolder); 
		    }else{
		    	viewHolder=(ViewHolder)convertView.getTag();
		    }
			// With an even count every row is full: with 4 beans, row 1 shows indices 2 and 3.
			if(list.size()%2==0){
				// Set back to VISIBLE because a recycled row view may arrive with its right cell
				// hidden.
				viewHolder.right_outLinear.setVisibility(View.VISIBLE);
				ProjectBean left_tb = list.get(position*2);
				imageLoader.displayImage(left_tb.getThumb(), viewHolder.grid_iv_left, options);
				viewHolder.grid_tv_left.setText(left_tb.getTitle());
				ProjectBean right_tb = list.get(position*2+1);
				imageLoader.displayImage(right_tb.getThumb(), viewHolder.grid_iv_right, options);
				viewHolder.grid_tv_right.setText(right_tb.getTitle());
			}else{
				// With an odd count only the last row, position size/2, is half full: with 5
				// beans, row 2 shows index 4 and hides the right cell.
				if(position == (list.size()/2)){
					// Every other branch makes the right cell VISIBLE, so this is the only row
					// where the right cell is hidden.
					viewHolder.right_outLinear.setVisibility(View.INVISIBLE);
					ProjectBean left_tb = list.get(position*2);
					imageLoader.displayImage(left_tb.getThumb(), viewHolder.grid_iv_left, options);
					viewHolder.grid_tv_left.setText(left_tb.getTitle());
				}else{
					viewHolder.right_outLinear.setVisibility(View.VISIBLE);
					ProjectBean left_tb = list.get(position*2);
					imageLoader.displayImage(left_tb.getThumb(), viewHolder.grid_iv_left, options);
					viewHolder.grid_tv_left.setText(left_tb.getTitle());
					ProjectBean right_tb = list.get(position*2+1);
					imageLoader.displayImage(right_tb.getThumb(), viewHolder.grid_iv_right, options);
					viewHolder.grid_tv_right.setText(right_tb.getTitle());
				}
			}
			// The listeners are set again on every bind because a recycled row view serves a new
			// position; the left cell of row p opens bean 2p, so row 2 opens index 4.
			viewHolder.left_outLinear.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent i = new Intent();
					i.setClass(mContext, ProjectDetailActivity.class);
					i.putExtra("ProjectBean", list.get(position*2));
					mContext.startActivity(i);
				}
			});
			// The right cell of row p opens bean 2p+1, so with 5 beans row 1 opens index 3.
			viewHolder.right_outLinear.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(list.size()%2==0 ||(position != list.size()/2+1)){
						Intent i = new Intent();
						i.setClass(mContext, ProjectDetailActivity.class);
						i.putExtra("ProjectBean", list.get(position*2+1));
						mContext.startActivity(i);
					}
				}
			});
			return convertView;
		}
		class ViewHolder{
			private ImageView grid_iv_left;
			private TextView grid_tv_left;
			private ImageView grid_iv_right;
			private TextView grid_tv_right;
			private LinearLayout left_outLinear;
			private LinearLayout right_outLinear;
		}
	}
	

	public String getCatid() {
		return catid;
	}

	public void setCatid(String catid) {
		this.catid = catid;
	}

}
