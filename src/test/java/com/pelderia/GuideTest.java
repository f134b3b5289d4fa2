/*
 * Drives the three-page HelpActivity guide: the pager and its row of dot views stay in step, and
 * the start button opens MainActivity and finishes the guide.
 */
package com.pelderia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

public class GuideTest extends AppTestCase {

	@Test
	public void threePagesWithDotsAndStartOpensMain() throws Exception {
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		ViewPager vp = (ViewPager) help.findViewById(R.id.vp);
		LinearLayout dots = (LinearLayout) help.findViewById(R.id.dotLayout);
		assertEquals(3, vp.getAdapter().getCount());
		assertEquals(3, dots.getChildCount());
		assertDot(dots, 0);

		vp.setCurrentItem(2);
		assertDot(dots, 2);

		help.findViewById(R.id.start_btn).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
		assertTrue(help.isFinishing());
	}

	/**
	 * Checks each dot by the drawable resource its background came from; only the dot at the
	 * focused index uses the focused drawable.
	 */
	private static void assertDot(LinearLayout dots, int focused) {
		for (int i = 0; i < dots.getChildCount(); i++) {
			View dot = dots.getChildAt(i);
			assertEquals(i == focused ? R.drawable.dot_larger_focused : R.drawable.dot_larger_normal,
					shadowOf(dot.getBackground()).getCreatedFromResId());
		}
	}
}
