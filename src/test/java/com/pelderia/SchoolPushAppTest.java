package com.pelderia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelderia.bean.UserBean;
import com.pelderia.view.ViewPagerFrameLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.concurrent.Callable;

public class SchoolPushAppTest extends AppTestCase {
	private static final String NEWS = "http://www.portal.example/news/";

	// Four tabs: carousel, rows, next page, row opens its url; side menu swipe per tab.
	@Test
	public void schoolTabs() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((RadioButton) main.findViewById(R.id.rdo4)).setChecked(true);
		SchoolActivity school = (SchoolActivity) main.getLocalActivityManager().getActivity("rdo4");
		ViewGroup tabs = (ViewGroup) school.findViewById(R.id.fixed_tabs);
		ViewPager pager = (ViewPager) school.findViewById(R.id.pager);
		String[][] want = { { "创业政策", "创业担保贷款额度提高|小微企业减税政策", "高校毕业生创业补贴办法\n", "4611" },
				{ "榜样力量", "榜样力量：从摆摊到连锁", "九零后女孩的奶茶店\n三年开出二十家分店。\n", "4711" },
				{ "创业故事", "创业故事：一碗面的坚持", "我的第一家便利店\n\n", "4811" },
				{ "创业杂谈", "创业杂谈：开店那些事", "创业要不要辞职\n", "5011" } };
		int[] rows = { 10, 3, 3, 3 }, more = { 2, 0, 0, 0 };
		for (int t = 0; t < 4; t++) {
			assertEquals(want[t][0], textOf(tabs.getChildAt(t)).trim());
			tabs.getChildAt(t).performClick();
			final ListView list = (ListView) pager.getChildAt(3 - t).findViewById(R.id.listView);
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return list.getAdapter() != null;
				}
			});
			int n = list.getAdapter().getCount();
			assertEquals(rows[t] + 2, n);
			ViewPagerFrameLayout head = (ViewPagerFrameLayout) list.getAdapter().getView(0, null, list);
			assertTrue(want[t][1].contains(((TextView) head.findViewById(R.id.tv_title)).getText()));
			assertEquals(want[t][2], textOf(list.getAdapter().getView(1, null, list)));
			final View foot = list.getAdapter().getView(n - 1, null, list);
			foot.performClick();
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return foot.isClickable();
				}
			});
			assertEquals("点击加载更多\n", textOf(foot));
			assertEquals(n + more[t], list.getAdapter().getCount());
			list.performItemClick(null, 1, 1);
			assertEquals(NEWS + want[t][3] + ".html", shadowOf(main).getNextStartedActivity().getStringExtra("url"));
			assertEquals(t == 0, swipeOpens(main, 150));
			assertTrue(swipeOpens(main, 10));
		}
		for (int t = 0; t < 4; t++)
			moreFails((ListView) pager.getChildAt(t).findViewById(R.id.listView));
		// back through the side menu from another tab, the last school tab still pages mid-screen
		main.findViewById(R.id.rdo1).performClick();
		main.findViewById(R.id.title_left).performClick();
		main.findViewById(R.id.item_school).performClick();
		assertFalse(swipeOpens(main, 150));
	}

	/** A rightward swipe on the list below the carousel, which keeps its own drags; true if the menu opened. */
	private static boolean swipeOpens(MainActivity main, float x) {
		View menu = main.menu, item = main.findViewById(R.id.item_home);
		for (int a : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP })
			menu.dispatchTouchEvent(MotionEvent.obtain(0, 0, a, a == MotionEvent.ACTION_DOWN ? x : x + 150, 350, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		boolean open = item.isShown();
		if (open) {
			main.findViewById(R.id.title_left).performClick();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		}
		return open;
	}

	// Recommended projects; a row opens its url.
	@Test
	public void pushListOpensWeb() throws Exception {
		final MinePushActivity push = Robolectric.buildActivity(MinePushActivity.class).setup().get();
		final ListView list = (ListView) push.findViewById(R.id.listView);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getChildCount() == 3;
			}
		});
		assertEquals("蜀香源火锅加盟\n正宗川味火锅，十年老店，开店全程扶持。\n启蒙早教中心\n0-6岁早期教育，教育行业金牌项目。\n邻家便利店\n24小时社区便利店。\n", textOf(list));
		list.performItemClick(list.getChildAt(2), 2, 2);
		assertEquals("http://www.portal.example/project/2017.html", shadowOf(push).getNextStartedActivity().getStringExtra("url"));
	}

	// Ad carousel and app grid.
	@Test
	public void appAdsAndGrid() throws Exception {
		UserBean.getInstance().setUserid("1001");
		MineAppActivity app = Robolectric.buildActivity(MineAppActivity.class).setup().get();
		final GridView grid = (GridView) app.findViewById(R.id.app_gv);
		final TextView title = (TextView) app.findViewById(R.id.tv_title);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getChildCount() == 4 && title.length() > 0;
			}
		});
		assertTrue("精品应用推荐创业工具合集开店必备应用".contains(title.getText()));
		assertEquals(3, ((ViewGroup) app.findViewById(R.id.dotLayout)).getChildCount());
		assertEquals("创业记账\n店铺管家\n加盟指南\n选址助手\n", textOf(grid));
	}
}
