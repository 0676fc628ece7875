/*
 * Stand-in for the community services: the UFS BBS (categories, boards, topics, replies, votes), the UFS school news
 * with its search, the study centre's news on the Line service and the college's guest book. Works from
 * stubs/data/community.json and keeps what the app posts in memory.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

class Community {
	private static final String UFS = "ufs.service.example/v3/", LINE = "line.service.example/lineService/",
			GUEST = "service.example/v2/GuestBook/", HOST = "http://college.example";
	private static final String[] GUEST_TOPICS = { "其他", "求助", "意见", "原创", "其他", "其他", "建议", "讨论", "推荐", "祝贺",
			"公告", "注意", "转帖" };
	private static JSONObject data;
	private static int nextId = 5000;

	static void register(final StandIn server) throws Exception {
		data = new JSONObject(new String(Files.readAllBytes(new File(StandIn.dataDir(), "community.json").toPath()),
				StandardCharsets.UTF_8));
		on(server, UFS + "Social/GetCategoryList", (in, user) -> {
			JSONArray out = new JSONArray();
			for (JSONObject c : list("categories")) {
				if (c.getString("ParentId").equals(in.optString("ParentId"))) {
					int topics = 0, replies = 0;
					for (JSONObject t : list("topics")) {
						if (t.getString("BoardId").equals(c.getString("Id"))) {
							topics++;
							replies += t.getJSONArray("Posts").length() - 1;
						}
					}
					out.put(new JSONObject(c.toString()).put("HasChildBoard", !children(c.getString("Id")).isEmpty())
							.put("TopicCount", topics).put("TopicReplyCount", replies));
				}
			}
			return StandIn.ok(out);
		});
		on(server, UFS + "Social/GetTopicList", (in, user) -> {
			JSONObject board = find("categories", "Id", in.optString("BoardId"));
			if (board == null) {
				return StandIn.refuse("版块不存在");
			}
			List<JSONObject> topics = new ArrayList<JSONObject>();
			for (JSONObject t : list("topics")) {
				if (t.getString("BoardId").equals(board.getString("Id"))) {
					topics.add(t);
				}
			}
			topics.sort((a, b) -> a.optBoolean("IsTop") != b.optBoolean("IsTop") ? (a.optBoolean("IsTop") ? -1 : 1)
					: last(b).compareTo(last(a)));
			JSONArray out = new JSONArray();
			for (JSONObject t : page(topics, in)) {
				JSONArray posts = t.getJSONArray("Posts");
				JSONObject last = posts.getJSONObject(posts.length() - 1);
				out.put(new JSONObject().put("IsDateTime", true).put("Id", t.getString("Id")).put("BoardId", t.getString("BoardId"))
						.put("UserId", t.getString("UserId")).put("UserName", t.getString("UserName"))
						.put("NickName", t.getString("UserName")).put("Title", t.getString("Title"))
						.put("Content", posts.getJSONObject(0).getString("Detail")).put("ReNum", posts.length() - 1)
						.put("Click", t.optInt("Click")).put("IsTop", t.optBoolean("IsTop")).put("IsLock", false)
						.put("Sticky", false).put("CreatedTime", date(t.getString("Time")))
						.put("LastPostTime", date(last.getString("Time"))).put("LastPostId", last.getString("Id"))
						.put("LastPostNickName", last.getString("UserName")).put("QuoteText", ""));
			}
			return StandIn.ok(new JSONObject().put("Total", topics.size())
					.put("IsPostEnable", board.optBoolean("IsPostEnable")).put("TopicList", out));
		});
		on(server, UFS + "Social/GetTopicDetail", (in, user) -> {
			JSONObject topic = find("topics", "Id", in.optString("TopicId"));
			if (topic == null) {
				return StandIn.refuse("帖子不存在");
			}
			if (in.optInt("PageIndex") == 0) {
				topic.put("Click", topic.optInt("Click") + 1);
			}
			List<JSONObject> posts = list(topic.getJSONArray("Posts"));
			JSONArray out = new JSONArray();
			for (JSONObject p : page(posts, in)) {
				out.put(new JSONObject().put("Id", p.getString("Id")).put("UserId", p.getString("UserId"))
						.put("UserName", p.getString("UserName")).put("TopicId", topic.getString("Id"))
						.put("Title", p.optString("Title", topic.getString("Title"))).put("Detail", p.getString("Detail"))
						.put("CreatedTime", date(p.getString("Time"))).put("Up", p.optInt("Up"))
						.put("Down", p.optInt("Down")).put("QuoteText", ""));
			}
			return StandIn.ok(new JSONObject().put("Total", posts.size()).put("ReplyList", out));
		});
		on(server, UFS + "Social/CreateTopic", (in, user) -> {
			JSONObject board = find("categories", "Id", in.optString("BoardId"));
			if (board == null || !board.optBoolean("IsPostEnable")) {
				return StandIn.refuse("该版块不能发帖");
			}
			if (blank(in.optString("Title")) || blank(in.optString("Content"))) {
				return StandIn.refuse("标题和内容不能为空");
			}
			JSONObject post = post(user, in);
			data.getJSONArray("topics").put(new JSONObject().put("Id", String.valueOf(nextId++)).put("BoardId", board.getString("Id"))
					.put("Title", in.getString("Title")).put("Time", post.getString("Time")).put("UserId", user.getString("Id"))
					.put("UserName", user.getString("Name")).put("Posts", new JSONArray().put(post)));
			return StandIn.ok(true);
		});
		on(server, UFS + "Social/ReplyTopic", (in, user) -> {
			JSONObject topic = find("topics", "Id", in.optString("TopicId"));
			if (topic == null) {
				return StandIn.refuse("帖子不存在");
			}
			if (!find("categories", "Id", topic.getString("BoardId")).optBoolean("IsPostEnable")) {
				return StandIn.refuse("该版块不能发帖");
			}
			if (blank(in.optString("Content"))) {
				return StandIn.refuse("内容不能为空");
			}
			topic.getJSONArray("Posts").put(post(user, in));
			return StandIn.ok(true);
		});
		on(server, UFS + "Social/UpDown", (in, user) -> {
			JSONObject post = null;
			for (JSONObject t : list("topics")) {
				for (JSONObject p : list(t.getJSONArray("Posts"))) {
					post = p.getString("Id").equals(in.optString("ReplyId")) ? p : post;
				}
			}
			if (post == null) {
				return StandIn.refuse("帖子不存在");
			}
			JSONArray voters = post.optJSONArray("Voters");
			if (voters == null) {
				post.put("Voters", voters = new JSONArray());
			}
			if (voters.toString().contains("\"" + user.getString("Id") + "\"")) {
				return StandIn.refuse("您已经评价过了");
			}
			voters.put(user.getString("Id"));
			String key = "1".equals(in.optString("UP")) ? "Up" : "Down";
			post.put(key, post.optInt(key) + 1);
			return StandIn.ok(new JSONObject().put("Up", post.optInt("Up")).put("Down", post.optInt("Down")));
		});

		on(server, UFS + "News/GetList", (in, user) -> {
			String type = in.optString("TypeId");
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject n : news()) {
				if (type.equals("0") || type.equals(n.getString("TypeId"))
						|| type.equals("-1") && n.optBoolean("IsCenterTop")) {
					found.add(n);
				}
			}
			return newsList(page(found, in));
		});
		on(server, UFS + "News/GetDetail", (in, user) -> {
			JSONObject n = find("news", "Id", in.optString("NewsId"));
			return n == null ? StandIn.refuse("新闻不存在") : StandIn.ok(newsItem(n).put("IsUrl", n.optBoolean("IsUrl")));
		});
		on(server, UFS + "News/Search", (in, user) -> {
			String type = in.optString("TypeId"), keywords = URLDecoder.decode(in.optString("Keywords"), "GBK");
			long from = day(in.optString("SubmitDateA"), Long.MIN_VALUE), to = day(in.optString("SubmitDateB"), Long.MAX_VALUE - 86400000L);
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject n : news()) {
				long time = time(n.getString("Time"));
				if ((type.isEmpty() || type.equals(n.getString("TypeId"))) && time >= from && time < to + 86400000L
						&& (n.getString("Title").contains(keywords) || n.getString("Content").contains(keywords))) {
					found.add(n);
				}
			}
			return newsList(found);
		});
		server.route(LINE + "getNewsList", r -> {
			JSONObject in = r.json();
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject n : list("centreNews")) {
				if (in.optString("typeId").equals(n.optString("typeId"))) {
					found.add(n);
				}
			}
			JSONArray out = new JSONArray();
			for (JSONObject n : page(found, in)) {
				out.put(new JSONObject().put("id", n.getString("id")).put("typeId", n.getInt("typeId"))
						.put("title", n.getString("title")).put("publisher", n.getString("publisher"))
						.put("publishedTime", String.valueOf(time(n.getString("Time")))));
			}
			return new JSONObject().put("data", out).toString();
		});
		server.route(LINE + "getNewsDetail", r -> {
			JSONObject n = find("centreNews", "id", r.json().optString("newsId"));
			return n == null ? new JSONObject().put("status", "error").put("message", "新闻不存在").toString()
					: new JSONObject().put("data", new JSONObject(n.toString()).put("publishedTime", time(n.getString("Time")) / 1000))
							.toString();
		});

		on(server, GUEST + "GetGuestBookList", (in, user) -> {
			List<JSONObject> entries = list("guestBook");
			entries.sort((a, b) -> b.optInt("Id") - a.optInt("Id"));
			JSONArray out = new JSONArray();
			for (JSONObject e : page(entries, in)) {
				JSONObject item = new JSONObject(e.toString());
				item.getJSONObject("Ask").put("PostTime", date(e.getJSONObject("Ask").getString("Time")));
				for (JSONObject a : list(item.getJSONArray("Answers"))) {
					a.put("PostTime", date(a.getString("Time")));
				}
				out.put(item);
			}
			return StandIn.ok(new JSONObject().put("TopicList", out));
		});
		on(server, GUEST + "CreateGuestBook", (in, user) -> {
			int topic = in.optInt("TopicId", -1);
			if (topic < 0 || topic >= GUEST_TOPICS.length || blank(in.optString("Content"))) {
				return StandIn.refuse("留言类型和内容不能为空");
			}
			data.getJSONArray("guestBook").put(new JSONObject().put("Id", nextId++).put("Answers", new JSONArray())
					.put("Ask", new JSONObject().put("TopicId", topic).put("Topic", GUEST_TOPICS[topic])
							.put("Name", in.optString("Name")).put("Sex", in.optInt("Sex")).put("Content", in.getString("Content"))
							.put("Location", "").put("Time", now())));
			return StandIn.ok(true);
		});
	}

	interface Handler {
		String handle(JSONObject in, JSONObject user) throws Exception;
	}

	/** A route that needs a logged-in user's session key. */
	private static void on(StandIn server, String hostPath, Handler handler) {
		server.route(hostPath, r -> {
			JSONObject in = r.json();
			JSONObject user = null;
			JSONArray accounts = server.seedArray("accounts");
			for (int i = 0; i < accounts.length(); i++) {
				JSONObject account = accounts.getJSONObject(i);
				if (account.has("SessionKey") && account.getString("SessionKey").equals(in.optString("SessionKey"))) {
					user = account;
				}
			}
			if (user == null) {
				return StandIn.refuse("请重新登录");
			}
			synchronized (data) {
				return handler.handle(in, user);
			}
		});
	}

	private static JSONObject post(JSONObject user, JSONObject in) throws Exception {
		return new JSONObject().put("Id", String.valueOf(nextId++)).put("UserId", user.getString("Id"))
				.put("UserName", user.getString("Name")).put("Title", in.optString("Title"))
				.put("Detail", in.getString("Content")).put("Time", now());
	}

	private static String newsList(List<JSONObject> news) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject n : news) {
			out.put(newsItem(n).put("TypeName", n.getString("TypeName")).put("TypeId", n.getString("TypeId"))
					.put("IsCenterTop", n.optBoolean("IsCenterTop")));
		}
		return StandIn.ok(new JSONObject().put("Data", out));
	}

	private static JSONObject newsItem(JSONObject n) throws Exception {
		return new JSONObject().put("Id", n.getString("Id")).put("CreateTime", date(n.getString("Time")))
				.put("ManagerName", n.getString("ManagerName")).put("Title", n.getString("Title"))
				.put("CollegeHost", HOST).put("Content", n.getString("Content"));
	}

	/** The news, newest first. */
	private static List<JSONObject> news() throws Exception {
		List<JSONObject> news = list("news");
		news.sort((a, b) -> a.optString("Time").compareTo(b.optString("Time")) * -1);
		return news;
	}

	private static List<JSONObject> children(String id) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject c : list("categories")) {
			if (c.getString("ParentId").equals(id)) {
				out.add(c);
			}
		}
		return out;
	}

	private static List<JSONObject> page(List<JSONObject> all, JSONObject in) {
		int size = in.has("PageSize") ? in.optInt("PageSize") : in.optInt("pageSize"),
				index = in.has("PageIndex") ? in.optInt("PageIndex") : in.optInt("pageIndex");
		return all.subList(Math.min(all.size(), size * index), Math.min(all.size(), size * (index + 1)));
	}

	private static JSONObject find(String name, String key, String value) throws Exception {
		for (JSONObject o : list(name)) {
			if (o.getString(key).equals(value)) {
				return o;
			}
		}
		return null;
	}

	private static List<JSONObject> list(String name) throws Exception {
		return list(data.getJSONArray(name));
	}

	private static List<JSONObject> list(JSONArray array) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++) {
			out.add(array.getJSONObject(i));
		}
		return out;
	}

	/** The time of the topic's last post ("yyyy-MM-dd HH:mm" sorts as text). */
	private static String last(JSONObject topic) {
		JSONArray posts = topic.optJSONArray("Posts");
		return posts.optJSONObject(posts.length() - 1).optString("Time");
	}

	private static boolean blank(String s) {
		return s.trim().isEmpty();
	}

	private static long time(String text) throws Exception {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(text).getTime();
	}

	/** "yyyy-M-d" from the search page's date fields; empty means no bound. */
	private static long day(String text, long none) throws Exception {
		return text.isEmpty() ? none : new SimpleDateFormat("yyyy-M-d").parse(text).getTime();
	}

	private static String date(String text) throws Exception {
		return "/Date(" + time(text) + ")/";
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date());
	}
}
