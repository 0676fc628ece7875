/*
 * Stand-in for the course functions: teacher ratings and course estimates stored per user and course (a later
 * submission replaces the earlier one), the school survey (answered once per user), the e-book reader key and each
 * course's e-book list with small book files served beside it.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Functions {
	/** What was submitted, by "loginId/courseId": the teacher rating {Score, Comments} and the estimate's Param list. */
	public static final Map<String, JSONObject> ratings = new ConcurrentHashMap<String, JSONObject>();
	public static final Map<String, JSONArray> estimates = new ConcurrentHashMap<String, JSONArray>();
	/** Survey answers by login id: OptionId by QuestionId. */
	public static final Map<String, JSONObject> surveys = new ConcurrentHashMap<String, JSONObject>();

	static void register(final StandIn server) throws Exception {
		File dir = StandIn.dataDir();
		JSONObject data = new JSONObject(new String(Files.readAllBytes(new File(dir, "functions.json").toPath()), StandardCharsets.UTF_8));
		String ufs = "ufs.service.example/v3", base = data.getString("ebookBase");

		server.route(ufs + "/Course/CourseTeacherPJ", r -> {
			JSONObject in = r.json(), account = account(server, in);
			int score = in.optInt("Score");
			if (account == null) {
				return StandIn.refuse("登录已失效");
			} else if (score < 1 || score > 100 || in.optString("Comments").trim().isEmpty()) {
				return StandIn.refuse("评分须在1到100之间并填写评价");
			}
			ratings.put(account.getString("LoginId") + "/" + in.getString("CourseId"),
					new JSONObject().put("Score", score).put("Comments", in.getString("Comments")));
			return StandIn.ok(true);
		});

		JSONArray entries = data.getJSONArray("estimate");
		server.route(ufs + "/Course/GetCourseEstimate",
				r -> account(server, r.json()) == null ? StandIn.refuse("登录已失效") : StandIn.ok(new JSONObject().put("EstimateList", entries)));
		server.route(ufs + "/Course/CommitCourseEstimate", r -> {
			JSONObject in = r.json(), account = account(server, in);
			JSONArray param = in.optJSONArray("Param");
			if (account == null) {
				return StandIn.refuse("登录已失效");
			} else if (param == null || param.length() != entries.length()) {
				return StandIn.refuse("请完成全部评价项");
			}
			for (int i = 0; i < entries.length(); i++) {
				JSONObject entry = entries.getJSONObject(i), item = param.getJSONObject(i);
				int total = entry.getInt("TotalScore"), score = item.optInt("Score");
				if (!entry.getString("EntryId").equals(item.optString("Id")) || total > 0 && (score < 1 || score > total)) {
					return StandIn.refuse("评价项" + entry.getString("EntryId") + "无效");
				}
			}
			estimates.put(account.getString("LoginId") + "/" + in.getString("CourseId"), param);
			return StandIn.ok(true);
		});

		JSONObject schoolSurveys = data.getJSONObject("surveys");
		server.route("survey.service.example/User/GetSurveysContent", r -> {
			JSONObject account = account(server, r.json());
			JSONArray survey = account == null ? null : schoolSurveys.optJSONArray(account.getString("CollegeUrl"));
			return survey == null ? StandIn.refuse("暂无问卷") : StandIn.ok(survey);
		});
		server.route("survey.service.example/User/CommitSurveys", r -> {
			JSONObject in = r.json(), account = account(server, in);
			JSONArray survey = account == null ? null : schoolSurveys.optJSONArray(account.getString("CollegeUrl"));
			if (survey == null) {
				return StandIn.refuse("暂无问卷");
			} else if (surveys.containsKey(account.getString("LoginId"))) {
				return StandIn.refuse("问卷已提交");
			}
			JSONObject answers = new JSONObject();
			JSONArray list = in.optJSONArray("List");
			for (int i = 0; list != null && i < list.length(); i++) {
				JSONObject item = list.getJSONObject(i);
				answers.put(item.getString("QuestionId"), item.getJSONObject("Answer").getString("OptionId"));
			}
			for (int i = 0; i < survey.length(); i++) {
				JSONObject question = survey.getJSONObject(i);
				JSONArray options = question.getJSONArray("Options");
				boolean answered = false;
				for (int j = 0; j < options.length(); j++) {
					answered |= options.getJSONObject(j).getString("Id").equals(answers.optString(question.getString("Id")));
				}
				if (!answered) {
					return StandIn.refuse("第" + question.getInt("Id") + "题未作答");
				}
			}
			surveys.put(account.getString("LoginId"), answers);
			return StandIn.ok(true);
		});

		JSONObject keys = data.getJSONObject("cxKeys");
		server.route(ufs + "/Device/GetCXKey", r -> {
			String key = keys.optString(r.json().optString("BundleId"), null);
			return key == null ? StandIn.refuse("应用未授权") : StandIn.ok(new JSONObject().put("CXKey", key));
		});
		JSONObject ebooks = data.getJSONObject("ebooks");
		server.route(ufs + "/EBook/GetCXEBook", r -> {
			JSONObject in = r.json();
			if (account(server, in) == null) {
				return StandIn.refuse("登录已失效");
			}
			JSONArray books = ebooks.optJSONArray(in.optString("CourseId")), list = new JSONArray();
			for (int i = 0; books != null && i < books.length(); i++) {
				JSONObject book = new JSONObject(books.getJSONObject(i).toString());
				String file = (String) book.remove("File");
				if (file != null) {
					book.put("FileUrl", base + "/" + file).put("CoverImgUrl", base + "/" + book.getString("SSId") + ".png");
				}
				list.put(book);
			}
			return StandIn.ok(list);
		});
		for (File file : new File(dir, "ebooks").listFiles()) {
			server.route(base.substring("http://".length()) + "/" + file.getName(), r -> Files.readAllBytes(file.toPath()));
		}
	}

	/** The account that was given the request's SessionKey at login, or null. */
	static JSONObject account(StandIn server, JSONObject in) throws Exception {
		JSONArray accounts = server.seedArray("accounts");
		for (int i = 0; i < accounts.length(); i++) {
			if (accounts.getJSONObject(i).optString("SessionKey", "-").equals(in.optString("SessionKey"))) {
				return accounts.getJSONObject(i);
			}
		}
		return null;
	}
}
