/*
 * Shows a screen whose list holds one fixed entry and opens PhoneList_Activity when a row is
 * tapped. data_init fills listtext, then view_init binds the views and sets the adapter, which
 * reads straight from listtext. Tapping the relative layout with id
 * addfriends_activity_relativelayout closes the screen.
 */
package com.peltenor.thinkalloy.ztalk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltenor.peltenor.thinkalloy.ztalk.R;

import java.util.ArrayList;

public class AddFriends_Activity extends BaseActivity {

	private ImageView  back_btn;
	private ListView mlistview;
	
	private ArrayList<String> listtext = new ArrayList<String>();

	private TextView backTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 this.setContentView(R.layout.addfriends_activity);
		 // data_init runs first so that listtext already holds its entry when view_init hands the
		 // list to the adapter.
		 data_init();
		 view_init();
	}
	
	private void data_init()
	{
		listtext.add("添加通讯录好友");
	}
	private void view_init()
	{
		 mlistview = (ListView) findViewById(R.id.addfriends_listview);
		 
		 back_btn = (ImageView) findViewById(R.id.addfriends_back_btn);
		 
		 backTextView = (TextView)findViewById(R.id.backtext);
		 RelativeLayout addfriends_activity_relativelayout = (RelativeLayout)findViewById(R.id.addfriends_activity_relativelayout);
		 addfriends_activity_relativelayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AddFriends_Activity.this.finish();
			}
		});
		 
		 mlistview.setAdapter(new mlistviewAdaper(AddFriends_Activity.this));
		 // Every row leads to the same place: the listener ignores position and id and always
		 // starts PhoneList_Activity.
		 mlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id){
				System.out.println("-----------------");
				Intent intent = new Intent(AddFriends_Activity.this,PhoneList_Activity.class);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Adapter over the enclosing activity's listtext; it keeps no copy, so the row count and row
	 * text come from that list on each call.
	 */
	private class mlistviewAdaper extends BaseAdapter{
		private LayoutInflater mInflater;
		private Context mcontext;
		public mlistviewAdaper(Context context)
		{
			mcontext = context;
			mInflater = LayoutInflater.from(context);

		}
		@Override
		public int getCount() {

			return  listtext.size();
		}

		@Override
		public Object getItem(int position) {

			return listtext.get(position);
		}

		@Override
		public long getItemId(int position) {

			// The row's index serves as its id, so the single entry has id 0.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a new row is inflated and its views are looked up once, and the
			// holder stored as the tag lets later calls skip findViewById.
			if(convertView == null)
			{
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.addfriends_listview_item, null);
				holder.item_text = (TextView)convertView.findViewById(R.id.addfriends_listview_item_text);
				holder.item_img = (ImageView)convertView.findViewById(R.id.addfriends_listview_item_img);
				convertView.setTag(holder);
			}else
			{
				holder = (ViewHolder)convertView.getTag();
			}
			
			// Only the text is set per row; the image keeps whatever the item layout gives it.
			holder.item_text.setText(listtext.get(position));
			
			return convertView;
		}
		
		private class ViewHolder
		{
			
			TextView item_text;
			ImageView item_img;
		}

	}
	
}
