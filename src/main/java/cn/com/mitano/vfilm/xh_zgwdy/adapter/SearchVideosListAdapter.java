/*
 * Lists search results as rows with a cover image, a title and a short description. getView turns
 * each item's cover name into a download URL and a cache name. It then decodes a cached file with
 * downsampling, or shows a default image and starts a DownLoadImg task. On a worker thread the
 * task calls DownImage.Down, which rejects names that resolve outside the cache folder, streams
 * the response into the file and returns its path relative to the SD card. onPostExecute uses the
 * view's tag to check whether the row still wants that cover. setListChange replaces the data and
 * asks the list to rebind.
 */
package cn.com.mitano.vfilm.xh_zgwdy.adapter;

import android.content.Context;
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
import cn.com.mitano.vfilm.xh_zgwdy.entity.SearchVideos;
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

public class SearchVideosListAdapter extends BaseAdapter {


	private ArrayList<SearchVideos> list;
	private LayoutInflater inflater;
	private Context context;
	private IoFileTools ioFileTools;
	/**
	 * Maps each position to its row view for the adapter's whole lifetime. It is not cleared when
	 * setListChange swaps the list.
	 */
	HashMap<Integer, View> lmap = new HashMap<Integer, View>();
	private final String Tag = "search";

	public SearchVideosListAdapter(Context context, ArrayList<SearchVideos> list) {

		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
		ioFileTools = new IoFileTools();
	}
	
	/**
	 * The stored views are kept. The next getView calls bind them to items from the new list, so a
	 * row's cover tag and texts come from the new data.
	 */
	public void setListChange(ArrayList<SearchVideos> list_result){
		this.list = list_result;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		Log.i(Tag, "list.size():"+list.size());
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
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
		// these views, so a download lands only if its row still wants that cover (the tag).
		if (lmap.get(position) == null) {
			newView = inflater.inflate(R.layout.search_item, null);
			holder = new ViewHolder();
			holder.iv_search_item_cover = (ImageView) newView
					.findViewById(R.id.iv_search_item_cover);
			holder.tv_search_item_title = (TextView) newView
					.findViewById(R.id.tv_search_item_title);
			holder.tv_search_item_detail = (TextView) newView
					.findViewById(R.id.tv_search_item_detail);

			lmap.put(position, newView);
			newView.setTag(holder);
		} else {
			newView = lmap.get(position);
			holder = (ViewHolder) newView.getTag();
		}

		final SearchVideos news = list.get(position);

		String fileurl = null;
		String imgname = news.getTitlepic();

		Log.i(Tag, "news.getTitle():"+news.getTitle());
		Log.i(Tag, "news.getSmalltext():"+news.getSmalltext());
		Log.i(Tag, "news.getTitlepic():"+imgname);
		
		// A cover name that is the literal text "null" means the item has no picture, and the row
		// shows the default image.
		if(imgname.equals("null")){
			holder.iv_search_item_cover.setImageResource(R.drawable.defult_list_img);
			
		}else{

			if (imgname != null) {

				if (imgname.contains("http://")) {
					fileurl = imgname;
					imgname = imgname.replace("http://", "/");
				} else {
					fileurl = ServiceInterface.getServer() + imgname;
				}

			}
			
			// cached images are stored with an .xml extension
			imgname = imgname.replace(".jpg", ".xml");
			// The concatenation has no slash after "vfilm/Img", so the cache name needs its own
			// leading "/" to form a proper path.
			String filepath = ioFileTools.GetSDCard()+ "vfilm/Img"+imgname;
			Log.i(Tag,"fileurl: "+fileurl);
			Log.i(Tag,"filepath : "+filepath);
			if (ioFileTools.IsFileExists("vfilm/Img/"+imgname)) {
				// downscale large cached images to roughly 512px
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// The first decode reads only the image's dimensions and allocates no pixels. The
				// second decode uses the sample size worked out from them.
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(filepath,opts);
				int width = opts.outWidth;
		        int height = opts.outHeight;
				// Worked example: a 1300x900 file gives xSize 2 and ySize 1, so the larger value,
				// 2, is used and the image decodes at 650x450. An image under 512 on both sides
				// gives 0, which BitmapFactory treats as 1.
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
				holder.iv_search_item_cover.setImageBitmap(b);
				
			} else {
				Log.i(Tag, "下载图片locationimgName:"+imgname);
				Log.i(Tag, "下载图片fileurl:"+fileurl);
				holder.iv_search_item_cover.setImageResource(R.drawable.defult_list_img);
				// Each new task replaces the one stored in the holder, but earlier tasks are not
				// cancelled. Their results are dropped by the tag check in onPostExecute.
				holder.dLoadImg = new DownLoadImg(holder.iv_search_item_cover, imgname);
				holder.dLoadImg.execute(fileurl);
			}

		}
		// The cover this row now wants; a download for another one is not shown here.
		holder.iv_search_item_cover.setTag(imgname);
		
		// An empty description shows a fixed placeholder text in its place.
		if(news.getSmalltext().equals("")){
			holder.tv_search_item_detail.setText("暂无影片介绍");
		}else{
			holder.tv_search_item_detail.setText(news.getSmalltext());
		}
		
		holder.tv_search_item_title.setText(news.getTitle());
		
		return newView;
	}

	private class ViewHolder {

		TextView tv_search_item_title;
		TextView tv_search_item_detail;
		ImageView iv_search_item_cover;
		private DownLoadImg dLoadImg;
	}

	/**
	 * Builds a fade from fully transparent to opaque that lasts dur milliseconds. onPostExecute
	 * calls it with 1000 when a downloaded cover appears.
	 */
	public static AlphaAnimation getInAlphaAnimation(long dur) {

		AlphaAnimation animation = new AlphaAnimation(0, 1);

		animation.setDuration(dur);

		return animation;

	}

	/**
	 * The execute argument is the download URL. imgname is the cache name (already ending in
	 * .xml), which serves both as the file name Down writes and as the key compared with the
	 * ImageView's tag.
	 */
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
			// Down returns a path relative to the SD card root, so the root is prepended before
			// decoding. The result is decoded at full size, without the sampling getView applies
			// to cached files.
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
			// A failed download or decode leaves the current image in place, and so does a row
			// rebound to another cover meanwhile.
			if (result != null && imgname.equals(imageView.getTag())) {
				imageView.setImageBitmap(drawable);
				imageView.startAnimation(getInAlphaAnimation(1000));
			}
		}

	}

	class DownImage {

		/**
		 * Returns the cache path relative to the SD card root. An existing file returns at once
		 * without a request. A name resolving outside path, a malformed URL, an IOException or an
		 * interruption returns null.
		 */
		public String Down(String fileurl, String path, String filename) {

			URL url = null;
			InputStream inputStream = null;
			HttpURLConnection httpURLConnection = null;
			OutputStream outputStream = null;
			File file = null;
			int filelength = 0;
			String imgpath = path + "/" + filename;
			// Both paths are canonicalized first, so a name containing ".." that climbs out of the
			// cache folder is rejected before any network or file work.
			if (!isWithin(path, imgpath)) {
				return null;
			}
			if (!ioFileTools.IsFileExists(imgpath)) {
				try {
					url = new URL(fileurl);
					httpURLConnection = (HttpURLConnection) url.openConnection();
					inputStream = httpURLConnection.getInputStream();
					ioFileTools.DoMakeDir(path);
					file = ioFileTools.DoCreateFile(imgpath);
					outputStream = new FileOutputStream(file);
					filelength = httpURLConnection.getContentLength();
					// The buffer is one fiftieth of the declared length but at least 1024 bytes.
					// For example, 200000 bytes gives a 4000-byte buffer, and an unknown length
					// (-1) gives 1024.
					byte[] buffer = new byte[Math.max(filelength / 50, 1024)];
					int index = 0;
					while ((index = inputStream.read(buffer)) != -1) {
						outputStream.write(buffer, 0, index);
						outputStream.flush();
						// The thread pauses for 10 ms after each chunk. An interrupt during the
						// pause lands in the InterruptedException handler, which nulls imgpath.
						Thread.sleep(10);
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
				// Adding the separator stops a sibling folder such as "vfilm/ImgX" from matching
				// the prefix. It also rejects a target equal to the cache folder itself.
				return dest.startsWith(root + File.separator);
			} catch (IOException e) {
				// If either path cannot be canonicalized, the target counts as outside the folder,
				// and Down returns null.
				return false;
			}
		}

	}

}
