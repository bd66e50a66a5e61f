/*
 * Push-to-talk button: pressing creates an AudioRecord and starts a background thread that copies
 * raw PCM into a new timestamped .pcm file; releasing stops the thread, frees the recorder and
 * hands the file and the duration to the listener. The recording flag is shared between the UI
 * thread and the writer thread, and start and finish must alternate, which the flag's guards
 * enforce.
 */
package cn.com.ixvelor.wybl;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import cn.com.ixvelor.appcontext.SspApplication;
import cn.com.ixvelor.tools.Gongju;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 按住录音，松开结束：以16kHz单声道16位PCM录入File_Voice下的.pcm文件，
 * 结束时回调onFinishedRecord(文件, 毫秒数)
 */
public class RecordButton extends Button {
	private static final int SAMPLE_RATE = 16000;
	private OnFinishedRecordListener finishedListener;
	private AudioRecord audioRecord;
	private Thread recordThread;
	/**
	 * Volatile so that the writer thread sees the UI thread clear the flag and leaves its loop.
	 */
	private volatile boolean recording = false;
	private File tempFile;
	private long startTime;

	public interface OnFinishedRecordListener {
		public void onFinishedRecord(File tempFile, long recordtime);
	}

	public RecordButton(Context context) {
		super(context);
		setText("按住录音");
	}

	public RecordButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText("按住录音");
	}

	public void setOnFinishedRecordListener(OnFinishedRecordListener listener) {
		finishedListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startRecording();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			finishRecording();
			break;
		}
		// Returning true for every event keeps the up and cancel events coming after the down.
		return true;
	}

	private void startRecording() {
		// A second down while recording is ignored, so only one recorder and one thread exist at a
		// time.
		if (recording) {
			return;
		}
		int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		File dir = new File(SspApplication.getInstance().File_Voice);
		dir.mkdirs();
		tempFile = new File(dir, Gongju.file_name() + ".pcm");
		final byte[] buffer = new byte[bufferSize];
		// Set before the thread starts, so its loop runs from the first pass.
		recording = true;
		audioRecord.startRecording();
		startTime = System.currentTimeMillis();
		setText("松开结束");
		recordThread = new Thread() {
			public void run() {
				try {
					FileOutputStream out = new FileOutputStream(tempFile);
					while (recording) {
						// The data is raw 16-bit mono at 16 kHz with no header, so one second
						// takes 16000 × 2 = 32000 bytes.
						int read = audioRecord.read(buffer, 0, buffer.length);
						if (read > 0) {
							out.write(buffer, 0, read);
						}
					}
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		recordThread.start();
	}

	private void finishRecording() {
		// An up or cancel with no recording running does nothing.
		if (!recording) {
			return;
		}
		recording = false;
		// The duration is measured before the join, so waiting for the thread is not counted.
		long recordtime = System.currentTimeMillis() - startTime;
		try {
			// Waiting for the thread ensures the file is closed and complete, and that the thread
			// no longer reads from audioRecord before it is stopped and released.
			recordThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		audioRecord.stop();
		audioRecord.release();
		audioRecord = null;
		setText("按住录音");
		if (finishedListener != null) {
			// The listener runs on the UI thread, after the file is complete.
			finishedListener.onFinishedRecord(tempFile, recordtime);
		}
	}
}
