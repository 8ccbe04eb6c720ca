/*
 * Holds one member card as a plain bean. Gson fills the annotated fields from JSON keys of the
 * same names, and CardsFragment fills some fields by hand from the cached user-info JSON. Because
 * it is Serializable, it can be put into a Bundle for the card detail and card trading screens.
 */
package com.cynetra.chetubang.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Card extends Entity implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private String money;
	
	
	public String getMoney() {
		return money;
	}
	public void setMoney(String money) {
		this.money = money;
	}
	//卡类型ID、卡名称、金额、有效期、说明
	@SerializedName("card_type_id")
	private String card_type_id;
	@SerializedName("card_name")
	private String card_name;
	@SerializedName("card_money")
	private String card_money;
	@SerializedName("card_money_str")
	private String card_money_str;
	@SerializedName("enddate")
	private String enddate;
	@SerializedName("card_desc")
	private String card_desc;
	/**
	 * This field is typed Object, so Gson leaves the JSON value in its generic form (a map, list,
	 * string, number or boolean) rather than converting it to a bean.
	 */
	@SerializedName("right")
	private Object right;
	@SerializedName("member_card_id")
	private String member_card_id;
	
	@SerializedName("id")
	private String id;
	@SerializedName("card_level")
	private String card_level;
	@SerializedName("card_url")
	private String card_url;
	/**
	 * CardsFragment sets this value, trimmed, only from a "list" entry whose "ccy" is "01". If no
	 * entry matches, the field stays null.
	 */
	@SerializedName("Bal")
	private String Bal;
	/**
	 * This is overwritten for every "list" entry, so the last entry's value is the one kept.
	 */
	@SerializedName("OpenDate")
	private String OpenDate;
	@SerializedName("channelname")
	private String channelname;
	
	
	public String getCard_type_id() {
		return card_type_id;
	}
	public void setCard_type_id(String card_type_id) {
		this.card_type_id = card_type_id;
	}
	public String getCard_name() {
		return card_name;
	}
	public void setCard_name(String card_name) {
		this.card_name = card_name;
	}
	public String getCard_money() {
		return card_money;
	}
	public void setCard_money(String card_money) {
		this.card_money = card_money;
	}
	public String getCard_money_str() {
		return card_money_str;
	}
	public void setCard_money_str(String card_money_str) {
		this.card_money_str = card_money_str;
	}
	public String getEnddate() {
		return enddate;
	}
	public void setEnddate(String enddate) {
		this.enddate = enddate;
	}
	public String getCard_desc() {
		return card_desc;
	}
	public void setCard_desc(String card_desc) {
		this.card_desc = card_desc;
	}
	public Object getRight() {
		return right;
	}
	public void setRight(Object right) {
		this.right = right;
	}
	public String getMember_card_id() {
		return member_card_id;
	}
	public void setMember_card_id(String member_card_id) {
		this.member_card_id = member_card_id;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getCard_level() {
		return card_level;
	}
	public void setCard_level(String card_level) {
		this.card_level = card_level;
	}
	public String getCard_url() {
		return card_url;
	}
	public void setCard_url(String card_url) {
		this.card_url = card_url;
	}
	public String getBal() {
		return Bal;
	}
	/**
	 * The parameter differs from the field only in case, so the field can be assigned without
	 * this.
	 */
	public void setBal(String bal) {
		Bal = bal;
	}
	public String getOpenDate() {
		return OpenDate;
	}
	public void setOpenDate(String openDate) {
		OpenDate = openDate;
	}
	public String getChannelname() {
		return channelname;
	}
	public void setChannelname(String channelname) {
		this.channelname = channelname;
	}

}
