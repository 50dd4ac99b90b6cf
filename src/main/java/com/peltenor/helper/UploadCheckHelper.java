/*
 * Resumes pending story uploads kept by the local database helper. For each pending story it
 * gathers its stored photos' local and remote paths and passes them to ImageUploadOss. A story
 * with no photos goes straight to uploadToApiNew. When nothing is pending, the stored data is
 * cleared instead.
 */
package com.peltenor.helper;

import android.content.Context;

import com.peltenor.bean.ModifyStoryData;
import com.peltenor.bean.UploadImageData;

import java.util.ArrayList;
import java.util.List;

public class UploadCheckHelper {
	private Context context;
	public UploadCheckHelper(Context context){
		this.context=context; 
	}
	public void resumePendingUploads(){
		SqliteHelper sqhelper = SqliteHelper.getInstance(context);
		
		List<ModifyStoryData> modifydatas = new ArrayList<ModifyStoryData>();
		modifydatas = sqhelper.queryAllModifyInfo(context);
	
		int storyCount = modifydatas.size();
		if(storyCount>0){
			for(int i=0;i<storyCount;i++){
				List<UploadImageData> photo = new ArrayList<UploadImageData>();
								// Photos belong to a story through its photofrom value.
								photo = sqhelper.queryAllPhotoInfoToUpload(context, modifydatas.get(i).photofrom);
				ArrayList<String> sdurl = new ArrayList<String>();
				ArrayList<String> ossurl = new ArrayList<String>();
				int photoCount = photo.size();
				if(photoCount>0){					
					// sdurl and ossurl are filled in step, so index j in both lists refers to the
					// same photo, which the uploader relies on to pair them.
					for(int j=0;j<photoCount;j++){				
						sdurl.add(photo.get(j).sdurl);
						ossurl.add(photo.get(j).ossurl);
					}
						ImageUploadOss uploader =ImageUploadOss.getInstance(context);
						uploader.UploadImageData(sdurl, ossurl, modifydatas.get(i).photofrom);
					
				}else{
					ImageUploadOss uploader =ImageUploadOss.getInstance(context);
					uploader.uploadToApiNew(context, modifydatas.get(i).photofrom);
				}
			}
		}else{
			sqhelper.clearDbData(context);
		}
	}
}
