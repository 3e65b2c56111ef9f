/*
 * A search screen that shows a fixed ranking list fetched once at start and a result list driven
 * by the text typed in the search box. Every text change clears the shown results. Non-empty text
 * then starts a background thread that fetches results for the current word. The main-thread
 * handler parses each JSON reply into SearchVideos entries, fills the matching list and adapter,
 * and switches between the recommend and search layouts. The keyboard and rankResult fields are
 * shared between the worker threads and the handler. Tapping a row in either list opens
 * VideoDetail with the same four extras taken from that row.
 */
package cn.com.mitano.vfilm.xh_zgwdy.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.com.mitano.vfilm.xh_zgwdy.client.R;
import cn.com.mitano.vfilm.xh_zgwdy.adapter.SearchRankListAdapter;
import cn.com.mitano.vfilm.xh_zgwdy.adapter.SearchVideosListAdapter;
import cn.com.mitano.vfilm.xh_zgwdy.entity.SearchVideos;
import cn.com.mitano.vfilm.xh_zgwdy.http.ServiceInterface;
import cn.com.mitano.vfilm.xh_zgwdy.util.ClearEditText;
import cn.com.mitano.vfilm.xh_zgwdy.util.Tools;

import com.baidu.mobstat.StatService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Search extends Activity implements View.OnClickListener {

	/**ImageView*/
	private ImageView back;

	private ClearEditText et;
	/**
	 * Latest text of the search box. The text watcher writes it on the main thread; getDataRun
	 * reads it when its thread starts, and the handler compares against it to drop replies for
	 * older words.
	 */
	private String keyboard;

	/**ListView*/
	private ListView lvRank;
	private ListView lvSearch;
	/**ArrayList*/
	private ArrayList<SearchVideos> list_rank, list_result;

	/**RelativeLayout*/
	private RelativeLayout recommend_layout, search_layout;

	private SearchRankListAdapter rank_adapter;
	private SearchVideosListAdapter result_adapter;

	/**String*/
	private String result, rankResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);

		init();
		// getRank starts its thread before lvRank is looked up. The handler only runs on the main
		// thread after onCreate returns, so lvRank is set by the time the reply is used.
		getRank();
	}

	/**初始化界面控件*/
	public void init() {

		recommend_layout = (RelativeLayout) findViewById(R.id.recommend_layout);
		search_layout = (RelativeLayout) findViewById(R.id.search_layout);

		/**声明ImageView*/
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);

		/**声明ListView*/
		lvSearch = (ListView) findViewById(R.id.lvSearch);
		lvSearch.setSelector(R.drawable.rank_selector);

		/**设置listview的itemclick事件监听*/
		lvSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// The keys id, classid, title and titlepic are the extras VideoDetail receives
				// here, from the rank list and from SectionSecondActivity alike.
				intent.putExtra("id", list_result.get(position).getId());
				intent.putExtra("classid",
						list_result.get(position).getClassid());
				intent.putExtra("title", list_result.get(position).getTitle());
				intent.putExtra("titlepic",
						list_result.get(position).getTitlepic());

				intent.setClass(Search.this, VideoDetail.class);
				startActivity(intent);
			}

		});

		et = (ClearEditText) findViewById(R.id.et_search);

		/**为搜索框绑定监听器*/
		et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Old results are cleared and the adapter is told before each new keyword.
				if (list_result != null && list_result.size() > 0) {
					list_result.clear();
					if (result_adapter != null) {

						result_adapter.setListChange(list_result);

					}
				}

				/**获取editText中输入的内容*/
				keyboard = s.toString();

				/**关键词为空，不进行搜索，显示热门搜索内容*/
				if (keyboard.equals("")) {

					recommend_layout.setVisibility(View.VISIBLE);
					search_layout.setVisibility(View.GONE);

				} else {

					// Each change starts its own thread, so replies may arrive out of order; the
					// word check in the handler keeps only the reply for the current text.
					new Thread(getDataRun).start();
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	private void getRank() {
		
		new Thread(getRankDataRun).start();

		lvRank = (ListView) findViewById(R.id.lvRank);
		lvRank.setSelector(R.drawable.rank_selector);

		/**设置listview的itemclick事件监听*/
		lvRank.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("id", list_rank.get(position).getId());
				intent.putExtra("classid", list_rank.get(position).getClassid());
				intent.putExtra("title", list_rank.get(position).getTitle());
				intent.putExtra("titlepic",
						list_rank.get(position).getTitlepic());

				intent.setClass(Search.this, VideoDetail.class);
				startActivity(intent);
			}

		});
	}

	/**设置按钮监听*/
	@Override
	public void onClick(View view) {
		// Only the back image is registered with this listener, and it closes the screen.
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
	}

	Runnable getDataRun = new Runnable() {

		@Override
		public void run() {
			// The reply goes to the handler with the word it answers. A null reply or the string
			// "error" counts as failure.
			String word = keyboard;
			String result = ServiceInterface.HttpGetSearchData(word);
			if (result != null && !result.equals("error")) {
				handler.obtainMessage(SEARCHRESULT, new String[] { word, result }).sendToTarget();
			} else {
				handler.sendEmptyMessage(ERROR);
			}
		}
	};

	Runnable getRankDataRun = new Runnable() {

		@Override
		public void run() {
			// Requests the ranking entries for the fixed class CLASSID with fixed arguments. The
			// reply is kept in rankResult instead of being sent with the message.
			rankResult = ServiceInterface.HttpGetNewsListData("movie", CLASSID,
					"", "", "", "", "", "10", "");
			if (rankResult != null && !rankResult.equals("error")) {
				handler.sendEmptyMessage(RANK);
			} else {
				handler.sendEmptyMessage(ERROR);
			}
		}
	};

	/**
	 * SEARCHRESULT carries a String[] of {word, reply} in msg.obj. RANK carries nothing. ERROR can
	 * come from either runnable.
	 */
	private final int ERROR = -1, SEARCHRESULT = 0, RANK = 2;

	/**
	 * Created during field setup on the thread that builds the Activity, which is the main thread.
	 * handleMessage therefore runs there and may touch views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case SEARCHRESULT:
				String[] reply = (String[]) msg.obj;
				if (reply[0].equals("") || !reply[0].equals(keyboard)) {
					break; // answers a word no longer in the box (a thread may run after it was cleared)
				}
				try {
					if (list_result == null) {
						list_result = new ArrayList<SearchVideos>();
					}
					// The list is emptied first so it holds only this reply. If code is not
					// "success", the search layout is still shown, with no rows.
					list_result.clear();
					JSONObject obj = new JSONObject(reply[1]);
					String getCode = obj.getString("code");
					Log.i(TAG, "obj:" + obj);
					if (getCode.equals("success")) {
						JSONArray array = obj.getJSONArray("data");
						Log.i(TAG, "array:" + array);
						for (int i = 0; i < array.length(); i++) {
							Log.i(TAG, "i:" + i);
							// A missing key makes getString throw JSONException. That skips the
							// rest of the parse, the adapter update and the layout switch.
							JSONObject temp = (JSONObject) array.get(i);
							Log.i(TAG, "temp:" + temp);
							String id = temp.getString("id");
							String classid = temp.getString("classid");
							String title = temp.getString("title");
							String moviesay = temp.getString("moviesay");
							String titlepic = temp.getString("titlepic");
							Log.i(TAG, "id:" + id);
							Log.i(TAG, "classid:" + classid);
							Log.i(TAG, "title:" + title);
							Log.i(TAG, "moviesay:" + moviesay);
							Log.i(TAG, "titlepic:" + titlepic);
							SearchVideos videos = new SearchVideos();
							videos.setId(id);
							videos.setClassid(classid);
							videos.setTitle(title);
							videos.setSmalltext(moviesay);
							// An empty picture address is stored as the literal text "null" rather
							// than left empty.
							if (titlepic.equals("")) {
								titlepic = "null";
								videos.setTitlepic(titlepic);
								Log.i(TAG, "news.getTitlepic:"+videos.getTitlepic());
							} else {
								videos.setTitlepic(titlepic);
								Log.i(TAG, "news.getTitlepic:"+videos.getTitlepic());
							}
							list_result.add(videos);
						}
					}
					Log.i(TAG,"list_result:"+String.valueOf(list_result));
					Log.i(TAG,"----------------------------无限被调用----------------------------");
					// The first successful reply creates the adapter and attaches it. Later
					// replies hand it the refilled list through setListChange.
					if (result_adapter == null) {
						result_adapter = new SearchVideosListAdapter(Search.this,
								list_result);
						lvSearch.setAdapter(result_adapter);
					} else {
						result_adapter.setListChange(list_result);
					}
					recommend_layout.setVisibility(View.GONE);
					search_layout.setVisibility(View.VISIBLE);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case RANK:
				try {
					// list_rank is never cleared; entries from each RANK reply are appended. Rank
					// data is only requested from onCreate.
					if (list_rank == null) {
						list_rank = new ArrayList<SearchVideos>();
					}
					JSONObject obj = new JSONObject(rankResult);
					String getCode = obj.getString("code");
					Log.i(TAG,"obj:"+obj);
					Log.i(TAG,"getCode:"+getCode);
					if (getCode.equals("success")) {
						// The expected rank reply is {code, result: {TITLE: [ ... ]}}, with each
						// element holding id, title, moviesay, titlepicurl and time.
						JSONObject result_obj = obj.getJSONObject("result");
						JSONArray array = result_obj.getJSONArray(TITLE);
						//解析热门搜索内的每个元素
						for(int i =0;i<array.length();i++){
							JSONObject temp = (JSONObject) array.get(i);
							Log.i(TAG,"LIST-temp:"+temp);
							// 解析每个元素里面的参数
							String id = temp.getString("id");
							String name = temp.getString("title");
							String moviesay = temp.getString("moviesay");
							String titlepic = temp.getString("titlepicurl");
							String time = temp.getString("time");
							SearchVideos videos = new SearchVideos();
							videos.setId(id);
							// classid and classname come from the constants, not from the reply,
							// so every rank row opens VideoDetail with CLASSID.
							videos.setClassid(CLASSID);
							videos.setTitle(name);
							videos.setClassname(TITLE);
							videos.setTime(time);
							videos.setMoviesay(moviesay);
							if (titlepic.equals("")) {
								titlepic = "null";
								videos.setTitlepic(titlepic);
							} else {
								videos.setTitlepic(titlepic);
							}
							list_rank.add(videos);
						}
					}
					Log.i(TAG,"----------------------------无限被调用----------------------------");
					if (rank_adapter == null) {
						rank_adapter = new SearchRankListAdapter(Search.this,
								list_rank);
						lvRank.setAdapter(rank_adapter);
					} else {
						rank_adapter.notifyDataSetChanged();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case ERROR:
				// On failure only a toast appears; the lists and layouts keep their current state.
				Tools.makeText(Search.this, "网络连接错误");
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * TITLE serves both as the JSON key of the rank array and as the classname stored in each rank
	 * entry.
	 */
	private static final String TITLE = "热门搜索", CLASSID="243";

	private static final String TAG = "search";

	@Override
	public void onResume() {
		super.onResume();
		// StatService is given the same activity in onResume and onPause so each visit is recorded
		// as a matched pair.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

}
