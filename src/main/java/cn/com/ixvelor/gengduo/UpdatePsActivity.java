/*
 * Lets the logged-in user change their password. The submit listener checks the typed old password
 * against the login user held by the application, then requires the new and confirm fields to
 * match and be non-empty, and only then calls UpdatePs. UpdatePs sends the new password, keyed by
 * the user's phone number, to the web service on a worker thread. That thread reports back only
 * through the handler: what 2 carries the server's result text and what 3 marks a failed call. The
 * handler runs on the UI thread, updates the in-memory and stored password on success, and always
 * dismisses the progress dialog.
 */
package cn.com.ixvelor.gengduo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixvelor.appcontext.Reportuser;
import cn.com.ixvelor.appcontext.SspApplication;
import cn.com.ixvelor.bean.ReportUser;
import cn.com.ixvelor.bean.ReturnMessage;
import cn.com.ixvelor.tools.XmlUtil;
import cn.com.ixvelor.webservices.webservice;
import cn.com.ixvelor_suishoupai.R;

public class UpdatePsActivity extends Activity {

	private Reportuser loginUser;
	private LinearLayout llBack;
	private TextView txtTitle;
	/**
	 * newPs is written by the submit listener on the UI thread and read later by both the worker
	 * thread and the handler, so it holds the value of the last submit until the result arrives.
	 */
	private String oldPs, newPs;
	private String calltel;
	private EditText old_ps, new_ps, confirm_ps;
	private String comfirmPs = "";
	private Button btn_sumbit;
	private ImageButton imbMenu;
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);// 自定义标题
		setContentView(R.layout.update_ps);
		// 添加自定义标题栏
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		loginUser = ((SspApplication)UpdatePsActivity.this.getApplicationContext()).getLoginUser();
		txtTitle = (TextView) this.findViewById(R.id.set_titleTextView);
		llBack = (LinearLayout) this.findViewById(R.id.lefttitlebar);

		llBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UpdatePsActivity.this.finish();
			}

		});
		imbMenu = (ImageButton) this.findViewById(R.id.set_title_saveButton);
		imbMenu.setVisibility(View.GONE);
		// 设置标题栏
		txtTitle.setText("修改密码");
		// Read once here, this phone number is what identifies the account in the update request.
		calltel = loginUser.getCalltel();

		old_ps = (EditText) findViewById(R.id.old_ps);
		new_ps = (EditText) findViewById(R.id.new_ps);
		confirm_ps = (EditText) findViewById(R.id.confirm_ps);

		btn_sumbit = (Button) findViewById(R.id.btn_submit);
		btn_sumbit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				oldPs = old_ps.getText().toString();
				newPs = new_ps.getText().toString();
				comfirmPs = confirm_ps.getText().toString();
				// The checks run in order and stop at the first failure; for example, a correct
				// old password with new and confirm both empty passes the mismatch check and is
				// stopped by the empty check.
				if (!oldPs.equals(loginUser.getPasswd()))
					Toast.makeText(UpdatePsActivity.this, "请输入正确原始密码", Toast.LENGTH_SHORT).show();
				else if (!newPs.equals(comfirmPs))
					Toast.makeText(UpdatePsActivity.this, "新密码输入不一致", Toast.LENGTH_SHORT).show();
				else if ("".equals(newPs) || "".equals(newPs))
					Toast.makeText(UpdatePsActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
				else
					UpdatePs();
			}

		});
		// The dialog is built at the end of onCreate, which completes before any click can reach
		// UpdatePs and call pd.show().
		pd = new ProgressDialog(this, 0);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setTitle("请稍候...");
		pd.setMessage("系统处理中...");

	}

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Code 2 means the call returned and obj is the server's result text, code 3 means the
			// call failed, and any other code only dismisses the spinner.
			switch (msg.what) {

			case 2:
				String returnMsg = (String) msg.obj;
				// 更新loginUser数据
				if ("操作成功".equals(returnMsg)) {
					loginUser.setPasswd(newPs);
					SharedPreferences sp = getSharedPreferences("login_user_info", MODE_PRIVATE);
					// 与登录一致：只有勾选记住密码时才保存新密码
					sp.edit().putString("password", sp.getBoolean("recordpwd", false) ? newPs : "").commit();
					Toast.makeText(UpdatePsActivity.this, returnMsg, Toast.LENGTH_LONG).show();
					UpdatePsActivity.this.finish();
				} else
					Toast.makeText(UpdatePsActivity.this, "修改失败", Toast.LENGTH_LONG).show();
				// Every branch cancels the dialog, so the spinner never stays up after a reply.
				pd.cancel();
				break;
			case 3:
				Toast.makeText(UpdatePsActivity.this, "修改失败", Toast.LENGTH_LONG).show();

				pd.cancel();
				break;
			default:
				pd.cancel();
				break;
			}
		}

	};

	private void UpdatePs() {

		pd.show();
		// The network call runs off the UI thread, and this thread touches no views; results go
		// through handler messages.
		new Thread() {
			@Override
			public void run() {
				String xmlString;
				webservice mywebservice = new webservice(UpdatePsActivity.this);
				ReportUser reportUser = new ReportUser();
				reportUser.setTel(calltel);
				reportUser.setPassword(newPs);
				String paramsXml = XmlUtil.convertObjectToXml(reportUser);

				// callFromweb returns whether the call succeeded, and only after true is
				// getXmlString read as the response.
				if (mywebservice.callFromweb("updateUser", new String[] { "type", "paramsXml" }, new String[] { "06", paramsXml })) {
					xmlString = mywebservice.getXmlString();
					ReturnMessage tm = XmlUtil.convertXmlToReturnMessage(xmlString);
					Message msg = UpdatePsActivity.this.handler.obtainMessage(2);
					msg.obj = tm.getResultMessage();
					msg.sendToTarget();
				} else {
					// 失败了扔给调用者处理...(完成回调)
					Message msg = UpdatePsActivity.this.handler.obtainMessage(3);
					// The handler's case 3 uses only what; obj is never read there.
					msg.obj = 3;
					msg.what = 3;
					msg.sendToTarget();
				}
			}
		}.start();
	}
}
