/*
 * Shows the server's notification list for one category in a pull-to-refresh list, fetching pages
 * on background threads and handing results to the UI thread. onCreate picks the category from the
 * INHOME extra, wires the views, then starts the first-page request. The cursor that request
 * stores in next is reused by pull-up requests, which append to the same mdata list the adapter
 * shows. The clear button asks the server to empty the category, then empties the local list.
 * Non-zero server error codes go through sendErrorMsg to GlobalHandler.topHandler.
 */
package com.peltenor.thinkalloy.ztalk;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.peltenor.adapter.NotificationAdapter;
import com.peltenor.bean.GetNotificationLlistBean;
import com.peltenor.bean.Succeedjsonbean;
import com.peltenor.bean.User;
import com.peltenor.helper.DiversityHttpHelper;
import com.peltenor.helper.GlobalHandler;
import com.peltenor.helper.LruImageCache;
import com.peltenor.helper.UserUtils;
import com.peltenor.peltenor.thinkalloy.ztalk.R;

import java.util.List;

public class Notification_Activity extends BaseActivity {
	private  PullToRefreshListView mList;
	private  ImageLoader im;
    private  NotificationAdapter mAdapter;
    /**
     * The list the adapter is built on; later pages and clears change it in place and then call
     * notifyDataSetChanged.
     */
    private  List<GetNotificationLlistBean.getlist> mdata;
    private String category;
    private String uid;
    private String token;
    /**
     * Paging cursor sent with each request: empty before the first page, then replaced by the
     * server's next value; a null value stops further pull-up loads.
     */
    private String next="";
    private RequestQueue mQueue;
    @Override
	protected void onDestroy() {
		// mQueue is created in data_init, which onCreate always calls, so it is set by the time
		// the activity is destroyed.
		mQueue.stop();
		super.onDestroy();
	}
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification_activity);		
		// The extra defaults to true, so an intent without it shows the public category.
		boolean INHOME=getIntent().getBooleanExtra("INHOME", true);
		if(INHOME==true){
		   category="public";
		}
		else 
		   category="private";
		// view_init runs first so mList exists before the loader thread's UI callback sets its
		// adapter.
		view_init();
		data_init();
	}
    
    private void data_init(){
        // data_init can run again from a pull-up before any page has loaded; each call builds a
        // new queue and image loader.
        mQueue=Volley.newRequestQueue(this);
        im=new ImageLoader(mQueue, LruImageCache.getInstance(this));
        UserUtils.getInstance(this);
        uid=UserUtils.GetUid();
        token=UserUtils.GetToken();
        Thread firstPageThread=new Thread(new Runnable(){
			@Override
			public void run() {
			    DiversityHttpHelper http=DiversityHttpHelper.getInstance(getApplicationContext());
			    // The timestamp is in whole seconds, e.g. 12345 ms since the epoch gives "12".
			    GetNotificationLlistBean getnotificationlist=http.Get_notification_list(uid, category, next, String.valueOf((System.currentTimeMillis()/1000)), token);
		        int errcode=getnotificationlist.errortype;
		        Log.e("errorcode",String.valueOf(errcode));
		        // Every non-zero errortype is passed on, but sendErrorMsg only sends a message for
		        // codes 3 to 8.
		        if(errcode!=0)
					sendErrorMsg(getnotificationlist.errortype, "Get_Notification_List: ", getnotificationlist.errormsg);
				if(errcode==4||errcode==6||errcode==8)
					Thread.currentThread().interrupt();
				// The first page is accepted when either code or errortype is zero and data came.
				// Later pages (pull-up) check only errortype.
				if((getnotificationlist.code==0||errcode==0)&&getnotificationlist.data!=null){
					mdata=getnotificationlist.data;
					next=getnotificationlist.next;
					Log.e("next!!!!!!",String.valueOf(next));
					// The adapter is built on this thread, but setAdapter must run on the UI
					// thread, hence runOnUiThread.
					mAdapter=new NotificationAdapter(im, Notification_Activity.this, mdata);
					runOnUiThread(new Runnable(){
						public void run(){
							mList.setAdapter(mAdapter);							
						}
					});
					}
		      }
		});
        firstPageThread.start();
        
    }
    private void view_init(){
		RelativeLayout back=(RelativeLayout) findViewById(R.id.notification_back_relativelayout);
		back.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				finish();
			}	
		});
		
		TextView notificationclear=(TextView) findViewById(R.id.notificationclear);
		notificationclear.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				Log.e("TAG", "onclick");
				   Thread clearThread=new Thread(new Runnable(){
						@Override
						public void run() {
						    DiversityHttpHelper http=DiversityHttpHelper.getInstance(getApplicationContext());
						    Succeedjsonbean result=http.ClearNotificationList(uid, category, String.valueOf((System.currentTimeMillis()/1000)), token);
				            int errcode=result.errortype;
				            Log.e("errorcode_delcomment",String.valueOf(errcode));
				            if(errcode!=0)
							    sendErrorMsg(result.errortype, "Notification_Clear: ", result.errormsg);				            
							if(errcode==4||errcode==6||errcode==8)
								Thread.currentThread().interrupt();
							if(errcode==0){
								runOnUiThread(new Runnable(){
									public void run(){
										// mdata and mAdapter are set only by a successful first
										// load.
										if(mAdapter!=null){
										mdata.clear();
										mAdapter.notifyDataSetChanged();		
										}
									}
								});

							}
				          }
						});
				        // Clearing is not joined, so the click returns at once.
				        clearThread.start();
			}	
		});
		
		// mList is used later by the loader threads' UI callbacks and by FinishRefresh.
		mList=(PullToRefreshListView) findViewById(R.id.notification_listview);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// list positions are shifted by one against the data
				User user=new User(uid,token,mdata.get(position-1).sid);
			    // Opens the story details screen with a User holding uid, token and the tapped
			    // notification's sid.
			    Intent intent=new Intent(Notification_Activity.this,home_story_details.class);
			    Bundle bundle=new Bundle();
			    bundle.putSerializable("user", user);
			    intent.putExtras(bundle);
			    startActivity(intent);
			}
		});
		// OnRefreshListener2 gives separate callbacks for the two pull directions; only pull-up
		// loads anything.
		mList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>(){
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A null cursor from the server means no further pages, so the pull only ends the
				// refresh. Without a first page yet, the pull loads it.
				if(mAdapter==null)
					data_init();
				else if(next!=null){
					Thread myThread=new Thread(new Runnable(){
						@Override
						public void run() {
						    DiversityHttpHelper http=DiversityHttpHelper.getInstance(getApplicationContext());
						    Log.e("刷新前next",String.valueOf(next));
						    // next changes only when errortype is 0, so a failed page is requested
						    // again with the same cursor on the next pull.
						    GetNotificationLlistBean getnotificationlist=http.Get_notification_list(uid, category, next, String.valueOf((System.currentTimeMillis()/1000)), token);
					        int errcode=getnotificationlist.errortype;
					        Log.e("errorcode_delcomment",String.valueOf(errcode));
					        if(errcode!=0)
								sendErrorMsg(getnotificationlist.errortype, "Get_Notification_List: ", getnotificationlist.errormsg);
							if(errcode==4||errcode==6||errcode==8)
								Thread.currentThread().interrupt();
							if(errcode==0){
						        next=getnotificationlist.next;
								runOnUiThread(new Runnable(){
								    public void run(){
										// The new page is appended on the UI thread, so the list
										// the adapter reads only changes there.
										mdata.addAll(getnotificationlist.data);
										mAdapter.notifyDataSetChanged();							
								    }
							   });
								}
						  }
						});
					    myThread.start();
				}
				// This runs straight after starting the request, not when it finishes, so the
				// refresh indicator ends before the new page arrives.
				new FinishRefresh().execute();
			}
		});		
	}
    /**
     * Does no background work; it only posts onRefreshComplete to the UI thread in onPostExecute,
     * after the current refresh callback has returned.
     */
    private class FinishRefresh extends AsyncTask<Void,Void,Void>{
		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mList.onRefreshComplete();
		}
	}
	/**
	 * Maps an errortype to a message for GlobalHandler.topHandler. Codes 3 and 6 send what=3 with
	 * the application context. Codes 4, 5, 7 and 8 send what=1 with an ErrorMsg string of Position
	 * followed by GetResult. Any other code sends nothing.
	 */
	private void sendErrorMsg(final int type,final String Position,final String GetResult) {
		runOnUiThread(new Runnable(){

			@Override
			public void run() {
				
				// obtainMessage binds the message to topHandler, so sendToTarget delivers it
				// there; a message is obtained even for codes that send nothing.
				Message msg = GlobalHandler.topHandler.obtainMessage();
				switch(type) {
				case 3:
					msg.obj=getApplicationContext();
					msg.what=3;
					msg.sendToTarget();
					break;
			    case 4:
			    	msg.what=1;
					msg.obj=getApplicationContext();
					Bundle bundle_nocache = new Bundle();
					// For example, Position "Notification_Clear: " and GetResult "timeout" give
					// "Notification_Clear: timeout no cache ".
					bundle_nocache.putString("ErrorMsg", Position+GetResult+" no cache ");
					msg.setData(bundle_nocache);
					msg.sendToTarget();
			    	break;
				case 5: {
					msg.what=1;
					msg.obj=getApplicationContext();
					Bundle bundle = new Bundle();
					bundle.putString("ErrorMsg", Position+GetResult);
					msg.setData(bundle);
					msg.sendToTarget();
					break;
				}
				case 6:
	                // Same message as code 3; only the log line differs.
	                msg.obj=getApplicationContext();
	                msg.what=3;
	                msg.sendToTarget();
	                Log.e("无网络","无缓存");
	                break;
				case 7: {
					msg.what=1;
					msg.obj=getApplicationContext();
					Bundle bundle = new Bundle();
					bundle.putString("ErrorMsg", Position+GetResult);
					msg.setData(bundle);
					msg.sendToTarget();
					break;
				}
				case 8: {
					msg.what=1;
					msg.obj=getApplicationContext();
					Bundle bundle = new Bundle();
					bundle.putString("ErrorMsg", Position+GetResult);
					msg.setData(bundle);
					msg.sendToTarget();
					break;
				}
				default:
					break;
				}
				
				
			}
			
		});
		
	}
	
}
