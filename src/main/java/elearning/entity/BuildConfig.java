package elearning.entity;

public class BuildConfig {
	public String id;
	public String url_Ufs;
	public String url_line;
	public String url_Collection;
	public String url_QingShuHelper;
	public String url_infocenter;
	public String url_Survey;

	public boolean canLog;
	public boolean demoInfo;
	public boolean loginInfoEditable;
	public boolean loginInfoDefault;
}
