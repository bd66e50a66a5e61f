/*
 * Talks to the stub city server through the app's own clients: the SOAP webservice class for
 * accounts and reports, SendFile for report photos, and SocketClient for raw uploads and
 * downloads. call() runs one SOAP method, fails the test if the call fails, and parses the XML
 * reply into a ReturnMessage whose result code is "1" on success. setUp() starts the server and
 * clears it, so every test begins with no users and no reports. Registration is a two-step
 * exchange, a code first and then the user XML, which register() performs.
 */
package cn.com.ixvelor.stubserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.com.ixvelor.attatchment.SendFile;
import cn.com.ixvelor.bean.MsgSource;
import cn.com.ixvelor.bean.MsgSourceMedia;
import cn.com.ixvelor.bean.ReportUser;
import cn.com.ixvelor.bean.ReportUserIntegarl;
import cn.com.ixvelor.bean.ReturnMessage;
import cn.com.ixvelor.socket.ClientConstant;
import cn.com.ixvelor.socket.SendRequest;
import cn.com.ixvelor.socket.SocketClient;
import cn.com.ixvelor.tools.XmlUtil;
import cn.com.ixvelor.webservices.webservice;
import cn.com.ixvelor_suishoupai.R;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's own SOAP client, socket upload and SendFile against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CityServerTest {
	/**
	 * The number every test registers and logs in with.
	 */
	private static final String TEL = "13912345678";
	private Context app;

	@Before
	public void setUp() throws Exception {
		CityServer.start();
		CityServer.reset();
		app = RuntimeEnvironment.getApplication();
	}

	private ReturnMessage call(String method, String[] names, String... values) {
		webservice ws = new webservice(app);
		boolean ok = ws.callFromweb(method, names, values);
		// The webservice object goes into the failure message, so a failed call shows its state.
		assertTrue(method + ": " + ws, ok);
		return XmlUtil.convertXmlToReturnMessage(ws.getXmlString());
	}

	private ReturnMessage login(String password) {
		// Every call here passes "06" as the type.
		return call("login", new String[] { "type", "tel", "password" }, "06", TEL, password);
	}

	/** Registers TEL as RegisterActivity does: a code, then the ReportUser XML through updateUser. */
	private void register(String password) {
		// The server answers with a user holding the code it issued, which must equal the code the
		// stub has pending for this number.
		ReturnMessage code = call("registerUser", new String[] { "type", "telphone" }, "06", TEL);
		assertEquals("1", code.getResultCode());
		assertEquals(CityServer.pendingCode(TEL), ((ReportUser) code.getResultBody().get(0)).getVcode());
		ReportUser ru = new ReportUser();
		ru.setTel(TEL);
		ru.setPassword(password);
		ru.setEmail("a@b.cn");
		ru.setSex("1");
		ru.setName("小王");
		// updateUser with the user XML completes the registration. Before any code has been issued
		// it is refused, as refusesWhatTheCityWould shows.
		ReturnMessage rm = call("updateUser", new String[] { "type", "paramsXml" }, "06", XmlUtil.convertObjectToXml(ru));
		assertEquals("1", rm.getResultCode());
		assertEquals("操作成功", rm.getResultMessage());
	}

	@Test
	public void registersAndLogsIn() {
		// A number that has not registered cannot log in.
		assertEquals("0", login("secret").getResultCode());
		register("secret");
		ReturnMessage rm = login("secret");
		assertEquals("1", rm.getResultCode());
		ReportUser u = (ReportUser) rm.getResultBody().get(0);
		assertEquals("小王", u.getName());
		assertEquals("1", u.getSex());
		// A new user starts with 0 points.
		assertEquals(Integer.valueOf(0), u.getTotalIntegral());

		ReturnMessage wrong = login("guess");
		assertEquals("0", wrong.getResultCode());
		assertEquals("密码错误", wrong.getResultMessage());

		// Registering a known number fails with a message but still returns the user it found.
		ReturnMessage again = call("registerUser", new String[] { "type", "telphone" }, "06", TEL);
		assertEquals("操作失败_用户已注册", again.getResultMessage());
		assertEquals(TEL, ((ReportUser) again.getResultBody().get(0)).getTel());
	}

	@Test
	public void savesReportWithPhotoAndReadsItBack() throws Exception {
		register("pw");
		MsgSource ms = new MsgSource();
		ReportUser reporter = new ReportUser();
		reporter.setTel(TEL);
		ms.setContent("井盖丢失");
		ms.setReportUser(reporter);
		ms.setType("06");
		ms.setAddress("人民路12号");
		// The reply carries the saved report, whose id ties the photo upload and the confirm call
		// to it.
		ReturnMessage saved = call("saveMsg", new String[] { "type", "paramsXML" }, "06", XmlUtil.convertObjectToXml(ms));
		assertEquals("1", saved.getResultCode());
		String id = ((MsgSource) saved.getResultBody().get(0)).getId();

		File photo = new File(app.getFilesDir(), "p1.jpg");
		byte[] bytes = new byte[20000];
		// Each byte is 31 more than the one before, mod 256, so neighbouring bytes differ and a
		// dropped or shifted byte fails the final compare.
		for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) (i * 31);
		Files.write(photo.toPath(), bytes);
		// Media type "0" is the photo type that getMediaType reports below.
		assertTrue(new SendFile(app).isSendSuccess(new ArrayList<String>(Arrays.asList(photo.getPath())), id, "0"));
		// The report is confirmed only after its photo has been sent.
		assertEquals("1", call("confirmSaveMsg", new String[] { "type", "id", "isSuccess" }, "06", id, "1").getResultCode());

		webservice ws = new webservice(app);
		// Lists this number's reports: the new one is the only one, and it is in state "0".
		assertTrue(ws.callFromwebWybl("queryMsgByUserId", "06", TEL, 7, 1));
		List<?> mine = XmlUtil.convertXmlToReturnMessage(ws.getXmlString()).getResultBody();
		assertEquals(1, mine.size());
		assertEquals("井盖丢失", ((MsgSource) mine.get(0)).getContent());
		assertEquals("0", ((MsgSource) mine.get(0)).getState());

		MsgSource full = (MsgSource) call("queryMsg", new String[] { "type", "id" }, "06", id).getResultBody().get(0);
		MsgSourceMedia media = (MsgSourceMedia) full.getMsgSourceMedias().iterator().next();
		assertEquals("p1.jpg", media.getMediaName());
		assertEquals("0", media.getMediaType());
		// The stored file sits under a folder named after the report id.
		assertTrue(media.getPath().endsWith("/" + id + "/p1.jpg"));
		// down_url plus the media path must download exactly the bytes that were uploaded.
		try (InputStream in = new URL(app.getString(R.string.down_url) + media.getPath()).openStream()) {
			assertArrayEquals(bytes, in.readAllBytes());
		}

		assertTrue(ws.callFromwebIntegarl("queryUserIntegarl", "06", TEL, 1, 1));
		ReportUserIntegarl points = (ReportUserIntegarl) XmlUtil.convertXmlToReturnMessage(ws.getXmlString()).getResultBody().get(0);
		// The confirmed report has earned the user 5 points.
		assertEquals(Integer.valueOf(5), points.getCurrentIntegarl());
	}

	@Test
	public void socketDownloadKeepsOnlyWholeFiles() throws Exception {
		File photo = new File(app.getFilesDir(), "s1.jpg");
		Files.write(photo.toPath(), new byte[3000]);
		ClientConstant cc = new ClientConstant(app);
		// Uploads a 3000-byte file over the raw socket protocol, then downloads it again under the
		// same remote name.
		assertTrue(SocketClient.sendFile(cc.getServerip(), cc.getPort(), photo, SendRequest.sendRequest("upload", "t/s1.jpg", "3000")));
		File bare = new File("s1-download.jpg"); // a bare name lands in the working folder
		try {
			assertTrue(SocketClient.getFile(cc.getServerip(), cc.getPort(), SendRequest.getRequest("download", "t/s1.jpg"), bare.getPath()));
			assertEquals(3000, bare.length());
		} finally {
			// Deleted in finally, so a failed assertion does not leave the file behind in the
			// working folder.
			bare.delete();
		}
		// a server that announces 100 bytes and closes after 10
		try (ServerSocket cut = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// Port 0 lets the system pick a free loopback port. This one-shot server reads the
			// request line, announces 100 bytes as a long, sends only 10 and closes the socket
			// when its try block ends.
			Thread server = new Thread(() -> {
				try (Socket s = cut.accept()) {
					new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
					DataOutputStream out = new DataOutputStream(s.getOutputStream());
					out.writeLong(100);
					out.write(new byte[10]);
				} catch (IOException e) {
					throw new AssertionError(e);
				}
			});
			server.start();
			File part = new File(app.getFilesDir(), "part.jpg");
			// A short transfer makes getFile return false and leave no partial file behind.
			assertFalse(SocketClient.getFile(cc.getServerip(), cut.getLocalPort(), SendRequest.getRequest("download", "t/s1.jpg"), part.getPath()));
			assertFalse(part.exists());
			// Joins so the server thread has finished before its listening socket is closed.
			server.join();
		}
	}

	@Test
	public void refusesWhatTheCityWould() {
		ReportUser ru = new ReportUser();
		ru.setTel(TEL);
		ru.setPassword("pw");
		ru.setName("n");
		String xml = XmlUtil.convertObjectToXml(ru);
		// updateUser before any code has been issued is refused with yzmerror; after registration
		// it is refused with hadregister.
		assertEquals("yzmerror", call("updateUser", new String[] { "type", "paramsXml" }, "06", xml).getResultCode());
		register("pw");
		assertEquals("hadregister", call("updateUser", new String[] { "type", "paramsXml" }, "06", xml).getResultCode());
		// A wrong code is refused with a message rather than a result code.
		assertEquals("操作失败_验证码不正确",
				call("verifyCode", new String[] { "type", "tel", "vcode" }, "06", TEL, "000000x").getResultMessage());

		// changPwd takes the new password first; an empty code is refused.
		assertEquals("yzmerror", call("changPwd", new String[] { "pwd", "telphone", "yzm" }, "new", TEL, "").getResultCode());
		call("registerUser", new String[] { "type", "telphone" }, "06", TEL); // a reset code, by SMS
		// With the freshly issued code the change succeeds: the old password stops working and the
		// new one logs in.
		assertEquals("good", call("changPwd", new String[] { "pwd", "telphone", "yzm" }, "new", TEL,
				CityServer.pendingCode(TEL)).getResultCode());
		assertEquals("0", login("pw").getResultCode());
		assertEquals("1", login("new").getResultCode());

		webservice ws = new webservice(app);
		// An unknown method makes callFromweb return false.
		assertFalse(ws.callFromweb("noSuchMethod", new String[0], new String[0]));
		// callFromwebOther returns false for login. getPartments with no matching name succeeds,
		// and the reply is the bare text "nodata".
		assertFalse(ws.callFromwebOther("login", new String[] { "type", "tel", "password" }, new String[] { "06", TEL, "new" }));
		assertTrue(ws.callFromwebOther("getPartments", new String[] { "partname_like" }, new String[] { "没有这个机构" }));
		assertEquals("nodata", ws.getXmlString());
	}
}
