/*
 * Records voice clips, converts each one to MP3 in the background, shows the clips as rows that
 * can be played or deleted, and hands the list back to the screen that opened it. A RecordButton
 * callback starts RecordWorkerTask, which calls chang2mp3 and then adds a row through
 * addLuyinLayout. addLuyinLayout also appends the clip to voicelist, and the same list gets the
 * clips passed in at startup. Playback shares mPlayer, upprogress, aDrawable and
 * startanimImageView with mHandle, which stops the animation and releases the player when a clip
 * ends. returnList puts voicelist into the result.
 */
package cn.com.ixvelor.wybl;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixvelor.BaseActivity;
import cn.com.ixvelor_suishoupai.R;

import com.pocketdigi.utils.FLameUtils;

import java.io.File;
import java.util.ArrayList;

public class LuyinActivity extends BaseActivity {
	private LinearLayout backLinearLayout;
	private TextView titletv;
	private RecordButton mRecordButton = null;
	private ProgressDialog pd;
	private Intent itIntent;
	private LinearLayout voiceline;
	/**
	 * Path of the latest MP3, written by RecordWorkerTask.doInBackground and read in its
	 * onPostExecute.
	 */
	private String voicefle;
	/**
	 * Holds one bean per row, in the order the rows were added; a row's bean is removed when the
	 * row is deleted, and returnList sends the list back as the result.
	 */
	private ArrayList<MediafileBean> voicelist;
	private ProgressDialog ps;
	private AnimationDrawable aDrawable;
	private ImageView startanimImageView;
	/**
	 * True while a clip plays; the click handler starts playback only when this is false, so at
	 * most one clip plays at a time.
	 */
	private Boolean upprogress = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.voice);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		titletv=(TextView) findViewById(R.id.set_titleTextView);
		titletv.setText("按住录音");
		itIntent=this.getIntent();
		// Not cancelable, so it stays up until onPostExecute cancels it after the conversion.
		pd=new ProgressDialog(this,ProgressDialog.STYLE_SPINNER);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("录音处理中...");
		pd.setCancelable(false);
		backLinearLayout=(LinearLayout) findViewById(R.id.lefttitlebar);
		backLinearLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				returnList();
			}
		});
		voicelist=new ArrayList<MediafileBean>();
		voiceline=(LinearLayout) findViewById(R.id.voiceline);
		mRecordButton=(RecordButton) findViewById(R.id.recordvoice);
		mRecordButton.setOnFinishedRecordListener(new RecordButton.OnFinishedRecordListener() {
			
			@Override
			public void onFinishedRecord(File tempFile, long recordtime) {
				// recordtime is in milliseconds, because addLuyinLayout divides it by 1000 to show
				// seconds; both values travel to the task as strings.
				if (tempFile.exists()) {
					pd.show();
					RecordWorkerTask task=new RecordWorkerTask();
					task.execute(new String[]{tempFile.getAbsolutePath(),String.valueOf(recordtime)});
				}
			}
		});
		// The caller must supply a bundle extra named "bundle", because its value is read here
		// without a null check; the "voice" list inside it may be null.
		Bundle bundle = itIntent.getBundleExtra("bundle");
		ArrayList<MediafileBean> pathlist = (ArrayList<MediafileBean>) bundle.getSerializable("voice");
		addLinearLayout(pathlist);
		ps=new ProgressDialog(this);
		ps.setMessage("数据加载中，请稍候");
		ps.setCanceledOnTouchOutside(false);
	}
	/**
	 * 动态添加录音容器
	 * @param pathlist，文件列表
	 */
	private void addLinearLayout(ArrayList<MediafileBean> pathlist) {

		// A null list or null entries are skipped; each remaining clip goes through addLuyinLayout
		// and so is also added to voicelist.
		if (pathlist!=null) {
			for (MediafileBean pathname : pathlist) {
				if (pathname!=null) {
					voiceline.addView(addLuyinLayout(pathname.getPath(),pathname.getFilelength()));
				}
			}	
		}
	}
	private MediaPlayer mPlayer;
	/**
	 * Each message carries a "type" int. Type 0 means playback ended: it stops the animation,
	 * resets the icon, releases the player and clears upprogress. Type 1 is a progress tick. Any
	 * message first cancels ps if it is showing.
	 */
	private Handler mHandle = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (ps.isShowing()) {
				ps.cancel();
			}
			int type = msg.getData().getInt("type");
			switch(type){
				case 0:
					aDrawable.stop();
					startanimImageView.setImageResource(R.drawable.bottle_receiver_voice_node_playing003);
					// 保证只释放一次    
	                if (mPlayer != null) {
	                    mPlayer.stop();
	                    mPlayer.release();
	                    mPlayer = null;
	                }
	                upprogress=false;
					break;
				case 1:
					if (mPlayer!=null) {
						int position = mPlayer.getCurrentPosition();
						Log.i("position", String.valueOf(position));
	                    int mMax = mPlayer.getDuration();
	                    // Example: duration 3000 and position 2850 leave 150 ms, which is under
	                    // 200, so upprogress is cleared; a running DelayThread then leaves its
	                    // loop and sends type 0.
	                    if (mMax-position<200) {
							upprogress=false;
						}
					}
					break;
			}
		};
	};
	/**
	 * misecond must parse as a long. The new MediafileBean is attached to the text view, so the
	 * click handler finds the file through getMyTextView().getMbBean().
	 */
	private MyLinearLayout addLuyinLayout(final String voicefile,final String misecond) {
		int width=(int) getResources().getDimension(R.dimen.rvoice_item_width);
		int heigh=(int) getResources().getDimension(R.dimen.rvoice_item_heigh);
		int padding=(int) getResources().getDimension(R.dimen.rvoice_item_padding);
		LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(width, heigh);
		lp.setMargins(padding, padding, padding, padding);
		int ppString=(int) getResources().getDimension(R.dimen.itemline_ge);
		MyLinearLayout linearLayout=new MyLinearLayout(this);
		linearLayout.setLayoutParams(lp);
		linearLayout.setBackgroundResource(R.drawable.chat_img_to_bg_mask);
		linearLayout.setClickable(true);
		linearLayout.setLongClickable(true);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams subLayoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT);
		subLayoutParams.setMargins(ppString, 0, ppString, 0);
		
		ImageView imView1=new ImageView(this);
		imView1.setImageResource(R.drawable.editgroup_item_delete);
		imView1.setVisibility(ImageView.GONE);
		imView1.setLayoutParams(subLayoutParams);
		linearLayout.setDelimgviewImageView(imView1);
		linearLayout.addView(imView1);
		
		ImageView imView0=new ImageView(this);
		imView0.setImageResource(R.anim.voice_anim);
		imView0.setLayoutParams(subLayoutParams);
		linearLayout.setAnimimgView(imView0); 
		linearLayout.addView(imView0);
		
		MyTextView mytv=new MyTextView(this);
		// Weight 1 gives the text view the width left over after the two icons.
		LinearLayout.LayoutParams subtvLayoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT,1);
		subtvLayoutParams.setMargins(ppString, 0, ppString, 0);
		mytv.setLayoutParams(subtvLayoutParams);
		// Integer division truncates, so "5400" shows as 5″.
		mytv.setText(String.valueOf(Long.parseLong(misecond)/1000)+"″");
		mytv.setTextColor(0xFF000000);
		mytv.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
		MediafileBean mb=new MediafileBean();
		mb.setFilelength(misecond);
		mb.setPath(voicefile);
		voicelist.add(mb);
		mytv.setMbBean(mb);
		linearLayout.setMyTextView(mytv);
		linearLayout.addView(mytv);
		linearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String fileString=((MyLinearLayout)v).getMyTextView().getMbBean().getPath();
				// Delete mode is switched by the long-click handler. In that mode a click deletes
				// the file, removes the row, and removes the row's bean from voicelist.
				if (((MyLinearLayout)v).getIsdel()) {//删除录音
					File flFile=new File(fileString);
					if (flFile.isFile()&&flFile.exists()) {
						flFile.delete();
					}
					voiceline.removeView(v);
					voiceline.postInvalidate();
					voicelist.remove(((MyLinearLayout)v).getMyTextView().getMbBean());
				}else {//播放录音
					try {
						// Clicks made while a clip is playing are ignored.
						if (!upprogress) {
							upprogress=true;
							mPlayer = new MediaPlayer();
							mPlayer.setDataSource(fileString);
							mPlayer.prepare();
							mPlayer.start();
							startProgressUpdate();
							// The row's icon is kept in startanimImageView so that mHandle can
							// stop and reset the same icon when playback ends.
							if (mPlayer.isPlaying()) {
								((MyLinearLayout) v).getAnimimgView().setImageResource(R.anim.voice_anim);
					            aDrawable = (AnimationDrawable) ((MyLinearLayout) v).getAnimimgView().getDrawable();
					            aDrawable.start();
					            startanimImageView=((MyLinearLayout) v).getAnimimgView();
							}
							// When playback completes, a type 0 message goes to mHandle, which
							// releases the player on the handler's thread.
							mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mp) {
									Message msg = mHandle.obtainMessage();
									Bundle b = new Bundle();
									b.putInt("type", 0);
									msg.setData(b);
									mHandle.sendMessage(msg);
								}
							});
			                
						}

					} catch (Exception e) {
						// A clip that cannot be played frees its player and lets the next click play.
						e.printStackTrace();
						upprogress=false;
						mPlayer.release();
						mPlayer=null;
					}

				}
			}
		});
		linearLayout.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Returning true consumes the long press, so the click listener does not also run.
				if (!((MyLinearLayout)v).getIsdel()) {//长按切换删除状态
					((MyLinearLayout)v).getDelimgviewImageView().setVisibility(ImageView.VISIBLE);
					((MyLinearLayout)v).setIsdel(true);
				}else {
					((MyLinearLayout)v).getDelimgviewImageView().setVisibility(ImageView.GONE);
					((MyLinearLayout)v).setIsdel(false);
				}
				v.postInvalidate();
				return true;
			}
		});
		return linearLayout;
	}
	public void startProgressUpdate() {
	}
	/**
	 * Sends a type 1 tick after each sleep while upprogress is true, then one type 0 message when
	 * the loop ends; an interrupted sleep is only logged and still sends the tick.
	 */
	public class DelayThread extends Thread {
		int milliseconds;
		public DelayThread(int i) {
			this.milliseconds = i;
		}
		@Override
		public void run() {
			while (upprogress) {
				try {
					sleep(milliseconds);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Message msg = mHandle.obtainMessage();
				Bundle b = new Bundle();
				b.putInt("type", 1);
				msg.setData(b);
				mHandle.sendMessage(msg);
			}
			Message msg = mHandle.obtainMessage();
			Bundle b = new Bundle();
			b.putInt("type", 0);
			msg.setData(b);
			mHandle.sendMessage(msg);
		}
	}
	class RecordWorkerTask extends AsyncTask<String, Void, Boolean>{
		private String tag="",miseconde;

		@Override
		protected Boolean doInBackground(String... params) {
			Boolean flag;
			miseconde=params[1];
			File tempFile=new File(params[0]);
			if (tempFile.exists()) {
				String filename=tempFile.getName();
				//转mp3，设置文件
				voicefle=tempFile.getParent()+"/"+filename.substring(0, filename.length()-4)+".mp3";
				flag=chang2mp3(tempFile.getAbsolutePath(), tempFile.getParent()+"/"+filename.substring(0, filename.length()-4)+".mp3");
				//转换成功后删除临时文件，失败时保留原始录音
				if (flag) {
					tempFile.delete();
				}
			}else {
				flag=false;
			}
			return flag;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			pd.cancel();
			// On success the new row is added, and addLuyinLayout appends it to voicelist;
			// duration 0 is Toast.LENGTH_SHORT.
			if (result) {
				voiceline.addView(addLuyinLayout(voicefle,miseconde));
			}else {
				Toast.makeText(LuyinActivity.this,"文件转换出错",0).show();
			}
		}
		
	}
	/**
	 * 转mp3
	 * @param srcfile
	 * @param desfile
	 */
	private boolean chang2mp3(String srcfile,String desfile){
		FLameUtils lameUtils =new FLameUtils(1, 16000, 96);
		// The returned flag decides in doInBackground whether the temporary file is deleted.
		return lameUtils.raw2mp3(srcfile, desfile);
	}
	@Override
	public void onBackPressed() {
		returnList();
	}
	/**
	 * Used by both the title-bar back button and the system back key. It writes the current
	 * voicelist over the "bundle" extra of the starting intent.
	 */
	private void returnList() {
		Bundle bl=new Bundle();
		bl.putSerializable("voicelist", voicelist);
		itIntent.putExtra("bundle", bl);
		setResult(RESULT_OK, itIntent);
		// 离开时停止正在播放的录音
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		LuyinActivity.this.finish();
	}
}
