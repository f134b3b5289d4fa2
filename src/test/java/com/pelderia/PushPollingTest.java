package com.pelderia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.pelderia.bean.ProjectBean;
import com.pelderia.data.DBReq;
import com.pelderia.tool.EvmenixApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TimerTask;
import java.util.TreeSet;
import java.util.concurrent.Callable;

public class PushPollingTest extends AppTestCase {
	private final EvmenixApplication app = (EvmenixApplication) RuntimeEnvironment.getApplication();
	private final ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

	private Intent opened(Notification n) {
		Intent i = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(WebViewActivity.class.getName(), i.getComponent().getClassName());
		return i;
	}

	@Test
	public void pollingTaskNotifiesEachNewRecommendOnce() throws Exception {
		ServiceController<PollingService> sc = Robolectric.buildService(PollingService.class).create();
		Field f = PollingService.class.getDeclaredField("messageTimerTask");
		f.setAccessible(true);
		final int[] runs = { 0 };
		app.setOnMessageRunFinishListener(new EvmenixApplication.MessageRunFinishListener() {
			public void onMessageRunFinished(ArrayList<ProjectBean> l) { runs[0]++; }
		});
		((TimerTask) f.get(sc.get())).run();
		waitFor(new Callable<Boolean>() { public Boolean call() { return nm.size() == 3; } });
		TreeSet<String> urls = new TreeSet<String>();
		for (Notification n : nm.getAllNotifications()) urls.add(opened(n).getStringExtra("url"));
		assertEquals(new TreeSet<String>(Arrays.asList("http://www.portal.example/project/2001.html",
				"http://www.portal.example/project/2014.html", "http://www.portal.example/project/2017.html")), urls);
		assertEquals(3, DBReq.getInstance(app).getMessageBean().size());
		((TimerTask) f.get(sc.get())).run();
		waitFor(new Callable<Boolean>() { public Boolean call() { return runs[0] == 2; } });
		Thread.sleep(300);
		assertEquals(3, nm.size());
		sc.destroy();
	}

	@Test
	public void pushPayloadNotifiesAndBadOrOtherActionsDoNot() throws Exception {
		push(10001, "{\"title\":\"今日推荐\",\"url\":\"http://www.portal.example/news/9.html\",\"description\":\"火锅加盟\"}");
		Notification n = nm.getAllNotifications().get(0);
		assertEquals("今日推荐", shadowOf(n).getContentTitle());
		assertEquals("今日推荐", shadowOf(n).getContentText());
		assertEquals("http://www.portal.example/news/9.html", opened(n).getStringExtra("url"));
		push(10001, "{\"title\":\"x\"}");
		push(10002, null);
		assertEquals(1, nm.size());
	}

	private void push(int action, String payload) throws Exception {
		Intent i = new Intent("com.igexin.sdk.action.pushservice").putExtra("action", action).putExtra("clientid", "c1");
		if (payload != null) i.putExtra("payload", payload.getBytes("UTF-8"));
		app.sendBroadcast(i);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
