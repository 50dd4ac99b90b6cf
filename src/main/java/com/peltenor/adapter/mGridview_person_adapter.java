/*
 * Feeds a story's photo list into a GridView through personal_story_girdview_item cells, one
 * NetworkImageView per photo. Each image is loaded through the Volley ImageLoader from element 0
 * of its photo entry. Both branches set a single column. Only a one-photo story also forces its
 * image to a 100dp square.
 */
package com.peltenor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.peltenor.bean.GetStoryjsonbean;
import com.peltenor.helper.DisplayUtil;
import com.peltenor.peltenor.thinkalloy.ztalk.R;

public class mGridview_person_adapter extends BaseAdapter {

	private Context context;
	private LayoutInflater mInflater;
	private GetStoryjsonbean.story_data mstory_data;
	private ImageLoader imLoader;
	private GridView gridView;
	public mGridview_person_adapter(Context context,GetStoryjsonbean.story_data story_data,ImageLoader im,GridView gridView)
	{
		this.context = context;
		this.gridView=gridView;
		this.mInflater = LayoutInflater.from(context);
		this.mstory_data=story_data;
		this.imLoader=im;
	}
	@Override
	public int getCount() {
		return mstory_data.photos.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return mstory_data.photos.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		// Every item reports id 0.
		return 0;
	}

	@Override
	public View getView(int postion, View contView, ViewGroup parent) 
	{
		ViewHodler viewhodler = null;
		
		// A new cell is inflated only when none is offered for reuse; the holder kept as the view
		// tag skips repeated findViewById lookups.
		if(contView == null)
		{
			contView = mInflater.inflate(R.layout.personal_story_girdview_item, null);
			
			viewhodler = new ViewHodler();
			viewhodler.img = (NetworkImageView) contView.findViewById(R.id.home_list_gridview_item_img);
			contView.setTag(viewhodler);
		}
		else
		{
			viewhodler = (ViewHodler) contView.getTag();
		}
		
	  // The size override applies only when the story has exactly one photo; both branches set one
	  // column.
	  if(mstory_data.photos.size()==1){
		  // The cast requires the image's parent in personal_story_girdview_item to be a
		  // LinearLayout.
		  LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) viewhodler.img.getLayoutParams(); //取控件imagew当前的布局参数
		  // 100dp is converted to pixels by DisplayUtil.dip2px for both width and height.
		  linearParams.width = DisplayUtil.dip2px(context, 100) ;// 控件的宽强制设成100dp
		  linearParams.height = DisplayUtil.dip2px(context, 100) ;// 控件的高强制设成100dp
		  viewhodler.img.setLayoutParams(linearParams);
		  gridView.setNumColumns(1);
	  }else{
		  gridView.setNumColumns(1);
	  }
		  // Element 0 of each photo entry is used as the image URL.
		  viewhodler.img.setImageUrl(mstory_data.photos.get(postion).get(0), imLoader);
		return contView;
	}
	
	
	/**
	 * Caches the image view of one inflated cell.
	 */
	private class ViewHodler
	{
		NetworkImageView img;
	}
}
