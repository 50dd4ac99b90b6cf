/*
 * Pops up a list of image folders and reports the tapped one. The constructor makes the given view
 * the popup's content, fills its list with DirAdapter over the caller's folder list, and routes
 * row taps to whatever listener is set by then. With no listener, taps do nothing.
 */
package com.peltenor.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.peltenor.adapter.CommonAdapter;
import com.peltenor.bean.ImageFloder;
import com.peltenor.helper.ViewHolder;
import com.peltenor.peltenor.thinkalloy.ztalk.R;

import java.util.List;

/**
 * The album's folder list: each row shows the folder's first image, name and image count. A tap
 * on a row tells OnImageDirSelected; the caller dismisses the popup.
 */
public class album_ListImageDirPopupWindow extends PopupWindow {

	public interface OnImageDirSelected {
		void selected(ImageFloder floder);
	}

	private OnImageDirSelected mImageDirSelected;
	private final List<ImageFloder> mDatas;
	private final Context mContext;

	public album_ListImageDirPopupWindow(int width, int height, List<ImageFloder> datas, View convertView) {
		// Width and height are in pixels, as PopupWindow takes them. The content view comes from
		// the caller and must contain id_list_dir.
		super(convertView, width, height, true);
		mDatas = datas;
		mContext = convertView.getContext();
		// With a background, focusable and outside-touchable, a touch outside dismisses it.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setOutsideTouchable(true);

		ListView listDir = (ListView) convertView.findViewById(R.id.id_list_dir);
		listDir.setAdapter(new DirAdapter(mContext, mDatas));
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

	/** A row: the folder's first image (sampled, off the UI thread), its name and its count. */
	private static class DirAdapter extends CommonAdapter<ImageFloder> {

		DirAdapter(Context context, List<ImageFloder> datas) {
			super(context, datas, R.layout.xiangce_list_dir_item);
		}

		@Override
		public void convert(ViewHolder helper, ImageFloder floder) {
			// The first image decodes on ViewHolder's shared pool and goes into its shared cache,
			// so reopening the popup shows cached thumbnails at once.
			helper.setImageByUrl(R.id.id_dir_item_image, floder.getFirstImagePath());
			((TextView) helper.getView(R.id.id_dir_item_name)).setText(floder.getName());
			((TextView) helper.getView(R.id.id_dir_item_count)).setText(floder.getCount() + "张");
		}
	}
}
