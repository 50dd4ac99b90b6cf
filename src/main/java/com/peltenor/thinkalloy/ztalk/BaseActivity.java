/*
 * Base for screens that close themselves whenever the shared refreshHelper flag returnToLogin is
 * set, checked on both pause and resume, and that report each pause and resume to the analytics
 * agent.
 */
package com.peltenor.thinkalloy.ztalk;

import android.app.Activity;

import com.peltenor.helper.refreshHelper;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends Activity {

	@Override
	protected void onPause() {
		super.onPause();
		if(refreshHelper.getInstance().returnToLogin)
		{
			finish();
		}
		MobclickAgent.onPageStart("SplashScreen");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(refreshHelper.getInstance().returnToLogin)
		{
			finish();
		}
		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onResume(this);
	}
	
	
	
}
