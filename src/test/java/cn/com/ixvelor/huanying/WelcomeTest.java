/*
 * Drives the entry screen (HuanyingActivity) and RegisterActivity under Robolectric against the
 * CityServer stub. The tests cover login, remembered and anonymous entry, the update download,
 * quick registration and password reset. Each test starts from a reset stub that holds one user,
 * registered and filled in by setUp through the same webservice calls the register screen makes,
 * so TEL and PWD are valid everywhere. The static helpers are the shared path: launch builds the
 * launcher activity, login fills the two fields and clicks, and waitStarted returns the next
 * started intent. Saved login state is read through prefs.
 */
package cn.com.ixvelor.huanying;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.ixvelor.appcontext.SspApplication;
import cn.com.ixvelor.bean.ReportUser;
import cn.com.ixvelor.gengduo.RegisterActivity;
import cn.com.ixvelor.main.MainAcitivity;
import cn.com.ixvelor.stubserver.CityServer;
import cn.com.ixvelor.testsupport.Ui;
import cn.com.ixvelor.tools.XmlUtil;
import cn.com.ixvelor.webservices.webservice;
import cn.com.ixvelor_suishoupai.R;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {
	/**
	 * Credentials of the user that setUp creates; every login test uses them.
	 */
	static final String TEL = "13800000001", PWD = "secret1";
	private Context app;

	@Before
	public void setUp() throws Exception {
		// The stub is started and then reset before every test, so users, pending codes, versions
		// and injected failures from an earlier test do not carry over.
		CityServer.start();
		CityServer.reset();
		app = RuntimeEnvironment.getApplication();
		// a registered user, made through the service as the register screen does
		webservice ws = new webservice(app);
		// Registration sends only the phone number. The password, name and sex arrive in a second
		// updateUser call whose paramsXml is the ReportUser turned into XML. Both calls must
		// return true, or setup fails before any test runs.
		assertTrue(ws.callFromweb("registerUser", new String[] { "type", "telphone" }, new String[] { "06", TEL }));
		ReportUser ru = new ReportUser();
		ru.setTel(TEL);
		ru.setPassword(PWD);
		ru.setName("老张");
		ru.setSex("1");
		assertTrue(ws.callFromweb("updateUser", new String[] { "type", "paramsXml" },
				new String[] { "06", XmlUtil.convertObjectToXml(ru) }));
	}

	/**
	 * This is the same preference file the entry screen uses for the saved phone, password and
	 * username.
	 */
	private SharedPreferences prefs() {
		return app.getSharedPreferences("login_user_info", Context.MODE_PRIVATE);
	}

	/**
	 * Resolves the package's launch intent and asserts that it names HuanyingActivity, so a
	 * manifest change that moves the launcher fails here. The activity is then built and taken
	 * through setup with that intent.
	 */
	public static HuanyingActivity launch() {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		assertEquals(HuanyingActivity.class.getName(), launcher.getComponent().getClassName());
		return Robolectric.buildActivity(HuanyingActivity.class, launcher).setup().get();
	}

	/**
	 * Peeks first, so the condition given to Ui.waitFor does not consume the intent, and only then
	 * takes it; a second call therefore sees only a later start.
	 */
	public static Intent waitStarted(Activity a) {
		Ui.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	public static void login(HuanyingActivity a, String tel, String pwd) {
		((EditText) a.findViewById(R.id.edt_calltel)).setText(tel);
		((EditText) a.findViewById(R.id.edt_password)).setText(pwd);
		a.findViewById(R.id.btn_login).performClick();
	}

	/**
	 * Uses showedToast rather than the latest toast, so the match still holds if another toast
	 * appears after this one.
	 */
	private static void waitToast(String text) {
		Ui.waitFor(() -> ShadowToast.showedToast(text));
	}

	@Test
	public void loginOpensMainWithLoginUser() {
		HuanyingActivity a = launch();
		login(a, TEL, PWD);
		assertEquals(MainAcitivity.class.getName(), waitStarted(a).getComponent().getClassName());
		// The welcome toast and the application's login user come from the same login, so both are
		// checked once MainAcitivity has been started.
		assertEquals("欢迎进入系统", ShadowToast.getTextOfLatestToast());
		assertEquals(TEL, SspApplication.getInstance().getLoginUser().getCalltel());
		assertEquals("女", SspApplication.getInstance().getLoginUser().getSex());
		assertEquals("", prefs().getString("password", "")); // remember-password not ticked
		assertEquals(TEL, prefs().getString("calltel", ""));
	}

	@Test
	public void wrongPasswordShowsServerMessage() {
		HuanyingActivity a = launch();
		login(a, TEL, "nope");
		waitToast("密码错误");
		// A refused password shows the server's message and starts nothing.
		assertNull(shadowOf(a).peekNextStartedActivity());
	}

	@Test
	public void emptyFieldsAreRefused() {
		HuanyingActivity a = launch();
		login(a, "", "");
		// The phone is checked before the password. With both empty, only the phone message
		// appears; with the phone filled in, the password message follows.
		assertEquals("手机号码不为空", ShadowToast.getTextOfLatestToast());
		login(a, TEL, "");
		assertEquals("用户密码不为空", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rememberedLoginIsRestoredAndAutoLoginRuns() {
		HuanyingActivity a = launch();
		((CheckBox) a.findViewById(R.id.autologincb)).setChecked(true);
		login(a, TEL, PWD);
		waitStarted(a);
		// Clears the login user, so a non-null user after the second launch can only come from its
		// auto-login.
		SspApplication.getInstance().setLoginUser(null);

		HuanyingActivity b = launch();
		assertEquals(PWD, ((EditText) b.findViewById(R.id.edt_password)).getText().toString());
		assertTrue(((CheckBox) b.findViewById(R.id.recordpwcb)).isChecked());
		assertTrue(((CheckBox) b.findViewById(R.id.autologincb)).isChecked());
		assertEquals(MainAcitivity.class.getName(), waitStarted(b).getComponent().getClassName());
		assertEquals(TEL, SspApplication.getInstance().getLoginUser().getCalltel());
	}

	@Test
	public void anonymousEntryClearsSavedLogin() {
		// Seeds a saved login, so the test shows that anonymous entry removes it rather than that
		// it was never written.
		prefs().edit().putString("calltel", TEL).putString("password", PWD).commit();
		HuanyingActivity a = launch();
		a.findViewById(R.id.btn_anonymous).performClick();
		assertEquals(MainAcitivity.class.getName(), waitStarted(a).getComponent().getClassName());
		assertNull(SspApplication.getInstance().getLoginUser());
		assertFalse(prefs().contains("calltel"));
	}

	@Test
	public void newerVersionIsDownloadedAndInstalled() {
		// A current version of 1.1 on the stub is what makes the launch offer an update.
		CityServer.setCurrentVersion("1.1");
		HuanyingActivity a = launch();
		Ui.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("检测到新版本，是否要更新？", shadowOf(d).getMessage().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the main-looper work posted by the positive button so the download starts.
		shadowOf(Looper.getMainLooper()).idle();
		Intent install = waitStarted(a);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		// The file named by the install intent must be as long as the stub's APK, which shows the
		// whole download was written.
		assertEquals(new File("stubs/data/soft/ssp.apk").length(), apk.length());
	}

	@Test
	public void failedUpdateDownloadClosesTheWaitDialog() {
		CityServer.setCurrentVersion("1.1");
		// The APK path fails on the stub. The accepted update must therefore end in the error
		// toast, with the wait dialog dismissed and no install intent.
		CityServer.fail("soft/ssp.apk");
		HuanyingActivity a = launch();
		Ui.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitToast("无法下载安装文件");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void quickRegisterLogsTheNewUserIn() {
		ActivityController<RegisterActivity> c = Robolectric.buildActivity(RegisterActivity.class).setup();
		RegisterActivity r = c.get();
		((EditText) r.findViewById(R.id.register_calltel)).setText("1380000");
		r.findViewById(R.id.jyzmbtn).performClick();
		assertEquals("手机号码不正确", ShadowToast.getTextOfLatestToast());
		((EditText) r.findViewById(R.id.register_calltel)).setText("13900000002");
		r.findViewById(R.id.yzmbtn).performClick();
		waitToast("请等待几分钟后查看短信息");
		// the form opens only once the code from the SMS is verified
		EditText code = r.findViewById(R.id.register_yzm);
		// Appending a digit to the code the stub sent gives one that cannot match; for example, a
		// sent 1234 becomes 12349. The code row must stay visible and the submit button hidden.
		code.setText(CityServer.pendingCode("13900000002") + "9");
		r.findViewById(R.id.jyzmbtn).performClick();
		waitToast("验证码不准确");
		assertEquals(View.VISIBLE, r.findViewById(R.id.ll_yzm).getVisibility());
		assertEquals(View.GONE, r.findViewById(R.id.btn_submit).getVisibility());
		code.setText(CityServer.pendingCode("13900000002"));
		r.findViewById(R.id.jyzmbtn).performClick();
		Ui.waitFor(() -> r.findViewById(R.id.ll_yzm).getVisibility() == View.GONE);
		((EditText) r.findViewById(R.id.register_userName)).setText("小李");
		((EditText) r.findViewById(R.id.register_password)).setText("pw2");
		((EditText) r.findViewById(R.id.register_repassword)).setText("pw3");
		r.findViewById(R.id.btn_submit).performClick();
		// Mismatched passwords are refused on the screen itself, before any call to the service.
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		((EditText) r.findViewById(R.id.register_repassword)).setText("pw2");
		((EditText) r.findViewById(R.id.register_email)).setText("not-an-email");
		r.findViewById(R.id.radioBtn1).performClick();
		r.findViewById(R.id.btn_submit).performClick();
		// A bad email only warns. Submission goes on, and the new user is logged in and sent back
		// to the entry screen.
		assertTrue(ShadowToast.showedToast("邮箱不正确，将无法保存邮箱信息"));
		assertEquals(HuanyingActivity.class.getName(), waitStarted(r).getComponent().getClassName());
		assertTrue(ShadowToast.showedToast("恭喜注册成功"));
		assertEquals("小李", SspApplication.getInstance().getLoginUser().getName());
		assertEquals("男", SspApplication.getInstance().getLoginUser().getSex());
		// Logs in through the service directly to show that the password reached the stub, not
		// only the local state.
		assertTrue(new webservice(app).callFromweb("login", new String[] { "type", "tel", "password" },
				new String[] { "06", "13900000002", "pw2" }));
		c.pause().stop().destroy(); // ends the code button's countdown
	}

	@Test
	public void registeringAKnownPhoneIsRefused() {
		// Verifying with no phone gives the empty-phone message. Requesting a code for TEL, which
		// setUp already registered, brings up the in-use dialog instead.
		RegisterActivity r = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		r.findViewById(R.id.jyzmbtn).performClick();
		assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) r.findViewById(R.id.register_calltel)).setText(TEL);
		r.findViewById(R.id.yzmbtn).performClick();
		Ui.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("该手机号已使用，请更换手机号!",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void forgottenPasswordIsReset() {
		// A saved username is seeded to show that a password reset leaves it in place.
		prefs().edit().putString("username", "老张").commit();
		HuanyingActivity a = launch();
		a.findViewById(R.id.ll_forgetps).performClick();
		Intent forget = shadowOf(a).getNextStartedActivity();
		// The forgot-password tap's intent is used to build RegisterActivity, which then shows its
		// reset title.
		RegisterActivity r = Robolectric.buildActivity(RegisterActivity.class, forget).setup().get();
		assertEquals("忘记密码", ((TextView) r.findViewById(R.id.set_titleTextView)).getText().toString());
		((EditText) r.findViewById(R.id.register_calltel)).setText(TEL);
		r.findViewById(R.id.yzmbtn).performClick(); // the code comes by SMS
		Ui.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// Clears the dialog raised by the code request, so the later wait finds only the dialog
		// shown after submit.
		ShadowAlertDialog.reset();
		EditText code = r.findViewById(R.id.register_yzm);
		code.setText(CityServer.pendingCode(TEL) + "9");
		r.findViewById(R.id.jyzmbtn).performClick();
		waitToast("验证码不准确");
		assertEquals(View.GONE, r.findViewById(R.id.btn_submit).getVisibility());
		code.setText(CityServer.pendingCode(TEL));
		r.findViewById(R.id.jyzmbtn).performClick();
		Ui.waitFor(() -> r.findViewById(R.id.btn_submit).getVisibility() == View.VISIBLE);
		// In reset mode the email row stays hidden even after the code is accepted.
		assertEquals(View.GONE, r.findViewById(R.id.ll_email).getVisibility());
		((EditText) r.findViewById(R.id.register_password)).setText("newpw");
		((EditText) r.findViewById(R.id.register_repassword)).setText("newpw");
		r.findViewById(R.id.btn_submit).performClick();
		Ui.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("密码重置成功", shadowOf(d).getMessage().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Once the result dialog is confirmed, the register screen returns result code 4444 and
		// finishes. By then the new password has also been saved locally.
		assertEquals(4444, shadowOf(r).getResultCode());
		assertTrue(r.isFinishing());
		assertEquals("newpw", prefs().getString("password", ""));
		assertEquals("老张", prefs().getString("username", ""));
		// A fresh entry screen accepts the new password, which shows that the stub changed it too.
		HuanyingActivity b = launch();
		login(b, TEL, "newpw");
		assertEquals(MainAcitivity.class.getName(), waitStarted(b).getComponent().getClassName());
	}
}
