/*
 * Read-only private message: integer chat_id and from_user_id, the sender's nick_name,
 * head_pic_url, sex, car_type and drive_years, the message content, and chat_date as a String.
 */
package com.cynetra.chetubang.entity;

public class Letter extends Entity {

	private int chat_id;
	private int from_user_id;
	private String nick_name;
	private String head_pic_url;
	private String sex;
	private String car_type;
	private String drive_years;
	private String content;
	private String chat_date;

	public int getChat_id() {
		return chat_id;
	}

	public int getFrom_user_id() {
		return from_user_id;
	}

	public String getNick_name() {
		return nick_name;
	}

	public String getHead_pic_url() {
		return head_pic_url;
	}

	public String getSex() {
		return sex;
	}

	public String getCar_type() {
		return car_type;
	}

	public String getDrive_years() {
		return drive_years;
	}

	public String getContent() {
		return content;
	}

	public String getChat_date() {
		return chat_date;
	}

}
