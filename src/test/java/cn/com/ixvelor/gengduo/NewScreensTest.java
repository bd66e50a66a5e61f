/*
 * Drives the newer personal centre screens under Robolectric against the stub server. Each test
 * starts from fresh(), and most also call registerAndLogin(). Lists are read through row(), and
 * screens that use the network are awaited with Ui.waitFor before asserting on toasts, counts,
 * preferences or what the server now holds.
 */
package cn.com.ixvelor.gengduo;

import static cn.com.ixvelor.gengduo.Centre.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.ixvelor.main.MainAcitivity;
import cn.com.ixvelor.testsupport.Ui;
import cn.com.ixvelor.tools.SdcardInfo;
import cn.com.ixvelor_suishoupai.R;

import com.google.gson.JsonParser;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NewScreensTest {
	@Before
	public void setUp() throws Exception {
		fresh();
	}

	static String text(android.view.View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static <T extends Activity> T open(Class<T> c) {
		return Robolectric.buildActivity(c).setup().get();
	}

	/**
	 * 21 confirmed reports. The first page brings 20 records plus one extra row, hence a count of
	 * 21. Tapping that last row loads page 2 with the remaining record, giving 22. Each report
	 * shows a score of 5.
	 */
	@Test
	public void pointsComeTwentyAPage() {
		registerAndLogin();
		reports(21);
		IntegralActivity a = open(IntegralActivity.class);
		ListView lv = a.findViewById(R.id.main_listView);
		Ui.waitFor(() -> lv.getAdapter().getCount() == 21);
		assertEquals("加载了20条积分记录", ShadowToast.getTextOfLatestToast());
		assertEquals("5", text(row(lv, 0), R.id.integral_item_score));
		row(lv, 20).performClick();
		row(lv, 20).performClick(); // a second tap while page 2 loads is ignored
		// pageNum still being 2 shows that the second tap did not start another page.
		assertEquals(2, (int) ReflectionHelpers.<Integer>getField(a, "pageNum"));
		Ui.waitFor(() -> "加载了1条积分记录".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(22, lv.getAdapter().getCount());
	}

	/**
	 * A user with no reports gets a toast, and the points screen finishes itself.
	 */
	@Test
	public void noPointsClosesTheList() {
		registerAndLogin();
		IntegralActivity a = open(IntegralActivity.class);
		Ui.waitFor(a::isFinishing);
		assertEquals("当前暂无积分记录", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * The cached rules document is deleted first, so the exchange screen has to fetch it before
	 * handing it on through an application/msword intent.
	 */
	@Test
	public void exchangeRulesOpenInWordFromThePointsTitleBar() {
		registerAndLogin();
		reports(1);
		new File(SdcardInfo.File_Download, "integral_exchange.doc").delete();
		IntegralActivity points = open(IntegralActivity.class);
		android.view.View button = points.findViewById(R.id.set_title_saveButton);
		assertTrue(button.isShown());
		button.performClick();
		IntegralExchangActivity a = Robolectric.buildActivity(IntegralExchangActivity.class,
				shadowOf(points).getNextStartedActivity()).setup().get();
		Ui.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent word = shadowOf(a).getNextStartedActivity();
		assertEquals("application/msword", word.getType());
		assertTrue(new File(word.getData().getPath()).length() > 0);
	}

	/**
	 * Each of the six focus buttons turns its module off under the key main_menu_number:<name>.
	 * Tapping row 1 again turns that module back on, and the main grid then shows 2 cells.
	 */
	@Test
	public void menuTogglesEveryModuleAndTheGridFollows() {
		MenuListActivity a = open(MenuListActivity.class);
		ListView lv = a.findViewById(R.id.main_listView);
		Ui.waitFor(() -> lv.getAdapter() != null);
		assertEquals(6, lv.getAdapter().getCount());
		for (int i = 0; i < 6; i++) {
			row(lv, i).findViewById(R.id.btn_focus).performClick();
			assertFalse(prefs("main_menu_is_show").getBoolean("main_menu_number:" + MainAcitivity.text[i], true));
		}
		row(lv, 1).findViewById(R.id.btn_focus).performClick();
		assertTrue(prefs("main_menu_is_show").getBoolean("main_menu_number:机构分布", false));
		GridView g = open(MainAcitivity.class).findViewById(R.id.gridview);
		assertEquals(2, g.getAdapter().getCount());
	}

	@Test
	public void aboutShowsNameVersionAndHotline() {
		prefs("login_user_info").edit().putString("hotline", "96616").commit();
		AboutActivity a = open(AboutActivity.class);
		assertEquals("市民通", text(a.getWindow().getDecorView(), R.id.about_appname));
		assertEquals("版本：1.0", text(a.getWindow().getDecorView(), R.id.about_version));
		assertEquals("服务热线：96616", text(a.getWindow().getDecorView(), R.id.about_hotline));
	}

	/**
	 * An empty submit is refused with a toast before anything is sent; the filled-in one is then
	 * found in the server's consult list.
	 */
	@Test
	public void adviceIsSentWithThePhone() {
		registerAndLogin();
		AdviceActivity a = open(AdviceActivity.class);
		a.findViewById(R.id.advice_submit).performClick();
		assertEquals("请输入您的意见或建议", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.advice_content)).setText("路灯不亮");
		a.findViewById(R.id.advice_submit).performClick();
		Ui.waitFor(a::isFinishing);
		assertEquals("提交成功，感谢您的宝贵意见", ShadowToast.getTextOfLatestToast());
		assertTrue(call("getConsultList", "tel", TEL, "_pageNum", "1", "_pageCount", "10").getXmlString().contains("路灯不亮"));
	}

	/**
	 * With no login there is no phone, so the submit fails with a toast and the screen stays open.
	 */
	@Test
	public void adviceWithoutAPhoneFails() {
		AdviceActivity a = open(AdviceActivity.class);
		((EditText) a.findViewById(R.id.advice_content)).setText("路灯不亮");
		a.findViewById(R.id.advice_submit).performClick();
		Ui.waitFor(() -> "提交失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
	}

	/**
	 * 11 consultations with a page size of 10. The first load shows 10 entries, newest first, plus
	 * an extra row, for a count of 11; only the newest has a reply. Tapping row 10 replaces the
	 * extra row with the oldest entry, so the count stays 11.
	 */
	@Test
	public void consultationsPageByTenWithReplies() {
		registerAndLogin();
		for (int i = 1; i <= 11; i++) {
			call("saveAdvice", "tel", TEL, "content", "问题" + i);
		}
		// A page size of 1 returns only the newest consultation, and its id receives the reply.
		String id = JsonParser.parseString(call("getConsultList", "tel", TEL, "_pageNum", "1", "_pageCount", "1")
				.getXmlString()).getAsJsonArray().get(0).getAsJsonObject().get("id").getAsString();
		cn.com.ixvelor.stubserver.CityServer.replyConsult(id, "已转交城管");
		ListView lv = open(ConsultListActivity.class).findViewById(R.id.consult_listView);
		Ui.waitFor(() -> lv.getAdapter().getCount() == 11);
		assertEquals("问：问题11", text(row(lv, 0), R.id.consult_item_question));
		assertEquals("答：已转交城管", text(row(lv, 0), R.id.consult_item_reply));
		assertEquals("暂无回复", text(row(lv, 1), R.id.consult_item_reply));
		row(lv, 10).performClick();
		Ui.waitFor(() -> row(lv, 10).findViewById(R.id.consult_item_question) != null);
		assertEquals("问：问题1", text(row(lv, 10), R.id.consult_item_question));
		assertEquals(11, lv.getAdapter().getCount());
	}

	@Test
	public void noConsultationsClosesTheList() {
		registerAndLogin();
		ConsultListActivity a = open(ConsultListActivity.class);
		Ui.waitFor(a::isFinishing);
		assertEquals("当前暂无咨询记录", ShadowToast.getTextOfLatestToast());
	}

	/** The colour the main screen draws at a view's top left corner, inside it. */
	static int pixel(int id) {
		// Draws the whole decor view, then samples the pixel 2 right and 2 down from the view's
		// window position, so the sample lies inside the view rather than on its edge. Native
		// graphics mode is needed to get real colours.
		MainAcitivity m = open(MainAcitivity.class);
		android.view.View root = m.getWindow().getDecorView(), v = m.findViewById(id);
		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		int[] at = new int[2];
		v.getLocationInWindow(at);
		return b.getPixel(at[0] + 2, at[1] + 2);
	}

	static void theme(int position) {
		ListView lv = open(ThemListActivity.class).findViewById(R.id.them_listView);
		lv.performItemClick(row(lv, position), position, 0);
	}

	/**
	 * Opens settings from grid cell 6, picks theme 1 and returns. Once the main screen has
	 * reacted, them_style_change is cleared and the title and content colours change. Theme 0 then
	 * changes the title colour again.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void themeChoiceColoursTheMainScreenAndItRecreates() {
		MainAcitivity m = open(MainAcitivity.class);
		GridView g = m.findViewById(R.id.gridview);
		g.performItemClick(g.getChildAt(6), 6, 6);
		Intent settings = shadowOf(m).getNextStartedActivityForResult().intent;
		theme(1);
		shadowOf(m).receiveResult(settings, Activity.RESULT_CANCELED, null);
		assertFalse(prefs("them").getBoolean("them_style_change", true));
		assertEquals(0xFFA5D6A7, pixel(R.id.set_titleTextView));
		assertEquals(0xFFE8F5E9, pixel(android.R.id.content));
		theme(0);
		assertEquals(0xFF90CAF9, pixel(R.id.set_titleTextView));
	}
}
