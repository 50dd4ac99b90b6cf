/*
 * Gives the tests a device photo library. fill prepares the storage and the photo files, and the
 * registered MediaStoreProvider answers every query by walking the storage tree at query time.
 * Files written later, such as those in diversity, therefore show up without registering again.
 * Rows are ordered by file modification time, which fill sets explicitly so the order is the same
 * on every run.
 */
package com.peltenor.thinkalloy.ztalk;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The phone's pictures under Robolectric: mounted external storage with a few JPEG photos in
 * DCIM/Camera, the app's own folder "diversity" (made at login), and a media store (a provider
 * for MediaStore's authority) that lists every image file on the storage, as the system's media
 * scanner keeps it.
 */
public class Gallery {

	/** Mounts the storage, writes the photos (3 unless given) and registers the media store. */
	public static File fill(int photos) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File ext = Environment.getExternalStorageDirectory();
		new File(ext, "diversity").mkdirs();
		File camera = new File(ext, "DCIM/Camera");
		camera.mkdirs();
		int[] colours = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN};
		for (int i = 1; i <= photos; i++) {
			// Width 64 + i gives each photo its own size; the second photo, for example, is 66 by
			// 48.
			Bitmap bitmap = Bitmap.createBitmap(64 + i, 48, Bitmap.Config.ARGB_8888);
			// The colours cycle by index, so a sixth photo would be red again.
			bitmap.eraseColor(colours[(i - 1) % colours.length]);
			File file = new File(camera, "IMG_000" + i + ".jpg");
			try (FileOutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			// Fixed modification times one second apart give the provider a stable oldest-first
			// order, with IMG_0001 the oldest, however fast the files were written.
			file.setLastModified(1500000000000L + i * 1000L);
		}
		// The provider reads the disk on every query, so registering it after the files are
		// written only makes it reachable.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		return camera;
	}

	public static File fill() {
		return fill(3);
	}

	/** Images: one row per .jpg/.png/.jpeg file on the external storage, oldest first. */
	public static class MediaStoreProvider extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			List<File> images = new ArrayList<>();
			collect(Environment.getExternalStorageDirectory(), images);
			images.sort(Comparator.comparingLong(File::lastModified));
			MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
					MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.DATE_MODIFIED});
			// IDs are 1-based positions in the sorted list, so a file with an older time shifts
			// the IDs of everything after it.
			long id = 0;
			for (File image : images) {
				// Only a name ending in lower-case .png is reported as PNG; every other match,
				// .jpeg included, is reported as JPEG.
				String mime = image.getName().endsWith(".png") ? "image/png" : "image/jpeg";
				// DATE_MODIFIED is in seconds, hence the division of the millisecond file time.
				cursor.addRow(new Object[] {++id, image.getAbsolutePath(), mime, image.lastModified() / 1000});
			}
			return cursor;
		}

		private static void collect(File dir, List<File> into) {
			File[] files = dir.listFiles();
			// listFiles gives null when the path cannot be listed, and that case is treated as an
			// empty folder.
			for (File f : files == null ? new File[0] : files) {
				String name = f.getName().toLowerCase();
				if (f.isDirectory()) {
					collect(f, into);
				} else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
					into.add(f);
				}
			}
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}
}
