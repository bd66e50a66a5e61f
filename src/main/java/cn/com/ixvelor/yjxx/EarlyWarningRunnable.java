package cn.com.ixvelor.yjxx;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import cn.com.ixvelor.webservices.webservice;
import cn.com.ixvelor.yjxx.data.Ssp_earlywarning;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs off the main thread, fetches one page and posts a state code to the activity's handler.
 * resultStateValue carries over between runs.
 */
public class EarlyWarningRunnable implements Runnable
{
	private EarlyWarningActivity activity;
	private int resultStateValue;

	public EarlyWarningRunnable(EarlyWarningActivity context)
	{
		activity = context;
	}

	@Override
	public void run()
	{
		doReceiveAction();
		Message msg = activity.handler.obtainMessage();
		Bundle b = new Bundle();
		b.putInt("load_state", resultStateValue);
		msg.setData(b);
		activity.handler.sendMessage(msg);
	}

	private void doReceiveAction()
	{
		int pageNum = activity.pageNum;//页数
		// Must match the 7 used in the activity's load-more checks.
		int pageCount = 7;//每页数据量
		String curtimeString = ""; // 上次刷新的时间
		// The last refresh time is sent only for pull-down refresh. Otherwise the parameter stays
		// empty.
		if (activity.loadStateType == 10105)
		{
			curtimeString = "" + activity.getSharedPreferences("earlywarning_update_time", Context.MODE_PRIVATE).getLong(EarlyWarningActivity.class.getName(), 0);
		}
		try
		{
			webservice client = new webservice(activity);
			boolean bval = client.callFromwebOther("getEarlywarningList",
					new String[] { "_pageNum", "_pageCount", "curtimeString", "firstTime", "newstypes" },
					new String[] { pageNum + "", pageCount + "", curtimeString, activity.firstTime, activity.newstypes });
			Log.i("pageNum+++++++++", pageNum+"+"+pageCount+"+"+curtimeString+"+"+activity.firstTime+"+"+activity.newstypes);
			if (bval)
			{
				//Gson谷歌的解析
				String xmlData = client.getXmlString();
				// The body is parsed as JSON. Gson returns null for an empty body, which becomes
				// an empty list below.
				List<Ssp_earlywarning> list = new Gson().fromJson(xmlData, new TypeToken<List<Ssp_earlywarning>>() {}.getType());
				Log.i("list!!!!!!!!!", String.valueOf(list));
				if(list==null){
					list=new ArrayList<Ssp_earlywarning>();
				}

				if (activity.loadStateType == 10105)// 判断为更新则将新的列表插入到头部,否则添加到信息列表尾部
				{
					resultStateValue = 10101;
					// A refresh always reports 10101, even when nothing new arrived.
					if (list.size() > 0) activity.receiveInfoList.addAll(0,list);
					activity.newUpdateCount = list.size();
				}else{
					//返回的列表为空，则为已经没有更多记录
					if (list.size() == 0){
						//不是加载更多时移除已经加载到的记录
						if(!activity.more) activity.receiveInfoList.clear();
						// 没数据了
						resultStateValue = 10107;
					}
					// An empty page gives 10107 and leaves loadmoreCount at the previous page's
					// size.
					if (list.size() > 0){
						if(activity.loadStateType==10104){
							// firstTime is taken from the first item of an initial or filter load
							// and is sent with later requests.
							activity.firstTime=new StringBuilder(String.valueOf(list.get(0).getCreatetime())).toString();
						}
						resultStateValue = 1001;
						activity.loadmoreCount = list.size();
						//当加载更多的时候，不清空，否则清空
						if(!activity.more) activity.receiveInfoList.clear();
						activity.receiveInfoList.addAll(list);
					}
				}
			}else{
				resultStateValue = 10103;
			}
		} catch (Exception e){
			e.printStackTrace();
			// Any failure, including a parse error, reports 10103 and leaves the list unchanged.
			resultStateValue = 10103;
		}

	}

}
