package com.peltenor.bean;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A list of stories, plus next, a message, an error type and a code preset to 7.
 */
public class GetStoryjsonbean {

	public int errortype=0;
	public ArrayList<story_data> data;
	public String errormsg;
	public int code=7; 
	public String next;
	
	public List<story_data> get_story_data()
	{
		return data;
	}
	
	
	
	
	/**
	 * Serializable story summary; each photo entry is a list of strings.
	 */
	public static class story_data implements Serializable{
		public String mtime;
		public String display_name;
		public String owner;
		public List<List<String>> photos;
		public String sid;
		public String time;
		public String portrait;
		public String title;
		public int photo_num;
		
		public String get_title()
		{
			return title;
		};
		
		public List<List<String>> get_photos()
		{
			return photos;
		}
		
		/**
		 * Returns the time field; this class has no ctime field.
		 */
		public String get_ctime()
		{
			return time;
		}
		
		public int comment_num;
		/**
		 * Starts as null, not an empty list.
		 */
		public List<List<String>> co_owner=null;
		public int co_owner_num; 
		public int tag_num;
		public String TAG;
		public int praise_num;

		/**
		 * Transient, so the bitmap is skipped by Java serialization and is null after
		 * deserialization.
		 */
		public transient Bitmap mbitmap;
		/**
		 * Stores the result of Bitmap.createBitmap on the given bitmap instead of the argument
		 * itself.
		 */
		public void setBitmap(Bitmap bitmap){
			mbitmap=Bitmap.createBitmap(bitmap);
		}
	}
	
	
}
