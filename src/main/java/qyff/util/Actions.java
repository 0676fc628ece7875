/*
 * Integer codes for search-screen actions; each constant is distinct, starting at 2.
 */
package qyff.util;

public class Actions {
	//搜索界面
	public static final int actions_doClose = 2;//点掉搜索界面
	public static final int actions_doSearch = 3;//搜索
	public static final int actions_doSearchBack = 4;//搜索返回
	public static final int actions_redecodingWithPassword = 5;//重新解密输入密码
}
