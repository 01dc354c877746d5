/*
 * Holds three string values for one banner item, each read and written through a plain getter and
 * setter with no checks, so any unset field stays null.
 */
package cn.syveza.winnerc.entity;

public class BannerEntity {
	private String url_name;
	private String url_iv;
	private String url_web;
	 public String getUrl_name() {
	        return url_name;
	    }

	    public void setUrl_name(String url_name) {
	        this.url_name = url_name;
	    }

	    public String getUrl_iv() {
	        return url_iv;
	    }

	    public void setUrl_iv(String url_iv) {
	        this.url_iv = url_iv;
	    }

	    public String getUrl_web() {
	        return url_web;
	    }

	    public void setUrl_web(String url_web) {
	        this.url_web = url_web;
	    }
}
