/*
 * Stand-in for the homework of ZGDZ (test papers JDZY/ZHCS on the college service) and ZSDX (exercises KCZY/ZJLX/WJDC
 * on the UFS server): lists and contents per course from stubs/data/homework1.json, answers stored per user and
 * marked from the stored keys, later lists and contents with the submitted state and scores.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

public class Homework1 {
	static final String ZGDZ = "service.example/Exam/", ZSDX = "ufs.service.example/v3/ZSDX/";
	static final long DAY = 24 * 3600 * 1000L;
	/** Submissions by login id and paper/exercise id: SubmitTime (ms), Answers by question, Score, Times, and as posted. */
	public static final Map<String, JSONObject> submissions = new ConcurrentHashMap<String, JSONObject>();

	static void register(StandIn server) throws Exception {
		JSONObject seed = new JSONObject(new String(Files.readAllBytes(new File(StandIn.dataDir(), "homework1.json").toPath()),
				StandardCharsets.UTF_8));
		JSONObject zgdz = seed.getJSONObject("zgdz"), zsdx = seed.getJSONObject("zsdx");
		long now = System.currentTimeMillis();

		server.route(ZGDZ + "GetExamList", r -> {
			JSONObject in = r.json();
			String user = user(server, in);
			JSONArray list = new JSONArray();
			for (JSONObject paper : items(zgdz, in.optString("CourseCode"), in.optString("TestPaperType"))) {
				JSONObject done = submissions.get(user + "/" + paper.get("Id"));
				// JDZY rows learn their state and marks from the content, as the app reads them
				list.put(new JSONObject().put("ContentId", paper.get("Id")).put("ContentName", paper.get("Name"))
						.put("TakenId", user + "-" + paper.get("Id")).put("IsSubmit", done != null && paper.getInt("Type") == 1)
						.put("CreateTime", date(now + paper.getInt("Start") * DAY)).put("SubmitTime", done == null ? "" : date(done.getLong("SubmitTime")))
						.put("StartTime", date(now + paper.getInt("Start") * DAY)).put("EndTime", date(now + paper.getInt("End") * DAY)));
			}
			return user == null ? StandIn.refuse("登录已失效") : StandIn.ok(list);
		});
		server.route(ZGDZ + "GetExamContent", r -> {
			JSONObject in = r.json();
			String user = user(server, in);
			JSONObject paper = find(zgdz, in.optString("ContentId"));
			if (user == null || paper == null) {
				return StandIn.refuse("试卷不存在");
			}
			JSONObject done = submissions.get(user + "/" + paper.get("Id"));
			JSONArray groups = paper.getJSONArray("Groups"), out = new JSONArray();
			double score = 0;
			for (int i = 0; i < groups.length(); i++) {
				JSONArray questions = groups.getJSONObject(i).getJSONArray("Questions");
				for (int j = 0; j < questions.length(); j++) {
					score += questions.getJSONObject(j).getDouble("Score");
				}
				out.put(new JSONObject(groups.getJSONObject(i).toString()).put("Id", paper.get("Id") + "-G" + (i + 1))
						.put("TestPaperContentId", paper.get("Id")).put("Order", i + 1).put("Questions", rows(questions)));
			}
			double taken = done == null ? 0 : done.getDouble("Score");
			JSONObject data = new JSONObject().put("Id", user + "-" + paper.get("Id")).put("SettingId", "S-" + paper.get("Id"))
					.put("TestPaperContentId", paper.get("Id")).put("Name", paper.get("Name")).put("IsSubmit", done != null)
					.put("Score", score).put("ObjectiveScore", score).put("SubjectiveScore", 0).put("TakenScore", taken)
					.put("ObjectiveTakenScore", taken).put("SubjectiveTakenScore", 0).put("PaperType", paper.get("Type"))
					.put("QuestionGroups", out);
			return StandIn.ok(done == null ? data : data.put("SubmitTime", date(done.getLong("SubmitTime"))));
		});
		server.route(ZGDZ + "SaveExam", r -> {
			JSONObject in = r.json(), content = new JSONObject(in.optString("ContentJson", "{}"));
			String user = user(server, in);
			JSONObject paper = find(zgdz, content.optString("ContentId"));
			if (user == null || paper == null) {
				return StandIn.refuse("试卷不存在");
			}
			if (submissions.containsKey(user + "/" + paper.get("Id")) || now + paper.getInt("End") * DAY < System.currentTimeMillis()) {
				return StandIn.refuse("试卷已提交或已截止");
			}
			JSONObject answers = new JSONObject();
			JSONArray groups = new JSONArray(content.getJSONObject("Setting").getJSONObject("content").getJSONArray("QuestionGroups").toString());
			for (int i = 0; i < groups.length(); i++) {
				JSONArray questions = groups.getJSONObject(i).getJSONArray("Questions");
				for (int j = 0; j < questions.length(); j++) {
					JSONObject q = questions.getJSONObject(j);
					if (q.has("Questions")) { // a reading question: its parts are read as one more group
						groups.put(q);
					} else {
						answers.put(q.getString("QuestionId"), q.getJSONObject("StudentAnswer").get("Value"));
					}
				}
			}
			if (content.optBoolean("IsSubmit")) {
				submissions.put(user + "/" + paper.get("Id"), new JSONObject().put("SubmitTime", System.currentTimeMillis())
						.put("Answers", answers).put("Score", markZgdz(paper.getJSONArray("Groups"), answers)).put("Posted", content));
			}
			return StandIn.ok(null);
		});

		server.route(ZSDX + "GetExamList", r -> {
			JSONObject in = r.json();
			JSONArray list = new JSONArray();
			for (JSONObject exercise : items(zsdx, in.optString("CourseId"), in.optString("ExerciseType"))) {
				list.put(new JSONObject().put("ExerciseId", exercise.get("Id")).put("ExerciseName", exercise.get("Name"))
						.put("Illustration", exercise.get("Illustration")).put("Url", url(exercise)));
			}
			return user(server, in) == null ? StandIn.refuse("登录已失效") : StandIn.ok(list);
		});
		server.route(ZSDX + "GetExamDetail", r -> {
			JSONObject in = r.json();
			String user = user(server, in);
			JSONObject exercise = byUrl(zsdx, in.optString("ExerciseId"));
			if (user == null || exercise == null) {
				return StandIn.refuse("练习不存在");
			}
			JSONObject done = submissions.get(user + "/" + exercise.get("Id"));
			return StandIn.ok(zsdxPaper(exercise, done != null).put("LatestScore", done == null ? "" : done.get("Score"))
					.put("IsTestFinished", done != null).put("TryingTimesInfo", done == null ? "尚未提交" : "已提交" + done.get("Times") + "次"));
		});
		server.route(ZSDX + "UploadExamAnswers", r -> {
			JSONObject in = r.json();
			String user = user(server, in);
			JSONObject exercise = byUrl(zsdx, in.optString("ExerciseId"));
			if (user == null || exercise == null) {
				return StandIn.refuse("登录已失效");
			}
			JSONObject done = submissions.get(user + "/" + exercise.get("Id"));
			if (done != null && exercise.getInt("Type") != 2) {
				return StandIn.refuse("已经提交过了");
			}
			double score = markZsdx(exercise, in.getJSONArray("Questions"));
			submissions.put(user + "/" + exercise.get("Id"), new JSONObject().put("SubmitTime", System.currentTimeMillis()).put("Score", score)
					.put("Times", done == null ? 1 : done.getInt("Times") + 1).put("Posted", in));
			return StandIn.ok(new JSONObject().put("GetScore", score).put("Answers", zsdxPaper(exercise, true)));
		});
	}

	/** The login id of the account whose session key the request carries, or null. */
	static String user(StandIn server, JSONObject in) throws Exception {
		JSONArray accounts = server.seedArray("accounts");
		for (int i = 0; i < accounts.length(); i++) {
			if (accounts.getJSONObject(i).optString("SessionKey", "-").equals(in.optString("SessionKey"))) {
				return accounts.getJSONObject(i).getString("LoginId");
			}
		}
		return null;
	}

	static List<JSONObject> items(JSONObject school, String course, String type) throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray all = school.optJSONArray(course);
		for (int i = 0; all != null && i < all.length(); i++) {
			if (type == null || String.valueOf(all.getJSONObject(i).getInt("Type")).equals(type)) {
				list.add(all.getJSONObject(i));
			}
		}
		return list;
	}

	static JSONObject find(JSONObject school, String id) throws Exception {
		for (String course : school.keySet()) {
			for (JSONObject item : items(school, course, null)) {
				if (item.getString("Id").equals(id)) {
					return item;
				}
			}
		}
		return null;
	}

	static String url(JSONObject exercise) throws Exception {
		return "http://" + ZSDX + "Exercise/" + exercise.get("Id");
	}

	static JSONObject byUrl(JSONObject school, String url) throws Exception {
		return url.startsWith("http://" + ZSDX + "Exercise/") ? find(school, url.substring(url.lastIndexOf('/') + 1)) : null;
	}

	static String date(long ms) {
		return "/Date(" + ms + ")/";
	}

	/** The rows of the paper's questions as the app reads them, a reading question's parts under its own. */
	static JSONArray rows(JSONArray questions) throws Exception {
		JSONArray out = new JSONArray();
		for (int j = 0; j < questions.length(); j++) {
			JSONObject q = questions.getJSONObject(j);
			out.put(new JSONObject().put("Id", "R" + q.get("Id")).put("ContentId", q.get("Id")).put("QuestionType", q.get("Type"))
					.put("Score", q.get("Score")).put("ContentJson", q.getJSONObject("Content").toString())
					.putOpt("Questions", q.has("Questions") ? rows(q.getJSONArray("Questions")) : null));
		}
		return out;
	}

	/** Each question's score when all its parts match the keys; a reading question counts as a group of its parts. */
	static double markZgdz(JSONArray groups, JSONObject answers) throws Exception {
		double taken = 0;
		for (int i = 0; i < groups.length(); i++) {
			JSONArray questions = groups.getJSONObject(i).getJSONArray("Questions");
			for (int j = 0; j < questions.length(); j++) {
				JSONObject q = questions.getJSONObject(j), key = q.getJSONObject("Content");
				Object value = answers.opt(q.getString("Id"));
				boolean right = value != null;
				switch (q.getInt("Type")) {
				case 42: // a reading question's parts are marked each
					taken += markZgdz(new JSONArray().put(q), answers);
				case 60: // essays and noun explanations are left to the teacher
				case 69:
					right = false;
					break;
				case 11:
					right &= key.getString("AnswerId").equals(value);
					break;
				case 12:
					right &= value instanceof JSONArray && set((JSONArray) value).equals(set(key.getJSONArray("Answers")));
					break;
				case 20:
					right &= Boolean.valueOf(key.getBoolean("Answer")).equals(value);
					break;
				default: // blanks: 13 by text, 14 and 15 by option
					JSONArray blanks = key.getJSONArray("Blanks");
					for (int k = 0; right && k < blanks.length(); k++) {
						JSONObject blank = blanks.getJSONObject(k);
						String given = null;
						for (int a = 0; a < ((JSONArray) value).length(); a++) {
							JSONObject v = ((JSONArray) value).getJSONObject(a);
							if (v.getString("BlankID").equals(blank.getString("ID"))) {
								given = v.has("Content") ? v.getString("Content").trim() : v.getString("Value");
							}
						}
						JSONArray keys = blank.optJSONArray("Answers");
						right = keys == null && blank.getString("AnswerId").equals(given);
						for (int a = 0; keys != null && a < keys.length(); a++) {
							right |= keys.getJSONObject(a).getString("Content").equals(given);
						}
					}
				}
				taken += right ? q.getDouble("Score") : 0;
			}
		}
		return taken;
	}

	static TreeSet<String> set(JSONArray array) throws Exception {
		TreeSet<String> set = new TreeSet<String>();
		for (int i = 0; i < array.length(); i++) {
			set.add(array.getString(i));
		}
		return set;
	}

	/** The exercise as the app reads it; the keys only once it was submitted. Questions carry their order across groups. */
	static JSONObject zsdxPaper(JSONObject exercise, boolean withKeys) throws Exception {
		JSONArray groups = new JSONArray(exercise.getJSONArray("Groups").toString());
		for (int i = 0; i < groups.length(); i++) {
			JSONArray questions = groups.getJSONObject(i).getJSONArray("Questions");
			for (int j = 0; j < questions.length(); j++) {
				JSONObject q = questions.getJSONObject(j).put("Sequence", String.valueOf(j + 1));
				JSONArray subs = parts(q);
				for (int k = 0; !withKeys && k < (subs == null ? 0 : subs.length()); k++) {
					subs.getJSONObject(k).remove("Answer");
					subs.getJSONObject(k).remove("CorrectContent");
				}
				if (!withKeys) {
					q.remove("Answer");
				}
			}
		}
		return new JSONObject().put("Id", exercise.get("Id")).put("Name", exercise.get("Name")).put("QuestionGroups", groups);
	}

	/** A question's parts, or a fill-in's blanks, each answered by its number (SubId); null for neither. */
	static JSONArray parts(JSONObject q) throws Exception {
		return q.has("BlankList") ? q.getJSONArray("BlankList") : q.optJSONArray("SubQuestions");
	}

	/** Adds up the questions (numbered across groups) whose posted answers all match the keys; uploads are not marked here. */
	static double markZsdx(JSONObject exercise, JSONArray posted) throws Exception {
		double taken = 0;
		int order = 0;
		JSONArray groups = exercise.getJSONArray("Groups");
		for (int i = 0; i < groups.length(); i++) {
			JSONArray questions = groups.getJSONObject(i).getJSONArray("Questions");
			for (int j = 0; j < questions.length(); j++) {
				JSONObject q = questions.getJSONObject(j);
				order++;
				TreeSet<String> given = new TreeSet<String>(), keys = new TreeSet<String>();
				for (int p = 0; p < posted.length(); p++) {
					JSONObject a = posted.getJSONObject(p);
					if (a.getInt("Id") == order) {
						given.add(a.has("SubId") ? a.get("SubId") + ":" + a.get("StudentAnswer") : a.getString("StudentAnswer"));
					}
				}
				JSONArray subs = parts(q);
				for (int k = 0; subs != null && k < subs.length(); k++) {
					keys.add((k + 1) + ":" + subs.getJSONObject(k).optString("Answer", subs.getJSONObject(k).optString("CorrectContent")));
				}
				if (subs == null && q.has("Answer") && !groups.getJSONObject(i).getString("Type").equals("文件描述题")) {
					keys.addAll(Arrays.asList(q.getString("Answer").split(",")));
				}
				taken += !keys.isEmpty() && keys.equals(given) ? q.getDouble("Score") : 0;
			}
		}
		return taken;
	}
}
