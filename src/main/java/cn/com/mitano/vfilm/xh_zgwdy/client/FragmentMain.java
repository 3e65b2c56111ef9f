/*
 * Loads and shows a video home screen: a pull-to-refresh list whose adapter gets a slideshow list,
 * a daily-hot list, an ad list and eight channel lists. getData clears the four shared lists and
 * starts three worker threads for the slideshow, daily-hot and ad requests. A successful daily-hot
 * reply then starts a fourth thread for the channel lists. Each worker stores its raw JSON reply
 * in a field and posts a message code, and handler parses that reply and calls showList, which
 * sets a new adapter only once all four lists exist. initfirstpage wires a slideshow pager handed
 * in by its caller, loads its images from a file cache or by download, and changepic_handler
 * advances it every five seconds.
 */
package cn.com.mitano.vfilm.xh_zgwdy.client;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.mitano.vfilm.xh_zgwdy.adapter.FragmentMainListAdapter;
import cn.com.mitano.vfilm.xh_zgwdy.adapter.MyPageAdapter;
import cn.com.mitano.vfilm.xh_zgwdy.entity.NewsHuandt;
import cn.com.mitano.vfilm.xh_zgwdy.entity.NewsMain;
import cn.com.mitano.vfilm.xh_zgwdy.http.ServiceInterface;
import cn.com.mitano.vfilm.xh_zgwdy.util.IoFileTools;
import cn.com.mitano.vfilm.xh_zgwdy.util.Tools;

import com.baidu.mobstat.StatService;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentMain extends Fragment {

	private final String TAG = "fragmentmain";
	private FragmentActivity activity;
	private IoFileTools ioFileTools;// 打开/关闭/创建文件等方法
	private PullToRefreshListView listview;
	/**
	 * Holds only the most recently started slide download; setHuandt replaces it for each slide
	 * that is not cached, and earlier tasks keep running on their own.
	 */
	private DownLoadImg dLoadImg;
	
	private TextView mMainTitle;//与ADview同步显示的标题

	/**
	 * Loading overlay shown by init; only a parsed LIST reply or an ERROR message hides it again.
	 */
	private LinearLayout ll_loading;

	private String HDTResult;// 首页幻灯片
	/**
	 * Message codes for handler: each worker posts its own code on a usable reply and ERROR
	 * otherwise. changepic_handler uses what 0 on a separate handler, so it never meets HDT.
	 */
	private final int ERROR = -1;
	private final int HDT = 0;
	private final int LIST = 1;
	private final int MRRB = 2;
	private final int GG = 3;
	private final int AD = 4;

	/**
	 * Page number sent with every request; within this class only the refresh assigns it, back to
	 * 1.
	 */
	private int PageIndex = 1;

	private FragmentMainListAdapter adapter;// 新闻适配器

	/**
	 * getData sets all four result lists to null, and showList waits until each is non-null again.
	 */
	private ArrayList<NewsHuandt> list_huandt;// 幻灯片数据
	/**
	 * After a LIST reply, indices 0 to 2 hold null and indices 3 to 10 hold the channel lists in
	 * the order list314, list315, list316, list313, list317, list318, list319, list320.
	 */
	private ArrayList<ArrayList<NewsMain>> video_list;
	private ArrayList<NewsMain> list_mrrb;
	private ArrayList<NewsMain> ad_pic_list ;
	private ViewPager viewPager;// viewPager控件
	/**
	 * Last selected pager position; initfirstpage reuses it modulo the slide count, so a rebuilt
	 * slideshow returns to the same slide.
	 */
	private int currentItem_index = 0;// 自动循环记录

	/**
	 * Raw JSON replies, each written by its worker thread before it posts its code and read by
	 * handler afterwards.
	 */
	private String ADResult;
	private String LISTResult;
	private String MRRBResult;
	private String GGResult;

	/**
	 * Per-channel lists, replaced with new empty lists on every LIST reply.
	 */
	private ArrayList<NewsMain> list313,list314,list315,list316,list317,list318,list319,list320;
	
	/**
	 * Each classidNNN pairs with numNNN by suffix: the LIST handler reads the reply array keyed by
	 * numNNN and tags its items with classidNNN. The id value is not always the suffix;
	 * classid316, for example, holds "313".
	 */
	private final String classid313 = "314";// 校园
	private final String classid314 = "315";// 爱情
	private final String classid315 = "316";// 动作
	private final String classid316 = "313";// 搞笑
	private final String classid317 = "318";//城市
	private final String classid318 = "319";//励志
	private final String classid319 = "317";//剧情
	private final String classid320 = "320";//其他

	/**
	 * Keys of the channel arrays inside the LIST reply, also stored as each parsed item's class
	 * name.
	 */
	private final String num313 = "校园";// 校园
	private final String num314 = "爱情";// 爱情
	private final String num315 = "动作";// 动作
	private final String num316 = "搞笑";// 搞笑
	private final String num317 = "城市";// 城市
	private final String num318 = "励志";// 励志
	private final String num319 = "剧情";// 剧情
	private final String num320 = "其他";// 其他

	/**
	 * One view per slide; dot i gets the white background while slide i is shown and the gray one
	 * otherwise.
	 */
	private List<View> dots; // 图片标题正文的那些点
	/**
	 * Slide views built by initfirstpage; their count is the modulo base for pager positions, and
	 * changepic_handler does nothing while this is null.
	 */
	private ArrayList<View> view_list;

	/**
	 * 获取首页幻灯片数据
	 */
	Runnable getHuandtDataRun = new Runnable() {

		@Override
		public void run() {
			// Runs on a worker thread; a null reply or the literal text "error" counts as failure
			// and posts ERROR instead of HDT.
			HDTResult = ServiceInterface.HttpGetMovieListData("movie", "198",
					"firsttitle", "1", "", "6", PageIndex + "");
			if (HDTResult != null && !HDTResult.equals("error")) {
				handler.sendEmptyMessage(HDT);
			} else {
				handler.sendEmptyMessage(ERROR);
			}
		}
	};
	

	/**
	 * 获取每日热播列表
	 */
	Runnable getMRRBDataRun = new Runnable() {

		@Override
		public void run() {
			// Success posts MRRB, whose handling is what starts the channel-list request.
			MRRBResult = ServiceInterface.HttpGetMovieListData("movie", "198",
					"isgood", "", "1", "4", PageIndex + "");
			if (MRRBResult != null && !MRRBResult.equals("error")) {
				handler.sendEmptyMessage(MRRB);
			} else {
				handler.sendEmptyMessage(ERROR);
			}
		}
	};
	
	/**
	 * 获取广告数据
	 */
	Runnable getADDataRun = new Runnable() {

		@Override
		public void run() {
			// Success posts AD; the ad list is one of the four that showList waits for.
			ADResult = ServiceInterface.HttpGetADData("movie", "368");
			if (ADResult != null && !ADResult.equals("error")) {
				handler.sendEmptyMessage(AD);
			} else {
				handler.sendEmptyMessage(ERROR);
			}
		}
	};

	/**
	 * 获取公告信息
	 */
	Runnable getGGDataRun = new Runnable() {

		@Override
		public void run() {
			GGResult = ServiceInterface.HttpGetNewsListData("movie", "198",
					"photo", "", "", "", "", "6", PageIndex + "");
			if (GGResult != null && !GGResult.equals("error")) {
				handler.sendEmptyMessage(GG);
			} else {
				handler.sendEmptyMessage(ERROR);
			}
		}
	};


	/**
	 * Started only by a successful MRRB reply, never by getData. One request asks for all eight
	 * channels, the ids joined as "314,315,316,313,318,319,317,320".
	 */
	Runnable getLISTDataRun = new Runnable() {

		@Override
		public void run() {

			LISTResult = ServiceInterface.HttpGetNewsListData("",classid313 + "," + classid314
					+ "," + classid315 +","+ classid316 + "," + classid317 + ","
					+ classid318 + "," + classid319+","+classid320, "",
					"", "", "", "", "6", PageIndex + "");
			Log.i(TAG, "LISTresult!:" + LISTResult);
			if (LISTResult != null && !LISTResult.equals("error")) {
				handler.sendEmptyMessage(LIST);
			} else {
				handler.sendEmptyMessage(ERROR);
			}
		}
	};

	/**
	 * 实现自动切换的handler
	 */
	private Handler changepic_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// view_list is set by initfirstpage, so queued advances are ignored before that.
			// Moving to index + 1 fires onPageSelected, which queues the next advance, so one
			// message keeps the slideshow cycling.
			if (view_list != null && viewPager != null) {
				int index = viewPager.getCurrentItem();
				Log.i("wtf", "index + 1:" + (index + 1));
				viewPager.setCurrentItem(index + 1);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Log.i(TAG, "-----onCreateView-----");
		// attachToRoot is false; the fragment manager adds the returned view to the container
		// itself.
		View rootView = inflater.inflate(R.layout.fragment_main, container,
				false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The cast throws ClassCastException unless the host is MainActivity. init runs here,
		// after onCreateView has inflated the layout, because it finds the list and loading views
		// through the activity.
		activity = (MainActivity) getActivity();
		init();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		Log.i(TAG, "onHiddenChanged hidden=" + hidden);
	}

	/**
	 * 初始化数据
	 */
	public void init() {
		ioFileTools = new IoFileTools();

		listview = (PullToRefreshListView) activity
				.findViewById(R.id.lvMain);
		ll_loading = (LinearLayout) activity.findViewById(R.id.ll_loading);
		// Visible from the first load until the LIST reply is parsed or an ERROR message arrives.
		ll_loading.setVisibility(View.VISIBLE);

		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					String label = DateUtils.formatDateTime(getActivity(),
							System.currentTimeMillis(),
							DateUtils.FORMAT_SHOW_TIME
									| DateUtils.FORMAT_SHOW_DATE
									| DateUtils.FORMAT_ABBREV_ALL);
					// 上次更新时间的字符串
					refreshView.getLoadingLayoutProxy()
							.setLastUpdatedLabel(label);
					// The lists and the adapter exist only once the first load has come in.
					if (video_list != null && list_mrrb != null) {
						Log.i("TAG", "shuaxnlimian "+video_list.size()+"\n"+list_mrrb.size());
					}
					// A refresh restarts from page 1 and reloads every list; the old adapter is
					// only notified here, and showList swaps in a new one when all replies are in.
					PageIndex = 1;
					getData();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			});
		getData();
	}

	/**
	 * 获取数据
	 */
	private void getData() {

		// Three independent threads, so HDT, MRRB and AD can be handled in any order. Each load
		// starts from empty lists, and showList builds the list once all four replies are in.
		list_huandt = null; list_mrrb = null; ad_pic_list = null; video_list = null;
		new Thread(getHuandtDataRun).start();

		new Thread(getMRRBDataRun).start();

		new Thread(getADDataRun).start();
	}

	/**
	 * 解析JSONArray并加入列表
	 * 
	 * @param array
	 * @param list
	 * @param classname
	 * @param classid
	 * @throws JSONException
	 */
	private void getJsonData(JSONArray array, ArrayList<NewsMain> list,
			final String classname, String classid) throws JSONException {
		// Every element must carry id, title, moviesay, titlepicurl and time; getString throws
		// JSONException on a missing key, which ends the whole LIST parse.
		for (int i = 0; i < array.length(); i++) {
			JSONObject temp = (JSONObject) array.get(i);
			Log.i(TAG, "LIST" + "-temp:" + temp);
			String id = temp.getString("id");
			String title = temp.getString("title");
			String moviesay = temp.getString("moviesay");
			String titlepic = temp.getString("titlepicurl");
			String time = temp.getString("time");

			NewsMain news = new NewsMain();

			news.setId(id);
			news.setClassid(classid);
			news.setTitle(title);
			news.setClassname(classname);
			news.setTime(time);
			news.setMoviesay(moviesay);
			// An empty picture URL is stored as the text "null", the same marker setHuandt tests
			// for its image name.
			if (titlepic.equals("")) {
				titlepic = "null";
				news.setTitlepic(titlepic);
			} else {
				news.setTitlepic(titlepic);
			}

			list.add(news);

		}

	}

	/**
	 * Parses each reply on the handler's looper thread and updates views there. A JSONException in
	 * any case is only printed: that path posts no ERROR, leaves the loading view as it is and
	 * does not end the pull.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HDT:
				try {
					
					// Created after getData nulled it; on a non-success code it stays empty, yet
					// still counts as present for showList.
					if (list_huandt == null) {
						list_huandt = new ArrayList<NewsHuandt>();
					}
					Log.i(TAG,"-------------------调用viewpager--------------------");
					JSONObject obj = new JSONObject(HDTResult);
					String getCode = obj.getString("code");
					Log.i(TAG, "HDTobj:" + obj);
					if (getCode.equals("success")) {
						JSONArray array = obj.getJSONArray("result");
						Log.i(TAG, "result_array:" + array);
						for (int i = 0; i < array.length(); i++) {
							JSONObject temp = (JSONObject) array.get(i);
							Log.i(TAG, "temp:" + temp);
							String id = temp.getString("id");
							String classid = temp.getString("classid");
							String title = temp.getString("title");
							String moviesay = temp.getString("moviesay");
							String titlepic = temp.getString("titlepicurl");
							// azdt becomes the slide image name that setHuandt turns into a
							// download URL and a cache file.
							String huandt = temp.getString("azdt");

							NewsHuandt newsHdt = new NewsHuandt();
							newsHdt.setId(id);
							newsHdt.setClassid(classid);
							newsHdt.setTitle(title);
							newsHdt.setHuandt(huandt);
							newsHdt.setMoviesay(moviesay);
							if (titlepic.equals("")) {
								titlepic = "null";
								newsHdt.setTitlepic(titlepic);
							} else {
								newsHdt.setTitlepic(titlepic);
							}

							list_huandt.add(newsHdt);
						}
					}
					Log.i(TAG,"-------------------调用viewpager--------------------");	
					// showList may not build anything yet, but the pull is ended here either way.
					showList();
					listview.onRefreshComplete();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case LIST: {
				Log.i(TAG, "-------------------调用LIST--------------------");
				try {
					// The outer list with its three null slots is made before the code is checked.
					video_list = new ArrayList<ArrayList<NewsMain>>();
					video_list.add(null);
					video_list.add(null);
					video_list.add(null);
					list313 = new ArrayList<NewsMain>();
					list314 = new ArrayList<NewsMain>();
					list315 = new ArrayList<NewsMain>();
					list316 = new ArrayList<NewsMain>();
					list317 = new ArrayList<NewsMain>();
					list318 = new ArrayList<NewsMain>();
					list319 = new ArrayList<NewsMain>();
					list320 = new ArrayList<NewsMain>();
					JSONObject obj = new JSONObject(LISTResult);
					String getCode = obj.getString("code");
					if (getCode.equals("success")) {

						JSONObject result_obj = obj.getJSONObject("result");
						Log.i(TAG, "list_obj:" + result_obj);

						// All eight arrays are fetched before any parsing, so one missing channel
						// key throws before a single item is added.
						JSONArray array314 = result_obj.getJSONArray(num314);
						JSONArray array315 = result_obj.getJSONArray(num315);
						JSONArray array316 = result_obj.getJSONArray(num316);
						JSONArray array313 = result_obj.getJSONArray(num313);
						JSONArray array317 = result_obj.getJSONArray(num317);
						JSONArray array318 = result_obj.getJSONArray(num318);
						JSONArray array319 = result_obj.getJSONArray(num319);
						JSONArray array320 = result_obj.getJSONArray(num320);

						getJsonData(array314, list314, num314,classid314);
						getJsonData(array315, list315, num315,classid315);
						getJsonData(array316, list316, num316,classid316);
						getJsonData(array313, list313, num313,classid313);
						getJsonData(array317, list317, num317,classid317);
						getJsonData(array318, list318, num318,classid318);
						getJsonData(array319, list319, num319,classid319);
						getJsonData(array320, list320, num320,classid320);


						video_list.add(list314);
						video_list.add(list315);
						video_list.add(list316);
						video_list.add(list313);
						video_list.add(list317);
						video_list.add(list318);
						video_list.add(list319);
						video_list.add(list320);
						
						
						// On success only this case hides the loading overlay, so it stays up
						// until the channel lists arrive.
						showList();
						ll_loading.setVisibility(View.GONE);
						listview.onRefreshComplete();

					} else {
						// ERROR is queued on the same handler and handled after this message
						// returns.
						handler.sendEmptyMessage(ERROR);
					}
					Log.i(TAG, "-------------------调用LIST--------------------");
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
				break;
			case MRRB:
				Log.i(TAG, "-------------------调用MRRB--------------------");
				try {
					// A fresh list per reply, so a refresh never appends to the previous items.
					list_mrrb = new ArrayList<NewsMain>();
					JSONObject obj = new JSONObject(MRRBResult);
					String getCode = obj.getString("code");
					Log.i(TAG, "MRRB-obj:" + obj);

					if (getCode.equals("success")) {

						JSONArray array = obj.getJSONArray("result");
						for (int i = 0; i < array.length(); i++) {
							JSONObject temp = (JSONObject) array.get(i);
							Log.i(TAG, "MRRB-temp:" + temp);
							String id = temp.getString("id");
							String classid = temp.getString("classid");
							String title = temp.getString("title");
							// Daily-hot items use other keys: ftitle fills moviesay and shutu
							// fills the picture.
							String moviesay = temp.getString("ftitle");
							String titlepic = temp.getString("shutu");
							String time = temp.getString("time");

							NewsMain news = new NewsMain();

							news.setId(id);
							news.setClassid(classid);
							news.setTitle(title);
							news.setMoviesay(moviesay);
							news.setTime(time);

							if (titlepic.equals("")) {
								titlepic = "null";
								news.setTitlepic(titlepic);
							} else {
								news.setTitlepic(titlepic);
							}

							list_mrrb.add(news);
						}
					// The channel request starts only after a successful daily-hot parse; on a
					// non-success code ERROR is posted instead and no channel request is made.
					new Thread(getLISTDataRun).start();
					} else {
						handler.sendEmptyMessage(ERROR);
					}
					Log.i(TAG, "-------------------调用MRRB--------------------");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
				
			case AD:
				try {
					
					// Created only after getData has nulled it, so each load starts from an empty
					// ad list.
					if (ad_pic_list == null) {
						ad_pic_list = new ArrayList<NewsMain>();
					}
					
					JSONObject obj = new JSONObject(ADResult);
					String getCode = obj.getString("code");
					Log.i(TAG, "AD-obj:" + obj);
					if (getCode.equals("success")) {
						JSONArray array = obj.getJSONArray("result");
						for (int i = 0; i < array.length(); i++) {
							JSONObject temp = (JSONObject) array.get(i);
							Log.i(TAG,  "AD-temp:" + temp);
							String id = temp.getString("id");
							String classid = temp.getString("classid");
							String title = temp.getString("title");
							String moviesay = temp.getString("ftitle");
							String titlepic = temp.getString("shutu");
							String time = temp.getString("time");
							// Ad items keep two pictures, titlepicurl and shutu, each with the
							// same empty-to-"null" rule.
							String titlepicurl = temp.getString("titlepicurl");

							NewsMain news = new NewsMain();

							news.setId(id);
							news.setClassid(classid);
							news.setTitle(title);
							news.setMoviesay(moviesay);
							news.setTime(time);
							
							if (titlepicurl.equals("")) {
								titlepicurl = "null";
								news.setTitlepicurl(titlepicurl);
							} else {
								news.setTitlepicurl(titlepicurl);
							}
							if (titlepic.equals("")) {
								titlepic = "null";
								news.setTitlepic(titlepic);
							} else {
								news.setTitlepic(titlepic);
							}
							
							ad_pic_list.add(news);
						}
						// Only a successful ad reply calls showList from this case.
						showList();
					} else {
						handler.sendEmptyMessage(ERROR);
					}
					
					Log.i(TAG, "-------------------调用MRRB--------------------");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
				
			case ERROR:
				// Each failing request posts its own ERROR, so a reload whose requests fail shows
				// this message once per failure.
				Tools.makeText(activity, "您的网络出现异常,请检查网络");
				// As after a reply, the pull ends and the loading view is hidden.
				ll_loading.setVisibility(View.GONE);
				listview.onRefreshComplete();
				break;
			}
		}
	};

	/**
	 * Builds the home list once the slideshow, daily-hot, ad and channel-block lists all exist,
	 * so it is shown whichever of their replies comes last.
	 */
	private void showList() {
		if (video_list!=null&&list_mrrb!=null&&list_huandt!=null&&ad_pic_list!=null) {
			// A new adapter on every completed load; the list view is handed the new one rather
			// than notified.
			adapter = new FragmentMainListAdapter(activity,
					FragmentMain.this, video_list, list_mrrb, list_huandt,ad_pic_list);
			listview.setAdapter(adapter);
		}
	}

	/**
	 * Wires the slideshow pager, title view and dots passed in by the caller: builds up to six
	 * fading ImageViews with click-through to VideoDetail, keeps the dots and title in step with
	 * the selected page and starts the five-second auto-advance.
	 */
	public void initfirstpage(TextView mainTile, ViewPager viewpager,
			ArrayList<View> dto_view, ArrayList<NewsHuandt> list_huandt) {
		Log.i(TAG,"-------------------调用initfirstpage--------------------");
		mMainTitle=mainTile;
		dots = dto_view;
		viewPager = viewpager;
		// Passing true draws the pages from last to first, which the depth transformer needs so
		// the incoming page sits beneath the outgoing one.
		viewPager.setPageTransformer(true, new DepthPageTransformer());
		Log.i(TAG, "viewPager:" + viewPager + "---------viewpager:"
				+ viewpager);

		view_list = new ArrayList<View>();
		// Up to six slides are built, one for each entry of list_huandt. The HDT request asks for 6,
		// and the server may have fewer.
		for (int i = 0; i < 6 && i < list_huandt.size(); i++) {
			final int location=i;
			ImageView iv = new ImageView(activity);

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			iv.startAnimation(getInAlphaAnimation(1000));
			iv.setLayoutParams(lp);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Placeholder shown until a cached or downloaded bitmap replaces it.
			iv.setImageResource(R.drawable.defult_list_img);
			Log.i("lvitem", "`````进入 initfirstpage`````list_huandt:"
					+ list_huandt.get(i).getHuandt());
			if (list_huandt != null) {
				setHuandt(iv, i, list_huandt);
			}
			view_list.add(iv);
			
			// location is captured per slide, so each click opens VideoDetail for its own entry,
			// read from list_huandt at click time.
			iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					
					Intent intent=new Intent();
					intent.setClass(activity, VideoDetail.class);
					intent.putExtra("classid",list_huandt.get(location).getClassid());
					intent.putExtra("id",list_huandt.get(location).getId());
					intent.putExtra("title",list_huandt.get(location).getTitle());
					intent.putExtra("titlepic",list_huandt.get(location).getTitlepic());
					startActivity(intent);
					
				}
			});
			
		}
		
		// A pager that already has pages keeps its adapter; view_list is still rebuilt and is what
		// the modulo below uses.
		if (viewPager.getChildCount() == 0) {
			MyPageAdapter myPagerAdapter = new MyPageAdapter(view_list);
			viewPager.setAdapter(myPagerAdapter);
		}
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				currentItem_index = position;
				for (int i = 0; i < dots.size(); i++) {
					// With six slides, position 7 gives 7 % 6 = 1, so dot 1 turns white and title
					// 1 is shown.
					if (i == position % view_list.size()) {
						dots.get(i).setBackgroundResource(R.drawable.dot_white);
					} else {
						dots.get(i).setBackgroundResource(R.drawable.dot_gray);
					}
				}
				mainTile.setText(list_huandt.get(position % view_list.size()).getTitle());
				changepic_handler.removeMessages(0);		// 保证每个Handler只能有一个消息存在
				// Restarting the five-second timer on each selection means a manual swipe
				// postpones the next automatic advance.
				changepic_handler.sendEmptyMessageDelayed(0, 5000);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// A position is mapped onto the six views by modulo. For example, index 13 % 6 = 1. Set
		// after the listener, so a reloaded pager back on a later slide shows its title and dot.
		viewPager.setCurrentItem(currentItem_index % view_list.size());
		// While a finger is down the pull-to-refresh list is told not to intercept, so sideways
		// swipes reach the pager; ACTION_UP gives interception back.
		viewPager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					listview.requestDisallowInterceptTouchEvent(false);
				} else {
					listview.requestDisallowInterceptTouchEvent(true);
				}
				// Returning false lets the pager still handle the touch itself.
				return false;
			}
		});
		
		// The first advance comes five seconds after setup; later ones are queued by
		// onPageSelected.
		changepic_handler.sendEmptyMessageDelayed(0, 5000);
	}

	/**
	 * 设置幻灯片图片，本地有缓存则直接加载，否则下载
	 * @param iv
	 * @param position
	 * @param list_huandt
	 */
	public void setHuandt(ImageView iv, int position,
			ArrayList<NewsHuandt> list_huandt) {
		NewsHuandt news = list_huandt.get(position);
		String imgname = news.getHuandt();
		Log.i(TAG, "news.getTitle():" + news.getTitle());
		Log.i(TAG, "news.getMoviesay():" + news.getMoviesay());
		// "null" is the marker the HDT parse stores for empty values; both it and an empty name
		// keep the placeholder.
		if (imgname.equals("null") || imgname.equals("")) {
			iv.setImageResource(R.drawable.defult_list_img);
		} else {
			// The remote URL is the server prefix plus the name; the cache file uses the same name
			// with .jpg replaced by .xml, so a name ending in b.jpg is cached as b.xml under
			// vfilm/Img.
			String b_imgpath = ServiceInterface.getServer() + imgname;
			imgname = imgname.replace(".jpg", ".xml");
			String d_imgpath = ioFileTools.GetSDCard() + "vfilm/Img" + imgname;
			Log.i(TAG, "fileurl: " + b_imgpath);
			Log.i(TAG, "filepath : " + d_imgpath);
			if (ioFileTools.IsFileExists("vfilm/Img" + imgname)) {
				// 根据路径获得BitMapFactory.Options对象
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// 只获取图片的尺寸参数
				opts.inJustDecodeBounds = true;
				// With inJustDecodeBounds set this decode returns no bitmap and only fills
				// outWidth and outHeight.
				BitmapFactory.decodeFile(d_imgpath, opts);
				// 获得原始图片的宽高
				int width = opts.outWidth;
				int height = opts.outHeight;

				// inSampleSize is the larger of width/512 and height/512: 1600x900 gives 3 and 1,
				// so 3; 400x300 gives 0, which the decoder treats as 1, full size. The decoder may
				// round it down to a power of two.
				int xScale = width / 512;
				int yScale = height / 512;

				if (xScale > yScale) {
					opts.inSampleSize = xScale;
				} else {
					opts.inSampleSize = yScale;
				}
				opts.inJustDecodeBounds = false;
				Bitmap b = BitmapFactory.decodeFile(d_imgpath, opts);
				iv.setImageBitmap(b);
				Log.i("lvitem", "加载本地图片locationimgName:" + imgname);
				Log.i("lvitem", "加载本地图片filepath:" + d_imgpath);
			} else {
				Log.i("lvitem", "下载图片locationimgName:" + imgname);
				Log.i("lvitem", "下载图片fileurl:" + b_imgpath);

				// Not cached: the task downloads into the cache and sets the bitmap when it
				// finishes.
				dLoadImg = new DownLoadImg(iv, imgname);
				dLoadImg.execute(b_imgpath);
			}
		}
	}

	// 图片透明度渐入动画效果
	public static AlphaAnimation getInAlphaAnimation(long durationMillis) {
		// Fades from fully transparent to opaque over durationMillis.
		AlphaAnimation inAlphaAnimation = new AlphaAnimation(0.0f, 1.0f);
		inAlphaAnimation.setDuration(durationMillis);
		return inAlphaAnimation;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops the queued advance so it cannot move the pager after the fragment is destroyed.
		changepic_handler.removeMessages(0);
	}
	
	/**
	 * ＜从网络上下载图片类＞
	 */
	class DownImage {

		/**
		 * Returns the relative path path/filename when the file already exists or was fully
		 * written, or null when the name leaves path or the download fails. An existing file is
		 * returned with no network access.
		 */
		public String Down(String fileurl, String path, String filename) {

			String imgpath = path + "/" + filename;

			if (!isInsideFolder(ioFileTools.GetSDCard() + path,
					ioFileTools.GetSDCard() + imgpath)) {
				return null;
			}

			InputStream inputStream = null;
			OutputStream outputStream = null;
			HttpURLConnection httpURLConnection = null;
			File file = null;
			if (!ioFileTools.IsFileExists(imgpath)) {
				try {
					URL url = new URL(fileurl);
					httpURLConnection = (HttpURLConnection) url
							.openConnection();
					inputStream = httpURLConnection
							.getInputStream();

					ioFileTools.DoMakeDir(path);
					file = ioFileTools.DoCreateFile(imgpath);
					outputStream = new FileOutputStream(file);
					// getContentLength is -1 when unknown, giving -1/50 = 0 and so 1024 bytes; a
					// 200000-byte image gets a 4000-byte buffer.
					int filelength = httpURLConnection.getContentLength();
					// 长度未知或过小时缓冲区不能为空，否则read一直返回0
					byte[] buffer = new byte[Math.max(filelength / 50, 1024)];

					int length;

					while ((length = inputStream.read(buffer)) != -1) {
						outputStream.write(buffer, 0, length);
						outputStream.flush();
						// Pauses 10 ms after each chunk; an interrupt during the pause counts as a
						// failed download.
						Thread.sleep(10);
					}
				} catch (MalformedURLException e) {
					// Every failure nulls imgpath, which is both the return value and the signal
					// for the finally block to pass the partial file.
					imgpath = null;
				} catch (IOException e) {
					e.printStackTrace();
					imgpath = null;
				} catch (InterruptedException e) {
					e.printStackTrace();
					imgpath = null;
				} finally {
					// 未下载完的文件删除，否则以后会被当作已缓存的图片
					ioFileTools.DoEndDownload(inputStream, outputStream, httpURLConnection, imgpath == null ? file : null);
				}
			}
			return imgpath;
		}

		/**
		 * Compares canonical paths, so . and .. segments are resolved first. The separator
		 * appended to base makes sibling folders fail: with base /sd/vfilm/Img, /sd/vfilm/Img2/a
		 * does not match while /sd/vfilm/Img/a does. An IOException counts as outside.
		 */
		private boolean isInsideFolder(String folder, String filepath) {
			try {
				String base = new File(folder).getCanonicalPath();
				String target = new File(filepath).getCanonicalPath();
				return target.startsWith(base + File.separator);
			} catch (IOException e) {
				return false;
			}
		}
	}

	/**
	 * 从网络下载图片并显示到控件
	 * 
	 */
	class DownLoadImg extends AsyncTask<String, Integer, Bitmap> {
		/**
		 * Decoded bitmap, set in doInBackground and shown by onPostExecute.
		 */
		Bitmap drawable;
		ImageView imageView;
		String imgname;

		DownLoadImg(ImageView imageView, String imgname) {
			this.imageView = imageView;
			this.imgname = imgname;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			DownImage downImage = new DownImage();
			String imgpath = downImage.Down(params[0], "vfilm/Img", imgname);
			drawable = BitmapFactory.decodeFile(ioFileTools.GetSDCard()
					+ imgpath);
			return drawable;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			// A null bitmap leaves the placeholder in place; a decoded one is shown and fades in.
			if (result != null) {
				imageView.setImageBitmap(drawable);
				imageView.startAnimation(getInAlphaAnimation(1000));
			}
		}

	}

	/**
	 * The page on the left slides away normally, while the page on the right is held in place by
	 * an opposite translation, fading and shrinking toward 0.75 scale. At position 0.5 it has
	 * alpha 0.5, translation minus half the page width and scale 0.75 + 0.25 * 0.5 = 0.875.
	 */
	@SuppressLint("NewApi")
	public class DepthPageTransformer implements ViewPager.PageTransformer {
		private static final float MIN_SCALE = 0.75f;

		@Override
		public void transformPage(View view, float position) {
			int pageWidth = view.getWidth();

			if (position < -1) { // [-Infinity,-1)
				// This page is way off-screen to the left.
				view.setAlpha(0);

			} else if (position <= 0) { // [-1,0]
				// Use the default slide transition when moving to the left page
				view.setAlpha(1);
				view.setTranslationX(0);
				view.setScaleX(1);
				view.setScaleY(1);

			} else if (position <= 1) { // (0,1]
				// Fade the page out.
				view.setAlpha(1 - position);

				// Counteract the default slide transition
				view.setTranslationX(pageWidth * -position);

				// Scale the page down (between MIN_SCALE and 1)
				float scaleFactor = MIN_SCALE
						+ (1 - MIN_SCALE) * (1 - Math.abs(position));
				view.setScaleX(scaleFactor);
				view.setScaleY(scaleFactor);

			} else { // (1,+Infinity]
				// This page is way off-screen to the right.
				view.setAlpha(0);
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reports this fragment's resume to the statistics library; onPause reports the matching
		// pause.
		StatService.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

}
