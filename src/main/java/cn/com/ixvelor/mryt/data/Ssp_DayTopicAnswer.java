package cn.com.ixvelor.mryt.data;

/**
 * The outcome of answering a day question: the chosen and the right option (JSON).
 */
public class Ssp_DayTopicAnswer {
	private String topicid;
	private String optionid;
	private String rightoptionid;
	private boolean right;

	public String getTopicid() {
		return topicid;
	}

	public String getOptionid() {
		return optionid;
	}

	public String getRightoptionid() {
		return rightoptionid;
	}

	public boolean isRight() {
		return right;
	}
}
