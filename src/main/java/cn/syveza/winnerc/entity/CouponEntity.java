/*
 * Plain mutable holder for one coupon, filled through its setters and read by the coupon screens.
 * Fields left unset keep Java defaults, so type is 0 and selected is false until they are set.
 */
package cn.syveza.winnerc.entity;

/**
 * A coupon (voucher). type is the server's status or, on payment screens, the
 * selected flag: 1 there means it cannot be deselected.
 */
public class CouponEntity {
	private String id;
	private int type;
	/**
	 * Stored as a double, so any screen that shows it formats it itself.
	 */
	private double couponMoney;
	private String couponName;
	private String voucherIntroduce;
	/**
	 * Kept as the display text supplied by the caller; it is not parsed here.
	 */
	private String time;
	private int color;
	private String code;
	private String codeTip;
	private double m;
	/**
	 * Separate from type: this is the row's checked state, false until setSelected is called.
	 */
	private boolean selected;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public double getCouponMoney() {
		return couponMoney;
	}
	public void setCouponMoney(double couponMoney) {
		this.couponMoney = couponMoney;
	}
	public String getCouponName() {
		return couponName;
	}
	public void setCouponName(String couponName) {
		this.couponName = couponName;
	}
	public String getVoucherIntroduce() {
		return voucherIntroduce;
	}
	public void setVoucherIntroduce(String voucherIntroduce) {
		this.voucherIntroduce = voucherIntroduce;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public int getColor() {
		return color;
	}
	public void setColor(int color) {
		this.color = color;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getCodeTip() {
		return codeTip;
	}
	public void setCodeTip(String codeTip) {
		this.codeTip = codeTip;
	}
	public void setM(double m) {
		this.m = m;
	}
	public boolean isSelected() {
		return selected;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
