/*
 * Binds image file names from one folder into grid cells that can be toggled as selected. Selected
 * images are stored as full paths (folder + "/" + name) in the shared GlobalVariable list
 * mSelectedImage. Together with otherimagsNum, that list is capped at 50. After each tap, the
 * running total is written to album_Activity.mNextStep.
 */
package com.peltenor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.peltenor.helper.GlobalVariable;
import com.peltenor.helper.ViewHolder;
import com.peltenor.peltenor.thinkalloy.ztalk.R;
import com.peltenor.thinkalloy.ztalk.album_Activity;

import java.util.List;

/**
 * GridViewAdapter使用通用的adapter进行适配器的更换
 */
public class album_Adapter extends CommonAdapter<String> {

	/**
	 * Folder prefixed to every item to form the path used for display and for selection lookups.
	 */
	private String mDirPath;
	public GlobalVariable gv;
	public album_Adapter(Context context, List<String> mDatas, int itemLayoutId,
			String dirPath) {
		super(context, mDatas, itemLayoutId);
		this.mDirPath = dirPath;
		gv=GlobalVariable.getInstance();
		System.out.println(mDatas);
	}

	/**
	 * Each bind first resets the placeholder, unselected icon and colour filter, so a recycled
	 * cell does not keep the previous item's look.
	 */
	@Override
	public void convert(ViewHolder helper, final String item) {
		//设置no_pic
		helper.setImageResource(R.id.id_item_image, R.drawable.pictures_no);
		//设置no_selected
		helper.setImageResource(R.id.id_item_select,
				R.drawable.picture_unselected);
		//设置图片
		helper.setImageByUrl(R.id.id_item_image, mDirPath + "/" + item);
		
		final ImageView mImageView = (ImageView) helper.getView(R.id.id_item_image);
		final ImageView mSelect = (ImageView) helper.getView(R.id.id_item_select);
		mImageView.setColorFilter(null);
		//设置ImageView的点击事件
		mImageView.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// 已经选择过该图片
				if (gv.mSelectedImage.contains(mDirPath + "/" + item))
				{
					gv.mSelectedImage.remove(mDirPath + "/" + item);
					mSelect.setImageResource(R.drawable.picture_unselected);
					mImageView.setColorFilter(null);
				} else
				// 未选择该图片
				{
					// Adds only below the cap; for example, 45 selected plus 5 others gives 50, so
					// the tap is ignored.
					if(gv.mSelectedImage.size()+gv.otherimagsNum<50)
					{
					gv.mSelectedImage.add(mDirPath + "/" + item);
					mSelect.setImageResource(R.drawable.pictures_selected);
					// A semi-transparent black overlay (alpha 0x77) marks a selected image.
					mImageView.setColorFilter(Color.parseColor("#77000000"));
					}
				}
				// The label is refreshed on every tap, including taps refused by the cap.
				album_Activity.mNextStep.setText("确定("+String.valueOf(gv.mSelectedImage.size()+gv.otherimagsNum)+"/50)");
			}
		});
		/**
		 * 已经选择过的图片，显示出选择过的效果
		 */
		if (gv.mSelectedImage.contains(mDirPath + "/" + item))
		{
			mSelect.setImageResource(R.drawable.pictures_selected);
			mImageView.setColorFilter(Color.parseColor("#77000000"));
		}

	}

}
