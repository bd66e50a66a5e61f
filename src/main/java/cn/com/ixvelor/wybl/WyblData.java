/*
 * Creates the t_blinfo table on first use, then inserts or deletes WyblBean rows through the given
 * DbAdapter. The constructor must run before either method, because it is what makes sure the
 * table exists.
 */
package cn.com.ixvelor.wybl;

import cn.com.ixvelor.db.DbAdapter;

/**
 * 本地爆料记录表t_blinfo：保存和删除。空值存为""，LsjlFragment按parentid = ''选顶层记录。
 */
public class WyblData {
	private DbAdapter dbAdapter;

	public WyblData(DbAdapter dbAdapter) {
		this.dbAdapter = dbAdapter;
		// Checked each time a WyblData is built, so creating several instances still leaves a
		// single table.
		if (!dbAdapter.tabIsExist("t_blinfo")) {
			// desc is quoted because DESC is an SQL keyword; the insert quotes it the same way.
			dbAdapter.exeSql("create table t_blinfo(id text,msgsrcid text,parentid text,picpath text,voicepath text,voicelength text,"
					+ "videopath text,\"desc\" text,eventtype text,coordx text,coordy text,createdate text,sendstate text);");
		}
	}

	public void saveData(WyblBean wBean) {
		dbAdapter.exeSql("insert into t_blinfo(id,msgsrcid,parentid,picpath,voicepath,voicelength,videopath,\"desc\",eventtype,coordx,coordy,createdate,sendstate)"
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
		// Deletes only one level down: rows whose parentid is a child's id stay in the table.
		dbAdapter.exeSql("delete from t_blinfo where id = ? or parentid = ?", new Object[] { id, id });
	}

	private static String nvl(String s) {
		return s == null ? "" : s;
	}
}
