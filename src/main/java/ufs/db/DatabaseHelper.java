/*
 * Creates and versions the local SQLite file UFS.db through the platform's SQLiteOpenHelper.
 * onCreate builds the upload table keyed by (nid, guid) and the download table keyed by (nid,
 * courseId); onUpgrade rebuilds only the download table. One lazily built instance is shared, and
 * DatabaseAction gets its writable database from it on every call.
 */
package ufs.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * 数据库名称
     */
    public static final String NAME = "UFS.db";
    /**
     * 数据库版本号
     */
    private static final int DB_VERSION = 3;
    /**
     * 学习记录表名称
     */
    public static final String TABLE_NAME_RECORD_DOWNLOAD = "DRecords_v3";
    /**
     * onUpgrade never touches this table, so its rows and columns carry over to new versions
     * unchanged.
     */
    public static final String TABLE_NAME_RECORD_UPLOAD = "URecords";
    private static DatabaseHelper mInstance;
    /**
     * URecords 上传记录<br/>
     */
    private static final String SQL_CREATE_TABLE_RECORD_UPLOAD = " CREATE TABLE "
            + TABLE_NAME_RECORD_UPLOAD
            + "(studentId NVARCHAR(100),courseVersion NVARCHAR(100),courseId NVARCHAR(100),nid NVARCHAR(100),title NVARCHAR(100),startTime INTEGER,endTime INTEGER,guid NVARCHAR(100),courseWareType NVARCHAR(100),uploaded INTEGER, clientType  NVARCHAR(100), networkType  NVARCHAR(100), PRIMARY KEY (nid,guid) )";
    /**
     * 课件下载记录<br/>
     */
    private static final String SQL_CREATE_TABLE_RECORD_DOWNLOAD = " CREATE TABLE "
            + TABLE_NAME_RECORD_DOWNLOAD
            + "(studentId NVARCHAR(100),courseVersion NVARCHAR(100),courseId NVARCHAR(100),nid NVARCHAR(100),title NVARCHAR(100),duration INTEGER,studyTimes INTEGER,courseWareType NVARCHAR(100),lastStudyTime INTEGER, PRIMARY KEY (nid,courseId) )";

    /**
     * Double-checked lazy creation; the first caller's context is handed to SQLiteOpenHelper and
     * kept.
     */
    public static DatabaseHelper getInstance(Context ctx) {
        if (mInstance == null) {
            synchronized (DatabaseHelper.class) {
                if (mInstance == null) {
                    mInstance = new DatabaseHelper(ctx);
                }
            }
        }
        return mInstance;
    }

    private DatabaseHelper(Context context) {
        // A null factory selects the default cursor; a file created with a lower version triggers
        // onUpgrade when first opened.
        super(context, NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // 创建数据库
        db.execSQL(SQL_CREATE_TABLE_RECORD_UPLOAD);
        db.execSQL(SQL_CREATE_TABLE_RECORD_DOWNLOAD);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersions) {
        // 删除旧版下载记录表并重建
        db.execSQL("DROP TABLE IF EXISTS DRecords");
        db.execSQL("DROP TABLE IF EXISTS DRecords_v2");
        db.execSQL(SQL_CREATE_TABLE_RECORD_DOWNLOAD);

    }
}
