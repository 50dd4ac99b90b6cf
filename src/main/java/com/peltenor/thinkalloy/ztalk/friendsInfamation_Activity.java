/*
 * Shows one friend's profile. The Person passed under the "user" extra supplies the portrait and
 * uid, and a background fetch fills in the nickname and remark text. onCreate runs data_init
 * before view_init because the views use the friend and the image loader set up there. getData
 * then starts a ProfileFetcher thread, which posts its results back through runOnUiThread. Tapping
 * the remark row opens remark_Activity, and the home button opens PersonalStory_Activity for the
 * same friend.
 */
package com.peltenor.thinkalloy.ztalk;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.peltenor.bean.GetUserProfilejsonbean;
import com.peltenor.bean.Person;
import com.peltenor.bean.User;
import com.peltenor.helper.DiversityHttpHelper;
import com.peltenor.helper.LruImageCache;
import com.peltenor.helper.UserUtils;
import com.peltenor.helper.refreshHelper;
import com.peltenor.peltenor.thinkalloy.ztalk.R;

public class friendsInfamation_Activity extends BaseActivity {
	private TextView friendsinfamation_text;
	private Person friend;
	private Button homeBtn;
	private NetworkImageView mimg;
	private ImageLoader im;
	private RequestQueue mQueue;
	private ImageView friendsinfamation_back_btn;
	private TextView  freindsinfamtion_remark_txt;
	/**
	 * Set by ProfileFetcher from the fetched profile and passed on to remark_Activity; it stays
	 * null until a fetch succeeds.
	 */
	private String remark;

	@Override
	protected void onResume() {
		// The shared flag is cleared right after the refetch starts, so later resumes do nothing
		// until something sets it again.
		if (refreshHelper.getInstance().friendsInfamationisfresh) {
			getData();
			refreshHelper.getInstance().friendsInfamationisfresh = false;
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The queue created in data_init serves the NetworkImageView portrait; stopping it halts
		// pending image requests.
		mQueue.stop();
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friendsinfamation_activity);
		data_init();
		view_init();
		getData();

	}

	private void data_init() {
		// The launching Intent must carry a Person under "user", because the views, listeners and
		// fetch all read its uid, portrait or display_name.
		friend = (Person) getIntent().getSerializableExtra("user");
		mQueue = Volley.newRequestQueue(this);
		// The image cache comes from LruImageCache.getInstance, so each new request queue reuses
		// it.
		im = new ImageLoader(mQueue, LruImageCache.getInstance(this));

	}

	private void view_init() {
		friendsinfamation_text = (TextView) findViewById(R.id.friendsinfamation_text);
		TextView back_txt=(TextView)findViewById(R.id.back_txt);
		RelativeLayout remark_relativie=(RelativeLayout)findViewById(R.id.remark_relativie);
		freindsinfamtion_remark_txt=(TextView)findViewById(R.id.freindsinfamtion_remark_txt);
		remark_relativie.setOnClickListener(new OnClickListener() {
			
			public void onClick(View arg0) {
				Intent intent=new Intent(friendsInfamation_Activity.this,remark_Activity.class);
				intent.putExtra("friend", friend.uid);
				intent.putExtra("remark", remark);
				startActivity(intent);
			}
		});
		back_txt.setOnClickListener(new OnClickListener() {
			
			public void onClick(View arg0) {
				finish();
				
			}
		});
		friendsinfamation_back_btn = (ImageView) findViewById(R.id.friendsinfamation_back_btn);
		homeBtn = (Button) findViewById(R.id.intostorylist);
		homeBtn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				String display_name = friend.display_name;
				// A trailing bracketed part is cut off at the first "(", so "Ann(Bob)" becomes
				// "Ann". A name with no "(" stays whole.
				if (display_name.endsWith(")") && display_name.contains("(")) {

					display_name = display_name.substring(0,
							display_name.indexOf("("));
				}
				// Only the uid, portrait and trimmed name are carried over; the other User fields
				// get empty strings and zeros.
				User user = new User(friend.uid, "", friend.portrait,
						display_name, 0, 0, "", "");
				Intent intent = new Intent(friendsInfamation_Activity.this,
						PersonalStory_Activity.class);
				Bundle mbundle = new Bundle();
				mbundle.putSerializable("user", user);
				intent.putExtras(mbundle);
				friendsInfamation_Activity.this.startActivity(intent);

			}
		});
		friendsinfamation_back_btn.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				finish();
			}
		});
		mimg = (NetworkImageView) findViewById(R.id.friendsinfamation_img);
		mimg.setImageUrl(friend.portrait, im);

	}

	private void getData() {

		// The returned instance is discarded; the call is made before the static GetUid and
		// GetToken reads.
		UserUtils.getInstance(this);
		String uid = UserUtils.GetUid();
		String token = UserUtils.GetToken();
		String friends_uid = friend.uid;
		//获取Profile
		Thread t = new Thread(new ProfileFetcher(uid, token, friends_uid));
		t.start();
	}

	/**
	 * Carries the ids captured on the UI thread into the worker thread that calls the profile
	 * service.
	 */
	private class ProfileFetcher implements Runnable {
		private String uid;
		private String token;
		private String friends_uid;

		private ProfileFetcher(String uid, String token, String friends_uid) {
			this.uid = uid;
			this.token = token;
			this.friends_uid = friends_uid;

		}

		@Override
		public void run() {
			// Any exception, such as a failed request or a missing data block, ends the run and
			// leaves the views unchanged.
			try {
				DiversityHttpHelper http = DiversityHttpHelper
						.getInstance(friendsInfamation_Activity.this);
				GetUserProfilejsonbean data = http.GetUserProfile_HttpGet(uid,
						friends_uid, String.valueOf(System.currentTimeMillis()/1000), token);
			 remark=data.data.remark;
			final 	String nick=data.data.nick;
			// Views are written only on the UI thread, so the results are posted there.
			friendsInfamation_Activity.this.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					freindsinfamtion_remark_txt.setText(remark);
					friendsinfamation_text.setText(nick);
				}
			});
				

			} catch (Exception e) {
			}
		}

	}

}
