// Part of the backend replacement (see Backend.java): bank cards, scan-to-pay and orders.
// A card is bound by a 1-fen UnionPay payment: card/bind records a pending bind (user list "binds":
// {tn, number, status}), card/bindCB settles it, and only a paid one adds the card, its bank found
// by the number's first digits (catalogue "banks"); the first bind brings the reward that the bind
// screen announces. A merchant's QR code (catalogue "merchants") sells goods with a monthly limit
// (type 1) or takes one amount (type 2); cardBA/order1 prices the order with the chosen coupons and
// records it as a transaction (see Payments), with its qrcode, abid and number. The orders list and
// a card's spending show the paid transactions.
package backend;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardsApi {

	/** Adds a card for the number (digits only) to the user's cards, not yet the default. */
	public static JSONObject addCard(Backend b, User u, String number) throws JSONException {
		JSONArray banks = b.catalogue.getJSONArray("banks");
		JSONObject bank = null;
		for (int i = 0; i < banks.length(); i++) {
			String bin = banks.getJSONObject(i).getString("bin");
			if (number.startsWith(bin) && (bank == null || bin.length() > bank.getString("bin").length())) {
				bank = banks.getJSONObject(i);
			}
		}
		int cid = u.data.optInt("cardSeq") + 1;
		u.data.put("cardSeq", cid);
		JSONObject card = new JSONObject().put("cid", cid).put("number", number)
				.put("cno", number.substring(0, 4) + " **** **** " + number.substring(number.length() - 4))
				.put("bankName", bank.getString("bankName")).put("bankLogo", bank.getString("bankLogo"))
				.put("picBg", bank.getString("picBg")).put("cardName", bank.getString("cardName"))
				.put("platinum", bank.getInt("platinum")).put("isDefault", 0).put("m", "0.00");
		u.add("cards", card);
		return card;
	}

	private static JSONObject find(JSONArray list, String key, String value) throws JSONException {
		for (int i = 0; i < list.length(); i++) {
			if (list.getJSONObject(i).get(key).toString().equals(value)) {
				return list.getJSONObject(i);
			}
		}
		return null;
	}

	/** The user's paid transactions, newest first; with cid, those paid with that card. */
	private static JSONArray paid(User u, String cid) throws JSONException {
		JSONArray result = new JSONArray();
		JSONArray list = u.list("transactions");
		for (int i = 0; i < list.length(); i++) {
			JSONObject t = list.getJSONObject(i);
			if (t.getString("status").equals("paid") && (cid == null || String.valueOf(t.optInt("cid")).equals(cid))) {
				result.put(t);
			}
		}
		return result;
	}

	/** How many of the merchant's goods abid the user has paid for this month. */
	private static int bought(User u, String qrcode, String abid) throws JSONException {
		int count = 0;
		String month = new SimpleDateFormat("yyyy-MM").format(new Date());
		JSONArray list = paid(u, null);
		for (int i = 0; i < list.length(); i++) {
			JSONObject t = list.getJSONObject(i);
			if (qrcode.equals(t.optString("qrcode")) && abid.equals(t.optString("abid")) && month.equals(t.getString("month"))) {
				count += t.getInt("number");
			}
		}
		return count;
	}

	private static double round(double m) {
		return Math.round(m * 100) / 100.0;
	}

	static void register(final Backend b) {
		b.on("card/list1", q -> {
			User u = q.user();
			JSONArray cards = new JSONArray();
			for (int i = 0; i < u.list("cards").length(); i++) {
				JSONObject card = new JSONObject(u.list("cards").getJSONObject(i).toString());
				double spent = 0;
				JSONArray list = paid(u, String.valueOf(card.getInt("cid")));
				for (int j = 0; j < list.length(); j++) {
					spent += list.getJSONObject(j).getDouble("m");
				}
				card.remove("number");
				cards.put(card.put("m", Payments.money(spent)));
			}
			return Backend.ok().put("cards", cards);
		});

		b.on("card/bind", q -> {
			User u = q.user();
			String number = q.get("cno");
			if (!number.matches("\\d{16,20}")) {
				return Backend.reply(0, "卡号错误");
			}
			if (find(u.list("cards"), "number", number) != null) {
				return Backend.reply(0, "该银行卡已绑定");
			}
			String tn = "BIND" + u.uid + "x" + (u.list("binds").length() + 1) + "x" + b.random.nextInt(100000);
			u.add("binds", new JSONObject().put("tn", tn).put("number", number).put("status", "unpaid"));
			return Backend.ok().put("tn", tn);
		});

		// UnionPay's answer for the 1-fen payment: 1 paid (the card is added), 2 failed, 3 cancelled
		b.on("card/bindCB", q -> {
			User u = q.user();
			JSONObject bind = find(u.list("binds"), "tn", q.get("tn"));
			if (bind == null) {
				return Backend.reply(0, "没有这笔绑卡记录");
			}
			int resCode = q.getInt("resCode", 0);
			if (bind.getString("status").equals("unpaid")) {
				bind.put("status", resCode == 1 ? "paid" : resCode == 2 ? "fail" : "cancel");
				if (resCode == 1 && find(u.list("cards"), "number", bind.getString("number")) == null) {
					addCard(b, u, bind.getString("number"));
					if (!u.data.optBoolean("bound") && u.data.optString("city").contains("西安")) {
						u.data.put("pfee", u.data.getDouble("pfee") + 2);
					} else if (!u.data.optBoolean("bound")) {
						Payments.giveCoupon(u, 2, "绑卡奖励代金券", "首次绑卡奖励，扫码付款可用");
					}
					u.data.put("bound", true);
				}
			}
			return Backend.ok();
		});

		b.on("card/setDefault", q -> {
			JSONArray cards = q.user().list("cards");
			JSONObject card = find(cards, "cid", q.get("cid"));
			if (card == null) {
				return Backend.reply(0, "没有这张银行卡");
			}
			for (int i = 0; i < cards.length(); i++) {
				cards.getJSONObject(i).put("isDefault", cards.getJSONObject(i) == card ? 1 : 0);
			}
			return Backend.ok();
		});

		b.on("card/remove", q -> {
			JSONArray cards = q.user().list("cards");
			for (int i = 0; i < cards.length(); i++) {
				if (String.valueOf(cards.getJSONObject(i).getInt("cid")).equals(q.get("cid"))) {
					cards.remove(i);
					return Backend.reply(1, "银行卡已解绑");
				}
			}
			return Backend.reply(0, "没有这张银行卡");
		});

		// A card's spending, newest first, a page of size rows
		b.on("card/consume", q -> {
			JSONArray list = paid(q.user(), q.get("cid")), rows = new JSONArray();
			for (int i = 0; i < list.length(); i++) {
				JSONObject t = list.getJSONObject(i);
				rows.put(new JSONObject().put("month", t.getString("month")).put("time", t.getString("ltime"))
						.put("m", t.getString("m")).put("desc", t.optString("desc", t.getString("name")))
						.put("orderType", t.optString("orderType", "消费")));
			}
			return Backend.ok().put("data", User.page(rows, q.getInt("index", 1), q.getInt("size", 50)));
		});

		// What the scanned merchant sells, the user's cards and coupons; ret 2 without a card, 3 for an unknown code
		b.on("cardBA/list1", q -> {
			User u = q.user();
			JSONObject shop = find(b.catalogue.getJSONArray("merchants"), "qrcode", q.get("qrcode"));
			if (shop == null) {
				return Backend.reply(3, "无法识别的二维码");
			}
			if (u.list("cards").length() == 0) {
				return Backend.reply(2, "请先绑定银行卡");
			}
			JSONObject reply = Backend.ok().put("aname", shop.getString("aname")).put("type", shop.getInt("type"))
					.put("cards", Payments.cardChoices(u, q.get("cnoe")));
			JSONArray coupons = Payments.couponChoices(u);
			if (shop.getInt("type") == 2) {
				return reply.put("item", new JSONArray().put(new JSONObject().put("m", shop.getDouble("m")).put("enable", 1)
						.put("msg", "").put("tip", shop.getString("tip")).put("coupon", coupons)));
			}
			int number = Math.max(q.getInt("number", 1), 1);
			JSONArray goods = shop.getJSONArray("goods"), items = new JSONArray();
			for (int i = 0; i < goods.length(); i++) {
				JSONObject g = goods.getJSONObject(i);
				int left = g.getInt("limit") - bought(u, q.get("qrcode"), g.getString("abid"));
				items.put(new JSONObject().put("abid", g.getString("abid")).put("name", g.getString("name"))
						.put("price", g.getDouble("price")).put("om", round(g.getDouble("price") * number))
						.put("pic", g.getString("pic")).put("tip", g.getString("tip")).put("number", left > 0 ? number : 0)
						.put("enable", left >= number ? 1 : 0).put("msg", left > 0 ? "本月最多还能购买" + left + "件" : "您本月的购买次数已用完")
						.put("coupon", coupons));
			}
			return reply.put("selNum", shop.getInt("selNum")).put("item", items);
		});

		// An order at the scanned merchant: ret 3 when coupons cover it all, else the tn for UnionPay
		b.on("cardBA/order1", q -> {
			User u = q.user();
			JSONObject shop = find(b.catalogue.getJSONArray("merchants"), "qrcode", q.get("qrcode"));
			JSONObject card = Payments.card(u, q.get("cnoe"));
			if (shop == null || card == null) {
				return Backend.reply(0, shop == null ? "无法识别的二维码" : "请先绑定银行卡");
			}
			JSONObject record = new JSONObject().put("name", shop.getString("aname")).put("doorName", shop.getString("doorName"))
					.put("desc", shop.getString("aname")).put("orderType", "扫码支付").put("qrcode", q.get("qrcode"));
			if (shop.getInt("type") == 1) {
				JSONObject g = find(shop.getJSONArray("goods"), "abid", q.get("abid"));
				int number = q.getInt("number", 1);
				if (g == null || number < 1) {
					return Backend.reply(0, "请选择商品");
				}
				if (g.getInt("limit") - bought(u, q.get("qrcode"), g.getString("abid")) < number) {
					return Backend.reply(0, "您本月的购买次数已用完");
				}
				record.put("abid", g.getString("abid")).put("number", number).put("om", round(g.getDouble("price") * number))
						.put("children", new JSONArray().put(new JSONObject().put("name", g.getString("name"))
								.put("m", Payments.money(g.getDouble("price"))).put("c", number).put("pic", g.getString("pic"))))
						.put("items", new JSONArray().put(new JSONObject().put("name", g.getString("name") + " x" + number)
								.put("m", Payments.money(record.getDouble("om"))).put("count", number)));
			} else {
				record.put("om", shop.getDouble("m")).put("children", new JSONArray().put(new JSONObject().put("name", shop.getString("name"))
						.put("m", Payments.money(shop.getDouble("m"))).put("c", 1).put("pic", shop.getString("pic"))))
						.put("items", new JSONArray().put(new JSONObject().put("name", shop.getString("name"))
								.put("m", Payments.money(shop.getDouble("m"))).put("count", 1)));
			}
			double cm = Math.min(Payments.spendCoupons(u, q.get("couponId")), record.getDouble("om"));
			Payments.addTransaction(b, u, record.put("cm", cm).put("couponIds", q.get("couponId")), card);
			return record.getString("status").equals("paid") ? Backend.reply(3, "") : Backend.ok().put("tn", record.getString("tn"));
		});

		b.on("transaction", q -> Backend.ok().put("data", User.page(paid(q.user(), null), q.getInt("cpage", 1), q.getInt("size", 10))));

		b.on("transaction/result", q -> {
			JSONObject t = find(q.user().list("transactions"), "id", q.get("id"));
			return t == null ? Backend.reply(0, "没有这笔订单") : Backend.ok().put("data", t);
		});
	}
}
