/*
 * Shows the signed-in user's page: avatar, nickname, a two-row menu and a wrapping row of personal
 * tags. Profile and tag requests run on background threads through DiversityHttpHelper, using the
 * uid and token that init reads, and store their results in shared fields (nick_text,
 * headphoto_url, personTagDataList, tags_num). The results are then drawn on the UI thread,
 * through runOnUiThread or by posting showTagsAgain to myHandler. Tapping a tag sends message 2 to
 * myHandler, which opens a delete confirmation, and the trailing plus view opens an add dialog;
 * both requests replace the whole tag list with what the server returns. Each request's error type
 * is passed to sendErrorMsg, which forwards it to GlobalHandler.topHandler.
 */
package com.peltenor.thinkalloy.ztalk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.google.gson.JsonObject;
import com.peltenor.bean.GetUserProfilejsonbean;
import com.peltenor.bean.PersonalTagsJsonBean;
import com.peltenor.bean.User;
import com.peltenor.camera_util.DisplayUtil;
import com.peltenor.helper.ConnectionDetector;
import com.peltenor.helper.DialogHelper;
import com.peltenor.helper.DiversityHttpHelper;
import com.peltenor.helper.GlobalHandler;
import com.peltenor.helper.LruImageCache;
import com.peltenor.helper.StringUtil;
import com.peltenor.helper.UserUtils;
import com.peltenor.helper.refreshHelper;
import com.peltenor.peltenor.thinkalloy.ztalk.R;
import com.peltenor.view.SelectPicPopupWindow;
import com.peltenor.view.mListView;
import com.peltenor.view.mpersonLinearLayout;
import com.umeng.fb.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class fragment_me extends Fragment implements View.OnClickListener {
    // 装配View的容器
    private View view_layout;

    private SelectPicPopupWindow menuWindow;

    private TextView foldertag;
    /**
     * false shows only the tags that fit on one line and true shows them all; the fold label
     * toggles it, and showTags resets it to false when every tag fits.
     */
    private boolean folderFlag = false;
    private mListView mlistview;
    private mpersonLinearLayout mpersonLinearLayout;
    private NetworkImageView mheadphoto;
    private TextView nick_txt;
    /**
     * Menu labels; positions here match mImg and the cases in onItemClick, so all three must keep
     * the same order.
     */
    private ArrayList<String> stext = new ArrayList<String>();
    /**
     * Parallel to stext: getView indexes both with the same position, so this array needs at least
     * as many entries as stext.
     */
    private int mImg[] = {R.drawable.me_personal, R.drawable.me_fankun};
    private RelativeLayout relative_nick;
    private String uid;
    private String token;
    private String nick_text;
    private String headphoto_url;
    
    /**
     * Makes the offline toast on the avatar appear once per run of offline taps; a tap while
     * connected sets it back to true.
     */
    boolean first=true;
    /**
     * Set by a tag's click listener and read by myHandler case 2 to choose the tag that the delete
     * dialog removes.
     */
    private int clickedTagPosition;
    private String clickedTag;
    /**
     * Size of the last tag list the server returned; addTextView refuses new tags once it reaches
     * 20.
     */
    private int tags_num;
    

	/**
	 * Null until a tag request succeeds, then replaced as a whole by each response; background
	 * threads write it and the UI thread reads it.
	 */
	private List<String>personTagDataList;
    
    private RequestQueue mQueue;
	private ImageLoader im ;
    @Override
    public void onResume() {
    	refreshHelper refresh = refreshHelper.getInstance();
    	// Reloads only when the shared refreshHelper flag is set. Both values are cleared first so
    	// a failed reload cannot show old ones, and the flag is cleared so the next resume does
    	// not fetch again.
    	if(refresh.get_meisrefresh()){
    		nick_text=null;
    		headphoto_url = null;
    		get_user_profile();
    		refresh.meisfresh=false;
    	}
        super.onResume();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view_layout = inflater.inflate(R.layout.fragment_me, container, false);
        Log.LOG = true;
        // init must run before both fetches because it reads uid and token and finds the views the
        // fetch callbacks write into.
        init();
        get_user_profile();
  
        get_user_tags();
        
        
        return view_layout;
    }

	private void get_user_tags() {
		Thread getTagThread = new Thread(
	    		new Runnable() {
					@Override
					public void run() {
						DiversityHttpHelper httpHelper = DiversityHttpHelper.getInstance(getActivity());
						// The timestamp is the current time in whole seconds as a string, e.g.
						// 1500000123456 ms / 1000 gives "1500000123".
						PersonalTagsJsonBean personTagData =  httpHelper.Get_User_Tag_list(uid, uid,(System.currentTimeMillis() / 1000) + "", token);
						int errcode = personTagData.errortype;
						if (errcode != 0) {
							sendErrorMsg(personTagData.errortype,"Get_Personal_Tags: " , personTagData.errormsg);
						}
						if (errcode == 4 || errcode == 6
								|| errcode == 8) {
							myHandler.removeCallbacks(this);
						}
						// The list is taken when either errortype or code is 0; the try keeps a
						// missing data list from ending the thread before the redraw below is
						// posted.
						if (errcode == 0 || personTagData.code == 0) {
							try {
								personTagDataList=personTagData.data;
								tags_num=personTagDataList.size();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// The tags are drawn on the UI thread once the request has finished.
						myHandler.post(showTagsAgain);
					}
				});
	    	getTagThread.start();
	}

    private void init() {
        foldertag = (TextView) view_layout.findViewById(R.id.folderpersonaltag);
        mpersonLinearLayout = (com.peltenor.view.mpersonLinearLayout) view_layout.findViewById(R.id.view_person_taglinearlayout);
        // The same 17 and 11 appear in the width test in showTags, so changing one place means
        // changing the other.
        mpersonLinearLayout.setStartPosition(17);
        mpersonLinearLayout.setVIEW_MARGIN(11);
        mlistview = (mListView) view_layout.findViewById(R.id.me_listview);
        mheadphoto = (NetworkImageView) view_layout.findViewById(R.id.me_head_photo);
        TextView exit_login = (TextView) view_layout.findViewById(R.id.exit_login);
        relative_nick= (RelativeLayout) view_layout.findViewById(R.id.relative_nick);
        nick_txt=(TextView) view_layout.findViewById(R.id.nick_txt);
        
        // stext is a field that outlives the view, so it is cleared before refilling; otherwise
        // recreating the view would add the labels again.
        stext.clear();
        stext.add("公开故事");
        stext.add("意见反馈");


        UserUtils.getInstance(getActivity());
        // Every request in this fragment sends this uid and token.
        uid = UserUtils.GetUid();
        token = UserUtils.GetToken();
        
        
		mQueue = Volley.newRequestQueue(getActivity());
		// The avatar's NetworkImageView loads through this loader, which uses the shared LRU image
		// cache.
		im = new ImageLoader(mQueue, LruImageCache.getInstance(getActivity()));
     
        mlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {                     //监听事件
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// Position 0 opens the public story list and 1 opens feedback, following the order
            	// of stext.
            	switch (position) {
				case 0:
					Intent intent = new Intent(getActivity(), PersonalStory_Activity.class);
					Bundle mbundle = new Bundle();
					// Built from the cached profile fields, which are still null if the profile
					// request has not finished or has failed.
					User user=new User(uid, "", headphoto_url, nick_text, 0, 0, "", "");
					mbundle.putSerializable("user", user);
                    intent.putExtras(mbundle);
					startActivity(intent);
					break;
				case 1:
					Intent intent2 = new Intent(getActivity(), feedback_Activity.class);
					startActivity(intent2);
					break;

				default:
					break;
				}
            	
            }
        });
    
        foldertag.setOnClickListener(this);
        mheadphoto.setOnClickListener(this);
        exit_login.setOnClickListener(this);
        relative_nick.setOnClickListener(this);
    }
    
    //包含获取头像昵称的send线程.
    private void get_user_profile(){
    	
    	Thread profileThread = new Thread(
        		new r_user_profile());
        profileThread.start();
    }
    
    /**
     * Runs the profile request on the worker thread, then binds the menu, nickname and avatar on
     * the UI thread; the menu therefore appears only after the profile request returns.
     */
    public class r_user_profile implements Runnable {
    	
    	@Override
    	public void run() {
            
                http_get_user_profile();
                // Stops if the fragment has been detached while the request ran, since there is no
                // activity to post to.
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    	          mlistview.setAdapter(new mlistadptaer_me(getActivity()));
                    	          // The concatenation keeps a null reference out of setText; a
                    	          // null nick shows as the text "null".
                    	          nick_txt.setText(nick_text+"");
                    	          mheadphoto.setImageUrl(headphoto_url, im);
                    }
                });
		}
	}
    	
    
    
    /**
     * Runs on the calling worker thread. Only a response with code 0 updates the nickname and
     * avatar URL, so any other result leaves the previous values in place.
     */
    private void http_get_user_profile() {
    	 DiversityHttpHelper diversityhttphelper = DiversityHttpHelper.getInstance(getActivity());
    	 	GetUserProfilejsonbean
			 userprofile=diversityhttphelper.GetUserProfile_HttpGet(uid,null,(System.currentTimeMillis() / 1000) + "",token);
		    int errcode = userprofile.errortype;
			 if (errcode != 0){
					sendErrorMsg(userprofile.errortype,"Get_User_Profile: " , userprofile.errormsg);
				}
			 if (errcode == 4
						|| errcode == 6
						|| errcode == 8) {
						// For codes 4, 6 and 8 this only sets the thread's interrupt flag; the
						// method still goes on to the code check below.
						Thread.currentThread().interrupt();
				}
			 if (userprofile.code == 0) {
				  nick_text = userprofile.data.nick;
				  headphoto_url = userprofile.data.portrait;
			 }
		
    }
    
    public class mlistadptaer_me extends BaseAdapter {

        private LayoutInflater mInflater = null;

        public mlistadptaer_me(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
      	   return stext.size();
        }


        @Override
        public Object getItem(int position) {
      	  return stext.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder1 holder1 = null;

            if (convertView == null) {
                // Rows are inflated only when no recycled view is offered; the holder saves
                // looking up the two children each time.
                convertView = mInflater.inflate(R.layout.fragment_me_listitem, null);
                holder1 = new ViewHolder1();
                holder1.mType1_text = (TextView) convertView.findViewById(R.id.me_list1_text);
                holder1.mType1_img = (ImageView) convertView.findViewById(R.id.me_list1_img);
                convertView.setTag(holder1);
            } else {
                holder1 = (ViewHolder1) convertView.getTag();
            }
                holder1.mType1_text.setText(stext.get(position));
                holder1.mType1_img.setBackgroundResource(mImg[position]);
            return convertView;
        }
        private class ViewHolder1 {
            TextView mType1_text;
            ImageView mType1_img;
        }
    }
    
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.me_head_photo://头像更换

            	// The picture popup opens only while online; its break sits inside the branch.
            	if (ConnectionDetector.isConnectingToInternet(getActivity())) {
					first = true;
	                menuWindow = new SelectPicPopupWindow(getActivity(), itemsOnClick);
	                menuWindow.showAtLocation(view_layout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	                break;
                }
				else {
					// Example: three offline taps in a row give one toast, because the first sets
					// first to false.
					if (first) {
						Toast.makeText(getActivity(), "当前网络不可用，请检查您的网络", Toast.LENGTH_SHORT).show();
						first = false;
					}
				}
                break;
              
            case R.id.relative_nick:
               Intent intent =new Intent(getActivity(), setName_activity.class);
               // The current nickname is passed to the edit screen; it may be null before the
               // profile loads.
               intent.putExtra("nick", nick_text);
               startActivity(intent);
               break;
            case R.id.folderpersonaltag://标签收起

            	// Flips between the folded and full tag view and redraws at once.
            	folderFlag = !folderFlag;
            	showTags(folderFlag);
                break;
            case R.id.exit_login://退出登录
                DialogHelper dialog=new DialogHelper(getActivity());
                dialog.CreatExitDialog();
                break;
            default:
                break;
        }

    }
    
    /**
	 * 使用AlertDialog显示自定义View
	 */
	private void AddPersonTagDialog() {
		// 获取自己View
		 View viewdialog = LayoutInflater.from(getActivity()).inflate(
				R.layout.addtagdialog, null);
		 
		 final EditText tagcontent = (EditText) viewdialog.findViewById(R.id.addtagdialog_edit);
		 // The edit field and the number 16 are handed to StringUtil, whose TextWatcher is
		 // attached to the field below.
		 StringUtil CountStringUtil = new StringUtil(tagcontent, 16, getActivity());
		//新建一个TextWatch监听
		 TextWatcher mTextWatcher = CountStringUtil.getTextWatcher();
		 //添加TextWatch监听器。
		 tagcontent.addTextChangedListener(mTextWatcher);
		
		// 创建Builder对象
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// 设置Dialog显示的View对象
		builder.setView(viewdialog);
		// 设置Dialog对话框标题
		builder.setTitle("请输入你的个性标签");
		// 添加确定按钮
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				boolean isExist = false;
				// isexist compares the untrimmed text exactly, while the empty check uses the
				// trimmed length.
				String tag2Add = tagcontent.getText().toString();
				try {
					isExist = isexist(tag2Add);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				int length = tag2Add.trim().length();
				// Example: "  " trims to length 0 and shows the empty-content toast; both
				// rejections close the dialog.
				if (length == 0 || isExist == true) {
					if (isExist == true) {
						dialog.dismiss();
						Toast.makeText(getActivity(), "该标签已存在", Toast.LENGTH_SHORT).show();
					} else {
						dialog.dismiss();
						Toast.makeText(getActivity(), "内容不能为空", Toast.LENGTH_SHORT).show();
					}
				} else {
					// The add request runs off the UI thread, and the dialog closes right away
					// without waiting for it.
					Thread addTagThread = new Thread(new Runnable() {
						@Override
						public void run() {
							if (!tagcontent.getText().equals("")) {
								JsonObject body = new JsonObject();
								String action = "add";
								// The body is a JSON object with a single "tag" field, sent with
								// action "add".
								body.addProperty("tag", tagcontent
										.getText().toString());
								DiversityHttpHelper http = DiversityHttpHelper.getInstance(getActivity());
								PersonalTagsJsonBean personTagData = http.Action_User_Tags(
										action, uid, body.toString(),
										(System.currentTimeMillis() / 1000) + "", token);
								int errcode = personTagData.errortype;
								if (errcode != 0) {
								sendErrorMsg(personTagData.errortype,"Get_Personal_Tags: " , personTagData.errormsg);
								}	
								if (errcode == 4 || errcode == 6
										|| errcode == 8) {
									myHandler.removeCallbacks(this);
									Thread.currentThread().interrupt();
								}
								
								// On success the whole list and count are replaced by the server's
								// copy rather than appending locally.
								if (personTagData.code == 0) {
									personTagDataList=personTagData.data;
									tags_num=personTagDataList.size();
								}
							}
							// Once the add request has finished, showTags draws the list the
							// server returned, on the UI thread.
							myHandler.post(showTagsAgain);
						}

						
					});
					addTagThread.start();
					
					dialog.dismiss();
				}
			}
		});

		// 添加取消按钮
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// 使用builder创建出对话框对象
		AlertDialog dialog = builder.create();
		// 显示对话框
		dialog.show();
	}
	
	/**
	 * 判断与输入标签内容重合
	 * @throws JSONException 	
	 */

	public boolean isexist(String tags) throws JSONException {
		// A null or empty list means no duplicate; otherwise each entry is compared with a
		// case-sensitive equals.
		if(personTagDataList != null && personTagDataList.size() != 0) {
			int loop = personTagDataList.size();
			for (int i = 0; i < loop; i++) {
				if (tags.equals(personTagDataList.get(i))) return true;
			}
		}
		return false;
	}

	/** Draws the tags again on the UI thread, posted when a tag request has finished. */
	private final Runnable showTagsAgain = new Runnable() {
		@Override
		public void run() {
			// If the fragment has been detached, getActivity returns null and showTags throws; the
			// catch keeps that from stopping the UI thread.
			try {
				showTags(folderFlag);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Created with the fragment on the main thread, so posted runnables and messages run there;
	 * message 2 opens the delete confirmation for clickedTag.
	 */
	Handler myHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				try {
					delpersontag(clickedTag);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 个性标签显示
	 */
	
	private void showTags(boolean foldFlag) {
		// Rebuilds the row from scratch on every call, working in dp so the widths compare with
		// the fixed constants below.
		mpersonLinearLayout.removeAllViews();
		WindowManager wmManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		int fullWidth = wmManager.getDefaultDisplay().getWidth();
		int LineLength = 0;
		int WidthDp = DisplayUtil.px2dip(getActivity(), fullWidth);
		UserUtils.getInstance(getActivity());
		UserUtils.GetDensity();
		// Number of tags drawn when folded; it stays -1 only when there are no tags, and then the
		// drawing loops are skipped.
		int LastLineNum = -1;		
		int num = personTagDataList==null?0:personTagDataList.size();		
		boolean overTag = false;
		if (num != 0) {
				for (int i = 0; i < num; i++) {
					//每次先加入前一个标签长度，后面主要是容差处理
					LineLength = LineLength + 30 + getViewLength(i);
					// Example on a 360 dp screen, where the limit is 287 and the fixed part is
					// 28+17+34 = 79: two 40 dp tags give 70+0+79 = 149 and 140+11+79 = 230, so
					// both fit; a third 40 dp tag gives 210+22+79 = 311, which overflows.
					if (LineLength + i * 11 + 28 + 17 + 34 <= WidthDp - 73) {
						// Every tag fits, so the fold label is hidden, folding is reset and all
						// tags are drawn.
						if (i == num - 1) {
							foldertag.setText("全部");
							folderFlag = false;
							foldertag.setVisibility(View.GONE);
							LastLineNum = num;
						}
						continue;
					} else {
						//超出一行的情况
						LastLineNum = i;
						android.util.Log.e("NUM==============", LastLineNum + "");
						overTag = true;
						foldertag.setVisibility(View.VISIBLE);
						foldertag.setText("全部");
						break;
					}
				}
				android.util.Log.e("跳出循环后NUM==============", LastLineNum + "");
			} else {
				foldertag.setVisibility(View.GONE);
			}

			// Overflow while folded draws only the first-line tags, with the label offering the
			// full list.
			if (overTag && !foldFlag) {
				for (int i = 0; i < LastLineNum; i++) {
					mpersonLinearLayout.addView(tagView(i));
				}
				foldertag.setVisibility(View.VISIBLE);
				foldertag.setText("全部");
			}
			// Overflow while unfolded draws every tag, and the label offers folding back.
			if (overTag && foldFlag) {
				for (int i = 0; i < num; i++) {
					mpersonLinearLayout.addView(tagView(i));
				}
				foldertag.setVisibility(View.VISIBLE);
				foldertag.setText("收起");
			}
			if (!overTag) {
				for (int i = 0; i < LastLineNum; i++) {
					mpersonLinearLayout.addView(tagView(i));
				}
				foldertag.setVisibility(View.GONE);
				foldertag.setText("收起");
			}
			
			// The plus view is always added last, after whichever tags were drawn.
			mpersonLinearLayout.addView(addTextView());
		}

	private int getViewLength(int position) {
		TextPaint newPaint = new TextPaint();
		// Text is measured at 12 sp in pixels, then DisplayUtil.px2dip converts the width to dp so
		// it can be added to the dp constants in showTags.
		float textSize = getResources().getDisplayMetrics().scaledDensity * 12;
		newPaint.setTextSize(textSize);
		float newPaintWidth = newPaint.measureText(personTagDataList.get(position));
		return DisplayUtil.px2dip(getActivity(), newPaintWidth);
	}

	/**
	 * 添加每条标签文字
	 */
	private View tagView(int i) {
		final View view = getActivity().getLayoutInflater().inflate(R.layout.personal_tags, null);
		TextView personTags = (TextView) view.findViewById(R.id.person_Tagcontent);
		personTags.setText(personTagDataList.get(i));
		// The view id holds the tag's index in personTagDataList, so the click listener can look
		// the tag up again.
		view.setId(i);
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clickedTagPosition = view.getId();
				// The tag is stored in a field because the handler message carries only the code
				// 2.
				clickedTag = personTagDataList.get(clickedTagPosition);
				// The thread only sends message 2 and join waits for that send; the dialog opens
				// when the main thread handles the message after this click returns.
				Thread clickTagThread = new Thread(new Runnable() {
					@Override
					public void run() {
						Message msg = myHandler.obtainMessage();
						msg.what = 2;
						msg.sendToTarget();
					}
				});
				clickTagThread.start();

				try {
					clickTagThread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
		return view;
	}

	/**
	 * 添加加号标签
	 */
	private View addTextView() {
		View view = getActivity().getLayoutInflater().inflate(R.layout.person_tags_addview,null);
		TextView addTextView = (TextView) view.findViewById(R.id.addtagtextview);
		addTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The limit uses the count from the last server response, not the number of tags
				// drawn.
				if (tags_num < 20) {
					AddPersonTagDialog();
				} else {
					Toast.makeText(getActivity(), "已达到个性标签上限",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		return view;
	}

	
	//删除标签
	protected void delpersontag(final String tag) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage("确认删除该标签么");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Thread delTagThread = new Thread(
				    		new Runnable() {
								@Override
								public void run() {
									DiversityHttpHelper http = DiversityHttpHelper.getInstance(getActivity());
									JSONObject body = new JSONObject();
									try {
										body.put("tag", tag);
									} catch (JSONException e) {
										e.printStackTrace();
									}
					    			PersonalTagsJsonBean deltagdata = http.Action_User_Tags("del", uid, body.toString(), (System.currentTimeMillis() / 1000) + "", token);
					    			int errcode = deltagdata.errortype;
					    			if (errcode != 0) {
					    				sendErrorMsg(deltagdata.errortype,"Get_Personal_Tags: " , deltagdata.errormsg);
									}
									if (errcode == 4 || errcode == 6
											|| errcode == 8) {
										myHandler.removeCallbacks(this);
										Thread.currentThread().interrupt();
									}
									
									// As with adding, only code 0 replaces the list; otherwise the
									// row is redrawn from the unchanged list.
									if (deltagdata.code == 0) {
										personTagDataList=deltagdata.data;
										tags_num=personTagDataList.size();
									}
									// Once the delete request has finished, showTags reflects the
									// server's updated list, on the UI thread.
									myHandler.post(showTagsAgain);
									
									
								}
							});
					delTagThread.start();
				
				
				// The dialog closes at once, without waiting for the delete request.
				dialog.dismiss();
				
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
     * Handles the avatar popup: it closes first, then opens the photo screen only while online;
     * the camera choice passes TAG 0 and the album choice passes no extra.
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            menuWindow.dismiss();
            if (ConnectionDetector.isConnectingToInternet(getActivity())) {

                switch (v.getId()) {
                    case R.id.popupwindow_camera:
                    	Intent intent_camera = new Intent(getActivity(),
                				headtakephoto_activity.class); 
                    	intent_camera.putExtra("TAG",0);
                    	startActivity(intent_camera);
                        break;
                    case R.id.popupwindow_album:
                        Intent intent_album = new Intent(getActivity(),
                				headtakephoto_activity.class); 
                        startActivity(intent_album);
                        break;
                    default:
                        break;
                }
            }else {
                Toast.makeText(getActivity(),"当前网络不可用，请检查您的网络",Toast.LENGTH_SHORT).show();
            }
        }

    };
    
    /**
     * Moves to the UI thread and forwards errors to GlobalHandler.topHandler with the activity as
     * obj. Types 3 and 6 send what 3; types 4, 5, 7 and 8 send what 1 with an ErrorMsg text, where
     * 4 adds " no cache "; other types send nothing.
     */
    private void sendErrorMsg(final int type, final String Position,
			final String GetResult) {
		// Worker threads may finish after the fragment is detached; the method then returns
		// without posting.
		if (getActivity() == null) return;
		
		    		getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Message msg = GlobalHandler.topHandler.obtainMessage();
					switch (type) {
					case 3:
						msg.obj = getActivity();
						msg.what = 3;
						msg.sendToTarget();
						break;
					case 4:
						msg.what = 1;
						msg.obj = getActivity();
						Bundle bundle1 = new Bundle();
						bundle1.putString("ErrorMsg", Position + GetResult
								+ " no cache ");
						msg.setData(bundle1);
						msg.sendToTarget();
						break;
					case 5:
						msg.what = 1;
						msg.obj = getActivity();
						Bundle bundle = new Bundle();
						bundle.putString("ErrorMsg", Position + GetResult);
						msg.setData(bundle);
						msg.sendToTarget();
						break;
					case 6:
						msg.obj = getActivity();
						msg.what = 3;
						msg.sendToTarget();
						break;
					case 7:
						msg.what = 1;
						msg.obj = getActivity();
						Bundle bundle2 = new Bundle();
						bundle2.putString("ErrorMsg", Position + GetResult);
						msg.setData(bundle2);
						msg.sendToTarget();
						break;
					case 8:
						msg.what = 1;
						msg.obj = getActivity();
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
    

}
