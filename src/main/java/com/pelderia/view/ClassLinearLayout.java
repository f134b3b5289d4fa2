/*
 * Header for a project-category screen: shows up to eight category tiles and two ad images fetched
 * from the network, and opens the matching screen on a tap. The constructor inflates the layout
 * and starts two background threads, one per request. Each thread posts its parsed list, or a
 * failure code, to a Handler created on the constructing thread, which stores the list in a field
 * and loads images with the shared ImageLoader. Click handlers read those fields at tap time, so
 * taps before the data arrives are handled. onStop and onRestart do nothing.
 */
package com.pelderia.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelderia.ProjectListActivity;
import com.pelderia.R;
import com.pelderia.WebViewActivity;
import com.pelderia.bean.ProjectAdBean;
import com.pelderia.bean.ProjectClassBean;
import com.pelderia.network.HttpUtil;
import com.pelderia.network.JsonParser;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 项目分类头部布局
 */
public class ClassLinearLayout extends BaseLinearLayout {
	private ArrayList<ImageView> imageViewList;
	private ImageView class_iv10;
	private ImageView class_iv11;
	private ArrayList<TextView> textViewList;
	private ArrayList<ProjectClassBean> classList;
	private ArrayList<ProjectAdBean> adList;
	private DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private JsonParser jp = new JsonParser();

	public ClassLinearLayout(Context context) {
		super(context);
		// initView starts the fetch threads before initListener runs; this works because results
		// only reach the fields through the Handler on the constructing thread, which cannot
		// handle them until the constructor returns.
		initView();
		initListener();
	}

	private void setImageView(String src, ImageView iv) {
		Log.i("dz", "image url = " + src);
		// Loading is asynchronous; the options show a placeholder while loading, for an empty URL
		// and on failure.
		imageLoader.displayImage(src, iv, options);
	}

	private void setTextView(String text, TextView tv) {
		tv.setText(text);
	}

	private void initListener() {
		for (int i = 0; i < imageViewList.size(); i++) {
			final int pos = i;
			imageViewList.get(i).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Taps before the category data arrives, or on a slot with no category, do nothing.
					if (classList != null && pos < classList.size()) {
						Intent i = new Intent(mContext,
								ProjectListActivity.class);
						i.putExtra("httpurl", classList.get(pos).getUrl());
						i.putExtra("catname", classList.get(pos).getCatname());
						mContext.startActivity(i);
					}
				}
			});
		}
		class_iv10.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (adList != null && !adList.isEmpty()) {
					Intent i = new Intent(mContext, WebViewActivity.class);
					i.putExtra("url", adList.get(0).getLink());
					mContext.startActivity(i);
				}
			}
		});
		class_iv11.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (adList != null && !adList.isEmpty()) {
					Intent i = new Intent(mContext, WebViewActivity.class);
					// The right-hand image opens the last ad, matching the handler, which draws
					// every ad after the first into class_iv11. With one ad, both images lead to
					// the same link.
					i.putExtra("url",
							adList.get(adList.size() - 1).getLink());
					mContext.startActivity(i);
				}
			}
		});
	}

	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.projectclass_head,
				this, true);

		imageViewList = new ArrayList<ImageView>();
		textViewList = new ArrayList<TextView>();
		options = initImageLoader();

		TextView class_tv1 = (TextView) findViewById(R.id.class_tv1);
		TextView class_tv2 = (TextView) findViewById(R.id.class_tv2);
		TextView class_tv3 = (TextView) findViewById(R.id.class_tv3);
		TextView class_tv4 = (TextView) findViewById(R.id.class_tv4);
		TextView class_tv5 = (TextView) findViewById(R.id.class_tv5);
		TextView class_tv6 = (TextView) findViewById(R.id.class_tv6);
		TextView class_tv7 = (TextView) findViewById(R.id.class_tv7);
		TextView class_tv8 = (TextView) findViewById(R.id.class_tv8);
		textViewList.add(class_tv1);
		textViewList.add(class_tv2);
		textViewList.add(class_tv3);
		textViewList.add(class_tv4);
		textViewList.add(class_tv5);
		textViewList.add(class_tv6);
		textViewList.add(class_tv7);
		textViewList.add(class_tv8);

		ImageView class_iv1 = (ImageView) findViewById(R.id.class_iv1);
		ImageView class_iv2 = (ImageView) findViewById(R.id.class_iv2);
		ImageView class_iv3 = (ImageView) findViewById(R.id.class_iv3);
		ImageView class_iv4 = (ImageView) findViewById(R.id.class_iv4);
		ImageView class_iv5 = (ImageView) findViewById(R.id.class_iv5);
		ImageView class_iv6 = (ImageView) findViewById(R.id.class_iv6);
		ImageView class_iv7 = (ImageView) findViewById(R.id.class_iv7);
		ImageView class_iv8 = (ImageView) findViewById(R.id.class_iv8);
		imageViewList.add(class_iv1);
		imageViewList.add(class_iv2);
		imageViewList.add(class_iv3);
		imageViewList.add(class_iv4);
		imageViewList.add(class_iv5);
		imageViewList.add(class_iv6);
		imageViewList.add(class_iv7);
		imageViewList.add(class_iv8);

		class_iv10 = (ImageView) findViewById(R.id.class_iv10);
		class_iv11 = (ImageView) findViewById(R.id.class_iv11);

		// Both requests run in parallel and may finish in either order; each result arrives as a
		// separate message.
		new Thread(classrun).start();
		new Thread(adrun).start();
	}

	/**
	 * Created as a field, so it is bound to the looper of the thread that constructs the view.
	 * what 1 carries the category list, what 2 the ad list, and any other code is a failure.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Fills one image view (of eight) per category; with fewer categories the rest stay
			// empty.
			case 1:
				classList = (ArrayList<ProjectClassBean>) msg.obj;
				for (int i = 0; i < imageViewList.size() && i < classList.size(); i++) {
					setImageView(classList.get(i).getImage(),
							imageViewList.get(i));
					setTextView(classList.get(i).getCatname(),
							textViewList.get(i));
				}
				break;
			case 2:
				adList = (ArrayList<ProjectAdBean>) msg.obj;
				// Index 0 goes to class_iv10 and every later ad to class_iv11, so the last request
				// for class_iv11 wins: with three ads it shows the third.
				for (int i = 0; i < adList.size(); i++) {
					Log.i("dz", "     " + adList.get(i).getThumb());
					setImageView(adList.get(i).getThumb(),
							i == 0 ? class_iv10 : class_iv11);
				}
				break;
			default:
				// Both fetches report failure with code 5, so if both fail the toast shows twice.
				showErrorToast();
				break;
			}
		}
	};

	private Runnable classrun = new Runnable() {
		@Override
		public void run() {
			ArrayList<ProjectClassBean> result = null;
			try {
				result = jp
						.getProjectClassesList(HttpUtil
								.getMsg("http://www.portal.example/surper/classify.php"));
			} catch (IOException e) {
				e.printStackTrace();
			}
			// A result left null by an IOException, or returned null by the parser, is reported as
			// message 5.
			if (result != null) {
				handler.sendMessage(handler.obtainMessage(1, result));
			} else {
				handler.sendEmptyMessage(5);
			}
		}
	};

	private Runnable adrun = new Runnable() {
		@Override
		public void run() {
			ArrayList<ProjectAdBean> result = null;
			try {
				result = jp
						.getProjectAdsList(HttpUtil
								.getMsg("http://www.portal.example/surper/ad.php"));
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (result != null) {
				handler.sendMessage(handler.obtainMessage(2, result));
			} else {
				handler.sendEmptyMessage(5);
			}
		}
	};

	@Override
	public void onStop() {
	}

	@Override
	public void onRestart() {
	}
}
