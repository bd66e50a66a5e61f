/*
 * Runs a phone-based sign-up on one screen, or a password reset when the intent extra forgetPs
 * equals 1, as three user steps. Requesting a code starts a 40-second countdown thread and a
 * web-service thread. Checking the code runs a worker whose success reveals the password fields
 * and locks the phone number. Submitting runs a worker that sends the account or the new password.
 * Workers report back only by posting a Message whose bundle holds an update_state code, and the
 * main-thread handler turns each code into toasts, dialogs, view changes or navigation. Inputs are
 * copied into instance fields on the UI thread before a worker starts, and the workers read those
 * fields.
 */
package cn.com.ixvelor.gengduo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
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
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixvelor.appcontext.Reportuser;
import cn.com.ixvelor.appcontext.SspApplication;
import cn.com.ixvelor.bean.ReportUser;
import cn.com.ixvelor.bean.ReturnMessage;
import cn.com.ixvelor.db.DbAdapter;
import cn.com.ixvelor.huanying.HuanyingActivity;
import cn.com.ixvelor.tools.Gongju;
import cn.com.ixvelor.tools.XmlUtil;
import cn.com.ixvelor.webservices.webservice;
import cn.com.ixvelor_suishoupai.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 注册界面
 */
public class RegisterActivity extends Activity{
	private RegisterActivity context = this;
	private EditText edtUsername;
	private EditText edtPassword;
	private EditText edtCalltel;
	private EditText edtEmail;
	private EditText edtYzm;
	private EditText edtRepassword;//在次输入
	/**
	 * Bundle value under update_state for a countdown tick; the tick also carries the remaining
	 * seconds under time.
	 */
	public static final int REFRUSHBTN = 2006;
	
	private TextView  txtTitle;
	private LinearLayout llBack; 
	private ImageButton imbMenu;
	private String yzm = "";
	private RadioGroup raGroup1;
	private LinearLayout ll_sex;
	private LinearLayout ll_email;
	private LinearLayout ll_ps;
	private LinearLayout ll_username;
	private LinearLayout ll_comfirmps;
	//加载等待条
	private ProgressBar progressBar;
	private SharedPreferences sp;
	private Button btnSubmit;
	private LinearLayout ll_yzm;
	private Button yzmbtn;
	private Button jyzmbtn;
	/**
	 * Seconds left on the code-button countdown, shared by the countdown thread and the UI thread,
	 * hence volatile. Each request resets it to 40, and writing 0 ends the countdown loop at its
	 * next check.
	 */
	private volatile int secondbtn=300000;
	
	private String username;
	private String password;
	private String repassword;
	private String calltel;
	private String email;
	
	private Thread submitThread;
	private Thread submitYzmThread;
	private String sex;
	private String paramsXml="";
	private String yzmCode="";
	/**
	 * Sex code sent to the server: "0" when radioBtn1 is checked, "1" for any other choice, and
	 * empty until the user picks one.
	 */
	private String type="";
	private String vCode;
	private DbAdapter dbAdapter;
	/**
	 * Result codes all travel under the bundle key update_state and are dispatched in the
	 * handler's switch.
	 */
	private static final int UPDATE_REGISTER_GOOD = 1003;
	private static final int UPDATE_GOOD = 2001;
	private static final int UPDATE_ERROR = 2002;
	private static final int REGISTER_HADREGISTER = 2003;
	private static final int REGISTER_GETYZMGOOD = 2004;
	private static final int REGISTER_GETYZMERROR = 2005;
	private static final int REGISTER_YZMERROR = 2007;
	public static final int FORGET_PS_SUCCESS = 2008;
	
	/**
	 * Mode flag read once in onCreate; it is -1 when the extra is absent, and only 1 selects
	 * password reset.
	 */
	private Integer forgetPs;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//设置自定义标题栏,需放在setContentView之前
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.register_view);
		//将标题栏和windows窗口做为同一个界面
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		dbAdapter = new DbAdapter(RegisterActivity.this);
		sp = getSharedPreferences("login_user_info", MODE_PRIVATE);
		forgetPs = getIntent().getIntExtra("forgetPs",-1);
		initUI();
	}
	/**
	 * 初始化界面
	 */
	private void initUI(){
		txtTitle = (TextView) findViewById(R.id.set_titleTextView);
		llBack = (LinearLayout)findViewById(R.id.lefttitlebar);
		imbMenu = (ImageButton)findViewById(R.id.set_title_saveButton);
		
		txtTitle.setText(R.string.setting_register_title);
		llBack.setOnClickListener(btnBackClickListener);
		imbMenu.setVisibility(View.GONE);
		progressBar = (ProgressBar)findViewById(R.id.refresh_title_progressbar);
		
		edtUsername =(EditText)findViewById(R.id.register_userName);
		edtPassword=(EditText)findViewById(R.id.register_password);
		edtRepassword =(EditText)findViewById(R.id.register_repassword);
		edtCalltel=(EditText)findViewById(R.id.register_calltel);
		edtEmail=(EditText)findViewById(R.id.register_email);
		edtYzm = (EditText)findViewById(R.id.register_yzm);
		btnSubmit = (Button)findViewById(R.id.btn_submit);
		
		ll_yzm = (LinearLayout)findViewById(R.id.ll_yzm);
		btnSubmit.setOnClickListener(btnSubmitClickListener);
		
		yzmbtn = (Button)findViewById(R.id.yzmbtn);
		yzmbtn.setOnClickListener(btnYzmClickListener);
		jyzmbtn = (Button)findViewById(R.id.jyzmbtn);
		jyzmbtn.setOnClickListener(btnJyzmClickListener);
		
		//性別
		raGroup1=(RadioGroup)findViewById(R.id.radioGroup1); 
		raGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			//（2）注册监听事件  
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId==R.id.radioBtn1){
					type = "0";
				}
				else{
					type = "1";	
				}
			}
		}); 
		
		//性别说的盒子
		ll_sex = (LinearLayout)findViewById(R.id.ll_sex);
		//email的盒子
		ll_email = (LinearLayout)findViewById(R.id.ll_email);
		//用户名盒子
		ll_username = (LinearLayout)findViewById(R.id.ll_username);
		//确认密码
		ll_comfirmps = (LinearLayout)findViewById(R.id.ll_comfirmps);
		//输入密码
		ll_ps = (LinearLayout)findViewById(R.id.ll_ps);
		// In reset mode the sex, email and username rows start hidden, and the UPDATE_GOOD case
		// leaves them hidden.
		if(forgetPs==1){
			ll_sex.setVisibility(View.GONE);
			ll_email.setVisibility(View.GONE);
			ll_username.setVisibility(View.GONE);
			txtTitle.setText("忘记密码");
		}
	}
	/**
	 * 返回按键作用
	 */
	private View.OnClickListener btnBackClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			RegisterActivity.this.finish();
			overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
		}
		
	};
	
	/**
	 * 根据用户所填基础信息验证信息的完整性和正确性
	 */
	private View.OnClickListener btnSubmitClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			calltel = edtCalltel.getText().toString();
			password = edtPassword.getText().toString();
			yzm = edtYzm.getText().toString();
			repassword = edtRepassword.getText().toString();
			/**
			 * 需要验证以下内容：
			 * 1.手机号码是否为空
			 * 2.密码是否为空
			 * 3.确认密码是否为空，是否一致
			 * 4.邮箱是否正确
			 */
			if(calltel==null || "".equals(calltel)){
				Toast.makeText(context, "手机号码不能为空", Toast.LENGTH_LONG).show();
			}else if(password==null || "".equals(password)){
				Toast.makeText(context, "密码不能为空", Toast.LENGTH_LONG).show();
			}else if(!password.equals(repassword)){
				Toast.makeText(context, "两次输入的密码不一致", Toast.LENGTH_LONG).show();
			}else{
				// Username, email and the confirmation check apply only to sign-up; reset mode
				// goes straight to submission.
				if(forgetPs!=1){
					username = edtUsername.getText().toString();
					// An empty username falls back to the phone number, so a blank name field with
					// phone 13800000000 registers under that number.
					if(("").equals(username)||username==null){
						username = calltel;
					}
					email = edtEmail.getText().toString();
					// An invalid email does not block sign-up: it is cleared and the user is
					// warned, so an empty email is sent.
					if(!("").equals(email)){
						if(!isEmail(email)){
							email = "";
							Toast.makeText(RegisterActivity.this, "邮箱不正确，将无法保存邮箱信息", Toast.LENGTH_LONG).show();
						}
					}
					if(repassword==null || "".equals(repassword)){
						Toast.makeText(context, "确认密码不能为空", Toast.LENGTH_LONG).show();
						return ;
					}
				}
				// Submit stays disabled until the handler gets an error, already-registered or
				// wrong-code result, and each of these re-enables it.
				btnSubmit.setClickable(false);
				beginSubmitData();
			}
		}
		
	};
	
	/**
	 * 向服务器校验用户填写的验证码，通过后才显示注册信息
	 */
	private View.OnClickListener btnJyzmClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			//获取用户填写的手机号
			calltel = edtCalltel.getText().toString();
			if(calltel==null || "".equals(calltel)){
				Toast.makeText(context, "手机号码不能为空", Toast.LENGTH_LONG).show();
			}else{
				// Only the length is checked: any 11-character input passes, digits or not.
				if(calltel.length()!=11){
					Toast.makeText(context, "手机号码不正确", Toast.LENGTH_LONG).show();
				}else{
					beginSubmitYzmData();
				}
			}
		}
	};
	
	private View.OnClickListener btnYzmClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			//获取用户填写的手机号
			calltel = edtCalltel.getText().toString();
			if(calltel==null || "".equals(calltel)){
				Toast.makeText(context, "手机号码不能为空", Toast.LENGTH_LONG).show();
			}else{
				if(calltel.length()!=11){
					Toast.makeText(context, "手机号码不正确", Toast.LENGTH_LONG).show();
				}else{
					// Starts a 40-second countdown and the code request in parallel; the button
					// stays unclickable until the countdown ends or the handler resets it.
					secondbtn = 40;
					yzmbtn.setClickable(false);
					Thread td1 = new Thread(refrushBtnText);
					td1.start();
					Toast.makeText(RegisterActivity.this, "请求已发出，请耐心等待回复", Toast.LENGTH_SHORT).show();
					Thread td = new Thread(getYzm);
					td.start();
				}
			}
		}
	};
	
	private Runnable refrushBtnText = new Runnable(){

		@Override
		public void run() {
			// Posts ticks 40, 39 … 1 at one-second intervals, decrementing after each value is
			// read. The handler shows 40 down to 2 on the button and treats 1 as the end, so the
			// loop stops after about 40 seconds.
			while (secondbtn > 0) {
				Message msg = handler.obtainMessage();
				Bundle data = new Bundle();
				data.putInt("update_state", REFRUSHBTN);
				data.putInt("time", secondbtn--);
				msg.setData(data);
				handler.sendMessage(msg);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
	};
	private Runnable getYzm = new Runnable() {

		@Override
		public void run() {
			webservice webService = new webservice(RegisterActivity.this);
			//调取ｗｅｂservice接口
			if (webService.callFromweb("registerUser", new String[] { "type",
					"telphone" }, new String[] { "06", calltel })) {
				String xmlString = webService.getXmlString();
				ReturnMessage tm = XmlUtil
						.convertXmlToReturnMessage(xmlString);
				try {
					vCode = tm.getResultCode();
					// The first body element is read before the result code is checked, so a reply
					// without one lands in the catch and posts no message; the progress bar then
					// stays visible and the countdown keeps running.
					yzmCode = ((ReportUser) tm.getResultBody().get(0)).getVcode();
					if (vCode.equals("1")) {
						Message msg = handler.obtainMessage();
						Bundle data = new Bundle();
						data.putInt("update_state", REGISTER_GETYZMGOOD);
						data.putString("yzmCode", yzmCode);
						msg.setData(data);
						handler.sendMessage(msg);
					} else if (vCode.equals("")) {
						Message msg = handler.obtainMessage();
						Bundle data = new Bundle();
						data.putInt("update_state", REGISTER_GETYZMERROR);
						msg.setData(data);
						handler.sendMessage(msg);
					}else if(tm.getResultMessage().equals("操作失败_用户已注册")){
						Message msg = handler.obtainMessage();
						Bundle data = new Bundle();
						data.putInt("update_state", REGISTER_HADREGISTER);
						msg.setData(data);
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Message msg = handler.obtainMessage();
				Bundle data = new Bundle();
				data.putInt("update_state", REGISTER_GETYZMERROR);
				msg.setData(data);
				handler.sendMessage(msg);
			}
		}
		
	};
	
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Starts as UPDATE_ERROR so that a failed call, an unrecognised reply or an exception
			// all report a generic failure; exactly one message is always posted.
			int state = UPDATE_ERROR;
			webservice webService = new webservice(RegisterActivity.this);
			try {
				// 调取ｗｅｂservice接口
				boolean flag =false;
				// Sign-up checks the entered code with verifyCode. Reset mode instead calls
				// changPwd here with the password field as read at the last submit, which is empty
				// until submit has been pressed.
				if(forgetPs!=1){
					yzm = edtYzm.getText().toString();
					flag = webService.callFromweb(
							"verifyCode", new String[] { "type", "tel",
									"vcode" }, new String[] { "06", calltel, yzm });
				}else{
					flag = webService.callFromweb(
							"changPwd", new String[] { "pwd", "telphone","yzm" },
							new String[] { password, calltel ,edtYzm.getText().toString()});
				}
				if(flag){
					String resultXml = webService.getXmlString();
					ReturnMessage rmMessage = XmlUtil
							.convertXmlToReturnMessage(resultXml);
					// Code 1 reveals the sign-up fields via UPDATE_GOOD; only the exact wrong-code
					// message yields a specific error, and everything else stays UPDATE_ERROR.
					if (("1").equals(rmMessage.getResultCode())) {
						state = UPDATE_GOOD;
					}
					else if(("操作失败_验证码不正确").equals(rmMessage.getResultMessage())){
						state = REGISTER_YZMERROR;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			Message msg = handler.obtainMessage();
			Bundle data = new Bundle();
			data.putInt("update_state", state);
			msg.setData(data);
			handler.sendMessage(msg);
		}
	};
	private Runnable subDateRunnable = new Runnable(){

		@Override
		public void run() {
			int state = UPDATE_ERROR;
			webservice webService = new webservice(RegisterActivity.this);
			try {
				// 调取ｗｅｂservice接口
				boolean flag = false;
				if(forgetPs!=1){
					// The account goes out as XML built from a ReportUser bean, with type stored
					// as sex and the possibly cleared email.
					ReportUser ru = new ReportUser();
					ru.setTel(calltel);
					ru.setPassword(password);
					ru.setEmail(email);
					ru.setSex(type);
					ru.setName(username);
					paramsXml = XmlUtil.convertObjectToXml(ru);
					flag = 
							webService.callFromweb(
									"updateUser", new String[] { "type", "paramsXml"},
									new String[] { "06", paramsXml });
				}else{
					// The yzm value here was read from the code field when submit was pressed.
					flag = webService.callFromweb("changPwd",
							new String[] { "pwd", "telphone","yzm" },
							new String[] { password, calltel,yzm});
				}
				if(flag){
					String str = webService.getXmlString();
					
					ReturnMessage rmMessage = XmlUtil
							.convertXmlToReturnMessage(str);
					vCode = rmMessage.getResultCode();
					// This endpoint reports outcomes as string codes: 1 means registered,
					// hadregister and yzmerror or yzm_error map to their errors, and good means
					// the password was reset. Any other value stays UPDATE_ERROR.
					if (("1").equals(vCode)) {
						state = UPDATE_REGISTER_GOOD;
					}
				//	已注册的手机号，操作失败
					else if(("hadregister").equals(vCode)){
						state = REGISTER_HADREGISTER;
					}else if(("yzmerror").equals(vCode)||("yzm_error").equals(vCode)){
						state = REGISTER_YZMERROR;
					}
					else if(("good").equals(vCode)){
						state = FORGET_PS_SUCCESS;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			Message msg = handler.obtainMessage();
			Bundle data = new Bundle();
			data.putInt("update_state", state);
			msg.setData(data);
			handler.sendMessage(msg);
		}
		
	};
	 @SuppressLint("HandlerLeak") 
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			//更新完成，屏幕中央不再显示等待，修改title状态文字不可见
			progressBar.setVisibility(View.GONE);
			int state = msg.getData().getInt("update_state");
			switch (state) {
			case UPDATE_REGISTER_GOOD:
				Toast.makeText(RegisterActivity.this,
						"恭喜注册成功", Toast.LENGTH_SHORT).show();
				/* 开启欢迎界面 */
				//保存用户信息
				Reportuser ben = new Reportuser();
				ben.setEmail(email);
				ben.setCalltel(calltel);
				ben.setCreatetime(System.currentTimeMillis());
				ben.setName(username);
				ben.setPasswd(password);
				//sex 1为女生
				if(type.equals("0")){
					ben.setSex("男");
				}else{
					ben.setSex("女");
				}
				//设置登录用户信息
				((SspApplication)getApplicationContext()).setLoginUser(ben);
				Intent intent = new Intent(context, HuanyingActivity.class);
				// The welcome screen opens on top; this activity is not finished here.
				RegisterActivity.this.startActivity(intent);
				break;
			case UPDATE_GOOD:
				// A verified code hides the code row and locks the phone number so the later
				// submit uses the number that was verified.
				ll_yzm.setVisibility(View.GONE);
				edtCalltel.setFocusable(false);
				edtCalltel.setEnabled(false);
				if(forgetPs!=1){
					ll_email.setVisibility(View.VISIBLE);
					ll_sex.setVisibility(View.VISIBLE);
					ll_username.setVisibility(View.VISIBLE);
				}
				ll_comfirmps.setVisibility(View.VISIBLE);
				ll_ps.setVisibility(View.VISIBLE);
				btnSubmit.setVisibility(View.VISIBLE);
				jyzmbtn.setVisibility(View.GONE);
				break;
			case UPDATE_ERROR:
				createDialog("用户注册失败，请重试!", false);
				btnSubmit.setClickable(true);
				break;
			case REGISTER_HADREGISTER:
				createDialog("该手机号已使用，请更换手机号!", false);
				btnSubmit.setClickable(true);
				// Zeroing the counter ends the countdown loop at its next check. The UI thread
				// then waits 100 ms before restoring the button label and making the button
				// clickable.
				secondbtn=0;
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				yzmbtn.setText("获取验证码");
				yzmbtn.setClickable(true);
				break;
			case REGISTER_GETYZMGOOD:
				Toast.makeText(RegisterActivity.this,
						"请等待几分钟后查看短信息", Toast.LENGTH_SHORT).show();
				yzmCode=msg.getData().getString("yzmCode");
				yzmbtn.setVisibility(View.GONE);
				break;
			case REGISTER_GETYZMERROR:
				Toast.makeText(RegisterActivity.this,
						"注册失败，请重试", Toast.LENGTH_SHORT).show();
				secondbtn = 0;
				break;
			case REFRUSHBTN:
				// Tick 1 marks the end of the countdown: the button is re-enabled with its label
				// instead of showing 1.
				if(msg.getData().getInt("time")==1){
					yzmbtn.setClickable(true);
					yzmbtn.setText("获取验证码");
					break;
				}else{
					yzmbtn.setText(""+msg.getData().getInt("time"));
					
				}
				break;
			case REGISTER_YZMERROR:
				Toast.makeText(RegisterActivity.this,
						"验证码不准确", Toast.LENGTH_SHORT).show();
				btnSubmit.setClickable(true);
				break;
			case FORGET_PS_SUCCESS:
				createDialog("密码重置成功",true);
				break;
				default:
					break;
			}
		}
	};
	/**
	 * 获取该手机号当天已发送验证码短信的次数
	 * @param telphone
	 * @param dbAdapter
	 * @return
	 */
	private int getMsgCount(String telphone,DbAdapter dbAdapter){
		int count = 0;
		//判断数据表是否已创建
		if(!dbAdapter.tabIsExist("t_msgcount")){
			// Count and day are stored as text, one row per phone number per day, as
			// Gongju.getSystemtime() returns it.
			String createsql = "create table t_msgcount(telmobile text,count text,time text);";
			dbAdapter.exeSql(createsql);
		}
		String sql = "select t.count from t_msgcount t where t.telmobile" +
				" = '" +telphone+ "' and t.time = '"+Gongju.getSystemtime()+"'";
		Cursor cr = dbAdapter.getSomedata(sql);
		// Reads the count column from the cursor's current row when the cursor is not past the
		// end; with no row for today the count stays 0.
		if(!cr.isAfterLast()){
			count = (int)cr.getLong(cr
					.getColumnIndex("count"));
			cr.moveToNext();
		}
		cr.close();
		return count;
	}
	/**
	 * 记录该手机号当天的验证码短信发送次数，已达5次时返回false
	 * @param telphone
	 */
	private boolean addMsgCount(String telphone){
		boolean iscanadd = true;
		// The database is opened here and closed before returning; getMsgCount relies on this and
		// does not open it itself.
		dbAdapter.open();
		if(!dbAdapter.tabIsExist("t_msgcount")){
			String createsql = "create table t_msgcount(telmobile text,count text,time text);";
			dbAdapter.exeSql(createsql);
			// With no table yet, the first send of the day is recorded as 1.
			String sql = "insert into t_msgcount values('"+telphone+"','1','"+Gongju.getSystemtime()+"')";
			dbAdapter.exeSql(sql);
		}else{
			int count = getMsgCount(telphone,dbAdapter);
			// Five sends in a day returns false and records nothing more. Below five, 0 inserts a
			// new row with 1, and any other count is rewritten one higher, for example 3 becomes
			// '4'.
			if(count==5){
				iscanadd = false;
			}else{
				if(count==0){
					String sql = "insert into t_msgcount values('"+telphone+"','1','"+Gongju.getSystemtime()+"')";
					dbAdapter.exeSql(sql);
				}else{
					count = count+1;
					String sql = "update t_msgcount set count = '"+count+"' where " +
							"telmobile = '"+telphone+"' and time = '"+Gongju.getSystemtime()+"'";
					dbAdapter.exeSql(sql);
				}
			}
		}
		dbAdapter.close();
		
		return iscanadd;
	}
	private void beginSubmitData(){
		
		//显示加载等待条
		progressBar.setVisibility(View.VISIBLE);
		//启用进程前先停止已有进程
		if(submitYzmThread!=null){
			// The old thread is interrupted and the field cleared before a new worker replaces it,
			// so only the latest worker is referenced. This submit flow keeps its worker in
			// submitYzmThread.
			Thread moribund = submitYzmThread;
			submitYzmThread = null;
			moribund.interrupt();
		}
		submitYzmThread = new Thread(subDateRunnable);
		submitYzmThread.start();
	}
	private void beginSubmitYzmData(){
		
		//显示加载等待条
		progressBar.setVisibility(View.VISIBLE);
		//启用进程前先停止已有进程
		if(submitThread!=null){
			// The code-check flow keeps its worker in submitThread and replaces it in the same
			// way.
			Thread moribund = submitThread;
			submitThread = null;
			moribund.interrupt();
		}
		submitThread = new Thread(runnable);
		submitThread.start();
	}
	
	/**
	 * 弹出注册信息弹出框
	 */
	private void createDialog(String message,final boolean isSuccess){
		    new AlertDialog.Builder(context) 
            .setTitle("提示")
            .setMessage(message)
            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog, int which) {
                	dialog.cancel(); 
                	if(isSuccess){
                		SharedPreferences preferences = getSharedPreferences(
        						"login_user_info", MODE_PRIVATE);
        				SharedPreferences.Editor editor = preferences.edit();
        				// In sign-up mode the full profile is stored and also installed as the
        				// application's login user; reset mode updates only the stored password.
        				if(forgetPs!=1){
        					editor.putString("username",
            						username)
            						.putString("password",
            								password)
            						.putString("sex",
            								sex)
            						.putString("calltel", calltel)
            						.putString("email", email);
        					Reportuser loginUser = new Reportuser(username,password,sex,calltel,email);
            				((SspApplication) getApplicationContext()).setLoginUser(loginUser);
        				}else{
        					editor.putString("password",
            								password);
        				}
        				editor.commit();
        				// The result code comes from SettingActivity.EXIST_SYSTEM, so the calling
        				// screen is told through onActivityResult.
        				RegisterActivity.this.setResult(SettingActivity.EXIST_SYSTEM);
        				RegisterActivity.this.context.finish();
        				overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
                	}
                }
            })
            .create()
            .show();
	}
	
	//重新定义手机上返回按键的功能
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// The hardware back key closes the screen with the same slide-out animation as the title
		// bar's back area; other keys keep their default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 返回
			context.finish();
			overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
		}
		else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	@Override
	protected void onDestroy() {
		// Zeroing the counter lets a running countdown loop end after its current sleep instead of
		// posting ticks to a closed screen.
		secondbtn=0;
		super.onDestroy();
	}
	/**
	 * 判断是否邮箱
	 * @param email
	 * @return
	 */
	public boolean isEmail(String email) {
		String str = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
		Pattern p = Pattern.compile(str);
		Matcher m = p.matcher(email);
		return m.matches();
	}
}
