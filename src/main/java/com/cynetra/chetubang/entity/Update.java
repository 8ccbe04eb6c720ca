/*
 * Serializable record holding an integer versionCode, a desc string and a url string.
 */
package com.cynetra.chetubang.entity;

import java.io.Serializable;

public class Update extends Entity implements Serializable {

	private static final long serialVersionUID = 1L;

	private int versionCode;
	private String desc;
	private String url;

	public int getVersionCode() {
		return versionCode;
	}

	public String getDesc() {
		return desc;
	}

	public String getUrl() {
		return url;
	}

}
