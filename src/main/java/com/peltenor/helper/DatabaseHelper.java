/*
 * Stores WillStory drafts in a local SQLite table, willstory, through one shared SQLiteOpenHelper.
 * getInstance creates that helper on first use. insertInfo reads the field directly, while the
 * other three statics go through getInstance. Each method opens the writable database, runs one
 * insert, delete, query or update, and closes it again, so no connection stays open between calls.
 * queryAllInfo maps each row back into a WillStory field by field.
 */
package com.peltenor.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.peltenor.bean.WillStory;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class DatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Shared helper; stays null until getInstance first runs.
	 */
	private static DatabaseHelper instance = null;
	private static final String DBName = "WillAddStory.db";
	private static final int VERSION = 1;
	/**
	 * Columns mirror WillStory's fields, with the column type holding the field Type. _id is the
	 * primary key, so each draft id can appear only once.
	 */
	private static final String SQLCreatStr = "create table willstory(_id varchar primary key,title varchar,"
			+ "type varchar,co_owner varchar,time varchar, photos text,"
			+ "ossphotos text,issend integer);";

	/**
	 * Creates the helper on the first call and returns that same object afterwards; the context
	 * passed on later calls is ignored.
	 */
	public static DatabaseHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DatabaseHelper(context, DBName, null,VERSION);
		}
		return instance;
	}

	private DatabaseHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		// Passes the constants DBName and VERSION rather than the name and version arguments, so
		// every instance opens WillAddStory.db at version 1.
		super(context, DBName, factory, VERSION);
	}

	private DatabaseHelper(Context context, String name, int version) {
		this(context, name, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// SQLiteOpenHelper runs this only when WillAddStory.db does not yet exist, which creates
		// the willstory table.
		db.execSQL(SQLCreatStr);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
	
	/**
	 * Reads instance directly, so getInstance must have been called first. The values come from
	 * info's fields.
	 */
	public static void insertInfo(Context mcontext, WillStory info) {
		SQLiteDatabase db = instance.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("_id", info._id);
		values.put("title", info.title);
		values.put("type", info.Type);
		values.put("co_owner", info.co_owner);
		values.put("time", info.time);
		values.put("photos", info.photos);
		values.put("issend", info.issend);
		values.put("ossphotos", info.ossphotos);
		
		// SQLiteDatabase.insert returns -1 instead of throwing when the row can't be written, for
		// example on a duplicate _id, so an existing draft is left as it was.
		db.insert("willstory", null, values);
		// Closing here means the next call reopens the database through getWritableDatabase.
		db.close();
	}
	public static void deleteInfo(Context mcontext, WillStory willstory) {
		SQLiteDatabase db = DatabaseHelper.getInstance(mcontext)
				.getWritableDatabase();
		// Matches on _id only. If no row matches, nothing is deleted.
		db.delete("willstory", "_id=?", new String[]{willstory._id});
		db.close();
	}
	public static List<WillStory> queryAllInfo(Context context) {
		SQLiteDatabase db = DatabaseHelper.getInstance(context)
				.getWritableDatabase();
		List<WillStory> list = new ArrayList<WillStory>();
		@SuppressWarnings("static-access")
		Cursor cursor = db.query("willstory", null,null,null,null,null,null);
		// moveToFirst returns false on an empty table, so an empty list is returned.
		if (cursor.moveToFirst()) {
			do {
				String _id = cursor.getString(cursor.getColumnIndex("_id"));
				String title = cursor.getString(cursor.getColumnIndex("title"));
				String Type = cursor.getString(cursor.getColumnIndex("type"));
				String co_owner = cursor
						.getString(cursor.getColumnIndex("co_owner"));
				String time = cursor.getString(cursor.getColumnIndex("time"));
				String photos = cursor.getString(cursor.getColumnIndex("photos"));
				String ossphotos =cursor.getString(cursor.getColumnIndex("ossphotos"));
				int issend =cursor.getInt(cursor.getColumnIndex("issend"));
				WillStory info = new WillStory();
				info._id = _id;
				info.title = title;
				info.Type = Type;
				info.co_owner = co_owner;
				info.time = time;
				info.photos=photos;
				info.issend=issend;
				info.ossphotos =ossphotos;
				list.add(info);
			} while (cursor.moveToNext());
		}
		// The cursor is closed before the database it reads from.
		cursor.close();
		db.close();
		return list;
	}
	public static void updateInfo(Context context ,WillStory info){
		SQLiteDatabase db = DatabaseHelper.getInstance(context)
				.getWritableDatabase();
		ContentValues values = new ContentValues();
		
		// Only photos and ossphotos are rewritten; title, type, co_owner, time and issend keep
		// their stored values.
		values.put("photos", info.photos);
		values.put("ossphotos", info.ossphotos);
		// If no row has this _id, zero rows change and no new row is created.
		db.update("willstory", values, "_id=?", new String[]{info._id});

		db.close();
		
	}	
}
