/*
 * Multiple-choice question that stores the student's picks as a list of distinct answer strings.
 * The picks are converted to and from JSON arrays and cache strings.
 */
package elearning.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class BaseMultiQuestion extends BaseQuestion {

	public BaseQuestionOption[] options;
	
	public List<String> studentAnswers = new ArrayList<String>();
	
	/**
	 * Appends each array entry not already present, without clearing earlier answers. A
	 * JSONException ends the loop silently and keeps the entries read so far.
	 */
	public void setStudentAnswer(JSONArray studentAnswerjsonArray){
		try {
			for (int i = 0; i < studentAnswerjsonArray.length(); i++) {
				String studentAnswerTemp=studentAnswerjsonArray.getString(i);
				if (!studentAnswers.contains(studentAnswerTemp)) {
					studentAnswers.add(studentAnswerTemp);
				}
			}
		} catch (JSONException e) {
		}
	}
	
	public JSONArray getStudentAnswerCacheJsonArray() {
	    JSONArray jSONArray=new JSONArray();
	    for(String ans : studentAnswers){
	        jSONArray.put(ans);
	    }
	    return jSONArray;
	}
	
	/**
	 * Joins answers with no separator, so [A, C] gives AC.
	 */
	public String getStudentAnswerCacheString() {
	    String temp="";
	    for(String ans : studentAnswers){
	        temp=temp+ans;
	    }
	    return temp;
	}
	
	/**
	 * Entries equal to ',' are left out, so with sign '|' the list [A, ',', C] gives A|C.
	 */
	public String getStudentAnswerCacheStringWithSign(String sign) {
		String temp = "";
		for (int i = 0; i < studentAnswers.size(); i++) {
            if (i == 0) {
            	if (studentAnswers.get(0).equals(",")) {
            		temp = "";
				} else {
					temp = studentAnswers.get(0);
				}
			} else {
				if (studentAnswers.get(i).equals(",")) {
					
				} else {
					temp = temp + sign +  studentAnswers.get(i);
				}
			}
        }
		return temp;
	}
	
	/**
	 * Strips every occurrence of sign, then adds each remaining character as one answer and skips
	 * duplicates; for example, A,C with ',' gives [A, C]. Multi-character answers are split into
	 * single characters, and cacheString must be non-null.
	 */
	public void setStudentAnswerWithSign(String cacheString, String sign) {
		if (sign != null) {
			cacheString = cacheString.replace(sign, "");
		}
		
		for(int i = 0; i < cacheString.length(); i++ ){
			String aString = cacheString.charAt(i) + "";
			if (!studentAnswers.contains(aString)) {
				studentAnswers.add(aString);
			}
		}
	}
	
    public void setStudentAnswer(String cacheString){
        setStudentAnswerWithSign(cacheString, null);
    }
}
