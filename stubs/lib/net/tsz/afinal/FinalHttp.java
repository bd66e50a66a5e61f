// Stand-in for afinal's net.tsz.afinal.FinalHttp (no registry here serves afinal): download(url,
// target, callBack) fetches the URL over HTTP on a background thread into the target file and calls
// the callback on the main thread: onLoading as bytes arrive (at most once a second, and at the end),
// then onSuccess(file). On a failure the partial file is removed and onSuccess is not called.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.tsz.afinal.http.AjaxCallBack;

public class FinalHttp {
	private static final int TIMEOUT = 30000;

	/**
	 * Returns nothing here, while afinal's download returns an HttpHandler that can stop the
	 * transfer.
	 */
	public void download(final String url, final String target, final AjaxCallBack callBack) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				final File file = new File(target);
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(TIMEOUT);
					conn.setReadTimeout(TIMEOUT);
					try {
						if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
							throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
						}
						final long total = conn.getContentLengthLong();
						if (file.getParentFile() != null) {
							file.getParentFile().mkdirs();
						}
						InputStream in = conn.getInputStream();
						OutputStream out = new FileOutputStream(file);
						long current = 0, last = 0;
						try {
							byte[] buf = new byte[8192];
							int n;
							while ((n = in.read(buf)) != -1) {
								out.write(buf, 0, n);
								current += n;
								if (System.currentTimeMillis() - last >= 1000) {
									last = System.currentTimeMillis();
									postLoading(main, callBack, total, current);
								}
							}
						} finally {
							out.close();
							in.close();
						}
						postLoading(main, callBack, total < 0 ? current : total, current);
					} finally {
						conn.disconnect();
					}
					main.post(new Runnable() {
						public void run() {
							callBack.onSuccess(file);
						}
					});
				} catch (IOException e) {
					// A failure is only logged; afinal would report it through the callback's
					// onFailure, which this stub's AjaxCallBack lacks.
					file.delete();
					Log.w("FinalHttp", "download failed: " + url, e);
				}
			}
		}).start();
	}

	private static void postLoading(Handler main, final AjaxCallBack callBack, final long count, final long current) {
		main.post(new Runnable() {
			public void run() {
				callBack.onLoading(count, current);
			}
		});
	}
}
