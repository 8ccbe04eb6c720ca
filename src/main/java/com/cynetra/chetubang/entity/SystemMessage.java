/*
 * Read-only system notice with message_id, title, time and content, all held as Strings, including
 * the id.
 */
package com.cynetra.chetubang.entity;

public class SystemMessage extends Entity {

	private String message_id;
	private String title;
	private String time;
	private String content;

	public String getMessage_id() {
		return message_id;
	}

	public String getTitle() {
		return title;
	}

	public String getTime() {
		return time;
	}

	public String getContent() {
		return content;
	}

}
