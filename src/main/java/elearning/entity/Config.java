/*
 * Holds arrays of tab items and button info for several screens.
 */
package elearning.entity;

public class Config {
	public TabItem[] TabItems;
	public ImgTextBtnInfo[] Coursewares;
	public ImgTextBtnInfo[] More;
	public ImgTextBtnInfo[] QingShuHelper;
	public ImgTextBtnInfo[] Affairs;
}
