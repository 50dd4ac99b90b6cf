/*
 * Lets the user set a remark (alias) for the friend whose uid arrives in the "friend" extra, and
 * sends it to the server. getPhoneNumber first fills mPhoneList from the device contacts. init
 * then wires the views, attaches a StringUtil text watcher created with a limit of 20, and starts
 * a background profile fetch. If the friend's profile phone matches a contact, the screen offers
 * that contact name as the remark. Saving sends a JSON body {"remark": ...} through
 * UpdateFriendInfo on a SaveRemarkTask thread. Success sets refresh flags and finishes the
 * activity; failure codes reach the handler's toasts.
 */
package com.peltenor.thinkalloy.ztalk;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.peltenor.bean.GetUserProfilejsonbean;
import com.peltenor.bean.Succeedjsonbean;
import com.peltenor.helper.DiversityHttpHelper;
import com.peltenor.helper.StringUtil;
import com.peltenor.helper.UserUtils;
import com.peltenor.helper.refreshHelper;
import com.peltenor.peltenor.thinkalloy.ztalk.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class remark_Activity extends BaseActivity implements View.OnClickListener
{
	private TextView remark_setting;
	private EditText remark_edittext;
	private TextView remark_txt;
	private String phone = null;
	/**
	 * Maps a contact phone number, with spaces removed, to its display name. A number stored under
	 * several contacts keeps the name of the last cursor row.
	 */
	private HashMap<String, String> mPhoneList = new HashMap<String, String>();
	/**
	 * Set on the worker thread only when the profile phone matches a contact; setRemark copies it
	 * into the field.
	 */
	private String userName = null;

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
					Toast.makeText(getApplicationContext(), "备注失败，请稍后再试", Toast.LENGTH_SHORT).show();
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remark_activity);
		// Must run before init, because GetPhoneListName looks up the friend's phone in
		// mPhoneList.
		getPhoneNumber();
		init();
	}

	/**
	 * 数据初始化
	 */
	private void init()
	{
		String remark = getIntent().getStringExtra("remark");

		remark_edittext = (EditText) findViewById(R.id.remark_edittext);
		RelativeLayout back_relativelayout = (RelativeLayout) findViewById(R.id.back_relativelayout);
		TextView remark_send = (TextView) findViewById(R.id.remark_send);

		remark_txt = (TextView) findViewById(R.id.remark_txt);
		remark_setting = (TextView) findViewById(R.id.remark_setting);

		// The current remark is shown as a hint, not as text, so the field starts empty and saving
		// without typing hits the empty-remark toast.
		if (remark != null)
		{
			remark_edittext.setHint(remark + "");
		}

		// The instance only passes in the field, the limit 20 and the context; the static
		// getTextWatcher is called after this constructor, and the order is kept.
		new StringUtil(remark_edittext, 20, remark_Activity.this);
		TextWatcher textWatcher = StringUtil.getTextWatcher();
		remark_edittext.addTextChangedListener(textWatcher);

		back_relativelayout.setOnClickListener(this);
		remark_send.setOnClickListener(this);
		remark_setting.setOnClickListener(this);
		GetPhoneListName();
	}

	@Override
	public void onClick(View v)
	{

		switch (v.getId())
		{
			case R.id.back_relativelayout:
				finish();
				break;
			case R.id.remark_send:
				SaveRemark();
				break;
			case R.id.remark_setting:
				setRemark();
				break;
			default:
				break;
		}
	}

	private void setRemark()
	{
		// userName is non-null only after a contact match, which is also the only case in which
		// remark_setting is made visible.
		remark_edittext.setText(userName);
	}

	private void GetPhoneListName()
	{

		UserUtils.getInstance(this);
		final String friends_uid = getIntent().getStringExtra("friend");
		final String uid = UserUtils.GetUid();
		final String token = UserUtils.GetToken();
		Thread t = new Thread(new Runnable()
		{
			
			@Override
			public void run() {
				// Any exception in the fetch or lookup, such as a profile without data, is
				// swallowed, so the contact prompt simply stays hidden.
				try
				{
					DiversityHttpHelper http = DiversityHttpHelper.getInstance(remark_Activity.this);
					GetUserProfilejsonbean data=http.GetUserProfile_HttpGet(uid, friends_uid, String.valueOf(System.currentTimeMillis() / 1000), token);
					phone=data.data.phone;
					// The profile phone must equal a stored key exactly. Keys have spaces removed,
					// but the profile value is used as given.
					userName = mPhoneList.get(phone);
					if(userName!=null)
					{
						Log.e("userName", userName);
						runOnUiThread(new Runnable()
						{
							
							@Override
							public void run()
							{
								// 看看手机通讯录有没有
								remark_setting.setVisibility(View.VISIBLE);
								String str = "将手机通讯录\"" + userName + "\"设置为备注";
								SpannableString builder = new SpannableString(str);
								ForegroundColorSpan blueSpan = new ForegroundColorSpan(Color.rgb(78, 126, 228));
								// The prefix "将手机通讯录\"" is 7 characters, so the span covers just
								// the name. For a 3-character name the blue range is 7 to 10, and
								// the closing quote and suffix stay uncoloured.
								builder.setSpan(blueSpan, 7, userName.length() + 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
								remark_txt.setText(builder);
							}
						});
					}
					
				}
				catch(Exception e)
				{
					
				}
				
			}
		});
		t.start();		
	}

	private void SaveRemark()
	{
		UserUtils.getInstance(this);
		String uid = UserUtils.GetUid();
		String token = UserUtils.GetToken();
		String friends_uid = getIntent().getStringExtra("friend");
		String remark = remark_edittext.getText().toString();
		JSONObject body = new JSONObject();
		// Only a zero-length remark is rejected here; whitespace-only text is sent as typed.
		if (remark.isEmpty())
		{
			Toast.makeText(this, "备注姓名不能为空", Toast.LENGTH_SHORT).show();
		}
		else
		{

			try
			{
				body.put("remark", remark);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}

			// uid, friend uid, body and token are read on the UI thread and passed to the task, so
			// the worker never touches views or the intent.
			Thread t = new Thread(new SaveRemarkTask(uid, friends_uid, body.toString(), token));
			t.start();
		}
	}

	private class SaveRemarkTask implements Runnable
	{

		private String uid;

		private String friends_uid;

		private String token;

		private String body;

		public SaveRemarkTask(String uid, String friends_uid, String body, String token)
		{
			this.uid = uid;
			this.friends_uid = friends_uid;
			this.token = token;
			this.body = body;
		}

		@Override
		public void run()
		{
			DiversityHttpHelper http = DiversityHttpHelper.getInstance(remark_Activity.this);
			// The timestamp is the current time in seconds, as in the profile request.
			Succeedjsonbean data = http.UpdateFriendInfo(uid, friends_uid, body, String.valueOf(System.currentTimeMillis() / 1000), token);
			int errcode = data.errortype;
			if (errcode == 0)
			{
				// Marks the friends list and the friend-info screen for reload before this
				// activity finishes from the worker thread.
				refreshHelper.getInstance().friendslistisfresh=true;
				refreshHelper.getInstance().friendsInfamationisfresh=true;
				finish();
			}
			else if (errcode == 3)
			{
				// 3 maps to the network-unavailable toast; 77 falls to the handler's default
				// remark-failed toast.
				handler.sendEmptyMessage(3);
			}
			else
			{
				handler.sendEmptyMessage(77);
			}
		}

	}

	@SuppressLint("NewApi")
	private void getPhoneNumber()
	{
		ContentResolver resolver = getContentResolver();
		// 查询联系人数据
		String[] projection = new String[]
		{ Phone.DISPLAY_NAME, Phone.SORT_KEY_ALTERNATIVE, Phone.CONTACT_ID, Phone.NUMBER };
		// Uses the six-argument ContentResolver.query overload with no selection, no sort order
		// and a null cancellation signal. Of the four projected columns, only the number and the
		// display name are read.
		Cursor phoneCursor = resolver.query(Phone.CONTENT_URI, projection, null, null, null, null);
		if (phoneCursor != null)
		{
			while (phoneCursor.moveToNext())
			{
				int phoneNumberIndex = phoneCursor.getColumnIndex(Phone.NUMBER);
				// Spaces are stripped so that a number formatted with spaces is stored under one
				// key. Numbers that are empty after stripping are skipped.
				String phoneNumber = phoneCursor.getString(phoneNumberIndex).replace(" ", "");
				if (!TextUtils.isEmpty(phoneNumber))
				{
					int contactNameIndex = phoneCursor.getColumnIndex(Phone.DISPLAY_NAME);
					String contactName = phoneCursor.getString(contactNameIndex);
					mPhoneList.put(phoneNumber, contactName);
					Log.e("sssss", contactName + "    " + phoneNumber);
				}
			}

			// The cursor is closed after the full pass; when query returns null, mPhoneList stays
			// empty.
			phoneCursor.close();
		}
	}
}
