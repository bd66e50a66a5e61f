/*
 * Shows one law or regulation, passed in through the launching Intent, as HTML in a WebView. On
 * create, a background thread finds or downloads the document file into the download folder.
 * Unless an HTML copy already exists, it converts the file with Office2Html, and it stores the
 * result in htmlpath. Worker threads never touch views; they post a Bundle whose "load_state"
 * tells the handler to load htmlpath, to close the screen, or (state 4) to fetch an HTML file
 * whose server path came from the getLawHtml web service.
 */
package cn.com.ixvelor.zcfg.detail;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixvelor.BaseActivity;
import cn.com.ixvelor.tools.Constants;
import cn.com.ixvelor.tools.Gongju;
import cn.com.ixvelor.tools.Office2Html;
import cn.com.ixvelor.tools.SdcardInfo;
import cn.com.ixvelor.webservices.webservice;
import cn.com.ixvelor.zcfg.bean.Ssp_LawsSubdivision;
import cn.com.ixvelor_suishoupai.R;

import java.io.File;

/**
 * The lint warning is silenced for the anonymous Handler field, which holds this activity while
 * worker threads can still post to it.
 */
@SuppressLint("HandlerLeak")
public class PolicyLawsDetailActivity extends BaseActivity {

	private ImageButton imbMenu;

	private ProgressBar refreshProgressBar;

	private TextView txtTitle;

	private LinearLayout llBack;

	private Intent itIntent;

	/**
	 * Worker started by beginLoadData, kept so that a later call can interrupt the previous run
	 * before starting a new one.
	 */
	private Thread dataThread;

	private String lawid = "";// 记录当前法律法规id

	private Ssp_LawsSubdivision sublaws;

	private WebView viewWV;

	private String htmlpath;

	private File docfile;

	/**
	 * Name of the HTML copy, which is the document name with its last extension replaced by .html;
	 * downHtmlFile sets it and loadHtml uses it as the download target.
	 */
	String nameString = "";

	/**
	 * Web service base path, prefixed to the law path in downHtmlFile and to the returned relative
	 * path in the handler.
	 */
	String url = "";

	String loadHtmlPath = "";

	String returnPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, and setFeatureInt after it, for the
		// custom title bar layout to apply.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.policylaws_detail_view);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar);

		url = getString(R.string.sspwebservice_flfgpath);
		viewWV = (WebView) findViewById(R.id.common_attr_view_wb);
		// 设置视图可缩放
		viewWV.getSettings().setBuiltInZoomControls(true);
		viewWV.getSettings().setUseWideViewPort(true);
		viewWV.getSettings().setSupportZoom(true);
		itIntent = getIntent();
		// The caller must put a Bundle under "bundle" that holds the Ssp_LawsSubdivision under
		// "subdivision"; lawid is read from it right away.
		sublaws = (Ssp_LawsSubdivision) itIntent.getBundleExtra("bundle")
				.getSerializable("subdivision");
		lawid = sublaws.getId();
		initUI();
		beginLoadData();

	}

	private void initUI() {
		txtTitle = (TextView) findViewById(R.id.set_titleTextView);
		llBack = (LinearLayout) findViewById(R.id.lefttitlebar);
		imbMenu = (ImageButton) findViewById(R.id.set_title_saveButton);
		refreshProgressBar = (ProgressBar) findViewById(R.id.refresh_title_progressbar);

		txtTitle.setText(R.string.zcfg_title);

		llBack.setOnClickListener(btnBackClickListener);
		imbMenu.setVisibility(View.GONE);
	}

	private OnClickListener btnBackClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * Runs off the UI thread and reports only through the handler: LOAD_STATE_SUCCESS means the HTML
	 * path is ready, LOAD_STATE_ERROR means failure.
	 */
	private Runnable runnableData = new Runnable() {

		@Override
		public void run() {
			if (downFile()) {
				Message msg = handler.obtainMessage();
				Bundle bundle = new Bundle();
				bundle.putInt("load_state", Constants.LOAD_STATE_SUCCESS);
				msg.setData(bundle);
				handler.sendMessage(msg);
			} else {
				Message msg = handler.obtainMessage();
				Bundle bundle = new Bundle();
				bundle.putInt("load_state", Constants.LOAD_STATE_ERROR);
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		}
	};

	private void beginLoadData() {
		if (sublaws != null) {
			refreshProgressBar.setVisibility(View.VISIBLE);
			// Any earlier worker is interrupted and dropped, so dataThread refers only to the
			// newest thread.
			if (dataThread != null) {
				Thread moribund = dataThread;
				dataThread = null;
				moribund.interrupt();
			}
			dataThread = new Thread(runnableData);
			dataThread.start();
		} else {
			Toast.makeText(this, "法律法规获取失败", Toast.LENGTH_SHORT).show();
		}
	}

	private boolean downFile() {
		boolean isdown = false;
		// This local url hides the field, so documents come from the doc_url base rather than the
		// web service path.
		String url = getString(R.string.doc_url);
		String urlpicpath = url + sublaws.getPath();

		// Keeps the text after the last slash, so "/laws/abc.doc" gives "abc.doc"; a path with no
		// slash gives the whole string, because lastIndexOf returns -1.
		String fileName = sublaws.getPath().substring(
				sublaws.getPath().lastIndexOf("/") + 1,
				sublaws.getPath().length());
		File docfile = new File(SdcardInfo.File_Download + "/" + fileName);
		if (docfile.exists()) {
			try {
				String docstr = docfile.getName();
				// The HTML name is cut at the first dot, so "abc.doc" maps to "abc.html" and
				// "a.b.doc" to "a.html". A name with no dot makes substring throw, and the catch
				// turns that into a false result.
				File htmlFile = new File(SdcardInfo.File_Html + "/"
						+ docstr.substring(0, docstr.indexOf(".")) + ".html");
				if (!htmlFile.exists()) {
					Office2Html office = new Office2Html(
							docfile.getAbsolutePath());
					htmlpath = office.read();
				} else {
					htmlpath = "file:///" + htmlFile.getAbsolutePath();
				}
				isdown = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				Gongju gongju = new Gongju();
				int result = gongju.downFile(urlpicpath,
						SdcardInfo.File_Download + "/", fileName);
				// Result 0 means the download finished, and the new file is converted like a
				// cached one. Result 1 also counts as success but leaves htmlpath unchanged, and
				// any other value returns false.
				if (result == 0) {
					String docstr = docfile.getName();
					File htmlFile = new File(SdcardInfo.File_Html + "/"
							+ docstr.substring(0, docstr.indexOf(".")) + ".html");
					if (!htmlFile.exists()) {
						Office2Html office = new Office2Html(
								docfile.getAbsolutePath());
						htmlpath = office.read();
					} else {
						htmlpath = "file:///" + htmlFile.getAbsolutePath();
					}
					isdown = true;
				} else if (result == 1) {
					isdown = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return isdown;
	}

	/**
	 * Uses a server-made HTML copy instead of converting locally. A copy already in the download
	 * folder is loaded at once; otherwise getHtml asks the service for its path. Here the name is
	 * cut at the last dot, so "a.b.doc" gives "a.b.html".
	 */
	private void downHtmlFile() {
		String urlString = url + sublaws.getPath();
		String fileName = sublaws.getPath().substring(
				sublaws.getPath().lastIndexOf("/") + 1,
				sublaws.getPath().length());

		nameString = fileName.substring(0, fileName.lastIndexOf(".")) + ".html";
		docfile = new File(SdcardInfo.File_Download + "/" + nameString);
		if (docfile.exists()) {
			viewWV.loadUrl("file://" + SdcardInfo.File_Download + "/"
					+ nameString);
		} else {
			getHtml();
		}

	}

	private void getHtml() {
		new Thread() {
			@Override
			public void run() {
				// 提交服务
				webservice webservice = new webservice(
						PolicyLawsDetailActivity.this);
				// Sends lawid as the only "lawid" parameter; on success the service's reply string
				// is passed on as a path relative to url.
				boolean flag = webservice.callFromwebOther("getLawHtml",
						new String[] { "lawid" }, new String[] { lawid });

				if (flag == true) {
					String s = webservice.getXmlString();
					Message msg = handler.obtainMessage();
					Bundle bundle = new Bundle();
					// State 4 chains into the handler's fetch step, which then starts loadHtml.
					bundle.putInt("load_state", 4);
					bundle.putString("returnpath", s);
					msg.setData(bundle);
					handler.sendMessage(msg);
					System.out.println(s);

				} else {
					Message msg = handler.obtainMessage();
					Bundle bundle = new Bundle();
					bundle.putInt("load_state", Constants.LOAD_STATE_ERROR);
					msg.setData(bundle);
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	private void loadHtml() {
		new Thread() {
			@Override
			public void run() {
				Gongju gongju = new Gongju();
				// Downloads from loadHtmlPath, which the handler sets just before starting this
				// thread, into the download folder under nameString.
				int result = gongju.downFile(loadHtmlPath,
						SdcardInfo.File_Download + "/", nameString);
				if (result == 0) {
					Message msg = handler.obtainMessage();
					Bundle bundle = new Bundle();
					bundle.putInt("load_state", Constants.LOAD_STATE_SUCCESS);
					bundle.putString("htmlsdpath", "file://"
							+ SdcardInfo.File_Download + "/" + nameString);
					msg.setData(bundle);
					handler.sendMessage(msg);
				} else {
					Message msg = handler.obtainMessage();
					Bundle bundle = new Bundle();
					bundle.putInt("load_state", Constants.LOAD_STATE_ERROR);
					msg.setData(bundle);
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The progress bar is hidden for every message, including state 4, after which
			// loadHtml is still running.
			refreshProgressBar.setVisibility(View.GONE);
			int state = msg.getData().getInt("load_state");
			switch (state) {
			case Constants.LOAD_STATE_SUCCESS:
				Toast.makeText(PolicyLawsDetailActivity.this, "数据加载成功",
						Toast.LENGTH_SHORT).show();
				viewWV.loadUrl(htmlpath);
				break;
			case Constants.LOAD_STATE_ERROR:
				Toast.makeText(PolicyLawsDetailActivity.this, "数据加载错误",
						Toast.LENGTH_SHORT).show();
				// On error the screen is closed rather than left showing an empty WebView.
				finish();
				break;
			case 4:
				returnPath = msg.getData().getString("returnpath");
				// Builds the full address by prefixing the web service base url to the relative
				// path returned by getHtml.
				loadHtmlPath = url + returnPath;
				loadHtml();
				break;
			}
		}

	};

	/**
	 * Builds an implicit VIEW Intent that asks another app to open a local file as
	 * application/msword. FLAG_ACTIVITY_NEW_TASK lets the Intent be started from a context that is
	 * not an Activity.
	 */
	public static Intent getWordFileIntent(String param) {
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri = Uri.fromFile(new File(param));
		intent.setDataAndType(uri, "application/msword");
		return intent;
	}

}
