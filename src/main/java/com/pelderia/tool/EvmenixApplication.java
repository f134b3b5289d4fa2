/*
 * Holds app-wide state: the signed-in user restored from and saved to the "USER" preferences, the
 * chosen city in "AREA", and area and city lists parsed once from a bundled asset. Three Runnables
 * fetch pushed projects, personal messages and reviews on new threads. The project fetch stores
 * results and raises status-bar notifications itself, while messages and reviews are passed to a
 * main-thread Handler that saves unseen items to DBReq and reports unread counts to registered
 * listeners. The listener lists are created in onCreate, so registering a message or review
 * listener relies on onCreate having run.
 */
package com.pelderia.tool;

import android.annotation.TargetApi;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qzone.QZone;

import com.pelderia.R;
import com.pelderia.WebViewActivity;
import com.pelderia.bean.AreaBean;
import com.pelderia.bean.MessageBean;
import com.pelderia.bean.ProjectBean;
import com.pelderia.bean.ReviewBean;
import com.pelderia.bean.UserBean;
import com.pelderia.data.DBReq;
import com.pelderia.network.HttpUtil;
import com.pelderia.network.JsonParser;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class EvmenixApplication extends Application {

	/**
	 * One parser shared by all three fetch Runnables, which can run on different threads at the
	 * same time.
	 */
	private JsonParser jp = new JsonParser();
	private UserStateChangeListener onUserStateChangeListener;

	/**
	 * Filled once in onCreate from the address.txt asset and handed out by reference, never
	 * refreshed.
	 */
	private ArrayList<AreaBean> totalAreaList;
	private ArrayList<AreaBean> totalCityList;

	// 拉取推送列表，与DB中的相比较，若是有不存在的就发起notification
	private Runnable Messagerun = new Runnable() {
		public void run() {
			// list stays null when the request throws, and the null is still passed to the finish
			// listener below; only a non-null list is stored and notified.
			ArrayList<ProjectBean> list = null;
			try {
				list = jp.getMinePushList(HttpUtil
						.getMsg("http://www.service.example/surper/recommend.php"));
			} catch (IOException e) {
				e.printStackTrace();
			}
			ArrayList<ProjectBean> newProjectBeanList = null;
			if (list != null)
				newProjectBeanList = DBReq.getInstance(
						EvmenixApplication.this).addMessageBeanListReturnList(
						list);
			// This callback runs on the worker thread, not through the Handler, so a listener that
			// touches views must switch threads itself.
			if (onMessageRunFinishListener != null)
				onMessageRunFinishListener.onMessageRunFinished(list);
			if (newProjectBeanList != null)
				onPushAddNotify(newProjectBeanList);
		}
	};

	private Runnable mineMessageRun = new Runnable() {
		public void run() {
			ArrayList<MessageBean> list = null;
			try {
				HashMap<String, String> data = new HashMap<String, String>();
				// Always requests the first page with an empty keyword for the current user; the
				// reply goes to the Handler as what=3.
				data.put("pagenum", "1");
				data.put("keyword", "");
				data.put("userid", UserBean.getInstance().getUserid());
				list = jp.getMineMessageList(HttpUtil
						.getMsg("http://www.service.example/surper/mess_search.php?" + HttpUtil.getData(data)));
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (list != null) {
				handler.sendMessage(handler.obtainMessage(3, list));
			}
		}
	};

	private Runnable reviewRun = new Runnable() {
		public void run() {
			ArrayList<ReviewBean> list = null;
			try {
				HashMap<String, String> data = new HashMap<String, String>();
				// The reply is sent to the Handler as what=9, which its switch handles as reviews.
				data.put("userid", UserBean.getInstance().getUserid());
				list = jp.getReviewBeanList(HttpUtil
						.getMsg("http://www.service.example/surper/liuyan.php?" + HttpUtil.getData(data)));
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (list != null) {
				handler.sendMessage(handler.obtainMessage(9, list));
			}
		}
	};

	/**
	 * Built with the no-argument constructor during field setup, so it is bound to the looper of
	 * the thread creating the Application; DB writes and count listeners for codes 3 and 9
	 * therefore run on that thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 3:
				ArrayList<MessageBean> messageList = (ArrayList<MessageBean>) msg.obj;
				boolean messageExists;
				int unreadMessages = 0;
				// Counts only items whose ID is not yet in the database, e.g. 5 fetched with 2
				// already stored gives unreadMessages = 3.
				for (MessageBean messageBean : messageList) {
					messageExists = DBReq.getInstance(EvmenixApplication.this)
							.CheckMineMessageBeanExist(
									messageBean.getMessageID());
					if (!messageExists) {
						Log.i("dz", "unread++");
						DBReq.getInstance(EvmenixApplication.this)
								.addMineMessageBean(messageBean);
						unreadMessages++;
					}
				}
				// The count replaces the previous unread total rather than adding to it.
				clearMessageNotify(unreadMessages);
				break;
			case 9:
				ArrayList<ReviewBean> reviewList = (ArrayList<ReviewBean>) msg.obj;
				boolean reviewExists;
				int unreadReviews = 0;
				for (ReviewBean reviewBean : reviewList) {
					reviewExists = DBReq.getInstance(EvmenixApplication.this)
							.CheckReviewBeanExist(reviewBean.getReviewID());
					if (!reviewExists) {
						Log.i("dz", "rewview unread++");
						DBReq.getInstance(EvmenixApplication.this)
								.addReviewBean(reviewBean);
						unreadReviews++;
					}

				}
				clearReviewNotify(unreadReviews);
				break;

			}
		};
	};

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public void onCreate() {
		super.onCreate();
		// Initializes the database singleton first, and the user is restored from preferences
		// before anything reads UserBean.
		DBReq.getInstance(this);
		checkUserInfo();
		initAreaList();
		initImageLoader(getApplicationContext());
		// These lists must exist before any setOn...Listener call, or add/remove would hit a null
		// list.
		onMineMessageRunFinishListenerList = new ArrayList<EvmenixApplication.MineMessageRunFinishListener>();
		onReviewRunFinishListenerList = new ArrayList<EvmenixApplication.ReviewRunFinishListener>();
	}

	/**
	 * Starts the two fetches in parallel, so the order in which the message and review counts
	 * arrive is not fixed.
	 */
	public void getMineMessages() {
		new Thread(mineMessageRun).start();
		new Thread(reviewRun).start();
	}

	private void checkUserInfo() {
		// Every key defaults to null, so before any login the UserBean fields are all null.
		SharedPreferences pref = getSharedPreferences("USER", MODE_PRIVATE);
		UserBean ub = UserBean.getInstance();
		ub.setUserName(pref.getString("username", null));
		ub.setUserid(pref.getString("userid", null));
		ub.setPassWord(pref.getString("password", null));
		ub.setEmail(pref.getString("email", null));
		ub.setMobilephone(pref.getString("mobilephone", null));
		ub.setNickName(pref.getString("nickname", null));
	}

	public void storeUserInfo(UserBean ub) {
		SharedPreferences pref = getSharedPreferences("USER", MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putString("username", ub.getUserName());
		// The password is removed instead of saved, so after a restart checkUserInfo restores a
		// null password.
		editor.remove("password");
		editor.putString("email", ub.getEmail());
		editor.putString("mobilephone", ub.getMobilephone());
		editor.putString("userid", ub.getUserid());
		editor.putString("nickname", ub.getNickName());
		editor.commit();
		// The listener fires only after commit has written the values synchronously.
		if (onUserStateChangeListener != null)
			onUserStateChangeListener.onUserStateChanged();
	}

	public void clean() {
		SharedPreferences pref = getSharedPreferences("USER", MODE_PRIVATE);
		Editor editor = pref.edit();
		// Clears every key in "USER", logs out the singleton and removes the QZone account from
		// ShareSDK before listeners are told.
		editor.clear();
		editor.commit();
		UserBean.getInstance().clearAll();
		Platform plat = ShareSDK.getPlatform(EvmenixApplication.this, QZone.NAME);
		plat.removeAccount();
		if (onUserStateChangeListener != null)
			onUserStateChangeListener.onUserStateChanged();
	}

	private void initAreaList() {
		// Both lists are parsed from the same JSON text read once from the asset.
		JsonParser jp = new JsonParser();
		String json = readTextFile();
		totalAreaList = jp.getAllArea(json);
		totalCityList = jp.getAllCity(json);
	}

	public ArrayList<AreaBean> getTotalAreaList() {
		return totalAreaList;
	}

	public ArrayList<AreaBean> getTotalCityList() {
		return totalCityList;
	}

	public AreaBean getCurrentAreaInfo() {
		AreaBean ab = new AreaBean();
		SharedPreferences pref = getSharedPreferences("AREA", MODE_PRIVATE);
		// Defaults apply until saveCurrentAreaInfo has stored a city.
		ab.setCityName(pref.getString("cityname", "北京"));
		ab.setCityId(pref.getString("cityid", "1010100"));
		return ab;
	}

	private String readTextFile() {
		AssetManager assetManager = getAssets();
		InputStream inputStream = null;
		try {
			inputStream = assetManager.open("address.txt");
		} catch (IOException e) {
		}
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		// Copies in 1024-byte chunks; an IOException ends the copy silently, and toString decodes
		// the bytes with the platform default charset.
		byte buf[] = new byte[1024];
		int len;

		try {
			while ((len = inputStream.read(buf)) != -1) {
				outputStream.write(buf, 0, len);
			}
			outputStream.close();
			inputStream.close();
		} catch (IOException e) {
		}
		return outputStream.toString();
	}

	public static void initImageLoader(Context context) {
		// Runs background loads two steps below normal priority, serves the newest request first
		// (LIFO), keeps one size per image in memory and names disc-cache files by MD5; it must
		// run before ImageLoader is used, which onCreate ensures.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		ImageLoader.getInstance().init(config);
	}

	public void saveCurrentAreaInfo(AreaBean ab) {
		SharedPreferences pref = getSharedPreferences("AREA", MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putString("cityname", ab.getCityName());
		editor.putString("cityid", ab.getCityId());
		editor.commit();
	}

	public UserStateChangeListener getOnUserStateChangeListener() {
		return onUserStateChangeListener;
	}

	public void setOnUserStateChangeListener(
			UserStateChangeListener onUserStateChangeListener) {
		this.onUserStateChangeListener = onUserStateChangeListener;
	}

	public interface UserStateChangeListener {
		void onUserStateChanged();
	}

	/**
	 * Posts one notification per newly stored project, in list order.
	 */
	public void onPushAddNotify(ArrayList<ProjectBean> projectBeanList) {
		for (ProjectBean projectBean : projectBeanList) {
			onPushAddNotify(projectBean);
		}
	}

	private void onPushAddNotify(ProjectBean projectBean) {
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		int iconId = R.drawable.ic_launcher;
		String title = "新消息";
		Notification n = new Notification(iconId, title,
				System.currentTimeMillis());
		// Auto-cancel removes the notification once the user taps it.
		n.flags |= Notification.FLAG_AUTO_CANCEL;
		// 使用默认的声音
		n.defaults |= Notification.DEFAULT_SOUND;
		n.defaults |= Notification.DEFAULT_VIBRATE;
		Intent intentTmp = new Intent(EvmenixApplication.this,
				WebViewActivity.class);
		// The activity receives both the whole bean and its URL as extras.
		intentTmp.putExtra("ProjectBean", projectBean);
		intentTmp.putExtra("url", projectBean.getUrl());
		// NEW_TASK is needed because the intent is started from the Application context, not an
		// Activity.
		intentTmp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// PendingIntents with the same request code and matching intent are reused, and
		// FLAG_UPDATE_CURRENT would then overwrite the earlier project's extras, so each call
		// takes its own code from RandomIDUtil.getRandom().
		PendingIntent pi = PendingIntent.getActivity(EvmenixApplication.this, RandomIDUtil.getRandom(),
				intentTmp, PendingIntent.FLAG_UPDATE_CURRENT);
		n.setLatestEventInfo(EvmenixApplication.this, title,
				projectBean.getTitle(), pi);
		// 发出状态栏通知
		// Notification ID如果相同会发生覆盖现象
		nm.notify(RandomIDUtil.getRandom(), n);
	}

	/**
	 * The fetch runs on a fresh thread on each call; concurrent calls are not coalesced.
	 */
	public void MessageThreadRun() {
		new Thread(Messagerun).start();
	}

	public interface MessageRunFinishListener {
		void onMessageRunFinished(ArrayList<ProjectBean> projectBeanList);
	}

	public interface MineMessageRunFinishListener {
		void onMineMessageRunFinished(int unread);
	}

	public interface ReviewRunFinishListener {
		void onReviewRunFinished(int unread);
	}

	/**
	 * Last unread totals written by clearMessageNotify and clearReviewNotify; public so other
	 * classes can read them without a listener.
	 */
	public int unread_message;
	public int unread_review;
	/**
	 * Only one project-fetch listener is held; setting a new one replaces the old.
	 */
	private MessageRunFinishListener onMessageRunFinishListener;
	private ArrayList<MineMessageRunFinishListener> onMineMessageRunFinishListenerList;
	private ArrayList<ReviewRunFinishListener> onReviewRunFinishListenerList;

	public void setOnMessageRunFinishListener(MessageRunFinishListener onMessageRunFinishListener) {
		this.onMessageRunFinishListener = onMessageRunFinishListener;
	}
	
	/**
	 * Adds to a list, so registering the same listener twice makes it fire twice until removed
	 * once per add.
	 */
	public void setOnMineMessageRunFinishListener(MineMessageRunFinishListener onMineMessageRunFinishListener) {
		onMineMessageRunFinishListenerList.add(onMineMessageRunFinishListener);
	}
	
	public void removeOnMineMessageRunFinishListener(MineMessageRunFinishListener onMineMessageRunFinishListener) {
		onMineMessageRunFinishListenerList.remove(onMineMessageRunFinishListener);
	}
	
	public void setOnReviewRunFinishListener(ReviewRunFinishListener onReviewRunFinishListener) {
		onReviewRunFinishListenerList.add(onReviewRunFinishListener);
	}
	
	public void removeOnReviewRunFinishListener(ReviewRunFinishListener onReviewRunFinishListener) {
		onReviewRunFinishListenerList.remove(onReviewRunFinishListener);
	}
	
	/**
	 * Records count as the new total and passes the same number to each registered listener; null
	 * entries are skipped.
	 */
	public void clearMessageNotify(int count) {
		unread_message = count; 
		Log.e("dz","unread_message = " + unread_message);

		for(MineMessageRunFinishListener onMineMessageRunFinishListener : onMineMessageRunFinishListenerList)
			if(onMineMessageRunFinishListener != null) onMineMessageRunFinishListener.onMineMessageRunFinished(count);
	}
	
	/**
	 * Works like clearMessageNotify but for reviews, called from the Handler's what=9 branch.
	 */
	public void clearReviewNotify(int count) {
		unread_review = count;
		Log.e("dz","unread_Review = " + unread_review);

		for(ReviewRunFinishListener onReviewRunFinishListener : onReviewRunFinishListenerList)
			if(onReviewRunFinishListener != null)onReviewRunFinishListener.onReviewRunFinished(count);
	}
}
