/*
 * Holder with only setters for one report row's fields. Here the times are kept as strings, unlike
 * the Long times in MsgSource.
 */
package cn.com.ixvelor.bean;

/**
 * Fields of a reportUser element as ReportRsXmlHandler reads them.
 */
public class ReportRsBean {
	private String id;
	private String type;
	private String content;
	private String state;
	private String createTime;
	private String endTime;

	public void setId(String id) {
		this.id = id;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
}
