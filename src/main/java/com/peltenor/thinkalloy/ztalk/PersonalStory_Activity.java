/*
 * Shows one user's profile header and public story list, with pull-down reload and pull-up paging.
 * onCreate reads the "user" extra plus the stored uid and token, builds a Volley queue and image
 * loader, then view_init starts the profile fetch and wires the pull-to-refresh, and data_init
 * starts StoryLoader. Network calls run on plain threads, and results reach the views through
 * runOnUiThread. StoryLoader groups the first page under date header rows in listdata, and pull-up
 * appends later pages using the mStory_next cursor. Error types go to GlobalHandler.topHandler
 * through sendErrorMsg, and type 9 also goes to myHandler, which leaves for the friend-invitation
 * screen.
 */
package com.peltenor.thinkalloy.ztalk;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.peltenor.adapter.PersonalStory_ListView_Adapter;
import com.peltenor.bean.GetStoryjsonbean;
import com.peltenor.bean.GetStoryjsonbean.story_data;
import com.peltenor.bean.GetUserProfilejsonbean;
import com.peltenor.bean.User;
import com.peltenor.helper.ConnectionDetector;
import com.peltenor.helper.DiversityHttpHelper;
import com.peltenor.helper.GlobalHandler;
import com.peltenor.helper.LruImageCache;
import com.peltenor.helper.TimeToDate;
import com.peltenor.helper.UserUtils;
import com.peltenor.helper.refreshHelper;
import com.peltenor.peltenor.thinkalloy.ztalk.R;
import com.peltenor.view.mListView;

import java.util.ArrayList;
import java.util.List;

public class PersonalStory_Activity extends BaseActivity{
	
	private User muser;
	private NetworkImageView mPortrait;
	private TextView mNick;
	private PullToRefreshScrollView mscrollview;
	private mListView mlistview;
	private PersonalStory_ListView_Adapter mlistview_adapter;
	/**
	 * Holds the raw first page from the latest StoryLoader run; the grouping loop removes entries
	 * from it as it moves them into the grouped list.
	 */
	private List<story_data> story_data = new ArrayList<story_data>();
	private Context mcontext;
	private ImageLoader im;
	private RequestQueue mQueue;
	/**
	 * Static, so it is shared by every instance; set to 1 for reloads and 0 for the first load,
	 * and both branches in StoryLoader install the same adapter.
	 */
	private static int flag = 0;
	/**
	 * The list the adapter shows: header items (only TAG set) each followed by the stories with
	 * that time; it is changed only inside runOnUiThread runnables.
	 */
	private List<story_data> listdata = new ArrayList<story_data>();
	/**
	 * Paging cursor from the last response; "" means start from the first page, and pull-up sends
	 * it to fetch the page after it.
	 */
	private String mStory_next = "";
	private String muid;
	private String portrait;
	private String nick;
	private String remark;
	private String token;
	private RelativeLayout personalstory_relativelayout;
	/**
	 * Error type returned by the server and also used as Message.what for myHandler.
	 */
	private final int ILLEGAL_ACCESS = 9;//异常信息
	
	@Override
	protected void onResume() {
		super.onResume();
		// The refreshHelper singleton flag asks for one reload; it is cleared after the thread
		// starts, so the next resume does not reload again.
		if (refreshHelper.getInstance().personalStoryisfresh) {
			story_data.clear();
			mStory_next = "";
			flag = 1;
			try {
			//启动新线程去网络取数据
			Thread onPullDownThread = new Thread(new StoryLoader());
			onPullDownThread.start();
			} catch (Exception e) {
			 
			}
			refreshHelper.getInstance().personalStoryisfresh = false;
		}
	}
	
	@Override
	protected void onDestroy() {
		// Stops the Volley queue so pending image requests end with the activity.
		mQueue.stop();
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personalstory_activity);
		// Only warns; view and data setup still run offline.
		if(!ConnectionDetector.isConnectingToInternet(this)){
		Toast.makeText(this, "当前网络不可用，请检查您的网络设置", Toast.LENGTH_LONG).show();
		}
		mQueue = Volley.newRequestQueue(this);
		im = new ImageLoader(mQueue, LruImageCache.getInstance(this));
		muser = (User) getIntent().getSerializableExtra("user");
		token = UserUtils.GetToken();
		muid = UserUtils.GetUid();
		// view_init must run first: it finds mlistview and the profile views, which the loaders'
		// UI runnables use.
		view_init();
		data_init();
	}

	private void data_init() {
		 flag = 0;
		 // mcontext must be set before StoryLoader runs, because StoryLoader passes it to the
		 // adapter.
		 mcontext = this;
		 UserUtils.getInstance(mcontext);
		 Thread get_personal_story = new Thread(new StoryLoader());
		 get_personal_story.start();
	}

	private void view_init() {
		 // The profile thread can start before findViewById, because its UI runnable is posted to
		 // the main thread and so runs only after onCreate returns.
		 Thread getprofileThread = new Thread(new getUserProfile());
		 getprofileThread.start();
		 
		 mPortrait = (NetworkImageView) findViewById(R.id.personalstory_img);
	     mNick = (TextView) findViewById(R.id.personalstory_nick);
	     mlistview = (mListView) findViewById(R.id.personalstory_list);
	     mscrollview = (PullToRefreshScrollView) findViewById(R.id.personalstory_scrollview); 
	     //顶部返回键退出该Activity
	     personalstory_relativelayout = (RelativeLayout)findViewById(R.id.personalstory_relativelayout);
	     personalstory_relativelayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					PersonalStory_Activity.this.finish();
				}
			});
	   //有备注名显示备注名，否则显示昵称
//			        	分页刷新控件	 
		     mscrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>(){
						@Override
						public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
							//先检查下网络
							if (ConnectionDetector.isConnectingToInternet(PersonalStory_Activity.this)) {
								flag = 1;
							try {
							Thread onPullDownThread = new Thread(new StoryLoader());
							onPullDownThread.start();
							} catch (Exception e) {

							}
							}
							// FinishRefresh ends the refresh indicator after an empty AsyncTask
							// round-trip; it does not wait for the loader thread.
							new FinishRefresh().execute();
					     }
					@Override
					public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
						//上拉刷新，调取下一页
						Thread onPullUpToThread = new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									Log.e("muid", muid);
									Log.e("user", muser.uid);
									Log.e("next", mStory_next);
									DiversityHttpHelper httper = DiversityHttpHelper.getInstance(PersonalStory_Activity.this);
									// Unlike StoryLoader, this request passes mStory_next, so the
									// server returns the page after the one already shown.
									GetStoryjsonbean mgetStoryjson = httper.GetStoryList_HttpGet(muid, "public", muser.uid, mStory_next, String.valueOf(System.currentTimeMillis()/1000),token);
									final List<story_data> nextPage = mgetStoryjson.data;
									//对返回进行错误处理
									int errcode = mgetStoryjson.errortype;
									if (errcode != 0) {
										sendErrorMsg(mgetStoryjson.errortype, "Get_Story_List: ", mgetStoryjson.errormsg);
									} 
									if (errcode == 4
											|| errcode == 6
											|| errcode == 8) {
										myHandler.removeCallbacks(this);
									}
									// The cursor moves forward before the merge, so the next
									// pull-up asks for the following page.
									mStory_next = mgetStoryjson.next;
									for(int i =  0; i < nextPage.size();i++){
										  nextPage.get(i).time =  TimeToDate.getPersonalStory_Data(nextPage.get(i).time);
									}
				
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										try {
									// Each new story is compared with the last entry of listdata.
									// If the times match, it joins that group; otherwise a header
									// comes first, then every later story in the page with the
									// same time. Example: listdata ends in a story timed A, and
									// the page has times A, B, A. This gives: A is appended;
									// header B and B; header A and the last A.
									for(int i = 0; i < nextPage.size(); i++){
										story_data header = new story_data();
										header.TAG = nextPage.get(i).time;
										if(!((listdata.get(listdata.size()-1).time.equals(nextPage.get(i).time)))){
											listdata.add(header);
											listdata.add(nextPage.get(i));
											for(int j = i+1; j < nextPage.size(); j++){
												if(nextPage.get(i).time.equals(nextPage.get(j).time)){
												listdata.add(nextPage.get(j));
												// Removing index j and then decrementing keeps the
												// scan on the element that slid into j; the outer
												// loop then never sees the moved stories again.
												nextPage.remove(j);
												j--;
											}
										}
								     }else{
								    	 listdata.add(nextPage.get(i));
								     }
								} 
										mlistview_adapter.notifyDataSetChanged();
										} catch (Exception e) {
									}
									}
								});
								} catch (Exception e) {
									System.out.println(""+e);
								}
							}
						});
						onPullUpToThread.start();
						new FinishRefresh().execute();
					}
		     });
		}
		
		//刷新效果
		private class FinishRefresh extends AsyncTask<Void, Void, Void> {
			@Override
			protected Void doInBackground(Void... params) {
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				mscrollview.onRefreshComplete();
			}
		}

		//人物信息请求
		private class getUserProfile implements Runnable{
			@Override
			public void run() {
				String targetUid;
				// Viewing one's own page sends a null target uid; otherwise the target is the
				// viewed user's uid.
				if(muid.equals(muser.uid)){
					targetUid = null;
				}else{
					targetUid = muser.uid;
				}
				DiversityHttpHelper diversityhttphelper = DiversityHttpHelper.getInstance(getApplicationContext());
				GetUserProfilejsonbean userprofile = diversityhttphelper.GetUserProfile_HttpGet(muid, targetUid, String.valueOf(System.currentTimeMillis()/1000), token);
				int errcode = userprofile.errortype;
				Log.e("errcode----userprofile", errcode + "");
       			if (errcode != 0) {
				sendErrorMsg(userprofile.errortype, "Get_User_Profile: ", userprofile.errormsg);
				}
				if (errcode == 4
							|| errcode == 6
							|| errcode == 8) {
							Thread.currentThread().interrupt();
						}
				// nick, portrait and remark are only filled when code is 0.
				if(userprofile.code==0){
				nick = userprofile.data.nick;
				portrait = userprofile.data.portrait;
				remark = userprofile.data.remark;
				}	
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
			mPortrait.setImageUrl(portrait, im);
	         try {
					// An empty remark shows the nickname; any other remark replaces it.
					if(remark.equals("")){
						mNick.setText(nick);
					}else{
					mNick.setText(remark);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				} 
					}
				});
			}
		}
		
		//网络请求
		private class  StoryLoader implements Runnable{
			@Override
			public void run() {
				try {
					// Clears old state first, so a reload always starts again from the first page.
					story_data.clear();
					mStory_next = "";
					DiversityHttpHelper httper = DiversityHttpHelper.getInstance(PersonalStory_Activity.this);
					GetStoryjsonbean getStoryjson = httper.GetStoryList_HttpGet(muid, "public", muser.uid,  String.valueOf(System.currentTimeMillis()/1000), token);
//					请求错误处理
					int errcode = getStoryjson.errortype;
					if (errcode != 0) {
					sendErrorMsg(getStoryjson.errortype, "Get_Story_List: ", getStoryjson.errormsg);
					} 
					// Type 9 goes to myHandler as well as sendErrorMsg; its handler leaves this
					// screen.
					if(errcode == ILLEGAL_ACCESS){
						myHandler.sendEmptyMessage(ILLEGAL_ACCESS);
					}
					if (errcode == 4
							|| errcode == 6
							|| errcode == 8
							|| errcode == ILLEGAL_ACCESS) {
						myHandler.removeCallbacks(this);
					}
					// Replaces the field with the response list rather than filling the cleared
					// one.
					story_data = getStoryjson.data;
					mStory_next = getStoryjson.next;

					for(int i =  0; i < story_data.size();i++){
						Log.e("2222222", story_data.get(i).time);
						  story_data.get(i).time =  TimeToDate.getPersonalStory_Data(story_data.get(i).time);
					}
					// Builds the grouping from scratch: each distinct time, in first-seen order,
					// gets a header followed by all stories with that time. Example: times A, A, B
					// give header A, s0, s1, header B, s2.
					final List<story_data> list = new ArrayList<story_data>();
					for(int i = 0; i < story_data.size(); i++){
						story_data header = new story_data();
						header.TAG = story_data.get(i).time;
							list.add(header);
							list.add(story_data.get(i));
							for(int j = i+1; j < story_data.size(); j++){
								if(story_data.get(i).time.equals(story_data.get(j).time)){
								list.add(story_data.get(j));
								story_data.remove(j);
								j--;
							}
						}
				     }
					// Saves the grouped first page through UserUtils.
					UserUtils.SavePersonalStoryData(list);
					
					// The adapter wraps listdata itself, so filling listdata in place below is
					// what it displays.
					mlistview_adapter = new PersonalStory_ListView_Adapter(mcontext, listdata, im);
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// Clear plus addAll keeps listdata the same object, so the adapter and
							// later pull-up appends share one list.
							listdata.clear();
							listdata.addAll(list);
							if(flag==1){
								mlistview.setAdapter(mlistview_adapter);		
							}else{
							mlistview.setAdapter(mlistview_adapter);
							flag = 0;
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				} 
			}
		}
		
		  /**
		   * Created in a field initializer, so it is bound to the main thread's looper and may
		   * show toasts and start activities.
		   */
		  Handler myHandler = new Handler() {  
			     public void handleMessage(Message msg) {   
			          switch (msg.what) {
			          case ILLEGAL_ACCESS:
			        	  // Online: toast, open sendfriendinvitation_Activity with the viewed uid,
			        	  // and close this page. Offline: only a toast.
			        	  if (ConnectionDetector.isConnectingToInternet(PersonalStory_Activity.this)) {
								Toast.makeText(PersonalStory_Activity.this, "你们还不是好友不能查看个人主页", Toast.LENGTH_LONG).show();
								Intent intent = new Intent(PersonalStory_Activity.this, sendfriendinvitation_Activity.class);
								Log.e("uid---->", "" + muser);
								intent.putExtra("uid", muser.uid);
								startActivity(intent);
								PersonalStory_Activity.this.finish();
							} else {
								Toast.makeText(PersonalStory_Activity.this, "当前网络不可用", Toast.LENGTH_LONG).show();
							}
			        	  break;
			          }
			     }   
			 };
			 
		/**
		 * Maps server error types to GlobalHandler.topHandler messages on the UI thread. Types 3
		 * and 6 send what=3 with the app context. Types 4, 5, 7 and 8 send what=1 with "ErrorMsg"
		 * set to Position plus GetResult, and type 4 also adds " no cache ". Any other type sends
		 * nothing.
		 */
		public void sendErrorMsg(final int type, final String Position, final String GetResult) {
			 runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					Message msg = GlobalHandler.topHandler.obtainMessage();				
					switch (type) {
					case 3:
						msg.what = 3;
						msg.obj = getApplicationContext();
						msg.sendToTarget();
						break;
					case 6:
						msg.obj = getApplicationContext();
						msg.what = 3;
						msg.sendToTarget();
						Log.e("无网络", "无缓存");
						break;
					case 5:
						msg.what = 1;
						msg.obj = getApplicationContext();
						Bundle b = new Bundle();
						b.putString("ErrorMsg", Position + GetResult);
						msg.setData(b);
						msg.sendToTarget();
						break;
					case 7:
						msg.what = 1;
						msg.obj = getApplicationContext();
						Bundle b1 = new Bundle();
						b1.putString("ErrorMsg", Position + GetResult);
						msg.setData(b1);
						msg.sendToTarget();
						break;
					case 8:
						msg.what = 1;
						msg.obj = getApplicationContext();
						Bundle b2 = new Bundle();
						b2.putString("ErrorMsg", Position + GetResult);
						msg.setData(b2);
						msg.sendToTarget();
						break;
					case 4:
						msg.what = 1;
						msg.obj = getApplicationContext();
						Bundle b3 = new Bundle();
						b3.putString("ErrorMsg", Position + GetResult + " no cache ");
						msg.setData(b3);
						msg.sendToTarget();
						break;
					}	
				}
			});
		}
}
