// Part of the backend replacement (see Backend.java): what every payment path shares: the user's
// cards and coupons as the payment screens list them, coupons spent on an order, and the
// transactions (orders) that UnionPay's result, reported by cardBA/result, settles.
//
// A card: {cid, cno (masked), number, bankName, bankLogo, picBg, cardName, platinum, isDefault, m}.
// A coupon: {couponId, status (0 valid, 1 used, 2 expired), money, name, intro, time, color, code, codeTip, m}.
// A transaction (user list "transactions"), which is also its receipt ("data" of the replies):
// {id, tn, status (unpaid, paid, fail, cancel), name (the shop), shopName, doorName, money, children
// [{name, m, c, pic}], items [{name, m, count}], orderId, ltime, card, cid, om, cm, m, pfee, flow,
// exCode, share, desc, orderType, couponIds (the coupons spent on it, given back when UnionPay
// answers failed or cancelled)}.
package backend;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Payments {

	/** The user's card that cnoe (its cid) names, else the default card, else the first; null without cards. */
	public static JSONObject card(User u, String cnoe) throws JSONException {
		JSONArray cards = u.list("cards");
		JSONObject chosen = null;
		for (int i = 0; i < cards.length(); i++) {
			JSONObject card = cards.getJSONObject(i);
			if (String.valueOf(card.getInt("cid")).equals(cnoe)) {
				return card;
			}
			if (chosen == null || card.getInt("isDefault") == 1) {
				chosen = card;
			}
		}
		return chosen;
	}

	/**
	 * The cards as the payment screens list them: the default card (or the first) first, then the
	 * others, in this order whichever card cnoe names, since the screens keep the picked card by its
	 * place in the list from one reload to the next.
	 */
	public static JSONArray cardChoices(User u, String cnoe) throws JSONException {
		JSONArray result = new JSONArray();
		JSONObject first = card(u, "");
		if (first != null) {
			result.put(choice(first));
		}
		for (int i = 0; i < u.list("cards").length(); i++) {
			JSONObject card = u.list("cards").getJSONObject(i);
			if (card != first) {
				result.put(choice(card));
			}
		}
		return result;
	}

	private static JSONObject choice(JSONObject card) throws JSONException {
		return new JSONObject().put("detail", card.getString("bankName") + " " + card.getString("cno"))
				.put("cnoe", String.valueOf(card.getInt("cid")));
	}

	/** The user's valid coupons as the payment screens list them. */
	public static JSONArray couponChoices(User u) throws JSONException {
		JSONArray result = new JSONArray();
		JSONArray coupons = u.list("coupons");
		for (int i = 0; i < coupons.length(); i++) {
			JSONObject c = coupons.getJSONObject(i);
			if (c.getInt("status") == 0) {
				result.put(new JSONObject().put("couponId", c.getString("couponId")).put("name", c.getString("name"))
						.put("money", c.getDouble("money")).put("intro", c.getString("intro")).put("m", c.getDouble("money"))
						.put("time", c.getString("time")).put("selected", 0));
			}
		}
		return result;
	}

	/** Spends the user's valid coupons that ids (joined by ",") name and returns their total money. */
	public static double spendCoupons(User u, String ids) throws JSONException {
		double total = 0;
		JSONArray coupons = u.list("coupons");
		for (String id : ids.split(",")) {
			for (int i = 0; i < coupons.length(); i++) {
				JSONObject c = coupons.getJSONObject(i);
				if (c.getString("couponId").equals(id) && c.getInt("status") == 0) {
					c.put("status", 1);
					total += c.getDouble("money");
				}
			}
		}
		return total;
	}

	/** Gives back the coupons that ids (joined by ",") name and that were spent. */
	public static void refundCoupons(User u, String ids) throws JSONException {
		JSONArray coupons = u.list("coupons");
		for (String id : ids.split(",")) {
			for (int i = 0; i < coupons.length(); i++) {
				if (coupons.getJSONObject(i).getString("couponId").equals(id) && coupons.getJSONObject(i).getInt("status") == 1) {
					coupons.getJSONObject(i).put("status", 0);
				}
			}
		}
	}

	/** Gives the user a new coupon, valid for 30 days. */
	public static JSONObject giveCoupon(User u, double money, String name, String intro) throws JSONException {
		JSONObject coupon = new JSONObject().put("couponId", "c" + u.uid + "x" + (u.list("coupons").length() + 1))
				.put("status", 0).put("money", money).put("name", name).put("intro", intro)
				.put("time", new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 30L * 24 * 3600 * 1000)))
				.put("color", 0).put("code", "").put("codeTip", "").put("m", money);
		u.add("coupons", coupon);
		return coupon;
	}

	/**
	 * Records an order on the user's card: the caller gives the shop, door, children, items and om
	 * (the original money) and cm (what coupons and discounts take off); this adds the ids, the
	 * time, m and the state: paid at once when nothing is left to pay, else unpaid with a tn for
	 * UnionPay.
	 */
	public static JSONObject addTransaction(Backend b, User u, JSONObject record, JSONObject card) throws JSONException {
		int n = u.list("transactions").length() + 1;
		Date now = new Date();
		double m = Math.max(record.getDouble("om") - record.getDouble("cm"), 0);
		record.put("id", u.uid + "-" + n).put("orderId", new SimpleDateFormat("yyyyMMddHHmmss").format(now) + n)
				.put("tn", "TN" + u.uid + "x" + n + "x" + b.random.nextInt(100000))
				.put("ltime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(now))
				.put("time", new SimpleDateFormat("yyyy-MM-dd").format(now))
				.put("month", new SimpleDateFormat("yyyy-MM").format(now))
				.put("m", money(m)).put("money", money(m)).put("om", money(record.getDouble("om")))
				.put("cm", money(record.getDouble("cm"))).put("status", m == 0 ? "paid" : "unpaid")
				.put("pfee", "0").put("flow", "0").put("shopName", record.getString("name"));
		if (card != null) {
			record.put("cid", card.getInt("cid")).put("card", card.getString("bankName") + " " + card.getString("cno"));
		}
		u.add("transactions", record);
		return record;
	}

	public static JSONObject transactionByTn(User u, String tn) throws JSONException {
		JSONArray list = u.list("transactions");
		for (int i = 0; i < list.length(); i++) {
			if (list.getJSONObject(i).getString("tn").equals(tn)) {
				return list.getJSONObject(i);
			}
		}
		return null;
	}

	public static String money(double m) {
		return String.format("%.2f", m);
	}

	static void register(final Backend b) {
		// UnionPay's answer for an order: 1 paid, 2 failed, 3 cancelled; a paid order's receipt comes back as data
		b.on("cardBA/result", q -> {
			JSONObject t = transactionByTn(q.user(), q.get("tn"));
			if (t == null) {
				return Backend.reply(0, "没有这笔订单");
			}
			int resCode = q.getInt("resCode", 0);
			if (t.getString("status").equals("unpaid") && resCode != 1) {
				refundCoupons(q.user(), t.optString("couponIds"));
			}
			if (!t.getString("status").equals("paid")) {
				t.put("status", resCode == 1 ? "paid" : resCode == 2 ? "fail" : "cancel");
			}
			return Backend.ok().put("data", t);
		});
	}
}
