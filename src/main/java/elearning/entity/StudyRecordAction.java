package elearning.entity;

import android.content.Context;

import java.util.List;

import ufs.entity.DRecord;
import ufs.entity.URecordColl;

/**
 * 对学习记录的操作。详情见每个方法的注释。
 */
public interface StudyRecordAction {

	/**
	 * 创建学习记录。
	 * 
	 * @param courseId
	 *            课程id。
	 * @param courseType
	 *            课程类型。
	 * @param title
	 *            标题。
	 */
	public void createRecord(String courseId, String courseType, String title);

	/**
	 * 保存学习记录。
	 */
	public void saveRecord(Context context);

	/**
	 * 上传学习记录
	 * 
	 * @return true 上传成功
	 */
	public boolean uploadRecords(Context context, String sid);

	/**
	 * 下载学习记录
	 * 
	 * @return true 下载成功
	 */
	public boolean downloadRecords(Context context, String sessionKey);

	/**
	 * 获取本地的学习记录
	 * 
	 * @return List <UFS.DRecord>
	 */
	public List<DRecord> getDRecords(Context context, String sid);

	/**
	 * 获取本地课程分类的学习记录
	 * 
	 * @return List <UFS.URecordColl>
	 */
	public List<URecordColl> getURecordColls(Context context, String sid);

	/**
	 * 获取本地的学习记录条数
	 */
	public int getURecordNum(Context context);

	/**
	 * 获取已阅读学习记录学习时长
	 * 
	 * @param type
	 *            为课程类型
	 */
	public int getStudyTime(Context context, String courseId, String type);

	/**
	 * 获取课程分类的数目
	 */
	public int getURecordCount(Context context);
}
