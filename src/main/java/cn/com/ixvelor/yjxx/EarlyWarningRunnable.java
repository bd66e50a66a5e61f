/*
 * Body of each load thread: builds the getEarlywarningList request from the activity's page, type
 * and time fields, parses the JSON reply into Ssp_earlywarning items with Gson, and merges them
 * into activity.receiveInfoList according to loadStateType. It then posts the outcome as
 * load_state to activity.handler, which updates the screen. The list and firstTime are changed on
 * this thread, before the message is sent.
 */
package cn.com.ixvelor.yjxx;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import cn.com.ixvelor.tools.Constants;
import cn.com.ixvelor.webservices.webservice;
import cn.com.ixvelor.yjxx.data.Ssp_earlywarning;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class EarlyWarningRunnable implements Runnable
{
	private EarlyWarningActivity activity;
	/**
	 * Passes the outcome from doReceiveAction to run. It is set on every path: UPDATE_OK, SUCCESS,
	 * NO_MORE or ERROR.
	 */
	private int resultStateValue;

	public EarlyWarningRunnable(EarlyWarningActivity context)
	{
		activity = context;
	}

	@Override
	public void run()
	{
		doReceiveAction();
		// Sent only after doReceiveAction returns, so the handler sees the list already changed.
		Message msg = activity.handler.obtainMessage();
		Bundle b = new Bundle();
		b.putInt("load_state", resultStateValue);
		msg.setData(b);
		activity.handler.sendMessage(msg);
	}

	private void doReceiveAction()
	{
		int pageNum = activity.pageNum;//页数
		int pageCount = Constants.PAGE_COUNT;//每页数据量
		String curtimeString = ""; // 上次刷新的时间
		if (activity.loadStateType == Constants.LOAD_TYPE_UPDATE)
		{
			// Only a refresh sends the saved refresh time ("0" if none was saved); other loads
			// send "".
			curtimeString = "" + activity.getSharedPreferences("earlywarning_update_time", Context.MODE_PRIVATE).getLong(EarlyWarningActivity.class.getName(), 0);
		}
		try
		{
			webservice client = new webservice(activity);
			// Parameter names and values are paired by position, five of each.
			boolean bval = client.callFromwebOther("getEarlywarningList",
					new String[] { "_pageNum", "_pageCount", "curtimeString", "firstTime", "newstypes" },
					new String[] { pageNum + "", pageCount + "", curtimeString, activity.firstTime, activity.newstypes });
			Log.i("pageNum+++++++++", pageNum+"+"+pageCount+"+"+curtimeString+"+"+activity.firstTime+"+"+activity.newstypes);
			if (bval)
			{
				//Gson谷歌的解析
				String xmlData = client.getXmlString();
				// The reply is JSON; the TypeToken keeps the generic list type for Gson. A null
				// result, such as from an empty body, becomes an empty list below.
				List<Ssp_earlywarning> list = new Gson().fromJson(xmlData, new TypeToken<List<Ssp_earlywarning>>() {}.getType());
				Log.i("list!!!!!!!!!", String.valueOf(list));
				if(list==null){
					list=new ArrayList<Ssp_earlywarning>();
				}

				if (activity.loadStateType == Constants.LOAD_TYPE_UPDATE)// 判断为更新则将新的列表插入到头部,否则添加到信息列表尾部
				{
					resultStateValue = Constants.LOAD_STATE_UPDATE_OK;
					// A refresh always reports LOAD_STATE_UPDATE_OK, even when nothing new arrived.
					if (list.size() > 0) activity.receiveInfoList.addAll(0,list);
					activity.newUpdateCount = list.size();
				}else{
					//返回的列表为空，则为已经没有更多记录
					if (list.size() == 0){
						//不是加载更多时移除已经加载到的记录
						if(!activity.more) activity.receiveInfoList.clear();
						// 没数据了
						resultStateValue = Constants.LOAD_STATE_NO_MORE;
					}
					// An empty page gives LOAD_STATE_NO_MORE and leaves loadmoreCount at the previous page's
					// size.
					if (list.size() > 0){
						// Only a default load sets firstTime, from the first item's createtime;
						// load-more and refresh requests then send that value unchanged.
						if(activity.loadStateType==Constants.LOAD_TYPE_LOAD_DEFAULT){
							activity.firstTime=new StringBuilder(String.valueOf(list.get(0).getCreatetime())).toString();
						}
						resultStateValue = Constants.LOAD_STATE_SUCCESS;
						// A full page of PAGE_COUNT (7) lets the footer request the next page; 5
						// makes the footer show the toast instead.
						activity.loadmoreCount = list.size();
						//当加载更多的时候，不清空，否则清空
						if(!activity.more) activity.receiveInfoList.clear();
						// Appended after any clearing, so a default load shows just this page and
						// load-more adds it to the end.
						activity.receiveInfoList.addAll(list);
					}
				}
			}else{
				// A false return from the web call counts as an error, and the list stays
				// unchanged.
				resultStateValue = Constants.LOAD_STATE_ERROR;
			}
		} catch (Exception e){
			e.printStackTrace();
			// Any failure, including a parse error, reports LOAD_STATE_ERROR and leaves the list unchanged.
			resultStateValue = Constants.LOAD_STATE_ERROR;
		}

	}

}
