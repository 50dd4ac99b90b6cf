/*
 * Full detail of one story wrapped with a message, an error type and a code preset to 7.
 */
package com.peltenor.bean;

import java.util.List;

public class GetStoryDetailsjsonbean {

	public story_data data;  
	public String errormsg; 
	public int errortype=0;
	public int code=7;
	
	public  story_data get_story_data()
	{
		return data;
	}
	
	/**
	 * Photos are lists of Object, unlike the string lists in GetStoryjsonbean, and tags and
	 * co_owner are lists of string lists.
	 */
	public static class story_data{
		public String ctime;
		public List<List<String>> co_owner;
		public String category;
		public List<List<String>> tags;
		public String sid;
		public String owner;
		public String display_name;
		public String portrait;
		public String mtime;
		public int tag_num;
		public List<List<Object>> photos;
		
		
		public List<List<Object>> getPhotos(){
			return photos;
		}
		
		/**
		 * getPraise_user and setPraise_user read and replace the praise_users field itself; the
		 * setter stores the given list reference.
		 */
		public List<String> getPraise_user(){
			return praise_users;
		}
		
		
		public void setPraise_user(List<String> praise_user){
			this.praise_users=praise_user;
		}
		
		public String title;
		public List<String> praise_users;
		public String praise_num;
		/**
		 * praise_num and praised are kept as strings.
		 */
		public String praised;
		public String error;
		public long time;
		
		
		public  String get_title()
		{
			return title;
		}
	}
}
