package com.pelderia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelderia.bean.ProjectBean;
import com.pelderia.bean.UserBean;
import com.pelderia.data.DBReq;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer.RoundedDrawable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

public class ProjectsTest extends AppTestCase {

	// The list (R.id.listView) of a once it holds n rows, headers and footer included.
	private static AbsListView list(Activity a, final int n) throws Exception {
		return list((AbsListView) a.findViewById(R.id.listView), n);
	}

	private static AbsListView list(final AbsListView lv, final int n) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter() != null && lv.getAdapter().getCount() == n;
			}
		});
		return lv;
	}

	private static void more(AbsListView lv) {
		lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).performClick();
	}

	private static ProjectDetailActivity detail(String id) {
		ProjectBean b = new ProjectBean();
		b.setContentID(id);
		b.setTitle("项目" + id);
		return Robolectric.buildActivity(ProjectDetailActivity.class,
				new Intent().putExtra("ProjectBean", b)).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static boolean shown(Activity a, int id) {
		return ((ImageView) a.findViewById(id)).getDrawable() instanceof RoundedDrawable;
	}

	private static PopupWindow popup(Activity a, int id) {
		a.findViewById(id).performClick();
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void categoriesAdsAndGuessList() throws Exception {
		ProjectclassActivity a = Robolectric.buildActivity(ProjectclassActivity.class).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(a, R.id.class_tv8).equals("汽车") && shown(a, R.id.class_iv8) && shown(a, R.id.class_iv11);
			}
		});
		assertEquals("餐饮", text(a, R.id.class_tv1));
		a.findViewById(R.id.class_iv11).performClick();
		assertEquals("http://www.portal.example/ad/9002.html", shadowOf(a).getNextStartedActivity().getStringExtra("url"));
		a.findViewById(R.id.class_iv1).performClick();
		ProjectListActivity cat = next(a);
		assertEquals("餐饮", text(cat, R.id.title));
		AbsListView lv = list(cat, 11);
		more(lv);
		assertTrue(row(list(cat, 12), 10).contains("湘约小炒"));

		lv = list(a, 12);
		more(lv);
		list(a, 21);
		lv.performItemClick(null, 19, 19);
		assertEquals("车美仕汽车美容", ((ProjectBean) shadowOf(a).getNextStartedActivity().getSerializableExtra("ProjectBean")).getTitle());
		moreFails(lv);
		moreFails(list(cat, 12));
	}

	@Test
	public void detailFieldsStarDialAndMessage() throws Exception {
		final ProjectDetailActivity d = detail("2002");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(d, R.id.item_tv_2).length() > 0;
			}
		});
		String shown = "";
		for (int id : new int[] { R.id.item_tv_1, R.id.item_tv_2, R.id.item_tv_3, R.id.item_tv_4, R.id.item_tv_5, R.id.item_tv_6,
				R.id.project_detail_tv, R.id.project_feature_tv, R.id.project_phone_tv })
			shown += text(d, id) + "|";
		assertEquals("项目2002|餐饮/火锅|华北、华东|5-10万|店面40平米以上|http://www.portal.example/brand/2002.html|"
				+ "小本创业好项目，一人一锅的时尚火锅。|一人一锅，翻台快|400-800-2002|", shown);
		d.findViewById(R.id.project_call_tv).performClick();
		Intent call = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL + " tel:400-800-2002", call.getAction() + " " + call.getData());
		d.findViewById(R.id.title_right).performClick();
		waitForToast("收藏成功");
		d.findViewById(R.id.title_right).performClick();
		waitForToast("已经收藏过了");
		assertTrue(DBReq.getInstance(d).CheckJobExist("2002"));
		assertEquals(R.drawable.tab_star_2, shadowOf(detail("2002").findViewById(R.id.title_right).getBackground()).getCreatedFromResId());
		d.findViewById(R.id.app_btn).performClick();
		assertEquals(UserLoginActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
		UserBean.getInstance().setUserid("1001");
		d.findViewById(R.id.app_btn).performClick();
		assertEquals("2002", ((ProjectBean) shadowOf(d).getNextStartedActivity().getSerializableExtra("ProjectBean")).getContentID());

		final ProjectDetailActivity d3 = detail("2003");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(d3, R.id.project_phone_tv).length() > 0;
			}
		});
		d3.findViewById(R.id.project_call_tv).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(3, dialog.getListView().getAdapter().getCount());
		shadowOf(dialog).clickOnItem(2);
		assertEquals("tel:13800002003", shadowOf(d3).getNextStartedActivity().getData().toString());
	}

	@Test
	public void reviewFormCityAreaAndSend() throws Exception {
		UserBean.getInstance().setUserid("4401");
		ProjectBean b = new ProjectBean();
		b.setContentID("2001");
		ProjectDetailReviewActivity r = Robolectric.buildActivity(ProjectDetailReviewActivity.class,
				new Intent().putExtra("ProjectBean", b)).setup().get();
		r.findViewById(R.id.app_btn).performClick();
		waitForToast("请输入完整的信息");
		r.findViewById(R.id.item_review_model_2).performClick();
		assertEquals("请问加盟需要多少费用？", text(r, R.id.item_review_et));

		PopupWindow p = popup(r, R.id.city_ll);
		AbsListView lv = (AbsListView) p.getContentView().findViewById(R.id.listView);
		assertEquals("B\n北京\nC\n成都\nS\n上海\n深圳\n", row(lv, 0) + row(lv, 1) + row(lv, 4) + row(lv, 5));
		View letters = p.getContentView().findViewById(R.id.planeticket_cityitme_myletterlistview);
		letters.layout(0, 0, 20, 260);
		letters.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 185, 0));
		lv.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 200, 20);
		assertEquals(4, lv.getFirstVisiblePosition());
		lv.performItemClick(null, 4, 4);
		assertEquals("上海", text(r, R.id.city_tv));
		assertEquals("1020100", r.getSharedPreferences("AREA", 0).getString("cityid", null));
		lv = (AbsListView) popup(r, R.id.area_ll).getContentView().findViewById(R.id.listView);
		assertEquals("全城\n黄浦区\n", row(lv, 0) + row(lv, 1));
		assertEquals(6, lv.getAdapter().getCount());
		lv.performItemClick(null, 2, 2);
		assertEquals("徐汇区", text(r, R.id.area_tv));

		((EditText) r.findViewById(R.id.item_name_et)).setText("张三");
		r.findViewById(R.id.app_btn).performClick();
		waitForToast("提交成功");
		assertTrue(r.isFinishing());
		MineReviewActivity mine = Robolectric.buildActivity(MineReviewActivity.class).setup().get();
		assertTrue(row(list(mine, 1), 0).startsWith("请问加盟需要多少费用？"));
	}

	@Test
	public void taoKeywordsAndTypedSearch() throws Exception {
		TaoProjectActivity t = Robolectric.buildActivity(TaoProjectActivity.class).setup().get();
		AbsListView gv = list((AbsListView) t.findViewById(R.id.app_gv), 8);
		assertEquals("火锅\n", row(gv, 0));
		gv.performItemClick(null, 0, 0);
		ProjectListActivity s = next(t);
		assertEquals("搜索结果", text(s, R.id.title));
		assertTrue(row(list(s, 4), 2).contains("重庆老火锅"));
		EditText et = (EditText) t.findViewById(R.id.et_search_keyword);
		et.setText(" 奶茶 ");
		t.findViewById(R.id.iv_search_icon).performClick();
		list(next(t), 3);
		et.setText("烧烤");
		et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertTrue(row(list(next(t), 2), 0).contains("串串香烧烤"));
		et.setText("  ");
		t.findViewById(R.id.iv_search_icon).performClick();
		et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertNull(shadowOf(t).getNextStartedActivity());
	}

	@Test
	public void mineSearchByRangeAndCategory() throws Exception {
		final TaoMineProjectActivity m = Robolectric.buildActivity(TaoMineProjectActivity.class).setup().get();
		final RadioGroup money = (RadioGroup) m.findViewById(R.id.money_rg);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return money.getChildCount() == 5 && text(m, R.id.fav_radiobtn_8).equals("汽车");
			}
		});
		m.findViewById(R.id.fav_radiobtn_1).performClick();
		m.findViewById(R.id.fav_radiobtn_5).performClick();
		assertEquals(-1, ((RadioGroup) m.findViewById(R.id.fav_radiogroup_1)).getCheckedRadioButtonId());
		m.findViewById(R.id.fav_radiobtn_1).performClick();
		assertEquals(-1, ((RadioGroup) m.findViewById(R.id.fav_radiogroup_2)).getCheckedRadioButtonId());
		m.findViewById(R.id.app_btn).performClick();
		SearchProjectListActivity s = next(m);
		more(list(s, 11));
		assertTrue(row(list(s, 12), 10).contains("湘约小炒"));
		moreFails(list(s, 12));
		money.getChildAt(1).performClick();
		m.findViewById(R.id.app_btn).performClick();
		assertTrue(row(list(next(m), 5), 3).contains("麦香烘焙坊"));
	}
}
