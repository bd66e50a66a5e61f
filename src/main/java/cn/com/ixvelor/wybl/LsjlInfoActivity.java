/*
 * Shows the detail screen for one reported case and keeps it updated from a web service. onCreate
 * reads the case id, status text and description from the intent's "bundle" extra. It shows the
 * description and status bubbles. It starts two background calls: getMedia (queryMsg) and
 * CaseCrossTh (getReply). Their results are posted to thhandler on the UI thread, which appends
 * reply, deal-result and media views to infoLayout. After the first reply load, if the case is not
 * finished, getReplyRun polls getReplys every 10 seconds with a time cursor until reply turns
 * false. Voice playback is driven by mPlayer, the upprogress flag and DelayThread, which ticks
 * mHandle until the clip ends.
 */
package cn.com.ixvelor.wybl;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Media;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixvelor.BaseActivity;
import cn.com.ixvelor.appcontext.SspApplication;
import cn.com.ixvelor.bean.MsgSource;
import cn.com.ixvelor.bean.MsgSourceMedia;
import cn.com.ixvelor.bean.ReturnMessage;
import cn.com.ixvelor.db.DbAdapter;
import cn.com.ixvelor.tools.Gongju;
import cn.com.ixvelor.tools.XmlUtil;
import cn.com.ixvelor.tools.tupianchuli;
import cn.com.ixvelor.webservices.webservice;
import cn.com.ixvelor_suishoupai.R;

import com.pocketdigi.utils.FLameUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class LsjlInfoActivity extends BaseActivity {
    /**
     * Sent as "id" to queryMsg and as "msgId" to getReply and getReplys, and stored as the parent
     * id of every record written by saveData.
     */
    private String id;//传递过来的主键
    
    //记录方式
    private static final int RESULT_LOAD_IMAGE = 1;
    private static final int TAKE_PICTURE = 2;
    private static final int TAKE_VIDEO_FROM_CAMERA = 3;
    /**
     * Set in onCreate to the application's download folder. downLoadPic writes files here, and
     * isInsideFolder checks target paths against it.
     */
    private String File_Cur;
    /**
     * Written by RecordWorkerTask with the .mp3 path it produced, then read in onPostExecute to
     * build the voice row.
     */
    private String voicefle;
    private String videofile;
    private String picfile;
    private String msgresult; //案卷描述
    /**
     * Status text from the intent. initData calls equals on it, so the intent must supply it or
     * onCreate throws.
     */
    private String estate;
    private String score;
    
    private LinearLayout infoLayout;
    private TextView titletv;
    private LinearLayout backline;
    private LinearLayout dealline;
    
    private Intent itIntent;
    private WyblData wyblData;
    private DbAdapter dbAdapter;
    private WyblBean wyblBean;
    private WyblBean txtBean;
    private WyblBean picBean;
    private WyblBean voicebBean;
    private WyblBean videoBean;
    private WyblBean tempwBean;
    /**
     * tempmtype and tempwBean record the media type and bean of the last saved voice or video;
     * they are only assigned when issave is true.
     */
    private MediaType mtType;
    private MediaType tempmtype;
    
    /**
     * True while a voice clip plays. It blocks a second playback in the click listener and keeps
     * DelayThread looping. It is cleared by the completion listener or by mHandle when under 200
     * ms remain.
     */
    private boolean upprogress=false;
    private AnimationDrawable aDrawable;
    private ImageView startanimImageView;
    private MediaPlayer mPlayer;
    private ScrollView mainscrollView;
    private Thread replyth;
    /**
     * Millisecond cursor sent as "pregettime". It starts at 0, is set by the initial reply load,
     * and is afterwards advanced only by the polling thread.
     */
    private long pregetreply=0; //获取回复信息前时间
    /**
     * Loop flag for getReplyRun. It is cleared when a polled response carries a deal result, or in
     * onDestroy, and the loop exits after its current sleep.
     */
    private boolean reply=true;
    /**
     * Scroll requests are posted here rather than run inline, so fullScroll runs after the current
     * message returns and the newly added views have been queued for layout.
     */
    Handler mScroHandler = new Handler();
    /**
     * Becomes true when initData sees a finished status or any deal result arrives. If true when
     * the initial reply load is handled, polling is never started.
     */
    private boolean isfinish=false;
    /**
     * Set to "1" only by initData for the directly voided status.
     */
    private String fyType="";
    /**
     * Base URL read from the down_url string resource; DOWN_MEDIA prefixes it to each media path
     * before downloading.
     */
    private String mediaPath="";
    /**
     * Stays false until thhandler handles one of its known states. Until then the back button
     * shows pd instead of finishing.
     */
    private Boolean goback=false;
    private ProgressDialog pd;
    private String fqreason;
    private String fqtype;
    private String lastMessage;
    
    /**
     * Runs on the UI thread and receives DelayThread's messages. Type 1 is a progress tick. Type 0
     * ends playback: it stops the animation, restores the idle voice icon and releases the player.
     */
    private Handler mHandle = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            Bundle b=msg.getData();
            int type=b.getInt("type");
            switch (type) {
                case 0:
                    //播放完成
                    aDrawable.stop();
                    startanimImageView.setImageResource(R.drawable.bottle_receiver_voice_node_playing003);
                    if(mPlayer!=null)
                    {
                        mPlayer.stop();
                        mPlayer.release();
                        mPlayer=null;
                    }
                    break;
                case 1:
                    int position=mPlayer.getCurrentPosition();
                    int mMax=mPlayer.getDuration();
                    // Example: duration 5000 ms, position 4850 ms leaves 150 ms, which is under
                    // 200. upprogress turns false, DelayThread leaves its loop and sends the final
                    // type 0 message.
                    if((mMax-position)<200)
                    {
                        upprogress=false;
                    }
                    break;    
                    
                
            }
        }
    };
    
    /**
     * Values of the "state" key in the bundles read by thhandler.
     */
    private static final int STATE_ERROR = -1;

    private static final int STATE_FINISH = 1;
    
    private static final int REFURUSHLIST=4;
    
    private static final int LUNREFURUSHLIST=5;  //轮循刷新取回复信息
    
    private static final int DOWN_MEDIA=6; //下载文件
    
    /**
     * Applies background results on the UI thread. DOWN_MEDIA downloads the case media,
     * REFURUSHLIST renders the initial replies and may start polling, and LUNREFURUSHLIST renders
     * polled replies and may stop polling. STATE_FINISH and STATE_ERROR only enable back and
     * scroll.
     */
    private final Handler thhandler=new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            Bundle b=msg.getData();
            
            int state=b.getInt("state");
            
            switch (state) {
                case STATE_FINISH:
                    // Every handled state sets goback, so the first server answer of any kind lets
                    // the back button finish the activity.
                    goback=true;
                    Toast.makeText(LsjlInfoActivity.this, "上报成功", Toast.LENGTH_SHORT).show();
                    mScroHandler.post(new Runnable() {
                        
                        @Override
                        public void run() {
                            mainscrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    });
                    break;
                case STATE_ERROR:
                    goback=true;
                    mScroHandler.post(new Runnable() {
                        
                        @Override
                        public void run() {
                            mainscrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    });
                    break;
                
                case DOWN_MEDIA:
                    goback=true;
                    // MsgSource produced by getMedia from the first element of the queryMsg result
                    // body.
                    MsgSource _medias=(MsgSource)b.getSerializable("downmedia");
                    // getEndTime is formatted as yyyy-MM-dd and becomes the time line of the
                    // deal-result bubble.
                    Date d=new Date(_medias.getEndTime());
                    SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
                    // A null or empty deal result adds no bubble, but the media below are still
                    // processed.
                    if(_medias.getDealResult()!=null&&!(_medias.getDealResult().equals("")))
                    {
                        infoLayout.addView(addReplyLayout(sdf.format(d),"处理结果："+_medias.getDealResult()));
                    }
                    // The media collection must really be a HashSet or this cast throws. HashSet
                    // iteration order is unspecified, so downloads are not started in any
                    // guaranteed order.
                    Iterator<MsgSourceMedia> iterator =((HashSet<MsgSourceMedia>)_medias.getMsgSourceMedias()).iterator();
                    List<String> listPath = new ArrayList<String>();
                    List<String> listName = new ArrayList<String>();
                    while(iterator.hasNext()){
                        MsgSourceMedia media =  iterator.next();
                        
                        // listPath and listName are filled in step, so index i in both lists
                        // refers to the same media entry.
                        listPath.add( mediaPath+media.getPath());
                        listName.add(media.getMediaName());
                    } 
                    List<String> strings=new ArrayList<String>();
                    strings.add("http://media.example:8044/webimages/slyImage/2014/5/26/1.jpg");
                    strings.add("http://media.example:8044/webimages/slyImage/2014/5/26/1401092571375_audio.mp3");
                    
                    // Each download is asynchronous; downLoadPic skips entries with a null name or
                    // a name that would resolve outside File_Cur.
                    for(int i=0;i<listPath.size();i++)
                    {
                        downLoadPic(listPath.get(i), listName.get(i));
                    }
                    break;
                // Result of CaseCrossTh. If that call fails or returns a code other than "1", this
                // case never runs and polling is never started.
                case REFURUSHLIST:  //初始化取回复
                    goback=true;
                    @SuppressWarnings("unchecked")
                    ArrayList<ReplyBean> rbs=(ArrayList<ReplyBean>)b.getSerializable("replylist");
                    if(rbs!=null)
                    {
                        for(int i=0;i<rbs.size();i++)
                        {
                            ReplyBean rb=rbs.get(i);
                            infoLayout.addView(addReplyLayout(rb.getCreatetime(), rb.getReplytxt()));
                            // Only the last reply sets the cursor. The string from
                            // Gongju.stringtoLong is parsed as a long and 999 added; for example
                            // 5000 becomes 5999, and the next poll sends that value as pregettime.
                            if (i==(rbs.size()-1)) {
                                pregetreply=Long.parseLong(Gongju.stringtoLong(rbs.get(rbs.size()-1).getCreatetime()))+(999);
                            }
                        }
                    }
                    
                    @SuppressWarnings("unchecked")
                    ArrayList<DealWithBean> rzs=(ArrayList<DealWithBean>)b.getSerializable("deallist");
                    if(rzs!=null)
                    {
                        for(int i=0;i<rzs.size();i++)
                        {
                            DealWithBean rb=rzs.get(i);
                            infoLayout.addView(addReplyLayout(rb.getFinishtime(), rb.getDealresult()));
                            // Any deal result marks the case finished, which keeps the polling
                            // thread below from being started.
                            isfinish=true;
                        }
                    }
                    // Semicolon-separated media paths. For each path the file name after the last
                    // slash is looked up in the download folder: a cached file is shown at once,
                    // otherwise DownLoadPicTask fetches it. For example "x/y/c.jpg" maps to
                    // File_Down + "/c.jpg".
                    String media=b.getString("media");
                    if(media!=null&&!(media.equals("")))
                    {
                        String[] arr=media.split(";");
                        if(arr!=null)
                        {
                            for(int i=0;i<arr.length;i++)
                            {
                               String picname=arr[i].substring(arr[i].lastIndexOf("/")+1, arr[i].length());
                               String downpic=SspApplication.getInstance().File_Down+"/"+picname;
                               File pFile=new File(downpic);
                               if(!pFile.exists())
                               {
                                   //下载
                                    DownLoadPicTask dp=new DownLoadPicTask();
                                    dp.execute(arr[i]);
                               }
                               else
                               {
                                   addCheckImageView(downpic);
                               }
                            }
                        }
                    }
                    mScroHandler.post(new Runnable() {
                        
                        @Override
                        public void run() {
                            mainscrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    });
                    // Polling starts here rather than in onCreate, so it begins only after the
                    // cursor has been set from the initial replies.
                    if(!isfinish){
                        //开启轮询线程
                        replyth=new Thread(getReplyRun);
                        replyth.start();
                    }
                    break;
                // Result of one poll. The cursor was already advanced in the polling thread before
                // posting, so this case only renders the results and decides whether polling
                // continues.
                case LUNREFURUSHLIST:   //轮循回复
                    goback=true;
                    @SuppressWarnings("unchecked")
                    ArrayList<ReplyBean> rbs_new=(ArrayList<ReplyBean>)b.getSerializable("replylist");
                    if(rbs_new!=null)
                    {
                        for(int i=0;i<rbs_new.size();i++)
                        {
                            ReplyBean rb=rbs_new.get(i);
                            infoLayout.addView(addReplyLayout(rb.getCreatetime(), rb.getReplytxt()));
                        }
                    }
                    
                    @SuppressWarnings("unchecked")
                    ArrayList<DealWithBean> rzs_new=(ArrayList<DealWithBean>)b.getSerializable("deallist");
                    if(rzs_new!=null)
                    {
                        for(int i=0;i<rzs_new.size();i++)
                        {
                            DealWithBean rb=rzs_new.get(i);
                            infoLayout.addView(addReplyLayout(rb.getFinishtime(), rb.getDealresult()));
                            isfinish=true;
                        }
                    }
                    
                    String media_new=b.getString("media");
                    if(media_new!=null&&!(media_new.equals("")))
                    {
                        String[] arr=media_new.split(";");
                        if(arr!=null)
                        {
                            for(int i=0;i<arr.length;i++)
                            {
                               String picname=arr[i].substring(arr[i].lastIndexOf("/")+1, arr[i].length());
                               String downpic=SspApplication.getInstance().File_Down+"/"+picname;
                               File pFile=new File(downpic);
                               if(!pFile.exists())
                               {
                                   //下载
                                    DownLoadPicTask dp=new DownLoadPicTask();
                                    dp.execute(arr[i]);
                               }
                               else
                               {
                                   addCheckImageView(downpic);
                               }
                            }
                        }
                    }
                    // Clearing reply ends getReplyRun after its current 10-second sleep; replies
                    // already in flight are still rendered.
                    if(isfinish)
                    {
                        reply=false;
                    }
                    mScroHandler.post(new Runnable() {
                        
                        @Override
                        public void run() {
                            mainscrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    });
                    break;   
            }
            
        }
    };
    
    /**
     * Polling loop started by REFURUSHLIST. Each pass calls getReplys with the case id and the
     * cursor, then parses the XML with ReplyHandler. When there is something new it posts
     * LUNREFURUSHLIST with the reply list, deal list and media string, then sleeps 10 seconds.
     */
    private Runnable getReplyRun=new Runnable() {
        
        @Override
        public void run() {
            while(reply)
            {
                Log.i("pre", pregetreply+"");
                //异步线程加载数据
                webservice webservice=new webservice(SspApplication.getInstance());
                boolean result=webservice.callFromweb("getReplys", new String[]{"msgId","pregettime"}, new String[]{id,String.valueOf(pregetreply)});
                String resultxml="";
                ReplyHandler replyhander;
                if(result)
                {
                    resultxml=webservice.getXmlString();
                    try{
                        byte[] xmlBytes = resultxml.getBytes(); 
                        ByteArrayInputStream oInputStream = new ByteArrayInputStream(xmlBytes);
                        SAXParserFactory factory = SAXParserFactory.newInstance(); 
                        SAXParser parser; 
                        parser = factory.newSAXParser();
                        replyhander=new ReplyHandler();
                        parser.parse(oInputStream,replyhander);
                        // Only result code "1", compared without case, counts as success; any
                        // other code posts nothing and the loop just sleeps.
                        if(replyhander.getresultCode().equalsIgnoreCase("1"))
                        {
                            ArrayList<ReplyBean> rblist= replyhander.getReplyList();
                            // A response with neither replies nor deal results posts nothing.
                            if((rblist!=null&&rblist.size()>0)||replyhander.getResultList().size()>0)
                            {
                                // Advancing the cursor here, before the message is posted, keeps
                                // the next request from fetching the same replies again, even if
                                // the UI thread has not yet drawn them.
                                if(rblist.size()>0) pregetreply=Long.parseLong(Gongju.stringtoLong(replyhander.getReplyList().get(replyhander.getReplyList().size()-1).getCreatetime()))+(999);
                                Log.i("back", pregetreply+"");
                                Message msg= thhandler.obtainMessage();
                                Bundle b=new Bundle();
                                b.putInt("state", LUNREFURUSHLIST);
                                b.putSerializable("replylist", replyhander.getReplyList());
                                b.putSerializable("deallist", replyhander.getResultList());
                                b.putString("media", replyhander.getMedia());
                                msg.setData(b);
                                thhandler.sendMessage(msg);
                            }
                        }
                      }
                      catch(Exception exp)
                      {
                          // A parse or processing failure is only logged; the loop continues with
                          // the same cursor on the next pass.
                          Log.i("fetchTaskListBypatrol1",webservice.toString());
                      }
                }
                try {
                    // The sleep runs on every pass, including failed calls, so requests are at
                    // least 10 seconds apart.
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        this.setContentView(R.layout.lsjlinfo);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
        R.layout.titlebar);
        mainscrollView=(ScrollView) this.findViewById(R.id.mainscroll);
        mediaPath=this.getResources().getString(R.string.down_url);
        //init
        titletv=(TextView)this.findViewById(R.id.set_titleTextView);
        titletv.setText("爆料详情");
        backline=(LinearLayout)this.findViewById(R.id.lefttitlebar);
        pd=new ProgressDialog(this);
        pd.setMessage("数据加载中，请稍候");
        backline.setOnClickListener(new OnClickListener() {//返回按钮监听事件
            
            @Override
            public void onClick(View v) {
                if(goback)
                {
                    finish();
                }
                else
                {
                   // With no server answer yet, back shows the loading dialog and the activity
                   // stays open.
                   pd.show();
               }
            }
        });
        dbAdapter=new DbAdapter(this); //本地数据库
        dbAdapter.open();
        //获取intent参数
        File_Cur=SspApplication.getInstance().File_Down;
        itIntent=this.getIntent();
        // The intent must carry a "bundle" extra holding "id", "state" and "msgresult"; without
        // the bundle these calls throw.
        id=itIntent.getBundleExtra("bundle").getString("id");
        estate=itIntent.getBundleExtra("bundle").getString("state");  //状态
        msgresult=itIntent.getBundleExtra("bundle").getString("msgresult");   //描述
        infoLayout=(LinearLayout)this.findViewById(R.id.infoline); //说明
        addTextView(msgresult,false);
        getMedia();   //获取文件信息
        new CaseCrossTh(id).start();   //获取回复信息
        initData();
        initLinear();
    }
    
    //测试音频文件读取
    private ArrayList<Music> queryMusics(String musictitle) {

        ArrayList<Music> musiclistResult=new ArrayList<Music>();
        ContentResolver cr = this.getContentResolver();
        Cursor musics = cr.query(Media.EXTERNAL_CONTENT_URI, new String[] { Media._ID,
                Media.TITLE, Media.ARTIST, Media.ALBUM, Media.DURATION, Media.DATA,
                Media.DISPLAY_NAME, Media.MIME_TYPE },
                Media.IS_MUSIC + " = 1 AND " + Media.DURATION + " > 1000",
                null, Media.TITLE_KEY);

        Log.d("", "musics : " + musics.getCount());
        // The cursor is closed only after the loop; an empty result skips the loop because
        // moveToFirst leaves it after the last row.
        musics.moveToFirst();
        while (!musics.isAfterLast()) {
            Music temp = new Music();
            temp._ID = musics.getInt(musics.getColumnIndex(Media._ID));
            temp.ALBUM = musics.getString(musics.getColumnIndex(Media.ALBUM));
            temp.ARTIST = musics.getString(musics.getColumnIndex(Media.ARTIST));
            temp.DATA = musics.getString(musics.getColumnIndex(Media.DATA));
            temp.DURATION = musics.getLong(musics.getColumnIndex(Media.DURATION));
            temp.TITLE = musics.getString(musics.getColumnIndex(Media.TITLE));
            temp.isExist = true;
            System.out.println(temp.DATA);
            if(musictitle.contains(temp.TITLE))
            {
                musiclistResult.add(temp);
            }
            musics.moveToNext();
        }
        musics.close();
        
        return musiclistResult;
    }
    
    /**
     * Plain holder for one audio-store row filled by queryMusics.
     */
    private class Music {
        String ALBUM;

        String ARTIST;

        String DATA;

        long DURATION;

        String TITLE;

        int _ID;

        boolean isExist;

    }
    
    /**
     * Downloads one media file into File_Cur with FinalHttp. The URL text decides how it is shown:
     * a URL containing "jpg" or "png" becomes an image row, and one containing "mp3" becomes a
     * voice row.
     */
    private void downLoadPic(final String url,final String fileName)
    {
        // Rejects a missing name, and any name whose canonical path leaves File_Cur, such as
        // "../x.jpg", before any network call is made.
        if(fileName==null||!isInsideFolder(File_Cur, File_Cur+"/"+fileName))
        {
            return;
        }
        FinalHttp fh = new FinalHttp();
        fh.download(url, File_Cur+"/"+fileName, new AjaxCallBack() {
            @Override
            public void onLoading(long count, long current) {
            }

            @Override
            public void onSuccess(File t) {
                Toast.makeText(LsjlInfoActivity.this, "下载完成", Toast.LENGTH_SHORT).show();
                if(url.contains("jpg")||url.contains("png"))
                {
                    addImageView(File_Cur+"/"+fileName, false);
                }
                if(url.contains("mp3"))
                {
                    Toast.makeText(LsjlInfoActivity.this, "声音下载完成", Toast.LENGTH_SHORT).show();
                    // A temporary player is created only to read the clip length in milliseconds.
                    // It is released right away and the length is passed on as text for
                    // addVoiceView to show in seconds.
                    MediaPlayer player=MediaPlayer.create(LsjlInfoActivity.this, Uri.fromFile(new File(File_Cur+"/"+fileName)));
                    int time= player.getDuration();
                    player.release();
                    addVoiceView(File_Cur+"/"+fileName,time+"",false);
                }
            }
        });
    }
    
    
    /**
     * Both paths are canonicalized so that ".." segments and links are resolved before comparing.
     * Adding a trailing separator keeps "/a/down2/x" from passing for folder "/a/down". The length
     * check rejects the folder itself, and an IOException counts as outside.
     */
    private boolean isInsideFolder(String folder, String path)
    {
        try {
            String basePath = new File(folder + "/").getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath += File.separator;
            }
            String targetPath = new File(path).getCanonicalPath();
            return targetPath.startsWith(basePath) && targetPath.length() > basePath.length();
        } catch (IOException e) {
            return false;
        }
    }
    
    @Override
    protected void onDestroy() {
        dbAdapter.close();
        reply=false;
        if(mPlayer!=null)
        {
            mPlayer.release();
            mPlayer=null;
        }
        super.onDestroy();
    }
    
    private void initLinear()
    {
        
        
    }
    
    /**
     * Fills in a fresh id from Gongju.file_name, the case id as parent and the current time in
     * milliseconds, then stores the bean through WyblData on the open dbAdapter.
     */
    private void saveData(WyblBean wBean)
    {
        WyblData wd=new WyblData(dbAdapter);
        wBean.setId(Gongju.file_name());
        wBean.setParentid(id);
        wBean.setCreatedate(String.valueOf(System.currentTimeMillis()));
        wd.saveData(wBean);
    }
    
    /**
     * Converts the recording at srcfile into an MP3 at desfile with FLameUtils.
     */
    private void chang2mp3(String srcfile,String desfile)
    {
        FLameUtils lameUtils = new FLameUtils(1, 16000, 96);   
        lameUtils.raw2mp3(srcfile, desfile);
    }
    
    private void initData()
    {
        //生成时间
        Calendar calendar=Calendar.getInstance();       
        // Calendar.MONTH is zero-based, hence the +1. Fields are not zero-padded, so 9:05 renders
        // as "9时5分".
        String tString=calendar.get(Calendar.YEAR)+"年"+(calendar.get(Calendar.MONTH)+1)
                       +"月"+calendar.get(Calendar.DAY_OF_MONTH)+"日"+calendar.get(Calendar.HOUR_OF_DAY)+"时"+
                        calendar.get(Calendar.MINUTE)+"分";
        infoLayout.addView(addReplyLayout("", "您在"+tString+"，上报案卷成功，等待审核。同时，感谢您的积极参与"));
        // Exact string matches. A status that matches none of these adds only the first bubble and
        // leaves isfinish false, so polling can still start.
        if(estate.equals("处理中"))
        {
            infoLayout.addView(addReplyLayout("", "您上报的问题已经受理。"));
        }
        if(estate.equals("待处理"))
        {
            infoLayout.addView(addReplyLayout("", "您上报的问题待处理中。"));
        }
        if(estate.equals("已作废"))
        {
            infoLayout.addView(addReplyLayout("", "已作废"));
           
        }
        if(estate.equals("已处理"))
        {
            isfinish=true;
            infoLayout.addView(addReplyLayout("", "您上报的问题已经受理。"));
            infoLayout.addView(addReplyLayout("", "您上报的问题已经处理完成,感谢您的参与。"));
        }
        if(estate.equals("已直接作废"))
        {
            isfinish=true;
            fyType="1";
            infoLayout.addView(addReplyLayout("", "您上报的问题已经直接废弃。"));
        }
        if (estate.equals("已存档")){
            isfinish = true;
            infoLayout.addView(addReplyLayout("", "您上报的问题已存档,感谢您的参与。"));
        }
        mScroHandler.post(new Runnable() {
            
            @Override
            public void run() {
                mainscrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
        
    }
    
    //按记录绘制文本、图片、声音和视频
    @SuppressLint("NewApi")
    private void drawUI(WyblBean wyblBean)
    {    
        // Renders one stored record. Picture, voice and video fields are semicolon-separated path
        // lists, and the literal text "null" is treated like an empty field. Each voice path takes
        // its length from the same index in getVoicelength, so that list needs at least as many
        // entries as there are voice paths.
        if(wyblBean.getDesc()!=null&&!(wyblBean.getDesc().equals("")))
        {
            addTextView(wyblBean.getDesc(),false);
        }
       if(wyblBean.getPicpath()!=null&&!(wyblBean.getPicpath().equals(""))&&!(wyblBean.getPicpath().equals("null")))
       {
           String[] pics=wyblBean.getPicpath().split(";");
           if(pics!=null)
           {
               for(String string:pics)
               {
                   addImageView(string,false);
               }
           }
       }
       if(wyblBean.getVoicepath()!=null&&!(wyblBean.getVoicepath().equals(""))&&!(wyblBean.getVoicepath().equals("null")))
       {
           String[] pics=wyblBean.getVoicepath().split(";");
           String[] voicelength=wyblBean.getVoicelength().split(";");
           if(pics!=null)
           {
               int index=0;
               for(String string:pics)
               {
                   addVoiceView(string,voicelength[index],false);
                   index++;
               }
           }
       }
       if(wyblBean.getVideopath()!=null&&!(wyblBean.getVideopath().equals(""))&&!(wyblBean.getVideopath().equals("null")))
       {
           String[] pics=wyblBean.getVideopath().split(";");
           if(pics!=null)
           {
               for(String string:pics)
               {
                   addVideoView(string, false);
               }
           }
       }
       infoLayout.postInvalidate();
      
        
    }
    
    //增加文本框
    @SuppressLint("NewApi")
    private void addTextView(String text,boolean issave)
    {
        int ppString=(int)this.getResources().getDimension(R.dimen.itemline_ge);
        TextView tView=new TextView(this);
        LayoutParams tvlp=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.FILL_PARENT);
        tvlp.setMargins(0, ppString, 0, ppString);
        tvlp.gravity=Gravity.RIGHT;
        tView.setBackgroundResource(R.drawable.consult_send_bg_normal);
        tView.setLayoutParams(tvlp);
        tView.setText(text);
        tView.setTextSize(18);
        tView.setGravity(Gravity.RIGHT| Gravity.CENTER_VERTICAL);
        tView.setTextColor(Color.BLACK);
        infoLayout.addView(tView);
        
        //保存记录
        txtBean=new WyblBean();
        txtBean.setDesc(text);
        if(issave)
            saveData(txtBean);
    }
    
    @SuppressLint("NewApi")
    private void addImageView(String filepath,boolean issave)
    {
        //保存图片记录
        int ppString=(int)this.getResources().getDimension(R.dimen.itemline_ge);
        LinearLayout linearLayout=new LinearLayout(this);
        LayoutParams llLayoutParams=new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        llLayoutParams.setMargins(0, ppString, 0, ppString);
        linearLayout.setLayoutParams(llLayoutParams);
        linearLayout.setBackgroundResource(R.drawable.consult_send_bg_normal);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setPadding(ppString, ppString, ppString, ppString);
        //mediaBean
        MediafileBean mfbBean=new MediafileBean();
        mfbBean.setPath(filepath);
        
        MyImageView tView=new MyImageView(this);
        tView.setMbBean(mfbBean);
        tView.setClickable(true);
        // When decoding succeeds the file is decoded a second time for the view; when it fails the
        // placeholder resource is used.
        tView.setImageBitmap(BitmapFactory.decodeFile(filepath)==null?BitmapFactory.decodeResource(getResources(), R.drawable.card_photofail):BitmapFactory.decodeFile(filepath));
        tView.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
              //预览
                String picpath=((MyImageView)v).getMbBean().getPath();
                File flFile=new File(picpath);
                if(flFile.isFile()&&flFile.exists())
                {
                    Intent itIntent=new Intent(LsjlInfoActivity.this, previewpic.class);
                    Bundle blBundle=new Bundle();
                    blBundle.putString("picpath", picpath);
                    itIntent.putExtra("bundle", blBundle);
                    startActivity(itIntent);
                }
                
            }
        });
        linearLayout.addView(tView);
        linearLayout.setTop(ppString);
        infoLayout.addView(linearLayout);
        
        // picBean holds the latest image path, but it is saved only when issave is true.
        picBean=new WyblBean();
        picBean.setPicpath(filepath);
        if(issave)
            saveData(picBean);
    }
    
    /**
     * Builds a voice row holding a hidden delete icon, the voice animation icon and the duration
     * text. misecond must be a whole number of milliseconds; it is shown in whole seconds by
     * integer division, so "3500" displays as 3″ and non-numeric text throws.
     */
    private void addVoiceView(String voicefile,String misecond,boolean issave) {
        MyLinearLayout layout = new MyLinearLayout(this);
        int ppString = (int) this.getResources().getDimension(
                R.dimen.itemline_ge);
        // 设置layout
        LayoutParams llLayoutParams = new LinearLayout.LayoutParams(
                -2, -2);
        // 设置边距
        llLayoutParams.setMargins(0, ppString, 0, ppString);
        llLayoutParams.gravity = Gravity.RIGHT;
        layout.setLayoutParams(llLayoutParams);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setClickable(true);
        layout.setBackgroundResource(R.drawable.consult_send_bg_normal);
        //设置显示图标
        LinearLayout.LayoutParams subLayoutParams = new LinearLayout.LayoutParams(
                -2, -1);
        subLayoutParams.setMargins(ppString, 0, ppString, 0);

        ImageView imView = new ImageView(this);
        imView.setImageResource(R.drawable.editgroup_item_delete);
        imView.setVisibility(View.GONE);
        imView.setLayoutParams(subLayoutParams);
        layout.setDelimgviewImageView(imView);
        layout.addView(imView);
        
        ImageView imView1 = new ImageView(this);
        imView1.setImageResource(R.anim.voice_anim);
        imView1.setLayoutParams(subLayoutParams);
        layout.setAnimimgView(imView1);
        layout.addView(imView1);
        
        // 设置显示秒数
        MyTextView mytv = new MyTextView(this);
        LinearLayout.LayoutParams subtvLayoutParams = new LinearLayout.LayoutParams(
                -2, -1, 1);
        subtvLayoutParams.setMargins(ppString, 0, ppString, 0);
        mytv.setLayoutParams(subtvLayoutParams);
        mytv.setText((Long.parseLong(misecond) / 1000) + "″");
        mytv.setTextColor(Color.BLACK);
        mytv.setGravity(Gravity.RIGHT| Gravity.CENTER_VERTICAL);
        //设置录音路径
        MediafileBean mb=new MediafileBean();
        mb.setFilelength(misecond);
        mb.setPath(voicefile);
        mytv.setMbBean(mb);
        
        layout.setMyTextView(mytv);
        layout.addView(mytv);
        
        layout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    //开启线程播放
                    if(!upprogress)
                    {
                        mPlayer = new MediaPlayer();
                        
                        String fileString=((MyLinearLayout)v).getMyTextView().getMbBean().getPath();
                        mPlayer.setDataSource(fileString);
                        mPlayer.prepare();
                        mPlayer.start();
                        // Starts DelayThread ticks before the animation is set up; the ticks end
                        // when upprogress is cleared, and the final message then releases the
                        // player.
                        startProgressUpdate();
                        //播放动画
                        if(mPlayer.isPlaying())
                        {
                            ((MyLinearLayout)v).getAnimimgView().setImageResource(R.anim.voice_anim);
                            aDrawable=(AnimationDrawable)((MyLinearLayout)v).getAnimimgView().getDrawable();
                            aDrawable.start();
                            startanimImageView=((MyLinearLayout)v).getAnimimgView();
                        }
                        mPlayer.setOnCompletionListener(new OnCompletionListener() {

                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                upprogress=false;
                            }
                        });
                        
                    }
                    
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    mPlayer.release();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    mPlayer.release();
                } catch (IOException e) {
                    e.printStackTrace();
                    mPlayer.release();
                }
            }
        });
        infoLayout.addView(layout);
        
        //voice保存
        voicebBean=new WyblBean();
        voicebBean.setVoicepath(voicefile);
        voicebBean.setVoicelength(misecond);
        // Only saved rows update tempmtype and tempwBean; rows drawn from the server leave them
        // untouched.
        if(issave)
        {
            saveData(voicebBean);
            tempmtype=MediaType.VOICE;
            tempwBean=voicebBean;
        }
    }
    
    /**
     * 显示视频
     */
    @SuppressLint("NewApi")
    private void addVideoView(String videopath,boolean issave)
    {
        Bitmap originalImage = getVideoThumbnail(videopath, 360, 280,
                MediaStore.Images.Thumbnails.MINI_KIND);
        int width = originalImage.getWidth();
        int height = originalImage.getHeight();
        Bitmap bitmapTodraw = Bitmap.createBitmap(width, height,
                Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmapTodraw);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        canvas.drawBitmap(originalImage, 0, 0, null);
        // The source bitmap is recycled once copied, since only bitmapTodraw is put on the view.
        if(originalImage!=null)
            originalImage.recycle();
        Bitmap playImage = BitmapFactory.decodeResource(getResources(),
                R.drawable.video_play);
        int playImage_width = playImage.getWidth();
        int playImage_height = playImage.getHeight();
        canvas.drawBitmap(playImage, (width - playImage_width) / 2,
                (height - playImage_height) / 2, null);
        int ppString=(int)this.getResources().getDimension(R.dimen.itemline_ge);
        LinearLayout linearLayout=new LinearLayout(this);
        LayoutParams llLayoutParams=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        llLayoutParams.setMargins(0, ppString, 0, ppString);
        llLayoutParams.gravity=Gravity.RIGHT;
        linearLayout.setLayoutParams(llLayoutParams);
        linearLayout.setBackgroundResource(R.drawable.consult_send_bg_normal);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setPadding(ppString, ppString, ppString, ppString);
        MyImageView tView=new MyImageView(this);
        tView.setClickable(true);
        MediafileBean mBean=new MediafileBean();
        mBean.setPath(videopath);
        tView.setMbBean(mBean);
        tView.setImageBitmap(bitmapTodraw);
        linearLayout.addView(tView);
        linearLayout.setTop(ppString);
        tView.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                String fileString=((MyImageView)v).getMbBean().getPath();
                
                //调用播放
                openFile(fileString, "video/*");
            }
        });
       infoLayout.addView(linearLayout);
       
       //save结果
       videoBean=new WyblBean();
       videoBean.setVideopath(videopath);
       videoBean.setMsgsrcid(wyblBean.getMsgsrcid());
       if(issave)
       {
           saveData(videoBean);
           tempmtype=MediaType.VIDEO;
           tempwBean=videoBean;
       }
    }
    
    /**
     * Asks the system to open a local file with ACTION_VIEW for the given MIME type, using a file
     * URI and FLAG_ACTIVITY_NEW_TASK.
     */
    private void openFile(String path,String filetype)
    {
        File f=new File(path);
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(android.content.Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(f), filetype);
        startActivity(intent);
    }
    
    
    /**
     * Sets upprogress before starting the thread, so DelayThread's loop condition is already true
     * when it first checks it; it ticks every 100 ms.
     */
    public void startProgressUpdate()
    { 
      upprogress=true;
      //create new non-ui thread
      DelayThread dThread=new DelayThread(100);
      //Start the newly-created non-ui thread
      dThread.start();
    }
    
    /**
     * Creates the video frame thumbnail, then fits it to width × height. OPTIONS_RECYCLE_INPUT
     * lets ThumbnailUtils recycle the intermediate bitmap.
     */
    private Bitmap getVideoThumbnail(String videoPath, int width, int height,
            int kind) {
        Bitmap bitmap = null;
        // 获取视频的缩略图
        bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
        System.out.println("w" + bitmap.getWidth());
        System.out.println("h" + bitmap.getHeight());
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }
    
    /**
     * Overwrites picfile with a JPEG at quality 80, scaled by tupianchuli.scalePicture with bounds
     * 640x480. It then broadcasts ACTION_MEDIA_MOUNTED for the external storage root to prompt a
     * media rescan. Any failure is only printed.
     */
    private void scalePic(String picfile)
    {
        try {
            //缩放
            Bitmap bitmap =tupianchuli.scalePicture(picfile, 640, 480);
            File myCaptureFile = new File(picfile);
            BufferedOutputStream bos = new BufferedOutputStream(
            new FileOutputStream(myCaptureFile));
            bitmap.compress(CompressFormat.JPEG, 80, bos);
            bos.flush();
            bos.close(); 
            if(bitmap!=null)
            {
                bitmap.recycle();
            }
            // 更新多媒体数据库
            sendBroadcast(new Intent(                                Intent.
                    ACTION_MEDIA_MOUNTED, Uri
                    .parse("file://"
                   + Environment.getExternalStorageDirectory()
                   .getAbsolutePath())));
        
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Same as scalePic, but scales with tupianchuli.scalePicture2.
     */
    private void scalePic_LoadPic(String picfile)
    {
        try {
            //缩放
            Bitmap bitmap =tupianchuli.scalePicture2(picfile, 640, 480);
            File myCaptureFile = new File(picfile);
            BufferedOutputStream bos = new BufferedOutputStream(
            new FileOutputStream(myCaptureFile));
            bitmap.compress(CompressFormat.JPEG, 80, bos);
            bos.flush();
            bos.close(); 
            if(bitmap!=null)
            {
                bitmap.recycle();
            }
            // 更新多媒体数据库
            sendBroadcast(new Intent(                                Intent.
                    ACTION_MEDIA_MOUNTED, Uri
                    .parse("file://"
                   + Environment.getExternalStorageDirectory()
                   .getAbsolutePath())));
        
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    //取文件
    private void getMedia()
    {
        new Thread()
        {
            @Override
            public void run() {
                webservice webservice=new webservice(LsjlInfoActivity.this);
                boolean flag=webservice.callFromweb("queryMsg", new String[]{"type" ,"id"},new String[]{"06",id});
                if(flag){
                    String xmlString=webservice.getXmlString();
                    ReturnMessage returnMessage=XmlUtil.convertXmlToReturnMessage(xmlString);
                    if(returnMessage.getResultCode().equals("1")){
                        MsgSource msgSource=(MsgSource)returnMessage.getResultBody().get(0);
                        
                        Message msg= thhandler.obtainMessage();
                        Bundle b=new Bundle();
                        b.putInt("state", DOWN_MEDIA);
                        b.putSerializable("downmedia", msgSource);
                        msg.setData(b);
                        thhandler.sendMessage(msg);
                    }
                }
            }
        }.start();
       
        
        
    }
    
    
    //添加回复布局
    private LinearLayout addReplyLayout(String time,String content)
    {
        int ppString=(int)this.getResources().getDimension(R.dimen.itemline_ge);
        LinearLayout linearLayout=new LinearLayout(this);
        LayoutParams llLayoutParams=new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        llLayoutParams.setMargins(0, ppString, 0, ppString);
        linearLayout.setLayoutParams(llLayoutParams);
        linearLayout.setBackgroundResource(R.drawable.chat_img_to_bg_mask);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        TextView tView=new TextView(this);
        tView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        tView.setText(time);
        tView.setGravity(Gravity.CENTER);
        tView.setTextSize(16);
        tView.setTextColor(Color.BLACK);
        if (time.equals(""))
        {
            tView.setVisibility(View.GONE);
        }
        linearLayout.addView(tView);
        TextView tView1=new TextView(this);
        int padleft=(int)this.getResources().getDimension(R.dimen.textview_paddingleft);
        LinearLayout.LayoutParams lParams=new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        lParams.setMargins(padleft, 0, 0, 0);
        tView1.setLayoutParams(lParams);
        tView1.setText(content);
        tView1.setGravity(Gravity.LEFT| Gravity.CENTER_VERTICAL);
        tView1.setTextColor(Color.BLACK);
        tView1.setTextSize(20);
        tView1.setPadding(padleft, 0, 0, 0);
        linearLayout.addView(tView1);
        return linearLayout;
    }
    
    @SuppressLint("NewApi")
    private void addCheckImageView(String picpath)
    {
        int ppString=(int)this.getResources().getDimension(R.dimen.itemline_ge);
        LinearLayout linearLayout=new LinearLayout(this);
        LayoutParams llLayoutParams=new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        llLayoutParams.setMargins(0, ppString, 0, ppString);
        linearLayout.setLayoutParams(llLayoutParams);
        linearLayout.setBackgroundResource(R.drawable.chat_img_to_bg_mask);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setPadding(ppString, ppString, ppString, ppString);
        //mediaBean
        MediafileBean mfbBean=new MediafileBean();
        mfbBean.setPath(picpath);
        
        MyImageView tView=new MyImageView(this);
        tView.setMbBean(mfbBean);
        tView.setClickable(true);
        tView.setImageBitmap(BitmapFactory.decodeFile(picpath)==null?BitmapFactory.decodeResource(getResources(), R.drawable.card_photofail):BitmapFactory.decodeFile(picpath));
        tView.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
              //预览
                String picpath=((MyImageView)v).getMbBean().getPath();
                File flFile=new File(picpath);
                if(flFile.isFile()&&flFile.exists())
                {
                    Intent itIntent=new Intent(LsjlInfoActivity.this, previewpic.class);
                    Bundle blBundle=new Bundle();
                    blBundle.putString("picpath", picpath);
                    itIntent.putExtra("bundle", blBundle);
                    startActivity(itIntent);
                }
                
            }
        });
        linearLayout.addView(tView);
        linearLayout.setTop(ppString);
        infoLayout.addView(linearLayout);
        
    }
    
    
    
    //获取回复信息
    class CaseCrossTh extends Thread implements Runnable{
        private String msgid="";
        
        public CaseCrossTh(String msgid) {
            this.msgid=msgid;
        }
        @Override
        public void run() {
            //异步线程加载数据
            webservice webservice=new webservice(SspApplication.getInstance());
            boolean result=webservice.callFromweb("getReply", new String[]{"msgId"}, new String[]{msgid});
            String resultxml="";
            ReplyHandler replyhander;
            if(result)
            {
                resultxml=webservice.getXmlString();
                try{
                    byte[] xmlBytes = resultxml.getBytes(); 
                    ByteArrayInputStream oInputStream = new ByteArrayInputStream(xmlBytes);
                    SAXParserFactory factory = SAXParserFactory.newInstance(); 
                    SAXParser parser; 
                    parser = factory.newSAXParser();
                    replyhander=new ReplyHandler();
                    parser.parse(oInputStream,replyhander);
                    if(replyhander.getresultCode().equalsIgnoreCase("1"))
                    {
                        Message msg= thhandler.obtainMessage();
                        Bundle b=new Bundle();
                        b.putInt("state", REFURUSHLIST);
                        b.putSerializable("replylist", replyhander.getReplyList());
                        b.putSerializable("deallist", replyhander.getResultList());
                        b.putString("media", replyhander.getMedia());
                        msg.setData(b);
                        thhandler.sendMessage(msg);
                    }
                  }
                  catch(Exception exp)
                  {
                      Log.i("fetchTaskListBypatrol1",webservice.toString());
                  }
            }
        }
    }
    
    /**
     * Converts a raw recording to MP3 off the UI thread. params[0] is the raw file path and
     * params[1] the length in milliseconds. The last four characters of the name are replaced with
     * ".mp3", so "rec.raw" becomes "rec.mp3". The raw file is then deleted, and onPostExecute adds
     * and saves the voice row.
     */
    class RecordWorkerTask extends AsyncTask<String, Void, Boolean> {
         private String miseconde="";
         private String tag="";
        
        
        @Override
        protected Boolean doInBackground(String... params) {
            miseconde=params[1];
            File tempFile =new File(params[0]);
            if(tempFile.exists())
            {
                String filename=tempFile.getName();
                // The name must have at least four characters, or substring throws.
                voicefle=tempFile.getParent()+"/"+filename.substring(0,filename.length()-4)+".mp3";
                chang2mp3(tempFile.getAbsolutePath(),tempFile.getParent()+"/"+filename.substring(0,filename.length()-4)+".mp3");
                tempFile.delete();
                return true;
            }
            else
            {
                return false;
            }
           
           
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            
            // False means the raw file did not exist; only a toast is shown and nothing is saved.
            if(result)
            {
                //添加Layout
               addVoiceView(voicefle, miseconde, true);
            }
            else
            {
                Toast.makeText(LsjlInfoActivity.this, "图片转换出错", Toast.LENGTH_SHORT).show();
            }
            
        }
            
         
    }
    
    /**
     * Ticks mHandle while upprogress is true: each pass sleeps, then sends a type 1 message. When
     * the flag clears it sends exactly one type 0 message, which stops the animation and releases
     * the player.
     */
    public class DelayThread extends Thread 
    { 
      int milliseconds; 
    
      public DelayThread(int i){ 
       milliseconds=i; 
      } 
    
      public void run(){ 
    
       while(upprogress){ 
         try { 
          sleep(milliseconds); 
         } catch (InterruptedException e) { 
          e.printStackTrace(); 
         } 
         Message msg= mHandle.obtainMessage();
         Bundle b=new Bundle();
         b.putInt("type", 1);
         msg.setData(b);
         mHandle.sendMessage(msg);
       }
       Message msg= mHandle.obtainMessage();
         Bundle b=new Bundle();
         b.putInt("type", 0);
         msg.setData(b);
         mHandle.sendMessage(msg);
      } 
     }
    
    //下载图片
    class DownLoadPicTask extends AsyncTask<String, Void, String>
    {
       String  webpicpath=getString(R.string.down_url);
        @Override
        protected String doInBackground(String... params) {
            String arr=params[0];
            String picname=arr.substring(arr.lastIndexOf("/")+1, arr.length());
            String downpic=SspApplication.getInstance().File_Down+"/"+picname;
            Bitmap bitmap =BitmapUtils.decodeSampledBitmapFromWeb(webpicpath+arr, 320, 240);
          
            File myCaptureFile = new File(downpic);
            BufferedOutputStream bos = null;
            try {
                bos = new BufferedOutputStream(
                        new FileOutputStream(myCaptureFile));
                // A null bitmap makes this call throw; the general catch then closes the stream
                // and deletes the partial file.
                bitmap.compress(
                        CompressFormat.JPEG,
                        80, bos);
                bos.flush();
                bos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }  catch (Exception e) {
                e.printStackTrace();
                // 下载失败：不留空文件，下次进入时重新下载
                try {
                    if (bos != null) bos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                myCaptureFile.delete();
            }   
            
            // The path is returned even after a failure. addCheckImageView then cannot decode it
            // and shows the placeholder image.
            return downpic;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            addCheckImageView(result);
           
        }
        
    }
    
}
