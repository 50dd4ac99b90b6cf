/*
 * Uploads a story's local photos to an OSS bucket, then submits the story to the API server,
 * tracking progress in a local SQLite database. getInstance builds one shared object, and its
 * construction blocks while it fetches OSS settings and configures the OSS client to sign requests
 * with a server-provided signature. UploadImageData queues an upLoadImageThread on a single-thread
 * executor; each task uploads one photo, marks it "finished" or "todel" in the database and queues
 * the next index. After each photo, uploadToApiNew submits the story once no photo for that
 * photo_from tag is pending, dropping "todel" paths from the body through getBody.
 */
package com.peltenor.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.OSSServiceProvider;
import com.alibaba.sdk.android.oss.model.AccessControlList;
import com.alibaba.sdk.android.oss.model.ClientConfiguration;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.model.TokenGenerator;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSData;
import com.google.gson.Gson;
import com.peltenor.bean.AddStoryBean;
import com.peltenor.bean.GetOssEnvjsonbean;
import com.peltenor.bean.GetOssSigjsonbean;
import com.peltenor.bean.ModifyStoryData;
import com.peltenor.bean.Succeedjsonbean;
import com.peltenor.bean.SucceedupStroyjsonbean;
import com.peltenor.bean.UpLoadModifyStoryBean;
import com.peltenor.bean.UploadImageData;
import com.peltenor.thinkalloy.ztalk.fragment_Xhome;
import com.peltenor.thinkalloy.ztalk.fragment_home;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageUploadOss {

	private OSSService ossService;
	/**
	 * success and failure are per-instance counters shared by all tasks, and the shown code only
	 * writes them to the log.
	 */
	private int success;// 上传OSS成功的数量
	private int failure;// 上传OSS失败的数量
	private Context context;
	private String bucket;
	private String oss_host;
	private int oss_sock_time;
	private int oss_conn_time;
	private int oss_max_conn;
	private String uid;
	private String token;
	/**
	 * str_content is handed from the token generator to its helper thread. str_sig holds the last
	 * signature that thread fetched.
	 */
	private String str_sig = null;
	private String str_content = null;
	/**
	 * A single worker thread, so queued upload tasks run one at a time in queue order.
	 */
	public static ExecutorService singleService;
	private OSSBucket ossBucket;
	private volatile static ImageUploadOss instance = null;
	// 同一张照片或同一次提交最多尝试的次数，之后留在数据库中，下次启动时由UploadCheckHelper继续
	private static final int MAX_TRIES = 5;
	private int apiTries;// 本次提交已失败的次数
	
	static {
		singleService = Executors.newSingleThreadExecutor();
	}

	private ImageUploadOss(Context context) {
		this.ossService = OSSServiceProvider.getService();
		this.context = context;
		init();
	}

	private ImageUploadOss(Context context, ArrayList<String> sdurl,
			ArrayList<String> ossurl) {
		this.ossService = OSSServiceProvider.getService();
		this.context = context;
		init();
	}

	/**
	 * Double-checked locking on the volatile field means only the first caller constructs. The
	 * Context passed then is kept for the life of the instance, and later Context arguments are
	 * ignored.
	 */
	public static ImageUploadOss getInstance(Context context) {
		if (instance == null) {
			synchronized (ImageUploadOss.class) {
				if (instance == null) {
					instance = new ImageUploadOss(context);
				}
			}
		}
		return instance;
	}

	/**
	 * Runs inside the constructor. The OSS settings request runs on its own thread and is joined,
	 * so init_oss starts only after host, timeouts and bucket are either set or left at their
	 * defaults.
	 */
	private void init() {
		UserUtils.getInstance(context);
		uid = UserUtils.GetUid();
		token = UserUtils.GetToken();
		// 请求OSS配置
		Thread envThread = new Thread(new OssEnvRequest());
		envThread.start();
		// 等待请求完成
		try {
			envThread.join();
		} catch (InterruptedException e) {
		}
		init_oss();
	}

	class OssEnvRequest implements Runnable {

		@Override
		public void run() {
			DiversityHttpHelper httphpler = DiversityHttpHelper
					.getInstance(context);
			// 请求OSS数据
			GetOssEnvjsonbean oss_env = httphpler.GetEnv();
			int errot = oss_env.errortype;
			// Settings are copied only for errortype 0, 7 or 11. Any other result leaves host and
			// bucket null and the three limits at 0 when init_oss runs.
			if (0 == errot || 7 == errot || 11 == errot) {
				{
					oss_host = oss_env.get_oss().get_host();
					oss_sock_time = oss_env.get_oss().get_sock_timeout();
					oss_conn_time = oss_env.get_oss().get_conn_timeout();
					oss_max_conn = oss_env.get_oss().get_max_conn();
					bucket = oss_env.get_oss().getBucket();
				}

			}
		}
	}

	private void init_oss() {
		ossService = OSSServiceProvider.getService();
		ossService.setApplicationContext(context);
		ossService.setGlobalDefaultTokenGenerator(new TokenGenerator() {
			@Override
			public String generateToken(String httpMethod, String md5,
					String type, String date, String ossHeaders,
					String resource) {
				// Builds the string the server signs: method, MD5, content type and date, each
				// followed by a newline, then the OSS headers joined directly to the resource
				// path.
				str_content = httpMethod + "\n" + md5 + "\n" + type + "\n"
						+ date + "\n" + ossHeaders + resource; // CanonicalizedResource

				Thread t = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							//得到请求的时间
							String optime = String.valueOf(System
									.currentTimeMillis() / 1000);
							//与服务器交互获得口令
							DiversityHttpHelper diversityhttphelper = DiversityHttpHelper
									.getInstance(context);
							// The request time is sent in whole seconds since the epoch.
							GetOssSigjsonbean osssig = diversityhttphelper
									.GetOssSig(uid, optime, str_content, token);
							str_sig=osssig.get_sig_data().get_sig();
						} catch (Exception e) {
						}
					}
				});
				// The signature comes from the server on another thread, and join makes this call
				// block until it returns. If that request throws, str_sig keeps its previous
				// value, which is null on the first call.
				t.start();
				try {
					t.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				//返回签名
				return str_sig;
			}
		});
	
		// New objects default to private access.
		ossService.setGlobalDefaultACL(AccessControlList.PRIVATE); // bucket
		ossService.setGlobalDefaultHostId(oss_host);
		ossService.setApplicationContext(context);

		// The three limits are passed through unchanged from the values OssEnvRequest stored.
		ClientConfiguration conf = new ClientConfiguration();
		// 连接超时
		conf.setConnectTimeout(oss_conn_time);
		// 连接无数据交互超时
		conf.setSocketTimeout(oss_sock_time);
		// 最大连接数
		conf.setMaxConnections(oss_max_conn);
		ossService.setClientConfiguration(conf);
	}

	// 处理没有sdcard图片重启之后
	public void handleMissingPhotosAfterRestart() {

		SqliteHelper sqhelper = SqliteHelper.getInstance(context);
		List<ModifyStoryData> list = new ArrayList<ModifyStoryData>();
		// 还未上传处理
		list = sqhelper.queryAllModifyInfo(context);
		int j = list.size();
		if (j > 0) {// 表中数据不为空，有照片没上传
			for (int i = 0; i < j; i++) {
			}
		}
	}

	/**
	 * @param sdurl
	 *            本地路径
	 * @param ossurl
	 *            OSS路径
	 */
	// 正常情况下
	public void UploadImageData(ArrayList<String> sdurl,
			ArrayList<String> ossurl, String photofromFlag) {
		// The bucket is looked up on each call from the name fetched at construction.
		ossBucket = ossService.getOssBucket(bucket);
		int ThreadNum = 1;// 最大线程数
		int loopUpload = sdurl.size();// 总循环次数
		// At most one task starts. With three photos ThreadNum stays 1 and index 0 is queued. An
		// empty list makes ThreadNum 0, so nothing is queued and uploadToApiNew is not reached
		// from here.
		if (loopUpload <= ThreadNum) {
			ThreadNum = loopUpload;
		}
		Log.e("ThreadNum", ThreadNum + "");
		for (int j = 0; j < ThreadNum; j++) {// 循环控制线程个数
			// 上传图片
			upLoadImageThread upThread = new upLoadImageThread(j, loopUpload,
					ThreadNum, photofromFlag, sdurl, ossurl);
			singleService.execute(upThread);
		}

	}

	/**
	 * Extends Thread but is only handed to the executor, so run executes on the executor's worker.
	 * Each object handles the single index i and chains to i + ThreadNum. With ThreadNum 1 and
	 * length 3 the order is 0, 1, 2, and the task for 2 queues nothing more.
	 */
	public class upLoadImageThread extends Thread {
		private ArrayList<UploadImageData> UploadImageData;
		private int i;
		private int length;
		private String photofrom;
		private ArrayList<String> sdurl;
		private ArrayList<String> ossurl;
		private int ThreadNum;
		/**
		 * Set only on the retry path. A task for the next index starts again at 0.
		 */
		private int tries;// 这张照片已失败的次数

		public upLoadImageThread(int i, int length, int ThreadNum,
				String photofrom, ArrayList<String> sdurl,
				ArrayList<String> ossurl) {
			this.i = i;
			this.length = length;
			this.ThreadNum = ThreadNum;
			this.photofrom = photofrom;
			this.sdurl = sdurl;
			this.ossurl = ossurl;
		}

		@Override
		public void run() {

			// 将本地图片解码为位图
			Bitmap bmp = null;
			try {
				// Decodes a downsampled bitmap, passing 1080 as the target width and height. Any
				// decode error, including OutOfMemoryError, leaves bmp null and sends the photo
				// down the todel branch.
				bmp = CompressBitmap.decodeSampledBitmapFromFile(
						sdurl.get(i), 1080, 1080);
			} catch (OutOfMemoryError e2) {
				e2.printStackTrace();
			} catch (Exception e) {
			}

			if (bmp != null) {
				// The rotation angle read from the file is applied before encoding, and the bytes
				// are sent with content type image/jpeg.
				int degree = CompressBitmap.getBitmapDegree(sdurl.get(i));
				//处理图片旋转角度并获得字节流
				Bitmap newBmp = CompressBitmap.rotateBitmapByDegree(
						CompressBitmap.getBitmap(bmp), degree);
				byte[] dataToUpload = CompressBitmap.Bitmap2Bytes(newBmp,
						90);
				OSSData data = ossService.getOssData(ossBucket, ossurl.get(i));
				data.setData(dataToUpload, "image/jpeg");
				// 上传本地图片
				try {
					data.upload();
					// 处理成功之后释放
					newBmp.recycle();
					// 上传成功次数统计
					success += 1;
					SqliteHelper sqhelper = SqliteHelper
							.getInstance(context);
					// 处理数据库updata问题
					synchronized (this) {
						sqhelper.updatePhoto(context, ossurl.get(i),
								"finished");
					}
					Log.e("线程" + i + "成功上传", success + "");
					
					// The next index (i + ThreadNum) is queued only after a success. On
					// OSSException the same index is requeued after 500 ms, up to MAX_TRIES
					// attempts; then the photo stays "toupload" and the story waits in the
					// database for UploadCheckHelper at the next start.
					if (i + ThreadNum < length) {
						// 循环调用
						upLoadImageThread newThread = new upLoadImageThread(
								i + ThreadNum, length, ThreadNum, photofrom,
								sdurl, ossurl);
						singleService.execute(newThread);
					}
				} catch (OSSException e1) {
					e1.printStackTrace();
					failure += 1;
					Log.e("线程" + i + "上传失败！！！！", failure + "");
					// 上传失败的，处理
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// 重新上传同一张
					upLoadImageThread againThread = new upLoadImageThread(i,
							length, ThreadNum, photofrom, sdurl, ossurl);
					againThread.tries = tries + 1;
					if (againThread.tries < MAX_TRIES)
						singleService.execute(againThread);
				}
				// Runs after both success and failure. uploadToApiNew does nothing while any photo
				// under this tag is still pending, so the story is submitted by whichever call
				// first finds none pending.
				uploadToApiNew(context, photofrom);
				
			} else {

				// 图片无法读取，在数据库中标记为待删除
				SqliteHelper sqhelper = SqliteHelper.getInstance(context);
				// An unreadable file is marked todel. queryPhotoToDel later returns such paths, so
				// getBody drops them from the story body.
				sqhelper.updatePhoto(context, ossurl.get(i),
						"todel");
				// 循环调用
				if (i + ThreadNum < length) {
					upLoadImageThread newThread = new upLoadImageThread(i
							+ ThreadNum, length, ThreadNum, photofrom, sdurl,
							ossurl);
					singleService.execute(newThread);
				} else {
					// 上传接口api
					uploadToApiNew(context, photofrom);
				}

			}
		}

	}

	// 向服务器提交故事数据
	public void uploadToApiNew(Context context, String photofrom) {
		// 查询数据表中数据，看是否与服务器交互完成photofrom:photo
		SqliteHelper sqhelper = SqliteHelper.getInstance(context);
		ModifyStoryData modifyStoryData;
		DiversityHttpHelper http;
		// Submission proceeds only when queryPhoto returns false for this photo_from tag;
		// otherwise the call returns without doing anything.
		boolean photosPending = sqhelper.queryPhoto(context, photofrom);
		if (!photosPending) {
			// 可以上传apiserver
			// 查询storys以及photos表中，根据photo_from标记找出数据
			modifyStoryData = sqhelper.queryModifyInfo(context, photofrom);
			// 获得apihelper
			http = DiversityHttpHelper.getInstance(context);

		
				// 删除图片修改的时候
				List<String> listTodel = sqhelper.queryPhotoToDel(context,
						photofrom, "todel");
				int delsize = listTodel.size();
				// 重新制作上传bean
				if (photofrom.contains("add")) {// 添加上传接口
					String storyBody;
					if (delsize > 0) {
						// 去除库中的todel图片
						storyBody = modifyStoryData.body;
						// 去除掉失败的
						storyBody = getBody(storyBody, listTodel, 0);
					} else {
						storyBody = modifyStoryData.body;
					}

					// The request timestamp is in whole seconds.
					SucceedupStroyjsonbean addStoryJsonBean = http.AddStory(uid,
							storyBody, String.valueOf(System.currentTimeMillis()
									/ 1000), token);
					if (addStoryJsonBean.errortype == 0) {
						// On success the database marks the story and its photos done and records
						// the new sid. The home list for the story's category is then notified:
						// "public" goes to fragment_home, and any other category goes to
						// fragment_Xhome.
						sqhelper.updateStoryAndPhotos(context,
								photofrom);
						sqhelper.AddStorySid(context, photofrom,
								addStoryJsonBean.data.sid);
						if (modifyStoryData.category.equals("public")) {
							fragment_home.succeedsend(addStoryJsonBean.data.sid);
						} else {
							fragment_Xhome.succeedsend(addStoryJsonBean.data.sid);
						}
					} else {
						// 服务器其他错误，最多重试到MAX_TRIES次，之后故事留在数据库中
						// 线程暂停
						if (++apiTries < MAX_TRIES) {
							try {
								Thread.currentThread();
								Thread.sleep(500);
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}
							uploadToApiNew(context, photofrom);
						}
						apiTries = 0;
					}
				} else {// 修改接口
					String storyBody;
					if (delsize > 0) {
						// 去除库中的todel图片
						storyBody = modifyStoryData.body;
						// 去除掉失败的
						storyBody = getBody(storyBody, listTodel, 1);
					} else {
						storyBody = modifyStoryData.body;
					}
					Succeedjsonbean modifyJson = http.ModifyStory(uid,
							modifyStoryData.sid, storyBody, String.valueOf(System
									.currentTimeMillis() / 1000), token);
					if (modifyJson.errortype == 0) {
						// 成功，更新数据库
						sqhelper.updateStoryAndPhotos(context,
								photofrom);
						if (modifyStoryData.category.equals("public")) {
							// A modify produces no new sid, so "NODATA" is passed instead.
							fragment_home.succeedsend("NODATA");
						} else {
							fragment_Xhome.succeedsend("NODATA");
						}
					} else {// 失败
						// 服务器其他错误，最多重试到MAX_TRIES次，之后故事留在数据库中
						// 线程暂停
						if (++apiTries < MAX_TRIES) {
							try {
								Thread.currentThread();
								Thread.sleep(500);
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}
							uploadToApiNew(context, photofrom);
						}
						apiTries = 0;
					}

				}

			
		}
	}

	/**
	 * Parses the story JSON, removes each toDel path once from its photo list and serialises the
	 * bean again. Type 0 uses the add format's photos; any other type uses the modify format's
	 * photos.add. For photos [a, b, c] and toDel [b] the result lists [a, c], and a path that is
	 * not in the list is ignored.
	 */
	public String getBody(String Json, List<String> toDel, int type) {
		Gson gson = new Gson();
		int loop = toDel.size();
		String body;
		if (type == 0) {
			AddStoryBean addStoryBean = new Gson()
					.fromJson(Json, AddStoryBean.class);
			// body新的photos路径
			List<String> newPhoto = new ArrayList<String>();

			newPhoto.addAll(addStoryBean.photos);

			// 遍历删除
			for (int i = 0; i < loop; i++) {
				newPhoto.remove(toDel.get(i));

			}
			addStoryBean.photos.clear();
			addStoryBean.photos = newPhoto;
			body = gson.toJson(addStoryBean);
			Log.e("最终的body", body + "");
			return body;
		} else {
			UpLoadModifyStoryBean upLoadModifyStoryBean = new Gson().fromJson(
					Json, UpLoadModifyStoryBean.class);
			Log.e("转化前addStoryBean.category",
					upLoadModifyStoryBean.category + "");
			// body新的photos路径
			List<String> newPhoto = new ArrayList<String>();

			newPhoto.addAll(upLoadModifyStoryBean.photos.add);

			// 遍历删除
			for (int i = 0; i < loop; i++) {
				newPhoto.remove(toDel.get(i));

			}
			upLoadModifyStoryBean.photos.add.clear();
			upLoadModifyStoryBean.photos.add = newPhoto;
			body = gson.toJson(upLoadModifyStoryBean);
			Log.e("最终的body", body + "");
			return body;
		}

	}

}
