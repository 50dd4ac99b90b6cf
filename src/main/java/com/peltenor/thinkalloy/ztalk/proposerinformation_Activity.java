/*
 * Shows a friend request from the user passed in the "user" extra and lets the current user accept
 * it. data_init reads the local uid and token and sets up Volley, then view_init fills in the
 * nickname and request message. view_init also starts a background profile fetch for the
 * requester's portrait and wires the accept button. Accepting works only while the request status
 * is "response_pending". On success it marks friend-related screens for refresh, opens
 * friendsInfamation_Activity with a Person built from the request, and closes this screen. Failure
 * codes reach the handler, which shows toasts on the main thread.
 */
package com.peltenor.thinkalloy.ztalk;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.peltenor.bean.GetFriendsListTimejsonbean;
import com.peltenor.bean.GetUserProfilejsonbean;
import com.peltenor.bean.Person;
import com.peltenor.bean.Succeedjsonbean;
import com.peltenor.helper.DiversityHttpHelper;
import com.peltenor.helper.LruImageCache;
import com.peltenor.helper.UserUtils;
import com.peltenor.helper.refreshHelper;
import com.peltenor.peltenor.thinkalloy.ztalk.R;

public class proposerinformation_Activity extends BaseActivity
{
	private TextView proposerinformation_requestioncontent;
	private Button proposerinformation_accessbtn;
	private ImageView proposerinformation_back_btn;
	private NetworkImageView mimg;
	private RequestQueue mQueue;
	private ImageLoader im;
	/**
	 * Written by the profile-fetch thread and read later by the accept thread, which checks it and
	 * its data for null first.
	 */
	private GetUserProfilejsonbean getuserprofilejsonbean;
	private GetFriendsListTimejsonbean.FriendsListTime user;
	private String uid;
	private String token;
	private TextView information_nickname;

	/**
	 * Created in a field initializer, so it is bound to the main looper. Worker threads send it
	 * code 3 for the network-unavailable toast and any other code for the generic failure toast.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 3:
					Toast.makeText(getApplicationContext(), "当前网络不可用，请检查您的网络", Toast.LENGTH_SHORT).show();
					break;
				default:
					Toast.makeText(getApplicationContext(), "接受好友请求失败，请稍后再试", Toast.LENGTH_SHORT).show();
			}

		}
	};
	
	@Override
	protected void onDestroy() {
		mQueue.stop();
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.proposerinformation_activity);
		data_init();
		view_init();
	}

	private void data_init()
	{
		UserUtils.getInstance(this);
		// UserUtils.getInstance is called first; uid and token are captured once here and reused
		// by both network threads.
		uid = UserUtils.GetUid();
		token = UserUtils.GetToken();
		user = (GetFriendsListTimejsonbean.FriendsListTime) getIntent().getSerializableExtra("user");
		mQueue = Volley.newRequestQueue(this);
		im = new ImageLoader(mQueue, LruImageCache.getInstance(this));
	}

	private void view_init()
	{
		information_nickname = (TextView) findViewById(R.id.information_nickname);
		information_nickname.setText(user.display_name);
		proposerinformation_requestioncontent = (TextView) findViewById(R.id.proposerinformation_requestioncontent);
		// A message that is empty or only whitespace is replaced by a default greeting built from
		// the requester's display name.
		if (user.msg.trim().length() == 0)
			proposerinformation_requestioncontent.setText("我是"+user.display_name+"，希望能成为你的好友");
		else
			proposerinformation_requestioncontent.setText(user.msg);
		proposerinformation_accessbtn = (Button) findViewById(R.id.proposerinformation_acceptbtn);
		mimg = (NetworkImageView) findViewById(R.id.proposerinformation_phtoto);
		TextView proposerinformation_back_txt = (TextView) findViewById(R.id.proposerinformation_back_txt);
		proposerinformation_back_txt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		proposerinformation_back_btn = (ImageView) findViewById(R.id.proposerinformation_back_btn);
		proposerinformation_back_btn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		
		// Only the label changes for an accepted request; the click handler below also ignores it
		// because it acts only on "response_pending".
		if(user.status.equals("accepted"))
		{
			proposerinformation_accessbtn.setText("已经通过验证");
		}

		// The profile request runs off the main thread with the current time in seconds. Only
		// errortype 0 sets the portrait, and that is posted to the UI thread because views may be
		// touched only there.
		Thread t = new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				DiversityHttpHelper httper = DiversityHttpHelper.getInstance(proposerinformation_Activity.this);
				getuserprofilejsonbean = httper.GetUserProfile_HttpGet(uid, user.uid, String.valueOf(System.currentTimeMillis() / 1000), token);
				int errcode = getuserprofilejsonbean.errortype;
				if (errcode == 0)
				{
					runOnUiThread(new Runnable()
					{

						@Override
						public void run()
						{
							mimg.setImageUrl(getuserprofilejsonbean.data.portrait, im);
						}
					});
				}
			}
		});// 从网络中获取的信息
		t.start();
		proposerinformation_accessbtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				// For any other status the click does nothing.
				if (user.status.equals("response_pending"))
				{
					Thread accept_thread = new Thread(new Runnable()
					{

						@Override
						public void run()
						{
							DiversityHttpHelper http = DiversityHttpHelper.getInstance(proposerinformation_Activity.this);
							Succeedjsonbean succeedjsonbean = http.AcceptFriendInvitation(uid, user.uid, String.valueOf(System.currentTimeMillis() / 1000), token);
							int errcode = succeedjsonbean.errortype;
							if (errcode == 0)
							{
								// These shared flags tell the phone-list, friends-list and
								// friend-request screens to reload after this acceptance.
								refreshHelper.getInstance().phonelistisfresh = true;
								refreshHelper.getInstance().friendslistisfresh = true;
								refreshHelper.getInstance().friendsrequestisfresh = true;
								// Only the button text is posted to the UI thread. Building the
								// Person, startActivity and finish run on the worker thread.
								runOnUiThread(new Runnable()
								{

									@Override
									public void run()
									{
										proposerinformation_accessbtn.setText("已经通过验证");
									}
								});
								// Uses the portrait from the profile fetch above when that fetch
								// has completed with data, else the request's own portrait.
								Person person = new Person(null, user.uid, getuserprofilejsonbean != null && getuserprofilejsonbean.data != null ? getuserprofilejsonbean.data.portrait : user.portrait, user.display_name);
								Intent intent = new Intent(proposerinformation_Activity.this, friendsInfamation_Activity.class);
								Bundle bundle = new Bundle();
								bundle.putSerializable("user", person);
								intent.putExtras(bundle);
								startActivity(intent);
								finish();
							}
							else if (errcode == 3)
							{
								// Code 3 selects the network-unavailable toast; 77 falls to the
								// handler's default case.
								handler.sendEmptyMessage(3);
							}
							else
							{
								handler.sendEmptyMessage(77);
							}

						}
					});
					accept_thread.start();
				}

			}
		});
	}
}
