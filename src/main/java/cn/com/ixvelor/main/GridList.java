/*
 * Stores the order of the main screen's grid entries in the SQLite table t_mainlist, through
 * DbAdapter, and reads it back as GridInfo objects. The constructor opens the adapter and creates
 * the table if it is missing, so it must run before any other call. getGridInfos and setGridInfos
 * read and replace the whole table, while updateGridInfo rewrites single _index values keyed by
 * name. mgridInfos keeps the list most recently read or set.
 */
package cn.com.ixvelor.main;

import android.content.Context;
import android.database.Cursor;

import cn.com.ixvelor.db.DbAdapter;

import java.util.ArrayList;
import java.util.List;

public class GridList {
	private Context mContext;
	DbAdapter dbAdapter;
	private List<GridInfo> mgridInfos;
	
	/**
	 * Opening the adapter here leaves it open until closeDb. The table has three columns: name,
	 * resourceid and _index.
	 */
	public GridList(Context context){
		mContext = context;
		
		dbAdapter = new DbAdapter(mContext);
		dbAdapter.open();
		
    	if(!dbAdapter.tabIsExist("t_mainlist")){
    		dbAdapter.exeSql("create table t_mainlist(name text,resourceid INTEGER,_index INTEGER);");
    	}
    	mgridInfos = new ArrayList<GridInfo>();
	}
	
	public boolean isEmpty(){
		return dbAdapter.tableIsEmpty("t_mainlist");
	}
	
	public void closeDb(){
		if(dbAdapter != null){
			dbAdapter.close();
		}
	}
	
	/**
	 * Rows come back in whatever order the unsorted query gives, and every item is marked shown
	 * whatever it held when written.
	 */
	public List<GridInfo> getGridInfos(){
		mgridInfos = new ArrayList<GridInfo>();
		String sql= "select * from t_mainlist t ";
		Cursor cursor = dbAdapter.getSomedata(sql);
		if(cursor != null){
			while(!cursor.isAfterLast()){
				GridInfo gInfo = new GridInfo();
				gInfo.setText(cursor.getString(cursor.getColumnIndex("name")));
				gInfo.setDrawsrcid(cursor.getInt(cursor.getColumnIndex("resourceid")));
				gInfo.setIndex(cursor.getInt(cursor.getColumnIndex("_index")));
				gInfo.setIsshow(true);
				mgridInfos.add(gInfo);
				
				cursor.moveToNext();
			}
			cursor.close();
		}
		// A fresh list of the table's rows each call.
		return mgridInfos;
	}
	
	public synchronized void setGridInfos(List<GridInfo> gridInfos){
		mgridInfos = gridInfos;
		// A null or empty list leaves the table as it is; otherwise the table is cleared and
		// rewritten on a background thread, from a copy of the list, one write at a time.
		if(gridInfos != null && gridInfos.size() > 0){
			final List<GridInfo> rows = new ArrayList<GridInfo>(gridInfos);
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					synchronized (GridList.this) {
						dbAdapter.clearOneTable("t_mainlist");
						for(int i=0; i<rows.size(); i++){
							GridInfo gInfo = rows.get(i);
							String sql = "insert into t_mainlist values('" 
								+ String.valueOf(gInfo.getText()).replace("'", "''") + "','" + gInfo.getDrawsrcid() + "','" + gInfo.getIndex() + "')";
							dbAdapter.exeSql(sql);
						}
					}
				}
			}).start();
		}
	}
	
	public void clearData(){
		dbAdapter.clearOneTable("t_mainlist");
	}
	
	/**
	 * 依次交换相邻两项的序号, 并写入数据库
	 */
	public void updateGridInfo(List<GridInfo> gInfos){
		// Swapping each adjacent pair in turn moves the indexes along the list: indexes 0, 1, 2
		// become 1, 0, 2 after the first step and 1, 2, 0 after the second. So each item takes its
		// successor's index and the last item takes the first item's index. An empty or
		// single-item list writes nothing.
		if(gInfos != null){
			for(int i=0; i<gInfos.size()-1; i++){
				GridInfo first = gInfos.get(i);
				GridInfo second = gInfos.get(i+1);
				int temp = first.getIndex();
				first.setIndex(second.getIndex());
				second.setIndex(temp);
				update(first);
				update(second);
			}
		}
	}
	
	private void update(GridInfo giInfo){
		// The row is matched by name, so every row sharing that name gets the new index; a quote
		// in the name is doubled, so O'Neil becomes O''Neil.
		String sql = "update t_mainlist "+ " set _index = " +
				"'" + giInfo.getIndex() +"'" + " where name=" +"'" +
				String.valueOf(giInfo.getText()).replace("'", "''") + "' ";
		dbAdapter.exeSql(sql);
	}
}
