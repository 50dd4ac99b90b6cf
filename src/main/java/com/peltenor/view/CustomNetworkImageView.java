/*
 * Lets a NetworkImageView switch between a url and a local bitmap. The mKeepLocal flag is raised
 * only around calls into NetworkImageView that would clear or replace the picture. While it is
 * raised, the overridden setImageBitmap and setImageResource do nothing; calls from other code at
 * other times pass through.
 */
package com.peltenor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

/**
 * A NetworkImageView that can also show a local bitmap. NetworkImageView loads again on every
 * layout, and with no url it clears the image; while a local bitmap is shown that clearing is
 * ignored.
 */
public class CustomNetworkImageView extends NetworkImageView {

	private Bitmap mLocalBitmap;
	// Set while NetworkImageView's own loading runs for a local bitmap.
	private boolean mKeepLocal;

	public CustomNetworkImageView(Context context) {
		super(context);
	}

	public CustomNetworkImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Shows bm instead of a network image. Null clears the image.
	 */
	public void setLocalImageBitmap(Bitmap bm) {
		mLocalBitmap = bm;
		// A null url cancels the request of an earlier url, so its reply cannot replace bm.
		mKeepLocal = true;
		super.setImageUrl(null, null);
		mKeepLocal = false;
		// The picture is set after the flag drops, so it is set once, with bm. A null bm leaves
		// mLocalBitmap null, so later layouts are free to clear the view.
		super.setImageBitmap(bm);
	}

	@Override
	public void setImageUrl(String url, ImageLoader imageLoader) {
		if (mLocalBitmap != null) {
			// Back to network mode: the local picture goes until the url's image comes.
			mLocalBitmap = null;
			// Calling the superclass skips the filter, so the local picture is cleared at once.
			super.setImageBitmap(null);
		}
		super.setImageUrl(url, imageLoader);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// The flag is raised only while a local bitmap is showing, so layouts in network mode load
		// and clear as usual.
		mKeepLocal = mLocalBitmap != null;
		super.onLayout(changed, left, top, right, bottom);
		mKeepLocal = false;
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		if (!mKeepLocal)
			super.setImageBitmap(bm);
	}

	@Override
	public void setImageResource(int resId) {
		if (!mKeepLocal)
			super.setImageResource(resId);
	}
}
