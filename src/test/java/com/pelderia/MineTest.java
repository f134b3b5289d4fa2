/*
 * Covers the personal area: MineActivity's entries and name line, and the unread counts set by
 * MainActivity's fetch. It also covers the message and review lists, the stored-items screen, the
 * feedback form, and the avatar flow through gallery or camera and CropImage. login fills the
 * UserBean singleton directly, and most checks start an activity, click a view and read the next
 * intent the shadow recorded. The avatar test fakes the gallery provider with a cursor and drives
 * the crop screen by hand.
 */
package com.pelderia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.CursorIndexOutOfBoundsException;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evmenix.bitmap.CropImage;
import com.pelderia.bean.ProjectBean;
import com.pelderia.bean.UserBean;
import com.pelderia.data.DBReq;
import com.pelderia.tool.EvmenixApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

public class MineTest extends AppTestCase {

	/**
	 * Sets id, name, password and nick on the UserBean singleton, which the screens read as the
	 * logged-in user.
	 */
	private static void login() {
		UserBean u = UserBean.getInstance();
		u.setUserid("1001");
		u.setUserName("demo");
		u.setPassWord("123456");
		u.setNickName("演示用户");
	}

	private static <T extends Activity> T start(Class<T> c) {
		return Robolectric.buildActivity(c).setup().get();
	}

	/**
	 * Consumes the next started intent and returns its target class name, so each call checks
	 * exactly one click.
	 */
	private static String started(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	private static String text(Activity a, int id) {
		return textOf(a.findViewById(id));
	}

	// entries need a login, except feedback and recommendations; the name shows nick, else username
	@Test
	public void mineEntries() throws Exception {
		int[] ids = { R.id.message_ll, R.id.review_ll, R.id.store_ll, R.id.app_ll, R.id.user_icon_iv };
		MineActivity a = start(MineActivity.class);
		for (int id : ids) {
			a.findViewById(id).performClick();
			assertEquals(UserLoginActivity.class.getName(), started(a));
		}
		a.findViewById(R.id.opinion_ll).performClick();
		assertEquals(MineOpinionActivity.class.getName(), started(a));
		a.findViewById(R.id.push_ll).performClick();
		assertEquals(MinePushActivity.class.getName(), started(a));
		login();
		// Delivering a result for request code 1 with no data makes MineActivity refresh its name
		// line; idling the main looper runs what that posted.
		shadowOf(a).receiveResult(new Intent(a, UserLoginActivity.class), 1, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("演示用户\n", text(a, R.id.user_name_tv));
		a = start(MineActivity.class);
		assertEquals("演示用户\n", text(a, R.id.user_name_tv));
		Class<?>[] screens = { MineMessageActivity.class, MineReviewActivity.class, MineStoreActivity.class, MineAppActivity.class };
		// Only the first four ids are clicked once logged in, and they map in order to their
		// screens.
		for (int i = 0; i < 4; i++) {
			a.findViewById(ids[i]).performClick();
			assertEquals(screens[i].getName(), started(a));
		}
		// With an empty nick, the name line falls back to the username.
		UserBean.getInstance().setNickName("");
		assertEquals("demo\n", text(start(MineActivity.class), R.id.user_name_tv));
	}

	// MainActivity's fetch counts new ids; opening a screen clears its count; a refetch counts none
	@Test
	public void unreadCounts() throws Exception {
		login();
		MainActivity main = start(MainActivity.class);
		View m = main.findViewById(R.id.unread_iv), r = main.findViewById(R.id.unread_iv_review);
		// The unread markers are set by MainActivity's fetch, so the test polls until both show.
		waitFor(() -> m.getVisibility() == View.VISIBLE && r.getVisibility() == View.VISIBLE);
		MineActivity mine = start(MineActivity.class);
		assertEquals("10\n", text(mine, R.id.count_message_tv));
		String reviews = text(mine, R.id.count_review_tv);
		// Opening the message screen hides MainActivity's marker and clears the count in the
		// MineActivity already built, which then shows its no-message icon.
		start(MineMessageActivity.class);
		assertEquals(View.GONE, m.getVisibility());
		assertEquals("", text(mine, R.id.count_message_tv));
		assertEquals(View.VISIBLE, mine.findViewById(R.id.no_message_iv).getVisibility());
		ListView lv = start(MineReviewActivity.class).findViewById(R.id.listView);
		waitFor(() -> lv.getCount() > 0);
		// The review count shown earlier must equal the number of rows the review screen lists.
		assertEquals(lv.getCount() + "\n", reviews);
		assertEquals(View.GONE, r.getVisibility());
		assertEquals("", text(mine, R.id.count_review_tv));
		EvmenixApplication app = (EvmenixApplication) main.getApplication();
		int[] got = { -1, -1 };
		// The listeners receive how many new ids a fetch found; a second MainActivity fetches the
		// same data, so both report 0.
		app.setOnMineMessageRunFinishListener(n -> got[0] = n);
		app.setOnReviewRunFinishListener(n -> got[1] = n);
		start(MainActivity.class);
		waitFor(() -> got[0] == 0 && got[1] == 0);
	}

	// list, more, search by icon and Enter; a blank search changes nothing; a failed page can be asked again
	@Test
	public void messagesSearchAndMore() throws Exception {
		login();
		MineMessageActivity a = start(MineMessageActivity.class);
		ListView lv = a.findViewById(R.id.listView);
		// Eleven rows are ten messages plus the footer at position 10, and clicking the footer
		// appends two more.
		waitFor(() -> lv.getCount() == 11);
		assertEquals("火锅节加盟优惠\n蜀香源火锅加盟费限时八折。\n2014-06-12 10:00\n", row(lv, 0));
		View more = lv.getAdapter().getView(10, null, lv);
		TextView foot = more.findViewById(R.id.footview_textview);
		more.performClick();
		waitFor(() -> lv.getCount() == 13);
		EditText et = a.findViewById(R.id.et_search_keyword);
		et.setText("加盟");
		a.findViewById(R.id.iv_search_icon).performClick();
		// A keyword search replaces the list. A blank keyword changes nothing, so the later footer
		// click ends with the footer back at its idle label and the count still 7.
		waitFor(() -> lv.getCount() == 7);
		et.setText(" ");
		a.findViewById(R.id.iv_search_icon).performClick();
		more.performClick();
		waitFor(() -> "点击加载更多".equals(foot.getText().toString()));
		assertEquals(7, lv.getCount());
		et.setText("优惠");
		// Enter in the search box searches the same way the icon does.
		et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		waitFor(() -> lv.getCount() == 3);
		assertTrue(row(lv, 1).startsWith("会员优惠\n"));
		moreFails(lv);
	}

	// the demo user's answered review with both dates (later reviews come first)
	@Test
	public void reviewsWithReplies() throws Exception {
		login();
		ListView lv = start(MineReviewActivity.class).findViewById(R.id.listView);
		waitFor(() -> lv.getCount() > 0);
		// The last row is the earliest review; its text lines are content, added day, reply and
		// reply day.
		assertEquals("蜀香源火锅在北京还有加盟名额吗？\n2014-06-01\n您好，北京朝阳区尚有名额，欢迎来电咨询。\n2014-06-02\n", row(lv, lv.getCount() - 1));
	}

	// stored from the detail screen and the web view; rows reopen them; 编辑 deletes
	@Test
	public void storeOpensAndDeletes() throws Exception {
		ProjectBean p = new ProjectBean();
		p.setContentID("2001");
		p.setTitle("蜀香源");
		String url = "http://www.portal.example/news/3201.html";
		// Starring from the detail screen stores 2001, and starring from the web view stores 3201
		// with its url. The store list then opens each row in the screen it was stored from.
		Robolectric.buildActivity(ProjectDetailActivity.class, new Intent().putExtra("ProjectBean", p)).setup().get().findViewById(R.id.title_right).performClick();
		p.setContentID("3201");
		p.setTitle("网页");
		p.setUrl(url);
		Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("ProjectBean", p).putExtra("url", url)).setup().get().findViewById(R.id.title_right).performClick();
		MineStoreActivity a = start(MineStoreActivity.class);
		ListView lv = a.findViewById(R.id.listView);
		lv.performItemClick(null, 0, 0);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(ProjectDetailActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("2001", ((ProjectBean) i.getSerializableExtra("ProjectBean")).getContentID());
		lv.performItemClick(null, 1, 1);
		i = shadowOf(a).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(url, i.getStringExtra("url"));
		// Delete icons are hidden until 编辑 is tapped, so a new row view is built after the tap to
		// see the edit mode.
		View del = lv.getAdapter().getView(0, null, lv).findViewById(R.id.delete_iv);
		assertEquals(View.GONE, del.getVisibility());
		a.findViewById(R.id.edit).performClick();
		del = lv.getAdapter().getView(0, null, lv).findViewById(R.id.delete_iv);
		assertEquals(View.VISIBLE, del.getVisibility());
		// Deleting row 0 removes 2001 from both the list and the database, leaving only the web
		// page.
		del.performClick();
		assertEquals(1, lv.getCount());
		assertEquals("网页\n\n", row(lv, 0));
		assertEquals("网页", DBReq.getInstance(a).getStoreJobBean().get(0).getTitle());
		assertEquals(1, DBReq.getInstance(a).getStoreJobBean().size());
	}

	// blank text sends nothing; a text is stored, 提交成功 shows and the screen closes
	@Test
	public void opinionSent() throws Exception {
		MineOpinionActivity a = start(MineOpinionActivity.class);
		EditText et = a.findViewById(R.id.review_et);
		// A blank text does not show the progress dialog, so nothing is sent.
		et.setText("  ");
		a.findViewById(R.id.update_btn).performClick();
		assertFalse(a.progress.isShowing());
		et.setText("希望多些餐饮项目");
		a.findViewById(R.id.update_btn).performClick();
		waitForToast("提交成功");
		assertTrue(a.isFinishing());
	}

	// gallery -> crop saved: avatar file stored and shown; a pick without a path does nothing;
	// camera, screen rebuilt meanwhile -> crop cancelled: nothing changes
	@Test
	public void avatarThroughCrop() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		login();
		// The avatar is deleted first, so the exists check below proves this run wrote it.
		File avatar = new File(ReflectionHelpers.<String>getStaticField(MineActivity.class, "SAVEPATH"), "photo.png");
		avatar.getParentFile().mkdirs(); // SAVEPATH was fixed by an earlier test's storage
		avatar.delete();
		ActivityController<MineActivity> c = Robolectric.buildActivity(MineActivity.class).setup();
		MineActivity a = c.get();
		ImageView icon = a.findViewById(R.id.user_icon_iv);
		File pic = new File(a.getCacheDir(), "p.png");
		FileOutputStream out = new FileOutputStream(pic);
		// An 80 by 40 PNG in the cache dir is the picked image, and the resolver answers the
		// gallery uri with a cursor whose column 0 holds its path.
		Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		Uri uri = Uri.parse("content://gallery/1");
		shadowOf(a.getContentResolver()).setCursor(uri, picked(pic.getPath(), 0));
		Intent pick = choose(a, R.id.photo_gallery);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		crop(a, 0);
		assertTrue(avatar.exists());
		// After saving the crop, the icon shows a bitmap as wide as the icon view.
		assertEquals(icon.getWidth(), ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
		// Neither a cursor without a row nor one without the data column leads to the crop screen.
		for (BaseCursor none : new BaseCursor[] { picked(null, 0), picked(pic.getPath(), -1) }) {
			shadowOf(a.getContentResolver()).setCursor(uri, none);
			shadowOf(a).receiveResult(choose(a, R.id.photo_gallery), Activity.RESULT_OK, new Intent().setData(uri));
			assertNull(shadowOf(a).getNextStartedActivityForResult());
		}
		a.getApplicationInfo().targetSdkVersion = 30; // SDK 35 scans a file EXTRA_OUTPUT below 30; no media provider here
		Intent cam = choose(a, R.id.photo_camera);
		// Moving the picture to the camera intent's EXTRA_OUTPUT path puts a file where
		// MineActivity told the camera to write.
		pic.renameTo(new File(((Uri) cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		// The activity is rebuilt before the camera result arrives. crop below still finds
		// CropImage started, so the capture path outlives the rebuild. The private request code is
		// read by reflection.
		a = c.recreate().get();
		icon = a.findViewById(R.id.user_icon_iv);
		Bitmap shown = ((BitmapDrawable) icon.getDrawable()).getBitmap();
		shadowOf(a).callOnActivityResult(ReflectionHelpers.<Integer>getStaticField(MineActivity.class, "PHOTO_CAMERA_WITH_DATA"), Activity.RESULT_OK, null);
		crop(a, 1);
		// Cancelling the crop leaves the very same bitmap object on the icon.
		assertSame(shown, ((BitmapDrawable) icon.getDrawable()).getBitmap());
	}

	/** The gallery provider's answer: a row with the path, no row (null path), or no data column (-1). */
	private static BaseCursor picked(String path, int column) {
		return new BaseCursor() {
			public boolean moveToFirst() { return path != null; }
			public int getColumnIndex(String c) { return column; }
			public String getString(int i) {
				// The -1 column also reaches getString, so both failing cases throw
				// CursorIndexOutOfBoundsException.
				if (path == null || i != 0) throw new CursorIndexOutOfBoundsException("no such row or column");
				return path;
			}
			public void close() {}
		};
	}

	private static Intent choose(MineActivity a, int button) {
		a.findViewById(R.id.user_icon_iv).performClick();
		// The avatar click opens a popup, and the chosen button inside it starts a picker for a
		// result, whose intent is returned.
		PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pw.isShowing());
		pw.getContentView().findViewById(button).performClick();
		return shadowOf(a).getNextStartedActivityForResult().intent;
	}

	/** Opens the crop screen MineActivity started, taps save (0) or cancel (1), and hands its result back. */
	private static void crop(MineActivity a, int button) {
		Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(CropImage.class.getName(), i.getComponent().getClassName());
		CropImage c = Robolectric.buildActivity(CropImage.class, i).setup().get();
		// The crop layout's root holds its button bar as child 1, and that bar's children 0 and 1
		// are the save and cancel taps.
		ViewGroup root = (ViewGroup) ((ViewGroup) c.findViewById(android.R.id.content)).getChildAt(0);
		((ViewGroup) root.getChildAt(1)).getChildAt(button).performClick();
		// The crop screen's result code and intent are delivered to MineActivity under the intent
		// that started it.
		shadowOf(a).receiveResult(i, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
	}
}
