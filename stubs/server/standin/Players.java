/*
 * Stand-in for what the players and downloads reach: the Line service's materials by type, the UFS course materials, the
 * material files (sent over a slow line, so a download can be paused midway) and the UFS study records, kept per
 * account as the app uploads them and handed back summed per lesson. Works from stubs/data/players.json; the lesson
 * files themselves are course files (stubs/data/courses).
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Players {
	private static final String FILES = "http://download.example/materials/";
	/** Uploaded records by account, each by its GuidId (JSKF's, which carry none, by node and start time). */
	private static final Map<String, Map<String, JSONObject>> records = new HashMap<String, Map<String, JSONObject>>();

	static void register(final StandIn server) throws Exception {
		JSONObject data = new JSONObject(new String(Files.readAllBytes(new File(StandIn.dataDir(), "players.json").toPath()),
				StandardCharsets.UTF_8));
		JSONArray materials = data.getJSONArray("materials");
		for (File file : new File(StandIn.dataDir(), "materials").listFiles()) {
			server.route(FILES.substring(7) + file.getName(), r -> {
				r.pace = 150;
				return Files.readAllBytes(file.toPath());
			});
		}

		server.route("line.service.example/lineService/getMaterialList", r -> {
			JSONObject in = r.json();
			if (Helper.user(server, new JSONObject().put("UserId", in.optString("qyffUserId"))) == null) {
				return new JSONObject().put("status", "error").put("message", "用户不存在");
			}
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (int i = 0; i < materials.length(); i++) {
				if (String.valueOf(materials.getJSONObject(i).getInt("typeId")).equals(in.optString("typeId"))) {
					found.add(materials.getJSONObject(i));
				}
			}
			int size = in.optInt("pageSize"), index = in.optInt("pageIndex");
			JSONArray out = new JSONArray();
			for (JSONObject m : found.subList(Math.min(found.size(), size * index), Math.min(found.size(), size * (index + 1)))) {
				File file = new File(StandIn.dataDir(), "materials/" + m.getString("file"));
				out.put(new JSONObject().put("id", m.getString("id")).put("title", m.getString("title"))
						.put("typeId", m.getInt("typeId")).put("publishedTime", time(m.getString("publishedTime")))
						.put("attachment", new JSONObject().put("path", FILES + file.getName()).put("size", file.length())));
			}
			return new JSONObject().put("data", out);
		});

		server.route("ufs.service.example/v3/Study/DownloadMaterials", r -> {
			JSONObject in = r.json();
			if (account(server, in) == null) {
				return StandIn.refuse("登录已失效");
			}
			JSONArray list = data.getJSONObject("courseMaterials").optJSONArray(in.optString("CourseId"));
			JSONArray out = new JSONArray();
			for (int i = 0; list != null && i < list.length(); i++) {
				JSONObject m = list.getJSONObject(i);
				out.put(new JSONObject().put("Id", m.getString("Id")).put("Title", m.getString("Title"))
						.put("FilePath", FILES + m.getString("File")).put("Version", m.getInt("Version")));
			}
			return StandIn.ok(out);
		});

		server.route("ufs.service.example/v3/User/UploadRecord", r -> {
			JSONObject in = r.json();
			String user = account(server, in);
			if (user == null) {
				return StandIn.refuse("登录已失效");
			}
			if (title(in.optString("CourseCode"), in.optString("NodeId")) == null) {
				return StandIn.refuse("课程节点不存在");
			}
			if (time(in.optString("StartTime")) >= time(in.optString("EndTime"))) {
				return StandIn.refuse("学习时间无效");
			}
			synchronized (records) {
				records.computeIfAbsent(user, u -> new LinkedHashMap<String, JSONObject>()).put(in.has("GuidId") ? in.getString("GuidId")
						: in.optString("NodeId") + "@" + in.optString("StartTime"), in);
			}
			return StandIn.ok(null);
		});

		server.route("ufs.service.example/v3/User/DownloadRecord", r -> {
			JSONObject in = r.json();
			String user = account(server, in);
			if (user == null) {
				return StandIn.refuse("登录已失效");
			}
			// per course, per lesson: how often it was studied, for how long in all (s), and when last
			Map<String, Map<String, JSONObject>> courses = new LinkedHashMap<String, Map<String, JSONObject>>();
			synchronized (records) {
				for (JSONObject rec : records.getOrDefault(user, new HashMap<String, JSONObject>()).values()) {
					String course = rec.getString("CourseCode");
					if (in.has("CourseCode") && !course.equals(in.getString("CourseCode"))) {
						continue;
					}
					Map<String, JSONObject> nodes = courses.computeIfAbsent(course, c -> new LinkedHashMap<String, JSONObject>());
					String id = rec.getString("NodeId");
					JSONObject node = nodes.get(id);
					if (node == null) {
						nodes.put(id, node = new JSONObject().put("NodeId", id).put("NodeStudyTimes", 0).put("NodeDuration", 0)
								.put("LastStudyTime", 0L).put("CourseWareType", rec.optString("CourseWareType"))
								.put("RequiredTime", 0).put("NodeTitle", title(course, id))
								.put("CourseVersion", rec.optString("CourseVersion", "1")));
					}
					long start = time(rec.getString("StartTime")), end = time(rec.getString("EndTime"));
					node.put("NodeStudyTimes", node.getInt("NodeStudyTimes") + 1)
							.put("NodeDuration", node.getInt("NodeDuration") + (int) ((end - start) / 1000))
							.put("LastStudyTime", Math.max(end, node.getLong("LastStudyTime")));
				}
			}
			JSONArray out = new JSONArray();
			for (Map.Entry<String, Map<String, JSONObject>> course : courses.entrySet()) {
				JSONArray nodes = new JSONArray();
				for (JSONObject node : course.getValue().values()) {
					nodes.put(new JSONObject(node.toString()).put("LastStudyTime", "/Date(" + node.getLong("LastStudyTime") + ")/"));
				}
				out.put(new JSONObject().put("CourseCode", course.getKey()).put("CourseName", title(course.getKey(), course.getKey()))
						.put("CourseVersion", nodes.getJSONObject(0).getString("CourseVersion")).put("NodeRecordList", nodes));
			}
			return StandIn.ok(out);
		});
	}

	/** The login id of the account whose session key the request carries, or null. */
	private static String account(StandIn server, JSONObject in) throws Exception {
		JSONArray accounts = server.seedArray("accounts");
		for (int i = 0; i < accounts.length(); i++) {
			if (in.optString("SessionKey").equals(accounts.getJSONObject(i).optString("SessionKey", null))) {
				return accounts.getJSONObject(i).getString("LoginId");
			}
		}
		return null;
	}

	/** The title of the course, or of one of its lessons, from its Course.xml; null if there is none. */
	private static String title(String course, String id) throws Exception {
		File xml = new File(StandIn.dataDir(), "courses/" + course.replaceAll("[^\\w]", "") + "/Course.xml");
		if (!xml.isFile()) {
			return null;
		}
		Matcher m = Pattern.compile(" Id=\"" + Pattern.quote(id) + "\" Title=\"([^\"]*)\"")
				.matcher(new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8));
		return m.find() ? m.group(1) : null;
	}

	/** A time as the app sends it ("yyyy-MM-dd HH:mm:ss"), in ms; 0 if it is none. */
	private static long time(String text) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text).getTime();
		} catch (Exception e) {
			return 0;
		}
	}
}
