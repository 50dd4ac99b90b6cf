/*
 * Shows a friend picker list in which items with an empty mletter are friend rows and all other
 * items are letter headings. Every call inflates a new view. Friend rows show the portrait, the
 * display name and a selected or unselected icon taken from Person.check. Tapping a row flips that
 * Person's check flag and swaps the icon.
 */
package com.peltenor.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.peltenor.bean.Person;
import com.peltenor.peltenor.thinkalloy.ztalk.R;

import java.util.ArrayList;

public class SelectFriendsAdapter extends BaseAdapter {

	/**
	 * The initial empty list is replaced by the constructor argument, so the adapter works on the
	 * caller's list object and its check flags.
	 */
	private ArrayList<Person> mdata = new ArrayList<Person>();
	private LayoutInflater mInflater;
	private ImageLoader im;

	public SelectFriendsAdapter(ImageLoader im, ArrayList<Person> mdata,
			Context context) {
		this.im = im;
		this.mdata = mdata;
		mInflater = LayoutInflater.from(context);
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

	@Override
	public View getView(final int position, View contView, ViewGroup parent) {
		View view;
		final ViewHolder holder;
		if (mdata.get(position).mletter == "") {
			holder = new ViewHolder();
			view = mInflater.inflate(R.layout.selectfriendslist_item, null);
			holder.img = (NetworkImageView) view
					.findViewById(R.id.selectfriends_item2_Img);
			holder.nick = (TextView) view
					.findViewById(R.id.selectfriends_item2_text);
			holder.check_img = (ImageView) view
					.findViewById(R.id.selectfriends_item2_sec);
			holder.img.setImageUrl(mdata.get(position).portrait, im);
			holder.nick.setText(mdata.get(position).display_name);
			// The icon reflects the stored flag each time the row is built.
			if (mdata.get(position).check) {
				holder.check_img
						.setBackgroundResource(R.drawable.pictures_selected);
			} else {
				holder.check_img
						.setBackgroundResource(R.drawable.picture_unselected);
			}

		} else {
			holder = new ViewHolder();
			// Heading rows only fill the nickname field, with the letter; img and check_img stay
			// null in their holder.
			view = mInflater.inflate(R.layout.friendsexpandable_item2_tag, null);
			holder.nick = (TextView) view
					.findViewById(R.id.expandable_item2_text);
			holder.nick.setText(mdata.get(position).mletter);
		}

		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Flipping check updates the shared Person, so the selection survives
				// re-inflation. Any exception thrown while updating the icon is caught and
				// ignored.
				try {
					Log.e("点击了", "有");
					mdata.get(position).check = mdata.get(position).check ? false
							: true;
					if (mdata.get(position).check) {
						holder.check_img
								.setBackgroundResource(R.drawable.pictures_selected);
					} else {
						holder.check_img
								.setBackgroundResource(R.drawable.picture_unselected);
					}

				} catch (Exception e) {
				}

			}
		});
		return view;
	}

	private class ViewHolder {
		NetworkImageView img;
		TextView nick;
		ImageView check_img;
	}
}
