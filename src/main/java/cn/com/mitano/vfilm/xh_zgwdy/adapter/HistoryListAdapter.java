/*
 * Shows the play history list; each row has a cover, a name and, in edit mode, a checkbox that
 * removes the item. The index field picks the mode: 1 hides the checkboxes, 2 shows them, and any
 * other value leaves whatever visibility a recycled row had. Covers load from the SD card cache
 * under vfilm/Img when present. Otherwise DownLoadImg fetches them through DownImage in the
 * background and draws the result only if the ImageView is still tagged with the same cache name.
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
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.mitano.vfilm.xh_zgwdy.client.R;
import cn.com.mitano.vfilm.xh_zgwdy.entity.Videos;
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

public class HistoryListAdapter extends BaseAdapter {
	private final String Tag = "history";
	Context context;
	ArrayList<Videos> video_list;
	LayoutInflater inflater;
	int index;
	private IoFileTools ioFileTools;
	/**
	 * One field shared by all rows and replaced each time a download starts. It only points at the
	 * most recent task; earlier tasks keep running.
	 */
	private DownLoadImg dLoadImg;

	public HistoryListAdapter(Context context, ArrayList<Videos> video_list,
			int index) {
		this.context = context;
		this.video_list = video_list;
		this.index = index;
		inflater = LayoutInflater.from(context);
		ioFileTools = new IoFileTools();
	}
	/**
	 * Replaces the list and the mode, then redraws. The checkbox handler also calls it after a
	 * removal.
	 */
	public void dataChange(ArrayList<Videos> video_list, int index) {
		this.video_list = video_list;
		this.index = index;
		this.notifyDataSetChanged();
		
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
		final Videos video = video_list.get(position);
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.history_listitem_layout,
					null);
			holder.videos_iv = (ImageView) convertView
					.findViewById(R.id.history_listitem_image);
			holder.videos_tv = (TextView) convertView
					.findViewById(R.id.history_listitem_textview);
			holder.videos_cb = (CheckBox) convertView
					.findViewById(R.id.history_listitem_checkbox);
			holder.mrl = (RelativeLayout)convertView.findViewById(R.id.rl_playhistoryitem);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		String imgname = video.getImage_cover();
		String fileurl = null;
		// Only the literal text "null" selects the placeholder. A real null cover fails here,
		// because equals is called on it.
		if(imgname.equals("null")){
			holder.videos_iv.setImageResource(R.drawable.defult_list_img);
		}else{
			// 如果含http，把http后面的作为文件名，
			if (imgname != null) {
				if (imgname.contains("http://")) {
					fileurl = imgname;
					imgname = imgname.replace("http://", "/");
					Log.i(Tag, "news.getTitlepic()replace:" + imgname);
				} else {
					fileurl = ServiceInterface.getServer() + imgname;
				}
			}
			imgname = imgname.replace(".jpg", ".xml");
			String filepath = ioFileTools.GetSDCard() + "vfilm/Img/" + imgname;
			// 本地已存在则直接加载
			if (ioFileTools.IsFileExists("vfilm/Img/" + imgname)) {
				// A bounds-only pass reads the size without loading pixels.
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				Bitmap bitmap = BitmapFactory.decodeFile(filepath, opts);
				int width = opts.outWidth;
				int height = opts.outHeight;
				int xScale = width / 512;
				int yScale = height / 512;
				// The sample size is the larger of width/512 and height/512. A 1600x900 cover
				// gives 3 and 1, so it decodes at about 533x300. Covers under 512 on both sides
				// give 0, which BitmapFactory treats as 1.
				opts.inSampleSize = xScale > yScale ? xScale : yScale;
				opts.inJustDecodeBounds = false;
				bitmap = BitmapFactory.decodeFile(filepath, opts);
				holder.videos_iv.setImageBitmap(bitmap);
			} else {
				// The placeholder goes up first. The task's result arrives later on the main
				// thread, after the tag below has been set for this bind.
				holder.videos_iv.setImageResource(R.drawable.defult_list_img);
				dLoadImg = new DownLoadImg(holder.videos_iv, imgname);
				dLoadImg.execute(fileurl);
			}

		}
		// 记下此行现在要显示的图片，下载返回时只设到仍要这张图片的行
		holder.videos_iv.setTag(imgname);

		// In mode 2 the box shows the stored edit flag. hascheck is captured only for logging.
		if (index == 1) {
			holder.videos_cb.setVisibility(View.GONE);
		} else if (index == 2) {
			holder.videos_cb.setVisibility(View.VISIBLE);
			final boolean hascheck = video.isVideo_edit();
			Log.i(Tag, "HistoryListAdapter hascheck =" + hascheck);
			holder.videos_cb.setChecked(hascheck);

			holder.videos_cb.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.i(Tag, "click hascheck =" + hascheck);
					// A click marks the video, unchecks the box so a recycled row does not show it
					// ticked, and removes the item at the bound position. The list is the caller's
					// own object, so the caller's list shrinks too. The redraw then rebinds every
					// row, so each listener captures a fresh position.
					video.setVideo_edit(true);
					holder.videos_cb.setChecked(false);
					video_list.remove(position);
					dataChange(video_list,index);
					
				}
			});
		}
		holder.videos_tv.setText(video.getName());
		return convertView;

	}

	class ViewHolder {
		ImageView videos_iv;
		TextView videos_tv;
		CheckBox videos_cb;
		RelativeLayout mrl ;
	}

	/**
	 * 用于图片的下载
	 */
	class DownImage {
		/**
		 * Same containment check as in the mini list adapter: canonical paths under the SD card
		 * root, with the child strictly below the folder, and any IOException treated as outside.
		 */
		private boolean isInFolder(String folder, String child) {
			try {
				String folderPath = new File(ioFileTools.GetSDCard() + folder)
						.getCanonicalPath();
				String childPath = new File(ioFileTools.GetSDCard() + child)
						.getCanonicalPath();
				return childPath.startsWith(folderPath + File.separator);
			} catch (IOException e) {
				return false;
			}
		}

		/**
		 * Returns path/filename when the file already exists or finishes downloading, and null on
		 * any failure.
		 */
		public String Down(String fileurl, String path, String filename) {
			String imgpath = path + "/" + filename;
			if (!isInFolder(path, imgpath)) {
				return null;
			}
			InputStream inputStream = null;
			OutputStream outputStream = null;
			HttpURLConnection httpURLConnection = null;
			File file = null;
			// 判断文件是否存在
			if (ioFileTools.IsFileExists(imgpath)) {
				return imgpath;
			} else {
				try {
					// 生成URL
					URL url = new URL(fileurl);
					// 打开连接
					httpURLConnection = (HttpURLConnection) url
							.openConnection();
					inputStream = httpURLConnection
							.getInputStream();
					// 创建目录
					ioFileTools.DoMakeDir(path);
					// 创建文件
					file = ioFileTools.DoCreateFile(imgpath);

					outputStream = new FileOutputStream(file);
					// A 30000-byte image gives a 600-byte buffer. A length under 50, or -1 when it
					// is unknown, uses 1024.
					int filelength = httpURLConnection.getContentLength();
					// 读取大小，长度未知或过小时用默认缓冲区
					byte[] buffer = new byte[filelength >= 50 ? filelength / 50 : 1024];
					// 读取图片
					while (true) {
						int readlength = inputStream.read(buffer);
						if (readlength == -1) {
							// imgpath is still set when finally runs, so the finished file is
							// kept.
							return imgpath;
						} else {
							outputStream.write(buffer, 0, readlength);
							outputStream.flush();
							Thread.sleep(10);
						}
					}

				} catch (MalformedURLException e) {
					// Every failure path sets imgpath to null, which hands the file to finally for
					// removal.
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
	}
	/**
	 * 异步下载图片并显示
	 */
	class DownLoadImg extends AsyncTask<String, Integer, Bitmap> {

		ImageView imageView;
		Bitmap drawable;
		String imgname;

		DownLoadImg(ImageView imageView, String imgname) {
			this.imageView = imageView;
			this.imgname = imgname;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			// Off the main thread: find or download the cover, then decode it at full size from
			// the SD card prefix plus the returned path.
			DownImage downImage = new DownImage();
			String imgpath = downImage.Down(params[0],
					"vfilm/Img", imgname);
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
			// Compares the cache name, not a position. The tag holds the name from the row's
			// latest bind, so a row now showing another cover ignores this result.
			if (result != null && imgname.equals(imageView.getTag())) {
				imageView.setImageBitmap(drawable);
			}
		}

	}
}
