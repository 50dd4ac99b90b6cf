/*
 * Builds one w-by-h grid image from several remote pictures. getBitmap downloads each URL with
 * returnBitmap and stretches it to a tile with getShowBitmap. combineBitmap then draws the tiles
 * into place and recycles them. h and w, set once in the constructor, drive both the tile size and
 * the layout, and urlList is replaced on every call. Downloads block the calling thread, and
 * Android forbids network access on the main thread, so getBitmap must run on a background thread.
 */
package com.peltenor.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class CombineBitmap {

	private ArrayList<String> urlList = new ArrayList<String>();

	/**
	 * Size of the combined image in pixels; note that the constructor takes the height first.
	 */
	private int h, w;

	public CombineBitmap(int high, int width) {
		h = high;
		w = width;
	}

	public Bitmap getBitmap(ArrayList<String> url) {
		// Stores the caller's list itself, replacing whatever an earlier call left here.
		urlList = url;
		// 只处理4张以下
		List<Bitmap> mBitList = new ArrayList<Bitmap>();
		int number = urlList.size();

		int newh, neww;

		// Up to four URLs use a 2-by-2 grid with a 2-pixel gap: at 100x100, each tile is (100-2)/2
		// = 49 pixels. Five or more use thirds, (100-1)/3 = 33, but combineBitmap places tiles
		// only for 2, 3 or 4.
		if (number < 5) {
			newh = (h-2 )/ 2;
			neww = (w-2) / 2;
		} else {
			newh = (h-1)/ 3;
			neww = (w - 1) /3;
		}
		for (int i = 0; i < number; i++) {
			Bitmap newBitmap = getShowBitmap(returnBitmap(urlList.get(i)), newh, neww);
			mBitList.add(newBitmap);
		}
		return combineBitmap(mBitList);

	}

	private Bitmap combineBitmap(List<Bitmap> bitmapgroup) {
		
		// An ARGB_8888 bitmap starts fully transparent, so any cell no tile covers stays clear. A
		// count other than 2, 3 or 4 draws nothing at all.
		Bitmap newBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(newBitmap);

		int number = bitmapgroup.size();

		// Column two starts at _newwh + 2: for w = 100 that is 49 + 2 = 51, so the tiles span 0–48
		// and 51–99. The same width-based value also sets row two's y.
		int _newwh = (w-2) / 2;
		switch (number) {
		case 2:

			// Two tiles sit side by side, shifted down by h/4 (25 for h = 100), so the pair sits
			// roughly in the vertical middle.
			canvas.drawBitmap(bitmapgroup.get(0), 0, h /4, null);
			canvas.drawBitmap(bitmapgroup.get(1), _newwh + 2, h /4, null);
			break;
		case 3:

			// Three tiles: the first is centred on the top row at x = w/4, and the other two fill
			// the bottom row.
			canvas.drawBitmap(bitmapgroup.get(0), w / 4, 0, null);
			canvas.drawBitmap(bitmapgroup.get(1), 0, _newwh + 2, null);
			canvas.drawBitmap(bitmapgroup.get(2), _newwh + 2, _newwh + 2, null);
			break;
		case 4:
			canvas.drawBitmap(bitmapgroup.get(0), 0, 0, null);
			canvas.drawBitmap(bitmapgroup.get(1), _newwh + 2, 0, null);
			canvas.drawBitmap(bitmapgroup.get(2), 0, _newwh + 2, null);
			canvas.drawBitmap(bitmapgroup.get(3), _newwh + 2, _newwh + 2, null);
			break;
		}
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		// The tiles are already drawn into newBitmap, so they are recycled to free their pixel
		// memory; after this they must not be used.
		for (int index = 0; index < number; index++) {
			bitmapgroup.get(index).recycle();
		}
		System.gc();
		return newBitmap;
	}

	// 从网络取图片
	private Bitmap returnBitmap(String url) {
		URL fileUrl = null;
		Bitmap bitmap = null;

		try {
			fileUrl = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		try {
			// Blocking HTTP request. Any IOException is printed and leaves bitmap null, which
			// getShowBitmap turns into an empty tile.
			HttpURLConnection conn = (HttpURLConnection) fileUrl
					.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			// decodeStream also returns null when the bytes do not form an image.
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Stretches to exactly w by h without keeping the aspect ratio, then recycles bmp, so the
	 * caller must not use bmp afterwards. A failed download (null) gives an empty tile.
	 */
	private Bitmap getShowBitmap(Bitmap bmp, int h, int w) {
		if (bmp == null)
			return Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// Each axis is scaled on its own: a 200x100 source going to a 49x49 tile gets factors
		// 0.245 and 0.49.
		float scaleWidth = ((float) w / bmp.getWidth());
		float scaleHeight = ((float) h / bmp.getHeight());
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);

		Bitmap resizeBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
				bmp.getHeight(), matrix, false);
		bmp.recycle();
		System.gc();
		return resizeBitmap;
	}
}
