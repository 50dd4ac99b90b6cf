/*
 * Lets the user pick friends from an alphabetised friend list and writes the picks into the shared
 * GlobalVariable singleton. onCreate calls data_init before view_init. As a result, child_data is
 * either replaced by the cached gv.mchild_data or filled later by FriendsRunnable, which runs on a
 * worker thread, before the adapter is built around it. FriendsRunnable fetches the list over HTTP
 * and builds a flat list of letter header rows, each followed by its accepted friends. It then
 * appends that list to child_data on the UI thread. The finish button rebuilds gv.teamStoryFriends
 * and gv.teamfriendsdisplay from the checked rows.
 */
package com.peltenor.thinkalloy.ztalk;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.peltenor.adapter.SelectFriendsAdapter;
import com.peltenor.bean.GetFriendsListjsonbean;
import com.peltenor.bean.Person;
import com.peltenor.helper.ConnectionDetector;
import com.peltenor.helper.DiversityHttpHelper;
import com.peltenor.helper.GlobalVariable;
import com.peltenor.helper.LruImageCache;
import com.peltenor.helper.UserUtils;
import com.peltenor.peltenor.thinkalloy.ztalk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectFriends_Activity extends BaseActivity implements View.OnClickListener {
	/**
	 * Header rows and friend rows are mixed here in display order. The same list object is shared
	 * with the adapter and, after a fetch, with gv.mchild_data.
	 */
	private ArrayList<Person> child_data = new ArrayList<Person>();
	private ListView mlistview;
	private SelectFriendsAdapter mAdapter;
	/**
	 * Created in view_init. onDestroy stops it, so onDestroy depends on onCreate having reached
	 * view_init.
	 */
	private RequestQueue mQueue=null;
	@Override
	protected void onDestroy() {
		mQueue.stop();
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selectfriends_activity);
		data_init();
		view_init();
	}

	private void data_init() {
		GlobalVariable gv = GlobalVariable.getInstance();
		// A fresh fetch happens only while online and while gv.isFristSelect is set. The worker
		// thread clears the flag after a successful parse, so later openings take the cached list
		// instead. With no connection, child_data stays empty.
		if(ConnectionDetector.isConnectingToInternet(SelectFriends_Activity.this)&&gv.isFristSelect){
			// The adapter is created after this thread starts. The result reaches mAdapter through
			// runOnUiThread, which runs after onCreate has returned, so mAdapter is set by then.
			Thread get_data = new Thread(new FriendsRunnable());
			get_data.start();
		}else if (ConnectionDetector.isConnectingToInternet(SelectFriends_Activity.this)) {
			// This must happen before view_init so the adapter is built around the cached list
			// rather than the empty one.
			child_data = gv.mchild_data;
			gv.isFristSelect = false;
		}
	}

	private void view_init() {
		mQueue=Volley.newRequestQueue(SelectFriends_Activity.this);
		ImageLoader im = new ImageLoader(mQueue, LruImageCache.getInstance(this));
		mAdapter = new SelectFriendsAdapter(im, child_data, this);
		TextView finish_btn = (TextView) findViewById(R.id.selectfriends_finished);
		TextView back_btn = (TextView) findViewById(R.id.selectfiriends_back);
		finish_btn.setOnClickListener(this);
		back_btn.setOnClickListener(this);
		mlistview = (ListView) findViewById(R.id.selectfriend_list);
		mlistview.setAdapter(mAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.selectfiriends_back:

			finish();
			break;
		case R.id.selectfriends_finished://完成按钮 
			GlobalVariable gv = GlobalVariable.getInstance();
			// Both collections are rebuilt from scratch, so unchecking a friend removes that
			// friend from the team.
			gv.teamfriendsdisplay.clear();
			gv.teamStoryFriends.clear();
			gv.teamfriendsdisplay.clear();
			int child_dataSize = child_data.size();
			for(int i =0;i<child_dataSize;i++)
			{
				// Only rows whose check flag is set are copied. Each uid maps to its portrait, and
				// display names are kept in list order.
				if(child_data.get(i).check) {
					gv.teamStoryFriends.put(child_data.get(i).uid, child_data.get(i).portrait);
					gv.teamfriendsdisplay.add(child_data.get(i).display_name);
				}
			}
			finish();
			break;
		default:
			break;
		}
	}

	private class FriendsRunnable implements Runnable {
		/**
		 * Per-run working state: the 27 index labels, the 26 letter groups from the response, and
		 * the flat rows being built.
		 */
		private class RunnableData {
			String uid;
			String token;
			ArrayList<ArrayList<GetFriendsListjsonbean.FriendsListdata.letter>> alphabet;
			ArrayList<Person> friendPerson;
			public ArrayList<String> letter;
			public char firstLetter;
		}

		@Override
		public void run() {
			RunnableData rd = new RunnableData();
			UserUtils.getInstance(SelectFriends_Activity.this);
			rd.uid = UserUtils.GetUid();//userID
			rd.token = UserUtils.GetToken();
			rd.firstLetter = 'A';
			rd.letter = new ArrayList<String>();
			rd.alphabet = new ArrayList<ArrayList<GetFriendsListjsonbean.FriendsListdata.letter>>();
			rd.friendPerson = new ArrayList<Person>();

			// Labels are '#' followed by 'A' to 'Z', each computed as firstLetter plus 0 to 25;
			// for example, i = 3 gives 'D'.
			rd.letter.add("#");
			for (int i = 0; i < 26; i++) {
				String letter = String.valueOf((char) (rd.firstLetter + i));
				rd.letter.add(letter);
			}
			// 获取朋友列表链接 lsitType为alphabet的链接
			DiversityHttpHelper httphelper = DiversityHttpHelper
					.getInstance(getApplicationContext());
			// This is a blocking call on the worker thread. The timestamp is the current time in
			// whole seconds.
			String getresult = httphelper.GetFriendList(rd.uid,
					"alphabet",
					String.valueOf(System.currentTimeMillis() / 1000), rd.token);

			// getData parses the '#' group first, so its rows lead the list before any letter
			// group.
			getData(getresult, rd.friendPerson);// #

			GetFriendsListjsonbean getfriendslistjsonbean = new Gson().fromJson(getresult,
					GetFriendsListjsonbean.class);

			// On a nonzero errortype nothing is added and gv.isFristSelect stays set, so the next
			// opening retries the fetch.
			if (getfriendslistjsonbean.errortype == 0) {
				// 获取alphabet 对应的朋友列表
				rd.alphabet.add(getfriendslistjsonbean.data.A);
				rd.alphabet.add(getfriendslistjsonbean.data.B);
				rd.alphabet.add(getfriendslistjsonbean.data.C);
				rd.alphabet.add(getfriendslistjsonbean.data.D);
				rd.alphabet.add(getfriendslistjsonbean.data.E);
				rd.alphabet.add(getfriendslistjsonbean.data.F);
				rd.alphabet.add(getfriendslistjsonbean.data.G);
				rd.alphabet.add(getfriendslistjsonbean.data.H);
				rd.alphabet.add(getfriendslistjsonbean.data.I);
				rd.alphabet.add(getfriendslistjsonbean.data.J);
				rd.alphabet.add(getfriendslistjsonbean.data.K);
				rd.alphabet.add(getfriendslistjsonbean.data.L);
				rd.alphabet.add(getfriendslistjsonbean.data.M);
				rd.alphabet.add(getfriendslistjsonbean.data.N);
				rd.alphabet.add(getfriendslistjsonbean.data.O);
				rd.alphabet.add(getfriendslistjsonbean.data.P);
				rd.alphabet.add(getfriendslistjsonbean.data.Q);
				rd.alphabet.add(getfriendslistjsonbean.data.R);
				rd.alphabet.add(getfriendslistjsonbean.data.S);
				rd.alphabet.add(getfriendslistjsonbean.data.T);
				rd.alphabet.add(getfriendslistjsonbean.data.U);
				rd.alphabet.add(getfriendslistjsonbean.data.V);
				rd.alphabet.add(getfriendslistjsonbean.data.W);
				rd.alphabet.add(getfriendslistjsonbean.data.X);
				rd.alphabet.add(getfriendslistjsonbean.data.Y);
				rd.alphabet.add(getfriendslistjsonbean.data.Z);

				GlobalVariable gv = GlobalVariable.getInstance();
				// Index i in rd.alphabet is the group for letter firstLetter + i; for example,
				// index 0 is 'A' and index 25 is 'Z'.
				int alphbetSize = rd.alphabet.size();
				for (int i = 0; i < alphbetSize; i++) {
					if (!rd.alphabet.get(i).isEmpty()) {// 是存在字母的朋友列表
						boolean hasAccepted = false;
						// A header is added only for a group with at least one 'accepted' entry,
						// so a letter holding only other statuses produces no rows.
						for (int n = 0; n < rd.alphabet.get(i).size(); n++) {
							if (rd.alphabet.get(i).get(n).status
									.equals("accepted")) {
								hasAccepted = true;
								break;
							}
						}

						if (hasAccepted) {// 如果不存在'accepted'的人 就跳过
							// Header row: the letter goes in the first field, the other fields are
							// null, and the row is unchecked.
							rd.friendPerson.add(new Person(String.valueOf((char) (i + rd.firstLetter)), null, null, false,null));

							for (int j = 0; j < rd.alphabet.get(i).size(); j++) {
								if (rd.alphabet.get(i).get(j).status
										.equals("accepted")) {
									boolean ischeched=false;
									// Friends already in gv.teamStoryFriends start checked, so a
									// previous selection is shown again.
									if(!gv.teamStoryFriends.isEmpty())
									{// 判断此人是否已被选中
										 if (gv.teamStoryFriends.containsKey(rd.alphabet.get(i).get(j).uid)) {
										ischeched=true;
										}
									}
									rd.friendPerson.add(new Person("", rd
											.alphabet.get(i).get(j).uid, rd.alphabet.get(i).get(j).portrait,ischeched,rd.alphabet.get(i).get(j).display_name));
								}
							}
						}
					}

				}
				// Appended rather than replaced, because the adapter holds this very list. It is
				// appended and the adapter notified on the UI thread.
				gv.mchild_data = child_data;
				// Set before the UI-thread append. gv.mchild_data already holds the same list
				// reference, so it sees the rows once they are added.
				gv.isFristSelect = false;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						child_data.addAll(rd.friendPerson);
						mAdapter.notifyDataSetChanged();
					}
				});
			}
		}
	}

	/**
	 * Adds the '#' group to friendPerson: one '#' header, then each friend whose status is
	 * 'accepted', in response order. For example, statuses [pending, accepted, accepted] give a
	 * header plus two rows. An absent or empty group, or one with no accepted entry, adds nothing.
	 */
	private void getData(String data, ArrayList<Person> friendPerson) {
		// The empty-string key is the '#' group produced by GetDataFromJson.
		@SuppressWarnings("unchecked")
		ArrayList<Map<String, Object>> mList = (ArrayList<Map<String, Object>>) GetDataFromJson(
				data).get("");
		if (mList != null && !mList.isEmpty()) {
			boolean hasAccepted = false;
			int SIZE=mList.size();
			for(int i=0;i<SIZE;i++){
				// The loop stops at the first accepted entry so the header is added only once.
				if (mList.get(i).get("status").equals("accepted")) {
					friendPerson.add(new Person("#", null, null, null));
					hasAccepted = true;
					break;
				}
			}
			Log.e("AAAA", mList.toString());
			if (hasAccepted) {
				for (int i = 0; i < SIZE; i++) {
					if (mList.get(i).get("status").equals("accepted")) {
						// GetDataFromJson stores uid as a Long, so toString yields its decimal
						// digits.
						friendPerson.add(new Person("", mList.get(i).get("uid")
								.toString(), mList.get(i).get("portrait")
								.toString(), mList.get(i).get("display_name")
								.toString()));
					}
				}
			} else {
				return;
			}
		}
	}

	/**
	 * Parses the response's "data" object into a map from group key to a list of friend maps.
	 * Through the opt getters, missing numeric fields default to 0 and missing strings to the
	 * empty string. Any exception ends parsing and the groups filled so far are returned, so later
	 * keys can be absent from the map.
	 */
	private Map<String, ArrayList<Map<String, Object>>> GetDataFromJson(
			String data) {
		Map<String, ArrayList<Map<String, Object>>> groups = new HashMap<String, ArrayList<Map<String, Object>>>();
		// The leading comma makes the first key the empty string, which getData reads as the '#'
		// group; the other 26 keys are the letters.
		String[] keys = ",A,B,C,D,E,F,G,H,I,J,K,L,M,N,O,P,Q,R,S,T,U,V,W,X,Y,Z".split(",");
		try {
			JSONObject jsonObject = new JSONObject(data);
			// The "data" value is read as a string and then parsed again as its own object.
			data = jsonObject.optString("data");
			JSONObject groupsJson = new JSONObject(data);

			for (int i = 0; i < keys.length; i++) {
				ArrayList<Map<String, Object>> arrayList = new ArrayList<Map<String, Object>>();
				JSONArray everyjasonarray = groupsJson.optJSONArray(keys[i]);
				String[] strs = new String[everyjasonarray.length()];

				// Each element is taken as a string and parsed separately into a JSONObject below.
				for (int k = 0; k < everyjasonarray.length(); k++)
					strs[k] = everyjasonarray.getString(k);

				for (int j = 0; j < strs.length; j++) {
					Map<String, Object> friend = new HashMap<String, Object>();
					JSONObject friendJson = new JSONObject(strs[j]);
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
		return groups;
	}
}
