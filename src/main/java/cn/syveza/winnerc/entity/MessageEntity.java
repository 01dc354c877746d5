/*
 * Mutable holder reused for messages, orders and an order's goods. Each use fills its own fields,
 * and the rest stay null.
 */
package cn.syveza.winnerc.entity;

/**
 * A message (title, time, picture, page, text), an order (id, shop name, money) or one
 * of an order's goods (name, money, number, picture).
 */
public class MessageEntity {
	/**
	 * The id is text, not a number.
	 */
	private String id;
	private String name;
	private String time;
	private String url;
	/**
	 * web_url, url and pic are three independent address fields, and none of them is checked here.
	 */
	private String web_url;
	private String message;
	/**
	 * Money and number are Strings, so they are shown as supplied and no totals are computed from
	 * them here.
	 */
	private String money;
	private String number;
	private String pic;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getWeb_url() {
		return web_url;
	}
	public void setWeb_url(String web_url) {
		this.web_url = web_url;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getMoney() {
		return money;
	}
	public void setMoney(String money) {
		this.money = money;
	}
	public String getNumber() {
		return number;
	}
	public void setNumber(String number) {
		this.number = number;
	}
	public String getPic() {
		return pic;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
}
