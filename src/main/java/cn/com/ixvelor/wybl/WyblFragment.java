/*
 * Screen for composing an incident report: photos from the camera fill a grid, voice and video
 * lists come back from recorder activities, an event type comes from a popup list, and a tap
 * starts a location fix plus reverse geocoding for the address. The report button checks the
 * inputs and packs them into a WyblBean. A SendThread then posts the message and uploads the
 * attachments in the background. Every background result returns as a "state" message to
 * thhandler, which uses the shared isSuccess and eventid fields to run a confirmation call, a
 * retry, or a local save. The host activity must implement OnRefrushListListener, which is told to
 * refresh after each finished or locally saved report.
 */
package cn.com.ixvelor.wybl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixvelor.appcontext.SspApplication;
import cn.com.ixvelor.attatchment.SendFile;
import cn.com.ixvelor.bean.MsgSource;
import cn.com.ixvelor.bean.ReportUser;
import cn.com.ixvelor.bean.ReturnMessage;
import cn.com.ixvelor.db.DbAdapter;
import cn.com.ixvelor.tools.Gongju;
import cn.com.ixvelor.tools.XmlUtil;
import cn.com.ixvelor.tools.tupianchuli;
import cn.com.ixvelor.webservices.webservice;
import cn.com.ixvelor_suishoupai.R;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("NewApi")
public class WyblFragment extends Fragment{ 
	private BMapManager mBMapManager;
	private ProgressDialog pd; 
	private DbAdapter dbAdapter; 
	private GridView gridView; 
	private ZxAdapter zxAdapter; 
	/**
	 * True while the grid is in delete mode, where tapping a photo removes it. A long press
	 * toggles it, and removing the last photo resets it.
	 */
	private boolean isallchoose=false;//多选
	private EditText destText;
	private WyblBean wBean;
	private PopupWindow popupwindow;
	private ListView popListView;
	private TextView tView;
	private final static int TAKE_PICTURE = 1;
    /**
     * Thumbnail cache keyed by full file path and measured in kilobytes. It is built in
     * onActivityCreated.
     */
    private LruCache<String, Bitmap> mMemoryCache ;
    /**
     * Output path given to the camera. onActivityResult reads it back, so it holds only the most
     * recent shot.
     */
    private String picfile;
    private ArrayList<String> piclist;
    private LinearLayout lyline;//录音

    private LinearLayout lxline;//录像
    private TextView voiceicon;
    private TextView videoicon;
    /**
     * Replaced as a whole by the list the voice recorder activity returns. Each entry supplies a
     * path and a length to sendData.
     */
    private ArrayList<MediafileBean> voicelist;//录音
    private ArrayList<String> videolist;//录像
    private LinearLayout eventline;//事件类型
    private String File_Cur;
    private Button reportbtn;
	/**
	 * Request codes and handler states use separate channels, so TAKE_PICTURE and STATE_FINISH can
	 * both be 1. The handler also receives -2 (attachment or confirmation failure), 3 (location
	 * fix) and 4 (fix failed).
	 */
	private static final int LUYIN = 2;
	private static final int LUXIANG = 3; 
	private static final int STATE_FINISH = 1;
	private static final int STATE_ERROR = -1; 
	private int itemClickIndex=-1;//listview当前点击索引
	private String subtypeid="";//二级菜单id
	private String subtypename="";//二级菜单名字
	/**
	 * arrayname and arrayid are parallel arrays. A popup row position indexes both, so they must
	 * keep the same length and order. The last entry has an empty id.
	 */
	private String []arrayname={"井盖丢失","道路遗撒","路面塌陷","树(杆)倒伏","其他"};
	private String []arrayid={"402889c64613a09c014613a8256b0002","402889c64613a09c014613a86f6c0003","a0f0dd8f1afc5b3e011afc5c1e290024","402889c64613a09c014613a8c4620004",""};
	/**
	 * Name of the chosen event type, sent as the event type. It is null until a row is picked and
	 * "" after clearChacheData.
	 */
	private String subtype=null;//事件类型
	public interface OnRefrushListListener {
		public void OnRefrushlist();
    }   
	/**
	 * Assigned in onAttach from the host activity.
	 */
	OnRefrushListListener oRefrushListListener;
	private GeoPoint myPoint;
    private TextView tv_myloaction;
	SspApplication  app;//获取application
	private LocationClient mLocClient;
	private MKSearch mSearch; 
	private MKSearchListener mSearchListener; 
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) { 
		View parentView = inflater.inflate(R.layout.wyblf, container, false);  
		// initGridView creates piclist and videolist, and voicelist is created just after it. All
		// three lists exist before any click handler can read them.
		initLinearLayout(parentView); 
		initGridView(parentView);
		voicelist=new ArrayList<MediafileBean>();//录音
		tView=(TextView)parentView.findViewById(R.id.eventtypevalues);
		dbAdapter=new DbAdapter(getActivity());
		// Opened here and closed in onDestroyView. The STATE_ERROR "no" path writes through it.
		dbAdapter.open(); 
		destText=(EditText)parentView.findViewById(R.id.descet);
		tv_myloaction=(TextView)parentView.findViewById(R.id.tv_myloaction);
		ll_locatoon=(LinearLayout)parentView.findViewById(R.id.ll_loaction);
		ll_locatoon.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				// The map manager lives in a static field on the application and is created only
				// on the first tap. Search and location are rebuilt on every tap.
				app=(SspApplication)getActivity().getApplication();
				if(SspApplication.mBMapManager==null){
					SspApplication.mBMapManager=new BMapManager(getActivity().getApplicationContext());
					SspApplication.mBMapManager.init(new SspApplication.MyGeneralListener()); 
				} 
				initMap();
				initClient();
				// initClient cancels pd at its end, so the dialog is shown after it. It stays up
				// until the handler receives state 3 or 4.
				pd.setMessage("获取位置中...");
	    		pd.show();
			}
		});
		reportbtn=(Button)parentView.findViewById(R.id.report);
		reportbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { 
				//1,判断有没有拍照
				if(piclist==null||piclist.size()==0){
					Toast.makeText(getActivity(), "先拍照再上报吧", Toast.LENGTH_SHORT).show();
					return;
				}
				//2,判断有没有描述
				String deststr=destText.getEditableText().toString();
				if(deststr==null||deststr.length()==0){
					Toast.makeText(getActivity(), "写个描述，便于查实问题", Toast.LENGTH_SHORT).show();
					return;
				}
				// Each press builds a new bean. The SendThread and the retry dialog keep a
				// reference to it.
				wBean=new WyblBean();
				sendData();
			}
	    }); 
		return parentView;
	}  

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement OnRefrushListListener, or this cast throws
		// ClassCastException on attach.
		oRefrushListListener=(OnRefrushListListener )activity;
	}
	/**
	 * 上报
	 */
	private void sendData() {
		 //判断填写信息了没
        boolean isnull=true;
        // Paths are joined with a trailing ";". Two photos become "/p/1.jpg;/p/2.jpg;", which
        // getFilelist splits back into two entries.
        String picstr = "";
        if(piclist!=null){
        	for(String file:piclist){
    			picstr=picstr+file+";";
    			isnull=false;
    		}
        }
		wBean.setPicpath(picstr);
	 
		 
		String voicestr="";//录音文件
		String voicelength="";//录音长度
		if(voicelist!=null){
        	for(MediafileBean mBean:voicelist){
        		voicestr=voicestr+mBean.getPath() +";";
        		// voicelength is built in step with voicestr, so the i-th length belongs to the
        		// i-th voice file.
        		voicelength=voicelength+mBean.getFilelength()+";";
    			isnull=false;
    		}
        }
		wBean.setVoicepath(voicestr);
		wBean.setVoicelength(voicelength);
		
		String videostr="";//录像文件
		if(videolist!=null){
 			for(String file:videolist){
 			 videostr=videostr+file +";";
 			isnull=false;
 		}
         }
		wBean.setVideopath(videostr);
		String deststr=destText.getEditableText().toString();//描述
		if((deststr!=null&&deststr.length()>0)){
			isnull=false;
		} 
		if(subtype!=null&&!subtype.equals("")){
			isnull=false;
		}
		wBean.setEventtype(subtype);
        // isnull turns false as soon as any of photos, voice, video, description or event type is
        // present.
        if(!isnull){ 
			wBean.setDesc(destText.getEditableText().toString());//描述
			// X is the longitude and Y the latitude from the application singleton. The id comes
			// from Gongju.file_name() and the creation date is the current time in milliseconds as
			// a string.
			wBean.setCoordx(SspApplication.getInstance().getM_Longitude());//坐标
			wBean.setCoordy(SspApplication.getInstance().getM_Latitude());
			wBean.setId(Gongju.file_name()); 
	        wBean.setCreatedate(System.currentTimeMillis()+""); 
			//上报前需要判断经纬度
			if(wBean.getCoordx()==null||wBean.getCoordy().equals("")){
				new AlertDialog.Builder(getActivity())
				  .setTitle("提示")
				  .setMessage("未获取到位置信息，是否要上报？")
				  .setPositiveButton("是", new DialogInterface.OnClickListener()  
			  	   {  
			      	     public void onClick(DialogInterface dialog, int whichButton)  
			      	     {  
			      	    	 pd.show();
			                 SendThread td=new SendThread(wBean);
							 td.start();
			      	     } 
			           })
			           .setNegativeButton("否", new DialogInterface.OnClickListener()  
			       	   {  
			       	     public void onClick(DialogInterface dialog, int whichButton)  
			       	     { 
			       	     } 
			   	     }) 
			        .show(); 
			}else{
				// The send outcome comes back asynchronously through thhandler, which also cancels
				// this dialog.
				pd.setMessage("信息上报中...");
				pd.show(); 
				SendThread td=new SendThread(wBean);
				td.start();
			}
        }else{
        	Toast.makeText(getActivity(), "说点什么再上报吧", Toast.LENGTH_SHORT).show();
        }	 
	 
	}
	/**
	 * 上报成功后清空缓存数据
	 */
	private void clearChacheData(){
		// Runs after a confirmed report or a local save. The lists are emptied in place, so the
		// adapter, which holds the same piclist, redraws empty when setAllChoose(false) runs.
		wBean=null;
	 
		piclist.clear();
		voicelist.clear();
		videolist.clear();
		destText.setText("");
		setAllChoose(false); 
		voiceicon.setVisibility(View.GONE);
		videoicon.setVisibility(View.GONE); 
		subtypeid="";
		tView.setText(""); 
		subtype="";
 	 
		
	}
	
	/**
	 * 向服务器确认上报结果
	 */
	private void confirmSaveMsg() {
		// Calls "confirmSaveMsg" on a background thread with type "06", the eventid from the last
		// successful saveMsg, and the current isSuccess ("1" after a full upload, "0" after an
		// attachment failure). Server code "1" sets isSuccess to "3" and sends STATE_FINISH. Any
		// other code sets "4" and sends -2. A failed call sends STATE_ERROR.
		new Thread(){
			public void run() { 
				webservice webservice=new webservice(getActivity());
		    	boolean flag=webservice.callFromweb("confirmSaveMsg", new String[]{"type","id","isSuccess"}, new String[]{"06",eventid,isSuccess});
		    	if (flag) { 
					String xml = webservice.getXmlString();//拿到服务器返回的数据
					ReturnMessage message = XmlUtil.convertXmlToReturnMessage(xml); 
					if (message.getResultCode().equals("1")) { 
						isSuccess="3";
						Message msg = thhandler.obtainMessage();
						Bundle b = new Bundle();
						b.putInt("state", STATE_FINISH);
						msg.setData(b);
						thhandler.sendMessage(msg); 
					}else{
						isSuccess="4";//确认上报失败
						Message msg = thhandler.obtainMessage();
						Bundle b = new Bundle();
						b.putInt("state", -2);
						msg.setData(b);
						thhandler.sendMessage(msg); 
					}
				}else{ 
					Message msg = thhandler.obtainMessage();
					Bundle b = new Bundle();
					b.putInt("state", STATE_ERROR);
					msg.setData(b);
					thhandler.sendMessage(msg); 
				}
			}; 
		}.start();
	} 
	
	@Override
	public void onDestroyView() {
		// Closes the database opened in onCreateView and stops location updates so no fixes arrive
		// after the view is gone.
		dbAdapter.close();
		if (mLocClient != null) {
			mLocClient.stop();
		}
		super.onDestroyView();
	} 
	/**
	 * 文件路径解析
	 */
	private ArrayList<String> getFilelist(String filepath){
		// Splits a joined path string. "a.jpg;b.jpg;" gives [a.jpg, b.jpg] because split drops
		// trailing empty strings. null, "" or the literal "null" give an empty list.
		ArrayList<String> files=new ArrayList<String>();
		if(filepath!=null&&!filepath.equals("")&&!filepath.equals("null")){
				String []filearray=filepath.split(";");
				if(filearray!=null){
					for(String string:filearray){
						files.add(string);
					}
				} 
		}
		return files;
	}
 
	/**
	 * 录音录像
	 */
	private void initLinearLayout(View parentView) {
		lyline=(LinearLayout)parentView.findViewById(R.id.luyinline);
		lyline.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				// The recorder receives the current list under "voice" and returns the new one
				// under "voicelist", which is read in onActivityResult.
				Intent it=new Intent(getActivity(), LuyinActivity.class);
				Bundle blBundle=new Bundle() ;
				blBundle.putSerializable("voice",voicelist);
				it.putExtra("bundle", blBundle);
				startActivityForResult(it,LUYIN);
			}
		});
		lxline=(LinearLayout)parentView.findViewById(R.id.lxline);
		lxline.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				// Same exchange for video: the list goes out under "video" and comes back under
				// "videolist".
				Intent it=new Intent(getActivity(), VideoActivity.class); 
				Bundle blBundle=new Bundle() ;
				blBundle.putStringArrayList("video",videolist);
				it.putExtra("bundle", blBundle);
				startActivityForResult(it,LUXIANG);
			}
		});
		voiceicon=(TextView)parentView.findViewById(R.id.voiceiconimg);
		videoicon=(TextView)parentView.findViewById(R.id.videoiconimg);
		eventline=(LinearLayout)parentView.findViewById(R.id.eventline);
		eventline.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				// A tap on the event row closes an open popup, or else builds a new popup and
				// shows it centred.
				if(popupwindow!=null&&popupwindow.isShowing()){
					popupwindow.dismiss();
				}else{
					initmPopupWindowView(v);  
					popupwindow.showAtLocation(v, Gravity.CENTER, 0,0);
				}
			}
		}); 
	}
 
	/**
	 * 初始化listview
	 */
	public void initmPopupWindowView(View view) {   
	    
	    // Builds five rows from arrayname under key "gongnengtv", which the SimpleAdapter maps
	    // onto R.id.gongnengtv in each row.
	    ArrayList<HashMap<String, Object>> listitem=new ArrayList<HashMap<String, Object>>(); 
	   	HashMap<String, Object> newmap =  new 	HashMap<String, Object>();
		newmap.put("gongnengtv",arrayname[0]);
		listitem.add(newmap);
		HashMap<String, Object> mainmap =  new 	HashMap<String, Object>();
		mainmap.put("gongnengtv",arrayname[1]);
		listitem.add(mainmap);
		HashMap<String, Object> map =  new 	HashMap<String, Object>();
		map.put("gongnengtv",arrayname[2]);
		listitem.add(map);
		HashMap<String, Object> map1 =  new 	HashMap<String, Object>();
		map1.put("gongnengtv",arrayname[3]);
		listitem.add(map1);
		HashMap<String, Object> map2 =  new 	HashMap<String, Object>();
		map2.put("gongnengtv",arrayname[4]);
		listitem.add(map2);
 
		PopWindow pop=new PopWindow(getActivity(),listitem);
		popupwindow=pop.getPopupwindow();//popupwindow 
		popListView=pop.getmListView();//popListView
		SimpleAdapter listitemAdapter = new SimpleAdapter(getActivity(),listitem, 
		       			R.layout.popwindowitem,
		       			new String[] {"gongnengtv"
		       			} ,
		       				new int[] { R.id.gongnengtv
		       			}); 
		popListView.setAdapter(listitemAdapter); 
	    popListView.setOnItemClickListener(listviewItemclick);
 
	
	}
	private AdapterView.OnItemClickListener listviewItemclick=new AdapterView.OnItemClickListener() {
   	 public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) { 
   		// The row position picks from both parallel arrays. Position 2 sets subtypeid to
   		// arrayid[2] and shows and stores arrayname[2].
   		clickindex=position;
   		subtypeid=arrayid[position];
   		tView.setText(arrayname[position]);
   		subtype=arrayname[position];
		if (popupwindow!=null&&popupwindow.isShowing()) {
			popupwindow.dismiss();
		}
	}
	
   }; 
	private int clickindex=-1;
	String eventid="";
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		//图片缓存
		int maxMemory = (int)(Runtime.getRuntime().maxMemory()/1024);
        int cacheSize = maxMemory/8;
 
        mMemoryCache=new LruCache<String, Bitmap>(cacheSize){
        	 @Override
        	protected int sizeOf(String key,Bitmap bitmap) 
        	{
        		return bitmap.getByteCount()/1024;
        	}
        	
        };
			
		// One dialog serves both locating and sending. Each caller sets its own message before
		// showing it.
		pd= new ProgressDialog(getActivity(), ProgressDialog.STYLE_SPINNER);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("数据上报中...");
	}
	
	/**
	 * 初始化gridview
	 */
	private void initGridView(View view) {
		gridView=(GridView)view.findViewById(R.id.gridview);
		zxAdapter = new ZxAdapter(getActivity()); 
		// The adapter receives this same list instance. Later edits to piclist are pushed to it
		// through setAllChoose.
		piclist=new ArrayList<String>();
		videolist=new ArrayList<String>();
		zxAdapter.setmImageIds(piclist); 
		zxAdapter.createImgView(false);
		gridView.setAdapter(zxAdapter);
		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {  
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A long press on the cell whose view id is 65656 is ignored. On any other cell it
				// toggles delete mode.
				if(view.getId()==65656){
					return false;
				} 
				if(isallchoose){
					setAllChoose(false);
					isallchoose=false;
				}else{
					setAllChoose(true);
					isallchoose=true;
				}
				return true;
			}
		});
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) { 
				// The cell with view id 65656 starts the camera, but only when the application's
				// storage flags report a card that is present and not full.
				if(view.getId()==65656){
					 if(!SspApplication.getInstance().hadstoragecard){
						   Toast.makeText(getActivity(), "存储卡不存在，无法拍照", Toast.LENGTH_LONG).show();
					   }else if(SspApplication.getInstance().storageisfull){
						   Toast.makeText(getActivity(), "存储卡已满，无法拍照", Toast.LENGTH_LONG).show();
					   }else{
							try { 
								// 先构造Intent的action  
								String filename=Gongju.file_name()+".jpg";
								// The photo is written into the File_Pic directory under a name
								// from Gongju.file_name() plus ".jpg". The path is saved in
								// picfile because the camera result carries no path.
								File_Cur=SspApplication.getInstance().File_Pic;
								picfile=File_Cur + File.separator + filename;
								Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
								File f = new File(File_Cur, filename+"");
								Uri u = Uri.fromFile(f);
							 
								intent.putExtra("orientation",0);
								intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
								startActivityForResult(intent,TAKE_PICTURE);
						
							 } catch (Exception e) {
								e.printStackTrace();
								Toast.makeText(getActivity(), "没有找到储存目录", Toast.LENGTH_LONG).show();
							 }  
					   }
				}else{
					if(isallchoose){
 							// In delete mode a tap removes piclist[position] and deletes its file.
 							// Removing the only remaining photo also leaves delete mode.
 							if(piclist.size()==1){
								isallchoose=false;
							}
							String delfile=piclist.get(position); 
							piclist.remove(position);  
							deleteFile(delfile);
 							setAllChoose(isallchoose); 
					}
				}
			}
		}); 
	}
	/**
	 * Directories and paths that do not exist are skipped. Only an existing regular path is
	 * deleted.
	 */
	private void deleteFile(String filepath){
		File flFile=new File(filepath);
		if (flFile.isDirectory()){
	        return;
	    }
		if (flFile.exists()) {  
			flFile.delete(); 
	    }   
	}
 
	/**
	 * Reloads the adapter with the current piclist and rebuilds its views with or without delete
	 * marks.
	 */
	private void setAllChoose(boolean isallchoose){ 
		zxAdapter.setmImageIds(piclist);
		zxAdapter.createImgView(isallchoose);  
		zxAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case TAKE_PICTURE:// 拍照
			if (resultCode == Activity.RESULT_OK) { 
				try { 
			        // Passes the new photo through tupianchuli with 640 and 480, reads a degree
			        // and rotates by it, then overwrites the same file as JPEG at quality 80. An
			        // exception is only logged, and the path is still added below.
			        Bitmap bitmap = tupianchuli.scalePicture2(picfile, 640, 480) ;  
			        int degree= tupianchuli.readPictureDegree(picfile);
			        bitmap=tupianchuli.rotateBitmapByDegree(bitmap,degree);
			        tupianchuli.printDate(bitmap);
					File myCaptureFile = new File(picfile);
					BufferedOutputStream bos = new BufferedOutputStream( new FileOutputStream(myCaptureFile));
					bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos); 
					bos.flush();
					bos.close();
					if(bitmap!=null){
						bitmap.recycle(); 
					}
				} catch (Exception e) {
					e.printStackTrace();
				}   
				// Starts a thumbnail for the new file before the grid is redrawn with it.
				getThumbnail(picfile); 
				
				piclist.add(picfile); 
				setAllChoose(false);
			}
			break;
		case LUYIN://录音
			if (resultCode == Activity.RESULT_OK) { 
				Bundle bundle=data.getBundleExtra("bundle"); 
				// The returned list replaces voicelist. The badge shows its size, or is hidden
				// when the list is null or empty.
				voicelist=(ArrayList<MediafileBean>) bundle.getSerializable("voicelist");
				 
				if(voicelist!=null&&voicelist.size()>0){
					voiceicon.setVisibility(View.VISIBLE);
					voiceicon.setText(voicelist.size()+""); 
				}else{
					voiceicon.setVisibility(View.GONE);
				}
			}
			break;
		case LUXIANG://录像 
			if (resultCode == Activity.RESULT_OK) { 
				Bundle bundle=data.getBundleExtra("bundle"); 
				// Same replacement and badge handling for the video list.
				videolist= bundle.getStringArrayList("videolist");
				 
				if(videolist!=null&&videolist.size()>0){
					videoicon.setVisibility(View.VISIBLE);
					videoicon.setText(videolist.size()+""); 
				}else{
					videoicon.setVisibility(View.GONE);
				}
			}
			break;
		default:
			break;
		}
	}
	
	private String isSuccess="";
	/**
	 * The no-argument Handler runs on the looper of the thread that constructs the fragment.
	 * Background threads post their outcomes here so that dialogs and views are changed on that
	 * thread. Every message first cancels pd.
	 */
	private final Handler thhandler = new Handler() {
    	@Override
        public void handleMessage(Message msg) { 
    		int state = msg.getData().getInt("state");
    		if (pd.isShowing()) {
				pd.cancel();
			}
    		switch (state) {
			case STATE_FINISH:
				//上报是否在非工作时间
				SharedPreferences workdatesp=getActivity().getSharedPreferences("workdate", Context.MODE_PRIVATE);
				String checkstr=workdatesp.getString("workdate_check", "0");
				if(checkstr.equals("1")){
					Toast.makeText(getActivity(), "上报成功,非工作日，本案卷将延后处理，如情况紧急，请拨打12319", Toast.LENGTH_LONG).show();
				}
				// First STATE_FINISH from SendThread: isSuccess is "", so it becomes "1" and
				// confirmSaveMsg runs. If the server confirms, isSuccess becomes "3" and
				// STATE_FINISH arrives again, which refreshes the list, clears the form and resets
				// isSuccess to "".
				if(isSuccess.equals("3")){
					oRefrushListListener.OnRefrushlist();
					clearChacheData();
					Toast.makeText(getActivity(), "上报成功", Toast.LENGTH_LONG).show();
					isSuccess=""; 
				}else{
					isSuccess="1";
					confirmSaveMsg();
				}
	            break;
			case STATE_ERROR: 
				 // "Yes" resends the same bean on a new SendThread. "No" stores the bean locally
				 // with sendstate "0", refreshes the list and clears the form.
				 new AlertDialog.Builder(getActivity())
				  .setTitle("上报失败")
				  .setMessage("是否继续上报？")
				  .setPositiveButton("是", new DialogInterface.OnClickListener()  
			  	   {  
			      	     public void onClick(DialogInterface dialog, int whichButton)  
			      	     {  
			      	    	 pd.show();
			                 SendThread td=new SendThread(wBean);
							 td.start();
			      	     } 
			           })
			           .setNegativeButton("否", new DialogInterface.OnClickListener()  
			       	   {  
			       	     public void onClick(DialogInterface dialog, int whichButton)  
			       	     {
			       	    	 if (pd.isShowing()) {
			 					pd.cancel();
			 				 }
			       			WyblData wData=new WyblData(dbAdapter);
			       			wBean.setSendstate("0");
							wData.saveData(wBean);
							oRefrushListListener.OnRefrushlist();
							clearChacheData();
			       	     } 
			   	     }) 
			        .show();
				break;
			case -2:
				 // -2 has two sources. From SendThread (attachment failure) isSuccess is not "4",
				 // so it confirms with "0". If the server accepts, isSuccess becomes "3" and
				 // STATE_FINISH clears the form. From confirmSaveMsg, isSuccess is "4", so the
				 // user sees a toast and isSuccess resets.
				 if(isSuccess.equals("4")){
					 Toast.makeText(getActivity(), "附件上传失败,请查看3G数据开关是否打开", Toast.LENGTH_SHORT).show();
					 // 本次上报到此结束，下一次上报重新确认
					 isSuccess="";
				 }else{
					 isSuccess="0";
					 confirmSaveMsg();
				 }
				
				break;
			 case 3:   
				 thhandler.sendEmptyMessageDelayed(3,1500); 
				 // Reverse-geocodes the latest fix. The address arrives in
				 // MySearchListener.onGetAddrResult and is later sent as the report address.
				 mSearch.reverseGeocode(myPoint);
				 pd.cancel();
				 break;
			case 4:   
				Toast.makeText(getActivity(), "定位失败", Toast.LENGTH_SHORT).show();
				pd.cancel();
			break;
			default:
				break;
			}
        };
    }; 
    
	/**
	 * 缩放图片并显示小图标用于listview指定下标
	 * */
	private Bitmap getThumbnail(String picpath){ 
 		// Files over 20480 bytes are decoded by a BitmapWorkerTask, which caches the thumbnail and
 		// sets it into the grid later, so null is returned at once. Smaller files are decoded full
 		// size here, returned, and not cached.
 		Bitmap originalImage=null;
		if(picpath==null){ 
			originalImage=null;
		}else{
			File file=new File(picpath);
			 if(file.length()>20480){ 
				 BitmapWorkerTask task = new BitmapWorkerTask();
				 task.execute(picpath); 
			 }else{
				 originalImage = BitmapFactory.decodeFile(picpath);  
			 }
		}
		return originalImage;
	}
 
	
	/**
	 * Keeps the first bitmap stored under a key. Later puts for the same path are ignored.
	 */
	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        if (getBitmapFromMemCache(key) == null) {
        	mMemoryCache.put(key, bitmap);
        }
	}

	public Bitmap getBitmapFromMemCache(String key) {
		return  mMemoryCache.get(key);
	}
	 /**
	  * 后台线程生成本地图片缩略图
	  *
	  */
	 class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
		 private String tag="";
	        @Override
	        protected Bitmap doInBackground(String... params) {
	        	// The tag is the file name after the last "/": "/sdcard/pic/123.jpg" gives
	        	// "123.jpg". onPostExecute uses it to find the grid ImageView carrying that tag.
	        	tag=params[0].substring(params[0].lastIndexOf("/")+1,params[0].length());
	            Bitmap srcBitmap = BitmapFactory.decodeFile(params[0]); 
	    		//从原图上截取一块图片
	    		Bitmap originalImage=ThumbnailUtils.extractThumbnail(srcBitmap, 150, 150); 
				srcBitmap.recycle();
				if(originalImage!=null){
					addBitmapToMemoryCache(params[0],originalImage); 
				}
	            return originalImage;
	 
	        }
	 
	        @Override
	        protected void onPostExecute(Bitmap bitmap) {
	            super.onPostExecute(bitmap); 
	            // Runs on the UI thread. If no view carries the tag, the thumbnail stays only in
	            // the cache.
	            ImageView imageView=(ImageView) gridView.findViewWithTag(tag);
	            if(imageView!=null&&bitmap!=null){ 
        		  imageView.setImageBitmap(bitmap);
        	   }
	        }
	    }
 
	/*************
	 * 坐标搜索监听
	 * 
	 */
	class MySearchListener implements MKSearchListener {

		@Override
		public void onGetAddrResult(MKAddrInfo info, int arg1) {
			// Stores the address that SendThread sends as the report address. It stays "" until a
			// lookup finishes.
			mAddInfo = info.strAddr;
			tv_myloaction.setText(mAddInfo);
			Log.i("address is===>", mAddInfo);

		}

		@Override
		public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {
		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult arg0, int arg1) {
		}

		@Override
		public void onGetPoiDetailSearchResult(int arg0, int arg1) {
		}

		@Override
		public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {

		}

		@Override
		public void onGetShareUrlResult(MKShareUrlResult arg0, int arg1,
				int arg2) {
		}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {
		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult arg0, int arg1) {
		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult arg0, int arg1) {
		}

	}

	// 消息上报线程
	private class SendThread extends Thread implements Runnable{
		private WyblBean wbBean;
		/**
		 * Holds its own reference to the bean, so a retry from the STATE_ERROR dialog resends the
		 * same bean.
		 */
		public SendThread(WyblBean wBean) {
			wbBean=wBean;
		}
		@Override
		public void run() {
    		webservice webservice=new webservice(SspApplication.getInstance()); 
			String caltell="";
			// The reporter's phone comes from the logged-in user. It is empty when no user is
			// logged in.
			if(SspApplication.getInstance().getLoginUser()!=null){
				caltell=SspApplication.getInstance().getLoginUser().getCalltel();
			}
		 
			MsgSource msgSource=new MsgSource();
			ReportUser reportUser=new ReportUser();
			msgSource.setContent(wbBean.getDesc());//描述
			reportUser.setTel(caltell);//电话
			msgSource.setReportUser(reportUser);
			msgSource.setType("06");
			msgSource.setAddress(mAddInfo);//上报地址
			// Coordinates are sent only when X is non-null. Both strings are parsed as BigDecimal.
			if(wbBean.getCoordx()!=null){
				msgSource.setCoordinateX(new BigDecimal(wbBean.getCoordx()));//经纬度 
				msgSource.setCoordinateY(new BigDecimal(wbBean.getCoordy())); 
			}
			String reportXml=XmlUtil.convertObjectToXml(msgSource);
			//事件类型  上报、查询 
			boolean flag=webservice.callFromweb("saveMsg", new String[]{"type","paramsXML"}, new String[]{"06",reportXml}); 
			if(flag){
				String xml = webservice.getXmlString();//拿到服务器返回的XML
				ReturnMessage message = XmlUtil.convertXmlToReturnMessage(xml); 
				String resultcode = message.getResultCode();
				if(resultcode!=null&&resultcode.equals("1")){
					// The first result body entry's id becomes eventid, which links every
					// attachment upload below.
					MsgSource msgId = (MsgSource) message.getResultBody().get(0);
					eventid = msgId.getId();//上报消息成功后返回消息ID 
					wbBean.setMsgsrcid(eventid);
					ArrayList<String> piclist=getFilelist(wbBean.getPicpath());//需要上传的图片数组
					ArrayList<String> voicelist=getFilelist(wbBean.getVoicepath());//需要上传的语音
					ArrayList<String> videolist=getFilelist(wbBean.getVideopath());//需要上传的视频
					boolean isallpic=true;
					boolean isallvoice=true;
					boolean isallvideo=true;
					SendFile sFile=new SendFile(SspApplication.getInstance());
					//上传附件
					isallpic=sFile.isSendSuccess(piclist, eventid,"0");
					if(voicelist.size()!=0){
						isallvoice=sFile.isSendSuccess(voicelist, eventid,"1");
					}
					if(videolist.size()!=0){
						isallvideo=sFile.isSendSuccess(videolist, eventid,"2");
					}
					// Only when all three uploads succeed does the handler get STATE_FINISH.
					// Otherwise it gets -2, which still leads to a confirmation call with
					// isSuccess "0".
					if(isallpic&&isallvoice&&isallvideo){
						Message msg = thhandler.obtainMessage();
						Bundle b = new Bundle();
						b.putInt("state", STATE_FINISH);
						//向handler传值
						b.putSerializable("wyblbean", wbBean);
						msg.setData(b);
						thhandler.sendMessage(msg); 
					}else{ 
						Message msg = thhandler.obtainMessage();
						Bundle b = new Bundle();
						b.putInt("state", -2);
						msg.setData(b);
						thhandler.sendMessage(msg);
					}
				}else{
					// A non-"1" result code or a failed call gives STATE_ERROR, which offers a
					// resend or a local save.
					Message msg = thhandler.obtainMessage();
					Bundle b = new Bundle();
					b.putInt("state", STATE_ERROR);
					msg.setData(b);
					thhandler.sendMessage(msg);
				}
			}else{ 
				Message msg = thhandler.obtainMessage();
				Bundle b = new Bundle();
				b.putInt("state", STATE_ERROR);
				msg.setData(b);
				thhandler.sendMessage(msg); 
			}
		}
	}


 
    private String mAddInfo = "";  
	/*************
	 * 定位
	 * 
	 */
	private int mRetryTimes = 0;
	private LocationData locData = null;
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null) {
				if (mRetryTimes > 3){
					Toast.makeText(getActivity(), "定位获取失败，请重新定位",
							Toast.LENGTH_SHORT).show();
					myPoint=null;
				} else {
					mRetryTimes++;
					mLocClient.requestLocation();
				}
				return;
			}
			mRetryTimes = 0;
			locData.latitude = location.getLatitude();
			locData.longitude = location.getLongitude();
			locData.accuracy = location.getRadius();
			locData.direction = location.getDerect();
			Log.i("lat is===>", "..." + locData.latitude);
			Log.i("lon is===>", "..." + locData.longitude);
			// 计算经纬度
			GeoPoint point = new GeoPoint((int) (locData.latitude * 1e6),
					(int) (locData.longitude * 1e6));
			myPoint=point;
			Message msg = thhandler.obtainMessage();
			if(point!=null){
				Bundle b = new Bundle();
				b.putInt("state", 3);
				msg.setData(b);
				thhandler.sendMessage(msg); 
			}else{
				Bundle b = new Bundle();
				b.putInt("state", 4);
				msg.setData(b);
				thhandler.sendMessage(msg);
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
	 
	private void initMap(){
		// Each location tap creates a new MKSearch bound to the shared map manager, with a new
		// MySearchListener.
		mSearch = new MKSearch();
		mSearchListener = new MySearchListener();
		mSearch.init(SspApplication.mBMapManager, mSearchListener);
	}
	private void initClient(){
		// 再次定位前停掉上一次的定位
		if (mLocClient != null) {
			mLocClient.stop();
		}
		// A new client and a new LocationData are created each time. The same myListener instance
		// is registered with each client.
		mLocClient = new LocationClient(getActivity());
		locData = new LocationData();
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// With a 500 ms scan span the client keeps delivering fixes until the next initClient or
		// onDestroyView stops it.
		option.setScanSpan(500);
		mLocClient.setLocOption(option);
		mLocClient.start();
		pd.cancel();
	}
	
	/**
	 * Initialised when the fragment is constructed, so it exists before initClient registers it.
	 */
	private MyLocationListenner myListener = new MyLocationListenner();
	private LinearLayout  ll_locatoon;

	
}
