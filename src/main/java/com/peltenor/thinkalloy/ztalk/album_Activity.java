/*
 * Shows a grid of phone images for picking photos and hands the picks back through the
 * GlobalVariable singleton. getImages queries MediaStore for JPEG and PNG entries on a worker
 * thread and records one ImageFloder per parent folder with its image count. It then sends a
 * message to mHandler, which binds the grid and builds the folder popup on the UI thread. Tapping
 * the bottom bar opens that popup, and choosing a folder rebinds the grid through selected. The
 * confirm button copies gv.mSelectedImage into mdata and gv.mimagelist for mode 7, or into
 * gv.photolist for mode 0, then closes the activity.
 */
package com.peltenor.thinkalloy.ztalk;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.peltenor.adapter.album_Adapter;
import com.peltenor.bean.ImageFloder;
import com.peltenor.bean.ModifyStorybean;
import com.peltenor.bean.mImagebean;
import com.peltenor.helper.GlobalVariable;
import com.peltenor.peltenor.thinkalloy.ztalk.R;
import com.peltenor.view.album_ListImageDirPopupWindow;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class album_Activity extends BaseActivity implements
        album_ListImageDirPopupWindow.OnImageDirSelected {
    private ProgressDialog mProgressDialog;
    private int mPicsSize;
    /**
     * 当前展示的图片文件夹
     */
    private File mImgDir;
    /**
     * 所有的图片
     */
    private List<String> mImgs;

    private GridView mGirdView;
    private album_Adapter mAdapter;
    /**
     * 临时的辅助类，用于防止同一个文件夹的多次扫描
     */
    private HashSet<String> mDirPaths = new HashSet<String>();

    /**
     * 扫描拿到所有的图片文件夹
     */
    private List<ImageFloder> mImageFloders = new ArrayList<ImageFloder>();

    private RelativeLayout mBottomLy;

    private TextView mChooseDir;
    /**
     * Because it is static, it refers to the button of the most recently created instance. Its
     * text shows the selected count out of 50.
     */
    public static TextView mNextStep;
    private TextView mImageCount;
    private TextView backView;
    private int mScreenHeight;

    private album_ListImageDirPopupWindow mListImageDirPopupWindow;

    private List<String> selectpic_path = null;
    /**
     * Sum of matching files across every scanned folder. The scan thread writes it and data2View
     * shows it.
     */
    int totalCount = 0;

    /**
     * Created with the activity on the UI thread, so handleMessage runs there. The message code is
     * not checked, so any message triggers the binding. It relies on getImages having shown
     * mProgressDialog before starting the thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            mProgressDialog.dismiss();
            // 为View绑定数据
            data2View();
            // 初始化展示文件夹的popupWindw
            initListDirPopupWindw();
        }
    };

    private ModifyStorybean mdata;

    private GlobalVariable gv;

    /**
     * Mode 7 rebuilds mdata's image list. Mode 0, which is also used when the extra is missing,
     * stores a plain photo list.
     */
    private int mode;

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * 为View绑定数据
     */
    private void data2View() {
        // mImgDir stays null when the scan found no image, which leaves the grid empty.
        if (mImgDir == null) {
            Toast.makeText(getApplicationContext(), "请检查您的手机是否有图片",
                    Toast.LENGTH_SHORT).show();
            return;

        } else {
            Log.e("文件名称", mImgDir.toString() + "");
            // Arrays.asList gives a fixed-size view, which Collections.reverse can still reorder
            // in place.
            mImgs = Arrays.asList(mImgDir.list());

            // 反转图片集合
            Collections.reverse(mImgs);

            mAdapter = new album_Adapter(getApplicationContext(), mImgs,
                    R.layout.xiangce_grid_item, mImgDir.getAbsolutePath());
            mGirdView.setAdapter(mAdapter);
            // Shows the total over all scanned folders, not only mImgDir. selected later replaces
            // it with a single folder's count.
            mImageCount.setText(totalCount + "张");
        }
    }

    /**
     * 初始化展示文件夹的popupWindw
     */
    private void initListDirPopupWindw() {
        // The height is 70% of the screen; for example, 1920 px gives 1344.
        mListImageDirPopupWindow = new album_ListImageDirPopupWindow(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) (mScreenHeight * 0.7),
                mImageFloders, LayoutInflater.from(getApplicationContext())
                .inflate(R.layout.xiangce_list_dir, null));

        // Restores the full brightness that the bottom-bar click dims to 0.3.
        mListImageDirPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // 恢复背景亮度
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });
        // 设置选择文件夹的回调
        mListImageDirPopupWindow.setOnImageDirSelected(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xiangce);

        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        mScreenHeight = outMetrics.heightPixels;

        // 获取前个对话本页面的旧数据
        try {
            mdata = (ModifyStorybean) getIntent().getSerializableExtra(
                    "dataModifyStory");

            // If the extra is absent, unboxing null throws and the catch sets mode to 0. mdata may
            // then be null, and only mode 7 reads it.
            mode = (Integer) getIntent().getSerializableExtra("mode");
        } catch (Exception e) {
            mode = 0;
            e.printStackTrace();
        }
        Log.e("mode====================>", mode + "");

        // Must be set before initView, which reads gv.mSelectedImage for the button text.
        gv = GlobalVariable.getInstance();

        Log.e("gv.mSelectedImage内容---", gv.mSelectedImage.toString());
        Log.e("gv.mSelectedImage.size", gv.mSelectedImage.size() + "");

        // Views are found before the scan so that data2View and the popup have targets when the
        // message arrives.
        initView();
        getImages();
        initEvent();

    }

    /**
     * 利用ContentProvider扫描手机中的图片，此方法在运行在子线程中 完成图片文件夹的扫描
     */
    private void getImages() {
        // Without mounted storage no scan runs, no message is sent, and the grid stays empty.
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
            return;
        }
        // 显示进度条
        mProgressDialog = ProgressDialog.show(this, null, "正在加载...");

        new Thread(new Runnable() {
            @Override
            public void run() {

                String firstImage = null;

                Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver mContentResolver = album_Activity.this
                        .getContentResolver();

                // 只查询jpeg和png的图片
                Cursor mCursor = mContentResolver.query(mImageUri, null,
                        MediaStore.Images.Media.MIME_TYPE + "=? or "
                                + MediaStore.Images.Media.MIME_TYPE + "=?",
                        new String[]{"image/jpeg", "image/png"},
                        MediaStore.Images.Media.DATE_MODIFIED);

                // Rows come in ascending modification order. Only the first row seen for each
                // folder creates its ImageFloder, with that row's path as the cover image.
                while (mCursor.moveToNext()) {
                    // 获取图片的路径
                    String path = mCursor.getString(mCursor
                            .getColumnIndex(MediaStore.Images.Media.DATA));

                    // 拿到第一张图片的路径
                    if (firstImage == null)
                        firstImage = path;
                    // 获取该图片的父路径名
                    File parentFile = new File(path).getParentFile();
                    if (parentFile == null)
                        continue;
                    String dirPath = parentFile.getAbsolutePath();
                    ImageFloder imageFloder = null;
                    // 利用一个HashSet防止多次扫描同一个文件夹
                    if (mDirPaths.contains(dirPath)) {
                        // A folder already recorded is skipped, so each folder is listed and
                        // counted once.
                        continue;
                    } else {
                        mDirPaths.add(dirPath);
                        // 初始化imageFloder
                        imageFloder = new ImageFloder();
                        imageFloder.setDir(dirPath);
                        imageFloder.setFirstImagePath(path);
                    }

                    // The folder count uses file extensions, so it can differ from the MediaStore
                    // rows, which are filtered by MIME type.
                    String[] pics = parentFile.list(new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String filename) {
                            if (filename.endsWith(".jpg")
                                    || filename.endsWith(".png")
                                    || filename.endsWith(".jpeg"))
                                return true;
                            return false;
                        }
                    });
                    // list returns null when the folder cannot be read. The folder is then left
                    // out of the popup, although its path stays in mDirPaths.
                    if (pics == null)
                        continue;
                    int picSize = pics.length;
                    // For example, folders with 12 and 30 images give a totalCount of 42.
                    totalCount += picSize;

                    imageFloder.setCount(picSize);
                    mImageFloders.add(imageFloder);

                    // Once any image is found, the first view shows the "diversity" folder under
                    // external storage, or a scanned folder when there is no such folder.
                    mImgDir = new File(Environment.getExternalStorageDirectory()+"/diversity");
                    // Reassigned for every new folder, so without a diversity folder the grid
                    // starts on the last folder scanned.
                    if (!mImgDir.isDirectory())
                        mImgDir = parentFile;
                }
                mCursor.close();

                // 扫描完成，辅助的HashSet也就可以释放内存了
                mDirPaths = null;

                // 通知Handler扫描图片完成
                mHandler.sendEmptyMessage(0x110);

            }
        }).start();

    }

    // 初始化控件
    private void initView() {
        mGirdView = (GridView) findViewById(R.id.id_gridView);
        mChooseDir = (TextView) findViewById(R.id.id_choose_dir);
        mImageCount = (TextView) findViewById(R.id.id_total_count);
        mNextStep = (TextView) findViewById(R.id.next_step);
        backView = (TextView) findViewById(R.id.backtextview);
        mBottomLy = (RelativeLayout) findViewById(R.id.id_bottom_ly);

        // For example, 3 selected images plus an otherimagsNum of 2 shows 确定(5/50).
        mNextStep.setText("确定" + "(" + (gv.mSelectedImage.size()+gv.otherimagsNum)
                + "/50" + ")");

    }

    private void initEvent() {
        // 返回按钮
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });

        /**
         * 为底部的布局设置点击事件，弹出popupWindow
         */
        mBottomLy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The popup exists only after the scan message has been handled.
                mListImageDirPopupWindow.showAsDropDown(mBottomLy, 0, 0);

                // 设置背景颜色变暗
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = .3f;
                getWindow().setAttributes(lp);
            }
        });

        // 点击“确定”进入下一步

        mNextStep.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // This is the same list object as gv.mSelectedImage, not a copy.
                selectpic_path = gv.mSelectedImage;

                Log.e("gv.mSelectedImage.size",
                        gv.mSelectedImage.size() + "");

                // photoList is a separate copy, so gv.photolist does not follow later changes to
                // the selection list.
                final ArrayList<String> photoList = new ArrayList<String>();

                for (int i = 0; i < selectpic_path.size(); i++) {
                    photoList.add(i, selectpic_path.get(i));
                }

                GlobalVariable gv = GlobalVariable.getInstance();

                // For any mode other than 7 or 0, nothing is stored and the activity stays open.
                if (mode == 7) {
                    Log.e("这里是mode7selectpic_path", selectpic_path.toString()
                            + "");

                    // The old images are cleared first, so the result holds exactly the current
                    // selection in its order.
                    mdata.mimagelist.clear();
                    // 新数据的重新铺装，要先筛去已有的
                    for (int j = 0; j < selectpic_path.size(); j++) {


                        // A path whose first character is 'h' goes into mImagebean's first
                        // argument and any other path into its second, with the empty string in
                        // the other slot.
                        if (selectpic_path.get(j).charAt(0) != 'h') {
                            mdata.mimagelist.add(new mImagebean("", selectpic_path
                                    .get(j)));
                        } else {
                            mdata.mimagelist.add(new mImagebean(selectpic_path
                                    .get(j), ""));
                        }

                    }

                    gv.mimagelist.clear();
                    // gv.mimagelist now shares mdata's list object.
                    gv.mimagelist = mdata.mimagelist;
                    finish();

                } else if (mode == 0) {
                    Log.e("这里是mode0", "=========> ");
                    gv.photolist = photoList;
                    finish();
                }

                System.out.println(gv.mSelectedImage.size());
            }
        });

    }

    /**
     * Callback from the popup: rebinds the grid to the chosen folder's jpg, png and jpeg files, in
     * listing order without the reversal that data2View applies. It then shows that folder's own
     * count and name.
     */
    @Override
    public void selected(ImageFloder floder) {

        mImgDir = new File(floder.getDir());
        mImgs = Arrays.asList(mImgDir.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                if (filename.endsWith(".jpg") || filename.endsWith(".png")
                        || filename.endsWith(".jpeg"))
                    return true;
                return false;
            }
        }));

        /**
         * 文件夹的路径和图片的路径分开保存
         */
        mAdapter = new album_Adapter(getApplicationContext(), mImgs,
                R.layout.xiangce_grid_item, mImgDir.getAbsolutePath());
        mGirdView.setAdapter(mAdapter);
        mImageCount.setText(floder.getCount() + "张");
        mChooseDir.setText(floder.getName());
        mListImageDirPopupWindow.dismiss();

    }
}
