/*
 * Shows a grid of selected friends' images and handles removing a friend when its delete mark is
 * tapped. Cell 0 is a fixed leading entry and never gets a delete mark; cell p stands for friend
 * p-1 in the owning screen's friendsuid list. A removal edits static lists on either
 * Photo_submit_Activity or ModifyStory_Activity, chosen by GlobalVariable.fromModify. It also
 * updates the shared selection state in GlobalVariable, then refreshes that screen's adapter.
 */
package com.peltenor.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.peltenor.helper.GlobalVariable;
import com.peltenor.peltenor.thinkalloy.ztalk.R;
import com.peltenor.thinkalloy.ztalk.ModifyStory_Activity;
import com.peltenor.thinkalloy.ztalk.Photo_submit_Activity;

import java.util.ArrayList;

public class SelectFriendsGrivdViewAdapter extends BaseAdapter {
	private ArrayList<String> photoUrl = new ArrayList<String>();

	private LayoutInflater mInflater;
	private ImageLoader im;
	private Handler handler;

	public SelectFriendsGrivdViewAdapter(Context context,
			ArrayList<String> url, ImageLoader im, Handler handler) {
		this.im = im;
		this.photoUrl = url;
		mInflater = LayoutInflater.from(context);
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return photoUrl.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions past the end return null instead of throwing.
		if (position < photoUrl.size()) {
			return photoUrl.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View contView, ViewGroup parent) {

		ViewHolder viewholder;
		if (contView == null) {
			viewholder = new ViewHolder();
			contView = mInflater.inflate(R.layout.selectfriendsgrivditem, null);
			viewholder.img = (NetworkImageView) contView
					.findViewById(R.id.select_friends_gridview_item_img);
			viewholder.tag = (ImageView) contView
					.findViewById(R.id.select_friends_gridview_item_delet);
			contView.setTag(viewholder);
		} else {

			viewholder = (ViewHolder) contView.getTag();
		}
		GlobalVariable gv = GlobalVariable.getInstance();
		// Delete marks appear only on friend cells, and only while gv.SelectTag is set.
		if (position > 0 && gv.SelectTag) {
			viewholder.tag.setVisibility(View.VISIBLE);
		} else {
			viewholder.tag.setVisibility(View.GONE);
		}
		viewholder.img.setImageUrl(photoUrl.get(position), im);

		// The listener is set again on every bind, so a recycled cell always removes the friend at
		// its current position.
		viewholder.tag.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GlobalVariable gv = GlobalVariable.getInstance();
				if (!gv.fromModify) {

					// The uid is read before any list is changed. For photoUrl [leading, A, B],
					// tapping cell 2 gives key = friendsuid[1], which is B's uid, and removes
					// photoUrl[2].
					String key = Photo_submit_Activity.friendsuid
							.get(position - 1);
					for (int i = 0; i < gv.mchild_data.size(); i++) {
						if (key.equals(gv.mchild_data.get(i).uid)) {
							gv.mchild_data.get(i).check = false;
						}
					}
					Photo_submit_Activity.friendsuid.remove(position - 1);
					gv.teamStoryFriends.remove(key);
					gv.teamfriendsdisplay.remove(position - 1);
					Photo_submit_Activity.photoUrl.remove(position);
					Photo_submit_Activity._selectfriendsAdapter
							.notifyDataSetChanged();

					// When only the leading entry remains, photo_submit_teamstory and canwritemode
					// are hidden, SelectTag is cleared, and message 7 goes to the handler after
					// 100 ms.
					if (Photo_submit_Activity.photoUrl.size() == 1) {
						Photo_submit_Activity.photo_submit_teamstory
								.setVisibility(View.GONE);

						handler.sendEmptyMessageDelayed(7, 100);
						Photo_submit_Activity.canwritemode
								.setVisibility(View.GONE);
						gv.SelectTag = false;
					}
				} else {
					String key = ModifyStory_Activity.friendsuid
							.get(position - 1);
					// In this branch the display name is removed by value when the friend is found
					// in mchild_data. Only when that removal returns false is the entry removed by
					// index instead.
					boolean haveremoved = false;
					for (int i = 0; i < gv.mchild_data.size(); i++) {
						if (key.equals(gv.mchild_data.get(i).uid)) {
							haveremoved = gv.teamfriendsdisplay
									.remove(gv.mchild_data.get(i).display_name);
							gv.mchild_data.get(i).check = false;
						}
					}

					ModifyStory_Activity.friendsuid.remove(position - 1);
					if (!haveremoved) {
						gv.teamfriendsdisplay.remove(position - 1);
					}
					gv.teamStoryFriends.remove(key);
					ModifyStory_Activity.photoUrl.remove(position);
					ModifyStory_Activity._selectfriendsAdapter
							.notifyDataSetChanged();

					if (ModifyStory_Activity.photoUrl.size() == 1) {
						ModifyStory_Activity.photo_submit_teamstory
								.setVisibility(View.GONE);
						ModifyStory_Activity.canwritemode
								.setVisibility(View.GONE);
						handler.sendEmptyMessageDelayed(77, 100);
						gv.SelectTag = false;
					}

				}

			}
		});
		return contView;
	}

	private class ViewHolder {
		NetworkImageView img;
		ImageView tag;
	}
}
