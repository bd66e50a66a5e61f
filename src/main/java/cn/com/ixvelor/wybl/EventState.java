/*
 * Plain serializable holder for a message's state fields, all kept as raw strings with no parsing
 * or checks; being Serializable, it can travel in an Intent or a Bundle, and with no
 * serialVersionUID declared the default derived one applies.
 */
package cn.com.ixvelor.wybl;

import java.io.Serializable;

/**
 * 事务状态，MsgStateHandler解析stateMsg得到
 */
public class EventState implements Serializable {
	private String msgid;
	private String state;
	private String fqtype;
	private String fqreason;
	private String msgresult;

	public String getMsgid() {
		return msgid;
	}

	public void setMsgid(String msgid) {
		this.msgid = msgid;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getFqtype() {
		return fqtype;
	}

	public void setFqtype(String fqtype) {
		this.fqtype = fqtype;
	}

	public String getFqreason() {
		return fqreason;
	}

	public void setFqreason(String fqreason) {
		this.fqreason = fqreason;
	}

	public String getMsgresult() {
		return msgresult;
	}

	public void setMsgresult(String msgresult) {
		this.msgresult = msgresult;
	}
}
