// Part of the backend replacement (see Backend.java): one registered user and all that the backend
// keeps for it. Figures (points, phone fee, data, ...) sit in "data"; records (messages, coupons,
// point records, cards, transactions, ...) sit in named lists, newest first.
package backend;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class User {
	public final String uid;
	public String phone;
	/** The MD5 of the password, as the app sends it. */
	public String pwd;
	public String token;
	public final JSONObject data = new JSONObject();
	private final Map<String, JSONArray> lists = new HashMap<String, JSONArray>();

	User(String uid, String phone, String pwd, String token, JSONObject start) throws JSONException {
		this.uid = uid;
		this.phone = phone;
		this.pwd = pwd;
		this.token = token;
		for (Iterator<String> keys = start.keys(); keys.hasNext();) {
			String key = keys.next();
			Object value = start.get(key);
			if (value instanceof JSONArray) {
				// each user gets copies of the records, so that spending one changes no other user's
				lists.put(key, new JSONArray(value.toString()));
			} else {
				data.put(key, value);
			}
		}
		data.put("code", uid);
	}

	/** A named list of records, created empty when first asked for. */
	public JSONArray list(String name) {
		JSONArray list = lists.get(name);
		if (list == null) {
			list = new JSONArray();
			lists.put(name, list);
		}
		return list;
	}

	/** Adds a record at the front of a list. */
	public void add(String name, JSONObject record) throws JSONException {
		JSONArray old = list(name);
		JSONArray list = new JSONArray().put(record);
		for (int i = 0; i < old.length(); i++) {
			list.put(old.get(i));
		}
		lists.put(name, list);
	}

	/** One page of a list: page counts from 1. */
	public static JSONArray page(JSONArray list, int page, int size) throws JSONException {
		JSONArray result = new JSONArray();
		for (int i = Math.max(page - 1, 0) * size; i < list.length() && result.length() < size; i++) {
			result.put(list.get(i));
		}
		return result;
	}
}
