/*
 * Carries one card's display and account values as plain fields that are set and read through
 * accessors, with no logic linking them; callers fill the object and read it back.
 */
package cn.syveza.winnerc.entity;

public class KBEntity {
	private String bg1url;
	private String	bg2url;
	private String	logeurl;
	private String	money;
	private String cardnumber;
	private String time;
	private int bankColorId;
	/**
	 * Starts false and stays so until setIsOpen or setOpen is called; both write this same field,
	 * and isOpen() reads it.
	 */
	private boolean isOpen = false ;
	private int id;
	private String type;
	private int platinum;
	/**
	 * The capitalized name keeps the field apart from the Java keyword default, which cannot be an
	 * identifier; it is reached through getDefault and setDefault.
	 */
	private int Default;
	private String cardname;
	private String identifying;
	private String time1;
	
	public String getTime1() {
		return time1;
	}
	public void setTime1(String time1) {
		this.time1 = time1;
	}
	public String getCardname() {
		return cardname;
	}
	public void setCardname(String cardname) {
		this.cardname = cardname;
	}
	public String getIdentifying() {
		return identifying;
	}
	public void setIdentifying(String identifying) {
		this.identifying = identifying;
	}
	/**
	 * Has the same effect as setOpen below; either name may be used.
	 */
	public void setIsOpen(boolean open)
	{
		isOpen = open ;
	}
	public int getDefault() {
		return Default;
	}
	public void setDefault(int aDefault) {
		Default = aDefault;
	}
	public int getPlatinum() {
		return platinum;
	}
	public void setPlatinum(int platinum) {
		this.platinum = platinum;
	}
	public int getBankColorId() {
		return bankColorId;
	}
	public void setBankColorId(int bankColorId) {
		this.bankColorId = bankColorId;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public boolean isOpen() {
		return isOpen;
	}
	public void setOpen(boolean open) {
		isOpen = open;
	}
	public String getBg1url() {
		return bg1url;
	}
	public void setBg1url(String bg1url) {
		this.bg1url = bg1url;
	}
	public String getBg2url() {
		return bg2url;
	}
	public void setBg2url(String bg2url) {
		this.bg2url = bg2url;
	}
	public String getLogeurl() {
		return logeurl;
	}
	public void setLogeurl(String logeurl) {
		this.logeurl = logeurl;
	}
	public String getMoney() {
		return money;
	}
	public void setMoney(String money) {
		this.money = money;
	}
	public String getCardnumber() {
		return cardnumber;
	}
	public void setCardnumber(String cardnumber) {
		this.cardnumber = cardnumber;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Prints only bg1url, bg2url, logeurl, money, cardnumber and type and leaves out the other
	 * nine fields, so two objects that print alike may still differ.
	 */
	@Override
	public String toString() {
		return "KBEntity [bg1url=" + bg1url + ", bg2url="
				+ bg2url + ", logeurl=" + logeurl + ", money="
				+ money + ", cardnumber=" + cardnumber + ", type=" + type
				+ "]";
	}
	
	
	
	
}
