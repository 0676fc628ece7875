package elearning;

/**
 * Picks the homework family from the school and the Type of the course button that opened the
 * homework list. A school with one family ignores the Type; for the others the Type names the
 * kind (e.g. "QMKS", "ZJCS", "ZHCS", "ZJLX", "WJDC") and any other Type gives the school's first
 * kind. Schools without a family of their own use the QSXT exercises of the UFS platform.
 */
public class HomeworkTypeFactory {

	public enum HomeworkType {
		DZKD, QSXT, QSXT_QMKS, WHDX, XBGY_XTJ, XBGY_ZJCS, XNJD, ZGDZ_JDZY, ZGDZ_ZHCS, ZSDX_KCZY, ZSDX_ZJLX,
		ZSDX_WJDC, QSSIM_EN, QSSIM_PC, QSERR_EN, QSERR_PC
	}

	/**
	 * A null type is allowed, because equals is called on the literal; null gives the school's
	 * first kind. DZKD and DZKD_HC share one family, and any school not listed falls to the QSXT
	 * default.
	 */
	public static HomeworkType getHomeworkType(App.SchoolType schoolType, String type) {
		switch (schoolType) {
		case DZKD:
		case DZKD_HC:
			return HomeworkType.DZKD;
		case WHDX:
			return HomeworkType.WHDX;
		case XNJD:
			return HomeworkType.XNJD;
		case XBGY:
			return "ZJCS".equals(type) ? HomeworkType.XBGY_ZJCS : HomeworkType.XBGY_XTJ;
		case ZGDZ:
			return "ZHCS".equals(type) ? HomeworkType.ZGDZ_ZHCS : HomeworkType.ZGDZ_JDZY;
		case ZSDX:
			if ("ZJLX".equals(type))
				return HomeworkType.ZSDX_ZJLX;
			if ("WJDC".equals(type))
				return HomeworkType.ZSDX_WJDC;
			return HomeworkType.ZSDX_KCZY;
		default:
			return "QMKS".equals(type) ? HomeworkType.QSXT_QMKS : HomeworkType.QSXT;
		}
	}
}
