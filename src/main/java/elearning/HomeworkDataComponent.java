/*
 * Turns one HomeworkType into the objects a homework screen needs for one course: the list
 * manager, the content, answer and cache managers for a homework, the row view, and the host used
 * to complete image addresses. Every manager gets the activity and courseId given to the
 * constructor, and the per-homework managers also get the homework id. The list manager and the
 * html host action are built on first request and then reused; the other managers and the view are
 * new on each call. Several types share one class, so a change to a shared manager affects each
 * type that maps to it.
 */
package elearning;

import elearning.config.AppBuildConfig;
import elearning.conn.QingShuHelperUrlHelper;
import elearning.connection.RequestUrl;
import elearning.data.HtmlReloverAction;
import elearning.entity.BaseHomeworkAnswerManager;
import elearning.entity.BaseHomeworkCacheManager;
import elearning.entity.BaseHomeworkContentManager;
import elearning.entity.BaseHomeworkManager;
import elearning.entity.DZKD_HomeworkCacheManager;
import elearning.entity.DZKD_HomeworkContentManager;
import elearning.entity.DZKD_HomeworkManager;
import elearning.entity.QSXT_HomeworkCacheManager;
import elearning.entity.QSXT_HomeworkContentManager;
import elearning.entity.QSXT_HomeworkManager;
import elearning.entity.QSXT_QMKS_HomeworkContentManager;
import elearning.entity.QSXT_QMKS_HomeworkManager;
import elearning.entity.QSXT_QMKS__HomeworkCacheManager;
import elearning.entity.WHDX_HomeworkCacheManager;
import elearning.entity.WHDX_HomeworkContentManager;
import elearning.entity.WHDX_HomeworkManager;
import elearning.entity.XBGY_XTJ_HomeworkContentManager;
import elearning.entity.XBGY_XTJ_HomeworkManager;
import elearning.entity.XBGY_ZJCS_HomeworkCacheManager;
import elearning.entity.XBGY_ZJCS_HomeworkContentManager;
import elearning.entity.XBGY_ZJCS_HomeworkManager;
import elearning.entity.XNJD_HomeworkAnswerManager;
import elearning.entity.XNJD_HomeworkCacheManager;
import elearning.entity.XNJD_HomeworkContentManager;
import elearning.entity.XNJD_HomeworkManager;
import elearning.entity.ZGDZ_HomeworkAnswerManager;
import elearning.entity.ZGDZ_HomeworkContentManager;
import elearning.entity.ZGDZ_JDZY_HomeworkCacheManager;
import elearning.entity.ZGDZ_JDZY_HomeworkManager;
import elearning.entity.ZGDZ_ZHCS_HomeworkCacheManager;
import elearning.entity.ZGDZ_ZHCS_HomeworkManager;
import elearning.entity.ZSDX_KCZY_HomeworkCacheManager;
import elearning.entity.ZSDX_KCZY_HomeworkContentManager;
import elearning.entity.ZSDX_KCZY_HomeworkManager;
import elearning.entity.ZSDX_WJDC_HomeworkCacheManager;
import elearning.entity.ZSDX_WJDC_HomeworkContentManager;
import elearning.entity.ZSDX_WJDC_HomeworkManager;
import elearning.entity.ZSDX_ZJLX_HomeworkCacheManager;
import elearning.entity.ZSDX_ZJLX_HomeworkContentManager;
import elearning.entity.ZSDX_ZJLX_HomeworkManager;
import elearning.entity.err.QSERR_EN_HomeworkManager;
import elearning.entity.err.QSERR_HomeworkCacheManager;
import elearning.entity.err.QSERR_HomeworkContentManager;
import elearning.entity.err.QSERR_PC_HomeworkManager;
import elearning.entity.sim.QSSIM_EN_HomeworkManager;
import elearning.entity.sim.QSSIM_HomeworkAnswerManager;
import elearning.entity.sim.QSSIM_HomeworkCacheManager;
import elearning.entity.sim.QSSIM_HomeworkContentManager;
import elearning.entity.sim.QSSIM_PC_HomeworkManager;
import elearning.http.UrlHelper;
import elearning.view.page.BaseHomeworkListPage;
import elearning.view.page.component.BaseHomeworkView;
import elearning.view.page.component.DZKD_HomeworkView;
import elearning.view.page.component.NormalHomeworkView;
import elearning.view.page.component.WHDX_HomeworkView;
import elearning.view.page.component.XNJD_HomeworkView;
import elearning.view.page.component.ZGDZ_JDZY_HomeworkView;
import elearning.view.page.component.ZSDX_HomeworkView;

/**
 * The managers, row view and html host of one homework family of one course (courseId is null for
 * the QingShu helper lists).
 */
public class HomeworkDataComponent {

	/**
	 * Public, so callers may read or reassign it. The cached list manager keeps the class chosen
	 * when it was first built, while the html host is worked out from the current value on every
	 * getHost call.
	 */
	public HomeworkTypeFactory.HomeworkType homeworkType;

	private CustomActivity activity;
	private String courseId;
	/**
	 * Filled lazily and then reused, so repeated calls return the same manager and whatever state
	 * it holds.
	 */
	private BaseHomeworkManager homeworkManager;
	private HtmlReloverAction htmlReloverAction;

	/**
	 * courseId is handed unchanged to every manager, including when it is null.
	 */
	public HomeworkDataComponent(CustomActivity activity, HomeworkTypeFactory.HomeworkType homeworkType,
			String courseId) {
		this.activity = activity;
		this.homeworkType = homeworkType;
		this.courseId = courseId;
	}

	public HomeworkTypeFactory.HomeworkType getHomeworkType() {
		return homeworkType;
	}

	public BaseHomeworkManager getHomeworkManager() {
		// The switch lists all sixteen HomeworkType values, so once this block has run the field
		// holds a manager, and later calls return that same instance. For example, two calls for
		// QSXT give one QSXT_HomeworkManager. A null homeworkType makes the switch throw
		// NullPointerException.
		if (homeworkManager == null) {
			switch (homeworkType) {
			case DZKD:
				homeworkManager = new DZKD_HomeworkManager(activity, courseId);
				break;
			case QSXT:
				homeworkManager = new QSXT_HomeworkManager(activity, courseId);
				break;
			case QSXT_QMKS:
				homeworkManager = new QSXT_QMKS_HomeworkManager(activity, courseId);
				break;
			case WHDX:
				homeworkManager = new WHDX_HomeworkManager(activity, courseId);
				break;
			case XBGY_XTJ:
				homeworkManager = new XBGY_XTJ_HomeworkManager(activity, courseId);
				break;
			case XBGY_ZJCS:
				homeworkManager = new XBGY_ZJCS_HomeworkManager(activity, courseId);
				break;
			case XNJD:
				homeworkManager = new XNJD_HomeworkManager(activity, courseId);
				break;
			case ZGDZ_JDZY:
				homeworkManager = new ZGDZ_JDZY_HomeworkManager(activity, courseId);
				break;
			case ZGDZ_ZHCS:
				homeworkManager = new ZGDZ_ZHCS_HomeworkManager(activity, courseId);
				break;
			case ZSDX_KCZY:
				homeworkManager = new ZSDX_KCZY_HomeworkManager(activity, courseId);
				break;
			case ZSDX_ZJLX:
				homeworkManager = new ZSDX_ZJLX_HomeworkManager(activity, courseId);
				break;
			case ZSDX_WJDC:
				homeworkManager = new ZSDX_WJDC_HomeworkManager(activity, courseId);
				break;
			case QSSIM_EN:
				homeworkManager = new QSSIM_EN_HomeworkManager(activity, courseId);
				break;
			case QSSIM_PC:
				homeworkManager = new QSSIM_PC_HomeworkManager(activity, courseId);
				break;
			case QSERR_EN:
				homeworkManager = new QSERR_EN_HomeworkManager(activity, courseId);
				break;
			case QSERR_PC:
				homeworkManager = new QSERR_PC_HomeworkManager(activity, courseId);
				break;
			}
		}
		return homeworkManager;
	}

	/**
	 * Builds a new content manager on each call; it is not cached. Both ZGDZ types share
	 * ZGDZ_HomeworkContentManager, and both QSSIM types share QSSIM_HomeworkContentManager. The
	 * default branch is reached only by QSERR_EN and QSERR_PC, since every other value has its own
	 * case.
	 */
	public BaseHomeworkContentManager getHomeworkContentManager(String homeworkId) {
		switch (homeworkType) {
		case DZKD:
			return new DZKD_HomeworkContentManager(activity, courseId, homeworkId);
		case QSXT:
			return new QSXT_HomeworkContentManager(activity, courseId, homeworkId);
		case QSXT_QMKS:
			return new QSXT_QMKS_HomeworkContentManager(activity, courseId, homeworkId);
		case WHDX:
			return new WHDX_HomeworkContentManager(activity, courseId, homeworkId);
		case XBGY_XTJ:
			return new XBGY_XTJ_HomeworkContentManager(activity, courseId, homeworkId);
		case XBGY_ZJCS:
			return new XBGY_ZJCS_HomeworkContentManager(activity, courseId, homeworkId);
		case XNJD:
			return new XNJD_HomeworkContentManager(activity, courseId, homeworkId);
		case ZGDZ_JDZY:
		case ZGDZ_ZHCS:
			return new ZGDZ_HomeworkContentManager(activity, courseId, homeworkId);
		case ZSDX_KCZY:
			return new ZSDX_KCZY_HomeworkContentManager(activity, courseId, homeworkId);
		case ZSDX_ZJLX:
			return new ZSDX_ZJLX_HomeworkContentManager(activity, courseId, homeworkId);
		case ZSDX_WJDC:
			return new ZSDX_WJDC_HomeworkContentManager(activity, courseId, homeworkId);
		case QSSIM_EN:
		case QSSIM_PC:
			return new QSSIM_HomeworkContentManager(activity, courseId, homeworkId);
		default:
			return new QSERR_HomeworkContentManager(activity, courseId, homeworkId);
		}
	}

	/**
	 * Null when the family has no answer request; the content then stands for the answers.
	 */
	public BaseHomeworkAnswerManager getHomeworkAnswerManager(String homeworkId) {
		// Only five types get an answer manager: XNJD, both ZGDZ types and both QSSIM types. For
		// the other eleven, for example DZKD, null is returned, so callers must check before use.
		switch (homeworkType) {
		case XNJD:
			return new XNJD_HomeworkAnswerManager(activity, courseId, homeworkId);
		case ZGDZ_JDZY:
		case ZGDZ_ZHCS:
			return new ZGDZ_HomeworkAnswerManager(activity, courseId, homeworkId);
		case QSSIM_EN:
		case QSSIM_PC:
			return new QSSIM_HomeworkAnswerManager(activity, courseId, homeworkId);
		default:
			return null;
		}
	}

	/**
	 * New on each call. XBGY_XTJ falls through to XBGY_ZJCS_HomeworkCacheManager, so both XBGY
	 * types use the same cache class. The default branch serves only QSERR_EN and QSERR_PC.
	 */
	public BaseHomeworkCacheManager getCacheManager(String homeworkId) {
		switch (homeworkType) {
		case DZKD:
			return new DZKD_HomeworkCacheManager(activity, courseId, homeworkId);
		case QSXT:
			return new QSXT_HomeworkCacheManager(activity, courseId, homeworkId);
		case QSXT_QMKS:
			return new QSXT_QMKS__HomeworkCacheManager(activity, courseId, homeworkId);
		case WHDX:
			return new WHDX_HomeworkCacheManager(activity, courseId, homeworkId);
		case XBGY_XTJ:
		case XBGY_ZJCS:
			return new XBGY_ZJCS_HomeworkCacheManager(activity, courseId, homeworkId);
		case XNJD:
			return new XNJD_HomeworkCacheManager(activity, courseId, homeworkId);
		case ZGDZ_JDZY:
			return new ZGDZ_JDZY_HomeworkCacheManager(activity, courseId, homeworkId);
		case ZGDZ_ZHCS:
			return new ZGDZ_ZHCS_HomeworkCacheManager(activity, courseId, homeworkId);
		case ZSDX_KCZY:
			return new ZSDX_KCZY_HomeworkCacheManager(activity, courseId, homeworkId);
		case ZSDX_ZJLX:
			return new ZSDX_ZJLX_HomeworkCacheManager(activity, courseId, homeworkId);
		case ZSDX_WJDC:
			return new ZSDX_WJDC_HomeworkCacheManager(activity, courseId, homeworkId);
		case QSSIM_EN:
		case QSSIM_PC:
			return new QSSIM_HomeworkCacheManager(activity, courseId, homeworkId);
		default:
			return new QSERR_HomeworkCacheManager(activity, courseId, homeworkId);
		}
	}

	/**
	 * Only DZKD, WHDX, XNJD, ZGDZ_JDZY and the three ZSDX types get a dedicated row view, and the
	 * ZSDX ones share ZSDX_HomeworkView. Every other type, including ZGDZ_ZHCS, falls to
	 * NormalHomeworkView. A new view is made on each call for the given page.
	 */
	public BaseHomeworkView getHomeworkView(BaseHomeworkListPage page) {
		switch (homeworkType) {
		case DZKD:
			return new DZKD_HomeworkView(page);
		case WHDX:
			return new WHDX_HomeworkView(page);
		case XNJD:
			return new XNJD_HomeworkView(page);
		case ZGDZ_JDZY:
			return new ZGDZ_JDZY_HomeworkView(page);
		case ZSDX_KCZY:
		case ZSDX_ZJLX:
		case ZSDX_WJDC:
			return new ZSDX_HomeworkView(page);
		default:
			return new NormalHomeworkView(page);
		}
	}

	/**
	 * Relative image addresses in question html are completed with the host of the family's server.
	 */
	public HtmlReloverAction getHtmlReloverAction() {
		// The anonymous action is created once and kept. It refers back to this component, so the
		// host it reports follows the current homeworkType.
		if (htmlReloverAction == null) {
			htmlReloverAction = new HtmlReloverAction() {
				@Override
				public String getHost() {
					// Host by type: DZKD and XNJD use UrlHelper.HOST, WHDX uses
					// UrlHelper.HOST_URL, and both ZGDZ types use RequestUrl.HOST_ZGDD. The four
					// QSSIM and QSERR types ask QingShuHelperUrlHelper on each call. The rest
					// (QSXT, QSXT_QMKS, both XBGY types and all ZSDX types) get
					// AppBuildConfig.URL_UFS, which stays null until an AppBuildConfig has been
					// constructed.
					switch (homeworkType) {
					case DZKD:
					case XNJD:
						return UrlHelper.HOST;
					case WHDX:
						return UrlHelper.HOST_URL;
					case ZGDZ_JDZY:
					case ZGDZ_ZHCS:
						return RequestUrl.HOST_ZGDD;
					case QSSIM_EN:
					case QSSIM_PC:
					case QSERR_EN:
					case QSERR_PC:
						return QingShuHelperUrlHelper.getBaseUrl();
					default:
						return AppBuildConfig.URL_UFS;
					}
				}
			};
		}
		return htmlReloverAction;
	}
}
