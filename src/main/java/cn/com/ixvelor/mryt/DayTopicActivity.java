/*
 * Shows today's question, lets the user pick one option, submits it and shows whether it was
 * right. loadRunnable fetches the question and downloads image options on a worker thread, then
 * handler builds the option rows. If an answer for this phone number and question date is already
 * stored in answerSp, the result appears at once and submitting is hidden. answerRunnable sends
 * the picked option; on success handler stores the returned answer as JSON under the same key.
 * picked is the single selection index shared by the rows, markOptions, the submit button and
 * showResult.
 */
package cn.com.ixvelor.mryt;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixvelor.BaseActivity;
import cn.com.ixvelor.mryt.data.Ssp_DayTopic;
import cn.com.ixvelor.mryt.data.Ssp_DayTopicAnswer;
import cn.com.ixvelor.mryt.data.Ssp_DayTopicOption;
import cn.com.ixvelor.tools.Constants;
import cn.com.ixvelor.webservices.webservice;
import cn.com.ixvelor_suishoupai.R;

import com.google.gson.Gson;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 每日一题：取今天的题目，选一项提交，显示对错；当天答过的直接显示结果
 */
@SuppressLint("HandlerLeak")
public class DayTopicActivity extends BaseActivity {
	private DayTopicActivity context = this;
	private String tel;
	/**
	 * Set by loadRunnable before LOAD_STATE_SUCCESS is posted; everything from showTopic on
	 * assumes it is non-null.
	 */
	private Ssp_DayTopic topic;
	/**
	 * Comes either from the server reply to a submit or from the JSON stored in answerSp.
	 */
	private Ssp_DayTopicAnswer answer;
	/**
	 * Bitmaps of image options keyed by optionid, filled on the worker thread before the rows are
	 * built.
	 */
	private Map<String, Bitmap> optionImages = new HashMap<String, Bitmap>();
	/**
	 * Index into topic.getOptions() and into the rows of llOptions, which are added in the same
	 * order; -1 means nothing is chosen yet.
	 */
	private int picked = -1;
	private LinearLayout llOptions;
	private Button btnSubmit;
	private TextView txtResult;
	/**
	 * Holds one answer JSON string per key built by answerKey.
	 */
	private SharedPreferences answerSp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.daytopic_view);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar);
		((TextView) findViewById(R.id.set_titleTextView)).setText(R.string.mryt_title);
		((ImageButton) findViewById(R.id.set_title_saveButton)).setVisibility(View.GONE);
		((LinearLayout) findViewById(R.id.lefttitlebar)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tel = getSharedPreferences(Constants.LOGIN_USER_INFO, Context.MODE_PRIVATE)
				.getString(Constants.CALLTEL, "");
		answerSp = getSharedPreferences(Constants.MRYT_NOW_USER_IS_ANSOWER, Context.MODE_PRIVATE);
		llOptions = (LinearLayout) findViewById(R.id.daytopic_options);
		txtResult = (TextView) findViewById(R.id.daytopic_result);
		btnSubmit = (Button) findViewById(R.id.daytopic_submit);
		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (picked < 0) {
					Toast.makeText(context, "请先选择一个答案", Toast.LENGTH_SHORT).show();
				} else {
					// Disabled before the request so a second tap cannot submit twice; it is
					// enabled again only when the submit fails.
					btnSubmit.setEnabled(false);
					new Thread(answerRunnable).start();
				}
			}
		});
		new Thread(loadRunnable).start();
	}

	// 记录某用户某天答题结果的键
	private String answerKey() {
		// Joins phone number and question date with an underscore, so a stored answer is found
		// only for the date of the loaded question; it reads topic, so it is used only after a
		// successful load.
		return tel + "_" + topic.getTopicdate();
	}

	private Runnable loadRunnable = new Runnable() {

		@Override
		public void run() {
			int state = Constants.LOAD_STATE_ERROR;
			try {
				webservice client = new webservice(context);
				if (client.callFromwebOther("getDayTopic", new String[] { "tel" },
						new String[] { tel }) && !"nodata".equals(client.getXmlString())) {
					topic = new Gson().fromJson(client.getXmlString(), Ssp_DayTopic.class);
					String doc_url = getString(R.string.doc_url);
					for (Ssp_DayTopicOption option : topic.getOptions()) {
						if (option.getType() == Constants.DAYTOPIC_OPTION_TYPE_IMG) {
							// Image paths are relative to doc_url and are downloaded here, so
							// showTopic can set the bitmaps without network work on the UI thread;
							// a failed download throws and turns the whole load into an error.
							InputStream in = new URL(doc_url + option.getContent()).openStream();
							optionImages.put(option.getOptionid(), BitmapFactory.decodeStream(in));
							in.close();
						}
					}
					state = Constants.LOAD_STATE_SUCCESS;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			handler.sendEmptyMessage(state);
		}
	};

	private Runnable answerRunnable = new Runnable() {

		@Override
		public void run() {
			// Uses 1 and 2 as its own message codes for submit success and failure.
			int state = 2;
			try {
				webservice client = new webservice(context);
				if (client.callFromwebOther("answerDayTopic",
						new String[] { "tel", "topicid", "optionid" },
						new String[] { tel, topic.getId(),
								topic.getOptions().get(picked).getOptionid() })) {
					answer = new Gson().fromJson(client.getXmlString(), Ssp_DayTopicAnswer.class);
					state = 1;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			handler.sendEmptyMessage(state);
		}
	};

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constants.LOAD_STATE_SUCCESS:
				showTopic();
				// A stored answer under the same key replaces the submit step: showResult locks
				// the rows and hides the button.
				String saved = answerSp.getString(answerKey(), null);
				if (saved != null) {
					answer = new Gson().fromJson(saved, Ssp_DayTopicAnswer.class);
					showResult();
				}
				break;
			case Constants.LOAD_STATE_ERROR:
				Toast.makeText(context, "今日题目获取失败", Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 1:// 提交成功
				// Saved before showing the result so that reopening the screen for the same
				// question date finds it.
				answerSp.edit().putString(answerKey(), new Gson().toJson(answer)).commit();
				showResult();
				break;
			case 2:// 提交失败
				btnSubmit.setEnabled(true);
				Toast.makeText(context, "提交失败，请重试", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	private void showTopic() {
		((TextView) findViewById(R.id.daytopic_date)).setText(topic.getTopicdate());
		((TextView) findViewById(R.id.daytopic_title)).setText(topic.getTitle());
		for (int i = 0; i < topic.getOptions().size(); i++) {
			Ssp_DayTopicOption option = topic.getOptions().get(i);
			// Inflated against llOptions without attaching, so the row gets the parent's layout
			// params and is added once, below.
			View row = LayoutInflater.from(context).inflate(R.layout.daytopic_option_item, llOptions, false);
			TextView txt = (TextView) row.findViewById(R.id.daytopic_option_text);
			if (option.getType() == Constants.DAYTOPIC_OPTION_TYPE_IMG) {
				ImageView img = (ImageView) row.findViewById(R.id.daytopic_option_img);
				img.setImageBitmap(optionImages.get(option.getOptionid()));
				img.setVisibility(View.VISIBLE);
				// Image options are labelled by their 1-based position, so the third one reads 图3,
				// and that label is what the wrong-answer text quotes.
				txt.setText("图" + (i + 1));
			} else {
				txt.setText(option.getContent());
			}
			final int index = i;
			row.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					picked = index;
					markOptions();
				}
			});
			llOptions.addView(row);
		}
	}

	private void markOptions() {
		// Checks the radio button of the picked row and clears the rest; colour 0 is fully
		// transparent and removes the highlight.
		for (int i = 0; i < llOptions.getChildCount(); i++) {
			View row = llOptions.getChildAt(i);
			((RadioButton) row.findViewById(R.id.daytopic_option_rb)).setChecked(i == picked);
			row.setBackgroundColor(i == picked ? getResources().getColor(R.color.lists_option_picked) : 0);
		}
	}

	private void showResult() {
		String rightLabel = "";
		// Walks options and rows in parallel, so llOptions must hold exactly one row per option in
		// the same order.
		for (int i = 0; i < topic.getOptions().size(); i++) {
			String optionid = topic.getOptions().get(i).getOptionid();
			View row = llOptions.getChildAt(i);
			row.setClickable(false);
			// Restores the user's choice from the answer, which matters when the answer came from
			// storage and picked is still -1.
			if (optionid.equals(answer.getOptionid())) {
				picked = i;
			}
			if (optionid.equals(answer.getRightoptionid())) {
				// The label is read back from the row text, so a right image option is quoted by
				// its 图 number.
				rightLabel = ((TextView) row.findViewById(R.id.daytopic_option_text)).getText().toString();
			}
		}
		markOptions();
		btnSubmit.setVisibility(View.GONE);
		txtResult.setVisibility(View.VISIBLE);
		if (answer.isRight()) {
			txtResult.setText("回答正确！");
			txtResult.setTextColor(getResources().getColor(R.color.lists_right));
		} else {
			txtResult.setText("回答错误，正确答案：" + rightLabel);
			txtResult.setTextColor(getResources().getColor(R.color.lists_wrong));
		}
	}

}
