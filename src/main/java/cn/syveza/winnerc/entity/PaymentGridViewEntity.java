package cn.syveza.winnerc.entity;

/**
 * A cached cardBA/list1 reply (json) for one quantity (number).
 */
public class PaymentGridViewEntity {
	private int number;
	private String json;

	public int getNumber() {
		return number;
	}
	public void setNumber(int number) {
		this.number = number;
	}
	public String getJson() {
		return json;
	}
	public void setJson(String json) {
		this.json = json;
	}
}
