/*
 * Shows the device's phone contacts that belong to registered users, grouped under letter headers,
 * with a button on each row that opens the invitation screen for that user. onCreate builds the
 * views and the 27 letter buckets, then data_init reads the contacts provider into the shared
 * contacts list and starts two worker threads. The first worker sends every number to the server,
 * drops accepted friends, numbers the server maps to nothing and the current user, and stores uid
 * and portrait on the rest. The second worker waits for the first, fetches the friend list again
 * to mark pending requests, then on the UI thread rebuilds the buckets, flattens them into
 * namelistall and sets the adapter. Rows come from namelistall, while click handlers resolve ids
 * against contacts; server error codes go through sendErrorMsg to a global handler.
 */
package com.peltenor.thinkalloy.ztalk;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.peltenor.bean.GetFriendsListPhonejsonbean;
import com.peltenor.bean.GetFriendsListPhonejsonbean.Friends;
import com.peltenor.bean.GetUserListjsonbean;
import com.peltenor.bean.Person;
import com.peltenor.helper.DiversityHttpHelper;
import com.peltenor.helper.GlobalHandler;
import com.peltenor.helper.LruImageCache;
import com.peltenor.helper.PinYinUtil;
import com.peltenor.helper.UserUtils;
import com.peltenor.helper.refreshHelper;
import com.peltenor.peltenor.thinkalloy.ztalk.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class PhoneList_Activity extends BaseActivity {
	private ListView mlistview;
	private String uid;
	private String token;
	/**
	 * Contacts read from the provider, shared by both worker threads and the UI thread, and
	 * changed in place as entries are matched or removed.
	 */
	private ArrayList<Person> contacts = new ArrayList<Person>();
	private RequestQueue mQueue;
	private ImageLoader im;
	/**
	 * getView treats a row as a header when its mletter is one of these strings, so header Persons
	 * carry their letter there.
	 */
	private ArrayList<String> letterlist = new ArrayList<String>();
	/**
	 * Buckets in the order '#', a to z, as list_init adds them; data() removes empty ones, so
	 * after that an index no longer stands for a fixed letter.
	 */
	private ArrayList<ArrayList<Person>> namelist = new ArrayList<ArrayList<Person>>();
	
	
	private ArrayList<Person> number_list;
	private ArrayList<Person> a_list;
	private ArrayList<Person> b_list;
	private ArrayList<Person> c_list;
	private ArrayList<Person> d_list;
	private ArrayList<Person> e_list;
	private ArrayList<Person> f_list;
	private ArrayList<Person> g_list;
	private ArrayList<Person> h_list;
	private ArrayList<Person> i_list;
	private ArrayList<Person> j_list;
	private ArrayList<Person> k_list;
	private ArrayList<Person> l_list;
	private ArrayList<Person> m_list;
	private ArrayList<Person> n_list;
	private ArrayList<Person> o_list;
	private ArrayList<Person> p_list;
	private ArrayList<Person> q_list;
	private ArrayList<Person> r_list;
	private ArrayList<Person> s_list;
	private ArrayList<Person> t_list;
	private ArrayList<Person> u_list;
	private ArrayList<Person> v_list;
	private ArrayList<Person> w_list;
	private ArrayList<Person> x_list;
	private ArrayList<Person> y_list;
	private ArrayList<Person> z_list;	
	/**
	 * Flattened display rows, headers included; both the adapter and the item click index into
	 * this list by position.
	 */
	private ArrayList<Person> namelistall = new ArrayList<Person>();
	private TextView backTextView;
	private ImageView photolist_btn;
	@Override
	protected void onDestroy() {
		// The Volley queue created in view_init is stopped so its dispatcher threads end with the
		// activity.
		mQueue.stop();
		super.onDestroy();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phonelist_activity);
		// list_init binds the views and creates the request queue before data_init starts the
		// threads that later fill the list.
		list_init();
		data_init();
		
	}
	protected void onResume() {
		// Only data_init runs again here, and it lists the contacts anew. The flag is cleared so
		// the next resume does not reload.
		if(refreshHelper.getInstance().phonelistisfresh==true){
		data_init();
		Log.e("aaaaa", "---------------------");
		refreshHelper.getInstance().phonelistisfresh=false;
		}
		super.onResume();
	}
	
	
	
	
	/**
	 * Reads the contacts synchronously on the calling thread, then starts two threads and returns
	 * before any network result arrives.
	 */
	private void data_init(){
		UserUtils.getInstance(this);
		uid = UserUtils.GetUid();
		token = UserUtils.GetToken();
		letterlist.add("#");
		// n runs 0 to 25, so 'a'+0 gives "a" and 'a'+25 gives "z"; with "#" the list holds 27
		// entries after the first call.
		for (int n = 0; n <= 25; n++) {
			char c = (char)('a'+n);
			letterlist.add(String.valueOf(c));
		}
		// Cleared so that a reload from onResume lists each contact once.
		contacts.clear();
		getPhoneNumber();
		Thread getuserlist_Thread=new Thread(new Runnable() {
			
			@Override
			public void run() {
				//得到所有电话号码信息
				JSONArray phoneNumbers=new JSONArray();
				for(int n=0;n<contacts.size();n++){
					phoneNumbers.put(contacts.get(n).phonenumber);
				}
				Log.e("phonenumber", phoneNumbers.toString());
				//发出请求，验证号码是否存在
				DiversityHttpHelper http = DiversityHttpHelper.getInstance(getApplicationContext());
				// The timestamp is in seconds: currentTimeMillis() divided by 1000.
				GetUserListjsonbean friendslist = http.GetUserLists(uid, phoneNumbers.toString(),String.valueOf(System.currentTimeMillis() / 1000l), token);
				//过滤出好友信息，过滤掉用户的好友
				filterYourFriends();
				//处理错误基础信息
				if (friendslist.errortype != 0){
					sendErrorMsg(friendslist.errortype, "Get_User_List: ", friendslist.errormsg);
				}
				// Setting the interrupt flag does not leave run(), so the checks below still
				// execute.
				if(friendslist.errortype==4 ||
						friendslist.errortype==6||
						friendslist.errortype==8){
					Thread.currentThread().interrupt();
				}
				// The block runs when either errortype or code is 0 and data came.
				if ((friendslist.errortype == 0 ||friendslist.code==0) && friendslist.data != null) {
					Map<String, List<String>> data = friendslist.data;
					Log.e("mapsize", data.size()+"");
					Log.e("personsize", contacts.size()+"");
					// After remove(n), n-- makes the next pass test the element that shifted into
					// slot n; removing index 2 of 5 entries means index 2 is tested again.
					for (int n = 0; n < contacts.size(); n++) {
						String key=contacts.get(n).phonenumber;
						//如果返回数据中的电话号码中含有了电话本的一个号码
						//将好友信息中的UaerID与电话信息中的UaerID匹配
						if (data.containsKey(key)&&data.get(key)!=null) {
							// The value list holds the user id at index 0 and the portrait at
							// index 1.
							String frienduid = data.get(key).get(0);
							contacts.get(n).uid = frienduid;
							contacts.get(n).isDiversityUser=true;
							contacts.get(n).portrait=data.get(key).get(1);
							//过滤出自己的UserID
							if(contacts.get(n).uid.equals(uid)){
								contacts.remove(n);
								n--;
							}
						}else if(data.get(key)==null)	{
							contacts.remove(n);
							n--;
						}
						
					}
				}
			}
		});
		getuserlist_Thread.start();
		
		Thread t = new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// The first worker is joined here, so contacts is fully matched and filtered
					// before this worker goes on and before data() runs.
					getuserlist_Thread.join();
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				// A second friend-list request, used here to mark pending requests and drop
				// accepted friends again.
				DiversityHttpHelper http = DiversityHttpHelper.getInstance(getApplicationContext());
				String result = http
						.GetFriendList(uid, "phone", String.valueOf(System
								.currentTimeMillis() / 1000l), token);
				GetFriendsListPhonejsonbean finfo = new Gson().fromJson(result,GetFriendsListPhonejsonbean.class);
				if (finfo.errortype != 0){
					sendErrorMsg(finfo.errortype, "Get_Friend_List_phone: ", finfo.errormsg);
				}
				if(finfo.errortype==4 ||
						finfo.errortype==6||
						finfo.errortype==8){
					Thread.currentThread().interrupt();
				}
				if (finfo.errortype == 0 ||finfo.code==0) {
					// Any exception while marking, such as a null data map, is swallowed, and the
					// UI update below still runs.
					try {
						Map<String, Friends> data = finfo.data;
						for (int n = 0; n < contacts.size(); n++) {
							String key = contacts.get(n).phonenumber;
							// Pending entries set check, which getView later reads to change the
							// button label and colours.
							if (data.containsKey(key)&& data.get(key).status.equals("request_pending")) {
								contacts.get(n).isMyFriends=true;
								contacts.get(n).check=true;
							}
							if (data.containsKey(key)&& data.get(key).status.equals("accepted")) {
								contacts.remove(n);
								n--;
							}
						}
					} catch (Exception e) {
						
					}
					runOnUiThread(new Runnable() {
						public void run() {
							Log.e("-----", "mlistview.setadapter");
							// The adapter is given contacts, but its count and rows come from
							// namelistall, which data() builds anew from fresh buckets.
							namelist.clear();
							namelistall.clear();
							// The old queue is stopped because list_init, through view_init,
							// creates a new queue and ImageLoader and sets the listeners again.
							mQueue.stop();
							// After the clears, list_init adds 27 fresh empty buckets to namelist,
							// so data() starts from nothing.
							list_init();
							data();
							mlistview.setAdapter(new mlistviewAdapterPhone(PhoneList_Activity.this,contacts));
							
						}
					});
					
				}
			}
		});
		t.start();
		
	}
	
	
	/**
	 * The 27 buckets are added to namelist in the order '#', a to z, and that order becomes the
	 * display order.
	 */
	private void list_init(){
		view_init();
		number_list = new ArrayList<Person>();
		a_list = new ArrayList<Person>();
		b_list = new ArrayList<Person>();
		c_list = new ArrayList<Person>();
		d_list = new ArrayList<Person>();
		e_list = new ArrayList<Person>();
		f_list = new ArrayList<Person>();
		g_list = new ArrayList<Person>();
		h_list = new ArrayList<Person>();
		i_list = new ArrayList<Person>();
		j_list = new ArrayList<Person>();
		k_list = new ArrayList<Person>();
		l_list = new ArrayList<Person>();
		m_list = new ArrayList<Person>();
		n_list = new ArrayList<Person>();
		o_list = new ArrayList<Person>();
		p_list = new ArrayList<Person>();
		q_list = new ArrayList<Person>();
		r_list = new ArrayList<Person>();
		s_list = new ArrayList<Person>();
		t_list = new ArrayList<Person>();
		u_list = new ArrayList<Person>();
		v_list = new ArrayList<Person>();
		w_list = new ArrayList<Person>();
		x_list = new ArrayList<Person>();
		y_list = new ArrayList<Person>();
		z_list = new ArrayList<Person>();
		namelist.add(number_list);
		namelist.add(a_list);
		namelist.add(b_list);
		namelist.add(c_list);
		namelist.add(d_list);
		namelist.add(e_list);
		namelist.add(f_list);
		namelist.add(g_list);
		namelist.add(h_list);
		namelist.add(i_list);
		namelist.add(j_list);
		namelist.add(k_list);
		namelist.add(l_list);
		namelist.add(m_list);
		namelist.add(n_list);
		namelist.add(o_list);
		namelist.add(p_list);
		namelist.add(q_list);
		namelist.add(r_list);
		namelist.add(s_list);
		namelist.add(t_list);
		namelist.add(u_list);
		namelist.add(v_list);
		namelist.add(w_list);
		namelist.add(x_list);
		namelist.add(y_list);
		namelist.add(z_list);
	}
	
	@SuppressLint("NewApi")
	private void getPhoneNumber() {
		ContentResolver resolver = getContentResolver();
		String[] projection = {
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,ContactsContract.CommonDataKinds.Phone.SORT_KEY_ALTERNATIVE,
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID,ContactsContract.CommonDataKinds.Phone.NUMBER};
		// Columns are then read by index in projection order: 0 name, 1 alternative sort key, 2
		// contact id, 3 number.
		Cursor phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,projection, null, null, null, null);
		if (phoneCursor != null) {
			while (phoneCursor.moveToNext()) {
				// Spaces and dashes are removed, and a number of 11 or more characters keeps its
				// last 11; a 14-character number keeps substring(3, 14).
				String phoneNumber = phoneCursor.getString(3).replace(" ", "").replace("-", "");
				if (phoneNumber.length() >= 11) {
					phoneNumber = phoneNumber.substring(
							phoneNumber.length() - 11, phoneNumber.length());
				}
				// A number that is empty after trimming gives no contact.
				if (TextUtils.isEmpty(phoneNumber))
					continue;
				String contactName = phoneCursor.getString(0);
				Log.e("name", String.valueOf(phoneCursor.getString(1).charAt(0)));
				// The first character of the alternative sort key picks the bucket: a digit gives
				// '#', an ASCII letter or a character that encodes to more than one byte gives the
				// lower-case first letter from PinYinUtil; any other character adds no contact.
				String initial=String.valueOf(phoneCursor.getString(1).charAt(0));
				if (initial.matches("^[0-9]*$")) {
					contacts.add(new Person(contactName, phoneNumber, '#', false,false,false));
				} else if (initial.matches("^[a-zA-Z]*")) {
					char letter = String.valueOf(PinYinUtil.getFirstSpell(phoneCursor.getString(1)).charAt(0)).toLowerCase().charAt(0);
					contacts.add(new Person(contactName, phoneNumber, letter, false,false,false));
				}else if(initial.getBytes().length != initial.length()&&!initial.matches("^[0-9]*$")){
					char letter = String.valueOf(PinYinUtil.getFirstSpell(phoneCursor.getString(1)).charAt(0)).toLowerCase().charAt(0);
					contacts.add(new Person(contactName, phoneNumber, letter,false,false,false));
				}

			}

			phoneCursor.close();
		}
	}
	
	/**
	 * 过滤手机联系人中自己的好友
	 */
	private void filterYourFriends(){
		String friendJson = DiversityHttpHelper.getInstance()
				.GetFriendList(uid, "phone", String.valueOf(System.currentTimeMillis() / 1000l), token);
		GetFriendsListPhonejsonbean data;
		try {
			data = new Gson().fromJson(friendJson, GetFriendsListPhonejsonbean.class);
			// Code -3 closes the activity, but finish() does not stop the calling worker, which
			// goes on with the user list.
			if(data.code==-3){
				finish();
			}else if(data.code==0){
				final Map<String, Friends> mdata = data.data;
				// Only "accepted" entries are removed; "request_pending" entries stay unchanged
				// here.
				for (int n = 0; n < contacts.size(); n++) {
					if (mdata.containsKey(contacts.get(n).phonenumber)) {
						if(mdata.get(contacts.get(n).phonenumber).status.equals("accepted")){
							contacts.remove(n);
							n--;
						}else if(mdata.get(contacts.get(n).phonenumber).status.equals("request_pending")){
						}
					}
				}
			}
			
		} catch (JsonSyntaxException e) {
			// On a parse error contacts is left as it was.
			e.printStackTrace();
		}
		
	}
	
	/**
	 * contacts is split into the '#' and a to z buckets. Each bucket gets a header Person with its
	 * letter before its first member. Empty buckets are then removed and the rest flattened into
	 * namelistall. For example, letters b, a, a give [a-header, a1, a2, b-header, b1], 5 rows in
	 * all.
	 */
	private void data(){
		for (int n = 0; n < contacts.size(); n++) {
			Person header = null;
			// A letter outside '#' and a to z matches no case, so that contact gets no row.
			switch (contacts.get(n).letter) {
			case '#':
				if (number_list.size() == 0) {
					header = new Person("#", null, null, null);
					number_list.add(header);
				}
				number_list.add(contacts.get(n));
				break;
			case 'a':
				if (a_list.size() == 0) {
					header = new Person("a", null, null, null);
					a_list.add(header);
				}
				a_list.add(contacts.get(n));
				break;
			case 'b':
				if (b_list.size() == 0) {
					header = new Person("b", null, null, null);
					b_list.add(header);
				}
				b_list.add(contacts.get(n));
				break;
			case 'c':
				if (c_list.size() == 0) {
					header = new Person("c", null, null, null);
					c_list.add(header);
				}
				c_list.add(contacts.get(n));
				break;
			case 'd':
				if (d_list.size() == 0) {
					header = new Person("d", null, null, null);
					d_list.add(header);
				}
				d_list.add(contacts.get(n));
				break;
			case 'e':
				if (e_list.size() == 0) {
					header = new Person("e", null, null, null);
					e_list.add(header);
				}
				e_list.add(contacts.get(n));
				break;
			case 'f':
				if (f_list.size() == 0) {
					header = new Person("f", null, null, null);
					f_list.add(header);
				}
				f_list.add(contacts.get(n));
				break;
			case 'g':
				if (g_list.size() == 0) {
					header = new Person("g", null, null, null);
					g_list.add(header);
				}
				g_list.add(contacts.get(n));
				break;
			case 'h':
				if (h_list.size() == 0) {
					header = new Person("h", null, null, null);
					h_list.add(header);
				}
				h_list.add(contacts.get(n));
				break;
			case 'i':
				if (i_list.size() == 0) {
					header = new Person("i", null, null, null);
					i_list.add(header);
				}
				i_list.add(contacts.get(n));
				break;
			case 'j':
				if (j_list.size() == 0) {
					header = new Person("j", null, null, null);
					j_list.add(header);
				}
				j_list.add(contacts.get(n));
				break;
			case 'k':
				if (k_list.size() == 0) {
					header = new Person("k", null, null, null);
					k_list.add(header);
				}
				k_list.add(contacts.get(n));
				break;
			case 'l':
				if (l_list.size() == 0) {
					header = new Person("l", null, null, null);
					l_list.add(header);
				}
				l_list.add(contacts.get(n));
				break;
			case 'm':
				if (m_list.size() == 0) {
					header = new Person("m", null, null, null);
					m_list.add(header);
				}
				m_list.add(contacts.get(n));
				break;
			case 'n':
				if (n_list.size() == 0) {
					header = new Person("n", null, null, null);
					n_list.add(header);
				}
				n_list.add(contacts.get(n));
				break;
			case 'o':
				if (o_list.size() == 0) {
					header = new Person("o", null, null, null);
					o_list.add(header);
				}
				o_list.add(contacts.get(n));
				break;
			case 'p':
				if (p_list.size() == 0) {
					header = new Person("p", null, null, null);
					p_list.add(header);
				}
				p_list.add(contacts.get(n));
				break;
			case 'q':
				if (q_list.size() == 0) {
					header = new Person("q", null, null, null);
					q_list.add(header);
				}
				q_list.add(contacts.get(n));
				break;
			case 'r':
				if (r_list.size() == 0) {
					header = new Person("r", null, null, null);
					r_list.add(header);
				}
				r_list.add(contacts.get(n));
				break;
			case 's':
				if (s_list.size() == 0) {
					header = new Person("s", null, null, null);
					s_list.add(header);
				}
				s_list.add(contacts.get(n));
				break;
			case 't':
				if (t_list.size() == 0) {
					header = new Person("t", null, null, null);
					t_list.add(header);
				}
				t_list.add(contacts.get(n));
				break;
			case 'u':
				if (u_list.size() == 0) {
					header = new Person("u", null, null, null);
					u_list.add(header);
				}
				u_list.add(contacts.get(n));
				break;
			case 'v':
				if (v_list.size() == 0) {
					header = new Person("v", null, null, null);
					v_list.add(header);
				}
				v_list.add(contacts.get(n));
				break;
			case 'w':
				if (w_list.size() == 0) {
					header = new Person("w", null, null, null);
					w_list.add(header);
				}
				w_list.add(contacts.get(n));
				break;
			case 'x':
				if (x_list.size() == 0) {
					header = new Person("x", null, null, null);
					x_list.add(header);
				}
				x_list.add(contacts.get(n));
				break;
			case 'y':
				if (y_list.size() == 0) {
					header = new Person("y", null, null, null);
					y_list.add(header);
				}
				y_list.add(contacts.get(n));
				break;
			case 'z':
				if (z_list.size() == 0) {
					header = new Person("z", null, null, null);
					z_list.add(header);
				}
				z_list.add(contacts.get(n));
				break;
			}
		}
		 //除去空的部分
		for (int n = 0; n < namelist.size(); n++) {
			if (namelist.get(n).isEmpty()) {
				namelist.remove(n);
				n--;
			}
		}
		// Buckets are appended in their remaining order, so namelistall is '#' first, then letters
		// alphabetically.
		for (int n = 0; n < namelist.size(); n++) {
			namelistall.addAll(namelist.get(n));

		}
	}
	private void view_init(){
		mlistview = (ListView)findViewById(R.id.phonelist_listview);
		photolist_btn=(ImageView)findViewById(R.id.photolist_btn);
		backTextView=(TextView)findViewById(R.id.backtext);
		// The back text and the photolist button both just close the activity.
		backTextView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PhoneList_Activity.this.finish();
			}
		});
		photolist_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PhoneList_Activity.this.finish();
			}
		});
		// Each call makes a new queue; the UI callback stops the previous one before calling
		// list_init again.
		mQueue = Volley.newRequestQueue(this);
		im = new ImageLoader(mQueue, LruImageCache.getInstance(this));
		mlistview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Intent intent;
				// The clicked row's uid is looked up in contacts and the first match opens the
				// invitation screen with that uid.
				for(int n=0;n<contacts.size();n++)
					if(contacts.get(n).uid.equals(namelistall.get(position).uid)){
							intent = new Intent(PhoneList_Activity.this,sendfriendinvitation_Activity.class);
							intent.putExtra("uid", contacts.get(n).uid);
							startActivity(intent);
						break;
					}
			}
		});
	}
	
	/**
	 * Count and rows come from namelistall; personlist, the contacts reference passed in, is read
	 * only to decide the button style.
	 */
	private class mlistviewAdapterPhone extends BaseAdapter {
		private ArrayList<Person> personlist = new ArrayList<Person>();
		private LayoutInflater mInflater;

		public mlistviewAdapterPhone(Context context,ArrayList<Person> newlist) {
			this.mInflater = LayoutInflater.from(context);
			// The list is stored by reference, so later changes to contacts are visible here.
			this.personlist = newlist;
		}

		@Override
		public int getCount() {
			return namelistall.size();
		}

		@Override
		public Object getItem(int position) {
			return namelistall.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(final int position, View contView, ViewGroup parent) {
			// A new view is inflated on every call and contView is not reused; the mletter test
			// decides between a person row and a header row.
			if (!letterlist.contains(namelistall.get(position).mletter)) {
				contView = mInflater.inflate(
						R.layout.phonelist_listview_item, null);
				ViewHolder viewholder = new ViewHolder();
				viewholder.nickname = (TextView) contView.findViewById(R.id.phonelist_listview_item_text);
				viewholder.img = (NetworkImageView) contView.findViewById(R.id.phonelist_listview_item_img);
				viewholder.btn = (Button) contView.findViewById(R.id.phonelist_listview_item_btn);
				viewholder.nickname.setText(namelistall.get(position).name);
				// The portrait is loaded through the activity's ImageLoader and its LRU cache.
				viewholder.img.setImageUrl(namelistall.get(position).portrait,im);
				// The pending style is applied only when the row's uid appears in personlist and
				// its check flag is set.
				for (int n = 0; n < personlist.size(); n++) {
					if (personlist.get(n).uid.equals(namelistall.get(position).uid)) {
						if (namelistall.get(position).check) {
				            	viewholder.btn.setText(R.string.testing);
				            	viewholder.btn.setBackgroundColor(android.R.color.transparent);
				            	viewholder.btn.setTextColor(R.color.ischeck);
			            }
					}
				}
	            // The button repeats the item click: it finds the row's uid in contacts and opens
	            // the invitation screen.
	            viewholder.btn.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent;
						for(int n=0;n<contacts.size();n++)
							if(contacts.get(n).uid.equals(namelistall.get(position).uid)){
								intent = new Intent(PhoneList_Activity.this,sendfriendinvitation_Activity.class);
								intent.putExtra("uid", contacts.get(n).uid);
								startActivity(intent);
							break;
						}
					}
					});
			} else {
				contView = mInflater.inflate(
						R.layout.phonelist_listview_item_tag, null);
				ViewHolder viewholder = new ViewHolder();
				viewholder.nickname = (TextView) contView.findViewById(R.id.phonelist_listview_item_text);
				// The header shows its letter upper-cased, so "a" is shown as "A".
				viewholder.nickname.setText(namelistall.get(position).mletter.toUpperCase());
			}
			return contView;
		}

		private class ViewHolder {
			TextView nickname;
			NetworkImageView img;
			Button btn;
		}
	}
	
	
	/**
	 * Posts from the UI thread to GlobalHandler.topHandler; types 3 and 6 send what 3 with the
	 * context only, types 4, 5, 7 and 8 send what 1 with an ErrorMsg string, and any other type
	 * sends nothing.
	 */
	public void sendErrorMsg(final int type, final String Position, final String GetResult) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Message msg = GlobalHandler.topHandler.obtainMessage();
				switch (type) {
				case 3:
					msg.obj = getApplicationContext();
					msg.what = 3;
					msg.sendToTarget();
					break;
				case 4:
					msg.what = 1;
					msg.obj = getApplicationContext();
					Bundle bundle1 = new Bundle();
					// Type 4 appends " no cache " to the text, so Position "Get_User_List: " with
					// result "x" gives "Get_User_List: x no cache ".
					bundle1.putString("ErrorMsg", Position + GetResult+ " no cache ");
					msg.setData(bundle1);
					msg.sendToTarget();
					break;
				case 5:
					msg.what = 1;
					msg.obj = getApplicationContext();
					Bundle bundle = new Bundle();
					// Types 5, 7 and 8 send Position followed directly by the result text.
					bundle.putString("ErrorMsg", Position + GetResult);
					msg.setData(bundle);
					msg.sendToTarget();
					break;
				case 6:
					msg.obj = getApplicationContext();
					msg.what = 3;
					msg.sendToTarget();
					Log.e("无网络", "无缓存");
					break;
				case 7:
					msg.what = 1;
					msg.obj = getApplicationContext();
					Bundle bundle2 = new Bundle();
					bundle2.putString("ErrorMsg", Position + GetResult);
					msg.setData(bundle2);
					msg.sendToTarget();
					break;
				case 8:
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
}
