/*
 * Read-only holder that Gson fills from the getConsultList reply; there are no setters, so its
 * fields come only from parsed JSON.
 */
package cn.com.ixvelor.gengduo.data;

/**
 * A consultation of the user and the reply to it, if any (JSON).
 */
public class Ssp_Consult {
	private String id;
	private String question;
	private String createtime;
	private String reply;

	public String getId() {
		return id;
	}

	public String getQuestion() {
		return question;
	}

	public String getCreatetime() {
		return createtime;
	}

	public String getReply() {
		return reply;
	}
}
