/*
 * Edits one field of the logged-in user, chosen by the intent extra "type": "yhm" edits the name,
 * "zsxm" edits the value read and written through getSex/setSex, and anything else edits the value
 * held in getEmail/setEmail. Submitting writes the text into loginUser. A worker thread then sends
 * all five user fields to the "modifyUser" web call and reports the result through the handler as
 * a dialog. Only after the success dialog's button is pressed is the user saved to the
 * "login_user_info" preferences and the application, and the screen closed with the result
 * SettingActivity.EXIST_SYSTEM.
 */
package cn.com.ixvelor.gengduo;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixvelor.BaseActivity;
import cn.com.ixvelor.appcontext.Reportuser;
import cn.com.ixvelor.appcontext.SspApplication;
import cn.com.ixvelor.tools.Constants;
import cn.com.ixvelor.webservices.webservice;
import cn.com.ixvelor_suishoupai.R;

public class ModifyUserinfoActivity extends BaseActivity{

	private ModifyUserinfoActivity context = this;
	
	private TextView txtTitle;
	private LinearLayout llBack;
	private ImageButton imbMenu;
	private ProgressBar progressBar;
	private EditText edtModify;
	private TextView txtModify;
	private Button btnSubmit;
	
	/**
	 * initUI replaces this default with the intent extra; a missing extra makes it null, which
	 * falls to the address branch everywhere.
	 */
	private String type = "dz";
	private Reportuser loginUser;
	private String content;
	
	private Thread submitThread;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.modify_userinfo_view);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		initUI();
	}
	
	
	private void initUI(){
		SspApplication app = (SspApplication)this.getApplicationContext();
		this.loginUser = app.getLoginUser();
		this.type = this.getIntent().getStringExtra("type");
		
		txtTitle = (TextView)findViewById(R.id.set_titleTextView);
		llBack = (LinearLayout)findViewById(R.id.lefttitlebar);
		imbMenu = (ImageButton)findViewById(R.id.set_title_saveButton);
		llBack.setOnClickListener(btnBackClickListener);
		imbMenu.setVisibility(View.GONE);
		progressBar = (ProgressBar)findViewById(R.id.refresh_title_progressbar);
		edtModify = (EditText)findViewById(R.id.modify_edittext);
		txtModify = (TextView)findViewById(R.id.modify_textview);
		btnSubmit = (Button)findViewById(R.id.btn_submit);
		btnSubmit.setOnClickListener(btnSubmitClickListener);
		
		// The same type test picks the title, label and starting text here and the field to write
		// on submit, so the two chains must stay in step.
		if("yhm".equals(this.type)){
			txtTitle.setText("用户名");
			txtModify.setText("用户名：");
			edtModify.setText(this.loginUser.getName());
			edtModify.setHint("请输入用户名");
		}else if("zsxm".equals(this.type)){
			txtTitle.setText("真实姓名");
			txtModify.setText("真实姓名：");
			edtModify.setText(this.loginUser.getSex());
			edtModify.setHint("请输入真实姓名");
		}else{
			txtTitle.setText("联系地址");
			txtModify.setText("联系地址：");
			edtModify.setText(this.loginUser.getEmail());
			edtModify.setHint("请输入联系地址");
		}
	}
	
	
	
	private View.OnClickListener btnBackClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();//返回结束当前Activity，跳转到主页
			context.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		}
	};
	
	private View.OnClickListener btnSubmitClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			content = edtModify.getText().toString();
			// Empty input only shows a notice; the button stays clickable and nothing is sent.
			if(content == null || "".equals(content)){
				Toast.makeText(context, "修改信息不能为空", Toast.LENGTH_LONG).show();
			}else{
				// Blocks repeat submits while the request runs; the handler enables the button
				// again only on failure.
				btnSubmit.setClickable(false);
				// The edit goes into loginUser first because the request below reads every field
				// from that object.
				if("yhm".equals(type)){
					loginUser.setName(content);
				}else if("zsxm".equals(type)){
					loginUser.setSex(content);
				}else{
					loginUser.setEmail(content);
				}
				beginSubmitData();
			}
		}
	};
	
	
	private void beginSubmitData(){
		progressBar.setVisibility(View.VISIBLE);
		if (submitThread != null) {
			Thread tempThread = submitThread;
			submitThread = null;
			tempThread.interrupt();
		}
		submitThread = new Thread(runnable);
		submitThread.start();
	}
	
	
	private Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			// Starts as failure, so an exception, a false return or any reply other than "success"
			// is all reported as an error.
			int flag = Constants.UPDATE_STATE_ERROR;
			webservice se=new webservice(context);
			try {
				// "realname" is sent from getSex and "address" from getEmail, matching the fields
				// the edit branches write.
				boolean rf=se.callFromweb("modifyUser", new String[] { "username",
						"password","calltel","realname","address" }, new String[] {
						loginUser.getName(),loginUser.getPasswd() 
						,loginUser.getCalltel()
						,loginUser.getSex(),loginUser.getEmail() });
				if(rf){
				    String xml=se.getXmlString();
				    if("success".equals(xml))
				    	flag = Constants.UPDATE_STATE_SUCCESS;
			    }
			} catch (Exception e) {
				e.printStackTrace();
			}
			Message msg = handler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putInt("update_state",flag);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	};
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			progressBar.setVisibility(View.GONE);
			int flag = msg.getData().getInt("update_state");
			// Flag values other than the two update states are ignored, leaving the progress bar
			// hidden and the button as it was.
			switch (flag) {
			case Constants.UPDATE_STATE_SUCCESS:
				createDialog("修改成功!",true);
				break;
			case Constants.UPDATE_STATE_ERROR:
				createDialog("修改失败，请重试!",false);
				btnSubmit.setClickable(true);
				break;
			}
		}
	};
	
	
	private void createDialog(String str,final boolean isSuccess){
		new AlertDialog.Builder(context).setTitle("提示").setMessage(str)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				// The failure dialog only closes; the success path persists the user and leaves
				// the screen.
				if(isSuccess){
					SharedPreferences sp = getSharedPreferences("login_user_info", MODE_PRIVATE);
					Editor editor = sp.edit();
					// The stored copy mirrors all five login fields so the edited value is kept on
					// disk as well.
					editor.putString("username", loginUser.getName())
					.putString("password", loginUser.getPasswd())
					.putString("sex", loginUser.getSex())
					.putString("calltel", loginUser.getCalltel())
					.putString("email", loginUser.getEmail());
					editor.commit();
					SspApplication app = (SspApplication)getApplicationContext();
					app.setLoginUser(loginUser);
					// Tells the caller the profile was changed before this screen finishes.
					setResult(SettingActivity.EXIST_SYSTEM);
					context.finish();
					context.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
				}
			}
		}).create().show();
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			context.finish();//返回结束当前Activity，跳转到主页
			context.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		}else {
			 result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

}
