/*
 * Holds app-wide mutable state in one lazily created instance: flags, counters and lists that
 * screens read and write directly through getInstance(). Nothing is copied or locked, so every
 * caller sees and changes the same objects.
 */
package com.peltenor.helper;

import com.peltenor.bean.ModifyStorybean;
import com.peltenor.bean.Person;
import com.peltenor.bean.mImagebean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/*
 * 全局变量类 获得对象使用GlobalVariable.getInstance().变量名; 建议使用驼峰规则命名
 */
public class GlobalVariable {
	public ModifyStorybean mdata;
	//为了可以长按gridview开启编辑模式
	public boolean isTouchGrivd=true;
	
	public boolean fromModify=false;
	
	//好友邀请数
	public int friend_request_num=0;
	
	
	public boolean envget=false;
	//记录添加别人故事时图片数量
	public int otherimagsNum=0;
	public boolean started=false;
	
	//存储团队故事的点赞数
	public HashMap<String,String> teamStoryFriends=new HashMap<String,String>();
	
	
	//团队故事详情好友点赞列表显示:
	public ArrayList<String> teamfriendsdisplay=new ArrayList<String>();
	
	// 系统相册获取图片手机路径
	public ArrayList<String> photolist = new ArrayList<String>();
	
	public List<mImagebean> mimagelist=new ArrayList<mImagebean>();
	//已选取照片手机路径
	public List<String> mSelectedImage = new LinkedList<String>();
	public List<String> UrlFriendUid =new ArrayList<String>();
	
	public boolean isFristSelect=true;
	
	public ArrayList<Person> mchild_data = new ArrayList<Person>();
	

	/**
	 * Private so that the only instance comes from getInstance.
	 */
	private GlobalVariable() {

	}

	// 单列
	private static GlobalVariable mGlobalVariable;

	public static GlobalVariable getInstance() {
		// Created on the first call, and later calls return that same object. Lists therefore keep
		// their contents until some caller clears them.
		if (mGlobalVariable == null) {
			mGlobalVariable = new GlobalVariable();
		}
		return mGlobalVariable;
	}
	
	//共享图片页面的数据同步
	public boolean SelectTag=false;
	public boolean SelectPicTag=false;
	
	public boolean isfristfriends=false;

}
