/*
 * Produces the verdict text shown when full answers are hidden.
 */
package elearning.view.question;

public class ZGDZ_QuestionViewUtil {
	/**
	 * A null or empty student answer counts as unselected and wrong; otherwise exact string
	 * equality decides.
	 */
	public static String getAnswerTxt(String studentAnswer, String answer){
		if(studentAnswer == null || studentAnswer.equals("")){
			return "未选择  答题错误";
		}
		if(studentAnswer.equals(answer)){
			return "答题正确";
		}
		else{
			return "答题错误";
		}
	}
	
}
