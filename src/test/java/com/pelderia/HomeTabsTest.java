/*
 * Exercises the four list pages inside HomeActivity's pager, reached through MainActivity's local
 * activity manager under the id rdo1. Each test uses tab to wait for a page's list to fill, then
 * reads rows built straight from the adapter and follows the intent each click starts. The last
 * test also stores a web page and then checks that each tab's first load stops its spinner when
 * offline.
 */
package com.pelderia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelderia.bean.ProjectBean;
import com.pelderia.data.DBReq;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

public class HomeTabsTest extends AppTestCase {
	private HomeActivity home;

	/**
	 * MainActivity is built only on first use, because home is kept across calls within one test.
	 * Then the i-th page child of the pager is found and polled until its adapter holds at least n
	 * rows.
	 */
	private ListView tab(int i, final int n) throws Exception {
		if (home == null) {
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			home = (HomeActivity) main.getLocalActivityManager().getActivity("rdo1");
		}
		final ListView lv = (ListView) ((ViewGroup) home.findViewById(R.id.pager)).getChildAt(i).findViewById(R.id.listView);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter() != null && lv.getAdapter().getCount() >= n;
			}
		});
		return lv;
	}

	/** Drags from the middle of the view in five steps, dispatched from the top of the window. */
	private static void drag(View v, float dx) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		// Coordinates are in window space because the events go to the root view. With dx at -0.6
		// widths, each move shifts x by a fifth of that, the up lands 60% of a width left of
		// centre, and events are 20 ms apart.
		float x = at[0] + v.getWidth() / 2, y = at[1] + v.getHeight() / 2;
		for (int s = 0; s <= 5; s++)
			v.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, s * 20, s == 0 ? MotionEvent.ACTION_DOWN
					: s == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, x + dx * s / 5, y, 0));
	}

	private View row(ListView lv, int p) {
		// Builds a fresh, unattached view for position p, so no scrolling is needed to read any
		// row.
		return lv.getAdapter().getView(p, null, lv);
	}

	private ProjectBean bean(Intent i, Class<?> cls) {
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return (ProjectBean) i.getSerializableExtra("ProjectBean");
	}

	// carousel follows the page; 点击加载更多 appends page 2; a row opens the web view
	@Test
	public void focusCarouselListMoreAndOpen() throws Exception {
		ListView lv = tab(0, 12);
		TextView title = (TextView) lv.findViewById(R.id.tv_title);
		ViewGroup dots = (ViewGroup) lv.findViewById(R.id.dotLayout);
		ViewPager vp = (ViewPager) lv.findViewById(R.id.vp);
		assertEquals(3, dots.getChildCount());
		// a sideways drag on the carousel turns it, not the tabs
		drag(vp, -vp.getWidth() * 0.6f);
		assertEquals(1, vp.getCurrentItem());
		assertEquals(0, ((ViewPager) home.findViewById(R.id.pager)).getCurrentItem());
		// Steps p through 2 and then 0, checking the headline and that only the dot at p uses the
		// focused drawable.
		for (int p = 2; p >= 0; p -= 2) {
			vp.setCurrentItem(p);
			assertEquals(p == 0 ? "全国连锁加盟展下月开幕" : "大学生创业扶持基金启动", title.getText().toString());
			for (int d = 0; d < 3; d++)
				assertEquals(d == p ? R.drawable.dot_focused : R.drawable.dot_normal, shadowOf(dots.getChildAt(d).getBackground()).getCreatedFromResId());
		}
		assertTrue(textOf(row(lv, 1)).contains("餐饮加盟市场持续升温"));
		// Position 11 is the load-more row; clicking it appends the next page. The test then waits
		// for 14 rows and opens position 12.
		lv.getAdapter().getView(11, null, lv).performClick();
		tab(0, 14);
		lv.performItemClick(null, 12, 0);
		Intent i = shadowOf(home).getNextStartedActivity();
		assertEquals("3212", bean(i, WebViewActivity.class).getContentID());
		assertEquals(bean(i, WebViewActivity.class).getUrl(), i.getStringExtra("url"));
		moreFails(lv);
	}

	@Test
	public void tableTwoPerRowOddLastRowOpensDetail() throws Exception {
		ListView lv = tab(1, 5);
		assertEquals(5, lv.getAdapter().getCount());
		View last = row(lv, 3);
		// Row 3 is the last pair row and its right cell is hidden, so the last pair row holds only
		// one item.
		assertEquals(View.INVISIBLE, last.findViewById(R.id.right_outLinear).getVisibility());
		View r = row(lv, 2);
		String right = ((TextView) r.findViewById(R.id.grid_tv_right)).getText().toString();
		r.findViewById(R.id.right_outLinear).performClick();
		ProjectBean b = bean(shadowOf(home).getNextStartedActivity(), ProjectDetailActivity.class);
		assertEquals(right, b.getTitle());
		assertTrue(b.getContentID().startsWith("20"));
		moreFails(lv);
	}

	@Test
	public void showcaseRowOpensDetail() throws Exception {
		ListView lv = tab(2, 6);
		assertEquals(6, lv.getAdapter().getCount());
		lv.performItemClick(null, 4, 0);
		assertEquals(textOf(row(lv, 4)).split("\n")[0], bean(shadowOf(home).getNextStartedActivity(), ProjectDetailActivity.class).getTitle());
	}

	// five headed sections, odd one padded; a cell opens WebViewActivity whose star stores once
	@Test
	public void videoSectionsPaddedAndStarredOnce() throws Exception {
		ListView lv = tab(3, 8);
		StringBuilder heads = new StringBuilder();
		// Row 0 is skipped. A row starts a section when its title_ll is visible, and each heading
		// is recorded with its position, giving section starts at 1, 3, 5, 6 and 7.
		for (int p = 1; p < 8; p++) {
			View r = row(lv, p);
			if (r.findViewById(R.id.title_ll).getVisibility() == View.VISIBLE)
				heads.append(((TextView) r.findViewById(R.id.title_tv)).getText()).append(p);
		}
		assertEquals("节目推荐1财经快讯3消费理财5商界密码6小编推荐7", heads.toString());
		View padded = row(lv, 4);
		assertEquals("", ((TextView) padded.findViewById(R.id.grid_tv_right)).getText().toString());
		padded.findViewById(R.id.right_outLinear).performClick();
		// Row 4's right cell is blank padding and clicking it starts nothing; its left cell opens
		// WebViewActivity, which loads the bean's url.
		assertNull(shadowOf(home).getNextStartedActivity());
		padded.findViewById(R.id.left_outLinear).performClick();
		WebViewActivity web = next(home);
		ProjectBean b = (ProjectBean) web.getIntent().getSerializableExtra("ProjectBean");
		assertEquals(b.getUrl(), shadowOf((android.webkit.WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
		// The first star tap stores the page and the second reports it already stored. This leaves
		// one stored job, flagged to reopen in the web view.
		for (String t : new String[] {"收藏成功", "已经收藏过了"}) {
			web.findViewById(R.id.title_right).performClick();
			assertEquals(t, ShadowToast.getTextOfLatestToast());
		}
		java.util.List<ProjectBean> s = DBReq.getInstance(web).getStoreJobBean();
		assertEquals(1, s.size());
		assertEquals(b.getContentID(), s.get(0).getContentID());
		assertTrue(s.get(0).isToWebView());
		// with no network each tab's first page fails: its spinner stops and the error shows
		offline();
		ShadowToast.reset();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewGroup tabs = (ViewGroup) main.getLocalActivityManager().getActivity("rdo1").findViewById(R.id.pager);
		// A new MainActivity after offline() builds fresh tabs, and all four loading bars must
		// reach GONE before the last toast is read.
		for (int t = 0; t < 4; t++) {
			View bar = tabs.getChildAt(t).findViewById(R.id.loadingBar);
			waitFor(() -> bar.getVisibility() == View.GONE);
		}
		assertEquals("没有查询到信息", ShadowToast.getTextOfLatestToast());
	}
}
