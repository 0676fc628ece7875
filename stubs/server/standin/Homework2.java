/*
 * Stand-in for the homework servers of DZKD and XNJD (college server, student id and sid in the query), QSXT exercises
 * and QMKS exams and XBGY exercise sets and chapter tests (UFS), and WHDX (college service): the homework of each course
 * from homework2.json, each user's submissions stored and marked from the stored keys, the state reported back in each
 * family's shapes.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Homework2 {
	static final String UFS = "ufs.service.example/v3", COLLEGE = "college.example", WHDX = "service.example/v2/Homework/";
	/** Submissions by "login id/family/homework id": the answers by question and what marking made of them. */
	public static final Map<String, JSONObject> submissions = new ConcurrentHashMap<String, JSONObject>();
	/** QMKS exams a user has opened but not handed in: the time they were opened. */
	static final Map<String, Long> started = new ConcurrentHashMap<String, Long>();
	static StandIn server;
	static JSONObject data;

	static void register(StandIn standIn) throws Exception {
		server = standIn;
		data = read("homework2.json");
		dzkd();
		xnjd();
		qsxt();
		whdx(read("courses.json").getJSONObject("courses"));
		xbgy();
	}

	static JSONObject read(String name) throws Exception {
		return new JSONObject(new String(Files.readAllBytes(new File(StandIn.dataDir(), name).toPath()), StandardCharsets.UTF_8));
	}

	/** The login id of the account whose field holds the value, or null. */
	static String user(String field, String value) throws Exception {
		JSONArray accounts = server.seedArray("accounts");
		for (int i = 0; value != null && i < accounts.length(); i++) {
			if (value.equals(accounts.getJSONObject(i).optString(field, null))) {
				return accounts.getJSONObject(i).getString("LoginId");
			}
		}
		return null;
	}

	/** The college servers' check: the student id and the session key it was given, both in the query. */
	static String student(StandIn.Request r) throws Exception {
		String user = user("SessionKey", r.params.get("sid"));
		return user != null && user.equals(r.params.get("studentId")) ? user : null;
	}

	static List<JSONObject> list(JSONArray array) throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(array.getJSONObject(i));
		}
		return list;
	}

	/** The homework with the given id in any course of the family. */
	static JSONObject find(JSONObject family, String list, String idKey, String id) throws Exception {
		for (String course : names(family)) {
			Object courseData = family.get(course);
			JSONArray items = list == null ? (JSONArray) courseData : ((JSONObject) courseData).getJSONArray(list);
			for (JSONObject item : list(items)) {
				if (item.getString(idKey).equals(id)) {
					return item;
				}
			}
		}
		return null;
	}

	static List<String> names(JSONObject object) {
		List<String> names = new ArrayList<String>();
		for (Iterator<String> keys = object == null ? null : object.keys(); keys != null && keys.hasNext();) {
			names.add(keys.next());
		}
		return names;
	}

	static JSONObject copy(JSONObject from) throws Exception {
		return new JSONObject(from.toString());
	}

	static JSONObject submission(String user, String family, String id) {
		return submissions.get(user + "/" + family + "/" + id);
	}

	static String date(long time) {
		return time == 0 ? "" : "/Date(" + time + ")/";
	}

	/** A choice answer against its key, whatever the separators: "A,C", "A|C", "A C" and "CA" all name the same set. */
	static boolean same(String answer, String key) {
		char[] a = answer.replaceAll("[^A-Z0-9]", "").toCharArray(), k = key.replaceAll("[^A-Z0-9]", "").toCharArray();
		Arrays.sort(a);
		Arrays.sort(k);
		return a.length > 0 && Arrays.equals(a, k);
	}

	// DZKD: exams with single (3) and multi (4) items, the chosen labels posted as a form, the score kept per user.

	static void dzkd() throws Exception {
		JSONObject dzkd = data.getJSONObject("dzkd");
		server.route(COLLEGE + "/exam/Exam_getExamInfos.action", r -> {
			String user = student(r);
			JSONArray exams = new JSONArray();
			for (JSONObject exam : list(dzkd.optJSONArray(r.params.get("courseId")))) {
				JSONObject done = submission(user, "dzkd", exam.getString("examId"));
				exams.put(copy(exam).put("items", null).put("finalScore", done == null ? 0 : done.get("score")));
			}
			return user == null ? expired() : new JSONObject().put("data", exams);
		});
		server.route(COLLEGE + "/exam/Exam_getExamItems.action", r -> {
			JSONObject exam = find(dzkd, null, "examId", r.params.get("examId"));
			if (student(r) == null || exam == null || "locked".equals(exam.getString("lessonStatus"))) {
				return new JSONObject().put("status", "error").put("info", "测验未开放");
			}
			return new JSONObject().put("data", exam.getJSONArray("items"));
		});
		server.route(COLLEGE + "/exam/Exam_saveScore.action", r -> {
			String user = student(r);
			JSONObject exam = find(dzkd, null, "examId", r.params.get("examId"));
			if (user == null || exam == null) {
				return expired();
			}
			// a multi item sends one pair per chosen label under the same name
			Map<String, String> chosen = new HashMap<String, String>();
			for (String pair : r.body.split("&")) {
				String[] kv = pair.split("=", 2);
				chosen.merge(kv[0], kv.length > 1 ? kv[1] : "", String::concat);
			}
			int score = 0;
			for (JSONObject item : list(exam.getJSONArray("items"))) {
				score += same(chosen.getOrDefault(item.getString("key_list"), ""), item.getString("key")) ? item.getInt("score") : 0;
			}
			submissions.put(user + "/dzkd/" + exam.get("examId"), new JSONObject().put("answers", new JSONObject(chosen)).put("score", score));
			return new JSONObject().put("data", new JSONObject().put("finalScore", score));
		});
	}

	static JSONObject expired() throws Exception {
		return new JSONObject().put("status", "error").put("info", "登录已过期，请重新登录");
	}

	// XNJD: JSON arrays of homework; the content holds the exercises still to be done, "completed" once every objective
	// one is answered; the history holds them all with the keys.

	static final String[] XNJD_LISTS = { null, "exerciseThemeSingleToJsonList", "exerciseThemeMultiToJsonList",
			"exerciseThemeYornToJsonList", "exerciseThemeQandaToJsonList", "exerciseThemeComprehToJsonList" };
	static final int QANDA = 4;

	static void xnjd() throws Exception {
		JSONObject xnjd = data.getJSONObject("xnjd");
		String base = COLLEGE + "/homework/Homework_";
		server.route(base + "getHomeworkList.action", r -> {
			JSONArray list = new JSONArray();
			for (JSONObject homework : list(xnjd.optJSONArray(r.params.get("courseId")))) {
				int objective = 0, score = 0;
				for (JSONObject exercise : list(homework.getJSONArray("exercises"))) {
					objective += exercise.getInt("exerciseTypeId") == QANDA ? 0 : 1;
					for (JSONObject sub : list(exercise.optJSONArray("exerciseThemeComprehSubToJson"))) {
						score += sub.getInt("subScore");
					}
					score += exercise.optInt("score");
				}
				list.put(new JSONObject().put("id", homework.get("id")).put("courseId", r.params.get("courseId")).put("kgtNum", objective)
						.put("totalNum", homework.getJSONArray("exercises").length()).put("setNum", homework.get("setNum"))
						.put("totalScore", score).put("memo", homework.get("memo")).put("type", homework.get("type"))
						.put("term", homework.get("term")));
			}
			return student(r) == null ? expired() : list;
		});
		server.route(base + "getHomework.action", r -> xnjdHomework(xnjd, r, false));
		server.route(base + "getHomeworkHistory.action", r -> xnjdHomework(xnjd, r, true));
		server.route(base + "saveHomework.action", r -> {
			String user = student(r);
			JSONObject homework = find(xnjd, null, "id", r.params.get("homeworkId"));
			if (user == null || homework == null) {
				return expired();
			}
			JSONObject done = submissions.computeIfAbsent(user + "/xnjd/" + homework.get("id"), k -> new JSONObject());
			for (JSONObject exercise : list(homework.getJSONArray("exercises"))) {
				String answer = r.params.get("answer_" + exercise.getString("exerciseId"));
				if (answer != null) {
					done.put(exercise.getString("exerciseId"), answer);
				}
			}
			return new JSONObject().put("status", "success").put("info", "提交成功");
		});
	}

	static Object xnjdHomework(JSONObject xnjd, StandIn.Request r, boolean history) throws Exception {
		String user = student(r);
		JSONObject homework = find(xnjd, null, "id", r.params.get("homeworkId"));
		if (user == null || homework == null) {
			return expired();
		}
		JSONObject done = submission(user, "xnjd", homework.getString("id"));
		done = done == null ? new JSONObject() : done;
		JSONObject out = new JSONObject().put("id", homework.get("id")).put("name", homework.get("name"))
				.put("repeatType", homework.get("repeatType")).put("courseUrl", "http://college.example/course/" + r.params.get("courseId"));
		List<String> ids = new ArrayList<String>(), types = new ArrayList<String>();
		boolean completed = true;
		for (JSONObject exercise : list(homework.getJSONArray("exercises"))) {
			String id = exercise.getString("exerciseId");
			int type = exercise.getInt("exerciseTypeId");
			completed &= type == QANDA || done.has(id);
			if (!history && done.has(id)) {
				continue;
			}
			JSONObject shown = copy(exercise).put("selectedAnswer", done.optString(id));
			List<JSONObject> subs = list(shown.optJSONArray("exerciseThemeComprehSubToJson"));
			for (JSONObject sub : subs) {
				sub.put("selectedAnswer", "");
				// a comprehension answer is "order_label|order_label"
				for (String a : done.optString(id).split("\\|")) {
					if (a.startsWith((subs.indexOf(sub) + 1) + "_")) {
						sub.put("selectedAnswer", a.substring(a.indexOf('_') + 1));
					}
				}
				if (!history) {
					sub.remove("correctAnswer");
					sub.remove("referenceAnswer");
				}
			}
			if (!history) {
				shown.remove("correctAnswer");
				shown.remove("referenceAnswer");
			}
			ids.add(id);
			types.add(String.valueOf(type));
			if (!out.has(XNJD_LISTS[type])) {
				out.put(XNJD_LISTS[type], new JSONArray());
			}
			out.getJSONArray(XNJD_LISTS[type]).put(shown);
		}
		if (completed && !history) {
			return new JSONObject().put("status", "completed").put("info", "作业已完成");
		}
		return new JSONArray().put(out.put("exNum", ids.size()).put("includeExercise", String.join(",", ids))
				.put("allType", String.join(",", types)));
	}

	// QSXT (UFS): exercises paged by PageIndex and PageSize and marked on every upload; QMKS exams not started (-1),
	// opened but not handed in (0), awaiting marking (1) when they hold a question-and-answer item, else marked (2).

	static void qsxt() throws Exception {
		JSONObject qsxt = data.getJSONObject("qsxt");
		server.route(UFS + "/Exercise/GetExerciseList", r -> {
			JSONObject in = r.json();
			String user = user("SessionKey", in.optString("SessionKey"));
			JSONObject course = qsxt.optJSONObject(in.optString("CourseId"));
			List<JSONObject> all = list(course == null ? null : course.getJSONArray("exercises"));
			int size = in.optInt("PageSize", 10), from = Math.min(all.size(), in.optInt("PageIndex") * size);
			JSONArray page = new JSONArray();
			for (JSONObject exercise : all.subList(from, Math.min(all.size(), from + size))) {
				JSONObject done = submission(user, "qsxt", exercise.getString("ExerciseId"));
				page.put(new JSONObject().put("ExerciseId", exercise.get("ExerciseId")).put("ExerciseName", exercise.get("ExerciseName"))
						.put("TotalScore", mark(exercise, null)[0]).put("StudentScore", done == null ? 0 : done.get("Score"))
						.put("SubmitTime", done == null ? "" : done.get("SubmitTime")));
			}
			return user == null ? StandIn.refuse("登录已失效") : StandIn.ok(page);
		});
		server.route(UFS + "/Exercise/GetExerciseDetail", r -> {
			JSONObject in = r.json();
			String user = user("SessionKey", in.optString("SessionKey"));
			JSONObject exercise = find(qsxt, "exercises", "ExerciseId", in.optString("ExerciseId"));
			if (user == null || exercise == null) {
				return StandIn.refuse("练习不存在");
			}
			JSONObject done = submission(user, "qsxt", exercise.getString("ExerciseId"));
			return StandIn.ok(new JSONObject().put("Id", exercise.get("ExerciseId")).put("Name", exercise.get("ExerciseName"))
					.put("LatestScore", done == null ? "" : done.get("Score")).put("IsTestFinished", done != null)
					.put("QuestionGroups", groups(exercise, done, done != null)));
		});
		server.route(UFS + "/Exercise/UploadExerciseAnswers", r -> {
			JSONObject in = r.json();
			String user = user("SessionKey", in.optString("SessionKey"));
			JSONObject exercise = find(qsxt, "exercises", "ExerciseId", in.optString("ExerciseId"));
			if (user == null || exercise == null) {
				return StandIn.refuse("练习不存在");
			}
			JSONObject done = submissions.computeIfAbsent(user + "/qsxt/" + exercise.get("ExerciseId"), k -> new JSONObject());
			done.put("Answers", answers(in, done.optJSONObject("Answers") == null ? new JSONObject() : done.getJSONObject("Answers")));
			done.put("Score", mark(exercise, done)[1]).put("SubmitTime", date(System.currentTimeMillis()));
			return StandIn.ok(null);
		});
		server.route(UFS + "/Exam/GetExamList", r -> {
			JSONObject in = r.json();
			String user = user("SessionKey", in.optString("SessionKey"));
			JSONObject course = qsxt.optJSONObject(in.optString("CourseId"));
			JSONArray list = new JSONArray();
			for (JSONObject exam : list(course == null ? null : course.getJSONArray("exams"))) {
				JSONObject done = submission(user, "qmks", exam.getString("ExamId"));
				Long opened = started.get(user + "/" + exam.get("ExamId"));
				list.put(new JSONObject().put("ExamId", exam.get("ExamId")).put("ExamName", exam.get("ExamName"))
						.put("Duration", exam.get("Duration")).put("TotalScore", mark(exam, null)[0])
						.put("Status", done != null ? done.get("Status") : opened != null ? 0 : -1)
						.put("StudentScore", done == null ? 0 : done.get("Score")).put("TimeSpend", done == null ? 0 : done.get("TimeSpend"))
						.put("SubmitTime", done == null ? "" : done.get("SubmitTime")));
			}
			return user == null ? StandIn.refuse("登录已失效") : StandIn.ok(list);
		});
		server.route(UFS + "/Exam/GetExamDetail", r -> {
			JSONObject in = r.json();
			String user = user("SessionKey", in.optString("SessionKey"));
			JSONObject exam = find(qsxt, "exams", "ExamId", in.optString("ExamId"));
			if (user == null || exam == null) {
				return StandIn.refuse("试卷不存在");
			}
			started.putIfAbsent(user + "/" + exam.get("ExamId"), System.currentTimeMillis());
			return StandIn.ok(new JSONObject().put("Id", exam.get("ExamId")).put("Name", exam.get("ExamName"))
					.put("QuestionGroups", groups(exam, submission(user, "qmks", exam.getString("ExamId")), false)));
		});
		server.route(UFS + "/Exam/UploadExamAnswers", r -> {
			JSONObject in = r.json();
			String user = user("SessionKey", in.optString("SessionKey"));
			JSONObject exam = find(qsxt, "exams", "ExamId", in.optString("ExamId"));
			if (user == null || exam == null) {
				return StandIn.refuse("试卷不存在");
			}
			if (submission(user, "qmks", exam.getString("ExamId")) != null) {
				return StandIn.refuse("试卷已提交");
			}
			JSONObject done = new JSONObject().put("Answers", answers(in, new JSONObject())).put("Operation", in.opt("Operation"));
			double[] score = mark(exam, done);
			long now = System.currentTimeMillis(), opened = started.getOrDefault(user + "/" + exam.get("ExamId"), now);
			// the time spent (in seconds) runs from the exam's first opening
			done.put("Score", score[1]).put("Status", score[2] > 0 ? 1 : 2).put("SubmitTime", date(now)).put("TimeSpend", (now - opened) / 1000);
			submissions.put(user + "/qmks/" + exam.get("ExamId"), done);
			return StandIn.ok(null);
		});
	}

	static JSONObject answers(JSONObject in, JSONObject into) throws Exception {
		for (JSONObject q : list(in.optJSONArray("Questions"))) {
			into.put(q.getString("Id"), q.optString("StudentAnswer"));
		}
		return into;
	}

	/** The questions of a QSXT paper with the user's answers and marks, and the keys when they may be shown. */
	static JSONArray groups(JSONObject paper, JSONObject done, boolean keys) throws Exception {
		JSONArray groups = copy(paper).getJSONArray("QuestionGroups");
		JSONObject answers = done == null ? new JSONObject() : done.getJSONObject("Answers");
		for (JSONObject group : list(groups)) {
			for (JSONObject q : list(group.getJSONArray("Questions"))) {
				List<JSONObject> all = list(q.optJSONArray("SubQuestions"));
				all.add(q);
				for (JSONObject one : all) {
					String answer = answers.optString(one.getString("QuestionId"));
					one.put("StudentAnswer", answer).put("StudentAnswerId", "")
							.put("StudentScore", !group.getString("Type").equals("问答题") && same(answer, one.optString("Answer")) ? one.get("Score") : 0);
					if (!keys) {
						one.remove("Answer");
					}
				}
			}
		}
		return groups;
	}

	/** Total score, the score of the answers (choices marked from the keys) and the score still to be marked by hand. */
	static double[] mark(JSONObject paper, JSONObject done) throws Exception {
		double[] s = new double[3];
		JSONObject answers = done == null ? new JSONObject() : done.getJSONObject("Answers");
		for (JSONObject group : list(paper.getJSONArray("QuestionGroups"))) {
			for (JSONObject q : list(group.getJSONArray("Questions"))) {
				List<JSONObject> all = list(q.optJSONArray("SubQuestions"));
				all.add(q);
				for (JSONObject one : all) {
					String answer = answers.optString(one.getString("QuestionId"));
					s[0] += one.getDouble("Score");
					if (group.getString("Type").equals("问答题")) {
						s[2] += answer.isEmpty() ? 0 : one.getDouble("Score");
					} else if (same(answer, one.optString("Answer"))) {
						s[1] += one.getDouble("Score");
					}
				}
			}
		}
		return s;
	}

	// WHDX: essay homework by task batch, handed in once (State 2: done, reference answers shown); the teacher's
	// appraisal comes with the seed.

	static void whdx(JSONObject courses) throws Exception {
		JSONObject whdx = data.getJSONObject("whdx");
		for (String course : names(whdx)) {
			for (JSONObject batch : list(whdx.getJSONArray(course))) {
				JSONObject appraised = batch.optJSONObject("Appraised");
				for (String user : names(appraised)) {
					submissions.put(user + "/whdx/" + batch.get("TaskBatch"), copy(appraised.getJSONObject(user)).put("SubmitTime", date(1758000000000L)));
				}
			}
		}
		server.route(WHDX + "GetExamList", r -> {
			JSONObject in = r.json();
			String user = user("SessionKey", in.optString("SessionKey"));
			JSONArray list = new JSONArray();
			for (JSONObject batch : list(whdx.optJSONArray(in.optString("CourseId")))) {
				JSONObject done = submission(user, "whdx", batch.getString("TaskBatch"));
				list.put(copy(batch).put("Questions", null).put("Appraised", null)
						.put("CourseName", courses.getJSONObject(in.getString("CourseId")).get("CourseName")).put("State", done == null ? 0 : 2)
						.put("QuestionNum", batch.getJSONArray("Questions").length())
						.put("CompleteNum", done == null ? 0 : done.getJSONObject("Answers").length())
						.put("TakenScore", done == null ? "" : done.opt("TakenScore")).put("SubmitTime", done == null ? "" : done.get("SubmitTime"))
						.put("AppraiseText", done == null ? "" : done.optString("AppraiseText")).put("AppraiseTime", done == null ? "" : done.opt("AppraiseTime")));
			}
			return user == null ? StandIn.refuse("登录已失效") : StandIn.ok(list);
		});
		server.route(WHDX + "GetExamDetail", r -> {
			JSONObject in = r.json();
			String user = user("SessionKey", in.optString("SessionKey"));
			JSONObject batch = find(whdx, null, "TaskBatch", in.optString("TaskBatch"));
			if (user == null || batch == null) {
				return StandIn.refuse("作业不存在");
			}
			JSONObject done = submission(user, "whdx", batch.getString("TaskBatch"));
			JSONArray questions = new JSONArray();
			for (JSONObject q : list(batch.getJSONArray("Questions"))) {
				questions.put(copy(q).put("StudentAnswer", done == null ? "" : done.getJSONObject("Answers").optString(q.getString("Sequence")))
						.put("ReferenceAnswer", done == null ? "" : q.get("ReferenceAnswer")));
			}
			return StandIn.ok(questions);
		});
		server.route(WHDX + "UploadExamAnswers", r -> {
			JSONObject in = r.json();
			String user = user("SessionKey", in.optString("SessionKey"));
			JSONObject batch = find(whdx, null, "TaskBatch", in.optString("TaskBatch"));
			if (user == null || batch == null || submission(user, "whdx", batch.getString("TaskBatch")) != null) {
				return StandIn.refuse("作业不能提交");
			}
			JSONObject answers = new JSONObject();
			for (JSONObject a : list(in.optJSONArray("StudentAnswers"))) {
				if (!a.optString("Answer").isEmpty()) {
					answers.put(a.getString("Sequence"), a.getString("Answer"));
				}
			}
			submissions.put(user + "/whdx/" + batch.get("TaskBatch"), new JSONObject().put("Answers", answers)
					.put("SubmitTime", date(System.currentTimeMillis())));
			return StandIn.ok(null);
		});
	}

	// XBGY: exercise sets (XTJ) listed with the UFS session, their answers kept as handed in; chapter tests (ZJCS)
	// by student number, marked from the keys, awaiting marking (status 1) while an essay answer waits, else marked (2).

	static void xbgy() throws Exception {
		JSONObject xbgy = data.getJSONObject("xbgy");
		server.route(UFS + "/XBGY/GetExerciseList", r -> {
			JSONObject in = r.json();
			JSONObject course = xbgy.optJSONObject(in.optString("CourseId"));
			JSONArray list = new JSONArray();
			for (JSONObject set : list(course == null ? null : course.getJSONArray("exercises"))) {
				list.put(new JSONObject().put("ExerciseId", set.get("Id")).put("ExerciseName", set.get("Name")));
			}
			return user("SessionKey", in.optString("SessionKey")) == null ? StandIn.refuse("登录已失效") : StandIn.ok(list);
		});
		server.route(UFS + "/XBGY/GetExerciseDetail", r -> {
			JSONObject in = r.json();
			JSONObject set = find(xbgy, "exercises", "Id", in.optString("ExerciseId"));
			return user("SessionKey", in.optString("SessionKey")) == null || set == null ? StandIn.refuse("习题集不存在") : StandIn.ok(set);
		});
		server.route(UFS + "/XBGY/GetExamList", r -> {
			JSONObject in = r.json();
			String user = user("LoginId", in.optString("StudentName"));
			JSONObject course = xbgy.optJSONObject(in.optString("CourseId"));
			JSONArray list = new JSONArray();
			for (JSONObject quiz : list(course == null ? null : course.getJSONArray("quizzes"))) {
				JSONObject done = submission(user, "zjcs", quiz.getString("quizId"));
				list.put(copy(quiz).put("questionInfos", null).put("totalScore", (int) quizMark(quiz, null)[0])
						.put("studentScore", done == null ? "" : done.get("studentScore")).put("status", done == null ? 0 : done.get("status"))
						.put("updatedTime", done == null ? 0 : done.get("updatedTime")));
			}
			return new JSONObject().put("data", user == null ? null : list);
		});
		server.route(UFS + "/XBGY/GetExamDetail", r -> {
			JSONObject in = r.json();
			String user = user("LoginId", in.optString("StudentName"));
			JSONObject quiz = find(xbgy, "quizzes", "quizId", in.optString("QuizId"));
			if (user == null || quiz == null) {
				return new JSONObject().put("status", "error").put("message", "测试不存在");
			}
			JSONObject done = submission(user, "zjcs", quiz.getString("quizId")), out = copy(quiz);
			JSONObject answers = done == null ? new JSONObject() : done.getJSONObject("answers");
			List<JSONObject> all = list(out.getJSONArray("questionInfos"));
			for (int i = 0; i < all.size(); i++) {
				JSONObject q = all.get(i);
				all.addAll(list(q.optJSONArray("subQuestionInfos")));
				String answer = answers.optString(q.getString("quizQuestionId"));
				q.put("studentAnswer", answer).put("studentAnswerId", "")
						.put("studentScore", q.getInt("questionType") != 3 && same(answer, q.optString("questionAnswer")) ? q.get("questionScore") : 0);
			}
			return new JSONObject().put("data", out.put("updatedTime", done == null ? 0 : done.get("updatedTime")));
		});
		server.route(UFS + "/XBGY/UploadExamAnswers", r -> {
			JSONObject in = r.json();
			String user = user("LoginId", in.optString("StudentName"));
			JSONObject set = find(xbgy, "exercises", "Id", in.optString("QuizId")), quiz = find(xbgy, "quizzes", "quizId", in.optString("QuizId"));
			if (user == null || set == null && quiz == null) {
				return StandIn.refuse("测试不存在");
			}
			JSONObject answers = new JSONObject();
			for (JSONObject a : list(in.optJSONArray("StudentAnswers"))) {
				answers.put(a.getString("quizQuestionId"), a.optString("studentAnswer"));
			}
			// an exercise set's answers are kept as sent (a gap-filling one as Value: [{SubId, studentAnswer}])
			JSONObject done = new JSONObject().put("answers", quiz == null ? in.optJSONArray("StudentAnswers") : answers)
					.put("updatedTime", System.currentTimeMillis());
			if (quiz != null) {
				double[] score = quizMark(quiz, answers);
				done.put("studentScore", String.valueOf((int) score[1])).put("status", score[2] > 0 ? 1 : 2);
			}
			submissions.put(user + (quiz != null ? "/zjcs/" : "/xtj/") + in.getString("QuizId"), done);
			return StandIn.ok(done.optString("studentScore"));
		});
	}

	/** Total score, the score of the answers and the score of essay answers still to be marked. */
	static double[] quizMark(JSONObject quiz, JSONObject answers) throws Exception {
		double[] s = new double[3];
		List<JSONObject> all = list(quiz.getJSONArray("questionInfos"));
		for (int i = 0; i < all.size(); i++) {
			JSONObject q = all.get(i);
			all.addAll(list(q.optJSONArray("subQuestionInfos")));
			String answer = answers == null ? "" : answers.optString(q.getString("quizQuestionId"));
			s[0] += q.getDouble("questionScore");
			if (q.getInt("questionType") == 3) {
				s[2] += answer.isEmpty() ? 0 : q.getDouble("questionScore");
			} else if (same(answer, q.optString("questionAnswer"))) {
				s[1] += q.getDouble("questionScore");
			}
		}
		return s;
	}
}
