/*
 * Shows one page of a channel's movie grid, either the newest list or a list sorted by clicks,
 * chosen by the type stored at this fragment's index in the type array. onCreate reads the
 * fragment's arguments and the hosting activity's intent, then getData starts a worker thread that
 * fetches one page of up to 20 items. The worker stores the raw reply in a field and posts a
 * message; the handler parses it, appends the items to the list, and binds or refreshes the
 * adapter. Pull-down clears the list and reloads page 1, while pull-up asks for the next page only
 * when the list size is a whole multiple of 20. Tapping an item opens the detail screen for it.
 */
package cn.com.mitano.vfilm.xh_zgwdy.client;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.com.mitano.vfilm.xh_zgwdy.adapter.ChannelFragmentHotGridAdapter;
import cn.com.mitano.vfilm.xh_zgwdy.adapter.ChannelFragmentNewGridAdapter;
import cn.com.mitano.vfilm.xh_zgwdy.entity.NewsMain;
import cn.com.mitano.vfilm.xh_zgwdy.http.ServiceInterface;
import cn.com.mitano.vfilm.xh_zgwdy.util.Tools;

import com.baidu.mobstat.StatService;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelListFragment extends Fragment {

	/**
	 * Holds the accumulated items of the newest grid: each page is appended, and a pull-down
	 * clears the list before page 1 is reloaded.
	 */
	private ArrayList<NewsMain> new_list;
	private ArrayList<NewsMain> hot_list;
	/**
	 * Hosting activity, cast in onCreate; its intent supplies title and classid, and its layout
	 * holds the shared loading view.
	 */
	private ChannelFragmentActivity activity;
	private ChannelFragmentNewGridAdapter adapter_new;
	private ChannelFragmentHotGridAdapter adapter_hot;

	/**
	 * Raw reply text, written by a worker thread and read by the handler once NEWDATA or HOTDATA
	 * arrives; each fetch overwrites the previous reply.
	 */
	private String new_result;
	private String hot_result;
	private PullToRefreshGridView gridview_new;
	private PullToRefreshGridView gridview_hot;
	private LinearLayout ll_loading;
	/**
	 * Index into mTypeArray; the value found there (1 or 2) decides the layout, the request and
	 * the list this fragment uses.
	 */
	private int mNum;
	private int[] mTypeArray;
	private String title;
	/**
	 * Page size sent to the server; the modulo-20 checks in onPullUpToRefresh assume this same
	 * value.
	 */
	private String pageSize = "20";
	/**
	 * One-based page number shared by both list kinds; a fragment shows only one kind, so only
	 * that kind's listeners change it.
	 */
	private int pageIndex = 1;
	private String classid;
	/**
	 * Message codes posted by the worker runnables to handler and switched on in handleMessage.
	 */
	private static final int ERROR = -1;
	private static final int NEWDATA = 1;
	private static final int HOTDATA = 2;
	private static final String TAG = "BBQ";

	public ChannelListFragment() {
	}

	/**
	 * Stores the index and the type array in the arguments bundle, so a fragment rebuilt through
	 * the empty constructor still finds them in onCreate.
	 */
	public static ChannelListFragment newInstance(int[] mTypeArray, int num) {
		ChannelListFragment fragment = new ChannelListFragment();
		Bundle args = new Bundle();
		args.putInt("num", num);
		args.putIntArray("typeArray", mTypeArray);
		fragment.setArguments(args);
		return fragment;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate():" + mNum);
		activity = (ChannelFragmentActivity) getActivity();
		mNum = getArguments() != null ? getArguments().getInt("num") : 0;
		// mTypeArray must be set before getData, which switches on mTypeArray[mNum].
		mTypeArray = getArguments().getIntArray("typeArray");
		title = activity.getIntent().getStringExtra("title");
		classid = activity.getIntent().getStringExtra("classid");
		// The loading view is part of the activity's layout, not this fragment's, so it is looked
		// up on the activity; it is shown here and hidden by the handler once a reply or an error
		// arrives.
		ll_loading = (LinearLayout) activity.findViewById(R.id.ll_loading);

		ll_loading.setVisibility(View.VISIBLE);
		// The request starts before onCreateView builds the grid; the grid itself is used only
		// when the handler processes the reply.
		getData();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = null;
		// Without a container or a type array there is nothing to build, so no view is returned; a
		// type other than 1 or 2 also yields a null view through the default branch.
		if (container == null || mTypeArray == null || mTypeArray.length <= 0) {
			return null;
		}
		Log.d(TAG, "onCreateView():" + mNum);
		switch (mTypeArray[mNum]) {
		case 1:
			view = inflater.inflate(R.layout.channel_second_new, container,
					false);
			gridview_new = (PullToRefreshGridView) view
					.findViewById(R.id.new_pull_refresh_grid);
			gridview_new
					.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

						@Override
						public void onPullDownToRefresh(
								PullToRefreshBase<GridView> refreshView) {
							Log.e("TAG", "onPullDownToRefresh" + pageIndex);
							String label = DateUtils.formatDateTime(
									getActivity(), System.currentTimeMillis(),
									DateUtils.FORMAT_SHOW_TIME
											| DateUtils.FORMAT_SHOW_DATE
											| DateUtils.FORMAT_ABBREV_ALL);

							// Update the LastUpdatedLabel
							refreshView.getLoadingLayoutProxy()
									.setLastUpdatedLabel(label);
							// Clearing first keeps the fresh page 1 from being appended after the
							// old items.
							if (new_list != null) {
								new_list.clear();
							}
							pageIndex = 1;
							// Starts the fetch directly instead of through getData, because this
							// listener already belongs to the newest grid.
							new Thread(getNewDataRun).start();

						}

						@Override
						public void onPullUpToRefresh(
								PullToRefreshBase<GridView> refreshView) {
							if (new_list != null) {
								// A full last page means more items may exist. With 40 items, 40 %
								// 20 is 0, so page 3 is requested; with 35 items the remainder is
								// 15, so the last page was short and the pull ends.
								int d = new_list.size() % 20;
								Log.i("TAG", "list.size:" + new_list.size());
								if (d == 0) {
									pageIndex += 1;
									// new_list is not cleared here, so the handler appends the
									// next page after the items already shown.
									getData();
									Log.e("TAG", "onPullUpToRefresha最新"
											+ pageIndex);

								} else {
									Toast.makeText(getActivity(), "没有数据了",
											Toast.LENGTH_SHORT).show();
									refreshView.onRefreshComplete(); // nothing loads, so the pull ends here
								}
							}
						}
					});
			gridview_new.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent(activity, VideoDetail.class);
					// The position indexes new_list directly, so the grid's order must match the
					// list given to the adapter.
					intent.putExtra("classid", new_list.get(position)
							.getClassid());
					intent.putExtra("id", new_list.get(position).getId());
					intent.putExtra("title", new_list.get(position).getTitle());
					intent.putExtra("titlepic", new_list.get(position)
							.getTitlepic());
					startActivity(intent);
				}
			});
			break;
		case 2:
			view = inflater.inflate(R.layout.channel_second_hot, container,
					false);
			gridview_hot = (PullToRefreshGridView) view
					.findViewById(R.id.hot_pull_refresh_grid);
			gridview_hot
					.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

						@Override
						public void onPullDownToRefresh(
								PullToRefreshBase<GridView> refreshView) {
							Log.e("TAG", "onPullDownToRefresh" + pageIndex);
							String label = DateUtils.formatDateTime(
									getActivity(), System.currentTimeMillis(),
									DateUtils.FORMAT_SHOW_TIME
											| DateUtils.FORMAT_SHOW_DATE
											| DateUtils.FORMAT_ABBREV_ALL);

							// Update the LastUpdatedLabel
							refreshView.getLoadingLayoutProxy()
									.setLastUpdatedLabel(label);
							if (hot_list != null) {
								hot_list.clear();
							}
							pageIndex = 1;
							new Thread(getHotDataRun).start();

						}

						@Override
						public void onPullUpToRefresh(
								PullToRefreshBase<GridView> refreshView) {
							if (hot_list != null) {
								// Same full-page test as the newest grid, applied to hot_list.
								int d = hot_list.size() % 20;
								Log.i("TAG", "list.size:" + hot_list.size());
								if (d == 0) {
									pageIndex += 1;
									getData();
								} else {
									Toast.makeText(getActivity(), "没有数据了",
											Toast.LENGTH_SHORT).show();
									refreshView.onRefreshComplete(); // nothing loads, so the pull ends here
								}
							}
						}
					});
			gridview_hot.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent(activity, VideoDetail.class);
					intent.putExtra("classid", hot_list.get(position)
							.getClassid());
					intent.putExtra("id", hot_list.get(position).getId());
					intent.putExtra("title", hot_list.get(position).getTitle());
					intent.putExtra("titlepic", hot_list.get(position)
							.getTitlepic());
					startActivity(intent);
				}
			});

			break;
		default:
			break;
		}

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.i(TAG, "onActivityCreated()");

	}

	private void getData() {
		Log.i(TAG, "getData");
		// Only types 1 and 2 start a request; any other type starts nothing.
		switch (mTypeArray[mNum]) {
		case 1:
			new Thread(getNewDataRun).start();
			break;

		case 2:
			new Thread(getHotDataRun).start();
			break;
		default:
			break;
		}
	}

	/**
	 * Runs off the main thread. pageIndex is read when the request is built, so the page is
	 * whatever the listener set just before starting the thread.
	 */
	Runnable getNewDataRun = new Runnable() {
		public void run() {
			new_result = ServiceInterface.HttpGetMovieListData("movie",
					classid, "", "", "", pageSize, pageIndex + "");
			if (new_result == null || new_result.equals("error")) {
				handler.sendEmptyMessage(ERROR);
			} else {
				handler.sendEmptyMessage(NEWDATA);
			}
		}

	};
	Runnable getHotDataRun = new Runnable() {
		public void run() {
			// Passing "onclick" here, where getNewDataRun passes an empty string, is the only
			// difference between the two requests.
			hot_result = ServiceInterface.HttpGetMovieListData("movie", classid,
					"onclick", "", "", pageSize, pageIndex + "");
			// A null reply or the literal "error" counts as a network failure.
			if (hot_result == null || hot_result.equals("error")) {
				handler.sendEmptyMessage(ERROR);
			} else {
				handler.sendEmptyMessage(HOTDATA);
			}
		}
	};

	/**
	 * Built with the no-argument constructor, so messages run on the looper of the thread that
	 * constructs this fragment.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ERROR:
				Tools.makeText(activity, "网络连接错误");
				// As after a reply, the pull ends and the loading view is hidden.
				(mTypeArray[mNum] == 1 ? gridview_new : gridview_hot).onRefreshComplete();
				ll_loading.setVisibility(View.GONE);
				break;
			/**
			 * 第一个电影列表
			 */
			case NEWDATA:

				try {
					// The list is created lazily on the first reply; until then the pull-up
					// listener's null check skips it.
					if (new_list == null) {
						new_list = new ArrayList<NewsMain>();
					}
					JSONObject obj = new JSONObject(new_result);
					String getCode = obj.getString("code");
					Log.i(TAG, "new_obj:" + obj);
					Log.i(TAG, "new_getCode:" + getCode);
					// Any other code adds no items, but the adapter is still bound and the loading
					// view hidden below.
					if (getCode.equals("success")) {
						JSONArray new_obj = obj.getJSONArray("result");
						for (int i = 0; i < new_obj.length(); i++) {
							JSONObject temp = (JSONObject) new_obj.get(i);
							Log.i(TAG, "LIST-temp:" + temp);
							String id = temp.getString("id");
							String title = temp.getString("title");

							String moviesay = temp.getString("moviesay");

							String titlepic = temp.getString("titlepicurl");

							String time = temp.getString("time");

							NewsMain news = new NewsMain();
							news.setId(id);
							news.setClassid(classid);
							news.setTitle(title);
							// The local title shadows the field, so the qualified access is needed
							// to store the activity's title extra as the class name.
							news.setClassname(ChannelListFragment.this.title);
							news.setTime(time);
							news.setMoviesay(moviesay);
							// An empty picture URL is stored as the text "null" rather than as an
							// empty string.
							if (titlepic.equals("")) {
								titlepic = "null";
								news.setTitlepic(titlepic);
							} else {
								news.setTitlepic(titlepic);
							}
							new_list.add(news);
						}
					}
					Log.i(TAG, "new_list:" + new_list.size());
					Log.i(TAG, "adapter_new:" + adapter_new);
					// The adapter is created on the first reply; later pages pass the grown list
					// through setChangeData.
					if (adapter_new == null) {
						adapter_new = new ChannelFragmentNewGridAdapter(
								activity, new_list);
						gridview_new.setAdapter(adapter_new);
					} else {

						adapter_new.setChangeData(new_list);
					}
					// Ends the pull animation for both pull-down and pull-up, and hides the
					// loading view shown in onCreate.
					gridview_new.onRefreshComplete();
					ll_loading.setVisibility(View.GONE);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			/**
			 * 第二个电影列表
			 */
			case HOTDATA:
				try {
					if (hot_list == null) {
						hot_list = new ArrayList<NewsMain>();
					}
					// Parses the reply the same way as NEWDATA, but into hot_list and the hot
					// adapter.
					JSONObject obj = new JSONObject(hot_result);
					String getCode = obj.getString("code");
					Log.i(TAG, "hot_obj:" + obj);
					Log.i(TAG, "hot_getCode:" + getCode);
					if (getCode.equals("success")) {
						JSONArray hot_obj = obj.getJSONArray("result");
						for (int i = 0; i < hot_obj.length(); i++) {
							JSONObject temp = (JSONObject) hot_obj.get(i);
							Log.i(TAG, "LIST-temp:" + temp);
							String id = temp.getString("id");
							String title = temp.getString("title");

							String moviesay = temp.getString("moviesay");

							String titlepic = temp.getString("titlepicurl");

							String time = temp.getString("time");

							NewsMain news = new NewsMain();
							news.setId(id);
							news.setClassid(classid);
							news.setTitle(title);
							news.setClassname(ChannelListFragment.this.title);
							news.setTime(time);
							news.setMoviesay(moviesay);
							if (titlepic.equals("")) {
								titlepic = "null";
								news.setTitlepic(titlepic);
							} else {
								news.setTitlepic(titlepic);
							}
							hot_list.add(news);
						}
					}
					if (adapter_hot == null) {
						adapter_hot = new ChannelFragmentHotGridAdapter(
								activity, hot_list);
						gridview_hot.setAdapter(adapter_hot);
					} else {

						adapter_hot.setChangeData(hot_list);
					}
					gridview_hot.onRefreshComplete();
					ll_loading.setVisibility(View.GONE);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			}
		}
	};


	@Override
	public void onResume() {
		super.onResume();
		// Pairs with StatService.onPause so the statistics service can time how long this page is
		// visible.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
