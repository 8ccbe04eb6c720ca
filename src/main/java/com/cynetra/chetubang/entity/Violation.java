/*
 * Read-only holder of one violation record: five string fields, each returned unchanged by its
 * getter, with no code in this class that sets them.
 */
package com.cynetra.chetubang.entity;

public class Violation extends Entity {

	private String date;
	private String address;
	private String behavior;
	private String fraction;
	private String money;

	public String getDate() {
		return date;
	}

	public String getAddress() {
		return address;
	}

	public String getBehavior() {
		return behavior;
	}

	public String getFraction() {
		return fraction;
	}

	public String getMoney() {
		return money;
	}

}
