/*
 * Stand-in for the QingShu helper server: exam materials per category (small files served beside it), mock exams
 * marked from their stored keys, the wrong answers gathered from a user's marked exams, and stored feedback.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Helper {
	static final String HOST = "qingshu.service.example";
	static final String ERR = "ERR-";
	/** Feedback as posted: UserId, TypeId, Title. */
	public static final JSONArray feedback = new JSONArray();
	/** Marked submissions by user id and exam id: SubmitTime and the answers by question id. */
	static final Map<String, JSONObject> submissions = new ConcurrentHashMap<String, JSONObject>();

	static void register(StandIn server) throws Exception {
		File dir = StandIn.dataDir();
		JSONObject seed = new JSONObject(new String(Files.readAllBytes(new File(dir, "helper.json").toPath()), StandardCharsets.UTF_8));
		JSONArray materials = seed.getJSONArray("materials"), exams = seed.getJSONArray("exams");
		for (int i = 0; i < materials.length(); i++) {
			File file = new File(dir, "helper/" + materials.getJSONObject(i).getString("File"));
			server.route(HOST + "/Material/File/" + file.getName(), r -> Files.readAllBytes(file.toPath()));
		}
		server.route(HOST + "/Material/GetMaterialList", r -> {
			JSONObject in = r.json();
			JSONArray list = new JSONArray();
			for (JSONObject m : inCategory(materials, in)) {
				list.put(new JSONObject().put("MaterialId", m.get("MaterialId")).put("Title", m.get("Title"))
						.put("DownloadUrl", "http://" + HOST + "/Material/File/" + m.getString("File")));
			}
			return user(server, in) == null ? StandIn.refuse("用户不存在") : StandIn.ok(list);
		});
		server.route(HOST + "/Exam/GetExamList", r -> {
			JSONObject in = r.json();
			JSONArray list = new JSONArray();
			for (JSONObject exam : inCategory(exams, in)) {
				JSONObject marked = mark(exam, submissions.get(user(server, in) + "/" + exam.get("ExamId")));
				list.put(new JSONObject().put("ExamId", exam.get("ExamId")).put("Title", exam.get("Name"))
						.put("SubjectiveScore", marked.get("SubjectiveScore")).put("TakenSubjectiveScore", marked.get("SubjectiveTakenScore"))
						.put("SubmitTime", marked.opt("SubmitTime")).put("SubmitState", marked.get("SubmitState")));
			}
			return user(server, in) == null ? StandIn.refuse("用户不存在") : StandIn.ok(list);
		});
		server.route(HOST + "/Exam/GetExamDetail", r -> examReply(server, exams, r.json(), false));
		server.route(HOST + "/Exam/GetExamAnswer", r -> examReply(server, exams, r.json(), true));
		server.route(HOST + "/Exam/UploadExamAnswers", r -> {
			JSONObject in = r.json();
			String user = user(server, in);
			JSONObject exam = find(exams, in.optString("ExamId"));
			if (user == null || exam == null) {
				return StandIn.refuse("试卷不存在");
			}
			if (submissions.containsKey(user + "/" + exam.get("ExamId"))) {
				return StandIn.refuse("试卷已提交");
			}
			submissions.put(user + "/" + exam.get("ExamId"), new JSONObject().put("SubmitTime", "/Date(" + System.currentTimeMillis() + ")/")
					.put("Answers", answers(in)));
			return StandIn.ok(mark(exam, submissions.get(user + "/" + exam.get("ExamId"))));
		});
		server.route(HOST + "/ErrorExam/GetErrorExamList", r -> {
			JSONObject in = r.json();
			String user = user(server, in);
			JSONArray list = new JSONArray();
			for (JSONObject exam : inCategory(exams, in)) {
				JSONObject group = errorGroup(exam, submissions.get(user + "/" + exam.get("ExamId")), null);
				if (group != null) {
					list.put(new JSONObject().put("ErrorQuestionGroupId", group.get("ErrorQuestionGroupId")).put("Title", group.get("Name"))
							.put("SubmitTime", group.get("SubmitTime")).put("QuestionNum", group.get("QuestionNum")));
				}
			}
			return user == null ? StandIn.refuse("用户不存在") : StandIn.ok(list);
		});
		server.route(HOST + "/ErrorExam/GetErrorExamDetail", r -> {
			JSONObject in = r.json();
			JSONObject group = errorGroup(exams, user(server, in), in.optString("ErrorQuestionGroupId"), null);
			return group == null ? StandIn.refuse("错题不存在") : StandIn.ok(group);
		});
		server.route(HOST + "/ErrorExam/UploadErrorExamAnswers", r -> {
			JSONObject in = r.json();
			// The app sends the group id under ExamId.
			JSONObject group = errorGroup(exams, user(server, in), in.optString("ExamId"), answers(in));
			if (group == null) {
				return StandIn.refuse("错题不存在");
			}
			int wrong = group.getInt("QuestionNum") - group.getInt("RightAnswerNum");
			return StandIn.ok(group.put("Comment", wrong == 0 ? "全部答对，继续保持！" : "还有" + wrong + "题答错，请再复习。"));
		});
		server.route(HOST + "/Feedback/UploadUserFeedback", r -> {
			JSONObject in = r.json();
			if (user(server, in) == null) {
				return StandIn.refuse("用户不存在");
			}
			if (in.optString("Title").trim().isEmpty()) {
				return StandIn.refuse("反馈内容不能为空");
			}
			feedback.put(new JSONObject().put("UserId", in.get("UserId")).put("TypeId", in.optString("TypeId")).put("Title", in.get("Title")));
			return StandIn.ok(null);
		});
	}

	/** The account whose Id the request's UserId names (App.qyffId is the account's Id), or null. */
	static String user(StandIn server, JSONObject in) throws Exception {
		JSONArray accounts = server.seedArray("accounts");
		for (int i = 0; i < accounts.length(); i++) {
			if (accounts.getJSONObject(i).getString("Id").equals(in.optString("UserId"))) {
				return in.optString("UserId");
			}
		}
		return null;
	}

	static List<JSONObject> inCategory(JSONArray items, JSONObject in) throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < items.length(); i++) {
			if (String.valueOf(items.getJSONObject(i).getInt("CategoryId")).equals(in.optString("CategoryId"))) {
				list.add(items.getJSONObject(i));
			}
		}
		return list;
	}

	static JSONObject find(JSONArray exams, String examId) throws Exception {
		for (int i = 0; i < exams.length(); i++) {
			if (exams.getJSONObject(i).getString("ExamId").equals(examId)) {
				return exams.getJSONObject(i);
			}
		}
		return null;
	}

	static JSONObject answers(JSONObject in) throws Exception {
		JSONObject answers = new JSONObject();
		JSONArray questions = in.optJSONArray("Questions");
		for (int i = 0; questions != null && i < questions.length(); i++) {
			answers.put(questions.getJSONObject(i).getString("Id"), questions.getJSONObject(i).optString("StudentAnswer"));
		}
		return answers;
	}

	static Object examReply(StandIn server, JSONArray exams, JSONObject in, boolean withKeys) throws Exception {
		String user = user(server, in);
		JSONObject exam = find(exams, in.optString("ExamId"));
		if (user == null || exam == null) {
			return StandIn.refuse("试卷不存在");
		}
		JSONObject submission = submissions.get(user + "/" + exam.get("ExamId"));
		if (withKeys && submission == null) {
			return StandIn.refuse("试卷尚未提交");
		}
		JSONObject reply = mark(exam, submission).put("ExamId", exam.get("ExamId")).put("Name", exam.get("Name"));
		JSONArray groups = exam.getJSONArray("QuestionGroups"), out = new JSONArray();
		for (int i = 0; i < groups.length(); i++) {
			JSONObject group = groups.getJSONObject(i);
			out.put(new JSONObject().put("Id", group.get("Id")).put("Name", group.get("Name")).put("Description", group.get("Description"))
					.put("Questions", questions(group.getJSONArray("Questions"), submission, withKeys)));
		}
		return StandIn.ok(reply.put("QuestionGroups", out));
	}

	/** Questions in the app's shape: ContentJson as text, the keys only when asked, the submission's answers. */
	static JSONArray questions(JSONArray questions, JSONObject submission, boolean withKeys) throws Exception {
		JSONArray out = new JSONArray();
		JSONObject answers = submission == null ? new JSONObject() : submission.getJSONObject("Answers");
		for (int i = 0; i < questions.length(); i++) {
			JSONObject q = questions.getJSONObject(i), content = new JSONObject(q.getJSONObject("Content").toString());
			if (!withKeys) {
				content.remove("AnswerId");
				content.remove("Answer");
			}
			String id = q.getString("Id");
			out.put(new JSONObject().put("Id", id).put("Score", q.get("Score")).put("Order", i + 1).put("TypeTemplate", q.get("TypeTemplate"))
					.put("ContentJson", content.toString())
					.put("Questions", q.has("Questions") ? questions(q.getJSONArray("Questions"), submission, withKeys) : null)
					.put("StudentAnswer", answers.has(id) ? new JSONObject().put("Value", answers.get(id)) : null));
		}
		return out;
	}

	/** Scores of one exam for one submission: single choices are marked from the keys, the rest waits for a teacher. */
	static JSONObject mark(JSONObject exam, JSONObject submission) throws Exception {
		double[] s = new double[5];
		JSONObject answers = submission == null ? new JSONObject() : submission.getJSONObject("Answers");
		JSONArray groups = exam.getJSONArray("QuestionGroups");
		for (int i = 0; i < groups.length(); i++) {
			tally(groups.getJSONObject(i).getJSONArray("Questions"), answers, s);
		}
		return new JSONObject().put("SubmitState", submission == null ? 0 : 2).put("SubmitTime", submission == null ? null : submission.get("SubmitTime"))
				.put("Score", s[0] + s[2]).put("ObjectiveScore", s[0]).put("SubjectiveScore", s[2]).put("TakenScore", s[1])
				.put("ObjectiveTakenScore", s[1]).put("SubjectiveTakenScore", 0);
	}

	/** Adds up: objective score, taken objective score, subjective score, single choices, right single choices. */
	static void tally(JSONArray questions, JSONObject answers, double[] s) throws Exception {
		for (int i = 0; i < questions.length(); i++) {
			JSONObject q = questions.getJSONObject(i);
			if (q.has("Questions")) {
				tally(q.getJSONArray("Questions"), answers, s);
			} else if (q.getInt("TypeTemplate") == 11) {
				boolean right = right(q, answers);
				s[0] += q.getDouble("Score");
				s[1] += right ? q.getDouble("Score") : 0;
				s[3]++;
				s[4] += right ? 1 : 0;
			} else {
				s[2] += q.getDouble("Score");
			}
		}
	}

	static boolean right(JSONObject q, JSONObject answers) throws Exception {
		return q.getJSONObject("Content").getString("AnswerId").equals(answers.optString(q.getString("Id")));
	}

	/** The wrong single choices, each with the reading text it belongs to. */
	static JSONArray wrong(JSONArray questions, JSONObject answers) throws Exception {
		JSONArray out = new JSONArray();
		for (int i = 0; i < questions.length(); i++) {
			JSONObject q = questions.getJSONObject(i);
			if (q.has("Questions")) {
				JSONArray subs = wrong(q.getJSONArray("Questions"), answers);
				if (subs.length() > 0) {
					out.put(new JSONObject(q.toString()).put("Questions", subs));
				}
			} else if (q.getInt("TypeTemplate") == 11 && !right(q, answers)) {
				out.put(q);
			}
		}
		return out;
	}

	static JSONObject errorGroup(JSONArray exams, String user, String groupId, JSONObject redo) throws Exception {
		JSONObject exam = groupId.startsWith(ERR) ? find(exams, groupId.substring(ERR.length())) : null;
		return user == null || exam == null ? null : errorGroup(exam, submissions.get(user + "/" + exam.get("ExamId")), redo);
	}

	/** The wrong answers of a marked exam; a redo is marked against the keys and comes back with them. */
	static JSONObject errorGroup(JSONObject exam, JSONObject submission, JSONObject redo) throws Exception {
		if (submission == null) {
			return null;
		}
		JSONArray wrong = new JSONArray(), groups = exam.getJSONArray("QuestionGroups");
		for (int i = 0; i < groups.length(); i++) {
			JSONArray qs = wrong(groups.getJSONObject(i).getJSONArray("Questions"), submission.getJSONObject("Answers"));
			for (int j = 0; j < qs.length(); j++) {
				wrong.put(qs.get(j));
			}
		}
		double[] s = new double[5];
		tally(wrong, redo == null ? new JSONObject() : redo, s);
		JSONObject redone = redo == null ? null : new JSONObject().put("Answers", redo);
		return wrong.length() == 0 ? null : new JSONObject().put("ErrorQuestionGroupId", ERR + exam.get("ExamId"))
				.put("Name", exam.get("Name") + " 错题").put("SubmitTime", submission.get("SubmitTime")).put("QuestionNum", (int) s[3])
				.put("RightAnswerNum", (int) s[4]).put("Questions", questions(wrong, redone, redo != null));
	}
}
