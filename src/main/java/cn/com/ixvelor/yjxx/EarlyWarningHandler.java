/*
 * Receives the load_state that EarlyWarningRunnable posts and handles it on the main thread. It
 * resets the footer, shows a toast, and copies the list into the adapter. For default loads and
 * refreshes it also closes the pull-down header and saves the refresh time. It reads and writes
 * the activity's fields directly.
 */
package cn.com.ixvelor.yjxx;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import cn.com.ixvelor.tools.Constants;
import cn.com.ixvelor_suishoupai.R;

import java.sql.Date;

public class EarlyWarningHandler extends Handler
{
	private EarlyWarningActivity activity;

	public EarlyWarningHandler(EarlyWarningActivity context)
	{
		activity = context;
	}

	/**
	 * Saves the current time under the activity class name in "earlywarning_update_time", where
	 * the runnable reads it as curtimeString on the next refresh, and shows that time in the
	 * header.
	 */
	private void resetPullDownViewState()
	{
		if (activity.pullDownView != null)
		{
			Date curDate = new Date(System.currentTimeMillis());// 获取当前数据更新时间
			SharedPreferences.Editor editor = activity.getSharedPreferences("earlywarning_update_time", Context.MODE_PRIVATE).edit();
			editor.putLong(EarlyWarningActivity.class.getName(), curDate.getTime());
			editor.commit();
			activity.pullDownView.didActionFinished(curDate);
		}
	}

	@Override
	public void handleMessage(Message msg)
	{
		
		super.handleMessage(msg);
		Bundle b = msg.getData();
		int state = b.getInt("load_state");
		
		// Checked before the switch, so a default load saves the current time even when it fails.
		// A refresh saves it only on LOAD_STATE_UPDATE_OK, and load-more never touches the header.
		if (activity.loadStateType == Constants.LOAD_TYPE_LOAD_DEFAULT)
		{
			resetPullDownViewState();// 重置PullDowView状态
		}
		// Every result, error included, returns the footer to its idle text.
		activity.rlLoadMore.setVisibility(View.GONE);
		activity.txtLoadMore.setText(R.string.item_loadmore);

		switch (state)
		{
		case Constants.LOAD_STATE_SUCCESS:// 加载成功
			// loadmoreCount is the size of the page just added, so the toast shows that page's
			// count.
			Toast.makeText(activity, "加载了" + activity.loadmoreCount + "条记录", Toast.LENGTH_SHORT).show();
			activity.isLoadingmore = false;
			activity.adapter.forSafeNotifyDataSetChanged();

			break;

		case Constants.LOAD_STATE_UPDATE_OK:// 更新成功
			// Set back to the default type so the next load is not treated as a refresh.
			activity.loadStateType = Constants.LOAD_TYPE_LOAD_DEFAULT;
			Toast.makeText(activity, "更新了" + activity.newUpdateCount + "条记录", Toast.LENGTH_SHORT).show();
			activity.adapter.forSafeNotifyDataSetChanged();
			resetPullDownViewState();
			break;

		case Constants.LOAD_STATE_ERROR:// 数据加载错误
			Toast.makeText(activity, "数据加载错误", Toast.LENGTH_SHORT).show();
			if (activity.loadStateType == Constants.LOAD_TYPE_UPDATE)
			{
				// A failed refresh closes the pull-down header but keeps the saved refresh time, so
				// the next refresh still asks for everything since the last successful one.
				activity.loadStateType = Constants.LOAD_TYPE_LOAD_DEFAULT;
				// The saved time is used, falling back to now if none is stored.
				activity.pullDownView.didActionFinished(new Date(activity.getSharedPreferences("earlywarning_update_time",
						Context.MODE_PRIVATE).getLong(EarlyWarningActivity.class.getName(), System.currentTimeMillis())));
			}
			break;
		case Constants.LOAD_STATE_NO_MORE:// 加载更多完毕，没有更多信息
			Toast.makeText(activity, "已经加载完毕，没有更多数据",
					Toast.LENGTH_SHORT).show();
			activity.isLoadingmore = false;
			// The adapter copy is refreshed because a default load with an empty page has already
			// cleared the list.
			activity.adapter.forSafeNotifyDataSetChanged();
			break;

		}
	}
}
