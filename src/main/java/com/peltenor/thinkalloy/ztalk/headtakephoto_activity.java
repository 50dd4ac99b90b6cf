/*
 * Lets the user replace their avatar with a camera shot or an album pick and upload it. onCreate
 * chooses the source from the "TAG" extra. The camera is opened in onResume only while no photo
 * exists, previewed once the surface reports its size, and released on pause, on surface loss or
 * once a photo is shown. Either source ends in show, which keeps the bitmap in photo. Submit
 * encodes it as JPEG and hands the bytes to a worker thread that uploads it and updates the
 * profile, then reports back on the UI thread.
 */
package com.peltenor.thinkalloy.ztalk;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.OSSServiceProvider;
import com.alibaba.sdk.android.oss.storage.OSSData;
import com.peltenor.bean.Succeedjsonbean;
import com.peltenor.helper.CompressBitmap;
import com.peltenor.helper.DiversityHttpHelper;
import com.peltenor.helper.ImageUploadOss;
import com.peltenor.helper.UserUtils;
import com.peltenor.helper.refreshHelper;
import com.peltenor.peltenor.thinkalloy.ztalk.R;

import java.io.InputStream;

/**
 * Changes the avatar. TAG 0 takes a photo with the camera, no TAG picks one from the album. The
 * photo is shown; submit stores it as "uid/ctimeMs/0.jpg" in OSS and makes it the portrait.
 */
public class headtakephoto_activity extends BaseActivity implements View.OnClickListener, SurfaceHolder.Callback {
	/**
	 * Request code for the album pick, matched in onActivityResult.
	 */
	private static final int ALBUM = 1;
	private ImageView headphoto_img;
	private SurfaceView surfaceView;
	private View shutter;
	private Camera camera;
	private Bitmap photo;
	private boolean fromCamera;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.headtakephoto);
		headphoto_img = (ImageView) findViewById(R.id.headphoto_img);
		surfaceView = (SurfaceView) findViewById(R.id.camera_surfaceview);
		shutter = findViewById(R.id.btn_shutter);
		findViewById(R.id.headtakephoto_submit).setOnClickListener(this);
		shutter.setOnClickListener(this);
		fromCamera = getIntent().getIntExtra("TAG", -1) == 0;
		if (fromCamera) {
			surfaceView.setVisibility(View.VISIBLE);
			shutter.setVisibility(View.VISIBLE);
			surfaceView.getHolder().addCallback(this);
		} else {
			// In album mode the picker opens at once.
			startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), ALBUM);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The photo check keeps the camera from reopening when the screen returns after a photo
		// was already taken.
		if (fromCamera && photo == null && camera == null) {
			try {
				camera = Camera.open();
			} catch (RuntimeException e) {
				Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onPause() {
		// The camera is released on every pause; onResume opens it again while no photo has been
		// taken.
		closeCamera();
		super.onPause();
	}

	private void closeCamera() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (camera == null)
			return;
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		closeCamera();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != ALBUM)
			return;
		// A cancelled pick leaves nothing to show in album mode, so the screen closes.
		if (resultCode != RESULT_OK || data == null || data.getData() == null) {
			finish();
			return;
		}
		try {
			InputStream in = getContentResolver().openInputStream(data.getData());
			// An image that cannot be decoded gives null, which show ignores, leaving the screen
			// without a photo.
			show(BitmapFactory.decodeStream(in));
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_shutter:
			if (camera != null) {
				camera.takePicture(null, null, new Camera.PictureCallback() {
					@Override
					public void onPictureTaken(byte[] data, Camera c) {
						show(BitmapFactory.decodeByteArray(data, 0, data.length));
					}
				});
			}
			break;
		case R.id.headtakephoto_submit:
			if (photo != null) {
				// The button stays disabled until the worker reports a failure, so one tap starts
				// one upload.
				v.setEnabled(false);
				// JPEG encoding at quality 90 runs here on the UI thread; only the bytes go to the
				// worker.
				new Thread(new SubmitRunnable(CompressBitmap.Bitmap2Bytes(photo, 90))).start();
			}
			break;
		default:
			break;
		}
	}

	/** Shows the photo in place of the camera preview. */
	private void show(Bitmap bitmap) {
		if (bitmap == null)
			return;
		photo = bitmap;
		// The preview is no longer needed once a photo is chosen, so the camera is freed here as
		// well.
		closeCamera();
		surfaceView.setVisibility(View.GONE);
		shutter.setVisibility(View.GONE);
		headphoto_img.setImageBitmap(photo);
	}

	/** Uploads the photo to OSS, then sends its path as the portrait. */
	private class SubmitRunnable implements Runnable {
		private byte[] jpeg;

		SubmitRunnable(byte[] jpeg) {
			this.jpeg = jpeg;
		}

		@Override
		public void run() {
			UserUtils.getInstance(headtakephoto_activity.this);
			String uid = UserUtils.GetUid();
			String token = UserUtils.GetToken();
			// For uid 42 at 123456 ms the key is "42/123456/0.jpg"; the profile stores it with a
			// leading slash.
			String key = uid + "/" + System.currentTimeMillis() + "/0.jpg";
			boolean done = false;
			try {
				// Sets up the shared OSS service (host and signer) the way story photos use it.
				ImageUploadOss.getInstance(getApplicationContext());
				DiversityHttpHelper http = DiversityHttpHelper.getInstance(headtakephoto_activity.this);
				OSSService oss = OSSServiceProvider.getService();
				OSSData data = oss.getOssData(oss.getOssBucket(http.GetEnv().get_oss().getBucket()), key);
				data.setData(jpeg, "image/jpeg");
				data.upload();
				Succeedjsonbean result = http.PostModifyUserProfile(uid, "{\"portrait\":\"/" + key + "\"}",
						String.valueOf(System.currentTimeMillis() / 1000), token);
				// Success needs the upload not to throw and the server to answer with code 0. Any
				// exception, including the one a null reply causes here, counts as failure.
				done = result.code == 0;
			} catch (Exception e) {
				e.printStackTrace();
			}
			final boolean succeeded = done;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (succeeded) {
						refreshHelper.getInstance().meisfresh = true;
						Toast.makeText(headtakephoto_activity.this, "头像已更换", Toast.LENGTH_SHORT).show();
						finish();
					} else {
						findViewById(R.id.headtakephoto_submit).setEnabled(true);
						Toast.makeText(headtakephoto_activity.this, "头像上传失败，请检查您的网络", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}
}
