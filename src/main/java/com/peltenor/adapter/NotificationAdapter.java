/*
 * Binds notification rows. Each row shows the acting user's portrait and nickname, a category
 * icon, a category-specific message, the story photo and a formatted time. Rows are recycled
 * through a ViewHolder kept in the view tag. Because of that, getView first restores the content
 * view's default look and then applies the branch for the item's category string.
 */
package com.peltenor.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.peltenor.bean.GetNotificationLlistBean;
import com.peltenor.helper.TimeToDate;
import com.peltenor.helper.UserUtils;
import com.peltenor.peltenor.thinkalloy.ztalk.R;

import java.util.List;

public class NotificationAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<GetNotificationLlistBean.getlist> mdata;
	private ImageLoader im;
	private Context context;

	public NotificationAdapter(ImageLoader im, Context context,
			List<GetNotificationLlistBean.getlist> mdata) {
		this.context=context;
		this.im = im;
		this.mdata = mdata;
		mInflater = LayoutInflater.from(context);
		Log.e("---", "" + this.mdata.size());
	}

	@Override
	public int getCount() {
		return mdata.size();
	}

	@Override
	public Object getItem(int position) {
		return mdata.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	// "add_story_content","change_story_category","change_story_time","join_story"
	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View contView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Views are looked up once for each inflated row and cached in the holder. Recycled rows
		// reuse the holder from the tag.
		if (contView == null) {
			viewHolder = new ViewHolder();
			contView = mInflater.inflate(R.layout.notification_list_item, null);
			viewHolder.profile = (NetworkImageView) contView
					.findViewById(R.id.item_protitle);
			viewHolder.storyImg = (NetworkImageView) contView
					.findViewById(R.id.item_storyimg);
			viewHolder.nickname = (TextView) contView
					.findViewById(R.id.item_nickname);
			viewHolder.date = (TextView) contView.findViewById(R.id.item_time);
			viewHolder.tag = (ImageView) contView.findViewById(R.id.item_tag);
			viewHolder.content = (TextView) contView
					.findViewById(R.id.item_comment);
			contView.setTag(viewHolder);
		} else {

			viewHolder = (ViewHolder) contView.getTag();
		}
		// Entry 2 of the user list is used as the portrait URL and entry 1 as the nickname, so the
		// list needs at least three entries.
		viewHolder.profile.setImageUrl(mdata.get(position).user.get(2), im);

		viewHolder.nickname.setText(mdata.get(position).user.get(1));

		String category=mdata.get(position).category;
		
		// A recycled row keeps the look of its last category, so the item layout's is restored first.
		viewHolder.tag.setVisibility(View.VISIBLE);
		viewHolder.content.setGravity(Gravity.NO_GRAVITY);
		viewHolder.content.setPadding(0, 0, 0, 0);
		viewHolder.content.setTextColor(0xff333333);
		viewHolder.content.setTextSize(14);
		
		// Praise rows show only the like icon, so the text is cleared rather than kept from a
		// recycled row.
		if(category.equals("add_story_praise")){

			viewHolder.tag.setBackgroundResource(R.drawable.like);
			viewHolder.content.setBackgroundColor(Color.WHITE);
			viewHolder.content.setText("");
			
			
		}else if(category.equals("add_story_comment")){
			
			viewHolder.tag.setBackgroundResource(R.drawable.home_comment);
			viewHolder.content.setBackgroundColor(Color.WHITE);
			viewHolder.content.setText(mdata.get(position).story_comment);
		}else if(category.equals("add_story_tags")){
			viewHolder.tag.setBackgroundResource(R.drawable.tagimg_gray_s);
			// Tag rows show the first tag as a white, centred label on the tag background, in 12
			// sp rather than the default 14.
			viewHolder.content.setBackgroundResource(R.drawable.tags_background);
			viewHolder.content.setText(mdata.get(position).story_tags.get(0));
			UserUtils.getInstance(context);
			float density=UserUtils.GetDensity();
			
			// Horizontal padding is 15 units scaled by the density from UserUtils. At density 3.0
			// it is (int)(15*3.0) = 45 px on each side.
			int paddingPx=(int) (15*density);
			viewHolder.content.setGravity(Gravity.CENTER);
			viewHolder.content.setPadding(paddingPx, 0, paddingPx, 0);
			viewHolder.content.setTextColor(Color.WHITE);
			viewHolder.content.setTextSize(12);
		}else if(category.equals("add_story_content")){
			// The remaining categories hide the icon and show a fixed message. The reset above
			// makes the icon visible again when the row is reused for another category.
			viewHolder.tag.setVisibility(View.GONE);
			viewHolder.content.setText("更新了该故事");
			
			viewHolder.content.setBackgroundColor(Color.WHITE);
			
		} else if(category.equals("change_story_category")){
			viewHolder.tag.setVisibility(View.GONE);
			String state=mdata.get(position).story_category;
			// The story's new category picks the message, matched against "private" and "public".
			if(state.equals("private")){
				viewHolder.content.setText("该故事已放入密室");
			}else if(state.equals("public")){
				viewHolder.content.setText("该故事已放入客厅");
			}
			
			viewHolder.content.setBackgroundColor(Color.WHITE);
		}else if(category.equals("change_story_time")){
			viewHolder.tag.setVisibility(View.GONE);
			
			
			viewHolder.content.setText("该故事时间已更改");
			viewHolder.content.setBackgroundColor(Color.WHITE);
		}else if(category.equals("join_story")){
			viewHolder.tag.setVisibility(View.GONE);
			viewHolder.content.setText("邀请你参加了该故事");
			viewHolder.content.setBackgroundColor(Color.WHITE);
			
		}

		// The story photo is loaded through the shared ImageLoader for every category.
		viewHolder.storyImg.setImageUrl(mdata.get(position).photo, im);

		// ctime is turned into a string before TimeToDate.notfication2date formats it for display.
		viewHolder.date.setText(TimeToDate
				.notfication2date(String.valueOf(mdata.get(position).ctime)));

		return contView;
	}

	private class ViewHolder {
		NetworkImageView profile;
		NetworkImageView storyImg;
		TextView nickname;
		TextView date;
		ImageView tag;
		TextView content;
	}
}
