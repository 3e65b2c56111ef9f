/*
 * Feeds a video detail list: the first four rows are fixed header views (attention/share/cache
 * buttons, title and introduction, a horizontal strip of recommended videos, a comment entry), and
 * every later row shows one comment. The hosting VideoDetailMini activity supplies click handlers
 * and button state through callbacks, and the three on...DataChange methods swap in new data and
 * ask the list to redraw. Header views are inflated once, kept in fields and handed back on every
 * request, while comment rows are recycled through ViewHolder5 tags. Pictures are looked up in a
 * cache folder on external storage and otherwise fetched by a DownLoadImg task, whose result is
 * shown only if the view's tag still names that picture.
 */
package cn.com.mitano.vfilm.xh_zgwdy.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.mitano.vfilm.xh_zgwdy.client.R;
import cn.com.mitano.vfilm.xh_zgwdy.client.VideoDetailMini;
import cn.com.mitano.vfilm.xh_zgwdy.entity.NewsMain;
import cn.com.mitano.vfilm.xh_zgwdy.entity.VideoComment;
import cn.com.mitano.vfilm.xh_zgwdy.http.ServiceInterface;
import cn.com.mitano.vfilm.xh_zgwdy.util.IoFileTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class VideoListMiniAdapter extends BaseAdapter {

	private final String TAG = "video_detail";
	//最大项数
	private final int VIEW_TYPE = 5;
	private final int TYPE_1 = 0;
	private final int TYPE_2 = 1;
	private final int TYPE_3 = 2;
	private final int TYPE_4 = 3;
	private final int TYPE_5 = 4;
	private VideoDetailMini activity;
	private Context context;
	private ArrayList<VideoComment> videoComment_list;
	private ArrayList<NewsMain> hot_list;
	private LayoutInflater inflater;
	private IoFileTools ioFileTools;
	private String title;
	private StringBuilder sb;
	private int currentItem_index;

	public VideoListMiniAdapter(Context context, VideoDetailMini activity,
			ArrayList<VideoComment> videoComment_list,
			ArrayList<NewsMain> hot_list, String title, StringBuilder sb) {
		this.activity = activity;
		this.videoComment_list = videoComment_list;
		this.hot_list = hot_list;
		this.title = title;
		this.sb = sb;
		this.context = context;
		inflater = LayoutInflater.from(context);
		ioFileTools = new IoFileTools();
	}

	/**
	 * Comments数据变化的时候调用此方法
	 */
	public void onCommentDataChange(ArrayList<VideoComment> new_videoComment_list) {
		// A null list becomes an empty one so getCount and getView never dereference null; the
		// list's size is then the whole row count, the four header rows included.
		this.videoComment_list = (new_videoComment_list == null) ? new ArrayList<VideoComment>()
				: new_videoComment_list;
		notifyDataSetChanged();
		Log.i("lvitem", "adapter-Comment.change:" + videoComment_list);
	}

	/**
	 * hot_list数据变化的时候调用此方法
	 */
	public void onRecommendDataChange(ArrayList<NewsMain> new_hot_list) {
		// Read by initTypeThree, which rebuilds the recommended strip from this list whenever the
		// third row is drawn.
		this.hot_list = new_hot_list;
		notifyDataSetChanged();
		Log.i("lvitem", "adapter-hot_list.change:" + hot_list);
	}

	/**
	 * sb数据变化的时候调用此方法
	 */
	public void onIntroDataChange(StringBuilder new_sb, String new_title) {
		// A null builder becomes an empty one, so the introduction row always receives a
		// CharSequence; title is taken as given.
		this.sb = (new_sb == null) ? new StringBuilder() : new_sb;
		this.title=new_title;
		notifyDataSetChanged();
		Log.i("lvitem", "adapter-sb.change:" + sb);
		Log.i("lvitem", "adapter-title.change:" + title);
	}

	/**
	 * Single shared instances of the four header rows, created lazily by the initType methods on
	 * first use and reused for every later getView call.
	 */
	View view1, view2, view3, view4;
	ViewHolder1 viewHolder1;
	ViewHolder2 viewHolder2;
	ViewHolder3 viewHolder3;
	ViewHolder4 viewHolder4;

	// 每个convert view都会调用此方法，获得当前所需要的view样式
	@Override
	public int getItemViewType(int position) {

		// Positions 0 to 3 keep their own value as the type; every position from 4 on maps to
		// TYPE_5. Example: position 2 yields type 2 (recommendations), position 9 yields type 4 (a
		// comment).
		switch (position){
			case TYPE_1:
				break;
			case TYPE_2:
				break;
			case TYPE_3:
				break;
			case TYPE_4:
				break;
			default:
				position = TYPE_5;
				break;
		}
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE;
	}

	@Override
	public int getCount() {
		// The count includes the header rows: positions 0 to 3 also index videoComment_list, so
		// its first four entries occupy the header slots and their contents are not displayed.
		return videoComment_list.size();
	}

	@Override
	public Object getItem(int position) {
		return videoComment_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);

		// Read for header positions too, but only the TYPE_5 branch below uses it.
		VideoComment videoComment = videoComment_list.get(position);

		ViewHolder5 viewHolder5 = null;
		if (convertView == null) {
			switch (type) {

			case TYPE_1:
				// first item
				convertView = initTypeOne();

				break;
			case TYPE_2:
				// second item
				convertView = initTypeTwo();

				break;

			case TYPE_3:
				// third item
				convertView = initTypeThree();

				break;
			case TYPE_4:
				// fourth item
				convertView = initTypeFour();

				break;
			case TYPE_5:
				// comment items
				convertView = inflater
						.inflate(R.layout.video_item5, null);

				viewHolder5 = new ViewHolder5();
				viewHolder5.videoUserPhoto = (ImageView) convertView
						.findViewById(R.id.videoUserPhoto);
				viewHolder5.videoUserName = (TextView) convertView
						.findViewById(R.id.videoUserName);
				viewHolder5.videoUserComment = (TextView) convertView
						.findViewById(R.id.videoUserComment);
				viewHolder5.videoUserCommentTime = (TextView) convertView
						.findViewById(R.id.videoUserCommentTime);
				convertView.setTag(viewHolder5);
				break;
			default:
				break;
			}

		} else {
			// For header types the recycled view is ignored and the shared instance is returned
			// again, which also reruns that row's refresh code (button state, gallery rebuild,
			// texts).
			switch (type) {
			case TYPE_1:
				convertView = initTypeOne();
				break;
			case TYPE_2:
				convertView = initTypeTwo();
				break;
			case TYPE_3:
				convertView = initTypeThree();
				break;
			case TYPE_4:
				convertView = initTypeFour();
				break;
			case TYPE_5:
				// The tag was set when this comment row was inflated; because recycling is per
				// view type, a convertView here always comes from a TYPE_5 row.
				viewHolder5 = (ViewHolder5) convertView.getTag();
				break;
			}
		}
		switch (type) {

		case TYPE_5:

			viewHolder5.videoUserName.setText(videoComment.getPlusername());
			viewHolder5.videoUserComment.setText(videoComment.getSaytext());
			// Shows the elapsed time since the comment, e.g. a comment posted 2 days 3 hours ago
			// gives "2天前". If the stored time does not parse, the exception is caught and the row
			// keeps whatever text the recycled view had.
			try {
				SimpleDateFormat df = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");// 设置日期格式
				String currentTime = df.format(new Date());// new
															// Date()为获取当前系统时间
				Log.i(TAG, "currentTime:" + currentTime);
				String oldTime = videoComment.getPltime();
				Log.i(TAG, "oldTime:" + oldTime);
				String differenceTime = getTimeDiff(oldTime, currentTime);
				Log.i(TAG, "differenceTime:" + differenceTime);

				viewHolder5.videoUserCommentTime.setText(differenceTime);
			} catch (Exception e) {
				e.printStackTrace();
			}

			String imgname = videoComment.getUserpic();

			String fileurl = null;

			if (imgname.equals("null") || imgname.equals("")) {
				viewHolder5.videoUserPhoto
						.setImageResource(R.drawable.user_defult_head_photo);
				
			}else{

				if (imgname != null) {

					if (imgname.contains("http://")) {

						fileurl = imgname;
						imgname = imgname.replace("http://", "/");
						Log.i(TAG, "news.getTitlepic()replace:" + imgname);
					} else {

						fileurl = ServiceInterface.getServer() + imgname;

					}
				}

				// Every ".jpg" in the name becomes ".xml", so the cache name differs from the
				// remote one; the existence check, the decode path and the download must all use
				// this converted name.
				imgname = imgname.replace(".jpg", ".xml");

				String filepath = ioFileTools.GetSDCard() + "/vfilm/Img"
						+ imgname;

				if (ioFileTools.IsFileExists("vfilm/Img/" + imgname)) {

					BitmapFactory.Options opts = new BitmapFactory.Options();
					// The first pass reads only the dimensions; the second decodes with a sample
					// size equal to the larger of width/512 and height/512. Example: 1600x1200
					// gives 3 and 2, so 3 is requested; images under 512 on both sides give 0,
					// which BitmapFactory treats as 1.
					opts.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(filepath, opts);

					// 计算缩放比例，读入一个 512x512的 缩略图
					int width = opts.outWidth;
					int height = opts.outHeight;
					int xScale = width / 512;
					int yScale = height / 512;
					opts.inSampleSize = xScale > yScale ? xScale : yScale;
					// 正式读入Bitmap数据
					opts.inJustDecodeBounds = false;
					Bitmap b = BitmapFactory.decodeFile(filepath, opts);
					viewHolder5.videoUserPhoto.setImageBitmap(b);

				} else {
					// The default head shows until the download finishes; the task writes the file
					// into the cache, so the next bind finds it locally.
					viewHolder5.videoUserPhoto
							.setImageResource(R.drawable.user_defult_head_photo);
					DownLoadImg dLoadImg = new DownLoadImg(
							viewHolder5.videoUserPhoto, imgname);
					dLoadImg.execute(fileurl);
				}

			}
			// The picture this row now wants; a download for another one is not shown here.
			viewHolder5.videoUserPhoto.setTag(imgname);
			break;
		case TYPE_1:

			break;
		case TYPE_2:

			break;
		case TYPE_3:

			break;
		case TYPE_4:

			break;
		}

		return convertView;
	}

	private View initTypeOne() {

		// Built only on first use, so the three click handlers are attached once; initACstate
		// below runs on every call so the attention and cache icons follow the activity's current
		// state whenever the row is drawn.
		if (view1 == null || viewHolder1 == null) {

			view1 = inflater.inflate(R.layout.video_item1, null);
			viewHolder1 = new ViewHolder1();
			viewHolder1.rl_attention = (RelativeLayout) view1
					.findViewById(R.id.rl_attention);
			viewHolder1.rl_share = (RelativeLayout) view1
					.findViewById(R.id.rl_share);
			viewHolder1.rl_cache = (RelativeLayout) view1
					.findViewById(R.id.rl_cache);

			viewHolder1.iv_attention = (ImageView) view1
					.findViewById(R.id.iv_attention);
			viewHolder1.iv_share = (ImageView) view1
					.findViewById(R.id.iv_share);
			viewHolder1.iv_cache = (ImageView) view1
					.findViewById(R.id.iv_cache);

			viewHolder1.tv_attention = (TextView) view1
					.findViewById(R.id.tv_attention);
			viewHolder1.tv_share = (TextView) view1
					.findViewById(R.id.tv_share);
			viewHolder1.tv_cache = (TextView) view1.findViewById(R.id.tv_cache);

			activity.setItem1Onclick(viewHolder1.rl_attention,
					viewHolder1.iv_attention, viewHolder1.tv_attention);
			activity.setItem1Onclick(viewHolder1.rl_share,
					viewHolder1.iv_share, viewHolder1.tv_share);
			activity.setItem1Onclick(viewHolder1.rl_cache,
					viewHolder1.iv_cache, viewHolder1.tv_cache);
		}
        activity.initACstate(viewHolder1.iv_attention,viewHolder1.tv_attention,viewHolder1.iv_cache,viewHolder1.tv_cache);
		return view1;
	}

	private View initTypeTwo() {
		if (view2 == null || viewHolder2 == null) {
			view2 = inflater.inflate(R.layout.video_item2, null);
			viewHolder2 = new ViewHolder2();
			viewHolder2.tvVideoTitle = (TextView) view2
					.findViewById(R.id.tvVideoTitle);
			viewHolder2.tvVideoIntroduce = (TextView) view2
					.findViewById(R.id.tvVideoIntroduce);
		}
		// Both texts are refreshed from the latest title and sb on each call, though both views
		// are set hidden.
		viewHolder2.tvVideoTitle.setVisibility(View.GONE);
		viewHolder2.tvVideoTitle.setText(title);
		viewHolder2.tvVideoIntroduce.setVisibility(View.GONE);
		viewHolder2.tvVideoIntroduce.setText(sb);
		return view2;
	}

	private View initTypeThree() {
		if (view3 == null || viewHolder3 == null) {
			view3 = inflater.inflate(R.layout.video_item3, null);
			viewHolder3 = new ViewHolder3();
			viewHolder3.mGallery = (LinearLayout) view3
					.findViewById(R.id.mGallery);
		}
		// The strip is cleared and rebuilt with one child per hot_list entry each time the row is
		// drawn, so children never pile up across redraws; each child gets the activity's click
		// handler for its index i.
		viewHolder3.mGallery.removeAllViews();
		Log.i("lvitem", "adapter-view3:hot_list.size:" + hot_list.size());
		for (int i = 0; i < hot_list.size(); i++) {

			Log.i("lvitem", "adapter-view3_for-i:" + i);
			// Inflating with attachToRoot false takes layout parameters from mGallery without
			// attaching; addView below attaches the child.
			View view = inflater.inflate(R.layout.video_item3_vpitem,
					viewHolder3.mGallery, false);

			ImageView img = (ImageView) view.findViewById(R.id.video_gImg);
			TextView txt = (TextView) view.findViewById(R.id.video_gTitle);

			String imgname = hot_list.get(i).getTitlepic();
			String fileurl = null;

			if (imgname.equals("null") || imgname.equals("")) {
				img.setImageResource(R.drawable.defult_list_img);
			} else {

				if (imgname != null) {

					if (imgname.contains("http://")) {

						 fileurl = imgname;
						 imgname = imgname.replace("http://", "/");
						Log.i(TAG, "news.getTitlepic()replace:" + imgname);

					} else {

						fileurl = ServiceInterface.getServer() + imgname;

					}
				}

				imgname = imgname.replace(".jpg", ".xml");

								String filepath = ioFileTools.GetSDCard() + "/vfilm/Img"
										+ imgname;

				Log.i(TAG, "fileurl: " + fileurl);
				Log.i(TAG, "filepath : " + filepath);
				if (ioFileTools.IsFileExists("vfilm/Img/" + imgname)) {
					 BitmapFactory.Options opts = new BitmapFactory.Options();
					 opts.inJustDecodeBounds = true;
					 BitmapFactory.decodeFile(filepath, opts);
					
					 // 读入尺寸后按固定比例缩小
					 int width = opts.outWidth;
					 int height = opts.outHeight;
					 int xScale = width / 512;
					 int yScale = height / 512;
					 // Unlike comment photos, recommendation images are always decoded with sample
					 // size 2, roughly half width and half height, whatever their bounds.
					 opts.inSampleSize=2;
					 // 正式读入Bitmap数据
					 opts.inJustDecodeBounds = false;
					 Bitmap b = BitmapFactory.decodeFile(filepath, opts);
					 img.setImageBitmap(b);
					
				} else {
					// 没找到就下载
					Log.i(TAG, "下载图片locationimgName:" + imgname);
					Log.i(TAG, "下载图片fileurl:" + fileurl);
					// The tag is set just after execute, which still precedes the result because
					// onPostExecute runs on the UI thread only after this binding code returns.
					DownLoadImg dLoadImg = new DownLoadImg(img, imgname);
					dLoadImg.execute(fileurl);
				}
				
			}
			img.setTag(imgname); // the picture this view wants, checked when a download returns

			txt.setText(hot_list.get(i).getTitle());

			// 给当前的view赋事件
			activity.setItem3Onclick(view, i);

			viewHolder3.mGallery.addView(view);
		}

		return view3;
	}

	private View initTypeFour() {
		if (view4 == null || viewHolder4 == null) {
			view4 = inflater.inflate(R.layout.video_item4, null);
			viewHolder4 = new ViewHolder4();
			viewHolder4.rlComment = (RelativeLayout) view4
					.findViewById(R.id.rlComment);
			// The handler is attached once when the comment entry row is first built; this row has
			// no per-draw refresh.
			activity.setItem4Onclick(viewHolder4.rlComment, null);
		}

		return view4;
	}

	// 计算时间
	public String getTimeDiff(String oldTime, String pEndTime)
			throws Exception {

		// Both strings must match "yyyy-MM-dd HH:mm:ss"; a parse failure is thrown to the caller.
		String endTime = pEndTime;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Long beginL = format.parse(oldTime).getTime();
		Log.i(TAG, "beginL:" + beginL);
		Long endL = format.parse(endTime).getTime(); // 获取当前的时间
		Log.i(TAG, "endL:" + endL);
		// Months count as 30 days and years as 360, each by integer division of whole days, while
		// hour and min are remainders within the last day. Example: 400 days gives year 1; 45 days
		// gives month 1, "1个月前"; 3 h 20 min gives "3小时前".
		Long year = (endL - beginL) / (24 * 60 * 60 * 1000) / 30 / 12; // 算出年数
		Long month = (endL - beginL) / (24 * 60 * 60 * 1000) / 30; // 算出月数
		Long day = (endL - beginL) / (24 * 60 * 60 * 1000); // 算出天数
		Long hour = (endL - beginL) % (24 * 60 * 60 * 1000) / (60 * 60 * 1000); // 算出剩余小时数
		Long min = (endL - beginL) % (24 * 60 * 60 * 1000) % (60 * 60 * 1000)
				/ (60 * 1000); // 算出剩余分钟数

		// The first nonzero unit from years downward picks the text; a difference under one
		// minute, including zero, gives "刚刚".
		if (year == 0) {

			if (month == 0) {

				if (day == 0) {

					if (hour == 0) {
						if (min > 0) {
							return min + "分钟前";
						} else {
							return "刚刚";
						}
					}
					return hour + "小时前";
				}
				return day + "天前";
			}
			return month + "个月前";
		}
		return year + "年前";

	}

	private class ViewHolder1 {
		RelativeLayout rl_attention;
		RelativeLayout rl_share;
		RelativeLayout rl_cache;
		ImageView iv_attention;
		ImageView iv_share;
		ImageView iv_cache;
		TextView tv_attention;
		TextView tv_share;
		TextView tv_cache;
	}

	private class ViewHolder2 {
		TextView tvVideoTitle;
		TextView tvVideoIntroduce;
	}

	private class ViewHolder3 {
		LinearLayout mGallery;

	}

	private class ViewHolder4 {
		RelativeLayout rlComment;

	}

	private class ViewHolder5 {
		ImageView videoUserPhoto;
		TextView videoUserName;
		TextView videoUserComment;
		TextView videoUserCommentTime;
	}

	/**
	 * Keeps the target view and the converted cache name; downloading and decoding run on the
	 * background thread, and the bitmap reaches the UI thread in onPostExecute.
	 */
	class DownLoadImg extends AsyncTask<String, Integer, Bitmap> {
		ImageView imageView;
		String imgname;
		Bitmap drawable;

		DownLoadImg(ImageView imageView, String imgname) {
			this.imageView = imageView;
			this.imgname = imgname;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			DownImage downImage = new DownImage(); // 实例化处理的类
			// Down returns a path relative to the storage root, or null on failure; it is appended
			// to GetSDCard() for decoding.
			String imgpath = downImage.Down(params[0], "vfilm/Img", imgname); // 获取URL并传递参数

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
			if (result != null && imgname.equals(imageView.getTag())) {
				// The field and result hold the same bitmap. Nothing is set when decoding fails
				// and returns null, or when the view now wants another picture.
				imageView.setImageBitmap(drawable);
			}
		}

	}

	/**
	 * 下载图片到本地
	 */

	class DownImage {
		public String Down(String fileurl, String path, String filename) {

			String imgpath = path + "/" + filename;

			// Canonical paths are compared, so a name whose ".." segments resolve outside the
			// cache folder, such as "../x.xml", makes Down return null before any connection is
			// opened.
			if (!isInsideFolder(path, imgpath)) {
				return null;
			}

			InputStream inputStream = null;
			OutputStream outputStream = null;
			HttpURLConnection httpURLConnection = null;
			File file = null;
			// An existing file counts as already cached, and its path is returned without a
			// download.
			if (!ioFileTools.IsFileExists(imgpath)) {
				try {

					URL url = new URL(fileurl);

					httpURLConnection = (HttpURLConnection) url
							.openConnection();

					inputStream = httpURLConnection.getInputStream();

					ioFileTools.DoMakeDir(path);
					file = ioFileTools.DoCreateFile(imgpath);
					outputStream = new FileOutputStream(file);
					int filelength = httpURLConnection.getContentLength();

					// 长度未知或过小时用默认缓冲区，避免零长度缓冲区
					byte[] buffer = new byte[filelength >= 50 ? filelength / 50 : 1024];
					int length = 0;
					while ((length = inputStream.read(buffer)) != -1) {
						outputStream.write(buffer, 0, length);
						outputStream.flush();
						// Each chunk is flushed and followed by a 10 ms pause; an interrupt during
						// the pause ends the download through the InterruptedException branch.
						Thread.sleep(10);
					}

					return imgpath;

				} catch (MalformedURLException e) {
					imgpath = null;
				} catch (IOException e) {
					e.printStackTrace();
					imgpath = null;
				} catch (InterruptedException e) {
					e.printStackTrace();
					imgpath = null;
				} finally {
					// A partly written file would later pass as cached.
					ioFileTools.DoEndDownload(inputStream, outputStream, httpURLConnection, imgpath == null ? file : null);
				}

			}
			return imgpath;

		}

		/**
		 * Requires the target to lie strictly below the folder, since a separator must follow the
		 * base path; any IOException while resolving counts as outside.
		 */
		private boolean isInsideFolder(String folder, String relative) {
			try {
				String base = new File(ioFileTools.GetSDCard() + "/" + folder)
						.getCanonicalPath();
				String target = new File(ioFileTools.GetSDCard() + "/" + relative)
						.getCanonicalPath();
				return target.startsWith(base + File.separator);
			} catch (IOException e) {
				return false;
			}
		}
	}
}
