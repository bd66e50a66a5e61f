/*
 * An activity that searches for institutions by keyword and hands a choice back to the activity
 * that started it. onCreate binds the allPoiInfos list to the adapter, starts periodic location
 * updates and creates the city POI search, whose listener converts each result into CloudPoiInfo
 * entries. Tapping a row stores that entry through Constants.setResult and finishes with
 * RESULT_OK, while the three category labels finish with a "find" extra instead. A webservice
 * thread (GetPartment) and cloud search callbacks also fill allPoiInfos; worker results reach the
 * UI through mHandler and a shared list field.
 */
package cn.com.ixvelor.jgfb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixvelor.appcontext.SspApplication;
import cn.com.ixvelor.jgfb.data.Ssp_Partment;
import cn.com.ixvelor.tools.Constants;
import cn.com.ixvelor.webservices.webservice;
import cn.com.ixvelor_suishoupai.R;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.cloud.CloudListener;
import com.baidu.mapapi.cloud.CloudManager;
import com.baidu.mapapi.cloud.CloudPoiInfo;
import com.baidu.mapapi.cloud.CloudSearchResult;
import com.baidu.mapapi.cloud.DetailSearchResult;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKGeocoderAddressComponent;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class LookForJG extends Activity implements OnClickListener,CloudListener{
	private final static GeoPoint GEO_NANYANG = new GeoPoint(32998824,112538386);
	private static int radius;
	/**
	 * State codes sent under the "state" key from GetPartment to mHandler; GET_OK being 0 means a
	 * message without that key is handled as success, because Bundle.getInt returns 0 for an
	 * absent key.
	 */
	private static int GET_OK =0;
	private static int GET_ERROR = 1;
	private static int GET_NODATA = 2;
	
	
	private LinearLayout findlistline;
	private ListView partListView;
	private JgfbAdapter jgfbAdapter;
	private Button findbtn;
	private EditText findet;
	private TextView alltv;
	private TextView parttv;
	private TextView windowstv;
	/**
	 * Counts cloud result pages received in a row and drops back to 0 when a page with fewer than
	 * 50 entries ends the run.
	 */
	private int pageindex = 0;
	
	MKSearch mSearch = null;
	
	/**
	 * Written by the GetPartment thread before it sends its message, then read by mHandler on the
	 * main thread.
	 */
	private List<Ssp_Partment> list;
	
	SspApplication app;
	LocationData locData = null;
	LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();
	boolean isRequest = false;
	boolean isGetcity = true;
	
	/**
	 * The adapter holds this same list object, so every update clears or adds to it in place;
	 * assigning a new list would leave the adapter showing the old one.
	 */
	private List<CloudPoiInfo>allPoiInfos = new ArrayList<CloudPoiInfo>();
	
	private Intent itIntent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (SspApplication)this.getApplication();
		 // The map manager lives on the application and is created once; initsearch needs it, so
		 // this runs before initsearch.
		 if (app.mBMapManager == null) {
		        	app.mBMapManager = new BMapManager(getApplicationContext());
		            app.mBMapManager.init(new SspApplication.MyGeneralListener());
		        }
		// Window features must be requested before setContentView adds the content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.lookforjg);
		// The resource must hold a plain integer, otherwise parseInt throws NumberFormatException
		// and onCreate fails.
		radius = Integer.parseInt(getString(R.string.radius_jgfb));
		
		// Registers this activity as the CloudListener; onDestroy calls the matching destroy.
		CloudManager.getInstance().init(this);
		itIntent = getIntent();
		findbtn = (Button) findViewById(R.id.keybtn);
		findbtn.setOnClickListener(findClickListener);
		findet = (EditText) findViewById(R.id.keytext);
		alltv = (TextView) findViewById(R.id.alltext);
		alltv.setOnClickListener(this);
		parttv = (TextView) findViewById(R.id.parttext);
		parttv.setOnClickListener(this);
		windowstv = (TextView) findViewById(R.id.wintext);
		windowstv.setOnClickListener(this);
		partListView = (ListView) findViewById(R.id.partmentlist);
		
		jgfbAdapter = new JgfbAdapter(this, allPoiInfos);
		partListView.setAdapter(jgfbAdapter);
		
		partListView.setOnItemClickListener(itemclick);
		findlistline = (LinearLayout) findViewById(R.id.findlistline);
		
		mLocClient = new LocationClient(this);
		locData = new LocationData();
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		// GPS on, Baidu bd09ll coordinates, a new fix every 1000 ms, delivered to myListener.
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();
		
		initsearch(app);
	}
	
	private void initsearch(SspApplication app){
		mSearch = new MKSearch();
        mSearch.init(app.mBMapManager, new MKSearchListener() {
			
			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult arg0, int arg1) {
				
			}
			
			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult arg0, int arg1) {
				
			}
			
			@Override
			public void onGetSuggestionResult(MKSuggestionResult res, int arg1) {
				if(res == null || res.getAllSuggestions() == null) {
	                return;
	            }
				
			}
			
			@Override
			public void onGetShareUrlResult(MKShareUrlResult arg0, int arg1, int arg2) {
				
			}
			
			@Override
			public void onGetPoiResult(MKPoiResult res, int type, int error) {
	            // On an error or null result the list hides but allPoiInfos keeps its old entries,
	            // since clear only runs on success.
	            if (error != 0 || res == null) {
	            	findlistline.setVisibility(View.GONE);
					Toast.makeText(LookForJG.this, "机构搜索失败", Toast.LENGTH_SHORT).show();
	            } else {
	            	if( res.getCurrentNumPois() > 0){
	                	int searchSize = res.getCurrentNumPois();
	                	// Each successful search replaces the earlier results rather than adding
	                	// to them.
	                	allPoiInfos.clear();
	                	for (int i = 0; i < searchSize; i++) {
	                		CloudPoiInfo poiInfo = new CloudPoiInfo();
	    					Map<String, Object> map = new HashMap<String, Object>();
	    					MKPoiInfo spPartment = res.getPoi(i);
	    					poiInfo.address = spPartment.address;
	    					map.put("C_HOTLINE", spPartment.phoneNum);
	    					poiInfo.extras = map;
	    					// The E6 integer is cast to float before dividing, so 34500000 becomes
	    					// 34.5; float keeps only about seven significant digits.
	    					poiInfo.latitude = (float)spPartment.pt.getLatitudeE6()/1000000;
	    					poiInfo.longitude = (float)spPartment.pt.getLongitudeE6()/1000000;
	    					poiInfo.title = spPartment.name;
	    					
	    					allPoiInfos.add(poiInfo);
	    				}
	                	
	                	
	                	findlistline.setVisibility(View.VISIBLE);
	    				jgfbAdapter.notifyDataSetChanged();
	                	
	                }else{
	                	findlistline.setVisibility(View.GONE);
	        			Toast.makeText(LookForJG.this, "没有搜索到相应机构", Toast.LENGTH_SHORT).show();
	                }
	            }
				
			}
			
			@Override
			public void onGetPoiDetailSearchResult(int type, int error) {
				 if (error != 0 ) {
		                Toast.makeText(LookForJG.this, "抱歉，未找到结果",
		                        Toast.LENGTH_SHORT).show();
		            }
		            else {
						Toast.makeText(LookForJG.this, "成功，查看详情页面",
		                        Toast.LENGTH_SHORT).show();
		            }
				
			}
			
			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult arg0, int arg1) {
				
			}
			
			@Override
			public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {
				
			}
			
			@Override
			public void onGetAddrResult(MKAddrInfo res, int error) {
				MKGeocoderAddressComponent addressComponents = res.addressComponents;
				
			}
		});
	}

	@Override
	public void onClick(View v) {
		
		// An empty "find" means no filter; the other two buttons pass a keyword.
		if(v == alltv){
			itIntent.putExtra("find", "");
			// The result is set before finish so the caller receives the "find" extra.
			setResult(RESULT_OK, itIntent);
			
			LookForJG.this.finish();
		}
		
		if(v == parttv){
			itIntent.putExtra("find", "办事处");
			setResult(RESULT_OK, itIntent);
			
			LookForJG.this.finish();
		}
		
		if(v == windowstv){
			itIntent.putExtra("find", "服务中心");
			setResult(RESULT_OK, itIntent);
			
			LookForJG.this.finish();
		}
		
	}
	
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null)
				return;

				locData.latitude = location.getLatitude();
				locData.longitude = location.getLongitude();
				
				String lat = LookForJG.this.getString(R.string.strlat);
				String log = LookForJG.this.getString(R.string.strlog);
				// A non-empty strlat resource replaces the device fix with fixed coordinates;
				// strlog must then also parse as a double.
				if(lat != null && !lat.equals("")){
					locData.latitude = Double.parseDouble(lat);
					locData.longitude = Double.parseDouble(log);
				}

				// Accuracy and direction always come from the device fix, even when the
				// coordinates were replaced.
				locData.accuracy = location.getRadius();
				locData.direction = location.getDerect();
			}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	@Override
	public void onGetDetailSearchResult(DetailSearchResult arg0, int arg1) {
	}

	private String keyword = "";
	@Override
	public void onGetSearchResult(CloudSearchResult result, int arg1) {
		if (result != null && result.poiList != null && result.poiList.size() > 0) {
			
			// Unlike onGetPoiResult, cloud pages are appended without clearing, so consecutive
			// pages pile up in one list.
			allPoiInfos.addAll(result.poiList);
			pageindex++;
			// A page of 50 or more entries counts as full: a new thread reissues the city POI
			// search with the current keyword, whose answer goes to onGetPoiResult. For example,
			// 50 entries raise pageindex to 1 and start the thread, while 12 entries reset it to 0
			// and show the list.
			if (result.poiList.size() >= 50) {
				Thread td = new Thread(searchRunnable);
				td.start();
			}else{
				pageindex = 0;
				if (allPoiInfos.size() > 0) {
					findlistline.setVisibility(View.VISIBLE);
					jgfbAdapter.notifyDataSetChanged();
				}
			}
			
		}else{
			findlistline.setVisibility(View.GONE);
			Toast.makeText(LookForJG.this, "没有符合条件的机构", Toast.LENGTH_SHORT).show();
		}
	}
	
	private AdapterView.OnItemClickListener itemclick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			// The position indexes allPoiInfos directly because the adapter shows that same list.
			CloudPoiInfo cPoiInfo = allPoiInfos.get(position);
			List<CloudPoiInfo> poInfos = new ArrayList<CloudPoiInfo>();
			poInfos.add(cPoiInfo);
			// The chosen entry goes back through Constants as a one-element list, and the
			// launching intent is returned as the result.
			Constants.setResult(poInfos);
			
			setResult(RESULT_OK, itIntent);
			LookForJG.this.finish();
		}
    	
    };
    
    private OnClickListener findClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			keyword = findet.getText().toString();	
			// The literal text "null" is rejected along with empty input.
			if( keyword == null || keyword.equals("") || keyword.equals("null")) {
				Toast.makeText(LookForJG.this, "先输入查询条件吧", Toast.LENGTH_SHORT).show();
			}else{
				
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hides the keyboard so the result list is visible; this uses whichever view holds
				// focus.
				imm.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				
				
				// The search is asynchronous; its results arrive in onGetPoiResult on the listener
				// set up in initsearch.
				mSearch.poiSearchInCity("南阳", keyword);
				
			}
			
		}
    	
    }; 
    
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int state = msg.getData().getInt("state");
			if (state == GET_OK) {
				
				// A null list still shows the list area, with whatever allPoiInfos already holds.
				if(list != null) {
					allPoiInfos.clear();
					for (int i = 0; i < list.size(); i++) {
						CloudPoiInfo poiInfo = new CloudPoiInfo();
						Map<String, Object> map = new HashMap<String, Object>();
						Ssp_Partment spPartment = list.get(i);
						poiInfo.address = spPartment.getLocation();
						map.put("C_HOTLINE", spPartment.getHotline());
						poiInfo.extras = map;
						poiInfo.latitude = spPartment.getLat();
						poiInfo.longitude = spPartment.getLog();
						poiInfo.title = spPartment.getPartname();
						
						allPoiInfos.add(poiInfo);
					}
					
				}
				// Reached for GET_OK even when list is null.
				findlistline.setVisibility(View.VISIBLE);
				jgfbAdapter.notifyDataSetChanged();

			} else if( state == GET_ERROR) {
				findlistline.setVisibility(View.GONE);
				Toast.makeText(LookForJG.this, "机构搜索失败", Toast.LENGTH_SHORT).show();
			} else if( state == GET_NODATA) {
				findlistline.setVisibility(View.GONE);
				Toast.makeText(LookForJG.this, "没有搜索到相应机构", Toast.LENGTH_SHORT).show();
			}
		}
	};

	private Runnable searchRunnable = new Runnable() {

		@Override
		public void run() {
			
			// Runs on its own thread, reading keyword as last set by the find button.
			mSearch.poiSearchInCity("南阳", keyword);
		}
	};
	
	private class GetPartment extends Thread implements Runnable{  
		private String mpartName;
		
		public GetPartment(String partment) {
			mpartName = partment;
		}
        
        @Override
        public void run(){  
		   
		    Message msg = mHandler.obtainMessage();
		    Bundle blBundle = new Bundle();
		    webservice webservice = new webservice(LookForJG.this);
		    
		    // The webservice replies with "nodata", "error" or a JSON array of Ssp_Partment; a
		    // failed call is treated like "error".
		    if (webservice.callFromwebOther("getPartments",new String[] {"partname_like"}, new String[] {mpartName})) {
			      String result = webservice.getXmlString();
			      if( result.equals("nodata")) {
				      blBundle.putInt("state", GET_NODATA);
			      }else if( result.equals("error")) {
				      blBundle.putInt("state", GET_ERROR);
			      }else {
				      blBundle.putInt("state", GET_OK);
				      Gson gson = new Gson();  
				      // The parsed list is assigned before sendMessage, so mHandler finds it set
				      // when it handles GET_OK.
				      list = gson.fromJson(result, new TypeToken<List<Ssp_Partment>>(){}.getType());    
			      }
			      
		    }else{
		    	  blBundle.putInt("state", GET_ERROR);
		    }
		    msg.setData(blBundle);
		    // Posting through mHandler moves the result handling onto the main thread, where views
		    // can be changed.
		    mHandler.sendMessage(msg);
        }  
    }
	
	@Override  
    protected void onDestroy() {  
		 // Unregisters the listener before stopping, so no location update reaches the listener
		 // while the activity is destroyed.
		 mLocClient.unRegisterLocationListener(myListener);
		 mLocClient.stop();
		 CloudManager.getInstance().destroy();
	     super.onDestroy();  
	}
}
