/*
 * Plain holder for one news item's detail, filled by AcademyInfoDetailManager.
 */
package elearning.entity;

public class AcademyInfo {
	public String id;
	public int typeId;
	public String title;
	public String publishedTime;
	public String publisher;
	public String content;
}
