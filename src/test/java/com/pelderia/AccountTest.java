/*
 * Drives the login, registration, profile edit, QZone login and logout screens through their
 * buttons, waiting each time for the toast the action shows. It then checks the shared UserBean,
 * the USER preferences and the QZone platform state. Screens are chained by next from the base
 * class, which starts whatever activity the previous one launched. The MainActivity title popup
 * leads to the edit and logout screens.
 */
package com.pelderia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qzone.QZone;

import com.pelderia.bean.UserBean;
import com.pelderia.tool.EvmenixApplication;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class AccountTest extends AppTestCase {
	private final UserBean ub = UserBean.getInstance();

	@After
	public void clearQZone() {
		// Clears the qzone properties that qzone sets and removes the QZone account, so each test
		// starts without one.
		System.clearProperty("qzone.userid");
		System.clearProperty("qzone.nickname");
		ShareSDK.getPlatform(RuntimeEnvironment.getApplication(), QZone.NAME).removeAccount();
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/**
	 * Clicks, then blocks until the toast text appears, failing after ten seconds; the assertions
	 * that follow rely on that wait.
	 */
	private static void tap(Activity a, int id, String toast) throws Exception {
		a.findViewById(id).performClick();
		waitForToast(toast);
	}

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("USER", 0);
	}

	private static UserLoginActivity login() {
		return Robolectric.buildActivity(UserLoginActivity.class).setup().get();
	}

	/**
	 * Each call clicks reg_btn on the login screen again and builds a fresh UserRegActivity, so
	 * every check starts from empty fields.
	 */
	private static UserRegActivity reg(UserLoginActivity l, String name, String pw1, String pw2, String toast) throws Exception {
		l.findViewById(R.id.reg_btn).performClick();
		UserRegActivity r = next(l);
		type(r, R.id.username_et, name);
		type(r, R.id.pw_et_1, pw1);
		type(r, R.id.pw_et_2, pw2);
		tap(r, R.id.reg_btn, toast);
		return r;
	}

	private static PopupWindow popup(MainActivity m) {
		m.findViewById(R.id.title_right).performClick();
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/**
	 * With a null id no properties are set, and the failing case in qzoneLogIn relies on that.
	 */
	private static UserLoginActivity qzone(String id, String nick, String toast) throws Exception {
		if (id != null) {
			System.setProperty("qzone.userid", id);
			System.setProperty("qzone.nickname", nick);
		}
		UserLoginActivity l = login();
		tap(l, R.id.share_login, toast);
		return l;
	}

	@Test // wrong password stays; right one stores the user but not the password, who comes back on a new start
	public void logIn() throws Exception {
		UserLoginActivity l = login();
		type(l, R.id.user_name_et, "demo");
		type(l, R.id.user_pw_et, "bad");
		tap(l, R.id.login_btn, "用户名或密码错误");
		assertFalse(l.isFinishing());
		type(l, R.id.user_pw_et, "123456");
		tap(l, R.id.login_btn, "登录成功");
		assertTrue(l.isFinishing());
		// Result code 1 is what the login screen sets on success.
		assertEquals(1, shadowOf(l).getResultCode());
		assertEquals("演示用户", ub.getNickName());
		assertEquals("1001", prefs().getString("userid", null));
		// Wiping the singleton and rerunning the application's onCreate restores the user id from
		// the preferences, while the password stays null.
		ub.clearAll();
		RuntimeEnvironment.getApplication().onCreate();
		assertEquals("1001", ub.getUserid());
		assertNull(ub.getPassWord());
	}

	@Test // checks, taken name, then success closes both screens
	public void register() throws Exception {
		// nanoTime keeps the name unused across runs, so the taken-name check fires only for demo.
		String name = "r" + System.nanoTime();
		UserLoginActivity l = login();
		reg(l, "", "1", "1", "请输入完整的信息");
		reg(l, name, "1", "2", "两次密码输入不同");
		reg(l, "demo", "1", "1", "用户名已被注册");
		UserRegActivity r = reg(l, name, "pw", "pw", "注册成功");
		assertTrue(r.isFinishing());
		assertEquals(name, ub.getUserName());
		assertEquals(name, prefs().getString("username", null));
		// Feeds the registration result back to the login screen with request code 1, which closes
		// that screen as well.
		shadowOf(l).callOnActivityResult(1, shadowOf(r).getResultCode(), null);
		assertTrue(l.isFinishing());
	}

	@Test // from the popup's first entry: no password shown; wrong old password, then a new nickname and password
	public void edit() throws Exception {
		String name = "e" + System.nanoTime();
		reg(login(), name, "old", "old", "注册成功");
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		popup(m).getContentView().findViewById(R.id.name_tv).performClick();
		UserEditActivity e = next(m);
		assertEquals(name, ((TextView) e.findViewById(R.id.username_tv)).getText().toString());
		assertEquals(name, textOf(e.findViewById(R.id.nickname_et)).trim());
		// Both password boxes start empty; their texts are joined so one assertion covers both.
		assertEquals("", textOf(e.findViewById(R.id.old_pw)).trim() + textOf(e.findViewById(R.id.pw_et_1)).trim());
		type(e, R.id.pw_et_1, "new");
		type(e, R.id.pw_et_2, "new");
		type(e, R.id.old_pw, "bad");
		tap(e, R.id.reg_btn, "原密码错误");
		type(e, R.id.old_pw, "old");
		type(e, R.id.nickname_et, "新昵称");
		tap(e, R.id.reg_btn, "修改成功");
		assertTrue(e.isFinishing());
		assertEquals("新昵称", prefs().getString("nickname", null));
		assertFalse(prefs().contains("password"));
	}

	@Test // no account fails; an account logs in through loginw.php
	public void qzoneLogIn() throws Exception {
		// No qzone properties means no account, so the toast is 账号获取失败 and the login screen stays
		// open.
		assertFalse(qzone(null, null, "账号获取失败").isFinishing());
		UserLoginActivity l = qzone("q" + System.nanoTime(), "小明", "登录成功");
		assertTrue(l.isFinishing());
		assertEquals("小明", ub.getNickName());
		assertNotNull(prefs().getString("userid", null));
	}

	@Test // 退出 in the popup clears everything and the mine tab says 未登录
	public void logOut() throws Exception {
		qzone("o" + System.nanoTime(), "小红", "登录成功");
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		((android.widget.RadioButton) m.findViewById(R.id.rdo5)).setChecked(true);
		MineActivity mine = (MineActivity) m.getLocalActivityManager().getActivity("rdo5");
		final TextView name = (TextView) mine.findViewById(R.id.user_name_tv);
		assertEquals("小红", name.getText().toString());
		popup(m).getContentView().findViewById(R.id.exit_tv).performClick();
		// The label is not yet updated when the click returns, so it is polled with the base
		// class's bounded wait.
		waitFor(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return name.getText().toString().equals("未登录");
			}
		});
		assertTrue(prefs().getAll().isEmpty());
		assertNull(ub.getUserid());
		assertFalse(ShareSDK.getPlatform(m, QZone.NAME).isValid());
	}
}
