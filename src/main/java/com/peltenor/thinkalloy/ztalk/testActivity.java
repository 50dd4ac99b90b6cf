/*
 * Fetches the signed-in user's friend list on a worker thread, grouped by alphabet, and logs the
 * parsed result. GetDataFromJson turns the response into a map from group key to a list of
 * friends, where each friend is a map of fields.
 */
package com.peltenor.thinkalloy.ztalk;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.peltenor.helper.DiversityHttpHelper;
import com.peltenor.helper.UserUtils;
import com.peltenor.peltenor.thinkalloy.ztalk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class testActivity extends Activity{
	private String uid;
	private String token;
	 @Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.test);
			UserUtils.getInstance(this);
			uid = UserUtils.GetUid();
			token = UserUtils.GetToken();
			Log.e("uid",uid);
			Thread friendListThread = new Thread(new Runnable() {
				@Override
				public void run() {
					
					DiversityHttpHelper http = DiversityHttpHelper.getInstance(testActivity.this);
					
					// The request asks for alphabet grouping and sends a timestamp in seconds
					// along with uid and token.
					String data =http.GetFriendList(uid, "alphabet", String.valueOf(System.currentTimeMillis()/1000), token);
					Map<String, ArrayList<Map<String, Object>>> mMap =GetDataFromJson(data);
					Log.e("data",mMap.toString());
					Log.e("data",mMap.size()+"");
				}
			});
			friendListThread.start();
	 }
	 /**
	  * The method expects {"data": {key: [friend, ...], ...}}. For each key it builds one map per
	  * friend holding uid, phone, ctime and mtime as ints, and nick, portrait, status and msg as
	  * strings. Fields that are absent come back as 0 or "" because the opt getters are used.
	  */
	 public Map<String,ArrayList<Map<String, Object>>> GetDataFromJson(String json){  
	        Map<String,ArrayList<Map<String, Object>>>groups = new HashMap<String, ArrayList<Map<String,Object>>>();  
	        // Because of the leading comma, split yields an empty first key followed by A to Z, 27
	        // keys in all.
	        String keys[] = ",A,B,C,D,E,F,G,H,I,J,K,L,M,N,O,P,Q,R,S,T,U,V,W,X,Y,Z".split(",");
	        try {  
	              
	            JSONObject jsonObject = new JSONObject(json);  
	            String data = jsonObject.optString("data");  
	            JSONObject groupsJson = new JSONObject(data);
	            for(int i = 0;i<keys.length;i++){
	            	ArrayList<Map<String, Object>>  arrayList  = new ArrayList<Map<String, Object>>();
	            	// If a key is missing, optJSONArray returns null and the length call throws.
	            	// The catch then ends the loop, so groups holds only the keys processed before
	            	// it.
	            	JSONArray everyjasonarray = groupsJson.optJSONArray(keys[i]);
	            	String strs []=new String[everyjasonarray.length()];  
	            	
	            	for(int k = 0;k<everyjasonarray.length();k++){
	            			// Each element is read back as a string and re-parsed in the next
	            			// loop, so it must itself be a JSON object.
	            			strs[k] = everyjasonarray.getString(k);
	            	}
	            	for(int j = 0;j<strs.length;j++){
	            		Map<String, Object> friend = new HashMap<String, Object>();
	            		JSONObject friendJson = new JSONObject(strs[j]);
	            		friend.put("uid", friendJson.optInt("uid"));  
	            		friend.put("phone", friendJson.optInt("phone"));  
	            		friend.put("nick", friendJson.optString("nick"));  
	            		friend.put("portrait", friendJson.optString("portrait")); 
	            		friend.put("status", friendJson.optString("status")); 
	            		friend.put("msg", friendJson.optString("msg")); 
	            		friend.put("ctime", friendJson.optInt("ctime"));
	            		friend.put("mtime", friendJson.optInt("mtime"));
	            		arrayList.add(friend);
	            	}
	            	 groups.put(keys[i], arrayList);
	            }
	  
	        } catch (Exception e) {  
	        	
	        }  
	        return groups;  
	    }  
}
