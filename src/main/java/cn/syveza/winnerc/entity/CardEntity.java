/*
 * Mutable record of two strings and a selection flag, with getters and setters that only copy
 * values.
 */
package cn.syveza.winnerc.entity;

public class CardEntity {
	private String detail;
	private String cnoe;
	private boolean isSelect;
	
	
	public String getDetail() {
		return detail;
	}
	public void setDetail(String detail) {
		this.detail = detail;
	}
	public String getCnoe() {
		return cnoe;
	}
	public void setCnoe(String cnoe) {
		this.cnoe = cnoe;
	}
	public boolean isSelect() {
		return isSelect;
	}
	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}
	
	/**
	 * Prints every field; a null string appears as the text null.
	 */
	@Override
	public String toString() {
		return "CardEntity [detail=" + detail + ", cnoe="
				+ cnoe + ", isSelect=" + isSelect + "]";
	}

	
	
}
