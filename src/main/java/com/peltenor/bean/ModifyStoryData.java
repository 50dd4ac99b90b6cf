/*
 * Row model for the SQLite table "modifystory". Each KEY_ constant names a column, and most
 * columns have a matching instance field. KEY_ROWID has no field. Some constant and field names
 * differ in case, such as KEY_PHOTONUM with photoNum. The constructors fill only part of the
 * fields, and the rest keep Java defaults: null for strings and 0 for counts.
 */
package com.peltenor.bean;

public class ModifyStoryData {
	
	public static final String SQLITE_TABLE = "modifystory";
	
	/**
	 * Two string values that are not column names; nothing in this class assigns them to a field.
	 */
	public static final String STORY_TO_UPLOAD = "upload";
	public static final String STORY_UPLOAD_FINISH = "storyfinished";
	
	public static final String KEY_ROWID = "id"; 
	public static final String KEY_OWNER_UID="owneruid";
	public static final String KEY_ACCOUNT_UID="accountuid";
	public static final String KEY_SID = "sid";
	public static final String KEY_PHOTONUM="photonum";
	public static final String KEY_TITLE = "title";
	public static final String KEY_TIME = "time";
	public static final String KEY_CTIME="ctime";
	public static final String KEY_CATEGORY = "category";
	public static final String KEY_COMMENTNUM = "commentnum";
	public static final String KEY_TAGNUM="tagnum";
	public static final String KEY_STATUE = "statue";
	public static final String KEY_OWNER_DISPLAYNAME = "displayname";
	/**
	 * The column name and the field are both spelled displayportait.
	 */
	public static final String KEY_OWNER_PORTRAIT = "displayportait";
	public static final String KEY_BODY = "body";
	public static final String KEY_CO_OWNER_NUM = "coownernum";
	public static final String KEY_CO_OWNER_NAME = "coownernames";
	public static final String KEY_PHOTO_FROM = "photofrom";
	public static final String KEY_OPTIME = "optime";
	
	public String sid;
	public String title;
	public String ctime;
	public String time;
	public String category;
	public int photoNum;
	public int commentNum;
	public int tagNum;
	public String statue;
	public String owneruid;
	public String accountuid;
	public String displayname;
	public String displayportait;
	public int coownernum;
	public String coownernames;
	public String photofrom;
	public String optime;
	public String body;
	
	/**
	 * Leaves every field at its default.
	 */
	public ModifyStoryData(){}
	/**
	 * Sets nine fields; ctime, optime, display name, portrait, co-owner data and all counts keep
	 * their defaults.
	 */
	public ModifyStoryData(String title,String time,String sid,String category,String statue,String body,String  photofrom,String owneruid,String accountuid){
		this.title = title;
		this.time = time;
		this.sid = sid;
		this.category = category;
		this.body = body;
		this.photofrom=photofrom;
		this.statue=statue;
		this.owneruid = owneruid;
		this.accountuid = accountuid;
	}
	/**
	 * Adds portrait, display name and co-owner data to the shorter form. Portrait comes before
	 * display name, and both are Strings, so passing them in the wrong order still compiles.
	 * ctime, optime, photoNum, commentNum and tagNum stay at their defaults.
	 */
	public ModifyStoryData(String title,String time,String sid,String category,String statue,String body,String  photofrom,String displayportait ,String displayname,String coownernames,int coownernum,String owneruid,String accountuid){
		this.title = title;
		this.time = time;
		this.sid = sid;
		this.category = category;
		this.body = body;
		this.photofrom=photofrom;
		this.statue=statue;
		this.displayname = displayname;
		this.displayportait = displayportait;
		this.coownernames = coownernames;
		this.coownernum = coownernum;
		this.owneruid = owneruid;
		this.accountuid = accountuid;
	}
}
