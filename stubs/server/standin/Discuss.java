/*
 * Stand-in for the UFS course discussion and course notices: topics and their replies per course (newest topic
 * first, replies in the order posted, likes counted once per user), pictures uploaded for posts, and the notices of
 * each course. Works from stubs/data/discuss.json and keeps what the app posts in memory.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

class Discuss {
	private static final String COURSE = "ufs.service.example/v3/Course/";
	private static JSONObject data;
	private static int nextId = 100;

	static void register(final StandIn server) throws Exception {
		data = new JSONObject(new String(Files.readAllBytes(new File(StandIn.dataDir(), "discuss.json").toPath()),
				StandardCharsets.UTF_8));
		on(server, "GetTopicList", (in, user) -> {
			List<JSONObject> topics = new ArrayList<JSONObject>();
			for (JSONObject t : list(data.getJSONArray("topics"))) {
				if (t.getString("CourseId").equals(in.optString("CourseId"))) {
					topics.add(t);
				}
			}
			Collections.reverse(topics);
			topics.sort((a, b) -> post(b, 0).optString("Time").compareTo(post(a, 0).optString("Time")));
			JSONArray out = new JSONArray();
			for (JSONObject t : page(topics, in)) {
				JSONArray posts = t.getJSONArray("Posts");
				JSONObject first = post(t, 0), last = post(t, posts.length() - 1);
				out.put(new JSONObject().put("Id", t.getString("Id")).put("Title", t.getString("Title"))
						.put("Detail", first.getString("Detail")).put("UserName", first.getString("UserName"))
						.put("CreatedTime", date(first)).put("LastPostUser", last.getString("UserName"))
						.put("LastPostTime", date(last)).put("ReNum", posts.length() - 1).put("Click", t.optInt("Click"))
						.put("IsTop", false).put("IsNew", false).put("TopicUrl", "")
						.put("IsAlreadyAgreed", voted(first, user)));
			}
			return StandIn.ok(new JSONObject().put("Total", topics.size()).put("TopicList", out));
		});
		on(server, "GetTopicDetail", (in, user) -> {
			JSONObject topic = find("topics", in.optString("TopicId"));
			if (topic == null) {
				return StandIn.refuse("帖子不存在");
			}
			if (in.optInt("PageIndex") == 0) {
				topic.put("Click", topic.optInt("Click") + 1);
			}
			List<JSONObject> posts = list(topic.getJSONArray("Posts"));
			JSONArray out = new JSONArray();
			for (JSONObject p : page(posts, in)) {
				out.put(new JSONObject().put("Id", p.getString("Id")).put("Title", p.optString("Title", topic.getString("Title")))
						.put("Detail", p.getString("Detail")).put("UserName", p.getString("UserName")).put("CreatedTime", date(p))
						.put("Up", voters(p).length()).put("AlreadyAgreed", voted(p, user) ? 1 : 0));
			}
			return StandIn.ok(new JSONObject().put("Total", posts.size()).put("TopicList", out));
		});
		on(server, "CreateTopic", (in, user) -> {
			if (in.optString("CourseId").isEmpty() || blank(in, "Title") || blank(in, "Content")) {
				return StandIn.refuse("标题和内容不能为空");
			}
			data.getJSONArray("topics").put(new JSONObject().put("Id", "T" + nextId++).put("CourseId", in.getString("CourseId"))
					.put("Title", in.getString("Title")).put("Posts", new JSONArray().put(post(user, in))));
			return StandIn.ok(true);
		});
		on(server, "ReplyTopic", (in, user) -> {
			JSONObject topic = find("topics", in.optString("TopicId"));
			if (topic == null) {
				return StandIn.refuse("帖子不存在");
			}
			if (blank(in, "Content")) {
				return StandIn.refuse("内容不能为空");
			}
			topic.getJSONArray("Posts").put(post(user, in));
			return StandIn.ok(true);
		});
		on(server, "UpDown", (in, user) -> {
			JSONObject post = null;
			for (JSONObject t : list(data.getJSONArray("topics"))) {
				for (JSONObject p : list(t.getJSONArray("Posts"))) {
					post = p.getString("Id").equals(in.optString("TopicId")) ? p : post;
				}
			}
			if (post == null) {
				return StandIn.refuse("帖子不存在");
			}
			if (voted(post, user)) {
				return StandIn.refuse("您已经赞过了");
			}
			voters(post).put(user.getString("Id"));
			return StandIn.ok(true);
		});
		on(server, "UploadImage", (in, user) -> {
			byte[] image = Base64.getMimeDecoder().decode(in.optString("StrImg"));
			if (image.length == 0) {
				return StandIn.refuse("图片为空");
			}
			String path = "/Upload/Discuss/" + nextId++ + ".jpg";
			data.getJSONObject("images").put(path, image.length);
			server.route("ufs.service.example" + path, r -> image);
			return StandIn.ok(path);
		});

		on(server, "CourseNoticeList", (in, user) -> {
			List<JSONObject> notices = new ArrayList<JSONObject>();
			for (JSONObject n : list(data.getJSONArray("notices"))) {
				if (n.getString("CourseId").equals(in.optString("CourseId"))) {
					notices.add(n);
				}
			}
			notices.sort((a, b) -> b.optString("Time").compareTo(a.optString("Time")));
			JSONArray out = new JSONArray();
			for (JSONObject n : page(notices, in)) {
				out.put(new JSONObject().put("Id", n.getString("Id")).put("Title", n.getString("Title"))
						.put("Publisher", n.getString("Publisher")).put("PublishTime", date(n)));
			}
			return StandIn.ok(new JSONObject().put("Total", notices.size()).put("NoticeList", out));
		});
		on(server, "CourseNoticeDetail", (in, user) -> {
			JSONObject n = find("notices", in.optString("NoticeId"));
			return n == null || !n.getString("CourseId").equals(in.optString("OpenCourseId")) ? StandIn.refuse("通知不存在")
					: StandIn.ok(new JSONObject().put("Title", n.getString("Title")).put("Content", n.getString("Content")));
		});
	}

	interface Handler {
		String handle(JSONObject in, JSONObject user) throws Exception;
	}

	/** A route of the UFS course service that needs a logged-in user's session key. */
	private static void on(StandIn server, String name, Handler handler) {
		server.route(COURSE + name, r -> {
			JSONObject in = r.json();
			JSONArray accounts = server.seedArray("accounts");
			for (int i = 0; i < accounts.length(); i++) {
				JSONObject account = accounts.getJSONObject(i);
				if (account.optString("SessionKey").equals(in.optString("SessionKey", null))) {
					synchronized (data) {
						return handler.handle(in, account);
					}
				}
			}
			return StandIn.refuse("请重新登录");
		});
	}

	/** A post as sent, its pictures (paths that were uploaded) shown below the text. */
	private static JSONObject post(JSONObject user, JSONObject in) throws Exception {
		StringBuilder detail = new StringBuilder(in.getString("Content"));
		JSONArray images = in.optJSONArray("ImagePath");
		for (int i = 0; images != null && i < images.length(); i++) {
			if (data.getJSONObject("images").has(images.getString(i))) {
				detail.append("<br/><img src=\"").append(images.getString(i)).append("\"/>");
			}
		}
		return new JSONObject().put("Id", "R" + nextId++).put("UserId", user.getString("Id")).put("UserName", user.getString("Name"))
				.put("Title", in.getString("Title")).put("Detail", detail.toString())
				.put("Time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
	}

	private static JSONObject post(JSONObject topic, int i) {
		return topic.optJSONArray("Posts").optJSONObject(i);
	}

	private static JSONArray voters(JSONObject post) throws Exception {
		if (!post.has("Voters")) {
			post.put("Voters", new JSONArray());
		}
		return post.getJSONArray("Voters");
	}

	private static boolean voted(JSONObject post, JSONObject user) throws Exception {
		return voters(post).toString().contains("\"" + user.getString("Id") + "\"");
	}

	private static List<JSONObject> page(List<JSONObject> all, JSONObject in) {
		int size = in.optInt("PageSize"), index = in.optInt("PageIndex");
		return all.subList(Math.min(all.size(), size * index), Math.min(all.size(), size * (index + 1)));
	}

	private static JSONObject find(String name, String id) throws Exception {
		for (JSONObject o : list(data.getJSONArray(name))) {
			if (o.getString("Id").equals(id)) {
				return o;
			}
		}
		return null;
	}

	private static List<JSONObject> list(JSONArray array) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++) {
			out.add(array.getJSONObject(i));
		}
		return out;
	}

	private static boolean blank(JSONObject in, String key) {
		return in.optString(key).trim().isEmpty();
	}

	private static String date(JSONObject item) throws Exception {
		return "/Date(" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(item.getString("Time")).getTime() + ")/";
	}
}
