/*
 * Shows one story in full and lets the reader act on it: the story details come back on a
 * background thread, are copied into fields, and are then drawn on the UI thread as the photo
 * pagers, the owner rows, the praise line and the tags. Comments load in pages through a cursor,
 * either from CommentListLoader or from a pull-up. The user can praise the story, praise or add
 * tags, comment, reply to or delete their own comments, and, through StoryDialog, switch the
 * category, edit the story, view photo ownership or delete it. Network work always runs on plain
 * threads that post view changes back with runOnUiThread. Those threads send errors either to
 * myHandler, which shows toasts or finishes, or through sendErrorMsg to GlobalHandler.topHandler.
 * onCreate must run data_init, view_init and getstorydetail in that order, and onResume repeats
 * the load when refreshHelper asks for it.
 */
package com.peltenor.thinkalloy.ztalk;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.peltenor.adapter.StoryDetails_ListView_Adapter;
import com.peltenor.bean.AddStoryCommentjsonbean;
import com.peltenor.bean.GetStoryCommentListjsonbean;
import com.peltenor.bean.GetStoryCommentListjsonbean.mdata.GetStroyCommentlistdata;
import com.peltenor.bean.GetStoryDetailsjsonbean;
import com.peltenor.bean.ModifyStorybean;
import com.peltenor.bean.PraiseStoryjsonbean;
import com.peltenor.bean.StoryTagJsonbean;
import com.peltenor.bean.Succeedjsonbean;
import com.peltenor.bean.User;
import com.peltenor.bean.mImagebean;
import com.peltenor.camera_util.DisplayUtil;
import com.peltenor.helper.ConnectionDetector;
import com.peltenor.helper.DiversityHttpHelper;
import com.peltenor.helper.GlobalHandler;
import com.peltenor.helper.GlobalVariable;
import com.peltenor.helper.LruImageCache;
import com.peltenor.helper.SerializableMap;
import com.peltenor.helper.StringUtil;
import com.peltenor.helper.TimeToDate;
import com.peltenor.helper.UserUtils;
import com.peltenor.helper.refreshHelper;
import com.peltenor.peltenor.thinkalloy.ztalk.R;
import com.peltenor.view.StoryDialog;
import com.peltenor.view.StoryDialog.LeaveMyDialogListener;
import com.peltenor.view.controlableViewPager;
import com.peltenor.view.mLinearLayout;
import com.peltenor.view.mListView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single activity holds all of the story state. Each background thread writes into these fields,
 * and the UI runnables read them afterwards, so a field is only valid once the request that fills
 * it has finished.
 */
public class home_story_details extends BaseActivity implements View.OnClickListener {

	private TextView detailstory;
	private PullToRefreshScrollView mScrollView;

	private LinearLayout allOwnerLayout;

	private RelativeLayout cativity_sdetail_backrelativelayout;

	private LinearLayout commentlinearlayout;
	public controlableViewPager view_s;

	private ViewPager view_m;
	private TextView praisedperson, praisednums, owner_num;

	private TextView mDate, mTitle;
	private ImageView back, detail_menu;
	private mLinearLayout mLinearLayout;

	private mListView comment_list;

	private StoryDetails_ListView_Adapter mListAdapter;

	private RelativeLayout tagsrelativelayout;

	private RelativeLayout praiselayout;
	private ImageView praise, clickbutton;
	private EditText edit4;
	private RequestQueue mQueue;
	private ImageLoader im;
	/**
	 * The User passed in the "user" intent extra; its sid picks the story, and it is handed on
	 * unchanged when the main owner's portrait is tapped.
	 */
	private User mdata;// 传过来的数据
	private String token, uid, sid, owner;// 公共数据
	private String nickName, portrait;

	/**
	 * praised is the string "1" when the current user has praised the story; any other value shows
	 * the unpraised state.
	 */
	private String praised, praised_num, title;// 是否已赞，点赞人数，标题
	private TextView praiseNote, mCommentNumber, bottomhint;

	private RelativeLayout reTag, rePraise, reComment;// 点击标签的图标，点赞，评论
	private TextView sendButton;

	/**
	 * One entry per photo: element 0 is a list of three URLs that go to imageUrl_s, imageUrl_m and
	 * imageUrl_l in that order, element 1 is the uploader uid, element 2 the nickname and element
	 * 3 the portrait URL.
	 */
	private List<List<Object>> photosUrl;

	/**
	 * One entry per co-owner: element 0 is the uid, element 1 the nickname and element 2 the
	 * portrait URL. It stays null when the response has no co-owners, and the owner count and
	 * StoryDialog's single-owner flag both test for that.
	 */
	private List<List<String>> co_owner = null;
	private String replayuser;// 回复的人名字
	private String useruid;// 回复的人id
	/**
	 * Display names of the users who praised the story, shown in order by showPraise until the
	 * length budget runs out.
	 */
	private List<String> praised_user;

	private PhotosAdapter psAdapter;
	private PhotomAdapter pmAdapter;
	/**
	 * isClick is set while a thumbnail tap moves view_m, so that view_m's page listener does not
	 * move view_s back.
	 */
	public boolean isClick, isSilp; // Item点击操作标识
	/**
	 * Co-owner rows followed by one row for each photo uploader who is neither owner nor co-owner,
	 * each as uid, nickname and portrait; mapDataInt rebuilds it and it goes to the photo
	 * ascription screen.
	 */
	private List<List<String>> co_owner_transList = new ArrayList<List<String>>();

	/**
	 * Maps each uid (owner, co-owners and other uploaders) to the imageUrl_s entries that user
	 * uploaded.
	 */
	private Map<String, List<String>> translateDataMap;// 做作者路转换
	private String clickedTag, clickTagAction;
	private long time;
	private int tags_num;// 标签数量
	/**
	 * Each tag is a list of three strings: element 0 is the text, element 1 the praise count, and
	 * element 2 is "1" when the current user has praised it or "0" when not.
	 */
	private List<List<String>> Tagsdata;// 存放每个标签的数据
	/**
	 * clickedTagPosition and clickedTag are set by a tag tap and read later by DelStoryTagDialog,
	 * so the dialog deletes the tag that was tapped last.
	 */
	private int clickedTagPosition;
	/**
	 * Total comment count reported by the server. It decides whether the footer offers more
	 * comments and whether the comment section is hidden.
	 */
	private int commentnumber;
	private boolean isowner = false, isco_owner = false;
	private StoryDialog storyDialog;
	/**
	 * toSendComment chooses between comment mode and tag mode for the send button. toAddcomment
	 * chooses between a new comment (true) and a reply to useruid (false).
	 */
	private boolean toSendComment = true, toAddcomment = true;// 添加评论还是标签，添加评论还是回复评论
	/**
	 * Paging cursor for the comment list. An empty string asks for the first page, and each
	 * response replaces it with the cursor of the next page.
	 */
	private String comment_list_next = "";

	/**
	 * Thumbnails uploaded by the current user. The edit menu sends only these when the user is a
	 * co-owner.
	 */
	private List<String> translateImageUrl_s = new ArrayList<String>();

	private List<String> imageUrl_s = new ArrayList<String>();// 图片路径
	private List<String> imageUrl_m = new ArrayList<String>();
	private List<String> imageUrl_l = new ArrayList<String>();

	private GetStoryDetailsjsonbean storyDataBean;// 获取故事详情的json
	private List<GetStroyCommentlistdata> mCommentdata = new ArrayList<GetStroyCommentlistdata>();

	private StoryTagJsonbean addtagdata;
	private boolean ispublic;
	/**
	 * Prefixes that sendErrorMsg puts in front of the server message so the reported error says
	 * which request failed.
	 */
	private static final String POSITION_STORY_DETAILS = "Story_Details: ";
	private static final String POSITION_STORY_COMMENT = "Story_CommentsList: ";
	private static final String POSITION_STORY_ADDCOMMENT = "Story_Add_Comments: ";
	private static final String POSITION_STORY_TAGS = "Story_Tags: ";
	private static final String POSITION_STORY_PRAISE = "Story_Praise: ";

	/**
	 * What codes for myHandler. SID_NOT_EXIST, the two EXCEED codes and the NOCACHE and
	 * RETURN_NULL values are also compared against the errortype the server returns.
	 */
	private static final int COMMENT_NUM = 1;
	private static final int DELTAG_MSG = 2;
	private static final int WIFI_UNABLE = 3;
	private static final int NOCACHE_DATAERROR = 4;
	private static final int ERROR_DATA = 5;
	private static final int NOCACHE_NOWIFI = 6;
	private static final int RETURN_NULL = 7;
	private static final int RETURN_NULL_NOCACHE = 8;
	private static final int SID_NOT_EXIST = 10;
    private static final int EXCEED_MAX_STORY_TAG_CATEGORY = 16;
    private static final int EXCEED_MAX_STORY_TAG_NUM = 17;

	/**
	 * Listens for the "test" action so another screen can make this one rebuild its thumbnail
	 * strip; onDestroy unregisters the receiver, so each registration has a matching removal.
	 */
	public void registerBoradcastReceiver() {  
	       IntentFilter myIntentFilter = new IntentFilter();  
	       myIntentFilter.addAction("test");  
	       //注册广播        
	       registerReceiver(mBroadcastReceiver, myIntentFilter);  
	}  

	@Override  
	protected void onDestroy() {  
	      // Unregistering here pairs with registerBoradcastReceiver in onCreate. Stopping the
	      // Volley queue stops its pending image loads for this screen.
	      unregisterReceiver(mBroadcastReceiver);  
	      mQueue.stop();
	      super.onDestroy();  
	}  
	//创建广播接受者  
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {  
	 // Setting psAdapter again makes view_s drop its pages and instantiate them anew from
	 // imageUrl_s.
	 @SuppressLint("ShowToast") 
	public void onReceive(Context context, Intent intent) {  
	        final String s_action = "test";              //动作  
	       
	        if (intent.getAction().equals(s_action)){  
	         	view_s.setAdapter(psAdapter);
	        } 
	     }  
	};
	/**
	 * Other screens set refreshHelper flags before this one returns to the front. tofinish closes
	 * this story, and storydetails reloads it from scratch; each flag is cleared here so it acts
	 * only once.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (refreshHelper.getInstance().tofinish) {
			refreshHelper.getInstance().tofinish = false;
			storyDialog.dismiss();
			finish();
		} else if (refreshHelper.getInstance().storydetails) {
			// The URL lists must be emptied because mapDataInt appends to them; without this,
			// every photo would show twice after the reload.
			translateImageUrl_s.clear();
			storyDialog.dismiss();
			imageUrl_s.clear();
			imageUrl_m.clear();
			imageUrl_l.clear();
			// Resetting the cursor and the shared comment list lets the loader started by
			// data_init append the first page into an empty list.
			comment_list_next = "";
			mCommentdata.clear();
			mListAdapter.notifyDataSetChanged();
			// The old queue is stopped because data_init makes a new queue and image loader.
			mQueue.stop();
			data_init();
			getstorydetail();
			refreshHelper.getInstance().storydetails = false;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_sdetail);
		// Order matters here: data_init's loader shows the comments in the views that view_init
		// finds, and getstorydetail shows the photos through initImgshow once they are read.
		registerBoradcastReceiver();
		// data_init also starts the comment loader thread, which runs alongside the details
		// request below.
		data_init();
		view_init();
		getstorydetail();
		
	}

	/**
	 * Fetches the story with the current Unix time in seconds, copies the response into the
	 * fields, lets mapDataInt derive owners and photo lists, and then draws everything on the UI
	 * thread.
	 */
	private void getstorydetail() {

		Thread storyThread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					DiversityHttpHelper http = DiversityHttpHelper
							.getInstance(getApplicationContext());
					storyDataBean = http.GetStoryDetails_HttpGet(uid, sid,
							String.valueOf(System.currentTimeMillis() / 1000),
							token);
					int errcode = storyDataBean.errortype;

					// SID_NOT_EXIST makes myHandler show a toast and finish. Any non-zero code
					// also goes to sendErrorMsg, which reports only the types it lists.
					if (errcode == SID_NOT_EXIST) {
						myHandler.sendEmptyMessage(SID_NOT_EXIST);
					}

					if (errcode != 0) {
						sendErrorMsg(storyDataBean.errortype,
								POSITION_STORY_DETAILS,
								storyDataBean.errormsg);
					}
					if (errcode == NOCACHE_DATAERROR
							|| errcode == NOCACHE_NOWIFI
							|| errcode == RETURN_NULL_NOCACHE
							|| errcode == 11) {
						myHandler.removeCallbacks(this);
					}

					// Reading continues after an error code. If the response carries no data, this
					// access throws, the catch below prints the trace, and the UI runnable is
					// never posted.
					praised = storyDataBean.data.praised;
					praised_num = storyDataBean.data.praise_num;
					praised_user = storyDataBean.data.praise_users;

					photosUrl = storyDataBean.data.photos;
					title = storyDataBean.data.title;
					Tagsdata = storyDataBean.data.tags;
					owner = storyDataBean.data.owner;
					time = storyDataBean.data.time;
					nickName = storyDataBean.data.display_name;
					portrait = storyDataBean.data.portrait;
					try {
						co_owner = storyDataBean.data.co_owner;
					} catch (Exception e) {
					}
					
					// mapDataInt relies on owner, uid and photosUrl already being set above, so it
					// has to run after them.
					translateDataMap = mapDataInt(storyDataBean);
					// 设置tags个数和故事类别
					tags_num = storyDataBean.data.tag_num;
					// Any category string other than "public" counts as private.
					if (storyDataBean.data.category.equals("public")) {
						ispublic = true;
					} else {
						ispublic = false;
					}
					
					runOnUiThread(new Runnable() {

						@Override
						public void run() {

							// initImgshow builds its adapters over the URL lists that mapDataInt
							// has just filled, and it also draws the tags.
							initImgshow();
							// 设置故事类别
							if (ispublic) {
								detailstory.setText("公开故事");
							} else {
								detailstory.setText("私密故事");
							}

							mDate.setText(TimeToDate.getStoryDetailsDate(String
									.valueOf(time)));

							mTitle.setText(title);

							view_m.setVisibility(View.VISIBLE);
							view_s.setVisibility(View.VISIBLE);
							// With 0 photos both pagers are hidden, with 1 photo only the
							// thumbnail strip view_s is hidden, and with 2 or more both are shown.
							int pohtoNum = photosUrl.size();
							if (pohtoNum == 0) {
								view_m.setVisibility(View.GONE);
								view_s.setVisibility(View.GONE);
							} else if (pohtoNum == 1) {
								view_s.setVisibility(View.GONE);
							} else {
								view_m.setVisibility(View.VISIBLE);
								view_s.setVisibility(View.VISIBLE);
							}
							if (title.equals("")) {
								mTitle.setVisibility(View.GONE);
							} else {
								mTitle.setVisibility(View.VISIBLE);
							}

							// The main owner always counts as one. For example, two co-owner rows
							// give a total of 3.
							int ownernum = 1;
							if (co_owner != null) {
								ownernum += co_owner.size();
							}
							owner_num.setText("作者 (" + ownernum + ")");

							showPraise(praised, praised_num, praised_user);
							showOwners();
						}
					});

				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		});
		storyThread.start();
	}

	/**
	 * Returns a map from uid to that user's thumbnails and, as side effects, sets isowner or
	 * isco_owner, fills the three URL lists and rebuilds co_owner_transList. For example, with
	 * owner A, co-owner B and photos from A, B and C, the map gets keys A, B and C, and a row for
	 * C is added after B's row.
	 */
	public Map<String, List<String>> mapDataInt(
			GetStoryDetailsjsonbean storyDataBean) {
		Map<String, List<String>> ownersDataMap = new HashMap<String, List<String>>();
		// The owner gets a key even with no photos, so the owner's photos are never counted as
		// coming from an outside uploader.
		ownersDataMap.put(owner, new ArrayList<String>());
		int ownernum = 0;
		// When co_owner is null, size() throws, the catch ignores it, and ownernum stays 0.
		try {
			co_owner = storyDataBean.data.co_owner;
			ownernum = co_owner.size();
		} catch (Exception e) {
		}

		// The else makes the two flags exclusive: the owner is never marked as a co-owner as well.
		if (uid.equals(owner)) {
			isowner = true;
		}
		else if (co_owner != null) {
			for (int i = 0, count = co_owner.size(); i < count; i++) {
				if (uid.equals(co_owner.get(i).get(0))) {
					isco_owner = true;
				}
			}
		}

		co_owner_transList.clear();
		if (co_owner != null) {
			co_owner_transList.addAll(co_owner);
		}
		// 非作者隐藏菜单
			if (!isowner && !isco_owner) {
				detail_menu.setVisibility(View.INVISIBLE);
			}
			if (ownernum != 0) {
				for (int i = 0; i < ownernum; i++) {
					String co_ownerUid = co_owner.get(i).get(0);
					ownersDataMap.put(co_ownerUid, new ArrayList<String>());

				}
			}

			int loop = photosUrl.size();
			for (int j = 0; j < loop; j++) {
				// Element 0 of each photo entry is cast to the list of its three URLs.
				List<String> sizeUrls = (List<String>) photosUrl.get(j).get(0);
				imageUrl_s.add(sizeUrls.get(0).toString());
				imageUrl_m.add(sizeUrls.get(1).toString());
				imageUrl_l.add(sizeUrls.get(2).toString());
				// The uploader uid may come back as a number string in exponent form.
				// toPlainNumber turns "1.2345E+4" into "12345", so it matches the string keys used
				// for owners.
				String photoOwnerUid = toPlainNumber(photosUrl.get(j).get(1)
						.toString());
				String ownerNick = photosUrl.get(j).get(2).toString();
				String ownerPortait = photosUrl.get(j).get(3).toString();
				// A known uploader just gets the thumbnail appended. A new uploader gets a new key
				// plus a row in co_owner_transList, so the ascription screen has a name and
				// portrait for them.
				if (ownersDataMap.containsKey(photoOwnerUid)) {
					List<String> uploaderPhotos = ownersDataMap.get(photoOwnerUid);
					uploaderPhotos.add(sizeUrls.get(0).toString());
					ownersDataMap.put(photoOwnerUid, uploaderPhotos);
				} else {
					ArrayList<String> photo = new ArrayList<String>();
					photo.add(sizeUrls.get(0).toString());
					ownersDataMap.put(photoOwnerUid, photo);

					List<String> coowner = new ArrayList<String>();
					coowner.add(photoOwnerUid);
					coowner.add(ownerNick);
					coowner.add(ownerPortait);
					co_owner_transList.add(coowner);
				}
			}
			// This is null when the current uid is not a key, meaning it is neither an owner nor
			// an uploader.
			translateImageUrl_s = ownersDataMap.get(uid);
			return ownersDataMap;
		}

	/**
	 * Goes through BigDecimal, so exponent notation is expanded without loss. Text that is not a
	 * number throws NumberFormatException.
	 */
	public String toPlainNumber(String transString) {
		BigDecimal bd = new BigDecimal(transString);
		return bd.toPlainString();
	}

	public int checkStringOutOfLength(String testString) {
		// 获取字符串长度
		int loop = testString.length();
		// Adds up StringUtil.getstrLength over each single-char substring, so the total is a sum
		// of weights rather than a char count.
		int length = 0;
		for (int i = 0; i < loop; i++) {

			length += StringUtil.getstrLength(testString.substring(i, i + 1));

		}
		return length;
	}

	/**
	 * Fills the praise line and the praise button. The names are joined with a full-width comma
	 * until the running weight goes past the budget of 30.
	 */
	private void showPraise(String praised, String praised_num,
			List<String> praised_user) {
		StringBuffer buffer = new StringBuffer();
		// 拼接点赞人名字，超出长度不再显示
		int loop = praised_user.size(),length = 0;
		// Each name costs 2 plus its weight. Four names of weight 8 each give 10, 20, 30 and then
		// 40; the first three fit because the test is strictly greater than 30, and the fourth
		// stops the loop.
		if (loop > 0) {
			for (int i = 0; i < loop; i++) {
				length += checkStringOutOfLength(praised_user.get(i));
				if ((i + 1) * 2 + length > 30) {
					break;
				} else {
					if (i != 0) {
						buffer.append("，");
					}
					buffer.append(praised_user.get(i));
				}
			}
		}

		// With no praisers the line is hidden. With one praiser it gets the single label, and with
		// more it gets the label built from praised_num, because the joined names may have been
		// cut short.
		if (loop == 0) {
			praiselayout.setVisibility(View.GONE);
		} else if (loop == 1) {
			praiselayout.setVisibility(View.VISIBLE);
			praisednums.setText("已赞");
			praisedperson.setText(buffer);
		} else {
			praiselayout.setVisibility(View.VISIBLE);
			praisedperson.setText(buffer);
			praisednums.setText("等" + praised_num + "人赞过");
		}
		
		// The button icon and text colour follow the praised flag, which is exactly "1" when set.
		if (praised.equals("1")) {
			praise.setImageResource(R.drawable.like);
			praiseNote.setText("赞过");
            praiseNote.setTextColor(0xFFFF6F6F); //赞过之后高亮
		} else {
			praise.setImageResource(R.drawable.home_parise);
			praiseNote.setText("赞");
            praiseNote.setTextColor(0xFF9B9B9B); //未赞过时为灰色
		}
	}



	/**
	 * Reads the passed User and the session token and uid, and creates the Volley queue and image
	 * cache before any NetworkImageView needs them. It then starts loading the first comment page.
	 */
	private void data_init() {
		// This view is looked up here, before view_init, because the loader thread started below
		// hides it when there are no comments.
		commentlinearlayout = (LinearLayout) findViewById(R.id.commentlinearlayout);
		mdata = (User) getIntent().getSerializableExtra("user");
		sid = mdata.sid;
		// getInstance(this) is called before the static getters GetToken and GetUid.
		UserUtils.getInstance(this);
		token = UserUtils.GetToken();
		uid = UserUtils.GetUid();

		// volley
		mQueue = Volley.newRequestQueue(this);
		im = new ImageLoader(mQueue, LruImageCache.getInstance(this));
		// volley
		Thread GetCommentListThread = new Thread(
				new CommentListLoader());
		GetCommentListThread.start();
	}

	/**
	 * Looks up the views, attaches the comment adapter and wires up the click, long-click and
	 * pull-up listeners. It must run after data_init and before any UI runnable that touches these
	 * fields.
	 */
	private void view_init() {
		bottomhint = (TextView) findViewById(R.id.bottomhint);
		sendButton = (TextView) findViewById(R.id.sendButton);
		edit4 = (EditText) findViewById(R.id.edit4);
		clickbutton = (ImageView) findViewById(R.id.clickbutton);
		praiselayout = (RelativeLayout) findViewById(R.id.praiselayout);
		praisednums = (TextView) findViewById(R.id.praisednums);
		praisedperson = (TextView) findViewById(R.id.praisedperson);

		// 显示作者信息
		owner_num = (TextView) findViewById(R.id.owner_num);
		allOwnerLayout = (LinearLayout) findViewById(R.id.all_owners);
		// 设置标签
		mLinearLayout = (mLinearLayout) findViewById(R.id.view_mylinearlayout);
		mLinearLayout.setVIEW_MARGIN(8);
		mDate = (TextView) findViewById(R.id.activity_sdetail_date);
		mTitle = (TextView) findViewById(R.id.activity_sdetail_title);
		praiseNote = (TextView) findViewById(R.id.praise_number);
		mCommentNumber = (TextView) findViewById(R.id.commentnumber);
		comment_list = (mListView) findViewById(R.id.activity_sdetail_list);
		praise = (ImageView) findViewById(R.id.praise);
		reComment = (RelativeLayout) findViewById(R.id.comment1);
		rePraise = (RelativeLayout) findViewById(R.id.praise1);
		reTag = (RelativeLayout) findViewById(R.id.Tag_img1);
		detail_menu = (ImageView) findViewById(R.id.detail_menu);
		detailstory = (TextView) findViewById(R.id.detailstory);

		tagsrelativelayout = (RelativeLayout) findViewById(R.id.tagsrelativelayout);
		// The adapter holds the same list object as mCommentdata, so the rest of the code changes
		// that list in place with clear and addAll and then notifies the adapter, instead of
		// assigning a new list.
		mListAdapter = new StoryDetails_ListView_Adapter(this, mCommentdata);
		comment_list.setAdapter(mListAdapter);
		// pull to refresh
		mScrollView = (PullToRefreshScrollView) findViewById(R.id.story_details_scrollview);
		// pull to refresh

		back = (ImageView) findViewById(R.id.storydetail_back);

		detail_menu.setOnClickListener(this);
		reTag.setOnClickListener(this);
		detailstory.setOnClickListener(this);
		back.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		clickbutton.setOnClickListener(this);
		
		cativity_sdetail_backrelativelayout = (RelativeLayout) findViewById(R.id.cativity_sdetail_backrelativelayout);
		cativity_sdetail_backrelativelayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rePraise.setOnClickListener(this);
		reComment.setOnClickListener(this);

		// Tapping someone else's comment puts the input into reply mode toward them. from holds
		// the commenter's uid at 0 and name at 1. Tapping your own comment does nothing.
		comment_list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// 如果点击自己的评论不回复
				if (!mCommentdata.get(position).from.get(0).equals(uid)) {
					useruid = mCommentdata.get(position).from.get(0);// 被回复人的id
					replayuser = mCommentdata.get(position).from.get(1); // 被回复人的名字
					// Reply mode means toAddcomment is false while toSendComment is true, so the
					// send button calls AddComment with this uid and name.
					toAddcomment = false;
					// The field gets a 4000 limit through StringUtil. Each call attaches one more
					// watcher to edit4.
					new StringUtil(edit4, 4000, home_story_details.this);
					TextWatcher textWatcher = StringUtil.getTextWatcher();
					edit4.addTextChangedListener(textWatcher);
					if (!edit4.isFocused()) {
						edit4.requestFocus();
					}
					InputMethodManager immtag = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					immtag.showSoftInput(edit4, InputMethodManager.SHOW_FORCED);

					toSendComment = true;
					edit4.setHint("回复" + replayuser + "：");
					edit4.setText("");
					clickbutton.setBackgroundResource(R.drawable.click4comment);
				}

			}

		});
		
		
		// Only your own comment can be deleted. Returning true consumes the long press, so the tap
		// handler does not also start a reply.
		comment_list.setOnItemLongClickListener(new OnItemLongClickListener() {
           
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (mCommentdata.get(position).from.get(0).equals(uid)) {
					String storycid = mCommentdata.get(position).cid;
					DelCommentDialog(storycid, position);
				}

				return true;
			}
		});

		// pull to refresh
		mScrollView.setOnRefreshListener(new OnRefreshListener2<ScrollView>() {

			// Pull-down does nothing; only pull-up loads more comments.
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
			}

			// Loads the next comment page on a thread and appends it. With no network it shows the
			// network toast instead.
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				boolean network = ConnectionDetector
						.isConnectingToInternet(getApplicationContext());
				if (network) {
					Thread CommentListuptoRefresh = new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								DiversityHttpHelper http = DiversityHttpHelper
										.getInstance(home_story_details.this);
								// Passes the cursor from the previous page and appends the result,
								// so each pull loads the page after the ones already shown; with
								// no cursor there is no page after them.
								if (comment_list_next == null || comment_list_next.length() == 0) {
									return;
								}
								final GetStoryCommentListjsonbean data = http
										.GetStroyComment(
												uid,
												sid,
												comment_list_next,
												String.valueOf(System
														.currentTimeMillis() / 1000),
												token);
								// The cursor moves on the background thread before the append is
								// posted, so the next pull asks for the page after this one.
								comment_list_next = data.next;
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										mCommentdata.addAll(data.data.comment_list);
										mListAdapter.notifyDataSetChanged();
										// The footer offers more only when the total is above 10
										// and the cursor is non-empty. For example, 25 comments
										// with a cursor shows more, while 8 comments shows the
										// end-of-list text.
										if (comment_list_next != null) {
											if ((commentnumber > 10)
													&& comment_list_next
															.length() > 0) {
												bottomhint.setText("更多评论");
											} else {
												bottomhint
														.setText("没有更多内容了");
											}
										} else {
											bottomhint.setText("没有更多内容了");
										}

									}
								});
							} catch (Exception e) {

							}

						}
					});
					CommentListuptoRefresh.start();
					// FinishRefresh does not wait for the page thread, so the pull indicator
					// closes right away while the page may still be loading.
					new FinishRefresh().execute();
				} else {
					myHandler.sendEmptyMessage(WIFI_UNABLE);
				}
			}
		});
		// pull to refresh
	}

	/**
	 * Finds both pagers and gives them adapters over the current URL lists. Scrolling of the
	 * thumbnail strip depends on the photo count, and the two pagers are linked so paging the
	 * large view moves the strip.
	 */
	public void initImgshow() {
		view_m = (ViewPager) findViewById(R.id.view_m);
		view_s = (controlableViewPager) findViewById(R.id.view_s);
		view_s.setPageMargin(10);
		// 照片处理
		psAdapter = new PhotosAdapter(imageUrl_s);
		// Each thumbnail page takes a quarter of the width (getPageWidth is 0.25f), so up to three
		// fit without scrolling and only four or more need it.
		if (imageUrl_s.size() < 4) {
			view_s.setCanScroll(false);
		} else {
			view_s.setCanScroll(true);
		}
		view_s.setAdapter(psAdapter);

		pmAdapter = new PhotomAdapter(imageUrl_m, imageUrl_l);
		view_m.setAdapter(pmAdapter);

		// 设置监听和切换
		view_m.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			// A swipe on view_m moves the strip to the same index. When the move came from a
			// thumbnail tap, isClick is true and the strip is left where it is.
			@Override
			public void onPageSelected(int arg0) {
				if (!isClick) {
					view_s.setCurrentItem(arg0, true);
					isClick = false;
				}
			}
		});

		// 设置监听和切换
		view_s.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {

			}
		});

		// 照片处理
		showAllTags();
	}

	/**
	 * Draws one row for the owner plus one row for each co-owner, after clearing the old rows so a
	 * reload does not duplicate them.
	 */
	private void showOwners() {

		int ownerNum = 1;
		if (co_owner != null) {
			ownerNum += co_owner.size();
		}
		allOwnerLayout.removeAllViews();
		for (int i = 0; i < ownerNum; i++) {
			allOwnerLayout.addView(ownerView(i));
		}

	}

	/**
	 * Row 0 is the main owner, filled from the story fields; row i is co_owner at i-1. Tapping the
	 * portrait opens PersonalStory_Activity if the network is available.
	 */
	private View ownerView(final int i) {
		View view = getLayoutInflater().inflate(R.layout.story_owners_item,
				null);
		NetworkImageView ownerPortrait = (NetworkImageView) view
				.findViewById(R.id.owner_portraits);
		TextView ownerNicks = (TextView) view.findViewById(R.id.owner_nicks);

		if (i == 0) {
			ownerNicks.setText(nickName);
			ownerPortrait.setImageUrl(portrait, im);
			// 查看用户个人主页
			ownerPortrait.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					boolean network = ConnectionDetector
							.isConnectingToInternet(getApplicationContext());
					if (network) {

						Intent intent = new Intent(home_story_details.this,
								PersonalStory_Activity.class);
						Bundle mbundle = new Bundle();
						// The owner's row passes the User that opened this screen.
						mbundle.putSerializable("user", mdata);
						intent.putExtras(mbundle);
						startActivity(intent);
					} else {
						myHandler.sendEmptyMessage(WIFI_UNABLE);
					}

				}
			});
		} else {
			ownerNicks.setText(co_owner.get(i - 1).get(1));
			try {
				// A missing portrait element throws, and the catch leaves the image unset.
				ownerPortrait.setImageUrl(co_owner.get(i - 1).get(2), im);
			} catch (Exception e) {
			}
			ownerPortrait.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					boolean network = ConnectionDetector
							.isConnectingToInternet(getApplicationContext());
					if (network) {

						Intent intent = new Intent(home_story_details.this,
								PersonalStory_Activity.class);
						Bundle mbundle = new Bundle();
						// A co-owner's row builds a User from the uid alone.
						User dataUser = new User(co_owner.get(i - 1).get(0));
						mbundle.putSerializable("user", dataUser);
						intent.putExtras(mbundle);
						startActivity(intent);
					} else {
						myHandler.sendEmptyMessage(WIFI_UNABLE);
					}

				}
			});
		}

		return view;
	}

	/*
	 * 显示标签的方法
	 */
	private void showAllTags() {
		// 初始化标签,依次添加标签view
		mLinearLayout.removeAllViews();
		// Clears and redraws all tags from Tagsdata, and hides the tag area when Tagsdata is null
		// or empty.
		int loopNum = 0;
		if (Tagsdata != null) {
			loopNum = Tagsdata.size();
		}
		if (loopNum == 0) {
			tagsrelativelayout.setVisibility(View.GONE);
		}
		else{
			tagsrelativelayout.setVisibility(View.VISIBLE);
		}
		for (int i = 0; i < loopNum; i++) {
			mLinearLayout.addView(tagView(i));
		}
	}

	/**
	 * 显示故事操作菜单
	 */
	public void showAlertDialog() {

		// Builds a new StoryDialog on every call with the current category, the owner flag and
		// whether co_owner is null. Its listener dispatches on the id of the view that was
		// clicked.
		boolean isSingleStory; // true 表示单人拥有
		if (co_owner == null) {
			isSingleStory = true;
		} else {
			isSingleStory = false;
		}
		storyDialog = new StoryDialog(ispublic, isowner, isSingleStory,
				home_story_details.this, android.R.style.Theme_Translucent_NoTitleBar,
				new LeaveMyDialogListener() {

					@Override
					public void onClick(View view) {
						switch (view.getId()) {
						case R.id.forpublic:
							boolean network = ConnectionDetector
									.isConnectingToInternet(getApplicationContext());
							if (network) {
								boolean isclick = false;
								if (!isclick) {
									final String category;
									// The request asks for the opposite of the current category.
									// The local flag and label flip only after the server has
									// accepted the change.
									if (ispublic) {
										// The category sent is the opposite of the current one:
										// public becomes "private", and anything else becomes
										// "public".
										category = "private";
									} else {
										category = "public";
									}
									Thread publicAndprivateThread = new Thread(
											new Runnable() {

												@Override
												public void run() {
													JSONObject body = new JSONObject();
													try {
														body.put("category",
																category);
													} catch (JSONException e1) {
														e1.printStackTrace();
													}
													DiversityHttpHelper http = DiversityHttpHelper
															.getInstance(getApplicationContext());
													String ctime = String
															.valueOf(System
																	.currentTimeMillis() / 1000);
													Log.e("ctime>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>",
															ctime + "");
													Log.e("body数据>>>>>>>>>>>>>>>>>>>>>>>>>>>",
															body.toString());
													Succeedjsonbean data = http.ModifyStory(uid, mdata.sid,
															body.toString(),
															ctime, token);
													int errcode = data.errortype;
													if (errcode == SID_NOT_EXIST) {
														myHandler.sendEmptyMessage(SID_NOT_EXIST);
													} else if (errcode != 0) {
														sendErrorMsg(data.errortype,
																POSITION_STORY_DETAILS, data.errormsg);
													} else {
														runOnUiThread(new Runnable() {

															@Override
															public void run() {
								 // On success the other screens are flagged to refresh and this
								 // screen closes.
								 refreshHelper.getInstance().xhomeisfresh = true;
						         refreshHelper.getInstance().isrefresh = true;
								refreshHelper.getInstance().personalStoryisfresh = true;
								ispublic = !ispublic;
								if (ispublic) {
									detailstory.setText("公开故事");
								} else {
									detailstory.setText("私密故事");
								}
								storyDialog.dismiss();
								finish();
															}
														});
													}
												}
											});
									publicAndprivateThread.start();
								}
							} else {
								myHandler.sendEmptyMessage(WIFI_UNABLE);
							}
							break;
						case R.id.edit:
							boolean networkForEdit = ConnectionDetector
									.isConnectingToInternet(getApplicationContext());
							if (networkForEdit) {
								Intent intent = new Intent(
										home_story_details.this,
										ModifyStory_Activity.class);

								List<mImagebean> mimagelist = new ArrayList<mImagebean>();
								// The owner edits every thumbnail, while a co-owner edits only
								// their own uploads. For example, 5 photos with 2 uploaded by the
								// co-owner give otherimags = 5 - 2 = 3.
								if (isowner) {
									translateImageUrl_s = imageUrl_s;
								}
								int loop = translateImageUrl_s.size();
								for (int i = 0; i < loop; i++) {
									mimagelist.add(new mImagebean(
											translateImageUrl_s.get(i), null));
								}

								// 返回修改页面需要数据类
								int imageTotalNum = imageUrl_s.size();
								ModifyStorybean mdatastory = new ModifyStorybean(
										title, sid, mimagelist, co_owner,
										ispublic, portrait, time, nickName, owner);
								// The same ModifyStorybean goes both into GlobalVariable and into
								// the extras.
								GlobalVariable.getInstance().mdata = mdatastory;
								Bundle mbundle = new Bundle();

								mbundle.putInt("otherimags", imageTotalNum
										- loop);
								mbundle.putBoolean("isowner", isowner);
								mbundle.putBoolean("isco_owner", isco_owner);

								mbundle.putSerializable("data", mdatastory);

								intent.putExtras(mbundle);
								startActivity(intent);
							} else {
								myHandler.sendEmptyMessage(WIFI_UNABLE);
							}

							break;
						case R.id.storyascription:
							boolean networkForAscription = ConnectionDetector
									.isConnectingToInternet(getApplicationContext());
							if (networkForAscription) {
								// 照片归属
								Intent photodetailIntent = new Intent(
										home_story_details.this,
										photo_Ascription_Activity.class);
								Bundle mapBundle = new Bundle();
								// The ascription screen gets the owner, co_owner_transList and the
								// uid-to-thumbnails map built by mapDataInt.
								SerializableMap tmpmap = new SerializableMap(
										owner, nickName, mdata.portrait,
										co_owner_transList, translateDataMap,
										title);
								Log.e("---------------title-------------", title);
								mapBundle.putSerializable("mapData", tmpmap);
								photodetailIntent.putExtras(mapBundle);
								startActivity(photodetailIntent);
							} else {
								myHandler.sendEmptyMessage(WIFI_UNABLE);
							}

							break;

						case R.id.delete:
							boolean networkForDelete = ConnectionDetector
									.isConnectingToInternet(getApplicationContext());
							if (networkForDelete) {
								// Only the owner reaches the delete dialog; a co-owner's tap here
								// does nothing.
								if (isowner) {
									DelStoryDialog();
								}
							} else {
								myHandler.sendEmptyMessage(WIFI_UNABLE);
							}

							break;

						case R.id.cancel:
							storyDialog.dismiss();
							break;
						case R.id.relayout:
							storyDialog.dismiss();
							break;
						}
					}
				});
		storyDialog.show();

	}

	// 联动方法
	@Override
	public void onClick(View view) {
		// Single click handler for the views registered in view_init. It dispatches on the view
		// id.
		switch (view.getId()) {
		case R.id.storydetail_back:
			finish();
			break;
		case R.id.storydetail_back_text:
			finish();
			break;
		case R.id.detail_menu:
			// Any exception thrown while building the story menu is swallowed, so no menu appears.
			try {
				showAlertDialog();
			} catch (Exception e) {
			}

			break;

		case R.id.praise1:
			boolean network = ConnectionDetector
					.isConnectingToInternet(getApplicationContext());
			if (network) {
				try {
					final String action;
					// The request toggles the praise: "0" asks to add and any other value asks to
					// delete. The server returns the new state, count and names, which showPraise
					// then draws.
					if (praised.equals("0")) {
						action = "add";
					} else {
						action = "del";
					}

					Thread PraiseThread = new Thread(new Runnable() {

						@Override
						public void run() {
							DiversityHttpHelper http = DiversityHttpHelper
									.getInstance(getApplicationContext());
							PraiseStoryjsonbean data = http
									.Praise_stroy(
											uid,
											sid,
											action,
											String.valueOf(System
													.currentTimeMillis() / 1000),
											token);
							int errcode = data.errortype;
							if (errcode == 0) {
								praised = data.data.praised;
								praised_num = data.data.praise_num;
								praised_user = data.data.praise_user;
								// Which refresh flags are set depends on the story's category.
								// isrefresh is reached through the class here; it is the same
								// static field that is set through getInstance() elsewhere.
								if (ispublic) {
									// 标记返回时刷新
									refreshHelper.getInstance();
									refreshHelper.isrefresh = true;
									refreshHelper.getInstance().personalStoryisfresh = true;
								} else {
									refreshHelper.getInstance().xhomeisfresh = true;
								}
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										showPraise(praised, praised_num,
												praised_user);

									}
								});

							} else if (errcode == SID_NOT_EXIST) {
								myHandler.sendEmptyMessage(SID_NOT_EXIST);
							} else {
								sendErrorMsg(data.errortype,
										POSITION_STORY_PRAISE, data.errormsg);
							}

						}
					});
					PraiseThread.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// This is a separate check, so an offline tap only shows the network toast.
			if (!network) {
				myHandler.sendEmptyMessage(WIFI_UNABLE);
			}

			break;
		case R.id.Tag_img1:
			boolean networkForTag = ConnectionDetector
					.isConnectingToInternet(getApplicationContext());
			if (networkForTag) {
				if (!edit4.isFocused()) {
					edit4.requestFocus();
				}
				InputMethodManager immtag = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				immtag.showSoftInput(edit4, InputMethodManager.SHOW_FORCED);
				// Tag mode: the send button calls AddTag, and the watcher limits input to 16.
				toSendComment = false;
				toAddcomment = true;
				edit4.setText("");
				edit4.setHint("添加标签");
				clickbutton.setBackgroundResource(R.drawable.click4tag);
				new StringUtil(edit4, 16, home_story_details.this);
				TextWatcher textWatcher = StringUtil.getTextWatcher();
				edit4.addTextChangedListener(textWatcher);
			} else {
				myHandler.sendEmptyMessage(WIFI_UNABLE);
			}

			break;
		case R.id.comment1:
			boolean networkForComment = ConnectionDetector
					.isConnectingToInternet(getApplicationContext());
			if (networkForComment) {
				if (!edit4.isFocused()) {
					edit4.requestFocus();
				}
				InputMethodManager immtag = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				immtag.showSoftInput(edit4, InputMethodManager.SHOW_FORCED);
				// Comment mode with toAddcomment true, so the send goes out as a new comment
				// rather than a reply.
				toSendComment = true;
				edit4.setHint("添加评论");
				edit4.setText("");
				clickbutton.setBackgroundResource(R.drawable.click4comment);
				toAddcomment = true;
				new StringUtil(edit4, 4000, home_story_details.this);
				TextWatcher textWatcher = StringUtil.getTextWatcher();
				edit4.addTextChangedListener(textWatcher);

			} else {
				myHandler.sendEmptyMessage(WIFI_UNABLE);
			}

			break;
		case R.id.clickbutton:
			// Flips between comment and tag mode. Switching to comment also clears any pending
			// reply by setting toAddcomment to true.
			toSendComment = toSendComment ? false : true;
			if (toSendComment) {
				clickbutton.setBackgroundResource(R.drawable.click4comment);
				edit4.setHint("添加评论");
				edit4.setText("");
				new StringUtil(edit4, 4000, home_story_details.this);
				TextWatcher textWatcher = StringUtil.getTextWatcher();
				edit4.addTextChangedListener(textWatcher);
				toAddcomment = true;
			} else {
				clickbutton.setBackgroundResource(R.drawable.click4tag);
				edit4.setHint("添加标签");
				edit4.setText("");
				new StringUtil(edit4, 16, home_story_details.this);
				TextWatcher textWatcher = StringUtil.getTextWatcher();
				edit4.addTextChangedListener(textWatcher);
			}
			if (!edit4.isFocused()) {
				edit4.requestFocus();
			}
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(edit4, InputMethodManager.SHOW_FORCED);
			break;
		case R.id.sendButton:
			// Sends according to the two mode flags, then resets to new-comment mode, clears the
			// field and hides the keyboard. AddComment and AddTag read the text before it is
			// cleared.
			edit4.clearFocus();
			if (toSendComment) {
				if (toAddcomment) {
					AddComment("", "");
				} else {
					AddComment(useruid, replayuser);
					edit4.setHint("添加评论");

				}
			} else {
				AddTag();
			}
			toAddcomment = true;
			edit4.setText("");
			InputMethodManager imm2 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm2.hideSoftInputFromWindow(edit4.getWindowToken(), 0);
			break;
		}

	}

	private void AddTag() {
		// Rejects an empty trimmed tag and a trimmed length of 20 or more before any request is
		// made.
		final String tag2Add = edit4.getText().toString();
		int length = tag2Add.trim().length();
		if (length == 0) {
			Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
		} else if (length >= 20) {
			Toast.makeText(this, "内容过长", Toast.LENGTH_SHORT).show();
		} else {
			Thread addTagThread = new Thread(new Runnable() {
				@Override
				public void run() {
					// The trimmed length is already above zero, so the text is never empty here
					// and the request branch always runs.
					if (tag2Add.equals("")) {

					} else {
						JSONObject body = new JSONObject();
						JSONArray tagArray = new JSONArray();
						tagArray.put(tag2Add);
						final String action = "add";
						try {
							body.put("tags", tagArray);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						DiversityHttpHelper http = DiversityHttpHelper
								.getInstance(getApplicationContext());
						// The tag is sent as a one-element "tags" array with action "add". On
						// success the server's full tag list replaces Tagsdata and is redrawn.
						addtagdata = http.StoryTag(action, uid, sid,
								body.toString(),
								String.valueOf(System.currentTimeMillis() / 1000),
								token);
						int errcode = addtagdata.errortype;
						if (errcode == 0) {
							Tagsdata = addtagdata.data.tags;
							tags_num = addtagdata.data.tag_num;
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									showAllTags();
								}
							});
						} else if (errcode == SID_NOT_EXIST) {
							myHandler.sendEmptyMessage(SID_NOT_EXIST);
						} else if (errcode == EXCEED_MAX_STORY_TAG_CATEGORY) {
							myHandler.sendEmptyMessage(EXCEED_MAX_STORY_TAG_CATEGORY);
						} else if (errcode == EXCEED_MAX_STORY_TAG_NUM) {
							myHandler.sendEmptyMessage(EXCEED_MAX_STORY_TAG_NUM);
						} else {
							sendErrorMsg(addtagdata.errortype,
									POSITION_STORY_TAGS, addtagdata.errormsg);
						}

					}

				}
			});
			addTagThread.start();
			// 关于页面返回刷新
			if (mdata.ispublic) {
				// 标记返回时刷新
				refreshHelper.getInstance();
				// These flags follow the ispublic of the passed User, not the category read from
				// the server, and they are set before the request finishes.
				refreshHelper.isrefresh = true;
				refreshHelper.getInstance().personalStoryisfresh = true;
			} else {
				refreshHelper.getInstance().xhomeisfresh = true;
			}
		}

	}

	// 添加评论/回复评论
	private void AddComment(final String useruid, final String replayuser) {

		// Appending "0" and comparing with "0" is true only for empty text, so for example "" is
		// skipped while "a" becomes "a0" and is sent.
		if (!(edit4.getText() + "0").equals("0")) {
			// Read here: the send handler clears the field right after this method returns.
			final String msg = edit4.getText().toString();

			Thread AddCommentThread = new Thread(new Runnable() {

				@Override
				public void run() {
					JsonObject body = new JsonObject();
					// An empty useruid sends a plain comment. Otherwise the "to" field makes it a
					// reply.
					if (useruid.equals("")) {
						body.addProperty("msg", msg);
					} else {
						body.addProperty("to", useruid);
						body.addProperty("msg", msg);
					}
					DiversityHttpHelper http = DiversityHttpHelper
							.getInstance(getApplicationContext());
					AddStoryCommentjsonbean data = http
							.AddStroyComment(
									uid,
									sid,
									String.valueOf(System.currentTimeMillis() / 1000),
									body.toString(), token);
					int errcode = data.errortype;
					if (errcode == 0) {
						if (ispublic) {
							// 标记返回时刷新
							refreshHelper.getInstance();
							refreshHelper.isrefresh = true;
							refreshHelper.getInstance().personalStoryisfresh = true;
						} else {
							refreshHelper.getInstance().xhomeisfresh = true;
						}

						runOnUiThread(new Runnable() {

							@Override
							public void run() {

								// The comment section is shown again in case it was hidden when
								// the count was zero.
								commentlinearlayout.setVisibility(View.VISIBLE);
							}
						});
					} else if (errcode == SID_NOT_EXIST) {
						myHandler.sendEmptyMessage(SID_NOT_EXIST);
						myHandler.removeCallbacks(this);
					} else {
						sendErrorMsg(data.errortype,
								POSITION_STORY_ADDCOMMENT, data.errormsg);

						if (errcode == NOCACHE_DATAERROR
								|| errcode == NOCACHE_NOWIFI
								|| errcode == RETURN_NULL_NOCACHE
								|| errcode == 11) {
							myHandler.removeCallbacks(this);
						}
					}

				}
			});
			AddCommentThread.start();

			// 刷新listview
			Thread refreshThread = new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						// The list is read again once the comment is added.
						AddCommentThread.join();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					// Reloads the first page with an empty cursor, so the list matches the server,
					// including the new comment.
					DiversityHttpHelper http = DiversityHttpHelper
							.getInstance(getApplicationContext());
					final GetStoryCommentListjsonbean data = http
							.GetStroyComment(
									uid, sid, "",
									String.valueOf(System.currentTimeMillis() / 1000),
									token);
					int errcode = data.errortype;
					if (errcode == 0) {
						comment_list_next = data.next;
						commentnumber = data.data.comment_num;
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// The list is replaced on the UI thread. The COMMENT_NUM message
								// is posted after this runnable to the same main thread, so the
								// adapter is notified after the replacement.
								mCommentdata.clear();
								mCommentdata.addAll(data.data.comment_list);
							}
						});
						myHandler.sendEmptyMessage(COMMENT_NUM);
					} else if (errcode == SID_NOT_EXIST) {
						myHandler.sendEmptyMessage(SID_NOT_EXIST);
						myHandler.removeCallbacks(this);
					} else {
						sendErrorMsg(data.errortype,
								POSITION_STORY_COMMENT, data.errormsg);

						if (errcode == NOCACHE_DATAERROR
								|| errcode == NOCACHE_NOWIFI
								|| errcode == RETURN_NULL_NOCACHE
								|| errcode == 11) {
							myHandler.removeCallbacks(this);
						}
					}

				}
			});
			refreshThread.start();
		}

	}


	// 添加标签的dialog
	private void AddTagDialog() {
		// Dialog-based way to add a tag, using a separate input with the 16 limit; on success it
		// redraws the tags like AddTag.
		LayoutInflater factory = LayoutInflater.from(this);// 提示框
		final View viewdialog = factory.inflate(R.layout.addtagdialog, null);
		final EditText tagcontent = (EditText) viewdialog.findViewById(R.id.addtagdialog_edit);
		new StringUtil(tagcontent, 16, home_story_details.this);
		TextWatcher textWatcher = StringUtil.getTextWatcher();
		tagcontent.addTextChangedListener(textWatcher);
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
				this);
		
		builder.setView(viewdialog);
		builder.setTitle("请输入你的标签");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(final DialogInterface dialog, int which) {
				final String tag2Add = tagcontent.getText().toString();
				int length = tag2Add.trim().length();
				if (length == 0) {
					Toast.makeText(home_story_details.this, "内容不能为空", Toast.LENGTH_SHORT).show();
				} else {
					Thread addTagThread = new Thread(new Runnable() {
						
						@Override
						public void run() {
							if (tagcontent.getText().equals("")) {
								
							} else {
								JSONObject body = new JSONObject();
								JSONArray tagArray = new JSONArray();
								// The text is read from the dialog's field again inside the thread
								// rather than taken from tag2Add.
								tagArray.put(tagcontent.getText().toString());
								final String action = "add";
								 
								try {
									body.put("tags", tagArray);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								DiversityHttpHelper http = DiversityHttpHelper
										.getInstance(getApplicationContext());
								addtagdata = http.StoryTag(action,uid, sid,
										body.toString(), String.valueOf(System.currentTimeMillis()/1000),token);
								int errcode = addtagdata.errortype;
								if (errcode==0) {
							  Tagsdata = addtagdata.data.tags;
							  tags_num = addtagdata.data.tag_num;
							  runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									showAllTags();
								}
							});
								}else if(errcode==SID_NOT_EXIST){
									myHandler.sendEmptyMessage(SID_NOT_EXIST);
								}
								else {
									sendErrorMsg(addtagdata.errortype,
											POSITION_STORY_TAGS, addtagdata.errormsg);
								}

								
							}
							
						}
					});
					addTagThread.start();
					// 关于页面返回刷新
					if (mdata.ispublic) {
						// 标记返回时刷新
				        refreshHelper.getInstance();
				        refreshHelper.isrefresh = true;
						refreshHelper.getInstance().personalStoryisfresh = true;
					} else {
						refreshHelper.getInstance().xhomeisfresh = true;
					}
					// The dialog closes right away; the request keeps running in the background.
					dialog.dismiss();
				}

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
	
	private void AddCommentDialog(final String useruid, final String replayuser) {
		// Dialog-based way to add a comment or a reply, sent to useruid when it is non-empty. It
		// then reloads the first page in the same way as AddComment.
		LayoutInflater factory = LayoutInflater.from(this);// 提示框
		View viewdialog = factory.inflate(R.layout.addcommentdialog, null);
		final EditText commentEdit = (EditText) viewdialog
				.findViewById(R.id.addcommentdialog_edit);// 获得输入框对象
		if (replayuser != "") {
			commentEdit.setHint("回复" + replayuser + ":");
		}

		new AlertDialog.Builder(this)
				.setTitle("输入你的评论")
				.setView(viewdialog)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// Same empty-text test as in AddComment: only an empty field compares
						// equal to "0".
						if (!(commentEdit.getText() + "0").equals("0")) {

							Thread AddCommentThread = new Thread(
									new Runnable() {

										@Override
										public void run() {
											JsonObject body = new JsonObject();
											if (useruid.equals("")) {
												body.addProperty("msg", commentEdit
														.getText().toString());
											} else {
												body.addProperty("to", useruid);
												body.addProperty("msg", commentEdit
														.getText().toString());
											}
											DiversityHttpHelper http = DiversityHttpHelper
													.getInstance(getApplicationContext());
											AddStoryCommentjsonbean data = http
													.AddStroyComment(
															uid,
															sid,
															String.valueOf(System
																	.currentTimeMillis() / 1000),
															body.toString(),
															token);
											int errcode = data.errortype;
											if (errcode == 0) {
												if (ispublic) {
													// 标记返回时刷新
									                refreshHelper.getInstance();
									                refreshHelper.isrefresh = true;
													refreshHelper.getInstance().personalStoryisfresh = true;
												} else {
													refreshHelper.getInstance().xhomeisfresh = true;
												}

												runOnUiThread(new Runnable() {

													@Override
													public void run() {

														
														commentlinearlayout
																										.setVisibility(View.VISIBLE);
													}
												});
											} else if (errcode == SID_NOT_EXIST) {
												myHandler
														.sendEmptyMessage(SID_NOT_EXIST);
												myHandler
														.removeCallbacks(this);
											} else {
												sendErrorMsg(
														data.errortype,
														POSITION_STORY_ADDCOMMENT,
														data.errormsg);

												if (errcode == NOCACHE_DATAERROR
														|| errcode == NOCACHE_NOWIFI
														|| errcode == RETURN_NULL_NOCACHE
														|| errcode == 11) {
													myHandler
															.removeCallbacks(this);
												}
											}

										}
									});
							AddCommentThread.start();

							// 刷新listview
							Thread refreshThread = new Thread(new Runnable() {

								@Override
								public void run() {
									try {
										// Waits for the add request, so the reload below sees the
										// new comment.
										AddCommentThread.join();
									} catch (InterruptedException e) {
										e.printStackTrace();
									}

									DiversityHttpHelper http = DiversityHttpHelper
											.getInstance(getApplicationContext());
									final GetStoryCommentListjsonbean data = http
											.GetStroyComment(
													uid, sid, "",
													String.valueOf(System
															.currentTimeMillis()
															/ 1000), token);
									int errcode = data.errortype;
									if (errcode == 0) {
										comment_list_next = data.next;
										commentnumber = data.data.comment_num;
										runOnUiThread(new Runnable() {

											@Override
											public void run() {
												mCommentdata.clear();
												mCommentdata
														.addAll(data.data.comment_list);
											}
										});
										myHandler
												.sendEmptyMessage(COMMENT_NUM);
									} else if (errcode == SID_NOT_EXIST) {
										myHandler
												.sendEmptyMessage(SID_NOT_EXIST);
										myHandler
												.removeCallbacks(this);
									} else {
										sendErrorMsg(
												data.errortype,
												POSITION_STORY_COMMENT,
												data.errormsg);

										if (errcode == NOCACHE_DATAERROR
												|| errcode == NOCACHE_NOWIFI
												|| errcode == RETURN_NULL_NOCACHE
												|| errcode == 11) {
											myHandler
													.removeCallbacks(this);
										}
									}

								}
							});
							refreshThread.start();
						}

					}
				}).show();
	}

	// 删除评论的dialog
	private void DelCommentDialog(final String cid, final int position) {
		// Asks for confirmation, then deletes the comment with id cid and reloads the first page
		// once the delete thread has ended.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确认删除该评论么");

		builder.setTitle("提示");
		builder.setPositiveButton("确认",

		new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				Thread delCommentThread = new Thread(new Runnable() {
					@Override
					public void run() {
						DiversityHttpHelper http = DiversityHttpHelper
								.getInstance(home_story_details.this);
						Succeedjsonbean data = http.DelStoryComment(uid, sid,
								cid,
								String.valueOf(System.currentTimeMillis() / 1000),
								token);
						int errcode = data.errortype;
						if (errcode == SID_NOT_EXIST) {
							myHandler.sendEmptyMessage(SID_NOT_EXIST);
							myHandler.removeCallbacks(this);
						}
						if (errcode != 0) {
							sendErrorMsg(data.errortype,
									POSITION_STORY_COMMENT, data.errormsg);
						}
						if (errcode == NOCACHE_DATAERROR
								|| errcode == NOCACHE_NOWIFI
								|| errcode == RETURN_NULL_NOCACHE
								|| errcode == 11) {
							myHandler.removeCallbacks(this);
						}
					}
				});

				delCommentThread.start();

				Thread refreshThread = new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							// Waiting for the delete makes sure the reloaded list no longer
							// contains the comment.
							delCommentThread.join();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						DiversityHttpHelper http = DiversityHttpHelper
								.getInstance(getApplicationContext());
						final GetStoryCommentListjsonbean data = http
								.GetStroyComment(
										uid, sid, "",
										String.valueOf(System
												.currentTimeMillis() / 1000),
										token);
						int errcode = data.errortype;
						if (errcode == 0) {
							comment_list_next = data.next;
							commentnumber = data.data.comment_num;
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									mCommentdata.clear();
									mCommentdata.addAll(data.data.comment_list);
									if (comment_list_next != null) {
										if ((commentnumber > 10)
												&& comment_list_next.length() > 0) {
											bottomhint.setText("更多评论");
										} else {
											bottomhint.setText("没有更多内容了");
										}
									} else {
										bottomhint.setText("没有更多内容了");
									}
									// Both branches hide the comment section whenever the count is
									// zero, whatever the praise count is.
									if (commentnumber == 0
											&& praised_num.equals("0")) {
										commentlinearlayout
												.setVisibility(View.GONE);
									} else if (commentnumber == 0) {
										commentlinearlayout
												.setVisibility(View.GONE);
									}
									mListAdapter.notifyDataSetChanged();
								}
							});
							myHandler.sendEmptyMessage(COMMENT_NUM);
						} else if (errcode == SID_NOT_EXIST) {
							myHandler.sendEmptyMessage(SID_NOT_EXIST);
							myHandler.removeCallbacks(this);
						} else {

							sendErrorMsg(data.errortype,
									POSITION_STORY_COMMENT, data.errormsg);

							if (errcode == NOCACHE_DATAERROR
									|| errcode == NOCACHE_NOWIFI
									|| errcode == RETURN_NULL_NOCACHE
									|| errcode == 11) {
								myHandler.removeCallbacks(this);
							}
						}

					}
				});

				refreshThread.start();
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.show();
	}

	// 删除故事的dialog
	private void DelStoryDialog() {
		// Asks for confirmation, then deletes the story. The network check runs inside the thread,
		// and the outcome is judged by data.code rather than errortype.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确认删除该故事么");
		builder.setTitle("提示");
		builder.setPositiveButton("确认",

		new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, int which) {
				Thread delStoryThread = new Thread(new Runnable() {

					@Override
					public void run() {
						boolean network = ConnectionDetector
								.isConnectingToInternet(getApplicationContext());
						if (network) {
							DiversityHttpHelper http = DiversityHttpHelper
									.getInstance(home_story_details.this);
							final Succeedjsonbean data = http.DelStory(uid, sid,
									String.valueOf(System.currentTimeMillis() / 1000), token);
							// Code 0 means deleted. A story with no co-owners closes at once;
							// otherwise message 0 finishes the screen after 1000 ms.
							if (data.code == 0) {
								if (ispublic) {
									// 标记返回时刷新
								    refreshHelper.getInstance();
								    refreshHelper.isrefresh = true;
									refreshHelper.getInstance().personalStoryisfresh = true;
								} else {
									refreshHelper.getInstance().xhomeisfresh = true;
								}
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										dialog.dismiss();
										storyDialog.dismiss();
										if (co_owner == null) {
											finish();
										} else {
											myHandler.sendEmptyMessageDelayed(0, 1000);
										}
									}
								});

							} else if (data.code == -3) {
								dialog.dismiss();
								storyDialog.dismiss();
								finish();
							} else {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										// Any other code is reported through topHandler as what 1,
										// with the text "Story_del: code=" followed by the code.
										Message msg = GlobalHandler.topHandler
												.obtainMessage();
										msg.what = 1;
										msg.obj = getApplicationContext();
										Bundle bundle = new Bundle();
										bundle.putString("ErrorMsg",
												"Story_del: code=" + data.code);
										msg.setData(bundle);
										msg.sendToTarget();
										dialog.dismiss();
										storyDialog.dismiss();
									}
								});
							}
						} else {
							myHandler.sendEmptyMessage(WIFI_UNABLE);
						}
					}
				});
				delStoryThread.start();
			}
		});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.show();
	}

	/**
	 * Builds an owner row for co_owner at index i directly, without the offset that ownerView uses
	 * and without a tap listener.
	 */
	private View co_ownerView(final int i) {
		View view = getLayoutInflater().inflate(R.layout.story_owners_item,
				null);
		NetworkImageView ownerPortrait = (NetworkImageView) view
				.findViewById(R.id.owner_portraits);
		TextView ownerNicks = (TextView) view.findViewById(R.id.owner_nicks);

		ownerNicks.setText(co_owner.get(i).get(1));
		try {
			ownerPortrait.setImageUrl(co_owner.get(i).get(2), im);
		} catch (Exception e) {
		}
		return view;
	}

	/**
	 * 得到每个标签view的长度
	 * 
	 * @param i
	 *            标签的位置
	 * @return 控件长度
	 */
	private int getTagViewLength(final int i) {
		// 获取字体宽度
		TextPaint newPaint = new TextPaint();
		// Measures the tag text at 12sp: scaledDensity times 12 gives the size in pixels, for
		// example 24px when scaledDensity is 2.
		float textSize = getResources().getDisplayMetrics().scaledDensity * 12;
		newPaint.setTextSize(textSize);
		// 得到内容的长度
		float newPaintWidth = newPaint.measureText(Tagsdata.get(i).get(0));
		// The measured pixel width goes through DisplayUtil.px2dip, so the result is in
		// density-independent units.
		return DisplayUtil.px2dip(this, newPaintWidth);

	}

	/**
	 * 添加故事标签的view
	 * 
	 * @param i
	 * @return
	 */
	private View tagView(final int i) {
		// Inflates one tag chip showing the text and its praise count. A tag the user has not
		// praised gets the grey style, and a tap praises the tag, removes the praise, or offers to
		// delete it.
		View view = getLayoutInflater().inflate(R.layout.detailtags, null);

		TextView tagcontent = (TextView) view.findViewById(R.id.Tagcontent);
		TextView tagsupportnum = (TextView) view
				.findViewById(R.id.eachtag_num);
		// 得到标签数据
		tagcontent.setText(Tagsdata.get(i).get(0));
		// 显示标签赞的个数

		tagsupportnum.setText(Tagsdata.get(i).get(1));

		// Padding is 15 and 5 density units, scaled by UserUtils.GetDensity so the chip looks the
		// same at every density.
		if (Tagsdata.get(i).get(2).equals("0")) {
			tagsupportnum.setBackgroundResource(R.drawable.tag_detail_numgrey);
			int padtag = (int) (15 * UserUtils.GetDensity());
			int padnum = (int) (5 * UserUtils.GetDensity());
			// 回退到灰色色
			tagcontent.setBackgroundResource(R.drawable.tagsbackground_grey);
			tagcontent
					.setPadding(padtag, 0, padtag, 0);
			tagcontent.setTextColor(0xff666666);
			tagsupportnum.setTextColor(0xff666666);
			tagsupportnum.setPadding(padnum, 0, padnum, 0);

		}
		// 如果添加标签的id和view的id相同，可以获取到
		view.setId(i);
		// 添加点击事件
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				boolean network = ConnectionDetector
						.isConnectingToInternet(getApplicationContext());
				if (network) {
                    // The view id was set to the index i, so the tap reads the tag's position from
                    // it.
                    clickedTagPosition = view.getId();
                    clickedTag = Tagsdata.get(clickedTagPosition).get(0);

                    Thread clickTagThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // 自己点过赞且只有一个赞时，提示是否删除标签
                            if (Tagsdata.get(clickedTagPosition).get(2).equals("1")
                                    && Tagsdata.get(clickedTagPosition).get(1)
                                    .equals("1")) {
                                // Showing a dialog needs the main thread, so the background thread
                                // posts DELTAG_MSG and myHandler opens DelStoryTagDialog. For
                                // example, the tag ["x","1","1"] leads here, ["x","3","1"] sends
                                // del, and ["x","3","0"] sends add.
                                myHandler.sendEmptyMessage(DELTAG_MSG);

                            }

                            // 点过赞的点一下取消,或者没点赞的点一下点赞
                            else {
                                if (Tagsdata.get(clickedTagPosition).get(2)
                                        .equals("1")) {
                                    clickTagAction = "del";
                                } else {
                                    clickTagAction = "add";
                                }
                                JSONObject body = new JSONObject();
                                try {
                                    // A del request sends the single "tag" string, while an add
                                    // request sends a "tags" array with one element.
                                    if (clickTagAction.equals("del")) {
                                        body.put("tag", clickedTag);
                                    } else if (clickTagAction.equals("add")) {
                                        JSONArray tagArray = new JSONArray();
                                        tagArray.put(clickedTag);
                                        body.put("tags", tagArray);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                DiversityHttpHelper http = DiversityHttpHelper
                                        .getInstance(getApplicationContext());
                                StoryTagJsonbean newtagdata = http
                                        .StoryTag(
                                                clickTagAction,
                                                uid,
                                                sid,
                                                body.toString(),
                                                String.valueOf(System.currentTimeMillis() / 1000),
                                                token);
                                int errcode = newtagdata.errortype;
                                if (errcode == 0) {
                                    // Success replaces Tagsdata with the server's list, so counts
                                    // and praised flags are redrawn from the server.
                                    Tagsdata = newtagdata.data.tags;
                                    tags_num = newtagdata.data.tag_num;

                                    runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            showAllTags();
                                        }
                                    });

                                } else if (errcode == SID_NOT_EXIST) {
                                    myHandler
                                            .sendEmptyMessage(SID_NOT_EXIST);
                                    myHandler.removeCallbacks(this);
                                } else {
                                    sendErrorMsg(newtagdata.errortype,
                                            POSITION_STORY_TAGS,
                                            newtagdata.errormsg);

                                    if (errcode == NOCACHE_DATAERROR
                                            || errcode == NOCACHE_NOWIFI
                                            || errcode == RETURN_NULL_NOCACHE
                                            || errcode == 11) {
                                        myHandler.removeCallbacks(this);
                                    }
                                }
                            }
                        }
                    });
                    clickTagThread.start();
                }else{
                    myHandler.sendEmptyMessage(WIFI_UNABLE);
                }
			}
		});
		return view;

	}

	/**
	 * 是否确认删除标签dialog
	 */
	public void DelStoryTagDialog(

	) {
		// Confirms and then deletes clickedTag with action "del". It acts on whichever tag was
		// tapped last.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确认删除该标签");
		builder.setTitle("提示");
		builder.setPositiveButton("确认",

		new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Thread delTagThread = new Thread(new Runnable() {
					@Override
					public void run() {
						DiversityHttpHelper http = DiversityHttpHelper
								.getInstance(home_story_details.this);
						JSONObject body = new JSONObject();
						try {
							body.put("tag", clickedTag);

						} catch (JSONException e) {
							e.printStackTrace();
							Log.e("body放入数据失败","！！！！！！！！");
						}
						StoryTagJsonbean deltagdata = http
								.StoryTag(
										"del",
										uid,
										sid,
										body.toString(),
										String.valueOf(System.currentTimeMillis() / 1000),
										token);
						int errcode = deltagdata.errortype;
						if (errcode == 0) {
							Tagsdata = deltagdata.data.tags;
							tags_num = deltagdata.data.tag_num;
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									showAllTags();
								}
							});
						} else if (errcode == SID_NOT_EXIST) {
							myHandler.sendEmptyMessage(SID_NOT_EXIST);
						} else {
							sendErrorMsg(deltagdata.errortype,
									POSITION_STORY_TAGS, deltagdata.errormsg);
						}

					}
				});
				delTagThread.start();

				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.show();
	}

	/**
	 * Thumbnail strip over imageUrl_s. Each page is a quarter of the pager's width, and tapping
	 * one moves view_m to the same photo.
	 */
	public class PhotosAdapter extends PagerAdapter {

		private List<String> photoUrl_s;

		private LayoutInflater inflater;

		public PhotosAdapter(List<String> urldata) {
			photoUrl_s = urldata;

			inflater = LayoutInflater.from(home_story_details.this);
		}

		@Override
		public int getCount() {
			return photoUrl_s.size();
		}

		@Override
		public float getPageWidth(int position) {
			return 0.25f;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View imageLayout = inflater.inflate(R.layout.photo_s, null);
			NetworkImageView mNetworkImageView = (NetworkImageView) imageLayout
					.findViewById(R.id.photo_s);
			mNetworkImageView.setImageUrl(photoUrl_s.get(position), im);

			// The position is stored as the view tag so the click listener can read its index.
			imageLayout.setTag(position);
			container.addView(imageLayout, 0);

			imageLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// isClick is set around the move so view_m's page listener leaves the strip
					// where it is.
					isClick = true;
					int index = (Integer) v.getTag();
					view_m.setCurrentItem(index, true);
					isClick = false;

				}

			});

			return imageLayout;
		}
	}

	/**
	 * Large photo pager over imageUrl_m. Tapping a photo opens PhotoShow with the list imageUrl_l
	 * and the tapped index.
	 */
	public class PhotomAdapter extends PagerAdapter {

		private List<String> photoUrl_m;
		private List<String> photoUrl_l;
		private LayoutInflater inflater;

		public PhotomAdapter(List<String> photom, List<String> photol) {
			photoUrl_m = photom;
			photoUrl_l = photol;
			inflater = LayoutInflater.from(home_story_details.this);
		}

		@Override
		public int getCount() {
			return photoUrl_m.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View imageLayout = inflater.inflate(R.layout.photo_m, null);
			NetworkImageView mNetworkImageView = (NetworkImageView) imageLayout
					.findViewById(R.id.photo_m);
			mNetworkImageView.setImageUrl(photoUrl_m.get(position), im);

			container.addView(imageLayout, 0);

			mNetworkImageView.setTag(position);
			mNetworkImageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					int index = (Integer) v.getTag();
					Intent intent = new Intent(home_story_details.this,
							PhotoShow.class);
					// 照片列表
					intent.putExtra("image",
							(ArrayList<String>) photoUrl_l);
					intent.putExtra("position", index);
					startActivity(intent);
				}
			});

			return imageLayout;
		}
	}

	/**
	 * Turns a server error type into a message for GlobalHandler.topHandler on the UI thread: what
	 * 3 for WIFI_UNABLE and NOCACHE_NOWIFI, what 1 with an ErrorMsg bundle for the others it
	 * lists. Any other type, SID_NOT_EXIST included, falls to default and sends nothing.
	 */
	public void sendErrorMsg(int type, String Position, String GetResult) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Message msg = GlobalHandler.topHandler.obtainMessage();
				switch (type) {
				case WIFI_UNABLE:
					msg.obj = getApplicationContext();
					msg.what = 3;
					msg.sendToTarget();
					break;

				case NOCACHE_DATAERROR:
					msg.what = 1;
					msg.obj = getApplicationContext();
					Bundle bundle = new Bundle();
					// The text is the request prefix, then the server message, then " no cache ";
					// for example ERROR_DATA with POSITION_STORY_TAGS and "bad" in the case below
					// gives "Story_Tags: bad".
					bundle.putString("ErrorMsg", Position + GetResult
							+ " no cache ");
					msg.setData(bundle);
					msg.sendToTarget();
					break;

				case NOCACHE_NOWIFI:
					msg.obj = getApplicationContext();
					msg.what = 3;
					msg.sendToTarget();
					break;

				case ERROR_DATA:
					msg.what = 1;
					msg.obj = getApplicationContext();
					Bundle bundle4 = new Bundle();
					bundle4.putString("ErrorMsg", Position + GetResult);
					msg.setData(bundle4);
					msg.sendToTarget();
					break;

				case RETURN_NULL:
					msg.what = 1;
					msg.obj = getApplicationContext();
					Bundle bundle1 = new Bundle();
					bundle1.putString("ErrorMsg", Position + GetResult);
					msg.setData(bundle1);
					msg.sendToTarget();
					break;

				case RETURN_NULL_NOCACHE:
					msg.what = 1;
					msg.obj = getApplicationContext();
					Bundle bundle3 = new Bundle();
					bundle3.putString("ErrorMsg", Position + GetResult);
					msg.setData(bundle3);
					msg.sendToTarget();
					break;

				default:
					break;
				}

			}
		});
	}
    /**
     * Does no background work, so onPostExecute runs on the UI thread almost at once and ends the
     * pull-up indicator.
     */
    private class FinishRefresh extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Call onRefreshComplete when the list has been refreshed.
            mScrollView.onRefreshComplete();
        }
    }

	
	/**
	 * Created on the main thread as a field, so every case runs on the UI thread even when
	 * background threads send the messages. What 0 is the delayed finish after a story delete.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				finish();
				break;

			case COMMENT_NUM:
				// COMMENT_NUM notifies the adapter after a list replacement and redraws the count
				// and footer using the same rule as the loader.
				mListAdapter.notifyDataSetChanged();
				mCommentNumber.setText(commentnumber + "");
				if (comment_list_next != null) {
					if ((commentnumber > 10) && comment_list_next.length() > 0) {
						bottomhint.setText("更多评论");
					} else {
						bottomhint.setText("没有更多内容了");
					}
				} else {
					bottomhint.setText("没有更多内容了");
				}
				break;
			case DELTAG_MSG:
				DelStoryTagDialog();
				break;

			case WIFI_UNABLE:
				Toast.makeText(getApplicationContext(),
						"当前网络不可用，请检测您的网络", Toast.LENGTH_SHORT).show();
				break;

			// A missing story ends the screen after the toast.
			case SID_NOT_EXIST:
				Toast.makeText(getApplicationContext(), "该故事已被删除或不存在",
						Toast.LENGTH_LONG).show();
				finish();
				break;
            case EXCEED_MAX_STORY_TAG_CATEGORY:
                Toast.makeText(getApplicationContext(), "该故事标签已达到上限",
                        Toast.LENGTH_LONG).show();
                break;
            case EXCEED_MAX_STORY_TAG_NUM:
                Toast.makeText(getApplicationContext(), "该标签赞的人数达到上限",
                        Toast.LENGTH_LONG).show();
                break;
			}

		};
	};

	// 获取评论列表
	private class CommentListLoader implements Runnable {

		/**
		 * Loads a page of comments from cursor comment_list_next, which is empty on the first
		 * load and on a reload, and appends it to mCommentdata on the UI thread, where it also
		 * shows the count and the footer.
		 */
		@Override
		public void run() {
			// Pages after the first come from the pull-up handler. This loader runs when the
			// screen is created and on each reload from onResume.
			try {
				DiversityHttpHelper http = DiversityHttpHelper
						.getInstance(getApplicationContext());
				GetStoryCommentListjsonbean data = http
						.GetStroyComment(uid,sid, comment_list_next,String.valueOf(System.currentTimeMillis() / 1000),token);
				int errcode = data.errortype;
				Log.e("errorcode_comment",errcode+"");
				Log.e("OLDerrorcode_comment",data.code+"");
				if (errcode == SID_NOT_EXIST) {
					myHandler.sendEmptyMessage(SID_NOT_EXIST);
				}

				if (errcode != 0) {
					sendErrorMsg(data.errortype,
							POSITION_STORY_COMMENT, data.errormsg);
				}
				if (errcode == NOCACHE_DATAERROR
						|| errcode == NOCACHE_NOWIFI
						|| errcode == RETURN_NULL_NOCACHE
						|| errcode == 11) {
					myHandler.removeCallbacks(this);
				}
				// The page is taken when either data.code or errortype is zero.
				if (data.code == 0 || errcode==0) {
					commentnumber = data.data.comment_num;
					comment_list_next = data.next;
					// The page is held in a final local so the UI runnable appends exactly this
					// response.
					final List<GetStroyCommentlistdata> page = data.data.comment_list;
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							mCommentdata.addAll(page);
							mListAdapter.notifyDataSetChanged();
							mCommentNumber.setText(commentnumber + "");
							// Zero comments hide the whole comment section, and nothing shows it
							// again here when the count is non-zero.
							if (commentnumber == 0) {
								commentlinearlayout.setVisibility(View.GONE);
							}
							// 评论
							if (comment_list_next != null) {
								if ((commentnumber > 10)
										&& comment_list_next.length() > 0) {
									bottomhint.setText("更多评论");
								} else {
									bottomhint.setText("没有更多内容了");
								}
							} else {
								bottomhint.setText("没有更多内容了");
							}
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
}
