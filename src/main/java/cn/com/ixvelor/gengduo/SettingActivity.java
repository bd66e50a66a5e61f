/*
 * A settings screen that shows the user's profile and points, changes preferences, logs out, and
 * checks for, downloads and opens an app update. Work that needs the network runs on background
 * threads. Each thread reports back through the single handler, using a "load_state" value in the
 * message Bundle, and the handler updates the views on the UI thread. Fields such as tel, version
 * and downLoadApkUrl are filled first and then read by those threads. The version check must
 * therefore finish before the download thread reads its URL.
 */
package cn.com.ixvelor.gengduo;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.URLUtil;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixvelor.BaseActivity;
import cn.com.ixvelor.appcontext.Reportuser;
import cn.com.ixvelor.appcontext.SspApplication;
import cn.com.ixvelor.bean.ReportUser;
import cn.com.ixvelor.bean.ReportUserIntegarl;
import cn.com.ixvelor.bean.ReturnMessage;
import cn.com.ixvelor.huanying.GetSoftVersion;
import cn.com.ixvelor.onoff.OnChangedListener;
import cn.com.ixvelor.tools.Constants;
import cn.com.ixvelor.tools.SdcardInfo;
import cn.com.ixvelor.tools.XmlUtil;
import cn.com.ixvelor.view.SwitchButton;
import cn.com.ixvelor.webservices.webservice;
import cn.com.ixvelor_suishoupai.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

@SuppressLint({ "HandlerLeak", "NewApi" })
public class SettingActivity extends BaseActivity implements OnClickListener {

	private LinearLayout llParentRegister;
	private LinearLayout llParentUserInfo;
	private TextView txtUsername;
	private TextView txtSex;
	private TextView txtCallTel;
	private TextView txtEamil;
	private TextView txtScore;
	private TextView txtTitle;
	private LinearLayout llRegister;
	private LinearLayout llSex;
	private LinearLayout llUserName;
	private LinearLayout llEmail;
	private LinearLayout llScore;
	private LinearLayout llAddFocus;
	private LinearLayout ll_erweima;
	private LinearLayout llVersion;
	private LinearLayout llAdvice;
	private LinearLayout llAbout;
	private LinearLayout llLoginOff;
	private LinearLayout llBack;
	private LinearLayout llWorkhotline;

	// Activity reference handed to views, dialogs and the webservice helper; it is also the click
	// listener for every row in initUI.
	private SettingActivity context = this;
	private ImageButton imbMenu;
	private TextView txtVersion;
	private ProgressBar progressBar;
	private Thread localThread;
	private String version;
	// Set to true by initUserInfo when there is no login user or that user has an empty call
	// number.
	private boolean isniming = false;
	// Read from the "login_user_info" preferences in onCreate, before initUserInfo starts the
	// network queries that send it.
	private String tel = "";
	// Replaced wholesale by the points thread with the parsed result body; only its first element
	// is read.
	List<ReportUserIntegarl> list = new ArrayList<ReportUserIntegarl>();
	private TextView txt_workhotline;
	// Hotline shown in txt_workhotline; initUI reads it, so onCreate must load it first.
	private String num;
	private LinearLayout llChangeThem;
	private LinearLayout llConsult;
	private ProgressDialog pd;
	// These three states share the handler's load_state switch with 3, 4 and the Constants load
	// states. All values must stay distinct, and Java rejects duplicate case labels.
	private static final int NO_VERSION = 33;
	private static final int SERVICE_ERROR = 22;
	// 如果不是最新版本
	private static final int NEW_VERSION = 11;
	private LinearLayout ll_Ps;
	private SwitchButton isPic;
	private boolean bisPic;
	private SharedPreferences isPicSp;
	private SharedPreferences isFirstSp;
	public static final int EXIST_SYSTEM = 4444;
	// Written by the version-check thread when the server reports a newer version, and read later
	// by getFileRunnable.
	private String downLoadApkUrl = "";

   @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom title feature must be requested before setContentView and the title layout
        // applied after it; Android enforces this order.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.setting_view);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.titlebar);
        // Modal spinner shown while the update downloads; it is made non-cancelable so the user
        // cannot dismiss it mid-download.
        pd = new ProgressDialog(context,ProgressDialog.STYLE_SPINNER);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setTitle("请稍候...");
		pd.setMessage("系统处理中...");
		pd.setCancelable(false);

		num = getSharedPreferences("login_user_info", Context.MODE_PRIVATE)
				.getString("hotline", "");
		// When no hotline is stored, the fixed default number is used instead.
		if (num.equals("")) {
			num = "12319";
		}

		tel = getSharedPreferences("login_user_info", Context.MODE_PRIVATE)
				.getString("calltel", "");
		// initUI must come before initUserInfo, because initUserInfo toggles panels and starts
		// loads that report into views initUI looks up.
		initUI();
		initUserInfo();
		isPicSp = getSharedPreferences("ispic", Context.MODE_PRIVATE);
		// The switch state is persisted under the key "ispic" and defaults to off.
		bisPic = isPicSp.getBoolean("ispic", false);
		if (bisPic) {
			isPic.setNowChoose(true);
		} else {
			isPic.setNowChoose(false);
		}
		isPic.setOnChangeListener(new OnChangedListener() {

			@Override
			public void OnChanged(boolean CheckState, View v) {
				Editor editor = isPicSp.edit();
				// Reads the button's own state rather than the CheckState argument, and commits
				// synchronously on every toggle.
				if (isPic.isNowChoose()) {
					editor.putBoolean("ispic", true);
				} else {
					editor.putBoolean("ispic", false);
				}
				editor.commit();

			}
		});

	}

	// Binds views, routes every row's clicks to this activity's onClick, hides the title-bar menu
	// button and shows the current version string from GetSoftVersion.
	private void initUI() {
		txtTitle = (TextView) findViewById(R.id.set_titleTextView);
		llBack = (LinearLayout) findViewById(R.id.lefttitlebar);
		imbMenu = (ImageButton) findViewById(R.id.set_title_saveButton);

		txtTitle.setText(R.string.setting_title);
		llBack.setOnClickListener(btnBackClickListener);
		imbMenu.setVisibility(View.GONE);

		progressBar = (ProgressBar) findViewById(R.id.refresh_title_progressbar);

		llParentRegister = (LinearLayout) findViewById(R.id.ll_user_register);
		llParentUserInfo = (LinearLayout) findViewById(R.id.ll_user_info);

		llRegister = (LinearLayout) findViewById(R.id.ll_register);
		llUserName = (LinearLayout) findViewById(R.id.ll_username);
		llSex = (LinearLayout) findViewById(R.id.ll_sex);
		llEmail = (LinearLayout) findViewById(R.id.ll_email);
		llScore = (LinearLayout) findViewById(R.id.ll_score);
		llAddFocus = (LinearLayout) findViewById(R.id.ll_add_focus);
		llVersion = (LinearLayout) findViewById(R.id.ll_version_update);
		ll_erweima = (LinearLayout) findViewById(R.id.ll_erweima);
		llAdvice = (LinearLayout) findViewById(R.id.ll_advice);
		llAbout = (LinearLayout) findViewById(R.id.ll_about);
		llLoginOff = (LinearLayout) findViewById(R.id.ll_login_off);
		llWorkhotline = (LinearLayout) findViewById(R.id.ll_workhotline);
		llConsult = (LinearLayout) findViewById(R.id.ll_consult);
		ll_Ps = (LinearLayout) findViewById(R.id.ll_ps);
		isPic = (SwitchButton) findViewById(R.id.sb_ispic);
		
		ll_Ps.setOnClickListener(context);
		llRegister.setOnClickListener(context);
		llSex.setOnClickListener(context);
		llUserName.setOnClickListener(context);
		llScore.setOnClickListener(context);
		llAddFocus.setOnClickListener(context);
		llVersion.setOnClickListener(context);
		ll_erweima.setOnClickListener(context);
		llAdvice.setOnClickListener(context);
		llAbout.setOnClickListener(context);
		llLoginOff.setOnClickListener(context);
		llWorkhotline.setOnClickListener(context);
		llConsult.setOnClickListener(context);

		llChangeThem = (LinearLayout) findViewById(R.id.ll_change_them);
		llChangeThem.setOnClickListener(context);

		txtUsername = (TextView) findViewById(R.id.txt_username);
		txtSex = (TextView) findViewById(R.id.txt_sex);
		txtCallTel = (TextView) findViewById(R.id.txt_calltel);
		txtEamil = (TextView) findViewById(R.id.txt_email);
		txtScore = (TextView) findViewById(R.id.txt_score);
		txtVersion = (TextView) findViewById(R.id.txt_now_version);

		txt_workhotline = (TextView) findViewById(R.id.txt_workhotlines);
		txt_workhotline.setText(num);

		// version is stored as a field because checkVersion sends it to the server later.
		GetSoftVersion gSoftVersion = new GetSoftVersion(context);
		version = gSoftVersion.getVersion();
		txtVersion.setText(version);

	}
	
	/**
	 * 判断是否是匿名用户，
	 */
	private void initUserInfo() {
		// A user counts as registered only if loginUser exists and has a non-empty call number.
		// Only then are the profile and points fetched, both keyed on the tel read from
		// preferences.
		loginUser = ((SspApplication) getApplicationContext()).getLoginUser();
		if (loginUser != null) {
			if (!loginUser.getCalltel().equals("")) {
				llParentRegister.setVisibility(View.GONE);
				llParentUserInfo.setVisibility(View.VISIBLE);
				getUserInfo();
				// Shows the title progress bar; the handler hides it on the next message of any
				// state.
				beginLoadData();
			} else {
				llParentRegister.setVisibility(View.VISIBLE);
				llParentUserInfo.setVisibility(View.GONE);
				isniming = true;
				Toast.makeText(this, "匿名用户会限制部分功能的使用", Toast.LENGTH_LONG)
						.show();
			}
		} else {
			llParentRegister.setVisibility(View.VISIBLE);
			llParentUserInfo.setVisibility(View.GONE);
			isniming = true;
			Toast.makeText(this, "匿名用户会限制部分功能的使用", Toast.LENGTH_LONG)
					.show();
		}
	}

	// Queries the profile on a new thread. A result code of "1" posts state 3 with the first body
	// element as a ReportUser in msg.obj; any other outcome posts state 4.
	private void getUserInfo() {
		new Thread() {

			@Override
			public void run() {
				webservice webservice = new webservice(context);
				boolean result = webservice.callFromweb("queryUser",
						new String[] { "type", "tel" }, new String[] { "06",
								tel });
				if (result) {
					String userXml = webservice.getXmlString();
					ReturnMessage rmMessage = XmlUtil
							.convertXmlToReturnMessage(userXml);
					if ("1".equals(rmMessage.getResultCode())) {
						ReportUser reportUser = (ReportUser) rmMessage
								.getResultBody().get(0);

						Message msg = handler.obtainMessage();
						msg.obj = reportUser;
						Bundle data = new Bundle();
						data.putInt("load_state", 3);
						msg.setData(data);
						handler.sendMessage(msg);

					} else {
						Message msg = handler.obtainMessage();
						Bundle data = new Bundle();
						data.putInt("load_state", 4);
						msg.setData(data);
						handler.sendMessage(msg);
					}

				} else {
					Message msg = handler.obtainMessage();
					Bundle data = new Bundle();
					data.putInt("load_state", 4);
					msg.setData(data);
					handler.sendMessage(msg);
				}

			}

		}.start();

	}

	// Before starting a new points thread, any older one is detached from localThread and
	// interrupted, so repeated reloads keep only the latest thread referenced.
	private void beginLoadData() {
		progressBar.setVisibility(View.VISIBLE);
		if (localThread != null) {
			Thread moThread = localThread;
			localThread = null;
			moThread.interrupt();
		}
		localThread = new Thread(runnable);
		localThread.start();
	}

	// Queries the points. Success takes the first record's current points, and score stays 0 if
	// the list is empty. A failed call or a result code other than "1" posts LOAD_STATE_ERROR.
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			webservice webservice = new webservice(context);
			boolean result = webservice.callFromwebIntegarl(
					"queryUserIntegarl", "06", tel, 1, 1);
			int score = 0;
			int state = 0;
			if (result) {
				String userInte = webservice.getXmlString();
				Log.i("resultXml+++++++++",userInte + "");
				ReturnMessage rmMessage = XmlUtil
						.convertXmlToReturnMessage(userInte);
				list = rmMessage.getResultBody();
				if (rmMessage.getResultCode().equals("1")) {
					state = Constants.LOAD_STATE_SUCCESS;
					if (list != null && list.size() > 0) {
						// The points field arrives as text and is parsed to an int here; for
						// example, "120" shows as 120.
						score = Integer.valueOf(list.get(0).getCurrentIntegarl());
					}
				} else {
					state = Constants.LOAD_STATE_ERROR;
				}
			} else {
				state = Constants.LOAD_STATE_ERROR;
			}
			Message msg = handler.obtainMessage();
			Bundle data = new Bundle();
			data.putInt("load_state", state);
			data.putInt("score", score);
			msg.setData(data);
			handler.sendMessage(msg);

		}
	};

	private OnClickListener btnBackClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	// Runs on the main thread and dispatches on load_state. The values 3 and 4 come from the
	// profile query, the Constants states from the points query, and NEW_VERSION, NO_VERSION and
	// SERVICE_ERROR from the version check and the download.
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(final Message msg) {
			// Hidden on every message, so whichever background task answers first clears the
			// indicator.
			progressBar.setVisibility(View.GONE);
			Bundle back = msg.getData();
			int state = back.getInt("load_state");
			switch (state) {
			case 3:
				ReportUser _reportUser = (ReportUser) msg.obj;
				txtUsername.setText(_reportUser.getName());
				// Sex code "0" maps to the first label and "1" to the second; any other value or
				// null clears the field.
				if (_reportUser.getSex() != null) {
					if (_reportUser.getSex().equals("0")) {
						txtSex.setText("男");
					} else if (_reportUser.getSex().equals("1")) {
						txtSex.setText("女");
					} else {
						txtSex.setText("");
					}
				} else {
					txtSex.setText("");
				}
				txtCallTel.setText(tel);
				txtEamil.setText(_reportUser.getEmail());

				break;
			case 4:
				Toast.makeText(context, "用户资料加载出错!!!", Toast.LENGTH_LONG).show();
				break;
				
			case Constants.LOAD_STATE_SUCCESS:
				int score = back.getInt("score");
					txtScore.setText(score+"");

				break;
			case Constants.LOAD_STATE_ERROR:
				Toast.makeText(context, "用户积分获取错误", Toast.LENGTH_LONG).show();
				txtScore.setText("积分获取异常");
				break;
			// Asks for confirmation. "Yes" shows the blocking spinner, sets isFirstIn to true in
			// the "isFirst" preferences, and starts the download on a new thread; "no" just closes
			// the dialog.
			case NEW_VERSION:
			      //发现新版本

				new AlertDialog.Builder(context).setTitle("提示")
        		.setMessage("检测到新版本，是否要更新？")
        		.setPositiveButton("是", new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface dialog, int whichButton) {
        			pd.show();
        			isFirstSp = getSharedPreferences("isFirst", Context.MODE_PRIVATE);
					Editor editor = isFirstSp.edit();
					editor.putBoolean("isFirstIn", true);
					editor.commit();
        			Thread td = new Thread(getFileRunnable);
        						td.start();
        		}
        		})
        		.setNegativeButton("否",null).show();
		    	  break;
			case NO_VERSION:
				      //已是最新版本
				Toast.makeText(context, "当前已是最新版本", Toast.LENGTH_LONG).show();

					      break;
			// Also sent when a download fails, which is why the spinner is cancelled here;
			// cancelling a dialog that is not showing has no visible effect.
			case SERVICE_ERROR:
			            //更新异常，服务器异常，稍后再试
				pd.cancel();
				Toast.makeText(context, "检测失败，请重试", Toast.LENGTH_LONG).show();
					      break;

			default:
				break;
			}

		}
	};
	
	// Set only by initUserInfo; onClick reads it to block points and consult for unregistered
	// users.
	private Reportuser loginUser;

	// Each branch compares the clicked view with a bound row. Points and consult return early with
	// a toast when no user with a call number is logged in. Request codes 11, 2222, 0x000001 and
	// 0x6 pair with the branches in onActivityResult.
	@Override
	public void onClick(View v) {
		
		if (v == ll_Ps ) {
			Intent intent = new Intent(context, UpdatePsActivity.class);
          startActivity(intent);
          overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);	
		}
		
		if (v == llScore) {
			if (loginUser == null || loginUser.getCalltel().equals("")) {
				Toast.makeText(context, "对不起，您还没注册", Toast.LENGTH_LONG).show();
				return;
			}
			Intent intent = new Intent(context, IntegralActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
		if (v == llVersion) {
			checkVersion();
		}
		
		if(v==ll_erweima)
		{
			//进入修改用户信息界面
			Intent intent = new Intent(context, UpdateUserInfo.class);
			startActivityForResult(intent, 11);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
		if (v == llUserName || v == llSex) {
			Intent intent = new Intent(context, ModifyUserinfoActivity.class);
			// The same target screen serves both rows; the "type" extra tells it which field to
			// edit.
			intent.putExtra("type", v == llUserName ? "yhm" : "zsxm");
			startActivityForResult(intent, 11);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
		if (v == llAdvice) {
			Intent intent = new Intent(context, AdviceActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
		if (v == llAbout) {
			Intent intent = new Intent(context, AboutActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
		if (v == llLoginOff) {
			new AlertDialog.Builder(context).setTitle("提示")
					.setMessage("确定注销系统吗?").setNegativeButton("取消", null)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						       // Logging out wipes all "login_user_info" preferences, including
						       // the stored hotline and call number, then returns EXIST_SYSTEM to
						       // the caller and closes this screen.
						       SharedPreferences sp = getSharedPreferences("login_user_info", Context.MODE_PRIVATE);
						       sp.edit().clear().commit();
						       setResult(EXIST_SYSTEM);
								context.finish();
						}
					}).create().show();

		}
		// 工作热线
		if (v == llWorkhotline) {

			Intent itIntent = new Intent(this, MoreHotLineActivity.class);
			startActivityForResult(itIntent, 0x000001);
		}

		if (v == llAddFocus) {

			Intent intent = new Intent(context, MenuListActivity.class);
			startActivity(intent);

			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

		}

		if (v == llRegister) {

			Intent intent = new Intent(context, RegisterActivity.class);
			// Registration counts as done only if that screen returns EXIST_SYSTEM, which triggers
			// a reload in onActivityResult.
			startActivityForResult(intent, 2222);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
		if (v == llConsult) {

			if (loginUser == null || loginUser.getCalltel().equals("")) {
				Toast.makeText(context, "对不起，您还没注册", Toast.LENGTH_LONG).show();
				return;
			}
			Intent intent = new Intent(context, ConsultListActivity.class);
			startActivity(intent);

			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

		}
		if (v == llChangeThem) {

			Intent intent = new Intent(context, ThemListActivity.class);
			startActivityForResult(intent, 0x6);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

		}

	}

	// The hotline screen's result is read back from preferences rather than the Intent, and an
	// empty value keeps the current text. The theme screen's return recreates the activity so the
	// new theme applies. Request code 11 reloads the user panel whatever the result.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 2222 && resultCode == EXIST_SYSTEM) {
			initUserInfo();
		} else if (requestCode == 0x000001) {
			String nums = getSharedPreferences("login_user_info", Context.MODE_PRIVATE)
					.getString("hotline", "");
			if (!nums.equals("")) {
				txt_workhotline.setText(nums);
			}
		} else if (requestCode ==  0x6) {
			this.recreate();
			
		} else if (requestCode == 11) {
			initUserInfo();
			
		}
	}
	
	@SuppressLint("NewApi")
	private void checkVersion()
	{
		// Checks for an update on a new thread. State starts as SERVICE_ERROR, so a failed call or
		// an exception while parsing posts that state unchanged.
		progressBar.setVisibility(View.VISIBLE);
		new Thread()
		{
		public void run()
		{
		int state = SERVICE_ERROR;
		    //调用WebService
		webservice webservice1=new webservice(SettingActivity.this.context);
		String[] para=new String[] {"type","version"};
		String []paravalues=new String[]{"06",version};
		boolean result=webservice1.callFromweb("checkVersion", para, paravalues);
		 if(result){
		try
			     {
			  String oStr=webservice1.getXmlString();
			  ReturnMessage rm=XmlUtil.convertXmlToReturnMessage(oStr);
			  
			  // A result code of "0" means a newer version exists, and the result message then
			  // holds the download URL; any other code means the app is current.
			  if( rm.getResultCode().equals("0"))
			  {
			   
			   downLoadApkUrl = rm.getResultMessage();
			   state=NEW_VERSION;
			   
			  }
			  else
			  {
			   state=NO_VERSION;
			  }
			  
			  
		  
			     }
			     catch(Exception e)
			     {
			      e.printStackTrace();
			      
			     }

		 }
		    Message msg = handler.obtainMessage();
		    Bundle data = new Bundle();   
		    data.putInt("load_state",state );
		    msg.setData(data);
		    handler.sendMessage(msg);
		    
		}
	}.start();

	}
	// Runs on the thread started from the update dialog and downloads whatever URL the last
	// version check stored.
	private Runnable getFileRunnable = new Runnable() {

		@Override
		public void run() {
			getFile(downLoadApkUrl);
		}
	};

	// Absolute path of the last downloaded package.
	private String tempApk = "";

	// Any exception from the download, including a URL that is not a network URL, is turned into a
	// SERVICE_ERROR message so the handler closes the spinner and shows a toast.
	private void getFile(String strPath) {
		try {
			getDataSource(strPath);
		} catch (Exception e) {
			e.printStackTrace();
			// 下载失败：关闭等待框并提示
			Message msg = handler.obtainMessage();
			Bundle data = new Bundle();
			data.putInt("load_state", SERVICE_ERROR);
			msg.setData(data);
			handler.sendMessage(msg);
		}
	}

	private void getDataSource(String strPath) throws Exception {
		// Only http and https style URLs pass URLUtil.isNetworkUrl; an empty URL is rejected as
		// malformed.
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
			SdcardInfo sInfo = new SdcardInfo();

			// The package is always written to the same fixed file name under the path from
			// SdcardInfo, replacing any earlier download.
			File myTempFile = new File(sInfo.getSdcardpath() + "/lxssp.apk");

			tempApk = myTempFile.getAbsolutePath();
			FileOutputStream fos = new FileOutputStream(myTempFile);

			byte buf[] = new byte[128];
			// Copies in 128-byte chunks until read returns -1 at end of stream; a read of 0 also
			// ends the loop.
			do {
				int numread = is.read(buf);

				if (numread <= 0) {

					break;
				}

				fos.write(buf, 0, numread);
			} while (true);

			// Close failures are only logged, so the downloaded file is still opened.
			try {
				if (is != null)
					is.close();
				if (fos != null)
					fos.close();
			} catch (Exception ex) {
				Log.e("huanying", "error: " + ex.getMessage(), ex);
			}
			// Reached only after a complete copy; any exception before this point skips opening
			// the file.
			openFile(myTempFile);
		}
	}

	/**
	 * 安装文件
	 * 
	 * @param f
	 */
	private void openFile(File f) {
		// Closes the download spinner before handing the file to the system viewer.
		if(pd.isShowing())
        {
            pd.cancel();
        }
		Intent intent = new Intent();
		// NEW_TASK is set because this method runs on the download thread, and the viewer is
		// chosen by the MIME type derived from the file name.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		String type = getMIMEType(f);
		intent.setDataAndType(Uri.fromFile(f), type);
		startActivity(intent);
	}

	/**
	 * 获取文件类型
	 * 
	 * @param f
	 * @return
	 */
	private String getMIMEType(File f) {
		String type = "";
		String fName = f.getName();
		// With no dot, lastIndexOf returns -1, so the whole lowercased name becomes the extension
		// and falls into the "*" group.
		String end = fName
				.substring(fName.lastIndexOf(".") + 1, fName.length())
				.toLowerCase();
		if (end.equals("m4a") || end.equals("mp3") || end.equals("mid")
				|| end.equals("xmf") || end.equals("ogg") || end.equals("wav")) {
			type = "audio";
		} else if (end.equals("3gp") || end.equals("mp4")) {
			type = "video";
		} else if (end.equals("jpg") || end.equals("gif") || end.equals("png")
				|| end.equals("jpeg") || end.equals("bmp")) {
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
	

}
