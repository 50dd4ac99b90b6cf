/*
 * An Android service that holds the user's id and token for polling a notification-count endpoint.
 * onCreate loads the HTTP helper and credentials. onBind returns null, so clients get no binder,
 * and the other lifecycle methods defer to Service. getnum is a blocking endless loop, so it must
 * run off the main thread.
 */
package com.peltenor.helper;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.peltenor.bean.NotificationNumBean;

public class LongPollingService extends Service{
	
	DiversityHttpHelper httpHelper;
	private String token;
	private String uid;
	/**
	 * The last mtime from the server, null on the first request. Each successful reply replaces
	 * it, and it is sent with the next request.
	 */
	private String mtime=null;
	public static int friend_request_num=0;
	private int public_notification_num=0;
	private int private_notification_num=0;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		httpHelper=DiversityHttpHelper.getInstance(this);
		UserUtils.getInstance(this);
		uid = UserUtils.GetUid();
		token = UserUtils.GetToken();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void getnum() {
		while (true) {//循环访问服务器数据
			try {
				Log.e("start_connect", "testtest");
				NotificationNumBean data = httpHelper.Get_prompt_num(uid, mtime,String.valueOf(System.currentTimeMillis() / 1000), token);
	//服务器数据返回成功
				if (data.code == 0) {
					mtime = data.data.mtime;
				} else {//服务器数据返回失败
					Thread.currentThread();
					Log.e("睡前", "7777777777779999999");
					Thread.sleep(30000);
					Log.e("睡后", "7777777777779999999");
				}
			} catch (Exception e1) {
				Thread.currentThread();
				Log.e("catch睡前", "7777777777779999999");
				try {
					Thread.sleep(30000);//线程休眠30s
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Log.e("catch睡后", "7777777777779999999");
				e1.printStackTrace();
			}	
		}
	}
		
}
