/*
 * Descriptive course metadata such as code, category, names, writer, institute, credit, scope,
 * exam rules, books, prerequisites and usage notes; every value, credit included, is a String that
 * starts null.
 */
package parser.xnjd;

public class CourseBasicInfo {
	public String CourseCode = null;
	public String Category  = null;
	public String Name = null;
	public String EnglishName = null;
	public String Writer = null;
	public String Institute = null;
	public String Credit = null;
	public String CourseScope = null;
	public String ExamMechanism = null;
	public String Books = null;
	public String Description = null;
	public String PreRequire = null;
	public String ApplyTo = null;
	public String UseMemo = null;
	public String Others = null;
}
