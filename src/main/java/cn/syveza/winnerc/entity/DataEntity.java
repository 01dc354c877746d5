/*
 * Mutable holder shared by the shop type tabs and the nearby shop list. Each use fills only its
 * own fields and leaves the rest null, 0 or false.
 */
package cn.syveza.winnerc.entity;

/**
 * A shop type tab (bname, type, isSelected) or a nearby shop of the data list.
 */
public class DataEntity {
	private String sid;
	private String did;
	private String title;
	private String binfo;
	private String bname;
	private String logo;
	/**
	 * Distance is kept as text, so it is shown as supplied and not computed here.
	 */
	private String dist;
	private int type;
	private boolean isSelected;

	public String getSid() {
		return sid;
	}
	public void setSid(String sid) {
		this.sid = sid;
	}
	public String getDid() {
		return did;
	}
	public void setDid(String did) {
		this.did = did;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getBinfo() {
		return binfo;
	}
	public void setBinfo(String binfo) {
		this.binfo = binfo;
	}
	public String getBname() {
		return bname;
	}
	public void setBname(String bname) {
		this.bname = bname;
	}
	public String getLogo() {
		return logo;
	}
	public void setLogo(String logo) {
		this.logo = logo;
	}
	public String getDist() {
		return dist;
	}
	public void setDist(String dist) {
		this.dist = dist;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public boolean isSelected() {
		return isSelected;
	}
	/**
	 * The setter is named setIsSelected while the getter is isSelected, so callers use these two
	 * names for the same flag.
	 */
	public void setIsSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
}
