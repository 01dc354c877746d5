/*
 * Mutable holder for one tile of a merchant payment. Prices are doubles, and the flags enable and
 * isShow are ints that stay 0 until set.
 */
package cn.syveza.winnerc.entity;

/**
 * One goods or activity tile of a merchant payment.
 */
public class PaymentEntity {
	private String abid;
	private String name;
	/**
	 * m and price are separate doubles; nothing here derives one from the other.
	 */
	private double m;
	private double price;
	private int enable;
	private String msg;
	private String pic;
	private String tip;
	/**
	 * The quantity is an int, 0 by default, and no upper or lower bound is checked here.
	 */
	private int number;
	private int isShow;
	/**
	 * selected is independent of enable; this class does not stop a tile with enable 0 from being
	 * selected.
	 */
	private boolean selected;

	public String getAbid() {
		return abid;
	}
	public void setAbid(String abid) {
		this.abid = abid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public double getM() {
		return m;
	}
	public void setM(double m) {
		this.m = m;
	}
	public double getPrice() {
		return price;
	}
	public void setPrice(double price) {
		this.price = price;
	}
	public int getEnable() {
		return enable;
	}
	public void setEnable(int enable) {
		this.enable = enable;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public String getPic() {
		return pic;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
	public String getTip() {
		return tip;
	}
	public void setTip(String tip) {
		this.tip = tip;
	}
	public int getNumber() {
		return number;
	}
	public void setNumber(int number) {
		this.number = number;
	}
	public int getIsShow() {
		return isShow;
	}
	public void setIsShow(int isShow) {
		this.isShow = isShow;
	}
	public boolean isSelected() {
		return selected;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
