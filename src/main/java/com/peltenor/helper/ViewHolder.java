/*
 * Caches the child views of one recycled list item and loads local image thumbnails into them. All
 * holders share a three-thread decode pool, a main-thread handler and a memory cache of decoded
 * thumbnails, so a path decoded once shows at once anywhere. Thumbnail loading relies on each
 * ImageView's tag naming the path it should show; the tag is checked before decoding and again
 * before display.
 */
package com.peltenor.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Holds the views of one list/grid item; kept as the tag of the item's root view.
 */
public class ViewHolder {

	private static final ExecutorService decodeService = Executors.newFixedThreadPool(3);
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());
	/** Decoded thumbnails by file path, sized in KB, one eighth of the heap. */
	private static final LruCache<String, Bitmap> thumbCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight() / 1024;
		}
	};

	private final SparseArray<View> mViews = new SparseArray<View>();
	private final View mConvertView;
	private final int mThumbSize;

	private ViewHolder(Context context, ViewGroup parent, int layoutId) {
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		mConvertView.setTag(this);
		// The album grid shows three thumbnails per row.
		mThumbSize = Math.max(1, context.getResources().getDisplayMetrics().widthPixels / 3);
	}

	/**
	 * The holder of convertView, or a new one with layoutId inflated when convertView is null.
	 */
	public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
		// A convertView whose tag is not a holder is not reused, and a fresh layout is inflated
		// instead. A reused view must come from the same layoutId, since that id is not checked
		// here.
		if (convertView == null || !(convertView.getTag() instanceof ViewHolder))
			return new ViewHolder(context, parent, layoutId);
		return (ViewHolder) convertView.getTag();
	}

	public View getConvertView() {
		return mConvertView;
	}

	public View getView(int viewId) {
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			// A missing id stores null, which is looked up again on the next call.
			mViews.put(viewId, view);
		}
		return view;
	}

	public ViewHolder setImageResource(int viewId, int resId) {
		ImageView view = (ImageView) getView(viewId);
		// Clearing the tag makes any decode still pending for this view drop its result.
		view.setTag(null);
		view.setImageResource(resId);
		return this;
	}

	/**
	 * Shows the image file at path (a local file path). It is decoded, sampled to thumbnail size,
	 * on a worker thread; the view is tagged with the path so that a view recycled meanwhile for
	 * another path is not filled with this image.
	 */
	public ViewHolder setImageByUrl(int viewId, final String path) {
		final ImageView view = (ImageView) getView(viewId);
		view.setTag(path);
		Bitmap cached = thumbCache.get(path);
		if (cached != null) {
			view.setImageBitmap(cached);
			return this;
		}
		final int size = mThumbSize;
		decodeService.execute(new Runnable() {
			@Override
			public void run() {
				// The decode is skipped when the view was bound to another path while the task
				// waited in the queue.
				if (!path.equals(view.getTag()))
					return;
				Bitmap bm = null;
				try {
					bm = CompressBitmap.decodeSampledBitmapFromFile(path, size, size);
				} catch (OutOfMemoryError e) {
					// Running out of memory empties the cache to free space, and the view is left
					// without a new image.
					thumbCache.evictAll();
				}
				if (bm == null)
					return;
				final Bitmap result = bm;
				thumbCache.put(path, result);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (path.equals(view.getTag()))
							view.setImageBitmap(result);
					}
				});
			}
		});
		return this;
	}
}
