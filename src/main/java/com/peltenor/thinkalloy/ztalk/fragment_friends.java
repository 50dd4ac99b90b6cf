/*
 * Shows the user's accepted friends in one expandable group, split into letter sections, along
 * with the number of pending friend requests. onCreateView calls init_data, which starts a thread
 * that fetches the alphabet-grouped friend list. On that thread, getData first parses the
 * ungrouped "" bucket through GetDataFromJson into a "#" section, then the Gson bean supplies
 * buckets A to Z. Each section with at least one accepted friend adds a header Person followed by
 * its accepted friends to friendPerson, which is then posted to the UI thread as the single child
 * list of group 0. onResume reloads everything when refreshHelper marks the list as stale.
 */
package com.peltenor.thinkalloy.ztalk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.peltenor.bean.GetFriendsListTimejsonbean;
import com.peltenor.bean.GetFriendsListjsonbean;
import com.peltenor.bean.Person;
import com.peltenor.helper.DiversityHttpHelper;
import com.peltenor.helper.GlobalHandler;
import com.peltenor.helper.GlobalVariable;
import com.peltenor.helper.LruImageCache;
import com.peltenor.helper.refreshHelper;
import com.peltenor.peltenor.thinkalloy.ztalk.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class fragment_friends extends Fragment {
	private RequestQueue mQueue;
	private ImageLoader im;
	private View view;
	private ExpandableListView mExpandableListView;	
	private SharedPreferences msharedpreferences;
	private String uid,token;
	//外层的数据实体类
	private ArrayList<String> data_item1_text = new ArrayList<String>();
	//内层的数据实体类
	
	private ArrayList<Person> friendPerson = new ArrayList<Person>();
	/**
	 * After a load this holds the single list friendPerson, so the adapter shows exactly one
	 * group.
	 */
	private  ArrayList<ArrayList<Person>> child_data = new ArrayList<ArrayList<Person>>();
	/**
	 * Holds "#" and the letters "A" to "Z". getChildView treats a Person whose mletter is in this
	 * list as a section header.
	 */
	private ArrayList<String> letterlist = new ArrayList<String>();
	private ArrayList<String> testTAG = new ArrayList<String>();
	private TextView friends_request_numbers;
	private RelativeLayout friendsrequest_re;
	private GetFriendsListTimejsonbean getfriendsListTimejsonbean;
	/**
	 * friendsnumber counts accepted friends and requestnum counts pending requests. Both are reset
	 * and written on the fetch thread and read in the posted UI runnables.
	 */
	private int friendsnumber=0,requestnum;
	 public static ScrollView mscrollview;

	
	/**
	 * Has no handleMessage; in the code shown it is used only for the removeCallbacks call in the
	 * fetch thread.
	 */
	Handler myHandler = new Handler() {
	};

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}
	@Override
	public void onStart() {
		super.onStart();
		Log.e("start", "什么情况");
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_friends, container, false);
		friends_request_numbers = (TextView)view.findViewById(R.id.friends_request_numbers_txt);
		Log.e("onCreateView", "什么情况");
		init_data();
		view_init();
		return view;
	}
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onResume() {
		// The lists are emptied and the adapter is notified before the refetch, so rows from the
		// previous load do not stay mixed with the new ones. The flag is then cleared so that
		// later resumes keep the current data.
		if(refreshHelper.getInstance().friendslistisfresh){
			Log.e("onResume", "----onResume----");
			child_data.clear();
			data_item1_text.clear();
			friendPerson.clear();
			if(mExpandableListView.getExpandableListAdapter()!=null)
				((BaseExpandableListAdapter)mExpandableListView.getExpandableListAdapter()).notifyDataSetChanged();
			init_data();
			refreshHelper.getInstance().friendslistisfresh = false;
		}
		// Set on every resume, whether or not a refresh ran.
		GlobalVariable.getInstance().isfristfriends=true;
	    Log.e("sssssss", "------------");
		super.onResume();
		MobclickAgent.onPageStart("MainScreen");	 
	}
	
	private void init_data() {

		// 按联系人第一个汉字拼音首字母分组(请先准备好26个a-z给组数组)
				letterlist.add("#");
				char a = 'A';
				for (int i = 0; i < 26; i++) {
					char ai = (char) (a + i);
					String aiString = String.valueOf(ai);
					letterlist.add(aiString);
				}
				System.out.println(letterlist);
		mQueue = Volley.newRequestQueue(getActivity());
		LruImageCache.getInstance(getActivity());
		im = new ImageLoader(mQueue, LruImageCache.getInstance(getActivity()));
		msharedpreferences = getActivity().getSharedPreferences(
				"msharepreferences", Context.MODE_PRIVATE);
		// If no login was saved, the literal "notfound" is sent as the uid and the token.
		uid = msharedpreferences.getString("uid", "notfound");
		token = msharedpreferences.getString("token", "notfound");


		Thread getdata = new Thread(new Runnable() {
			@Override
			public void run() {
				// Reset on the worker thread because both getData and the letter loop below add to
				// these counters.
				friendsnumber = 0;
				requestnum = 0;
				DiversityHttpHelper httphelper = DiversityHttpHelper
						.getInstance(getActivity());
				String getresult = httphelper.GetFriendList(uid, "alphabet",
						String.valueOf(System.currentTimeMillis() / 1000),
						token);
				System.out.println(getresult);
				// getData runs before the A to Z loop, so the "#" section comes first in
				// friendPerson.
				getData(getresult);
				
				Gson gson = new Gson();
				GetFriendsListjsonbean getfriendslistjsonbean = gson.fromJson(getresult, GetFriendsListjsonbean.class);
				// A non-zero errortype is passed to sendErrorMsg, which reports it through
				// GlobalHandler on the UI thread.
				int errcode = getfriendslistjsonbean.errortype;
				if(errcode!=0){
					sendErrorMsg(getfriendslistjsonbean.errortype,"Get_Friend_List_alphabet: ",getfriendslistjsonbean.errormsg);
					
				}
				if(errcode==4||errcode==6||errcode==8){
					myHandler.removeCallbacks(this);
				}
				// The list is built when either code or errortype is 0.
				if(getfriendslistjsonbean.code == 0||errcode==0){
					// Index i in this list matches the letter 'A' + i, which is used for the
					// header below; for example, i = 2 gives "C".
					ArrayList<ArrayList<GetFriendsListjsonbean.FriendsListdata.letter>> alphabet = new ArrayList<ArrayList<GetFriendsListjsonbean.FriendsListdata.letter>>();
					alphabet.add(getfriendslistjsonbean.data.A);
					alphabet.add(getfriendslistjsonbean.data.B);
					alphabet.add(getfriendslistjsonbean.data.C);
					alphabet.add(getfriendslistjsonbean.data.D);
					alphabet.add(getfriendslistjsonbean.data.E);
					alphabet.add(getfriendslistjsonbean.data.F);
					alphabet.add(getfriendslistjsonbean.data.G);
					alphabet.add(getfriendslistjsonbean.data.H);
					alphabet.add(getfriendslistjsonbean.data.I);
					alphabet.add(getfriendslistjsonbean.data.J);
					alphabet.add(getfriendslistjsonbean.data.K);
					alphabet.add(getfriendslistjsonbean.data.L);
					alphabet.add(getfriendslistjsonbean.data.M);
					alphabet.add(getfriendslistjsonbean.data.N);
					alphabet.add(getfriendslistjsonbean.data.O);
					alphabet.add(getfriendslistjsonbean.data.P);
					alphabet.add(getfriendslistjsonbean.data.Q);
					alphabet.add(getfriendslistjsonbean.data.R);
					alphabet.add(getfriendslistjsonbean.data.S);
					alphabet.add(getfriendslistjsonbean.data.T);
					alphabet.add(getfriendslistjsonbean.data.U);
					alphabet.add(getfriendslistjsonbean.data.V);
					alphabet.add(getfriendslistjsonbean.data.W);
					alphabet.add(getfriendslistjsonbean.data.X);
					alphabet.add(getfriendslistjsonbean.data.Y);
					alphabet.add(getfriendslistjsonbean.data.Z);
					boolean hasAccepted = false;
					// For each letter, a first pass counts pending requests and checks whether any
					// entry is accepted. A second pass adds the header and the accepted friends. A
					// section with only pending entries adds no rows, and other status values are
					// ignored.
					for (int i = 0; i < alphabet.size(); i++) {
						System.out.println("-----#1------");
						if(!alphabet.get(i).isEmpty()){
							System.out.println("-----#2------");
							hasAccepted=false;
							for (int n = 0; n < alphabet.get(i).size(); n++) {
								Log.e("requestnum", "--------------"+requestnum);
								if(alphabet.get(i).get(n).status.equals("accepted")){
									hasAccepted=true;
								}else if(alphabet.get(i).get(n).status.equals("response_pending")){
									Log.e("requestnum", "--------------"+requestnum);
									requestnum++;
								}
							}
							if(hasAccepted){
						// A header Person carries only the letter; its null display_name makes the
						// child click listener ignore it.
						friendPerson.add(new Person(String.valueOf((char) ('A' + i)),null,null,null));
						for (int j = 0; j < alphabet.get(i).size(); j++) {
							if(alphabet.get(i).get(j).status.equals("accepted")){
							friendPerson.add(new  Person("",alphabet.get(i).get(j).uid,alphabet.get(i).get(j).portrait,alphabet.get(i).get(j).display_name));
							friendsnumber++;
						}
					}
				}
						
		}
					
					}
			// This posted runnable runs on the UI thread, so from onCreateView only after it returns.
			// By then view_init has assigned mExpandableListView.
			if(getActivity()==null)
				return;
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Runs after the fetch, so the adapter gets the completed list; the group
					// label reads, for example, "好友(12)" for 12 accepted friends.
					child_data.add(friendPerson);
					data_item1_text.add("好友("+friendsnumber+")");
					Log.e("child_data", child_data.toString());
					mExpandableListView.setAdapter(new mExpandableListView_adpater(
							data_item1_text,child_data, getActivity()));
					// Group 0 is expanded so that the friends show without a tap.
					mExpandableListView.expandGroup(0);
					friends_request_numbers.setText(String.valueOf(requestnum));
				}
			});
					return;
				}
				// Without a list, the request count is still shown once the request has finished.
				if(getActivity()==null)
					return;
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						friends_request_numbers.setText(String.valueOf(requestnum));
					}
				});
		}
		});
		getdata.start();
	}

	private void view_init() {
		mExpandableListView = (ExpandableListView) view
				.findViewById(R.id.friendsexpandableListview);
		mExpandableListView.setFocusable(false);
		mscrollview = (ScrollView)view.findViewById(R.id.mscrollview);
		mscrollview.smoothScrollTo(0, 20);
		
		// 添加一个子菜单点击的监听器
		mExpandableListView
				.setOnChildClickListener(new    ExpandableListView.OnChildClickListener() {
					@SuppressLint("NewApi")
					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						// Header rows are built with a null display_name, so only friend rows open
						// the info screen; the Person is passed under "user".
						if(child_data.get(groupPosition).get(childPosition).display_name != null){
						Intent intent = new Intent(getActivity(),friendsInfamation_Activity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("user", child_data.get(groupPosition).get(childPosition));
						intent.putExtras(bundle);
						startActivity(intent);
						}
						return false;
					}
				});
		friendsrequest_re = (RelativeLayout)view.findViewById(R.id.friends_relativelayout);
		friendsrequest_re.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The server reset runs on its own thread. The static counter in MainActivity is
				// zeroed right away, without waiting for the result.
				Thread reseThread = new Thread(new reset_friend_request_num());
				reseThread.start();
				MainActivity.friend_request_num=0;
				Intent intent = new Intent(getActivity(),friendsrequest_Activity.class);
				startActivity(intent);
			}
		});
		
	}
	// 解析未按字母分组（"#"组）的好友，并统计待处理的好友请求
	private void getData(String json) {
		
		// The "" key comes from the leading comma in the key list of GetDataFromJson. If parsing
		// failed before that key was stored, get returns null and the exception is caught here, so
		// no "#" rows are added.
		try {
			ArrayList<Map<String, Object>> mList = GetDataFromJson(json)
					.get("");
			if (!mList.isEmpty()) {
				boolean hasAccepted = false;
				int SIZE = mList.size();
				for (int i = 0; i < SIZE; i++) {
					// Entries with a status other than "accepted" or "response_pending" are
					// ignored.
					if(mList.get(i).get("status").equals("accepted")){
						hasAccepted =true;		
					}else if(mList.get(i).get("status").equals("response_pending")){
						Log.e("requestnum", "--------------"+requestnum);
						requestnum++;
					}
				}
				Log.e("AAAA", mList.toString());
				if(hasAccepted){
					friendPerson.add(new Person("#",null,null,null));
					for (int i = 0; i < SIZE; i++) {
						if(mList.get(i).get("status").equals("accepted")){
							// uid was stored as a Long, so toString gives its decimal digits.
							friendPerson.add(new Person("",mList.get(i).get("uid").toString(),mList.get(i).get("portrait").toString(),
									mList.get(i).get("display_name").toString()));
									friendsnumber++;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private Map<String, ArrayList<Map<String, Object>>> GetDataFromJson(
			String json) {
		
		// 解析json串
		JSONArray everyjasonarray;
		Map<String, ArrayList<Map<String, Object>>> groups = new HashMap<String, ArrayList<Map<String, Object>>>();
		// split keeps the leading empty string, giving 27 keys: "" for ungrouped friends, then "A"
		// to "Z".
		String[] keys = ",A,B,C,D,E,F,G,H,I,J,K,L,M,N,O,P,Q,R,S,T,U,V,W,X,Y,Z".split(",");
		try {
			JSONObject jsonObject = new JSONObject(json);
			// The "data" member is read as text and parsed again as an object.
			String data = jsonObject.optString("data");
			JSONObject groupsJson = new JSONObject(data);
			for (int i = 0; i < keys.length; i++) {
				ArrayList<Map<String, Object>> arrayList = new ArrayList<Map<String, Object>>();
				
				// A missing key makes optJSONArray return null, so the next line throws. The outer
				// catch then returns only the groups built before that key.
				everyjasonarray = groupsJson.optJSONArray(keys[i]);
				String[] strs = new String[everyjasonarray.length()];
				for (int k = 0; k < everyjasonarray.length(); k++) {
					// Each element is read as a string and parsed again as its own object.
					strs[k] = everyjasonarray.getString(k);
				}
				for (int j = 0; j < strs.length; j++) {
					Map<String, Object> friend = new HashMap<String, Object>();
					JSONObject friendJson = new JSONObject(strs[j]);
					// Missing numbers default to 0 and missing strings to "", so every map has all
					// nine keys.
					friend.put("uid", friendJson.optLong("uid"));
					friend.put("phone", friendJson.optLong("phone"));
					friend.put("nick", friendJson.optString("nick"));
					friend.put("portrait", friendJson.optString("portrait"));
					friend.put("status", friendJson.optString("status"));
					friend.put("msg", friendJson.optString("msg"));
					friend.put("ctime", friendJson.optInt("ctime"));
					friend.put("mtime", friendJson.optInt("mtime"));
					friend.put("display_name", friendJson.optString("display_name"));
					arrayList.add(friend);
				}
				
				groups.put(keys[i], arrayList);
			}
			
		} catch (Exception e) {
		}
		// Returned even after a parse failure, holding whichever keys were filled before it.
		return groups;
	}

	/**
	 * Child rows come from childList; group labels are read from data_item1_text, which is the
	 * same list passed in as group_list.
	 */
	private class mExpandableListView_adpater extends BaseExpandableListAdapter {

		private ArrayList<String> groupList;
		private ArrayList<ArrayList<Person>> childList;
		private LayoutInflater mInflater = null;

		public mExpandableListView_adpater(ArrayList<String> group_list,
				ArrayList<ArrayList<Person>> child_list, Context context) {

			groupList = group_list;
			childList = child_list;
			mInflater = LayoutInflater.from(context);
		}

		// 取指定分组项的子项数据
		public Object getChild(int groupPosition, int childPosition) {
			return childList.get(groupPosition).get(childPosition);
		}

		// 取子项ID
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		// 子项是否可选中，如果设置了子项点击响应，则该方法必须返回true
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		// 取子项显示视图
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View view, ViewGroup parent) {
			ChildHolder mholder;
			// Section headers have their mletter in letterlist and use the tag layout. Friend rows
			// have mletter "" and use the photo layout. A new view is inflated on every call,
			// because the two layouts differ and the recycled view is not checked.
			if (letterlist.contains(childList.get(groupPosition).get(childPosition).mletter)) {
				view = mInflater.inflate(R.layout.friendsexpandable_item2_tag,
						null);
				mholder = new ChildHolder();
				mholder.friendname = (TextView) view
						.findViewById(R.id.expandable_item2_text);
					mholder.friendname.setText(childList.get(groupPosition)
							.get(childPosition).mletter);
				
			} else {
				view = mInflater.inflate(R.layout.friendsexpandable_item2, null);
				mholder = new ChildHolder();
				mholder.friendname = (TextView) view
						.findViewById(R.id.expandable_item2_text);
				mholder.friendphoto = (NetworkImageView) view
						.findViewById(R.id.expandable_item2_Img);
				mholder.friendname.setText(childList.get(groupPosition)
						.get(childPosition).display_name);
				// The portrait URL is loaded through im, which is backed by LruImageCache.
				mholder.friendphoto.setImageUrl(
						childList.get(groupPosition).get(childPosition).portrait,
						im);
			}
			return view;

		}

		// 取指定分组的子项数量
		public int getChildrenCount(int groupPosition) {
			return childList.get(groupPosition).size();
		}

		// 取指定分组数据
		public Object getGroup(int groupPosition) {
			return data_item1_text.get(groupPosition);
		}

		public int getGroupCount() {
			return data_item1_text.size();
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		public View getGroupView(int groupPosition, boolean isExpanded,
				View view, ViewGroup parent) {
			GroupViewHoledr mholder;

			// Group rows reuse the recycled view and keep their holder in its tag.
			if (view == null) {
				mholder = new GroupViewHoledr();
				view = mInflater.inflate(R.layout.friendsexpandable_item1, null);
				mholder.groupname = (TextView) view
						.findViewById(R.id.expandable_item1_text);
				view.setTag(mholder);
			} else {
				mholder = (GroupViewHoledr) view.getTag();
			}
			mholder.groupname.setText(String.valueOf(groupList
					.get(groupPosition)));
			return view;
		}

		/**
		 * Ids are simply positions; both getChildId and getGroupId return the index.
		 */
		public boolean hasStableIds() {
			return true;
		}

		private class ChildHolder {

			TextView friendname;
			NetworkImageView friendphoto;
			
		}

		private class GroupViewHoledr {
			TextView groupname;
		}
	}

	/**
	 * Maps a server error type to a message on GlobalHandler.topHandler, posted from the UI
	 * thread. Types 3 and 6 send what 3 with the activity. Types 4, 5, 7 and 8 send what 1 with
	 * "ErrorMsg" set to Position + GetResult, and type 4 also appends " no cache ". Other types
	 * send nothing, and the method does nothing if the fragment is detached.
	 */
	public void sendErrorMsg(final int type,final String Position,final String GetResult) {
		if(getActivity()==null)
			return;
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
					bundle1.putString("ErrorMsg",Position + GetResult + " no cache ");
					msg.setData(bundle1);
					msg.sendToTarget();
					
					break;
				case 5:
					msg.what = 1;
					msg.obj = getActivity();
					Bundle bundle = new Bundle();
					bundle.putString("ErrorMsg",Position + GetResult);
					msg.setData(bundle);
					msg.sendToTarget();
					break;
				case 6:
					msg.obj = getActivity();
					msg.what = 3;
					msg.sendToTarget();
					Log.e("无网络", "无缓存");
					break;
				case 7:
					msg.what = 1;
					msg.obj = getActivity();
					Bundle bundle2 = new Bundle();
					bundle2.putString("ErrorMsg",Position + GetResult);
					msg.setData(bundle2);
					msg.sendToTarget();
					
					break;
				case 8:
					msg.what = 1;
					msg.obj = getActivity();
					Bundle bundle3 = new Bundle();
					bundle3.putString("ErrorMsg",Position + GetResult);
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
	 * Uses the uid and token read in init_data. The server's result is discarded and any exception
	 * is only printed.
	 */
	private class reset_friend_request_num implements Runnable{
				@Override
				public void run() {
					try {
						DiversityHttpHelper httpHelper = DiversityHttpHelper.getInstance(getActivity());
						httpHelper.Reset_friend_request_num(uid, String.valueOf(System.currentTimeMillis() / 1000), token);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
	}
}
