/*
 * Lists a person's stories with heading rows between them. An item whose TAG is set becomes a
 * styled heading, and any other item becomes a story row. Each call inflates a fresh view instead
 * of recycling contView, because the layout depends both on the item and on whether the next item
 * is a heading. Story rows choose their content by whether the story has photos and a title, and
 * they start the home_story_details activity when tapped.
 */
package com.peltenor.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.peltenor.bean.GetStoryjsonbean;
import com.peltenor.bean.User;
import com.peltenor.helper.DisplayUtil;
import com.peltenor.helper.TimeToDate;
import com.peltenor.helper.UserUtils;
import com.peltenor.peltenor.thinkalloy.ztalk.R;
import com.peltenor.thinkalloy.ztalk.home_story_details;

import java.util.List;

public class PersonalStory_ListView_Adapter extends BaseAdapter {
	// 数据源
	private List<GetStoryjsonbean.story_data> mstory_data;
	private LayoutInflater mInflater;
	/**
	 * Holds the most recently built heading text, which is replaced on every heading row.
	 */
	private SpannableString spanString = null;
	private Context mcontext;
	private ImageLoader imLoader;

	public PersonalStory_ListView_Adapter(Context context,
			List<GetStoryjsonbean.story_data> listdata, ImageLoader im) {
		this.mstory_data = listdata;
		this.mInflater = LayoutInflater.from(context);
		this.mcontext = context;
		this.imLoader = im;
	}

	@Override
	public int getCount() {
		return mstory_data.size();
	}

	@Override
	public Object getItem(int position) {
		return mstory_data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View contView, ViewGroup parent) {
		View view = null;
		// Heading rows get no click listener, so tapping them does nothing.
		if (mstory_data.get(position).TAG != null) {
			view = mInflater.inflate(R.layout.personalstory_list_item1, null);
			ViewHolder viewholder = new ViewHolder();
			viewholder.txt = (TextView) view
					.findViewById(R.id.personalstory_list_item_txt);
			spanString = new SpannableString(mstory_data.get(position).TAG);
			ForegroundColorSpan span = new ForegroundColorSpan(mcontext
					.getResources().getColor(R.color.listviewnickname));
			// Both spans cover the first two characters of TAG: one colours them and the other
			// sets them to 20 sp converted to pixels. TAG therefore needs at least two characters.
			spanString.setSpan(span, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanString.setSpan(
					new AbsoluteSizeSpan(DisplayUtil.sp2px(mcontext, 20)), 0,
					2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			viewholder.txt.setText(spanString);
		} else {
			// The last story before a heading, and the last row of the list, use item3; other
			// story rows use item2. With rows [heading, story, story, heading, story], positions
			// 1, 2 and 4 get item2, item3 and item3.
			if (position != getCount() - 1) {
				if (mstory_data.get(position + 1).TAG != null) {
					view = mInflater.inflate(R.layout.personalstory_list_item3,
							null);

				} else {
					view = mInflater.inflate(R.layout.personalstory_list_item2,
							null);
				}

			} else {
				view = mInflater.inflate(R.layout.personalstory_list_item3,
						null);			
			}
			ViewHolder viewholder = new ViewHolder();
			viewholder.lineView = view.findViewById(R.id.line);
			viewholder.photoLogo = (ImageView) view
					.findViewById(R.id.home_list_item_photo_number_img);
			viewholder.photo = (NetworkImageView) view
					.findViewById(R.id.personal_story_photo);
			viewholder.txt = (TextView) view
					.findViewById(R.id.personalstory_list_item_txt);
			viewholder.photosnumber = (TextView) view
					.findViewById(R.id.home_list_item_photo_number_txt);
			// The count shown comes from photo_num, not from the size of photos.
			viewholder.photosnumber.setText(String.valueOf(mstory_data.get(
					position).photo_num));
			// When there are no photos and the title is empty, the row shows a fixed placeholder
			// text in blue, with no padding and no photo views.
			if (mstory_data.get(position).photos.size() == 0
					&& mstory_data.get(position).title.equals("")) {
				viewholder.photo.setVisibility(View.GONE);
				viewholder.photosnumber.setVisibility(View.GONE);
				viewholder.photoLogo.setVisibility(View.GONE);
				viewholder.txt.setPadding(0, 0, 0, 0);
				viewholder.txt.setText("这是一个空故事");
				viewholder.txt.setTextColor(0xff4994b4);
			} else if (mstory_data.get(position).photos.size() == 0) {

				viewholder.photo.setVisibility(View.GONE);
				viewholder.photosnumber.setVisibility(View.GONE);
				viewholder.photoLogo.setVisibility(View.GONE);
				viewholder.txt.setBackgroundColor(0x77d9d9d9);
				UserUtils.getInstance(mcontext);
				float density = UserUtils.GetDensity();
				// Padding is 5 units scaled by density. At density 2.0 it is 10 px on each side.
				int paddingPx = (int) (5 * density);
				viewholder.txt.setPadding(paddingPx, 0, paddingPx, 0);
				viewholder.txt.setText(mstory_data.get(position).title);
			} else {
				viewholder.txt.setText(mstory_data.get(position).title);
				// Only the first entry of the first photo is loaded as the row image.
				viewholder.photo.setImageUrl(
						mstory_data.get(position).photos.get(0).get(0),
						imLoader);
			}

			// position is final, so the listener keeps the row it was built for.
			view.setOnClickListener(new View.OnClickListener() {
				/**
				 * 点击事件的监听
				 */
				public void onClick(View v) {
					Intent intent = new Intent(mcontext,
							home_story_details.class);

					Bundle mbundle = new Bundle();
					// The story's owner, id, portrait, name, counts, formatted time and title are
					// packed into a User. That User is passed to home_story_details as the
					// serializable "user" extra.
					User user = new User(
							mstory_data.get(position).owner,
							mstory_data.get(position).sid,
							mstory_data.get(position).portrait,
							mstory_data.get(position).display_name,
							mstory_data.get(position).comment_num,
							mstory_data.get(position).praise_num,
							TimeToDate
									.getPersonalStoryDate2time(mstory_data.get(
											position).time),
							mstory_data.get(position).title);
					mbundle.putSerializable("user", user);
					intent.putExtras(mbundle);
					// 将数据传递给新的Activity
					mcontext.startActivity(intent);
				}
			});

		}

		return view;
	}

	private class ViewHolder {
		View lineView;
		ImageView photoLogo;
		NetworkImageView photo;
		TextView txt;
		TextView photosnumber;
	}
}
