/*
 * Holder of strings that has only setters, so values such as createTime and validity stay as text
 * exactly as parsed.
 */
package cn.com.ixvelor.bean;

/**
 * Fields of a reportUser element as RegisterXmlHandler reads them.
 */
public class RegisterBean {
	private String id;
	private String tel;
	private String validity;
	private String vcode;
	private String createTime;
	private String name;
	private String password;

	public void setId(String id) {
		this.id = id;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public void setValidity(String validity) {
		this.validity = validity;
	}

	public void setVcode(String vcode) {
		this.vcode = vcode;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
