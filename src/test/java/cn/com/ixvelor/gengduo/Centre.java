/*
 * Shared helpers for the personal centre tests. fresh() starts and resets the stub server and
 * captures the application; it must run first, because call() builds each webservice from that
 * app. The other helpers use the same service calls the app makes to register and log in the fixed
 * user, file confirmed reports and read back the server's user record.
 */
package cn.com.ixvelor.gengduo;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;

import cn.com.ixvelor.appcontext.Reportuser;
import cn.com.ixvelor.appcontext.SspApplication;
import cn.com.ixvelor.bean.MsgSource;
import cn.com.ixvelor.bean.ReportUser;
import cn.com.ixvelor.bean.ReturnMessage;
import cn.com.ixvelor.stubserver.CityServer;
import cn.com.ixvelor.tools.XmlUtil;
import cn.com.ixvelor.webservices.webservice;

import org.robolectric.RuntimeEnvironment;

/** Server state and login for the personal centre tests, made through the service as the app does. */
final class Centre {
	static final String TEL = "13800000009", PWD = "secret1";
	static SspApplication app;

	static void fresh() throws Exception {
		CityServer.start();
		CityServer.reset();
		app = (SspApplication) RuntimeEnvironment.getApplication();
	}

	static webservice call(String method, String... kv) {
		// kv alternates keys and values: ("tel", "1", "page", "2") gives keys [tel, page] and
		// values [1, 2]. An odd trailing element is dropped.
		String[] k = new String[kv.length / 2], v = new String[kv.length / 2];
		for (int i = 0; i < k.length; i++) {
			k[i] = kv[2 * i];
			v[i] = kv[2 * i + 1];
		}
		webservice ws = new webservice(app);
		// These two methods go through callFromwebOther and all others through callFromweb; a
		// false result fails the test right here.
		assertTrue(method.equals("saveAdvice") || method.equals("getConsultList") ? ws.callFromwebOther(method, k, v)
				: ws.callFromweb(method, k, v));
		return ws;
	}

	/** Registers TEL (name 老张, female, an email) and logs it in. */
	static void registerAndLogin() {
		call("registerUser", "type", "06", "telphone", TEL);
		ReportUser ru = new ReportUser();
		ru.setTel(TEL);
		ru.setPassword(PWD);
		ru.setName("老张");
		ru.setSex("1");
		ru.setEmail("lz@example.com");
		call("updateUser", "type", "06", "paramsXml", XmlUtil.convertObjectToXml(ru));
		// Besides the server record, the login is mirrored into the app's login user and the
		// calltel preference.
		app.setLoginUser(new Reportuser("老张", PWD, "女", TEL, "lz@example.com"));
		prefs("login_user_info").edit().putString("calltel", TEL).commit();
	}

	/** n confirmed reports, each worth points. */
	static void reports(int n) {
		// Each saveMsg reply carries the new record's id, which confirmSaveMsg then marks as
		// successful with isSuccess 1.
		for (int i = 0; i < n; i++) {
			MsgSource ms = new MsgSource();
			ReportUser u = new ReportUser();
			u.setTel(TEL);
			ms.setReportUser(u);
			ms.setType("06");
			ms.setContent("问题" + i);
			ReturnMessage rm = XmlUtil.convertXmlToReturnMessage(call("saveMsg", "type", "06", "paramsXML",
					XmlUtil.convertObjectToXml(ms)).getXmlString());
			call("confirmSaveMsg", "type", "06", "id", ((MsgSource) rm.getResultBody().get(0)).getId(), "isSuccess", "1");
		}
	}

	static ReportUser serverUser() {
		return (ReportUser) XmlUtil.convertXmlToReturnMessage(call("queryUser", "type", "06", "tel", TEL).getXmlString())
				.getResultBody().get(0);
	}

	static SharedPreferences prefs(String name) {
		return app.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	static View row(ListView lv, int i) {
		// Passes no recycled view, so the returned row reflects the adapter's current data.
		return lv.getAdapter().getView(i, null, lv);
	}
}
