/*
 * Keeps unsent story drafts and their photos in a local SQLite database so that they can be
 * queued, uploaded and then cleaned up. Stories go in the modifystory table and photos in the
 * photos table. The two are linked only by the shared photofrom value. The statue column tracks
 * each row's stage: inserts write "upload" for stories and "toupload" for photos, the update
 * methods write "storyfinished" or a value the caller passes, and the queries and deletes select
 * rows by these values. Each data method gets the writable database from the singleton, does its
 * work, and closes the database before returning.
 */
package com.peltenor.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.peltenor.bean.ModifyStoryData;
import com.peltenor.bean.UploadImageData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 故事发布SQLite辅助类
 */
public class SqliteHelper extends SQLiteOpenHelper{

	/**
	 * The database file name; both constructors pass it to SQLiteOpenHelper, whatever name they
	 * are given.
	 */
	private static final String DBName = "ModifyStory.db";
	/**
	 * The schema version handed to SQLiteOpenHelper; onUpgrade does nothing, so raising this
	 * changes no tables.
	 */
	private static final int VERSION = 1;
	/**
	 * The single helper, created lazily by getInstance; the data methods reach the database
	 * through it.
	 */
	private static SqliteHelper instance = null;
	
	/**
	 * 创建单例模式
	 */
	public static synchronized SqliteHelper getInstance(Context context){
		// Only the first call uses its context to build the helper; later calls return that same
		// object and ignore their context argument.
		if(instance == null){
			instance = new SqliteHelper(context,DBName,null,VERSION);
		}
		return instance;
	}
	
	/**
	 * Private, so getInstance is the only way to obtain a helper.
	 */
	private SqliteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, DBName, factory, VERSION);
	}
	
	private SqliteHelper(Context context,String name,int version){
		super(context, DBName, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// One row per story draft; photofrom is the key that joins it to its photo rows, and
		// statue holds the draft's stage.
		String table_modifysql = "create table modifystory (" +
				"_id integer primary key autoincrement," +
				"title varchar," +
				"category varchar," +
				"time varchar,"+
				"photofrom varchar,"+
				"body varchar,"+
				"coownernames varchar,"+
				"displayportait varchar,"+
				"displayname varchar,"+
				"coownernum integer,"+
				"owneruid varchar,"+
				"accountuid varchar,"+
				"sid varchar,"+
				"statue String);";//待上传
		// One row per photo; position is the photo's index in the list given to insertModifyInfo,
		// and statue moves between "toupload", "todel" and "storyfinished".
		String table_photo2upload = "create table photos (" +
				"_id integer primary key autoincrement," +
				"photofrom varchar," +
				"position integer," +
				"sdurl varchar," +
				"ossurl varchar,"+
				"statue String);";//待上传toupload待删除todel
		db.execSQL(table_modifysql);
		db.execSQL(table_photo2upload);
	}

	/**
	 * Left empty, so an existing database keeps its version-1 tables.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	/**
	 * 向本地数据库中插入故事相关信息
	 */
	public synchronized void insertModifyInfo(Context mcontext,ModifyStoryData modifyInfo,ArrayList<String> sdurl,ArrayList<String> ossurl){
		// The new story row starts with statue "upload", which is what queryAllModifyInfo(Context)
		// selects.
		SQLiteDatabase db = instance.getWritableDatabase();
		ContentValues valuesformodify = new ContentValues();
		valuesformodify.put("displayname", modifyInfo.displayname);
		valuesformodify.put("displayportait", modifyInfo.displayportait);
		valuesformodify.put("coownernames", modifyInfo.coownernames);
		valuesformodify.put("coownernum", modifyInfo.coownernum);
		valuesformodify.put("body", modifyInfo.body);
		valuesformodify.put("title", modifyInfo.title);
		valuesformodify.put("time", modifyInfo.time);
		valuesformodify.put("photofrom", modifyInfo.photofrom);
		valuesformodify.put("statue", "upload");
		valuesformodify.put("category", modifyInfo.category);
		valuesformodify.put("sid", modifyInfo.sid);
		valuesformodify.put("owneruid", modifyInfo.owneruid);
		valuesformodify.put("accountuid", modifyInfo.accountuid);
		// The story row and all its photo rows are written in one transaction, so that either all
		// of them land or none do.
		db.beginTransaction();
		try {
			db.insert("modifystory", null, valuesformodify);
			// The loop follows sdurl, and ossurl is read at the same index. If ossurl is shorter,
			// the exception is caught, setTransactionSuccessful is skipped, and every insert is
			// rolled back.
			int loop = sdurl.size();
			for(int i =0;i<loop;i++){
				ContentValues valuesphoto = new ContentValues();
				valuesphoto.put("photofrom",modifyInfo.photofrom);
				valuesphoto.put("sdurl",sdurl.get(i));
				valuesphoto.put("ossurl",ossurl.get(i));
				// The index in the lists becomes the stored position: for sdurl ["a","b"], rows
				// get position 0 and 1.
				valuesphoto.put("position",i);
				valuesphoto.put("statue","toupload");
				db.insert("photos", null, valuesphoto);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			// Without the success mark set above, endTransaction discards everything written since
			// beginTransaction.
			db.endTransaction();
		}
		db.close();
	}
	
	/**
	 * 删除本地数据库中提交成功的故事和照片
	 */
	public synchronized void deleteStoryAndPhotos(Context mcontext){
		// Removes only rows already marked "storyfinished", in both tables and in one transaction;
		// a failure rolls back both deletes silently.
		SQLiteDatabase db = this.instance.getInstance(mcontext).getWritableDatabase();
		db.beginTransaction();
		try {
			db.delete("photos","statue=?", new String[] { "storyfinished"} );
			db.delete("modifystory", "statue=?", new String[] { "storyfinished"} );
			db.setTransactionSuccessful();
		} catch (Exception e) {
			
		}finally{
			db.endTransaction();
		}
		db.close();
	}
	
	/**
	 * 删除本地数据库的图片
	 */
	public synchronized void deletePhoto(Context mcontext,String ossurl){
		// Every photo row whose ossurl matches is deleted, across all stories.
		SQLiteDatabase db = this.instance.getInstance(mcontext).getWritableDatabase();
		db.beginTransaction();
		try {
			db.delete("photos","ossurl=?", new String[] { ossurl} );
			db.setTransactionSuccessful();
		} catch (Exception e) {
			
		}finally{
			db.endTransaction();
		}
		db.close();
	}
	
	public synchronized void clearDbData(Context mcontext){
		// Empties both tables for every account; the rows are not filtered by statue or by
		// photofrom.
		SQLiteDatabase db = this.instance.getInstance(mcontext).getWritableDatabase();
		db.beginTransaction();
		try {
			db.delete("photos",null, null);
			db.delete("modifystory", null,null);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			
		}finally{
			db.endTransaction();
		}
		db.close();
	}
	
	/**
	 * 删除本地数据库中指定的故事
	 */
	public synchronized void deleteModifyData(Context mcontext, String photofrom){
		// Deletes the story rows for this photofrom but leaves their photo rows in place.
		SQLiteDatabase db = this.instance.getInstance(mcontext).getWritableDatabase();
		db.beginTransaction();
		try {
			db.delete("modifystory", "photofrom=?", new String[] { photofrom} );
			db.setTransactionSuccessful();
		} catch (Exception e) {
			
		}finally{
			db.endTransaction();
		}
		db.close();
	}
	
	/**
	 * 故事提交完成之后删除本地数据
	 */
	public synchronized void deleteStoryFinished(Context mcontext){
		// Unlike deleteStoryAndPhotos, finished photo rows stay in the photos table.
		SQLiteDatabase db = this.instance.getInstance(mcontext).getWritableDatabase();
		db.beginTransaction();
		try {
			// Matches the "storyfinished" value the update methods write.
			db.delete("modifystory", "statue=?", new String[] { "storyfinished"} );
			db.setTransactionSuccessful();
		} catch (Exception e) {
			
		}finally{
			db.endTransaction();
		}
		db.close();
	}
	
	/**
	 * 只打开并关闭数据库，不做其他操作
	 */
	public synchronized static void queryModifyInfo(Context context,ModifyStoryData info){
		// Opening the database once makes SQLiteOpenHelper create the file and run onCreate if it
		// does not yet exist.
		SQLiteDatabase db = SqliteHelper.getInstance(context).getWritableDatabase();
		db.close();
	}
	
	/**
	 * 查询该故事是否还有待上传的照片
	 */
	public synchronized boolean queryPhoto(Context context,String photofrom){
		SQLiteDatabase db = SqliteHelper.getInstance(context).getWritableDatabase();
		Cursor cursor = db.query("photos", null, "photofrom=? and statue=?", new String[]{photofrom,"toupload"}, null, null, null);
		// The result is true when at least one photo of this story is still "toupload"; once
		// updateStoryAndPhotos or updatePhotoStoryFinished changes their statue, it becomes false.
		boolean result = cursor.moveToNext();
		if (cursor != null && !cursor.isClosed()) { 
			cursor.close(); 
		}
		db.close();
		return result;
	}
	
	/**
	 * 查询本地数据库中的故事的具体数据
	 */
	public synchronized ModifyStoryData queryModifyInfo(Context context,String photofrom){
		SQLiteDatabase db = SqliteHelper.getInstance(context).getWritableDatabase();
		ModifyStoryData modifyInfo = new ModifyStoryData();
		// All statues match here, including finished stories.
		Cursor cursor = db.query("modifystory", null, "photofrom=?", new String[]{photofrom}, null, null, null);
		if (cursor.moveToFirst()) {
			do{
				String body = cursor.getString(cursor.getColumnIndex("body"));//燃料内容
				String title = cursor.getString(cursor.getColumnIndex("title"));//燃料标题
				String time = cursor.getString(cursor.getColumnIndex("time"));//燃料的时间
				String category = cursor.getString(cursor.getColumnIndex("category"));//燃料的分类
				String sid = cursor.getString(cursor.getColumnIndex("sid"));//燃料id
				String owneruid = cursor.getString(cursor.getColumnIndex("owneruid"));
				// Each row overwrites the same object, so if several rows share photofrom the last
				// one read wins. With no match, the caller gets a fresh ModifyStoryData with only
				// its default values.
				modifyInfo.body = body;
				modifyInfo.title = title;
				modifyInfo.time = time;
				modifyInfo.category = category;
				modifyInfo.sid = sid;
				modifyInfo.owneruid = owneruid;
			}while(cursor.moveToNext());
		}
		if (cursor != null && !cursor.isClosed()) { 
			cursor.close(); 
		}
		db.close();
		return modifyInfo;
	}
	/**
	 * 查询本地数据库中该故事待上传的照片信息
	 */
	public synchronized List<UploadImageData> queryAllPhotoInfoToUpload(Context context,String photofrom){
		SQLiteDatabase db = SqliteHelper.getInstance(context).getWritableDatabase();
		List<UploadImageData> photoList = new ArrayList<UploadImageData>();
		// Only photos still marked "toupload" for this story are returned; the stored position is
		// not read into the result.
		Cursor cursor = db.query("photos", null, "photofrom=? and statue=?", new String[]{photofrom,"toupload"}, null, null, null);
		if (cursor.moveToFirst()) {
			do{
				String sdurl = cursor.getString(cursor.getColumnIndex("sdurl"));//照片的存储地址
				String ossrul = cursor.getString(cursor.getColumnIndex("ossurl"));//照片的oss地址
				String from = cursor.getString(cursor.getColumnIndex("photofrom"));//照片相关的故事
				UploadImageData infoData = new UploadImageData();
				infoData.sdurl = sdurl;
				infoData.ossurl = ossrul;
				infoData.from = from;
				photoList.add(infoData);
			}while(cursor.moveToNext());
		}
		if (cursor != null && !cursor.isClosed()) { 
			cursor.close(); 
		}
		db.close();
		return photoList;
	}
	/**
	 * 查询本地数据库中该故事待上传的照片信息
	 */
	public synchronized List<UploadImageData> queryAllPhotoInfoToUpload(Context context,String photofrom,String statue){
		SQLiteDatabase db = SqliteHelper.getInstance(context).getWritableDatabase();
		List<UploadImageData> photoList = new ArrayList<UploadImageData>();
		// Selects the same rows as the two-argument form: this story's photos marked "toupload".
		Cursor cursor = db.query("photos", null, "photofrom=? and statue=?", new String[]{photofrom,"toupload"}, null, null, null);
		if (cursor.moveToFirst()) {
			do{
				String sdurl = cursor.getString(cursor.getColumnIndex("sdurl"));//照片的存储地址
				String ossrul = cursor.getString(cursor.getColumnIndex("ossurl"));//照片的oss地址
				String from = cursor.getString(cursor.getColumnIndex("photofrom"));//照片相关的故事
				UploadImageData infoData = new UploadImageData();
				infoData.sdurl = sdurl;
				infoData.ossurl = ossrul;
				infoData.from = from;
				photoList.add(infoData);
			}while(cursor.moveToNext());
		}
		if (cursor != null && !cursor.isClosed()) { 
			cursor.close(); 
		}
		db.close();
		return photoList;
	}
	
	/**
	 * 查询本地数据库中需要删除的图片
	 */
	public synchronized List<String> queryPhotoToDel(Context context,String photofrom,String statue){
		SQLiteDatabase db = SqliteHelper.getInstance(context).getWritableDatabase();
		List<String> photoList = new ArrayList<String>();
		// Collects the photos of this story that updatePhoto has marked "todel".
		Cursor cursor = db.query("photos", null, "photofrom=? and statue=?", new String[]{photofrom,"todel"}, null, null, null);
		if (cursor.moveToFirst()) {
			do{
				String ossurl = cursor.getString(cursor.getColumnIndex("ossurl"));//照片的oss地址
				// Each path gets a leading slash: stored "a/b.jpg" is returned as "/a/b.jpg".
				photoList.add("/"+ossurl);
			}while(cursor.moveToNext());
		}
		if (cursor != null && !cursor.isClosed()) { 
			cursor.close(); 
		}
		db.close();
		return photoList;
	}
	
	/**
	 * 查询本地数据库中该故事未删除且本地文件存在的照片信息
	 */
	public synchronized List<UploadImageData> queryAllPhotoInfoToShow(Context context,String photofrom){
		SQLiteDatabase db = SqliteHelper.getInstance(context).getWritableDatabase();
		List<UploadImageData> photoList = new ArrayList<UploadImageData>();
		// Reads every photo of the story, whatever its statue, and then filters the rows in Java
		// below.
		Cursor cursor = db.query("photos", null, "photofrom=? ", new String[]{photofrom}, null, null, null);
		if (cursor.moveToFirst()) {
			do{
				String sdurl = cursor.getString(cursor.getColumnIndex("sdurl"));//照片的存储地址
				String ossrul = cursor.getString(cursor.getColumnIndex("ossurl"));//照片的oss地址
				String from = cursor.getString(cursor.getColumnIndex("photofrom"));//照片相关的故事
				String statue = cursor.getString(cursor.getColumnIndex("statue"));
				UploadImageData infoData = new UploadImageData();
				infoData.sdurl = sdurl;
				infoData.ossurl = ossrul;
				infoData.from = from;
				File file = new File(sdurl);
				// A photo is shown when it is not marked "todel" and sdurl names an existing
				// regular file; rows whose local file is gone are dropped.
				if(!statue.equals("todel")){
					if(!file.isFile()){//文件是不存在的
						
					}else{
						//文件存在
						photoList.add(infoData);
					}
				}
			}while(cursor.moveToNext());
		}
		if (cursor != null && !cursor.isClosed()) { 
			cursor.close(); 
		}
		db.close();
		return photoList;
	}
	
	/**
	 * 查询本地数据库中的所有照片信息
	 */
	public synchronized List<UploadImageData> queryAllPhotoInfoToTest(Context context){
		SQLiteDatabase db = SqliteHelper.getInstance(context).getWritableDatabase();
		List<UploadImageData> photoList = new ArrayList<UploadImageData>();
		// Returns every photo row of every story, with no filter.
		Cursor cursor = db.query("photos", null, null, null, null, null, null);
		if (cursor.moveToFirst()) {
			do{
				String sdurl = cursor.getString(cursor.getColumnIndex("sdurl"));//照片的存储地址
				String ossrul = cursor.getString(cursor.getColumnIndex("ossurl"));//照片的oss地址
				String from = cursor.getString(cursor.getColumnIndex("photofrom"));//照片相关的故事
				UploadImageData infoData = new UploadImageData();
				infoData.sdurl = sdurl;
				infoData.ossurl = ossrul;
				infoData.from = from;
				photoList.add(infoData);
			}while(cursor.moveToNext());
		}
		if (cursor != null && !cursor.isClosed()) { 
			cursor.close(); 
		}
		db.close();
		return photoList;
	}
	
	/**
	 * 查询本地数据库中所有待上传的故事信息
	 */
	public synchronized List<ModifyStoryData> queryAllModifyInfo(Context context){
		SQLiteDatabase db = SqliteHelper.getInstance(context).getWritableDatabase();
		// Sets up UserUtils from the context before its uid is read for the accountuid filter
		// below.
		UserUtils.getInstance(context);
		List<ModifyStoryData> list = new ArrayList<ModifyStoryData>();
		// Lists only drafts still waiting to upload that belong to the account UserUtils reports;
		// photofrom and statue are copied so callers can drive the later updates.
		Cursor cursor = db.query("modifystory", null, "statue=? and accountuid=?", new String[]{"upload",UserUtils.GetUid()}, null, null, null);
		if (cursor.moveToFirst()) {
			do{
				String title = cursor.getString(cursor.getColumnIndex("title"));
				String time = cursor.getString(cursor.getColumnIndex("time"));
				String body = cursor.getString(cursor.getColumnIndex("body"));
				String photofrom = cursor.getString(cursor.getColumnIndex("photofrom"));
				String category = cursor.getString(cursor.getColumnIndex("category"));
				String sid = cursor.getString(cursor.getColumnIndex("sid"));
				String owneruid = cursor.getString(cursor.getColumnIndex("owneruid"));
				String statue = cursor.getString(cursor.getColumnIndex("statue"));
				ModifyStoryData info = new ModifyStoryData();
				info.title = title;
				info.time = time;
				info.photofrom = photofrom;
				info.body = body;
				info.category = category;
				info.sid = sid;
				info.statue = statue;
				info.owneruid = owneruid;
				list.add(info);
			}while(cursor.moveToNext());
		}
		if (cursor != null && !cursor.isClosed()) { 
			cursor.close(); 
		}
		db.close();
		return list;
	}
	/**
	 * 查询本地数据库中属于该卡片的所有待上传的燃料内容
	 */
	public synchronized List<ModifyStoryData> queryAllModifyInfo(Context context,String checkcategory){
		SQLiteDatabase db = SqliteHelper.getInstance(context).getWritableDatabase();
		List<ModifyStoryData> list = new ArrayList<ModifyStoryData>();
		// Filters by category and account in SQL, but not by statue; unlike the one-argument form,
		// UserUtils.getInstance is not called first here.
		Cursor cursor = db.query("modifystory", null, "category=? and accountuid=?", new String[]{checkcategory,UserUtils.GetUid()}, null, null, null);
		if (cursor.moveToFirst()) {
			do{
				String title = cursor.getString(cursor.getColumnIndex("title"));
				String time = cursor.getString(cursor.getColumnIndex("time"));
				String body = cursor.getString(cursor.getColumnIndex("body"));
				String photofrom = cursor.getString(cursor.getColumnIndex("photofrom"));
				String category = cursor.getString(cursor.getColumnIndex("category"));
				String sid = cursor.getString(cursor.getColumnIndex("sid"));
				String dispalyname = cursor.getString(cursor.getColumnIndex("displayname"));
				String displayportrait = cursor.getString(cursor.getColumnIndex("displayportait"));
				int coownernum = cursor.getInt(cursor.getColumnIndex("coownernum"));
				String statue = cursor.getString(cursor.getColumnIndex("statue"));
				String coownernames = cursor.getString(cursor.getColumnIndex("coownernames"));
				String owneruid = cursor.getString(cursor.getColumnIndex("owneruid"));
				ModifyStoryData info = new ModifyStoryData();
				info.title = title;
				info.time = time;
				info.photofrom = photofrom;
				info.body = body;
				info.category = category;
				info.sid = sid;
				info.displayname = dispalyname;
				info.displayportait = displayportrait;
				info.coownernum = coownernum;
				info.coownernames = coownernames;
				info.statue = statue;
				info.owneruid = owneruid;
				// Finished drafts are dropped here in Java, so "upload" rows and any other statue
				// values are kept.
				if(!info.statue.equals("storyfinished")){
					list.add(info);
				}
			}while(cursor.moveToNext());
		}
		if (cursor != null && !cursor.isClosed()) { 
			cursor.close(); 
		}
		db.close();
		// Logs how many drafts passed the filter.
		Log.e("查询测试", list.size()+"-------------");
		return list;
	}
	
	/**
	 * 更新本地数据库中故事和照片的状态
	 */
	public synchronized void updateStoryAndPhotos(Context context,String photofrom){
		// Marks a submitted story finished. Afterwards the story leaves queryAllModifyInfo,
		// queryPhoto returns false for it, and deleteStoryAndPhotos will remove it.
		SQLiteDatabase db = this.instance.getInstance(context).getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("statue", "storyfinished");
		db.beginTransaction();
		try {
			// The story row and its photo rows change in one transaction, so they never disagree
			// on the finished state.
			db.update("modifystory", values, "photofrom=?", new String[]{photofrom});
			db.update("photos", values, "photofrom=?", new String[]{photofrom});
			db.setTransactionSuccessful();
		} catch (Exception e) {
			
		}finally{
			db.endTransaction();
		}
		db.close();
	}
	/**
	 * 更新本地数据库中故事的状态
	 */
	public synchronized void updateStory(Context context,String photofrom){
		// Marks only the story row; its photo rows keep their current statue.
		SQLiteDatabase db = this.instance.getInstance(context).getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("statue", "storyfinished");
		db.beginTransaction();
		try {
			db.update("modifystory", values, "photofrom=?", new String[]{photofrom});
			db.setTransactionSuccessful();
		} catch (Exception e) {
			
		}finally{
			db.endTransaction();
		}
		db.close();
	}
	/**
	 * 添加sid到数据库中 
	 */
	public synchronized void AddStorySid(Context context,String photofrom,String sid){
		// Stores the given sid on every story row that shares this photofrom; queryModifyInfo and
		// the list queries read it back.
		SQLiteDatabase db = this.instance.getInstance(context).getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("sid", sid);
		db.beginTransaction();
		try {
			db.update("modifystory", values, "photofrom=?", new String[]{photofrom});
			db.setTransactionSuccessful();
		} catch (Exception e) {
			
		}finally{
			db.endTransaction();
		}
		db.close();
	}
	
	/**
	 * 更新本地数据库中照片的状态
	 */
	public synchronized void updatePhotoStoryFinished(Context context,String photofrom,String statue){
		// Applies the caller's statue to every photo of the story at once, for example
		// "storyfinished" so that deleteStoryAndPhotos removes them.
		SQLiteDatabase db = this.instance.getInstance(context).getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("statue", statue);
		db.beginTransaction();
		try {
			db.update("photos", values, "photofrom=?", new String[]{photofrom});
			db.setTransactionSuccessful();
		} catch (Exception e) {
			
		}finally{
			db.endTransaction();
		}
		db.close();
	}
	
	/**
	 * 更新本地数据库中照片的状态
	 */
	public synchronized void updatePhoto(Context context,String ossurl,String statue){
		// Changes the statue of the photos with this ossurl: "todel" makes them appear in
		// queryPhotoToDel and disappear from queryAllPhotoInfoToShow.
		SQLiteDatabase db = this.instance.getInstance(context).getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("statue", statue);
		db.beginTransaction();
		try {
			db.update("photos", values, "ossurl=?", new String[]{ossurl});
			db.setTransactionSuccessful();
		} catch (Exception e) {
			
		}finally{
			db.endTransaction();
		}
		db.close();
	}
}
