/*
 * Holds one locally saved report as plain strings, which WyblData writes column for column into
 * t_blinfo, with nulls turned into empty strings. A record can hang under another through
 * parentid. The picture, voice and video fields each pack several entries into one ';'-joined
 * string. Because it implements Serializable, a whole instance can be put into a Bundle or an
 * Intent extra.
 */
package cn.com.ixvelor.wybl;

import java.io.Serializable;

/**
 * 爆料记录，存于本地表t_blinfo
 */
public class WyblBean implements Serializable {
	/**
	 * Neither this class nor the table makes the id unique. A duplicate id is stored as a second
	 * row, and delData then removes both rows.
	 */
	private String id;// 主键
	private String msgsrcid;// 服务器消息id
	/**
	 * Left null or empty for a top-level record, which saveData stores as "". A child keeps its
	 * parent's id here, so one delData call on the parent removes both.
	 */
	private String parentid;// 上级记录id
	private String picpath;// 图片路径，;分隔
	private String voicepath;// 录音路径，;分隔
	private String voicelength;// 录音长度，;分隔
	private String videopath;// 录像路径，;分隔
	private String desc;// 描述
	private String eventtype;// 事件类型
	private String coordx;// 经度
	private String coordy;// 纬度
	private String createdate;// 创建时间
	private String sendstate;// 发送状态

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMsgsrcid() {
		return msgsrcid;
	}

	public void setMsgsrcid(String msgsrcid) {
		this.msgsrcid = msgsrcid;
	}

	public String getParentid() {
		return parentid;
	}

	public void setParentid(String parentid) {
		this.parentid = parentid;
	}

	public String getPicpath() {
		return picpath;
	}

	public void setPicpath(String picpath) {
		this.picpath = picpath;
	}

	public String getVoicepath() {
		return voicepath;
	}

	public void setVoicepath(String voicepath) {
		this.voicepath = voicepath;
	}

	public String getVoicelength() {
		return voicelength;
	}

	public void setVoicelength(String voicelength) {
		this.voicelength = voicelength;
	}

	public String getVideopath() {
		return videopath;
	}

	public void setVideopath(String videopath) {
		this.videopath = videopath;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getEventtype() {
		return eventtype;
	}

	public void setEventtype(String eventtype) {
		this.eventtype = eventtype;
	}

	public String getCoordx() {
		return coordx;
	}

	public void setCoordx(String coordx) {
		this.coordx = coordx;
	}

	public String getCoordy() {
		return coordy;
	}

	public void setCoordy(String coordy) {
		this.coordy = coordy;
	}

	public String getCreatedate() {
		return createdate;
	}

	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}

	public String getSendstate() {
		return sendstate;
	}

	public void setSendstate(String sendstate) {
		this.sendstate = sendstate;
	}
}
