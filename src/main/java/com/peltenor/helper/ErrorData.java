/*
 * Holds shared constants only: POSITION_ strings that name a request, and int error codes in a
 * global group and a server group. The codes run from 3 to 19, each value used once. The response
 * beans default code to 7, which equals RETURN_NULL here, so a bean whose code was never filled in
 * reads as that value.
 */
package com.peltenor.helper;

public class ErrorData {

	// ********************************************************************************
	// ****************************各种请求的位置信息哦！******************* **************
	// ********************************************************************************
	public static final String POSITION_GET_NOTIFICATION_NUM = "Get_Notification_Num: ";
	
	/**
	 * Each POSITION_ value ends in a colon and a space, so text joined after it reads as
	 * "Get_Friend_List_phone: text".
	 */
	public static final String POSITION_GET_FRIEND_LIST_PHONE = "Get_Friend_List_phone: ";

	
	public static final String POSITION_GET_FRIEND_LIST_TIME = "Get_Friend_List_time: ";


	public static final String POSITION_GET_FRIEND_LIST_ALPHABET = "Get_Friend_List_alphabet: ";
	

	public static final String POSITION_GET_PERSONAL_TAGS = "Get_Personal_Tags: ";
	

	public static final String POSITION_GET_NOTIFICATION_LIST = "Get_Notification_List: ";


	public static final String POSITION_GET_STORY_LIST = "Get_Story_List: ";
	

	public static final String POSITION_GET_USER_LIST = "Get_User_List: ";
	
	
	public static final String POSITION_GET_USER_PROFILE = "Get_User_Profile: ";


	public static final String POSITION_STORY_DETAILS = "Story_Details: ";


	public static final String POSITION_STORY_COMMENT = "Story_CommentsList: ";

	
	public static final String POSITION_LOGIN = "Login: ";


	public static final String POSITION_STORY_TAGS = "Story_Tags: ";


	public static final String POSITION_STORY_PRAISE = "Story_Praise: ";

	
	public static final String POSITION_NOTIFICATION_CLEAR = "Notification_Clear: ";
	
	public static final String POSITION_STORY_ADDCOMMENT= "Story_Add_Comments: ";
	

	// *********************************************************************************

	// ********************************************************************************
	// ************************************以下为全局异常*****************************
	// ********************************************************************************

	// 无网络
	public static final int WIFI_UNABLE = 3;
	/**
	 * Codes 3 to 6 form the global group; the server group picks up at 7.
	 */
	public static final int NOCACHE_DATAERROR = 4;
	/* 操作信息出错 */public static final int ERROR_DATA = 5;
	public static final int NOCACHE_NOWIFI = 6;
	


	// ********************************************************************************

	// ********************************************************************************
	// ******************************************以下为服务器详情*************************

	
	public static final int RETURN_NULL = 7;
	/**
	 * Follows RETURN_NULL; the server group then climbs one by one up to 19 with no gaps.
	 */
	public static final int RETURN_NULL_NOCACHE = 8;
	// 非法参数
	public static final int ILLEGAL_ACCESS = 9;
	// sid 不存在
	public static final int SID_NOT_EXIST = 10;
	public static final int DATA_ANALYSIS_ERROR = 11;
	// 手机验证码错误
	public static final int WRONG_SMS = 12;
	// 重试次数太多，账户被锁定一段时间
	public static final int TOO_MANY_RETRIES = 13;
	// 上传图片数量超过上限
	public static final int EXCEED_MAX_PHOTO_NUM=14;
	// 上传联合所有者数量超过上限
	public static final int EXCEED_MAX_CO_OWNER_NUM=15;
    // 上传标签类别数量超过上限
	public static final int EXCEED_MAX_STORY_TAG_CATEGORY=16;
	// 上传标签数量超过上限
	public static final int EXCEED_MAX_STORY_TAG_NUM=17;
	//无短信权限
	public static final int NO_SMS=18;
	//上传修改信息。解析出现问题
	public static final int DATA_ANALYSIS_ERROR_NOCACHE=19;
	
	// ********************************************************************************
	
}
