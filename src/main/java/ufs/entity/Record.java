/*
 * Sums of durations and study counts produced by RecordUtil.createRecord.
 */
package ufs.entity;

public class Record {

    public long totalDuration;
    public long totalStudyTimes;
    public long unUploadStudyTimes;
}
