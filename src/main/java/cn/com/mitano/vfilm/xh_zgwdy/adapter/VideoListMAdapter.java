/*
 * Feeds a ListView on the video detail screen in which rows 0 to 3 are fixed sections and later
 * rows show comments. getView chooses the row kind from the position alone. Rows 0 to 3 come from
 * initTypeOne to initTypeFour, which build each view once, keep it in a field and refresh it on
 * each call; comment rows reuse recycled views through a ViewHolder5 tag. The owning VideoDetailM
 * supplies click handling and button states, and the three on...DataChange methods swap in new
 * data and redraw. Pictures come from a file cache on external storage, or are fetched by a
 * DownLoadImg task that fills the cache through DownImage.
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
import cn.com.mitano.vfilm.xh_zgwdy.client.VideoDetailM;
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

/**
 * The row count is the size of the comment list, and the position indexes that list directly.
 * Entries 0 to 3 therefore sit under the four section rows, and only entries from index 4 on are
 * drawn as comments. A list of three entries shows just three section rows.
 */
@SuppressLint("SimpleDateFormat")
public class VideoListMAdapter extends BaseAdapter {

	private final String TAG = "video_detail";
	/**
	 * getViewTypeCount reports 5, so each TYPE_ value must stay within 0 to 4, the range the list
	 * uses to recycle views by type.
	 */
	private final int VIEW_TYPE = 5;
	private final int TYPE_1 = 0;
	private final int TYPE_2 = 1;
	private final int TYPE_3 = 2;
	private final int TYPE_4 = 3;
	private final int TYPE_5 = 4;
	private int						currentItem_index;
	private LayoutInflater 			inflater;
	private ArrayList<VideoComment> videoComment_list;
	private ArrayList<NewsMain> 	hot_list;
	/**
	 * Receives click registration and button state calls from rows 0, 2 and 3.
	 */
	private VideoDetailM			activity;
	private StringBuilder 			sb;
	private String 					title;
	/**
	 * The holders and views of the four section rows are single shared instances. Each section is
	 * inflated once per adapter, and the same View object is returned every time its row is drawn.
	 */
	ViewHolder1 			viewHolder1;
	ViewHolder2 			viewHolder2;
	ViewHolder3 			viewHolder3;
	ViewHolder4 			viewHolder4;
	private IoFileTools ioFileTools;
	private Context	context;
	
	View view1;
	View view2;
	View view3;
	View view4;
	/**
	 * Keeps the caller's lists and StringBuilder by reference, so the caller's later changes to
	 * them appear once notifyDataSetChanged runs.
	 */
	public VideoListMAdapter(Context context, VideoDetailM activity, ArrayList<VideoComment> videoComment_list, ArrayList<NewsMain> hot_list,String title,StringBuilder sb) {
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
	 * 用于监听videoComment_list的变化
	 * 
	 * @param new_videoComment_list
	 */
	public void onCommentDataChange(ArrayList<VideoComment> new_videoComment_list) {
		// A null list becomes an empty one, so getCount returns 0 instead of failing.
		this.videoComment_list = new_videoComment_list == null ? new ArrayList<VideoComment>() : new_videoComment_list;
		this.notifyDataSetChanged();
		Log.i("lvitem", "adapter-Comment.change:" + this.videoComment_list);
	}

	/**
	 * 用于监听hot_list的变化
	 * 
	 * @param new_hot_list
	 */
	public void onRecommendDataChange(ArrayList<NewsMain> new_hot_list) {
		// Row 2 is rebuilt from this list the next time it is drawn.
		this.hot_list = new_hot_list;
		this.notifyDataSetChanged();
		Log.i("lvitem", "adapter-hot_list.change:" + this.hot_list);
	}

	/**
	 * 用于监听sb和title的变化
	 * 
	 * @param new_sb
	 * @param new_title
	 */
	public void onIntroDataChange(StringBuilder new_sb,String new_title) {
		// A null intro becomes an empty builder, so row 1 shows empty text.
		this.sb = new_sb==null?new StringBuilder():new_sb;
		this.title = new_title;
		this.notifyDataSetChanged();
		Log.i("lvitem", "adapter-sb.change:" + this.sb);
		Log.i("lvitem", "adapter-title.change:" + this.title);
	}
	@Override
	public int getItemViewType(int position) {
		// The kind depends on the position alone, e.g. position 7 gives TYPE_5, a comment row.
		int ret = TYPE_5;
		switch (position) {
		case 0:
			ret = TYPE_1;
			break;

		case 1:
			ret = TYPE_2;
			break;

		case 2:
			ret = TYPE_3;
			break;

		case 3:
			ret = TYPE_4;
			break;

		default:
			ret = TYPE_5;
			break;
		}

		return ret;
	}

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE;
	}

	@Override
	public int getCount() {
		return this.videoComment_list.size();
	}

	@Override
	public Object getItem(int position) {
		return this.videoComment_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		int type = this.getItemViewType(position);
		// The list entry is fetched for every row, including the section rows, which do not use
		// it.
		VideoComment videoComment = this.videoComment_list.get(position);

		ViewHolder5 viewHolder5 = null;

		// For the section types the recycled convertView is ignored in both branches, and the
		// cached section view is returned instead.
		if (convertView == null) {
			switch (type) {
			case TYPE_1:
				convertView = this.initTypeOne();
				break;

			case TYPE_2:
				convertView = this.initTypeTwo();
				break;

			case TYPE_3:
				convertView = this.initTypeThree();
				break;

			case TYPE_4:
				convertView = this.initTypeFour();
				break;

			// Comment rows build their holder once and keep it in the view's tag for reuse.
			case TYPE_5:
				convertView = inflater.inflate(R.layout.video_item5, null);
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
			switch (type) {
			case TYPE_1:
				convertView = this.initTypeOne();
				break;

			case TYPE_2:
				convertView = this.initTypeTwo();
				break;

			case TYPE_3:
				convertView = this.initTypeThree();
				break;

			case TYPE_4:
				convertView = this.initTypeFour();
				break;

			case TYPE_5:
				viewHolder5 = (ViewHolder5) convertView.getTag();
				break;
			default:
				break;
			}
		}

		switch (type) {
		case TYPE_5:
			viewHolder5.videoUserName.setText(videoComment.getPlusername());
			viewHolder5.videoUserComment.setText(videoComment.getSaytext());

			// A parse failure in getTimeDiff is caught here and leaves the time text unchanged,
			// which on a recycled row is the previous comment's time.
			try {
				// Uses the same pattern that getTimeDiff parses, so both times compare on one
				// scale.
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String currentTime = df.format(new Date());
				Log.i(TAG, "currentTime:" + currentTime);

				String oldTime = videoComment.getPltime();
				Log.i(TAG, "oldTime:" + oldTime);

				String differenceTime = getTimeDiff(oldTime, currentTime);
				Log.i(TAG, "differenceTime:" + differenceTime);
				viewHolder5.videoUserCommentTime.setText(differenceTime);

			} catch (Exception e) {
				e.printStackTrace();
			}
			/**
			 * 获取图片并加载到imageview中
			 */
			String imgname = null;

		    	imgname = this.videoComment_list.get(position).getUserpic();//获取图片名称
		     	
		     	String fileurl = null;
			// Both "null" and "" mean there is no picture, and the default head is shown.
			if (imgname.equals("null")||imgname.equals("")) {
		    		// Tagging the row with the empty name below also stops an earlier download
		    		// started for this recycled row from replacing the default head.
		    		viewHolder5.videoUserPhoto.setImageResource(R.drawable.user_defult_head_photo);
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
		    		// The cached copy is stored under a .xml name, so a .jpg picture is looked up
		    		// as .xml. Names without .jpg keep their own extension.
		    		imgname = imgname.replace(".jpg", ".xml");
     		    	String filepath = ioFileTools.GetSDCard() + "/vfilm/Img" + imgname;
		    		// The decode path joins the external storage root with the cache folder, while
		    		// this existence check passes the relative form.
		    		if (ioFileTools.IsFileExists("vfilm/Img/" + imgname)) {
			    		BitmapFactory.Options opts = new BitmapFactory.Options();
			    		// BitmapFactory.Options.inJustDecodeBounds,
			    		// true的时候不加载图片到内存中，仅读出图片的宽高度等。
			    		// BitmapFactory.Options.inSampleSize，图片缩放尺寸，在android
			    		// 中处理图片的缩放不是真的对图片进行了缩放，在设置了opts.inSampleSize的值之后在加载图片的时候会按照这个缩放率进行缩放，这样加载的效率高，能够减少内存的占用。
			    		opts.inJustDecodeBounds = true;
			    		Bitmap b = BitmapFactory.decodeFile(filepath, opts);
			    		int width = opts.outWidth;
			    		int height = opts.outHeight;

			    		int xScale = width / 512;
			    		int yScale = height / 512;
						// The sample size is the larger of the two ratios to 512, e.g. 1600 x 1200
						// gives max(3, 2) = 3. Pictures under 512 on both sides give 0, which
						// BitmapFactory decodes at full size.
						if (xScale > yScale) {
							yScale = xScale;
						}
			    		opts.inSampleSize = yScale;
			    		opts.inJustDecodeBounds = false;

			    		b = BitmapFactory.decodeFile(filepath, opts);

						viewHolder5.videoUserPhoto.setImageBitmap(b);
					} else {
						// The default head shows until the download finishes.
						viewHolder5.videoUserPhoto.setImageResource(R.drawable.user_defult_head_photo);
						// The tag is set below, after the task starts. onPostExecute runs on the
						// main thread only after this getView returns, so its check sees the new
						// tag.
						DownLoadImg dLoadImg = new DownLoadImg(viewHolder5.videoUserPhoto, imgname);
						dLoadImg.execute(fileurl);
		    		}

				}
			// The picture this row now wants; a download for another one is not shown here.
			viewHolder5.videoUserPhoto.setTag(imgname);

			break;

		default:
			break;
		}

		return convertView;
	}

	// view1
	private class ViewHolder1 {
		ImageView iv_attention;
		ImageView iv_share;
		ImageView iv_cache;

		TextView tv_attention;
		TextView tv_share;
		TextView tv_cache;

		RelativeLayout rl_attention;
		RelativeLayout rl_share;
		RelativeLayout rl_cache;

	}

	/**
	 * Builds the action row and registers its three buttons with the activity only on the first
	 * call, so clicks are registered once. Every later call only asks the activity to refresh the
	 * attention and cache states.
	 */
	private View initTypeOne() {
		// 判断view1中控件是否为空
		// 如果空的 第一次进去必然为空

		if ((view1 == null) || (viewHolder1 == null)) {

			view1 = inflater.inflate(R.layout.video_item1, null);
			viewHolder1 = new ViewHolder1();
			viewHolder1.rl_attention = (RelativeLayout) view1.findViewById(R.id.rl_attention);
			viewHolder1.rl_share = (RelativeLayout) view1.findViewById(R.id.rl_share);
			viewHolder1.rl_cache = (RelativeLayout) view1.findViewById(R.id.rl_cache);

			viewHolder1.iv_attention = (ImageView) view1.findViewById(R.id.iv_attention);
			viewHolder1.iv_share = (ImageView) view1.findViewById(R.id.iv_share);
			viewHolder1.iv_cache = (ImageView) view1.findViewById(R.id.iv_cache);

			viewHolder1.tv_attention = (TextView) view1.findViewById(R.id.tv_attention);
			viewHolder1.tv_share = (TextView) view1.findViewById(R.id.tv_share);
			viewHolder1.tv_cache = (TextView) view1.findViewById(R.id.tv_cache);

			/**
			 * 注册点击事件
			 */

			this.activity.setItem1Onclick(viewHolder1.rl_attention, viewHolder1.iv_attention, viewHolder1.tv_attention);
			this.activity.setItem1Onclick(viewHolder1.rl_share, viewHolder1.iv_share, viewHolder1.tv_share);
			this.activity.setItem1Onclick(viewHolder1.rl_cache, viewHolder1.iv_cache, viewHolder1.tv_cache);

		}
		// 初始化点击后的响应
		this.activity.initACstate(viewHolder1.iv_attention, viewHolder1.tv_attention, viewHolder1.iv_cache, viewHolder1.tv_cache);
		return view1;
	}

	// view2
	private class ViewHolder2 {
		TextView tvVideoTitle;
		TextView tvVideoIntroduce;
	}

	/**
	 * Both texts start hidden when created, and this adapter does not make them visible. Each call
	 * writes the current title and intro, so a data change shows on the next draw.
	 */
	private View initTypeTwo() {
		if ((view2 == null) || (viewHolder2 == null)) {
			view2 = inflater.inflate(R.layout.video_item2, null);
			viewHolder2 = new ViewHolder2();

			viewHolder2.tvVideoTitle = (TextView) view2.findViewById(R.id.tvVideoTitle);
			viewHolder2.tvVideoIntroduce = (TextView) view2.findViewById(R.id.tvVideoIntroduce);
			viewHolder2.tvVideoIntroduce.setVisibility(View.GONE);
			viewHolder2.tvVideoTitle.setVisibility(View.GONE);
		}
		viewHolder2.tvVideoTitle.setText(title);
		viewHolder2.tvVideoIntroduce.setText(sb);
		return view2;
	}

	// view3
	private class ViewHolder3 {
		LinearLayout mGallery;
	}

	private View initTypeThree() {
		if ((view3 == null) || (viewHolder3 == null)) {
			view3 = inflater.inflate(R.layout.video_item3, null);
			viewHolder3 = new ViewHolder3();

			viewHolder3.mGallery = (LinearLayout) view3.findViewById(R.id.mGallery);

		}
		// The gallery is cleared and rebuilt from hot_list on every draw of row 2, so its children
		// match the current list.
		viewHolder3.mGallery.removeAllViews();

		// 往view3中注入值
		Log.i("lvitem", "adapter-view3:hot_list.size:" + this.hot_list.size());
		for (int i = 0; i < this.hot_list.size(); i++) {
			Log.i("lvitem", "adapter-view3_for-i:" + i);
			// Inflating with the gallery as parent without attaching gives the item the gallery's
			// layout parameters. The item is added explicitly at the end of the loop.
			View view = 	inflater.inflate(R.layout.video_item3_vpitem, viewHolder3.mGallery,false);
		
			ImageView img = (ImageView) view.findViewById(R.id.video_gImg);
			TextView txt = (TextView) view.findViewById(R.id.video_gTitle);//获取title
			// 获取图片并加载到imageview中
	    	String imgname = hot_list.get(i).getTitlepic();
	     	String fileurl = null;
			// The gallery uses the same picture naming rules as the comment photos, with the
			// default list image for "null" or "".
			if (imgname.equals("null")||imgname.equals("")) {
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
	    		String filepath = ioFileTools.GetSDCard() + "/vfilm/Img" + imgname;
	    		Log.i(TAG, "fileurl: " + fileurl);
	    		Log.i(TAG, "filepath : " + filepath);
	    		if (ioFileTools.IsFileExists("vfilm/Img/" + imgname)) {
		    		BitmapFactory.Options opts = new BitmapFactory.Options();
		    		// BitmapFactory.Options.inJustDecodeBounds,
		    		// true的时候不加载图片到内存中，仅读出图片的宽高度等。
		    		// BitmapFactory.Options.inSampleSize，图片缩放尺寸，在android
		    		// 中处理图片的缩放不是真的对图片进行了缩放，在设置了opts.inSampleSize的值之后在加载图片的时候会按照这个缩放率进行缩放，这样加载的效率高，能够减少内存的占用。
		    		opts.inJustDecodeBounds = true;
		    		Bitmap b = BitmapFactory.decodeFile(filepath, opts);
		    		int width = opts.outWidth;
		    		int height = opts.outHeight;

		    		int xScale = width / 512;
		    		int yScale = height / 512;
		    		// Cached gallery pictures are decoded at a fixed sample size of 2, half of
		    		// each side.
		    		opts.inSampleSize = 2;
		    		opts.inJustDecodeBounds = false;

		    		b = BitmapFactory.decodeFile(filepath, opts);
					img.setImageBitmap(b);
	    		} else {
	    			Log.i(TAG, "下载图片locationimgName:" + imgname);
	    			Log.i(TAG, "下载图片fileurl:" + fileurl);
	    			// No placeholder is set before this download, so the item shows what the
	    			// inflated layout holds until then.
	    			DownLoadImg dLoadImg = new DownLoadImg(img, imgname);
	    			dLoadImg.execute(fileurl);
	    		}
			}
			img.setTag(imgname); // the picture this view wants, checked when a download returns
			txt.setText(hot_list.get(i).getTitle());
			/**
			 * 注册点击事件
			 */
			this.activity.setItem3Onclick(view, i);
			viewHolder3.mGallery.addView(view);// 添加到mGallery中
		}
		return view3;
	}

	// view4
	private class ViewHolder4 {
		RelativeLayout rlComment;
	}

	private View initTypeFour() {
		if ((view4 == null) || (viewHolder4 == null)) {
			view4 = inflater.inflate(R.layout.video_item4, null);
			viewHolder4 = new ViewHolder4();

			viewHolder4.rlComment = (RelativeLayout) view4.findViewById(R.id.rlComment);

			// The comment entry area is registered with the activity only when the row is created,
			// with null as the second argument.
			this.activity.setItem4Onclick(viewHolder4.rlComment, null);

		}
		return view4;
	}

	// view5

	private class ViewHolder5 {
		ImageView videoUserPhoto;
		TextView  videoUserName;
		TextView  videoUserComment;
		TextView  videoUserCommentTime;
	}

	/**
	 * 
	 * @param oldTime
	 *            较小的时间
	 * @param pEndTime
	 *            较大的时间
	 * @return
	 * @throws Exception
	 */
	public String getTimeDiff(String oldTime, String pEndTime)throws Exception {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Long beginL = format.parse(oldTime).getTime();
		Log.i(TAG, "beginL:" + beginL);
		Long endL = format.parse(pEndTime).getTime();
		Log.i(TAG, "endL:" + endL);
		Long year = (endL - beginL) / (24 * 60 * 60 * 1000) / 30 / 12;
		Long month = (endL - beginL) / (24 * 60 * 60 * 1000) / 30;
		Long day = (endL - beginL) / (24 * 60 * 60 * 1000) ;
		Long hour = (endL - beginL) % (24 * 60 * 60 * 1000) / (60 * 60 * 1000);
		Long min = ((endL - beginL) % (24 * 60 * 60 * 1000)) % (60 * 60 * 1000) / (60 * 1000);

		return year == 0 ? 
				(month == 0 ? (day == 0 ? (hour == 0 ? (min > 0 ? min + "分钟前": "刚刚") : (hour + "小时前")) : day + "天前"): (month + "个月前")): year + "年前";
	}

	// DownImg
	class DownImage {
		/**
		 * Returns the relative path folder/name when the file already exists or has been fully
		 * downloaded. It returns null when the name escapes the folder or any step fails. An
		 * existing file is returned without any network call.
		 */
		public String Down(String fileurl, String path, String filename) {
			boolean issuccess = true;
			String imgpath = null;
			URL url;
			imgpath = path + "/" + filename;
			// A name outside the folder is refused before any network or file work.
			if (!isInsideFolder(path, filename)) {
				return null;
			}
			InputStream inputStream = null;
			OutputStream outputStream = null;
			HttpURLConnection httpURLConnection = null;
			File file1 = null;
			if (!ioFileTools.IsFileExists(imgpath)) {
				try {
					url = new URL(fileurl);// 根据路径创建URL对象
					httpURLConnection = (HttpURLConnection) url.openConnection();
					inputStream = httpURLConnection.getInputStream();

					ioFileTools.DoMakeDir(path);
					file1 = ioFileTools.DoCreateFile(imgpath);
					outputStream = new FileOutputStream((file1));

					int incrementalRead = 0;
					int filelength = httpURLConnection.getContentLength();
					// Reads in chunks of one fiftieth of the reported length, e.g. 2,000 bytes for
					// a 100,000-byte image. An unknown length (-1) or one under 50 uses 1024 bytes.
					byte[] flush = new byte[filelength >= 50 ? filelength / 50 : 1024];

					while ((incrementalRead = inputStream.read(flush)) != -1) {
						outputStream.write(flush, 0, incrementalRead);
						outputStream.flush();
						// Each chunk is flushed and followed by a 10 ms pause. When a length of 50
						// bytes or more is reported, that means at least 50 reads and so at least
						// 500 ms per file.
						Thread.sleep(10);
					}

				} catch (MalformedURLException e) {
					// MalformedURLException is caught before its parent IOException, so a bad URL
					// fails without a stack trace.
					issuccess = false;
				} catch (IOException e) {
					issuccess = false;
					e.printStackTrace();
				} catch (InterruptedException e) {

					e.printStackTrace();
					issuccess = false;
				} finally {
					// A partly written file would later pass as cached.
					ioFileTools.DoEndDownload(inputStream, outputStream, httpURLConnection, !issuccess ? file1 : null);
				}
			}
			if (issuccess)
				return imgpath;
			else
				return null;
		}

		/**
		 * Resolves both paths canonically, which collapses .. segments, and accepts only a target
		 * strictly inside the folder. A name such as ../x, or one that resolves to the folder
		 * itself, is refused. An I/O error while resolving also counts as outside.
		 */
		private boolean isInsideFolder(String folder, String filename) {
			try {
				String base = new File(folder).getCanonicalPath();
				String target = new File(folder, filename).getCanonicalPath();
				return target.startsWith(base + File.separator);
			} catch (IOException e) {
				return false;
			}
		}
	}

	// DownLoadImg
	class DownLoadImg extends AsyncTask<String, Integer, Bitmap> {
		ImageView imageView;
		Bitmap drawable;
		/**
		 * The cache name, compared with the view's tag when the task finishes.
		 */
		String imgname;

		DownLoadImg(ImageView imageView, String imgname) {
			this.imageView = imageView;
			this.imgname = imgname;
		}

		@Override
		protected Bitmap doInBackground(String... params) {

			DownImage downImage = new DownImage();

			String imgpath = downImage.Down(params[0]/* fileurl */, "vfilm/Img",
					imgname);
			// The relative path from Down is appended to the external storage root.
			drawable = BitmapFactory
					.decodeFile(ioFileTools.GetSDCard() + imgpath);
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
			// After a failed download the image view keeps whatever it showed before, and so does
			// a row rebound to another picture meanwhile.
			if (result != null && imgname.equals(imageView.getTag())) {
				imageView.setImageBitmap(drawable);
			}
		}

	}

}
