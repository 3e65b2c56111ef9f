/*
 * Binds NewsMain items to grid cells with title, description and cover, and opens VideoDetail when
 * a cover is tapped. Each position keeps its own inflated view in lmap, which getView rebinds on
 * every call. Covers come from the SD card cache under vfilm/Img; a missing file is fetched by
 * DownLoadImg through DownImage on a worker thread and faded in when it arrives. isInsideDir
 * checks every cache name before it is read or written.
 */
package cn.com.mitano.vfilm.xh_zgwdy.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.mitano.vfilm.xh_zgwdy.client.R;
import cn.com.mitano.vfilm.xh_zgwdy.client.VideoDetail;
import cn.com.mitano.vfilm.xh_zgwdy.entity.NewsMain;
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

public class ChannelFragmentNewGridAdapter extends BaseAdapter {

	private Context context;

	private LayoutInflater inflater;

	/**
	 * Read by getCount, getItem and getView on each call; setChangeData swaps it without clearing
	 * the views kept per position.
	 */
	public ArrayList<NewsMain> list;

	private final String TAG = "fragmentchannel";

	private IoFileTools ioFileTools;

	// item views cached per position
	private HashMap<Integer,View> lmap=new HashMap<Integer, View>();

	public ChannelFragmentNewGridAdapter(Context context, ArrayList<NewsMain> list) {
		this.context = context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		ioFileTools = new IoFileTools();
	}
	/**
	 * Swaps the list and redraws; a kept view is rebound with the new item's title, text, listener
	 * and cover.
	 */
	public void setChangeData(ArrayList<NewsMain> list){
		this.list=list;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final NewsMain video = list.get(position);
		ViewHolder holder = null;
		View itemView=null;
		// The view for a position is inflated once and returned on every later call, so an
		// asynchronous cover load still targets the cell that asked for it.
		if (lmap.get(position)==null) {

			itemView = inflater.inflate(R.layout.channel_fragment_item, null);
			holder = new ViewHolder();
			holder.iv_channel_item_cover = (ImageView) itemView
					.findViewById(R.id.iv_fragment_channel_item_cover);
			holder.tv_channel_item_title = (TextView) itemView
					.findViewById(R.id.tv_fragment_channel_item_title);
			holder.tv_channel_item_detail = (TextView) itemView
					.findViewById(R.id.tv_fragment_channel_item_detail);
			lmap.put(position, itemView);
			itemView.setTag(holder);
		} else {
			itemView=lmap.get(position);
			holder = (ViewHolder) itemView.getTag();
		}
		holder.tv_channel_item_title.setText(video.getTitle());
		holder.tv_channel_item_detail.setText(video.getMoviesay());

		// Reattached on each bind so the tap opens the current item, carrying classid, id, title
		// and titlepic as extras.
		holder.iv_channel_item_cover.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,VideoDetail.class);
				intent.putExtra("classid", video.getClassid());
				intent.putExtra("id", video.getId());
				intent.putExtra("title", video.getTitle());
				intent.putExtra("titlepic", video.getTitlepic());
				context.startActivity(intent);
			}
		});

		String imgname = video.getTitlepic();
		String fileurl = null;
		// Null, empty or the literal "null" shows the placeholder and skips cache and network.
		if (imgname == null || imgname.equals("null")||imgname.equals("")) {
			holder.iv_channel_item_cover.setImageResource(R.drawable.defult_list_img);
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
			// cached images are stored with an .xml extension
			imgname = imgname.replace(".jpg", ".xml");
			String filepath=ioFileTools.GetSDCard()+"/vfilm/Img"+imgname;
			// A name that resolves outside vfilm/Img, for example through "..", shows the
			// placeholder and is never read or fetched.
			if (!isInsideDir("vfilm/Img", imgname)) {
				holder.iv_channel_item_cover.setImageResource(R.drawable.defult_list_img);
			} else if (ioFileTools.IsFileExists("vfilm/Img/"+imgname)) {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// A bounds-only decode reads the width and height without loading pixels, so the
				// sample size can be chosen before the real decode.
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(filepath, opts);
				// 计算缩放比
				int imageW = opts.outWidth;
				int imageH = opts.outHeight;
				// Integer division keeps each ratio whole: a 2048x1024 cover gives 4 and 2, so 4
				// is used and the decode is 512x256; a cover under 512 on both sides gives 0,
				// which BitmapFactory treats as 1, that is no scaling.
				int wRatio = imageW / 512;
				int hRatio = imageH / 512;
				// 最终缩放的比率
				int ratio=(wRatio > hRatio ? wRatio : hRatio);
				opts.inSampleSize = ratio;
				opts.inJustDecodeBounds = false;
				Bitmap b = BitmapFactory.decodeFile(filepath, opts);
				holder.iv_channel_item_cover.setImageBitmap(b);
			} else {
				// Not cached yet: the view keeps what it shows now until the task finishes.
				DownLoadImg dLoadImg = new DownLoadImg(
						holder.iv_channel_item_cover, imgname);
				dLoadImg.execute(fileurl);
			}
		}

		return itemView;
	}

	private class ViewHolder {
		ImageView iv_channel_item_cover;
		TextView tv_channel_item_title;
		TextView tv_channel_item_detail;
	}

	/**
	 * Resolves both paths canonically and accepts only a target strictly below the base; the base
	 * itself or an IOException gives false.
	 */
	private boolean isInsideDir(String dir, String name) {
		try {
			File base = new File(String.valueOf(ioFileTools.GetSDCard()), dir).getCanonicalFile();
			File target = new File(base, name).getCanonicalFile();
			return target.getPath().startsWith(base.getPath() + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Fade from transparent to opaque over the given milliseconds, used with 1000 for downloaded
	 * covers.
	 */
	public static AlphaAnimation getInAlphaAnimation(long duration) {
		AlphaAnimation inAlphaAnimation = new AlphaAnimation(0f, 1f);
		inAlphaAnimation.setDuration(duration);
		return inAlphaAnimation;
	}
	class DownLoadImg extends AsyncTask<String, Integer, Bitmap> {

		ImageView imageView;
		String imgname;
		Bitmap drawable;

		DownLoadImg(ImageView imageView, String imgname) {
			this.imageView = imageView;
			this.imgname = imgname;
		}

		/**
		 * Off the UI thread: Down returns the cached or freshly written relative path, which is
		 * decoded at full size from the SD card root.
		 */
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

		/**
		 * On the UI thread: only a non-null bitmap is shown, followed by a one-second fade-in.
		 */
		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			if (result != null) {
				imageView.setImageBitmap(drawable);
				imageView
						.startAnimation(ChannelFragmentNewGridAdapter.getInAlphaAnimation(1000));
			}
		}
	}

	class DownImage {

		/**
		 * Returns path/filename, or null if the name is rejected, a URL or IO error occurs or the
		 * download is interrupted. A cached file skips the network.
		 */
		public String Down(String fileurl, String path, String filename) {
			InputStream inputStream = null;
			OutputStream outputStream = null;
			HttpURLConnection httpURLConnection = null;
			File file = null;
			if (!isInsideDir(path, filename)) {
				return null;
			}
			String imgpath = path + "/" + filename;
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
					// Reads in about fifty chunks of the reported length, e.g. 100000 bytes in
					// 2000-byte chunks; a length below 50, including -1 for unknown, uses 1024
					// bytes. Each chunk is flushed and followed by a 10 ms sleep.
					byte[] buffer = new byte[filelength >= 50 ? filelength / 50 : 1024];
					int length = -1;
					while ((length = inputStream.read(buffer)) != -1) {
						outputStream.write(buffer, 0, length);
						outputStream.flush();
						Thread.sleep(10);
					}
				} catch (MalformedURLException e) {
					imgpath = null;
				}  catch (IOException e) {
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
	}
}
