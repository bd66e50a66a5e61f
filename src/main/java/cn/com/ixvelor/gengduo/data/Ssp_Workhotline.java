/*
 * Read-only holder of a name and phone number; with no setters, values arrive only through JSON.
 */
package cn.com.ixvelor.gengduo.data;

/**
 * One work hotline: its name and phone number (JSON).
 */
public class Ssp_Workhotline {
	private String name;
	private String phone;

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}
}
