/*
 * Feedback form. On submit, the trimmed text and the phone number from login_user_info go to the
 * saveAdvice web service on a worker thread. The outcome comes back through a Handler on the main
 * thread, which restores the UI and then either closes the page or shows an error. The submit
 * button stays disabled until that reply, so repeated taps cannot start a second call.
 */
package cn.com.ixvelor.gengduo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import cn.com.ixvelor.webservices.webservice;
import cn.com.ixvelor_suishoupai.R;

/**
 * 意见反馈：内容连同用户手机号提交给服务端
 */
@SuppressLint("HandlerLeak")
public class AdviceActivity extends BaseActivity {
	private AdviceActivity context = this;
	private TextView txtTitle;
	private LinearLayout llBack;
	private ImageButton imbMenu;
	private ProgressBar progressBar;
	private EditText edtContent;
	private Button btnSubmit;
	/**
	 * Empty when no phone number is stored; it is sent exactly as read.
	 */
	private String tel = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.advice_view);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);

		tel = getSharedPreferences("login_user_info", Context.MODE_PRIVATE)
				.getString("calltel", "");
		txtTitle = (TextView) findViewById(R.id.set_titleTextView);
		llBack = (LinearLayout) findViewById(R.id.lefttitlebar);
		imbMenu = (ImageButton) findViewById(R.id.set_title_saveButton);
		progressBar = (ProgressBar) findViewById(R.id.refresh_title_progressbar);
		txtTitle.setText(R.string.advice_title);
		imbMenu.setVisibility(View.GONE);
		llBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		});
		edtContent = (EditText) findViewById(R.id.advice_content);
		btnSubmit = (Button) findViewById(R.id.advice_submit);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String content = edtContent.getText().toString().trim();
				// Input made only of whitespace trims to empty and is rejected before any network
				// work.
				if (content.equals("")) {
					Toast.makeText(context, "请输入您的意见或建议", Toast.LENGTH_SHORT).show();
					return;
				}
				btnSubmit.setEnabled(false);
				progressBar.setVisibility(View.VISIBLE);
				new Thread() {
					@Override
					public void run() {
						// Runs on the worker thread and never touches views; the outcome goes to
						// handler only as a Message.
						webservice ws = new webservice(context);
						boolean result = ws.callFromwebOther("saveAdvice", new String[] {
								"tel", "content" }, new String[] { tel, content });
						Message msg = handler.obtainMessage();
						Bundle data = new Bundle();
						// Success needs both a true return and a reply text of exactly "success".
						// Anything else maps to 10103, e.g. a true call that replied "fail".
						data.putInt("load_state", result && ws.getXmlString().equals("success") ? 1001 : 10103);
						msg.setData(data);
						handler.sendMessage(msg);
					}
				}.start();
			}
		});
	}

	/**
	 * Created during construction on the main thread, so handleMessage runs there and may update
	 * views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressBar.setVisibility(View.GONE);
			btnSubmit.setEnabled(true);
			// 1001 is the only code treated as success; the page then closes with the same slide
			// animation as the back button.
			if (msg.getData().getInt("load_state") == 1001) {
				Toast.makeText(context, "提交成功，感谢您的宝贵意见", Toast.LENGTH_SHORT).show();
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			} else {
				Toast.makeText(context, "提交失败，请稍后再试", Toast.LENGTH_SHORT).show();
			}
		}
	};
}
