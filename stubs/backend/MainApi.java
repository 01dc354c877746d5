// Part of the backend replacement (see Backend.java): the start-up and main-screen paths: the city
// list, Home's entries, Discover's entries, the My tab's summary, the push token and the update check.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

class MainApi {

	static void register(final Backend b) {
		b.on("city/list", q -> Backend.ok().put("city", b.catalogue.getJSONArray("cities")));

		// Home: banners, service buttons, events and the list; the same for every city unless an entry names one
		b.on("appMain", q -> {
			JSONObject home = b.catalogue.getJSONObject("home");
			String city = q.get("city");
			JSONObject reply = Backend.ok().put("WOUrl", home.getString("WOUrl")).put("notice", home.getString("notice"));
			for (String part : new String[] { "banner", "btn", "event", "list" }) {
				reply.put(part, b.forCity(home.getJSONArray(part), city));
			}
			return reply;
		});

		b.on("find", q -> Backend.ok().put("find", b.forCity(b.catalogue.getJSONArray("find"), q.get("city"))));

		b.on("userMain/1", q -> {
			User user = q.user();
			JSONObject d = user.data;
			int coupons = 0;
			for (int i = 0; i < user.list("coupons").length(); i++) {
				coupons += user.list("coupons").getJSONObject(i).optInt("status") == 0 ? 1 : 0;
			}
			int unread = 0;
			for (int i = 0; i < user.list("messages").length(); i++) {
				unread += user.list("messages").getJSONObject(i).optBoolean("read") ? 0 : 1;
			}
			return Backend.ok().put("point", d.getInt("point")).put("pfee", d.getDouble("pfee"))
					.put("flow", d.getString("flow")).put("card", String.valueOf(user.list("cards").length()))
					.put("cardA", d.optBoolean("bound") ? "1" : "0").put("operators", d.getString("operators"))
					.put("city", d.getString("city")).put("province", d.getString("province"))
					.put("isWqp", d.getInt("isWqp")).put("startImg", b.catalogue.getString("startImg"))
					.put("code", d.getString("code")).put("coupon", coupons)
					.put("config", new JSONObject().put("pStatus", d.getInt("pStatus")))
					.put("pointChange", b.catalogue.getJSONObject("urls").getString("pointChange"))
					.put("messageN", unread > 0 ? 1 : 0);
		});

		b.on("ptoken/update", q -> {
			q.user().data.put("ptoken", q.get("ptoken"));
			return Backend.ok();
		});

		// The newest version of the named package: ret 0 when the app has it, else where to get it
		b.on("update.php", q -> {
			JSONObject newest = b.catalogue.getJSONObject("versions").optJSONObject(q.get("pkg"));
			if (newest == null || !newer(newest.getString("ver"), q.get("ver"))) {
				return Backend.reply(0, "");
			}
			return Backend.ok().put("title", newest.getString("title")).put("info", newest.getString("info"))
					.put("url", newest.getString("url"));
		});
	}

	/** Whether version a (such as "2.1.0") comes after version b. */
	static boolean newer(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? Integer.parseInt(x[i]) : 0, r = i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0;
			if (p != r) {
				return p > r;
			}
		}
		return false;
	}
}
