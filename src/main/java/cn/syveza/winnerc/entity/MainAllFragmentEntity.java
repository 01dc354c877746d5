/*
 * One class serves buttons, events and list rows, so most fields of any instance are null. The
 * btn_, event_ and listview_ groups are independent, and nothing enforces that only one group is
 * filled.
 */
package cn.syveza.winnerc.entity;

/**
 * One entry of the home or discover screens: a service button (btn_*), an event
 * (event_*) or a list row (listview_*). isNeedLogin, eType, appId and url tell
 * SystemUtil.judgeJump where a tap leads.
 */
public class MainAllFragmentEntity {
	/**
	 * btn_url and the other _url fields are plain strings; they are not parsed or checked here.
	 */
	private String btn_name;
	private String btn_url;
	private String event_name;
	private String event_message;
	private String event_url;
	private String listview_name1;
	private String listview_message;
	private String listview_url;
	private String listview_bg_url;
	/**
	 * An int flag rather than a boolean, left at 0 when never set.
	 */
	private int isNeedLogin;
	private int eType;
	/**
	 * appId and eType default to 0 when never set, and readers receive that 0 as a real value.
	 */
	private int appId;
	private String url;

	public String getBtn_name() {
		return btn_name;
	}
	public void setBtn_name(String btn_name) {
		this.btn_name = btn_name;
	}
	public String getBtn_url() {
		return btn_url;
	}
	public void setBtn_url(String btn_url) {
		this.btn_url = btn_url;
	}
	public String getEvent_name() {
		return event_name;
	}
	public void setEvent_name(String event_name) {
		this.event_name = event_name;
	}
	public String getEvent_message() {
		return event_message;
	}
	public void setEvent_message(String event_message) {
		this.event_message = event_message;
	}
	public String getEvent_url() {
		return event_url;
	}
	public void setEvent_url(String event_url) {
		this.event_url = event_url;
	}
	public String getListview_name1() {
		return listview_name1;
	}
	public void setListview_name1(String listview_name1) {
		this.listview_name1 = listview_name1;
	}
	public String getListview_message() {
		return listview_message;
	}
	public void setListview_message(String listview_message) {
		this.listview_message = listview_message;
	}
	public String getListview_url() {
		return listview_url;
	}
	public void setListview_url(String listview_url) {
		this.listview_url = listview_url;
	}
	public String getListview_bg_url() {
		return listview_bg_url;
	}
	public void setListview_bg_url(String listview_bg_url) {
		this.listview_bg_url = listview_bg_url;
	}
	public int getIsNeedLogin() {
		return isNeedLogin;
	}
	public void setIsNeedLogin(int isNeedLogin) {
		this.isNeedLogin = isNeedLogin;
	}
	/**
	 * The getter and setter keep the field's lower-case e, so they are named geteType and seteType
	 * rather than getEType.
	 */
	public int geteType() {
		return eType;
	}
	public void seteType(int eType) {
		this.eType = eType;
	}
	public int getAppId() {
		return appId;
	}
	public void setAppId(int appId) {
		this.appId = appId;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
}
