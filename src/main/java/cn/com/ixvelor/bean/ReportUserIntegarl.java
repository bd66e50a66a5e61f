/*
 * Plain bean for one row of the integral log. Every field is boxed, so any of them may be null
 * until set.
 */
package cn.com.ixvelor.bean;

/**
 * One entry of a user's integral log: the score given, the total after it, the reason and when.
 */
public class ReportUserIntegarl {
	private Integer score;
	/**
	 * The running total after score is applied, e.g. a score of 5 on a total of 20 gives 25.
	 */
	private Integer currentIntegarl;
	private String reasonDesc;
	private String content;
	private Long createTime;

	public Integer getScore() {
		return score;
	}

	public void setScore(Integer score) {
		this.score = score;
	}

	public Integer getCurrentIntegarl() {
		return currentIntegarl;
	}

	public void setCurrentIntegarl(Integer currentIntegarl) {
		this.currentIntegarl = currentIntegarl;
	}

	public String getReasonDesc() {
		return reasonDesc;
	}

	public void setReasonDesc(String reasonDesc) {
		this.reasonDesc = reasonDesc;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}
}
