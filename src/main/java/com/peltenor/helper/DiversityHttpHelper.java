/*
 * Client for a versioned HTTP API covering login, stories, comments, tags, friends, user lists,
 * notifications and storage signatures, built on the HttpHelper_GET, HttpHelper_POST and GetSig
 * methods it inherits. Callers obtain the shared instance through getInstance(Context), which
 * stores the context, initialises UserUtils and sets the static connectivity flag that most
 * request methods test before sending anything. Most methods build a query string under API,
 * append a sig computed from the path and the request values, parse the JSON reply with Gson into
 * a bean and write a local errortype code into it. Several read methods save successful replies
 * through UserUtils. When offline, when no reply arrives or when the code is non-zero, they return
 * the cached copy instead, with the string NODATA meaning nothing is cached.
 */
package com.peltenor.helper;

import android.content.Context;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.peltenor.bean.AddStoryCommentjsonbean;
import com.peltenor.bean.CodeErrorBean;
import com.peltenor.bean.Codejsonbean;
import com.peltenor.bean.GetNotificationLlistBean;
import com.peltenor.bean.GetOssEnvjsonbean;
import com.peltenor.bean.GetOssSigjsonbean;
import com.peltenor.bean.GetStoryCommentListjsonbean;
import com.peltenor.bean.GetStoryDetailsjsonbean;
import com.peltenor.bean.GetStoryjsonbean;
import com.peltenor.bean.GetUserListjsonbean;
import com.peltenor.bean.GetUserProfilejsonbean;
import com.peltenor.bean.Loginjsonbean;
import com.peltenor.bean.NotificationNumBean;
import com.peltenor.bean.PersonalTagsJsonBean;
import com.peltenor.bean.PraiseStoryjsonbean;
import com.peltenor.bean.StoryTagJsonbean;
import com.peltenor.bean.Succeedjsonbean;
import com.peltenor.bean.SucceedupStroyjsonbean;
import com.peltenor.bean.SuccessdjsonforList;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends HttpHelper for the raw GET/POST transport and signing. All state lives in static fields,
 * so the single instance handed out by either getInstance shares one context and one connectivity
 * flag.
 */
public class DiversityHttpHelper extends HttpHelper {
	/**
	 * Path prefix for the signed endpoints; the same prefix is passed to GetSig, so the URL path
	 * and the signed path stay in step. Login writes its prefix out as a literal and would not
	 * follow a change to this value.
	 */
	private static final String API = "/0.5/";
	/**
	 * Set by getInstance(Context) and passed to UserUtils there; no request method below reads it
	 * directly.
	 */
	private static Context mContext;
	private static RequestQueue mQueue = null;
	private static DiversityHttpHelper diversityHttpHelper = null ;
	/**
	 * Connectivity snapshot taken in getInstance(Context) and not re-checked per request. It
	 * starts false, so until that overload has run, every guarded method takes its offline branch.
	 */
	private static boolean isConnected = false ;
	
	/**
	 * Codes 3 to 8 tell the caller where the data came from. In the cache-backed getters, a cached
	 * copy comes back holding the cached data with RETURN_NULL, ERROR_DATA or WIFI_UNABLE. Without
	 * one, a nearly empty bean comes back carrying the matching NOCACHE variant.
	 */
	private static final int WIFI_UNABLE = 3;//没WIFI
	private static final int NOCACHE_DATAERROR = 4;//没有缓存数据，网络返回错误数据
	private static final int ERROR_DATA = 5 ;//网络返回错误数据
	
	private static final int NOCACHE_NOWIFI = 6;//没有WIFI，没有网络数据
	private static final int RETURN_NULL = 7 ;//网络返回为空
	private static final int RETURN_NULL_NOCACHE = 8 ;//网络返回null且无网络数据
	
	/**
	 * ILLEGAL_ACCESS through NO_SMS, other than DATA_ANALYSIS_ERROR, are set when data.error in a
	 * non-zero-code reply equals the constant's own name. DATA_ANALYSIS_ERROR and
	 * DATA_ANALYSIS_ERROR_NOCACHE mark a Gson parse failure instead.
	 */
	private static final int ILLEGAL_ACCESS = 9 ;//登录非同一用户
	private static final int SID_NOT_EXIST = 10 ;//故事不存在
	private static final int DATA_ANALYSIS_ERROR = 11 ;//解析出错
	private static final int WRONG_SMS = 12 ;//验证码错误
	private static final int TOO_MANY_RETRIES = 13 ;//验证次数超标
	private static final int EXCEED_MAX_PHOTO_NUM = 14 ;//超过可上传照片的个数
	
	private static final int EXCEED_MAX_CO_OWNER_NUM = 14 ;//超过可上传共编人数
	private static final int INVALID_PHONE_NUM = 15 ;//邀请朕人语队友电话时，电话格式不正确
	private static final int EXCEED_MAX_STORY_TAG_CATEGORY = 16 ;//添加多标签故事时故事类别超过上限
	private static final int EXCEED_MAX_STORY_TAG_NUM = 17 ;//超过标签个数
	private static final int NO_SMS = 18 ;//未发送验证码
	private static final int DATA_ANALYSIS_ERROR_NOCACHE = 19 ;//没有数据，state解析出错
	
	/**
	 * Private, so instances come only from the getInstance methods, which keep one shared object
	 * in diversityHttpHelper.
	 */
	private DiversityHttpHelper(){
		
	}
	
	/**
	 * Creates the shared instance lazily but does not touch mContext, UserUtils or isConnected.
	 * Code that needs a fresh connectivity reading must call getInstance(Context) instead.
	 */
	public static DiversityHttpHelper getInstance() {
		if (diversityHttpHelper == null) {
			diversityHttpHelper = new DiversityHttpHelper();
		}		
		return diversityHttpHelper;
	}
	
	/**
	 * Each call overwrites the stored context, initialises UserUtils with it before any cache
	 * access can happen, and re-evaluates isConnected through ConnectionDetector. The flag
	 * therefore reflects the network state at the most recent call of this overload.
	 */
	public static DiversityHttpHelper getInstance(Context context) {
		mContext = context;
		//用UserUtils.getInstance方法必须先定义Context
		UserUtils.getInstance(mContext);
		if (diversityHttpHelper == null) {
			diversityHttpHelper = new DiversityHttpHelper();
		}
		//判断网络是否连上
		if (ConnectionDetector.isConnectingToInternet(context)) {
			isConnected = true ;
		}else {
			isConnected = false ;
		}
		return diversityHttpHelper;
	}
	
	/**
	 * 登陆
	 * @param phone 电话号码
	 * @param sms 验证码
	 * @return
	 */
	public Loginjsonbean Login_HttpGet(String phone,String sms) {
		Loginjsonbean ljson;
		// Offline, no request is made; the returned bean carries only WIFI_UNABLE.
		if (isConnected) {
			// Login is unsigned: phone and sms are concatenated into the query as given, without
			// encoding.
			String url = "/0.5/login?phone=" + phone +"&sms="+sms;
			Log.e("url------------", url+"");
			String GetResult = HttpHelper_GET(url);
			Log.e("login_GetResult", GetResult+"");
			
			ljson = new Loginjsonbean();
			// A null reply becomes RETURN_NULL with errormsg left null; nothing is cached for
			// login.
			if (GetResult == null) {
				//网络返回是空
				ljson.errormsg = GetResult;
				ljson.errortype = RETURN_NULL;
			}else{
				// If Gson throws, ljson is still the empty bean created above, so
				// DATA_ANALYSIS_ERROR is set on it and it is returned at once.
				try {
					ljson = new Gson().fromJson(GetResult, Loginjsonbean.class);					
				} catch (JsonSyntaxException e) {
					//数据解析出错
					ljson.errortype = DATA_ANALYSIS_ERROR;
					return ljson;
				}
				// For a non-zero code, the server's data.error string selects one of four specific
				// codes. Any other string leaves errortype as Gson produced it.
				if (ljson.code != 0) {
					if (ljson.data.error.equals("WRONG_SMS")) {
						ljson.errortype = WRONG_SMS;
					}else if (ljson.data.error.equals("TOO_MANY_RETRIES")) {
						ljson.errortype = TOO_MANY_RETRIES;
					}else if (ljson.data.error.equals("INVALID_PHONE_NUM")) {
						ljson.errortype = INVALID_PHONE_NUM;
					}else if (ljson.data.error.equals("NO_SMS")) {
						ljson.errortype = NO_SMS;
					}
				}
			}
		}else{
			//网络连接不上
			ljson = new Loginjsonbean();
			ljson.errortype = WIFI_UNABLE ;
		}
		return ljson ;
	}	
	
	/**
	 * 获取故事详情
	 * @param uid 谁的id
	 * @param sid 故事id
	 * @param optime 操作者手机时间
	 * @param token 
	 * @return
	 */
	public GetStoryDetailsjsonbean GetStoryDetails_HttpGet(String uid,String sid,String optime,String token){
		GetStoryDetailsjsonbean getstorydetailsjsonbean;
		String olddata ;
		if (isConnected) {
			//获取屏幕密度
			float density =  UserUtils.GetDensity();
			//获取图片显示倍率
			float value = 1.129f * density;
			//保留小数点后3位
			DecimalFormat decimalFormat = new DecimalFormat(".000");
			//四舍五入
			String ratio =decimalFormat.format(value);
			// The ratio scales the screen density by a per-endpoint factor and is both sent and
			// signed. For density 2.0 it is 2.258, formatted as 2.258. The pattern .000 keeps
			// exactly three decimals, drops the leading zero below 1 and rounds half-even by
			// default. GetSig gets the path, then uid, sid, ratio and optime in query order, then
			// the token, which never appears in any URL here.
			String url = API + "get_story_details?uid=" + uid + "&sid=" + sid + "&ratio=" + ratio + "&optime=" + optime
					+ "&sig=" + GetSig(API + "get_story_details", uid, sid, ratio, optime, token);
			String GetResult = HttpHelper_GET(url);		
			// No reply: fall back to the cache under sid, the same key SaveStory uses below.
			// NODATA yields an empty bean with RETURN_NULL_NOCACHE; otherwise the cached JSON is
			// reparsed and tagged RETURN_NULL.
			if(GetResult == null){
				GetStoryDetailsjsonbean data = new GetStoryDetailsjsonbean(); 
				olddata = UserUtils.GetStory(sid);
				data.errormsg = GetResult;
				if(olddata.equals("NODATA")){
					data.errortype = RETURN_NULL_NOCACHE ;//网络返回是空，无缓存数据
					getstorydetailsjsonbean = data ;
				}else{
					getstorydetailsjsonbean = new Gson().fromJson(olddata, GetStoryDetailsjsonbean.class);
					getstorydetailsjsonbean.errortype = RETURN_NULL;//网络返回是空，有缓存数据
				}	
			}else{
				Log.e("storydetails", GetResult+"");
				getstorydetailsjsonbean = new GetStoryDetailsjsonbean();
				try {
					getstorydetailsjsonbean = new Gson().fromJson(GetResult, GetStoryDetailsjsonbean.class);					
				} catch (JsonSyntaxException e) {
					//数据解析出错
					getstorydetailsjsonbean.errortype = DATA_ANALYSIS_ERROR;
					return getstorydetailsjsonbean;
				}
				
				// Only a zero code stores the raw reply, so this method caches only replies the
				// server marked successful.
				if (getstorydetailsjsonbean.code == 0) {
					UserUtils.SaveStory(sid, GetResult);
				}else if((getstorydetailsjsonbean.code == -2)&&(getstorydetailsjsonbean.data.error.equals("SID_NOT_EXIST"))){
					getstorydetailsjsonbean.errortype = SID_NOT_EXIST ;
				}else {
					olddata = UserUtils.GetStory(sid);
					getstorydetailsjsonbean.errormsg = GetResult;
					if(olddata.equals("NODATA")){
						getstorydetailsjsonbean.errortype = NOCACHE_DATAERROR ;//网络返回错误数据，无缓存数据
					}else{
						getstorydetailsjsonbean = new Gson().fromJson(olddata, GetStoryDetailsjsonbean.class);
						getstorydetailsjsonbean.errortype = ERROR_DATA;//网络返回错误数据，有缓存数据
					}	
				}
			}
		}else{
			//网络连接不上
			olddata = UserUtils.GetStory(sid);
			// Offline, the cache alone decides: an empty bean with NOCACHE_NOWIFI, or the cached
			// story tagged WIFI_UNABLE.
			getstorydetailsjsonbean = new GetStoryDetailsjsonbean(); 
			if(olddata.equals("NODATA")){
				getstorydetailsjsonbean.errortype = NOCACHE_NOWIFI ;//没wifi,无缓存
			}else{
				getstorydetailsjsonbean = new Gson().fromJson(olddata, GetStoryDetailsjsonbean.class);
				getstorydetailsjsonbean.errortype = WIFI_UNABLE;//没wifi,有缓存
			}		
		}
		return getstorydetailsjsonbean ;
	}
	
	/**
	 * 获取用户信息
	 * @param uid 谁的id
	 * @param friend 获取谁的个人信息，如果没有，则获取自己的个人信息
	 * @param optime 用户登陆时间
	 * @param token
	 * @return
	 */
	public GetUserProfilejsonbean GetUserProfile_HttpGet(String uid, String friend, String optime,String token){
		GetUserProfilejsonbean getuserprofilejsonbean ;
		String url ;
		String GetResult ;
		String oldResult;
		if (isConnected) {
			float density = UserUtils.GetDensity();
			// Profiles use factor 1.167; density 3.0 gives 3.501.
			float value = 1.167f * density;
			DecimalFormat decimalFormat = new DecimalFormat(".000");
			// 保留小数点后3位
			String ratio = decimalFormat.format(value);// 四舍五入
			// With friend null, the user parameter is left out of both the URL and the signature.
			if (friend == null) {
				url = API + "get_user_profile?uid=" + uid + "&ratio=" + ratio + "&optime=" + optime + "&sig="
						+ GetSig(API + "get_user_profile", uid, ratio, optime, token);				
			} else {
				url = API + "get_user_profile?uid=" + uid + "&user=" + friend + "&ratio=" + ratio + "&optime=" + optime
						+ "&sig=" + GetSig(API + "get_user_profile", uid, friend, ratio, optime, token);
			}
			GetResult = HttpHelper_GET(url);
			
			if (GetResult == null) {				
				GetUserProfilejsonbean data = new GetUserProfilejsonbean();
				// The cache key is uid concatenated with friend. When friend is null, Java appends
				// the text null, so uid 42 with no friend uses the key 42null.
				oldResult = UserUtils.GetUserProfile(uid + friend);
				data.errormsg = GetResult;
				if (oldResult.equals("NODATA")) {
					data.errortype = RETURN_NULL_NOCACHE;//网络返回是空，无缓存数据
					getuserprofilejsonbean = data ;
				} else {
					Gson gson = new Gson();
					data = gson.fromJson(oldResult, GetUserProfilejsonbean.class);
					data.errortype = RETURN_NULL;//网络返回是空，有缓存数据
					getuserprofilejsonbean = data ;
				}
			} else {
				Log.e("getuserprofilejsonbean", GetResult+"");
				Gson gson = new Gson();
				getuserprofilejsonbean = new GetUserProfilejsonbean();
				
				try {
					getuserprofilejsonbean = new Gson().fromJson(GetResult, GetUserProfilejsonbean.class);					
				} catch (JsonSyntaxException e) {
					//数据解析出错
					getuserprofilejsonbean.errortype = DATA_ANALYSIS_ERROR;
					return getuserprofilejsonbean;
				}
				// Success caches under the same uid+friend key that every lookup in this method
				// reads.
				if (getuserprofilejsonbean.code == 0) {
					UserUtils.SaveUserProfile(uid + friend, GetResult);
				}else{
					oldResult = UserUtils.GetUserProfile(uid + friend);
					if (oldResult.equals("NODATA")) {
						getuserprofilejsonbean.errortype = NOCACHE_DATAERROR;//网络返回错误数据，无缓存数据
						getuserprofilejsonbean.errormsg = GetResult;
					} else {
						getuserprofilejsonbean = gson.fromJson(oldResult, GetUserProfilejsonbean.class);
						getuserprofilejsonbean.errortype = ERROR_DATA;//网络返回错误数据，有缓存数据
						getuserprofilejsonbean.errormsg = GetResult;
					}					
				}
			}
		}else{
			// Offline lookups use that same key, so a profile is available without network only if
			// an earlier online call succeeded for the identical uid and friend pair.
			oldResult = UserUtils.GetUserProfile(uid + friend);
			Log.e("个人页面UserProfile",oldResult+"");
			getuserprofilejsonbean = new GetUserProfilejsonbean();
			if(oldResult.equals("NODATA")){
				getuserprofilejsonbean.errortype = NOCACHE_NOWIFI;
			}else{
				Gson gson = new Gson();
				getuserprofilejsonbean = gson.fromJson(oldResult, GetUserProfilejsonbean.class);
				getuserprofilejsonbean.errortype = WIFI_UNABLE ;
			}
		}
		return getuserprofilejsonbean ;
	}		
	
	/**
	 * 环境变量
	 * 加载初始化参数（env）
	 * @return
	 */
	public GetOssEnvjsonbean GetEnv(){
		String GetResult;
		GetOssEnvjsonbean getossenvjsonbean;
		String url;
		// The env request carries no parameters and no signature.
		if (isConnected) {
			url = API + "env";
			GetResult = HttpHelper_GET(url);
			getossenvjsonbean = new GetOssEnvjsonbean();
			if (GetResult == null) {
				if(UserUtils.GetEnvData().equals("NODATA"))//网络返回是空,无缓存
					getossenvjsonbean.errortype = RETURN_NULL_NOCACHE ;
				else {//有缓存,解析缓存数据 
					getossenvjsonbean = new Gson().fromJson(UserUtils.GetEnvData(), GetOssEnvjsonbean.class);
					getossenvjsonbean.errortype = RETURN_NULL;
				}
			} else {		
				// The reply is saved as soon as Gson accepts it, whatever its code, so any
				// well-formed reply replaces the cached environment.
				try {
					//解析正确，保存数据
					getossenvjsonbean = new Gson().fromJson(GetResult, GetOssEnvjsonbean.class);
					UserUtils.SaveEnvData(GetResult);
				} catch (JsonSyntaxException e) {
					//数据解析出错
					if(UserUtils.GetEnvData().equals("NODATA")){//无缓存
						getossenvjsonbean.errortype = DATA_ANALYSIS_ERROR_NOCACHE ;
						return getossenvjsonbean;
					}else{//有缓存
						getossenvjsonbean = new Gson().fromJson(UserUtils.GetEnvData(), GetOssEnvjsonbean.class);
						getossenvjsonbean.errortype = DATA_ANALYSIS_ERROR;
						return getossenvjsonbean;
					}
				}
				// An explicit 0 marks a freshly parsed network reply. The null-reply branch above
				// returns only cached data.
				getossenvjsonbean.errortype = 0;	
			}
		}else{
			// Offline, this method does not consult the cache, unlike the null-reply case.
			getossenvjsonbean = new GetOssEnvjsonbean();
			getossenvjsonbean.errortype = WIFI_UNABLE ;
		}
		return getossenvjsonbean ;
	}	
	
	/**
	 * 获取好友列表
	 * @param uid 谁的id
	 * @param orderby 有三种，time、one_of_class、two_of_class
	 * time:按照时间排，one_of_class:按首字母排A-Z,two_of_class:按首字的拼音排，如‘张三’是‘周’
	 * @param optime 操作时间，当前用户的手机时间
	 * @param token 
	 * @return
	 */
	public String GetFriendList(String uid,String orderby, String optime, String token) {
		String oldResult;
		String GetResult ;
		String url;
		JSONObject myJsonObject;
		// Returns a JSON string rather than a bean. Status is conveyed by adding errortype and
		// errormsg keys to the cached or empty JSON object; a successful reply is returned
		// untouched.
		if (isConnected) {
			float density = UserUtils.GetDensity();
			// Friend lists use factor 1.125; density 2.0 gives 2.250.
			float value = 1.125f * density;
			// 保留小数点后3位
			DecimalFormat decimalFormat = new DecimalFormat(".000");
			String ratio = decimalFormat.format(value);// 四舍五入
			url = API + "get_friend_list?uid=" + uid + "&orderby=" + orderby + "&ratio=" + ratio + "&optime=" + optime + "&sig="
					+ GetSig(API + "get_friend_list", uid, orderby, ratio, optime, token);
			GetResult = HttpHelper_GET(url);
			if (GetResult == null) {				
				// JSONObject.put with a null value removes the key, so a null reply adds no
				// errormsg. With an empty cache the result is just {"errortype":8}.
				myJsonObject = new JSONObject(); 
				oldResult = UserUtils.GetFriendList(uid + orderby);
				if (oldResult.equals("NODATA")) {
					try {
						myJsonObject.put("errormsg", GetResult);
						myJsonObject.put("errortype", RETURN_NULL_NOCACHE);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					GetResult = myJsonObject.toString();
				} else {
					try {
						// If the cached text is not valid JSON, the constructor throws and
						// myJsonObject keeps the empty object made above. The result is then {}
						// with neither status key.
						myJsonObject = new JSONObject(oldResult);
						myJsonObject.put("errormsg", GetResult);
						myJsonObject.put("errortype", RETURN_NULL);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					GetResult = myJsonObject.toString();
				}
			} else {
				// If Gson throws, data remains the newly constructed bean, so the branch below
				// depends on that bean's default code.
				SuccessdjsonforList data = new SuccessdjsonforList();
				try {
					data = new Gson().fromJson(GetResult, SuccessdjsonforList.class);
				} catch (JsonSyntaxException e) {
					// 数据解析出错
					//返回值原数据，不加任何处理，用户解析
				}
				// On success, the raw reply is both cached under uid+orderby and returned as it
				// is, without added status keys.
				if (data.code == 0) {
					UserUtils.SaveFriendList(uid + orderby, GetResult);
				} else {
					oldResult = UserUtils.GetFriendList(uid + orderby);
					myJsonObject = new JSONObject(); 
					if (oldResult.equals("NODATA")) {
						try {
							myJsonObject.put("errormsg", GetResult);
							myJsonObject.put("errortype", NOCACHE_DATAERROR);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						GetResult = myJsonObject.toString();
					} else {
						// With a cached copy, the caller receives the cached list plus ERROR_DATA,
						// with the server's error text under errormsg.
						try {
							myJsonObject = new JSONObject(oldResult);
							myJsonObject.put("errortype", ERROR_DATA);
							myJsonObject.put("errormsg", GetResult);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						GetResult = myJsonObject.toString();
					}						
				}
			}
		}else{
			// Offline results never contain errormsg, only the cached list, or nothing, plus
			// errortype.
			oldResult = UserUtils.GetFriendList(uid + orderby);
			myJsonObject = new JSONObject(); 
			if(oldResult.equals("NODATA")){
				try {
					myJsonObject.put("errortype", NOCACHE_NOWIFI);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				try {
					myJsonObject = new JSONObject(oldResult);
					myJsonObject.put("errortype", WIFI_UNABLE);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			GetResult = myJsonObject.toString();
		}
		return GetResult ;
	}
	
	/**
	 * 接受亲友邀请
	 * @param uid 谁的id
	 * @param friend 被接受者的id
	 * @param optime 被接受者的时间
	 * @param token
	 * @return
	 */
	public Succeedjsonbean AcceptFriendInvitation(String uid, String friend, String optime, String token){
		Succeedjsonbean succeedjsonbean ;
		String url ;
		String GetResult ;
		// Nothing is cached. The outcome is RETURN_NULL, DATA_ANALYSIS_ERROR, WIFI_UNABLE or the
		// server code copied into errortype.
		if (isConnected) {
			url = API + "accept_friend_invitation?uid=" + uid+"&friend="+friend + "&optime=" + optime
					+ "&sig=" + GetSig(API + "accept_friend_invitation", uid, friend, optime, token);
			GetResult = HttpHelper_GET(url);
			succeedjsonbean = new Succeedjsonbean();
			if(GetResult == null){
				succeedjsonbean.errortype = RETURN_NULL ;
			}else{
				try {
					succeedjsonbean = new Gson().fromJson(GetResult, Succeedjsonbean.class);
				} catch (JsonSyntaxException e) {
					// 数据解析出错
					succeedjsonbean.errortype = DATA_ANALYSIS_ERROR;
					return succeedjsonbean;
				}
				// Both branches leave errortype equal to code. A server code such as -2 is passed
				// through next to the local codes, which are all positive.
				if(succeedjsonbean.code == 0){
					succeedjsonbean.errortype = 0;
				}else{
					succeedjsonbean.errortype = succeedjsonbean.code;
				}
			}
		}else{
			succeedjsonbean = new Succeedjsonbean();
			succeedjsonbean.errortype = WIFI_UNABLE ;
		}
		return succeedjsonbean;
	}
	
	/**
	 * 赞、踩故事
	 * @param uid 谁的id
	 * @param sid 故事id
	 * @param action 操作名，拼入请求路径
	 * @param optime 
	 * @param token
	 * @return
	 */
	public PraiseStoryjsonbean Praise_stroy(String uid,String sid, String action, String optime,String token){
		String url ;
		String GetResult ;
		String oldResult ;
		PraiseStoryjsonbean data ;
		if (isConnected) {
			// The action string forms the start of the endpoint name in both URL and signature;
			// action X produces the path /0.5/X_story_praise.
			url = API +action+"_story_praise?uid=" + uid +"&sid="+sid+ "&optime=" + optime
					+ "&sig=" + GetSig(API +action+"_story_praise", uid, sid, optime, token);
			GetResult = HttpHelper_GET(url);
			Log.e("赞操作URL",url+"");
			Log.e("赞操作返回",GetResult+"");
			if (GetResult == null) {
				data = new PraiseStoryjsonbean();
				// A null reply reads the praise cache under sid, which SaveStoryPraise fills on
				// success below.
				oldResult = UserUtils.GetStoryPraise(sid);
				data.errormsg = GetResult;
				if (oldResult.equals("NODATA")) {
					data.errortype = RETURN_NULL_NOCACHE;//网络返回是空，无缓存数据
				} else {
					data = new Gson().fromJson(oldResult, PraiseStoryjsonbean.class);
					data.errortype = RETURN_NULL;//网络返回是空，有缓存数据
				}
			}else{
				data = new PraiseStoryjsonbean();
				try {
					data = new Gson().fromJson(GetResult, PraiseStoryjsonbean.class);					
				} catch (JsonSyntaxException e) {
					//数据解析出错
					data.errortype = DATA_ANALYSIS_ERROR;
					return data;
				}
				if (data.code == 0) {
					UserUtils.SaveStoryPraise(sid, GetResult);
				}else{				
					// SID_NOT_EXIST is reported on the parsed reply without looking at the cache;
					// other errors fall back to the praise cache.
					if (data.data.error.equals("SID_NOT_EXIST")) {						
						data.errortype = SID_NOT_EXIST;
					} else {
						oldResult = UserUtils.GetStoryPraise(sid);
						if (oldResult.equals("NODATA")) {
							data.errortype = NOCACHE_DATAERROR;//请求返回错误数据，无缓存数据
							data.errormsg = GetResult;
						} else {
							data = new Gson().fromJson(oldResult, PraiseStoryjsonbean.class);
							data.errortype = ERROR_DATA;//请求返回错误数据，有缓存数据
							data.errormsg = GetResult;
						}
					}
				}
			}
		}else{
			// Offline, the lookup uses the story-details cache through GetStory rather than the
			// praise cache, and parses that JSON as a praise bean.
			oldResult = UserUtils.GetStory(sid);
			Log.e("oldResult--",oldResult+"");
			Log.e("oldResult长度0",oldResult.length()+"");
			data = new PraiseStoryjsonbean();
			if(oldResult.equals("NODATA")){
				data.errortype = NOCACHE_NOWIFI;			
			}else{
				data = new Gson().fromJson(oldResult, PraiseStoryjsonbean.class);
				data.errortype = WIFI_UNABLE ;
			}
		}
		return data ;
	}
	
	/**
	 * 共编故事删除
	 * @param uid 谁的id
	 * @param sid 故事id
	 * @param optime 操作时间
	 * @param token 
	 * @return
	 */
	public Succeedjsonbean DelStory(String uid, String sid, String optime, String token) {
		// Sent whatever isConnected says, with no null or parse handling. Gson returns null for a
		// null reply, and a malformed reply throws JsonSyntaxException to the caller.
		String url = API + "del_story?uid=" + uid + "&sid=" + sid + "&optime=" + optime + "&sig="
				+ GetSig(API + "del_story", uid, sid, optime, token);
		String GetResult = HttpHelper_GET(url);
		Log.e("删除多人故事",GetResult+"");
		return new Gson().fromJson(GetResult, Succeedjsonbean.class);
	}
	
	/**
	 * 增加故事评论
	 * @param uid 谁的id
	 * @param sid 故事ID
	 * @param optime 本地时间
	 * @param body 评论内容
	 * @param token
	 * @return
	 */
	public AddStoryCommentjsonbean AddStroyComment(String uid, String sid, String optime,String body, String token) {
		String url ;
		String GetResult ;
		AddStoryCommentjsonbean data ;
		if (isConnected) {
			// The comment text travels as the POST body and is fed to GetSig between sid and
			// optime. The signature therefore covers the text even though it is absent from the
			// URL.
			url = API + "add_story_comment?uid=" + uid + "&sid=" + sid + "&optime=" + optime + "&sig="
					+ GetSig(API + "add_story_comment", uid, sid, body, optime, token);
			GetResult = HttpHelper_POST(url, body);
			Log.e("GetResult增加评论",GetResult+"");
			if (GetResult == null) {
				data = new AddStoryCommentjsonbean();
				data.errormsg = GetResult;
				data.errortype = RETURN_NULL;
			} else {
				data = new AddStoryCommentjsonbean();
				try {
					data = new Gson().fromJson(GetResult, AddStoryCommentjsonbean.class);					
				} catch (JsonSyntaxException e) {
					//数据解析出错
					data.errortype = DATA_ANALYSIS_ERROR;
					return data;
				}
				// Nothing is cached here. A non-zero code maps to SID_NOT_EXIST, or to ERROR_DATA
				// with the raw reply in errormsg; a zero code leaves errortype as parsed.
				if (data.code != 0) {
					if (data.data.error.equals("SID_NOT_EXIST")) {						
						data.errortype = SID_NOT_EXIST;
					} else {
						data.errortype = ERROR_DATA;
						data.errormsg = GetResult;
					}
				}
			}
		}else{
			data = new AddStoryCommentjsonbean();
			data.errortype = WIFI_UNABLE ;
		}
		return data ;
	}
	
	/**
	 * 删除故事评论
	 * @param uid 谁的id
	 * @param sid 故事id
	 * @param cid 评论id
	 * @param optime 本地时间
	 * @param token
	 * @return
	 */
	public Succeedjsonbean DelStoryComment(String uid, String sid, String cid, String optime, String token) {
		String url ;
		String GetResult ;
		Succeedjsonbean data ;
		if (isConnected) {
			// The signature covers uid, sid, cid and optime in URL order. Result handling matches
			// AddStroyComment, again without caching.
			url = API + "del_story_comment?uid=" + uid + "&sid=" + sid + "&cid=" + cid + "&optime=" + optime + "&sig="
					+ GetSig(API + "del_story_comment", uid, sid, cid, optime, token);
			GetResult = HttpHelper_GET(url);
			if (GetResult == null) {
				data = new Succeedjsonbean();
				data.errormsg = GetResult;
				data.errortype = RETURN_NULL;
			} else {
				data = new Succeedjsonbean();
				try {
					data = new Gson().fromJson(GetResult, Succeedjsonbean.class);					
				} catch (JsonSyntaxException e) {
					//数据解析出错
					data.errortype = DATA_ANALYSIS_ERROR;
					return data;
				}
				if (data.code != 0) {
					if (data.data.error.equals("SID_NOT_EXIST")) {						
						data.errortype = SID_NOT_EXIST;
					} else {
						data.errortype = ERROR_DATA;
						data.errormsg = GetResult;
					}
				}
			}
		}else{
			data = new Succeedjsonbean();
			data.errortype = WIFI_UNABLE ;
		}
		return data ;
	}
	
	/**
	 * 获取故事评论（用于获取初始评论）
	 * @param uid 谁的id
	 * @param optime 本地时间
	 * @param sid 故事id
	 * @param begin 为空，则是获取最新的数据
	 * @param token
	 * @return
	 */
	public GetStoryCommentListjsonbean GetStroyComment(String uid, String sid, String begin, String optime, String token) {
		String url ;
		String GetResult ;
		String oldResult ;
		GetStoryCommentListjsonbean data ;
		if (isConnected) {
			// begin must be non-null because equals is called on it. The empty string asks for the
			// newest page and leaves begin out of both URL and signature.
			if (begin.equals("")) {
				url = API + "get_story_comment_list?uid=" + uid + "&sid=" + sid + "&optime=" + optime + "&sig="
						+ GetSig(API + "get_story_comment_list", uid, sid, optime, token);
			} else {
				url = API + "get_story_comment_list?uid=" + uid + "&sid=" + sid + "&begin=" + begin + "&optime=" + optime
						+ "&sig=" + GetSig(API + "get_story_comment_list", uid, sid, begin, optime, token);
			}	
			GetResult = HttpHelper_GET(url);
			if (GetResult == null) {
				data = new GetStoryCommentListjsonbean();
				oldResult = UserUtils.GetStoryComment(sid);
				data.errormsg = GetResult;
				if (oldResult.equals("NODATA")) {
					data.errortype = RETURN_NULL_NOCACHE;//网络返回是空，无缓存数据
				} else {
					data = new Gson().fromJson(oldResult, GetStoryCommentListjsonbean.class);
					data.errortype = RETURN_NULL;//网络返回是空，有缓存数据
				}
			} else {
				Log.e("GetStroyComment---------",GetResult+"");
				data = new GetStoryCommentListjsonbean();
				try {
					data = new Gson().fromJson(GetResult, GetStoryCommentListjsonbean.class);					
				} catch (JsonSyntaxException e) {
					//数据解析出错
					data.errortype = DATA_ANALYSIS_ERROR;
					return data;
				}
				// Only the first page is cached, so the entry under sid holds the newest comments
				// rather than whichever page was loaded last.
				if (data.code == 0) {
					if (begin.equals("")) {
						UserUtils.SaveStoryComment(sid, GetResult);
					}
				}else{				
					if (data.data.error.equals("SID_NOT_EXIST")) {						
						data.errortype = SID_NOT_EXIST;
					} else {
						// Later pages that fail also fall back to this first-page cache, so the
						// caller may receive newest comments in place of an older page.
						oldResult = UserUtils.GetStoryComment(sid);
						if (oldResult.equals("NODATA")) {
							data.errortype = NOCACHE_DATAERROR;//请求返回错误数据，无缓存数据
							data.errormsg = GetResult;
						} else {
							data = new Gson().fromJson(oldResult, GetStoryCommentListjsonbean.class);
							data.errortype = ERROR_DATA;//请求返回错误数据，有缓存数据
							data.errormsg = GetResult;
						}
					}
				}
			}
		}else{
			oldResult = UserUtils.GetStoryComment(sid);
			Log.e("OldGetStroyComment---------",oldResult+"");
			data = new GetStoryCommentListjsonbean();
			if(oldResult.equals("NODATA")){
				data.errortype = NOCACHE_NOWIFI;
			}else{
				data = new Gson().fromJson(oldResult, GetStoryCommentListjsonbean.class);
				data.errortype = WIFI_UNABLE ;
			}
		}
		return data ;
	}
	
	/**
	 * 获取用户标签列表
	 * @param uid 谁的id
	 * @param user 获取谁的标签
	 * @param optime 本地时间
	 * @param token
	 * @return
	 */
	public PersonalTagsJsonBean Get_User_Tag_list(String uid, String user, String optime, String token) {
		String url ;
		String GetResult ;
		String oldResult ;
		PersonalTagsJsonBean data ;
		if (isConnected) {
			url = API + "get_user_tag_list?uid=" + uid + "&user=" + user + "&optime=" + optime + "&sig="
					+ GetSig(API + "get_user_tag_list", uid, user, optime, token);	
			GetResult = HttpHelper_GET(url);
			if (GetResult == null) {
				data = new PersonalTagsJsonBean();
				// Tags are cached per viewed user. Action_User_Tags writes the same cache under
				// the caller's uid, so viewing one's own tags and editing them share one entry.
				oldResult = UserUtils.GetPersonalTags(user);
				data.errormsg = GetResult;
				if (oldResult.equals("NODATA")) {
					data.errortype = RETURN_NULL_NOCACHE;//网络返回是空，无缓存数据
				} else {
					data = new Gson().fromJson(oldResult, PersonalTagsJsonBean.class);
					data.errortype = RETURN_NULL;//网络返回是空，有缓存数据
				}
			} else {
				Log.e("Get_User_Tags测试",GetResult+"");
				// The reply is first parsed into Codejsonbean only to read its code. It is parsed
				// into PersonalTagsJsonBean only on success, so an error reply is never parsed
				// into the full tag layout.
				Codejsonbean testdata = new Codejsonbean();
				data = new PersonalTagsJsonBean();
				try {
					testdata = new Gson().fromJson(GetResult, Codejsonbean.class);
				} catch (JsonSyntaxException e) {
					//数据解析出错
					data.errortype = DATA_ANALYSIS_ERROR;
					return data;
				}
				if (testdata.code == 0) {
					UserUtils.SavePersonalTags(user, GetResult);
					data = new Gson().fromJson(GetResult, PersonalTagsJsonBean.class);
				}else{				
					oldResult = UserUtils.GetPersonalTags(user);
					if (oldResult.equals("NODATA")) {
						data.errortype = NOCACHE_DATAERROR;//请求返回错误数据，无缓存数据
						data.errormsg = GetResult;
					} else {
						data = new Gson().fromJson(oldResult, PersonalTagsJsonBean.class);
						data.errortype = ERROR_DATA;//请求返回错误数据，有缓存数据
						data.errormsg = GetResult;
					}
				}
			}	
		}else{
			oldResult = UserUtils.GetPersonalTags(user);
			data = new PersonalTagsJsonBean();
			if(oldResult.equals("NODATA")){
				data.errortype = NOCACHE_NOWIFI;
			}else{
				data = new Gson().fromJson(oldResult, PersonalTagsJsonBean.class);
				data.errortype = WIFI_UNABLE ;
			}
		}
		return data ;
	}
	
	/**
	 * 修改用户信息
	 * @param uid 谁的id
	 * @param optime 本地时间
	 * @param body 要修改的用户信息
	 * @param token
	 * @return
	 */
	public Succeedjsonbean PostModifyUserProfile(String uid,String body,String optime,String token){
		String url ;
		String GetResult ;
		Succeedjsonbean succeedjsonbean ;
		if (isConnected) {
			// The profile changes are POSTed and signed between uid and optime; no cache is read
			// or written.
			url = API + "modify_user_profile?uid=" + uid + "&optime=" + optime + "&sig="
					+ GetSig(API + "modify_user_profile", uid, body, optime, token);
			GetResult = HttpHelper_POST(url, body);
			Log.e("modify_user_profile",GetResult+"");
			succeedjsonbean = new Succeedjsonbean();
			if(GetResult == null){
				succeedjsonbean.errortype = RETURN_NULL ;
			}else{
				try {
					succeedjsonbean = new Gson().fromJson(GetResult, Succeedjsonbean.class);
				} catch (JsonSyntaxException e) {
					// 数据解析出错
					succeedjsonbean.errortype = DATA_ANALYSIS_ERROR;
					return succeedjsonbean;
				}
				
				// errortype copies code, giving 0 on success and the server's code otherwise.
				succeedjsonbean.errortype = succeedjsonbean.code;
			}
		}else{
			succeedjsonbean = new Succeedjsonbean();
			succeedjsonbean.errortype = WIFI_UNABLE ;
		}
		return succeedjsonbean;
	}
	
	/**
	 * 获取故事列表,加载更多
	 * @param uid 谁的id
	 * @param category 故事类别
	 * @param user 查看谁的故事，不传则表示查看自己的故事
	 * @param begin 从哪里开始加载
	 * @param optime 操作的时间，当前用户的手机时间
	 * @param token
	 * @return
	 */
	
	public GetStoryjsonbean GetStoryList_HttpGet(String uid,String category,String user,String begin,String optime,String token){
		GetStoryjsonbean data ;
		Codejsonbean testdata ;
		String url ;
		String GetResult ;
		if (isConnected) {
			float density = UserUtils.GetDensity();
			// Own-list requests use factor 1.133; density 3.0 gives 3.399.
			float value = 1.133f * density;
			DecimalFormat decimalFormat = new DecimalFormat(".000");
			// 保留小数点后3位
			String ratio = decimalFormat.format(value);// 四舍五入
			if (user == null) {
				url = API + "get_story_list?uid=" + uid + "&category=" + category + "&ratio=" + ratio + "&begin=" + begin
						+ "&optime=" + optime + "&sig="
						+ GetSig(API + "get_story_list", uid, category, ratio, begin, optime, token);
			} else {
				// With user set, the factor drops to 1.111, so density 3.0 gives 3.333 instead.
				float densiti = UserUtils.GetDensity();
				float values = 1.111f * densiti;
				DecimalFormat mdecimalFormat = new DecimalFormat(".000");
				String mratio = mdecimalFormat.format(values);// 四舍五入
				// The signed values follow URL order: uid, category, user, ratio, begin, optime.
				url = API + "get_story_list?uid=" + uid + "&category=" + category + "&user=" + user + "&ratio=" + mratio
						+ "&begin=" + begin + "&optime=" + optime + "&sig="
						+ GetSig(API + "get_story_list", uid, category, user, mratio, begin, optime, token);
			}
			GetResult = HttpHelper_GET(url);		
			if(GetResult == null){
				data = new GetStoryjsonbean();
				data.errormsg = GetResult;
				data.errortype = RETURN_NULL;
			}else{
				data = new GetStoryjsonbean();
				testdata = new Codejsonbean( );
				try {
					testdata = new Gson().fromJson(GetResult, Codejsonbean.class);
				} catch (JsonSyntaxException e) {
					// 数据解析出错
					data.errortype = DATA_ANALYSIS_ERROR;
					return data;
				}
				
				// Load-more pages are neither cached nor backed by the cache. A null reply is
				// RETURN_NULL, and a non-zero code is ERROR_DATA with the raw text.
				if(testdata.code == 0){
					data = new Gson().fromJson(GetResult, GetStoryjsonbean.class);
				}else{
					data.errortype = ERROR_DATA;
					data.errormsg = GetResult;
				}
			}
		}else {
			//网络无连接
			data = new GetStoryjsonbean(); 
			data.errortype = WIFI_UNABLE ;
		}
		return data;
	}
	
	/**
	 * 获取故事列表,不加载更多
	 * @param uid 谁的id
	 * @param category 故事类别
	 * @param user 查看谁的故事，不传则表示查看自己的故事
	 * @param optime 操作的时间，当前用户的手机时间
	 * @param token
	 * @return
	 */
	
	public GetStoryjsonbean GetStoryList_HttpGet(String uid,String category,String user,String optime,String token){
		GetStoryjsonbean data;
		String url ;
		String GetResult ;
		String oldResult = null;
		CodeErrorBean errorMsg;
		Codejsonbean testdata ;
		if (isConnected) {
			float density = UserUtils.GetDensity();
			float value = 1.133f * density;
			DecimalFormat decimalFormat = new DecimalFormat(".000");
			// 保留小数点后3位
			String ratio = decimalFormat.format(value);// 四舍五入
			if (user == null) {
				url = API + "get_story_list?uid=" + uid + "&category=" + category + "&ratio=" + ratio + "&optime=" + optime + "&sig="
						+ GetSig(API + "get_story_list", uid, category, ratio, optime, token);
			} else {
				float densiti = UserUtils.GetDensity();
				float values = 1.111f * densiti;
				DecimalFormat mdecimalFormat = new DecimalFormat(".000");
				String mratio = mdecimalFormat.format(values);// 四舍五入
				url = API + "get_story_list?uid=" + uid + "&category=" + category + "&user=" + user + "&ratio=" + mratio + "&optime=" + optime
						+ "&sig=" + GetSig(API + "get_story_list", uid, category, user, mratio, optime, token);
			}
			GetResult = HttpHelper_GET(url);
			Log.e("getstorylist----------->",GetResult+"");
			if(GetResult == null){
				data = new GetStoryjsonbean();
				// The cache key joins uid, category and user as text. A null user contributes the
				// word null, so uid 7 with category 2 and no user uses 72null.
				oldResult = UserUtils.GetHomeData(uid + category + user);
				data.errormsg = GetResult;
				if (oldResult.equals("NODATA")) {
					data.errortype = RETURN_NULL_NOCACHE;//网络请求返回空，无缓存数据
				} else {
					data = new Gson().fromJson(oldResult, GetStoryjsonbean.class);
					data.errortype = RETURN_NULL;//网络请求返回空，有缓存数据
				}
			}else{
				data = new GetStoryjsonbean();
				testdata = new Codejsonbean();
				try {
					testdata = new Gson().fromJson(GetResult, Codejsonbean.class);					
				} catch (JsonSyntaxException e) {
					// 数据解析出错
					data.errortype = DATA_ANALYSIS_ERROR;
					return data;
				}	
				if(testdata.code == 0 ){
					// The raw reply is cached before the full parse. If that parse fails,
					// DATA_ANALYSIS_ERROR is set on the empty bean while the cache already holds
					// the reply.
					UserUtils.SaveHomeData(uid + category + user, GetResult);
					try {
						data = new Gson().fromJson(GetResult, GetStoryjsonbean.class);
					} catch (JsonSyntaxException e) {
						Log.e("解析出错", "nononononononoono");
						data.errortype = DATA_ANALYSIS_ERROR;
					}	
				}else{
					// A -2 code is parsed again as CodeErrorBean. ILLEGAL_ACCESS returns at once
					// without cache data; any other -2 error falls through to the cache like the
					// other non-zero codes.
					if (testdata.code == -2) {
						errorMsg = new Gson().fromJson(GetResult, CodeErrorBean.class);
						if(errorMsg.data.error.equals("ILLEGAL_ACCESS")){
							data.errortype = ILLEGAL_ACCESS ;
							return data;
						}
					}
					oldResult = UserUtils.GetHomeData(uid + category + user);
					Log.e("oldResult777",oldResult+"");
					if(oldResult.equals("NODATA")){
						data.errortype = NOCACHE_DATAERROR;
						data.errormsg = GetResult;
					}else{
						data = new Gson().fromJson(oldResult, GetStoryjsonbean.class);
						data.errortype = ERROR_DATA;//请求返回错误数据，有缓存数据
						data.errormsg = GetResult;
						}
					}
			}
		}else{
			// Offline reads use the same uid+category+user key, so only first-page lists fetched
			// earlier are available.
			oldResult = UserUtils.GetHomeData(uid + category + user);
			Log.e("oldResult_home_data",oldResult+"");
			data = new GetStoryjsonbean();
			if(oldResult.equals("NODATA")){
				data.errortype = NOCACHE_NOWIFI ;
			}else{
				data = new Gson().fromJson(oldResult, GetStoryjsonbean.class);
				data.errortype = WIFI_UNABLE ;
			}
		}
		return data;
	}
	
	/**
	 * 获取签名，ossClient用
	 * @param uid
	 * @param optime
	 * @param body
	 * @param token
	 * @return
	 */
	public GetOssSigjsonbean GetOssSig(String uid,String optime,String body,String token){
		// Not guarded by isConnected. The body is POSTed and signed, and Gson returns null if no
		// reply came back.
		String url = API + "get_oss_sig?uid=" + uid + "&optime=" + optime + "&sig="
				+ GetSig(API + "get_oss_sig", uid, body, optime, token);
		String GetResult = HttpHelper_POST(url, body);	
		GetOssSigjsonbean getosssigjsonbean = new Gson().fromJson(GetResult, GetOssSigjsonbean.class);	
		Log.e("getossig", GetResult+"");
		return getosssigjsonbean ;
	}
	
	/**
	 * 添加故事
	 * @param uid
	 * @param body
	 * @param optime
	 * @param token
	 * @return
	 */
	public SucceedupStroyjsonbean AddStory(String uid ,String body, String optime, String token){
		SucceedupStroyjsonbean succeedupstroyjsonbean;
		if (isConnected) {
			// Signed over uid, body and optime; the result is never cached.
			String url = API + "add_story?uid=" + uid + "&optime=" + optime + "&sig="
					+ GetSig(API + "add_story", uid, body, optime, token);
			String GetResult = HttpHelper_POST(url, body);
			
			Log.e("addstoryGetResult", GetResult+"");
			succeedupstroyjsonbean = new SucceedupStroyjsonbean();
			if(GetResult == null){
				succeedupstroyjsonbean.errortype = RETURN_NULL ;
			}else{
				try {
					succeedupstroyjsonbean = new Gson().fromJson(GetResult, SucceedupStroyjsonbean.class);
				} catch (JsonSyntaxException e) {
					// 数据解析出错
					succeedupstroyjsonbean.errortype = DATA_ANALYSIS_ERROR;
					return succeedupstroyjsonbean;
				}
				
				// errortype mirrors code, so 0 means success and any server code is passed through
				// unchanged.
				succeedupstroyjsonbean.errortype = succeedupstroyjsonbean.code;
			}
		}else {
			//没有连接网络
			succeedupstroyjsonbean = new SucceedupStroyjsonbean();
			succeedupstroyjsonbean.errortype = WIFI_UNABLE ;
		}
		
		return succeedupstroyjsonbean;
	}
	
	/**
	 * 更改故事
	 * @param sid 谁需要更改的sid
	 * @param uid 操作者id
	 * @param body
	 * @param optime
	 * @param token
	 * @return
	 */
	public Succeedjsonbean ModifyStory(String uid,String sid,String body, String optime, String token){
		Succeedjsonbean succeedjsonbean;
		if (isConnected) {
			String url = API + "modify_story?uid=" + uid +"&sid="+sid+ "&optime=" + optime + "&sig="
					+ GetSig(API + "modify_story", uid,sid, body, optime, token);
			String GetResult = HttpHelper_POST(url, body);
			Log.e("Modify_story_url",url+"");
			Log.e("Modify_story_response",GetResult+"");
			
			succeedjsonbean = new Succeedjsonbean();
			if(GetResult == null){
				succeedjsonbean.errortype = RETURN_NULL ;
			}else{
				try {
					succeedjsonbean = new Gson().fromJson(GetResult, Succeedjsonbean.class);					
				} catch (JsonSyntaxException e) {
					// 数据解析出错
					succeedjsonbean.errortype = DATA_ANALYSIS_ERROR;
					succeedjsonbean.errormsg = GetResult ;
					return succeedjsonbean;
				}
				
				// errormsg is set to the raw reply before data.error is matched, so every error
				// outcome here carries the server text.
				if(succeedjsonbean.code != 0){
					String error = succeedjsonbean.data.error ;
					succeedjsonbean.errormsg = GetResult ;
					// Three known error strings get their own codes; any other string becomes
					// ERROR_DATA.
					if(error.equals("EXCEED_MAX_PHOTO_NUM")){
						succeedjsonbean.errortype = EXCEED_MAX_PHOTO_NUM ;
					}else if(error.equals("EXCEED_MAX_CO_OWNER_NUM")){
						succeedjsonbean.errortype = EXCEED_MAX_CO_OWNER_NUM ;
					}else if (error.equals("SID_NOT_EXIST")) {
						succeedjsonbean.errortype = SID_NOT_EXIST ;
					}else{
						succeedjsonbean.errortype = ERROR_DATA;
					}
				}	
			}
		}else{
			succeedjsonbean = new Succeedjsonbean();
			succeedjsonbean.errortype = WIFI_UNABLE ;
		}
		return succeedjsonbean;
	}
	
	/**
	 * 发送亲友邀请
	 * @param uid 谁的id
	 * @param friend 被邀请者
	 * @param body 附加信息
	 * @param optime 本地时间
	 * @param token
	 * @return
	 */
	public Succeedjsonbean SendFriendInvitation(String uid, String friend, String body,String optime, String token){
		String url;
		String GetResult;
		Succeedjsonbean succeedjsonbean;
		if (isConnected) {
			// friend goes in the query and the extra text in the POST body; both are signed in
			// that order, before optime.
			url = API + "send_friend_invitation?uid=" + uid + "&friend=" + friend + "&optime=" + optime
					+ "&sig=" + GetSig(API + "send_friend_invitation", uid, friend, body, optime, token);
			GetResult = HttpHelper_POST(url, body);
			
			succeedjsonbean = new Succeedjsonbean();
			if(GetResult == null){
				succeedjsonbean.errortype = RETURN_NULL ;
			}else{	
				try {
					succeedjsonbean = new Gson().fromJson(GetResult, Succeedjsonbean.class);
				} catch (JsonSyntaxException e) {
					// 数据解析出错
					succeedjsonbean.errortype = DATA_ANALYSIS_ERROR;
					return succeedjsonbean;
				}
				if(succeedjsonbean.code == 0){
					succeedjsonbean.errortype = 0;
				}else{
					succeedjsonbean.errortype = succeedjsonbean.code;
				}			
			}
		}else{
			succeedjsonbean = new Succeedjsonbean();
			succeedjsonbean.errortype = WIFI_UNABLE ;
		}	
		return succeedjsonbean;
	}
	
	/**
	 * 获取用户列表
	 * @param uid 查看者id
	 * @param body 查看范围
	 * @param optime 查看者的手机时间
	 * @param token
	 * @return
	 */
	public String GetUserList(String uid,String body, String optime, String token){
		// Returns the raw reply string, which may be null. No connectivity check, ratio or cache
		// is involved, unlike GetUserLists.
		String url = API + "get_user_list?uid=" + uid + "&optime=" + optime + "&sig="
				+ GetSig(API + "get_user_list", uid, body, optime, token);
		String GetResult = HttpHelper_POST(url, body);
		
		Log.e("TAG----GetUserList----TAG",GetResult+"");
		
		return GetResult ;
	}
	
	public GetUserListjsonbean GetUserLists(String uid,String body, String optime, String token){
		String GetResult;
		String oldResult ;
		GetUserListjsonbean data;
		if (isConnected) {
			float density = UserUtils.GetDensity();
			// User lists use factor 1.075; density 2.0 gives 2.150.
			float value = 1.075f * density;
			DecimalFormat decimalFormat = new DecimalFormat(".000");
			// 保留小数点后3位
			String ratio = decimalFormat.format(value);// 四舍五入
			// The signed order is uid, body, ratio, optime, which differs from the URL order of
			// uid, ratio, optime.
			String url = API + "get_user_list?uid=" + uid + "&ratio=" + ratio + "&optime=" + optime + "&sig="
					+ GetSig(API + "get_user_list", uid, body, ratio, optime, token);
			GetResult = HttpHelper_POST(url, body);
			data = new GetUserListjsonbean();
			Log.e("getuserlist--------77777777-", GetResult+"");
			try {
				List<String> logPieces = new ArrayList<String>();
				// Logs the reply in pieces of 3800 characters, with loop being length/3800 + 1. A
				// reply of 8000 characters logs as 0–3800, 3800–7600 and 7600–8000, and one of
				// exactly 7600 ends with an empty third piece.
				int loop = (GetResult.length() / 3800 + 1);
				for (int i = 0; i < loop; i++)// 循环次数为 GetResult.length()/3800 +1次
				{
					if (i < loop - 1) {
						logPieces.add(GetResult.substring(i * 3800, i * 3800 + 3800));
						Log.e("字符串位置=" + i, logPieces.get(i) + "");
					} else// 最后一组,需要截取最后的字符
					{
						logPieces.add(GetResult.substring(i * 3800,GetResult.length()));
						Log.e("字符串位置=" + i, logPieces.get(i) + "");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if(GetResult == null){
				oldResult = UserUtils.GetUserList(uid);
				data.errormsg = GetResult;
				if (oldResult.equals("NODATA")) {
					data.errortype = RETURN_NULL_NOCACHE;//网络返回是空，无缓存数据
				} else {
					// A cached copy that fails to parse is caught here, and errortype is still
					// set, on the empty bean.
					try {
						data = new Gson().fromJson(oldResult, GetUserListjsonbean.class);
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
					}
					data.errortype = RETURN_NULL;//网络返回是空，有缓存数据
				}
			}else{
				// If Gson throws, testdata stays the fresh Codejsonbean, and its default code
				// selects the branch.
				Codejsonbean testdata = new Codejsonbean();
				try {
					testdata = new Gson().fromJson(GetResult, Codejsonbean.class);
				} catch (JsonSyntaxException e1) {
					e1.printStackTrace();
				}
				if(testdata.code == 0){
					// The cache key is uid alone, so requests with different body filters share
					// one cached list.
					UserUtils.SaveUserList(uid, GetResult);
					try {
						data = new Gson().fromJson(GetResult, GetUserListjsonbean.class);
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
					}
				}else{
					oldResult = UserUtils.GetUserList(uid);
					if (oldResult.equals("NODATA")) {
						data.errortype = NOCACHE_DATAERROR;//请求返回错误数据，无缓存数据
						data.errormsg = GetResult;
					} else {
						data = new Gson().fromJson(oldResult, GetUserListjsonbean.class);
						data.errortype = ERROR_DATA;//请求返回错误数据，有缓存数据
						data.errormsg = GetResult;
					}
				}
			}
		}else{
			oldResult = UserUtils.GetUserList(uid);
			Log.e("oldResult_user_utils",oldResult+"");
			data = new GetUserListjsonbean();
			if(oldResult.equals("NODATA")){
				data.errortype = NOCACHE_NOWIFI;
			}else{
				data = new Gson().fromJson(oldResult, GetUserListjsonbean.class);
				data.errortype = WIFI_UNABLE ;
			}
		}
		return data ;
	}
	
	/**
	 * 设置、删除用户标签
	 * @param action
	 * @param uid
	 * @param body
	 * @param optime
	 * @param token
	 * @return
	 */
	public PersonalTagsJsonBean  Action_User_Tags(String action,String uid, String body, String optime, String token){
		String url ;
		String GetResult ;
		String oldResult;
		PersonalTagsJsonBean data;
		if (isConnected) {
			// action is spliced into both path and signature; action X produces /0.5/X_user_tag.
			url = API + action +"_user_tag?uid=" + uid + "&optime=" + optime + "&sig="
					+ GetSig(API+action+"_user_tag", uid, body, optime, token);
			GetResult = HttpHelper_POST(url, body);
			data = new PersonalTagsJsonBean();
			if(GetResult == null){
				oldResult = UserUtils.GetPersonalTags(uid);
				data.errormsg = GetResult;
				if (oldResult.equals("NODATA")) {
					data.errortype = RETURN_NULL_NOCACHE;//网络返回是空，无缓存数据
				} else {
					data = new Gson().fromJson(oldResult, PersonalTagsJsonBean.class);
					data.errortype = RETURN_NULL;//网络返回是空，有缓存数据
				}
			}else{
				Log.e("Action_User_Tags测试",GetResult+"");
				Codejsonbean testdata = new Codejsonbean();
				try {
					testdata = new Gson().fromJson(GetResult, Codejsonbean.class);
				} catch (JsonSyntaxException e1) {
					// 数据解析出错
					data.errortype = DATA_ANALYSIS_ERROR;
					return data;
				}
				
				if(testdata.code == 0){
					// On success, the cache under uid is replaced by the reply, which is then
					// parsed as the full tag list. Get_User_Tag_list reads this entry when asked
					// for the caller's own tags.
					UserUtils.SavePersonalTags(uid, GetResult);
					data = new Gson().fromJson(GetResult, PersonalTagsJsonBean.class);
				}else{				
					oldResult = UserUtils.GetPersonalTags(uid);
					if (oldResult.equals("NODATA")) {
						data.errortype = NOCACHE_DATAERROR;//请求返回错误数据，无缓存数据
						data.errormsg = GetResult;
					} else {
						data = new Gson().fromJson(oldResult, PersonalTagsJsonBean.class);
						data.errortype = ERROR_DATA;//请求返回错误数据，有缓存数据
						data.errormsg = GetResult;
					}
				}
			}			
		}else{
			oldResult = UserUtils.GetPersonalTags(uid);
			data = new PersonalTagsJsonBean();
			if(oldResult.equals("NODATA")){
				data.errortype = NOCACHE_NOWIFI;
			}else{
				data = new Gson().fromJson(oldResult, PersonalTagsJsonBean.class);
				data.errortype = WIFI_UNABLE ;
			}
		}	
		return data ;
	}
	
	/**
	 * 对故事进行标签更改
	 * @param action 有两种：'add'添加,'del'：删除
	 * @param uid 谁改的id
	 * @param sid   想要改的故事id
	 * @param optime 手机本地时间
	 * @param token
	 * @return
	 */
	public StoryTagJsonbean StoryTag(String action,String uid,String sid, String body, String optime, String token){
		String url;
		String GetResult;
		StoryTagJsonbean data;
		String oldResult;
		if (isConnected) {
			// The action value is spliced into the endpoint, so 'add' gives /0.5/add_story_tag;
			// the tag body is signed between sid and optime.
			url = API + action +"_story_tag?uid=" + uid +"&sid="+sid+ "&optime=" + optime + "&sig="
					+ GetSig(API +action+"_story_tag", uid, sid, body, optime, token);
			GetResult = HttpHelper_POST(url, body);
			
			if(GetResult == null){
				data = new StoryTagJsonbean();
				oldResult = UserUtils.GetStoryTags(sid);
				data.errormsg = GetResult;
				if (oldResult.equals("NODATA")) {
					data.errortype = RETURN_NULL_NOCACHE;//请求返回是空，无缓存数据
				} else {
					data = new Gson().fromJson(oldResult, StoryTagJsonbean.class);
					data.errortype = RETURN_NULL;//请求返回是空，有缓存数据
				}
			}else{
				data = new StoryTagJsonbean();
				try {
					data = new Gson().fromJson(GetResult, StoryTagJsonbean.class);
				} catch (JsonSyntaxException e) {
					// 数据解析出错
					data.errortype = DATA_ANALYSIS_ERROR;
					return data;
				}
				if(data.code == 0){
					// Success refreshes the tag cache under sid, which this method's fallbacks
					// read.
					UserUtils.SaveStoryTags(sid, GetResult);
				}else{
					// Three known error strings get their own codes, each returned with the parsed
					// reply. Any other error falls back to the tag cache.
					String errmsg = data.data.error;
					if(errmsg.equals("SID_NOT_EXIST")){
						data.errortype = SID_NOT_EXIST ;
					}else if(errmsg.equals("EXCEED_MAX_STORY_TAG_CATEGORY")){
						data.errortype = EXCEED_MAX_STORY_TAG_CATEGORY ;
					}else if(errmsg.equals("EXCEED_MAX_STORY_TAG_NUM")){
						data.errortype = EXCEED_MAX_STORY_TAG_NUM ;
					}else{
						oldResult = UserUtils.GetStoryTags(sid);
						if (oldResult.equals("NODATA")) {
							data.errortype = NOCACHE_DATAERROR;//请求返回错误数据，无缓存数据
							data.errormsg = GetResult;
						} else {
							data = new Gson().fromJson(oldResult, StoryTagJsonbean.class);
							data.errortype = ERROR_DATA;//请求返回错误数据，有缓存数据
							data.errormsg = GetResult;
						}
					}
				}
			}
		}else{
			// Offline, the lookup uses the story-details cache through GetStory, parsed as a tag
			// bean, rather than the tag cache.
			oldResult = UserUtils.GetStory(sid);
			data = new StoryTagJsonbean();
			if (oldResult.equals("NODATA")) {
				data.errortype = NOCACHE_NOWIFI;//没网络，无缓存
			} else {
				data = new Gson().fromJson(oldResult, StoryTagJsonbean.class);
				data.errortype = WIFI_UNABLE ;
			}
		}
		return data ;
	}
	
	public String StoryTag_String(String action,String uid,String sid, String body, String optime, String token){
		String url;
		String GetResult;
		
			// Same request as StoryTag, with no connectivity check, parsing or cache: the raw
			// reply, possibly null, is returned.
			url = API + action +"_story_tag?uid=" + uid +"&sid="+sid+ "&optime=" + optime + "&sig="
					+ GetSig(API +action+"_story_tag", uid, sid, body, optime, token);
			GetResult = HttpHelper_POST(url, body);
			
			Log.e("StoryTag-------------标签",GetResult+"");
		return GetResult ;
	}
	
	public void testenv(){
		// Sends the env request and only logs the reply; nothing is parsed, cached or returned.
		String url = API + "env";
		String GetResult = HttpHelper_GET(url);
		Log.e("TAGENV",GetResult+"");
	}
	
	//重置亲友申请数量
	public Succeedjsonbean Reset_friend_request_num(String uid,String optime, String token){
		// No connectivity check. The success log runs after fromJson returns, including when a
		// null reply made the result null.
		String url = API + "reset_friend_request_num?uid=" + uid + "&optime=" + optime + "&sig="
				+ GetSig(API + "reset_friend_request_num", uid, optime, token);
		
		String GetResult = HttpHelper_GET(url);
		
		Log.e("reset_friend_request_num", GetResult+"");
		
		Gson gson = new Gson();
		Succeedjsonbean succeedjsonbean = gson.fromJson(GetResult, Succeedjsonbean.class);

		
		Log.e("reset_friend_request_num", "解析成功");
		
		return succeedjsonbean ;
	}
	
	//获取个人广播消息
	public GetNotificationLlistBean Get_notification_list(String uid,String category,String begin, String optime, String token) {
		String url ;
		String GetResult ;
		String oldResult ;
		GetNotificationLlistBean data ;
		Codejsonbean testdata ;
		
		if (isConnected) {
			float density = UserUtils.GetDensity();
			// Notifications use factor 1.166; density 2.0 gives 2.332.
			float value = 1.166f * density;
			DecimalFormat decimalFormat = new DecimalFormat(".000");
			// 保留小数点后3位
			String ratio = decimalFormat.format(value);// 四舍五入
			
			// begin must be non-null. The empty string requests the newest page and keeps begin
			// out of URL and signature.
			if (begin.equals("")) {
				url = API + "get_notification_list?uid=" + uid + "&category="+category + "&ratio=" + ratio + "&optime=" + optime + "&sig="
						+ GetSig(API + "get_notification_list", uid, category, ratio, optime, token);
			} else {
				url = API + "get_notification_list?uid=" + uid + "&category="+category + "&ratio=" + ratio + "&begin=" + begin + "&optime=" + optime
						+ "&sig=" + GetSig(API + "get_notification_list", uid, category, ratio, begin, optime, token);
			}
			GetResult = HttpHelper_GET(url);
			
			if (GetResult == null) {
				data = new GetNotificationLlistBean();
				// The cache key is uid+category, so each category keeps its own notification list.
				oldResult = UserUtils.GetNotificationList(uid + category);
				data.errormsg = GetResult;
				if (oldResult.equals("NODATA")) {
					data.errortype = RETURN_NULL_NOCACHE;//网络返回是空，无缓存数据
				} else {
					data = new Gson().fromJson(oldResult, GetNotificationLlistBean.class);
					data.errortype = RETURN_NULL;//网络返回是空，有缓存数据
				}
			} else {
				Log.e("get_notification_list",GetResult+"");
				data = new GetNotificationLlistBean();
				testdata = new Codejsonbean( );
				// This parse is not wrapped in a try, so a malformed reply throws
				// JsonSyntaxException to the caller instead of yielding DATA_ANALYSIS_ERROR.
				testdata =  new Gson().fromJson(GetResult, Codejsonbean.class);
				
				if (testdata.code == 0) {
					// Only the first page is stored, matching the comment-list rule above.
					if (begin.equals("")) {
						UserUtils.SaveNotificationList(uid + category, GetResult);
					}
					data = new Gson().fromJson(GetResult, GetNotificationLlistBean.class);
					Log.e("storydetails数据解析后","可以");
				}else{				
					oldResult = UserUtils.GetNotificationList(uid + category);
					if (oldResult.equals("NODATA")) {
						data.errortype = NOCACHE_DATAERROR;//请求返回错误数据，无缓存数据
						data.errormsg = GetResult;
					} else {
						data = new Gson().fromJson(oldResult, GetNotificationLlistBean.class);
						data.errortype = ERROR_DATA;//请求返回错误数据，有缓存数据
						data.errormsg = GetResult;
					}
				}
			}
		}else{
			oldResult = UserUtils.GetNotificationList(uid + category);
			Log.e("oldResult_notification_list",oldResult+"");
			data = new GetNotificationLlistBean();
			if(oldResult.equals("NODATA")){
				data.errortype = NOCACHE_NOWIFI;
			}else{
				data = new Gson().fromJson(oldResult, GetNotificationLlistBean.class);
				data.errortype = WIFI_UNABLE ;
			}
		}
		return data;
	}
	
	//重置个人广播数量
	public Succeedjsonbean Reset_notification_num(String uid,String category,String optime, String token){
		
		// Signed over uid, category and optime. Like the friend-request reset, it has no
		// connectivity check or error mapping.
		String url = API + "reset_notification_num?uid=" + uid + "&category=" + category + "&optime=" + optime + "&sig="
				+ GetSig(API + "reset_notification_num", uid, category, optime, token);

		String GetResult = HttpHelper_GET(url);
		
		Log.e("reset_notification_num", GetResult+"");
		
		Gson gson = new Gson();
		Succeedjsonbean succeedjsonbean = gson.fromJson(GetResult, Succeedjsonbean.class);

		
		Log.e("reset_notification_num", "解析成功");
		
		return succeedjsonbean ;
	}
	
	//清空个人广播
	public Succeedjsonbean ClearNotificationList(String uid,String category,String optime, String token){
		Succeedjsonbean data ;
		if (isConnected) {
			String url = API + "clear_notification_list?uid=" + uid + "&category=" + category + "&optime=" + optime + "&sig="
				+ GetSig(API + "clear_notification_list", uid, category, optime, token);
			String GetResult = HttpHelper_GET(url);
		
			Log.e("ClearNotificationList", GetResult+"");
			if (GetResult == null) {
				data = new Succeedjsonbean();
				data.errormsg = GetResult;
				data.errortype = RETURN_NULL;
			} else {
				// Parsed without a try, so a malformed reply throws. A non-zero code becomes
				// ERROR_DATA with the raw text, and the notification cache under uid+category is
				// not cleared here.
				data = new Gson().fromJson(GetResult, Succeedjsonbean.class);
				if (data.code != 0) {
					data.errortype = ERROR_DATA;
					data.errormsg = GetResult;
				}
			}
		}else{
			data = new Succeedjsonbean();
			data.errortype = WIFI_UNABLE ;
		}
		return data;
	}


	
	 
	//更新亲友信息
	public Succeedjsonbean UpdateFriendInfo(String uid,String friend,String body, String optime, String token) {
		Succeedjsonbean data ;
		if (isConnected) {
			// friend goes in the query and the updated info in the POST body. errortype ends up
			// equal to the server code.
			String url = API + "update_friend_info?uid=" + uid + "&friend=" + friend + "&optime=" + optime + "&sig="
					+ GetSig(API + "update_friend_info", uid, friend, body, optime, token);
			String GetResult = HttpHelper_POST(url, body);
			data = new Succeedjsonbean();		
			if(GetResult == null){
				data.errortype = RETURN_NULL ;
			}else{
				Log.e("GetResult",GetResult+"");
				try {
					data = new Gson().fromJson(GetResult, Succeedjsonbean.class);
				} catch (JsonSyntaxException e) {
					// 数据解析出错
					data.errortype = DATA_ANALYSIS_ERROR;
					return data;
				}
				if(data.code == 0){
					data.errortype = 0;
				}else{
					data.errortype = data.code;
				}						
			}			
		}else{
			data = new Succeedjsonbean();
			data.errortype = WIFI_UNABLE ;
		}
		return data ;	
	}
	
	
	//意见反馈
	public Succeedjsonbean AddFeedback(String uid, String body, String optime, String token){
		// No connectivity check: a missing reply yields null from Gson, and a malformed one
		// throws.
		String url = API + "add_feedback?uid=" + uid + "&optime=" + optime + "&sig="
				+ GetSig(API + "add_feedback", uid, body, optime, token);
		String GetResult = HttpHelper_POST(url, body);
		
		Log.e("GetResult", GetResult + "");
		return new Gson().fromJson(GetResult, Succeedjsonbean.class);
	}
	
	
	//发送登录验证码
	public Succeedjsonbean SendLoginSms(String phone){
		String url ;
		String GetResult ;
		// Unsigned request that needs only the phone, with no connectivity check or error mapping.
		url = API + "send_login_sms?phone="+phone;
		GetResult = HttpHelper_GET(url);
		Log.e("GetResult--------sendlogin", GetResult+"");
		return new Gson().fromJson(GetResult, Succeedjsonbean.class);
	}
	
	/**
	 * 
	 * @param uid
	 * @param mtime
	 * @param optime
	 * @param token
	 * @return
	 */
	synchronized public NotificationNumBean Get_prompt_num(String uid, String mtime, String optime, String token){
		// Declared synchronized, so concurrent calls on the shared instance run one at a time; no
		// other method here is synchronized.
		String url ;
		// mtime is optional. When null, it is left out of both URL and signature.
		if(mtime == null){
			url = API + "get_prompt_num?uid="+uid+"&optime="+optime+ "&sig="
			+ GetSig(API + "get_prompt_num", uid,optime, token);
		}else{
			url = API + "get_prompt_num?uid="+uid+"&mtime="+mtime+"&optime="+optime+ "&sig="
			+ GetSig(API + "get_prompt_num", uid,mtime, optime, token);
		}		
		
		String GetResult = HttpHelper_GET(url);
		
		Log.e("Getres",GetResult+"");
		
		// Returns null when no reply came back, and throws on a malformed one.
		return new Gson().fromJson(GetResult, NotificationNumBean.class);
	}
	
}
