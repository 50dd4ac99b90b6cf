package com.peltenor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.peltenor.bean.ImageFloder;
import com.peltenor.helper.CompressBitmap;
import com.peltenor.peltenor.thinkalloy.ztalk.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The album's folder list: each row shows the folder's first image, name and image count. A tap
 * on a row tells OnImageDirSelected; the caller dismisses the popup.
 */
public class album_ListImageDirPopupWindow extends PopupWindow {

	// One decoding thread for all popups, so reopening the album starts no new thread.
	private static final ExecutorService DECODER = Executors.newSingleThreadExecutor();

	public interface OnImageDirSelected {
		void selected(ImageFloder floder);
	}

	private OnImageDirSelected mImageDirSelected;
	private final List<ImageFloder> mDatas;
	private final Context mContext;
	private final int mThumbSize;
	// Thumbnails by image path; a null value means being decoded, or undecodable.
	private final Map<String, Bitmap> mThumbs = new HashMap<String, Bitmap>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public album_ListImageDirPopupWindow(int width, int height, List<ImageFloder> datas, View convertView) {
		super(convertView, width, height, true);
		mDatas = datas;
		mContext = convertView.getContext();
		mThumbSize = (int) (100 * mContext.getResources().getDisplayMetrics().density);
		// With a background, focusable and outside-touchable, a touch outside dismisses it.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setOutsideTouchable(true);

		ListView listDir = (ListView) convertView.findViewById(R.id.id_list_dir);
		listDir.setAdapter(new DirAdapter());
		listDir.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mImageDirSelected != null)
					mImageDirSelected.selected(mDatas.get(position));
			}
		});
	}

	public void setOnImageDirSelected(OnImageDirSelected mImageDirSelected) {
		this.mImageDirSelected = mImageDirSelected;
	}

	/**
	 * Shows the sampled thumbnail of path; a file is decoded once, off the UI thread.
	 */
	private void showThumb(final ImageView img, final String path) {
		img.setTag(path);
		img.setImageBitmap(path == null ? null : mThumbs.get(path));
		if (path == null || mThumbs.containsKey(path))
			return;
		mThumbs.put(path, null);
		DECODER.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bm = CompressBitmap.decodeSampledBitmapFromFile(path, mThumbSize, mThumbSize);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mThumbs.put(path, bm);
						// The row may show another folder by now.
						if (path.equals(img.getTag()))
							img.setImageBitmap(bm);
					}
				});
			}
		});
	}

	private class DirAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return mDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = LayoutInflater.from(mContext).inflate(R.layout.xiangce_list_dir_item, parent, false);
			ImageFloder floder = mDatas.get(position);
			showThumb((ImageView) convertView.findViewById(R.id.id_dir_item_image), floder.getFirstImagePath());
			((TextView) convertView.findViewById(R.id.id_dir_item_name)).setText(floder.getName());
			((TextView) convertView.findViewById(R.id.id_dir_item_count)).setText(floder.getCount() + "张");
			return convertView;
		}
	}
}
