/*
 * Opens 每日一题 against the stub city server with the server's "today" pinned, answers the day's
 * question and checks what the screen shows. Before each test the server is started and cleared,
 * and a phone number is stored under login_user_info, which the answers are kept against. After
 * each test the day is unpinned. open() waits until three options are drawn before a test touches
 * them.
 */
package cn.com.ixvelor.mryt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.ixvelor.stubserver.CityServer;
import cn.com.ixvelor.testsupport.Ui;
import cn.com.ixvelor_suishoupai.R;

import java.time.LocalDate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** 每日一题: stubs/data/daytopics.json hands out question (epoch day mod 4) on each day. */
@RunWith(RobolectricTestRunner.class)
public class DayTopicTest {
	/**
	 * Epoch day 20000 mod 4 = 0 gives a text question; 20002 mod 4 = 2 gives the picture question.
	 */
	static final LocalDate TEXT_DAY = LocalDate.ofEpochDay(20000), PICTURE_DAY = LocalDate.ofEpochDay(20002);

	@Before
	public void server() throws Exception {
		CityServer.start();
		CityServer.reset();
		// commit() writes synchronously, so the number is stored before any activity starts.
		RuntimeEnvironment.getApplication().getSharedPreferences("login_user_info", Context.MODE_PRIVATE)
				.edit().putString("calltel", "13900000001").commit();
	}

	@After
	public void realDay() {
		// Passing null gives the server back the real date, so a pinned day cannot leak into other
		// tests.
		CityServer.setToday(null);
	}

	private DayTopicActivity open(LocalDate day) {
		CityServer.setToday(day);
		DayTopicActivity a = Robolectric.buildActivity(DayTopicActivity.class).setup().get();
		LinearLayout options = (LinearLayout) a.findViewById(R.id.daytopic_options);
		// The options arrive from the server asynchronously; three children mean the question has
		// loaded.
		Ui.waitFor(() -> options.getChildCount() == 3);
		return a;
	}

	static String text(DayTopicActivity a, int id) {
		View v = a.findViewById(id);
		// A hidden view reads as "", so a result not yet shown compares as empty.
		return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : "";
	}

	private void answer(DayTopicActivity a, int option, String result) {
		((LinearLayout) a.findViewById(R.id.daytopic_options)).getChildAt(option).performClick();
		a.findViewById(R.id.daytopic_submit).performClick();
		Ui.waitFor(() -> text(a, R.id.daytopic_result).equals(result));
		// Once the answer is in, the submit button must be hidden.
		assertEquals(View.GONE, a.findViewById(R.id.daytopic_submit).getVisibility());
	}

	@Test
	public void rightAnswerIsRememberedOnReopen() {
		DayTopicActivity a = open(TEXT_DAY);
		assertEquals("生活垃圾中的废电池属于哪一类？", text(a, R.id.daytopic_title));
		assertEquals(TEXT_DAY.toString(), text(a, R.id.daytopic_date));
		answer(a, 1, "回答正确！");

		// Reopening on the same day must show the earlier result without a new answer.
		DayTopicActivity again = open(TEXT_DAY);
		Ui.waitFor(() -> text(again, R.id.daytopic_result).equals("回答正确！"));
		assertEquals(View.GONE, again.findViewById(R.id.daytopic_submit).getVisibility());
	}

	@Test
	public void wrongPictureAnswerShowsTheRightOption() {
		DayTopicActivity a = open(PICTURE_DAY);
		LinearLayout options = (LinearLayout) a.findViewById(R.id.daytopic_options);
		ImageView picture = (ImageView) options.getChildAt(2).findViewById(R.id.daytopic_option_img);
		assertEquals(View.VISIBLE, picture.getVisibility());
		assertNotNull(picture.getDrawable());
		// Option 0 is wrong here. The right answer is named 图3, the third option counted from 1,
		// which is the picture option checked above.
		answer(a, 0, "回答错误，正确答案：图3");
	}

	@Test
	public void submittingWithNothingPickedToasts() {
		DayTopicActivity a = open(TEXT_DAY);
		// Submitting with no option chosen must only toast, leaving the result hidden.
		a.findViewById(R.id.daytopic_submit).performClick();
		assertEquals("请先选择一个答案", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(a, R.id.daytopic_result));
	}
}
