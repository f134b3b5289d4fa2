/*
 * Builds a full-width drop-down list of the districts in the user's current city, headed by a
 * whole-city entry, and reports the tapped entry to a registered listener. The list is filled
 * once, in the constructor, from the application's current area and full area list. A tap
 * dismisses the window before calling the listener, if one is set.
 */
package com.pelderia.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelderia.R;
import com.pelderia.bean.AreaBean;
import com.pelderia.tool.EvmenixApplication;

import java.util.ArrayList;

/**
 * 地区选择PopupWindow
 */
public class AreaPopupWindow extends PopupWindow {
	private Context mContext;
	private SetAreaListener onSetAreaListener;

	public AreaPopupWindow(Context context, LinearLayout mPopView) {
		super(mPopView, LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		mContext = context;
		// An empty drawable is set as background so the focusable window can be dismissed by
		// touches outside it.
		setBackgroundDrawable(new BitmapDrawable());
		initView(mPopView);
	}

	private void initView(LinearLayout mPopView) {
		EvmenixApplication pelderiaApplication = (EvmenixApplication) mContext
				.getApplicationContext();
		ArrayList<AreaBean> childList = new ArrayList<AreaBean>();
		// Must be non-null: it supplies the city id used as the filter and the city fields copied
		// into the whole-city entry.
		AreaBean ab = pelderiaApplication.getCurrentAreaInfo();

		// 取出与所在城市相同的地区
		ArrayList<AreaBean> totalList = pelderiaApplication.getTotalAreaList();
		int totalSize = totalList.size();
		for (int i = 0; i < totalSize; i++) {
			// equals is called on each entry's city id, so every entry in the full list needs a
			// non-null city id.
			if (totalList.get(i).getCityId().equals(ab.getCityId())) {
				childList.add(totalList.get(i));
			}
		}

		// 将全城地区加入
		AreaBean allCityArea = new AreaBean();
		allCityArea.setAreaId("");
		allCityArea.setAreaName("全城");
		allCityArea.setCityId(ab.getCityId());
		allCityArea.setCityName(ab.getCityName());
		allCityArea.setCityNameHead(ab.getCityNameHead());
		// Inserted at index 0, so positions shift by one: for a city with districts X and Y the
		// list is [全城, X, Y] and tapping position 2 delivers Y. The empty area id marks the
		// whole-city choice.
		childList.add(0, allCityArea);

		ListView listView = (ListView) mPopView.findViewById(R.id.listView);
		listView.setAdapter(new MyAdapter(mContext, childList));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				dismiss();
				if (onSetAreaListener != null) {
					onSetAreaListener
							.onAreaSet(childList.get(position));
				}
			}
		});
	}

	public interface SetAreaListener {
		public void onAreaSet(AreaBean ab);
	}

	public SetAreaListener getOnSetAreaListener() {
		return onSetAreaListener;
	}

	public void setOnSetAreaListener(
			SetAreaListener onSetAreaListener) {
		this.onSetAreaListener = onSetAreaListener;
	}

	private class MyAdapter extends BaseAdapter {
		private Context mContext;
		private ArrayList<AreaBean> groupList;

		public MyAdapter(Context mContext, ArrayList<AreaBean> groupList) {
			this.mContext = mContext;
			this.groupList = groupList;
		}

		@Override
		public int getCount() {
			return groupList.size();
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
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.expand_area_group_item, null);
				viewHolder.area_tv = (TextView) convertView
						.findViewById(R.id.area_tv);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Rows are recycled through the ViewHolder tag, so the text is set on every call, not
			// only when a row is inflated.
			viewHolder.area_tv.setText(groupList.get(position).getAreaName());
			
			return convertView;
		}

		class ViewHolder {
			private TextView area_tv;
		}
	}
}
