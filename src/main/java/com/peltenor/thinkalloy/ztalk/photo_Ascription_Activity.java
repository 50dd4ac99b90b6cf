/*
 * Shows the owner of a set of photos and then each co-owner, one list row per person with
 * nickname, portrait and a grid of that person's photos, all taken from a SerializableMap passed
 * in the launching intent under "mapData". dataInit copies the map's fields and builds a Volley
 * queue and an ImageLoader backed by LruImageCache. viewInit then attaches the row adapter, which
 * reads those fields, so dataInit has to run first. Row 0 uses the owner fields, and row n uses
 * co-owner entry n-1. A person's uid selects their photo URL list from mapData, and that list
 * feeds a nested grid adapter that shares the same ImageLoader. The queue is stopped in onDestroy.
 */
package com.peltenor.thinkalloy.ztalk;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.peltenor.helper.LruImageCache;
import com.peltenor.helper.SerializableMap;
import com.peltenor.helper.UserUtils;
import com.peltenor.peltenor.thinkalloy.ztalk.R;
import com.peltenor.view.mGridView;

import java.util.List;
import java.util.Map;

public class photo_Ascription_Activity extends BaseActivity implements View.OnClickListener
{
	private TextView backTextView;
	private ImageView backImageView;
	private ListView mListView;
	private mListViewAdapter mListAdapter;

	private RequestQueue mQueue;
	private ImageLoader im;
	
	/**
	 * Keyed by uid; each value is the list of photo URLs that mGridViewAdapter shows for that
	 * person.
	 */
	private Map<String, List<String>> mapData;
	/**
	 * Each inner list is read by position in getView: index 0 is the co-owner uid, 1 the nickname
	 * and 2 the portrait URL.
	 */
	private List<List<String>> co_owner;
	private String ownerUid;
	private String ownerNick;
	private String ownerPortrait;
	private String title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds the content, so this order
		// is required.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.photo_ascription);

		// Must come before viewInit because the list adapter reads co_owner, mapData, the owner
		// fields and im.
		dataInit();
		viewInit();
	}

	private void viewInit()
	{
		backTextView = (TextView) findViewById(R.id.backtext);
		backImageView = (ImageView) findViewById(R.id.back);
		mListView = (ListView) findViewById(R.id.photo_list_detail);

		backTextView.setOnClickListener(this);
		backImageView.setOnClickListener(this);
		
		mListAdapter = new mListViewAdapter(this);
		mListView.setAdapter(mListAdapter);
	}

	@SuppressWarnings("unchecked")
	private void dataInit()
	{
		// A failure anywhere in this block, including the debug logs, is only logged. Fields
		// assigned before the failing step keep their values and the later ones stay null.
		try
		{
			/* 通过Intent对象获取SerializableMap */
			SerializableMap serializableMap=(SerializableMap)getIntent().getSerializableExtra("mapData");
			mapData = serializableMap.getMap();
			co_owner = serializableMap.getCo_owner();
			ownerUid = serializableMap.getOwner();
			ownerNick = serializableMap.getNick();
			ownerPortrait = serializableMap.getPortrait();
			title = serializableMap.getTitle();
			Log.e("位置测试1","-------------------");
			Log.e("接收title数据测试",title);
			Log.e("接收Map数据测试",mapData.get(UserUtils.GetUid()).toString());
			Log.e("接收昵称数据测试",ownerNick);
			Log.e("接收owner数据测试",ownerUid+"");
			Log.e("接收co_owner数据测试",co_owner+"");
			// This separate try means that an empty co_owner list, or one whose first entry is
			// short, only prints a stack trace and does not skip the outer block.
			try
			{
				Log.e("接收co_owner数据测试",co_owner.get(0).get(1)+"");
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		catch (Exception e)
		{
			Log.e("接收数据测试", "失败！！！！！！！");
		}
		
		
		// Created outside the try so the queue exists for onDestroy and the ImageLoader exists for
		// image binding even when reading the extras failed.
		mQueue = Volley.newRequestQueue(this);
		im = new ImageLoader(mQueue, LruImageCache.getInstance(this));
	}

	@Override
	protected void onDestroy()
	{
		mQueue.stop();
		super.onDestroy();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.backtext:
				finish();
				break;
			case R.id.back:
				finish();
				break;
			default:
				break;
		}
	}

	public class mListViewAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater = null;

		public mListViewAdapter(Context context)
		{
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount()
		{
			// One row for the owner plus one per co-owner; for example, two co-owners give three
			// rows.
			return co_owner.size() + 1;
		}

		@Override
		public Object getItem(int position)
		{
			// The item type differs by row: row 0 returns the owner uid as a String, and the other
			// rows return the co-owner's inner List.
			return position == 0 ? ownerUid : co_owner.get(position - 1);
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			// Rows are recycled. A fresh row caches its child views in a ViewHolder stored as the
			// tag, and a reused row reads them back instead of searching again.
			if(convertView==null)
			{
				convertView = mInflater.inflate(R.layout.photo_ascription_listview_item, null);
				holder = new ViewHolder();
				
				holder.view = convertView.findViewById(R.id.view);
				holder.gap = convertView.findViewById(R.id.gap);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.nick = (TextView) convertView.findViewById(R.id.nick);
				holder.ownerportrait = (NetworkImageView) convertView.findViewById(R.id.portrait);
				holder.mgridview = (mGridView) convertView.findViewById(R.id.photolist_gridview);
				
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			
			
			// Each branch sets the visibility of view, gap and title explicitly, because a
			// recycled row may last have shown the other kind of person.
			if (position == 0)
			{
				holder.view.setVisibility(View.GONE);
				holder.gap.setVisibility(View.GONE);
				holder.title.setText(title);
				holder.title.setVisibility(View.VISIBLE);
				// With an empty title the header text is hidden and the gap spacer is shown in its
				// place.
				if (title.equals(""))
				{
					holder.title.setVisibility(View.GONE);
					holder.gap.setVisibility(View.VISIBLE);
				}
				holder.nick.setText(ownerNick);
				holder.ownerportrait.setImageUrl(ownerPortrait, im);
				// A new grid adapter is built on every bind, so a recycled row's grid always shows
				// the list for this row's uid.
				holder.mgridview.setAdapter(new mGridViewAdapter(
					photo_Ascription_Activity.this,
					mapData.get(ownerUid)));
			}
			else
			{
				// Subtracting 1 skips the owner row: position 1 maps to co_owner index 0.
				String co_ownerUid = co_owner.get(position - 1).get(0);
				holder.view.setVisibility(View.VISIBLE);
				holder.gap.setVisibility(View.VISIBLE);
				holder.title.setVisibility(View.GONE);
				holder.nick.setText(co_owner.get(position - 1).get(1));
				holder.ownerportrait.setImageUrl(co_owner.get(position - 1).get(2), im);
				holder.mgridview.setAdapter(new mGridViewAdapter(
						photo_Ascription_Activity.this,
						mapData.get(co_ownerUid)));
			}

			return convertView;
		}
		
		private class ViewHolder
		{
			View view;
			View gap;
			TextView title;
			TextView nick;
			NetworkImageView ownerportrait;
			mGridView mgridview;
		}
	}
	
	public class mGridViewAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;
		private List<String> photoList;
		public mGridViewAdapter(Context context, List<String> list)
		{
			mInflater=LayoutInflater.from(context);
			photoList = list;
		}
		
		@Override
		public int getCount()
		{
			// The grid has one cell per URL in the list handed to the constructor.
			return photoList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder_GridView holder;
			if (convertView == null)
			{
				convertView = mInflater.inflate(R.layout.photo_ascription_listview_gridview_item, null);
				holder = new ViewHolder_GridView();
				holder.mimgview = (NetworkImageView) convertView.findViewById(R.id.photo_ascription_list);
				convertView.setTag(holder);
			}
			else
			{
				holder=(ViewHolder_GridView) convertView.getTag();
			}
			
			// Every cell loads its image through the activity's shared ImageLoader, so it uses the
			// same LRU cache as the portraits.
			holder.mimgview.setImageUrl(photoList.get(position), im);
			return convertView;
		}
		
		private class ViewHolder_GridView
		{
			NetworkImageView mimgview;
		}
	}
}
