/*
 * Stand-in for the course services: each account's selected courses by semester, the course files (Course.xml, pages,
 * texts, images) under stubs/data/courses, and the online activity scores of the study-status service.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

class Courses {
	static void register(final StandIn server) throws Exception {
		File dir = new File(StandIn.dataDir(), "courses");
		JSONObject data = new JSONObject(new String(Files.readAllBytes(new File(StandIn.dataDir(), "courses.json").toPath()),
				StandardCharsets.UTF_8));
		String baseUrl = data.getString("baseUrl");
		JSONObject courses = data.getJSONObject("courses");

		server.route("ufs.service.example/v3/CDS/GetSelectedCourses", r -> {
			JSONObject account = accountWith(server, "SessionKey", r.json().optString("sessionKey"));
			if (account == null) {
				return StandIn.refuse("登录已失效");
			}
			JSONObject selected = data.getJSONObject("selected").optJSONObject(account.getString("LoginId"));
			JSONArray semesters = new JSONArray();
			JSONArray all = data.getJSONArray("semesters");
			for (int i = 0; selected != null && i < all.length(); i++) {
				JSONObject semester = new JSONObject(all.getJSONObject(i).toString());
				JSONArray ids = selected.optJSONArray(semester.getString("Id"));
				JSONArray list = new JSONArray();
				for (int j = 0; ids != null && j < ids.length(); j++) {
					String id = ids.getString(j);
					list.put(new JSONObject(courses.getJSONObject(id).toString()).put("CourseId", id).put("Downloadable", true)
							.put("BaseUrl", baseUrl).put("ConfigFilePath", baseUrl + "/" + id + "/Course.xml")
							.put("CoverImgPath", baseUrl + "/" + id + "/cover.png"));
				}
				semesters.put(semester.put("Course", list));
			}
			return StandIn.ok(new JSONObject().put("Semester", semesters));
		});

		// every course file at baseUrl + "/" + its path under stubs/data/courses
		String prefix = baseUrl.substring("http://".length()) + "/";
		try (Stream<Path> files = Files.walk(dir.toPath())) {
			for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
				String path = dir.toPath().relativize(file).toString().replace(File.separatorChar, '/');
				server.route(prefix + path, r -> Files.readAllBytes(file));
			}
		}

		server.route("college.example/studystatus/StudyStatus_getOnlineActivityScoreStat.action", r -> {
			JSONObject account = accountWith(server, "LoginId", r.params.get("studentId"));
			if (account == null || !account.optString("SessionKey").equals(r.params.get("sid"))) {
				return new JSONObject().put("status", "error").put("error", new JSONObject().put("errorMessage", "未登录"));
			}
			JSONArray stats = data.getJSONObject("onlineScores").optJSONArray(account.getString("LoginId"));
			JSONArray list = new JSONArray();
			for (int i = 0; stats != null && i < stats.length(); i++) {
				JSONObject stat = new JSONObject(stats.getJSONObject(i).toString());
				String id = (String) stat.remove("CourseId");
				list.put(stat.put("courseCode", id).put("courseName", courses.getJSONObject(id).getString("CourseName"))
						.put("studyCenter", account.optString("Center", "本部")).put("centerCode", "01")
						.put("id", new JSONObject().put("studentId", account.getString("LoginId"))));
			}
			return list;
		});
	}

	/** The account whose field holds the value (the session key given at login, or the login id). */
	private static JSONObject accountWith(StandIn server, String field, String value) throws Exception {
		JSONArray accounts = server.seedArray("accounts");
		for (int i = 0; value != null && i < accounts.length(); i++) {
			if (value.equals(accounts.getJSONObject(i).optString(field, null))) {
				return accounts.getJSONObject(i);
			}
		}
		return null;
	}
}
