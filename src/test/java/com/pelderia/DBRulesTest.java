/*
 * Checks the app's SQLite layer under Robolectric. The tables helper reads sqlite_master to see
 * which tables DBHelper creates or upgrades to at each schema version. The other tests work on the
 * DBReq singleton: how it filters duplicate ids, runs raw SQL, clears tables, and behaves across
 * close and reopen.
 */
package com.pelderia;

import static org.junit.Assert.*;

import android.content.Context;

import com.pelderia.bean.MessageBean;
import com.pelderia.bean.ProjectBean;
import com.pelderia.bean.ReviewBean;
import com.pelderia.data.DBHelper;
import com.pelderia.data.DBReq;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

public class DBRulesTest extends AppTestCase {
	private final Context ctx = RuntimeEnvironment.getApplication();

	/**
	 * Opens one account's database at a version and lists every table whose name starts with
	 * "table", sorted and with the six-character "table_" prefix cut off. For example,
	 * table_store_job becomes store_job, and the names are joined by single spaces.
	 */
	private String tables(int version, String account) {
		DBHelper h = new DBHelper(ctx, version, account);
		StringBuilder sb = new StringBuilder();
		android.database.Cursor c = h.getReadableDatabase().rawQuery("select name from sqlite_master where name like 'table%' order by name", null);
		while (c.moveToNext()) sb.append(c.getString(0).substring(6)).append(' ');
		c.close();
		h.close();
		return sb.toString().trim();
	}

	private static ProjectBean bean(String id) {
		ProjectBean b = new ProjectBean();
		b.setContentID(id);
		return b;
	}

	@Test
	public void createAndUpgradeBuildTheTablesOfEachVersion() {
		// Accounts b and c are created fresh at their version. Account a is created at 15 and then
		// reopened at 16, 19 and 20, so stepwise upgrades must reach the same tables as a fresh
		// create.
		assertEquals("store_job", tables(15, "a"));
		assertEquals("message_job store_job", tables(17, "b"));
		assertEquals("message_job mine_message_job review store_job", tables(20, "c"));
		assertEquals("message_job store_job", tables(16, "a"));
		assertEquals("message_job mine_message_job store_job", tables(19, "a"));
		assertEquals("message_job mine_message_job review store_job", tables(20, "a"));
	}

	@Test
	public void duplicateFiltersStoreOnlyNewIds() {
		DBReq db = DBReq.getInstance(ctx);
		// addMessageBeanList returns a newly stored bean, and null when nothing in the list was
		// new. The ReturnList form keeps only new ids in input order, so 3, 1, 2 with 1 already
		// stored gives 3 and 2.
		assertEquals("1", db.addMessageBeanList(new ArrayList<ProjectBean>(Arrays.asList(bean("1")))).getContentID());
		ArrayList<ProjectBean> fresh = db.addMessageBeanListReturnList(new ArrayList<ProjectBean>(Arrays.asList(bean("3"), bean("1"), bean("2"))));
		assertEquals("3", fresh.get(0).getContentID());
		assertEquals("2", fresh.get(1).getContentID());
		assertEquals(2, fresh.size());
		assertNull(db.addMessageBeanList(new ArrayList<ProjectBean>(Arrays.asList(bean("2")))));
		assertEquals(0, db.addMessageBeanListReturnList(fresh).size());
		assertEquals(3, db.getMessageBean().size());
		// A job with a null id is accepted, yet CheckJobExist(null) reports false. Each Check
		// method looks only in its own table, so m1 and 7 are not found across tables.
		db.addJob(bean(null));
		db.addJob(bean("7"));
		assertTrue(db.CheckJobExist("7"));
		assertFalse(db.CheckJobExist(null));
		MessageBean m = new MessageBean();
		m.setMessageID("m1");
		db.addMineMessageBean(m);
		assertTrue(db.CheckMineMessageBeanExist("m1"));
		assertFalse(db.CheckMineMessageBeanExist("7"));
		ReviewBean r = new ReviewBean();
		r.setReviewID("501");
		db.addReviewBean(r);
		assertTrue(db.CheckReviewBeanExist("501"));
		assertFalse(db.CheckReviewBeanExist("m1"));
	}

	@Test
	public void sqlCleanAndReopen() {
		DBReq db = DBReq.getInstance(ctx);
		// ExecuteSQL reports a failing statement as false. QuerySQL returns each row as strings,
		// keeps SQL null as null, and gives an empty list for a bad query.
		assertTrue(db.ExecuteSQL("insert into table_review(contentID) values(null)"));
		assertFalse(db.ExecuteSQL("insert into no_table values(1)"));
		ArrayList<String[]> rows = db.QuerySQL("select _id, contentID from table_review");
		assertEquals("1", rows.get(0)[0]);
		assertNull(rows.get(0)[1]);
		assertEquals(0, db.QuerySQL("select * from no_table").size());
		db.addJob(bean("7"));
		db.addMessageBean(bean("8"));
		// clean empties the stored jobs but leaves the message table, so bean 8 remains there.
		db.clean();
		assertEquals(0, db.getStoreJobBean().size());
		assertEquals(1, db.getMessageBean().size());
		db.addJob(bean("9"));
		// After close, the old instance throws NullPointerException on use and getInstance builds
		// a new one. Closing the old one again leaves the new singleton in place, and rows written
		// before close are read back.
		db.close();
		db.close();
		try {
			db.getStoreJobBean();
			fail();
		} catch (NullPointerException e) {
		}
		DBReq again = DBReq.getInstance(ctx);
		assertNotSame(db, again);
		db.close();
		assertSame(again, DBReq.getInstance(ctx));
		again.updateJob(again.getLastJobId(), "2014-07-01");
		assertEquals("9", again.getStoreJobBean().get(0).getContentID());
		assertEquals("2014-07-01", again.getStoreJobBean().get(0).getUpdatetime());
		assertEquals(1, again.QuerySQL("select * from table_review").size());
	}
}
