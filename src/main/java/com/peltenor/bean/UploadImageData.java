/*
 * KEY_ constants name a photos table and its columns, and the four fields hold one row's values.
 * The key for from is photofrom, so the field and column names differ there.
 */
package com.peltenor.bean;

public class UploadImageData {
	
	public static final String KEY_TABLE = "photos";
	public static final String KEY_SDURI = "sdurl";
	public static final String KEY_FROM = "photofrom";
	/**
	 * No instance field matches this column.
	 */
	public static final String KEY_POSITION = "position";
	public static final String KEY_STATUE = "statue";
	public static final String KEY_OSSURL = "ossurl";
	
	public String sdurl;
	public String from;
	public String statue;
	public String ossurl;
}
