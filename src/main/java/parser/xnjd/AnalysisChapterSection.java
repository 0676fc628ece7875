/*
 * Data holder for one section within an analysis chapter, holding its paragraphs.
 */
package parser.xnjd;

public class AnalysisChapterSection {
	public String Id = null;
	public String Title = null;
	public String Content = null;
	public String Description = null;
	public AnalysisChapterSectionParagraph[] Paragraphs;
}
