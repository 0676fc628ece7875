/*
 * Process-wide static state: screen metrics stored by the constructor, the chosen school, the
 * logged-in user, the current course and analysis, and the current forum selections. initData
 * restores the school from login preferences, the user from the local store, and then the college
 * URL and qyffId for that user. setSchoolType writes the school back only after
 * setApplicationContext has run. getStudyRecordAction builds one StudyRecordAction that forwards
 * every call to the ufs record managers.
 */
package elearning;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;

import java.util.List;

import config.Course;
import config.Resource;
import elearning.config.AppBuildConfig;
import elearning.constants.Constant;
import elearning.data.EventManager;
import elearning.entity.StudyRecordAction;
import elearning.entity.User;
import elearning.entity.UserManager;
import ufs.entity.DRecord;
import ufs.entity.DRecordManager;
import ufs.entity.StudentInfoManager;
import ufs.entity.URecordColl;
import ufs.entity.URecordCollManager;
import ufs.entity.URecordManager;
import ufs.entity.bbs.BBSCategoryUFS;
import ufs.entity.bbs.BBSForumUFS;

/**
 * 全局数据: 屏幕尺寸, 学校, 当前用户与当前课程
 */
public class App {

	public enum SchoolType {
		XNJD, SXSF, WHDX, DZKD, DZKD_HC, ZGDZ, XBGY, ZSDX, JLDX, JSKF, QSXT, HZSF
	}

	/**
	 * These stay 0 until the constructor runs, so getSize and getPxSize return 0 before then.
	 */
	public static int screenWidth;
	public static int screenHeight;
	public static float density;

	public static SchoolType schoolType = SchoolType.XNJD;
	public static String collegeUrl;
	/**
	 * Stays -1 unless initData finds a stored user.
	 */
	public static int qyffId = -1;
	public static User user;

	public static Resource eLearning;
	public static Course currentCourse;
	public static Resource currentaAnalysis;
	public static BBSCategoryUFS currentBBSCategoryUFS;
	public static BBSForumUFS.BBSTopicOverview currentBBSTopicOVUFS;

	private static Context applicationContext;
	private static StudyRecordAction studyRecordAction;

	/**
	 * Only writes the static fields; the instance itself carries no state.
	 */
	public App(DisplayMetrics dm) {
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		density = dm.density;
	}

	public static int getPxSize(int dp) {
		// Adding 0.5 before truncation rounds to nearest for non-negative values: 3 dp at density
		// 1.5 gives 4.5 + 0.5 = 5.0, so 5 px.
		return (int) (dp * density + 0.5f);
	}

	/** 按 480 像素宽的设计稿缩放 */
	public static int getSize(int size) {
		// Multiplies before dividing to keep precision in integer math: 100 on a 720-pixel screen
		// gives 72000 / 480 = 150.
		return size * screenWidth / 480;
	}

	/** 恢复上次选择的学校, 已登录的用户和企业用户id */
	public static void initData(Context context) {
		String school = getLoginPreferences(context).getString(Constant.LAST_SCHOOL, null);
		if (school != null) {
			// valueOf throws IllegalArgumentException if the stored name is not one of the
			// constants.
			schoolType = SchoolType.valueOf(school);
		}
		// When no user is stored, user stays null and collegeUrl and qyffId keep their current
		// values.
		user = getUserManager(context).getFromLocal();
		if (user != null) {
			collegeUrl = user.getStringInfo(User.KEY_COLLEGE_URL);
			qyffId = EventManager.getInstance(context).getQyffIdFromCache();
		}
	}

	public static void setApplicationContext(Context context) {
		applicationContext = context;
	}

	public static Context getApplicationContext() {
		return applicationContext;
	}

	public static void setSchoolType(SchoolType type) {
		schoolType = type;
		// Without an application context the change lives only in memory; commit writes the
		// preference synchronously.
		if (applicationContext != null) {
			getLoginPreferences(applicationContext).edit().putString(Constant.LAST_SCHOOL, type.name()).commit();
		}
	}

	public static void setUser(Context context, User u) {
		user = u;
	}

	public static UserManager getUserManager(Context context) {
		// Each call builds a new manager.
		return new StudentInfoManager(context);
	}

	public static boolean isLogout() {
		return user == null;
	}

	public static void clearCourseDate() {
		currentCourse = null;
		currentaAnalysis = null;
	}

	public static String getBaseURL() {
		return AppBuildConfig.URL_UFS;
	}

	private static SharedPreferences getLoginPreferences(Context context) {
		return context.getSharedPreferences(Constant.SP_LOGIN, Context.MODE_PRIVATE);
	}

	/** 学习记录由 ufs 的记录管理类完成 */
	public static StudyRecordAction getStudyRecordAction() {
		// Created on the first call and reused afterwards.
		if (studyRecordAction == null) {
			studyRecordAction = new StudyRecordAction() {
				public void createRecord(String courseWareType, String id, String title) {
					URecordManager.createURecord(courseWareType, id, title);
				}

				public void saveRecord(Context context) {
					URecordManager.saveURecord(context);
				}

				public boolean uploadRecords(Context context, String courseId) {
					return URecordManager.uploadURecords(context, courseId);
				}

				public boolean downloadRecords(Context context, String courseId) {
					return DRecordManager.downloadDRecords(context, courseId);
				}

				public List<DRecord> getDRecords(Context context, String courseId) {
					return DRecordManager.getDRecords(context, courseId);
				}

				public List<URecordColl> getURecordColls(Context context, String courseId) {
					return URecordCollManager.getURecordColls(context, courseId);
				}

				public int getURecordNum(Context context) {
					return URecordManager.getNeedUploadNum(context);
				}

				public int getStudyTime(Context context, String courseId, String type) {
					return DRecordManager.getStudyTimes(context, courseId, type);
				}

				// Same count as getURecordNum.
				public int getURecordCount(Context context) {
					return URecordManager.getNeedUploadNum(context);
				}
			};
		}
		return studyRecordAction;
	}
}
