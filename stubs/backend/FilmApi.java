// Part of the backend replacement (see Backend.java): the films. The catalogue's "films" holds the
// movies showing, the cinemas (with their place), the halls (rows x seats) and today's showings
// ("scenes": a movie in a cinema's hall, price m, original price om, enable 0 when sales stopped,
// and "sold": the labels of the seats sold before, such as "5排7座"). An order records a transaction
// (see Payments), kept in its showing's "orders": its seats count as sold until UnionPay answers
// that it failed or was cancelled.
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class FilmApi {

	private static final int MAX_SEATS = 5;

	static void register(final Backend b) {
		final JSONObject films = b.catalogue.optJSONObject("films");

		b.on("movie/list", q -> Backend.ok().put("movie",
				User.page(films.getJSONArray("movies"), q.getInt("index", 1), q.getInt("size", 10))));

		// The film and the cinemas showing it, nearest first (from lat/lng when the request has them,
		// else from the catalogue's centre), with the cheapest price and the start times still on sale
		b.on("movie/detail", q -> {
			JSONObject movie = byId(films.getJSONArray("movies"), "movieId", q.getInt("movieId", 0));
			if (movie == null) {
				return Backend.reply(0, "没有这部电影");
			}
			JSONObject centre = films.getJSONObject("centre");
			double lat = parse(q.get("lat"), centre.getDouble("lat")), lng = parse(q.get("lng"), centre.getDouble("lng"));
			List<JSONObject> doors = new ArrayList<JSONObject>();
			JSONArray cinemas = films.getJSONArray("cinemas");
			for (int i = 0; i < cinemas.length(); i++) {
				JSONObject cinema = cinemas.getJSONObject(i);
				double money = Double.MAX_VALUE;
				List<String> recent = new ArrayList<String>();
				for (JSONObject scene : scenes(films, movie.getInt("movieId"), cinema.getInt("did"))) {
					money = Math.min(money, scene.getDouble("m"));
					if (scene.getInt("enable") == 1) {
						recent.add(scene.getString("startTime"));
					}
				}
				if (money < Double.MAX_VALUE) {
					double km = km(lat, lng, cinema.getDouble("lat"), cinema.getDouble("lng"));
					doors.add(new JSONObject().put("did", cinema.getInt("did")).put("dname", cinema.getString("dname"))
							.put("dis", String.format("%.1f", km)).put("money", Payments.money(money))
							.put("recentScenes", String.join(" ", recent)));
				}
			}
			doors.sort((x, y) -> Double.compare(x.optDouble("dis"), y.optDouble("dis")));
			return Backend.ok().put("movie", movie)
					.put("doors", User.page(new JSONArray(doors), q.getInt("index", 1), q.getInt("size", 10)));
		});

		// A cinema's showings of the film today
		b.on("movie/scene", q -> {
			JSONObject cinema = byId(films.getJSONArray("cinemas"), "did", q.getInt("did", 0));
			JSONObject movie = byId(films.getJSONArray("movies"), "movieId", q.getInt("movieId", 0));
			if (cinema == null || movie == null) {
				return Backend.reply(0, "没有这家影院的场次");
			}
			JSONArray list = new JSONArray();
			for (JSONObject scene : scenes(films, movie.getInt("movieId"), cinema.getInt("did"))) {
				list.put(new JSONObject().put("sceneId", scene.getInt("sceneId")).put("startTime", scene.getString("startTime"))
						.put("endTime", scene.getString("endTime")).put("language", scene.getString("language"))
						.put("hall", scene.getString("hall")).put("m", Payments.money(scene.getDouble("m")))
						.put("om", Payments.money(scene.getDouble("om"))).put("enable", scene.getInt("enable")));
			}
			return Backend.ok().put("dname", cinema.getString("dname")).put("addr", cinema.getString("addr"))
					.put("mname", movie.getString("name")).put("score", movie.getString("score"))
					.put("duration", movie.getString("duration")).put("date", new SimpleDateFormat("MM月dd日").format(new Date()))
					.put("scene", list);
		});

		// The hall's seats, row by row: status 1 sold, 0 free
		b.on("movie/seat", q -> {
			JSONObject scene = byId(films.getJSONArray("scenes"), "sceneId", q.getInt("sceneId", 0));
			if (scene == null) {
				return Backend.reply(0, "没有这个场次");
			}
			JSONObject hall = films.getJSONObject("halls").getJSONObject(scene.getString("hall"));
			JSONArray rows = new JSONArray();
			for (int r = 1; r <= hall.getInt("rows"); r++) {
				JSONArray seats = new JSONArray();
				for (int c = 1; c <= hall.getInt("cols"); c++) {
					seats.put(new JSONObject().put("id", r + "-" + c).put("col", c)
							.put("status", sold(scene).contains(r + "排" + c + "座") ? 1 : 0));
				}
				rows.put(new JSONObject().put("row", String.valueOf(r)).put("seats", seats));
			}
			return Backend.ok().put("rows", rows);
		});

		// The order's price for the chosen seats, the user's cards and coupons
		b.on("movie/pick", q -> {
			User u = q.user();
			JSONObject scene = byId(films.getJSONArray("scenes"), "sceneId", q.getInt("sceneId", 0));
			String refusal = refusal(films, scene, q.get("seats"));
			if (refusal != null) {
				return Backend.reply(0, refusal);
			}
			if (Payments.card(u, q.get("cnoe")) == null) {
				return Backend.reply(2, "请先绑定银行卡");
			}
			JSONObject cinema = byId(films.getJSONArray("cinemas"), "did", scene.getInt("did"));
			JSONObject movie = byId(films.getJSONArray("movies"), "movieId", scene.getInt("movieId"));
			int n = q.get("seats").split(",").length;
			JSONObject item = new JSONObject().put("name", movie.getString("name")).put("number", n)
					.put("m", n * scene.getDouble("m")).put("om", n * scene.getDouble("om"))
					.put("cm", n * (scene.getDouble("om") - scene.getDouble("m")));
			return Backend.ok().put("dname", cinema.getString("dname")).put("mname", movie.getString("name"))
					.put("language", scene.getString("language")).put("hall", scene.getString("hall"))
					.put("seats", q.get("seats")).put("startTime", scene.getString("startTime"))
					.put("card", Payments.cardChoices(u, q.get("cnoe"))).put("item", new JSONArray().put(item))
					.put("coupon", Payments.couponChoices(u));
		});

		// Holds the seats, spends the coupons and records the order: ret 3 with the receipt when
		// nothing is left to pay, else the tn for UnionPay
		b.on("movie/order", q -> {
			User u = q.user();
			JSONObject scene = byId(films.getJSONArray("scenes"), "sceneId", q.getInt("sceneId", 0));
			String refusal = refusal(films, scene, q.get("seats"));
			if (refusal != null) {
				return Backend.reply(0, refusal);
			}
			JSONObject card = Payments.card(u, q.get("cnoe"));
			if (card == null) {
				return Backend.reply(2, "请先绑定银行卡");
			}
			JSONObject cinema = byId(films.getJSONArray("cinemas"), "did", scene.getInt("did"));
			JSONObject movie = byId(films.getJSONArray("movies"), "movieId", scene.getInt("movieId"));
			int n = q.get("seats").split(",").length;
			double om = n * scene.getDouble("om");
			double cm = n * (scene.getDouble("om") - scene.getDouble("m")) + Payments.spendCoupons(u, q.get("couponId"));
			String name = movie.getString("name") + " " + scene.getString("startTime") + " " + scene.getString("hall");
			JSONObject record = Payments.addTransaction(b, u, new JSONObject().put("name", cinema.getString("dname"))
					.put("doorName", cinema.getString("dname")).put("om", om).put("cm", cm)
					.put("children", new JSONArray().put(new JSONObject().put("name", name)
							.put("m", Payments.money(scene.getDouble("m"))).put("c", n).put("pic", movie.getString("pic"))))
					.put("items", new JSONArray().put(new JSONObject().put("name", name + " (" + q.get("seats") + ")")
							.put("m", Payments.money(n * scene.getDouble("m"))).put("count", n)))
					.put("exCode", String.format("%08d", b.random.nextInt(100000000)))
					.put("share", films.getJSONObject("share")).put("desc", "电影票 " + movie.getString("name"))
					.put("orderType", "电影").put("couponIds", q.get("couponId")).put("seats", q.get("seats")), card);
			// the ticket's time is the showing's: today at its start time
			record.put("ltime", record.getString("time") + " " + scene.getString("startTime"));
			if (scene.optJSONArray("orders") == null) {
				scene.put("orders", new JSONArray());
			}
			scene.getJSONArray("orders").put(record);
			if (record.getString("status").equals("paid")) {
				return Backend.reply(3, "").put("data", record);
			}
			return Backend.ok().put("tn", record.getString("tn"));
		});
	}

	/** Why the seats (labels joined by ",") cannot be had at the showing, or null when they are free. */
	private static String refusal(JSONObject films, JSONObject scene, String seats) throws JSONException {
		if (scene == null || scene.getInt("enable") == 0) {
			return "该场次已停止售票";
		}
		JSONObject hall = films.getJSONObject("halls").getJSONObject(scene.getString("hall"));
		String[] labels = seats.split(",");
		if (seats.isEmpty() || labels.length > MAX_SEATS) {
			return "请选择1到" + MAX_SEATS + "个座位";
		}
		for (String label : labels) {
			boolean known = false;
			for (int r = 1; r <= hall.getInt("rows"); r++) {
				for (int c = 1; c <= hall.getInt("cols"); c++) {
					known |= label.equals(r + "排" + c + "座");
				}
			}
			if (!known) {
				return "没有" + label + "这个座位";
			}
			if (sold(scene).contains(label)) {
				return label + "已售出，请重新选座";
			}
		}
		return null;
	}

	/** The seats sold before (the catalogue's) and those of the orders not failed or cancelled. */
	private static List<String> sold(JSONObject scene) throws JSONException {
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < scene.getJSONArray("sold").length(); i++) {
			labels.add(scene.getJSONArray("sold").getString(i));
		}
		JSONArray orders = scene.optJSONArray("orders");
		for (int i = 0; orders != null && i < orders.length(); i++) {
			String status = orders.getJSONObject(i).getString("status");
			if (status.equals("paid") || status.equals("unpaid")) {
				labels.addAll(Arrays.asList(orders.getJSONObject(i).getString("seats").split(",")));
			}
		}
		return labels;
	}

	/** The film's showings at the cinema, in the catalogue's order (by time). */
	private static List<JSONObject> scenes(JSONObject films, int movieId, int did) throws JSONException {
		List<JSONObject> result = new ArrayList<JSONObject>();
		JSONArray scenes = films.getJSONArray("scenes");
		for (int i = 0; i < scenes.length(); i++) {
			JSONObject scene = scenes.getJSONObject(i);
			if (scene.getInt("movieId") == movieId && scene.getInt("did") == did) {
				result.add(scene);
			}
		}
		return result;
	}

	private static JSONObject byId(JSONArray list, String key, int id) throws JSONException {
		for (int i = 0; i < list.length(); i++) {
			if (list.getJSONObject(i).getInt(key) == id) {
				return list.getJSONObject(i);
			}
		}
		return null;
	}

	private static double parse(String text, double otherwise) {
		try {
			return Double.parseDouble(text);
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	/** Great-circle distance in km. */
	private static double km(double lat1, double lng1, double lat2, double lng2) {
		double p = Math.toRadians(lat2 - lat1) / 2, l = Math.toRadians(lng2 - lng1) / 2;
		double a = Math.sin(p) * Math.sin(p)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(l) * Math.sin(l);
		return 12742 * Math.asin(Math.sqrt(a));
	}
}
