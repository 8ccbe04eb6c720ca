/*
 * Read-only inquiry record: integer id, content and time, with reply_number kept as a String
 * rather than a number.
 */
package com.cynetra.chetubang.entity;

public class Inquiry extends Entity {

	private int id;
	private String content;
	private String reply_number;
	private String time;

	public int getId() {
		return id;
	}

	public String getContent() {
		return content;
	}

	public String getReply_number() {
		return reply_number;
	}

	public String getTime() {
		return time;
	}

}
