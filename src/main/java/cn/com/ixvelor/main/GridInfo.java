/*
 * A mutable holder of text, drawsrcid, index and isshow, read and written only through plain
 * getters and setters that do no checking.
 */
package cn.com.ixvelor.main;

/**
 * 主界面九宫格的一项
 */
public class GridInfo {
	/**
	 * Until they are set, text is null, drawsrcid and index are 0, and isshow is false.
	 */
	private String text;
	private int drawsrcid;
	private int index;
	private boolean isshow;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getDrawsrcid() {
		return drawsrcid;
	}

	public void setDrawsrcid(int drawsrcid) {
		this.drawsrcid = drawsrcid;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public boolean isIsshow() {
		return isshow;
	}

	public void setIsshow(boolean isshow) {
		this.isshow = isshow;
	}
}
