/*
 * Shows the projects the user has saved locally, loading them once from DBReq into `list`, which
 * both the row-click listener and the adapter index by position. Tapping a row opens either
 * WebViewActivity with the project's url or ProjectDetailActivity, depending on the bean. The edit
 * button flips the shared `edit` flag and refreshes the adapter, which then shows or hides a
 * delete icon on each row. Tapping a delete icon removes the record from the database by its `_id`
 * and from `list`, then redraws the list.
 */
package com.pelderia;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelderia.bean.ProjectBean;
import com.pelderia.data.DBReq;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MineStoreActivity extends BaseActivity {
	private ListView listView;
	private MyAdapter adapter;
	private ArrayList<ProjectBean> list;
	/**
	 * Built once in initView and passed to every displayImage call in getView.
	 */
	private DisplayImageOptions options; // DisplayImageOptions是用于设置图片显示的类

	/**
	 * Starts false, so delete icons are hidden until the edit button is pressed; getView reads it
	 * on every bind.
	 */
	boolean edit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_store);
		initView();
		initListener();
		
	}
	
	private void initView(){
		options = initImageLoader();
		listView=(ListView)findViewById(R.id.listView);
		// Loaded only here, so a deletion must update both the database and this list to keep them
		// in step.
		list=DBReq.getInstance(this).getStoreJobBean();
		adapter=new MyAdapter();
		listView.setAdapter(adapter);    
	}
	private void initListener() {
		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i = new Intent();
				// isToWebView picks the target screen: the web view gets the bean plus its url,
				// the detail screen gets the bean alone.
				if(list.get(position).isToWebView()) {
					i.setClass(MineStoreActivity.this, WebViewActivity.class);
					i.putExtra("ProjectBean", list.get(position));
					i.putExtra("url", list.get(position).getUrl());
				} else {
					i.setClass(MineStoreActivity.this, ProjectDetailActivity.class);
					i.putExtra("ProjectBean", list.get(position));
				}
				
				MineStoreActivity.this.startActivity(i);
			}
			
		});
		
		final Button edit_btn = (Button) this.findViewById(R.id.edit);
		edit_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				edit = !edit;
				// The label alternates between the confirm and edit texts. notifyDataSetChanged
				// re-binds the visible rows so their delete icons follow the new flag.
				edit_btn.setText(edit ? "确定" : "编辑");
				adapter.notifyDataSetChanged();
			}
			
		});
		
		this.BackButtonListener();
	}


	private class MyAdapter extends BaseAdapter {
		protected ImageLoader imageLoader = ImageLoader.getInstance();
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position index itself rather than the bean; rows read the bean from
			// `list` directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;   
            // A row is inflated only when no recycled view is offered; its ViewHolder is stored as
            // the tag so reused rows skip the findViewById lookups.
            if (convertView == null) {   
                //获得容器  
            	viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(MineStoreActivity.this).inflate(R.layout.edit_project_item,null);  
                viewHolder.item_img = (ImageView) convertView.findViewById(R.id.item_image);
                viewHolder.item_name = (TextView) convertView.findViewById(R.id.item_name);
                viewHolder.item_remark1 = (TextView) convertView.findViewById(R.id.item_memo1);
                viewHolder.delete_iv = (ImageView) convertView.findViewById(R.id.delete_iv);
                
                convertView.setTag(viewHolder);   
            } else {   
            	viewHolder = (ViewHolder) convertView.getTag();   
            }  
			
			ProjectBean tb = list.get(position);
			imageLoader.displayImage(tb.getThumb(), viewHolder.item_img, options);
            viewHolder.item_name.setText(tb.getTitle());
            // A null description is shown as an empty string.
            viewHolder.item_remark1.setText(tb.getDescription() == null ? "" : tb.getDescription());
            
            // The listener is set again on every bind, so a recycled row deletes the item at its
            // current position. For example, deleting position 1 of 3 items leaves 2, and the
            // former position 2 moves to 1.
            viewHolder.delete_iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int _id = list.get(position).get_id();
					DBReq.getInstance(MineStoreActivity.this).deleteJob(_id);
					list.remove(position);
					adapter.notifyDataSetChanged();
				}
            	
            });
            
            // Visibility is set on every bind because a recycled row keeps whatever state it had
            // before.
            viewHolder.delete_iv.setVisibility(edit ? View.VISIBLE : View.GONE);
            
            return convertView;
		}
		
		
        

        class ViewHolder {
            private ImageView item_img;
            private TextView item_name;
            private TextView item_remark1;
            private ImageView delete_iv;
		}

	}
}
