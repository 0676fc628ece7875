/*
 * Maps a selected spinner position to stored login credentials and a school URL, and returns them
 * as a UserLoginInfo. getLoginInfo and getZjjyLoginInfo each start a fresh UserLoginInfo and
 * switch on the position using their own index table. Each then calls setLoginInfo, which reads
 * the name and password strings from the activity's resources and sets the app-wide school type
 * through App.setSchoolType. The held activity is used only for that resource lookup; the
 * remaining fields are plain sort and display values.
 */
package elearning.model;

import android.app.Activity;

import com.feifanuniv.elearningmain.R;

import elearning.App;

public class School {

	private String schoolName;
	private int schoolLogo;
	private int imgResId;
	private String sortLetters;
	private String allLetter;
	private UserLoginInfo userLoginInfo;
	private Activity activity;
	
	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public String getAllLetter() {
		return allLetter;
	}

	public void setAllLetter(String allLetter) {
		this.allLetter = allLetter;
	}

	/**
	 * The activity must stay usable while either login lookup runs, because setLoginInfo reads
	 * strings from its resources.
	 */
	public School(Activity activity) {
		this.activity = activity;
	}
	
	public String getSchoolName() {
		return schoolName;
	}
	
	public void setSchoolName (String schoolName) {
		this.schoolName = schoolName;
	}
	
	public int getSchoolLogo() {
		return schoolLogo;
	}
	
	public void setSchoolLogo (int schoolLogo) {
		this.schoolLogo = schoolLogo;
	}
	
	public int getImgResId() {
		return imgResId;
	}
	
	public void setImgResId (int imgResId) {
		this.imgResId = imgResId;
	}

	/**
	 * The position is read against SchoolAll. Any value that no case matches returns a
	 * UserLoginInfo whose three fields stay null, and leaves the app's school type as it was.
	 */
	public UserLoginInfo getLoginInfo (int school) {
		// Replaced on every call, so an unmatched position never returns fields left over from an
		// earlier lookup. setLoginInfo writes into this field, so it must be assigned first.
		userLoginInfo = new UserLoginInfo();
		switch (school) {
		case SchoolAll.SPINNER_DZKD:
			setLoginInfo(R.string.login_id_dzkd, R.string.login_pwd_dzkd, "edu.www.dzkd", App.SchoolType.DZKD);
			break;
		case SchoolAll.SPINNER_ZGDZ:
			setLoginInfo(R.string.login_id_zgdz, R.string.login_pwd_zgdz, "edu.www.zgdz", App.SchoolType.ZGDZ);
			break;
		case SchoolAll.SPINNER_ZSDX:
			setLoginInfo(R.string.login_id_zsdx, R.string.login_pwd_zsdx, "edu.www.zsdx", App.SchoolType.ZSDX);
			break;
		case SchoolAll.SPINNER_WHDX:
			setLoginInfo(R.string.login_id_whdx, R.string.login_pwd_whdx, "edu.www.whdx", App.SchoolType.WHDX);
			break;
		case SchoolAll.SPINNER_SXSF:
			setLoginInfo(R.string.login_id_sxsf, R.string.login_pwd_sxsf, "edu.www.sxsf", App.SchoolType.SXSF);
			break;
		case SchoolAll.SPINNER_JLDX:
			setLoginInfo(R.string.login_id_jldx, R.string.login_pwd_jldx, "edu.www.jldx", App.SchoolType.JLDX);
			break;
		case SchoolAll.SPINNER_JSKF:
			setLoginInfo(R.string.login_id_jskf, R.string.login_pwd_jskf, "edu.www.jskf", App.SchoolType.JSKF);
			break;
		case SchoolAll.SPINNER_QSXT:
			setLoginInfo(R.string.login_id_qsxt, R.string.login_pwd_qsxt, "edu.www.qsxt", App.SchoolType.QSXT);
			break;
		case SchoolAll.SPINNER_XNJD:
			setLoginInfo(R.string.login_id, R.string.login_pwd, "edu.www.nec.remote", App.SchoolType.XNJD);
			break;
		case SchoolAll.SPINNER_XBGY:
			setLoginInfo(R.string.login_id_xbgy, R.string.login_pwd_xbgy, "edu.www.xbgy", App.SchoolType.XBGY);
			break;
		default:
			break;
		}
		return userLoginInfo;
	}
	
	/**
	 * Besides filling the current UserLoginInfo, this changes global state: the school type set
	 * here stays in effect for the rest of the app.
	 */
	private void setLoginInfo(int id, int pwd, String url, App.SchoolType schoolType) {
		userLoginInfo.userName = activity.getResources().getString(id);
		userLoginInfo.passWord = activity.getResources().getString(pwd);
		userLoginInfo.schoolUrl = url;
		App.setSchoolType(schoolType);
	}
	
	/**
	 * Works like getLoginInfo, but positions follow the shorter SchoolZjjy table. For example,
	 * position 1 selects SXSF here but JSKF in getLoginInfo, so the caller must use the method
	 * that matches the list it showed.
	 */
	public UserLoginInfo getZjjyLoginInfo (int school) {
		userLoginInfo = new UserLoginInfo();
		switch (school) {
		case SchoolZjjy.SPINNER_DZKD:
			setLoginInfo(R.string.login_id_dzkd, R.string.login_pwd_dzkd, "edu.www.dzkd", App.SchoolType.DZKD);
			break;
		case SchoolZjjy.SPINNER_ZGDZ:
			setLoginInfo(R.string.login_id_zgdz, R.string.login_pwd_zgdz, "edu.www.zgdz", App.SchoolType.ZGDZ);
			break;
		case SchoolZjjy.SPINNER_WHDX:
			setLoginInfo(R.string.login_id_whdx, R.string.login_pwd_whdx, "edu.www.whdx", App.SchoolType.WHDX);
			break;
		case SchoolZjjy.SPINNER_SXSF:
			setLoginInfo(R.string.login_id_sxsf, R.string.login_pwd_sxsf, "edu.www.sxsf", App.SchoolType.SXSF);
			break;
		case SchoolZjjy.SPINNER_XNJD:
			setLoginInfo(R.string.login_id, R.string.login_pwd, "edu.www.nec.remote", App.SchoolType.XNJD);
			break;
		case SchoolZjjy.SPINNER_XBGY:
			setLoginInfo(R.string.login_id_xbgy, R.string.login_pwd_xbgy, "edu.www.xbgy", App.SchoolType.XBGY);
			break;
		default:
			break;
		}
		return userLoginInfo;
	}
	
	/**
	 * Positions read by getLoginInfo; each constant must equal the index the matching school has
	 * in that list.
	 */
	interface SchoolAll {
		public final int SPINNER_DZKD = 0;
		public final int SPINNER_JSKF = 1;
		public final int SPINNER_JLDX = 2;
		public final int SPINNER_QSXT = 3;
		public final int SPINNER_SXSF = 4;
		public final int SPINNER_WHDX = 6;
		public final int SPINNER_XBGY = 7;
		public final int SPINNER_XNJD = 8;
		public final int SPINNER_ZGDZ = 9;
		public final int SPINNER_ZSDX = 10;
	}
	
	/**
	 * Positions read by getZjjyLoginInfo; this table holds six schools, numbered 0 to 5.
	 */
	interface SchoolZjjy {
		public final int SPINNER_DZKD = 0;
		public final int SPINNER_SXSF = 1;
		public final int SPINNER_WHDX = 2;
		public final int SPINNER_XBGY = 3;
		public final int SPINNER_XNJD = 4;
		public final int SPINNER_ZGDZ = 5;
	}
	
	/**
	 * The fields are package-private, and in this file only setLoginInfo writes them; outside
	 * callers read them through the getters.
	 */
	public static class UserLoginInfo {
		
		String userName;
		String passWord;
		String schoolUrl;
		
		public String getUserName () {
			return userName;
		}
		
		public String getPassWord () {
			return passWord;
		}
		
		public String getUrl () {
			return schoolUrl;
		}
	}
}
