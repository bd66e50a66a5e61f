/*
 * Exercises the settings screen and the screens it opens, against the stub server after fresh().
 * Most tests log the fixed user in first, then open an activity, click its views and check toasts,
 * dialogs, started intents, result codes and preferences. They also check the server's user
 * record, read back through serverUser(). Screens that load or save over the network are awaited
 * with Ui.waitFor.
 */
package cn.com.ixvelor.gengduo;

import static cn.com.ixvelor.gengduo.Centre.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.ixvelor.huanying.HuanyingActivity;
import cn.com.ixvelor.huanying.WelcomeTest;
import cn.com.ixvelor.main.MainAcitivity;
import cn.com.ixvelor.stubserver.CityServer;
import cn.com.ixvelor.testsupport.Ui;
import cn.com.ixvelor.tools.SdcardInfo;
import cn.com.ixvelor.view.SwitchButton;
import cn.com.ixvelor_suishoupai.R;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	@Before
	public void setUp() throws Exception {
		fresh();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static SettingActivity settings() {
		return Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	/**
	 * Two confirmed reports at 5 points each give a score of 10; a logged-in user does not see the
	 * register row.
	 */
	@Test
	public void accountAndScoreOfTheLoggedInUser() {
		registerAndLogin();
		reports(2);
		SettingActivity s = settings();
		Ui.waitFor(() -> text(s, R.id.txt_username).equals("老张") && text(s, R.id.txt_score).equals("10"));
		assertEquals("女", text(s, R.id.txt_sex));
		assertEquals(TEL, text(s, R.id.txt_calltel));
		assertEquals("lz@example.com", text(s, R.id.txt_email));
		assertEquals(View.GONE, s.findViewById(R.id.ll_user_register).getVisibility());
	}

	/**
	 * Without a login, the screen warns on opening, keeps the register row visible, refuses the
	 * consult row with a toast and opens RegisterActivity from the register row.
	 */
	@Test
	public void anonymousSeesTheRegisterRow() {
		SettingActivity s = settings();
		assertEquals("匿名用户会限制部分功能的使用", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, s.findViewById(R.id.ll_user_register).getVisibility());
		s.findViewById(R.id.ll_consult).performClick();
		assertEquals("对不起，您还没注册", ShadowToast.getTextOfLatestToast());
		s.findViewById(R.id.ll_register).performClick();
		assertEquals(RegisterActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Waits for the welcome screen to start an activity and requires that activity to be the main
	 * screen.
	 */
	static void waitMain(Activity a) {
		assertEquals(MainAcitivity.class.getName(), WelcomeTest.waitStarted(a).getComponent().getClassName());
	}

	/**
	 * Logs in through the welcome screen with auto-login on. It then checks the password form in
	 * order: wrong old password, mismatched new passwords, empty new password, then success. The
	 * new password must reach both the app's user and the server, and a later launch with no login
	 * user must auto-login with it.
	 */
	@Test
	public void changedPasswordServesTheNextAutoLogin() {
		registerAndLogin();
		HuanyingActivity w = WelcomeTest.launch();
		((CheckBox) w.findViewById(R.id.autologincb)).setChecked(true);
		WelcomeTest.login(w, TEL, PWD);
		waitMain(w);
		UpdatePsActivity a = Robolectric.buildActivity(UpdatePsActivity.class).setup().get();
		EditText old = a.findViewById(R.id.old_ps), nw = a.findViewById(R.id.new_ps), again = a.findViewById(R.id.confirm_ps);
		View ok = a.findViewById(R.id.btn_submit);
		assertEquals("", old.getText().toString()); // the old password must be typed, not shown
		old.setText("wrong");
		ok.performClick();
		assertEquals("请输入正确原始密码", ShadowToast.getTextOfLatestToast());
		old.setText(PWD);
		nw.setText("a1");
		again.setText("b1");
		ok.performClick();
		assertEquals("新密码输入不一致", ShadowToast.getTextOfLatestToast());
		again.setText("");
		nw.setText("");
		ok.performClick();
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		nw.setText("newpw2");
		again.setText("newpw2");
		ok.performClick();
		Ui.waitFor(a::isFinishing);
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
		assertEquals("newpw2", app.getLoginUser().getPasswd());
		assertEquals("newpw2", serverUser().getPassword());
		app.setLoginUser(null);
		waitMain(WelcomeTest.launch());
		assertEquals("newpw2", app.getLoginUser().getPasswd());
	}

	/**
	 * The local name is changed first, so the prefilled form proves the data came from the server.
	 * A bad email shows a warning, yet the save still completes and keeps the server's old
	 * address. radioBtn1 saves sex "0" on the server, along with the matching local text.
	 */
	@Test
	public void editInfoFromTheServer() {
		registerAndLogin();
		app.getLoginUser().setName("旧名");
		UpdateUserInfo a = Robolectric.buildActivity(UpdateUserInfo.class).setup().get();
		EditText name = a.findViewById(R.id.userName), mail = a.findViewById(R.id.email);
		Ui.waitFor(() -> name.getText().toString().equals("老张"));
		name.setText("小王");
		mail.setText("not-a-mail");
		a.findViewById(R.id.radioBtn1).performClick();
		a.findViewById(R.id.btn_submit).performClick();
		assertTrue(ShadowToast.showedToast("邮箱不正确，将无法保存邮箱信息"));
		Ui.waitFor(a::isFinishing);
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
		assertEquals("小王", serverUser().getName());
		assertEquals("0", serverUser().getSex());
		assertEquals("lz@example.com", serverUser().getEmail()); // a bad address keeps the old one
		assertEquals("男", app.getLoginUser().getSex());
	}

	/**
	 * The sex row opens the editor with type "zsxm", and the name row opens it with request code
	 * 11. An empty value is refused. A saved value shows a dialog, finishes with result 4444 and
	 * is written to preferences, the app's user and the server. Handing that result back to
	 * settings refreshes the name shown there.
	 */
	@Test
	public void modifyOneFieldFromItsSettingsRow() {
		registerAndLogin();
		SettingActivity s = settings();
		Ui.waitFor(() -> text(s, R.id.txt_username).equals("老张"));
		s.findViewById(R.id.ll_sex).performClick();
		assertEquals("zsxm", shadowOf(s).getNextStartedActivityForResult().intent.getStringExtra("type"));
		s.findViewById(R.id.ll_username).performClick();
		ShadowActivity.IntentForResult open = shadowOf(s).getNextStartedActivityForResult();
		assertEquals(11, open.requestCode);
		ModifyUserinfoActivity a = Robolectric.buildActivity(ModifyUserinfoActivity.class, open.intent).setup().get();
		EditText e = a.findViewById(R.id.modify_edittext);
		e.setText("");
		a.findViewById(R.id.btn_submit).performClick();
		assertEquals("修改信息不能为空", ShadowToast.getTextOfLatestToast());
		e.setText("新名字");
		a.findViewById(R.id.btn_submit).performClick();
		Ui.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("修改成功!", shadowOf(d).getMessage().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Ui.waitFor(a::isFinishing);
		assertEquals(4444, shadowOf(a).getResultCode());
		assertEquals("新名字", prefs("login_user_info").getString("username", ""));
		assertEquals("新名字", app.getLoginUser().getName());
		assertEquals("新名字", serverUser().getName());
		shadowOf(s).receiveResult(open.intent, 4444, null);
		Ui.waitFor(() -> text(s, R.id.txt_username).equals("新名字"));
	}

	/**
	 * While the stub's version is current, the check reports no update. After
	 * setCurrentVersion("9.0") it offers one, and confirming downloads the apk as lxssp.apk under
	 * the sdcard path and starts an install intent for it.
	 */
	@Test
	public void versionCheckUpToDateThenNewApk() {
		registerAndLogin();
		SettingActivity s = settings();
		s.findViewById(R.id.ll_version_update).performClick();
		Ui.waitFor(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		CityServer.setCurrentVersion("9.0");
		s.findViewById(R.id.ll_version_update).performClick();
		Ui.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Ui.waitFor(() -> shadowOf(s).peekNextStartedActivity() != null);
		Intent install = shadowOf(s).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals(new File(new SdcardInfo().getSdcardpath(), "lxssp.apk"), apk);
		assertTrue(apk.length() > 0);
	}

	/**
	 * When the stub fails the apk path, the waiting dialog is closed, an error toast appears and
	 * no install is started.
	 */
	@Test
	public void failedApkDownloadClosesTheWaitDialog() {
		registerAndLogin();
		CityServer.setCurrentVersion("9.0");
		CityServer.fail("soft/ssp.apk");
		SettingActivity s = settings();
		s.findViewById(R.id.ll_version_update).performClick();
		Ui.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Ui.waitFor(() -> "检测失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(null, shadowOf(s).getNextStartedActivity());
	}

	@Test
	public void pictureSwitchIsSaved() {
		// Each click flips the ispic preference. The defaults in the asserts are the opposite of
		// the expected values, so a missing write is caught.
		SwitchButton sb = settings().findViewById(R.id.sb_ispic);
		sb.performClick();
		assertTrue(prefs("ispic").getBoolean("ispic", false));
		sb.performClick();
		assertFalse(prefs("ispic").getBoolean("ispic", true));
	}

	/**
	 * Settings is opened for a result from grid cell 6 of the main screen. Confirming log-out
	 * finishes it with EXIST_SYSTEM and clears calltel. The main screen, given result 4444, then
	 * finishes and starts the welcome screen.
	 */
	@Test
	public void logOutReturnsToTheWelcomeScreen() {
		registerAndLogin();
		MainAcitivity m = Robolectric.buildActivity(MainAcitivity.class).setup().get();
		GridView g = m.findViewById(R.id.gridview);
		g.performItemClick(g.getChildAt(6), 6, 6);
		Intent open = shadowOf(m).getNextStartedActivityForResult().intent;
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class, open).setup().get();
		s.findViewById(R.id.ll_login_off).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Ui.waitFor(s::isFinishing);
		assertEquals(SettingActivity.EXIST_SYSTEM, shadowOf(s).getResultCode());
		assertEquals("", prefs("login_user_info").getString("calltel", ""));
		shadowOf(m).receiveResult(open, 4444, null);
		assertTrue(m.isFinishing());
		assertEquals(HuanyingActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Six hotline rows. Tapping row 1 asks for confirmation naming its number, and the positive
	 * button starts a tel: intent. The row's focus button stores that number as hotline, which the
	 * settings screen then shows.
	 */
	@Test
	public void hotlinesCallAndFocus() {
		MoreHotLineActivity a = Robolectric.buildActivity(MoreHotLineActivity.class).setup().get();
		ListView lv = a.findViewById(R.id.main_listView);
		Ui.waitFor(() -> lv.getAdapter() != null);
		assertEquals(6, lv.getAdapter().getCount());
		lv.performItemClick(row(lv, 1), 1, 0);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(d).getMessage().toString().contains("12345"));
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Ui.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals("tel:12345", shadowOf(a).getNextStartedActivity().getDataString());
		row(lv, 1).findViewById(R.id.btn_focus).performClick();
		assertEquals("12345", prefs("login_user_info").getString("hotline", ""));
		assertEquals("12345", text(settings(), R.id.txt_workhotlines));
	}
}
