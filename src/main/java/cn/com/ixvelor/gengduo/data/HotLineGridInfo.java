/*
 * Plain holder for one hotline list entry: a display name, the hotline text and an isshow flag,
 * with getters and setters and no further logic.
 */
package cn.com.ixvelor.gengduo.data;

/**
 * 热线列表的一项
 */
public class HotLineGridInfo {
	private String name;
	private String hotline;
	private boolean isshow;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHotline() {
		return hotline;
	}

	public void setHotline(String hotline) {
		this.hotline = hotline;
	}

	public boolean isIsshow() {
		return isshow;
	}

	public void setIsshow(boolean isshow) {
		this.isshow = isshow;
	}
}
