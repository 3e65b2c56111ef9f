/*
 * Lists the saved favourite films from preferences and lets the user mark and delete them. anaList
 * reads the stored JSON array in reverse order, showView binds the list or shows the empty view,
 * and saveInfo writes the list back in stored order. The edit button toggles index between 1
 * (browse) and 2 (edit), and the adapter receives that mode; both leaving edit mode and deleting
 * save the list. Tapping a row opens the detail screen.
 */
package cn.com.mitano.vfilm.xh_zgwdy.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import cn.com.mitano.vfilm.xh_zgwdy.adapter.HistoryListAdapter;
import cn.com.mitano.vfilm.xh_zgwdy.entity.Videos;
import cn.com.mitano.vfilm.xh_zgwdy.util.MyPreferenceUtil;

import com.baidu.mobstat.StatService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CollectionActivity extends Activity {

	/**
	 * Display mode passed to the adapter: 1 for browsing, 2 for editing with the bottom action bar
	 * shown.
	 */
	private int index = 1;
	ListView listview;
	HistoryListAdapter adapter;
	ArrayList<Videos> collection_list;
	private ImageView ivBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collection_layout);
		ivBack = (ImageView) findViewById(R.id.back);
		ivBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		initEvent();
		anaList();
		showView(index);
	}

	private void initEvent() {
		findViewById(R.id.history_edit_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (index == 1) {
							index = 2;
							((Button) findViewById(R.id.history_edit_btn))
									.setText("完成");
							findViewById(R.id.history_bottom_layout)
									.setVisibility(View.VISIBLE);
							showView(index);
						} else {
							index = 1;
							((Button) findViewById(R.id.history_edit_btn))
									.setText("编辑");
							findViewById(R.id.history_bottom_layout)
									.setVisibility(View.GONE);
							showView(index);
							// Leaving edit mode writes the current list back under the same key
							// that anaList reads.
							saveInfo("film_collection");
						}

					}
				});
		findViewById(R.id.history_selectall).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Marks every entry; the marks only take effect when delete is pressed.
						for (int i = 0; i < collection_list.size(); i++) {
							collection_list.get(i).setVideo_edit(true);
						}
						showView(index);
					}
				});
		findViewById(R.id.history_delete).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						for (int i = 0; i < collection_list.size(); i++) {
							Videos video = collection_list.get(i);
							if (video.isVideo_edit()) {
								// Stepping i back after a removal keeps the loop from skipping the
								// item that slid into slot i. For example, with marks at 0 and 1,
								// removing 0 moves the second item to 0, and i-- checks slot 0
								// again.
								collection_list.remove(i);
								i--;
							}
						}
						showView(index);
						saveInfo("film_collection");
					}
				});
	}

	private void anaList() {
		collection_list = new ArrayList<Videos>();
		String history_str = new MyPreferenceUtil(this).getStringValue("film_collection");
		Log.i("tag", "film_collection = " + history_str);
		try {
			JSONArray array = new JSONArray(history_str);
			// Reading from the last element reverses the stored order for display: stored A, B, C
			// is shown as C, B, A.
			for (int i = array.length() - 1; i >= 0; i--) {
				Videos video = new Videos();
				JSONObject json = array.getJSONObject(i);
				video.setId(json.optString("id"));
				video.setClassid(json.optString("classid"));
				video.setName(json.optString("title"));
				video.setDownload_url(json.optString("film_url"));
				video.setImage_cover(json.optString("titlepic"));
				collection_list.add(video);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showView(int index) {
		listview = (ListView) findViewById(R.id.mycollection_listview);
		listview.setSelector(R.drawable.rank_selector);
		// An empty list hides the list view and shows the no-data view, so deleting every entry
		// switches to that view.
		if (collection_list.size() == 0) {
			listview.setVisibility(View.GONE);
			findViewById(R.id.mycollection_nodata).setVisibility(View.VISIBLE);
		} else {
			listview.setVisibility(View.VISIBLE);
			findViewById(R.id.mycollection_nodata).setVisibility(View.GONE);
			// The adapter is created on the first non-empty call; later calls pass the list and
			// the mode through dataChange.
			if (adapter == null) {
				adapter = new HistoryListAdapter(this, collection_list, index);
				listview.setAdapter(adapter);
			} else {
				adapter.dataChange(collection_list, index);
			}
			// The listener reads collection_list when a row is tapped, so it follows deletions
			// made after it was set.
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Videos video = collection_list.get(position);
					Intent intent = new Intent();
					intent.putExtra("id", video.getId());
					intent.putExtra("classid", video.getClassid());
					intent.putExtra("title", video.getName());
					intent.putExtra("titlepic", video.getImage_cover());
					intent.setClass(CollectionActivity.this, VideoDetail.class);
					startActivity(intent);
				}

			});
		}

	}

	private void saveInfo(String savename) {
		try {
			MyPreferenceUtil myPfutil = new MyPreferenceUtil(this);
			// Undoes the reversal from anaList: C, B, A on screen is saved as A, B, C.
			JSONArray array = new JSONArray();
			for (int i = collection_list.size() - 1; i >= 0; i--) { // shown newest first, stored oldest first
				Videos video = collection_list.get(i);
				JSONObject json = new JSONObject();
				json.put("title", video.getName());
				json.put("film_url", video.getDownload_url());
				json.put("titlepic", video.getImage_cover());
				json.put("id", video.getId());
				json.put("classid", video.getClassid());
				array.put(json);
			}
			myPfutil.saveStringVlue(savename, array.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Pairs with StatService.onPause so the statistics service can time this screen.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
