/*
 * Stores resume state for multi-part downloads in two SQLite tables reached through DBOpenHelper:
 * downloadfile has one row per path with its part count and total length, and downloadthread has
 * one row per part. save replaces every row for a path by calling delete first, then inserts the
 * file row and one row per map entry in one transaction. getData returns the part rows, while
 * isExist and getThreadNum check the file row, matching both path and length. Each method opens
 * its own database handle and closes it before returning.
 */
package cn.com.mitano.vfilm.xh_zgwdy.downloadUtil;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

public class DownLoad_DB {
	private DBOpenHelper openHelper;
	public DownLoad_DB(Context context) {
		openHelper = new DBOpenHelper(context);
	}
	
	
	/**
	 * Returns each part row as {threadid, startPos, length, downlength}. Keys run 0, 1, 2 in
	 * cursor order and are not the threadid held in element 0. An unknown path gives an empty map.
	 */
	public Map<Integer, Integer[]> getData(String path) {
		SQLiteDatabase db = openHelper.getReadableDatabase();
		Cursor cursor = db
				.rawQuery(
						"select threadid,startPos,length, downlength from downloadthread where downpath=?",
						new String[] { path });
		Map<Integer, Integer[]> data = new HashMap<Integer, Integer[]>();
		int idx = 0;	
		while (cursor.moveToNext()) {		
			Integer data1[]= new Integer[]{ new Integer(cursor.getInt(0)),new Integer(cursor.getInt(1)),new Integer(cursor.getInt(2)),
					new Integer(cursor.getInt(3))
					} ;
			data.put(idx, data1);
			idx++;		
		}			
		cursor.close();
		db.close();
		return data;
	}
	
	/**
	 * Each array in map needs at least four elements in getData's order; the map keys are not
	 * stored. If any insert fails, the transaction ends unmarked, so none of this call's inserts
	 * remain, and false is returned. The rows delete removed beforehand stay removed.
	 */
	public boolean save(String path, int threadcount,int filelength,  Map<Integer, Integer[]> map){
		delete(path);
		SQLiteDatabase db = openHelper.getWritableDatabase();	
		db.beginTransaction();
		try{	
			db.execSQL("insert into downloadfile (downpath,threadcount,length) values(?,?,?)",
					new String[]{ path, threadcount + "",filelength + ""});
			for (Map.Entry<Integer, Integer[]> entry : map.entrySet()) {
				Integer intArray[] = entry.getValue();
				db.execSQL("insert into downloadthread(downpath, threadid, startPos,length,downlength) values(?,?,?,?,?)",
						new String[]{path,intArray[0].intValue() + "", intArray[1].intValue() + "", intArray[2].intValue()+"",intArray[3].intValue()+""});
			}
			db.setTransactionSuccessful();
			
		}catch(Exception e){
	    	StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			Log.e("funtools", " sw ="+sw.toString());
			db.endTransaction();		
			db.close();
			return false;
		}
		db.endTransaction();
		db.close();	
		return true;
	}

	public void delete(String path){
		SQLiteDatabase db = openHelper.getWritableDatabase();
		db.beginTransaction();	
		db.execSQL("delete from downloadfile where downpath=?",
				new String[]{path});
		db.execSQL("delete from downloadthread where downpath=?",
				new String[]{path});
		db.setTransactionSuccessful();
		db.endTransaction();	
		db.close();
	}
	
	/**
	 * Counts a match only when both path and exact length agree, so a saved length of 1000 against
	 * a filesize of 1024 gives false.
	 */
	public boolean isExist(String path, int filesize) {
		SQLiteDatabase db = openHelper.getReadableDatabase();
		Cursor cursor = db
				.rawQuery(
						"select * from downloadfile where downpath=? and length=?",
						new String[] { path, filesize + "" });
		int rawnum=cursor.getCount();
		cursor.close();
		db.close();	
		return rawnum > 0;
	}

	public int getThreadNum(String path, int filesize) {	
		SQLiteDatabase db = openHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select threadcount from downloadfile where downpath=? and length=?",
				new String[] { path, filesize + "" });
		// Stays 0 when no file row matches; with several matches the first row's count is used.
		int threadnum=0;
		if (cursor.moveToNext()) {		
			threadnum = cursor.getInt(0);			
		}		
		cursor.close();
		db.close();	
		return threadnum;
	}
	
}
