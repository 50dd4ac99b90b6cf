/*
 * Builds and publishes a story: the user picks photos from the album or camera, reorders them by
 * dragging, and can add co-owner friends, a title, a date and a public or private category. State
 * is shared through the GlobalVariable singleton lists, which other screens fill and onResume
 * reads, and through the static photoUrl and friendsuid lists used by the friend grid adapter.
 * Submitting with photos builds object keys, stores a ModifyStoryData record through SqliteHelper,
 * hands the files to ImageUploadOss and finishes at once. Submitting without photos runs
 * storyUpload on a worker thread, which posts the story body through DiversityHttpHelper.AddStory.
 * Thumbnails are decoded on a two-thread pool and cached in LruImageCache under MD5(path) + "=".
 * The photo edit mode (SelectPicTag) and the friend edit mode (SelectTag) exclude each other and
 * block most other actions while either is on.
 */
package com.peltenor.thinkalloy.ztalk;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.peltenor.bean.GetUserProfilejsonbean;
import com.peltenor.bean.ModifyStoryData;
import com.peltenor.bean.SucceedupStroyjsonbean;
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
import com.peltenor.view.mGridView;
import com.peltenor.view.mPhotoSubmitDragGridView;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：分享图片最后展示的activity
 */

public class Photo_submit_Activity extends BaseActivity implements View.OnClickListener {
    /**
     * Set to true once a photo submit has handed the local paths to the uploader; after that,
     * onDestroy leaves their cached thumbnails in place instead of evicting them.
     */
    private boolean willRemove = false;
    /**
     * Stops the Volley queue. Then, unless photos were submitted, it evicts the thumbnail of every
     * photo still listed, so decoded bitmaps of an abandoned draft do not stay in the shared
     * cache.
     */
    protected void onDestroy() {
        super.onDestroy();
        mQueue.stop();
        int mlistSize = mlist.size();
        String path;
        String key;
        if (mlistSize > 0) {
            if (!willRemove) {
                for (int i = 0; i < mlistSize; i++) {
                    path = mlist.get(i);
                    key = MD5Utils.getMD5(path);
                    // The key MD5(path) + "=" must match the key ThumbnailLoader uses when it caches a
                    // thumbnail, or this eviction misses the entry.
                    photomAdapter.mImageCache.removeImageCache(key + "=");
                }

            }
        }
    }

    private ImageView backImageView;
    private mPhotoSubmitDragGridView mgridview;
    private ImageLoader im;
    private TextView btn;
    private TextView back;
    private EditText ed_context;
    private RequestQueue mQueue;
    /**
     * OssUrl holds the leading-slash object paths written into the story body's photos array.
     * cacheList collects the local paths whose thumbnails storyUpload evicts; it is filled at
     * submit and by the delete icon.
     */
    private ArrayList<String> OssUrl = new ArrayList<String>();
    private ArrayList<String> cacheList = new ArrayList<String>();
    /**
     * Blocks a second submit. It is set on the first accepted press and reset only when the
     * empty-story confirmation is cancelled.
     */
    private boolean isclicked = false;
    private String token;
    private String uid;
    private TextView photosubmit_timepick;
    public static RelativeLayout photo_submit_teamstory;
    private String category;
    private TextView waring_txt;
    private ImageButton waringbtn;
    /**
     * Story time in seconds. init_data sets it to the moment the screen opens, and a date picked
     * in the dialog replaces it.
     */
    private long time = 0;
    /**
     * Number of photos at the moment of submit.
     */
    private int loop;
    public static TextView canwritemode;
    private RelativeLayout titlerLayout;
    private float density;
    /**
     * Decode bound for thumbnails in pixels, density * 100; for example, a density of 3 gives 300.
     */
    private int picWidth;
    private boolean firstshow = true;
    /**
     * Static lists shared with the friend grid adapter and cleared in onCreate. photoUrl holds
     * portraits with the user first; friendsuid holds co-owner uids in the same order as the
     * portraits after index 0.
     */
    public static ArrayList<String> photoUrl = new ArrayList<>();
    public static ArrayList<String> friendsuid = new ArrayList<>();
    public static SelectFriendsGrivdViewAdapter _selectfriendsAdapter;
    /*
    *
    * 遮挡团队类故事
    * */
    private View shadow_view;
    private View shadow_title;
    private View shadow_category;
    private View shadow_friend;
    private View shadow_photo;
    private View shadow_frienddown;
    /**
     * Two workers, so at most two thumbnail decodes run at the same time; ThumbnailLoader retries
     * are queued here as well.
     */
    ExecutorService fixedThreadPool = Executors.newFixedThreadPool(2);

    /**
     * Message 0 uploads, clears the shared selection state and closes the screen; 2 re-enables the
     * submit button; 3 refreshes the photo grid once after a picker returns; 7 removes the
     * edit-mode shades. onResume sends message 2, and the handler is also passed to the friend
     * adapter.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Starts storyUpload and waits for it to end before the shared state is reset
                    // below.
                    Thread apiThread = new Thread(new storyUpload());
                    apiThread.start();
                    try {
                        apiThread.join();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Clears the static and global selections so the next time this screen opens
                    // it starts with no photos, friends or edit mode.
                    friendsuid.clear();
                    GlobalVariable gv = GlobalVariable.getInstance();
                    gv.SelectPicTag = false;
                    gv.SelectTag = false;
                    gv.photolist.clear();
                    gv.teamStoryFriends.clear();
                    gv.teamfriendsdisplay.clear();
                    gv.mSelectedImage.clear();
                    gv.isFristSelect = true;
                    gv.mchild_data.clear();
                    finish();
                    break;
                case 2:
                    btn.setClickable(true);
                    break;
                case 3:
                    // firstshow is set to true when the album or camera is opened, so only the
                    // first message 3 after returning triggers a refresh.
                    if (firstshow) {
                        photomAdapter.notifyDataSetChanged();
                        firstshow = false;
                    }
                    break;
                case 7:
                    closeshadow();
                    break;
                default:
                    break;
            }
            ;

        }
    };

    @SuppressLint("ResourceAsColor")
    @Override
    protected void onResume() {
        // The submit button stays disabled for one second after every resume; message 2 re-enables
        // it.
        super.onResume();
        btn.setClickable(false);
        handler.sendEmptyMessageDelayed(2, 1000);
        GlobalVariable gv = GlobalVariable.getInstance();
        gv.SelectPicTag = false;
        gv.SelectTag = false;
        // A fresh adapter is attached on every resume, so the thumbnails have to be queued again;
        // loadFlags is rebuilt for that.
        photomAdapter = new mAdapter(this);
        mgridview.setAdapter(photomAdapter);
        if (!gv.photolist.isEmpty()) {

            // mlist now refers to the same list object as gv.photolist, so later swaps and deletes
            // here also change the global list.
            mlist = gv.photolist;
            int loop = mlist.size();
            loadFlags.clear();
            // Marks every photo to be loaded; for example, three photos give the flags
            // "1","1","1".
            for (int i = 0; i < loop; i++) {
                loadFlags.add("1");
            }
            ;
            photomAdapter.notifyDataSetChanged();

        } else {

            // With no photos, loadFlags keeps its old contents; getView is not called for an empty
            // list.
            mlist = gv.photolist;
            photomAdapter.notifyDataSetChanged();
        }
        Log.e("mlist----------mlist", mlist.toString() + "");
        // teamStoryFriends maps a friend uid (the key, which goes to friendsuid) to that friend's
        // portrait URL (the value, which goes to the portrait list).
        if (!gv.teamStoryFriends.isEmpty()) {
            photo_submit_teamstory.setVisibility(View.VISIBLE);
            ArrayList<String> mphotoUrl = new ArrayList<>();
            ArrayList<String> mfriendsuid = new ArrayList<>();
            Iterator<Map.Entry<String, String>> iter = gv.teamStoryFriends.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, String> entry = iter.next();
                mphotoUrl.add(entry.getValue());
                mfriendsuid.add(entry.getKey());
            }
            // Index 0 of photoUrl holds the user's own portrait once the profile thread started in
            // onCreate has put it there. Only that entry is kept, and the friends' portraits follow
            // it. friendsuid is filled in the same iteration order, so friendsuid[i] belongs to
            // photoUrl[i + 1].
            String myphotourl = photoUrl.isEmpty() ? null : photoUrl.get(0);
            photoUrl.clear();
            if (myphotourl != null) {
                photoUrl.add(myphotourl);
            }
            photoUrl.addAll(mphotoUrl);
            friendsuid = mfriendsuid;


            // The adapter exists only after the profile thread started in onCreate has built it,
            // so it can still be null on an early resume.
            if (_selectfriendsAdapter != null) {
                _selectfriendsAdapter.notifyDataSetChanged();
            }
        } else {
            photo_submit_teamstory.setVisibility(View.GONE);
        }
    }

    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reads the user's credentials and the "MODE" extra, which view_init compares with
        // "public", and then clears the static and global lists, because they outlive any earlier
        // instance of this screen.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_submit);
        UserUtils.getInstance(Photo_submit_Activity.this);
        uid = UserUtils.GetUid();
        token = UserUtils.GetToken();
        density = UserUtils.GetDensity();
        picWidth = (int) (density * 100);
        category = getIntent().getStringExtra("MODE");

        GlobalVariable gv = GlobalVariable.getInstance();
        friendsuid.clear();
        photoUrl.clear();
        gv.SelectPicTag = false;
        gv.SelectTag = false;
        gv.photolist.clear();
        gv.teamStoryFriends.clear();
        gv.teamfriendsdisplay.clear();
        gv.mSelectedImage.clear();
        gv.isFristSelect = true;
        gv.mchild_data.clear();
        init_data();
        view_init();
    }

    /**
     * Sets the default story time in seconds and builds the Volley ImageLoader that the friend
     * adapter uses for network portraits.
     */
    private void init_data() {
        time = System.currentTimeMillis() / 1000;
        mQueue = Volley.newRequestQueue(this);
        im = new ImageLoader(mQueue, LruImageCache.getInstance(this));
    }

    /**
     * Hides all six shade views, whichever mode showed them.
     */
    public void closeshadow() {
        shadow_title.setVisibility(View.GONE);
        shadow_category.setVisibility(View.GONE);
        shadow_view.setVisibility(View.GONE);
        shadow_friend.setVisibility(View.GONE);
        shadow_photo.setVisibility(View.GONE);
        shadow_frienddown.setVisibility(View.GONE);
    }

    /**
     * The title, category and main shades cover the screen in both modes. Mode 1 (photo editing)
     * also covers the friend area; mode 0 (friend editing) covers the photo area and the region
     * below the friends.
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
     * Looks up every view, sets the lock icon and text for the starting category, shows today's
     * date and wires up all the listeners.
     */
    public void view_init() {
        shadow_frienddown = findViewById(R.id.shadow_frienddown);
        shadow_photo = findViewById(R.id.shadow_photo);
        shadow_title = findViewById(R.id.shadow_title);
        shadow_category = findViewById(R.id.shadow_category);
        shadow_view = findViewById(R.id.shadow_view);
        shadow_friend = findViewById(R.id.shadow_friend);
        backImageView = (ImageView) findViewById(R.id.backimg);
        mgridview = (mPhotoSubmitDragGridView) findViewById(R.id.photo_submit_gridview);
        btn = (TextView) findViewById(R.id.photo_submit_title_submit_btn);
        back = (TextView) findViewById(R.id.photo_submit_title_pic_btn);
        photosubmit_timepick = (TextView) findViewById(R.id.photosubmit_timepick);
        ed_context = (EditText) findViewById(R.id.photo_submit_edittext);
        friendGridView = (mGridView) findViewById(R.id.photo_friendselect_gridview);
        RelativeLayout xiangce = (RelativeLayout) findViewById(R.id.photosubmitxiangce);
        RelativeLayout takepic = (RelativeLayout) findViewById(R.id.photosubmittakepic);
        RelativeLayout photosubmittakeuser = (RelativeLayout) findViewById(R.id.photosubmittakeuser);
        RelativeLayout photosubmittimepickrelative = (RelativeLayout) findViewById(R.id.photosubmittimepickrelative);
        titlerLayout = (RelativeLayout) findViewById(R.id.titlelayout);
        canwritemode = (TextView) findViewById(R.id.canwritemode);
        waringbtn = (ImageButton) findViewById(R.id.waring_btn);
        waring_txt = (TextView) findViewById(R.id.waring_txt);
        photo_submit_teamstory = (RelativeLayout) findViewById(R.id.photo_submit_teamstory);
        // "public" shows the xhome_lock icon with waring_txt2, and any other value shows home_lock
        // with waring_txt; WaringBtn switches between these same pairs.
        if (category.equals("public")) {
            waringbtn.setBackgroundResource(R.drawable.xhome_lock);
            waring_txt.setText(R.string.waring_txt2);
        } else {
            waringbtn.setBackgroundResource(R.drawable.home_lock);
            waring_txt.setText(R.string.waring_txt);
        }
        // Shows today's date as a four-digit year, then the month and the day as two digits each,
        // separated by dots.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy.MM.dd");
        String date = sDateFormat.format(new Date());
        photosubmit_timepick.setText(date);
        // Returning true consumes the touch, so the text field cannot be focused or edited while
        // either edit mode is on.
        ed_context.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                GlobalVariable gv = GlobalVariable.getInstance();

                if (gv.SelectPicTag || gv.SelectTag) {
                    return true;
                }
                return false;
            }
        });
        ed_context.setOnClickListener(this);

        backImageView.setOnClickListener(this);
        waringbtn.setOnClickListener(this);
        photosubmittakeuser.setOnClickListener(this);
        canwritemode.setOnClickListener(this);
        // A long press on the friend grid enters friend edit mode only when no mode is active. It
        // returns false, which leaves the long click unconsumed.
        friendGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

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
        // A long press on the photo grid enters photo edit mode under the same rule and refreshes
        // the grid so the delete icons appear.
        mgridview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                GlobalVariable gv = GlobalVariable.getInstance();
                if (!gv.SelectTag && !gv.SelectPicTag) {
                    gv.SelectPicTag = true;
                    showshadow(1);
                    canwritemode.setVisibility(View.VISIBLE);
                    canwritemode.setText("退出图片编辑模式");
                    photomAdapter.notifyDataSetChanged();
                }
                return false;
            }

        });

        // Swaps, rather than moves, the two entries; for example, from 0 to 2 on [a,b,c] gives
        // [c,b,a]. mSelectedImage is swapped the same way so it stays aligned with mlist, and both
        // slots are flagged so their thumbnails reload at their new places.
        mgridview.setOnChangeListener(new mPhotoSubmitDragGridView.OnChanageListener() {

            @Override
            public void onChange(int from, int to) {

                GlobalVariable gv = GlobalVariable.getInstance();
                String temp = mlist.get(from);
                mlist.set(from, mlist.get(to));
                mlist.set(to, temp);
                loadFlags.set(from, "1");
                loadFlags.set(to, "1");
                Log.e("from", from + "");
                Log.e("to", to + "");
                String tempmSelt = gv.mSelectedImage.get(from);
                gv.mSelectedImage.set(from, gv.mSelectedImage.get(to));
                gv.mSelectedImage.set(to, tempmSelt);
                photomAdapter.notifyDataSetChanged();
            }
        });


        back.setOnClickListener(this);
        // The album and camera screens fill gv.photolist; setting firstshow lets the next message
        // 3 refresh the grid once.
        xiangce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(Photo_submit_Activity.this, album_Activity.class);
                firstshow = true;
                startActivity(intent);
            }
        });

        takepic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(Photo_submit_Activity.this,
                        CameraActivity.class);
                firstshow = true;
                startActivity(intent);
            }
        });
        // The picker opens only outside the edit modes and starts on today's date.
        photosubmittimepickrelative.setOnClickListener(new View.OnClickListener() {

            @SuppressLint("NewApi")
            @TargetApi(11)
            @Override
            public void onClick(View arg0) {
                GlobalVariable gv = GlobalVariable.getInstance();
                boolean picmode = gv.SelectPicTag;
                boolean friendmode = gv.SelectTag;
                if (!picmode && !friendmode) {

                    final Calendar c = Calendar.getInstance();
                    int mYear = c.get(Calendar.YEAR);
                    final int mMonth = c.get(Calendar.MONTH);
                    int mDay = c.get(Calendar.DAY_OF_MONTH);
                    DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                            // Pads the label to two digits; for example, month index 2 becomes
                            // "03" and day 7 becomes "07".
                            String month = null;
                            if ((monthOfYear + 1) < 10) {
                                month = "0" + (monthOfYear + 1);
                            } else {
                                month = String.valueOf((monthOfYear + 1));
                            }
                            ;
                            if (dayOfMonth < 10) {
                                String day = "0" + dayOfMonth;
                                photosubmit_timepick.setText(year + "." + month + "." + day);
                            } else {
                                photosubmit_timepick.setText(year + "." + month + "." + dayOfMonth);
                            }
                            // The unpadded form (month index + 1 and the plain day) is what
                            // TimeToDate converts to the seconds stored in time.
                            time = TimeToDate.getsubmitstoryDate2time(year + "." + (monthOfYear + 1) + "." + dayOfMonth);
                        }
                    };
                    DatePickerDialog datePickerDialog = new DatePickerDialog(Photo_submit_Activity.this, DatePickerDialog.THEME_HOLO_LIGHT, mDateSetListener, mYear, mMonth, mDay);
                    DatePicker dp = datePickerDialog.getDatePicker();
                    long maxDate = System.currentTimeMillis();
                    // The maximum date is now, so days in the future cannot be picked.
                    dp.setMaxDate(maxDate);
                    datePickerDialog.show();

                }
            }
        });
        Thread profileThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The own-profile request runs off the UI thread. Its portrait is put at photoUrl
                // index 0 and the friend adapter is attached, both back on the UI thread.
                DiversityHttpHelper http = DiversityHttpHelper.getInstance(getApplicationContext());
                final GetUserProfilejsonbean userprofile = http.GetUserProfile_HttpGet(uid, uid, String.valueOf(System.currentTimeMillis() / 1000), token);
                // The adapter is given the static photoUrl list itself, so portraits added to it
                // later in onResume or below show after a notify.
                _selectfriendsAdapter = new SelectFriendsGrivdViewAdapter(Photo_submit_Activity.this, photoUrl, im,
                        handler);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Inserted at the front, so the user's portrait comes before any friend
                        // portraits that onResume has already added.
                        photoUrl.add(0, userprofile.data.portrait);
                        friendGridView.setAdapter(_selectfriendsAdapter);
                    }
                });
            }
        });
        profileThread.start();
        // Placeholder adapter over the empty list; onResume replaces it with the one stored in
        // photomAdapter.
        mgridview.setAdapter(new mAdapter(this));
        // Submit needs a network connection, no earlier accepted press and no active edit mode;
        // otherwise the press does nothing or shows a toast.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (ConnectionDetector.isConnectingToInternet(Photo_submit_Activity.this)) {


                    GlobalVariable gv = GlobalVariable.getInstance();
                    if (!(isclicked || gv.SelectPicTag || gv.SelectTag)) {
                        isclicked = true;
                        // ctime in milliseconds names the upload folder and tags the record. For
                        // example, uid 42 with two photos puts "/42/ctime/0.jpg" and
                        // "/42/ctime/1.jpg" into OssUrl, and the same keys without the leading
                        // slash into ossurl.
                        long ctime = System.currentTimeMillis();
                        int loopUpload = mlist.size();
                        loop = loopUpload;
                        if (loopUpload > 0) {
                            willRemove = true;
                            ArrayList<String> ossurl = new ArrayList<String>();
                            ArrayList<String> sdurl = new ArrayList<String>();
                            // A copy is taken so that the lists handed to the database and the
                            // uploader do not depend on mlist, which is shared with the global
                            // list.
                            sdurl.addAll(mlist);
                            for (int i = 0; i < loopUpload; i++) {
                                OssUrl.add("/" + uid + "/" + ctime + "/" + i + ".jpg");
                                ossurl.add(uid + "/" + ctime + "/" + i + ".jpg");
                                cacheList.add(mlist.get(i));
                            }
                            ;
                            ModifyStoryData modidata;
                            // With co-owners, the record carries the user's portrait, nickname,
                            // display names and friend count. Both branches read photoUrl index 0,
                            // so they need the portrait that the profile thread adds.
                            if (!friendsuid.isEmpty()) {
                                String friendStr = getDispalyNames();
                                // getAddStoryBody is called after OssUrl has been filled, so the
                                // body's photos array lists this upload's keys.
                                modidata = new ModifyStoryData(ed_context.getText().toString(), String.valueOf(time), "NODATA", category, "upload",
                                        getAddStoryBody(), "addstory" + String.valueOf(ctime), photoUrl.get(0), UserUtils.GetNick(), friendStr, gv.teamStoryFriends.size(), UserUtils.GetUid(), UserUtils.GetUid());
                            } else {
                                modidata = new ModifyStoryData(ed_context.getText().toString(), String.valueOf(time), "NODATA", category, "upload",
                                        getAddStoryBody(), "addstory" + String.valueOf(ctime), UserUtils.GetUid(), UserUtils.GetUid());
                                modidata.displayname = UserUtils.GetNick();
                                modidata.displayportait = photoUrl.get(0);
                                modidata.coownernum = 0;
                            }
                            // The record is stored before the upload starts, and both use the same
                            // local paths, keys and "addstory" + ctime tag.
                            writeData(modidata, sdurl, ossurl);
                            ImageUploadOss uploader = ImageUploadOss.getInstance(Photo_submit_Activity.this);
                            // Both categories upload the same way; they differ only in which
                            // refresh flag they set.
                            if (category.equals("public")) {
                                uploader.UploadImageData(sdurl, ossurl, "addstory" + String.valueOf(ctime));
                                refreshHelper.getInstance();
                                refreshHelper.isrefresh = true;
                            } else {
                                uploader.UploadImageData(sdurl, ossurl, "addstory" + String.valueOf(ctime));
                                refreshHelper.getInstance().xhomeisfresh = true;
                            }
                            // Finishes right away with willRemove set, so the thumbnails stay
                            // cached for the upload.
                            Photo_submit_Activity.this.finish();
                        } else {
                            // Without photos, an all-whitespace title needs confirmation first.
                            // Otherwise storyUpload runs, and finishes the screen when done.
                            String str_content = ed_context.getText().toString();
                            if (str_content.trim().length() == 0) {
                                ShowStoryAlert();
                            } else {
                                Thread storyUpThread = new Thread(new storyUpload());
                                storyUpThread.start();
                                refreshHelper.getInstance();
                                refreshHelper.isrefresh = true;
                            }
                        }
                    }
                } else {
                    Toast.makeText(Photo_submit_Activity.this, "当前网络不可用，请检查您的网络", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Stores the pending story record, with its local paths and object keys, through SqliteHelper.
     */
    public void writeData(ModifyStoryData modidata, ArrayList<String> sdurl, ArrayList<String> ossurl) {
        SqliteHelper sqhelper = SqliteHelper.getInstance(getApplicationContext());
        sqhelper.insertModifyInfo(getApplicationContext(), modidata, sdurl, ossurl);
    }

    //add story的body
    public String getAddStoryBody() {
        String str_content = ed_context.getText().toString();
        JSONObject body = new JSONObject();
        JSONArray url = new JSONArray();
        try {
            for (int i = 0; i < OssUrl.size(); i++) {
                url.put(OssUrl.get(i));
            }
            ;
            body.put("time", time);
            body.put("category", category);
            body.put("title", str_content + "");
            body.put("photos", url);
            if (!friendsuid.isEmpty()) {
                JSONArray friends_uid = new JSONArray();
                for (int i = 0; i < friendsuid.size(); i++) {
                    Log.e("ssss", "for---------------");
                    friends_uid.put(Long.parseLong(friendsuid.get(i)));
                }
                body.put("co_owner", friends_uid);
            }
            Log.e("上传故事URL", url.toString() + "");
            Log.e("时间ctime", String.valueOf(System.currentTimeMillis() / 1000));
        } catch (Exception e) {
        }
        ;
        Log.e("发布故事的body-------------", body.toString() + "");
        return body.toString();

    }

    /**
     * Removes spaces, tabs, newlines, the ASCII characters comma, period, slash, colon, asterisk,
     * question mark, angle brackets, pipe, double quote, hash, ampersand and caret, and the listed
     * full-width CJK punctuation and curly quotes. For example, "a, b?" becomes "ab".
     */
    public static String stringFilter(String str) throws PatternSyntaxException {
        String regEx = "[ \u3001\uff01#*&\u2026\u2026^\u201d\u201c\uff1f\uff0c\u3002,./\\:*?<>|\"\n\t]";
        Pattern p = Pattern.compile(regEx);
        return p.matcher(str).replaceAll("");
    }

    //上传故事的功能的接口
    private class storyUpload implements Runnable {

        @Override
        public void run() {
            String str_content = ed_context.getText().toString();
            JSONObject body = new JSONObject();
            JSONArray url = new JSONArray();
            try {
                for (int i = 0; i < OssUrl.size(); i++) {
                    url.put(OssUrl.get(i));
                }
                ;
                body.put("time", time);
                body.put("category", category);
                body.put("title", str_content + "");
                body.put("photos", url);
                if (!friendsuid.isEmpty()) {
                    JSONArray friends_uid = new JSONArray();
                    for (int i = 0; i < friendsuid.size(); i++) {
                        Log.e("ssss", "for---------------");
                        friends_uid.put(Long.parseLong(friendsuid.get(i)));
                    }
                    body.put("co_owner", friends_uid);
                }
                Log.e("上传故事URL", url.toString() + "");
                Log.e("时间ctime", String.valueOf(System.currentTimeMillis() / 1000));
            } catch (Exception e) {
            }
            ;
            Log.e("发布故事的body-------------", body.toString() + "");
            DiversityHttpHelper httphelper = DiversityHttpHelper.getInstance(Photo_submit_Activity.this);
            SucceedupStroyjsonbean data = httphelper.AddStory(uid, body.toString(), String.valueOf(System.currentTimeMillis() / 1000), token);
            // cacheList holds the submitted paths and any paths removed with the delete icon.
            int mlistSize = cacheList.size();
            String path;
            String key;
            if (mlistSize > 0) {
                for (int i = 0; i < mlistSize; i++) {

                    path = cacheList.get(i);
                    key = MD5Utils.getMD5(path);
                    LruImageCache.getInstance(Photo_submit_Activity.this).removeImageCache(key + "=");
                }
            } else {
                Log.e("mlistSize----->", mlistSize + "");
            }
            // Only "public" and "private" set a flag; any other category leaves both flags
            // untouched.
            if (data.get_code() == 0) {
                if (category.equals("public")) {
                    refreshHelper.getInstance();
                    refreshHelper.isrefresh = true;
                } else if (category.equals("private")) {
                    refreshHelper.getInstance().xhomeisfresh = true;
                }
            }
            Photo_submit_Activity.this.finish();
        }
    }

    /**
     * Shrinks a bitmap so that neither side exceeds 100 * density, keeping its proportions, and
     * recycles the source when it scales. For example, density 2 gives a bound of 200; a 400 x 300
     * bitmap has scales 0.5 and 0.667, getScale picks 0.5, and the result is 200 x 150. A bitmap
     * already within the bound is returned unchanged.
     */
    public Bitmap getShowBitmap(Bitmap bmp) {
        int targetWidth = (int) (100 * density);
        int sourceWidth = bmp.getWidth();
        int sourceHeight = bmp.getHeight();//获得图片的大小
        Log.e("sourceWidth", sourceWidth + "");
        Log.e("sourceHeight", sourceHeight + "");
        if (sourceHeight > targetWidth || sourceWidth > targetWidth) {
            float scaleWidth = (float) targetWidth / sourceWidth;
            float scaleHeight = (float) targetWidth / sourceHeight;
            float targetscale = getScale(scaleWidth, scaleHeight);
            Log.e("scaleWidth", scaleWidth + "");
            Log.e("scaleHeight", scaleHeight + "");
            Log.e("targetscale", targetscale + "");
            if (!(targetscale > 1.00)) {
                Matrix matrix = new Matrix();
                matrix.postScale(targetscale, targetscale);
                Bitmap resizeBitmap = Bitmap.createBitmap(bmp, 0, 0, sourceWidth, sourceHeight, matrix, false);
                bmp.recycle();
                bmp = resizeBitmap;
            }
        }
        return bmp;
    }

    /**
     * Returns the smaller of the two ratios when it is below 0.99, and 0.99 otherwise; for
     * example, (0.5, 0.667) gives 0.5, and (1.2, 0.995) gives 0.99.
     */
    private float getScale(float widthScale, float heightScale) {
        float target = 0.99f;
        if (widthScale < target && heightScale < target) {
            if (widthScale < heightScale) {
                target = widthScale;
            } else {
                target = heightScale;
            }
        } else if (widthScale < target) {
            target = widthScale;
        } else if (heightScale < target) {
            target = heightScale;
        }
        return target;
    }

    /**
     * Each action except leaving edit mode is ignored while the photo or friend edit mode is on.
     */
    @Override
    public void onClick(View v) {
        GlobalVariable gv = GlobalVariable.getInstance();
        boolean picmode = gv.SelectPicTag;
        boolean friendmode = gv.SelectTag;
        switch (v.getId()) {
            case R.id.photo_submit_title_pic_btn:
                if (!friendmode && !picmode) {
                    backDialog();
                }
                break;
            case R.id.waring_btn:
                if (!friendmode && !picmode) {
                    WaringBtn();
                }
                break;
            case R.id.photosubmittakeuser:
                if (!friendmode && !picmode) {
                    SelectorFriends();
                }
            case R.id.canwritemode:
                exit_canwritemode();
                break;
            case R.id.backimg:
                if (!friendmode && !picmode) {
                    backDialog();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Hides the exit label and shades, clears whichever mode is set, and refreshes the matching
     * adapter so its delete icons disappear.
     */
    private void exit_canwritemode() {
        canwritemode.setVisibility(View.GONE);
        titlerLayout.setAlpha(100);
        GlobalVariable gv = GlobalVariable.getInstance();
        closeshadow();
        if (gv.SelectTag) {
            gv.SelectTag = false;
            _selectfriendsAdapter.notifyDataSetChanged();

        }
        if (gv.SelectPicTag) {
            gv.SelectPicTag = false;
            photomAdapter.notifyDataSetChanged();
        }

    }

    private void SelectorFriends() {
        Intent intent = new Intent(Photo_submit_Activity.this,
                SelectFriends_Activity.class);
        startActivity(intent);
    }

    /**
     * Toggles between public and private, with any value other than "public" becoming "public",
     * and updates the icon and text to match.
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
     * Confirming closes the screen without saving; cancelling only dismisses the dialog.
     */
    private void backDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(Photo_submit_Activity.this);
        builder.setMessage("放弃本次发布么");
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
            @SuppressLint("NewApi")
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    // 拼接故事主人与合作好友的显示名称，超出长度时截断
    private String getDispalyNames() {
        // Widths come from checkStringOutOfLength. The loop stops before appending the first
        // friend for which (i + 1) * 2 plus the running width would exceed 20, so each appended
        // name also counts 2 for its separator. For example, an owner of width 4 with friends of
        // widths 6 and 8: at i = 0, 2 + 10 = 12 fits; at i = 1, 4 + 18 = 22 does not, so the
        // result is the owner and the first friend.
        GlobalVariable gv = GlobalVariable.getInstance();
        int loop = gv.teamfriendsdisplay.size();
        int needloop = 0;
        UserUtils.getInstance(getApplicationContext());
        String ownernick = UserUtils.GetNick();
        if (loop > 0) {
            int length = checkStringOutOfLength(ownernick);
            Log.e("length-----before------->", length + "");
            StringBuffer buffer = new StringBuffer();
            buffer.append(ownernick);
            for (int i = 0; i < loop; i++) {
                length += checkStringOutOfLength(gv.teamfriendsdisplay.get(i));
                if ((i + 1) * 2 + length > 20) {
                    needloop = i;
                    break;
                }
                buffer.append("，" + gv.teamfriendsdisplay.get(i));
                if (i == loop - 1) {
                    ownernick = buffer.toString();
                    return ownernick;
                }
            }
            Log.e("i==========>", needloop + "");
            Log.e("length-----after------->", length + "");
            // needloop is 0 when the first friend did not fit; the buffer then holds only the
            // owner's name, which equals ownernick.
            if (needloop == 0) {
                return ownernick;
            }
            ownernick = buffer.toString();
            return ownernick;
        }
        return ownernick;
    }

    /**
     * Sums StringUtil.getstrLength over each one-character substring; an empty string gives 0.
     */
    public int checkStringOutOfLength(String testString) {
        int loop = testString.length();
        int length = 0;
        for (int i = 0; i < loop; i++) {
            length += StringUtil.getstrLength(testString.substring(i, i + 1));
        }
        return length;
    }

    /**
     * Encodes the bitmap as JPEG with num as the quality, from 0 to 100, and returns the bytes.
     */
    public byte[] Bitmap2Bytes(Bitmap bm, int num) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, num, baos);
        return baos.toByteArray();
    }

    /**
     * Asks before posting a story whose title is blank. Cancelling resets isclicked so the submit
     * button works again.
     */
    private void ShowStoryAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(Photo_submit_Activity.this);
        builder.setMessage("确认发布空故事么");
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is dismissed; storyUpload finishes the screen when done.
                Thread storyUpThread = new Thread(new storyUpload());
                storyUpThread.start();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                isclicked = false;
            }
        });
        builder.show();
    }

    private mGridView friendGridView;

    /**
     * Loads one grid thumbnail. It uses the cached bitmap if one exists; otherwise it decodes the
     * file within picWidth in both directions, caches the result and sets it on the UI thread. A
     * failed decode is retried once on the pool.
     */
    class ThumbnailLoader implements Runnable {

        private String path;
        private ImageView imageView;
        private LruImageCache mImageCache;
        private boolean retried;

        public ThumbnailLoader(String path, ImageView imageView, LruImageCache mImageCache) {
            this.path = path;
            this.imageView = imageView;
            this.mImageCache = mImageCache;
        }

        public void run() {
            String key = MD5Utils.getMD5(path);
            // Cache keys are MD5(path) + "=", the same form that onDestroy, the delete path and
            // storyUpload evict.
            final Bitmap cacheBitmap = mImageCache.getBitmap(key + "=");
            if (cacheBitmap == null) {
                final Bitmap bitmap = CompressBitmap.decodeSampledBitmapFromFile(path, picWidth, picWidth);
                if (bitmap != null) {
                    if (!bitmap.isRecycled()) {
                        mImageCache.putBitmap(key + "=", bitmap);
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null) {
                            if (!bitmap.isRecycled()) {
                                imageView.setImageBitmap(bitmap);
                                return;
                            }
                        }
                        // The retried flag allows only one more attempt, so an unreadable file is
                        // not requeued forever.
                        if (!retried) {
                            ThumbnailLoader again = new ThumbnailLoader(path, imageView, mImageCache);
                            again.retried = true;
                            fixedThreadPool.execute(again);
                        }
                    }
                });
            } else {
                Log.e("存在cache" + path, "存在cache");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        imageView.setImageBitmap(cacheBitmap);
                    }
                });
            }
        }
    }

    ;
    /**
     * Local photo paths in display order; from onResume on, this refers to gv.photolist.
     */
    private ArrayList<String> mlist = new ArrayList<String>();
    ;
    /**
     * One flag per photo position, kept parallel to mlist, as described in getView.
     */
    private ArrayList<String> loadFlags = new ArrayList<String>();
    ;
    private mAdapter photomAdapter;

    /**
     * Grid adapter over mlist. It queues thumbnail loads and shows a delete icon on each photo
     * while photo edit mode is on.
     */
    public class mAdapter extends BaseAdapter {
        /**
         * The shared singleton cache, which onDestroy and storyUpload also clear entries from.
         */
        private LruImageCache mImageCache = LruImageCache.getInstance(Photo_submit_Activity.this);

        @Override
        public int getCount() {
            return mlist.size();
        }

        @Override
        public Object getItem(int arg0) {
            return mlist.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        private LayoutInflater layoutInflater;
        private Context mcontext;

        public mAdapter(Context context) {
            mcontext = context;
            layoutInflater = LayoutInflater.from(mcontext);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.photo_submit_gridview_item,
                        null);
            }
            ImageView img = (ImageView) convertView.findViewById(R.id.pic_submit_gridview_item_img);
            ImageView deleteIcon = (ImageView) convertView.findViewById(R.id.select_friends_gridview_item_delet);
            // loadFlags runs parallel to mlist: "1" means the thumbnail still has to be loaded,
            // "0" means a load is already queued. Position 0 is reloaded on every getView call.
            // Flipping the flag to "0" stops repeated getView calls from queuing the same decode
            // again.
            if (loadFlags.get(position).equals("1") || position == 0) {
                String path = mlist.get(position);
                fixedThreadPool.execute(new ThumbnailLoader(path, img, mImageCache));
                loadFlags.set(position, "0");
            }
            ;
            GlobalVariable gv = GlobalVariable.getInstance();
            if (gv.SelectPicTag) {
                deleteIcon.setVisibility(View.VISIBLE);
            } else {
                deleteIcon.setVisibility(View.GONE);
            }
            // position is captured when the view is bound. Deleting records the path for later
            // cache eviction and removes the same index from mSelectedImage and mlist, so the two
            // stay aligned. For example, deleting index 1 from [a,b,c] leaves [a,c] and flags
            // index 1 for reload. When the last photo is deleted, photo edit mode ends.
            deleteIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    GlobalVariable gv = GlobalVariable.getInstance();
                    cacheList.add(mlist.get(position));
                    gv.mSelectedImage.remove(position);
                    mlist.remove(position);
                    int loop = mlist.size();
                    // Every item from the removed position onward shifts down by one, so those
                    // slots are marked for reload. loadFlags is not shrunk and can end up longer
                    // than mlist.
                    for (int i = position; i < loop; i++) {
                        loadFlags.set(i, "1");
                    }
                    photomAdapter.notifyDataSetChanged();
                    if (mlist.size() == 0) {
                        closeshadow();
                        canwritemode.setVisibility(View.GONE);
                        gv.SelectPicTag = false;
                    }
                }
            });

            return convertView;
        }

    }
}
