/*
 * Resolves a named cache subdirectory, preferring external cache storage. getExternalCacheDir can
 * return null, and the internal cache dir is used then. The directory itself is not created here.
 */
package com.peltenor.helper;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class VolleyCacheDirUtil {

	/**
	 * uniqueName under the external cache dir when storage is mounted or cannot be removed (as
	 * welcome_Activity.getDiskCachePath picks it), else under the internal cache dir.
	 */
	public static File getDiskCacheDir(Context context, String uniqueName) {
		File cacheDir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				|| !Environment.isExternalStorageRemovable()) {
			cacheDir = context.getExternalCacheDir();
		}
		if (cacheDir == null)
			cacheDir = context.getCacheDir();
		return new File(cacheDir, uniqueName);
	}
}
