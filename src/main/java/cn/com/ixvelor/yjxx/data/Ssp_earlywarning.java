/*
 * One early warning as Gson fills it from the service's JSON; with no setters, the fields get
 * their values only through that reflective parsing.
 */
package cn.com.ixvelor.yjxx.data;

/**
 * An early warning; createtime in milliseconds (JSON).
 */
public class Ssp_earlywarning {
	private String id;
	private String title;
	private String content;
	private long createtime;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public long getCreatetime() {
		return createtime;
	}
}
