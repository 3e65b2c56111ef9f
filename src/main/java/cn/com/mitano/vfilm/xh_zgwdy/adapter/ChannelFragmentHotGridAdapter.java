/*
 * Binds NewsMain items to grid cells with title, description and cover, and opens VideoDetail when
 * a cover is tapped. getView keeps one inflated view per position in lmap and rebinds it on each
 * call. A cover is read from the SD card cache under vfilm/Img when present; otherwise DownLoadImg
 * fetches it through DownImage on a worker thread and fades it in. isInsideDir guards both the
 * cache read and the download.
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

public class ChannelFragmentHotGridAdapter extends BaseAdapter {

	private Context context;

	private LayoutInflater inflater;

	public ArrayList<NewsMain> hotgridlist;

	private final String TAG = "fragmentchannel";

	private IoFileTools ioFileTools;

	// item views cached per position
	private HashMap<Integer,View> lmap=new HashMap<Integer, View>();

	public ChannelFragmentHotGridAdapter(Context context, ArrayList<NewsMain> hotgridlist) {
		this.context = context;
		this.hotgridlist = hotgridlist;
		this.inflater = LayoutInflater.from(context);

		ioFileTools = new IoFileTools();
	}
	/**
	 * Replaces the list and redraws; views already kept for a position are reused and rebound with
	 * the new item's text, click listener and cover.
	 */
	public void setChangeData(ArrayList<NewsMain> list){
		this.hotgridlist=list;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return hotgridlist.size();
	}

	@Override
	public Object getItem(int position) {
		return hotgridlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final NewsMain video = hotgridlist.get(position);
		ViewHolder holder = null;
		View itemView=null;
		// convertView is not used: the first call for a position inflates and stores a view, and
		// later calls return that same view, so a late cover load stays on the cell of the
		// position that started it.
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

		// Set on every bind so a tap opens the item now at this position, passing classid, id,
		// title and titlepic to the detail screen.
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
		// An absent cover, including the literal text "null", gets the placeholder with no file or
		// network work.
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
			// A name whose canonical path leaves vfilm/Img, such as one with "/../../" in it, gets
			// the placeholder and is neither read nor fetched.
			if (!isInsideDir("vfilm/Img", imgname)) {
				holder.iv_channel_item_cover.setImageResource(R.drawable.defult_list_img);
			} else if (ioFileTools.IsFileExists("vfilm/Img/"+imgname)) {
				// The first decode, with inJustDecodeBounds set, reads only the size; the second
				// decodes pixels with inSampleSize 2, halving width and height whatever the image
				// size.
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(filepath, opts);
				// 计算缩放比
				int imageW = opts.outWidth;
				int imageH = opts.outHeight;
				int wRatio = imageW / 512;
				int hRatio = imageH / 512;
				opts.inSampleSize = 2;
				opts.inJustDecodeBounds = false;
				Bitmap b = BitmapFactory.decodeFile(filepath, opts);
				holder.iv_channel_item_cover.setImageBitmap(b);
			} else {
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
	 * Both paths are made canonical, so ".." parts are resolved, and only a target strictly below
	 * the base passes; the base itself, or an IOException, gives false.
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
		 * Runs off the UI thread: gets the file through Down, then decodes it at full size from
		 * the SD card root plus the returned relative path.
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
		 * Runs on the UI thread: a null bitmap leaves the cell as it is; otherwise the cover is
		 * set and faded in over 1000 ms.
		 */
		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			if (result != null) {
				imageView.setImageBitmap(drawable);
				imageView
						.startAnimation(ChannelFragmentHotGridAdapter.getInAlphaAnimation(1000));
			}
		}
	}

	class DownImage {

		/**
		 * Returns path/filename, or null when the name is rejected or the fetch fails or is
		 * interrupted; a file already present is returned without any network access.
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
					// The buffer is a fiftieth of the reported length, so about fifty reads:
					// 100000 bytes gives 2000-byte chunks; fewer than 50 bytes, or an unknown
					// length of -1, uses 1024. Each chunk is flushed, then the thread sleeps 10
					// ms.
					byte[] buffer = new byte[filelength >= 50 ? filelength / 50 : 1024];
					int length = -1;
					while ((length = inputStream.read(buffer)) != -1) {
						outputStream.write(buffer, 0, length);
						outputStream.flush();
						Thread.sleep(10);
					}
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
	}
}
