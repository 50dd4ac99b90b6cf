/*
 * Signs a user in with a phone number and a six-digit SMS code. Text watchers on the two fields
 * set issendmsg and islogin, which decide whether the two buttons act. onClick then starts
 * SmsRunnable or LoginRunnable on a worker thread. LoginRunnable posts error codes to mHandler for
 * toasts and returns to the UI thread to open setName_activity when the returned nick is blank, or
 * MainActivity otherwise. A 60-second MyCount timer and the iscount flag allow one code request
 * per countdown.
 */
package com.peltenor.thinkalloy.ztalk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.peltenor.bean.Loginjsonbean;
import com.peltenor.camera_util.DisplayUtil;
import com.peltenor.helper.DiversityHttpHelper;
import com.peltenor.helper.UserUtils;
import com.peltenor.peltenor.thinkalloy.ztalk.R;

import java.io.File;

@SuppressLint("HandlerLeak")
public class Login_Activity extends Activity implements View.OnClickListener {
	/**
	 * Turns the numeric codes sent from onClick and from the worker thread into toasts on the main
	 * thread; a code with no case here is dropped without a message.
	 */
	Handler mHandler = new Handler() {



		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PHONE_NUM_ERROR:
				Toast.makeText(getApplicationContext(), "手机号码输入有误", Toast.LENGTH_SHORT).show();
				break;
			case WIFI_UNABLE:
				Toast.makeText(getApplicationContext(), "当前网络不可用，请检查你的网络设置", Toast.LENGTH_SHORT).show();
				break;
			case RETURN_NULL:
				Toast.makeText(getApplicationContext(), "当前网络不稳定，请检查你的网络设置", Toast.LENGTH_SHORT).show();
				break;
			case DATA_ANALYSIS_ERROR:
				Toast.makeText(getApplicationContext(), "服务返回数据解析出错", Toast.LENGTH_SHORT).show();
				break;
			case WRONG_SMS:
				Toast.makeText(getApplicationContext(), "验证码错误", Toast.LENGTH_SHORT).show();
				break;
			case TOO_MANY_RETRIES:
				Toast.makeText(getApplicationContext(), "验证码已经错误三次以上，请重新获取验证码", Toast.LENGTH_SHORT).show();
				break;
			case INVALID_PHONE_NUM:
				Toast.makeText(getApplicationContext(), "请输入有效手机号码", Toast.LENGTH_SHORT).show();
				break;
			case NO_SMS:
				Toast.makeText(getApplicationContext(), "请重新获取验证码", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};
	private String uid;
	private String token;
	/**
	 * These values are also the errortype values checked in LoginRunnable, so a server result of
	 * 12 reaches the WRONG_SMS case directly.
	 */
	private final int PHONE_NUM_ERROR = 0;
	private final int WIFI_UNABLE = 3;
	private final int RETURN_NULL = 7;
	private final int DATA_ANALYSIS_ERROR = 11;
	private final int WRONG_SMS = 12;
	private final int TOO_MANY_RETRIES = 13;
	private final int INVALID_PHONE_NUM = 15;
	private final int NO_SMS = 18;
	private TextView getmsg;
	private MyCount smsCountdown;
	/**
	 * SmsRunnable and LoginRunnable read the phone number from this field, which onClick sets
	 * before starting them.
	 */
	private String number = null;
	private EditText phone_number;
	private EditText login_layout_auto_code;
	private Button login_button;
	/**
	 * issendmsg means the phone field holds an accepted number, islogin means the code field holds
	 * six characters, and iscount means no countdown is running, so a new code may be requested.
	 */
	private boolean issendmsg = false;
	private boolean islogin = false;
	private boolean iscount = true;
	private String nick;
	private boolean canLogin = false;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.login_layout);
		
		
		// An extra returntologin set to true shows a long toast explaining why the user is here;
		// without the extra the screen opens with no message.
		boolean returnToLogin = this.getIntent().getBooleanExtra("returntologin", false);
		
		if(returnToLogin)
		{
			Toast.makeText(this.getApplicationContext(), "您的账号已在其他设备中登入", Toast.LENGTH_LONG).show();
		}

		WindowManager wmManager = (WindowManager) this.getSystemService(WINDOW_SERVICE);
		int fullWidth = wmManager.getDefaultDisplay().getWidth();
		Log.e("fullWidth==============", fullWidth + "");
		// 转成dp
		int WidthDp = DisplayUtil.px2dip(this, fullWidth);
		Log.e("fullWidth转DP==============", WidthDp + "");
		
		//创建个用于指定文件存放位置的目录
		String filepath = Environment.getExternalStorageDirectory() + "/diversity/";
		File file = new File(filepath);
		// mkdirs creates the whole directory path under external storage; its boolean result is
		// not checked.
		file.mkdirs();
		
		init();
	}


	public void init() {
		// 60000 ms in total with 1000 ms ticks, so the label counts down from 59s before onFinish
		// allows another request.
		smsCountdown = new MyCount(60000, 1000);
		login_button = (Button) findViewById(R.id.login_layout_button_login);
		phone_number = (EditText) findViewById(R.id.login_layout_usr_ssss);
		getmsg = (TextView) findViewById(R.id.getmsg);
		login_layout_auto_code = (EditText) findViewById(R.id.login_layout_auto_code);
		// The code field stays disabled until onClick sends a code request.
		login_layout_auto_code.setEnabled(false);
		getmsg = (TextView) findViewById(R.id.getmsg);
		login_button.setOnClickListener(this);
		getmsg.setOnClickListener(this);

		phone_number.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
				String str;
				// A number is accepted only at exactly 11 digits with prefix 13, 14, 15, 17 or 18.
				// For example, 13800000000 enables sending. An 11-digit number with another prefix
				// leaves the flags unchanged, and any other length resets the field, the button
				// and both flags.
				if (phone_number.getText().length() == 11) {

					str = phone_number.getText().toString().substring(0, 2);
					System.out.println(str);
					if ((str.equals("13") || str.equals("14")
							|| str.equals("15") || str.equals("17") || str
								.equals("18"))) {
						login_layout_auto_code.setBackgroundResource(R.drawable.lock);
						getmsg.setTextColor(Color.WHITE);
						issendmsg = true;
					}
				} else {
					login_layout_auto_code.setEnabled(false);
					login_layout_auto_code.setBackgroundResource(R.drawable.unlock);
					issendmsg = false;
					islogin = false;
					login_button.setBackgroundResource(R.drawable.un_login_btn_bck);
				}

			}
		});

		login_layout_auto_code.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
				// Exactly six characters arm the login button; any other length disarms it again.
				if (login_layout_auto_code.getText().length() == 6) {
					islogin = true;
					login_button.setBackgroundResource(R.drawable.login_btn_bck);
					login_button.setTextColor(Color.WHITE);
				}else
				{
					islogin = false;
					login_button.setBackgroundResource(R.drawable.un_login_btn_bck);
				}

			}
		});
	}

	public void onClick(View v) {
		number = phone_number.getText().toString();
		switch (v.getId()) {

		case R.id.getmsg:
			number = phone_number.getText().toString();
			
			String str = phone_number.getText().toString();
			// Text of two characters or fewer is used whole as the prefix, so substring never
			// throws; a one-digit entry simply fails the prefix test below.
			if (str.length() > 2) {
				str = str.substring(0, 2);
			}
			if (!(phone_number.getText().length() == 11)) {
				// 手机号码输入有误
				mHandler.sendEmptyMessage(PHONE_NUM_ERROR);

			}
			if (!(str.equals("13") || str.equals("14") || str.equals("15")
					|| str.equals("17") || str.equals("18"))) {
				// 请输入正确的手机号码
				Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
			}
			// The two checks above only warn. A request goes out only when the watcher has
			// accepted the number and no countdown is running, and clearing iscount blocks repeats
			// until MyCount finishes.
			if (issendmsg == true && iscount == true) {
				// 发送消息请求
				login_layout_auto_code.setEnabled(true);
				Thread t = new Thread(new SmsRunnable()); 
				t.start();
				smsCountdown.start();
				iscount = false;
				login_layout_auto_code.setEnabled(true);
			}
			break;
		case R.id.login_layout_button_login:
			if (!(phone_number.getText().length() == 11)) {

				// 手机号码输入有误
				mHandler.sendEmptyMessage(PHONE_NUM_ERROR);

			}
			// islogin alone decides whether login starts; the length check above only shows a
			// toast.
			if (islogin == true) {

				// LoginRunnable goes on to the next screen on the UI thread once canLogin and nick
				// are set.
				Thread t = new Thread(new LoginRunnable()); 
				t.start();
			
			} 
			break;

		default:
			break;
		}

	}

	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		/**
		 * Lifts the iscount block so that the next tap on getmsg can request a new code.
		 */
		public void onFinish() {
			iscount = true;
			getmsg.setText("再次发送");

		}

		public void onTick(long millisUntilFinished) {
			getmsg.setText((millisUntilFinished / 1000) + "s");
		}
	}

	private class SmsRunnable implements Runnable {


		public void run() {
			DiversityHttpHelper http = DiversityHttpHelper
					.getInstance(Login_Activity.this);
			http.SendLoginSms(number);
		}
	}

	private class LoginRunnable implements Runnable {
		
	

		public void run() {
			String sms = login_layout_auto_code.getText().toString();
			DiversityHttpHelper httphelper = DiversityHttpHelper
					.getInstance(Login_Activity.this);
			Loginjsonbean ljson = httphelper.Login_HttpGet(number, sms);
			
			// code and errortype are read separately: code 0 stores uid and token and sets
			// canLogin, while errortype chooses which toast, if any, is shown.
			int errcode = ljson.errortype;
			
			if (ljson.code == 0) {
				UserUtils.getInstance(getApplicationContext());
				uid = ljson.data.get_uid();
				token = ljson.data.get_token();
				nick = ljson.data.nick;
				
				UserUtils.SetUid(uid);
				UserUtils.SetToken(token);
				
				canLogin = true;

			}
			if (errcode == RETURN_NULL) {
				// 服务器没有返回数据
				mHandler.sendEmptyMessage(RETURN_NULL);
			} else if (errcode == DATA_ANALYSIS_ERROR) {
				// 数据解析出错
				mHandler.sendEmptyMessage(DATA_ANALYSIS_ERROR);
			} else if (errcode == WRONG_SMS) {
				// 验证码错误
				mHandler.sendEmptyMessage(WRONG_SMS);
			} else if (errcode == TOO_MANY_RETRIES) {
				// 验证码已经错误三次以上，请重新获取验证码
				mHandler.sendEmptyMessage(TOO_MANY_RETRIES);
			} else if (errcode == INVALID_PHONE_NUM) {
				// 请输入有效手机号码
				mHandler.sendEmptyMessage(INVALID_PHONE_NUM);
			} else if (errcode == NO_SMS) {
				// 请重新获取验证码
				mHandler.sendEmptyMessage(NO_SMS);
			}
			// Starting another activity has to happen on the main thread, so this posted block
			// reads canLogin and nick after this worker thread has written them above.
			runOnUiThread(new Runnable() {
				public void run() {
					Log.e("nick", nick+"");
					if(canLogin)
					{
						// A blank nick, such as one made only of spaces, sends the user to
						// setName_activity with fromLogin set to true; any other nick is saved and
						// MainActivity opens. In both cases finish removes the login screen.
						if(nick.trim().length()==0)
						{
							Intent intent = new Intent(Login_Activity.this,setName_activity.class);
							intent.putExtra("nick", nick);
							intent.putExtra("fromLogin", true);
							startActivity(intent);
							finish();
						}else{

							UserUtils.getInstance(Login_Activity.this);
							UserUtils.SetNick(nick);

							Intent intent = new Intent();
							intent.setClass(Login_Activity.this, MainActivity.class);
							startActivity(intent);
							finish();
						}
					}
				}
			});

		}
	}

}
