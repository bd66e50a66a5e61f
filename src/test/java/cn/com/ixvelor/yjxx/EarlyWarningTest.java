/*
 * Tests the early warning list, its type filter popup, pull-down refresh and the detail screen
 * against CityServer's warning data. Most steps end in a toast, so toast waits for one exact text
 * and then resets, which keeps a later wait from matching an old toast. open builds the list and
 * waits for the first page of 7. pull replays a downward drag as raw touch events, and updated
 * reads the header's last-update line.
 */
package cn.com.ixvelor.yjxx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.ixvelor.stubserver.CityServer;
import cn.com.ixvelor.testsupport.Ui;
import cn.com.ixvelor.yjxx.detail.EarlyWarningDetailActivity;
import cn.com.ixvelor_suishoupai.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/** 预警预告 against stubs/data/warnings.json (9 warnings, newest 明日有中雨). */
@RunWith(RobolectricTestRunner.class)
public class EarlyWarningTest {

	@Before
	public void server() throws Exception {
		CityServer.start();
		CityServer.reset();
		// as on a phone used by touch: a list not in touch mode keeps its footer selected and scrolls to it
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
	}

	static void toast(String text) {
		try {
			Ui.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		} catch (AssertionError e) {
			// On timeout the failure names the last toast actually shown.
			throw new AssertionError("wanted " + text + ", last toast " + ShadowToast.getTextOfLatestToast());
		}
		ShadowToast.reset();
	}

	static String row(ListView lv, int i, int id) {
		// Builds a fresh row view for position i and reads one of its text views.
		return ((TextView) lv.getAdapter().getView(i, null, lv).findViewById(id)).getText().toString();
	}

	private EarlyWarningActivity open() {
		EarlyWarningActivity a = Robolectric.buildActivity(EarlyWarningActivity.class).setup().get();
		toast("加载了7条记录");
		return a;
	}

	@Test
	public void firstLoadThenLoadMoreThenEnd() {
		EarlyWarningActivity a = open();
		ListView lv = (ListView) a.findViewById(R.id.main_listView);
		// 7 rows plus the footer; a footer tap loads the remaining 2, and the next tap reports the
		// end.
		assertEquals(7 + 1, lv.getAdapter().getCount());
		assertEquals("明日有中雨", row(lv, 0, R.id.main_item_title));
		assertTrue(row(lv, 0, R.id.main_item_time).startsWith("2024-03-09"));
		a.footview.performClick();
		toast("加载了2条记录");
		assertEquals(9 + 1, lv.getAdapter().getCount());
		assertEquals("明日多云转小雨，气温12到19度", row(lv, 8, R.id.main_item_title));
		a.footview.performClick();
		toast("已经加载完毕，没有更多数据");
	}

	/** Picks a type from the 类型 popup and waits for its rows. */
	static ListView choose(EarlyWarningActivity a, int position, int rows) {
		a.findViewById(R.id.btn_type).performClick();
		// The popup is the activity's moreListPopWin and must be showing before an item is picked.
		assertTrue(a.moreListPopWin.isShowing());
		ListView menu = (ListView) a.moreListPopWin.getContentView().findViewById(R.id.moreInfoList);
		// Picks by position with no item view; position 0 is the full list, which gives the first
		// page of 7 again.
		menu.performItemClick(null, position, position);
		toast("加载了" + rows + "条记录");
		ListView lv = (ListView) a.findViewById(R.id.main_listView);
		assertEquals(rows + 1, lv.getAdapter().getCount());
		return lv;
	}

	@Test
	public void typeFilterListsEachWholeTypeInAnyOrder() {
		EarlyWarningActivity a = open();
		choose(a, 1, 2); // 紧急预警
		choose(a, 2, 3); // 天气预报
		ListView lv = choose(a, 3, 2);
		// The type button takes the name of the chosen type.
		assertEquals("天气预警", ((Button) a.findViewById(R.id.btn_type)).getText().toString());
		assertEquals("寒潮黄色预警", row(lv, 0, R.id.main_item_title));
		assertEquals("大风蓝色预警", row(lv, 1, R.id.main_item_title));
		choose(a, 4, 2); // 其他预警
		assertEquals("明日有中雨", row(choose(a, 0, 7), 0, R.id.main_item_title));
	}

	public static void pull(View v) {
		long t = SystemClock.uptimeMillis();
		// Drags down from y 5 to 400 in events 20 ms apart; the second 400 holds the drag before
		// release.
		float[] ys = { 5, 200, 400, 400 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < 4; i++) {
			MotionEvent e = MotionEvent.obtain(t, t + i * 20, actions[i], 50, ys[i], 0);
			v.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	/** The pull-down header's "最后更新：" line. */
	static String updated(View v) {
		// Searches depth-first and returns the first TextView text starting with the prefix, or
		// null if none does.
		if (v instanceof TextView && ((TextView) v).getText().toString().startsWith("最后更新：")) return ((TextView) v).getText().toString();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			String s = updated(((ViewGroup) v).getChildAt(i));
			if (s != null) return s;
		}
		return null;
	}

	@Test
	public void pullDownBringsNewerWarningOnTop() throws Exception {
		EarlyWarningActivity a = open();
		View pullView = a.findViewById(R.id.main_pullDownView);
		SharedPreferences sp = a.getSharedPreferences("earlywarning_update_time", 0);
		// The last refresh time is stored under the activity's class name; 0 means never
		// refreshed.
		long before = sp.getLong(EarlyWarningActivity.class.getName(), 0);
		// a failed refresh closes the header and keeps the refresh time
		CityServer.fail("getEarlywarningList");
		pull(pullView);
		toast("数据加载错误");
		// A failed refresh leaves the saved time unchanged.
		assertEquals(before, sp.getLong(EarlyWarningActivity.class.getName(), 0));
		CityServer.reset(); // the service is back
		Thread.sleep(5); // a later millisecond than the refresh time the screen saved
		CityServer.addWarning("1", "暴雨红色预警", "今晚有特大暴雨。");
		pull(pullView); // the header takes the next pull
		toast("更新了1条记录");
		ListView lv = (ListView) a.findViewById(R.id.main_listView);
		assertEquals(8 + 1, lv.getAdapter().getCount());
		assertEquals("暴雨红色预警", row(lv, 0, R.id.main_item_title));
		long saved = sp.getLong(EarlyWarningActivity.class.getName(), 0);
		assertTrue(saved > before);
		// The header shows the saved millisecond time formatted down to the second.
		assertEquals("最后更新：" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(saved)), updated(pullView));
		pull(pullView);
		// A pull with nothing newer reports 0 records.
		toast("更新了0条记录");
	}

	@Test
	public void tapOpensDetailWithTitleTimeContent() {
		EarlyWarningActivity a = open();
		ListView lv = (ListView) a.findViewById(R.id.main_listView);
		// Row 1 opens the detail screen with id w8.
		lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(EarlyWarningDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("w8", detail.getStringExtra("id"));
		EarlyWarningDetailActivity d = Robolectric.buildActivity(EarlyWarningDetailActivity.class, detail).setup().get();
		TextView title = (TextView) d.findViewById(R.id.earlywarning_detail_title);
		// The title arrives only after the detail is loaded, so it is awaited.
		Ui.waitFor(() -> title.getText().length() > 0);
		assertEquals("城区积水点提示", title.getText().toString());
		assertTrue(((TextView) d.findViewById(R.id.earlywarning_detail_time)).getText().toString().startsWith("2024-03-08 13:30"));
		assertEquals("强降雨期间，下穿通道及低洼路段易积水，请车辆绕行。",
				((TextView) d.findViewById(R.id.earlywarning_detail_content)).getText().toString());
	}

	@Test
	public void unknownWarningToastsAndCloses() {
		// An id the server does not know gives the error toast and closes the screen.
		Intent intent = new Intent().putExtra("id", "w404");
		EarlyWarningDetailActivity d = Robolectric.buildActivity(EarlyWarningDetailActivity.class, intent).setup().get();
		toast("数据加载错误");
		assertTrue(d.isFinishing());
	}
}
