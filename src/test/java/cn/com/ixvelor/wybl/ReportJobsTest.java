/*
 * Drives the report screen, the my-reports list and the report detail screen through their real
 * activities, with CityServer started and reset before each test and a user logged in. Tests fake
 * the camera result, the audio source, GPS fixes and list clicks. They then wait with Ui.waitFor
 * or settle for background work to post back before checking views, the local database and what
 * the stub server stored. Helpers at the end build fixtures: JPEG and MP3 files, a PCM tone, and
 * reports saved straight to the server through webservice. The detail controller is kept in a
 * field so tearDown can destroy it and stop its reply polling.
 */
package cn.com.ixvelor.wybl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.ixvelor.appcontext.Reportuser;
import cn.com.ixvelor.appcontext.SspApplication;
import cn.com.ixvelor.attatchment.SendFile;
import cn.com.ixvelor.bean.MsgSource;
import cn.com.ixvelor.bean.MsgSourceMedia;
import cn.com.ixvelor.bean.ReportUser;
import cn.com.ixvelor.db.DbAdapter;
import cn.com.ixvelor.stubserver.CityServer;
import cn.com.ixvelor.testsupport.Ui;
import cn.com.ixvelor.tools.XmlUtil;
import cn.com.ixvelor.webservices.webservice;
import cn.com.ixvelor_suishoupai.R;

import com.pocketdigi.utils.FLameUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The report screen (issue 7) and my reports (issue 8), run through the real screens against CityServer. */
@RunWith(RobolectricTestRunner.class)
public class ReportJobsTest {
	/**
	 * Reporter phone used both to log in and to ask the stub server for this reporter's report
	 * ids; login("") replaces it only on the app side.
	 */
	static final String TEL = "13800000001";
	SspApplication app;
	/**
	 * Set only by openDetail; it stays null in tests that never open a detail screen, which
	 * tearDown checks.
	 */
	ActivityController<LsjlInfoActivity> detail;

	@Before
	public void setUp() throws Exception {
		CityServer.start();
		CityServer.reset();
		app = (SspApplication) RuntimeEnvironment.getApplication();
		// Logs in before any test builds an activity.
		login(TEL);
		// the device knows every clip as 2 s long
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(2000, 0));
	}

	@After
	public void tearDown() {
		// Removes the PCM source installed by the recording test so it cannot feed a later test.
		ShadowAudioRecord.clearSource();
		if (detail != null) {
			detail.pause().stop().destroy(); // ends the reply polling
		}
		// Waits for any progress dialog still showing, so a late reply does not land in the next
		// test.
		settle();
	}

	// ---- issue 7: report a problem ----

	@Test
	public void photoIsTakenScaledShownAndDeletedInDeleteMode() throws Exception {
		ReportActivity a = report();
		// takePhoto writes a 1280x960 JPEG; decoding only the bounds afterwards shows the screen
		// rewrote it at 640x480, half of each side.
		File f = takePhoto(a);
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(f.getPath(), o);
		assertEquals(640, o.outWidth);
		assertEquals(480, o.outHeight);
		GridView grid = a.findViewById(R.id.gridview);
		// With one photo taken, cell 0 holds that photo; its ImageView is found by the photo's
		// file name used as a tag.
		View cell = grid.getAdapter().getView(0, null, grid);
		assertNotNull(((ImageView) cell.findViewWithTag(f.getName())).getDrawable());
		// A long click switches the grid into delete mode, after which a freshly built cell has
		// two children.
		grid.getOnItemLongClickListener().onItemLongClick(grid, cell, 0, 0);
		assertEquals(2, ((ViewGroup) grid.getAdapter().getView(0, null, grid)).getChildCount());
		// In delete mode a tap deletes the photo file instead of opening it, leaving only the
		// single cell takePhoto taps to shoot.
		click(grid, 0);
		assertFalse(f.exists());
		assertEquals(1, grid.getCount());
	}

	@Test
	public void cameraNeedsStorage() {
		ReportActivity a = report();
		// Cleared after the screen is built, so only the tap sees a missing storage card; cell 0
		// is the camera cell while no photo exists.
		SspApplication.hadstoragecard = false;
		GridView grid = a.findViewById(R.id.gridview);
		click(grid, 0);
		assertEquals("存储卡不存在，无法拍照", ShadowToast.getTextOfLatestToast());
		// No camera intent may be started when storage is missing.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void voiceIsRecordedAsMp3RowAndCountedOnReportScreen() throws Exception {
		ReportActivity a = report();
		// Opens the recorder for a result; the test builds LuyinActivity itself from that intent.
		a.findViewById(R.id.luyinline).performClick();
		Intent it = shadowOf(a).getNextStartedActivityForResult().intent;
		LuyinActivity l = Robolectric.buildActivity(LuyinActivity.class, it).setup().get();
		// 1500 ms of tone is 1500 * 32 = 48000 bytes.
		final byte[] pcm = tone(1500);
		// The fake source feeds the tone and, once it is used up, copies nothing but still reports
		// a full read, so recording never stalls.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			int pos;

			@Override
			public int readInByteArray(byte[] buf, int off, int size, boolean blocking) {
				// Paces reads in real time, so the recorded length follows how long the button is
				// held; a 640 byte read sleeps 20 ms.
				sleep(size / 32); // 16 kHz mono 16 bit: 32 bytes a millisecond
				int n = Math.max(0, Math.min(size, pcm.length - pos));
				System.arraycopy(pcm, pos, buf, off, n);
				pos += n;
				return size;
			}
		});
		RecordButton button = l.findViewById(R.id.recordvoice);
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// Holding for 1.6 s gives the label 1″, so the row shows whole seconds.
		sleep(1600);
		button.dispatchTouchEvent(MotionEvent.obtain(0, 1600, MotionEvent.ACTION_UP, 10, 10, 0));
		LinearLayout line = l.findViewById(R.id.voiceline);
		// Waits for the row instead of asserting at once, since it appears only after the main
		// looper has run.
		Ui.waitFor(() -> line.getChildCount() == 1);
		MyLinearLayout row = (MyLinearLayout) line.getChildAt(0);
		assertEquals("1″", row.getMyTextView().getText().toString());
		File mp3 = new File(row.getMyTextView().getMbBean().getPath());
		// The MP3 must sit in File_Voice and be over 1000 bytes, and no .pcm file may remain
		// beside it.
		assertTrue(mp3.getPath(), mp3.getParent().equals(app.File_Voice) && mp3.getName().endsWith(".mp3") && mp3.length() > 1000);
		assertEquals(0, new File(app.File_Voice).list((d, n) -> n.endsWith(".pcm")).length);
		l.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(l).getResultCode());
		// Hands the recorder's result back to the report screen, as the system would.
		shadowOf(a).receiveResult(it, Activity.RESULT_OK, shadowOf(l).getResultIntent());
		TextView count = a.findViewById(R.id.voiceiconimg);
		assertEquals(View.VISIBLE, count.getVisibility());
		assertEquals("1", count.getText().toString());
	}

	@Test
	public void voiceRowPlaysAndLongPressThenTapDeletesIt() throws Exception {
		// A 2 s tone encoded to MP3, so the row reads 2″.
		File mp3 = mp3(new File(app.File_Voice, "v1.mp3"));
		MediafileBean mb = new MediafileBean();
		mb.setPath(mp3.getPath());
		mb.setFilelength("2000");
		MediafileBean bad = new MediafileBean();
		bad.setPath(new File(app.File_Voice, "broken.mp3").getPath());
		bad.setFilelength("2000");
		// Makes the player throw IOException when it is given broken.mp3.
		ShadowMediaPlayer.addException(DataSource.toDataSource(bad.getPath()), new IOException("unreadable"));
		android.os.Bundle bl = new android.os.Bundle();
		bl.putSerializable("voice", new ArrayList<MediafileBean>(Arrays.asList(mb, bad)));
		LuyinActivity l = Robolectric.buildActivity(LuyinActivity.class,
				new Intent(app, LuyinActivity.class).putExtra("bundle", bl)).setup().get();
		LinearLayout line = l.findViewById(R.id.voiceline);
		MyLinearLayout row = (MyLinearLayout) line.getChildAt(0);
		assertEquals("2″", row.getMyTextView().getText().toString());
		line.getChildAt(1).performClick(); // a clip that cannot be played leaves the next one playable
		// upprogress false means no playback progress is running.
		assertFalse(ReflectionHelpers.<Boolean>getField(l, "upprogress"));
		row.performClick();
		assertTrue(ReflectionHelpers.<Boolean>getField(l, "upprogress"));
		// 2500 ms is past the 2000 ms every clip reports, so playback completes and the progress
		// stops.
		Ui.advance(2500);
		assertFalse(ReflectionHelpers.<Boolean>getField(l, "upprogress"));
		// A long press shows the delete icon; the next tap then deletes the file and the row
		// instead of playing.
		row.performLongClick();
		assertEquals(View.VISIBLE, row.getDelimgviewImageView().getVisibility());
		row.performClick();
		assertEquals(1, line.getChildCount());
		assertFalse(mp3.exists());
		l.onBackPressed();
		// The clips come in under "voice" and go back under "voicelist"; only the unplayable clip
		// is left.
		List<?> left = (List<?>) shadowOf(l).getResultIntent().getBundleExtra("bundle").getSerializable("voicelist");
		assertEquals(1, left.size());
		assertEquals(bad.getPath(), ((MediafileBean) left.get(0)).getPath());
	}

	@Test
	public void videoListRoundTrip() throws Exception {
		ReportActivity a = report();
		a.findViewById(R.id.lxline).performClick();
		Intent it = shadowOf(a).getNextStartedActivityForResult().intent;
		VideoActivity v = Robolectric.buildActivity(VideoActivity.class, it).setup().get();
		v.findViewById(R.id.recordvideo).performClick();
		Intent cam = shadowOf(v).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, cam.getAction());
		// The camera is told to write to this path in File_Video; the test writes 4096 bytes there
		// in its place.
		File clip = new File(((Uri) cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		assertEquals(app.File_Video, clip.getParent());
		Files.write(clip.toPath(), new byte[4096]);
		shadowOf(v).receiveResult(cam, Activity.RESULT_OK, new Intent());
		LinearLayout line = v.findViewById(R.id.videoline);
		assertEquals(1, line.getChildCount());
		line.getChildAt(0).performClick();
		Intent play = shadowOf(v).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("video/*", play.getType());
		assertEquals(clip.getPath(), play.getData().getPath());
		v.onBackPressed();
		shadowOf(a).receiveResult(it, shadowOf(v).getResultCode(), shadowOf(v).getResultIntent());
		assertEquals("1", ((TextView) a.findViewById(R.id.videoiconimg)).getText().toString());
		// Reopening passes the kept clip list back in, so the new screen starts with one row.
		a.findViewById(R.id.lxline).performClick();
		VideoActivity again = Robolectric.buildActivity(VideoActivity.class,
				shadowOf(a).getNextStartedActivityForResult().intent).setup().get();
		assertEquals(1, ((LinearLayout) again.findViewById(R.id.videoline)).getChildCount());
	}

	@Test
	public void eventTypeIsPickedFromPopup() {
		ReportActivity a = report();
		a.findViewById(R.id.eventline).performClick();
		PopupWindow pop = shadowOf(app).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		ListView list = pop.getContentView().findViewById(R.id.pop_list);
		// The popup offers five event types; picking the first sets the label and closes the
		// popup.
		assertEquals(5, list.getCount());
		click(list, 0);
		assertEquals("井盖丢失", ((TextView) a.findViewById(R.id.eventtypevalues)).getText().toString());
		assertFalse(pop.isShowing());
	}

	@Test
	public void locationIsShownAsNearestAddress() {
		// setGps returns only once the app has taken the fix, so the address lookup uses these
		// coordinates.
		setGps(30.039061, 120.58774);
		ReportActivity a = report();
		a.findViewById(R.id.ll_loaction).performClick();
		TextView tv = a.findViewById(R.id.tv_myloaction);
		// Awaited instead of asserted, because the address shows only after the looper has run.
		Ui.waitFor(() -> "衢州新华路8号".equals(tv.getText().toString()));
	}

	@Test
	public void submitNeedsPhotoThenDescription() throws Exception {
		ReportActivity a = report();
		// With no photo the first check toasts; once a photo exists, the empty description is
		// rejected next.
		a.findViewById(R.id.report).performClick();
		assertEquals("先拍照再上报吧", ShadowToast.getTextOfLatestToast());
		takePhoto(a);
		a.findViewById(R.id.report).performClick();
		assertEquals("写个描述，便于查实问题", ShadowToast.getTextOfLatestToast());
		// Neither rejected attempt reached the server.
		assertTrue(CityServer.reportIds(TEL).isEmpty());
	}

	@Test
	public void submitSendsReportAndPhotoToServerAndClearsForm() throws Exception {
		setGps(30.039061, 120.58774);
		ReportActivity a = report();
		File photo = takePhoto(a);
		EditText desc = a.findViewById(R.id.descet);
		desc.setText("井盖不见了");
		a.findViewById(R.id.report).performClick();
		// Waits for the success toast, then settle waits for the progress dialog to close.
		Ui.waitFor(() -> "上报成功".equals(ShadowToast.getTextOfLatestToast()));
		settle();
		List<String> ids = CityServer.reportIds(TEL);
		assertEquals(1, ids.size());
		MsgSource ms = queryMsg(ids.get(0));
		assertEquals("井盖不见了", ms.getContent());
		// The server stores the latitude as coordinateY.
		assertEquals(30.039061, ms.getCoordinateY().doubleValue(), 1e-6);
		MsgSourceMedia m = (MsgSourceMedia) ms.getMsgSourceMedias().iterator().next();
		assertEquals(photo.getName(), m.getMediaName());
		// A photo is sent with media type "0"; the detail test sends voice with "1".
		assertEquals("0", m.getMediaType());
		// The server's stored copy has the same byte length as the photo on the device.
		assertEquals(photo.length(), CityServer.storedFile(m.getPath()).length());
		// The form is cleared: only the camera cell remains and the description is empty.
		assertEquals(1, ((GridView) a.findViewById(R.id.gridview)).getCount());
		assertEquals("", desc.getText().toString());
	}

	@Test
	public void refusedReportIsKeptLocallyAfterNo() throws Exception {
		login(""); // the server refuses a report without the reporter's phone
		setGps(30.039061, 120.58774);
		ReportActivity a = report();
		File photo = takePhoto(a);
		((EditText) a.findViewById(R.id.descet)).setText("路面塌陷");
		a.findViewById(R.id.report).performClick();
		// Waits for the failure dialog, which appears only after the server's answer is processed.
		Ui.waitFor(() -> "上报失败".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button keeps the report on the device.
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle();
		DbAdapter db = new DbAdapter(app).open();
		// Unsent reports are stored with sendstate '0'; picpath lists each photo path followed by
		// ';'.
		Cursor c = db.getSomedata("select * from t_blinfo where sendstate = '0'");
		assertNotNull(c);
		assertEquals("路面塌陷", c.getString(c.getColumnIndex("desc")));
		assertEquals(photo.getPath() + ";", c.getString(c.getColumnIndex("picpath")));
		c.close();
		db.close();
		// The form is cleared here too, as after a successful send.
		assertEquals(1, ((GridView) a.findViewById(R.id.gridview)).getCount());
	}

	// ---- issue 8: my reports ----

	@Test
	public void myReportsPagesByFooterAndDeletesInDeleteMode() throws Exception {
		// Nine reports on the server: a first page of 7 and a second page of 2.
		for (int i = 1; i <= 9; i++) {
			saveMsg("问题" + i);
		}
		// Index 0 is taken as the newest report, the one later shown first as 问题9.
		String newest = CityServer.reportIds(TEL).get(0);
		DbAdapter db = new DbAdapter(app).open();
		// A local row with the same id, so deleting from the list must also remove it from
		// t_blinfo.
		WyblBean local = new WyblBean();
		local.setId(newest);
		local.setSendstate("1");
		local.setCreatedate(String.valueOf(System.currentTimeMillis()));
		new WyblData(db).saveData(local);
		ReportActivity a = report();
		// The list count is the number of rows plus one for the footer.
		ListView list = myReports(a, 7);
		TextView state = list.getAdapter().getView(0, null, list).findViewById(R.id.righttext);
		assertEquals("待处理", state.getText().toString());
		assertEquals("问题9", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.desc)).getText().toString());
		// The footer belongs to the fragment tagged "lsjl".
		View footer = ((LsjlFragment) a.getSupportFragmentManager().findFragmentByTag("lsjl")).footview;
		footer.performClick();
		Ui.waitFor(() -> list.getAdapter().getCount() == 9 + 1);
		footer.performClick();
		assertEquals("已经加载完毕，没有更多数据", ShadowToast.getTextOfLatestToast());
		// A long click enters delete mode, so the following tap deletes the row instead of opening
		// the detail screen.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.delicon).getVisibility());
		click(list, 0);
		settle();
		assertNull(shadowOf(a).getNextStartedActivity());
		// getSomedata is null here because the local row with that id is gone.
		assertNull(db.getSomedata("select * from t_blinfo where id = '" + newest + "'"));
		db.close();
		// the reload starts again from page 1, and the footer then brings page 2 again
		Ui.waitFor(() -> list.getAdapter().getCount() == 7 + 1);
		footer.performClick();
		Ui.waitFor(() -> list.getAdapter().getCount() == 9 + 1);
	}

	@Test
	public void failedListQueryClosesTheWaitDialog() {
		saveMsg("问题1");
		// The list query fails while the report itself stays stored.
		CityServer.fail("queryMsgByUserId");
		ReportActivity a = report(); // waits until the wait dialog is gone
		a.findViewById(R.id.report_tab_list).performClick();
		settle();
		// Only the footer remains, and settle returning shows the wait dialog was closed.
		assertEquals(0 + 1, ((ListView) a.findViewById(R.id.lslist)).getAdapter().getCount());
	}

	@Test
	public void recycledRowWithoutResultTextShowsNone() {
		HashMap<String, Object> with = new HashMap<String, Object>(), without = new HashMap<String, Object>();
		for (HashMap<String, Object> m : Arrays.asList(with, without)) {
			m.put("lefttext", "2024-03-01");
			m.put("righttext", "待处理");
		}
		with.put("msgresult", "井盖丢失");
		LsjlAdapter ad = new LsjlAdapter(app, new ArrayList<HashMap<String, Object>>(Arrays.asList(with, without)));
		// Builds the row for the item that has a result, then reuses that view for the item
		// without one, whose description must come out empty rather than stale.
		View row = ad.getView(0, null, null);
		assertEquals("", ((TextView) ad.getView(1, row, null).findViewById(R.id.desc)).getText().toString());
	}

	@Test
	public void detailShowsStateDownloadedMediaAndPreview() throws Exception {
		String id = saveMsg("路灯不亮");
		File pic = new File(app.File_Pic, "d1.jpg");
		writeJpeg(pic, 640, 480);
		File mp3 = mp3(new File(app.File_Voice, "d2.mp3"));
		SendFile sf = new SendFile(app);
		// Attaches the photo as media type "0" and the MP3 as "1" to the saved report.
		assertTrue(sf.isSendSuccess(new ArrayList<String>(Arrays.asList(pic.getPath())), id, "0"));
		assertTrue(sf.isSendSuccess(new ArrayList<String>(Arrays.asList(mp3.getPath())), id, "1"));
		// There is only one report, so the list has one row.
		LsjlInfoActivity d = openDetail(1);
		LinearLayout info = d.findViewById(R.id.infoline);
		// Waits until both the image and the voice row have been added after the downloads.
		Ui.waitFor(() -> find(info, MyImageView.class) != null && find(info, MyLinearLayout.class) != null);
		List<String> texts = texts(info);
		assertTrue(texts.toString(), texts.contains("路灯不亮") && texts.contains("您上报的问题待处理中。"));
		// Both media files are downloaded into File_Down under their own names.
		assertTrue(new File(app.File_Down, "d1.jpg").isFile() && new File(app.File_Down, "d2.mp3").isFile());
		assertEquals("2″", find(info, MyLinearLayout.class).getMyTextView().getText().toString());
		MyImageView img = find(info, MyImageView.class);
		img.performClick();
		Intent p = shadowOf(d).getNextStartedActivity();
		assertEquals(previewpic.class.getName(), p.getComponent().getClassName());
		previewpic pv = Robolectric.buildActivity(previewpic.class, p).setup().get();
		BitmapDrawable shown = (BitmapDrawable) ((ImageView) pv.findViewById(R.id.previewimg)).getDrawable();
		// The preview shows the photo at its full 640 pixel width.
		assertEquals(640, shown.getBitmap().getWidth());
	}

	@Test
	public void repliesArePolledUntilDealResult() throws Exception {
		String id = saveMsg("垃圾未清运");
		// The first reply exists before the screen opens; later ones must arrive through polling.
		CityServer.addReply(id, "已转环卫处理");
		LsjlInfoActivity d = openDetail(1);
		LinearLayout info = d.findViewById(R.id.infoline);
		Ui.waitFor(() -> texts(info).contains("已转环卫处理"));
		assertTrue(texts(info).contains("您上报的问题已经受理。"));
		sleep(1100); // replies are dated to the second
		CityServer.addReply(id, "明早清运");
		Ui.waitFor(() -> texts(info).contains("明早清运"));
		// The deal result has no picture, so only its text is expected.
		CityServer.dealMsg(id, "已清运完毕", "");
		Ui.waitFor(() -> texts(info).contains("已清运完毕"));
		// reply false means polling stopped once the deal result arrived.
		assertFalse(ReflectionHelpers.<Boolean>getField(d, "reply"));
	}

	@Test
	public void backBeforeTheDetailLoadedWaitsInsteadOfCrashing() {
		saveMsg("井盖破损");
		CityServer.fail("queryMsg"); // neither the report nor its replies answer
		CityServer.fail("getReply");
		CityServer.fail("getReplys");
		LsjlInfoActivity d = openDetail(1);
		// Back is pressed while the detail is still loading: the screen stays and its wait dialog
		// keeps showing.
		d.findViewById(R.id.lefttitlebar).performClick();
		assertFalse(d.isFinishing());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Closed here, or settle in tearDown would wait out its full 20 seconds on this dialog.
		ShadowDialog.getLatestDialog().dismiss();
	}

	@Test
	public void missingDealPictureLeavesNoEmptyFile() {
		String id = saveMsg("路面破损");
		// The deal result points at a picture the server cannot supply.
		CityServer.dealMsg(id, "已修补", "deal/gone.jpg");
		LsjlInfoActivity d = openDetail(1);
		LinearLayout info = d.findViewById(R.id.infoline);
		Ui.waitFor(() -> find(info, MyImageView.class) != null); // the placeholder, after the download failed
		assertFalse(new File(app.File_Down, "gone.jpg").exists()); // so the next visit fetches it again
	}

	// ---- helpers ----

	void login(String tel) {
		// Sets both the app's user and the stored calltel preference, so an empty tel reaches
		// every place the phone is read.
		app.setLoginUser(new Reportuser("张三", "123456", "男", tel, "zs@example.com"));
		app.getSharedPreferences("login_user_info", 0).edit().putString("calltel", tel).commit();
	}

	ReportActivity report() {
		ReportActivity a = Robolectric.buildActivity(ReportActivity.class).setup().get();
		// Waits out any progress dialog from the screen's start-up load before the test goes on.
		settle();
		return a;
	}

	File takePhoto(ReportActivity a) throws Exception {
		GridView grid = a.findViewById(R.id.gridview);
		int n = grid.getCount();
		// The last cell is the camera cell; with no photos it is cell 0.
		click(grid, n - 1);
		Intent cam = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.getAction());
		File f = new File(((Uri) cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		assertEquals(app.File_Pic, f.getParent());
		// Twice 640x480, so the scaling can be checked.
		writeJpeg(f, 1280, 960);
		shadowOf(a).receiveResult(cam, Activity.RESULT_OK, new Intent());
		// The grid gains a cell only after the photo has been processed on the looper.
		Ui.waitFor(() -> grid.getCount() == n + 1);
		return f;
	}

	ListView myReports(ReportActivity a, int rows) {
		a.findViewById(R.id.report_tab_list).performClick();
		ListView list = a.findViewById(R.id.lslist);
		// rows + 1 counts the footer.
		Ui.waitFor(() -> list.getAdapter().getCount() == rows + 1);
		return list;
	}

	LsjlInfoActivity openDetail(int rows) {
		ReportActivity a = report();
		click(myReports(a, rows), 0);
		Intent it = shadowOf(a).getNextStartedActivityForResult().intent;
		// Keeps the controller so tearDown can pause, stop and destroy it.
		detail = Robolectric.buildActivity(LsjlInfoActivity.class, it).setup();
		return detail.get();
	}

	void setGps(double lat, double lng) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(l);
		// Waits until the app's latitude string equals String.valueOf(lat), for example
		// "30.039061".
		Ui.waitFor(() -> String.valueOf(lat).equals(app.getM_Latitude()));
	}

	String saveMsg(String content) {
		MsgSource ms = new MsgSource();
		ReportUser u = new ReportUser();
		u.setTel(TEL);
		ms.setReportUser(u);
		ms.setType("06");
		ms.setContent(content);
		webservice ws = new webservice(app);
		// Saves straight through the web service with type "06", bypassing the screens, and fails
		// the test if the call fails.
		assertTrue(ws.callFromweb("saveMsg", new String[] { "type", "paramsXML" },
				new String[] { "06", XmlUtil.convertObjectToXml(ms) }));
		// The new report's id is read from the first item of the reply's result body.
		return ((MsgSource) XmlUtil.convertXmlToReturnMessage(ws.getXmlString()).getResultBody().get(0)).getId();
	}

	MsgSource queryMsg(String id) {
		webservice ws = new webservice(app);
		assertTrue(ws.callFromweb("queryMsg", new String[] { "type", "id" }, new String[] { "06", id }));
		return (MsgSource) XmlUtil.convertXmlToReturnMessage(ws.getXmlString()).getResultBody().get(0);
	}

	/** Waits for the list load a shown progress dialog stands for, so no reply lands in the next test. */
	static void settle() {
		// Done once there is no dialog at all or the latest one is hidden.
		Ui.waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
	}

	static void click(AdapterView<?> v, int pos) {
		// Builds a fresh view for the position and passes the position as the id too.
		v.performItemClick(v.getAdapter().getView(pos, null, v), pos, pos);
	}

	static void writeJpeg(File f, int w, int h) throws Exception {
		f.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// A solid colour at quality 90 gives a real, decodable JPEG.
		new Canvas(b).drawColor(Color.rgb(90, 140, 60));
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	static byte[] tone(int ms) {
		// 32 bytes per millisecond: 16 kHz mono 16 bit, so 1500 ms gives 48000 bytes and 24000
		// samples.
		byte[] b = new byte[ms * 32];
		for (int i = 0; i < b.length / 2; i++) {
			// A 440 Hz sine at amplitude 8000, stored low byte first.
			short s = (short) (8000 * Math.sin(i * 2 * Math.PI * 440 / 16000));
			b[2 * i] = (byte) s;
			b[2 * i + 1] = (byte) (s >> 8);
		}
		return b;
	}

	static File mp3(File mp3) throws Exception {
		mp3.getParentFile().mkdirs();
		// The temporary PCM file goes in the MP3's folder and is deleted after encoding.
		File pcm = new File(mp3.getParent(), "tone.pcm");
		Files.write(pcm.toPath(), tone(2000));
		new FLameUtils(1, 16000, 96).raw2mp3(pcm.getPath(), mp3.getPath());
		pcm.delete();
		return mp3;
	}

	/**
	 * Searches depth-first, including v itself, and returns the first match in child order, or
	 * null if there is none.
	 */
	static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), type);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/**
	 * Collects the text of every TextView under v in layout order; EditText and Button count too,
	 * since they are TextViews.
	 */
	static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		if (v instanceof TextView) {
			out.add(((TextView) v).getText().toString());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return out;
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// An interrupt fails the test instead of being swallowed.
			throw new AssertionError(e);
		}
	}
}
