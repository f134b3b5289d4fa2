package com.pelderia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.pelderia.bean.UserBean;
import com.pelderia.data.DBReq;
import com.pelderia.host.PortalServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

/** Shared test base: the portal stand-in behind the proxy, a bounded wait for worker threads, singletons reset. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	/**
	 * Points the app's HTTP traffic at the shared PortalServer through the proxy settings.
	 */
	@BeforeClass
	public static void startPortal() {
		PortalServer.useProxy(PortalServer.shared());
	}

	@After
	public void resetSingletons() {
		// offline() repoints the proxy port, so it is restored here before every following test.
		startPortal();
		// Closing the DBReq singleton makes the next getInstance open a new instance; DBRulesTest
		// relies on this.
		DBReq.getInstance(RuntimeEnvironment.getApplication()).close();
		UserBean.getInstance().clearAll();
	}

	/** Idles the main looper until the condition holds, at most ten seconds. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// The wait is capped at ten seconds; a condition that never holds fails with "timed out".
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling runs work posted to the main thread, including results that worker threads
			// post back.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			// The 30 ms sleep gives worker threads time to progress between idles.
			Thread.sleep(30);
		}
	}

	/** Idles the main looper until a toast with this text shows. */
	protected static void waitForToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** Until startPortal runs again (after each test at the latest), requests fail as with no network. */
	protected static void offline() throws IOException {
		// The socket is bound to a free port and closed at once, so connections through that proxy
		// port are refused.
		ServerSocket closed = new ServerSocket(0);
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		closed.close();
	}

	/** With no network, taps a list's load-more footer and then the footer row itself: the error shows and the footer is ready again. */
	protected static void moreFails(AbsListView lv) throws Exception {
		// The last adapter position is the load-more footer.
		int n = lv.getAdapter().getCount() - 1;
		View foot = lv.getAdapter().getView(n, null, lv);
		offline();
		ShadowToast.reset();
		foot.performClick();
		// The test clicks both the footer view and the list item, so the load starts whichever
		// listener the list uses.
		lv.performItemClick(foot, n, lv.getItemIdAtPosition(n));
		// The footer is clickable again only after the failed load has been handled.
		waitFor(foot::isClickable);
		// The proxy is restored before the asserts so a failing assert does not leave the network
		// off; @After restores it as well.
		startPortal();
		assertEquals("没有查询到信息", ShadowToast.getTextOfLatestToast());
		assertEquals("点击加载更多\n", textOf(foot));
	}

	/** All text shown in a view tree, one TextView a line. */
	protected static String textOf(View v) {
		// Views that are not VISIBLE add nothing, so hidden text never counts.
		if (v.getVisibility() != View.VISIBLE) return "";
		StringBuilder sb = new StringBuilder();
		if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				sb.append(textOf(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}

	/** The text of one row of a list, as its adapter builds it. */
	protected static String row(AbsListView lv, int position) {
		return textOf(lv.getAdapter().getView(position, null, lv));
	}

	/** Starts the activity that the given one started last, as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// The cast is unchecked, so the caller's T must match the class that was started.
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}
}
