/*
 * Stores app data in one private SharedPreferences file held in a static field. getInstance must
 * run before any other public method, since all of them read that field directly. Strings go under
 * fixed keys or under keys built from a hashed uid or a story id plus a suffix, and every string
 * getter returns "NODATA" for a missing key. Lists and maps are Java-serialized and Base64-encoded
 * before saving, then decoded the same way. Every write uses commit, so it runs synchronously and
 * reports success as a boolean.
 */
package com.peltenor.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.List;
import java.util.Map;

public class UserUtils {
	/**
	 * Created once and kept for the whole process; a Context passed to later getInstance calls is
	 * ignored.
	 */
	private static SharedPreferences msharedperferences = null;
	private static String NAME = "msharepreferences";
	private static int TYPE = Context.MODE_PRIVATE;
	/**
	 * A stored value equal to this string reads back exactly like a missing key.
	 */
	private static String NOFOUND = "NODATA";

	public static SharedPreferences getInstance(Context context) {
		if (msharedperferences == null) {

			msharedperferences = context.getSharedPreferences(NAME, TYPE);

		}
		return msharedperferences;

	}
	
	/**
	 * Fixed key with no uid, so the value is shared across users.
	 */
	public static boolean SaveEnvData(String EnvData){
		return msharedperferences.edit().putString("env_data",
				EnvData).commit();
	}
	public static String  GetEnvData(){
		return msharedperferences.getString("env_data",
				NOFOUND);
	}
	
	/**
	 * The key is MD5Utils.getMD5(uid) plus a suffix, e.g. uid "42" becomes getMD5("42") +
	 * "_user_list". Each user gets separate entries, and the tags, profile, friend, notification
	 * and home-data methods below use the same scheme.
	 */
	public static boolean SaveUserList(String uid, String UserList) {
		String key = MD5Utils.getMD5(uid);
		return msharedperferences.edit().putString(key + "_user_list",
				UserList).commit();
	}
	
	/**
	 * Nothing here ever writes false, so getIsfrist stays false until this first call and is true
	 * from then on.
	 */
	public static boolean setIsfrist(){
		return msharedperferences.edit().putBoolean("isfrist",true).commit();
	}
	public static boolean getIsfrist(){
		return msharedperferences.getBoolean("isfrist",false);
	}

	public static String GetUserList(String uid) {
		String key = MD5Utils.getMD5(uid);
		return msharedperferences.getString(key + "_user_list", NOFOUND);
	}

	public static boolean SavePersonalTags(String uid, String PersonalTags) {
		String key = MD5Utils.getMD5(uid);
		return msharedperferences.edit().putString(key + "_personal_tags",
				PersonalTags).commit();
	}

	public static String GetPersonalTags(String uid) {
		String key = MD5Utils.getMD5(uid);
		return msharedperferences.getString(key + "_personal_tags", NOFOUND);
	}

	public static boolean SaveUserProfile(String uid, String UserProfile) {
		String key = MD5Utils.getMD5(uid);
		return msharedperferences.edit().putString(key + "_user_profile",
				UserProfile).commit();
	}

	public static String GetUserProfile(String uid) {
		String key = MD5Utils.getMD5(uid);
		return msharedperferences.getString(key + "_user_profile", NOFOUND);
	}

	public static boolean SaveFriendList(String uid, String FriendList) {
		String key = MD5Utils.getMD5(uid);
		return msharedperferences.edit().putString(key + "_friend_list",
				FriendList).commit();
	}

	public static String GetFriendList(String uid) {
		String key = MD5Utils.getMD5(uid);
		return msharedperferences.getString(key + "_friend_list", NOFOUND);
	}

	public static boolean SaveNotificationList(String uid,
			String NotificationList) {
		String key = MD5Utils.getMD5(uid);
		return msharedperferences.edit().putString(key + "_notification_list",
				NotificationList).commit();
	}

	public static String GetNotificationList(String uid) {
		String key = MD5Utils.getMD5(uid);
		return msharedperferences.getString(key + "_notification_list", NOFOUND);
	}

	/**
	 * The count is stored as a string, not a number, so callers parse it themselves.
	 */
	public static boolean SaveNotificationNum(String uid,String Notification){
		String key = MD5Utils.getMD5(uid);
		return msharedperferences.edit().putString(key + "_notification_num",
				Notification).commit();
	}
	
	public static String GetNotificationNum(String uid){
		String key = MD5Utils.getMD5(uid);
		return msharedperferences.getString(key + "_notification_num", NOFOUND);
	}
	/**
	 * Unlike SaveHomeData(List), which writes the fixed key "homedata", this overload uses a
	 * per-user key, so the two forms never read each other's data.
	 */
	public static boolean SaveHomeData(String uid, String homeData) {
		String key = MD5Utils.getMD5(uid);
		return msharedperferences.edit().putString(key + "_home_data",
				homeData).commit();
	}
	public static String GetHomeData(String uid) {
		String key = MD5Utils.getMD5(uid);
		return msharedperferences.getString(key + "_home_data", NOFOUND);
	}
	/**
	 * Story keys use the raw sid without hashing, e.g. sid "7" gives "7_story_tags". The distinct
	 * suffixes keep "7_story" separate from it.
	 */
	public static boolean SaveStoryTags(String sid, String storyTags) {
		return msharedperferences.edit().putString(sid + "_story_tags",
				storyTags).commit();
	}

	public static String GetStoryTags(String sid) {
		return msharedperferences.getString(sid + "_story_tags", NOFOUND);
	}
	public static boolean SaveStoryPraise(String sid, String storyPraiseString) {
		return msharedperferences.edit().putString(sid + "_story_praise",
				storyPraiseString).commit();
	}

	public static String GetStoryPraise(String sid) {
		return msharedperferences.getString(sid + "_story_praise", NOFOUND);
	}

	public static boolean SaveStoryComment(String sid, String StoryComment) {
		return msharedperferences.edit().putString(sid + "_story_comment",
				StoryComment).commit();
	}

	public static String GetStoryComment(String sid) {
		return msharedperferences.getString(sid + "_story_comment", NOFOUND);
	}

	public static boolean SaveStory(String sid, String Story) {
		return msharedperferences.edit().putString(sid + "_story", Story)
				.commit();
	}

	public static String GetStory(String sid) {
		return msharedperferences.getString(sid + "_story", NOFOUND);
	}

	public static String GetUid() {
		return msharedperferences.getString("uid", NOFOUND);
	}

	public static String GetToken() {
		return msharedperferences.getString("token", NOFOUND);
	}

	/**
	 * Returns 2.0f until SetDensity has stored a value.
	 */
	public static float GetDensity() {
		return msharedperferences.getFloat("density", 2.0f);
	}

	public static String GetNick() {
		return msharedperferences.getString("nick", NOFOUND);
	}

	public static boolean SetNick(String nick) {
		return msharedperferences.edit().putString("nick", nick).commit();
	}

	/**
	 * Only the token is removed; uid and nick remain, and GetToken then returns "NODATA".
	 */
	public static void removeToken() {
		msharedperferences.edit().remove("token").commit();
	}

	public static boolean SetDensity(float density) {
		return msharedperferences.edit().putFloat("density", density).commit();
	}

	public static boolean SetUid(String uid) {
		return msharedperferences.edit().putString("uid", uid).commit();
	}

	public static boolean SetToken(String token) {
		return msharedperferences.edit().putString("token", token).commit();
	}

	/**
	 * Every element must be Serializable; otherwise writeObject throws, the exception is dropped
	 * and false is returned. Only one personal list is kept, so each call replaces the last.
	 */
	public static boolean SavePersonalStoryData(List data) {
		String liststr;
		boolean flag = false;
		try {
			liststr = SceneList2String(data);

			flag = msharedperferences.edit().putString("personaldata", liststr)
					.commit();
		} catch (Exception e) {
		}
		return flag;
	}
	public static boolean SaveHomeData(List data) {
		String liststr;
		boolean flag = false;
		try {
			liststr = SceneList2String(data);

			flag = msharedperferences.edit().putString("homedata", liststr)
					.commit();
		} catch (Exception e) {
		}
		return flag;
	}
	/*保存评论*/
	public static boolean SaveStorydetailsComment(Map data) {
		// Only one map is kept under "storydetails", so each save replaces the previous one.
		String Mapstr;
		boolean flag = false;
		try {
			Mapstr = SceneMap2String(data);

			flag = msharedperferences.edit().putString("storydetails", Mapstr)
					.commit();
		} catch (Exception e) {
		}
		return flag;
	}
	/*取出评论*/
	public static  Map GetStorydetailsComment() {
		// When nothing has been saved, the "NODATA" default does not deserialize; the exception is
		// caught and null is returned, so callers must check for null.
		Map mdata = null;
		String Mapstr;
		try {
			Mapstr = msharedperferences.getString("storydetails", NOFOUND);
			mdata = String2SceneMap(Mapstr);
		} catch (Exception e) {
		}
		return mdata;
	}
	/**
	 * A missing or corrupt "homedata" entry yields null, as in GetStorydetailsComment.
	 */
	public static List GetHomeData() {
		List mdata = null;
		String liststr;
		try {
			liststr = msharedperferences.getString("homedata", NOFOUND);
			mdata = String2SceneList(liststr);
		} catch (Exception e) {
		}
		return mdata;
	}
	/**
	 * Reads the single list written by SavePersonalStoryData; it returns null on a missing or
	 * unreadable entry.
	 */
	public static List GetPersonalData() {
		List mdata = null;
		String liststr;
		try {
			liststr = msharedperferences.getString("personaldata", NOFOUND);
			mdata = String2SceneList(liststr);
		} catch (Exception e) {
		}
		return mdata;
	}
	/*Map 序列化后转成 Base64 字符串*/
	private static String SceneMap2String(Map SceneMap)throws IOException   
		    {  
		        //将对象写入流   
		        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();  
		        // Base64.DEFAULT inserts line breaks into the text, and decoding with the same
		        // flag accepts them, so the stored string round-trips.
		        ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);  
		        objectOutputStream.writeObject(SceneMap);  
		  
		        //将流编码成字符串        
		        String SceneMapString = new String(Base64.encode(byteArrayOutputStream.toByteArray(),Base64.DEFAULT));  
		          
		        objectOutputStream.close();  
		        return SceneMapString;  
		    } 
	/*List 序列化后转成 Base64 字符串*/
	private static String SceneList2String(List SceneList)throws IOException   
    {  
        //将对象写入流   
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();  
        // Writes the list and every object it reaches, so any element class that is not
        // Serializable makes this throw IOException.
        ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);  
        objectOutputStream.writeObject(SceneList);  
  
        //将流编码成字符串        
        String SceneListString = new String(Base64.encode(byteArrayOutputStream.toByteArray(),Base64.DEFAULT));  
          
        objectOutputStream.close();  
        return SceneListString;  
    } 
	/*Base64 字符串反序列化成 List*/
	private static List String2SceneList(String SceneListString)throws StreamCorruptedException, IOException, ClassNotFoundException   
    {  
        // Base64 text is plain ASCII, so getBytes with the default charset does not change it.
        byte[] serializedBytes = Base64.decode(SceneListString.getBytes(),Base64.DEFAULT);  
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(serializedBytes);  
        ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);  
        // A stored object that is not a List raises ClassCastException here, which the public
        // getters catch and turn into null.
        List SceneList = (List)objectInputStream.readObject();    
        objectInputStream.close();  
        return SceneList;  
    }
	/*Base64 字符串反序列化成 Map*/
	private static Map String2SceneMap(String SceneMapString)throws StreamCorruptedException, IOException, ClassNotFoundException   
    {  
        byte[] serializedBytes = Base64.decode(SceneMapString.getBytes(),Base64.DEFAULT);  
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(serializedBytes);  
        ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);  
        // ClassNotFoundException is raised if a class in the stored map is no longer in the app,
        // and the caller likewise returns null.
        Map SceneMap = (Map)objectInputStream.readObject();    
        objectInputStream.close();  
        return SceneMap;  
    }
}
