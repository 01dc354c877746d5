// Part of the backend replacement (see Backend.java): the restaurant paths: the restaurants near
// the user, a restaurant's menu, pricing an order and placing it (a transaction that UnionPay pays
// at a card restaurant, a receipt to pay in cash at the counter of a cash one).
//
// The catalogue's "dinner" holds the banners of the restaurant list, the share offered after an
// order and the restaurants: {did, sname (the brand), name (the branch), add, lat, lng, paymentType
// [1 scan to pay, 2 order at the table], paymentMethod (1 card, 2 cash), tableNo (1: the order
// takes a remark), menu [{aid, name, m, pic (host-relative, as the menu screen reads it), actBank
// [{name (a bank), m (the price with its card)}]}]}.
package backend;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.syveza.utils.SystemUtil;

class DinnerApi {

	/** How far away (metres) a restaurant still counts as near the user, and as the one the user is at. */
	static final double NEAR = 20000, AT = 300;

	static void register(final Backend b) {
		// The restaurants within NEAR of lat/lng, nearest first, a page at a time
		b.on("dinner/main2", q -> {
			double lat = coordinate(q, "lat"), lng = coordinate(q, "lng");
			List<JSONObject> near = new ArrayList<JSONObject>();
			for (JSONObject r : restaurants(b, q.get("sname"))) {
				double metres = metres(lat, lng, r.getDouble("lat"), r.getDouble("lng"));
				if (metres <= NEAR) {
					near.add(new JSONObject().put("did", r.getInt("did")).put("sname", r.getString("sname"))
							.put("name", r.getString("name")).put("add", r.getString("add")).put("lat", r.getDouble("lat"))
							.put("lng", r.getDouble("lng")).put("paymentType", r.getJSONArray("paymentType"))
							.put("metres", metres).put("dist", metres < 1000 ? Math.round(metres) + "m"
									: String.format("%.1fkm", metres / 1000)));
				}
			}
			near.sort((x, y) -> Double.compare(x.optDouble("metres"), y.optDouble("metres")));
			return Backend.ok().put("doors", User.page(new JSONArray(near), q.getInt("index", 1), q.getInt("size", 10)))
					.put("banner", b.catalogue.getJSONObject("dinner").getJSONArray("banner"));
		});

		// A restaurant's menu: the one did names, else the one of the brand the user stands at (no dname: none)
		b.on("dinner/list", q -> {
			JSONObject r = null;
			if (!q.get("did").isEmpty()) {
				r = byDid(b, q.getInt("did", 0));
			} else {
				for (JSONObject at : restaurants(b, q.get("sname"))) {
					if (metres(coordinate(q, "lat"), coordinate(q, "lng"), at.getDouble("lat"), at.getDouble("lng")) <= AT) {
						r = at;
					}
				}
			}
			if (r == null) {
				return Backend.ok().put("paymentType", new JSONArray()).put("dname", "");
			}
			JSONArray act = new JSONArray();
			JSONArray menu = r.getJSONArray("menu");
			for (int i = 0; i < menu.length(); i++) {
				JSONObject dish = menu.getJSONObject(i);
				JSONArray banks = new JSONArray();
				for (int j = 0; j < dish.getJSONArray("actBank").length(); j++) {
					JSONObject bank = dish.getJSONArray("actBank").getJSONObject(j);
					banks.put(new JSONObject().put("name", bank.getString("name")).put("m", Payments.money(bank.getDouble("m"))));
				}
				act.put(new JSONObject().put("aid", dish.getInt("aid")).put("name", dish.getString("name"))
						.put("m", Payments.money(dish.getDouble("m"))).put("pic", dish.getString("pic")).put("actBank", banks));
			}
			return Backend.ok().put("paymentType", r.getJSONArray("paymentType")).put("dname", display(r))
					.put("did", r.getInt("did")).put("tableNo", r.getInt("tableNo"))
					.put("paymentMethod", r.getInt("paymentMethod")).put("act", act);
		});

		// Prices the chosen dishes with the card that cnoe names (its bank's prices), with the user's cards and coupons
		b.on("dinner/pick", q -> {
			User u = q.user();
			JSONObject card = Payments.card(u, q.get("cnoe"));
			JSONObject r = byDid(b, q.getInt("did", 0));
			if (card == null) {
				return Backend.reply(2, "请先绑定银行卡");
			}
			if (r == null) {
				return Backend.reply(0, "没有这家餐厅");
			}
			JSONArray items = new JSONArray();
			for (JSONObject line : lines(r, q.get("act"), card)) {
				items.put(new JSONObject().put("name", line.getString("name")).put("number", line.getInt("count"))
						.put("om", line.getDouble("om")).put("m", line.getDouble("m"))
						.put("cm", cents(line.getDouble("om") - line.getDouble("m"))));
			}
			return Backend.ok().put("aname", display(r)).put("card", Payments.cardChoices(u, q.get("cnoe")))
					.put("item", items).put("coupon", Payments.couponChoices(u));
		});

		// Places the order (a transaction) and spends its coupons: a card restaurant gets UnionPay's tn, a cash
		// one the receipt with the exchange code; ret 3 with the receipt when nothing is left to pay
		b.on("dinner/order", q -> {
			User u = q.user();
			JSONObject card = Payments.card(u, q.get("cnoe"));
			JSONObject r = byDid(b, q.getInt("did", 0));
			if (card == null) {
				return Backend.reply(2, "请先绑定银行卡");
			}
			List<JSONObject> lines = r == null ? new ArrayList<JSONObject>() : lines(r, q.get("act"), card);
			if (lines.isEmpty()) {
				return Backend.reply(0, "请选择商品");
			}
			double om = 0, m = 0;
			JSONArray items = new JSONArray(), children = new JSONArray();
			for (JSONObject line : lines) {
				om += line.getDouble("om");
				m += line.getDouble("m");
				items.put(new JSONObject().put("name", line.getString("name")).put("m", Payments.money(line.getDouble("m")))
						.put("count", String.valueOf(line.getInt("count"))));
				children.put(new JSONObject().put("name", line.getString("name")).put("m", Payments.money(line.getDouble("price")))
						.put("c", String.valueOf(line.getInt("count"))).put("pic", SystemUtil.host + line.getString("pic")));
			}
			double off = Math.min(om, om - m + Payments.spendCoupons(u, q.get("couponId")));
			JSONObject record = new JSONObject().put("name", r.getString("sname")).put("doorName", r.getString("name"))
					.put("children", children).put("items", items).put("om", cents(om)).put("cm", cents(off))
					.put("exCode", String.format("%08d", b.random.nextInt(100000000))).put("remark", q.get("remark"))
					.put("couponIds", q.get("couponId"))
					.put("share", new JSONObject(b.catalogue.getJSONObject("dinner").getJSONObject("share").toString()))
					.put("desc", display(r)).put("orderType", "点餐");
			boolean byCard = r.getInt("paymentMethod") == 1;
			JSONObject t = Payments.addTransaction(b, u, record, byCard ? card : null);
			if (t.getString("status").equals("paid")) {
				return Backend.reply(3, "").put("data", t);
			}
			// a cash order is settled at the counter, not on the card: it stands in the orders list at once
			return byCard ? Backend.ok().put("tn", t.getString("tn")) : Backend.ok().put("data", t.put("status", "paid"));
		});
	}

	/** The catalogue's restaurants of the brand sname names; all of them when it names none (a screen's own label). */
	static List<JSONObject> restaurants(Backend b, String sname) throws JSONException {
		List<JSONObject> all = new ArrayList<JSONObject>(), brand = new ArrayList<JSONObject>();
		JSONArray list = b.catalogue.getJSONObject("dinner").getJSONArray("restaurants");
		for (int i = 0; i < list.length(); i++) {
			all.add(list.getJSONObject(i));
			if (list.getJSONObject(i).getString("sname").equals(sname)) {
				brand.add(list.getJSONObject(i));
			}
		}
		return brand.isEmpty() ? all : brand;
	}

	static JSONObject byDid(Backend b, int did) throws JSONException {
		for (JSONObject r : restaurants(b, "")) {
			if (r.getInt("did") == did) {
				return r;
			}
		}
		return null;
	}

	/** "Brand(branch)", as the restaurant list shows it. */
	static String display(JSONObject r) throws JSONException {
		return r.getString("sname") + "(" + r.getString("name") + ")";
	}

	/**
	 * The order's lines from act ("aid:count,aid:count"), dishes of the menu with a count above 0:
	 * {name, pic, count, price (the card's bank price, else the menu's), om (menu price × count), m (price × count)}.
	 */
	static List<JSONObject> lines(JSONObject r, String act, JSONObject card) throws JSONException {
		List<JSONObject> lines = new ArrayList<JSONObject>();
		JSONArray menu = r.getJSONArray("menu");
		for (String part : act.split(",")) {
			String[] aidCount = part.split(":");
			int count = aidCount.length == 2 ? Integer.parseInt(aidCount[1]) : 0;
			for (int i = 0; i < menu.length(); i++) {
				JSONObject dish = menu.getJSONObject(i);
				if (String.valueOf(dish.getInt("aid")).equals(aidCount[0]) && count > 0) {
					double price = dish.getDouble("m");
					JSONArray banks = dish.getJSONArray("actBank");
					for (int j = 0; j < banks.length(); j++) {
						if (banks.getJSONObject(j).getString("name").equals(card.getString("bankName"))) {
							price = Math.min(price, banks.getJSONObject(j).getDouble("m"));
						}
					}
					lines.add(new JSONObject().put("name", dish.getString("name")).put("pic", dish.getString("pic"))
							.put("count", count).put("price", price).put("om", cents(dish.getDouble("m") * count))
							.put("m", cents(price * count)));
				}
			}
		}
		return lines;
	}

	static double cents(double money) {
		return Math.round(money * 100) / 100.0;
	}

	/** The request's latitude or longitude; none (NaN) when it is not a number, which is near nothing. */
	static double coordinate(Backend.Request q, String name) {
		try {
			return Double.parseDouble(q.get(name));
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}

	/** The distance in metres between two points on the globe (haversine). */
	static double metres(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1) / 2, dLng = Math.toRadians(lng2 - lng1) / 2;
		double h = Math.sin(dLat) * Math.sin(dLat)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng) * Math.sin(dLng);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}
}
