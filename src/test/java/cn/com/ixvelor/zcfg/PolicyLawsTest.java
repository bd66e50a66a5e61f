/*
 * Runs the 政策法规 screens under Robolectric, with CityServer started before each test. The first
 * test opens the first entry of the book list and checks that the detail screen builds an HTML
 * page from the .doc and loads it into the WebView. It then reopens the same entry and checks that
 * the existing page is reused without being rewritten. The second test gives a subdivision whose
 * .doc cannot be downloaded and expects an error toast, the activity finishing and no file left in
 * the download folder. Both tests go through detail(), which builds the activity and waits for a
 * given toast.
 */
package cn.com.ixvelor.zcfg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.ixvelor.stubserver.CityServer;
import cn.com.ixvelor.testsupport.Ui;
import cn.com.ixvelor.tools.SdcardInfo;
import cn.com.ixvelor.zcfg.bean.Ssp_LawsSubdivision;
import cn.com.ixvelor.zcfg.detail.PolicyLawsDetailActivity;
import cn.com.ixvelor_suishoupai.R;

import com.google.gson.Gson;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** 政策法规 against stubs/data/laws.json and the .doc files under stubs/data/doc/flfg. */
@RunWith(RobolectricTestRunner.class)
public class PolicyLawsTest {

	@Before
	public void server() throws Exception {
		CityServer.start();
	}

	/**
	 * Resets ShadowToast first so that a toast from an earlier build cannot end the wait. The wait
	 * then lasts until the latest toast text equals toast.
	 */
	private PolicyLawsDetailActivity detail(Intent intent, String toast) {
		ShadowToast.reset();
		PolicyLawsDetailActivity d = Robolectric.buildActivity(PolicyLawsDetailActivity.class, intent).setup().get();
		Ui.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
		return d;
	}

	@Test
	public void listOpensLawAsHtmlFromTheDocAndReusesItNextTime() throws Exception {
		// Removes any .doc and .html left by an earlier run, so the first open has to download and
		// convert the document.
		new File(SdcardInfo.File_Download, "shirong.doc").delete();
		File html = new File(SdcardInfo.File_Html, "shirong.html");
		html.delete();
		PolicyLawsBook book = Robolectric.buildActivity(PolicyLawsBook.class).setup().get();
		ListView lv = (ListView) book.findViewById(R.id.policylaws_book_listview);
		Ui.waitFor(() -> lv.getAdapter() != null);
		assertEquals(3, lv.getAdapter().getCount());
		TextView first = (TextView) lv.getAdapter().getView(0, null, lv);
		assertEquals("城市市容和环境卫生管理规定", first.getText().toString());
		// Robolectric only records the Intent that the click starts and does not launch it, so the
		// test builds the detail activity itself from that Intent.
		lv.performItemClick(first, 0, 0);
		Intent intent = shadowOf(book).getNextStartedActivity();
		assertEquals(PolicyLawsDetailActivity.class.getName(), intent.getComponent().getClassName());

		PolicyLawsDetailActivity d = detail(intent, "数据加载成功");
		String url = shadowOf((WebView) d.findViewById(R.id.common_attr_view_wb)).getLastLoadedUrl();
		assertEquals("file://" + html.getAbsolutePath(), url);
		String page = new String(Files.readAllBytes(html.toPath()), StandardCharsets.UTF_8);
		assertTrue(page, page.contains("城市市容和环境卫生管理规定") && page.contains("第一条"));

		// Backdates the page. If the second open rewrote it, lastModified would move off
		// 1000000000 and the next assertion would fail, so this shows the cached page is reused.
		html.setLastModified(1000000000L);
		d = detail(intent, "数据加载成功");
		assertEquals(1000000000L, html.lastModified());
		url = shadowOf((WebView) d.findViewById(R.id.common_attr_view_wb)).getLastLoadedUrl();
		assertTrue(url, url.endsWith(html.getAbsolutePath()));
	}

	@Test
	public void failedDownloadToastsAndCloses() {
		// The path flfg/none.doc is one whose download fails, so detail() waits for 数据加载错误 instead
		// of the success toast.
		Bundle bundle = new Bundle();
		bundle.putSerializable("subdivision", new Gson().fromJson(
				"{\"id\":\"9\",\"name\":\"无\",\"path\":\"flfg/none.doc\"}", Ssp_LawsSubdivision.class));
		PolicyLawsDetailActivity d = detail(new Intent().putExtra("bundle", bundle), "数据加载错误");
		assertTrue(d.isFinishing());
		// The failed download leaves no none.doc in the download folder.
		assertTrue(!new File(SdcardInfo.File_Download, "none.doc").exists());
	}
}
