/*
 * Shows a full-width drop-down list of all cities, sorted and grouped under initial letters, with
 * a letter bar that jumps the list to a letter's first city, and reports the tapped city to a
 * registered listener. initView sorts the city list, then initLetter fills sections and
 * alphaIndexer from that sorted order before the adapter is attached. The adapter and the letter
 * listener both read these, so they must stay in step with the list. A tap dismisses the window
 * before calling the listener.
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
import java.util.Collections;
import java.util.HashMap;

/**
 * 城市选择PopupWindow
 */
public class CityPopupWindow extends PopupWindow {
	private Context mContext;
	private SetCityListener onSetCityListener;
	private ArrayList<AreaBean> groupList;
	private ListView listView;
	/** 拼音搜索 */
	private HashMap<String, Integer> alphaIndexer;
	/**
	 * One entry per list position: the initial letter where a new letter group starts, otherwise
	 * "#".
	 */
	private String[] sections;

	public CityPopupWindow(Context context, LinearLayout mPopView) {
		super(mPopView, LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		mContext = context;
		setBackgroundDrawable(new BitmapDrawable());
		initView(mPopView);
	}

	private void initView(final LinearLayout mPopView) {
		EvmenixApplication pelderiaApplication = (EvmenixApplication) mContext
				.getApplicationContext();
		listView = (ListView) mPopView.findViewById(R.id.listView);

		/** 拼音搜索 */
		alphaIndexer = new HashMap<String, Integer>();

		groupList = pelderiaApplication.getTotalCityList();
		// Sorting in place uses AreaBean's natural order; the letter grouping below assumes cities
		// with the same initial end up next to each other.
		Collections.sort(groupList);
		LetterListViewNoHot letterListView = (LetterListViewNoHot) mPopView
				.findViewById(R.id.planeticket_cityitme_myletterlistview);
		letterListView
				.setOnTouchingLetterChangedListener(new LetterListViewListener());
		initLetter();// 初始化字母
		listView.setAdapter(new MyAdapter(mContext, groupList));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				dismiss();
				if (onSetCityListener != null) {
					onSetCityListener.onCitySet(groupList.get(position));
				}
			}
		});
	}

	/**
	 * 生成字母索引
	 */
	private void initLetter() {
		sections = new String[groupList.size()];
		String previousStr = "#";
		for (int i = 0; i < groupList.size(); i++) {
			// Takes the first character of the city name head, so every head must be non-empty.
			String currentStr = groupList.get(i).getCityNameHead().toString()
					.charAt(0) + "";
			// Worked example: heads Baoding, Beijing, Chengdu give sections [B, #, C] and
			// alphaIndexer {B=0, C=2}. The comparison ignores case, but the stored key keeps the
			// spelling first met, so a group is keyed in its first entry's case.
			if (!currentStr.equalsIgnoreCase(previousStr)) {
				sections[i] = currentStr;
				alphaIndexer.put(sections[i], i);
				previousStr = currentStr;
			} else {
				sections[i] = "#";
			}
		}
	}

	/**
	 * 拼音搜索监听实现类
	 */
	private class LetterListViewListener implements
			LetterListViewNoHot.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(final String str) {
			// Lookup is an exact, case-sensitive map key; a letter with no cities leaves the list
			// where it is.
			if (alphaIndexer.get(str) != null) {
				int position = alphaIndexer.get(str);
				listView.setSelection(position);
			}
		}
	}

	public SetCityListener getOnSetCityListener() {
		return onSetCityListener;
	}

	public void setOnSetCityListener(SetCityListener onSetCityListener) {
		this.onSetCityListener = onSetCityListener;
	}

	public interface SetCityListener {
		public void onCitySet(AreaBean ab);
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
						R.layout.flight_query_cityitem_item, null);
				viewHolder.area_tv = (TextView) convertView
						.findViewById(R.id.area_tv);
				viewHolder.item_alpha = (TextView) convertView
						.findViewById(R.id.planeticket_query_cityitem_item_alphatv);
				viewHolder.item_alpha.setOnClickListener(null);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// The header is hidden first and shown only for group-start rows, because a recycled
			// row may still show a previous row's letter.
			viewHolder.item_alpha.setVisibility(View.GONE);
			if (!sections[position].equals("#")) {
				viewHolder.item_alpha.setVisibility(View.VISIBLE);
				viewHolder.item_alpha.setText(sections[position]);
			}
			viewHolder.area_tv.setText(groupList.get(position).getCityName());
			
			return convertView;
		}

		class ViewHolder {
			private TextView area_tv;
			private TextView item_alpha;
		}
	}
}
