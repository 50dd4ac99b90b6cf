/*
 * Sends one saved story to the server. It builds a JSON body from the time, category, title,
 * comma-separated photo keys and optional co-owner ids, then posts it with the stored uid and
 * token. The local copy is deleted only when the reply code is 0. Any exception is swallowed,
 * which leaves the story in the database.
 */
package com.peltenor.helper;

import android.content.Context;

import com.peltenor.bean.SucceedupStroyjsonbean;
import com.peltenor.bean.WillStory;

import org.json.JSONArray;
import org.json.JSONObject;

public class UplodaHelper {
	public static void Uploda(Context mcontext,WillStory story,DatabaseHelper db){
		// Creates UserUtils' shared preferences, which GetUid and GetToken read.
		UserUtils.getInstance(mcontext);
		
		String uid = UserUtils.GetUid();
		String token = UserUtils.GetToken();
		JSONObject body = new JSONObject();
		JSONArray photos = new JSONArray();
		String[] ossPhotos = story.ossphotos.split(",");
		try {
			for (int j = 0; j < ossPhotos.length; j++) {
				photos.put(ossPhotos[j]);
			}
			
		body.put("time", story.time);
		body.put("category",story.Type);
		body.put("title", story.title);
		body.put("photos", photos);
		// "0" marks no co-owners, so the co_owner key is omitted.
		if(story.co_owner.equals("0")){
			
		}else{
			JSONArray friends_uid = new JSONArray();
			String [] friends = story.co_owner.split(",");
			for(int i=0;i<friends.length;i++){
				friends_uid.put(Long.parseLong(friends[i]));
			}
			body.put("co_owner", friends_uid);
		}
		DiversityHttpHelper httphelper = DiversityHttpHelper.getInstance(mcontext);
		SucceedupStroyjsonbean reply = httphelper.AddStory(uid, body.toString(),
				String.valueOf(System.currentTimeMillis() / 1000), token);
		if (reply.code == 0) {
			db.deleteInfo(mcontext, story);
		}
		} catch (Exception e) {
			
		}
		
	}
}
