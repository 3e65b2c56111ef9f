/*
 * Lists the videos of a channel section as rows with a cover image, a title and a short
 * description. Tapping a cover opens VideoDetail. getView always builds the download URL by
 * prefixing the server address to the cover name. It decodes a cached copy with downsampling, or
 * shows a default image and starts a DownLoadImg task. On a worker thread DownImage.Down checks
 * that the cache name stays inside the cache folder and saves the response only when the status is
 * 200. onPostExecute shows the bitmap only while the view's tag still names that cover.
 * onDataChange replaces the list and asks the list to rebind.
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
import cn.com.mitano.vfilm.xh_zgwdy.entity.NewsChannel;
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

public class SectionSecondAdapter extends BaseAdapter {


	/**
	 * The field is public, so code outside the adapter can read or replace the list directly.
	 * onDataChange is the path that also triggers a rebind.
	 */
	public ArrayList<NewsChannel> channellist;
	private LayoutInflater inflater;
	private Context context;
	private IoFileTools ioFileTools;
	HashMap<Integer, View> lmap = new HashMap<Integer, View>();
	private final String Tag = "fragmentchannel";

	public SectionSecondAdapter(Context context, ArrayList<NewsChannel> channellist) {

		this.context = context;
		this.channellist = channellist;
		inflater = LayoutInflater.from(context);
		ioFileTools = new IoFileTools();
	}

	/**
	 * The views stored in lmap are not discarded. The next getView calls bind them to the new
	 * channel items.
	 */
	public void onDataChange(ArrayList<NewsChannel> channellist){
		this.channellist = channellist;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		Log.i(Tag, "list.size():"+channellist.size());
		return channellist.size();
	}

	@Override
	public Object getItem(int arg0) {
		return channellist.get(arg0);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		View newView;
		// One view per position is kept in lmap and convertView is ignored. A new list rebinds
		// these views, so a download fills its row only if the row still wants that cover (the tag).
		if (lmap.get(position) == null) {
			newView = inflater.inflate(R.layout.section_second_item, null);
			holder = new ViewHolder();
			holder.iv_channel_item_cover = (ImageView) newView
					.findViewById(R.id.iv_section_item_cover);
			holder.tv_channel_item_title = (TextView) newView
					.findViewById(R.id.tv_section_item_title);
			holder.tv_channel_item_detail = (TextView) newView
					.findViewById(R.id.tv_section_item_detail);

			lmap.put(position, newView);
			newView.setTag(holder);
		} else {
			newView = lmap.get(position);
			holder = (ViewHolder) newView.getTag();
		}

		final NewsChannel video = channellist.get(position);

		String fileurl = null;
		String imgname = video.getTitlepic();

		
		Log.i(Tag, "news.getTitle():"+video.getTitle());
		Log.i(Tag, "news.getTitlepic():"+imgname);
		
		// A new listener is set on every bind, so it captures the item now at this position rather
		// than the one the view first showed. The four extras are read from that item at click
		// time.
		holder.iv_channel_item_cover
		.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, VideoDetail.class);
				intent.putExtra("classid", video.getClassid());
				intent.putExtra("id", video.getId());
				intent.putExtra("title", video.getTitle());
				intent.putExtra("titlepic", video.getTitlepic());
				context.startActivity(intent);
			}
		});
		
		// A cover name that is the literal text "null" skips all URL and cache work and goes to
		// the else branch, which shows the default image.
		if(!imgname.equals("null")){
		
			// Unlike search results, a cover name here is always treated as relative to the
			// server, even if it already holds a full URL.
			fileurl = ServiceInterface.getServer() + imgname;
		
			// cached images are stored with an .xml extension
			imgname = imgname.replace(".jpg", ".xml");
			// The path adds its own "/", so it matches the name IsFileExists checks on the next
			// line.
			String filepath = ioFileTools.GetSDCard()+ "vfilm/Img/"+imgname;
			Log.i(Tag,"fileurl: "+fileurl);
			Log.i(Tag,"filepath : "+filepath);
			if (ioFileTools.IsFileExists("vfilm/Img/"+imgname)) {
				// downscale large cached images to roughly 512px
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(filepath,opts);
				int width = opts.outWidth;
		        int height = opts.outHeight;
				// Worked example: a 600x1100 file gives xSize 1 and ySize 2, so the sample size is
				// 2 and the image decodes at 300x550. Anything under 512 on both sides gives 0,
				// which BitmapFactory treats as 1.
				int xSize = width / 512;
				int ySize = height / 512;
				int size = 0;
				if (xSize <= ySize) {
					size = ySize;
				} else {
					size = xSize;
				}
				opts.inSampleSize = size;
				opts.inJustDecodeBounds = false;
				Bitmap b = BitmapFactory.decodeFile(filepath,opts);
				holder.iv_channel_item_cover.setImageBitmap(b);
			
			} else {
				Log.i(Tag, "下载图片locationimgName:"+imgname);
				Log.i(Tag, "下载图片fileurl:"+fileurl);
				holder.iv_channel_item_cover.setImageResource(R.drawable.defult_list_img);
				// Earlier tasks for this holder keep running and are not cancelled. The tag check
				// in onPostExecute keeps their bitmaps off the row if it now wants a different
				// cover.
				holder.dLoadImg = new DownLoadImg(holder.iv_channel_item_cover, imgname);
				holder.dLoadImg.execute(fileurl);
			}
			
		}else{
			holder.iv_channel_item_cover.setImageResource(R.drawable.defult_list_img);
		}
		// The cover this row now wants; a download for another one is not shown here.
		holder.iv_channel_item_cover.setTag(imgname);
		
		
		// An empty moviesay text shows a fixed placeholder in the detail line.
		if(video.getMoviesay().equals("")){
			holder.tv_channel_item_detail.setText("暂无影片介绍");
		}else{
			holder.tv_channel_item_detail.setText(video.getMoviesay());
		}
		
		
		holder.tv_channel_item_title.setText(video.getTitle());
		
		return newView;
	}

	private class ViewHolder {

		TextView tv_channel_item_title;
		TextView tv_channel_item_detail;
		ImageView iv_channel_item_cover;
		private DownLoadImg dLoadImg;
	}

	/**
	 * Builds a fade from transparent to opaque over dur milliseconds. It is used with 1000 when a
	 * downloaded cover is shown.
	 */
	public static AlphaAnimation getInAlphaAnimation(long dur) {

		AlphaAnimation animation = new AlphaAnimation(0, 1);

		animation.setDuration(dur);

		return animation;

	}

	class DownLoadImg extends AsyncTask<String, Integer, Bitmap> {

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
			// A null path from Down, or a response that wrote no file, makes the decode yield
			// null. onPostExecute then keeps the default image.
			drawable = BitmapFactory.decodeFile(ioFileTools.GetSDCard() + imgpath);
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
			// A null result leaves the current image in place, and so does a row rebound to
			// another cover meanwhile.
			if (result != null && imgname.equals(imageView.getTag())) {
				imageView.setImageBitmap(drawable);
				imageView.startAnimation(getInAlphaAnimation(1000));
			}
		}

	}

	class DownImage {

		/**
		 * Returns the cache path relative to the SD card root, or null for a name outside path, a
		 * malformed URL, an IOException or an interruption. An existing file skips the request.
		 */
		public String Down(String fileurl, String path, String filename) {

			URL url = null;
			InputStream inputStream = null;
			HttpURLConnection httpURLConnection = null;
			OutputStream outputStream = null;
			File file = null;
			int filelength = 0;
			String imgpath = path + "/" + filename;
			// Canonicalizing both paths rejects a name containing ".." that would land outside
			// "vfilm/Img", before any request is made.
			if (!isWithin(path, imgpath)) {
				return null;
			}
			if (!ioFileTools.IsFileExists(imgpath)) {
				try {
					url = new URL(fileurl);
					httpURLConnection = (HttpURLConnection) url.openConnection();
					// A status other than 200 writes nothing and still returns imgpath. No file
					// exists there, so the caller's decode gives null and the row keeps the
					// default image.
					if(httpURLConnection.getResponseCode()==200){
						inputStream = httpURLConnection.getInputStream();
						ioFileTools.DoMakeDir(path);
						file = ioFileTools.DoCreateFile(imgpath);
						outputStream = new FileOutputStream(file);
						filelength = httpURLConnection.getContentLength();
						// The buffer size is a fiftieth of the declared length, with a floor of
						// 1024 bytes. For example, 100000 bytes gives 2000, and a length of -1
						// gives 1024.
						byte[] buffer = new byte[Math.max(filelength / 50, 1024)];
						int index = 0;
						while ((index = inputStream.read(buffer)) != -1) {
							outputStream.write(buffer, 0, index);
							outputStream.flush();
							// The thread pauses 10 ms per chunk. An interrupt during the pause
							// nulls imgpath, so the finally block passes the partial file for
							// removal.
							Thread.sleep(10);
						}
					}
					
				} catch (MalformedURLException e) {
					return null;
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

		private boolean isWithin(String base, String target) {
			try {
				String root = new File(ioFileTools.GetSDCard() + base).getCanonicalPath();
				String dest = new File(ioFileTools.GetSDCard() + target).getCanonicalPath();
				// The separator suffix keeps a sibling folder sharing the prefix, or the cache
				// folder itself, from passing as inside.
				return dest.startsWith(root + File.separator);
			} catch (IOException e) {
				// A path that cannot be canonicalized counts as outside, so Down returns null
				// without making a request.
				return false;
			}
		}

	}

}
