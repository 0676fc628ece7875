/*
 * Stand-in for the notification service (per-user notifications with types, read state, polling by time), the
 * student info centre (academic affairs per user and their pages) and the app update service (version info and the
 * package to download), working from stubs/data/more.json.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

class More {
	static void register(final StandIn server) throws Exception {
		final JSONObject data = new JSONObject(new String(Files.readAllBytes(new File(StandIn.dataDir(), "more.json").toPath()),
				StandardCharsets.UTF_8));
		final JSONArray notifications = data.getJSONArray("notifications");
		final JSONArray types = data.getJSONArray("types");

		server.route("line.service.example/lineService/getUserNotification", r -> {
			JSONObject in = r.json();
			int type = in.optInt("typeId"), size = in.optInt("pageSize", 10), from = in.optInt("pageIndex") * size;
			List<JSONObject> list = of(notifications, in.optInt("qyffUserId"), type, 0);
			return reply(list.subList(Math.min(from, list.size()), Math.min(from + size, list.size())), types);
		});
		server.route("line.service.example/lineService/pollingUserNotification", r -> {
			JSONObject in = r.json();
			return reply(of(notifications, in.optInt("qyffUserId"), 0, in.optLong("lastPollingTime")), types);
		});
		server.route("line.service.example/lineService/readUserNotification", r -> {
			JSONObject in = r.json();
			for (JSONObject n : of(notifications, in.optInt("qyffUserId"), 0, 0)) {
				if (n.getInt("id") == in.optInt("notificationId")) {
					n.put("hasRead", true);
					return new JSONObject().put("hr", 0).toString();
				}
			}
			return new JSONObject().put("hr", 1).toString();
		});

		final JSONObject affairs = data.getJSONObject("affairs");
		server.route("infocenter.service.example/student/infoCenter", r -> {
			JSONObject in = r.json();
			JSONObject account = Accounts.find(server, in.optString("collegeUrl"), in.optString("username"));
			if (account == null || !account.getString("Password").equals(in.optString("password"))) {
				return new JSONObject().put("status", "error").put("message", "用户名或密码错误").toString();
			}
			JSONArray mine = affairs.optJSONArray(account.getString("LoginId")), list = new JSONArray();
			for (int i = 0; mine != null && i < mine.length(); i++) {
				list.put(new JSONObject().put("name", mine.getJSONObject(i).getString("name")).put("url",
						"http://infocenter.service.example/student/affair?user=" + account.getString("LoginId") + "&item=" + i));
			}
			return new JSONObject().put("status", "ok").put("data", list).toString();
		});
		server.route("infocenter.service.example/student/affair", r -> {
			JSONArray mine = affairs.optJSONArray(r.params.get("user"));
			int item = Integer.parseInt(r.params.get("item"));
			return mine == null || item >= mine.length() ? null : "<html><body>" + mine.getJSONObject(item).getString("content") + "</body></html>";
		});

		final JSONArray versions = data.getJSONArray("versions");
		for (int i = 0; i < versions.length(); i++) {
			final JSONObject version = versions.getJSONObject(i);
			String url = version.getString("DownloadUrl");
			final byte[] apk = new byte[version.getInt("Size")];
			for (int b = 0; b < apk.length; b++) {
				apk[b] = (byte) b;
			}
			server.route(url.substring(url.indexOf("//") + 2), r -> apk);
		}
		server.route("ufs.service.example/v3/UpdaterService/GetVersionInfo", r -> {
			JSONObject in = r.json();
			for (int i = 0; i < versions.length(); i++) {
				JSONObject v = versions.getJSONObject(i);
				if (v.getString("CollegeId").equals(in.optString("CollegeId")) && "android".equals(in.optString("ClientName"))) {
					return new JSONObject(StandIn.ok(new JSONObject().put("Version", v.getString("Version"))
							.put("DownloadUrl", v.getString("DownloadUrl")).put("Description", v.getString("Description"))
							.put("ForceUpdate", v.getBoolean("ForceUpdate")))).put("ErrorMessage", "").toString();
				}
			}
			return StandIn.refuse("没有该应用的版本信息");
		});
	}

	/** The user's notifications of a type (0: all) pushed after a time, newest first. */
	private static List<JSONObject> of(JSONArray all, int user, int type, long after) throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < all.length(); i++) {
			JSONObject n = all.getJSONObject(i);
			if (n.getInt("user") == user && (type == 0 || n.getInt("typeId") == type) && n.getLong("pushedTime") >= after) {
				list.add(n);
			}
		}
		list.sort((a, b) -> Long.compare(b.optLong("pushedTime"), a.optLong("pushedTime")));
		return list;
	}

	private static String reply(List<JSONObject> list, JSONArray types) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject n : list) {
			JSONObject row = new JSONObject(n.toString()).put("typeName", types.getString(n.getInt("typeId")))
					.put("extraContent", "").put("hasRead", n.optBoolean("hasRead"));
			row.remove("user");
			out.put(row);
		}
		return new JSONObject().put("data", out).toString();
	}
}
