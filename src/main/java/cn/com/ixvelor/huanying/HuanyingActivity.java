/*
 * Runs the welcome and login screen. It restores the saved phone number, password and checkbox
 * states from the "login_user_info" preferences, then lets the user log in, enter anonymously,
 * register or reset a password. On start, if a network is available, a worker thread asks the web
 * service whether this version is current. That thread and the login thread never touch views;
 * they post a Bundle "state" code to mHandler, which runs on the main thread and shows toasts or
 * dialogs, or opens MainAcitivity. Declining an update, or having none, starts login automatically
 * when auto-login was saved.
 */
package cn.com.ixvelor.huanying;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixvelor.BaseActivity;
import cn.com.ixvelor.appcontext.Reportuser;
import cn.com.ixvelor.appcontext.SspApplication;
import cn.com.ixvelor.bean.ReportUser;
import cn.com.ixvelor.bean.ReturnMessage;
import cn.com.ixvelor.gengduo.RegisterActivity;
import cn.com.ixvelor.main.MainAcitivity;
import cn.com.ixvelor.tools.Gongju;
import cn.com.ixvelor.tools.XmlUtil;
import cn.com.ixvelor.webservices.webservice;
import cn.com.ixvelor_suishoupai.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Worker threads set fields such as resultMsg and downLoadApkUrl before posting to mHandler, so
 * the handler reads them only after they are filled.
 */
public class HuanyingActivity extends BaseActivity {

	/**
	 * Alias for the activity, used inside anonymous listeners where `this` would mean the listener
	 * itself.
	 */
	private HuanyingActivity context = this;
	private String version = "";
	private boolean isStartThread = false;
	/* 下载包安装路径 */
	private String savePath = "";

	/**
	 * These DOWN_* values are msg.what codes for `handler`, kept apart from the Bundle "state"
	 * codes read by mHandler, so DOWN_NOSDCARD and SERVICE_ERROR both being 2 does not collide.
	 */
	private static final int DOWN_UPDATE = 3;
	private static final int DOWN_OVER = 4;
	private static final int DOWN_ERROR = 5;
	/**
	 * Value pushed into mProgress when `handler` receives DOWN_UPDATE.
	 */
	private int progress;
	private boolean interceptFlag = false;
	private static final int DOWN_NOSDCARD = 2;
	private SharedPreferences isFirstSp;
	private SharedPreferences isCheckedSp;
	private Boolean isChecked;

	/* 服务器登录用户名密码 */
	private String calltel;
	private String password;
	/* ui控件id */
	private Button btnAnonymous, btnFastRegister, btnLogin;
	private EditText edtCalltel, edtPassword;
	private CheckBox rcb, alogincb;
	/**
	 * The "login_user_info" preferences, holding the keys calltel, password, recordpwd, autologin
	 * and CLOSEREASON; assigned in onCreate before initUI so the checkbox listeners can write to
	 * it.
	 */
	private SharedPreferences sp;
	private ProgressDialog pd;
	private ProgressDialog mDownloadDialog;// 下载进度条
	
	

	// 开关框记录
	private CompoundButton.OnCheckedChangeListener rcbclick = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Stores the remember-password choice at once; login() reads it later to decide
			// whether the password is kept.
			if (isChecked) {
				sp.edit().putBoolean("recordpwd", true).commit();
			} else {
				sp.edit().putBoolean("recordpwd", false).commit();
			}
		}
	};
	// 开关框自动登录
	private CompoundButton.OnCheckedChangeListener autoclick = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Auto-login needs a stored password, so turning it on also ticks remember-password;
			// turning it off leaves recordpwd as it was.
			if (isChecked) {
				// This fires rcbclick, which writes recordpwd true as well, so the next line
				// repeats that write.
				rcb.setChecked(true);
				sp.edit().putBoolean("autologin", true).commit();
				sp.edit().putBoolean("recordpwd", true).commit();
			} else {
				sp.edit().putBoolean("autologin", false).commit();
			}
		}
	};
	/**
	 * State codes carried under the Bundle key "state" and compared one by one in mHandler; every
	 * code must stay distinct from the others.
	 */
	private static int TOMAIN = 0; // 普通登录成功
	private static int NEW_VERSION = 1; // 是否更新new version
	private static int SERVICE_ERROR = 2; // 服务器错误
	private static int REGISTER_ERROR = 3; // 用户注册失败
	private static int REGISTER_SUCCESS = 4; // 用户注册成功
	private static int REGISTER_HADREGISTER = 5; // 该电话号码已被使用
	private static int LOGIN_ERROR = 6; // 用户登录失败
	private static int LOGIN_SUCCESS = 7; // 用户登录成功
	private static int LOGIN_CLOSE = 11; // 用户被冻结
	private static int LOGIN_HAD = 8; // 手机号码或者密码错误
	private static int LOGIN_NOUSER = 9; // 用户不存在
	private static int LOGIN_NOACTIVIE = 12; // 用户未激活
	private static int NO_VERSION = 10; // 不需要进行更新
	/**
	 * Set from the saved autologin flag in onCreate; it decides whether NO_VERSION or a declined
	 * update leads straight into login().
	 */
	private boolean isautologin = false; // 当前用户是否需要自动登录
	/**
	 * When true, the anonymous and register buttons show the frozen-account dialog instead of
	 * going on.
	 */
	private boolean isclose = false; // 当前用户是否已被冻结

	/* 登录匿名按钮 */
	private View.OnClickListener btnAnonymousClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (isclose) {
				// 如果已经被冻结了
				new AlertDialog.Builder(HuanyingActivity.this).
						setTitle("用户已冻结").
						setMessage("由于" + sp.getString("CLOSEREASON", "")
								+ ",请拨打热线12319进行处理！产生话费按正常通话收取").
						setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								String toastStr = "正在拨打热线 : " + 12319;
								// Dials the hotline quoted in the dialog through Gongju.callTel,
								// passing toastStr as the notice text.
								Gongju.callTel(context, "12319", toastStr);
							}
						}).
						setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {}
						}).show();
			} else {
				// 匿名设置为空
				((SspApplication) getApplicationContext()).setLoginUser(null);
				// 去掉私有登录信息
				SharedPreferences sp = getSharedPreferences(
						"login_user_info", MODE_PRIVATE);
				sp.edit().clear().commit();

				// Posting TOMAIN instead of starting the activity here reuses mHandler's welcome
				// toast, start of MainAcitivity and finish().
				Message msg = mHandler.obtainMessage();
				Bundle data = new Bundle();
				data.putInt("state", TOMAIN);
				msg.setData(data);
				mHandler.sendMessage(msg);
			}
		}
	};
	/* 快速注册按钮 */
	private View.OnClickListener btnFastRegisterClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			if (isclose) {
				// 如果已经被冻结了
				new AlertDialog.Builder(HuanyingActivity.this).
						setTitle("用户已冻结").
						setMessage("由于" + sp.getString("CLOSEREASON", "")
								+ ",请拨打热线12319进行处理！产生话费按正常通话收取").
						setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								String toastStr = "正在拨打热线 : " + 12319;
								Gongju.callTel(context, "12319", toastStr);
							}
						}).
						setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {}
						}).show();
			} else {
				// Loads the "isChecked" flag, false by default, into the field; this branch then
				// opens RegisterActivity without extras.
				isCheckedSp = getSharedPreferences("isChecked", MODE_PRIVATE);
				isChecked = isCheckedSp.getBoolean("isChecked", false);
				Intent itIntent = new Intent(HuanyingActivity.this, RegisterActivity.class);
				startActivity(itIntent);
			}
		}
	};
	/* 登录按钮 */
	private View.OnClickListener btnLoginClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// getText().toString() does not return null, so these checks really test for empty
			// text; input made only of spaces passes because it is not trimmed.
			calltel = edtCalltel.getText().toString();
			password = edtPassword.getText().toString();
			if (calltel != null && !calltel.equals("")) {
				if (password != null && !password.equals("")) {
					// The non-cancelable spinner stays up until mHandler gets any message, because
					// mHandler cancels pd first thing.
					pd.setMessage("登录中...");
					pd.show();
					login();
				} else {
					Toast.makeText(context, "用户密码不为空", Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(context, "手机号码不为空", Toast.LENGTH_LONG).show();
			}
		}
	};
	private String resultMsg = "";

	/* 登录老用户 */
	private void login() {
		// The web call runs off the main thread, and its outcome reaches the UI only through the
		// message posted at the end.
		new Thread() {

			@Override
			public void run() {
				// Starts as LOGIN_ERROR, so a failed call reports LOGIN_ERROR too, and the toast
				// shows whatever resultMsg last held, which is empty at first.
				int state = LOGIN_ERROR;
				webservice service = new webservice(context);
				boolean flag = service.callFromweb("login", new String[] { "type", "tel", "password" },
						new String[] { "06", calltel, password });
				if (flag) {
					String resultXml = service.getXmlString();
					ReturnMessage rmMessage = XmlUtil.convertXmlToReturnMessage(resultXml);
					resultMsg = rmMessage.getResultMessage();
					// For login, result code "0" means failure; CheckVersion reads "0" the other
					// way, as "new version available".
					if ("0".equals(rmMessage.getResultCode())) {
						state = LOGIN_ERROR;
					} else {
						// Takes the first element of the result body as the user record, so a
						// success reply must carry at least one ReportUser.
						ReportUser reportUser = (ReportUser) rmMessage.getResultBody().get(0);
						Reportuser reportuser = new Reportuser();
						reportuser.setEmail(reportUser.getEmail());
						reportuser.setName(reportUser.getName());
						reportuser.setPasswd(reportUser.getPassword());
						// Sex "0" maps to 男 and any other non-empty value maps to 女; null or empty
						// leaves sex unset.
						if (!(reportUser.getSex() == null || reportUser.getSex().equals(""))) {
							if (reportUser.getSex().equals("0")) {
								reportuser.setSex("男");
							} else {
								reportuser.setSex("女");
							}
						}
						reportuser.setScore(reportUser.getTotalIntegral());
						reportuser.setCalltel(calltel);
						// The user lives in the application singleton; the anonymous path clears
						// the same slot by setting null.
						SspApplication.getInstance().setLoginUser(reportuser);
						// 未勾选记住密码时不保存密码
						sp.edit().putString("calltel", calltel)
								.putString("password", sp.getBoolean("recordpwd", false) ? password : "").commit();
						state = TOMAIN;
					}
				}
				// Posted on every outcome, so pd is always dismissed.
				Message msg = mHandler.obtainMessage();
				Bundle data = new Bundle();
				data.putInt("state", state);
				msg.setData(data);
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 加载界面
		setContentView(R.layout.welcome);
		
		// 实例化pd对象
		pd = new ProgressDialog(this, 0);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setTitle("请稍候...");
		pd.setMessage("系统处理中...");
		// 设置是否可以取消，true为可取消，false为不可取消
		pd.setCancelable(false);
		
		// sp must exist before the checkboxes are restored below, because setChecked fires
		// listeners that write to it.
		sp = getSharedPreferences("login_user_info", MODE_PRIVATE);
		initUI();

		String calltel = sp.getString("calltel", "");
		// With no saved number the fields stay empty and isautologin stays false.
		if (calltel == null || calltel.equals("")) {
		} else {
			this.calltel = calltel;
			this.password = sp.getString("password", "");
			edtCalltel.setText(calltel);
			// 记住密码
			if (sp.getBoolean("recordpwd", false)) {
				edtPassword.setText(this.password);
				rcb.setChecked(true);
			} else {
				edtPassword.setText("");
				rcb.setChecked(false);
			}
			// 自动登录
			if (sp.getBoolean("autologin", false)) {
				isautologin = true;
				// Ticking alogincb fires autoclick, which also ticks rcb and writes both flags
				// true.
				alogincb.setChecked(true);
				rcb.setChecked(true);
			} else {
				isautologin = false;
				alogincb.setChecked(false);
			}
		}

	}// end onCreate. 
	private LinearLayout ll_forgetps;
	/**
	 * Binds views and attaches listeners; onCreate calls it before restoring check states, so that
	 * restoring runs the listeners.
	 */
	private void initUI() {
		edtCalltel = (EditText) findViewById(R.id.edt_calltel);
		edtPassword = (EditText) findViewById(R.id.edt_password);
		btnAnonymous = (Button) findViewById(R.id.btn_anonymous);
		btnFastRegister = (Button) findViewById(R.id.btn_fast_register);
		btnLogin = (Button) findViewById(R.id.btn_login);
		btnAnonymous.setOnClickListener(btnAnonymousClickListener);
		btnFastRegister.setOnClickListener(btnFastRegisterClickListener);
		btnLogin.setOnClickListener(btnLoginClickListener);
		rcb = (CheckBox) findViewById(R.id.recordpwcb);
		rcb.setOnCheckedChangeListener(rcbclick);
		alogincb = (CheckBox) findViewById(R.id.autologincb);
		alogincb.setOnCheckedChangeListener(autoclick);
		
		ll_forgetps = (LinearLayout) findViewById(R.id.ll_forgetps);
		// Forgot-password opens the same RegisterActivity as fast registration, told apart by the
		// extra forgetPs = 1.
		ll_forgetps.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent itIntent = new Intent(HuanyingActivity.this, RegisterActivity.class);
				itIntent.putExtra("forgetPs", 1);
				startActivity(itIntent);
			}
		});

	}

	@Override
	protected void onStart() {
		super.onStart();
		// With no connection the version check never runs, so auto-login does not start from this
		// path.
		if (!Gongju.isConnect(this)) {
			Toast.makeText(this, "网络不通，请先开启网络服务", Toast.LENGTH_SHORT).show();
		} else {
			// A net type containing "wap" only brings a warning; the version check still runs.
			if (Gongju.netType(this).contains("wap")) {
				Toast.makeText(this, "请将网络切换到CTNET,当前网络会影响系统使用", Toast.LENGTH_SHORT).show();
			}
			// 获取当前软件版本
			GetSoftVersion gSoftVersion = new GetSoftVersion(this);
			version = gSoftVersion.getVersion();
			
			if (version != null && !version.equalsIgnoreCase("")) {
				isStartThread = true;
				Thread td = new Thread(checkVersionRun);
				td.start();
			}
		}

	}
	//检查是否需要更新
	private Runnable checkVersionRun = new Runnable() {
		public void run() {
			CheckVersion(version);
		}
	};
	private String downLoadApkUrl = "";

	/**
	 * Runs on a worker thread. It sends the current version and reads the reply. Code "0" means an
	 * update exists, and the message holds the download URL. Any other code, or a parse exception,
	 * posts NO_VERSION so auto-login still proceeds. A failed call posts SERVICE_ERROR with
	 * webservice.toString() as the text, and auto-login does not run.
	 */
	public void CheckVersion(String Version) {
		webservice webservice = new webservice(this);
		String[] para = new String[2];
		para[0] = "type";
		para[1] = "version";
		String[] paravalues = new String[2];
		paravalues[0] = "06";
		paravalues[1] = Version;
		boolean result = webservice.callFromweb("checkVersion", para, paravalues);
		if (result) {
			try {
				String oStr = webservice.getXmlString();
				ReturnMessage rm = XmlUtil.convertXmlToReturnMessage(oStr);
				if (rm.getResultCode().equals("0")) {
					// Set before the message is posted, so the dialog's "是" button later downloads
					// from this URL.
					downLoadApkUrl = rm.getResultMessage();
					Message msg = mHandler.obtainMessage();
					Bundle b = new Bundle();
					b.putInt("state", NEW_VERSION);
					msg.setData(b);
					mHandler.sendMessage(msg);
					// 将是否需要更新的标志写入shared
					isFirstSp = getSharedPreferences("update_newversion", MODE_PRIVATE); 
					isFirstSp.edit().putBoolean("isnewversion", true).commit();
					
				} else {					
					// 不需要进行更新
					Message msg = mHandler.obtainMessage();
					Bundle b = new Bundle();
					b.putInt("state", NO_VERSION);
					msg.setData(b);
					mHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// 无法解析版本信息时按无需更新处理，自动登录照常进行
				Message msg = mHandler.obtainMessage();
				Bundle b = new Bundle();
				b.putInt("state", NO_VERSION);
				msg.setData(b);
				mHandler.sendMessage(msg);
			}
		} else {	
			Message msg = mHandler.obtainMessage();
			Bundle b = new Bundle();
			b.putInt("state", SERVICE_ERROR);
			b.putString("error", webservice.toString());
			msg.setData(b);
			mHandler.sendMessage(msg);
		}
	}

	private ProgressBar mProgress;
	private String tmpFileSize;
	private TextView mProgressText;
	private String apkFileSize;

	/**
	 * Any exception from the download, such as a bad URL or an I/O error, becomes SERVICE_ERROR,
	 * which also closes pd.
	 */
	private void getFile(String strPath) {

		try {
			getDataSource(strPath);
		} catch (Exception e) {
			e.printStackTrace();
			// 下载失败：关闭等待框并提示
			Message msg = mHandler.obtainMessage();
			Bundle b = new Bundle();
			b.putInt("state", SERVICE_ERROR);
			b.putString("error", "无法下载安装文件");
			msg.setData(b);
			mHandler.sendMessage(msg);
		}

	}

	private String tempApk = "";

	// 得到新版本安装包
	private void getDataSource(String strPath) throws Exception {
		// Only http or https URLs pass; anything else, an empty string included, throws and
		// reaches getFile's catch.
		if (!URLUtil.isNetworkUrl(strPath)) {
			throw new MalformedURLException(strPath);
		} else {
		
			URL myURL = new URL(strPath);

			URLConnection conn = myURL.openConnection();
			conn.connect();
			InputStream is = conn.getInputStream();
			if (is == null) {
				throw new RuntimeException("stream is null");
			}
			// Always writes to ssp.apk in the external storage root, overwriting an earlier
			// download.
			File myTempFile = new File(Environment.getExternalStorageDirectory() + "/ssp.apk");
			tempApk = myTempFile.getAbsolutePath();
			FileOutputStream fos = new FileOutputStream(myTempFile);
			// Copies in 128-byte chunks until read returns -1 at end of stream; a zero count is
			// also treated as the end.
			byte[] buf = new byte[128];
			do {

				int numread = is.read(buf);
				if (numread <= 0) {
					break;
				}
				fos.write(buf, 0, numread);
			} while (true);
			// The output is closed before the installer is launched, so the installer sees the
			// complete file.
			fos.close();
			openFile(myTempFile);

			try {
				is.close();
			} catch (Exception ex) {
				Log.e("huanying", "error: " + ex.getMessage(), ex);
			}
		}
	}

	// 启动安装
	private void openFile(File f) {
		// Closes the "系统处理中..." spinner shown when the user accepted the update.
		if (pd.isShowing()) {
			pd.cancel();
		}
		Intent intent = new Intent();
		// NEW_TASK lets the installer start as a separate task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		String type = getMIMEType(f);
		intent.setDataAndType(Uri.fromFile(f), type);
		startActivity(intent);
	}
	// 获取文件类型
	private String getMIMEType(File f) {
		String type = "";
		String fName = f.getName();

		String end = fName.substring(fName.lastIndexOf(".") + 1, fName.length()).toLowerCase();
		if (end.equals("m4a") || end.equals("mp3") || end.equals("mid") || end.equals("xmf") || end.equals("ogg") || end.equals("wav")) {
			type = "audio";
		} else if (end.equals("3gp") || end.equals("mp4")) {
			type = "video";
		} else if (end.equals("jpg") || end.equals("gif") || end.equals("png") || end.equals("jpeg") || end.equals("bmp")) {
			type = "image";
		} else if (end.equals("apk")) {
			type = "application/vnd.android.package-archive";
		} else {
			type = "*";
		}
		if (end.equals("apk")) {
		} else {
			type += "/*";
		}
		return type;
	}
	//安装
	private void installApk() {
		File apkfile = new File(apkFilePath);
		if (!apkfile.exists()) {
			return;
		}

		Intent i = new Intent(Intent.ACTION_VIEW);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
		startActivity(i);
	}
	//处理消息
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case DOWN_NOSDCARD:
					mDownloadDialog.dismiss();
					Toast.makeText(HuanyingActivity.this, "无法下载安装文件，请检查SD卡是否挂载", Toast.LENGTH_LONG).show();
					break;
				case DOWN_UPDATE:
					mProgress.setProgress(progress);	
					mProgressText.setText(tmpFileSize + "/" + apkFileSize);
					break;
				case DOWN_OVER:
					mDownloadDialog.dismiss();
					installApk();
					break;
					
				case DOWN_ERROR:
					mDownloadDialog.dismiss();
					Toast.makeText(HuanyingActivity.this, "无法下载安装文件", Toast.LENGTH_LONG).show();
					break;
				default:
					break;
			}
		};
	};
	private String apkFilePath = "";// 完整的apk文件路径
	private String tmpFilePath = ""; // 完整的临时文件路径
	// 显示进度和更新文件
	private void showDownloadDialog() {
		mDownloadDialog = new ProgressDialog(this);
		mDownloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mDownloadDialog.setMessage("正在下载更新");
		mDownloadDialog.show();
		Thread td = new Thread(getFileRunnable);
		td.start();
	}
	
	private Runnable getFileRunnable = new Runnable() {
		public void run() {
			getString(R.string.soft_download);
			getFile(downLoadApkUrl);
		}
	};
	// 点击对话框是处理消息
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (pd.isShowing()) {
				pd.cancel();
			}
			// finish() takes the welcome screen off the back stack after entering the main screen.
			if (msg.getData().getInt("state") == TOMAIN) {
				Toast.makeText(context, "欢迎进入系统", Toast.LENGTH_LONG).show();
				Intent itIntent = new Intent(HuanyingActivity.this, MainAcitivity.class);
				startActivity(itIntent);
				HuanyingActivity.this.finish();
			} else if (msg.getData().getInt("state") == NEW_VERSION) {
				new AlertDialog.Builder(HuanyingActivity.this).setTitle("提示").setMessage("检测到新版本，是否要更新？")
						.setPositiveButton("是", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								pd.setMessage("系统处理中...");
								pd.show();
								// 如果是登录上来 走更新的 则直接表示用户不是第一次登录 
								isFirstSp = getSharedPreferences("isFirst", MODE_PRIVATE);
								SharedPreferences.Editor editor = isFirstSp.edit();
								editor.putBoolean("isFirstIn", true);
								editor.commit();
								
								// 存业务日期
								SharedPreferences spPreferences = getSharedPreferences("workdate", MODE_PRIVATE);
								spPreferences.edit().putString("workdate_today", "-1").commit();
								Thread td = new Thread(getFileRunnable);
								td.start();
							}
						}).setNegativeButton("否", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// Declining the update still goes on to login when auto-login is
								// saved; otherwise the screen just waits.
								if (isautologin) {
									login();
								}
							}
						}).show();
			} else if (msg.getData().getInt("state") == SERVICE_ERROR) {
				Toast.makeText(HuanyingActivity.this, msg.getData().getString("error"), Toast.LENGTH_SHORT).show();
			} else if (msg.getData().getInt("state") == REGISTER_ERROR) {
				// 用户注册失败
				Toast.makeText(context, "用户注册失败，请重试", Toast.LENGTH_LONG).show();
			} else if (msg.getData().getInt("state") == REGISTER_SUCCESS) {
				// 注册成功 跳转
				Reportuser loginUser = new Reportuser("", password, "", calltel, "");
				sp.edit().putString("calltel", calltel).putString("password", password).commit();
				// 记录登录信息
				((SspApplication) getApplicationContext()).setLoginUser(loginUser);
				Toast.makeText(context, "注册成功，欢迎进入系统", Toast.LENGTH_LONG).show();

				Intent itIntent = new Intent(context, MainAcitivity.class);
				startActivity(itIntent);
				context.finish();
			} else if (msg.getData().getInt("state") == REGISTER_HADREGISTER) {
				Toast.makeText(context, "该手机号已使用，请更换手机号", Toast.LENGTH_LONG).show();
			} else if (msg.getData().getInt("state") == LOGIN_ERROR) {
				// 用户登录失败
				Toast.makeText(context, resultMsg, Toast.LENGTH_LONG).show();
			} else if (msg.getData().getInt("state") == LOGIN_HAD) {
				// 手机号码或者密码错误
				Toast.makeText(context, "手机号码或密码错误，请重试", Toast.LENGTH_LONG).show();
				// Clears both fields after a wrong number or password.
				edtCalltel.setText("");
				edtPassword.setText("");
			} else if (msg.getData().getInt("state") == LOGIN_SUCCESS) {
				// 登录成功
				Toast.makeText(context, "登录成功，欢迎进入系统", Toast.LENGTH_LONG).show();
				Intent itIntent = new Intent(context, MainAcitivity.class);
				startActivity(itIntent);
				context.finish();
			} else if (msg.getData().getInt("state") == LOGIN_NOUSER) {
				Toast.makeText(context, "用户不存在,请和管理员联系", Toast.LENGTH_LONG).show();
			} else if (msg.getData().getInt("state") == LOGIN_CLOSE) {
				// The reason comes from CLOSEREASON in the preferences and is empty when missing.
				new AlertDialog.Builder(HuanyingActivity.this).setTitle("用户已冻结")
				// dilog提示语句
						.setMessage("由于" + sp.getString("CLOSEREASON", "") + ",请拨打热线12319进行处理！产生话费按正常通话收取").setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								String toastStr = "正在拨打热线 : " + 12319;
								Gongju.callTel(context, "12319", toastStr);
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						}).show();
			} else if (msg.getData().getInt("state") == LOGIN_NOACTIVIE) {
				Toast.makeText(context, "用户未激活，请先完善注册", Toast.LENGTH_LONG).show();
			} else if (msg.getData().getInt("state") == NO_VERSION) {
				// 不需要进行更新
				if (isautologin) {
					login();
				}
			}
		}
	};
	
}
