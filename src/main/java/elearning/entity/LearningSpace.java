/*
 * Holds a student's batch, study kind, subject, exam term and study contents as public fields.
 */
package elearning.entity;

import java.util.List;

public class LearningSpace {

	/**
	 * 年级
	 */
	public String Batch;
	/**
	 * 教育层次
	 */
	public String StudyKind;
	/**
	 * 专业
	 */
	public String Subject;
	
	/**
	 * 考试学期
	 */
	public String Term;
	/**
	 * 学习内容
	 */
	public List<StudyContent> studyContents;
}
