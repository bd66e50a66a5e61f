/*
 * Serializable holder for one reply's time and text as strings; ReplyHandler fills one per reply
 * element and keeps them in parse order.
 */
package cn.com.ixvelor.wybl;

import java.io.Serializable;

/**
 * 一条回复：时间和内容
 */
public class ReplyBean implements Serializable {
	private String createtime;// 回复时间
	private String replytxt;// 回复内容

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getReplytxt() {
		return replytxt;
	}

	public void setReplytxt(String replytxt) {
		this.replytxt = replytxt;
	}
}
