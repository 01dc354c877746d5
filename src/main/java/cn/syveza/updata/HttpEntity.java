/*
 * Holds a url string and a second public string field named Object.
 */
package cn.syveza.updata;

public class HttpEntity {
	public String url;
	public String Object;
}
