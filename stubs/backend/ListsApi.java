// Part of the backend replacement (see Backend.java): the user's lists: messages, coupons and point
// records, page by page, and the report of a successful share. A message is {title, time, img, url,
// content, read}; a coupon keeps to the shape in Payments.java; a point record is {time (yyyy-MM-dd),
// remark, number}, and the user's "point" figure is their total.
package backend;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListsApi {

	/** Adds a point record of today and puts its points (negative to spend) on the user's total. */
	public static void addPoints(User u, int number, String remark) throws JSONException {
		u.add("points", new JSONObject().put("time", new SimpleDateFormat("yyyy-MM-dd").format(new Date()))
				.put("remark", remark).put("number", (number > 0 ? "+" : "") + number));
		u.data.put("point", u.data.getInt("point") + number);
	}

	static void register(final Backend b) {
		// A message that the list has sent is read from then on
		b.on("message/list", q -> {
			JSONArray page = User.page(q.user().list("messages"), q.getInt("index", 1), q.getInt("size", 10));
			for (int i = 0; i < page.length(); i++) {
				page.getJSONObject(i).put("read", true);
			}
			return Backend.ok().put("rec", page);
		});

		// The coupons of the status asked for (0 valid, 1 used, 2 expired); valid counts the valid ones
		b.on("coupon/list", q -> {
			JSONArray coupons = q.user().list("coupons");
			JSONArray chosen = new JSONArray();
			int valid = 0;
			for (int i = 0; i < coupons.length(); i++) {
				JSONObject c = coupons.getJSONObject(i);
				valid += c.getInt("status") == 0 ? 1 : 0;
				if (c.getInt("status") == q.getInt("status", 0)) {
					chosen.put(c);
				}
			}
			return Backend.ok().put("valid", valid)
					.put("coupon", User.page(chosen, q.getInt("page", 1), q.getInt("limit", 10)));
		});

		b.on("point/list", q -> {
			User u = q.user();
			return Backend.ok().put("valid", u.data.getInt("point"))
					.put("rec", User.page(u.list("points"), q.getInt("index", 1), q.getInt("size", 20)));
		});

		// A share that the app saw succeed: the first share of an id earns the catalogue's share points
		b.on("shareSuccess", q -> {
			User u = q.user();
			String id = q.get("id");
			if (id.isEmpty()) {
				return Backend.reply(0, "分享内容有误");
			}
			JSONArray shared = u.list("shared");
			for (int i = 0; i < shared.length(); i++) {
				if (shared.getString(i).equals(id)) {
					return Backend.ok();
				}
			}
			shared.put(id);
			addPoints(u, b.catalogue.getInt("sharePoints"), "分享奖励");
			return Backend.ok();
		});
	}
}
