/*
 * Runs the main screen. Four bottom tabs switch between fragments that share one container and are
 * created the first time they are chosen, and a header badge shows the notification count for
 * whichever home tab was chosen last. onCreate starts an upload thread that waits on a shared
 * lock, sets up the update and feedback agents, binds the views and starts a background polling
 * thread. The poller stores counts in fields and posts message codes to mHandler, which updates
 * the badges on the UI thread. Once the environment fetch succeeds, the handler starts a thread
 * that notifies the lock, so the waiting thread resumes pending uploads. onDestroy flushes the
 * image disk cache and ends the process.
 */
package com.peltenor.thinkalloy.ztalk;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.peltenor.bean.GetOssEnvjsonbean;
import com.peltenor.bean.NotificationNumBean;
import com.peltenor.camera_activity.CameraActivity;
import com.peltenor.helper.ConnectionDetector;
import com.peltenor.helper.DiversityHttpHelper;
import com.peltenor.helper.GlobalVariable;
import com.peltenor.helper.LruImageCache;
import com.peltenor.helper.UploadCheckHelper;
import com.peltenor.helper.UserUtils;
import com.peltenor.helper.refreshHelper;
import com.peltenor.peltenor.thinkalloy.ztalk.R;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;

import java.io.IOException;
import java.util.ArrayList;

public class MainActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Message codes for mHandler. Together with the 0x02–0x04 codes and the literals 0 and 1 used
     * in handleMessage, each value must stay distinct, because the handler dispatches on msg.what
     * alone.
     */
    private final int startUpload = 0x4d;
    private final int envget = 0x4e;
    private static final int uploadfinish = 0x05;
    private static final int change2home = 0x06;
    private static final int change2xhome = 0x07;

    /**
     * The poller thread writes these counts and the UI thread reads them in onResume,
     * setChioceItem and the handler. ResetNotificationNumRunnable sets one of them back to 0.
     */
    private int public_notification_num=0;
    private int private_notification_num = 0;
    /**
     * Set to "public" when tab 0 is chosen and "private" for tab 1, then passed as the MODE extra
     * to the photo submit screen. Because it is static, it keeps its last value across activity
     * instances.
     */
    private static String MODEFORSTROY;
    private fragment_home homeFragment;
    private fragment_Xhome xhomeFragment;
    private fragment_friends friendsFragment;
    private fragment_me meFragment;
    FragmentManager fManager;
    private boolean FriendToRefresh;
    /**
     * The poller sets these when a positive count arrives and clears them when the count is zero.
     * onResume uses them to decide whether a tab's own badge reappears, and tapping that tab while
     * its badge is visible clears the flag.
     */
    private boolean HometoRefresh;
    private boolean XhometoRefresh;
    private ImageView iv_home;
    private ImageView iv_square;
    private ImageView iv_friends;
    private ImageView iv_me;
    private ImageView iv_takepic;
    private TextView mtitle;
    private ImageView addbtn;
    private RelativeLayout messageimg;
    private TextView messsagetag;
    private TextView messagetaghome;
    private TextView messagetagxhome;
    private TextView messagetagfriend;
    private String token;
    private String uid;
    /**
     * True after tab 0 and false after tab 1. Tabs 2 and 3 leave it unchanged. It decides which
     * count the header badge shows, which category reset_notification clears, and the INHOME extra
     * sent to the notification screen.
     */
    private boolean INHOME = true;
    /**
     * Set by the handler once a positive count has arrived for the category. reset_notification
     * sends a reset request for a category only when its flag is set.
     */
    private boolean HOMEMESSAGE = false;
    private boolean XHOMEMeSSAGE = false;
    /**
     * Static flag for the double-press exit. The first back press sets it, and handler message 0
     * clears it again 2 s later.
     */
    private static boolean isExit = false;
    private static final int friend_home_num = 0x04;
    private static final int private_home_num = 0x03;
    private static final int public_home_num = 0x02;
    /**
     * The polling loop checks this on every pass. In this class it is cleared only by the second
     * back press in exit().
     */
    public static boolean keepPolling = true;
    public static boolean requestfresh = false;
    public static int friend_request_num = 0;
    /**
     * Null on the first poll. After each successful response, the server's mtime is stored here
     * and sent back with the next request.
     */
    private String mtime = null;
    FeedbackAgent fb;
    /**
     * Shared monitor: upLoadThread waits on it and startUpLoadThread notifies it.
     */
    private Object lock =new Object();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only resultCode is examined; requestCode is ignored. Result 1 switches to tab 0 and
        // result 2 to tab 1, both through the handler. Any other code does nothing.
        switch (resultCode) {
            case 1:
                mHandler.sendEmptyMessage(change2home);
                break;
            case 2:
                mHandler.sendEmptyMessage(change2xhome);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws if the receiver is not currently registered. The catch stops
        // that from skipping the login redirect and cache flush that follow.
        try{
            unregisterReceiver(mBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The poller sets returnToLogin when the server answers with code -3. Here the stored
        // token and nick are overwritten with "NODATA", the flag is cleared so this runs only
        // once, and the login screen is started with the returntologin extra.
        if(refreshHelper.getInstance().returnToLogin){
            UserUtils.getInstance(this);
            UserUtils.SetToken("NODATA");
            UserUtils.SetNick("NODATA");
            refreshHelper.getInstance().returnToLogin = false;
            Toast.makeText(getApplicationContext(),"您的账号已在其他设备中登入",Toast.LENGTH_LONG).show();
            Intent intent = new Intent(this,Login_Activity.class);
            intent.putExtra("returntologin",true);
            startActivity(intent);
        }
        // Flushed and closed so pending cache entries reach disk before System.exit ends the
        // process; a disk cache that failed to open has nothing to flush.
        LruImageCache mCache = LruImageCache.getInstance(this);
        if (mCache.getDiskLruCache() != null) try {
            mCache.getDiskLruCache().flush();
            mCache.getDiskLruCache().close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Ending the process also stops the polling thread and any upload thread still waiting on
        // the lock.
        System.exit(0);
    }
    /**
     * Double-press exit. The first press sets isExit and posts message 0 after 2000 ms, which
     * clears the flag again. A second press inside those 2 s clears keepPolling, which stops the
     * polling loop, and then kills the process.
     */
    private void exit() {
        if (!isExit) {
            isExit = true;
            Toast.makeText(getApplicationContext(), "再按一次退出程序",
                    Toast.LENGTH_SHORT).show();
            mHandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            keepPolling = false;
            android.os.Process.killProcess(android.os.Process.myPid());
            finish();
            System.exit(0);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key never reaches super, so the default finish does not happen. exit() decides
        // whether the app closes.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            exit();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the poller has flagged a login elsewhere, finishing here leads to onDestroy, which
        // clears the credentials and opens the login screen.
        if(refreshHelper.getInstance().returnToLogin ){
            finish();
        }
        Log.e("MainActivity", "resumeTest");
        // Re-enables the camera button, which onClick disables after launching the photo screen so
        // that a second tap cannot launch it twice.
        iv_takepic.setClickable(true);
        // The header badge is hidden first when either count is zero, and the INHOME branch below
        // shows it again for the active tab. For example, with public=3, private=0 and INHOME
        // true, it is hidden here and then shown with "3".
        if(public_notification_num == 0||private_notification_num == 0){
            messsagetag.setVisibility(View.GONE);
        }
        if(public_notification_num == 0){
        	messagetaghome.setVisibility(View.GONE);
        }
        if(private_notification_num == 0){
        	messagetagxhome.setVisibility(View.GONE);
        }
        if(friend_request_num == 0){
            messagetagfriend.setVisibility(View.GONE);
        }
        if(INHOME){
            if(public_notification_num>0){
                messsagetag.setVisibility(View.VISIBLE);
                messsagetag.setText(public_notification_num+"");
                // The home tab's own badge comes back only if the poller still reports new items
                // and the user has not tapped that tab since.
                if(HometoRefresh){
                	messagetaghome.setVisibility(View.VISIBLE);
                }
            }else{
                messsagetag.setVisibility(View.GONE);
                messagetaghome.setVisibility(View.GONE);
            }
        }else{
            if(private_notification_num>0){
                messsagetag.setText(private_notification_num+"");
                messsagetag.setVisibility(View.VISIBLE);
                if(XhometoRefresh){
                	messagetagxhome.setVisibility(View.VISIBLE);
                }
            }else{
                messsagetag.setVisibility(View.GONE);
                messagetagxhome.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Started first so that it is already blocked on the lock before the environment fetch can
        // lead to a notify.
        upLoadThread thread = new upLoadThread(lock);
        thread.start();
        // The update check runs only on Wi-Fi.
        UmengUpdateAgent.setUpdateOnlyWifi(true);
        UmengUpdateAgent.update(this);
        com.umeng.fb.util.Log.LOG = true;
        setUpUmengFeedback();
        fManager = getSupportFragmentManager();
        view_init();
        // Runs after view_init because the messages the poller posts touch the badge views.
        long_polling();
    }

    private void setUpUmengFeedback() {
        fb = new FeedbackAgent(this);
        fb.sync();
        fb.openFeedbackPush();
    }

    /**
     * Runs until keepPolling is cleared. Offline, it rechecks every 500 ms. Online, it asks for
     * notification counts, passing the last server mtime and the current time in seconds.
     */
    private void long_polling() {
        // uid and token are read once, when polling starts. A change made later is not seen by the
        // loop.
        uid = UserUtils.GetUid();
        token = UserUtils.GetToken();
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                while (keepPolling) {
                    if (ConnectionDetector.isConnectingToInternet(getApplicationContext())) {
                        // Until envThread reports success through GlobalVariable.envget, every
                        // connected pass posts envget, which starts another fetch thread.
                        if (!GlobalVariable.getInstance().envget){
                           mHandler.sendEmptyMessage(envget);
                        }
                        // Fallback wait of 15 s, used when the request fails before the server's
                        // polling interval has been read.
                        int sleeptime = 15;
                        try {

                            DiversityHttpHelper httpHelper = DiversityHttpHelper.getInstance(
                                    MainActivity.this);
                            // The last argument is the current time in whole seconds; for example,
                            // 123456789 ms gives "123456".
                            final NotificationNumBean data = httpHelper.Get_prompt_num(uid, mtime,
                                    String.valueOf(System.currentTimeMillis() / 1000),token);
                            // Code 0 means success. Each positive count sets its flag and posts
                            // its handler message, and a zero count clears the flag. The loop then
                            // sleeps for the server's polling_interval, so 30 gives 30000 ms.
                            if (data.code == 0) {
                                mtime = data.data.mtime;
                                public_notification_num = data.data.num.public_notification;
                                private_notification_num = data.data.num.private_notification;
                                friend_request_num = data.data.num.friend_request;
                                if(public_notification_num>0){
                                    HometoRefresh = true;
                                    mHandler.sendEmptyMessage(public_home_num);
                                }else HometoRefresh = false;
                                if(private_notification_num>0){
                                    XhometoRefresh = true;
                                    mHandler.sendEmptyMessage(private_home_num);
                                }else XhometoRefresh = false;
                                if(friend_request_num>0){
                                    FriendToRefresh = true;
                                    mHandler.sendEmptyMessage(friend_home_num);
                                }else FriendToRefresh = false;
                                sleeptime = data.data.polling_interval;
                                Thread.currentThread().sleep(sleeptime * 1000);
                            } else if(data.code==-3){
                                refreshHelper.getInstance().returnToLogin = true;
                                Thread.currentThread().sleep(15000);
                            }else{
                                Thread.currentThread().sleep(15000);
                            }
                        } catch (Exception e) {
                            // Any failure, such as a network error or a missing field in the
                            // response, waits sleeptime seconds before the next attempt. That is
                            // 15 unless the failure came after the server's interval had been
                            // read.
                            try {
                                Thread.currentThread().sleep(sleeptime * 1000);
                            } catch (InterruptedException e1) {
                                e1.printStackTrace();
                            }
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            Thread.currentThread().sleep(500);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                    }
                }

            }

        });
        t.start();
    }

    public void view_init() {
        iv_home = (ImageView) findViewById(R.id.activity_main_foot_image_home);
        iv_square = (ImageView) findViewById(R.id.activity_main_foot_image_square);
        iv_friends = (ImageView) findViewById(R.id.activity_main_foot_image_friends);
        iv_me = (ImageView) findViewById(R.id.activity_main_foot_image_me);
        mtitle = (TextView) findViewById(R.id.activity_main_tietle);
        addbtn = (ImageView) findViewById(R.id.activity_main_addfriends);
        iv_takepic = (ImageView) findViewById(R.id.activity_main_takepicture);
        messageimg = (RelativeLayout) findViewById(R.id.relativeLayout1);
        messsagetag = (TextView) findViewById(R.id.mseeagetag);
        messagetaghome = (TextView) findViewById(R.id.mseeagetag_icon1);
        messagetagxhome = (TextView) findViewById(R.id.mseeagetag_icon2);
        messagetagfriend = (TextView) findViewById(R.id.mseeagetag_icon3);

        iv_home.setOnClickListener(this);
        iv_square.setOnClickListener(this);
        iv_friends.setOnClickListener(this);
        iv_me.setOnClickListener(this);
        addbtn.setOnClickListener(this);
        iv_takepic.setOnClickListener(this);
        messageimg.setOnClickListener(this);
        // Tab 0 is selected at start. This must come after every view is bound, because
        // setChioceItem writes to them.
        setChioceItem(0);

    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_main_foot_image_home:
                setChioceItem(0);
                // Clearing HometoRefresh keeps onResume from showing this badge again until a
                // later poll reports new items.
                if(messagetaghome.getVisibility() == View.VISIBLE){
                	HometoRefresh = false;
                	messagetaghome.setVisibility(View.GONE);
                }
                break;
            case R.id.activity_main_foot_image_square:
                setChioceItem(1);
                if(messagetagxhome.getVisibility() == View.VISIBLE){
                	XhometoRefresh = false;
                	messagetagxhome.setVisibility(View.GONE);
                }
                break;
            case R.id.activity_main_foot_image_friends:
                setChioceItem(2);
                if(messagetagfriend.getVisibility() == View.VISIBLE){
                    messagetagfriend.setVisibility(View.GONE);
                }
                break;
            case R.id.activity_main_foot_image_me:
                setChioceItem(3);
                break;
            case R.id.relativeLayout1:
                // A tap on the header badge area clears the active category's count and opens the
                // notification screen.
                reset_notification();
                break;
            case R.id.activity_main_addfriends:
                addFriendsActivity();
                break;
            case R.id.activity_main_takepicture:
                // The photo screen opens only when online. The button stays disabled until
                // onResume re-enables it.
                if (ConnectionDetector.isConnectingToInternet(getApplicationContext())) {
                    newStroyActivity();
                    iv_takepic.setClickable(false);
                } else {
                    // network unavailable toast
                    mHandler.sendEmptyMessage(1);
                }
                break;
        }
    }

    /**
     * The reset request runs on its own thread, and the notification screen opens at once without
     * waiting for it.
     */
    private void reset_notification() {
        UserUtils.getInstance(this);
        String uid = UserUtils.GetUid();
        String token = UserUtils.GetToken();
        if (INHOME) {
            if (HOMEMESSAGE) {
                Thread resetThread = new Thread(new ResetNotificationNumRunnable("public", uid, token));
                resetThread.start();
            }
        } else {
            if (XHOMEMeSSAGE) {
                Thread resetThread = new Thread(new ResetNotificationNumRunnable("private", uid, token));
                resetThread.start();
            }
        }
        notificationActivity();
    }

    /**
     * Sends the reset request for one category, then sets the matching local count to zero. A
     * request that throws is only logged, so the count is zeroed even then.
     */
    private class ResetNotificationNumRunnable implements Runnable {
        private String category = null;
        private String uid = null;
        private String token = null;
        public ResetNotificationNumRunnable(String category, String uid, String token) {
            this.category = category;
            this.uid = uid;
            this.token = token;
        }

        @Override
        public void run() {
            DiversityHttpHelper httper = DiversityHttpHelper
                    .getInstance(getApplicationContext());
            try {
                httper.Reset_notification_num(uid, category, String.valueOf(System
                        .currentTimeMillis() / 1000), token);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // When the category is the "public" literal passed by reset_notification, the public
            // count is zeroed; any other category zeroes the private count.
            if (category == "public") {
                public_notification_num = 0;
            } else {
                private_notification_num = 0;
            }
        }
    }

    private void notificationActivity() {
        Intent intent = new Intent(this, Notification_Activity.class);
        // Tells the notification screen which home category is active.
        intent.putExtra("INHOME", INHOME);
        startActivity(intent);
    }

    private void newStroyActivity() {
        Intent intent = new Intent(this, Photo_submit_Activity.class);
        intent.putExtra("MODE", MODEFORSTROY);
        startActivity(intent);
    }

    private void addFriendsActivity() {
        Intent intent = new Intent(this, AddFriends_Activity.class);
        startActivity(intent);
    }

    /**
     * This handler is created on the main thread with the activity, so handleMessage runs on the
     * UI thread. That is what lets the poller and envThread change views through it.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Starts the thread that wakes upLoadThread and records in GlobalVariable that
                // uploads have started.
                case startUpload:
                    startUpLoadThread sThread = new startUpLoadThread(lock);
                    sThread.start();
                    GlobalVariable.getInstance().started = true;
                    break;
                case envget:
                   envThread eThread = new envThread();
                   eThread.start();
                    break;
                // Sets HOMEMESSAGE and shows both the header badge and the home tab badge with the
                // public count, whichever tab is on screen.
                case public_home_num:
                    HOMEMESSAGE = true;
                    messsagetag.setText(public_notification_num +"");
                    messagetaghome.setText(public_notification_num+"");
                    messsagetag.setVisibility(View.VISIBLE);
                    messagetaghome.setVisibility(View.VISIBLE);
                    break;
                // Only the tab badge is updated here. The header shows the private count when tab
                // 1 is chosen or the activity resumes.
                case private_home_num:
                    XHOMEMeSSAGE = true;
                    messagetagxhome.setVisibility(View.VISIBLE);
                    messagetagxhome.setText(private_notification_num +"");
                    break;
                case friend_home_num:
                	// Set here when friend requests arrive; nothing in this class clears it.
                	requestfresh = true;
                    messagetagfriend.setVisibility(View.VISIBLE);
                    messagetagfriend.setText(friend_request_num+"");
                    break;
                // Posted with a 2 s delay by exit(), so a back press after that delay counts as a
                // first press again.
                case 0:
                    isExit = false;
                    break;

                case change2home:
                    setChioceItem(0);
                    break;
                case change2xhome:
                    setChioceItem(1);
                    break;
                case 1:
                    Toast.makeText(getApplicationContext(), "当前网络不可用，请检查你的网络设置", Toast.LENGTH_SHORT).show();
                    break;
            }
        }

    };

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @SuppressLint("ShowToast")
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals("upload")) {
                intent.getExtras().getInt("per");
            }
        }

    };

    /**
     * Does all the work in one transaction. It resets the tab icons, hides every fragment already
     * created, sets the title, icon and header controls for the index, then adds the fragment the
     * first time or shows it afterward. Fragments are only hidden and shown, never replaced, so
     * their state survives tab switches. An index outside 0–3 leaves every fragment hidden.
     */
    public void setChioceItem(int index) {
        FragmentTransaction transaction = fManager.beginTransaction();
        clearChioce();
        hideFragments(transaction);
        switch (index) {
            case 0:
            	MODEFORSTROY = "public";
                INHOME = true;
                iv_home.setImageResource(R.drawable.icon_1_click);
                mtitle.setText("客厅");
                addbtn.setVisibility(View.GONE);
                messageimg.setVisibility(View.VISIBLE);
                iv_takepic.setVisibility(View.VISIBLE);
                Log.e("public_num", public_notification_num + "-------");
                if (public_notification_num > 0) {
                    messsagetag.setVisibility(View.VISIBLE);
                    messsagetag.setText(public_notification_num + "");
                    messagetaghome.setVisibility(View.VISIBLE);
                } else {
                    messsagetag.setVisibility(View.GONE);
                    messagetaghome.setVisibility(View.GONE);
                }

                // On the first visit the fragment is added rather than shown. The inner break
                // leaves the switch early, but the commit after the switch still runs.
                if (homeFragment == null) {
                    homeFragment = new fragment_home();
                    transaction.add(R.id.activity_main_content, homeFragment);
                    break;
                } else {
                    transaction.show(homeFragment);
                }

                break;
            case 1:
            	MODEFORSTROY = "private";
                INHOME = false;
                iv_square.setImageResource(R.drawable.xhome_selected);
                addbtn.setVisibility(View.GONE);
                mtitle.setText(R.string.xhome);
                messageimg.setVisibility(View.VISIBLE);
                iv_takepic.setVisibility(View.VISIBLE);
                if (private_notification_num > 0) {
                    messsagetag.setText(String.valueOf(private_notification_num));
                    messsagetag.setVisibility(View.VISIBLE);
                    messagetagxhome.setVisibility(View.VISIBLE);
                } else {
                    messsagetag.setVisibility(View.GONE);
                    messagetagxhome.setVisibility(View.GONE);
                }

                if (xhomeFragment == null) {
                    xhomeFragment = new fragment_Xhome();
                    transaction.add(R.id.activity_main_content, xhomeFragment);
                    break;
                } else {
                    transaction.show(xhomeFragment);
                }

                break;
            // Tabs 2 and 3 leave INHOME and MODEFORSTROY unchanged, so the header state and photo
            // mode still refer to the last home tab chosen.
            case 2:
                iv_friends.setImageResource(R.drawable.icon_4_click);
                mtitle.setText(R.string.goodfriend);
                addbtn.setVisibility(View.VISIBLE);
                messageimg.setVisibility(View.GONE);
                iv_takepic.setVisibility(View.GONE);
                if (friendsFragment == null) {
                    friendsFragment = new fragment_friends();
                    transaction.add(R.id.activity_main_content, friendsFragment);
                    break;
                } else {
                    transaction.show(friendsFragment);
                }

                break;
            case 3:
                iv_me.setImageResource(R.drawable.icon_5_click);
                addbtn.setVisibility(View.GONE);
                iv_takepic.setVisibility(View.GONE);
                messageimg.setVisibility(View.GONE);
                mtitle.setText(R.string.me);
                if (meFragment == null) {
                    meFragment = new fragment_me();
                    transaction.add(R.id.activity_main_content, meFragment);
                    break;
                } else {
                    transaction.show(meFragment);
                }

                break;
        }
        transaction.commit();
    }

    /**
     * Only fragments already created are hidden. A null field means that tab has not been added to
     * the transaction yet.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (homeFragment != null) {
            transaction.hide(homeFragment);
        }
        if (xhomeFragment != null) {
            transaction.hide(xhomeFragment);
        }

        if (friendsFragment != null) {
            transaction.hide(friendsFragment);
        }
        if (meFragment != null) {
            transaction.hide(meFragment);
        }
    }

    /**
     * All four icons go back to their unselected images, so only the icon that setChioceItem sets
     * afterward appears selected.
     */
    private void clearChioce() {

        iv_home.setImageResource(R.drawable.icon_1);
        iv_square.setImageResource(R.drawable.xhome_unselected);
        iv_friends.setImageResource(R.drawable.icon_4);
        iv_me.setImageResource(R.drawable.icon_5);
    }

    public void use_camera() {
        Intent camera = new Intent(this, CameraActivity.class);
        startActivity(camera);
    }

    /**
     * Fetches the environment configuration. When errortype is 0, it sets the envget flag, which
     * stops the poller from posting envget, and posts startUpload. On any other errortype, the
     * next connected poll tries again.
     */
    public class envThread extends Thread{
        @Override
        public void run() {
            DiversityHttpHelper httphpler = DiversityHttpHelper.getInstance(MainActivity.this);
            GetOssEnvjsonbean oss_env = httphpler.GetEnv();
            if(oss_env.errortype == 0) {
                GlobalVariable.getInstance().envget = true;
                mHandler.sendEmptyMessage(startUpload);
            }
        }

    }

    /**
     * Takes the lock and calls notify, which wakes the thread waiting on it in upLoadThread.
     */
    public class startUpLoadThread extends Thread{
        private Object lock;
        public startUpLoadThread(Object lock){
            this.lock =lock;
        }

        @Override
        public void run() {
            synchronized (lock){
                lock.notify();
            }
        }

    }

    /**
     * Waits on the lock until it is notified, then resumes pending uploads once and ends. onCreate
     * starts one of these per activity instance.
     */
    public class upLoadThread extends Thread {
        private Object lock;
        public upLoadThread(Object lock) {
            this.lock =lock;
        }

        @Override
        public void run() {
            try {
                synchronized (lock){
                    Log.e("等待之前","等待之前");
                    // blocks until startUpLoadThread notifies the lock
                    lock.wait();
                    Log.e("启动了已经","启动了已经");
                    UploadCheckHelper uHelper = new UploadCheckHelper(MainActivity.this);
                    uHelper.resumePendingUploads();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Listeners registered by other code receive every touch event before normal dispatch. They
     * cannot consume an event, because the return value always comes from super.
     */
    private ArrayList<MyTouchListener> myTouchListeners = new ArrayList<MyTouchListener>();
    public interface MyTouchListener {
        void onTouchEvent(MotionEvent event);
    }

    public void registerMyTouchListener(MyTouchListener listener) {
        myTouchListeners.add(listener);
    }

    public void unRegisterMyTouchListener(MyTouchListener listener) {
        myTouchListeners.remove(listener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Listeners are called in the order they were registered.
        for (MyTouchListener listener : myTouchListeners) {
            listener.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }
}
