/*
 * Feeds a video-detail ListView in which rows 0 to 3 are fixed sections and every later row is a
 * comment. Each of rows 0 to 3 comes from one cached view. Its initType method builds that view
 * once and refreshes it on every call, and click handling goes to the VideoDetail activity.
 * Comment rows use a recycled layout held through ViewHolder5. Avatar and thumbnail images come
 * from a local cache under vfilm/Img. If the file is missing, DownLoadImg fetches it in the
 * background through DownImage, which writes it into that cache. The on...DataChange methods
 * replace the backing data and trigger a redraw.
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
import cn.com.mitano.vfilm.xh_zgwdy.client.VideoDetail;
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
public class VideoListAdapter extends BaseAdapter {
	private final String TAG = "video_detail";
	/**
	 * Must equal the number of distinct values getItemViewType returns. ListView sizes its
	 * recycler from it, so TYPE_1 to TYPE_5 must stay the values 0 to 4.
	 */
	private final int VIEW_TYPE = 5;
	private final int TYPE_1 = 0;
	private final int TYPE_2 = 1;
	private final int TYPE_3 = 2;
	private final int TYPE_4 = 3;
	private final int TYPE_5 = 4;

	/**
	 * The expand state of the introduction row lives in the static mState. It is therefore shared
	 * by every adapter instance and outlives any one adapter. Only SPREAD_STATE and
	 * SHRINK_UP_STATE are toggled by the show-more click.
	 */
	private static final int SPREAD_STATE = 1; //展开状态
	private static final int SHRINK_UP_STATE = 2;// 收起状态
	private static final int SHOW_CONTENT_NONE_STATE = 0;//显示状态
	
//	控制标志位的变量
	private static int mState = SHRINK_UP_STATE;
	
	//	介绍内容的最大显示行数
	private static final int VIDEO_CONTENT_DESC_MAX_LINE = 8;
	
	private LayoutInflater inflater ;
	private Context context;
	private ArrayList<VideoComment> videoComment_list;//评论
	private ArrayList<NewsMain> hot_list;//推荐
    
	private StringBuilder sb;//简介内容
    private String title;//视频标题
    
    private VideoDetail activity;
    
    /**
     * Each adapter keeps one instance of each header row and its holder, so rows 0 to 3 always
     * render the same View object instead of a recycled one.
     */
    View view1,view2,view3,view4;
    ViewHolder1 viewHolder1;
    ViewHolder2 viewHolder2;
    ViewHolder3 viewHolder3;
    ViewHolder4 viewHolder4;
    private IoFileTools ioFileTools;
	
	/**
	 * Stores the references as given, with no null checks. getCount and getView dereference
	 * videoComment_list directly, so it must not be null.
	 */
	public VideoListAdapter(Context context,
			VideoDetail activity,
			ArrayList<VideoComment> videoComment_list,
			ArrayList<NewsMain> hot_list,
			String title,
			StringBuilder sb){
		this.activity = activity;
		this.videoComment_list = videoComment_list;
		this.hot_list = hot_list;
		this.title = title;
		this.sb = sb;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		ioFileTools = new IoFileTools();
	}
	/**
	 * A null list is replaced by an empty one so that getCount can still be called.
	 */
	public void onCommentDataChange(ArrayList<VideoComment> new_videoComment_list){
		this.videoComment_list = new_videoComment_list == null ? new ArrayList<VideoComment>() : new_videoComment_list;
		notifyDataSetChanged();
		Log.i("lvitem","adapter-Comment.change:"+videoComment_list);
	}

	/**
	 * Unlike the other two setters, this one passes null through. initTypeThree calls
	 * hot_list.size(), so a list must be supplied whenever row 2 can be drawn.
	 */
	public void onRecommendDataChange(ArrayList<NewsMain> new_hot_list){
		this.hot_list = new_hot_list;
		notifyDataSetChanged();
		Log.i("lvitem","adapter-hot_list.change:"+hot_list);
	}
	public void onIntroDataChange(StringBuilder new_sb,String new_title) {
		this.sb = new_sb == null ? new StringBuilder() : new_sb;
		this.title = new_title;
		notifyDataSetChanged();
		Log.i("lvitem","adapter-sb.change:"+sb);
		Log.i("lvitem","adapter-title.change:"+title);
	}
	/**
	 * 指定position 位置类型<br>
	 */
	public int getItemViewType(int position){
		// Positions 0 to 3 each get their own type, and every later position shares TYPE_5; for
		// example, position 7 returns 4.
		switch (position) {
			case 0:
				position = TYPE_1;
				break;
			case 1:
				position = TYPE_2;
				break;
			case 2:
				position = TYPE_3;
				break;
			case 3:
				position = TYPE_4;
				break;
		default:
			position = TYPE_5;
			break;
		}
		return position;
	}
	
    /**
     * 组件类型个数
     */
    public int getViewTypeCount(){
    	return VIEW_TYPE;
    }
    
    int count = 0;
	@Override
	public int getCount() {
        // Rows 0 to 3 are headers but still count as entries of videoComment_list, so the list
        // size alone is the full row count.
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
		
        // This is fetched for every position, header rows included, so the list must hold at least
        // position+1 entries.
        VideoComment videoComment = videoComment_list.get(position);
		
		ViewHolder5 viewHolder5 = null;
		// ListView only passes back a convertView of the same view type. For TYPE_5, a non-null
		// convertView therefore always carries the ViewHolder5 tag set below.
		if (convertView == null) {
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
				// 初始化视图holder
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
		}else{
			// For header types the recycled view is ignored, and the cached view is returned again
			// after its initType method refreshes it.
			switch (type) {
			case TYPE_1:
				convertView=initTypeOne();
				break;
			case TYPE_2:
				convertView=initTypeTwo();
				break;
			case TYPE_3:
				convertView=initTypeThree();
				break;
			case TYPE_4:
				convertView=initTypeFour();
				break;
			case TYPE_5:
				viewHolder5 = (ViewHolder5) convertView.getTag();
				break;
			default:
				break;
			}
		}
		
		switch (type) {
		case TYPE_5: {
			viewHolder5.videoUserName.setText(videoComment.getPlusername());
			viewHolder5.videoUserComment.setText(videoComment.getSaytext());

			// If the stored time does not parse, getTimeDiff throws and the time text keeps what
			// it showed before. On a recycled row, that is the previous comment's time.
			try {
				// 计算评论时间与当前时间之差
				SimpleDateFormat df = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");// 设置日期格式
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

			String imgname = videoComment.getUserpic();
			String fileurl = null;
			if (imgname != null && !(imgname.equals("null") || imgname.equals(""))) {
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

				if (ioFileTools.IsFileExists("vfilm/Img/" + imgname)) {
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inJustDecodeBounds = true;
					// 返回为空
					Bitmap b = BitmapFactory.decodeFile(filepath, opts);
					// 获取到这个图片的原始宽度和高度
					int width = opts.outWidth;
					int height = opts.outHeight;
					// inSampleSize is the larger of the two 512-pixel ratios. A 1024x600 image
					// gives xScale 2 and yScale 1, so it decodes at 512x300. Images under 512 on
					// both sides give 0, which BitmapFactory treats as 1.
					int xScale = width / 512;
					int yScale = height / 512;
					// 取一个合适的值
					int be = xScale > yScale ? xScale : yScale;
					// 设置这个值给inSampleSize
					opts.inSampleSize = be;
					// 恢复到fasle,否则又返回空
					opts.inJustDecodeBounds = false;
					b = BitmapFactory.decodeFile(filepath, opts);
					viewHolder5.videoUserPhoto.setImageBitmap(b);
				} else {
					// The default avatar shows until the download completes. The task checks the
					// view's tag before replacing it.
					viewHolder5.videoUserPhoto.setImageResource(R.drawable.user_defult_head_photo);
					DownLoadImg dLoadImg = new DownLoadImg(
							viewHolder5.videoUserPhoto, imgname);
					dLoadImg.execute(fileurl);
				}
			}else {
				viewHolder5.videoUserPhoto.setImageResource(R.drawable.user_defult_head_photo);
			}
			// 记下此行现在要显示的头像，下载返回时只设到仍要这张头像的行
			viewHolder5.videoUserPhoto.setTag(imgname);


			break;
		}
		}
		return convertView;
	}
	/**
	 * Row 0 is built and its three buttons are wired to the activity only once. initACstate runs
	 * on every call, so the attention and cache icons reflect the activity's current state on each
	 * redraw.
	 */
	private View initTypeOne() {
		if (view1 == null || viewHolder1 == null) {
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
			
			activity.setItem1Onclick(viewHolder1.rl_attention,viewHolder1.iv_attention,viewHolder1.tv_attention);
			activity.setItem1Onclick(viewHolder1.rl_share,viewHolder1.iv_share,viewHolder1.tv_share);
			activity.setItem1Onclick(viewHolder1.rl_cache,viewHolder1.iv_cache,viewHolder1.tv_cache);
		}
		activity.initACstate(viewHolder1.iv_attention, viewHolder1.tv_attention, viewHolder1.iv_cache, viewHolder1.tv_cache);
		return view1;
	}
	/**
	 * The click listener reads the adapter field viewHolder2. Title and introduction are rebound
	 * on every call, so onIntroDataChange takes effect on the next redraw.
	 */
	private View initTypeTwo() {
		if (view2 == null || viewHolder2 == null) {
			view2 = inflater.inflate(R.layout.video_item2, null);
			viewHolder2 = new ViewHolder2();
			viewHolder2.tvVideoTitle = (TextView) view2.findViewById(R.id.tvVideoTitle);
			viewHolder2.tvVideoIntroduce = (TextView) view2.findViewById(R.id.tvVideoIntroduce);
			viewHolder2.show_more = (RelativeLayout) view2.findViewById(R.id.show_more);
			viewHolder2.spread = (ImageView) view2.findViewById(R.id.spread);
			viewHolder2.shrink_up = (ImageView) view2.findViewById(R.id.shrink_up);
			
			/**
			 * 控制显示更多
			 * 点击附属活动的显示更多
			 */
			viewHolder2.show_more.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mState == SPREAD_STATE){//展开状态，当前需要收起
						
						// Collapsing restores the 8-line limit and shows the spread arrow in place
						// of shrink_up.
						viewHolder2.tvVideoIntroduce.setMaxLines(VIDEO_CONTENT_DESC_MAX_LINE);
						viewHolder2.tvVideoIntroduce.requestLayout();
						viewHolder2.shrink_up.setVisibility(View.GONE);
						viewHolder2.spread.setVisibility(View.VISIBLE);
						
						mState = SHRINK_UP_STATE;
						
					}else if (mState == SHRINK_UP_STATE) {//收起状态，需要展开
						
						// Integer.MAX_VALUE lifts the line limit, so the whole introduction shows.
						viewHolder2.tvVideoIntroduce.setMaxLines(Integer.MAX_VALUE);
						
						viewHolder2.tvVideoIntroduce.requestLayout();
						viewHolder2.spread.setVisibility(View.GONE);
						viewHolder2.shrink_up.setVisibility(View.VISIBLE);
						
						mState = SPREAD_STATE;
					}
				}
			});
		}
		
		viewHolder2.tvVideoTitle.setText(title);
		viewHolder2.tvVideoIntroduce.setText(sb);
		
		return view2;
	}
	private View initTypeThree() {
		if (view3 == null || viewHolder3 == null) {
			view3 = inflater.inflate(R.layout.video_item3, null);
			viewHolder3 = new ViewHolder3();
			viewHolder3.mGallery = (LinearLayout) view3.findViewById(R.id.mGallery);
		}
		// The same gallery is reused on every call, so its children are cleared first; otherwise
		// each redraw would append another copy of every recommended item.
		viewHolder3.mGallery.removeAllViews();
		Log.i("lvitem","adapter-view3:hot_list.size:"+hot_list.size());
		for (int i = 0; i < hot_list.size(); i++) {
			Log.i("lvitem","adapter-view3_for-i:"+i);
			View view = inflater.inflate(R.layout.video_item3_vpitem, viewHolder3.mGallery,false);
			ImageView img = (ImageView) view.findViewById(R.id.video_gImg);
			TextView txt = (TextView) view.findViewById(R.id.video_gTitle);
			String imgname = hot_list.get(i).getTitlepic();
			String fileurl = null;
			if (imgname != null && !(imgname.equals("null") || imgname.equals(""))) {
				if (imgname != null) {
					if (imgname.contains("http://")) {
						fileurl = imgname;
						imgname = imgname.replace("http://", "/");
						Log.i(TAG, "news.getTitlepic()replace:" + imgname);
					} else {
						fileurl = ServiceInterface.getServer() + imgname;
					}
				}
				// The same renaming as for avatars: a full URL's scheme becomes a leading slash
				// and .jpg becomes .xml, and the result is both the cache name and the tag.
				imgname = imgname.replace(".jpg", ".xml");

				String filepath = ioFileTools.GetSDCard() + "/vfilm/Img"
						+ imgname;
				Log.i(TAG, "fileurl: " + fileurl);
				Log.i(TAG, "filepath : " + filepath);
				if (ioFileTools.IsFileExists("vfilm/Img/" + imgname)) {
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inJustDecodeBounds = true;
					// 返回为空
					Bitmap b = BitmapFactory.decodeFile(filepath, opts);
					// 获取到这个图片的原始宽度和高度
					int width = opts.outWidth;
					int height = opts.outHeight;
					int xScale = width / 512;
					int yScale = height / 512;
					// 取一个合适的值
					int be = 2;
					// 设置这个值给inSampleSize
					opts.inSampleSize = be;
					// 恢复到fasle,否则又返回空
					opts.inJustDecodeBounds = false;
					// Here inSampleSize is fixed at 2, so a cached 800x600 thumbnail decodes at
					// 400x300.
					b = BitmapFactory.decodeFile(filepath, opts);
					img.setImageBitmap(b);
				} else {
					Log.i(TAG, "下载图片locationimgName:" + imgname);
					Log.i(TAG, "下载图片fileurl:" + fileurl);
					DownLoadImg dLoadImg = new DownLoadImg(img, imgname);
					dLoadImg.execute(fileurl);
				}
			}else {
				// With no picture name, the default thumbnail is shown and no download starts.
				img.setImageResource(R.drawable.defult_list_img);
			}
			img.setTag(imgname); // 下载返回时只设到仍要这张图片的 ImageView
			txt.setText(hot_list.get(i).getTitle());

			// The activity receives the index i, which ties the click to the item's position in
			// hot_list when the gallery was built.
			activity.setItem3Onclick(view,i);
			viewHolder3.mGallery.addView(view);
		}
		
		return view3;
	}
	/**
	 * Row 3 is built once. Its comment entry is handed to the activity with a null second
	 * argument, and nothing is rebound on later calls.
	 */
	private View initTypeFour() {
		if (view4 == null || viewHolder4 == null) {
			view4 = inflater.inflate(R.layout.video_item4, null);
			viewHolder4 = new ViewHolder4();
			viewHolder4.rlComment = (RelativeLayout) view4.findViewById(R.id.rlComment);
			activity.setItem4Onclick(viewHolder4.rlComment, null);
		}
        return view4;
	}
	private class ViewHolder1{
		RelativeLayout rl_attention;//关注
		RelativeLayout rl_cache;//缓存
		RelativeLayout rl_share;//分享
		
		ImageView iv_attention;//关注
		ImageView iv_cache;//缓存
		ImageView iv_share;//分享
		
		TextView tv_attention;//关注
		TextView tv_cache;//缓存
		TextView tv_share;//分享
	}
    
    private class ViewHolder2{
    	TextView tvVideoTitle;//标题
    	TextView tvVideoIntroduce;//介绍
    	
    	RelativeLayout show_more;//显示更多
    	ImageView spread;//展开
    	ImageView shrink_up;//收起
    }
    
    private class ViewHolder3{
    	LinearLayout mGallery;//展示最热
   }
    private class ViewHolder4{
    	RelativeLayout rlComment;//评论
   }
    
  //视频评论
    private class ViewHolder5{
    	/**
    	 *评论人姓名
    	 */
        TextView videoUserName;
        /**
         * 评论内容
         */
        TextView videoUserComment;
        /**
         * 评论时间
         */
        TextView videoUserCommentTime;
        /**
         * 用户图像
         */
        ImageView videoUserPhoto;
	}
    
    /**
     * Both strings must match yyyy-MM-dd HH:mm:ss, or parse throws. The gap is reported in its
     * largest non-zero unit, using 30-day months and 360-day years. For example, 400 days gives
     * 400/30/12 = 1 year, 45 days gives 1 month, and 90 minutes gives 1 hour. Hours and minutes
     * are remainders within the day.
     */
    public String getTimeDiff(String oldTime,String pEndTime) throws Exception {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
		Long beginL = format.parse(oldTime).getTime();  
		Log.i(TAG,"beginL:"+beginL);
		Long endL = format.parse(pEndTime).getTime(); 
		Log.i(TAG,"endL:"+endL);
		Long year=(endL-beginL)/86400000/30/12;              //先算出时间差内有几年   
		Long month=(endL-beginL)/86400000/30;              //再算出时间差内有几个月   
		Long day=(endL-beginL)/86400000;              //先算出时间差内有几天   
		Long hour=((endL-beginL)%86400000)/(60*60*1000);   //天数算完了，再算小时   
		Long min=(((endL-beginL)%86400000)%(60*60*1000))/(60*1000);   //小时算完了，再算分钟  
		String overTime = "";  
		if (year != 0) {
			overTime += year + "年前" ;
		}else if (month != 0) {
			overTime += month + "个月前" ;
		}else if (day != 0) {
			overTime += day + "天前" ;
		}else if (hour != 0) {
			overTime += hour + "小时前" ;
		}else {
			// A gap under a minute falls through to 刚刚. So does a negative gap, where the comment
			// time is later than now: -5 minutes gives hour 0 and min -5.
			if (min > 0) {
				overTime =  min  + "分钟前" ;
			}else {
				overTime = "刚刚" ;
			}
		}
		return overTime ;   
		}
    
    // 异步下载图片
    class DownLoadImg extends AsyncTask<String, Integer, Bitmap> {
        /**
         * The decoded bitmap is held in this field and applied in onPostExecute, which runs on the
         * UI thread. imgname is the tag value that decides whether the result still applies.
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
            // Runs off the UI thread. params[0] is the remote URL, and the cache-relative path
            // returned by Down is appended to the SD card root before decoding at full size.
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
            // The tag check drops a result for an ImageView that has since been rebound to another
            // image. This happens when ListView recycles a row while its download is still
            // running.
            if (result != null && imgname.equals(imageView.getTag())) {
                imageView.setImageBitmap(drawable);
            }
        }

    }
     
    // 下载图片
    class DownImage {
        /**
         * Returns the cache-relative path, or null if the name would leave path or the download
         * fails. A file already present at imgpath is returned without any network access and
         * without checking its content.
         */
        public String Down(String fileurl, String path, String filename) {

            String imgpath = path + "/" + filename;

            // Filenames built from server data may contain segments such as ../, which would place
            // the file outside the cache directory; these are refused.
            if (!isInsideDir(path, imgpath)) {
                return null;
            }

            if (!ioFileTools.IsFileExists(imgpath)) {
                URL myFileUrl;
                HttpURLConnection conn = null;
                InputStream is = null;
                OutputStream output = null;
                File file = null;
                try {
                    myFileUrl = new URL(fileurl);
                    conn = (HttpURLConnection) myFileUrl
                            .openConnection();

                    // 得到输入流
                    is = conn.getInputStream();
                    // 创建文件夹
                    ioFileTools.DoMakeDir(path);
                    // 创建文件
                    file = ioFileTools.DoCreateFile(imgpath);

                    // 创建输出流,这里仅用字节流，无别的用途
                    output = new FileOutputStream(file);
                    // 获取文件大小，长度未知或过小时用默认缓冲区
                    int fileLength = conn.getContentLength();
                    // Reads in about fifty chunks, so a 100000-byte image uses a 2000-byte buffer.
                    // getContentLength returns -1 when the length is unknown, which selects 1024.
                    byte[] buffer = new byte[fileLength >= 50 ? fileLength / 50 : 1024];
                    int length = 0;
                    while ((length = is.read(buffer)) != -1) {
                        // 往输出流写
                        output.write(buffer, 0, length);
                        // 清理缓存
                        output.flush();
                        // The 10 ms pause after each chunk runs on the task's worker thread. An
                        // interrupt during the pause is treated as a failed download.
                        Thread.sleep(10);
                    }
                } catch (MalformedURLException e) {
                    // Setting imgpath to null makes the caller receive null and lets the finally
                    // block remove the partial file.
                    imgpath = null;
                } catch (IOException e) {
                    e.printStackTrace();
                    imgpath = null;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    imgpath = null;
                } finally {
                    // 未下载完的文件删除，否则以后会被当作已缓存的图片
                    ioFileTools.DoEndDownload(is, output, conn, imgpath == null ? file : null);
                }

            }

            return imgpath;
        }

        /**
         * Both paths are resolved canonically under the SD card root, so any .. segments are
         * collapsed before the comparison. Requiring the trailing separator keeps a sibling such
         * as vfilm/ImgX from matching vfilm/Img, and it also rejects the base itself. A resolution
         * failure counts as outside.
         */
        private boolean isInsideDir(String base, String child) {
            try {
                String basePath = new File(ioFileTools.GetSDCard(), base).getCanonicalPath();
                String childPath = new File(ioFileTools.GetSDCard(), child).getCanonicalPath();
                return childPath.startsWith(basePath + File.separator);
            } catch (IOException e) {
                return false;
            }
        }
    }
}
