package cn.com.ixvelor.wybl;

import android.database.sqlite.SQLiteDatabase;

import cn.com.ixvelor.appcontext.SspApplication;
import cn.com.ixvelor.db.DbAdapter;

/**
 * 本地爆料记录表t_blinfo：保存和删除。空值存为""，LsjlFragment按parentid = ''选顶层记录。
 */
public class WyblData {
	public WyblData(DbAdapter dbAdapter) {
		if (!dbAdapter.tabIsExist("t_blinfo")) {
			dbAdapter.exeSql("create table t_blinfo(id text,msgsrcid text,parentid text,picpath text,voicepath text,voicelength text,"
					+ "videopath text,\"desc\" text,eventtype text,coordx text,coordy text,createdate text,sendstate text);");
		}
	}

	public void saveData(WyblBean wBean) {
		execSql("insert into t_blinfo(id,msgsrcid,parentid,picpath,voicepath,voicelength,videopath,\"desc\",eventtype,coordx,coordy,createdate,sendstate)"
				+ " values(?,?,?,?,?,?,?,?,?,?,?,?,?)",
				new Object[] { nvl(wBean.getId()), nvl(wBean.getMsgsrcid()), nvl(wBean.getParentid()), nvl(wBean.getPicpath()),
						nvl(wBean.getVoicepath()), nvl(wBean.getVoicelength()), nvl(wBean.getVideopath()), nvl(wBean.getDesc()),
						nvl(wBean.getEventtype()), nvl(wBean.getCoordx()), nvl(wBean.getCoordy()), nvl(wBean.getCreatedate()),
						nvl(wBean.getSendstate()) });
	}

	/**
	 * 删除一条记录和挂在它下面的记录
	 */
	public void delData(String id) {
		execSql("delete from t_blinfo where id = ? or parentid = ?", new Object[] { id, id });
	}

	/**
	 * DbAdapter只有不带参数的exeSql，带参数的语句在同一个库ssp.db上执行
	 */
	private void execSql(String sql, Object[] args) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(SspApplication.getInstance().getDatabasePath("ssp.db").getPath(), null,
				SQLiteDatabase.OPEN_READWRITE);
		db.execSQL(sql, args);
		db.close();
	}

	private static String nvl(String s) {
		return s == null ? "" : s;
	}
}
