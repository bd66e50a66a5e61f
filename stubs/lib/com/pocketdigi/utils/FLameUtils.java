// Stand-in for the pocketdigi FLameUtils wrapper around native LAME (no registry here serves it):
// raw2mp3 encodes a raw 16-bit little-endian signed PCM file to mp3 with jump3r, the Java port of
// LAME. bitrate is in kbit/s.
package com.pocketdigi.utils;

import android.util.Log;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.sound.sampled.AudioFormat;

public class FLameUtils {
	private final int channels;
	private final int sampleRate;
	private final int bitrate;

	public FLameUtils(int channels, int sampleRate, int bitrate) {
		this.channels = channels;
		this.sampleRate = sampleRate;
		this.bitrate = bitrate;
	}

	/** Returns true when dest holds the mp3, false when src could not be read or dest written. */
	public boolean raw2mp3(String src, String dest) {
		AudioFormat format = new AudioFormat(sampleRate, 16, channels, true, false);
		LameEncoder encoder = new LameEncoder(format, bitrate,
				channels == 1 ? LameEncoder.CHANNEL_MODE_MONO : LameEncoder.CHANNEL_MODE_JOINT_STEREO,
				LameEncoder.QUALITY_MIDDLE, false);
		try {
			InputStream in = new BufferedInputStream(new FileInputStream(src));
			OutputStream out = new FileOutputStream(dest);
			try {
				byte[] pcm = new byte[encoder.getPCMBufferSize()];
				byte[] mp3 = new byte[encoder.getMP3BufferSize()];
				int n;
				while ((n = readFully(in, pcm)) > 0) {
					out.write(mp3, 0, encoder.encodeBuffer(pcm, 0, n - n % (2 * channels), mp3));
				}
				out.write(mp3, 0, encoder.encodeFinish(mp3));
			} finally {
				in.close();
				out.close();
			}
			return true;
		} catch (IOException e) {
			Log.w("FLameUtils", "raw2mp3 failed: " + src, e);
			return false;
		} finally {
			encoder.close();
		}
	}

	private static int readFully(InputStream in, byte[] buf) throws IOException {
		int total = 0, n;
		while (total < buf.length && (n = in.read(buf, total, buf.length - total)) != -1) {
			total += n;
		}
		return total;
	}
}
