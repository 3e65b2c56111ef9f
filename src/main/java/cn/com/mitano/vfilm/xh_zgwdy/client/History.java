/*
 * Reads the "film_history" JSON array from preferences and shows it newest first in a list, with
 * an empty-state view when there are no entries. An edit mode lets the user mark entries, mark all
 * of them, and delete the marked ones from the in-memory list. Leaving edit mode writes the list
 * back to the same preference. Tapping an entry opens VideoDetail for it. Baidu StatService is
 * told of each resume and pause.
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

public class History extends Activity {

    private ImageView ivBack;
    /**
     * Static, so every History instance shares one list; anaList replaces it with a new list on
     * each onCreate.
     */
    public static ArrayList<Videos> history_list;
    /**
     * 1 is normal mode and 2 is edit mode; the value is handed to the adapter on every showView.
     */
    int index = 1;
    HistoryListAdapter adapter;
    ListView listview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history);
        ivBack = (ImageView) findViewById(R.id.back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the marks before leaving; saveInfo is not called here, so deletions made
                // in edit mode are written only when the button leaves edit mode.
                chooseNone();
                finish();
            }
        });
        initEvent();
        // anaList must run before showView, which reads history_list.size().
        anaList();
        showView(index);

    }

    private void anaList() {
        history_list = new ArrayList<Videos>();
        String history_str = new MyPreferenceUtil(this).getStringValue("film_history");
        Log.i("tag", "history_str = " + history_str);
        try {
            JSONArray array = new JSONArray(history_str);
            // Walks the stored array from the end, so stored [A, B, C] becomes the list [C, B, A].
            for (int i = array.length() - 1; i >= 0; i--) {
                Videos video = new Videos();
                JSONObject json = array.getJSONObject(i);
                video.setId(json.optString("id"));
                video.setClassid(json.optString("classid"));
                video.setName(json.optString("title"));
                video.setDownload_url(json.optString("film_url"));
                video.setImage_cover(json.optString("titlepic"));
                history_list.add(video);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initEvent() {
        findViewById(R.id.history_edit_btn).setOnClickListener(new View.OnClickListener() { // 编辑和完成
            @Override
            public void onClick(View v) {
                // Entering edit mode first clears any leftover marks so that no entry starts out
                // selected.
                if (index == 1) {
                    chooseNone();
                    index = 2;
                    ((Button) findViewById(R.id.history_edit_btn)).setText("完成");
                    findViewById(R.id.history_bottom_layout).setVisibility(View.VISIBLE);
                    showView(index);
                } else {
                    index = 1;
                    ((Button) findViewById(R.id.history_edit_btn)).setText("编辑");
                    findViewById(R.id.history_bottom_layout).setVisibility(View.GONE);
                    showView(index);
                    // Persisting only when leaving edit mode turns the deletes made in edit mode
                    // into a single write.
                    saveInfo("film_history");
                }
            }
        });
        findViewById(R.id.history_selectall).setOnClickListener(new View.OnClickListener() { // 全选
            @Override
            public void onClick(View v) {
                for (int i = 0; i < history_list.size(); i++) {
                    history_list.get(i).setVideo_edit(true);
                }
                showView(index);
            }
        });
        findViewById(R.id.history_delete).setOnClickListener(new View.OnClickListener() {
            // 删除
            @Override
            public void onClick(View v) {
                // Deletes only from the in-memory list; nothing is written until edit mode ends.
                for (int i = 0; i < history_list.size(); i++) {
                    Videos video = history_list.get(i);
                    if (video.isVideo_edit()) {
                        history_list.remove(i);
                        // Steps back because remove shifts the next entry into slot i; with marks
                        // on 0 and 1, removing 0 moves the old 1 to 0, and i returns to 0 to check
                        // it.
                        i--;
                    }
                }
                showView(index);
            }
        });
    }

    private void showView(int index) {
        listview = (ListView) findViewById(R.id.history_listview);
        listview.setSelector(R.drawable.rank_selector);
        if (history_list.size() == 0) {
            listview.setVisibility(View.GONE);
            findViewById(R.id.history_nodata).setVisibility(View.VISIBLE);
        } else {
            listview.setVisibility(View.VISIBLE);
            findViewById(R.id.history_nodata).setVisibility(View.GONE);
            // The adapter is built once and later refreshed through dataChange with the same list
            // and the current mode.
            if (adapter == null) {
                adapter = new HistoryListAdapter(History.this, history_list, index);
                listview.setAdapter(adapter);
            } else {
                adapter.dataChange(history_list, index);
            }
            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    // The position indexes history_list as it is now, so it still matches after
                    // deletes.
                    Videos video = history_list.get(arg2);
                    Intent intent = new Intent();
                    intent.putExtra("id", video.getId());
                    intent.putExtra("classid", video.getClassid());
                    intent.putExtra("title", video.getName());
                    intent.putExtra("titlepic", video.getImage_cover());
                    intent.setClass(History.this, VideoDetail.class);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Writes the same five keys anaList reads, so a list [C, B, A] is stored as [A, B, C] and
     * reads back as [C, B, A].
     */
    private void saveInfo(String savename) {
        try {
            MyPreferenceUtil myPfutil = new MyPreferenceUtil(this);
            JSONArray array = new JSONArray();
            for (int i = history_list.size() - 1; i >= 0; i--) { // shown newest first, stored oldest first
                Videos video = history_list.get(i);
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
    public void chooseNone() {
        for (int i = 0; i < history_list.size(); i++) {
            history_list.get(i).setVideo_edit(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // StatService.onResume and onPause are called in pairs, one in each lifecycle callback.
        StatService.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
