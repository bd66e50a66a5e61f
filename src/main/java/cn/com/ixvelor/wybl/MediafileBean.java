/*
 * Serializable pair of a file path and its length, both kept as strings, so callers convert the
 * length to a number themselves.
 */
package cn.com.ixvelor.wybl;

import java.io.Serializable;

/**
 * 媒体文件：路径和长度（录音为毫秒数）
 */
public class MediafileBean implements Serializable {
	private String path;
	private String filelength;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getFilelength() {
		return filelength;
	}

	public void setFilelength(String filelength) {
		this.filelength = filelength;
	}
}
