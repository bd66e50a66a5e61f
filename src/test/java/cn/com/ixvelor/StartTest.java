/*
 * Starts the stub backend, lets Robolectric bring up the Application declared in the manifest, and
 * launches whatever activity the launcher intent names, as a device would. It then walks the
 * visible view tree to print every text and EditText hint. Next it draws the decor view into a
 * bitmap saved as a PNG. Finally it requires the login text to appear somewhere on screen. The
 * native graphics mode is what gives the drawn picture real pixels.
 */
package cn.com.ixvelor;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;


import cn.com.ixvelor.appcontext.SspApplication;
import cn.com.ixvelor.stubserver.CityServer;
import cn.com.ixvelor.testsupport.Ui;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The program's start: the backend replacement, then the app as Android starts it (the manifest's
 * Application, then the launcher intent). Prints the first screen's texts and writes its picture to
 * target/start-screen.png (or -Dstart.png=FILE).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	@Test
	public void launcherShowsWelcomeScreen() throws Exception {
		// Started before the activity is built, so any call made during start-up reaches the stub.
		CityServer.start();
		Context context = RuntimeEnvironment.getApplication();
		assertTrue(context instanceof SspApplication);
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertNotNull(launch);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		Ui.waitFor(() -> true);
		View root = activity.getWindow().getDecorView();
		List<String> texts = new ArrayList<String>();
		collect(root, texts);
		System.out.println("First screen (" + launcher.getSimpleName() + "):");
		for (String t : texts) {
			System.out.println("  " + t);
		}
		// Sized from the decor view as it stands after setup().
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// Uses the default path unless -Dstart.png is given; the mkdirs call below creates any
		// missing parent folders.
		File png = new File(System.getProperty("start.png", "target/start-screen.png"));
		png.getAbsoluteFile().getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Picture: " + png.getAbsolutePath());
		assertTrue(texts.toString(), texts.toString().contains("登录"));
	}

	private static void collect(View view, List<String> texts) {
		// GONE and INVISIBLE views are skipped together with their whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			String kind = view.getClass().getSimpleName();
			// Empty TextViews are left out, except an EditText, whose hint is printed instead.
			if (tv.getText().length() > 0) {
				texts.add(kind + ": " + tv.getText());
			} else if (view instanceof EditText && tv.getHint() != null) {
				texts.add(kind + " (hint): " + tv.getHint());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}
}
