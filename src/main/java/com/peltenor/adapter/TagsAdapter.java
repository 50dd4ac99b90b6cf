/*
 * Shows each tag as a page of a horizontal pager, with its text and count, and about three pages
 * fit across at once. Tapping a page starts a background thread that asks
 * DiversityHttpHelper.StoryTag to delete the tag when it is already added, or to add it otherwise.
 * The returned data goes to the supplied Handler as a message with what=2. The click listener and
 * that thread share the action, clickPosition and tag fields.
 */
package com.peltenor.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.peltenor.bean.StoryTagJsonbean;
import com.peltenor.helper.DiversityHttpHelper;
import com.peltenor.peltenor.thinkalloy.ztalk.R;

import java.io.Serializable;
import java.util.List;

public class TagsAdapter extends PagerAdapter {

	/**
	 * Each inner list holds the tag text at index 0 and the count shown at index 1; a tap also
	 * reads index 2, where "1" marks a tag already added.
	 */
	private List<List<String>> mTagsdata;
	private LayoutInflater inflater;
	private Handler handler;
	/**
	 * User ids and token, passed unchanged to every StoryTag request.
	 */
	private String uid,suid,token;
	/**
	 * Written by the click listener or its worker thread and read by that thread; each tap
	 * overwrites action, clickPosition and tag.
	 */
	private String action;
	private int clickPosition;
	private String tag; 
	public TagsAdapter(List<List<String>> Tagsdata,Context context,String muid,String msuid,String mtoken,Handler mHandler) {
		this.mTagsdata = Tagsdata;
		inflater = LayoutInflater.from(context);
		uid=muid;suid=msuid;token=mtoken;
		handler=mHandler;
	}
	@Override  
    public int getCount() {  
		return mTagsdata.size();
    }  
	  
    @Override  
    public float getPageWidth(int position) {  
        // Each page takes a third of the pager width, so about three tags show side by side.
        return 0.33f;  
    }  
  
    @Override  
    public boolean isViewFromObject(View view, Object object) {  
        // instantiateItem returns the inflated view itself as the page key, so identity comparison
        // is enough.
        return view == object;  
    }  
    @Override    
    public int getItemPosition(Object object) {    
        // The PagerAdapter default reports POSITION_UNCHANGED, so notifyDataSetChanged does not
        // rebuild pages already created.
        return super.getItemPosition(object);    
    } 
    @Override  
    public void destroyItem(ViewGroup view, int position, Object object) {  
    	// The object is the view returned by instantiateItem for this position.
    	view.removeView((View) object);
    }  
  
    @Override  
    public Object instantiateItem(final ViewGroup view, final int position) {  
    	final View imageLayout = inflater.inflate(R.layout.detailtags, null);  
    	TextView tagcontent=(TextView) imageLayout.findViewById(R.id.Tagcontent);
    	TextView tagnum= (TextView) imageLayout.findViewById(R.id.eachtag_num);

        tagcontent.setText(mTagsdata.get(position).get(0));
        tagnum.setText(mTagsdata.get(position).get(1));
        // The position is stored on the view and read back in the click listener.
        imageLayout.setTag(position);
        view.addView(imageLayout, 0);
        
        imageLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
				Log.e("有点击效果","！！！！！！！！！！！！！！");
        		Log.e("位置", ""+imageLayout.getTag());
        		clickPosition=(Integer) imageLayout.getTag();
        		// The tag text is captured on the UI thread before the worker starts; the
        		// add-or-delete flag is read inside the worker.
        		tag=mTagsdata.get(clickPosition).get(0);

    			Thread mthread=new Thread(new Runnable() {
    				
    				@Override
    				public void run() {
    					// The flag at index 2 picks the request: "1" gives action "del", any other
    					// value gives "add".
    					if(mTagsdata.get(clickPosition).get(2).equals("1")){//已添加，则为删除tag
    						action="del";
    					}else{//未添加，则为添加tag
    						action="add";
    					}
    					JsonObject bodyjson=new JsonObject();
    					bodyjson.addProperty("tag", tag);
    					DiversityHttpHelper mhttp = DiversityHttpHelper.getInstance();
    					// The timestamp is in whole seconds; for example, 12345678 ms divides down
    					// to 12345.
    					StoryTagJsonbean newtagdata =mhttp.StoryTag(action, uid,suid,bodyjson.toString(),String.valueOf(System.currentTimeMillis()/1000),token);
    					Log.e("传递前的数据", newtagdata.data + "");
    					Bundle bundle=new Bundle();
    					// The handler reads the result under the key "Tag".
    					bundle.putSerializable("Tag",(Serializable) newtagdata.data);
    					// obtainMessage binds the message to this handler, so sendToTarget
    					// delivers it on the handler's own thread; what=2 identifies a tag result.
    					Message message=handler.obtainMessage();
    					message.what=2;
    					message.setData(bundle);
    					message.sendToTarget();
    				}
    			});
    			mthread.start();
			}
		});
        return imageLayout;  
    }  
}
