/*
 * Edits an existing story that arrives as a serialized ModifyStorybean in the intent. The photos
 * sit in a drag grid and the co-owners in a portrait grid. The owner may change the title, date,
 * visibility and co-owners; a non-owner may add and remove photos but cannot reorder them or touch
 * the other fields. Selections move between this screen and the album, camera and friend-selection
 * screens through the GlobalVariable singleton and static fields, and onResume reads them back. On
 * submit, a background runnable builds a JSON diff of photo and co-owner changes. If new local
 * files exist, it stores the change in SQLite and hands the files to the uploader; otherwise it
 * calls the modify API directly. The handler then carries results back to the UI thread.
 */
package com.peltenor.thinkalloy.ztalk;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.peltenor.adapter.SelectFriendsGrivdViewAdapter;
import com.peltenor.bean.ModifyStoryData;
import com.peltenor.bean.ModifyStorybean;
import com.peltenor.bean.Person;
import com.peltenor.bean.Succeedjsonbean;
import com.peltenor.bean.mImagebean;
import com.peltenor.camera_activity.CameraActivity;
import com.peltenor.helper.CompressBitmap;
import com.peltenor.helper.ConnectionDetector;
import com.peltenor.helper.DiversityHttpHelper;
import com.peltenor.helper.GlobalVariable;
import com.peltenor.helper.ImageUploadOss;
import com.peltenor.helper.LruImageCache;
import com.peltenor.helper.MD5Utils;
import com.peltenor.helper.SqliteHelper;
import com.peltenor.helper.StringUtil;
import com.peltenor.helper.TimeToDate;
import com.peltenor.helper.UserUtils;
import com.peltenor.helper.refreshHelper;
import com.peltenor.peltenor.thinkalloy.ztalk.R;
import com.peltenor.view.CustomNetworkImageView;
import com.peltenor.view.mGridView;
import com.peltenor.view.mPhotoSubmitDragGridView;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 故事的编辑界面 同时区分用户是否是拥有者
 * 
 */
public class ModifyStory_Activity extends BaseActivity implements View.OnClickListener {
	private ImageView back;
	/**
	 * Label shown while picture or avatar edit mode is on; tapping it calls exit_canwritemode.
	 */
	public static TextView canwritemode;
	private EditText mEditText;
	private mPhotoSubmitDragGridView mGridView;
	private mGridView gridview;

	private ModifyStorybean mdataTranslate;
	/**
	 * category is "public" or "private". view_init seeds it from mdata.ispublic and WaringBtn
	 * flips it. It also picks which refresh flag submit sets.
	 */
	private String ctime, token, category;
	/**
	 * time is the story date in seconds (view_init multiplies it by 1000 for Date). ctimess holds
	 * the milliseconds used as the folder part of new upload keys.
	 */
	private long ctimess, time = 0;
	private float density;
	/**
	 * Requested thumbnail size in pixels, 100dp: with density 3.0 it is 300.
	 */
	private int picWidth;
	private String uid;
	private boolean isowner;
	/**
	 * Image count taken just before opening the album or camera. onResume treats indexes below it
	 * as already shown and the rest as new.
	 */
	private int oldSize;
	ArrayList<String> img2upload = new ArrayList<String>();

	private TextView backTextView;
	private ImageButton waringbtn;
	private TextView waring_txt;
	private TextView photosubmit_timepick;

	public static RelativeLayout photo_submit_teamstory;
	/**
	 * Portrait URLs for the co-owner grid. Index 0 is always the story owner's portrait and later
	 * entries are co-owners, so friendsuid.get(i) pairs with photoUrl.get(i + 1).
	 */
	public static ArrayList<String> photoUrl = new ArrayList<String>();
	/**
	 * Current co-owner uids. On submit they are compared with gv.UrlFriendUid, the uids the story
	 * started with, to build the add and del lists.
	 */
	public static ArrayList<String> friendsuid = new ArrayList<String>();
	/**
	 * One flag per displayed image: 1 means getView must load the thumbnail, 0 means the cell
	 * already shows it. getView indexes it by position, so it needs at least as many entries as
	 * mdata.mimagelist.
	 */
	private List<Integer> loadFlags = new ArrayList<Integer>();
	private List<Integer> osstag = new ArrayList<Integer>();
	public static SelectFriendsGrivdViewAdapter _selectfriendsAdapter;

	/**
	 * Set only by a drag. Submit sends the "sort" array only when it is true.
	 */
	private boolean isSorted = false;

	private TextView submit;
	private ModifyStory_Adapter mAdapter;
	// 在提交时弹出
	private ProgressDialog mProgressDialog;
	private ModifyStorybean mdata;

	/**
	 * sdurl and ossurl are parallel lists: local file path i is uploaded to key i.
	 * getAddImageArray appends to them and to the JSON arrays below, and this class never clears
	 * them.
	 */
	private ArrayList<String> sdurl = new ArrayList<String>();
	private ArrayList<String> ossurl = new ArrayList<String>();
	private JSONArray AddOssUrl = new JSONArray();
	/**
	 * Converted OSS paths of removed remote photos, sent as "del".
	 */
	private JSONArray DelOssUrl = new JSONArray();
	/**
	 * Full photo order after edits, one entry per image, with new keys for local files.
	 */
	private JSONArray SortOssUrl = new JSONArray();
	/**
	 * Cache keys of images removed or queued for upload: the OSS URL for remote ones, the path
	 * hash plus "=" for local ones.
	 */
	private List<String> delCacheBmpList = new ArrayList<String>();

	/**
	 * Overlays that cover the parts of the screen not being edited. They are static so the static
	 * closeshadow can reach them.
	 */
	private static View shadow_title, shadow_category, shadow_view,
			shadow_friend, shadow_frienddown, shadow_photo;
	private boolean isClicked = false;

	/**
	 * Runs on return from album, camera or friend selection, and also on first show. It clears
	 * both edit modes, adopts any image list the picker left in gv.mimagelist, and rebuilds the
	 * co-owner portraits from gv.teamStoryFriends.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		GlobalVariable gv = GlobalVariable.getInstance();
		gv.SelectPicTag = false;
		gv.SelectTag = false;
		// 从相册或者相机进来的时候的逻辑
		if (!gv.mimagelist.isEmpty()) {
			mdata.mimagelist = gv.mimagelist;
			int loop = mdata.mimagelist.size();
			loadFlags.clear();
			for (int i = 0; i < loop; i++) {
				// 这里的做法是对于新加入的照片要上传一遍
				// 对于从阿里云拉下来的photo要判断一次
				// 已经存在列表里的则不再需要判断
				if (i < oldSize) {
					loadFlags.add(0);
				} else {
					loadFlags.add(1);
				}
			}
			mAdapter.notifyDataSetChanged();
		}

		// Only the owner sees co-owners. Otherwise friendsuid is emptied and the panel hidden, so
		// a non-owner's submit has no co-owner uids to compare.
		if (!gv.teamStoryFriends.isEmpty() && isowner) {
			photo_submit_teamstory.setVisibility(View.VISIBLE);
			ArrayList<String> mphotoUrl = new ArrayList<String>();
			ArrayList<String> mfriendsuid = new ArrayList<String>();
			Set<Map.Entry<String, String>> set = gv.teamStoryFriends.entrySet();
			Iterator<Map.Entry<String, String>> iter = set.iterator();
			while (iter.hasNext()) {
				Map.Entry<String, String> entry = iter.next();
				mphotoUrl.add(entry.getValue());
				mfriendsuid.add(entry.getKey());
			}
			// Relies on data_init having put the owner's portrait at index 0. The old co-owner
			// portraits are dropped and rebuilt from the map.
			String myphotourl = photoUrl.get(0);
			photoUrl.clear();
			photoUrl.add(myphotourl);
			photoUrl.addAll(mphotoUrl);
			// mphotoUrl and mfriendsuid are filled in the same map iteration, so portrait and uid
			// stay paired by index.
			friendsuid = mfriendsuid;
			_selectfriendsAdapter.notifyDataSetChanged();
		} else {
			friendsuid.clear();
			photo_submit_teamstory.setVisibility(View.GONE);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Stops this screen's Volley queue and resets the shared selection state, so the next screen
	 * that uses GlobalVariable starts empty.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mAdapter.mQueue.stop();
		GlobalVariable gv = GlobalVariable.getInstance();
		gv.fromModify = false;
		gv.teamfriendsdisplay.clear();
		gv.photolist.clear();
		gv.teamStoryFriends.clear();
		gv.UrlFriendUid.clear();
		gv.isFristSelect = true;
		gv.mchild_data.clear();
		gv.otherimagsNum = 0;
		gv.mSelectedImage.clear();
	}

	/**
	 * Shared state is cleared before data_init refills it from the intent. data_init must run
	 * before view_init, which reads mdata and binds the two adapters that data_init creates.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_story_owner);
		GlobalVariable gv = GlobalVariable.getInstance();
		UserUtils.getInstance(this);
		density = UserUtils.GetDensity();
		picWidth = (int) (100 * density);
		gv.teamfriendsdisplay.clear();
		gv.mimagelist.clear();
		gv.SelectPicTag = false;
		gv.SelectTag = false;
		gv.fromModify = true;
		friendsuid.clear();
		photoUrl.clear();
		gv.teamStoryFriends.clear();
		gv.mSelectedImage.clear();
		gv.isFristSelect = true;
		gv.mchild_data.clear();
		gv.otherimagsNum = 0;
		data_init();
		view_init();
	}

	/**
	 * Gives each local image (empty Oss_Url) a new key built from uid, ctimess and its current
	 * index, and records every image's final position in SortOssUrl. Example: uid 42 and list
	 * [remote A, local B] give Add ["/42/T/1.jpg"], Sort [OSS2String(A), "/42/T/1.jpg"], sdurl
	 * [path of B], ossurl ["42/T/1.jpg"]. Here T is ctimess, shared by the whole call, so the
	 * index keeps keys distinct.
	 */
	public JSONArray getAddImageArray() {
		ctimess = System.currentTimeMillis();
		int loop = mdata.mimagelist.size();
		for (int i = 0; i < loop; i++) {
			if (mdata.mimagelist.get(i).Oss_Url.equals("")) {
				String fileUrl = mdata.mimagelist.get(i).SDCard_Url;
				String key = MD5Utils.getMD5(fileUrl);
				osstag.add(i);
				AddOssUrl.put("/" + uid + "/" + ctimess + "/" + i + ".jpg");
				sdurl.add(fileUrl);
				// The upload key has no leading slash, while the keys sent in the JSON body do.
				ossurl.add(uid + "/" + ctimess + "/" + i + ".jpg");
				SortOssUrl.put("/" + uid + "/" + ctimess + "/" + i + ".jpg");
				// key + "=" matches the cache key ThumbnailLoader uses for local thumbnails.
				delCacheBmpList.add(key + "=");
			} else {
				SortOssUrl.put(StringUtil.OSS2String(mdata.mimagelist.get(i).Oss_Url));
			}

		}
		return AddOssUrl;
	}

	/**
	 * Every image starts with flag 1, so each cell loads once. gv.mSelectedImage mirrors the OSS
	 * URLs index for index; the drag and delete handlers keep the two lists aligned.
	 */
	private void data_init() {
		mdata = (ModifyStorybean) getIntent().getSerializableExtra("data");
		int loops = mdata.mimagelist.size();
		loadFlags.clear();
		GlobalVariable globals = GlobalVariable.getInstance();
		for (int i = 0; i < loops; i++) {
			loadFlags.add(1);
			globals.mSelectedImage.add(mdata.mimagelist.get(i).Oss_Url);
		}
		// Defaults to false, so a missing extra shows the non-owner layout.
		isowner = getIntent().getBooleanExtra("isowner", false);
		// Defaults to 0 when the caller passes no "otherimags" extra.
		globals.otherimagsNum = getIntent().getIntExtra("otherimags", 0);
		mdataTranslate = (ModifyStorybean) getIntent().getSerializableExtra("data");
		uid = UserUtils.GetUid();
		token = UserUtils.GetToken();
		time = mdata.time;
		// Added before any co-owner portrait so it stays at index 0.
		photoUrl.add(mdata.portrait);
		mAdapter = new ModifyStory_Adapter(this);
		// Each co_owner entry is a list [uid, name, portrait]. It is copied into the display
		// names, the uid→portrait map, the original-uid list used for the submit diff, friendsuid
		// and the friend picker's data.
		if (mdata.co_owner != null) {
			GlobalVariable gv = GlobalVariable.getInstance();
			int loop = mdata.co_owner.size();
			for (int i = 0; i < loop; i++) {
				String frienduid = mdata.co_owner.get(i).get(0);
				String friendname = mdata.co_owner.get(i).get(1);
				String friendportrait = mdata.co_owner.get(i).get(2);
				gv.teamfriendsdisplay.add(friendname);
				gv.teamStoryFriends.put(frienduid, friendportrait);
				gv.UrlFriendUid.add(frienduid);
				friendsuid.add(frienduid);
				gv.mchild_data.add(new Person(null, frienduid, friendportrait, true, friendname));
			}
		} 
		Log.e("coowner名字显示", "" + GlobalVariable.getInstance().teamfriendsdisplay);
		// Shares the photo adapter's ImageLoader, so mAdapter must already exist here.
		_selectfriendsAdapter = new SelectFriendsGrivdViewAdapter(this, photoUrl, mAdapter.imLoader, handler);
	}

	private void view_init() {
		shadow_frienddown = findViewById(R.id.shadow_frienddown);
		shadow_photo = findViewById(R.id.shadow_photo);
		shadow_title = findViewById(R.id.shadow_title);
		shadow_category = findViewById(R.id.shadow_category);
		shadow_view = findViewById(R.id.shadow_view);
		shadow_friend = findViewById(R.id.shadow_friend);
		RelativeLayout xiangce = (RelativeLayout) findViewById(R.id.photosubmitxiangce);
		RelativeLayout takepic = (RelativeLayout) findViewById(R.id.photosubmittakepic);
		RelativeLayout photosubmittakeuser = (RelativeLayout) findViewById(R.id.photosubmittakeuser);
		RelativeLayout realtive_owner = (RelativeLayout) findViewById(R.id.realtive_owner);
		RelativeLayout categorylayout = (RelativeLayout) findViewById(R.id.categorylayout);
		waringbtn = (ImageButton) findViewById(R.id.waring_btn);
		waring_txt = (TextView) findViewById(R.id.waring_txt);
		View gapbelowcategory = findViewById(R.id.gapbelowcategory);
		RelativeLayout photosubmittimepickrelative = (RelativeLayout) findViewById(R.id.photosubmittimepickrelative);
		photosubmit_timepick = (TextView) findViewById(R.id.photosubmit_timepick);
		gridview = (mGridView) findViewById(R.id.photo_friendselect_gridview);
		photo_submit_teamstory = (RelativeLayout) findViewById(R.id.photo_submit_teamstory);
		mEditText = (EditText) findViewById(R.id.photo_submit_edittext);
		mGridView = (mPhotoSubmitDragGridView) findViewById(R.id.photo_submit_gridview);
		submit = (TextView) findViewById(R.id.photo_submit_title_submit_btn);
		canwritemode = (TextView) findViewById(R.id.canwritemode);
		canwritemode.setOnClickListener(this);
		submit.setOnClickListener(this);
		mEditText.setText(mdata.title + "");
		back = (ImageView) findViewById(R.id.photo_submit_title_pic_btn);
		backTextView = (TextView) findViewById(R.id.back_edit_text);

		// Returns true, consuming the touch, while either edit mode is on, so the title cannot be
		// edited then.
		mEditText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				GlobalVariable gv = GlobalVariable.getInstance();
				return gv.SelectPicTag || gv.SelectTag != false;
			}
		});

		if (mdata.ispublic) {
			waringbtn.setBackgroundResource(R.drawable.xhome_lock);
			waring_txt.setText(R.string.waring_txt2);
			category = "public";
		} else {
			waringbtn.setBackgroundResource(R.drawable.home_lock);
			waring_txt.setText(R.string.waring_txt);
			category = "private";
		}
		@SuppressLint("SimpleDateFormat")
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy.MM.dd");
		// mdata.time is in seconds; Date needs milliseconds.
		String date = sDateFormat.format(new Date(mdata.time * 1000L));
		photosubmit_timepick.setText(date);
		waringbtn.setOnClickListener(this);
		xiangce.setOnClickListener(this);
		takepic.setOnClickListener(this);
		photosubmittakeuser.setOnClickListener(this);
		photosubmittimepickrelative.setOnClickListener(this);
		backTextView.setOnClickListener(this);
		back.setOnClickListener(this);
		mGridView.setAdapter(mAdapter);
		gridview.setAdapter(_selectfriendsAdapter);

		// A drag swaps only the two positions; dragging 0 onto 2 leaves 1 in place. Both lists are
		// swapped to stay aligned, and both cells are flagged to reload because their images
		// changed.
		mGridView.setOnChangeListener(new mPhotoSubmitDragGridView.OnChanageListener() {
			@Override
			public void onChange(int from, int to) {
				isSorted = true;
				GlobalVariable gv = GlobalVariable.getInstance();
				mImagebean temp = mdata.mimagelist.get(from);
				mdata.mimagelist.set(from, mdata.mimagelist.get(to));
				mdata.mimagelist.set(to, temp);

				String tempmSelt = gv.mSelectedImage.get(from);
				gv.mSelectedImage.set(from, gv.mSelectedImage.get(to));
				gv.mSelectedImage.set(to, tempmSelt);
				Log.e("gv.mSelectedImage序列的位子", gv.mSelectedImage.toString() + "");
				loadFlags.set(from, 1);
				loadFlags.set(to, 1);
				mAdapter.notifyDataSetChanged();
			}
		});

		// A view keeps a single click listener, so this replaces the activity listener set above.
		// Picking is blocked in edit modes, and the picker cannot go past the current time.
		photosubmittimepickrelative.setOnClickListener(new View.OnClickListener() {
			@Override
			@TargetApi(android.os.Build.VERSION_CODES.HONEYCOMB)
			@SuppressLint("NewApi")
			public void onClick(View arg0) {
				GlobalVariable gv = GlobalVariable.getInstance();
				if (!gv.SelectPicTag && !gv.SelectTag) {
					final Calendar c = Calendar.getInstance();
					int mYear = c.get(Calendar.YEAR);
					int mMonth = c.get(Calendar.MONTH);
					int mDay = c.get(Calendar.DAY_OF_MONTH);
					DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
							String month, day;
							// Month arrives zero-based: monthOfYear 2 shows as "03", and
							// dayOfMonth 7 as "07".
							if (monthOfYear + 1 < 10) {
								month = "0" + (monthOfYear + 1);
							} else {
								month = String.valueOf(monthOfYear + 1);
							}
							if (dayOfMonth < 10) {
								day = "0" + dayOfMonth;
								photosubmit_timepick.setText(year + "." + month + "." + day);
							} else {
								photosubmit_timepick.setText(year + "." + month + "." + dayOfMonth);
							}
							// The string handed to TimeToDate is unpadded and uses the one-based
							// month.
							time = TimeToDate.getsubmitstoryDate2time(year + "." + (monthOfYear + 1) + "." + dayOfMonth);
						}
					};
					DatePickerDialog datePickerDialog = new DatePickerDialog(ModifyStory_Activity.this, DatePickerDialog.THEME_HOLO_LIGHT, mDateSetListener, mYear, mMonth, mDay);
					DatePicker dp = datePickerDialog.getDatePicker();
					long maxDate = System.currentTimeMillis();
					dp.setMaxDate(maxDate);

					datePickerDialog.show();
				}

			}
		});

		// A long press on a photo enters picture edit mode when no mode is on, then redraws so
		// each cell shows its delete tag. Returning false leaves the long click unconsumed.
		mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				GlobalVariable gv = GlobalVariable.getInstance();
				if (!gv.SelectTag && !gv.SelectPicTag) {
					gv.SelectPicTag = true;
					canwritemode.setVisibility(View.VISIBLE);
					// Mode 1 covers the friend area; mode 0, used for avatars, covers the area
					// below the friends and the photos.
					showshadow(1);
					canwritemode.setText("退出图片编辑模式");
					mAdapter.notifyDataSetChanged();
				}
				return false;
			}
		});

		gridview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				GlobalVariable gv = GlobalVariable.getInstance();
				if (!gv.SelectTag && !gv.SelectPicTag) {
					gv.SelectTag = true;
					_selectfriendsAdapter.notifyDataSetChanged();
					showshadow(0);
					canwritemode.setVisibility(View.VISIBLE);
					canwritemode.setText("退出头像编辑模式");
				}
				return false;
			}
		});

		// Non-owners cannot drag, retitle, change visibility or manage co-owners. Their submit
		// also leaves those fields out of the body.
		if (!isowner) {
			mGridView.setDragable(false);
			gapbelowcategory.setVisibility(View.GONE);
			categorylayout.setVisibility(View.GONE);
			realtive_owner.setVisibility(View.GONE);
			photosubmittakeuser.setVisibility(View.GONE);
			photo_submit_teamstory.setVisibility(View.GONE);
			mEditText.setEnabled(false);
			mEditText.setFocusable(false);
			mEditText.setFreezesText(true);
		}
	}

	/**
	 * 关闭遮罩
	 */
	public static void closeshadow() {
		// Hides all six overlays, whichever mode showed them.
		shadow_title.setVisibility(View.GONE);
		shadow_category.setVisibility(View.GONE);
		shadow_view.setVisibility(View.GONE);
		shadow_friend.setVisibility(View.GONE);
		shadow_photo.setVisibility(View.GONE);
		shadow_frienddown.setVisibility(View.GONE);
	}

	/**
	 * Values other than 0 or 1 show only the three shared overlays.
	 */
	public void showshadow(int mode) {
		shadow_title.setVisibility(View.VISIBLE);
		shadow_category.setVisibility(View.VISIBLE);
		shadow_view.setVisibility(View.VISIBLE);
		if (mode == 1) {
			shadow_friend.setVisibility(View.VISIBLE);
		} else if (mode == 0) {
			shadow_frienddown.setVisibility(View.VISIBLE);
			shadow_photo.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Back, lock, album, submit and co-owner buttons do nothing while either edit mode is on. The
	 * exit label has no such check, since it is the way out of those modes.
	 */
	@Override
	public void onClick(View view) {
		boolean canTouch = true;
		GlobalVariable gv = GlobalVariable.getInstance();
		if (gv.SelectPicTag || gv.SelectTag) {
			canTouch = false;
		}
		switch (view.getId()) {
		case R.id.photo_submit_title_pic_btn:
			if (canTouch) {
				backDialog();
			}
			break;
		case R.id.back_edit_text:
			if (canTouch) {
				backDialog();
			}
			break;
		case R.id.photo_submit_title_submit_btn:
			if (ConnectionDetector.isConnectingToInternet(ModifyStory_Activity.this)) {
				// isClicked is reset only when the server refuses a change sent without new
				// photos, so otherwise submit can start only once per activity instance.
				if (!isClicked && canTouch) {
					isClicked = true;
					showProgressdialog();
					Thread submit_Thread = new Thread(new SubmitRunnable());
					submit_Thread.start();
				}
			} else {
				Toast.makeText(this, "当前网络不可能用，请检测您的网络", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.waring_btn:
			if (canTouch) {
				WaringBtn();
			}
			break;
		case R.id.canwritemode:
			exit_canwritemode();
			break;
		// oldSize is taken before leaving so onResume can tell new images from old. The typed
		// title is saved into mdata, and the shared gv.mdata is sent with its image list pointed
		// at this screen's list.
		case R.id.photosubmitxiangce:
			if (canTouch) {
				Intent intent_album = new Intent(this, album_Activity.class);
				oldSize = gv.mSelectedImage.size();
				mdata.title = mEditText.getText().toString();
				gv.mdata.mimagelist = mdata.mimagelist;
				intent_album.putExtra("dataModifyStory", gv.mdata);
				intent_album.putExtra("mode", 7);
				intent_album.putExtra("isowner", isowner);
				startActivity(intent_album);
			}
			break;
		case R.id.photosubmittakepic:
			Intent intent_camera = new Intent(this, CameraActivity.class);
			oldSize = gv.mSelectedImage.size();
			mdata.title = mEditText.getText().toString();
			intent_camera.putExtra("dataModifyStory", gv.mdata);
			intent_camera.putExtra("mode", 7);
			intent_camera.putExtra("isowner", isowner);
			startActivity(intent_camera);
			break;
		case R.id.photosubmittakeuser:
			if (canTouch) {
				SelectorFriends();
			}
			break;
		}
	}

	/**
	 * Runs on its own thread. The body holds "photos" {add, del and, after a drag, sort}; for the
	 * owner it also holds title, time, category and co_owner {add, del}. Example: original
	 * co-owners [1,2] and current [2,3] give add [3] and del [1]. Uids must be numeric strings
	 * because each is parsed with Long.parseLong.
	 */
	private class SubmitRunnable implements Runnable {
		@Override
		public void run() {
			JSONObject body = new JSONObject();
			JSONObject bodyphotos = new JSONObject();
			// Also fills sdurl, ossurl and SortOssUrl, which the upload branch below reads.
			JSONArray addArray = getAddImageArray();
			JSONArray delArray = DelOssUrl;
			try {
				bodyphotos.put("add", addArray);
				bodyphotos.put("del", delArray);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			JSONObject co_owners = new JSONObject();
			JSONArray add_friends_uid = new JSONArray();
			JSONArray del_friends_uid = new JSONArray();
			int friendloop = friendsuid.size();
			GlobalVariable gv = GlobalVariable.getInstance();
			for (int i = 0; i < friendloop; i++) {
				String addfriendUid = friendsuid.get(i);
				if (!gv.UrlFriendUid.contains(addfriendUid)) {
					add_friends_uid.put(Long.parseLong(addfriendUid));
				}
			}
			int UrlFriendsize = gv.UrlFriendUid.size();
			Log.e("好友昵称显示名字", gv.teamfriendsdisplay.toString() + "");
			try {
				if (isowner) {
					body.put("title", mEditText.getText() + "");
					body.put("time", time);
					body.put("category", category);
					for (int j = 0; j < UrlFriendsize; j++) {
						String delfriendUid = gv.UrlFriendUid.get(j);
						if (!friendsuid.contains(gv.UrlFriendUid.get(j))) {
							del_friends_uid.put(Long.parseLong(delfriendUid));
						}
					}

					try {
						co_owners.put("add", add_friends_uid);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						co_owners.put("del", del_friends_uid);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						body.put("co_owner", co_owners);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if (isSorted) {
					bodyphotos.put("sort", SortOssUrl);
				}
				body.put("photos", bodyphotos);
			} catch (Exception e) {
			}

			Log.e("UID>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>", uid + "");
			Log.e("SID>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>", mdata.sid + "");
			Log.e("title>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>", mEditText.getText() + "");
			Log.e("addArray>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>", addArray.toString() + "");
			Log.e("delArray>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>", delArray.toString() + "");
			Log.e("SortArray>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>", SortOssUrl.toString() + "");
			ctime = String.valueOf(System.currentTimeMillis() / 1000);
			Log.e("ctime>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>", ctime + "");
			Log.e("body数据>>>>>>>>>>>>>>>>>>>>>>>>>>>", body.toString() + "");

			// A non-owner's record keeps the story's original title, whatever the field shows.
			String titleString;
			if (isowner) {
				titleString = mEditText.getText().toString();
			} else {
				titleString = mdata.title;
			}

			// Copies of the field lists, so the record and the uploader get their own lists.
			ArrayList<String> sdurl2 = new ArrayList<String>();
			sdurl2.addAll(sdurl);
			ArrayList<String> ossurl2 = new ArrayList<String>();
			ossurl2.addAll(ossurl);
			String sid = mdata.sid;
			// sid + optime links the SQLite record to the upload job, since both calls receive the
			// same value.
			String optime = String.valueOf(System.currentTimeMillis());
			// With local files, the change is stored in SQLite with mode "upload" and the files go
			// to the uploader. The screen then closes after one second. Both visibility branches
			// upload the same way and differ only in which refresh flag they set.
			if (sdurl2.size() > 0) {// 有文件上传
				String displaynameString;
				if(isowner){
					displaynameString = getDispalyNames();
				}else{
					displaynameString = getDispalyNames4Coowner();
				}
				ModifyStoryData modidata = new ModifyStoryData(// //
						titleString, //
						String.valueOf(time), //
						sid, category, //
						"upload",//
						body.toString(), //
						(sid + optime), //sid+time
						mdata.portrait, //
						UserUtils.GetNick(), //
						displaynameString, //
						gv.teamfriendsdisplay.size(), //
						mdata.owneruid, //
						UserUtils.GetUid());
				writeData(modidata, sdurl2, ossurl2);
				ImageUploadOss uploader = ImageUploadOss.getInstance(ModifyStory_Activity.this);
				if (category.equals("public")) {
					uploader.UploadImageData(sdurl2, ossurl2, sid + optime);
					refreshHelper.getInstance();
					refreshHelper.isrefresh=true;
				}else{
					uploader.UploadImageData(sdurl2, ossurl2, sid + optime);
					refreshHelper.getInstance().xhomeisfresh=true;
				}
				handler.sendEmptyMessageDelayed(0, 1000);
				refreshHelper.getInstance().tofinish=true;
			} else {// 没有文件上传
				
				// No files to send, so the diff goes straight to the modify API. Results reach the
				// UI only through handler messages because this is not the UI thread.
				DiversityHttpHelper http = DiversityHttpHelper.getInstance(ModifyStory_Activity.this);
				Succeedjsonbean modifyStory = http.ModifyStory(uid, sid, body.toString(),String.valueOf(System.currentTimeMillis() / 1000),token);
				// Code 0 sets the refresh flags and finishes. Code -3 finishes without setting
				// them. Any other code dismisses the progress dialog with the server's message
				// and lets the user submit again.
				if (modifyStory.code == 0) {
					if (category.equals("public")) {
						refreshHelper.getInstance();
						refreshHelper.isrefresh=true;
					}else{
						refreshHelper.getInstance().xhomeisfresh=true;
					}
					handler.sendEmptyMessageDelayed(0, 500);
					refreshHelper.getInstance().tofinish=true;
				} else if (modifyStory.code == -3) {
					handler.sendEmptyMessageDelayed(0, 500);
				} else {
					isClicked = false;
					handler.obtainMessage(6, modifyStory.errormsg).sendToTarget();
				}
			}
		}
	}

	/**
	 * Only toggles the local state. The server sees the change only in the owner's submit body.
	 */
	private void WaringBtn() {
		if (category.equals("public")) {
			waringbtn.setBackgroundResource(R.drawable.home_lock);
			category = "private";
			waring_txt.setText(R.string.waring_txt);
		} else {
			waringbtn.setBackgroundResource(R.drawable.xhome_lock);
			category = "public";
			waring_txt.setText(R.string.waring_txt2);
		}
	}

	/**
	 * Leaves whichever mode is on and redraws only the adapter that shows that mode's delete
	 * marks.
	 */
	private void exit_canwritemode() {
		canwritemode.setVisibility(View.GONE);
		closeshadow();
		GlobalVariable gv = GlobalVariable.getInstance();
		if (gv.SelectTag) {
			gv.SelectTag = false;
			_selectfriendsAdapter.notifyDataSetChanged();
		}
		if (gv.SelectPicTag) {
			gv.SelectPicTag = false;
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Sets fromModify before opening friend selection; onDestroy resets it.
	 */
	private void SelectorFriends() {
		GlobalVariable.getInstance().fromModify = true;
		Intent intent = new Intent(ModifyStory_Activity.this, SelectFriends_Activity.class);
		startActivity(intent);
	}

	/**
	 * Photo grid adapter backed by mdata.mimagelist. It owns a Volley queue, which onDestroy
	 * stops, and an ImageLoader over the shared LRU cache; the co-owner adapter reuses that
	 * loader.
	 */
	private class ModifyStory_Adapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private LruImageCache mImageCache = LruImageCache.getInstance(ModifyStory_Activity.this);
		private RequestQueue mQueue;
		public ImageLoader imLoader;

		public ModifyStory_Adapter(Context context) {
			mInflater = LayoutInflater.from(context);
			mQueue = Volley.newRequestQueue(context);
			imLoader = new ImageLoader(mQueue, mImageCache);
		}

		@Override
		public int getCount() {
			return mdata.mimagelist.size();
		}

		@Override
		public Object getItem(int arg0) {
			return mdata.mimagelist.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		/**
		 * Loads a cell when its flag is 1, and always at position 0. A local file goes to the
		 * thread pool and is flagged 0 at once. A remote image is flagged 0 only when the cache
		 * already has it; otherwise it is fetched by URL and keeps flag 1, so the next getView
		 * checks the cache again.
		 */
		@Override
		public View getView(final int position, View contView, ViewGroup parent) {
			ViewHodler viewhodler;
			if (contView == null) {
				contView = mInflater.inflate(R.layout.modifystorygridview_item, null);
				viewhodler = new ViewHodler();
				viewhodler.img = (CustomNetworkImageView) contView.findViewById(R.id.home_list_gridview_item_img);
				viewhodler.tag = (ImageView) contView.findViewById(R.id.home_list_gridview_item_tag);
				contView.setTag(viewhodler);
			} else {
				viewhodler = (ViewHodler) contView.getTag();
			}

			if (loadFlags.get(position) == 1 || position == 0) {
				if (mdata.mimagelist.get(position).Oss_Url.equals("")) {// sdcard
					String path = mdata.mimagelist.get(position).SDCard_Url;
					fixedThreadPool.execute(new ThumbnailLoader(path, viewhodler.img, mImageCache));
					loadFlags.set(position, 0);
				} else {
					String path = mdata.mimagelist.get(position).Oss_Url;// OSS
					Bitmap bitmap = mImageCache.getBitmap(path);
					if (bitmap == null) {
						viewhodler.img.setImageUrl(path, imLoader);
					} else {
						viewhodler.img.setLocalImageBitmap(bitmap);
						loadFlags.set(position, 0);
					}
				}

			}
			GlobalVariable gv = GlobalVariable.getInstance();
			if (gv.SelectPicTag) {
				viewhodler.tag.setVisibility(View.VISIBLE);
			} else {
				viewhodler.tag.setVisibility(View.GONE);
			}
			// Removal shifts later images left, so this cell and every later one are flagged to
			// reload: deleting index 1 of 4 sets flags 1 to 3. The list itself is changed in
			// handler case 1, on the UI thread, with the captured position.
			viewhodler.tag.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int loop = mdata.mimagelist.size();
					for (int i = position; i < loop; i++)
						loadFlags.set(i, 1);
					if (!mdata.mimagelist.get(position).Oss_Url.equals("")) {
						String delString = mdata.mimagelist.get(position).Oss_Url;
						// Only remote photos go into "del"; a local photo was never uploaded, so
						// dropping it from the list is enough.
						DelOssUrl.put(StringUtil.OSS2String(delString));
						delCacheBmpList.add(delString);
					} else {
						String key = MD5Utils.getMD5(mdata.mimagelist.get(position).SDCard_Url);
						delCacheBmpList.add(key + "=");
					}
					Message msg = handler.obtainMessage();
					msg.obj = position;
					msg.what = 1;
					msg.sendToTarget();

				}
			});

			return contView;
		}

		private class ViewHodler {
			CustomNetworkImageView img;
			ImageView tag;
		}

	}

	/**
	 * Three threads decode local thumbnails.
	 */
	ExecutorService fixedThreadPool = Executors.newFixedThreadPool(3);

	/**
	 * Decodes a local file to about picWidth square and caches it under the MD5 of its path plus
	 * "=". getAddImageArray and the delete tag use that same key.
	 */
	class ThumbnailLoader implements Runnable {
		private String path;
		private CustomNetworkImageView imageView;
		private LruImageCache mImageCache;
		private boolean retried;

		public ThumbnailLoader(String path, CustomNetworkImageView imageView, LruImageCache mImageCache) {
			this.path = path;
			this.imageView = imageView;
			this.mImageCache = mImageCache;
		}

		/**
		 * The decode runs on the pool thread; the ImageView is only touched inside runOnUiThread.
		 */
		@Override
		public void run() {
			final String key = MD5Utils.getMD5(path);
			final Bitmap cacheBitmap = mImageCache.getBitmap(key + "=");
			if (cacheBitmap == null) {
				final Bitmap bitmap = CompressBitmap.decodeSampledBitmapFromFile(path, picWidth, picWidth);
				// Only a usable bitmap is cached, so a failed decode is retried instead of being
				// served from the cache.
				if (bitmap != null && !bitmap.isRecycled()) {
					mImageCache.putBitmap(key + "=", bitmap);
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (bitmap != null && !bitmap.isRecycled()) {
							imageView.setLocalImageBitmap(bitmap);
						} else {
							// If the decode fails or returns a recycled bitmap, the same path is
							// queued again, once.
							if (!retried) {
								ThumbnailLoader again = new ThumbnailLoader(path, imageView, mImageCache);
								// The flag on the new loader stops a second retry.
								again.retried = true;
								fixedThreadPool.execute(again);
							}
						}
					}
				});
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						imageView.setLocalImageBitmap(cacheBitmap);
					}
				});
			}
		}

	}

	/**
	 * Confirm dialog. Confirming finishes the activity without sending anything.
	 */
	private void backDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("放弃本次编辑么");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			@SuppressLint("NewApi")
			public void onClick(DialogInterface dialog, int which) {
				ModifyStory_Activity.this.finish();
				return;
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * Handler messages 0 and 3 to 6 dismiss this dialog without a null check, so it must be shown
	 * before any of them arrive; submit shows it before starting the thread.
	 */
	private void showProgressdialog() {
		mProgressDialog = new ProgressDialog(ModifyStory_Activity.this);
		mProgressDialog.setTitle("提示");
		mProgressDialog.setMessage("数据上传中，请稍等。。。");
		mProgressDialog.show();
	}

	/**
	 * Created while the activity is built on the main thread, so messages run there. Case 0 closes
	 * the screen, case 1 removes a deleted image, and cases 3 to 6 end a submit with a toast.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mProgressDialog.dismiss();
				finish();
				break;
			case 1:
				int position = (Integer) msg.obj;
				// Removes the image from both aligned lists. When none are left, picture edit mode
				// ends because there is nothing to delete.
				mdata.mimagelist.remove(position);
				GlobalVariable gv = GlobalVariable.getInstance();
				gv.mSelectedImage.remove(position);
				if (mdata.mimagelist.size() == 0) {
					closeshadow();
					canwritemode.setVisibility(View.GONE);
					gv.SelectPicTag = false;
				}
				mAdapter.notifyDataSetChanged();
				break;
			case 2:
				Intent mIntent = new Intent("test");
				// 发送 一个无序广播
				sendBroadcast(mIntent);
				break;
			case 3:
				mProgressDialog.dismiss();
				Toast.makeText(ModifyStory_Activity.this, "故事图片达到上限", Toast.LENGTH_SHORT).show();
				break;
			case 4:
				mProgressDialog.dismiss();
				Toast.makeText(ModifyStory_Activity.this, "共同作者达到上限", Toast.LENGTH_SHORT).show();
				break;
			case 5:
				// 已经删除，或者不存在
				mProgressDialog.dismiss();
				Toast.makeText(ModifyStory_Activity.this, "该故事已被删除或者不存在", Toast.LENGTH_SHORT).show();
				break;
			case 6:
				mProgressDialog.dismiss();
				String errormsg = (String) msg.obj;
				Toast.makeText(ModifyStory_Activity.this, "API请求参数错误" + errormsg, Toast.LENGTH_SHORT).show();
				break;
			case 77:
				closeshadow();
				break;
			}
		}
	};

	/**
	 * Joins the current user's nick with co-owner names while the weighted length plus 2 per added
	 * name stays within 20. Example: nick weight 4 and names weighing 6 and 8: the first gives
	 * 2+10=12, kept; the second gives 4+18=22, stopped. The result is nick plus the first name
	 * only. If even the first name does not fit, the nick alone is returned.
	 */
	private String getDispalyNames() {
		GlobalVariable gv = GlobalVariable.getInstance();
		int loop = gv.teamfriendsdisplay.size();
		int needloop = 0;
		UserUtils.getInstance(getApplicationContext());
		String ownernick = UserUtils.GetNick();
		// 例如：xx，甲，乙
		Log.e("looooooooooooooop", loop + "");
		if (loop > 0) {
			int length = checkStringOutOfLength(ownernick);
			Log.e("length-----before------->", length + "");
			StringBuffer buffer = new StringBuffer();
			buffer.append(ownernick);
			for (int i = 0; i < loop; i++) {
				length = length + checkStringOutOfLength(gv.teamfriendsdisplay.get(i));
				if ((i + 1) * 2 + length <= 20) {
					buffer.append("，" + gv.teamfriendsdisplay.get(i));
					if (i == loop - 1) {
						ownernick = buffer.toString();
						return ownernick;
					}
				} else {
					needloop = i;
					break;
				}
			}
			Log.e("i==========>", needloop + "");
			Log.e("length-----after------->", length + "");
			if (needloop == 0) {
				return ownernick;
			} else {
				ownernick = buffer.toString();
				return ownernick;
			}
		} else {
			return ownernick;
		}
	}

	/**
	 * Stores the pending change with its file and key lists through SqliteHelper.
	 */
	public void writeData(ModifyStoryData modidata, ArrayList<String> sdurl, ArrayList<String> ossurl) {
		SqliteHelper sqhelper = SqliteHelper.getInstance(getApplicationContext());
		sqhelper.insertModifyInfo(getApplicationContext(), modidata, sdurl, ossurl);
	}

	/**
	 * Scales by 0.6274 only when width exceeds 1721 or height exceeds 3060; 2000×1000 becomes
	 * about 1255×627. When it scales, the input bitmap is recycled, so callers must use only the
	 * returned one.
	 */
	public Bitmap getBitmap(Bitmap bmp) {
		float scaleWidth = 0.6274f, scaleHeight = 0.6274f;
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		Matrix matrix = new Matrix();
		Bitmap resizeBitmap = null;
		if (width > 1721 || height > 3060) {
			matrix.postScale(scaleWidth, scaleHeight);
			resizeBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, false);
			bmp.recycle();
			bmp = resizeBitmap;
		}
		return bmp;
	}

	/**
	 * Returns the installed versionCode, or 1 when the package lookup fails.
	 */
	public int getAppVersion(Context context) {
		int versionCode = 1;
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * Scales so the shorter side equals 101dp, keeping the aspect ratio. With density 2 the target
	 * is 202, so 800×400 (rate 2) becomes 404×202. Smaller images come back unchanged; a scaled
	 * one replaces the input, which is recycled.
	 */
	public Bitmap getShowBitmap(Bitmap bmp) {
		int targetWidth = (int) (101 * density);
		int newHeight;
		int newWidth;
		int sourceWidth = bmp.getWidth();
		int sourceHeight = bmp.getHeight();
		float rate;
		Bitmap resizeBitmap = null;
		if (sourceHeight > targetWidth || sourceWidth > targetWidth) {
			rate = (float) sourceWidth / (float) sourceHeight;
			if (rate >= 1) {
				newHeight = targetWidth;
				newWidth = (int) (targetWidth * rate);
			} else {
				newWidth = targetWidth;
				newHeight = (int) (targetWidth / rate);
			}
			float scaleWidth = ((float) newWidth / (float) bmp.getWidth());
			float scaleHeight = ((float) newHeight / (float) bmp.getHeight());
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			resizeBitmap = Bitmap.createBitmap(bmp, 0, 0, sourceWidth, sourceHeight, matrix, false);
			bmp.recycle();
			bmp = resizeBitmap;
		}
		return bmp;
	}

	/**
	 * JPEG bytes at quality num, which Bitmap.compress expects in 0–100.
	 */
	public byte[] Bitmap2Bytes(Bitmap bm, int num) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, num, baos);
		return baos.toByteArray();
	}

	/**
	 * Sums StringUtil's per-character weight over each character. The argument must not be null,
	 * because length() is called on it.
	 */
	public int checkStringOutOfLength(String testString) {
		int loop = testString.length();
		int length = 0;
		for (int i = 0; i < loop; i++) {
			length = length + StringUtil.getstrLength(testString.substring(i, i + 1));
		}
		return length;
	}

	/** **************************************CoOwner处理************************************************ */

	private String getDispalyNames4Coowner() {
		// Same length budget as getDispalyNames, but the list starts with the story owner's name
		// from mdata instead of the current user's nick, since the current user here is a
		// co-owner.
		GlobalVariable gv = GlobalVariable.getInstance();
		int loop = gv.teamfriendsdisplay.size();
		int needloop = 0;
		UserUtils.getInstance(getApplicationContext());
		String ownernick = mdata.ownername;
		if (loop > 0) {
			int length = checkStringOutOfLength(ownernick);
			StringBuffer buffer = new StringBuffer();
			buffer.append(ownernick);
			for (int i = 0; i < loop; i++) {
				length = length + checkStringOutOfLength(gv.teamfriendsdisplay.get(i));
				if ((i + 1) * 2 + length <= 20) {
					buffer.append("，" + gv.teamfriendsdisplay.get(i));
					if (i == loop - 1) {
						ownernick = buffer.toString();
						return ownernick;
					}
				} else {
					needloop = i;
					break;
				}
			}

			if (needloop == 0) {
				return ownernick;
			} else {
				ownernick = buffer.toString();
				return ownernick;
			}
		} else {
			return ownernick;
		}
	}

}
