/*
 * Builds the rows of the main list, with one layout per row kind. Position 0 is a headline pager
 * whose title, pager and dots are passed to FragmentMain.initfirstpage. Position 1 is a four-item
 * grid from list_mrrb, position 2 is a single ad image from ad_pic_list, and every later position
 * is a six-item block from its own inner list of video_list. Rows 0–2 are built once and kept in
 * fields, while later rows are kept per position in lmap. Each picture is read from a cache on
 * external storage, or fetched by DownLoadImg through DownImage and shown with a fade-in once the
 * file is written.
 */
package cn.com.mitano.vfilm.xh_zgwdy.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.mitano.vfilm.xh_zgwdy.client.ChannelFragmentActivity;
import cn.com.mitano.vfilm.xh_zgwdy.client.FragmentMain;
import cn.com.mitano.vfilm.xh_zgwdy.client.R;
import cn.com.mitano.vfilm.xh_zgwdy.client.VideoDetail;
import cn.com.mitano.vfilm.xh_zgwdy.entity.NewsHuandt;
import cn.com.mitano.vfilm.xh_zgwdy.entity.NewsMain;
import cn.com.mitano.vfilm.xh_zgwdy.util.FilterImageView;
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
import java.util.ArrayList;
import java.util.HashMap;

public class FragmentMainListAdapter extends BaseAdapter {

	private final String TAG = "fragmentmain";

	/**
	 * ListView sizes its per-type view pools from this value, so it must stay above every value
	 * getItemViewType can return (0 to 3 here).
	 */
	private final int VIEW_TYPE = 4; // 多布局数量

	private final int TYPE_1 = 0;

	private final int TYPE_2 = 1;

	private final int TYPE_3 = 2;

	private final int TYPE_4 = 3; // 第五个布局索引为3

	private Context context;

	private LayoutInflater inflater;

	private FragmentMain fragmentMainActivity;

	/**
	 * One inner list per row; getCount uses its size, so it needs entries for positions 0–2 even
	 * though those rows draw from list_huandt, list_mrrb and ad_pic_list instead.
	 */
	private ArrayList<ArrayList<NewsMain>> video_list;

	private ArrayList<NewsHuandt> list_huandt;
	private ArrayList<NewsMain> list_mrrb;
	private ArrayList<NewsMain> ad_pic_list;

	private IoFileTools ioFileTools;

	// 存放指定位置的View映射
	private HashMap<Integer, View> lmap = new HashMap<Integer, View>();

	/**
	 * view1/viewHolder1, view2/viewHolder2 and view3/viewHolder3 hold the single instance of rows
	 * 0, 1 and 2; the matching initType method fills each pair on its first call and returns the
	 * same View afterwards.
	 */
	View view1;
	ViewHolder1 viewHolder1;

	View view2;
	ViewHolder2 viewHolder2;

	// 页面三
	View view3;
	ViewHolder3 viewHolder3;

	public FragmentMainListAdapter(Context context,
			FragmentMain fragmentMainActivity,
			ArrayList<ArrayList<NewsMain>> video_list,
			ArrayList<NewsMain> list_mrrb, ArrayList<NewsHuandt> list_huandt,
			ArrayList<NewsMain> ad_pic_list) {
		super();
		this.video_list = video_list;
		this.list_huandt = list_huandt;
		this.list_mrrb = list_mrrb;
		this.ad_pic_list = ad_pic_list;
		this.context = context;
		this.fragmentMainActivity = fragmentMainActivity;
		inflater = LayoutInflater.from(context);
		ioFileTools = new IoFileTools();
	}

	@Override
	public int getItemViewType(int position) {
		int type;
		switch (position) {
		case 0:
			type = TYPE_1;
			break;
		case 1:
			type = TYPE_2;
			break;
		case 2:
			type = TYPE_3;
			break;
		default:
			type = TYPE_4;
			break;
		}
		return type;
	}

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE;
	}

	@Override
	public int getCount() {
		return video_list.size();
	}

	@Override
	public Object getItem(int position) {
		return video_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		// 找出所需数据的位置
		ArrayList<NewsMain> videos = video_list.get(position);
		ViewHolder5 viewHolder5 = null;

		// lmap only ever receives TYPE_4 rows, so rows 0–2 always take this branch and rely on the
		// field caches inside initTypeOne/Two/Three instead.
		if (lmap.get(position) == null) {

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
				convertView = inflater.inflate(R.layout.fragment_main_5, null);
				viewHolder5 = new ViewHolder5();
				viewHolder5.tvTitle = (TextView) convertView
						.findViewById(R.id.tvTitle);

				viewHolder5.iv1 = (ImageView) convertView
						.findViewById(R.id.iv1);
				viewHolder5.iv2 = (ImageView) convertView
						.findViewById(R.id.iv2);
				viewHolder5.iv3 = (ImageView) convertView
						.findViewById(R.id.iv3);
				viewHolder5.iv4 = (ImageView) convertView
						.findViewById(R.id.iv4);
				viewHolder5.iv5 = (ImageView) convertView
						.findViewById(R.id.iv5);
				viewHolder5.iv6 = (ImageView) convertView
						.findViewById(R.id.iv6);
				viewHolder5.tvTitle1 = (TextView) convertView
						.findViewById(R.id.tvTitle1);
				viewHolder5.tvTitle2 = (TextView) convertView
						.findViewById(R.id.tvTitle2);
				viewHolder5.tvTitle3 = (TextView) convertView
						.findViewById(R.id.tvTitle3);
				viewHolder5.tvTitle4 = (TextView) convertView
						.findViewById(R.id.tvTitle4);
				viewHolder5.tvTitle5 = (TextView) convertView
						.findViewById(R.id.tvTitle5);
				viewHolder5.tvTitle6 = (TextView) convertView
						.findViewById(R.id.tvTitle6);
				viewHolder5.tvDetail1 = (TextView) convertView
						.findViewById(R.id.tvDetail1);
				viewHolder5.tvDetail2 = (TextView) convertView
						.findViewById(R.id.tvDetail2);
				viewHolder5.tvDetail3 = (TextView) convertView
						.findViewById(R.id.tvDetail3);
				viewHolder5.tvDetail4 = (TextView) convertView
						.findViewById(R.id.tvDetail4);
				viewHolder5.tvDetail5 = (TextView) convertView
						.findViewById(R.id.tvDetail5);
				viewHolder5.tvDetail6 = (TextView) convertView
						.findViewById(R.id.tvDetail6);
				viewHolder5.tvMore = (TextView) convertView
						.findViewById(R.id.tvMore);

				// Storing the View by position and its holder as the tag lets the else branch
				// recover both without repeating the findViewById calls.
				lmap.put(position, convertView);
				convertView.setTag(viewHolder5);
				break;

			default:
				break;

			}
		} else {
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
				convertView = lmap.get(position);
				viewHolder5 = (ViewHolder5) convertView.getTag();
				break;

			default:
				break;

			}
		}
		// TYPE_4 binding runs on every call, for new and cached rows alike, so texts, images and
		// click listeners are set again each time the row is shown.
		switch (type) {
		case TYPE_4:
			// These arrays are fields shared by all TYPE_4 rows; they are reassigned here just
			// before getImage reads them by index, so this order must be kept.
			imageviews6 = new ImageView[] { viewHolder5.iv1, viewHolder5.iv2,
					viewHolder5.iv3, viewHolder5.iv4, viewHolder5.iv5,
					viewHolder5.iv6 };

			titleviews6 = new TextView[] { viewHolder5.tvTitle1,
					viewHolder5.tvTitle2, viewHolder5.tvTitle3,
					viewHolder5.tvTitle4, viewHolder5.tvTitle5,
					viewHolder5.tvTitle6 };

			detailviews6 = new TextView[] { viewHolder5.tvDetail1,
					viewHolder5.tvDetail2, viewHolder5.tvDetail3,
					viewHolder5.tvDetail4, viewHolder5.tvDetail5,
					viewHolder5.tvDetail6 };

			getImage(videos, viewHolder5);
			break;

		default:
			break;
		}

		return convertView;
	}

	/**
	 * Index-aligned views of the row currently being bound: entry j of each array shows item j of
	 * that row's list.
	 */
	private ImageView[] imageviews6;
	private TextView[] titleviews6;
	private TextView[] detailviews6;

	/**
	 * Binds exactly six items, so videos must hold at least six entries or get throws
	 * IndexOutOfBoundsException; the header text is set on every pass and ends up showing the
	 * sixth item's classname.
	 */
	private void getImage(final ArrayList<NewsMain> videos,
			ViewHolder5 viewHolder5) {
		for (int j = 0; j < 6; j++) {
			// Final copy of the loop index, captured by the click listener below so each image
			// opens its own item.
			final int i = j;

			viewHolder5.tvTitle.setText(videos.get(j).getClassname());

			titleviews6[j].setText(videos.get(j).getTitle());
			detailviews6[j].setText(videos.get(j).getMoviesay());

			String fileurl = null;
			String imgname = videos.get(j).getTitlepic();
			if (!imgname.equals("null") && !imgname.equals("")) {
				if (imgname != null) {
					if (imgname.contains("http://")) {
						fileurl = imgname;
						imgname = imgname.replace("http://", "/");
						Log.i(TAG, "news.getTitlepic()replace:" + imgname);
					} else {
						fileurl = ServiceInterface.getServer() + imgname;
					}
				}
				// The cache name always swaps ".jpg" for ".xml"; DownImage is given this same
				// name, so the existence check below finds the file on the next bind.
				imgname = imgname.replace(".jpg", ".xml");

				String filepath = ioFileTools.GetSDCard() + "/vfilm/Img"
						+ imgname;
				if (ioFileTools.IsFileExists("vfilm/Img/" + imgname)) {
					// 如果文件已经存在，读取图片
					BitmapFactory.Options opts = new BitmapFactory.Options();
					// With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight
					// and returns no pixels.
					opts.inJustDecodeBounds = true;
					Bitmap bitmap = BitmapFactory
							.decodeFile(filepath, opts);
					int imageWidth = opts.outWidth;
					int imageHeight = opts.outHeight;
					int widthRatio = imageWidth / 128;
					int heightRatio = imageHeight / 128;
					// A fixed sample size of 2 decodes at half width and half height, e.g. a
					// 640x480 file becomes 320x240, a quarter of the pixels.
					opts.inSampleSize = 2;
					opts.inJustDecodeBounds = false;
					Bitmap b = BitmapFactory.decodeFile(filepath,
							opts);
					imageviews6[j].setImageBitmap(b);
				} else {
					// 下载图片
					DownLoadImg dLoadImg = new DownLoadImg(
							imageviews6[j],
							imgname);
					// The URL travels as the execute argument and arrives as params[0] in
					// doInBackground on a background thread.
					dLoadImg.execute(fileurl);
				}
			} else {
				// Placeholder shown when the item has no picture name.
				imageviews6[j].setImageResource(R.drawable.defult_list_img);
			}
			// The listener reads videos.get(i) when tapped and sends the item's classid, id, title
			// and titlepic to VideoDetail.
			imageviews6[j].setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, VideoDetail.class);
					intent.putExtra("classid", videos.get(i).getClassid());
					intent.putExtra("id", videos.get(i).getId());
					intent.putExtra("title", videos.get(i).getTitle());
					intent.putExtra("titlepic", videos.get(i).getTitlepic());
					context.startActivity(intent);
				}
			});

			// Set six times per bind with the same effect: "more" opens the channel screen for the
			// first item's classid and classname.
			viewHolder5.tvMore.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							ChannelFragmentActivity.class);
					intent.putExtra("classid", videos.get(0).getClassid());
					intent.putExtra("title", videos.get(0).getClassname());
					context.startActivity(intent);
				}
			});
		}

	}

	/**
	 * Runs its body once; if list_huandt is null on that first call, the row keeps no title or
	 * pager data, because view1 is cached afterwards. When not null, list_huandt needs at least
	 * one entry for get(0).
	 */
	private View initTypeOne() {

		if (view1 == null || viewHolder1 == null) {
			Log.i("lvitem", "`````进入 initTypeOne`````");
			Log.i("lvitem", "`````进入 initTypeOne`````view1:" + view1);
			Log.i("lvitem", "`````进入 initTypeOne`````viewHolder1:"
					+ viewHolder1);
			view1 = inflater.inflate(R.layout.fragment_main_1, null);
			viewHolder1 = new ViewHolder1();
			viewHolder1.viewpager = (ViewPager) view1
					.findViewById(R.id.main_item_viewpager);

			viewHolder1.d_view1 = view1.findViewById(R.id.v_dot0);
			viewHolder1.d_view2 = view1.findViewById(R.id.v_dot1);
			viewHolder1.d_view3 = view1.findViewById(R.id.v_dot2);
			viewHolder1.d_view4 = view1.findViewById(R.id.v_dot3);
			viewHolder1.d_view5 = view1.findViewById(R.id.v_dot4);
			viewHolder1.d_view6 = view1.findViewById(R.id.v_dot5);

			// 头条图片上的title文字
			viewHolder1.mMainTitle = (TextView) view1
					.findViewById(R.id.mainhot_title);
			// 头条图片下面的title背景
			viewHolder1.mll = (LinearLayout) view1.findViewById(R.id.maintitlebg);

			// The six dot views are passed in the order of their v_dot ids, and initfirstpage
			// receives them with the pager and data.
			ArrayList<View> dto_views = new ArrayList<View>();
			dto_views.add(viewHolder1.d_view1);
			dto_views.add(viewHolder1.d_view2);
			dto_views.add(viewHolder1.d_view3);
			dto_views.add(viewHolder1.d_view4);
			dto_views.add(viewHolder1.d_view5);
			dto_views.add(viewHolder1.d_view6);
			if (list_huandt != null) {
				Log.i("lvitem", "adapter-调用viewpager-list_huandt.size:"
						+ list_huandt.size());
				viewHolder1.mMainTitle.setText(list_huandt.get(0).getTitle());

				fragmentMainActivity.initfirstpage(viewHolder1.mMainTitle,
						viewHolder1.viewpager, dto_views, list_huandt);
			}
		}

		return view1;
	}

	// 页面二
	private ImageView[] imageviews2;
	private TextView[] titleviews2;
	private TextView[] detailviews2;

	/**
	 * Built once from the first four entries of list_mrrb, which must hold at least four. Its
	 * pictures come from the same cache-or-download path as getImage, except that they are decoded
	 * at full size.
	 */
	private View initTypeTwo() {
		if (view2 == null || viewHolder2 == null) {
			view2 = inflater.inflate(R.layout.fragment_main_2, null);
			viewHolder2 = new ViewHolder2();
			viewHolder2.iv1 = (FilterImageView) view2.findViewById(R.id.iv1);
			viewHolder2.iv2 = (FilterImageView) view2.findViewById(R.id.iv2);
			viewHolder2.iv3 = (FilterImageView) view2.findViewById(R.id.iv3);
			viewHolder2.iv4 = (FilterImageView) view2.findViewById(R.id.iv4);
			viewHolder2.tvTitle1 = (TextView) view2.findViewById(R.id.tvTitle1);
			viewHolder2.tvTitle2 = (TextView) view2.findViewById(R.id.tvTitle2);
			viewHolder2.tvTitle3 = (TextView) view2.findViewById(R.id.tvTitle3);
			viewHolder2.tvTitle4 = (TextView) view2.findViewById(R.id.tvTitle4);
			viewHolder2.tvDetail1 = (TextView) view2
					.findViewById(R.id.tvDetail1);
			viewHolder2.tvDetail2 = (TextView) view2
					.findViewById(R.id.tvDetail2);
			viewHolder2.tvDetail3 = (TextView) view2
					.findViewById(R.id.tvDetail3);
			viewHolder2.tvDetail4 = (TextView) view2
					.findViewById(R.id.tvDetail4);

			imageviews2 = new ImageView[] { viewHolder2.iv1, viewHolder2.iv2,
					viewHolder2.iv3, viewHolder2.iv4 };

			titleviews2 = new TextView[] { viewHolder2.tvTitle1,
					viewHolder2.tvTitle2, viewHolder2.tvTitle3,
					viewHolder2.tvTitle4 };

			detailviews2 = new TextView[] { viewHolder2.tvDetail1,
					viewHolder2.tvDetail2, viewHolder2.tvDetail3,
					viewHolder2.tvDetail4 };

			for (int i = 0; i < 4; i++) {
				// Final copy of the index for the click listener, which reads list_mrrb.get(j)
				// when tapped.
				final int j = i;
				titleviews2[i].setText(list_mrrb.get(i).getTitle());
				detailviews2[i].setText(list_mrrb.get(i).getMoviesay());

				String fileurl = null;
				String imgname = list_mrrb.get(i).getTitlepic();
				if (!imgname.equals("null") && !imgname.equals("")) {
					if (imgname != null) {
						if (imgname.contains("http://")) {
							fileurl = imgname;
							imgname = imgname.replace("http://", "/");
							Log.i(TAG, "news.getTitlepic()replace:" + imgname);
						} else {
							fileurl = ServiceInterface.getServer()
									+ imgname;
						}
					}
					imgname = imgname.replace(".jpg", ".xml");

					String filepath = ioFileTools.GetSDCard() + "/vfilm/Img"
							+ imgname;
					if (ioFileTools.IsFileExists("vfilm/Img/" + imgname)) {
						// 如果文件已经存在，读取图片
						BitmapFactory.Options opts = new BitmapFactory.Options();
						opts.inJustDecodeBounds = true;
						Bitmap bitmap = BitmapFactory
								.decodeFile(filepath, opts);
						int imageWidth = opts.outWidth;
						int imageHeight = opts.outHeight;
						int widthRatio = imageWidth / 512;
						int heightRatio = imageHeight / 512;
						// A sample size of 1 decodes every pixel, so the grid images keep their
						// stored resolution.
						opts.inSampleSize = 1;
						opts.inJustDecodeBounds = false;
						Bitmap b = BitmapFactory.decodeFile(filepath,
								opts);
						imageviews2[i].setImageBitmap(b);
					} else {
						// 下载图片
						DownLoadImg dLoadImg = new DownLoadImg(
								imageviews2[i],
								imgname);
						dLoadImg.execute(fileurl);
					}
				} else {
					imageviews2[i].setImageResource(R.drawable.defult_list_img);
				}
				imageviews2[i].setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, VideoDetail.class);
						intent.putExtra("classid",
								list_mrrb.get(j).getClassid());
						intent.putExtra("id", list_mrrb.get(j).getId());
						intent.putExtra("title", list_mrrb.get(j).getTitle());
						intent.putExtra("titlepic",
								list_mrrb.get(j).getTitlepic());
						context.startActivity(intent);
					}
				});
			}

		}

		return view2;
	}

	/**
	 * Built once from ad_pic_list.get(0). The image name is read from getTitlepicurl rather than
	 * getTitlepic, and R.drawable.test is shown when there is none.
	 */
	private View initTypeThree() {
		if (view3 == null || viewHolder3 == null) {
			view3 = inflater.inflate(R.layout.fragment_main_3, null);
			viewHolder3 = new ViewHolder3();
			viewHolder3.ivGG = (ImageView) view3.findViewById(R.id.ivGG);
			String fileurl = null;
			String imgname = ad_pic_list.get(0).getTitlepicurl();
			if (!imgname.equals("null") && !imgname.equals("")) {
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
					// 如果文件已经存在，读取图片
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inJustDecodeBounds = true;
					Bitmap bitmap = BitmapFactory
							.decodeFile(filepath, opts);
					int imageWidth = opts.outWidth;
					int imageHeight = opts.outHeight;
					int widthRatio = imageWidth / 512;
					int heightRatio = imageHeight / 512;
					opts.inSampleSize = 1;
					opts.inJustDecodeBounds = false;
					Bitmap b = BitmapFactory.decodeFile(filepath,
							opts);
					viewHolder3.ivGG.setImageBitmap(b);
				} else {
					// 下载图片
					DownLoadImg dLoadImg = new DownLoadImg(
							viewHolder3.ivGG,
							imgname);
					dLoadImg.execute(fileurl);
				}
			} else {
				viewHolder3.ivGG.setImageResource(R.drawable.test);
			}
			// On tap the ad's title is parsed as a URI and handed to ACTION_VIEW, so any app that
			// handles that URI can open it.
			viewHolder3.ivGG.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 跳转网页
					Uri uri = Uri.parse(ad_pic_list.get(0).getTitle());
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					context.startActivity(it);
				}
			});
		}
		return view3;
	}

	private class ViewHolder1 {
		ViewPager viewpager;
		TextView mMainTitle;
		LinearLayout mll;
		View d_view1;
		View d_view2;
		View d_view3;
		View d_view4;
		View d_view5;
		View d_view6;
	}

	private class ViewHolder2 {
		FilterImageView iv1, iv2, iv3, iv4;
		TextView tvTitle1, tvTitle2, tvTitle3, tvTitle4;
		TextView tvDetail1, tvDetail2, tvDetail3, tvDetail4;
	}

	private class ViewHolder3 {
		ImageView ivGG;
	}

	/**
	 * Holder for TYPE_4 rows; tvTitle is the block header, tvTitle1–6 and tvDetail1–6 pair with
	 * iv1–iv6, and tvMore opens the whole channel.
	 */
	private class ViewHolder5 {
		ImageView iv1, iv2, iv3, iv4, iv5, iv6;
		TextView tvTitle, tvTitle1, tvTitle2, tvTitle3, tvTitle4, tvTitle5,
				tvTitle6;
		TextView tvDetail1, tvDetail2, tvDetail3, tvDetail4, tvDetail5,
				tvDetail6;
		TextView tvMore;
	}

	/**
	 * DownLoadImg 异步下载图片
	 */
	class DownLoadImg extends AsyncTask<String, Integer, Bitmap> {
		/**
		 * Written in doInBackground and read in onPostExecute; it is the same Bitmap that
		 * doInBackground returns as the result.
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
			// 存放路径为 vfilm/Img/ + imgname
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
			if (result != null) {
				imageView.setImageBitmap(drawable);
				imageView.startAnimation(getInAlphaAnimation(1000));
			}
		}
	}

	class DownImage {
		/**
		 * Returns the relative path "path/filename" when the file is already cached or was fully
		 * written, and null when the name leaves the folder or the transfer fails.
		 */
		public String Down(String fileurl, String path, String filename) {
			String imgpath = path + "/" + filename;
			// Refuses names whose resolved file would lie outside the cache folder, e.g. a
			// filename of "../../x.xml", and nothing is fetched for them.
			if (!isInsideFolder(path, imgpath)) {
				return null;
			}
			InputStream inputStream = null;
			OutputStream outputStream = null;
			HttpURLConnection httpURLConnection = null;
			File file = null;
			// An existing file is kept as it is and its path returned without any network access.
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

					// 缓冲区大小按文件长度确定

					int filelength = httpURLConnection.getContentLength();
					// The buffer is one fiftieth of the length, never below 1024 bytes: 200000
					// bytes gives 4000, 30000 gives 1024, and an unknown length of -1 gives -1/50
					// = 0, so also 1024.
					byte[] buffer = new byte[Math.max(filelength / 50, 1024)];
					while (true) {
						// read returns -1 only at end of stream; any count up to the buffer size
						// is written as it comes.
						int length = inputStream.read(buffer);
						if (length == -1) {
							break;
						}
						outputStream.write(buffer, 0, length);
						outputStream.flush();
						Thread.sleep(10);
					}
				} catch (MalformedURLException e) {
					// Every failure clears imgpath; both the null return and the finally cleanup
					// depend on this value.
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
		 * getCanonicalPath resolves "." and "..", so a name with "../" is compared by where it
		 * really lands. The trailing separator stops a sibling such as "vfilm/Img2/x" from
		 * matching the base "vfilm/Img". An IOException counts as outside.
		 */
		private boolean isInsideFolder(String path, String imgpath) {
			try {
				String base = new File(ioFileTools.GetSDCard() + "/" + path)
						.getCanonicalPath();
				String target = new File(ioFileTools.GetSDCard() + "/"
						+ imgpath).getCanonicalPath();
				return target.startsWith(base + File.separator);
			} catch (IOException e) {
				return false;
			}
		}
	}

	/**
	 * ImageView 淡入动画
	 * 
	 * @param durationMillis
	 *            动画时长（毫秒）
	 * @return 淡入动画
	 */
	public static AlphaAnimation getInAlphaAnimation(long durationMillis) {

		// Alpha runs from 0, fully transparent, to 1, fully opaque, over the given duration.
		AlphaAnimation inAlphaAnimation = new AlphaAnimation(0, 1);
		inAlphaAnimation.setDuration(durationMillis);
		return inAlphaAnimation;
	}

}
