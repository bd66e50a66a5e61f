/*
 * Holds one processing record as three strings: a result, a finish time and a media text. It
 * implements Serializable so that Java serialization can write it.
 */
package cn.com.ixvelor.wybl;

import java.io.Serializable;

public class DealWithBean implements Serializable {
	private String dealresult;// 处理结果
	private String finishtime;// 完成时间
	private String mediaString;// 多媒体信息

	public String getDealresult() {
		return dealresult;
	}

	public void setDealresult(String dealresult) {
		this.dealresult = dealresult;
	}

	public String getFinishtime() {
		return finishtime;
	}

	public void setFinishtime(String finishtime) {
		this.finishtime = finishtime;
	}

	public String getMediaString() {
		return mediaString;
	}

	public void setMediaString(String mediaString) {
		this.mediaString = mediaString;
	}
}
