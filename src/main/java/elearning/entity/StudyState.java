package elearning.entity;

/**
 * Base of ImgTextBtnInfo; holds no state of its own.
 */
public class StudyState {
}
