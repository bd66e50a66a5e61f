/*
 * Serializable bean for a user record in SOAP requests and replies. It is separate from
 * appcontext's Reportuser, which describes the signed-in user.
 */
package cn.com.ixvelor.bean;

import java.io.Serializable;

/**
 * A registered reporting user as the SOAP service sends and receives it; sex "0" male, "1" female.
 */
public class ReportUser implements Serializable {
	private String tel;
	private String password;
	private String name;
	private String sex;
	private String email;
	private String vcode;
	/**
	 * Boxed, so the total stays null until it is set.
	 */
	private Integer totalIntegral;

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getVcode() {
		return vcode;
	}

	public void setVcode(String vcode) {
		this.vcode = vcode;
	}

	public Integer getTotalIntegral() {
		return totalIntegral;
	}

	public void setTotalIntegral(Integer totalIntegral) {
		this.totalIntegral = totalIntegral;
	}
}
