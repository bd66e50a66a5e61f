/*
 * Read-only holder whose single path field has no setter.
 */
package cn.com.ixvelor.gengduo.data;

/**
 * The integral exchange rules: path of its .doc under doc_url (JSON).
 */
public class Ssp_IntegralExchange {
	private String path;

	public String getPath() {
		return path;
	}
}
