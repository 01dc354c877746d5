/*
 * Mutable holder reused by station lists, order details and the oil grids. OilPaymentAdapter reads
 * only name and money and passes money straight to a TextView, so money must already be formatted
 * text.
 */
package cn.syveza.winnerc.entity;

/**
 * One station, store or order line. Station lists fill id, name, address, position,
 * distance, the sweep (scan-pay) and arrival (in-store) flags and the banner/share fields;
 * order details fill only name and money; the oil grids use name and selected.
 */
public class OilEntity {
	private int id;
	private String name;
	private String address;
	/**
	 * Latitude and longitude are doubles; an entry that is never given a position keeps 0.0 for
	 * both.
	 */
	private double lat;
	private double lng;
	/**
	 * Distance is preformatted text, so no unit or rounding is applied here.
	 */
	private String distance;
	/**
	 * sweep and arrival are ints, not booleans, so readers compare them against specific values;
	 * both are 0 when unset.
	 */
	private int sweep;
	private int arrival;
	private String money;
	/**
	 * Discount is text and has no link in code to money; nothing here combines the two.
	 */
	private String discount;
	/**
	 * The rm_ fields are separate address strings, each null until set.
	 */
	private String rm_iv_url;
	private String rm_url;
	private String rm_mark_url;
	/**
	 * share_id, share_url, share_title and share_message are independent strings; none is built
	 * from the others.
	 */
	private String share_id;
	private String share_url;
	private String share_title;
	private String share_message;
	/**
	 * The grid selection flag is false until set. Each entry holds its own flag, so keeping to a
	 * single choice is up to the caller.
	 */
	private boolean selected;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public double getLat() {
		return lat;
	}
	public void setLat(double lat) {
		this.lat = lat;
	}
	public double getLng() {
		return lng;
	}
	public void setLng(double lng) {
		this.lng = lng;
	}
	public String getDistance() {
		return distance;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
	public int getSweep() {
		return sweep;
	}
	public void setSweep(int sweep) {
		this.sweep = sweep;
	}
	public int getArrival() {
		return arrival;
	}
	public void setArrival(int arrival) {
		this.arrival = arrival;
	}
	public String getMoney() {
		return money;
	}
	public void setMoney(String money) {
		this.money = money;
	}
	public String getDiscount() {
		return discount;
	}
	public void setDiscount(String discount) {
		this.discount = discount;
	}
	public String getRm_iv_url() {
		return rm_iv_url;
	}
	public void setRm_iv_url(String rm_iv_url) {
		this.rm_iv_url = rm_iv_url;
	}
	public String getRm_url() {
		return rm_url;
	}
	public void setRm_url(String rm_url) {
		this.rm_url = rm_url;
	}
	public String getRm_mark_url() {
		return rm_mark_url;
	}
	public void setRm_mark_url(String rm_mark_url) {
		this.rm_mark_url = rm_mark_url;
	}
	public String getShare_id() {
		return share_id;
	}
	public void setShare_id(String share_id) {
		this.share_id = share_id;
	}
	public String getShare_url() {
		return share_url;
	}
	public void setShare_url(String share_url) {
		this.share_url = share_url;
	}
	public String getShare_title() {
		return share_title;
	}
	public void setShare_title(String share_title) {
		this.share_title = share_title;
	}
	public String getShare_message() {
		return share_message;
	}
	public void setShare_message(String share_message) {
		this.share_message = share_message;
	}
	public boolean isSelected() {
		return selected;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
