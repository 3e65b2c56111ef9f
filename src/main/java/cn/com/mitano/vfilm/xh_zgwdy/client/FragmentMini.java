/*
 * Shows a pull-to-refresh list of short videos and plays the tapped row's video inline inside that
 * row. Worker threads fetch list pages and a video's mp4 address, then post messages to the
 * handler, which alone changes the lists and the views. Three parallel lists (videos, ids, class
 * ids) share row indexes, and curPosition/playPosition tie a tap to the row whose player is
 * active. The views of the last tapped row are stored in fields and reused by the handler, the
 * scroll listener and the lifecycle callbacks. init() must run after the activity exists, and its
 * listview.refresh() starts the first page load.
 */
package cn.com.mitano.vfilm.xh_zgwdy.client;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.com.mitano.vfilm.xh_zgwdy.adapter.FragmentMiniListAdapter;
import cn.com.mitano.vfilm.xh_zgwdy.entity.NewsVideo;
import cn.com.mitano.vfilm.xh_zgwdy.http.ServiceInterface;
import cn.com.mitano.vfilm.xh_zgwdy.util.MyTextureView;
import cn.com.mitano.vfilm.xh_zgwdy.util.Tools;

import com.baidu.mobstat.StatService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zrc.widget.SimpleFooter;
import zrc.widget.SimpleHeader;
import zrc.widget.ZrcAbsListView;
import zrc.widget.ZrcListView;

/**
 * 秒拍
 */
@SuppressLint("NewApi")
public class FragmentMini extends Fragment {
    private final String Tag = "fragmentmini";
    /**
     * Message codes for the handler's switch, sent from the worker runnables and from the handler
     * itself.
     */
    private final int ERROR = -1;// 网络出错
    private final int PLAYVIDEO = 1;// 播放视频
    private final int SHOWLISTVIEW = 2;// 显示列表
    private final int VVSTART = 3;// 视频开始播放
    private MainActivity activity;
    private ZrcListView listview;
    private RelativeLayout ll_loading;// 等待框
    private FragmentMiniListAdapter adapter;// 数据适配器
    private ArrayList<NewsVideo> videoList;// 秒拍数据
    private ArrayList<String> idList, classids;// 数据列表
    private String pageSize = "15";// 每页显示的条目数
    private int pageIndex = 1;// 页数
    private String mp4Url;
    private ImageView iv,ivPlay;// 视频封面,播放按钮
    /**
     * Set true only when VVSTART sees STATE_PLAYING or when a paused video resumes, and set false
     * on every pause or stop.
     */
    private boolean isPlaying;// 是否有视频正在播放
    /**
     * playPosition is the row whose player PLAYVIDEO last took over (-1 means none), and
     * curPosition is the last tapped row; their differing start values make the first PLAYVIDEO
     * treat the tap as a new row.
     */
    private int playPosition=-1,curPosition=-2;// 正在播放的视频的位置
    String imgname;// mp4视屏的视屏名称

    /**
     * These views belong to the last tapped row and are reassigned on every item click.
     */
    private MyTextureView nowTextureView;// 视频播放控件
    private ProgressBar progressbar,mini_pg;// 缓冲框
    /**
     * Written by the worker threads and read only inside those same runnables.
     */
    private String result, result_intro;// 返回数据
    /**
     * Created with no looper argument, so it runs on the thread that constructs the fragment;
     * workers reach the lists and views only by sending it messages.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case ERROR:
                Tools.makeText(activity, "网络连接错误");
                break;
            case PLAYVIDEO:
                if (mp4Url != null) {
                    // A tap on a new row resets the old row's flag and progress and moves
                    // playPosition; a tap on the same row skips this and just toggles the current
                    // player.
                    if (playPosition != curPosition) {
                        stopLastPlayView();
                        playPosition = curPosition;
                    } 
                    // The player state picks the action: playing pauses, idle loads and starts,
                    // paused resumes, completed restarts.
                    if (nowTextureView.getCurrentState() == MyTextureView.STATE_PLAYING) {
                        Log.i(Tag, " onclick-STATE_PLAYING:" + nowTextureView.getCurrentState());
                        ivPlay.setVisibility(View.VISIBLE);
                        nowTextureView.pause();
                        isPlaying = false;
                    } else if (nowTextureView.getCurrentState() == MyTextureView.STATE_IDLE) {
                        Log.i(Tag, " onclick-STATE_IDLE:" + nowTextureView.getCurrentState());
                        // A video still marked playing while this player is idle is stopped first.
                        if (isPlaying) {
                            stopLastPlayView();
                            nowTextureView.stopPlayback();
                        }
                        adapter.notifyDataSetChanged();
                        nowTextureView.setVisibility(View.VISIBLE);
                        if (videoList != null && mp4Url != null) {
                            // Only the tapped row keeps the "true" flag, and the scroll listener
                            // uses that flag to find the active row.
                            for (int i = 0; i < videoList.size(); i++) {
                                videoList.get(i).setIsClick("false");
                            }
                            videoList.get(curPosition).setIsClick("true");

                            Log.i(Tag, " onclick-mp4:" + mp4Url);
                            nowTextureView.setVideoPath(mp4Url);
                            nowTextureView.start();
                            // Starts the 100 ms poll that hides the cover and spinner once
                            // playback has really begun.
                            handler.sendEmptyMessage(VVSTART);
                            progressbar.setVisibility(View.VISIBLE);
                            ivPlay.setVisibility(View.GONE);
                        } else {
                            Tools.makeText(activity, "抱歉,该视频已丢");
                        }
                    } else if (nowTextureView.getCurrentState() == MyTextureView.STATE_PAUSED) {
                        Log.i(Tag, " onclick-STATE_PAUSED:" + nowTextureView.getCurrentState());
                        ivPlay.setVisibility(View.GONE);
                        nowTextureView.resume();
                        isPlaying = true;
                    } else if (nowTextureView.getCurrentState() == MyTextureView.STATE_PLAYBACK_COMPLETED) {
                        Log.i(Tag, " onclick-STATE_PLAYBACK_COMPLETED:" + nowTextureView.getCurrentState());
                        ivPlay.setVisibility(View.GONE);
                        mini_pg.setVisibility(View.VISIBLE);
                        nowTextureView.reStart();
                    }
                }
                // Both listeners are set again on every PLAYVIDEO message, on whichever row view
                // is current.
                nowTextureView.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                    @Override
                    public void onBufferingUpdate(MediaPlayer mp, int percent) {
                        // 设置进度条
                        int curp=nowTextureView.getCurrentPosition();
                        mini_pg.setProgress(curp);
                        int dura=nowTextureView.getDuration();
                        mini_pg.setMax(dura);
                        if (curp<dura) {
                            mini_pg.setVisibility(View.VISIBLE);
                        }
                        // Once the position reaches 2 the video is showing frames, so the spinner
                        // and the cover image are hidden.
                        if (curp>=2) {
                            progressbar.setVisibility(View.GONE);
                            iv.setVisibility(View.GONE);
                        }
                    }
                });
                nowTextureView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {  
                    @Override  
                   public void onCompletion(MediaPlayer m) {
                        mini_pg.setVisibility(View.GONE);
                        ivPlay.setVisibility(View.VISIBLE);
                   }  
               });
                break;
            case SHOWLISTVIEW:
                // 加载listview: the fetched page joins the lists here, on the adapter's thread;
                // page 1 (a refresh) replaces the old rows.
                if (msg.arg1 == 1) {
                    // playPosition returns to -1 because the old row indexes no longer mean the
                    // same videos.
                    videoList.clear();
                    idList.clear();
                    classids.clear();
                    playPosition = -1;
                }
                // msg.obj is always the page list built by getDataRun.
                for (NewsVideo news : (ArrayList<NewsVideo>) msg.obj) {
                    videoList.add(news);
                    idList.add(news.getId());
                    classids.add(news.getClassid());
                }
                // The adapter is built from the first page and reused for every later page.
                if (adapter == null) {
                    adapter = new FragmentMiniListAdapter(activity, videoList);
                    listview.setAdapter(adapter);
                } else {
                    adapter.setDataChanged(videoList);
                }
                ll_loading.setVisibility(View.GONE);
                break;
            case VVSTART:
                if (nowTextureView.getCurrentState() == MyTextureView.STATE_PLAYING) {
                    progressbar.setVisibility(View.GONE);
                    iv.setVisibility(View.GONE);
                    // Drops any extra polls still queued so isPlaying is set only once.
                    handler.removeMessages(VVSTART);
                    isPlaying = true;
                } else {
                    // Polls again after 100 ms until the player reports STATE_PLAYING.
                    handler.sendEmptyMessageDelayed(VVSTART, 100);
                }
                break;
            default:
                break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates; views are looked up in init() once the activity exists.
        View view = inflater.inflate(R.layout.fragment_mini, container, false);
        
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host must be MainActivity or this cast throws.
        activity = (MainActivity) getActivity();
        init();
        
    }

    public void init() {        
        // Views are found through the activity, so these ids must resolve in the activity's
        // hierarchy, which includes this fragment's view once it is attached.
        listview = (ZrcListView) activity.findViewById(R.id.lv_mini);
        ll_loading = (RelativeLayout) activity.findViewById(R.id.loading); 
        // === 设置顶部刷新样式 ===
        SimpleHeader header = new SimpleHeader(activity);
        // Colours are ARGB with full opacity.
        header.setTextColor(0xff0066aa);
        header.setCircleColor(0xff33bbee);
        listview.setHeadable(header);

        // === 设置底部加载样式 ===
        SimpleFooter footer = new SimpleFooter(activity);
        footer.setCircleColor(0xff33bbee);
        listview.setFootable(footer);

        // === 设置事件监听 ===
        listview.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                refresh();
            }
        });
        listview.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                loadMore();
            }
        });
        // Starts a pull-to-refresh with the listeners already registered, so the first page loads
        // through refresh().
        listview.refresh(); // 主动刷新
        listview.setOnScrollListener(new ZrcListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(ZrcAbsListView parent, int scrollState) {
            }
            @Override
            public void onScroll(ZrcAbsListView parent, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                // Fires only at exact offsets from the playing row; e.g. with playPosition 4 it
                // fires when the last visible row is 7 or the first visible row is 1.
                if ((playPosition+3)==listview.getLastVisiblePosition()||(playPosition-3)==listview.getFirstVisiblePosition()) {
                    Log.i(Tag, "isPlaying:" + isPlaying);
                    if (isPlaying) {
                        // Stops the player for each row still flagged "true" and clears its
                        // spinner.
                        for (int j = 0; j < videoList.size(); j++) {
                            if (videoList.get(j).getIsClick().equals("true")) {
                                Log.i(Tag, "暂停你也进?isPlaying:" + isPlaying);
                                stopLastPlayView();
                                nowTextureView.stopPlayback();
                                if (progressbar != null) {
                                    progressbar.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                    if (mini_pg!=null) {
                        mini_pg.setVisibility(View.GONE);
                    }
                }
            }
        });
        listview.setOnItemClickListener(new ZrcListView.OnItemClickListener() {
            @Override
            public void onItemClick(ZrcListView parent, View view, int position, long id) {
                // Set first because getMp4PathRun and the PLAYVIDEO case both read it.
                curPosition=position;
                // A new row needs its mp4 address fetched first; the same row reuses the cached
                // mp4Url and toggles at once.
                if (playPosition !=position) {
                    stopLastPlayView();
                    // The last tapped row's player, which a row out of sight may still be running.
                    if (nowTextureView != null) nowTextureView.stopPlayback();
                    getMp4Path();
                }else{
                    handler.sendEmptyMessage(PLAYVIDEO);
                }
                // These are assigned after the fetch thread starts, but its PLAYVIDEO message is
                // handled only after this callback returns, so the handler sees this row's views.
                progressbar = (ProgressBar) view.findViewById(R.id.progressbar);
                nowTextureView = (MyTextureView) view.findViewById(R.id.textureView);
                iv = (ImageView) view.findViewById(R.id.iv_shortvideo_item_cover);
                ivPlay = (ImageView) view.findViewById(R.id.ivPlay);
                mini_pg= (ProgressBar) view.findViewById(R.id.mini_progressbar);
            }
        });
    }

    // 如果正在播放，则结束出一个播放
    private void stopLastPlayView() {
        // Clears every row's flag and hides and zeroes the progress bar of the last tapped row.
        if (videoList != null) {
            for (int i = 0; i < videoList.size(); i++) {
                videoList.get(i).setIsClick("false");
                if (mini_pg!=null) {
                    mini_pg.setProgress(0);
                    mini_pg.setVisibility(View.GONE);
                }
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        isPlaying = false;
    }

    // 获取数据
    Runnable getDataRun = new Runnable() {

        @Override
        public void run() {
            // Runs on a worker thread; the page is parsed here and handed to the handler, which
            // joins it to the lists and updates the UI.
            int index = pageIndex;
            ArrayList<NewsVideo> page = new ArrayList<NewsVideo>();
            // Requests one page of pageSize rows; the other arguments are fixed as shown.
            result = ServiceInterface.HttpGetMovieListData("", "245", "", "", "", pageSize, index + "");
            // A null result or the text "error" counts as a network failure, and no page is sent.
            if (result == null || result.equals("error")) {
                handler.sendEmptyMessage(ERROR);
                return;
            } else {
                try {
                    // The lists are created here when missing; the handler only changes their
                    // contents.
                    if (videoList == null) {
                        videoList = new ArrayList<NewsVideo>();
                    }
                    if (idList == null) {
                        idList = new ArrayList<String>();
                    }
                    if (classids == null) {
                        classids = new ArrayList<String>();
                    }
                    // =========JSONObject===============
                    JSONObject obj = new JSONObject(result);
                    String getCode = obj.getString("code");// 获取返回成功码
                    String getInfo = obj.getString("info");
                    Log.i(Tag, "obj:" + obj);
                    Log.i(Tag, "getCode:" + getCode);
                    Log.i(Tag, "getInfo:" + getInfo);
                    // Any other code still sends an empty page, which on page 1 clears the list.
                    if (getCode.equals("success")) {
                        JSONArray array = obj.getJSONArray("result");
                        Log.i(Tag, "array:" + array);
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject temp = (JSONObject) array.get(i);
                            Log.i(Tag, "temp:" + temp);
                            String id = temp.getString("id");
                            String classid = temp.getString("classid");
                            String title = temp.getString("title");
                            String time = temp.getString("time");
                            String titleurl = temp.getString("titleurl");
                            String titlepic = temp.getString("titlepicurl");
                            String moviesay = temp.getString("moviesay");
                            NewsVideo news = new NewsVideo();
                            // An empty title is shown as the placeholder text.
                            if (title.equals("")) {
                                title = "暂无标题";
                            }
                            news.setTitle(title);
                            news.setId(id);
                            news.setClassid(classid);
                            news.setIsClick("false");
                            news.setMoviesay(moviesay);
                            news.setTime(time);
                            news.setTitleurl(titleurl);
                            // An empty cover address is stored as the string "null".
                            if (titlepic.equals("")) {
                                titlepic = "null";
                                news.setTitlepic(titlepic);
                            } else {
                                news.setTitlepic(titlepic);
                            }
                            page.add(news);
                        }
                        Log.i(Tag, "ids.size:" + idList.size());
                        Log.i(Tag, "classids.size:" + classids.size());
                        Log.i(Tag, "list.size:" + videoList.size());
                    }
                    // =====传递list=======
                    handler.obtainMessage(SHOWLISTVIEW, index, 0, page).sendToTarget();
                } catch (JSONException e1) {
                    // On a parse failure no message is sent, so the loading view stays visible.
                    e1.printStackTrace();
                }
            }
        }
    };

    // 获取数据线程
    private void getData() {
        new Thread(getDataRun).start();
    }

    public Runnable getMp4PathRun = new Runnable() {
        // Snapshot of the tapped row taken when a fetch begins.
        private int getPos=-10;
        @Override
        public synchronized void run() {
            getPos=curPosition;
            result_intro = ServiceInterface
                    .HttpGetVideoContentData("movie", idList.get(curPosition), classids.get(curPosition));
            Log.i(Tag, "getMp4PathRun参数：：：id:" + idList.get(curPosition) + "classid:" + classids.get(curPosition));
            // If the user tapped another row while the request was running, the result is dropped.
            if (curPosition ==getPos) {
                if (result_intro == null || result_intro.equals("error")) {
                    handler.sendEmptyMessage(ERROR);
                    return;
                } else {
                    // =========JSONObject===============
                    try {
                        JSONObject obj = new JSONObject(result_intro);
                        String getCode = obj.getString("code");// 获取返回成功码
                        Log.i(Tag, "result:" + result_intro);
                        if (getCode.equals("success")) {
                            JSONObject getResult = obj.getJSONObject("result");
                            JSONArray onlinepath = getResult.getJSONObject("content").getJSONArray("onlinepath");

                            Log.i(Tag, "getMp4Result:" + getResult);
                            for (int j = 0; j < onlinepath.length(); j++) {
                                // Only the second onlinepath entry is used; with fewer than two
                                // entries no PLAYVIDEO is sent.
                                if (j == 1) {
                                    imgname = onlinepath.get(j).toString();
                                    if (imgname != null) {
                                        // A full http address is used as is; otherwise it is a
                                        // name under the server, e.g. "abc" becomes server +
                                        // "abc/mp4/1_1.mp4".
                                        if (imgname.contains("http://")) {
                                            mp4Url = imgname;
                                            Log.i(Tag, "秒拍的视频:" + mp4Url);
                                        } else {
                                            mp4Url = ServiceInterface.getServer() + imgname + "/mp4/1_1.mp4";
                                            Log.i(Tag, "后台的视频mp4:" + mp4Url);
                                        }
                                    }

                                    handler.sendEmptyMessage(PLAYVIDEO);
                                }
                            }
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }
    };

    private void getMp4Path() {
        new Thread(getMp4PathRun).start();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.i(Tag, "onHiddenChanged hidden="+hidden);
        // Hiding the fragment stops playback and resets the row flags.
        if(hidden&&nowTextureView!=null){
            stopLastPlayView();
            nowTextureView.stopPlayback();
        }
    }
    /**
     * 刷新listview
     */
    private void refresh() {
        // The work runs 500 ms after the pull, on the handler's thread.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // =====refresh code===
                pageIndex = 1;
                getData();
                // 开始刷新
                listview.setRefreshSuccess("更新成功"); // 通知刷新成功
                listview.startLoadMore(); // 开启LoadMore。
                // progressbar and mini_pg are assigned together in the click handler, so a
                // non-null progressbar means a row has been tapped.
                if (progressbar != null) {
                    mini_pg.setVisibility(View.GONE);
                    mini_pg.setProgress(0);
                }
            }
        }, 500);

    }

    /**
     * 加载更多的数据
     */
    private void loadMore() {
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // =====loadmore code===
                if (videoList != null) {
                    // A row count that is a multiple of 15 (the page size) means the last page was
                    // full; e.g. 30 rows requests page 3, while 22 rows shows the no-more-data
                    // toast.
                    int a = videoList.size() % 15;
                    Log.i(Tag, "list.size:" + videoList.size());
                    if (a == 0) {
                        pageIndex++;
                        getData();
                    } else {
                        Toast.makeText(activity, "没有数据了", Toast.LENGTH_SHORT).show();
                    }
                    // The load-more footer is finished in both cases.
                    listview.setLoadMoreSuccess();
                }
            }
        }, 500);

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(Tag, "onResume");
        // Statistics session tracking is paired with the StatService.onPause call in onPause.
        StatService.onResume(this);// 百度统计SDK 当前Activity获得用户焦点
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);// 百度统计SDK当前Activity失去用户焦点
        // Pauses only a running video, and shows the play icon so the next tap resumes it through
        // the STATE_PAUSED branch.
        if(nowTextureView!=null&&nowTextureView.isPlaying()){
            Log.i(Tag, "onPause - t.isPlaying:"+nowTextureView.isPlaying());
            ivPlay.setVisibility(View.VISIBLE);
            nowTextureView.pause();
            isPlaying = false;
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(Tag, "onDestroy");
        // Stops the last tapped row's player when the fragment is destroyed.
        if(nowTextureView!=null){
            nowTextureView.stopPlayback();
            nowTextureView.destroyDrawingCache();     
        }
    }
    
}
