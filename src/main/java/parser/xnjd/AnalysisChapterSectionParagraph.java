/*
 * Leaf record of the analysis tree, holding a paragraph's id, title and content.
 */
package parser.xnjd;

public class AnalysisChapterSectionParagraph {
	public String Id = null;
	public String Title = null;
	public String Content = null;
}
