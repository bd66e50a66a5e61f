/*
 * Exercises MainAcitivity's module grid and title buttons under Robolectric, with the CityServer
 * stub reset before each test. start builds a fresh activity and drains the main looper. shown
 * reads the labels from the DragGridView's adapter, and stored reads the names saved in the
 * t_mainlist table, so a test can compare what is on screen with what was persisted. Preference
 * files seeded before start steer what appears: hidden entries, the hotline, the update flag, the
 * saved phone and the workday check.
 */
package cn.com.ixvelor.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;

import cn.com.ixvelor.db.DbAdapter;
import cn.com.ixvelor.gengduo.RegisterActivity;
import cn.com.ixvelor.kuozhan.dragGridView.DragGridView;
import cn.com.ixvelor.stubserver.CityServer;
import cn.com.ixvelor.testsupport.Ui;
import cn.com.ixvelor.tools.Gongju;
import cn.com.ixvelor.wybl.ReportActivity;
import cn.com.ixvelor.zcfg.PolicyLawsBook;
import cn.com.ixvelor_suishoupai.R;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	private Context app;

	@Before
	public void setUp() throws Exception {
		CityServer.start();
		CityServer.reset();
		app = RuntimeEnvironment.getApplication();
	}

	private SharedPreferences prefs(String name) {
		return app.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	private static MainAcitivity start() {
		MainAcitivity m = Robolectric.buildActivity(MainAcitivity.class).setup().get();
		// Drains posted work so that dialogs and grid contents built after setup are in place
		// before the test looks.
		shadowOf(Looper.getMainLooper()).idle();
		return m;
	}

	private static List<String> shown(MainAcitivity m) {
		ListAdapter ad = ((DragGridView) m.findViewById(R.id.gridview)).getAdapter();
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < ad.getCount(); i++) {
			labels.add(((GridInfo) ad.getItem(i)).getText());
		}
		return labels;
	}

	private List<String> stored() {
		DbAdapter db = new DbAdapter(app).open();
		List<String> names = new ArrayList<String>();
		Cursor c = db.getSomedata("select name from t_mainlist");
		// Reads from wherever getSomedata leaves the cursor, without moving to the first row; a
		// null cursor yields an empty list.
		for (; c != null && !c.isAfterLast(); c.moveToNext()) {
			names.add(c.getString(0));
		}
		db.close();
		return names;
	}

	@Test
	public void gridShowsTheModulesAndATapOpensOne() {
		MainAcitivity m = start();
		assertEquals(Arrays.asList(MainAcitivity.text), shown(m));
		DragGridView g = (DragGridView) m.findViewById(R.id.gridview);
		// Position 4 of the default order opens PolicyLawsBook.
		g.performItemClick(g.getChildAt(4), 4, 4);
		assertEquals(PolicyLawsBook.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void hiddenEntriesAreLeftOut() {
		// A false flag stored under main_menu_number: plus a label drops that tile, so seven
		// modules become six.
		prefs("main_menu_is_show").edit().putBoolean("main_menu_number:找找公厕", false).commit();
		List<String> labels = shown(start());
		assertEquals(6, labels.size());
		assertFalse(labels.contains("找找公厕"));
	}

	@Test
	public void dragReorderSurvivesARestart() {
		MainAcitivity m = start();
		// Waits until all seven rows are stored, so the drop below rewrites a complete table
		// instead of racing the first save.
		Ui.waitFor(() -> stored().size() == 7);
		DragGridView g = (DragGridView) m.findViewById(R.id.gridview);
		// A long press on the first tile starts the drag; a move and an up at the centre of the
		// third tile drop it there.
		g.getOnItemLongClickListener().onItemLongClick(g, g.getChildAt(0), 0, 0);
		View target = g.getChildAt(2);
		// The target's centre is its left edge plus half its width, and likewise its top plus half
		// its height.
		float x = target.getLeft() + target.getWidth() / 2f, y = target.getTop() + target.getHeight() / 2f;
		g.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, y, 0));
		g.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x, y, 0));
		List<String> moved = Arrays.asList("机构分布", "预警预告", "便民服务", "找找公厕", "政策法规", "每日一题", "个人中心");
		assertEquals(moved, shown(m));
		Ui.waitFor(() -> stored().equals(moved));
		// The new order must hold on screen, in the table, and in a freshly started activity that
		// reads it back.
		assertEquals(moved, shown(start()));
		GridList rows = new GridList(app);
		assertEquals(7, rows.getGridInfos().size());
		assertEquals(7, rows.getGridInfos().size()); // read again, not appended
		rows.closeDb();
	}

	@Test
	public void hotlineDialogDialsTheSavedHotline() {
		prefs("login_user_info").edit().putString("hotline", "88886666").commit();
		MainAcitivity m = start();
		// The title's save button opens a dialog showing the hotline saved in login_user_info.
		// Confirming it starts an ACTION_CALL to that number and shows a toast.
		m.findViewById(R.id.set_title_saveButton).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(d).getMessage().toString().contains("88886666"));
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent call = shadowOf(m).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:88886666", call.getDataString());
		assertEquals("正在拨打城管热线 : 88886666", ShadowToast.getTextOfLatestToast());
		// The left title bar asks to exit the system instead.
		m.findViewById(R.id.lefttitlebar).performClick();
		assertEquals("系统退出", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void updateNotesShowOnceAfterANewVersion() {
		prefs("update_newversion").edit().putBoolean("isnewversion", true).commit();
		start();
		assertEquals("软件更新", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		ShadowAlertDialog.reset();
		// A second start shows no update dialog, which means the first start cleared the flag.
		start();
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void reportEntryNeedsARegisteredPhone() {
		MainAcitivity anon = start();
		anon.findViewById(R.id.wyblline).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("匿名用户不能上报案件哦！是否去注册", shadowOf(d).getMessage().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(RegisterActivity.class.getName(), shadowOf(anon).getNextStartedActivity().getComponent().getClassName());

		// With a saved phone, the same entry goes straight to ReportActivity; without one, it
		// offers registration.
		prefs("login_user_info").edit().putString("calltel", "13800000001").commit();
		MainAcitivity user = start();
		user.findViewById(R.id.wyblline).performClick();
		assertEquals(ReportActivity.class.getName(), shadowOf(user).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void workdayIsCheckedOnceADay() {
		SharedPreferences wd = prefs("workdate");
		CityServer.setToday(LocalDate.of(2024, 6, 1)); // a Saturday
		ActivityController<MainAcitivity> c = Robolectric.buildActivity(MainAcitivity.class).setup();
		// The first start records today's date under workdate_today, which the condition compares
		// with Gongju.getSystemtime.
		Ui.waitFor(() -> Gongju.getSystemtime().equals(wd.getString("workdate_today", "")));
		assertEquals("1", wd.getString("workdate_check", ""));
		CityServer.setToday(LocalDate.of(2024, 6, 3)); // a Monday, seen on the next day's resume
		// Backdating workdate_today makes the resume treat the day as new and check again, and the
		// weekday then stores 0.
		wd.edit().putString("workdate_today", "2000-01-01").commit();
		c.pause().resume();
		Ui.waitFor(() -> "0".equals(wd.getString("workdate_check", "")));
	}
}
