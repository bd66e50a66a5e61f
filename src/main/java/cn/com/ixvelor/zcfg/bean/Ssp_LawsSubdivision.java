/*
 * One law entry parsed from the getLawsList JSON; it is Serializable so PolicyLawsBook can put it
 * into a Bundle for the detail screen.
 */
package cn.com.ixvelor.zcfg.bean;

import java.io.Serializable;

/**
 * A law: its id, the name the list shows and the path of its .doc under doc_url (JSON).
 */
public class Ssp_LawsSubdivision implements Serializable {
	private String id;
	private String name;
	private String path;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}
}
