/*
 * Builds folder paths on external storage and writes bitmaps there. saveBitmap makes the diversity
 * folder, writes a JPEG named after the current second, closes the stream, and then has the media
 * scanner index the file. initPath builds the PlayCamera folder path on its first call and caches
 * it in storagePath.
 */
package com.peltenor.camera_util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {

	private static final String TAG = "FileUtil";
	private static final File parentPath = Environment
			.getExternalStorageDirectory();
	/**
	 * Empty until initPath runs; the empty check in initPath makes the path and folder setup
	 * happen only once.
	 */
	private static String storagePath = "";
	private static final String DST_FOLDER_NAME = "PlayCamera";

	private static String initPath() {
		// mkdir creates only the last folder, so it relies on the storage root already existing.
		if (storagePath.equals("")) {
			storagePath = parentPath.getAbsolutePath() + "/" + DST_FOLDER_NAME;
			File f = new File(storagePath);
			if (!f.exists()) {
				f.mkdir();
			}
		}
		return storagePath;
	}
	/**
	 * Writes the bitmap as a quality-100 JPEG under /diversity/ on external storage, then asks the
	 * media scanner to index it. Returns the file's path.
	 */
	public static String saveBitmap(Bitmap bitmap,Context mcontext) {
        FileOutputStream fout = null;
        String filepath = Environment.getExternalStorageDirectory()
                + "/diversity/";
        File file = new File(filepath);
        // mkdirs also creates missing parent folders and returns false when the folder already
        // exists; its result is ignored.
        file.mkdirs();
        // Seconds since the epoch: 1234567890123 ms gives 1234567890.jpg.
        String fileName = filepath + String.valueOf(System.currentTimeMillis() / 1000) + ".jpg";
        try {
            // If the open fails, the exception is printed, and the method still scans and returns
            // fileName.
            fout = new FileOutputStream(fileName);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }finally{
            // fout stays null when the open failed, so flush and close run only on a stream that
            // was opened.
            if (fout != null) {
                try {
                    fout.flush();
                    fout.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // With null MIME types the scanner infers the type from the .jpg extension, and the null
        // callback means nothing is notified when the scan ends.
        MediaScannerConnection.scanFile(mcontext,new String[]{fileName},  null, null);
        return fileName;
    }
}
