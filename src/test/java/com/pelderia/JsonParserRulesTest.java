/*
 * Feeds hand-built JSON strings to JsonParser and pins what each parser returns. It returns null
 * for a missing required field or non-JSON text, and empty defaults for optional fields. It also
 * covers padding in the video lists, day-formatted review times, and the result and message maps
 * from the user calls, along with their effects on shared preferences and UserBean.
 */
package com.pelderia;

import static org.junit.Assert.*;

import com.pelderia.bean.ProjectBean;
import com.pelderia.bean.ReviewBean;
import com.pelderia.bean.UserBean;
import com.pelderia.network.JsonParser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;

public class JsonParserRulesTest extends AppTestCase {
	private final JsonParser jp = new JsonParser(RuntimeEnvironment.getApplication());

	/**
	 * Builds a JSON array of n items with contentid 0 to n-1 and fixed title, url and thumb, with
	 * extra appended inside each object. For example, items(2, d) gives two objects that also
	 * carry a description.
	 */
	private static String items(int n, String extra) {
		StringBuilder sb = new StringBuilder("[");
		for (int i = 0; i < n; i++)
			sb.append(i > 0 ? "," : "").append("{\"contentid\":\"" + i + "\",\"title\":\"t\",\"url\":\"u\",\"thumb\":\"p\"" + extra + "}");
		return sb.append("]").toString();
	}

	@Test
	public void anyFailureGivesNullButOptionalFieldsDefault() {
		String d = ",\"description\":\"d\"";
		// News items need a description: the same input without one makes the whole call return
		// null, as does a missing news list.
		assertEquals(2, jp.getProjectsList("{\"focus\":" + items(1, "") + ",\"news\":" + items(2, d) + "}").get("newslist").size());
		assertNull(jp.getProjectsList("{\"focus\":" + items(1, "") + ",\"news\":" + items(2, "") + "}"));
		assertNull(jp.getProjectsList("{\"focus\":[]}"));
		assertNull(jp.getMinePushList("not json"));
		assertNull(jp.getPushEveryDayBean("{\"title\":\"t\",\"url\":\"u\"}"));
		assertEquals(0, jp.getProjectClassesList("[]").size());
		// get8ClassList defaults a missing description to an empty string but returns null for an
		// item carrying only contentid.
		ArrayList<ProjectBean> l = jp.get8ClassList(items(2, ""));
		assertEquals("", l.get(1).getDescription());
		assertNull(jp.get8ClassList("[{\"contentid\":\"1\"}]"));
		// The parsed list comes back under newslist even though the key read is storylist, and a
		// missing updatetime becomes an empty string.
		HashMap<String, ArrayList<ProjectBean>> s = jp.getSchoolStoryList("{\"focus\":[],\"storylist\":" + items(1, "") + "}", "storylist");
		assertEquals("", s.get("newslist").get(0).getUpdatetime());
		s = jp.getSchoolStoryList("{\"focus\":[],\"storylist\":" + items(1, ",\"updatetime\":\"2014-05-20\"") + "}", "storylist");
		assertEquals("2014-05-20", s.get("newslist").get(0).getUpdatetime());
		assertNull(jp.getSchoolStoryList("{\"focus\":[]}", "storylist"));
	}

	@Test
	public void videoListsArePaddedToEvenSizes() {
		String d = ",\"description\":\"d\"";
		HashMap<String, ArrayList<ProjectBean>> m = jp.getProjectsVideoList("{\"focus\":" + items(3, "") + ",\"recommend\":" + items(3, d)
				+ ",\"finance\":" + items(2, d) + ",\"manage\":[],\"business\":" + items(1, d) + ",\"tips\":" + items(5, d) + "}");
		assertEquals(3, m.get("titlelist").size());
		// Each list is padded to an even size: 3 becomes 4, 2 and 0 stay, 1 becomes 2 and 5
		// becomes 6. The pad item has contentid ERROR and follows the real items, as videoList1
		// shows.
		int[] sizes = { 4, 2, 0, 2, 6 };
		for (int i = 0; i < 5; i++) assertEquals(sizes[i], m.get("videoList" + (i + 1)).size());
		assertEquals("ERROR", m.get("videoList1").get(3).getContentID());
		assertEquals("2", m.get("videoList1").get(2).getContentID());
		assertNull(jp.getProjectsVideoList("{\"focus\":[],\"recommend\":[]}"));
	}

	@Test
	public void reviewTimesAreSecondsAsDates() {
		// addtime is read as seconds since the epoch and shown as a day. An empty replytime stays
		// empty, and a non-numeric addtime makes the whole list null.
		ArrayList<ReviewBean> r = jp.getReviewBeanList("[{\"gid\":\"1\",\"addtime\":\"1401624000\",\"content\":\"c\",\"replytime\":\"\",\"reply\":\"\"}]");
		assertEquals("2014-06-01", r.get(0).getAddtime());
		assertEquals("", r.get(0).getReplytime());
		assertNull(jp.getReviewBeanList("[{\"gid\":\"1\",\"addtime\":\"2014-06-01\",\"content\":\"c\",\"replytime\":\"\",\"reply\":\"\"}]"));
	}

	@Test
	public void userJsonBranches() {
		HashMap<String, String> m = jp.userLogin("{\"result\":\"1\",\"userid\":\"1001\",\"nick\":\"演示用户\"}", "demo", "123456");
		assertEquals("1 登录成功", m.get("result") + " " + m.get("message"));
		assertEquals("1001", RuntimeEnvironment.getApplication().getSharedPreferences("USER", 0).getString("userid", null));
		m = jp.userReg("{\"result\":\"0\",\"message\":\"用户名已被注册\"}", "demo", "1");
		assertEquals("0 用户名已被注册", m.get("result") + " " + m.get("message"));
		m = jp.userReg("{\"result\":\"0\"}", "demo", "1");
		assertEquals("-1 网络访问失败", m.get("result") + " " + m.get("message"));
		// A JsonParser built without a context returns -1 even for a successful login reply.
		m = new JsonParser().userLogin("{\"result\":\"1\",\"userid\":\"1\",\"nick\":\"n\"}", "x", "y");
		assertEquals("-1", m.get("result"));
		m = jp.EditUserInfo("{\"result\":\"1\"}", "demo", "9", "1001", "新昵称");
		assertEquals("1 修改成功 新昵称", m.get("result") + " " + m.get("message") + " " + UserBean.getInstance().getNickName());
		m = jp.userLoginFromOtherApp("{\"result\":\"1\",\"userid\":\"1200\",\"nick\":\"q\",\"message\":\"登录成功\"}");
		assertEquals("1 登录成功 1200", m.get("result") + " " + m.get("message") + " " + UserBean.getInstance().getUserid());
		m = jp.userLoginFromOtherApp("{\"result\":\"0\"}");
		assertEquals("-1 网络访问失败", m.get("result") + " " + m.get("message"));
	}
}
