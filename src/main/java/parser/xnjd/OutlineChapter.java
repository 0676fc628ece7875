package parser.xnjd;

/**
 * Plain data holder for one outline chapter; all fields default to null.
 */
public class OutlineChapter {
    //章节Id
	public String Id;
	//本章重点
	public String  ChapterKeynote;
	//本章节目
	public String ChapterContent;
	//本章题目
	public String ChapterTitle;
	//本章要求
	public String ChapterScope;
}
