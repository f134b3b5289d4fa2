/*
 * Walks MainActivity's navigation. The five bottom tabs swap the activity shown in its container
 * and the title. The title's left button toggles a side menu whose items switch tabs, open
 * feedback or finish. The right button opens the user popup, and Back needs two presses to finish.
 */
package com.pelderia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelderia.bean.UserBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class NavigationTest extends AppTestCase {

	@Test
	public void tabsMenuPopupAndBack() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertShows(main, HomeActivity.class);

		// The loop ends on rdo1, so home is shown again with the app name as title.
		int[] tabs = { R.id.rdo2, R.id.rdo3, R.id.rdo4, R.id.rdo5, R.id.rdo1 };
		Class<?>[] screens = { ProjectclassActivity.class, TaoProjectActivity.class, SchoolActivity.class,
				MineActivity.class, HomeActivity.class };
		String[] titles = { "项目分类", "淘项目", "创富学堂", "我的财富", main.getString(R.string.app_name) };
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			assertShows(main, screens[i]);
			assertEquals(titles[i], ((TextView) main.findViewById(R.id.title)).getText().toString());
		}

		// the title's left button opens and closes the side menu
		main.findViewById(R.id.title_left).performClick();
		// The menu's shown state is read only after the looper clock advances, so the open or
		// close has finished.
		settle();
		assertTrue(main.findViewById(R.id.item_home).isShown());
		main.findViewById(R.id.title_left).performClick();
		settle();
		assertFalse(main.findViewById(R.id.item_home).isShown());

		// side-menu items switch tabs, open the opinion screen, or finish
		main.findViewById(R.id.title_left).performClick();
		// Choosing a menu item also closes the menu.
		main.findViewById(R.id.item_school).performClick();
		settle();
		assertShows(main, SchoolActivity.class);
		assertFalse(main.findViewById(R.id.item_home).isShown());
		main.findViewById(R.id.item_opinion).performClick();
		assertEquals(MineOpinionActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// the user popup: nobody logged in, so its entries open the login screen; 退出 logs out
		main.findViewById(R.id.title_right).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// With no userid set, the popup names nobody and its entries lead to the login screen.
		assertEquals("未登录", ((TextView) popup.getContentView().findViewById(R.id.name_tv)).getText().toString());
		popup.getContentView().findViewById(R.id.money_tv).performClick();
		assertEquals(UserLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		UserBean.getInstance().setUserid("1001");
		UserBean.getInstance().setNickName("演示用户");
		main.findViewById(R.id.title_right).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.exit_tv).performClick();
		// The exit entry clears the userid on the singleton.
		assertEquals(null, UserBean.getInstance().getUserid());

		// Back: once only warns, twice within two seconds finishes
		main.onBackPressed();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());

		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// item_exit finishes MainActivity directly, without the double Back.
		main.findViewById(R.id.item_exit).performClick();
		assertTrue(main.isFinishing());
	}

	private static void settle() {
		// Runs main-looper tasks due within the next 300 ms, which lets the side-menu toggle
		// settle before it is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	/**
	 * Checks that the container holds exactly one child, which is the decor view of the local
	 * activity manager's current activity, and that this activity is of the given class.
	 */
	private static void assertShows(MainActivity main, Class<?> screen) {
		FrameLayout container = (FrameLayout) main.findViewById(R.id.container);
		assertEquals(1, container.getChildCount());
		Activity current = main.getLocalActivityManager().getCurrentActivity();
		assertEquals(screen, current.getClass());
		assertEquals(current.getWindow().getDecorView(), container.getChildAt(0));
	}
}
