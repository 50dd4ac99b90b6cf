/*
 * Lists incoming friend requests and lets the user accept them. data_init reads uid and token from
 * shared preferences, builds a Volley queue and image loader, and fetches the friend list on a
 * worker thread. Error types are forwarded through sendErrorMsg to GlobalHandler.topHandler.
 * Tapping a row opens proposerinformation_Activity. Tapping a row's button accepts the request on
 * a worker thread, sets refresh flags and opens friendsInfamation_Activity for the new friend,
 * then closes this screen. onResume reloads only when its refreshHelper flag is set.
 */
package com.peltenor.thinkalloy.ztalk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.peltenor.bean.GetFriendsListTimejsonbean;
import com.peltenor.bean.Person;
import com.peltenor.bean.Succeedjsonbean;
import com.peltenor.helper.ConnectionDetector;
import com.peltenor.helper.DiversityHttpHelper;
import com.peltenor.helper.GlobalHandler;
import com.peltenor.helper.LruImageCache;
import com.peltenor.helper.refreshHelper;
import com.peltenor.peltenor.thinkalloy.ztalk.R;

import java.util.ArrayList;
import java.util.List;

public class friendsrequest_Activity extends BaseActivity {
	private 	ListView mlistview;
	private ImageView friendsrequese_back;
	private 	TextView notify;
	private RequestQueue mQueue;
	private ImageLoader im;
	/**
	 * Holds only the pending entries, in row order, so a row position indexes straight into it for
	 * both item clicks and accept taps.
	 */
	private List<GetFriendsListTimejsonbean.FriendsListTime> mfriendslist = new ArrayList<GetFriendsListTimejsonbean.FriendsListTime>();
	private SharedPreferences msharedpreferences;
	private String uid;
	private String token;
	private Context mcontext;
	/**
	 * The count of pending entries from the latest fetch, shown in the notify text.
	 */
	private int number = 0;
	/**
	 * Both click paths share this flag, so the no-network toast appears at most once per activity
	 * instance.
	 */
	private boolean first=true;
	private TextView back_text;

	@Override
	protected void onDestroy() {
		mQueue.stop();
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friendsrequest_activity);
		data_init();
		view_init();
	}

	@Override
	protected void onResume() {
		if (refreshHelper.getInstance().friendsrequestisfresh) {
			// The old queue is stopped before data_init builds a new queue and image loader for
			// the reload.
			mQueue.stop();
			data_init();
			refreshHelper.getInstance().friendsrequestisfresh = false;

		}
		super.onResume();

	}

	/**
	 * Loads pending friend requests on a background thread. The list and count are replaced on
	 * the UI thread by each fetch's entries.
	 */
	private void data_init() {
		msharedpreferences = getSharedPreferences("msharepreferences",
				Context.MODE_PRIVATE);
		// Missing keys fall back to "notfound", which is then sent to the server unchanged.
		uid = msharedpreferences.getString("uid", "notfound");
		token = msharedpreferences.getString("token", "notfound");
		mcontext = this;
		mQueue = Volley.newRequestQueue(mcontext);
		im = new ImageLoader(mQueue, LruImageCache.getInstance(this));
		Thread getdata_thread = new Thread(new Runnable() {
			@SuppressLint("NewApi")
			public void run() {
				DiversityHttpHelper httphelper = DiversityHttpHelper
						.getInstance(friendsrequest_Activity.this);
				String request = httphelper.GetFriendList(uid, "time",
						String.valueOf(System.currentTimeMillis() / 1000),
						token);
				Log.e("request", request);
				GetFriendsListTimejsonbean friendlisttime = new Gson().fromJson(
						request, GetFriendsListTimejsonbean.class);

				// An errortype of 0 means no error, so nothing is reported.
				int errcode = friendlisttime.errortype;

				if (errcode != 0) {
					sendErrorMsg(friendlisttime.errortype,
							"Get_Friend_List_time: ", friendlisttime.errormsg);
				}
				if (errcode == 4 || errcode == 6
						|| errcode == 8) {
					// Interrupting the current thread only sets its interrupted status, so
					// execution still reaches the data check below.
					Thread.currentThread().interrupt();
				}

				

				// The list is filled on the UI thread when either errortype or code is 0 and data
				// came. Only "response_pending" entries are kept and number counts them, so 5
				// entries with 2 pending show 2.
				if ((errcode == 0 || friendlisttime.code == 0) && friendlisttime.data != null) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							mfriendslist.clear();
							number = 0;
							for (int i = 0; i < friendlisttime.data.size(); i++) {
								if (friendlisttime.data.get(i).status
										.equals("response_pending")) {
									mfriendslist.add(friendlisttime.data.get(i));
									number++;
								}
							}
							mlistview
									.setAdapter(new mlistviewAdapter(
											mfriendslist,
											mcontext));
							// The message is built from number, so with 2 pending entries it reads
							// with 2.
							notify.setText("有" + number + "位众说好友请求成为你的好友");
						}
					});

				}

			}

		});
		getdata_thread.start();

	}

	private void view_init() {
		mlistview = (ListView) findViewById(R.id.friendsrequest_listview);
		notify = (TextView) findViewById(R.id.friendsrequest_text);
		friendsrequese_back=(ImageView)findViewById(R.id.friendsrequese_back);
		back_text=(TextView)findViewById(R.id.friendsrequese_back_txt);
		RelativeLayout friendsrequest_relative=(RelativeLayout)findViewById(R.id.friendsrequest_relative);
		friendsrequest_relative.setOnClickListener(new OnClickListener() {
			
			public void onClick(View arg0) {
				finish();
			}
		});
	
		mlistview.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Opening the detail screen needs a connection; the tapped entry is passed as a
				// Serializable under "user".
				if (ConnectionDetector.isConnectingToInternet(friendsrequest_Activity.this)) {
				Intent intent=new Intent(friendsrequest_Activity.this,proposerinformation_Activity.class);
				Bundle bundle=new Bundle();
				bundle.putSerializable("user",  mfriendslist.get(position));
				intent.putExtras(bundle);
				startActivity(intent);}
				else {
					if(first){
					Toast.makeText(friendsrequest_Activity.this, "当前网络不可用，请检查您的网络设置", Toast.LENGTH_SHORT).show();
					first=false;}
				}

			}
		});
		

	}

	/**
	 * Maps error types to messages for GlobalHandler.topHandler on the UI thread. Types 3 and 6
	 * send what=3 with only the application context. Types 4, 5, 7 and 8 send what=1 with an
	 * "ErrorMsg" string of Position plus GetResult, and type 4 also appends " no cache ". For
	 * example, type 5 with GetResult "x" gives "Get_Friend_List_time: x". Any other type sends
	 * nothing.
	 */
	public void sendErrorMsg(final int type, final String Position,
			final String GetResult) {
		runOnUiThread(new Runnable() {
			public void run() {
				// obtainMessage binds the message to topHandler, so sendToTarget delivers it
				// there.
				Message msg = GlobalHandler.topHandler.obtainMessage();

				switch (type) {
				case 3:

					msg.obj = getApplicationContext();
					msg.what = 3;
					msg.sendToTarget();

					break;
					
				case 4:
					msg.what = 1;
					msg.obj = getApplicationContext();
					Bundle bundle1 = new Bundle();
					bundle1.putString("ErrorMsg", Position + GetResult
							+ " no cache ");
					msg.setData(bundle1);
					msg.sendToTarget();
					break;
				case 5:

					msg.what = 1;
					msg.obj = getApplicationContext();
					Bundle bundle = new Bundle();
					bundle.putString("ErrorMsg", Position + GetResult);
					msg.setData(bundle);
					msg.sendToTarget();
					break;
				case 6:

					msg.obj = getApplicationContext();
					msg.what = 3;
					msg.sendToTarget();

					Log.e("无网络", "无缓存");

					break;
				case 7:

					msg.what = 1;
					msg.obj = getApplicationContext();
					Bundle bundle2 = new Bundle();
					bundle2.putString("ErrorMsg", Position + GetResult);
					msg.setData(bundle2);
					msg.sendToTarget();
					break;
				case 8:

					msg.what = 1;
					msg.obj = getApplicationContext();
					Bundle bundle3 = new Bundle();
					bundle3.putString("ErrorMsg", Position + GetResult);
					msg.setData(bundle3);
					msg.sendToTarget();
					break;

				}
			}
		});
	}

	/**
	 * Renders one row per request, with a name, a portrait and an accept button whose text follows
	 * the entry's status.
	 */
	private class mlistviewAdapter extends BaseAdapter {

		private Context mcontext;
		private LayoutInflater mInflater;
		private List<GetFriendsListTimejsonbean.FriendsListTime> mfriends = new ArrayList<GetFriendsListTimejsonbean.FriendsListTime>();

		public mlistviewAdapter(
				List<GetFriendsListTimejsonbean.FriendsListTime> friends,
				Context context) {

			this.mcontext = context;
			this.mInflater = LayoutInflater.from(mcontext);
			// The adapter keeps a reference to the given list, which is the activity's
			// mfriendslist, so status changes made through it show when a row is bound again.
			this.mfriends = friends;
		}

		public int getCount() {
			return mfriends.size();
		}

		public Object getItem(int position) {
			return mfriends.get(position);
		}

		public long getItemId(int position) {
			// Item ids are not used here, so every row reports 0.
			return 0;
		}

		@SuppressLint("NewApi")
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated only when no recycled view is offered; a recycled view brings
			// its cached child views in the tag.
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = mInflater.inflate(
						R.layout.friendsrequest_listview_item, null);
				holder.nickname_text = (TextView) convertView
						.findViewById(R.id.friendsrequest_listviewitem_name);
				holder.friendsphoto = (NetworkImageView) convertView
						.findViewById(R.id.friendsrequest_listviewitem_img);
				holder.request_btn = (Button) convertView
						.findViewById(R.id.friendsrequest_listviewitem_button);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();

			}
			holder.nickname_text.setText(mfriends.get(position).display_name);
			holder.friendsphoto.setImageUrl(mfriends.get(position).portrait,
					im);

			// Entries marked "accepted" show the accepted label, and every other status shows the
			// accept label.
			if (mfriends.get(position).status.equals("accepted")) {
				holder.request_btn.setText(R.string.accepted);

			} else {
				holder.request_btn.setText(R.string.accept);
			}
			// The holder is captured as final so the worker thread's UI callback can change this
			// row's button.
			final ViewHolder rowHolder = holder;
			// The listener is set again on every bind, so it always uses the position being bound
			// now.
			holder.request_btn.setOnClickListener(new OnClickListener() {

				public void onClick(View arg0) {
					if (ConnectionDetector.isConnectingToInternet(friendsrequest_Activity.this)) {

						// Only pending requests start an accept call, so a tap on an already
						// accepted row does nothing.
						if (mfriends.get(position).status
								.equals("response_pending")) {
							
							Thread accept_thread = new Thread(new Runnable() {
								

								public void run() {
									DiversityHttpHelper http = DiversityHttpHelper
											.getInstance(friendsrequest_Activity.this);
									Succeedjsonbean succeedjsonbean = http
											.AcceptFriendInvitation(
													uid,
													mfriends.get(position).uid,
													String.valueOf(System
															.currentTimeMillis() / 1000),
													token);
									

									// Code 0 means success. The flags make the phone list and
									// friends list reload on their next resume, and any other code
									// leaves the row unchanged.
									if (succeedjsonbean.code == 0) {
										refreshHelper.getInstance().phonelistisfresh = true;
										refreshHelper.getInstance().friendslistisfresh = true;
										// Marking the entry as accepted makes a later bind show
										// the accepted label and stops repeat accepts.
										mfriends.get(position).status = "accepted";
										runOnUiThread(new Runnable() {

											@Override
											public void run() {
												rowHolder.request_btn
														.setText(R.string.accepted);
											}
										});
										// The new friend's profile screen is built from this
										// entry's uid, portrait and display name, with null as the
										// first Person argument.
										Person person =new Person(null,mfriends.get(position).uid,mfriends.get(position).portrait,mfriends.get(position).display_name);
										Intent intent=new Intent(friendsrequest_Activity.this,friendsInfamation_Activity.class);
										Bundle bundle=new Bundle();
										bundle.putSerializable("user", person);
										intent.putExtras(bundle);
										startActivity(intent);
										// This screen closes after the profile screen is launched,
										// so going back skips the request list.
										finish();
										
									}
									

								}
							});
							accept_thread.start();
							
							
						}
					} 
					else {
						if (first) {
													Toast.makeText(friendsrequest_Activity.this,
								"当前网络不可用，请检查您的网络设置", Toast.LENGTH_SHORT)
								.show();
							first = false;
						}
					}

				}
			});

			return convertView;

		}

		/**
		 * Caches a row's three child views in its tag, so a recycled row skips the findViewById
		 * lookups.
		 */
		private class ViewHolder {

			TextView nickname_text;
			NetworkImageView friendsphoto;
			Button request_btn;

		}

	}
}
