/*
 * Serializable bean for a report's attachment data. It points back to its MsgSource, so the two
 * classes refer to each other.
 */
package cn.com.ixvelor.bean;

import java.io.Serializable;

/**
 * Attachments of a report: type codes, paths under down_url and file names, each ";"-separated as SendFile builds them.
 */
public class MsgSourceMedia implements Serializable {
	private String mediaType;
	private String path;
	private String mediaName;
	/**
	 * Back reference to the owning report; together with MsgSource's media set it forms a two-way
	 * link.
	 */
	private MsgSource msgSource;

	public String getMediaType() {
		return mediaType;
	}

	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getMediaName() {
		return mediaName;
	}

	public void setMediaName(String mediaName) {
		this.mediaName = mediaName;
	}

	public MsgSource getMsgSource() {
		return msgSource;
	}

	public void setMsgSource(MsgSource msgSource) {
		this.msgSource = msgSource;
	}
}
