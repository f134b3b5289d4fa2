/*
 * START HARNESS (the host's part, not the app's): starts the portal stand-in, points the JVM's HTTP
 * proxy at it, launches the manifest's LAUNCHER activity (HelpActivity) in Robolectric, prints the
 * text on screen, taps 开始 on the third guide page, and prints the main screen once the first home
 * tab (焦点资讯) has loaded. Run by the README's start command: mvn -q test -Dtest=StartHarness
 */
package com.pelderia.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelderia.HelpActivity;
import com.pelderia.MainActivity;
import com.pelderia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1500dp") // a tall screen, so the whole first page of the list is on it
public class StartHarness {

	@Test
	public void start() throws Exception {
		PortalServer.useProxy(PortalServer.shared());
		Activity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		print("引导页", help);
		((ViewPager) help.findViewById(R.id.vp)).setCurrentItem(2, false);
		shadowOf(Looper.getMainLooper()).idle();
		print("引导页 3", help);
		help.findViewById(R.id.start_btn).performClick();
		Intent intent = shadowOf(help).getNextStartedActivity();
		Activity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		View root = main.getWindow().getDecorView();
		long end = System.currentTimeMillis() + 10000;
		while (!listLoaded(root) && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
		print(listLoaded(root) ? "主界面" : "主界面（首页列表未在 10 秒内载入）", main);
	}

	private static boolean listLoaded(View v) {
		if (v instanceof ListView) {
			ListView lv = (ListView) v;
			if (lv.getAdapter() != null && lv.getAdapter().getCount() > lv.getHeaderViewsCount() + lv.getFooterViewsCount()) return true;
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (listLoaded(((ViewGroup) v).getChildAt(i))) return true;
		return false;
	}

	private static void print(String title, Activity a) {
		StringBuilder sb = new StringBuilder("===== " + title + " =====\n");
		int len = sb.length();
		text(a.getWindow().getDecorView(), sb);
		System.out.println(sb.length() > len ? sb : sb.append("（无文字：图片页）\n"));
	}

	private static void text(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0 && v.getGlobalVisibleRect(new Rect())) sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				text(((ViewGroup) v).getChildAt(i), sb);
	}
}
