/*
 * Stand-in for the schools' user and device services: logins against the seed accounts, device activation with the
 * codes the seed holds, and the analytics user id.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.UUID;

class Accounts {
	static void register(final StandIn server) {
		server.route("ufs.service.example/v3/User/Login", r -> {
			JSONObject in = r.json();
			JSONObject account = find(server, in.optString("CollegeUrl"), in.optString("LoginId"));
			if (account == null || !account.getString("Password").equals(in.optString("Password"))) {
				return StandIn.refuse("用户名或密码错误");
			}
			account.put("SessionKey", UUID.randomUUID().toString());
			return StandIn.ok(new JSONObject().put("Name", account.getString("Name")).put("Id", account.getString("Id"))
					.put("StudyNumber", account.getString("LoginId")).put("SessionKey", account.getString("SessionKey"))
					.put("CollegeSessionKey", account.getString("SessionKey")).put("CollegeUrl", account.getString("CollegeUrl"))
					.put("Grade", "2026春").put("EducationType", "专升本").put("MajorId", "M1").put("Major", "计算机科学与技术")
					.put("ClassName", "计算机1班").put("Center", "本部"));
		});
		server.route("ufs.service.example/v3/Device/Activate", r -> {
			JSONObject in = r.json();
			JSONObject account = find(server, in.optString("CollegeId"), in.optString("StudentId"));
			if (account == null) {
				account = findById(server, in.optString("CollegeId"), in.optString("StudentId"));
			}
			if (account == null) {
				return StandIn.refuse("学生不存在");
			}
			String code = in.optString("ActivateCode", "");
			if (!account.optBoolean("Activated")) {
				if (code.isEmpty() || !code.equals(account.optString("ActivateCode"))) {
					return StandIn.refuse("激活码无效");
				}
				account.put("Activated", true);
			}
			return new JSONObject().put("HR", 0).put("Data", String.valueOf(account.optBoolean("Activated"))).toString();
		});
		server.route("collection.service.example/User/GetUserId", r -> {
			JSONObject in = r.json();
			JSONObject account = findById(server, in.optString("CollegeUrl"), in.optString("StudentId"));
			return account == null ? StandIn.refuse("用户不存在") : new JSONObject().put("UserId", Integer.parseInt(account.getString("Id")));
		});
	}

	static JSONObject find(StandIn server, String collegeUrl, String loginId) throws Exception {
		return lookup(server, collegeUrl, "LoginId", loginId);
	}

	static JSONObject findById(StandIn server, String collegeUrl, String id) throws Exception {
		return lookup(server, collegeUrl, "Id", id);
	}

	private static JSONObject lookup(StandIn server, String collegeUrl, String key, String value) throws Exception {
		JSONArray accounts = server.seedArray("accounts");
		for (int i = 0; i < accounts.length(); i++) {
			JSONObject account = accounts.getJSONObject(i);
			if (account.getString("CollegeUrl").equals(collegeUrl) && account.getString(key).equals(value)) {
				return account;
			}
		}
		return null;
	}
}
