/*
 * Binds story comment rows. Each row is a single text view holding styled text that
 * FontHelper.CommentFont builds from the sender's name, an optional recipient name and the
 * message. Rows are recycled through a holder kept in the view tag.
 */
package com.peltenor.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peltenor.bean.GetStoryCommentListjsonbean;
import com.peltenor.helper.FontHelper;
import com.peltenor.peltenor.thinkalloy.ztalk.R;

import java.util.List;

public class StoryDetails_ListView_Adapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<GetStoryCommentListjsonbean.mdata.GetStroyCommentlistdata> mdata;
	
	public StoryDetails_ListView_Adapter(Context context,
			List<GetStoryCommentListjsonbean.mdata.GetStroyCommentlistdata> data) {
		this.mInflater = LayoutInflater.from(context);
		this.mdata = data;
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
	public View getView(int position, View contView, ViewGroup parent) {
		ViewHolder viewholder;
		if (contView == null) {
			contView = mInflater.inflate(R.layout.storydetails_listview_item1,
					null);
			viewholder = new ViewHolder();
			viewholder.item1_from = (TextView) contView
					.findViewById(R.id.storydetails_listview_txt_form);
			
			contView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) contView.getTag();
		}
		// A comment with no to list is passed a null recipient. Otherwise entry 1 of to is used as
		// the recipient name, just as entry 1 of from is the sender's name.
		if (mdata.get(position).to == null) {
			viewholder.display_String=FontHelper.CommentFont(mdata.get(position).from.get(1), null, mdata.get(position).msg);
		}else{
			viewholder.display_String=FontHelper.CommentFont(mdata.get(position).from.get(1), mdata.get(position).to.get(1), mdata.get(position).msg);
			
		}
		
		viewholder.item1_from.setText(viewholder.display_String);
		
		return contView;
	}

	private class ViewHolder {
		/**
		 * Holds the text only between building it and setting it; nothing reads it on a later
		 * bind.
		 */
		SpannableString display_String;
		TextView item1_from;
	}
}
