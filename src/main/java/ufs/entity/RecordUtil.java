/*
 * Combines downloaded and locally collected records into one Record of totals.
 */
package ufs.entity;

import java.util.List;

public class RecordUtil {

	public static Record createRecord(List<DRecord> dRecords, List<URecordColl> uRecords){
		Record record = new Record();
		
		long unUploadStudyTimes = 0;
		long totalDuration = 0;
		long totalStudyTimes = 0;
		
		// Local counts go into both totals and the not-uploaded count, e.g. local studyTimes 2
		// plus downloaded 5 gives totalStudyTimes 7 and unUploadStudyTimes 2.
		for (URecordColl uRecord : uRecords) {
			unUploadStudyTimes += uRecord.studyTimes;
			totalDuration += uRecord.duration;
			totalStudyTimes += uRecord.studyTimes;
		}
		
		
		for (DRecord dRecord : dRecords) {
			totalDuration += dRecord.duration;
			totalStudyTimes += dRecord.studyTimes;
		}
		
		record.totalDuration = totalDuration;
		record.totalStudyTimes = totalStudyTimes;
		record.unUploadStudyTimes = unUploadStudyTimes;
		
		return record;
	}
}
