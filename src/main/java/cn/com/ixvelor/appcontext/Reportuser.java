/*
 * Mutable holder of the signed-in user's profile: name, password, sex, phone, email, creation time
 * and score. The five-argument constructor fills only the profile strings, so createtime stays 0
 * and score stays null until their setters run.
 */
package cn.com.ixvelor.appcontext;

/**
 * 当前登录用户
 */
public class Reportuser {
	private String name;
	private String passwd;
	private String sex;
	private String calltel;
	private String email;
	private long createtime;
	/**
	 * Boxed, so an unset score is null rather than 0.
	 */
	private Integer score;

	/**
	 * Leaves every field null or 0, to be filled through the setters.
	 */
	public Reportuser() {
	}

	public Reportuser(String name, String passwd, String sex, String calltel, String email) {
		this.name = name;
		this.passwd = passwd;
		this.sex = sex;
		this.calltel = calltel;
		this.email = email;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPasswd() {
		return passwd;
	}

	public void setPasswd(String passwd) {
		this.passwd = passwd;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getCalltel() {
		return calltel;
	}

	public void setCalltel(String calltel) {
		this.calltel = calltel;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setCreatetime(long createtime) {
		this.createtime = createtime;
	}

	public Integer getScore() {
		return score;
	}

	public void setScore(Integer score) {
		this.score = score;
	}
}
