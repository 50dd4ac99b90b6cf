/*
 * Lets the user choose a nickname, saves it to the server, and only then stores it locally. init
 * reads the intent extras, wires the views and attaches the save handler. The save handler checks
 * the field, then a worker thread calls httppost. Only when httppost succeeds does the thread
 * write the nick through UserUtils and close the screen on the main thread. When the screen is
 * reached from login, the back controls are hidden and a successful save opens MainActivity before
 * closing.
 */
package com.peltenor.thinkalloy.ztalk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.peltenor.bean.Succeedjsonbean;
import com.peltenor.helper.DiversityHttpHelper;
import com.peltenor.helper.StringUtil;
import com.peltenor.helper.UserUtils;
import com.peltenor.helper.refreshHelper;
import com.peltenor.peltenor.thinkalloy.ztalk.R;

public class setName_activity extends Activity{
	private EditText nickname;
	private Button savebtn;
	private String uid;
	private String token;
	private ImageView backbtn;
	private RelativeLayout setname_relative;
	/**
	 * Either fromLogin or flag_fromLogin == 1 sends the user to MainActivity after saving. Only
	 * fromLogin hides the back controls, so welcome_Activity, which passes flag 1, still shows
	 * them.
	 */
	private boolean fromLogin = false;
	private int flag_fromLogin =0;
	private TextView backTextView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setname);
		init();		
	}
	private void init() {
		String _nick = getIntent().getStringExtra("nick");
		fromLogin = getIntent().getBooleanExtra("fromLogin", false);
		flag_fromLogin = getIntent().getIntExtra("flag", 0);
		UserUtils.getInstance(this.getApplicationContext());
		uid = UserUtils.GetUid();
		token = UserUtils.GetToken();
		savebtn = (Button) findViewById(R.id.setname_btn);
		nickname = (EditText) findViewById(R.id.setname_text);
		backbtn = (ImageView) findViewById(R.id.backsetnick);
		setname_relative = (RelativeLayout) this.findViewById(R.id.setname_relative);
		backTextView = (TextView) findViewById(R.id.backtext);
		if (fromLogin) {
			backbtn.setVisibility(View.GONE);
			backTextView.setVisibility(View.GONE);
			setname_relative.setVisibility(View.GONE);
		}else {
			backbtn.setVisibility(View.VISIBLE);
			backTextView.setVisibility(View.VISIBLE);
			setname_relative.setVisibility(View.VISIBLE);		
		}
		// The current nick is shown as a hint, not as text, so the field starts empty.
		nickname.setHint(_nick);
		// StringUtil is built around this field with 20, and its static getTextWatcher is read
		// only after that constructor has run.
		new StringUtil(nickname, 20, this);
		TextWatcher textWatcher = StringUtil.getTextWatcher();
		nickname.addTextChangedListener(textWatcher);
		
		setname_relative.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		backbtn.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		savebtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The current nick is only a hint, so an empty field would wipe it.
				if (nickname.getText().toString().trim().length()==0) {
					Toast.makeText(setName_activity.this, "内容不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				Thread t = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// The nick is stored locally only once the server has saved it.
							if (!httppost(nickname.getText().toString()+"")) return;
						} catch (Exception e) {
							e.printStackTrace();
							return;
						}
						
						// The local nick is written from the worker thread, after the server has
						// accepted it.
						UserUtils.getInstance(setName_activity.this);
						UserUtils.SetNick(nickname.getText().toString()+"");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// This runs on the main thread because it starts an activity and
								// finishes this one.
								if (flag_fromLogin==1||fromLogin) {
									Intent intent = new Intent();
									intent.setClass(setName_activity.this,MainActivity.class);	
									startActivity(intent);
								}
								finish();
							}
						});
					}
				});
				t.start();			
			}
		});
	}
	/**
	 * Sends {"nick": ...} with a timestamp in seconds. A code of 0 flags the profile screen for
	 * refresh and is returned as true.
	 */
	private boolean httppost(String nick_name){
		
		JsonObject body = new JsonObject();
		// Gson's JsonObject escapes the nick, so quotes or backslashes in it still produce valid
		// JSON.
		body.addProperty("nick", nick_name.toString());
		
		 
		DiversityHttpHelper diversityhttphelper = DiversityHttpHelper.getInstance(setName_activity.this);
		Succeedjsonbean succeedjsonbean = diversityhttphelper.PostModifyUserProfile(uid, body.toString(), String.valueOf(System.currentTimeMillis()/1000), token);
		
		if(succeedjsonbean.code==0){
			refreshHelper.getInstance().meisfresh = true;
		}
		return succeedjsonbean.code==0;
	}
}
