/*
 * Shows the user's private stories in a pull-to-refresh list. Local drafts still being published
 * are listed first, read from SQLite with decoded thumbnails, and server stories follow, fetched
 * page by page with a cursor through DiversityHttpHelper. Background threads or an AsyncTask do
 * the network and disk work, then replace the lists on the UI thread and notify the shared
 * adapter. The draft list, the adapter and a main-looper handler are static, so succeedsend can
 * mark a draft finished from outside the fragment and trigger a redraw. Request errors are turned
 * into messages for GlobalHandler.topHandler by sendErrorMsg.
 */
package com.peltenor.thinkalloy.ztalk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.peltenor.bean.GetStoryjsonbean;
import com.peltenor.bean.ModifyStoryData;
import com.peltenor.bean.UploadImageData;
import com.peltenor.bean.User;
import com.peltenor.helper.CompressBitmap;
import com.peltenor.helper.ConnectionDetector;
import com.peltenor.helper.DisplayUtil;
import com.peltenor.helper.DiversityHttpHelper;
import com.peltenor.helper.GlobalHandler;
import com.peltenor.helper.GlobalVariable;
import com.peltenor.helper.LruImageCache;
import com.peltenor.helper.SqliteHelper;
import com.peltenor.helper.StringUtil;
import com.peltenor.helper.TimeToDate;
import com.peltenor.helper.UserUtils;
import com.peltenor.helper.refreshHelper;
import com.peltenor.peltenor.thinkalloy.ztalk.R;
import com.peltenor.view.CustomNetworkImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds two data sources shown as one list: goon_story first, then mstory_data; every row index is
 * split on goon_story.size().
 */
public class fragment_Xhome extends Fragment{
	private View view;
	private PullToRefreshListView mlist;
	/**
	 * Server stories for the rows after the drafts; reloads replace the reference, and pull-up
	 * appends to it on the UI thread.
	 */
	private List<GetStoryjsonbean.story_data> mstory_data= new ArrayList<GetStoryjsonbean.story_data>();
	private RequestQueue mQueue;
	private String uid=null;
	private String  token=null;
	/**
	 * Paging cursor for the next server page: reset to "" before a first-page load and taken from
	 * the response's next field; a null value stops pull-up from requesting more.
	 */
	private String story_next = "";
	private ImageLoader im;
	/**
	 * Request time in whole seconds since the epoch, as a string, sent with each first-page
	 * request.
	 */
	private String optime;
	private SqliteHelper db;	
	/**
	 * Draft thumbnails, one inner list per draft, with the same index as goon_story; getView reads
	 * them by row position.
	 */
	private List<List<Bitmap>> mlistbitmap = new ArrayList<List<Bitmap>>();
	/**
	 * Static so succeedsend can change draft states without a fragment instance; each reload
	 * assigns a new list to it.
	 */
	private static List<ModifyStoryData> goon_story = new ArrayList<ModifyStoryData>();
	/**
	 * Static so myHandler and succeedsend can reach the adapter; it is set in view_init.
	 */
	private static mlistAdapter listAdapter;
	/**
	 * The grid of the row bound most recently in getView; the item-click listener at the end of
	 * getView is attached to it.
	 */
	private GridView mgridview;
	/**
	 * On the main looper: the upload thread may be the first to load this class (a private story
	 * published before the secret room was opened).
	 */
	private static Handler myHandler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg) {
			// Only message 0 is handled; it refreshes the shared adapter, if the list is shown yet,
			// on this handler's looper, not on the sending thread.
			if(msg.what==0 && listAdapter != null)
			{
				listAdapter.notifyDataSetChanged();
			}
			
		}
	};
	/**
	 * Lets other classes post message 0, which makes the handler redraw the list on the main
	 * thread.
	 */
	public static Handler getMyHandler()
	{
		return myHandler;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_home, container, false);
		data_init();
		view_init();
		return view;
	}
	@Override
	public void onResume() {
		Log.e("onresume","-------");
		// The flag is set by the click listeners below before they open a finished draft, so
		// coming back reloads the list.
		if(refreshHelper.getInstance().xhomeisfresh)
		{
			Log.e("onresume", "---刷新----");
			// The cursor is reset and the rows cleared before the reload thread starts, so the old
			// stories are gone while the first page loads.
			story_next="";
			mstory_data.clear(); 
			listAdapter.notifyDataSetChanged();
			Thread onPullDowntorefreshThread = new Thread(new ReloadFirstPage());
			onPullDowntorefreshThread.start();
			// Both flags are cleared here, so one reload also counts for the personal-story flag.
			refreshHelper.getInstance().xhomeisfresh=false;
			refreshHelper.getInstance().personalStoryisfresh=false;
		}
		super.onResume();
		MobclickAgent.onPageStart("MainScreen");
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);

	}
	/**
	 * Reads the user credentials, creates the request queue and image loader, and starts loading
	 * the first page, which LoadFirstPage shows once it arrives.
	 */
	public void data_init()
	{
		mstory_data.clear();
		// The UserUtils instance is obtained first, so the static GetUid and GetToken calls below
		// have a context.
		UserUtils.getInstance(getActivity());
		uid=UserUtils.GetUid();
		token=UserUtils.GetToken();
		mQueue = Volley.newRequestQueue(this.getActivity());
		im = new ImageLoader(mQueue,LruImageCache.getInstance(getActivity()));
		// The thread can start before view_init sets listAdapter: LoadFirstPage passes the adapter
		// work to runOnUiThread, and that work can only run after this onCreateView call has
		// returned.
		Thread t = new Thread(new LoadFirstPage());
		t.start();
	}
	/**
	 * Reads the "private" drafts from SQLite and fills listbitmap with one thumbnail list per
	 * draft. Each image is decoded to a square target of 100 dp, or 170 dp when the draft has
	 * exactly one photo. For example, at density 2 the target is 200 px, or 340 px for a single
	 * photo. Only the first three photos of a draft are decoded.
	 */
	private List<ModifyStoryData> get_willstroyData(List<List<Bitmap>> listbitmap)
	{
		float density= UserUtils.GetDensity();
		db= SqliteHelper.getInstance(getActivity());
		List<ModifyStoryData> mdata= new ArrayList<ModifyStoryData>();
		try {
			mdata=db.queryAllModifyInfo(getActivity(), "private");
			for(int i=0;i<mdata.size();i++)
			{
				List<Bitmap> sdbitmap=new ArrayList<Bitmap>();
				List<UploadImageData> photoString=db.queryAllPhotoInfoToShow(getActivity(),mdata.get(i).photofrom);
				int compressSize=(int)(100*density);
				// More than three photos: only the first three become thumbnails. A draft with
				// exactly three photos takes the else branch and decodes all three at the same 100
				// dp size.
				if(photoString.size()>3)
				{
					sdbitmap.clear();
					for(int j=0;j<3;j++)
					{

						sdbitmap.add(CompressBitmap.decodeSampledBitmapFromFile(photoString.get(j).sdurl, compressSize, compressSize));
					}
					listbitmap.add(sdbitmap);
				}else{
					sdbitmap.clear();
					int loop=photoString.size();
					// The larger size matches the 170 dp single-cell layout that mGridViewAdapter
					// uses when a draft has one image.
					if(loop==1)
					{
						compressSize=(int)(170*density);
					}
					for(int j=0;j<loop;j++)
					{

						sdbitmap.add(CompressBitmap.decodeSampledBitmapFromFile(photoString.get(j).sdurl, compressSize, compressSize));
					}
					listbitmap.add(sdbitmap);
				}
			}
			// Both lists are reversed together so that index i in listbitmap holds the thumbnails
			// of draft i in mdata; getView looks up thumbnails by row position on that basis.
			Collections.reverse(listbitmap);
			Collections.reverse(mdata);
			return mdata;
		} catch (Exception e) {
			return mdata;
		}

	}
	/**
	 * Binds the adapter to the pull-to-refresh list. Pulling down runs FinishRefresh in mode 1, a
	 * full reload. Pulling up fetches the next page on a new thread and runs FinishRefresh in mode
	 * 0, which only ends the refresh animation.
	 */
	public void view_init()
	{
		mlist=(PullToRefreshListView)view.findViewById(R.id.home_list);
		listAdapter=new mlistAdapter(getActivity());
		try {
			Log.e("位置检测0", "ok");
			mlist.setAdapter(listAdapter);
			Log.e("位置检测1", "ok");
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		mlist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label;
				// The "last updated" label is changed only when a connection is present; the
				// reload starts either way.
				if(ConnectionDetector.isConnectingToInternet(getActivity()))
				{
					label = DateUtils.formatDateTime(getActivity(),
							System.currentTimeMillis(),
							DateUtils.FORMAT_SHOW_TIME
							| DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);
					// Update the LastUpdatedLabel
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				}
				new FinishRefresh(1).execute();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// A null cursor means the server reported no further page, so no request is made.
				// FinishRefresh(0) below still runs, without waiting for this thread.
				if(story_next!=null){
					Thread onPullUptorefresh = new Thread(new Runnable(){

						@Override
						public void run() {
							try{
								DiversityHttpHelper httphelper= DiversityHttpHelper.getInstance(getActivity());
								// Unlike the first-page calls, this request passes the story_next
								// cursor along with the current time in seconds.
								final GetStoryjsonbean getstoryjson=httphelper.GetStoryList_HttpGet(uid, "private", null, story_next, String.valueOf(System.currentTimeMillis()/1000),token);
								int errcode = getstoryjson.errortype;
								if(errcode!=0)
								{
									sendErrorMsg(getstoryjson.errortype,"Get_Story_List: ",getstoryjson.errormsg);
								}
								if(errcode==4||errcode==6||errcode==8)
								{
									myHandler.removeCallbacks(this);
								}
								if(errcode==0)
								{
									// The cursor is advanced on this thread before the rows are
									// appended, so the next pull asks for the following page.
									story_next= getstoryjson.next;
									// The append and the notify run together on the UI thread,
									// because the adapter reads mstory_data there.
									getActivity().runOnUiThread(new Runnable(){

										@Override
										public void run() {
											mstory_data.addAll(getstoryjson.data);
											listAdapter.notifyDataSetChanged();
										}

									});
								}
							}catch(Exception e)
							{

							}
						}

					});
					onPullUptorefresh.start();
				}
				new FinishRefresh(0).execute();
			}

		});

	}
	/**
	 * Rebuilds the draft list and thumbnails, then fetches the first server page and assigns the
	 * result straight to the fields on the calling thread. It does not notify the adapter.
	 */
	public class ReloadDraftsThenFirstPage implements Runnable{


		@Override
		public void run() {
			goon_story.clear();
			// The assignment inside the argument puts a fresh list into mlistbitmap and hands that
			// same list to be filled.
			goon_story=get_willstroyData(mlistbitmap=new ArrayList<List<Bitmap>>());
			story_next = "";
			mstory_data.clear();
			optime=String.valueOf(System.currentTimeMillis()/1000);
			DiversityHttpHelper httphelper= DiversityHttpHelper.getInstance(getActivity());
			GetStoryjsonbean getstoryjson=httphelper.GetStoryList_HttpGet(uid, "private", null, optime,token);
			int errcode = getstoryjson.errortype;
			Log.e("errorcode in r", String.valueOf(errcode));
			if(errcode!=0)
			{
				sendErrorMsg(getstoryjson.errortype,"Get_Story_List: ",getstoryjson.errormsg);
			}
			if(errcode==4||errcode==6||errcode==8)
			{
				myHandler.removeCallbacks(this);
			}
			// Success here is decided by the response's code field, not by errortype.
			if(getstoryjson.code==0)
			{	

				mstory_data = getstoryjson.data;
				story_next=getstoryjson.next;
				Log.e("NEXT",""+story_next+"----------------------");
			}
		}

	}
	/**
	 * The reload started by onResume. It fetches the first page and the drafts off the UI thread,
	 * then swaps all three lists on the UI thread.
	 */
	public class ReloadFirstPage implements Runnable{
		@Override
		public void run() {
			story_next = "";
			optime=String.valueOf(System.currentTimeMillis()/1000);
			DiversityHttpHelper httphelper= DiversityHttpHelper.getInstance(getActivity());
			final GetStoryjsonbean getstoryjson=httphelper.GetStoryList_HttpGet(uid, "private", null, optime,token);
			int errcode = getstoryjson.errortype;
			Log.e("errcode---XHOME", String.valueOf(errcode));
			if(errcode!=0)
			{
				sendErrorMsg(getstoryjson.errortype,"Get_Story_List: ",getstoryjson.errormsg);
			}
			// Data is taken when either code or errortype is 0, and the lists are replaced and the
			// adapter notified together on the UI thread.
			if(getstoryjson.code==0||errcode==0)
			{
				story_next=getstoryjson.next;
				// Drafts and thumbnails are decoded here, on the background thread, so the
				// UI-thread block below only swaps references.
				final List<List<Bitmap>> listbitmap=new ArrayList<List<Bitmap>>();
				final List<ModifyStoryData> willstory=get_willstroyData(listbitmap);
				// The fragment may have been detached while the request ran; in that case nothing
				// is posted.
				if(getActivity()==null)
				{
					return;
				}
				getActivity().runOnUiThread(new Runnable()
				{
					@Override
					public void run() {
						try{
							mstory_data.clear();    
							mstory_data = getstoryjson.data;
							goon_story.clear();
							goon_story=willstory;
							mlistbitmap=listbitmap;
							listAdapter.notifyDataSetChanged();
						}catch(Exception e)
						{

						}

					}

				});			
			}
		}


	}
	/**
	 * Loads the first page and the drafts during view creation, then replaces the lists and
	 * notifies the adapter on the UI thread.
	 */
	public class LoadFirstPage implements Runnable{
		@Override
		public void run() {
			// The cursor and the rows are reset before the request, so rows from an earlier
			// instance are not mixed with the new page.
			story_next = "";
			mstory_data.clear();
			optime=String.valueOf(System.currentTimeMillis()/1000);
			DiversityHttpHelper httphelper= DiversityHttpHelper.getInstance(getActivity());
			final GetStoryjsonbean getstoryjson=httphelper.GetStoryList_HttpGet(uid, "private", null, optime,token);
			int errcode = getstoryjson.errortype;
			Log.e("errcode---XHOME", String.valueOf(errcode));
			if(errcode!=0)
			{
				sendErrorMsg(getstoryjson.errortype,"Get_Story_List: ",getstoryjson.errormsg);
			}
			if(errcode==4||errcode==6||errcode==8)
			{
				myHandler.removeCallbacks(this);
			}
			// Only code 0 is taken as success here, whereas ReloadFirstPage also accepts errortype
			// 0.
			if(getstoryjson.code==0)
			{
				final List<List<Bitmap>> listbitmap=new ArrayList<List<Bitmap>>();
				final List<ModifyStoryData> willstory=get_willstroyData(listbitmap);
				story_next=getstoryjson.next;		
				if(getActivity()==null)
				{
					return;
				}
				getActivity().runOnUiThread(new Runnable()
				{
					@Override
					public void run() {
						goon_story.clear();
						goon_story=willstory;
						mlistbitmap=listbitmap;
						mstory_data = getstoryjson.data;
						listAdapter.notifyDataSetChanged();
					}
				});
			}
		}
		
	}

	/**
	 * Mode 1 deletes the local story and photo records, refetches the first page and rebuilds the
	 * drafts in the background. Any other mode does nothing in the background and only ends the
	 * refresh animation in onPostExecute.
	 */
	private class FinishRefresh extends AsyncTask<Void, Void, Void>{
		private int mode=0;
		private GetStoryjsonbean getstoryjson;
		private List<ModifyStoryData> willstory;
		private List<List<Bitmap>> listbitmap=new ArrayList<List<Bitmap>>();
		public FinishRefresh(int mode) {
			this.mode=mode;
		}
		@Override
		protected Void doInBackground(Void... params) {
			if(mode==1)
			{
				try{
					SqliteHelper sqhelper=SqliteHelper.getInstance(getActivity());
					// The delete runs before the draft query below, so the rebuilt draft list
					// reflects the table after the deletion.
					sqhelper.deleteStoryAndPhotos(getActivity());
					story_next = "";
					optime=String.valueOf(System.currentTimeMillis()/1000);
					DiversityHttpHelper httphelper= DiversityHttpHelper.getInstance(getActivity());
					getstoryjson=httphelper.GetStoryList_HttpGet(uid, "private", null, optime,token);
					int errcode = getstoryjson.errortype;
					Log.e("errorcode in r", String.valueOf(errcode));
					if(errcode!=0)
					{
						sendErrorMsg(getstoryjson.errortype,"Get_Story_List: ",getstoryjson.errormsg);
					}
					if(getstoryjson.code==0)
					{
						story_next=getstoryjson.next;
						// willstory is set only on success. It stays null on a failed code or an
						// exception, and onPostExecute then keeps the old lists.
						willstory=get_willstroyData(listbitmap);
					}
				}catch(Exception e)
				{

				}
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			// The lists are replaced and the adapter is refreshed only after a full reload; the
			// refresh animation is ended in both modes.
			if(mode==1)
			{
				if(willstory!=null)
				{
					mstory_data.clear();
					mstory_data=getstoryjson.data;
					goon_story.clear();
					goon_story=willstory;
					mlistbitmap=listbitmap;
				}
				listAdapter.notifyDataSetChanged();
			}		
			mlist.onRefreshComplete();
		}

	}
	/**
	 * Rows 0 to goon_story.size()-1 are drafts and the rest are server stories, shifted by the
	 * draft count. For example, with 2 drafts and 5 stories getCount is 7, and row 3 shows
	 * mstory_data index 1.
	 */
	public class mlistAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater=null;
		public mlistAdapter(Context context)
		{
			this.mInflater=LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			int i=goon_story.size();
			if(i>0)
			{
				return mstory_data.size()+goon_story.size();
			}else{
				return mstory_data.size();
			}
		}

		@Override
		public Object getItem(int arg0) {
			if(goon_story.size()>arg0)
			{
				return goon_story.get(arg0);
			}else{
				return mstory_data.get(arg0-goon_story.size());
			}		
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// Inflated views keep their looked-up children in a ViewHolder tag, so recycled rows
			// skip findViewById.
			if(convertView==null)
			{
				convertView=mInflater.inflate(R.layout.fragment_home_list_item,null);
				holder=new ViewHolder();
				holder.title=(TextView)convertView.findViewById(R.id.homelist_titletext);
				holder.time=(TextView)convertView.findViewById(R.id.homelist_titletime);
				holder.praise=(TextView)convertView.findViewById(R.id.home_list_item_praise_txt222);
				holder.nick=(TextView)convertView.findViewById(R.id.homelist_item_nick);
				holder.portrait=(ImageView)convertView.findViewById(R.id.home_list_item_img);
				holder.photo_number=(TextView)convertView.findViewById(R.id.home_list_item_photo_number_txt);
				holder.comment_number=(TextView)convertView.findViewById(R.id.home_list_item_comment_txt);
				holder.tag_number=(TextView)convertView.findViewById(R.id.home_list_item_tag_txt);
				holder.teamnumber=(TextView)convertView.findViewById(R.id.teamnumber);
				holder.homelist_item_linearlayout=(LinearLayout) convertView.findViewById(R.id.homelist_item_linearlayout);
				holder.tag=(ImageView)convertView.findViewById(R.id.imageView1);
				holder.heart=(ImageView)convertView.findViewById(R.id.home_list_item_praise);
				holder.comment=(ImageView)convertView.findViewById(R.id.home_list_item_comment_img);
				holder.photo=(ImageView)convertView.findViewById(R.id.home_list_item_photo_number_img);
				holder.send_message=(TextView)convertView.findViewById(R.id.send_message);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder)convertView.getTag();
			}
			new TimeToDate();
			// Draft row: the header, publish status and local thumbnails are shown, and the server
			// counters are hidden.
			if(goon_story.size()>position)
			{
				if(goon_story.get(position).title.equals(""))
				{
					holder.title.setVisibility(View.GONE);
				}else{
					holder.title.setVisibility(View.VISIBLE);
					holder.title.setText(goon_story.get(position).title);
				}
				holder.time.setText(TimeToDate.getStoryDetailsDate((goon_story.get(position).time)));
				// With co-owners, the row shows the joined co-owner names and a head count that
				// includes the owner, so coownernum 2 shows 3 people.
				if(goon_story.get(position).coownernum==0)
				{
					Log.e("----------", "commentNum---------------->");
					holder.nick.setText(goon_story.get(position).displayname);
					holder.teamnumber.setVisibility(View.GONE);
				}else{				
					Log.e("coownernames",goon_story.get(position).coownernames);
					Log.e("nick",goon_story.get(position).displayname);
					holder.nick.setText(goon_story.get(position).coownernames);
					holder.teamnumber.setVisibility(View.VISIBLE);
					holder.teamnumber.setText("共 "+(goon_story.get(position).coownernum+1)+" 人");
				}

				// Views are recycled between draft and server rows, so each branch sets the
				// visibility of every counter view it uses.
				holder.tag.setVisibility(View.GONE);
				holder.heart.setVisibility(View.GONE);
				holder.comment.setVisibility(View.GONE);
				holder.photo.setVisibility(View.GONE);

				holder.praise.setVisibility(View.GONE);
				holder.comment_number.setVisibility(View.GONE);
				holder.photo_number.setVisibility(View.GONE);
				holder.tag_number.setVisibility(View.GONE);
				holder.send_message.setVisibility(View.VISIBLE);
				// A draft in "upload" state shows the in-progress text; any other state shows the
				// completed text.
				if(goon_story.get(position).statue.equals("upload"))
				{
					holder.send_message.setText("故事发布中...");
				}else{
					holder.send_message.setText("故事发布完成");
				}
				mgridview=(GridView)convertView.findViewById(R.id.homelist_gridview);
				// Thumbnails are looked up by row position, which relies on mlistbitmap staying
				// aligned with goon_story.
				mgridview.setAdapter(new mGridViewAdapter(mlistbitmap.get(position),1,getActivity()));
				ImageLoader.ImageListener listener=ImageLoader.getImageListener(holder.portrait, R.drawable.pictures_no, R.drawable.pictures_no);
				try{
					im.get(goon_story.get(position).displayportait, listener);
				}catch (Exception e) {

					e.printStackTrace();
				}
			}else{
				// Server row: the index into mstory_data is the row position minus the draft
				// count.
				int number_mdata=position;
				number_mdata=number_mdata-goon_story.size();
				holder.tag.setVisibility(View.VISIBLE);
				holder.heart.setVisibility(View.VISIBLE);
				holder.comment.setVisibility(View.VISIBLE);
				holder.photo.setVisibility(View.VISIBLE);

				holder.praise.setVisibility(View.VISIBLE);
				holder.comment_number.setVisibility(View.VISIBLE);
				holder.photo_number.setVisibility(View.VISIBLE);
				holder.tag_number.setVisibility(View.VISIBLE);
				holder.send_message.setVisibility(View.GONE);
				// With an empty title, a story without photos keeps an empty title view, and a
				// story with photos hides the title.
				if(mstory_data.get(number_mdata).title.equals(""))
				{
					if(mstory_data.get(number_mdata).get_photos().size()==0)
					{
						holder.title.setText("");
					}else{
						holder.title.setVisibility(View.GONE);
					}

				}else{
					holder.title.setVisibility(View.VISIBLE);
					holder.title.setText(mstory_data.get(number_mdata).title);
				}
				holder.time.setText(TimeToDate.getStoryDetailsDate((mstory_data.get(number_mdata).time)));
				holder.praise.setText(String.valueOf(mstory_data.get(number_mdata).praise_num));
				// A null co_owner means a single owner. Otherwise the names are joined by
				// getDispalyNames and the count includes the owner.
				if(mstory_data.get(number_mdata).co_owner==null)
				{
					holder.nick.setText(mstory_data.get(number_mdata).display_name);
					holder.teamnumber.setVisibility(View.GONE);
				}else{

					holder.nick.setText(getDispalyNames(mstory_data.get(number_mdata).display_name,mstory_data.get(number_mdata).co_owner));
					holder.teamnumber.setVisibility(View.VISIBLE);
					holder.teamnumber.setText("共 "+(mstory_data.get(number_mdata).co_owner_num+1)+" 人");
				}

				mgridview=(GridView)convertView.findViewById(R.id.homelist_gridview);
				ImageLoader.ImageListener listener=ImageLoader.getImageListener(holder.portrait, R.drawable.pictures_no, R.drawable.pictures_no);
				im.get(mstory_data.get(number_mdata).portrait, listener);
				// Server grids are built from URL lists, using the one-argument-per-source
				// constructor, which leaves status at 0.
				mgridview.setAdapter(new mGridViewAdapter(getActivity(),mstory_data.get(number_mdata).get_photos()));
				holder.photo_number.setText(String.valueOf(mstory_data.get(number_mdata).photo_num));
				holder.comment_number.setText(String.valueOf(mstory_data.get(number_mdata).comment_num));
				holder.tag_number.setText(String.valueOf(mstory_data.get(number_mdata).tag_num));
			}

			// Portrait tap: a server row opens PersonalStory_Activity with the story's details. A
			// draft opens it only once finished, with just the owner uid, and sets the reload flag
			// so onResume refreshes on return.
			holder.portrait.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View arg0) {
					if(goon_story.size()<=position)
					{
						int mnumber=position;
						mnumber=mnumber-goon_story.size();
						Intent intent=new Intent(getActivity(),PersonalStory_Activity.class);
						Bundle mbundle=new Bundle();
						User user=new User(mstory_data.get(mnumber).owner,mstory_data.get(mnumber).sid,mstory_data.get(mnumber).portrait,
								mstory_data.get(mnumber).display_name,mstory_data.get(mnumber).comment_num,mstory_data.get(mnumber).praise_num,mstory_data.get(mnumber).time,mstory_data.get(mnumber).title);
						mbundle.putSerializable("user",user);					
						intent.putExtras(mbundle);
						startActivity(intent);
					}else{
						if(goon_story.get(position).statue.equals("storyfinished"))
						{
							refreshHelper.getInstance().xhomeisfresh=true;
							Intent intent=new Intent(getActivity(),PersonalStory_Activity.class);
							Bundle mbundle=new Bundle();
							User user=new User(goon_story.get(position).owneruid,"","","",0,0,"","");
							mbundle.putSerializable("user",user);					
							intent.putExtras(mbundle);
							startActivity(intent);
						}
					}		
				}

			});
			// Title tap opens story details with request code 2. For drafts this needs a real sid,
			// not "NODATA", and the finished state, and it sets the reload flag.
			holder.title.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					if(goon_story.size()<=position)
					{
						int mnumber=position;
						mnumber=mnumber-goon_story.size();
						Intent intent=new Intent(getActivity(), home_story_details.class);
						Bundle mBundle=new Bundle();
						User user=new User(mstory_data.get(mnumber).owner,mstory_data.get(mnumber).sid,mstory_data.get(mnumber).portrait,
								mstory_data.get(mnumber).display_name,mstory_data.get(mnumber).comment_num,mstory_data.get(mnumber).praise_num,mstory_data.get(mnumber).time,mstory_data.get(mnumber).title,true);
						mBundle.putSerializable("user", user);
						intent.putExtras(mBundle);
						startActivityForResult(intent,2);
					}else{
						if(!goon_story.get(position).sid.equals("NODATA"))
						{
							if(goon_story.get(position).statue.equals("storyfinished"))
							{
								Intent intent=new Intent(getActivity(), home_story_details.class);
								refreshHelper.getInstance().xhomeisfresh=true;
								Bundle mBundle=new Bundle();
								User user=new User("",goon_story.get(position).sid,"","",0,0,"","",true);
								mBundle.putSerializable("user", user);
								intent.putExtras(mBundle);
								startActivityForResult(intent,2);
							}
						}

					}


				}

			});
			mgridview.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int gridPosition, long arg3) {
					// The list row position decides which story opens, not the tapped grid cell
					if(goon_story.size()<=position)
					{
						int mnumber=position;
						mnumber=mnumber-goon_story.size();
						Log.e("---number----", String.valueOf(mnumber)+"---------");
						Log.e("---number----", String.valueOf(position)+"---------");
						Log.e("---number----", String.valueOf(goon_story.size())+"---------");
						Intent intent=new Intent(getActivity(), home_story_details.class);
						Bundle mBundle=new Bundle();
						User user=new User(mstory_data.get(mnumber).owner,mstory_data.get(mnumber).sid,mstory_data.get(mnumber).portrait,
								mstory_data.get(mnumber).display_name,mstory_data.get(mnumber).comment_num,mstory_data.get(mnumber).praise_num,mstory_data.get(mnumber).time,mstory_data.get(mnumber).title,true);
						mBundle.putSerializable("user", user);
						intent.putExtras(mBundle);
						startActivityForResult(intent,2);
					}else{
						if(!goon_story.get(position).sid.equals("NODATA"))
						{
							if(goon_story.get(position).statue.equals("storyfinished"))
							{
								Intent intent=new Intent(getActivity(), home_story_details.class);
								refreshHelper.getInstance().xhomeisfresh=true;
								Bundle mBundle=new Bundle();
								User user=new User("",goon_story.get(position).sid,"","",0,0,"","",true);
								mBundle.putSerializable("user", user);
								intent.putExtras(mBundle);
								startActivityForResult(intent,2);
							}
						}
					}
				}
			});

			return convertView;
		}
		/**
		 * Child views of one list row, stored as the row view's tag.
		 */
		private class ViewHolder{
			ImageView portrait;
			TextView time;
			TextView title;
			TextView nick;
			TextView praise;

			TextView comment_number;
			TextView photo_number;
			TextView tag_number;
			ImageView tag;
			ImageView heart;
			ImageView comment;
			ImageView photo;

			TextView teamnumber;
			TextView send_message;
			LinearLayout homelist_item_linearlayout;
		}

	}
	/**
	 * Scans goon_story from its end and marks the first draft found in "upload" state as finished;
	 * at most one draft changes per call. For example, with states [upload, upload,
	 * storyfinished], index 1 is changed. Message 0 is then sent so the adapter is notified on the
	 * main looper.
	 */
	public static void succeedsend(String sid)
	{
		int i=goon_story.size();
		while(i>0)
		{
			if(goon_story.get(i-1).statue.equals("upload"))
			{
				goon_story.get(i-1).statue="storyfinished";
				// "NODATA" leaves the draft's existing sid as it is; any other value replaces it.
				if(!sid.equals("NODATA"))
				{
					goon_story.get(i-1).sid=sid;
				}
				break;
			}else{
				i--;
			}
		}
		myHandler.sendEmptyMessage(0);
	}
	/**
	 * Grid of story images with two sources. With status 1 it shows decoded bitmaps for a draft;
	 * with status 0 it shows URL lists for a server story, where each inner list's first element
	 * is the image URL.
	 */
	public class mGridViewAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater = null;
		private List<List<String>> murllist=null;
		private List<Bitmap> mbitmaplist=null;
		private int status=0;
		public mGridViewAdapter(Context context,List<List<String>> mdr)
		{
			this.mInflater = LayoutInflater.from(context);
			this.murllist=mdr;
		}

		public mGridViewAdapter(List<Bitmap> mbitmaplist, int status,Context context) {

			this.mbitmaplist=mbitmaplist;
			this.status=status;
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			if(status==1)
			{
				return this.mbitmaplist.size();
			}else{
				return this.murllist.size();
			}

		}

		@Override
		public Object getItem(int arg0) {
			if(status==1)
			{
				return this.mbitmaplist.size();
			}else{
				return this.murllist.size();
			}

		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder_GridView holder;
			if(convertView == null)
			{
				convertView = mInflater.inflate(R.layout.fragment_home_gridview_item,null);
				holder = new ViewHolder_GridView();
				holder.mimgview = (CustomNetworkImageView)convertView.findViewById(R.id.home_list_gridview_item_img);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder_GridView) convertView.getTag();
			}
			// One image gets a 170 dp square cell in one column; several images use three columns.
			// The same rule applies in both branches.
			if(status==1)
			{
				if(this.mbitmaplist.size()==1)
				{
					LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) holder.mimgview.getLayoutParams();
					linearParams.width=DisplayUtil.dip2px(getActivity(), 170.0f);
					linearParams.height=DisplayUtil.dip2px(getActivity(), 170.0f);
					holder.mimgview.setLayoutParams(linearParams);
					((GridView)parent).setNumColumns(1);
				}else{
					((GridView)parent).setNumColumns(3);
				}	
				holder.mimgview.setLocalImageBitmap(this.mbitmaplist.get(position));
			}else{
				if(this.murllist.size()==1)
				{
					LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) holder.mimgview.getLayoutParams();
					linearParams.width=DisplayUtil.dip2px(getActivity(), 170.0f);
					linearParams.height=DisplayUtil.dip2px(getActivity(), 170.0f);
					holder.mimgview.setLayoutParams(linearParams);
					((GridView)parent).setNumColumns(1);
				}else{
					((GridView)parent).setNumColumns(3);
				}		
				// The first element of the inner list is the URL, loaded through the fragment's
				// shared ImageLoader and its cache.
				holder.mimgview.setImageUrl(this.murllist.get(position).get(0), im);
			}
			return convertView;
		}
		private class ViewHolder_GridView{
			CustomNetworkImageView mimgview;
		}
	}

	/**
	 * Error types 3 and 6 send message 3 with the activity. Types 4, 5, 7 and 8 send message 1
	 * with an "ErrorMsg" text of Position plus GetResult, and type 4 adds " no cache ". Other
	 * types are ignored. The message is posted from the UI thread, and nothing happens if the
	 * fragment is detached.
	 */
	public void sendErrorMsg(final int type, final String Position,
			final String GetResult) {
		if(getActivity()==null)
		{
			return;
		}
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Message msg = GlobalHandler.topHandler.obtainMessage();
				switch (type) {
				case 3:
					msg.obj = getActivity();
					msg.what = 3;
					msg.sendToTarget();
					break;
				case 4: {
					msg.what = 1;
					msg.obj = getActivity();
					Bundle bundle3 = new Bundle();
					bundle3.putString("ErrorMsg", Position + GetResult
							+ " no cache ");
					msg.setData(bundle3);
					msg.sendToTarget();
				}
				break;
				case 5: {
					msg.what = 1;
					msg.obj = getActivity();
					Bundle bundle = new Bundle();
					bundle.putString("ErrorMsg", Position + GetResult);
					msg.setData(bundle);
					msg.sendToTarget();
				}
				break;
				case 6: {
					msg.obj = getActivity();
					msg.what =3;
					msg.sendToTarget();
					Log.e("无网络", "无缓存");
				}
				break;
				case 7: {
					msg.what = 1;
					msg.obj = getActivity();
					Bundle bundle8 = new Bundle();
					bundle8.putString("ErrorMsg", Position + GetResult);
					msg.setData(bundle8);
					msg.sendToTarget();
				}
				break;
				case 8: {
					msg.what = 1;
					msg.obj = getActivity();
					Bundle bundle5 = new Bundle();
					bundle5.putString("ErrorMsg", Position + GetResult);
					msg.setData(bundle5);
					msg.sendToTarget();
				}
				break;
				default:
					break;
				}
			}
		});
	}
	/**
	 * Scales the bitmap so its shorter side becomes 70 dp, keeping the aspect ratio. For example,
	 * at density 2 a 400x200 image has ratio 2, giving a height of 140 and a width of 280, a scale
	 * of 0.7 on both axes. The input bitmap is recycled, so callers must use only the returned
	 * one.
	 */
	private Bitmap getShowBitmap(Bitmap bmp)
	{
		float density= UserUtils.GetDensity();
		int squersize=(int)(70*density);

		int target_width,target_height;
		float ratio=((float)bmp.getWidth())/bmp.getHeight();
		if(ratio>=1)
		{
			target_height=squersize;
			target_width=(int)(squersize*ratio);
		}else{
			target_width=squersize;
			target_height=(int)(squersize/ratio);
		}
		float  scaleWidth =((float)target_width)/ bmp.getWidth();
		float scaleHeight =((float)target_height)/  bmp.getHeight();
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap bmpshow = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, false);
		bmp.recycle();
		return bmpshow;
	}

	// Appends co-owner names to the owner's name while the weighted length stays within 20
	private String getDispalyNames(String display,List<List<String>> coowner)
	{
		GlobalVariable.getInstance();
		int loop=coowner.size();
		String str=display;
		if(loop>0)
		{
			// Each co-owner name is read from index 1 of its inner list. Separators are counted as
			// 2 each, as (i+1)*2. For example, an owner weight of 6 with co-owners of weight 4 and
			// 8 gives 2+10=12, so the first is appended, then 4+18=22>20, so the loop stops with
			// one name added.
			int length= checkStringOutOfLength(str);
			Log.e("length-----before------->",String.valueOf(length));
			int i=0;
			StringBuffer buffer=new StringBuffer();
			buffer.append(str);
			for(i=0;i<loop;i++)
			{
				length=length+checkStringOutOfLength(coowner.get(i).get(1));
				if((i+1)*2+length>20)
				{
					break;
				}
				buffer.append("，"+coowner.get(i).get(1));
				// When every co-owner fits, the full string is returned from inside the loop.
				if(i==loop-1)
				{				
					str=buffer.toString();
					return str;
				}
			}
			Log.e("i==========>",String.valueOf(i));	
			Log.e("length-----after------->",String.valueOf(length));
			// i is 0 only if the first co-owner already overflows, so only the owner's name is
			// returned.
			if(i==0)
			{
				return str;
			}else{
				str=buffer.toString();
				return str;
			}
		}else{
			return str;
		}
	}
	/**
	 * Sums StringUtil.getstrLength over each single UTF-16 character, giving the weighted length
	 * that getDispalyNames limits; an empty string gives 0.
	 */
	public int checkStringOutOfLength(String TestString) {  
		int lengthSum = 0;
		for (int i = 0, len = TestString.length(); i < len; i++) {
			int length = StringUtil.getstrLength((TestString).substring(i, i + 1));
			lengthSum = lengthSum + length;
		}
		return lengthSum;
	}
}
