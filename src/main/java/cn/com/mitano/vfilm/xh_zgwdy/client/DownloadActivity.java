/*
 * Shows the app's download list in two tabs, in-progress and finished, both backed by the static
 * lists in DownloadVideoData, and lets the user select and delete entries. The index field picks
 * the tab and edit_flag picks normal or edit mode, and showDLingView redraws the list from both
 * each time either changes. A MyHandler registered with DownloadVideoData receives progress and
 * completion messages and triggers the same redraw. Entering edit mode on the in-progress tab
 * stops the download thread, and leaving it clears both lists and starts the thread again;
 * onDestroy does the same restart and detaches the handler.
 */
package cn.com.mitano.vfilm.xh_zgwdy.client;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.mitano.vfilm.xh_zgwdy.adapter.DownloadListAdapter;
import cn.com.mitano.vfilm.xh_zgwdy.downloadUtil.DownloadVideoData;
import cn.com.mitano.vfilm.xh_zgwdy.entity.Videos;

import com.baidu.mobstat.StatService;

public class DownloadActivity extends Activity {

	ListView listview;
	private final int DOWNLOADING=1,DOWNLOADED=2;
	/**
	 * Current tab, DOWNLOADING or DOWNLOADED; it picks which shared list the adapter, select-all,
	 * delete and chooseNone act on.
	 */
	int index=DOWNLOADING;
	/**
	 * 1 is normal mode and 2 is edit mode; the value is also passed to the adapter on every
	 * redraw.
	 */
	int edit_flag=1;
	boolean dl_paused;//编辑时暂停了下载
	TextView dlingbtn,dledbtn;//正在下载的tv,下载完成的tv
	DownloadListAdapter adapter;
	ImageView ivBack;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download);
		
		listview = (ListView)findViewById(R.id.download_listview);
		listview.setSelector(R.drawable.rank_selector);
		// Only the finished tab opens a player on tap; taps on the in-progress tab are ignored.
		listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				
				if (index == DOWNLOADED) startActivityToVV(position);
			}
		});
		dlingbtn = (TextView)findViewById(R.id.downloading_btn);
		dledbtn = (TextView)findViewById(R.id.downloaded_btn);
		dlingbtn.setSelected(true);
		ivBack = (ImageView) findViewById(R.id.back);
		ivBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		showDLingView();
		initEvent();
		
		MyHandler handler  = new MyHandler();
		DownloadVideoData.setHandler(handler);
	}
	
	/**
	 * Plays the entry at this position in dled_videolist; only the finished tab calls it.
	 */
	private void startActivityToVV(int position){
		Intent intent = new Intent();
		intent.setClass(DownloadActivity.this, LocationVideoPlayer.class);
		intent.putExtra("position", 0);
		intent.putExtra("title", DownloadVideoData.dled_videolist.get(position).getName());
		// The saved path has any "//" collapsed to "/" and gets ".mp4" added if it lacks it, so
		// "/sdcard//v/abc" becomes "/sdcard/v/abc.mp4".
		String url = DownloadVideoData.dled_videolist.get(position).getSavePath().replace("//", "/");
		if (!url.contains(".mp4")) {
			url += ".mp4";
		}
		Log.i("qweqwe", "video.getSavePath() = "+url);
		intent.putExtra("url", url);
		startActivity(intent);
	}
	
	private void initEvent(){
		
		//点击正在下载
		dlingbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// index is set before chooseNone, so only the newly shown tab has its marks
				// cleared, and only outside edit mode; in edit mode the marks on each tab are kept
				// across switches.
				index=DOWNLOADING;
				if(edit_flag==1){
					chooseNone();
				}
				showDLingView();
				
				dlingbtn.setSelected(true);
				dledbtn.setSelected(false);
			}
		});
		
		//点击下载完成
		dledbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				index=DOWNLOADED;
				if(edit_flag==1){
					chooseNone();
				}
				showDLingView();
				
				dlingbtn.setSelected(false);
				dledbtn.setSelected(true);
			}
		});
		
		//点击编辑
		findViewById(R.id.download_edit_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(edit_flag==1){
					edit_flag=2;//进入编辑
					
					((Button)findViewById(R.id.download_edit_btn)).setText("完成");
					findViewById(R.id.download_bottom_layout).setVisibility(View.VISIBLE);
					
					chooseNone();
					
					// The thread is stopped only when edit mode starts on the in-progress tab, and
					// dl_paused records this so leaving edit mode knows whether to restart it.
					dl_paused=index==DOWNLOADING;
					if(dl_paused)DownloadVideoData.stopThread();//暂停下载
				}else{
					edit_flag=1;//进入常规
					
					((Button)findViewById(R.id.download_edit_btn)).setText("编辑");
					
					findViewById(R.id.download_bottom_layout).setVisibility(View.GONE);
					if(dl_paused){
						// Both shared lists are emptied before the thread is started again, so
						// whatever the list shows next comes from data that reaches them after
						// this point.
						DownloadVideoData.dled_videolist.clear();
						DownloadVideoData.dling_videolist.clear();
						DownloadVideoData.startThread();//开始下载
					}
				}
				showDLingView();
			}
		});
		
		//点击全选
		findViewById(R.id.download_selectall).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(index==DOWNLOADING){
					for (int i = 0; i< DownloadVideoData.dling_videolist.size(); i++) {
						Videos video = DownloadVideoData.dling_videolist.get(i);
						video.setVideo_edit(true);
					}
				}else if(index==DOWNLOADED){
					for (int i = 0; i< DownloadVideoData.dled_videolist.size(); i++) {
						Videos video = DownloadVideoData.dled_videolist.get(i);
						video.setVideo_edit(true);
					}
				}
				showDLingView();
			}
		});
		
		//点击删除
		findViewById(R.id.download_delete).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(index==DOWNLOADING){
					// The i-- makes the loop check the same index again after a delete, which
					// keeps the scan from skipping an entry when the deleted one leaves the list
					// and later ones shift down.
					for (int i = 0; i< DownloadVideoData.dling_videolist.size(); i++) {
						Videos video = DownloadVideoData.dling_videolist.get(i);
						if(video.isVideo_edit()){
							DownloadVideoData.deleteVideos(video.getId());
							i--;
						}
					}
				}else if(index==DOWNLOADED){
					for (int i = 0; i< DownloadVideoData.dled_videolist.size(); i++) {
						Videos video = DownloadVideoData.dled_videolist.get(i);
						if(video.isVideo_edit()){
							DownloadVideoData.deleteVideos(video.getId());
							i--;
						}
					}
				}
				
				showDLingView();
				// The lists are saved after the deletes, so the saved data matches what the redraw
				// above shows.
				DownloadVideoData.saveInfo();//保存数据
			}
		});
	}
	
	//刷新列表显示
	private void showDLingView(){
		listview.setVisibility(View.VISIBLE);
		findViewById(R.id.download_gridview_nodata).setVisibility(View.GONE);
		if(index==DOWNLOADING){
			dledbtn.setTextColor(Color.parseColor("#1381fc"));//已下载文字变色
			dlingbtn.setTextColor(Color.parseColor("#ffffff"));//正在下载的文字 设置成白色
			dledbtn.setBackgroundColor(Color.parseColor("#eeeeee"));//已下载背景变色
			dlingbtn.setBackgroundColor(Color.parseColor("#1381fc"));//正在下载的背景 设置成蓝色
			// A single adapter is built on the first call and then reused; later calls only hand
			// it the other list and the current mode through dataChange.
			if(adapter==null){
				adapter = new DownloadListAdapter(this, DownloadVideoData.dling_videolist, index, edit_flag);
				listview.setAdapter(adapter);
			}else{
				adapter.dataChange(DownloadVideoData.dling_videolist, index, edit_flag);
			}
		}else if(index==DOWNLOADED){
			dlingbtn.setTextColor(Color.parseColor("#1381fc"));//正在下载变色
			dledbtn.setTextColor(Color.parseColor("#ffffff"));//已下载文字设置成白色
			dlingbtn.setBackgroundColor(Color.parseColor("#eeeeee"));//正在下载背景变色
			dledbtn.setBackgroundColor(Color.parseColor("#1381fc"));//已下载背景设置成蓝色
			if(adapter==null){
				adapter = new DownloadListAdapter(this, DownloadVideoData.dled_videolist, index, edit_flag);
				listview.setAdapter(adapter);
			}else{
				adapter.dataChange(DownloadVideoData.dled_videolist, index, edit_flag);
			}
		}
		//如果 正在下载 和 已下载的视频都为空则显示 无数据
		if(DownloadVideoData.dled_videolist.size()==0&&DownloadVideoData.dling_videolist.size()==0){
			listview.setVisibility(View.GONE);
			findViewById(R.id.download_gridview_nodata).setVisibility(View.VISIBLE);
		}
	}
	
	//全不选
	public void chooseNone(){
		// Clears edit marks on the current tab's list only; the other tab's marks stay as they
		// are.
		if(index==DOWNLOADING){
			for (int i = 0; i< DownloadVideoData.dling_videolist.size(); i++) {
				Videos video = DownloadVideoData.dling_videolist.get(i);
				video.setVideo_edit(false);
			}
		}else if(index==DOWNLOADED){
			for (int i = 0; i<  DownloadVideoData.dled_videolist.size(); i++) {
				Videos video =  DownloadVideoData.dled_videolist.get(i);
				video.setVideo_edit(false);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Clears marks, empties both lists and restarts the download thread, so downloads go on
		// after the screen closes; the handler is set to null so no message reaches this finished
		// activity.
		chooseNone();
		DownloadVideoData.dled_videolist.clear();
		DownloadVideoData.dling_videolist.clear();
		DownloadVideoData.startThread();
		DownloadVideoData.setHandler(null);
	}
	
	class MyHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			int type = data.getInt("type");
			if(type==1){//更新下载进度
				int fileSize = data.getInt("fileSize");
				int downloadSize = data.getInt("downloadSize");
				// The product is computed in long because downloadSize*100 overflows int above
				// about 21 MB; for 30,000,000 of 60,000,000 bytes it gives
				// 3,000,000,000/60,000,000 = 50.
				int progress = (int) (((long)downloadSize*100)/fileSize);
				String film_id = data.getString("film_id");
				// The percentage and byte counts are stored on the entry for this film_id before
				// the redraw, so the adapter shows the new values.
				DownloadVideoData.setDLVideoProgress(film_id, progress,fileSize, downloadSize);
				
				showDLingView();
			}else if(type==2){//不做处理
				
			}else if(type==3){//下载完成
				showDLingView();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
