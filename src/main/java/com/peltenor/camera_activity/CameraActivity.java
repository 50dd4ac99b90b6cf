/*
 * Runs a full-screen camera preview and takes one photo per visit. onResume opens the camera and
 * starts the preview on the SurfaceView's holder, the surface callbacks restart it once the
 * surface exists or changes, and onPause releases it, so the camera is held only while the screen
 * is in front. A shutter press checks the shared photo cap, takes the picture, saves it and writes
 * its path into the GlobalVariable singleton before finishing.
 */
package com.peltenor.camera_activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.peltenor.bean.ModifyStorybean;
import com.peltenor.bean.mImagebean;
import com.peltenor.camera_util.FileUtil;
import com.peltenor.helper.GlobalVariable;
import com.peltenor.peltenor.thinkalloy.ztalk.R;

import java.util.ArrayList;

/**
 * Takes a photo for a story with the device's camera, saves it as FileUtil saves files
 * (external storage /diversity/) and hands its path back as album_Activity does: mode 0 (the
 * publish screen) into gv.photolist, mode 7 (the edit screen, with "dataModifyStory") into
 * gv.mimagelist.
 */
public class CameraActivity extends Activity implements SurfaceHolder.Callback {

	private Camera camera;
	private SurfaceHolder holder;
	private View shutter;
	/**
	 * The story being edited; it is only read in mode 7, where it must have been passed in.
	 */
	private ModifyStorybean mdata;
	private int mode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_camera);
		mdata = (ModifyStorybean) getIntent().getSerializableExtra("dataModifyStory");
		mode = getIntent().getIntExtra("mode", 0);
		holder = ((SurfaceView) findViewById(R.id.camera_surfaceview)).getHolder();
		holder.addCallback(this);
		shutter = findViewById(R.id.btn_shutter);
		shutter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				takePhoto();
			}
		});
		findViewById(R.id.img_finished).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (Exception e) {
			// No back camera (open gives null), or it is in use.
			camera = null;
			Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		startPreview();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	private void startPreview() {
		if (camera == null)
			return;
		try {
			// Stopping first lets the preview be attached again each time the surface is created
			// or resized.
			camera.stopPreview();
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void takePhoto() {
		GlobalVariable gv = GlobalVariable.getInstance();
		// The same cap as the album: 50 photos, counting those of the other authors.
		if (gv.mSelectedImage.size() + gv.otherimagsNum >= 50) {
			Toast.makeText(this, "最多50张照片", Toast.LENGTH_SHORT).show();
			return;
		}
		if (camera == null)
			return;
		// The shutter stays disabled until the picture is handled, so a second tap cannot start
		// another capture while one is pending.
		shutter.setEnabled(false);
		camera.takePicture(null, null, new Camera.PictureCallback() {
			@Override
			public void onPictureTaken(byte[] data, Camera c) {
				Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				if (bitmap == null) {
					Toast.makeText(CameraActivity.this, "拍照失败", Toast.LENGTH_SHORT).show();
					shutter.setEnabled(true);
					// The preview stops once a picture is taken, so it is restarted here for
					// another try.
					c.startPreview();
					return;
				}
				// The file is saved on the callback's thread before the screen closes; the bitmap
				// is only needed for that and is recycled afterwards.
				handBack(FileUtil.saveBitmap(bitmap, CameraActivity.this));
				bitmap.recycle();
				finish();
			}
		});
	}

	/** As album_Activity's "确定" with the photo added to the selection. */
	private void handBack(String path) {
		GlobalVariable gv = GlobalVariable.getInstance();
		// The photo joins the shared selection in every mode; modes other than 0 and 7 get nothing
		// more.
		gv.mSelectedImage.add(path);
		if (mode == 7) {
			// The story's image list is rebuilt from the whole selection, in selection order, as
			// beans with the URL in the first argument and the local path in the second, then
			// shared through gv.mimagelist.
			mdata.mimagelist.clear();
			for (String selected : gv.mSelectedImage) {
				// Stored photos are URLs ("http..."), new ones local paths.
				if (selected.charAt(0) != 'h') {
					mdata.mimagelist.add(new mImagebean("", selected));
				} else {
					mdata.mimagelist.add(new mImagebean(selected, ""));
				}
			}
			gv.mimagelist = mdata.mimagelist;
		} else if (mode == 0) {
			// This is a copy, so later edits to mSelectedImage do not change the list the publish
			// screen reads.
			gv.photolist = new ArrayList<String>(gv.mSelectedImage);
		}
	}
}
