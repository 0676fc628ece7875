/*
 * Creates and versions the SQLite database that holds the PATCH mapping table and the
 * LEARNING_RECORD table; onCreate builds both tables.
 */
package elearning.entity.patch;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DZKDDatabaseHelp extends SQLiteOpenHelper {
	public final static String TABLE_NAME_PATH = "PATCH";
	public final static String TABLE_NAME_LEARNING = "LEARNING_RECORD";
	/**
	 * The composite key over course, content and new content id is what lets savePatchs' INSERT OR
	 * IGNORE skip duplicate CSV lines.
	 */
	private static final String SQL_PATH = "CREATE TABLE "
			+ TABLE_NAME_PATH
			+ "("
			+ Patch.DB_TAG_NEWCONTENT_ID
			+ " varchar(100),"
			+ Patch.DB_TAG_REQUIRED_STUDY_DURATION
			+ " INTEGER,"
			+ Patch.DB_TAG_CONTENT_ID
			+ " varchar(100),"
			+ Patch.DB_TAG_COURSE_ID
			+ " varchar(100),"
			+ ("primary key(" + Patch.DB_TAG_COURSE_ID + "," + Patch.DB_TAG_CONTENT_ID
					+ "," + Patch.DB_TAG_NEWCONTENT_ID + ")") 
			+ ")";
	
	/**
	 * Study duration is stored once per course and new content id pair.
	 */
	private static final String SQL_LEARNING = "CREATE TABLE "
			+ TABLE_NAME_LEARNING
			+ "("
			+ Patch.DB_TAG_NEWCONTENT_ID
			+ " varchar(100),"
			+ Patch.DB_TAG_STUDY_DURATION
			+ " INTEGER,"
			+ Patch.DB_TAG_COURSE_ID
			+ " varchar(100),"
			+ ("primary key(" + Patch.DB_TAG_COURSE_ID + "," + Patch.DB_TAG_NEWCONTENT_ID + ")")
			+ ")";

	public DZKDDatabaseHelp(Context context ) {
		// The database is named DZKD_STUDY_STATUS and has schema version 2. Existing databases
		// with a lower version go through onUpgrade.
		super(context, "DZKD_STUDY_STATUS", null, 2);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_PATH);
		db.execSQL(SQL_LEARNING);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// only the patch table is rebuilt; learning records are kept
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_PATH);
		db.execSQL(SQL_PATH);
	}
}
