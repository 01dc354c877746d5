// Part of the backend replacement (see Backend.java): the phone-fee and data rewards. A user's
// data holds the valid phone fee "pfee" (yuan) and the valid data "flow" (MB, a whole number as a
// string), what was used of each ("pfeeUsed", "flowUsed": received to the own phone or given
// away), and the rules "pfeeRule" / "flowRule" {gm, gt: the least and the step of a gift; am, at:
// of a receipt}. The total is used + valid. Every change adds a record {time, number, remark} to
// the user's list "pfeeRecords" or "flowRecords" (the number is negative when it leaves).
// The app spells the phone-fee paths both pFeeRewards/ and pfeeRewards/: both are served.
package backend;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

class RewardsApi {

	/** One kind of reward: phone fee (money, 2 decimals) or data (whole MB). */
	private static class Kind {
		final String valid, used, rule, records, unit;
		final boolean whole;

		Kind(String valid, String unit, boolean whole) {
			this.valid = valid;
			this.used = valid + "Used";
			this.rule = valid + "Rule";
			this.records = valid + "Records";
			this.unit = unit;
			this.whole = whole;
		}

		double valid(User u) {
			return u.data.optDouble(valid, 0);
		}

		double used(User u) {
			return u.data.optDouble(used, 0);
		}

		String text(double n) {
			return whole ? String.valueOf(Math.round(n)) : Payments.money(n);
		}

		/** Adds n (taken when negative) to the valid balance and records it; toUsed counts what is taken as used. */
		void change(User u, double n, boolean toUsed, String remark) throws Exception {
			double v = Math.round((valid(u) + n) * 100) / 100.0;
			if (whole) {
				u.data.put(valid, text(v));
			} else {
				u.data.put(valid, v);
			}
			if (toUsed) {
				u.data.put(used, Math.round((used(u) - n) * 100) / 100.0);
			}
			u.add(records, new JSONObject().put("time", new SimpleDateFormat("yyyy-MM-dd").format(new Date()))
					.put("number", text(n)).put("remark", remark));
		}

		JSONObject balances(User u) throws Exception {
			return Backend.ok().put("used", text(used(u))).put("valid", text(valid(u))).put("total", text(used(u) + valid(u)));
		}

		/** Why the amount breaks the least / step rule or the balance, or null when it is fine. */
		String refusal(User u, String number, String least, String step) throws Exception {
			JSONObject r = u.data.getJSONObject(rule);
			int n;
			try {
				n = Integer.parseInt(number);
			} catch (NumberFormatException e) {
				return "请输入整数";
			}
			if (n <= 0 || n < r.getInt(least)) {
				return "最少" + r.getInt(least) + unit;
			}
			if (n % r.getInt(step) != 0) {
				return "须为" + r.getInt(step) + "的倍数";
			}
			return n > valid(u) ? "余额不足" : null;
		}
	}

	private static final Kind PFEE = new Kind("pfee", "元", false);
	private static final Kind FLOW = new Kind("flow", "兆", true);

	static void register(final Backend b) {
		for (final Kind k : new Kind[] { PFEE, FLOW }) {
			String[] prefixes = k == PFEE ? new String[] { "pFeeRewards/", "pfeeRewards/" } : new String[] { "flowRewards/" };
			for (String p : prefixes) {
				// Balances, one page of the history and the rules
				b.on(p + "mainAll", q -> {
					User u = q.user();
					return k.balances(u).put("rec", User.page(u.list(k.records), q.getInt("index", 1), q.getInt("size", 20)))
							.put("rule", u.data.getJSONObject(k.rule));
				});

				// Gives the amount to another registered phone
				b.on(p + "give", q -> {
					User u = q.user();
					User to = b.usersByPhone.get(q.get("phone"));
					if (to == null) {
						return Backend.reply(0, "该手机号未注册").put("msg", "该手机号未注册");
					}
					String refusal = to == u ? "不能转赠给自己" : k.refusal(u, q.get("number"), "gm", "gt");
					if (refusal != null) {
						return Backend.reply(0, "").put("msg", refusal);
					}
					double n = Double.parseDouble(q.get("number"));
					k.change(u, -n, true, "转赠给" + to.phone);
					k.change(to, n, false, "来自" + u.phone + "的转赠");
					return k.balances(u).put("msg", "已转赠" + k.text(n) + k.unit + "给" + to.phone);
				});
			}
		}

		// Receives phone fee onto the user's own phone
		b.on("pfeeRewards/apply", q -> {
			User u = q.user();
			String refusal = PFEE.refusal(u, q.get("number"), "am", "at");
			if (refusal != null) {
				return Backend.reply(0, "").put("msg", refusal);
			}
			double n = Double.parseDouble(q.get("number"));
			PFEE.change(u, -n, true, "领取话费");
			return PFEE.balances(u).put("msg", PFEE.text(n) + "元话费将充入" + u.phone);
		});

		// Claims a data package: type 1 the small ones, type 2 the large one (catalogue "flowPackages")
		b.on("flowRewards/apply", q -> {
			User u = q.user();
			JSONArray sizes = b.catalogue.getJSONObject("flowPackages").optJSONArray(q.get("type"));
			int n = q.getInt("number", 0);
			boolean offered = false;
			for (int i = 0; sizes != null && i < sizes.length(); i++) {
				offered |= sizes.getInt(i) == n;
			}
			String refusal = !offered ? "没有这个流量包" : n > FLOW.valid(u) ? "可用流量不足" : null;
			if (refusal != null) {
				return Backend.reply(0, "").put("msg", refusal);
			}
			FLOW.change(u, -n, true, "领取" + n + "兆流量包");
			return FLOW.balances(u).put("msg", n + "兆流量包将充入" + u.phone);
		});
	}
}
