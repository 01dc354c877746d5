// Part of the backend replacement (see Backend.java): oil stations and paying at the pump, a brand's
// stores, merchant details and nearby shops. The catalogue's "brands" are the merchants (a brand's
// "type": 1 ordering, 2 films, 3 fuel, 4 shopping) and "brandStores" their stores; a store taking
// paymentType 2 (in-store) has pumps: "guns" (numbers) and "marks" (ids of oil.marks, priced per
// litre). Distances are computed from the coordinates a request carries, or else from the last
// ones that refueling/main2 reported for the user.
package backend;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class StoresApi {

	/** How far away a station still counts as near, in metres. */
	static final double NEAR = 30000;

	static void register(final Backend b) {
		// Stations near lat/lng (of the brand sid, when not 0), nearest first, with the city's banners
		b.on("refueling/main2", q -> {
			double[] at = at(q.get("lat"), q.get("lng"));
			User user = q.userOrNull();
			if (user != null && at != null) {
				user.data.put("lat", at[0]).put("lng", at[1]);
			}
			int sid = q.getInt("sid", 0);
			List<JSONObject> near = new ArrayList<JSONObject>();
			for (JSONObject store : stores(b)) {
				if (brand(b, store.getInt("sid")).getInt("type") == 3 && (sid == 0 || store.getInt("sid") == sid)
						&& at != null && metres(at, store) <= NEAR) {
					near.add(store);
				}
			}
			JSONArray doors = new JSONArray();
			for (JSONObject store : nearestFirst(near, at)) {
				doors.put(door(store, at).put("paymentType", store.getJSONArray("paymentType")));
			}
			return Backend.ok().put("doors", User.page(doors, q.getInt("index", 1), q.getInt("size", 20)))
					.put("banner", b.forCity(b.catalogue.getJSONObject("oil").getJSONArray("banner"), q.get("city")));
		});

		// A station's pumps, amounts, the user's cards and coupons; ret 2: no card bound yet
		b.on("refueling/detail", q -> {
			User user = q.user();
			JSONObject store = store(b, q.getInt("did", 0));
			if (user.list("cards").length() == 0) {
				return Backend.reply(2, "请先绑定银行卡");
			}
			JSONObject reply = Backend.ok().put("dname", store == null ? "" : store.getString("name"))
					.put("cards", Payments.cardChoices(user, "")).put("coupon", Payments.couponChoices(user));
			if (store == null || !store.has("guns")) {
				return reply;
			}
			JSONArray guns = new JSONArray(), marks = new JSONArray();
			for (int i = 0; i < store.getJSONArray("guns").length(); i++) {
				int gun = store.getJSONArray("guns").getInt(i);
				guns.put(new JSONObject().put("id", gun).put("name", gun + "号枪"));
			}
			for (int i = 0; i < store.getJSONArray("marks").length(); i++) {
				JSONObject mark = mark(b, store.getJSONArray("marks").getInt(i));
				marks.put(new JSONObject().put("id", mark.getInt("id")).put("name", mark.getString("name")));
			}
			return reply.put("guns", guns).put("marks", marks).put("moneys", b.catalogue.getJSONObject("oil").getJSONArray("moneys"));
		});

		// Fuel at a pump: ret 3 paid in full by coupons (receipt in data), else the tn for UnionPay
		b.on("refueling/order", q -> {
			User user = q.user();
			JSONObject store = store(b, q.getInt("did", 0));
			if (store == null || !store.has("guns")) {
				return Backend.reply(0, "该油站不支持到店支付");
			}
			if (!contains(store.getJSONArray("guns"), q.getInt("gun", 0))) {
				return Backend.reply(0, "请选择油枪");
			}
			if (!contains(store.getJSONArray("marks"), q.getInt("mark", 0))) {
				return Backend.reply(0, "请选择油号");
			}
			double money;
			try {
				money = Double.parseDouble(q.get("money"));
			} catch (NumberFormatException e) {
				money = 0;
			}
			if (money <= 0) {
				return Backend.reply(0, "请输入加油金额");
			}
			if (q.get("plate").trim().length() < 2) {
				return Backend.reply(0, "请输入车牌号");
			}
			JSONObject card = Payments.card(user, q.get("cardId"));
			if (card == null) {
				return Backend.reply(0, "请先绑定银行卡");
			}
			JSONObject mark = mark(b, q.getInt("mark", 0));
			String fuel = mark.getString("name") + "#" + (mark.getString("name").equals("0") ? "柴油" : "汽油");
			String litres = String.format("%.2f", money / mark.getDouble("price"));
			double cm = Math.min(Payments.spendCoupons(user, q.get("couponId")), money);
			String shop = brand(b, store.getInt("sid")).getString("name");
			JSONObject record = new JSONObject().put("name", shop).put("doorName", store.getString("name")).put("om", money)
					.put("cm", cm).put("couponIds", q.get("couponId")).put("plate", q.get("plate")).put("gun", q.getInt("gun", 0))
					.put("desc", shop).put("orderType", "到店加油")
					.put("items", new JSONArray().put(new JSONObject().put("name", fuel + " " + litres + "升 (" + q.getInt("gun", 0) + "号枪)")
							.put("m", Payments.money(money)).put("count", 1)))
					.put("children", new JSONArray().put(new JSONObject().put("name", fuel).put("m", Payments.money(money))
							.put("c", litres + "升").put("pic", "")))
					.put("share", b.catalogue.getJSONObject("oil").getJSONObject("share"));
			JSONObject t = Payments.addTransaction(b, user, record, card);
			if (t.getString("status").equals("paid")) {
				return Backend.reply(3, "").put("data", t);
			}
			return Backend.ok().put("tn", t.getString("tn"));
		});

		// The plate's provinces (short and full names)
		b.on("refueling/lregion", q -> {
			q.user();
			return Backend.ok().put("rec", b.catalogue.getJSONObject("oil").getJSONArray("regions"));
		});

		// All stores of a brand, nearest to the user first, with their payment types
		b.on("doorList/go", q -> {
			User user = q.user();
			double[] at = at(user.data.optString("lat"), user.data.optString("lng"));
			JSONArray doors = new JSONArray();
			for (JSONObject store : nearestFirst(ofBrand(b, q.getInt("sid", 0), ""), at)) {
				doors.put(door(store, at).put("paymentType", store.getJSONArray("paymentType")));
			}
			return Backend.ok().put("doors", User.page(doors, q.getInt("index", 1), q.getInt("size", 10)));
		});

		// A brand's stores in a city, with their phone numbers
		b.on("doorList", q -> {
			User user = q.userOrNull();
			double[] at = user == null ? null : at(user.data.optString("lat"), user.data.optString("lng"));
			JSONArray doors = new JSONArray();
			for (JSONObject store : nearestFirst(ofBrand(b, q.getInt("sid", 0), q.get("city")), at)) {
				doors.put(door(store, at).put("phone", store.getString("phone")));
			}
			return Backend.ok().put("doors", User.page(doors, q.getInt("index", 1), q.getInt("size", 10)));
		});

		// Shops in the city of a type (-1: all), each with its store nearest to lat/lng
		b.on("shopList/1", q -> {
			double[] at = at(q.get("lat"), q.get("lng"));
			int type = q.getInt("type", -1);
			List<JSONObject> nearest = new ArrayList<JSONObject>();
			JSONArray brands = b.catalogue.getJSONArray("brands");
			for (int i = 0; i < brands.length(); i++) {
				JSONObject brand = brands.getJSONObject(i);
				List<JSONObject> stores = nearestFirst(ofBrand(b, brand.getInt("sid"), q.get("city")), at);
				if ((type == -1 || brand.getInt("type") == type) && !stores.isEmpty()) {
					nearest.add(stores.get(0));
				}
			}
			JSONArray shops = new JSONArray();
			for (JSONObject store : nearestFirst(nearest, at)) {
				JSONObject brand = brand(b, store.getInt("sid"));
				shops.put(new JSONObject().put("sid", String.valueOf(brand.getInt("sid"))).put("title", brand.getString("name"))
						.put("binfo", brand.getString("binfo")).put("bname", brand.getString("bname"))
						.put("did", String.valueOf(store.getInt("did"))).put("logo", brand.getString("logo"))
						.put("dist", distance(at, store)).put("type", brand.getInt("type")));
			}
			return Backend.ok().put("shopType", b.catalogue.getJSONArray("shopTypes"))
					.put("shops", User.page(shops, q.getInt("index", 1), q.getInt("size", 20)));
		});

		// A merchant's details: the store did (else the one nearest to lat/lng in the city) and how many it has there
		b.on("shopDetail/1", q -> {
			JSONObject brand = brand(b, q.getInt("sid", 0));
			if (brand == null) {
				return Backend.reply(0, "没有这个商户");
			}
			double[] at = at(q.get("lat"), q.get("lng"));
			List<JSONObject> stores = nearestFirst(ofBrand(b, brand.getInt("sid"), q.get("city")), at);
			JSONObject store = store(b, q.getInt("did", 0));
			if (store == null || store.getInt("sid") != brand.getInt("sid")) {
				store = stores.isEmpty() ? null : stores.get(0);
			}
			JSONObject detail = new JSONObject().put("intro", brand.getString("intro")).put("info", brand.getString("info"))
					.put("dcnt", String.valueOf(stores.size())).put("pics", brand.getJSONArray("pics"))
					.put("banks", brand.getJSONArray("banks"))
					.put("door", store == null ? new JSONObject() : door(store, at).put("phone", store.getString("phone")));
			return Backend.ok().put("detail", detail);
		});
	}

	/** Coordinates as the app sends them (latitude, longitude); null when unknown ("0", empty). */
	static double[] at(String lat, String lng) {
		try {
			double[] at = { Double.parseDouble(lat), Double.parseDouble(lng) };
			return at[0] == 0 && at[1] == 0 ? null : at;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	static List<JSONObject> stores(Backend b) throws JSONException {
		List<JSONObject> result = new ArrayList<JSONObject>();
		JSONArray stores = b.catalogue.getJSONArray("brandStores");
		for (int i = 0; i < stores.length(); i++) {
			result.add(stores.getJSONObject(i));
		}
		return result;
	}

	static JSONObject store(Backend b, int did) throws JSONException {
		for (JSONObject store : stores(b)) {
			if (store.getInt("did") == did) {
				return store;
			}
		}
		return null;
	}

	/** The brand's stores, in the city unless it is empty. */
	static List<JSONObject> ofBrand(Backend b, int sid, String city) throws JSONException {
		List<JSONObject> result = new ArrayList<JSONObject>();
		for (JSONObject store : stores(b)) {
			if (store.getInt("sid") == sid && (city.isEmpty() || store.getString("city").equals(city))) {
				result.add(store);
			}
		}
		return result;
	}

	static JSONObject brand(Backend b, int sid) throws JSONException {
		JSONArray brands = b.catalogue.getJSONArray("brands");
		for (int i = 0; i < brands.length(); i++) {
			if (brands.getJSONObject(i).getInt("sid") == sid) {
				return brands.getJSONObject(i);
			}
		}
		return null;
	}

	static JSONObject mark(Backend b, int id) throws JSONException {
		JSONArray marks = b.catalogue.getJSONObject("oil").getJSONArray("marks");
		for (int i = 0; i < marks.length(); i++) {
			if (marks.getJSONObject(i).getInt("id") == id) {
				return marks.getJSONObject(i);
			}
		}
		return null;
	}

	static boolean contains(JSONArray ids, int id) throws JSONException {
		for (int i = 0; i < ids.length(); i++) {
			if (ids.getInt(i) == id) {
				return true;
			}
		}
		return false;
	}

	/** A store as the lists give it: did, name, add, lat, lng and the distance from at. */
	static JSONObject door(JSONObject store, double[] at) throws JSONException {
		return new JSONObject().put("did", store.getInt("did")).put("name", store.getString("name"))
				.put("add", store.getString("add")).put("lat", store.getDouble("lat")).put("lng", store.getDouble("lng"))
				.put("dist", distance(at, store));
	}

	/** The stores by distance from at (kept in order when at is unknown). */
	static List<JSONObject> nearestFirst(List<JSONObject> stores, final double[] at) {
		List<JSONObject> sorted = new ArrayList<JSONObject>(stores);
		if (at != null) {
			sorted.sort(Comparator.comparingDouble(store -> metres(at, store)));
		}
		return sorted;
	}

	/** Great-circle distance from at to the store. */
	static double metres(double[] at, JSONObject store) {
		double lat1 = Math.toRadians(at[0]), lat2 = Math.toRadians(store.optDouble("lat"));
		double dLat = lat2 - lat1, dLng = Math.toRadians(store.optDouble("lng") - at[1]);
		double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	/** "850m" or "1.2km"; empty when at is unknown. */
	static String distance(double[] at, JSONObject store) {
		if (at == null) {
			return "";
		}
		double m = metres(at, store);
		return m < 1000 ? Math.round(m) + "m" : String.format("%.1fkm", m / 1000);
	}
}
