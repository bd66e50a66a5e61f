/*
 * Read-only holder for one office filled from JSON; lat and log are doubles and stay 0 when the
 * JSON leaves them out.
 */
package cn.com.ixvelor.jgfb.data;

/**
 * A government office: name, address, hotline and position (JSON).
 */
public class Ssp_Partment {
	private String partname;
	private String location;
	private String hotline;
	private double lat;
	private double log;

	public String getPartname() {
		return partname;
	}

	public String getLocation() {
		return location;
	}

	public String getHotline() {
		return hotline;
	}

	public double getLat() {
		return lat;
	}

	public double getLog() {
		return log;
	}
}
