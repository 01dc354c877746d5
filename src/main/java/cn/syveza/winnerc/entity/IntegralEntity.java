/*
 * Plain mutable holder for one points record; every field is a String, so the number keeps
 * whatever sign and format it was given.
 */
package cn.syveza.winnerc.entity;

/**
 * One points record: month (its header), time, explanation and number.
 */
public class IntegralEntity {
	/**
	 * The month is stored on each record rather than in a separate header object.
	 */
	private String month;
	private String time;
	private String explain;
	private String number;

	public String getMonth() {
		return month;
	}
	public void setMonth(String month) {
		this.month = month;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getExplain() {
		return explain;
	}
	public void setExplain(String explain) {
		this.explain = explain;
	}
	public String getNumber() {
		return number;
	}
	public void setNumber(String number) {
		this.number = number;
	}
}
