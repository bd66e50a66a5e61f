package cn.com.ixvelor.mryt.data;

/**
 * An option of a day question; type 1 text, 2 image whose content is a path under doc_url (JSON).
 */
public class Ssp_DayTopicOption {
	private String optionid;
	private int type;
	private String content;

	public String getOptionid() {
		return optionid;
	}

	public int getType() {
		return type;
	}

	public String getContent() {
		return content;
	}
}
