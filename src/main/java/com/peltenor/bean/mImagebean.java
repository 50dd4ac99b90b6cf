/*
 * Pairs an Oss_Url with an SDCard_Url for one image. Serializable, as ModifyStorybean, which lists
 * these, is.
 */
package com.peltenor.bean;

import java.io.Serializable;

public class mImagebean implements Serializable {
	
	public String Oss_Url;
	public String SDCard_Url;
	
	public mImagebean (String Oss_Url,String SDCard_Url){
		this.Oss_Url=Oss_Url;
		this.SDCard_Url=SDCard_Url;
	}

}
