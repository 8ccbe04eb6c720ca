/*
 * Read-only record of one transaction: serial number, seller and service names, time, money,
 * payment type, review state and order type. All eight are Strings, including the amount, so no
 * numeric formatting or arithmetic happens here.
 */
package com.cynetra.chetubang.entity;

public class CashTrading extends Entity {

	private String serial_number;
	private String seller_name;
	private String service_name;
	private String time;
	private String money;
	private String payment_type;
	private String review_state;
	private String order_type;

	public String getSerial_number() {
		return serial_number;
	}

	public String getSeller_name() {
		return seller_name;
	}

	public String getService_name() {
		return service_name;
	}

	public String getTime() {
		return time;
	}

	public String getMoney() {
		return money;
	}

	public String getPayment_type() {
		return payment_type;
	}

	public String getReview_state() {
		return review_state;
	}

	public String getOrder_type() {
		return order_type;
	}

}
