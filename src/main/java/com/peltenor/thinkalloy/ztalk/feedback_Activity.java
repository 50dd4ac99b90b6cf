/*
 * Collects a required feedback message and an optional contact field, then sends them to the
 * server on a background thread. The outcome is reported back on the UI thread with a toast. A
 * click on the send view checks that the message is not empty. send_feedback then reads the uid
 * and token from UserUtils, builds a JSON body and hands it to a FeedbackRunnable. On success the
 * screen closes; on any failure it stays open so the text can be sent again.
 */
package com.peltenor.thinkalloy.ztalk;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.peltenor.bean.Succeedjsonbean;
import com.peltenor.helper.DiversityHttpHelper;
import com.peltenor.helper.UserUtils;
import com.peltenor.peltenor.thinkalloy.ztalk.R;

import org.json.JSONException;
import org.json.JSONObject;

public class feedback_Activity extends BaseActivity implements View.OnClickListener {
	/**
	 * feed_Edittext holds the required message; feedback_email_txt is optional and is sent under
	 * either the "email" or the "phone" key.
	 */
	private EditText feed_Edittext,feedback_email_txt;

	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_activity);
		init();
	}
	private void init(){
		feed_Edittext  = (EditText)findViewById(R.id.feedback_edittext);
		feedback_email_txt = (EditText)findViewById(R.id.feedback_email_txt);
		TextView feed_sends = (TextView)findViewById(R.id.feedback_send);
		RelativeLayout feed_back = (RelativeLayout)findViewById(R.id.back_relativelayout);
		feed_back.setOnClickListener(this);
		feed_sends.setOnClickListener(this);
	}
	@Override
	public void onClick(View view) {
	    switch (view.getId()) {
		case R.id.back_relativelayout:
			finish();
			break;
		case R.id.feedback_send:
		   // Only an empty string is rejected, so a message of only spaces passes and is sent.
		   if(feed_Edittext.getText().toString().isEmpty()){
			   Toast.makeText(feedback_Activity.this,"意见反馈不能为空", Toast.LENGTH_SHORT).show();
		   }else{
			   send_feedback();
		   }
			break;

		default:
			break;
		}
	}
	
	private void send_feedback() {
		// UserUtils is given this activity before its static getters are read.
		UserUtils.getInstance(feedback_Activity.this);
		String uid = UserUtils.GetUid();
		String token = UserUtils.GetToken();
		JSONObject body = new JSONObject();
		try {
			if(!feedback_email_txt.getText().toString().isEmpty()){
				// Text with an '@' anywhere goes under "email"; anything else, for example
				// "13800000000", goes under "phone". An empty field adds neither key.
				if(feedback_email_txt.getText().toString().contains("@")){
					body.put("email", feedback_email_txt.getText().toString());
				}else{
					body.put("phone", feedback_email_txt.getText().toString());
				}
			}
			body.put("msg", feed_Edittext.getText().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The body is turned into a string here, so edits made to the fields after the tap do not
		// change what is sent.
		Thread t = new Thread(
				new feedback_Activity.FeedbackRunnable(uid, token, body
						.toString()));
		t.start();
	}

	private class FeedbackRunnable implements Runnable {
		private String uid;
		private String token;
		private String body;

		public FeedbackRunnable(String uid, String token, String body) {
			this.uid = uid;
			this.token = token;
			this.body = body;
		}

		@Override
		public void run() {
			// Any exception here, including a null result, shows the network-failure toast, and
			// the screen stays open.
			try {

				DiversityHttpHelper http = DiversityHttpHelper
						.getInstance(feedback_Activity.this);
				final Succeedjsonbean data = http.AddFeedback(uid, body,
						String.valueOf(System.currentTimeMillis() / 1000), token);
				// Only code 0 counts as success; any other code shows the same toast as a network
				// failure.
				if (data.code == 0) {
					Log.e("------------", "code == 0");
					runOnUiThread(new Runnable() {
	
						@Override
						public void run() {
							Toast.makeText(feedback_Activity.this, "您的的意见已经成功提交", Toast.LENGTH_SHORT).show();
							feedback_Activity.this.finish();
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(feedback_Activity.this, "发送反馈意见失败，请检查当前网络是否连接", Toast.LENGTH_SHORT).show();
						}
					});
				}
			} catch (Exception e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(feedback_Activity.this, "发送反馈意见失败，请检查当前网络是否连接", Toast.LENGTH_SHORT).show();
					}
				});
			}
		}

	}
}
