/*
 * A screen that shows a pull-to-refresh grid of entries for one class, whose title and classid
 * arrive in the starting Intent. getData starts a thread that fetches page pageIndex of pageSize
 * entries into result. The main-thread handler appends the parsed NewsChannel entries to list,
 * hands the list to the adapter, hides the loading view and ends the pull animation. Pulling down
 * empties the list and reloads page 1. Pulling up asks for the next page only while the list size
 * is a multiple of 20. Tapping a cell opens VideoDetail with that entry's id, classid, title and
 * titlepic.
 */
package cn.com.mitano.vfilm.xh_zgwdy.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.mitano.vfilm.xh_zgwdy.client.R;
import cn.com.mitano.vfilm.xh_zgwdy.adapter.SectionSecondAdapter;
import cn.com.mitano.vfilm.xh_zgwdy.entity.NewsChannel;
import cn.com.mitano.vfilm.xh_zgwdy.http.ServiceInterface;
import cn.com.mitano.vfilm.xh_zgwdy.util.Tools;

import com.baidu.mobstat.StatService;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SectionSecondActivity extends Activity {

	private LinearLayout ll_loading;

	/** GridView */
	private PullToRefreshGridView gridview;
	/** ArrayList */
	private ArrayList<NewsChannel> list;
	/** ImageView */
	private ImageView ivBack;

	/** TextView */
	private TextView tvChannel;

	/** adapter */
	private SectionSecondAdapter adapter;

	/** String */
	private String title, classid, result;

	/** 列表中每页显示的数目 **/
	private String pageSize = "20";

	/** 当前加载的页 **/
	private int pageIndex = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.section_second);

		init();
	}

	public void init() {
		title = getIntent().getStringExtra("title");
		classid = getIntent().getStringExtra("classid");
		Log.i("TAG", classid + "dayin");
		/** 根据ID，找到控件 */
		tvChannel = (TextView) findViewById(R.id.tvSectionSecond);
		tvChannel.setText(title);
		ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
		/**得到数据**/
		getData();
		gridview = (PullToRefreshGridView) findViewById(R.id.pull_refresh_grid);
		// Set a listener to be invoked when the list should be refreshed.
		gridview.setOnRefreshListener(
				new PullToRefreshBase.OnRefreshListener2<GridView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						Log.e("TAG", "onPullDownToRefresh" + pageIndex);

						// Do work to refresh the list here.
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);

						// Clearing first means the page-1 reply refills the list from scratch
						// rather than adding to the old pages.
						if (list != null) {
							list.clear();
						}
						pageIndex = 1;
						getData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						if (list != null) {
							// A full last page leaves no remainder. For example, 40 entries give
							// 0, so page 3 is requested, while 35 give 15, so the toast shows
							// instead. An empty list also gives 0 and requests the next page.
							int mm = list.size() % 20;
							Log.i("TAG", "list.size:" + list.size());
							if (mm == 0) {
								pageIndex++;
								getData();
								Log.e("TAG", "onPullUpToRefresha=0pagindex" + pageIndex);
							} else {
								Toast.makeText(SectionSecondActivity.this, "没有数据了", Toast.LENGTH_SHORT)
										.show();
								refreshView.onRefreshComplete(); // nothing loads, so the pull ends here
							}
						}
					}
					
				});

		/** 为GridView绑定监听器 */
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// position indexes list directly, the same list the adapter was given.
				intent.putExtra("id", list.get(position).getId());
				intent.putExtra("classid", list.get(position).getClassid());
				intent.putExtra("title", list.get(position).getTitle());
				intent.putExtra("titlepic", list.get(position).getTitlepic());
				intent.setClass(SectionSecondActivity.this, VideoDetail.class);
				startActivity(intent);
			}

		});

		/** 返回按钮 */
		ivBack = (ImageView) findViewById(R.id.back);
		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	

	Runnable getDataRun = new Runnable() {

		@Override
		public void run() {
			// pageIndex is turned into text when the thread runs, so it sends the value set just
			// before getData was called.
			result = ServiceInterface.HttpGetMovieListData("movie", classid,
					"", "", "", pageSize, pageIndex + "");
			Log.i(TAG, "result!:" + result);
			if (result != null && !result.equals("error")) {
				// what 1 means a usable reply in result; what 0 means the call returned null or
				// "error".
				handler.sendEmptyMessage(1);
			} else {
				handler.sendEmptyMessage(0);
			}
		}
	};
	
	private void getData() {
		new Thread(getDataRun).start();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				try {
					if (list == null) {
						list = new ArrayList<NewsChannel>();
					}
					JSONObject obj = new JSONObject(result);
					String getCode = obj.getString("code");
					Log.i(TAG, "obj:" + obj);
					Log.i(TAG, "getCode:" + getCode);
					if (getCode.equals("success")) {
						// The expected reply is {code, result: [ ... ]}, with each element holding
						// id, title, moviesay, titlepicurl and time. If code is not "success",
						// nothing is added but the grid is still refreshed.
						JSONArray array = obj.getJSONArray("result");
						for (int i = 0; i < array.length(); i++) {
							JSONObject temp = (JSONObject) array.get(i);
							Log.i(TAG, "LIST-temp:" + temp);
							/** 解析每个元素里面的参数 */
							String id = temp.getString("id");
							String name = temp.getString("title");
							String moviesay = temp.getString("moviesay");
							String titlepic = temp.getString("titlepicurl");
							String time = temp.getString("time");
							NewsChannel news = new NewsChannel();
							news.setId(id);
							// classid and classname come from the starting Intent, not from the
							// reply.
							news.setClassid(classid);
							news.setTitle(name);
							news.setClassname(title);
							news.setTime(time);
							news.setMoviesay(moviesay);
							if (titlepic.equals("")) {
								titlepic = "null";
								news.setTitlepic(titlepic);
							} else {
								news.setTitlepic(titlepic);
							}

							list.add(news);
						}
					}
					// The adapter is created once. Later pages pass it the same list, which by
					// then holds every page loaded so far.
					if (adapter == null) {
						adapter = new SectionSecondAdapter(
								SectionSecondActivity.this, list);
						gridview.setAdapter(adapter);
					} else {
						adapter.onDataChange(list);
					}
					Log.i(TAG, "list:" + list.toString());
					// The loading view is hidden and the pull animation stopped once a reply has
					// parsed, or once the request has failed (case 0).
					ll_loading.setVisibility(View.GONE);
					
					//数据设置完成后停止刷新动画
					gridview.onRefreshComplete();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 0:
				// Failure shows a toast and still ends the loading view and pull animation, so
				// another pull can be made.
				Tools.makeText(SectionSecondActivity.this, "网络连接错误");
				ll_loading.setVisibility(View.GONE);
				gridview.onRefreshComplete();

				break;
			}

		}
	};
	
	private final String TAG = "sectionsecond";
	
	@Override
	public void onResume() {
		super.onResume();
		// Pairs with StatService.onPause below so analytics sees each visit to this screen.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	
}
