/*
 * Holds one story's editable state: title, sid, image list, co-owner rows, visibility, portrait,
 * owner name and uid, and a long time. It is Serializable, so every value it holds must be
 * serializable too; mImagebean is, and the lists need serializable implementations at runtime.
 */
package com.peltenor.bean;

import java.io.Serializable;
import java.util.List;

public class ModifyStorybean implements Serializable{
	  public String  title;
	  public String  sid;
	  public List<mImagebean> mimagelist;
	  /**
	   * A list of string rows. The constructor stores this list and mimagelist by reference, so
	   * later changes made by the caller show up here.
	   */
	  public List<List<String>> co_owner;
	  public boolean ispublic;
	  public String  portrait;
	  public long    time;
	  public String  ownername;
	  public String  owneruid;
	 public ModifyStorybean(String title,String sid,List<mImagebean> mimagelist,
			 List<List<String>> co_owner,boolean ispublic,String portrait,long time,
			 String ownername,String owneruid){
		 this.title             =title;
		 this.sid               =sid;
		 this.mimagelist        =mimagelist;
		 this.co_owner          =co_owner;
		 this.ispublic          =ispublic;
		 this.portrait          =portrait;
		 this.time              =time;
		 this.ownername         =ownername;
		 this.owneruid          =owneruid;
		 
	 }

}
