/*
 * Shows toasts from messages posted to one shared static Handler. Senders put a Context in msg.obj
 * and pick a branch with msg.what. SUBMIT_ERROR reads an error JSON string from the message's data
 * bundle and warns when the account is signed in on another device. WIFI_UNABLE chooses between an
 * unstable-network toast and a no-network toast. The other declared codes have no case, so the
 * switch does nothing for them.
 */
package com.peltenor.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.peltenor.bean.Succeedjsonbean;

public class GlobalHandler {
	private static final int SUBMIT_ERROR = 1;
	private static final int DELSTORY_MSG = 2;
	private static final int WIFI_UNABLE = 3;
	private static final int NOCACHE_DATAERROR = 4;
	private static final int ERROR_DATA = 5;
	private static final int NOCACHE_NOWIFI=6;//没有缓存并且无网络
	private static final int RETURN_NULL=7;
	private static final int RETURN_NULL_NOCACHE=8;
	private static final int UPLOAD_PERCENT=9;
	private static final int UPLOAD_FINISH=10;
	private static Context oldContext = null;
	private static Context newContext;
	public static Handler topHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			switch(msg.what){
			
			case SUBMIT_ERROR:
				Context mycontext = (Context) msg.obj;
				String ReturnJson=msg.getData().getString("ErrorMsg");
				// A plain text match on "-3" runs before parsing, so any body containing that
				// substring shows the toast even if it is not valid JSON. The "ErrorMsg" key must
				// be present in the data bundle for this call to succeed.
				if(ReturnJson.contains("-3")){
				Toast.makeText(mycontext, "您的账号已在其他设备中登入", Toast.LENGTH_LONG).show();
				}

				try {
					Gson gson =new Gson();
					Succeedjsonbean data = gson.fromJson(ReturnJson, Succeedjsonbean.class);
					if (data.code==-3) {
						Toast.makeText(mycontext, "您的账号已在其他设备中登入", Toast.LENGTH_LONG).show();
					}
					} catch (com.google.gson.JsonSyntaxException e1) {
						e1.printStackTrace();
					}
				

				
				break;
			case WIFI_UNABLE:
				newContext = (Context) msg.obj;
				// Compares by reference with the Context of the previous WIFI_UNABLE message.
				// Repeats from the same Context show nothing until a different Context posts.
				if (newContext != oldContext) {
					oldContext = newContext;
					if (ConnectionDetector.isConnectingToInternet(newContext)) {
						Toast.makeText(newContext, "当前网络不稳定，请稍后再试", Toast.LENGTH_SHORT).show();
						
					} else {
						Toast.makeText(newContext, "当前网络不可用，请检查你的网络设置", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
		};
	};
}
