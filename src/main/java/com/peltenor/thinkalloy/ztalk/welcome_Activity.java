/*
 * Entry screen that clears Volley's disk cache on every launch, then either routes straight on or
 * shows a four-page intro pager. init reads the stored token, nick and first-run flag from
 * UserUtils and may open Login_Activity, setName_activity or MainActivity. view_init builds the
 * pager, its page-dot indicators and the enter button.
 */
package com.peltenor.thinkalloy.ztalk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.android.volley.toolbox.DiskBasedCache;
import com.peltenor.adapter.ViewPagerAdapter;
import com.peltenor.helper.UserUtils;
import com.peltenor.peltenor.thinkalloy.ztalk.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class welcome_Activity extends Activity {
	private List<View> views = new ArrayList<View>();
	private ViewPager vp;
	private ViewPagerAdapter vpAdapter;
	private ImageButton imgbtn;
	private ImageView imageView0;
	private ImageView imageView1;
	private ImageView imageView2;
	private ImageView imageView3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_activity);
		getDiskCachePath(getApplicationContext());
		String packageVolleyPath = "/data/data/" + getPackageName() + "/cache/volley";
	    String volleyPath = getApplicationContext().getCacheDir().getPath() + "/volley";
		Log.e("diskCachePath222-------->", packageVolleyPath + "");
		Log.e("pathSt------------------>", volleyPath + "");
		File path = new File(volleyPath);
		// This targets the default Volley cache folder under the app's cache dir, and clearing it
		// removes cached responses and images before any screen loads.
		DiskBasedCache cache = new DiskBasedCache(path);
		cache.clear();
		init();
		view_init();
	}

	/**
	 * The external cache dir is used when external storage is mounted or cannot be removed;
	 * otherwise the internal cache dir is used.
	 */
	public static String getDiskCachePath(Context context) {

		String cachePath;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				|| !Environment.isExternalStorageRemovable()) {

			cachePath = context.getExternalCacheDir().getPath();

		} else {

			cachePath = context.getCacheDir().getPath();
		}

		return cachePath;
	}

	private void init() {
		UserUtils.getInstance(this);
		String token = UserUtils.GetToken();
		String nick = UserUtils.GetNick();

		UserUtils.GetUid();
		boolean isfrist = UserUtils.getIsfrist();
		Log.e("nick", nick);
		System.out.println(isfrist);
		// When getIsfrist returns true, the intro is skipped. "NODATA" marks a value that was
		// never stored. No token opens Login_Activity; a token without a nick opens
		// setName_activity with flag 1; a token and a nick open MainActivity. The three conditions
		// exclude each other, so exactly one runs.
		if (isfrist) {

			if (token.equals("NODATA")) {
				Intent intent = new Intent(welcome_Activity.this, Login_Activity.class);
				startActivity(intent);
				finish();
			}
			if (!token.equals("NODATA") && nick.equals("NODATA")) {
				Intent intent = new Intent(welcome_Activity.this, setName_activity.class);
				// flag 1 makes setName_activity open MainActivity after a successful save.
				intent.putExtra("flag", 1);
				startActivity(intent);
				finish();
			}
			if (!token.equals("NODATA") && !nick.equals("NODATA")) {
				Intent intent = new Intent(welcome_Activity.this, MainActivity.class);
				startActivity(intent);
				finish();
			}
		}
	}

	private void view_init() {
		vp = (ViewPager) findViewById(R.id.viewpager);
		imgbtn = (ImageButton) findViewById(R.id.enter_btn);
		imageView0 = (ImageView) findViewById(R.id.position_0);
		imageView1 = (ImageView) findViewById(R.id.position_1);
		imageView2 = (ImageView) findViewById(R.id.position_2);
		imageView3 = (ImageView) findViewById(R.id.position_3);

		imgbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Login_Activity opens only if setIsfrist returns true; otherwise the tap does
				// nothing.
				if (UserUtils.setIsfrist()) {
					Intent intent = new Intent(welcome_Activity.this, Login_Activity.class);
					startActivity(intent);
					finish();
				}
			}
		});
		LayoutInflater inflater = getLayoutInflater();
		views = new ArrayList<View>();
		views.add(inflater.inflate(R.layout.viewpager0, null));
		views.add(inflater.inflate(R.layout.viewpager1, null));
		views.add(inflater.inflate(R.layout.viewpager2, null));
		views.add(inflater.inflate(R.layout.viewpager3, null));
		// Four pages are added, so positions run from 0 to 3 and match the four indicator views.
		vpAdapter = new ViewPagerAdapter(views);
		vp.setAdapter(vpAdapter);
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			public void onPageSelected(int position) {

				System.out.println(position);
				// The selected page's dot gets its own drawable and the other three get
				// position_black. For example, position 2 sets imageView2 to position2 and the
				// rest to black.
				switch (position) {
					case 0 :
						System.out.println("-------------" + position);
						imageView0.setBackgroundResource(R.drawable.position0);
						imageView1.setBackgroundResource(R.drawable.position_black);
						imageView2.setBackgroundResource(R.drawable.position_black);
						imageView3.setBackgroundResource(R.drawable.position_black);
						break;
					case 1 :
						imageView1.setBackgroundResource(R.drawable.position1);
						imageView0.setBackgroundResource(R.drawable.position_black);
						imageView2.setBackgroundResource(R.drawable.position_black);
						imageView3.setBackgroundResource(R.drawable.position_black);
						break;
					case 2 :
						imageView2.setBackgroundResource(R.drawable.position2);
						imageView1.setBackgroundResource(R.drawable.position_black);
						imageView0.setBackgroundResource(R.drawable.position_black);
						imageView3.setBackgroundResource(R.drawable.position_black);
						break;
					case 3 :
						System.out.println("-------------" + position);
						imageView3.setBackgroundResource(R.drawable.position3);
						imageView1.setBackgroundResource(R.drawable.position_black);
						imageView2.setBackgroundResource(R.drawable.position_black);
						imageView0.setBackgroundResource(R.drawable.position_black);
						break;

					default :
						break;
				}
				// The enter button is visible only on the last page, position 3.
				if (position == 3) {
					imgbtn.setVisibility(View.VISIBLE);

				} else {
					imgbtn.setVisibility(View.GONE);
				}
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}
}
