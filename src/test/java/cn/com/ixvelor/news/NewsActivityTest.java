/*
 * Opens the news list for one news type against the stub city server and checks ordering, the
 * detail dialog, the end-of-list footer and pull-to-refresh. open() waits for the "加载了N条记录" toast
 * that marks the first page as loaded. It then clears the toasts so each later assertion sees only
 * the toast it caused. Every list has one extra row after the news items, which is the footer.
 */
package cn.com.ixvelor.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.ixvelor.stubserver.CityServer;
import cn.com.ixvelor.testsupport.Ui;
import cn.com.ixvelor.yjxx.EarlyWarningTest;
import cn.com.ixvelor_suishoupai.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/** The main screen's news buttons: type bmgg (3 items) and cgdt (2) in stubs/data/news.json. */
@RunWith(RobolectricTestRunner.class)
public class NewsActivityTest {

	@Before
	public void server() throws Exception {
		CityServer.start();
		ShadowToast.reset();
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
	}

	private NewsActivity open(String type, int count) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsActivity.class).putExtra("type", type);
		NewsActivity a = Robolectric.buildActivity(NewsActivity.class, intent).setup().get();
		// The toast names how many records came in, so waiting for the exact count also checks the
		// size of the server's answer.
		Ui.waitFor(() -> ("加载了" + count + "条记录").equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
		return a;
	}

	static String row(ListView lv, int i) {
		// Builds the row detached, with no recycled view, so this works for rows not on screen.
		// The result is the title and the time joined by a space.
		View v = lv.getAdapter().getView(i, null, lv);
		return ((TextView) v.findViewById(R.id.main_item_title)).getText() + " "
				+ ((TextView) v.findViewById(R.id.main_item_time)).getText();
	}

	@Test
	public void bmggListsNewestFirstAndTapShowsText() {
		NewsActivity a = open("bmgg", 3);
		assertEquals("便民公告", ((TextView) a.findViewById(R.id.set_titleTextView)).getText().toString());
		ListView lv = (ListView) a.findViewById(R.id.main_listView);
		// Three news items plus the footer row.
		assertEquals(3 + 1, lv.getAdapter().getCount());
		// Newest first: the latest timestamp heads the list and the oldest is row 2.
		assertEquals("城区公厕开放时间延长 2024-03-28 08:15:00", row(lv, 0));
		assertEquals("市区新增三处便民服务点 2024-03-01 09:00:00", row(lv, 2));
		// Tapping a row opens a dialog with that item's title and full text.
		lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		ShadowAlertDialog shown = org.robolectric.Shadows.shadowOf(dialog);
		assertEquals("清明节期间公交线路调整", shown.getTitle().toString());
		assertEquals("清明节期间，通往公墓的公交线路加密班次，首班车提前半小时。", shown.getMessage().toString());
	}

	@Test
	public void cgdtListsItsOwnTypeAndPagingEndsAndRefreshFindsNothingNew() {
		NewsActivity a = open("cgdt", 2);
		ListView lv = (ListView) a.findViewById(R.id.main_listView);
		assertEquals(2 + 1, lv.getAdapter().getCount());
		assertTrue(row(lv, 0).startsWith("随手拍上报问题办结率提升"));
		assertTrue(row(lv, 1).startsWith("城管部门集中整治占道经营"));
		// Clicking the footer when the server has no more pages toasts that loading has finished.
		lv.getAdapter().getView(2, null, lv).performClick();
		assertEquals("已经加载完毕，没有更多数据", ShadowToast.getTextOfLatestToast());
		// Pulls the list down the way EarlyWarningTest does. The refresh finds nothing new, so the
		// rows stay at two items plus the footer.
		EarlyWarningTest.pull(a.findViewById(R.id.main_pullDownView));
		Ui.waitFor(() -> "更新了0条记录".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2 + 1, lv.getAdapter().getCount());
	}
}
