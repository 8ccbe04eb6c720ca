/*
 * Read-only holder of four strings for one activity entry: head_url, title, time and
 * business_name. Nothing in the class assigns them.
 */
package com.cynetra.chetubang.entity;

public class Activity extends Entity {

	private String head_url;
	private String title;
	private String time;
	private String business_name;

	public String getHead_url() {
		return head_url;
	}

	public String getTitle() {
		return title;
	}

	public String getTime() {
		return time;
	}

	public String getBusiness_name() {
		return business_name;
	}

}
