/*
 * Shows a pull-to-refresh feed of public stories built from two sources: stories saved on the
 * device, held in goon_story with decoded thumbnails in mlistbitmap, and server stories in
 * mstory_data, which are listed after the local ones. onCreateView wires the list, then data_init
 * reads the user id and token, builds a Volley image loader and starts LoadFirstPage on a
 * background thread. Pulling down runs FinishRefresh(1), which deletes the local story and photo
 * records and reloads both lists; pulling up fetches the next page using the story_next cursor and
 * appends it. The static goon_story, listAdapter and myHandler let succeedsend mark a local story
 * as published and redraw the list from outside the fragment. onResume reloads when
 * refreshHelper.isrefresh is set, which the row click handlers set before opening a published
 * local story.
 */
package com.peltenor.thinkalloy.ztalk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.peltenor.bean.GetStoryjsonbean;
import com.peltenor.bean.ModifyStoryData;
import com.peltenor.bean.Succeedjsonbean;
import com.peltenor.bean.UploadImageData;
import com.peltenor.bean.User;
import com.peltenor.helper.CompressBitmap;
import com.peltenor.helper.ConnectionDetector;
import com.peltenor.helper.DisplayUtil;
import com.peltenor.helper.DiversityHttpHelper;
import com.peltenor.helper.GlobalHandler;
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
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class fragment_home extends Fragment{
	private View view ;
	private PullToRefreshListView mlist;
	/**
	 * Server stories in display order. Pull-up appends to this list, while LoadFirstPage,
	 * FinishRefresh and ReloadDraftsThenFirstPage replace it with the response's data list.
	 */
	private List<GetStoryjsonbean.story_data> mstory_data=new ArrayList<GetStoryjsonbean.story_data>();

	/**
	 * Holds the grid of the row most recently bound in getView; the item click listener set at the
	 * end of getView is attached to this grid.
	 */
	private GridView mgridview;
	private RequestQueue mQueue;
	
	private String uid=null;
	private String token=null;
	/**
	 * Static so the static myHandler and succeedsend can notify it; LoadFirstPage replaces it with
	 * a new instance when it succeeds.
	 */
	private static mlistAdapter listAdapter;
	/**
	 * Request time in whole seconds since the epoch, sent with first-page requests.
	 */
	private  String optime;
	/**
	 * Local stories shown ahead of the server stories. Its statue field moves from "upload" to
	 * "storyfinished" through succeedsend, and getView and the click handlers branch on those two
	 * values.
	 */
	private static List<ModifyStoryData> goon_story=new ArrayList<ModifyStoryData>();
	private SqliteHelper db;
	private int TAG=0;
	/**
	 * Paging cursor taken from the server's next field; it is reset to "" before each first-page
	 * load, and pull-up only requests a page while it is not null.
	 */
	private String story_next="";
	private ImageLoader im;
	/**
	 * One thumbnail list per local story, kept index-aligned with goon_story because getView reads
	 * both by the same row position.
	 */
	private  List<List<Bitmap>>mlistbitmap = new ArrayList<List<Bitmap>>();
	private ExecutorService pool = Executors.newSingleThreadExecutor();
	private boolean ispull = true;
	/**
	 * Other code can post message 0 or 1 to this handler, and both make the list redraw.
	 */
	public static Handler getMyHandler() {
		return myHandler;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view =  inflater.inflate(R.layout.fragment_home, container,false);
		// view_init runs first so that mlist and listAdapter exist before LoadFirstPage's
		// UI-thread step calls mlist.setAdapter and before onResume calls listAdapter.
		view_init();
		data_init();
		return view;
	}
	@Override
	public void onResume() {
		
		refreshHelper.getInstance();
		// A row click on a published local story sets this flag before opening another screen;
		// when the fragment resumes, the list is emptied and the first page is loaded again on a
		// new thread.
		if(refreshHelper.isrefresh){
			  story_next="";
			  mstory_data.clear();
			  // Notifying right after the clear keeps the visible rows in step with the emptied
			  // list while the reload thread runs.
			  listAdapter.notifyDataSetChanged();
			  Thread  onPullDowntorefreshThread = new Thread(new LoadFirstPage());
			  onPullDowntorefreshThread.start();
			  refreshHelper.getInstance();
			  refreshHelper.isrefresh=false;
			refreshHelper.getInstance().personalStoryisfresh=false;
		}
		Log.e("sssss","onResume--------------------");
		super.onResume();
		// Paired with onPageEnd in onPause so the analytics page time covers only the span while
		// the fragment is resumed.
		MobclickAgent.onPageStart("MainScreen"); //统计页面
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
  public void data_init(){
	    mstory_data.clear();
		// getInstance is called with the activity before the static GetUid and GetToken getters
		// are read.
		UserUtils.getInstance(getActivity());
		uid=UserUtils.GetUid();
		token=UserUtils.GetToken();
		
		mQueue= Volley.newRequestQueue(getActivity());
		// The single ImageLoader, backed by LruImageCache, serves both the portraits in
		// mlistAdapter and the photo grids in mGridViewAdapter.
		im = new ImageLoader(mQueue, LruImageCache.getInstance(getActivity()));
		// The first page is fetched on a worker thread because GetStoryList_HttpGet is called
		// synchronously and returns the parsed response.
		Thread t=new Thread(new LoadFirstPage());
		t.start();
		
	}
   /**
    * Loads the locally saved "public" stories and decodes their thumbnails into listbitmap, one
    * bitmap list per story. If anything throws, the story list read so far is returned.
    */
   private List<ModifyStoryData> get_willstroyData(List<List<Bitmap>> listbitmap){
	   float density = UserUtils.GetDensity();
	    db=SqliteHelper.getInstance(getActivity());
	    List<Bitmap> sdbitmap=new ArrayList<Bitmap>();
		List<ModifyStoryData> mdata=new ArrayList<ModifyStoryData>();
		List<UploadImageData> photoString;
		int muber,loop,compressSize;
		try {
			mdata=db.queryAllModifyInfo(getActivity(), "public");
			muber=mdata.size();
			// Target decode size in pixels for multi-photo stories, e.g. a density of 2.0 gives
			// 200 by 200.
			compressSize = (int) (100*density);
			for(int i=0;i<muber;i++){
				sdbitmap=new ArrayList<Bitmap>();
				photoString=db.queryAllPhotoInfoToShow(getActivity(), mdata.get(i).photofrom);
				// With more than three photos only the first three are decoded, and null decodes
				// are skipped, so such a story can end up with fewer than three thumbnails.
				if(photoString.size()>3){
					sdbitmap.clear();
					for(int j=0;j<3;j++){
						Bitmap tempBitmap = CompressBitmap.decodeSampledBitmapFromFile(photoString.get(j).sdurl, compressSize, compressSize);
						if (tempBitmap != null)		sdbitmap.add(tempBitmap);
					}
					listbitmap.add(sdbitmap);
				}else{
					sdbitmap.clear();
					loop=photoString.size();
					if(loop == 1)
					{
						// A single photo gets the larger 170*density target, matching the 170dp
						// single-image cell that mGridViewAdapter lays out for one bitmap.
						compressSize = (int) (170*density);
					}
					for(int j=0;j<loop;j++){
						sdbitmap.add(CompressBitmap.decodeSampledBitmapFromFile(photoString.get(j).sdurl, compressSize, compressSize));
					}
					listbitmap.add(sdbitmap);
				}
			}
			// Both lists are reversed together so that index i of listbitmap still holds the
			// thumbnails of story i, since getView reads both by the same row position.
			Collections.reverse(listbitmap);
			Collections.reverse(mdata);
			
			return mdata ;
		} catch (Exception e) {
		}
		return mdata;
	}
	
   public void view_init(){
	    mlist=(PullToRefreshListView)view.findViewById(R.id.home_list);
	    listAdapter=new mlistAdapter(getActivity());
	    mlist.setAdapter(listAdapter);
		try{
			mlist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					
					@Override
					public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
						// The "last updated" label is only refreshed when online; the reload task
						// below is started either way.
						if(ConnectionDetector.isConnectingToInternet(getActivity())){
							String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
							refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
						}
						new FinishRefresh(1).execute();
					}
					
					@Override
					public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
						// A null cursor means the server reported no further page. The refresh
						// animation is ended by FinishRefresh(0) whether or not a page is
						// requested.
						if (story_next != null) {
							Thread onPullUptorefresh = new Thread(new Runnable() {
								@Override
								public void run() {
								
									try {
										DiversityHttpHelper httphelper=DiversityHttpHelper.getInstance(getActivity());
										// This overload passes story_next as the paging cursor
										// together with the current time in seconds.
										GetStoryjsonbean getstoryjson=httphelper.GetStoryList_HttpGet(uid,"public", null, story_next,String.valueOf(System.currentTimeMillis()/1000),token);
										// A failed page has no data: the copy throws before
										// next is taken.
										final List<GetStoryjsonbean.story_data> more=new ArrayList<GetStoryjsonbean.story_data>(getstoryjson.data);
										story_next=getstoryjson.next;
										Log.e("next",story_next+"---ssss---");
										 // The appended stories are added on the UI thread, where
										 // the adapter reads mstory_data.
										 getActivity().runOnUiThread(new Runnable() {
											 @Override
											 public void run() {
												 System.out.println("------");
												 mstory_data.addAll(more);
												 listAdapter.notifyDataSetChanged();
											 }
										 });
										
									} catch(Exception e) {
				
									}
							   }
							}); 
							onPullUptorefresh.start();
						}
						// Started at once rather than after the page thread finishes; with mode 0
						// it only completes the pull-up indicator.
						new FinishRefresh(0).execute();
					}
				});
		 }catch(Exception e){
			 
		 }
		
		
		
	   
	}
    
    /**
     * With mode == 1 this is a full reload: local story and photo records are deleted, the first page
     * is fetched again and both lists are replaced. Any other value only completes the refresh
     * animation.
     */
    private class FinishRefresh extends AsyncTask<Void, Void, Void> {
    	private int mode;
    	private GetStoryjsonbean getstoryjson;
    	/**
    	 * Stays null unless the response code is 0, so onPostExecute uses it as the success flag
    	 * for swapping in the new data.
    	 */
    	private List<ModifyStoryData> willstory;
    	/**
    	 * A fresh list per task, so onPostExecute can swap in the thumbnails as a whole, aligned
    	 * with willstory.
    	 */
    	private List<List<Bitmap>> listbitmap=new ArrayList<List<Bitmap>>();
    	public FinishRefresh(int mode) {
			this.mode = mode;
		}
		@Override
		protected Void doInBackground(Void... params) {
			if(mode == 1){
				try {
						SqliteHelper sqhelper=SqliteHelper.getInstance(getActivity());
						// The local records are deleted first, so the get_willstroyData call
						// further down reads the store as it is after that deletion.
						sqhelper.deleteStoryAndPhotos(getActivity());
						story_next="";
						optime=String.valueOf(System.currentTimeMillis()/1000);
						DiversityHttpHelper httphelper=DiversityHttpHelper.getInstance(getActivity());
						getstoryjson=httphelper.GetStoryList_HttpGet(uid,"public", null, optime,token);
						int errcode = getstoryjson.errortype;
						Log.e("errorcode in r", String.valueOf(errcode));
						// Any non-zero error type is forwarded to sendErrorMsg, which turns it
						// into a message on GlobalHandler.topHandler.
						if (errcode != 0)
							sendErrorMsg(getstoryjson.errortype,"Get_Story_List: ",getstoryjson.errormsg);
						// Only code 0 updates the cursor and reloads the local stories; any other
						// code leaves willstory null.
						if(getstoryjson.code==0){
							story_next=getstoryjson.next;
							willstory=get_willstroyData(listbitmap);
						}
				} catch (Exception e) {			
				}
			 }
			return null;
		 }
     @Override
     protected void onPostExecute(Void result) {
		
		// onPostExecute runs on the UI thread. On failure the old rows stay in place, but the list
		// is still notified and the animation still ends.
		if(mode == 1){
			if(willstory!=null){
				mstory_data.clear();
				mstory_data=getstoryjson.data;
				goon_story.clear();
				goon_story=willstory;
				mlistbitmap=listbitmap;
			}
			listAdapter.notifyDataSetChanged();
		}
		
		// Called for every mode, so the pull indicator never stays spinning after the task
		// finishes.
		mlist.onRefreshComplete();
	  }
   }
    
    /**
     * Scans goon_story from the last entry toward the first and marks only the highest-indexed
     * entry whose statue is "upload" as "storyfinished", storing sid unless it is "NODATA". For
     * example, statues [storyfinished, upload, upload] change only index 2. With no match nothing
     * changes, but the redraw message is still sent.
     */
    public static void succeedsend(String sid){
		int i=goon_story.size();
		while(i>0){
			if(!goon_story.get(i-1).statue.equals("upload")){
				i--;
			}else{
				goon_story.get(i-1).statue="storyfinished";
				if(!sid.equals("NODATA"))
					goon_story.get(i-1).sid=sid;
				break;
			}
		}
		myHandler.sendEmptyMessage(0);
	}
	/**
	 * Messages 0 and 1 both redraw the list; any other what value is ignored.
	 */
	private static Handler myHandler=new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what==0){
				listAdapter.notifyDataSetChanged();
			}else if(msg.what==1){
				listAdapter.notifyDataSetChanged();
			}
		};
	};
	
	/**
	 * Does nothing once the fragment is detached; otherwise it posts to the UI thread. Types 3 and
	 * 6 send what 3 with the activity, types 4, 5, 7 and 8 send what 1 with an "ErrorMsg" text,
	 * and type 4 also appends " no cache ". Any other type sends no message.
	 */
	public void  sendErrorMsg(final int type,final String Position,final String GetResult){	
		if(getActivity()==null)
			return;
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
					// The message is taken from GlobalHandler.topHandler and only reaches it
					// through sendToTarget in one of the matched cases.
					Message msg = GlobalHandler.topHandler.obtainMessage();
					
					switch(type){
					case 3:
						msg.obj = getActivity();
						msg.what=3;
						msg.sendToTarget();
						break;
					case 4:
						msg.what=1;
						msg.obj = getActivity();
						Bundle bundle1 = new Bundle( );                      
						// Position plus the server text, e.g. "Get_Story_List: " followed by
						// errormsg and " no cache ".
						bundle1.putString( "ErrorMsg",Position+GetResult+" no cache ");   
						msg.setData(bundle1);  
						msg.sendToTarget();
						break;	
					case 5:
						msg.what=1;
						msg.obj = getActivity();
						Bundle bundle = new Bundle( );                      
						bundle.putString( "ErrorMsg",Position+GetResult );   
						msg.setData(bundle);  
						msg.sendToTarget();
						break;	
					case 6:		
						msg.obj = getActivity();
						msg.what=3;
						msg.sendToTarget();
						Log.e("无网络","无缓存");
						break;
					case 7:
						msg.what=1;
						msg.obj = getActivity();
						Bundle bundle2 = new Bundle( );                      
						bundle2.putString( "ErrorMsg",Position+GetResult );   
						msg.setData(bundle2);  
						msg.sendToTarget();
						break;	
					case 8:
						msg.what=1;
						msg.obj = getActivity();
						Bundle bundle3 = new Bundle( );                      
						bundle3.putString( "ErrorMsg",Position+GetResult );   
						msg.setData(bundle3);  
						msg.sendToTarget();
						break;	
				}
					// Runs for every type: the error text is parsed as a Succeedjsonbean, and code
					// -3 sets returnToLogin, pauses 500 ms and finishes the activity. Text that is
					// not valid JSON is only logged.
					try{
						Gson gson=new Gson();
						Succeedjsonbean data=gson.fromJson(GetResult, Succeedjsonbean.class);
						if(data.code==-3){
							refreshHelper.getInstance().returnToLogin=true;
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							getActivity().finish();
						}
							
					}catch(JsonSyntaxException e){
						e.printStackTrace();
					}catch(Exception e){
					}
			}
		});
	}
	/**
	 * Joins the owner name with co-owner names (entry index 1 of each co_owner item) while the
	 * weighted width stays within 20, counting 2 per added name. Example: owner width 6 and first
	 * co-owner width 8 give 14, and 2+14=16 fits, so it is appended; a second co-owner of width 6
	 * gives 20, and 4+20=24 is over, so the loop stops and "owner，first" is returned. An empty
	 * co-owner list returns display unchanged.
	 */
	private String getDispalyNames(String display,List<List<String>> coowner){
		String ownernick=display;
		int length,loop,needloop=0;
		loop=coowner.size();
		if(loop>0){
			length=checkStringOutOfLength(ownernick);
			Log.e("length-----before------->",length+"");
			StringBuffer buffer = new StringBuffer();
			buffer.append(ownernick);
			for(int i=0;i<loop;i++){
				length+=checkStringOutOfLength(coowner.get(i).get(1));
				if((i+1)*2+length>20){
					needloop=i;
					break;
				}
				buffer.append("，"+coowner.get(i).get(1));
				
				if(i==loop-1){
				ownernick=buffer.toString();
				return ownernick;
				}
			}
			Log.e("i==========>",needloop+"");
			Log.e("length-----after------->",length+"");
			// needloop is 0 when the first co-owner already overflows, so only the owner name is
			// returned.
			if(needloop==0)
				return ownernick;
			ownernick=buffer.toString();
		}
		
		return ownernick;
	}
	
	/**
	 * Width of a string as the sum of StringUtil.getstrLength over each single UTF-16 char, so the
	 * weight per character comes entirely from that helper.
	 */
	public int checkStringOutOfLength(String testString){
		int loop=testString.length();
		int length=0;
		for(int i=0;i<loop;i++){
			length+=StringUtil.getstrLength(testString.substring(i,i+1));
		}
		return length;
	}
	/**
	 * Scales so the shorter side becomes 70*density pixels while keeping the aspect ratio. With
	 * density 2 and a 400x200 bitmap, rate is 2, height 140 and width 280. The source bitmap is
	 * recycled, so callers must not use bmp afterwards.
	 */
	private Bitmap getShowBitmap(Bitmap bmp){
		float density = UserUtils.GetDensity();
		int shortSide = (int) (70 * density);
		Bitmap resizeBitmap = null;
		int newWidth, newHeight;
		float rate = (float)bmp.getWidth() / bmp.getHeight() ;
		if(rate >= 1.0){
			newHeight = shortSide;
			newWidth = (int) (shortSide * rate);
		}else{
			newWidth = shortSide;
			newHeight = (int) (shortSide / rate);
		}
		float scaleWidth = ((float) newWidth) / bmp.getWidth();    
        float scaleHeight = ((float) newHeight) / bmp.getHeight();  
        Matrix matrix = new Matrix();    
        matrix.postScale(scaleWidth, scaleHeight);  
        resizeBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(),  
                matrix, false);  
        bmp.recycle();
        
        
        
		return resizeBitmap;
	} 
	public class mlistAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;
		public mlistAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			// Row count is the local stories plus the server stories.
			return goon_story.size()>0 ? mstory_data.size()+goon_story.size():mstory_data.size();
		}
		@Override
		public Object getItem(int arg0) {
			// local stories still being published come first, then the server stories
			return goon_story.size()>arg0 ? goon_story.get(arg0):mstory_data.get(arg0-goon_story.size());
		}
		@Override
		public long getItemId(int arg0) {
			return 0;
		}
		@Override
		public boolean areAllItemsEnabled() {
			return true;
		}
		@Override
		public boolean isEnabled(int position) {
			return true;
		}
		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row view is inflated only when there is none to recycle; its child views are
			// cached in a ViewHolder stored as the tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.fragment_home_list_item, null);
				holder = new ViewHolder();
				holder.title = (TextView)convertView.findViewById(R.id.homelist_titletext);
				holder.time = (TextView)convertView.findViewById(R.id.homelist_titletime);
				holder.praise = (TextView)convertView.findViewById(R.id.home_list_item_praise_txt222);
				holder.nick = (TextView)convertView.findViewById(R.id.homelist_item_nick);
				holder.portrait = (ImageView)convertView.findViewById(R.id.home_list_item_img);
				holder.photo_number= (TextView)convertView.findViewById(R.id.home_list_item_photo_number_txt);
				holder.comment_number= (TextView)convertView.findViewById(R.id.home_list_item_comment_txt);
				holder.tag_number= (TextView)convertView.findViewById(R.id.home_list_item_tag_txt);
				holder.teamnumber= (TextView)convertView.findViewById(R.id.teamnumber);
				holder.homelist_item_linearlayout= (LinearLayout)convertView.findViewById(R.id.homelist_item_linearlayout);
				holder.tag= (ImageView)convertView.findViewById(R.id.imageView1);
				holder.heart= (ImageView)convertView.findViewById(R.id.home_list_item_praise);
				holder.comment= (ImageView)convertView.findViewById(R.id.home_list_item_comment_img);
				holder.photo= (ImageView)convertView.findViewById(R.id.home_list_item_photo_number_img);
				holder.send_message= (TextView)convertView.findViewById(R.id.send_message);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder)convertView.getTag();
			}
					TimeToDate list_time = new TimeToDate();
					Log.e("----------------", goon_story.size()+"----position:"+position);
					// Positions below goon_story.size() are local stories and index goon_story
					// directly.
					if(goon_story.size()>position){
					if(goon_story.get(position).title.equals(""))
						holder.title.setVisibility(View.GONE);
					else{
						holder.title.setVisibility(View.VISIBLE);
						holder.title.setText(goon_story.get(position).title);
					}
					    // Both the placeholder and the error image are pictures_no, so a failed
					    // portrait load still shows an image.
					    ImageLoader.ImageListener listener = ImageLoader.getImageListener(
							holder.portrait, R.drawable.pictures_no,
							R.drawable.pictures_no);
					try {
						im.get(goon_story.get(position).displayportait, listener);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					holder.time.setText(list_time.getStoryDetailsDate(goon_story.get(position).time));
					// A story with no co-owners shows its display name alone; otherwise it shows
					// the stored coownernames and a count of coownernum+1, which includes the
					// owner.
					if (goon_story.get(position).coownernum == 0) {
						Log.e("----------", "commentNum---------------->");
						holder.nick.setText(goon_story.get(position).displayname);
						holder.teamnumber.setVisibility(View.GONE);
					} else {
						Log.e("coownernames", goon_story.get(position).coownernames);
						Log.e("nick", goon_story.get(position).displayname);
						holder.nick.setText(goon_story.get(position).coownernames);
						holder.teamnumber.setVisibility(View.VISIBLE);
						holder.teamnumber.setText("共 " + (goon_story.get(position).coownernum + 1)+ " 人");
					}
					// Local rows hide the praise, comment, photo and tag counters and show only
					// the publishing status text instead.
					holder.tag.setVisibility(View.GONE);
					holder.heart.setVisibility(View.GONE);
					holder.comment.setVisibility(View.GONE);
					holder.photo.setVisibility(View.GONE);
					holder.praise.setVisibility(View.GONE);
					holder.comment_number.setVisibility(View.GONE);;
					holder.photo_number.setVisibility(View.GONE);;
					holder.tag_number.setVisibility(View.GONE);;
					holder.send_message.setVisibility(View.VISIBLE);
					// Only "upload" shows the in-progress text; any other statue shows the
					// finished text.
					if(goon_story.get(position).statue.equals("upload")){
						holder.send_message.setText("故事发布中...");
					}else{
						holder.send_message.setText("故事发布完成");
					}
					mgridview = (GridView)convertView.findViewById(R.id.homelist_gridview);
					try{
						// Reads mlistbitmap at the same position as goon_story. If that lookup
						// throws, the grid keeps whatever adapter the recycled row already had.
						mgridview.setAdapter(new mGridViewAdapter(mlistbitmap.get(position),1,getActivity()));
						}catch (Exception e) {
						e.printStackTrace();
					}
			}else{
				int number_mdata=position-goon_story.size();
				// The counters are made visible again because a recycled row may come from a local
				// story, where they were hidden.
				holder.tag.setVisibility(View.VISIBLE);
				holder.heart.setVisibility(View.VISIBLE);
				holder.comment.setVisibility(View.VISIBLE);
				holder.photo.setVisibility(View.VISIBLE);
				holder.praise.setVisibility(View.VISIBLE);
				holder.comment_number.setVisibility(View.VISIBLE);;
				holder.photo_number.setVisibility(View.VISIBLE);;
				holder.tag_number.setVisibility(View.VISIBLE);;
				holder.send_message.setVisibility(View.GONE);
				// An empty title on a story without photos keeps the view and blanks its text;
				// with photos the title view is hidden.
				if(mstory_data.get(number_mdata).title.equals("")){
					if(mstory_data.get(number_mdata).get_photos().size()==0){
						holder.title.setText("");
					}else
					   holder.title.setVisibility(View.GONE);
				}
				else{
					holder.title.setVisibility(View.VISIBLE);
					holder.title.setText(mstory_data.get(number_mdata).title);
				}
				holder.time.setText(list_time.getStoryDetailsDate(mstory_data.get(number_mdata).time));
				holder.praise.setText(mstory_data.get(number_mdata).praise_num+"");
				// A null co_owner list means a single owner; otherwise the names are joined by
				// getDispalyNames under its width limit.
				if(mstory_data.get(number_mdata).co_owner==null){		
					holder.nick.setText(mstory_data.get(number_mdata).display_name);
					holder.teamnumber.setVisibility(View.GONE);
				}else{
					holder.nick.setText(getDispalyNames(mstory_data.get(number_mdata).display_name, mstory_data.get(number_mdata).co_owner));
					holder.teamnumber.setVisibility(View.VISIBLE);
					holder.teamnumber.setText("共 "+(mstory_data.get(number_mdata).co_owner_num+1)+" 人");
				}
				mgridview = (GridView)convertView.findViewById(R.id.homelist_gridview);
				ImageLoader.ImageListener listener = ImageLoader.getImageListener(
						holder.portrait, R.drawable.pictures_no,
						R.drawable.pictures_no);
				im.get(mstory_data.get(number_mdata).portrait, listener);
				// Server rows use the URL constructor, so each grid cell loads its photo through
				// the shared ImageLoader.
				mgridview.setAdapter(new mGridViewAdapter(getActivity(),mstory_data.get(number_mdata).get_photos()));
				
				holder.photo_number.setText(String.valueOf(
						mstory_data.get(number_mdata).photo_num));
				holder.comment_number.setText(
						mstory_data.get(number_mdata).comment_num+"");
				holder.tag_number.setText(String.valueOf(
						mstory_data.get(number_mdata).tag_num));
			}
			// Listeners are rebuilt on every bind and capture this position. A server row opens
			// the author's page with the story's fields, and a local row only does so once
			// published, also setting isrefresh so onResume reloads the feed.
			holder.portrait.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if(goon_story.size()<=position){
						int mnumber=position-goon_story.size();
					Intent intent = new Intent(getActivity(),PersonalStory_Activity.class);
					Bundle mbundle = new Bundle();
					User user = new User(mstory_data.get(mnumber).owner,mstory_data.get(mnumber).sid,mstory_data.get(mnumber).portrait,
							mstory_data.get(mnumber).display_name,mstory_data.get(mnumber).comment_num,mstory_data.get(mnumber).praise_num,mstory_data.get(mnumber).time,
							mstory_data.get(mnumber).title);	//4、put到bundle中
					mbundle.putSerializable("user", user);
					intent.putExtras(mbundle);
					startActivity(intent);	
					}else if(goon_story.get(position).statue.equals("storyfinished")){
						refreshHelper.getInstance();
						refreshHelper.isrefresh=true;
						Intent intent = new Intent(getActivity(),PersonalStory_Activity.class);
						Bundle mbundle = new Bundle();
						User user = new User(goon_story.get(position).owneruid,"","","",0,0,"","");	//4、put到bundle中
						mbundle.putSerializable("user", user);
						intent.putExtras(mbundle);
						startActivity(intent);					
					}
				}
			});
			
			// Opens the story details for result with request code 2. A local row needs both the
			// "storyfinished" state and a sid other than "NODATA", which succeedsend stores when a
			// real id is supplied.
			holder.title.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(goon_story.size()<=position){
						int mnumber=position-goon_story.size();
					Intent intent = new Intent(getActivity(),home_story_details.class);
					Bundle mBundle = new Bundle();
					User user = new User(mstory_data.get(mnumber).owner,mstory_data.get(mnumber).sid,mstory_data.get(mnumber).portrait,
							mstory_data.get(mnumber).display_name,mstory_data.get(mnumber).comment_num,mstory_data.get(mnumber).praise_num,mstory_data.get(mnumber).time,
							mstory_data.get(mnumber).title,true);	//4、put到bundle中
					mBundle.putSerializable("user", user);
					intent.putExtras(mBundle);
					startActivityForResult(intent, 2);	
					}else if(!goon_story.get(position).sid.equals("NODATA")&&goon_story.get(position).statue.equals("storyfinished")){
						refreshHelper.getInstance();
						refreshHelper.isrefresh=true;
						Intent intent = new Intent(getActivity(),home_story_details.class);
						Bundle mBundle = new Bundle();
						User user = new User("",goon_story.get(position).sid,"","",0,0,"","",true);	//4、put到bundle中
						mBundle.putSerializable("user", user);
						intent.putExtras(mBundle);
						startActivityForResult(intent, 2);	
					}
				}
			});
			
			
			// Grid taps follow the same rules as title taps, so a photo opens the same details
			// screen.
			mgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int gridPosition, long arg3) {
					if(goon_story.size()<=position){
						int mnumber=position-goon_story.size();
					   Log.e("---number----", mnumber+"---------");
					   Log.e("---number----", position+"---------");
					   Log.e("---number----", goon_story.size()+"---------");
					Intent intent = new Intent(getActivity(),home_story_details.class);
					Bundle mBundle = new Bundle();
					User user = new User(mstory_data.get(mnumber).owner,mstory_data.get(mnumber).sid,mstory_data.get(mnumber).portrait,
							mstory_data.get(mnumber).display_name,mstory_data.get(mnumber).comment_num,mstory_data.get(mnumber).praise_num,mstory_data.get(mnumber).time,
							mstory_data.get(mnumber).title,true);	//4、put到bundle中
					mBundle.putSerializable("user", user);
					intent.putExtras(mBundle);
					startActivityForResult(intent, 2);	
					}else if(!goon_story.get(position).sid.equals("NODATA")&&goon_story.get(position).statue.equals("storyfinished")){
						refreshHelper.getInstance();
						refreshHelper.isrefresh=true;
						Intent intent = new Intent(getActivity(),home_story_details.class);
						Bundle mBundle = new Bundle();
						User user = new User("",goon_story.get(position).sid,"","",0,0,"","",true);	//4、put到bundle中
						mBundle.putSerializable("user", user);
						intent.putExtras(mBundle);
						startActivityForResult(intent, 2);	
					}
				}
			});
			return convertView;
		}
		
		private class ViewHolder {
			TextView title;
			TextView time;
			TextView praise;
			TextView nick;
			ImageView portrait;
			TextView photo_number;
			TextView comment_number;
			TextView tag_number;
			TextView  teamnumber;
			LinearLayout homelist_item_linearlayout;
			ImageView tag;
			ImageView heart;
			ImageView comment;
			ImageView photo;
			TextView send_message;
		}
	}
	/**
	 * Two modes: status 1 shows decoded local bitmaps, while status 0 shows URL lists where index
	 * 0 of each entry is the image URL.
	 */
	public class mGridViewAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;
		private List<List<String>>murllist=null;
		private List<Bitmap>mbitmaplist=null;
		private int status=0;
		public mGridViewAdapter(Context context,List<List<String>>mdr) {
			mInflater = LayoutInflater.from(context);
			this.murllist=mdr;
		}
		public mGridViewAdapter(List<Bitmap> mbitmaplist, int status,Context mContext) {
		    this.mbitmaplist=mbitmaplist;
			this.status=status;
			mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			// The count comes from whichever list matches the mode set by the constructor.
			return status==1 ? mbitmaplist.size() :murllist.size() ;
		}
		@Override
		public Object getItem(int arg0) {
			return status==1 ? mbitmaplist.size() : murllist.size();
		}
		@Override
		public long getItemId(int arg0) {
			return 0;
		}
		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder_GridView holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.fragment_home_gridview_item, null);
				holder = new ViewHolder_GridView();
				holder.mimgview = (CustomNetworkImageView)convertView.findViewById(R.id.home_list_gridview_item_img);
				convertView.setTag(holder);
			} else {
			    holder = (ViewHolder_GridView)convertView.getTag();
			}
			LinearLayout.LayoutParams linearParams;
			// The cell sets the parent grid's column count itself: one image gets a 170dp square
			// cell in one column, and anything more uses three columns.
			if(status==1){		

				if(mbitmaplist.size()==1){	
					linearParams = (LinearLayout.LayoutParams)
					         holder.mimgview.getLayoutParams(); // 取控件当前的布局参数 
					linearParams.width =DisplayUtil.dip2px(getActivity(), 170);
					 linearParams.height =DisplayUtil.dip2px(getActivity(), 170);
					 holder.mimgview.setLayoutParams(linearParams);
						((GridView)parent).setNumColumns(1);
				}else{
					((GridView)parent).setNumColumns(3);
				}
				holder.mimgview.setLocalImageBitmap(mbitmaplist.get(position));
			}else{
				if(murllist.size()==1){
					linearParams = (LinearLayout.LayoutParams)
					         holder.mimgview.getLayoutParams(); // 取控件当前的布局参数 
					linearParams.width =DisplayUtil.dip2px(getActivity(), 170);
					 linearParams.height =DisplayUtil.dip2px(getActivity(), 170);
					 holder.mimgview.setLayoutParams(linearParams);
					((GridView)parent).setNumColumns(1);
				}else{
					((GridView)parent).setNumColumns(3);
				}
				// The first element of each URL entry is loaded through the fragment's shared
				// ImageLoader.
				holder.mimgview.setImageUrl(murllist.get(position).get(0), im);
			}
			
			return convertView;
		}
		private class ViewHolder_GridView {
			CustomNetworkImageView mimgview;
		}
	}
	/**
	 * Initial load, run on a background thread. On code 0 it replaces the lists and attaches a new
	 * listAdapter on the UI thread.
	 */
	public class LoadFirstPage implements Runnable {
		@Override
		public void run()
		{
			 // The cursor and server list are reset on this background thread before the request
			 // is made.
			 story_next="";
			 mstory_data.clear();
			 optime=String.valueOf(System.currentTimeMillis()/1000);
			 DiversityHttpHelper httphelper=DiversityHttpHelper.getInstance(getActivity());
		     final GetStoryjsonbean getstoryjson=httphelper.GetStoryList_HttpGet(uid,"public", null, optime,token);
		     int errcode = getstoryjson.errortype;
			 Log.e("errorcode in r", String.valueOf(errcode));
			 if (errcode != 0)
					sendErrorMsg(getstoryjson.errortype,"Get_Story_List: ",getstoryjson.errormsg);
			 // For error types 4, 6 and 8, any pending post of this runnable is removed from
			 // myHandler.
			 if(errcode == 4 || errcode == 6 || errcode == 8){
				 myHandler.removeCallbacks(this);
			 }
			
			// Only code 0 reloads the local stories and cursor; on any other code the lists stay
			// empty after the clear above.
			if(getstoryjson.code==0){
				final List<List<Bitmap>> listbitmap=new ArrayList<List<Bitmap>>();
				final List<ModifyStoryData> willstory=get_willstroyData(listbitmap);
				story_next=getstoryjson.next;
				Log.e("NEXT",story_next+"----------------------");
				// Stops here if the fragment has been detached, so no UI-thread step runs.
				if(getActivity()==null)
					return;
				// The adapter is built on this thread, but the lists are replaced and it is
				// attached on the UI thread.
				listAdapter = new mlistAdapter(getActivity());
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						// goon_story is cleared and then repointed to the new list, so any other
						// holder of the old list sees it empty.
						goon_story.clear();
						goon_story=willstory;
						mlistbitmap=listbitmap;
						mstory_data=getstoryjson.data;
						mlist.setAdapter(listAdapter);
					}
				});
				
			}
		}
	}
	/**
	 * Reloads the local stories first, then fetches the first server page; mstory_data and
	 * story_next are replaced on this thread, and only the notify runs on the UI thread.
	 */
	public class ReloadDraftsThenFirstPage implements Runnable {
		@Override
		public void run()
		{
			 goon_story.clear();
			 // The assignment inside the argument points mlistbitmap at the fresh list that
			 // get_willstroyData fills, keeping it aligned with the new goon_story.
			 goon_story=get_willstroyData(mlistbitmap=new ArrayList<List<Bitmap>>());
			 story_next="";
			 mstory_data.clear();
			 optime=String.valueOf(System.currentTimeMillis()/1000);
			 DiversityHttpHelper httphelper=DiversityHttpHelper.getInstance(getActivity());
		     GetStoryjsonbean getstoryjson=httphelper.GetStoryList_HttpGet(uid,"public", null, optime,token);
		     int errcode = getstoryjson.errortype;
			 Log.e("errorcode in r", String.valueOf(errcode));
			 // Same error forwarding as LoadFirstPage: any non-zero type goes to sendErrorMsg.
			 if (errcode != 0)
					sendErrorMsg(getstoryjson.errortype,"Get_Story_List: ",getstoryjson.errormsg);
			 if(errcode == 4 || errcode == 6 || errcode == 8){
				 myHandler.removeCallbacks(this);
			 }
			
			if(getstoryjson.code==0){
				mstory_data=getstoryjson.data;
				story_next=getstoryjson.next;
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						listAdapter.notifyDataSetChanged();
					}
				});
				
			}
		}
	}
}
