/*
 * One tab's id and name, resource ids for normal and pressed colour, background and icon, plus
 * default, login-needed and index settings.
 */
package elearning.entity;

public class TabItem {
	public int Id;
	public String Name;
	public int resTextColor;
	public int resTextColorPressed;
	public int resBg;
	public int resBgPressed;
	public int resIcon;
	public int resIconPressed;
	public boolean Default = false;// 默认选中
	public boolean NeedLoginInfo = false;//需要登录信息(未登录时，跳转到登录接面)
	public int Index = -1;
}
