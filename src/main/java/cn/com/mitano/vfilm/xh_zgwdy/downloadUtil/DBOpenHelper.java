/*
 * Creates and versions the SQLite file that records resumable downloads. onCreate makes a
 * downloadfile table (address, part count, total length) and a downloadthread table (address, part
 * id, start offset, part length, bytes done). Any version change drops both tables and rebuilds
 * them, so saved progress is lost on upgrade.
 */
package cn.com.mitano.vfilm.xh_zgwdy.downloadUtil;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database behind DownLoad_DB: one downloadfile row per file and one downloadthread row per
 * worker range, both keyed by the download address.
 */
public class DBOpenHelper extends SQLiteOpenHelper {
	private static final String DBNAME = "vfilm_download.db";
	private static final int VERSION = 1;

	public DBOpenHelper(Context context) {
		super(context, DBNAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS lets onUpgrade call this again right after its drops without failing on a
		// leftover table.
		db.execSQL("CREATE TABLE IF NOT EXISTS downloadfile (id integer primary key autoincrement, downpath varchar(500), threadcount INTEGER, length INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS downloadthread (id integer primary key autoincrement, downpath varchar(500), threadid INTEGER, startPos INTEGER, length INTEGER, downlength INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS downloadfile");
		db.execSQL("DROP TABLE IF EXISTS downloadthread");
		onCreate(db);
	}
}
