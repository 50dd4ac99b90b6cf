/*
 * Shows another user's nick and portrait and sends them a friend request with an optional message.
 * onCreate runs view_init, then data_init, then listen_init. view_init must run first because it
 * builds the Volley queue and ImageLoader that the profile callback uses. data_init sets uid,
 * token and friend, which the send button reads later. Both network calls run on plain threads:
 * the profile result reaches the views through runOnUiThread, profile errors go to
 * GlobalHandler.topHandler through sendErrorMsg, and failed sends reach the local handler for a
 * toast.
 */
package com.peltenor.thinkalloy.ztalk;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.peltenor.bean.GetUserProfilejsonbean;
import com.peltenor.bean.Succeedjsonbean;
import com.peltenor.helper.ConnectionDetector;
import com.peltenor.helper.DiversityHttpHelper;
import com.peltenor.helper.GlobalHandler;
import com.peltenor.helper.LruImageCache;
import com.peltenor.helper.UserUtils;
import com.peltenor.helper.refreshHelper;
import com.peltenor.peltenor.thinkalloy.ztalk.R;

import org.json.JSONException;
import org.json.JSONObject;

public class sendfriendinvitation_Activity extends BaseActivity{
	private ImageView sendfriendinvitation_back_btn;
	private NetworkImageView mimg;
	private TextView mtext;
	private RequestQueue mQueue;
	private ImageLoader im;
	private String uid;
	/**
	 * uid and token belong to the signed-in user and are sent with both requests; friend is the
	 * target user, taken from the intent extra "uid".
	 */
	private String token;
	private GetUserProfilejsonbean getuserprofilejsonbean;
	private Button mbutton;
	private EditText medittext;
	private String friend;
	private TextView back_txt;
	@Override
	protected void onDestroy() {
		// mQueue is created in view_init, which onCreate calls before anything else, so it is set
		// by the time the screen is destroyed.
		mQueue.stop();
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sendfriendinvitation_acitiviy);
		view_init();
		data_init();
		listen_init();
	}
	private void view_init(){
		
		mimg = (NetworkImageView) this.findViewById(R.id.sendfriendvitation_img);
		mtext = (TextView) this.findViewById(R.id.sendfriendvitation_name);
		sendfriendinvitation_back_btn = (ImageView) findViewById(R.id.sendfriendinvitation_back_btn);
		sendfriendinvitation_back_btn.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
				finish();
				}
		});
		
		mQueue = Volley.newRequestQueue(this);
		// The loader shares the request queue and the process-wide LruImageCache, and mimg uses it
		// when the portrait URL arrives.
		im = new ImageLoader(mQueue, LruImageCache.getInstance(this));
	}
	private void data_init() {
		UserUtils.getInstance(this.getApplicationContext());
		uid = UserUtils.GetUid();
		token = UserUtils.GetToken();
		friend = getIntent().getStringExtra("uid");
		Thread getuser_Thread = new Thread(new Runnable() {
			@Override
			public void run() {
				DiversityHttpHelper httper = DiversityHttpHelper.getInstance(sendfriendinvitation_Activity.this);
				// The timestamp is in whole seconds, e.g. 1700000000123 ms becomes "1700000000".
				getuserprofilejsonbean = httper.GetUserProfile_HttpGet(uid, friend, String.valueOf( System.currentTimeMillis() / 1000), token);
				int errcode = getuserprofilejsonbean.errortype;
				if (errcode != 0) {
					sendErrorMsg(getuserprofilejsonbean.errortype, "Get_User_Profile: ", getuserprofilejsonbean.errormsg);
				}
					
				// Codes 4, 6 and 8 close the screen after the error has been reported. Any other
				// nonzero code leaves the screen open with the name and portrait never filled in.
				if (errcode == 4 ||	errcode == 6|| errcode ==8) {
					Thread.currentThread().interrupt();
					finish();
				}
				if (errcode == 0) {
				// Views may only be touched on the main thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mtext.setText(getuserprofilejsonbean.data.nick);
						mimg.setImageUrl(getuserprofilejsonbean.data.portrait, im);
						}
					});
				}	
			}
		});
		getuser_Thread.start();
	}
	private void listen_init() {
		
		UserUtils.getInstance(this);
		medittext = (EditText) findViewById(R.id.sendsfriendinvation_edit);
		// The hint is built from the signed-in user's own nick. It is only a hint, so an untouched
		// field sends an empty msg, not this text.
		medittext.setHint("我是"+UserUtils.GetNick()+"，希望能成为你的好友");
		mbutton = (Button) findViewById(R.id.sendfriendinvation_btn);
		back_txt = (TextView) findViewById(R.id.sendfriendinvitation_back_txt);
		back_txt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mbutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// The connectivity check only decides whether the "sending" toast appears; the
				// request thread starts either way.
				if (ConnectionDetector.isConnectingToInternet(sendfriendinvitation_Activity.this)) {
					Toast.makeText(getApplicationContext(), "正在发送好友添加信息...",
							Toast.LENGTH_SHORT).show();
				}
				Thread submit_Thread = new Thread(new Runnable() {					
					@Override
					public void run() {

						JSONObject body = new JSONObject();
						try {
							// The body is {"msg": text}. If put fails, the body stays {} and the
							// request is still sent.
							body.put("msg", medittext.getText()
										.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						} 
						
						DiversityHttpHelper httper = DiversityHttpHelper.getInstance(sendfriendinvitation_Activity.this);
						Succeedjsonbean succeedjosnbean = httper.SendFriendInvitation(uid, friend, body.toString(), String.valueOf( System.currentTimeMillis() / 1000), token);
						
						int errcode = succeedjosnbean.errortype;
						// On success the phone list is flagged for refresh and the screen closes.
						// Code 3 shows the network-unavailable toast, and every other code (sent
						// as 77) falls to the handler's default failure toast.
						if(errcode==0){
							refreshHelper.getInstance().phonelistisfresh = true;
							
							finish();
						}else if (errcode==3) {
							handler.sendEmptyMessage(3);
						}else {
							handler.sendEmptyMessage(77);
						}
					
					}
				});

				submit_Thread.start();
			}
		});
	}
	/**
	 * sendErrorMsg maps a profile error code to a message on GlobalHandler.topHandler, with this
	 * activity as obj. Codes 3 and 6 become what=3 with no text. Codes 4, 5, 7 and 8 become what=1
	 * with "ErrorMsg" set to Position plus GetResult, and code 4 adds " no cache ". Any other code
	 * sends nothing. The message is built on the main thread through runOnUiThread.
	 */
	private void sendErrorMsg(final int type, final String Position, final String GetResult) {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				Message msg = GlobalHandler.topHandler.obtainMessage();
				switch (type) {
				case 3:

					msg.obj = sendfriendinvitation_Activity.this;
					msg.what = 3;
					msg.sendToTarget();
					
					break;

				case 4: 
					msg.what = 1;
					msg.obj = sendfriendinvitation_Activity.this;
					Bundle bundle1 = new Bundle();
					bundle1.putString("ErrorMsg", Position + GetResult+" no cache ");
					msg.setData(bundle1);
					msg.sendToTarget();
					break;

				case 5: 
					msg.what = 1;
					msg.obj = sendfriendinvitation_Activity.this;
					Bundle bundle = new Bundle();
					bundle.putString("ErrorMsg", Position + GetResult);

					msg.setData(bundle);
					msg.sendToTarget();
					break;
				case 6: 
					
					msg.obj = sendfriendinvitation_Activity.this;
					msg.what = 3;
					msg.sendToTarget();
					Log.e("无网络", "无缓存");
					break;

				case 7: 
					msg.what = 1;
					msg.obj = sendfriendinvitation_Activity.this;
					Bundle bundle2 = new Bundle();
					bundle2.putString("ErrorMsg", Position + GetResult);

					msg.setData(bundle2);
					msg.sendToTarget();
					break;

				case 8:

					msg.what = 1;
					msg.obj = sendfriendinvitation_Activity.this;
					Bundle bundle3 = new Bundle();
					bundle3.putString("ErrorMsg", Position + GetResult);

					msg.setData(bundle3);
					msg.sendToTarget();
					break;
				default:
					break;
				}
			}
		});
	}
/**
 * The handler is created with the activity on the main thread, so its toasts run on the main
 * looper even though the submit thread posts to it.
 */
private Handler handler = new Handler(){
	public void handleMessage(android.os.Message msg) {
		switch (msg.what) {
		case 3:
			Toast.makeText(getApplicationContext(), "当前网络不可用，请检查您的网络", Toast.LENGTH_SHORT).show();
			break;

		default:
			Toast.makeText(getApplicationContext(), "发送邀请失败，请稍后重试", Toast.LENGTH_SHORT).show();
			break;
		}
	};
};
}
