/*
 * Serializable bean for one report sent to and from the SOAP service. It holds the kind of
 * problem, its text and address, a location, the processing state and its times, the outcome text,
 * the user who reported it and the set of its attachments.
 */
package cn.com.ixvelor.bean;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Set;

/**
 * One reported problem; state "0" waiting, "1" in hand, "2" dealt with. msgSourceMedias holds its MsgSourceMedia entries.
 */
public class MsgSource implements Serializable {
	private String id;
	private String type;
	private String content;
	private String address;
	/**
	 * BigDecimal keeps the coordinate's decimal digits exactly, with no binary rounding.
	 */
	private BigDecimal coordinateX;
	private BigDecimal coordinateY;
	private String state;
	/**
	 * Boxed, like endTime, so an unset time is null rather than 0.
	 */
	private Long createTime;
	private Long endTime;
	private String dealResult;
	/**
	 * This is the bean package's ReportUser, not appcontext's Reportuser.
	 */
	private ReportUser reportUser;
	/**
	 * Raw Set: its elements are not type-checked, so readers must cast each entry.
	 */
	private Set msgSourceMedias;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public BigDecimal getCoordinateX() {
		return coordinateX;
	}

	public void setCoordinateX(BigDecimal coordinateX) {
		this.coordinateX = coordinateX;
	}

	public BigDecimal getCoordinateY() {
		return coordinateY;
	}

	public void setCoordinateY(BigDecimal coordinateY) {
		this.coordinateY = coordinateY;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public Long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}

	public Long getEndTime() {
		return endTime;
	}

	public void setEndTime(Long endTime) {
		this.endTime = endTime;
	}

	public String getDealResult() {
		return dealResult;
	}

	public void setDealResult(String dealResult) {
		this.dealResult = dealResult;
	}

	public ReportUser getReportUser() {
		return reportUser;
	}

	public void setReportUser(ReportUser reportUser) {
		this.reportUser = reportUser;
	}

	public Set getMsgSourceMedias() {
		return msgSourceMedias;
	}

	public void setMsgSourceMedias(Set msgSourceMedias) {
		this.msgSourceMedias = msgSourceMedias;
	}
}
