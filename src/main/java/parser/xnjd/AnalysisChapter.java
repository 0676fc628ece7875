/*
 * Plain holder for one analysis chapter and its array of sections.
 */
package parser.xnjd;

public class AnalysisChapter {
	public String Id = null;
	public String Title = null;
	public String Content = null;
	public String Description = null;
	public AnalysisChapterSection[] Sections;
}
