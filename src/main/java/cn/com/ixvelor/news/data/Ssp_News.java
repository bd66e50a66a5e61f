/*
 * Read-only holder for one news item; with no setters or constructor arguments, its private fields
 * can only be filled reflectively, for example by a JSON mapper.
 */
package cn.com.ixvelor.news.data;

/**
 * A news item; createtime as "yyyy-MM-dd HH:mm:ss" (JSON).
 */
public class Ssp_News {
	private String id;
	private String title;
	private String content;
	private String createtime;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getCreatetime() {
		return createtime;
	}
}
