package cn.com.ixvelor.mryt.data;

import java.util.List;

/**
 * The question of one day ("yyyy-MM-dd") and its options (JSON).
 */
public class Ssp_DayTopic {
	private String id;
	private String topicdate;
	private String title;
	private List<Ssp_DayTopicOption> options;

	public String getId() {
		return id;
	}

	public String getTopicdate() {
		return topicdate;
	}

	public String getTitle() {
		return title;
	}

	public List<Ssp_DayTopicOption> getOptions() {
		return options;
	}
}
