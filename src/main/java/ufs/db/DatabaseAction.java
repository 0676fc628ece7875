/*
 * Keeps study-time records in a local SQLite database. Sessions recorded on the device go into the
 * upload table with an uploaded flag of 0. They are read back by course or all together, and their
 * flag is set to 1 once sent. Per-courseware durations fetched from the server replace a course's
 * rows in the download table. Every public method wraps its work in prepareDb and closeDb, which
 * share a static counter so the writable database from DatabaseHelper stays open while any call is
 * running. getStudyTime combines both tables for a courseware-type prefix and returns whole
 * minutes.
 */
package ufs.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import elearning.util.ListUtil;

import java.util.ArrayList;
import java.util.List;

import ufs.entity.DRecord;
import ufs.entity.URecord;
import ufs.entity.URecordColl;

/**
 * 学习记录数据库<br/>
 * <p>
 * URecords 保存每次学习的上传记录,DRecords_v3 保存从服务端下载的课件学习时长记录<br/>
 * <p>
 */
public class DatabaseAction {
    /**
     * Created lazily by getInstance and kept for the process; only the context from the first call
     * is stored.
     */
    private static DatabaseAction mInstance;
    /**
     * Used by every prepareDb to reach the shared DatabaseHelper.
     */
    private Context context = null;
    /**
     * Reassigned by every prepareDb from the helper's getWritableDatabase and shared by all
     * methods of this instance.
     */
    private SQLiteDatabase db;
    /**
     * Counts calls that sit between prepareDb and closeDb. Both methods guard it with the
     * DatabaseAction class lock, and it is static, so it counts across all instances.
     */
    private static int openCount = 0;

    /**
     * Each public method opens the database here and closes it in finally; the database is only
     * closed once no call on any thread still uses it.
     */
    private void prepareDb() {
        synchronized (DatabaseAction.class) {
            // getWritableDatabase reopens the file if an earlier closeDb closed it, so the open
            // and the count share the lock that closing takes.
            db = DatabaseHelper.getInstance(context).getWritableDatabase();
            openCount++;
        }
    }

    private void closeDb(Cursor cur) {
        // The cursor is closed before the lock is taken, so its resources are freed even when the
        // database stays open for other calls.
        if (cur != null) {
            cur.close();
        }
        synchronized (DatabaseAction.class) {
            openCount--;
            // Example: two overlapping queries raise the count to 2. The first to finish drops it
            // to 1 and leaves the database open; the second drops it to 0 and closes it.
            if (openCount == 0 && db != null && db.isOpen()) {
                db.close();
            }
        }
    }

    /**
     * Public, so callers can also build their own instances; these still share the static open
     * counter.
     */
    public DatabaseAction(Context context) {
        this.context = context;
    }

    /**
     * Double-checked lazy creation under DatabaseHelper's class lock. A later call with a
     * different context still gets the first instance.
     */
    public static DatabaseAction getInstance(Context context) {
        if (mInstance == null) {
            synchronized (DatabaseHelper.class) {
                if (mInstance == null) {
                    mInstance = new DatabaseAction(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * 添加学习记录
     *
     * @param record 记录
     */
    public void insertURecord(URecord record) {
        // Called before try so that the closeDb in finally always pairs with this increment.
        prepareDb();
        String tableName = DatabaseHelper.TABLE_NAME_RECORD_UPLOAD;
        try {
            // With the (nid, guid) primary key, INSERT OR IGNORE drops a repeated session silently
            // and keeps the first row's times and uploaded flag.
            String sql = "INSERT OR IGNORE INTO " + tableName
                    + "(studentId,courseVersion,courseId,nid,title,startTime,endTime,guid,courseWareType,uploaded,clientType,networkType) VALUES(?,?,?,?,?,?,?,?,?,?,?,?)";
            Object[] bindArgs = new Object[12];
            bindArgs[0] = record.studentId;
            bindArgs[1] = record.courseVersion;
            bindArgs[2] = record.courseId;
            bindArgs[3] = record.nid;
            bindArgs[4] = record.title;
            bindArgs[5] = record.startTime / 1000 * 1000;// 开始时间向下取整到秒,结束时间向上取整到秒
            // Example: startTime 12345 becomes 12000, and endTime 15001 becomes 16000, so the
            // stored span is 4000 ms. An endTime of exactly 15000 is kept because its remainder is
            // 0.
            bindArgs[6] = record.endTime % 1000 == 0 ? record.endTime
                    : (record.endTime / 1000 + 1) * 1000;
            bindArgs[7] = record.guid;
            bindArgs[8] = record.courseWareType;
            // New rows always start unsent (0), which is the flag the readers below filter on.
            bindArgs[9] = 0;
            bindArgs[10] = record.clientType;
            bindArgs[11] = record.networkType;
            db.execSQL(sql, bindArgs);
        } catch (Exception e) {
            // Failures are only printed; the caller gets no sign that the row was not written.
            e.printStackTrace();
        } finally {
            closeDb(null);
        }
    }

    /**
     * 将本地数据标记为已上传
     *
     * @param record
     */
    public void markURecordToUploaded(URecord record) {
        prepareDb();
        String tableName = DatabaseHelper.TABLE_NAME_RECORD_UPLOAD;
        try {
            String sql = "UPDATE " + tableName
                    + " SET uploaded=1 WHERE nid=? AND guid=?";
            // The WHERE clause matches the table's (nid, guid) key, so at most one row changes. An
            // unknown pair updates nothing and raises no error.
            db.execSQL(sql, new Object[]{record.nid, record.guid});
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeDb(null);
        }
    }

    /**
     * 查询某课程本地未上传的学习记录
     *
     * @return
     */
    public List<URecord> getURecordsByCouseId(String courseId) {
        // An empty list, never null, is returned when the query finds nothing or throws.
        List<URecord> records = new ArrayList<URecord>();
        prepareDb();
        Cursor cc = null;
        try {
            String orderString = "select * from "
                    + DatabaseHelper.TABLE_NAME_RECORD_UPLOAD
                    + " where courseId=? AND uploaded=0 order by endTime desc";
            // For a null courseId, String.valueOf yields the text "null", which is then matched
            // literally.
            cc = db.rawQuery(orderString, new String[]{String.valueOf(courseId)});
            // Columns are looked up by name, so the mapping does not depend on column order. The
            // times come back already rounded by insertURecord, and the uploaded flag is not
            // copied into URecord.
            while (cc.moveToNext()) {
                URecord record = new URecord();
                record.clientType = cc.getString(cc
                        .getColumnIndex("clientType"));
                record.networkType = cc.getString(cc
                        .getColumnIndex("networkType"));
                record.courseVersion = cc.getString(cc
                        .getColumnIndex("courseVersion"));
                record.courseId = cc.getString(cc.getColumnIndex("courseId"));
                record.courseWareType = cc.getString(cc
                        .getColumnIndex("courseWareType"));
                record.endTime = cc.getLong(cc.getColumnIndex("endTime"));
                record.startTime = cc.getLong(cc.getColumnIndex("startTime"));
                record.guid = cc.getString(cc.getColumnIndex("guid"));
                record.studentId = cc.getString(cc.getColumnIndex("studentId"));
                record.nid = cc.getString(cc.getColumnIndex("nid"));
                record.title = cc.getString(cc.getColumnIndex("title"));
                records.add(record);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDb(cc);
        }
        return records;
    }

    /**
     * Counts unsent rows across all courses. Returns 0 both when there are none and when the query
     * throws.
     */
    public int getAllURecordNum() {
        prepareDb();
        Cursor cc = null;
        String query = "select count(*) from " + DatabaseHelper.TABLE_NAME_RECORD_UPLOAD + " where uploaded=0";
        int result = 0;
        try {
            cc = db.rawQuery(query, null);
            // count(*) always yields exactly one row; the guard only matters if the cursor is
            // unusable.
            if (cc.moveToFirst()) {
                result = cc.getInt(0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDb(cc);
        }
        return result;
    }


    /**
     * Same mapping as getURecordsByCouseId, but over every course, newest endTime first.
     */
    public List<URecord> getAllURecords() {
        List<URecord> records = new ArrayList<URecord>();
        prepareDb();
        Cursor cc = null;
        try {
            String query = "select * from "
                    + DatabaseHelper.TABLE_NAME_RECORD_UPLOAD
                    + " where uploaded=0 order by endTime desc";
            cc = db.rawQuery(query, null);
            while (cc.moveToNext()) {
                URecord record = new URecord();
                record.clientType = cc.getString(cc
                        .getColumnIndex("clientType"));
                record.networkType = cc.getString(cc
                        .getColumnIndex("networkType"));
                record.courseVersion = cc.getString(cc
                        .getColumnIndex("courseVersion"));
                record.courseId = cc.getString(cc.getColumnIndex("courseId"));
                record.courseWareType = cc.getString(cc
                        .getColumnIndex("courseWareType"));
                record.endTime = cc.getLong(cc.getColumnIndex("endTime"));
                record.startTime = cc.getLong(cc.getColumnIndex("startTime"));
                record.guid = cc.getString(cc.getColumnIndex("guid"));
                record.studentId = cc.getString(cc.getColumnIndex("studentId"));
                record.nid = cc.getString(cc.getColumnIndex("nid"));
                record.title = cc.getString(cc.getColumnIndex("title"));
                records.add(record);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDb(cc);
        }
        return records;
    }

    // 以下为下载记录相关

    /**
     * 插入下载数据,先删除该课程已有的下载记录
     *
     * @param duretion 当前下载记录
     */
    public void insertDRecords(List<DRecord> duretion) {

        prepareDb();
        try {
            // Only the first element's course is cleared. Rows in the list for other courses are
            // inserted next to their existing rows, and any repeat of (nid, courseId) is ignored.
            if (duretion != null && duretion.size() != 0) {
                db.delete(DatabaseHelper.TABLE_NAME_RECORD_DOWNLOAD,
                        "courseId=?", new String[]{duretion.get(0).courseId});
            }
            // For a null list this loop throws a NullPointerException, which the catch prints, so
            // nothing is written. An empty list also writes nothing.
            for (DRecord record : duretion) {
                // After the delete, INSERT OR IGNORE on (nid, courseId) keeps only the first entry
                // when the same nid repeats in the list.
                String sql = "INSERT OR IGNORE INTO "
                        + DatabaseHelper.TABLE_NAME_RECORD_DOWNLOAD
                        + "(studentId,courseVersion,courseId,nid,title,duration,studyTimes,courseWareType,lastStudyTime) VALUES(?,?,?,?,?,?,?,?,?)";
                Object[] bindArgs = new Object[9];
                bindArgs[0] = record.studentId;
                bindArgs[1] = record.courseVersion;
                bindArgs[2] = record.courseId;
                bindArgs[3] = record.nid;
                bindArgs[4] = record.title;
                // Stored as given; both readers multiply the column by 1000, so a stored 90 is
                // read back as 90000.
                bindArgs[5] = record.duration;
                bindArgs[6] = record.studyTimes;
                bindArgs[7] = record.courseWareType;
                bindArgs[8] = record.lastStudyTime;

                db.execSQL(sql, bindArgs);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDb(null);
        }
    }


    /**
     * 查询下载记录
     *
     * @param courseId
     * @return
     */
    public List<DRecord> getDRecordsByCouseId(String courseId) {

        List<DRecord> durations = new ArrayList<DRecord>();
        prepareDb();
        Cursor cc = null;
        try {
            String orderString = "select * from "
                    + DatabaseHelper.TABLE_NAME_RECORD_DOWNLOAD
                    + " where courseId=?"
                    + " order by lastStudyTime desc";

            // A null courseId is bound as the text "null".
            cc = db.rawQuery(orderString, new String[]{String.valueOf(courseId)});
            while (cc.moveToNext()) {
                DRecord record = new DRecord();
                record.studentId = cc.getString(cc.getColumnIndex("studentId"));
                record.courseVersion = cc.getString(cc
                        .getColumnIndex("courseVersion"));
                record.courseId = cc.getString(cc.getColumnIndex("courseId"));
                record.nid = cc.getString(cc.getColumnIndex("nid"));
                record.title = cc.getString(cc.getColumnIndex("title"));
                // Scaled on read, so DRecord.duration holds the stored value times 1000;
                // getStudyTime divides by 1000 again.
                record.duration = cc.getInt(cc.getColumnIndex("duration"))* 1000;
                record.studyTimes = cc.getInt(cc.getColumnIndex("studyTimes"));
                record.courseWareType = cc.getString(cc
                        .getColumnIndex("courseWareType"));
                record.lastStudyTime = cc
                        .getLong(cc.getColumnIndex("lastStudyTime"));
                durations.add(record);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDb(cc);
        }
        return durations;
    }

    /**
     * 按课件类型前缀查询下载记录
     *
     * @param courseId
     * @return
     */
    private List<DRecord> getDRecords(String courseId, String type) {

        // Same mapping as getDRecordsByCouseId, limited to courseware types that begin with the
        // given prefix; only getStudyTime uses it.
        List<DRecord> durations = new ArrayList<DRecord>();
        prepareDb();
        Cursor cc = null;
        try {
            String orderString = "select * from "
                    + DatabaseHelper.TABLE_NAME_RECORD_DOWNLOAD
                    + " where courseId=? AND courseWareType like ?"
                    + " order by lastStudyTime desc";
            // type becomes a LIKE prefix: "ab" matches "ab", "AB1" and "abc", since SQLite's LIKE
            // ignores ASCII case. Any % or _ inside type acts as a wildcard, and a null type
            // becomes "null%".
            cc = db.rawQuery(orderString, new String[]{String.valueOf(courseId), type + "%"});
            while (cc.moveToNext()) {
                DRecord record = new DRecord();
                record.studentId = cc.getString(cc.getColumnIndex("studentId"));
                record.courseVersion = cc.getString(cc
                        .getColumnIndex("courseVersion"));
                record.courseId = cc.getString(cc.getColumnIndex("courseId"));
                record.nid = cc.getString(cc.getColumnIndex("nid"));
                record.title = cc.getString(cc.getColumnIndex("title"));
                record.duration = cc.getInt(cc.getColumnIndex("duration"))* 1000;
                record.studyTimes = cc.getInt(cc.getColumnIndex("studyTimes"));
                record.courseWareType = cc.getString(cc
                        .getColumnIndex("courseWareType"));
                record.lastStudyTime = cc
                        .getLong(cc.getColumnIndex("lastStudyTime"));
                durations.add(record);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDb(cc);
        }
        return durations;
    }


    /**
     * 查询已上传或未上传的时长统计<br/>
     * 按课件 id 来分组
     *
     * @return
     */
    public List<URecordColl> getURecordColls(String courseId, boolean isUploaded) {
        prepareDb();
        List<URecordColl> records = new ArrayList<URecordColl>();
        Cursor cc = null;
        // Only this fixed literal changes between the two cases; no caller text is concatenated
        // into the SQL except the table name.
        String upLoadString = " AND uploaded=0 ";
        if (isUploaded) {
            upLoadString = " AND uploaded=1 ";
        }
        try {
            // Returns one row per nid: count(*) is the number of sessions and the sum is their
            // total milliseconds. For example, sessions 12000–16000 and 20000–21000 give a count
            // of 2 and a sum of 5000. In SQLite, non-aggregated columns such as courseWareType
            // take their values from one row of the group.
            String query = "select courseWareType,studentId,courseId,nid, count(*), sum(abs(endTime-startTime)) from "
                    + DatabaseHelper.TABLE_NAME_RECORD_UPLOAD
                    + " where courseId=?"+upLoadString+" group by nid order by endTime desc";
            cc = db.rawQuery(query, new String[]{String.valueOf(courseId)});
            while (cc.moveToNext()) {
                URecordColl coll = new URecordColl();
                coll.courseWareType = cc.getString(0);
                coll.studentId = cc.getString(1);
                coll.courseId = cc.getString(2);
                coll.nid = cc.getString(3);
                coll.studyTimes = cc.getInt(4);
                // The sum is read with getInt into the coll's duration, in milliseconds.
                coll.duration = cc.getInt(5);
                records.add(coll);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDb(cc);
        }
        return records;
    }

    /**
     * Unsent-only version of getURecordColls, further narrowed by the same courseWareType prefix
     * rule as getDRecords; only getStudyTime uses it.
     */
    private List<URecordColl> getURecordCollsByType(String courseId, String type) {
        prepareDb();
        List<URecordColl> records = new ArrayList<URecordColl>();
        Cursor cc = null;
        try {
            String query = "select courseWareType,studentId,courseId,nid, count(*), sum(abs(endTime-startTime)) from "
                    + DatabaseHelper.TABLE_NAME_RECORD_UPLOAD
                    + " where courseId = ?"
                    + " AND courseWareType like ?"
                    + " AND uploaded=0 " +
                    " group by nid order by endTime desc";
            cc = db.rawQuery(query, new String[]{String.valueOf(courseId), type + "%"});
            while (cc.moveToNext()) {
                URecordColl coll = new URecordColl();
                coll.courseWareType = cc.getString(0);
                coll.studentId = cc.getString(1);
                coll.courseId = cc.getString(2);
                coll.nid = cc.getString(3);
                coll.studyTimes = cc.getInt(4);
                coll.duration = cc.getInt(5);
                records.add(coll);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDb(cc);
        }
        return records;
    }


    /**
     * Each item is cut to whole seconds, the seconds are added, and the total is divided by 60
     * with truncation. Example: downloaded durations of 90000 ms and unsent sessions totalling
     * 45500 ms give 90 + 45 = 135 seconds, which returns 2. Local sessions already flagged as
     * uploaded are not counted.
     */
    public int getStudyTime(String courseId, String type) {
        // Each helper opens and closes the database on its own, so the two reads are separate
        // queries.
        List<DRecord> durations = getDRecords(courseId, type);
        int downloadStudyTime = 0;
        int updateStudyTime = 0;
        if (!ListUtil.isEmpty(durations)) {
            for (DRecord record : durations) {
                downloadStudyTime += record.duration/1000;
            }
        }
        List<URecordColl> updateRecordList = getURecordCollsByType(courseId, type);
        if (!ListUtil.isEmpty(updateRecordList)) {
            for (URecordColl record : updateRecordList) {
                updateStudyTime += record.duration/1000;
            }
        }
        int studyTime = downloadStudyTime + updateStudyTime;
        return studyTime / 60;
    }
}
