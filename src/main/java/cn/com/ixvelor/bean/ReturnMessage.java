/*
 * Wrapper for a service reply, holding a code, a message and a body.
 */
package cn.com.ixvelor.bean;

import java.util.List;

/**
 * Reply of the SOAP service: a result code, a message and the returned beans.
 */
public class ReturnMessage {
	private String resultCode;
	private String resultMessage;
	/**
	 * Raw List, so its element type is not checked and callers must cast each entry.
	 */
	private List resultBody;

	public String getResultCode() {
		return resultCode;
	}

	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	public String getResultMessage() {
		return resultMessage;
	}

	public void setResultMessage(String resultMessage) {
		this.resultMessage = resultMessage;
	}

	public List getResultBody() {
		return resultBody;
	}

	public void setResultBody(List resultBody) {
		this.resultBody = resultBody;
	}
}
