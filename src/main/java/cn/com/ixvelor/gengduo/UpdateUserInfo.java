/*
 * Lets the user edit their name, email and sex. onCreate first fills the fields from the
 * application's login user, then getUserInfo queries the server by the phone number saved in the
 * "login_user_info" preferences and overwrites the fields when the reply arrives. Submit checks
 * the email and calls UpdateUserInfos, which sends tel, email, sex and name. Both worker threads
 * report through the one handler, with codes 0 and 1 for the query and 2 and 3 for the update. The
 * fields email, userName and sex keep the last submitted values, and both the worker and the
 * handler read them.
 */
package cn.com.ixvelor.gengduo;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixvelor.BaseActivity;
import cn.com.ixvelor.appcontext.Reportuser;
import cn.com.ixvelor.appcontext.SspApplication;
import cn.com.ixvelor.bean.ReportUser;
import cn.com.ixvelor.bean.ReturnMessage;
import cn.com.ixvelor.tools.XmlUtil;
import cn.com.ixvelor.webservices.webservice;
import cn.com.ixvelor_suishoupai.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UpdateUserInfo extends BaseActivity {

	private EditText et_ps, et_newPs, et_userName,et_email;
	private RadioButton nanButton, nvButton;
	private RadioGroup raGroup1;
	/**
	 * sex is "0" when radioBtn1 is checked and "1" for any other checked id; it stays null until
	 * some button in the group becomes checked.
	 */
	private String ps, newPs, userName, sex,email;
	private String rightPs;
	private Reportuser loginUser;
	private LinearLayout llBack;
	private TextView txtTitle;
	private ImageButton imbMenu;
	private Button submitBtn;
	private ProgressDialog pd;
	private ReportUser reportUser;
	/**
	 * It stays empty if the preferences hold no calltel, and the query is then sent with an empty
	 * tel.
	 */
	private String tel = "";
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);// 自定义标题
		setContentView(R.layout.update_user);
		// 添加自定义标题栏
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		loginUser = ((SspApplication) UpdateUserInfo.this.getApplicationContext()).getLoginUser();
		txtTitle = (TextView) this.findViewById(R.id.set_titleTextView);

		llBack = (LinearLayout) this.findViewById(R.id.lefttitlebar);
		imbMenu = (ImageButton) this.findViewById(R.id.set_title_saveButton);
		imbMenu.setVisibility(View.GONE);
		// 设置标题栏
		txtTitle.setText("修改信息");
		llBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				UpdateUserInfo.this.finish();
			}

		});
		sp = getSharedPreferences("login_user_info", MODE_PRIVATE);
		tel = sp.getString("calltel", "");
		et_ps = (EditText) findViewById(R.id.password);
		et_newPs = (EditText) findViewById(R.id.new_password);
		et_userName = (EditText) findViewById(R.id.userName);
		// 性别
		raGroup1 = (RadioGroup) this.findViewById(R.id.radioGroup1);
		nanButton = (RadioButton) this.findViewById(R.id.radioBtn1);
		nvButton = (RadioButton) this.findViewById(R.id.radioBtn2);
		// The listener is registered before the setChecked calls below and in the handler, so
		// those calls also set sex through the RadioGroup's change callback.
		raGroup1.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.radioBtn1) {

					sex = "0";
				} else {
					sex = "1";
				}
			}
		});
		// 邮箱
		et_email=(EditText)findViewById(R.id.email);
		// 显示已存有的信息
		if (loginUser.getName() != null)
			et_userName.setText(loginUser.getName());
		if (loginUser.getEmail() != null)
			et_email.setText(loginUser.getEmail());
		// loginUser stores sex as display text compared with one fixed value; any other non-null
		// value checks the second button.
		if (loginUser.getSex() != null)
			if (loginUser.getSex().equals("男"))
				nanButton.setChecked(true);
			else
				nvButton.setChecked(true);
		submitBtn = (Button) findViewById(R.id.btn_submit);
		submitBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				userName = et_userName.getText().toString();
				email=et_email.getText().toString();
				// An empty email skips validation and is sent empty. An invalid one, such as
				// "a@b", is replaced by the email already on loginUser, which may be null.
				if(!"".equals(email)){
					if(!isEmail(email)){
						
						Toast.makeText(UpdateUserInfo.this, "邮箱不正确，将无法保存邮箱信息", Toast.LENGTH_LONG).show();
						// 保留原有邮箱
						email=loginUser.getEmail();
					}
				} 
				
					// Only the email is validated; name and sex are sent as they are.
					UpdateUserInfos();
				
			}

		});
		pd = new ProgressDialog(this, 0);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setTitle("请稍候...");
		pd.setMessage("系统处理中...");

		// The query starts last because getUserInfo shows pd, which must already exist.
		getUserInfo();

	}

	private void getUserInfo() {
		pd.show();
		new Thread() {
			@Override
			public void run() {

				webservice mywebservice = new webservice(UpdateUserInfo.this);

				if (mywebservice.callFromweb("queryUser", new String[] { "type", "tel" }, new String[] { "06", tel })) {
					String xmlString = mywebservice.getXmlString();
					ReturnMessage tm = XmlUtil.convertXmlToReturnMessage(xmlString);
					// The first element of the result body is cast to ReportUser; the handler's
					// case 0 reads its fields.
					reportUser = (ReportUser) tm.getResultBody().get(0);
					Message msg = UpdateUserInfo.this.handler.obtainMessage(0);
					msg.obj = reportUser;
					msg.sendToTarget();
				} else {
					// 失败了扔给调用者处理...(完成回调)
					Message msg = UpdateUserInfo.this.handler.obtainMessage(1);
					msg.what = 1;
					// Case 1 reads only what, so obj here is not used.
					msg.obj = msg.what;
					msg.sendToTarget();
				}

			}
		}.start();

	}

	 //处理从网络获取的数据
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// Codes 0 and 1 answer getUserInfo, codes 2 and 3 answer UpdateUserInfos, and every
			// case cancels the dialog.
			switch (msg.what) {
			case 0:
				ReportUser user = (ReportUser) msg.obj;
				// The server sends sex as "0" or "1", unlike the display text on loginUser, and
				// for any other value neither button is changed.
				if ("0".equals(user.getSex()))
					nanButton.setChecked(true);
				if ("1".equals(user.getSex()))
					nvButton.setChecked(true);
				et_ps.setText(user.getPassword());
				// rightPs is set from the server reply here and is not read anywhere in this
				// class.
				rightPs = user.getPassword();
				et_userName.setText(user.getName());
				et_email.setText(user.getEmail());
				pd.cancel();
				break;
			case 1:
				Toast.makeText(UpdateUserInfo.this, "用户信息获取失败", Toast.LENGTH_LONG).show();
				pd.cancel();
				break;

			case 2:
				String returnMsg = (String) msg.obj;

				// 更新loginUser数据
				if ("操作成功".equals(returnMsg)) {
					loginUser.setEmail(email);
					loginUser.setName(userName);
					if("0".equals(sex))
						loginUser.setSex("男");
					else if("1".equals(sex))
						loginUser.setSex("女");
					Toast.makeText(UpdateUserInfo.this, returnMsg, Toast.LENGTH_LONG).show();
					UpdateUserInfo.this.finish();
				} else
					Toast.makeText(UpdateUserInfo.this, "修改失败", Toast.LENGTH_LONG).show();
				
				pd.cancel();
				break;
			case 3:
				Toast.makeText(UpdateUserInfo.this, "修改失败", Toast.LENGTH_LONG).show();
				pd.cancel();
				break;
			default:
				pd.cancel();
				break;
			}
		}

	};

	private void UpdateUserInfos() {

		pd.show();
		new Thread() {
			@Override
			public void run() {
				String xmlString;
				webservice mywebservice = new webservice(UpdateUserInfo.this);
				// This local reportUser shadows the field that holds the query result, so the
				// request carries only tel, email, sex and name.
				ReportUser reportUser = new ReportUser();
				reportUser.setTel(tel);
				reportUser.setEmail(email);
				reportUser.setSex(sex);
				reportUser.setName(userName);
				
				String paramsXml = XmlUtil.convertObjectToXml(reportUser);
				Log.i(paramsXml, paramsXml + "");

				if (mywebservice.callFromweb("updateUser", new String[] { "type", "paramsXml" }, new String[] { "06", paramsXml })) {
					xmlString = mywebservice.getXmlString();
					ReturnMessage tm = XmlUtil.convertXmlToReturnMessage(xmlString);
					Message msg = UpdateUserInfo.this.handler.obtainMessage(2);
					msg.obj = tm.getResultMessage();
					msg.sendToTarget();
				} else {
					// 失败了扔给调用者处理...(完成回调)
					Message msg = UpdateUserInfo.this.handler.obtainMessage(3);
					msg.obj = 3;
					msg.what = 3;
					msg.sendToTarget();
				}
			}
		}.start();
	}
	/*
	 * Email格式验证,email是要验证的字符串
	 */
	public boolean isEmail(String email){
		//用正则表达式检查
		String str="^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
		Pattern p=Pattern.compile(str);
		Matcher m=p.matcher(email);	
		// matches() tests the whole string, not a substring.
		return m.matches(); 
				
	}
}
