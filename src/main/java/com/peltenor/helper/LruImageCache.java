/*
 * Three-level bitmap cache behind Volley's ImageLoader: an in-memory LRU budgeted in kilobytes, an
 * access-ordered map of soft references, and a size-capped disk LRU. Each URL is normalized by
 * StringUtil.OSS2CacheString and hashed by MD5Utils.getMD5, giving one key shared by all levels.
 * getBitmap searches memory, then soft references, then disk, and copies any hit back into memory.
 * putBitmap writes to memory and disk. One instance is handed out by getInstance, and its
 * constructor sets the static soft map and disk cache.
 */
package com.peltenor.helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;
import android.util.Log;

import com.android.volley.toolbox.ImageLoader.ImageCache;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

public class LruImageCache implements ImageCache {

	LruCache<String, Bitmap> lruCache;
	final Context mContext;
	/**
	 * Heap limit in KB divided by 8. For example, a 256 MB heap gives 262144 KB / 8 = 32768 KB, in
	 * the same unit sizeOf returns.
	 */
	final int RAM_CACHE_SIZE = (int) (Runtime.getRuntime().maxMemory() / 1024) / 8;
	private static DiskLruCache diskLruCache = null;
	final long DISK_MAX_SIZE = 10 * 1024 * 1024;
	static final String DISK_CACHE_DIR = "imageBitmap";
	private static LruImageCache mImageCache = null;
	private static LinkedHashMap<String, SoftReference<Bitmap>> mSoftCache;
	private static final int SOFT_CACHE_NUM = 20;

	private LruImageCache(Context context) {

		mContext = context;

		lruCache = new LruCache<String, Bitmap>(RAM_CACHE_SIZE) {

			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Bytes per row times rows gives the pixel bytes, scaled to KB. For example, a
				// 1024x768 ARGB_8888 bitmap is 4096 * 768 / 1024 = 3072 KB.
				return value.getRowBytes() * value.getHeight() / 1024;
			}

		};

		// 20条软引用的队列。
		mSoftCache = new LinkedHashMap<String, SoftReference<Bitmap>>(SOFT_CACHE_NUM, 0.75f, true) {

			private static final long serialVersionUID = 1L;

			@Override
			protected boolean removeEldestEntry(Map.Entry<String, SoftReference<Bitmap>> eldest) {
				// Access order (the true flag) makes the eldest entry the least recently read, so
				// adding a 21st entry drops that one.
				if (size() > SOFT_CACHE_NUM) {
					return true;
				}
				return false;
			}

		};

		File cacheDir = VolleyCacheDirUtil.getDiskCacheDir(mContext, DISK_CACHE_DIR);
		if (!cacheDir.exists())
			cacheDir.mkdirs();

		try {
			// The version code is passed in so that a new app version makes DiskLruCache discard
			// old entries. Each entry has one value (index 0), and the cache is capped at 10 MB.
			// If open throws, diskLruCache stays null and every disk step is skipped.
			diskLruCache = DiskLruCache.open(cacheDir, getAppVersion(mContext), 1, DISK_MAX_SIZE);

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public DiskLruCache getDiskLruCache() {

		if (diskLruCache != null)
			return diskLruCache;
		else
			return null;
	}
	
	/**
	 * Only the context from the first call is kept; later arguments are ignored.
	 */
	public static LruImageCache getInstance(Context context) {
		if (mImageCache == null) {
			mImageCache = new LruImageCache(context);
		}
		return mImageCache;
	}

	private String generateKey(String url) {
		return MD5Utils.getMD5(url);
	}

	@Override
	public Bitmap getBitmap(String url) {
		// The same normalization and hashing must run here, in putBitmap and in removeImageCache,
		// or keys won't line up.
		url = StringUtil.OSS2CacheString(url);
		
		String key = generateKey(url);

		Bitmap bmp = null;

		// 先从一级缓存中查找

		synchronized (lruCache) {
			if (lruCache != null) {
				bmp = lruCache.get(key);
				if (bmp != null)
					return bmp;
			}
		}

		// 再从二级缓存中查找
		synchronized (mSoftCache) {
			SoftReference<Bitmap> bitmapReference = mSoftCache.get(key);
			if (bitmapReference != null) {
				bmp = bitmapReference.get();
				// A live soft hit moves into the LRU and leaves the soft map, so it is held in one
				// level only.
				if (bmp != null) {
					// 将图片移回缓存
					lruCache.put(key, bmp);
					mSoftCache.remove(key);
					return bmp;
				} else {
					// A reference the GC has cleared is dropped so later lookups skip it.
					mSoftCache.remove(key);
				}
			}
		}

		// 最后从本地磁盘中查找

		if (diskLruCache != null)
		synchronized (diskLruCache) {

			// A disk hit is decoded and promoted to memory only, not to the soft map.
			bmp = getBitmapFromDiskLruCache(key);
			if (bmp != null) {
				lruCache.put(key, bmp);
				return bmp;
			}

		}

		return null;
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		synchronized (this) {

			int i = (int) (93600 * UserUtils.GetDensity() * UserUtils.GetDensity());
			
			Log.e("图片大小", bitmap.getByteCount() + "");
			
			url = StringUtil.OSS2CacheString(url);
			
			String key = generateKey(url);
			lruCache.put(key, bitmap);
			if (diskLruCache != null)
				putBitmapToDiskLruCache(key, bitmap);
		}

	}

	private synchronized void putBitmapToDiskLruCache(String key, Bitmap bitmap) {

		try {
			DiskLruCache.Editor editor = diskLruCache.edit(key);
			if (editor != null) {
				OutputStream outputStream = editor.newOutputStream(0);
				// The bitmap is stored as JPEG at quality 100, so any alpha channel is not kept on
				// disk.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
				editor.commit();
				outputStream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	private Bitmap getBitmapFromDiskLruCache(String key) {

		try {
			DiskLruCache.Snapshot snapshot = diskLruCache.get(key);
			if (snapshot != null) {
				InputStream inputStream = snapshot.getInputStream(0);
				if (inputStream != null) {
					Bitmap bitmap = null;
					try {

						bitmap = BitmapFactory.decodeStream(inputStream);
					} catch (OutOfMemoryError e) {
						// When the decode runs out of memory, bitmap stays null and getBitmap
						// returns null as on a miss.
						Log.e("图片内存溢出", "这个很蛋疼");
					} finally {

						inputStream.close();
					}
					return bitmap;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public int getAppVersion(Context context) {
		PackageInfo info;
		try {
			info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionCode;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Version 1 is used when the package lookup fails.
		return 1;
	}

	// 从磁盘缓存和内存缓存中移除图片
	public synchronized void removeImageCache(String url) {

		url = StringUtil.OSS2CacheString(url);
		
		String key = generateKey(url);
		if (key != null && diskLruCache != null) {

			try {
				diskLruCache.remove(key);
				Log.e("diskLruCache delete opration", "okokokokokokokok");
			} catch (IOException e) {
				Log.e("diskLruCache delete opration", "error!!!!!");
			}

		}

		if (key != null && lruCache != null) {
			// The bitmap is recycled after leaving the LRU, so any caller still holding it can no
			// longer draw it.
			Bitmap bm = lruCache.remove(key);
			if (bm != null && !bm.isRecycled()) {
				try {
					bm.recycle();
					Log.e("bmpRecycle", "okokokokok");
				} catch (Exception e) {
					Log.e("bmpNull", "okokokokok");
				}
			}

		}

	}

}
