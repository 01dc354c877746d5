// Part of the backend replacement (see Backend.java): the account paths: SMS codes, register, log in,
// reset and change the password, feedback, the push switch, and the download of the files that
// update.php points at (a small body naming the package and version, in place of the apk).
package backend;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONObject;

class AccountApi {

	static void register(final Backend b) {
		b.on("code.php", q -> {
			if (b.usersByPhone.containsKey(q.get("name"))) {
				return Backend.reply(0, "该手机号已注册，请直接登录");
			}
			b.sendCode(q.get("name"));
			return Backend.reply(1, "验证码已发送");
		});

		b.on("reg.php", q -> {
			String phone = q.get("name");
			if (b.usersByPhone.containsKey(phone)) {
				return Backend.reply(0, "该手机号已注册，请直接登录");
			}
			if (!codeMatches(b, q)) {
				return Backend.reply(0, "验证码错误");
			}
			User user = b.addUser(phone, q.get("pwd"));
			user.data.put("channel", q.get("channel"));
			return loggedIn(user, "注册成功");
		});

		b.on("login.php", q -> {
			User user = b.usersByPhone.get(q.get("name"));
			if (user == null) {
				return Backend.reply(0, "该手机号尚未注册");
			}
			if (!user.pwd.equals(q.get("pwd"))) {
				return Backend.reply(0, "密码错误");
			}
			user.token = b.newToken();
			return loggedIn(user, "登录成功");
		});

		b.on("codeforget.php", q -> {
			if (!b.usersByPhone.containsKey(q.get("name"))) {
				return Backend.reply(0, "该手机号尚未注册");
			}
			b.sendCode(q.get("name"));
			return Backend.reply(1, "验证码已发送");
		});

		b.on("forget.php", q -> {
			User user = b.usersByPhone.get(q.get("name"));
			if (user == null) {
				return Backend.reply(0, "该手机号尚未注册");
			}
			if (!codeMatches(b, q)) {
				return Backend.reply(0, "验证码错误");
			}
			user.pwd = q.get("pwd");
			user.token = b.newToken();
			return loggedIn(user, "密码已重置");
		});

		// a new password ends the other sessions: the reply carries the new token
		b.on("pwd.php", q -> {
			User user = q.user();
			if (!user.pwd.equals(q.get("opwd"))) {
				return Backend.reply(0, "原密码错误");
			}
			user.pwd = q.get("npwd");
			user.token = b.newToken();
			return Backend.reply(1, "密码修改成功").put("token", user.token);
		});

		b.on("comment", q -> {
			User user = q.user();
			user.add("comments", new JSONObject().put("comment", q.get("comment"))
					.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())));
			return Backend.reply(1, "感谢您的反馈");
		});

		// status 1 turns the pushes on, 0 off; userMain/1 reports it as config.pStatus
		b.on("ptoken/config", q -> {
			User user = q.user();
			int status = q.getInt("status", -1);
			if (status != 0 && status != 1) {
				return Backend.reply(0, "请求有误");
			}
			user.data.put("pStatus", status);
			return Backend.reply(1, status == 1 ? "消息推送已开启" : "消息推送已关闭");
		});

		// each file that a catalogue version points at
		JSONObject versions = b.catalogue.optJSONObject("versions");
		for (Iterator<String> packages = versions.keys(); packages.hasNext();) {
			final String pkg = packages.next();
			String path = versions.optJSONObject(pkg).optString("url").replaceFirst("^http://[^/]+/", "");
			b.on(path, q -> {
				JSONObject newest = b.catalogue.getJSONObject("versions").getJSONObject(pkg);
				return ("package " + pkg + " version " + newest.getString("ver") + "\n").getBytes(StandardCharsets.UTF_8);
			});
		}
	}

	/** Whether the code is the one last sent to the phone; a right code is used up. */
	private static boolean codeMatches(Backend b, Backend.Request q) {
		String sent = b.smsCodes.get(q.get("name"));
		if (sent == null || !sent.equals(q.get("code"))) {
			return false;
		}
		b.smsCodes.remove(q.get("name"));
		return true;
	}

	/** The reply to a register, login or reset: the user's uid, token, name and points. */
	private static JSONObject loggedIn(User user, String tip) throws Exception {
		return Backend.reply(1, tip).put("uid", user.uid).put("token", user.token).put("name", user.phone)
				.put("int", String.valueOf(user.data.optInt("point")));
	}
}
