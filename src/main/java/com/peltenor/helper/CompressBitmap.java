/*
 * Bitmap helpers for images headed for display or upload: sampled decoding from a file, EXIF
 * rotation, capping the longer side, and JPEG encoding. The rotate and scale steps hand back a
 * replacement and recycle their input, so a caller must keep only the returned bitmap.
 */
package com.peltenor.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class CompressBitmap {

	/** Longest side of an uploaded image, in pixels. */
	private static final int MAX_UPLOAD_SIDE = 1080;

	/**
	 * Decodes the file with the largest power-of-two inSampleSize that keeps both sides at least
	 * reqWidth x reqHeight. Null when the file cannot be decoded.
	 */
	public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions and allocates no pixels; a width or height of
		// zero or less means the file is missing or is not an image.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0)
			return null;
		int inSampleSize = 1;
		if (reqWidth > 0 && reqHeight > 0) {
			int halfWidth = options.outWidth / 2;
			int halfHeight = options.outHeight / 2;
			// Doubling stops once halving again would fall below a requested side. For 4000x3000
			// and 360x360, half is 2000x1500 and the sample grows to 2, 4 and then 8, where 250 <
			// 360 stops it, giving a 500x375 bitmap. A zero or negative request decodes at full
			// size.
			while (halfWidth / inSampleSize >= reqWidth
					&& halfHeight / inSampleSize >= reqHeight) {
				inSampleSize *= 2;
			}
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Rotation recorded in the file's EXIF orientation, in degrees (0, 90, 180 or 270).
	 */
	public static int getBitmapDegree(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			// Flipped and transposed orientations also give 0.
			default:
				return 0;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * Rotates bm clockwise by degree. A new bitmap replaces bm, which is then recycled; on 0
	 * degrees or out of memory bm itself is returned.
	 */
	public static Bitmap rotateBitmapByDegree(Bitmap bm, int degree) {
		if (bm == null || degree % 360 == 0)
			return bm;
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		try {
			Bitmap rotated = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
			// createBitmap can return its input unchanged, and recycling it in that case would
			// recycle the result too.
			if (rotated != bm)
				bm.recycle();
			return rotated;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return bm;
		}
	}

	/**
	 * Scales bmp down so its longer side is at most 1080 pixels (aspect ratio kept). A smaller
	 * bitmap is returned as is; a scaled one replaces bmp, which is then recycled.
	 */
	public static Bitmap getBitmap(Bitmap bmp) {
		if (bmp == null)
			return null;
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		int longer = Math.max(w, h);
		if (longer <= MAX_UPLOAD_SIDE)
			return bmp;
		float scale = (float) MAX_UPLOAD_SIDE / longer;
		// A 4000x3000 bitmap scales by 0.27 to 1080x810. The floor of 1 keeps a very thin image
		// such as 5000x2 from rounding a side down to 0.
		int nw = Math.max(1, Math.round(w * scale));
		int nh = Math.max(1, Math.round(h * scale));
		try {
			Bitmap scaled = Bitmap.createScaledBitmap(bmp, nw, nh, true);
			if (scaled != bmp)
				bmp.recycle();
			return scaled;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return bmp;
		}
	}

	/**
	 * JPEG bytes of bm; quality is 0-100.
	 */
	public static byte[] Bitmap2Bytes(Bitmap bm, int quality) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		return baos.toByteArray();
	}
}
