/*
 * Full-screen pager that swipes through a list of image URLs passed in the intent, starting at a
 * given position. init_data reads the "image" list and the "position" extra and builds the Volley
 * image loader; init_view then binds PhotolAdapter to them. Each page inflates photo_l, loads its
 * URL through the shared loader, and closes the activity on tap.
 */
package com.peltenor.thinkalloy.ztalk;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.peltenor.helper.LruImageCache;
import com.peltenor.peltenor.thinkalloy.ztalk.R;

import java.util.ArrayList;
import java.util.List;

public class PhotoShow extends BaseActivity {

	private ViewPager view_l;
	private ArrayList<String> mData;
	private int transPosition;
	private ImageLoader im;
	private RequestQueue mQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除顶部标题栏
		this.setContentView(R.layout.photoshow);
		// init_data must run first, because the adapter needs mData and the image loader it
		// builds.
		init_data();
		init_view();
	}

	@Override
	protected void onDestroy() {
		// Stops in-flight image requests when the viewer closes.
		mQueue.stop();
		super.onDestroy();
	}

	private void init_view() {
		view_l = (ViewPager) findViewById(R.id.view_l);
		PhotolAdapter pAdapter = new PhotolAdapter(mData);
		view_l.setAdapter(pAdapter);
		view_l.setCurrentItem(transPosition);
	}

	private void init_data() {
		Intent intent = this.getIntent();
		mData = (ArrayList<String>) intent.getSerializableExtra("image");
		Log.e("mDatamDatamDatamData", mData.toString() + "");
		// The position extra is read as a serializable Integer and unboxed into an int.
		transPosition = (Integer) intent.getSerializableExtra("position");
		mQueue = Volley.newRequestQueue(this);
		im = new ImageLoader(mQueue, LruImageCache.getInstance(this));
	}

	private class PhotolAdapter extends PagerAdapter {
		private List<String> photoUrl_l;

		private LayoutInflater inflater;

		public PhotolAdapter(List<String> dataList) {
			photoUrl_l = dataList;
			inflater = LayoutInflater.from(PhotoShow.this);
		}

		@Override
		public int getCount() {
			return photoUrl_l.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key is its inflated layout, so identity alone matches a view to its
			// page.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View imageLayout = inflater.inflate(R.layout.photo_l, null);
			NetworkImageView mNetworkImageView = (NetworkImageView) imageLayout.findViewById(R.id.photo_l);
			mNetworkImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					PhotoShow.this.finish();
				}
			});
			mNetworkImageView.setImageUrl(photoUrl_l.get(position), im);
			// The same view that is added to the container is returned as the key, which
			// isViewFromObject and destroyItem rely on.
			container.addView(imageLayout, 0);
			return imageLayout;
		}
	}
}
