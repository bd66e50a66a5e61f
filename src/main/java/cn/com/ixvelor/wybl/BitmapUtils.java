/*
 * Downloads an image and decodes it at a reduced power-of-two sample size so that it stays at
 * least the requested size without loading full resolution.
 */
package cn.com.ixvelor.wybl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 按目标尺寸采样解码图片
 */
public class BitmapUtils {

	/**
	 * 下载网络图片并按reqWidth×reqHeight采样解码，失败返回null
	 */
	public static Bitmap decodeSampledBitmapFromWeb(String url, int reqWidth, int reqHeight) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			InputStream is = conn.getInputStream();
			// The whole body is buffered in memory, because it must be decoded twice, once for
			// bounds and once for pixels.
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int len;
			while ((len = is.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			is.close();
			conn.disconnect();
			byte[] data = bos.toByteArray();
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// This pass only fills outWidth and outHeight for calculateInSampleSize.
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
			options.inJustDecodeBounds = false;
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including a bad URL, timeout or read error, gives null; data that
			// cannot be decoded also gives null from decodeByteArray.
			return null;
		}
	}

	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		// Halving goes on only while both sides stay at or above the request: 2048×1536 for
		// 500×500 gives 1024×768, so sample 2, but then 512×384 fails on height, so the result is
		// 2.
		while (options.outWidth / (inSampleSize * 2) >= reqWidth
				&& options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}
}
