/*
 * Feeds a grid of story images, with one cell per mImagebean in the list given to the constructor.
 * getView reuses a recycled cell when the grid passes one, and chooses the image source for each
 * item: a local file decode, or a network load through the shared Volley ImageLoader.
 */
package com.peltenor.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.peltenor.bean.mImagebean;
import com.peltenor.peltenor.thinkalloy.ztalk.R;

import java.util.List;

public class ModifyStoryGridView_Adapter extends BaseAdapter{
	private List<mImagebean> mImageList;
	private LayoutInflater mInflater;
	private ImageLoader  imLoader;
	public ModifyStoryGridView_Adapter(Context context,List<mImagebean> mImageList,ImageLoader im) {
	        mInflater = LayoutInflater.from(context);
			this.mImageList=mImageList;
			this.imLoader=im;
	    }
	@Override
	public int getCount() {
		return mImageList.size();
	}
	@Override
	public Object getItem(int position) {
		return mImageList.get(position);
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}
	@Override
	public View getView(int position, View contView, ViewGroup parent) {
		
		ViewHodler viewhodler;		
		// A new cell is inflated only when there is nothing to recycle. Its holder is stored as
		// the view tag so that later binds skip findViewById.
		if (contView == null) {
			contView = mInflater.inflate(R.layout.modifystorygridview_item, null);
			viewhodler = new ViewHodler();
			viewhodler.img = (NetworkImageView) contView.findViewById(R.id.home_list_gridview_item_img);
			contView.setTag(viewhodler);
		} else {
			viewhodler = (ViewHodler) contView.getTag();
		}
		// images not yet uploaded are shown from the local file
		if(mImageList.get(position).Oss_Url == null){
			viewhodler.img.setImageBitmap(BitmapFactory.decodeFile(mImageList.get(position).SDCard_Url));
		}else {
			// NetworkImageView.setImageUrl cancels any earlier request made for this recycled
			// view, then loads the image through imLoader and its cache.
			viewhodler.img.setImageUrl(mImageList.get(position).Oss_Url, imLoader);
		}
		return contView;
	}
	private class ViewHodler {
		NetworkImageView img;
		ImageView tag;
	}

}
