/*
 * Binds a list of NewsVideo rows. Each row shows a title and a cover picture, resets its video
 * view unless the item is marked clicked, and opens a share sheet from its share icon. Covers are
 * read from a cache under vfilm/Img on the SD card when the file is there. Otherwise a DownLoadImg
 * task fetches the file through DownImage on a background thread, and it paints the cover only if
 * the row still shows the same position. showShare stores the chosen item in instance fields that
 * ShareContentCustomizeWechatMonent reads later, when a WeChat target is picked, so those fields
 * always hold the last item shared.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.mitano.vfilm.xh_zgwdy.client.R;
import cn.com.mitano.vfilm.xh_zgwdy.entity.NewsVideo;
import cn.com.mitano.vfilm.xh_zgwdy.http.ServiceInterface;
import cn.com.mitano.vfilm.xh_zgwdy.util.IoFileTools;
import cn.com.mitano.vfilm.xh_zgwdy.util.MyTextureView;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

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

@SuppressLint("NewApi")
public class FragmentMiniListAdapter extends BaseAdapter {

	private final String Tag = "fragmentmini";
	private Context context;
	/**
	 * Held by reference, not copied. getCount, getItem and getView read it directly, so any change
	 * to it must be followed by setDataChanged or notifyDataSetChanged.
	 */
	private ArrayList<NewsVideo> newVideolist;
	private LayoutInflater inflater;
	private IoFileTools ioFileTools;
	private HashMap<Integer, View> lmap = new HashMap<Integer, View>();
	/**
	 * Only logged in getView and in the share listener.
	 */
	private String mp4;

	String wechatMomentsTitle;

	String wechatMomentsTitlepic;

	String wechatMomentsTitleurl;

	/**
	 * wechatTitle, wechatTitlepic and wechatTitleurl are written by showShare before the sheet
	 * opens and read back by the customize callback for both WeChat targets.
	 */
	String wechatTitle;

	String wechatTitlepic;

	String wechatTitleurl;

	/**
	 * Redraws every visible row after storing the value.
	 */
	public void setMp4(String mp4) {
		this.mp4 = mp4;
		notifyDataSetChanged();
	}

	public FragmentMiniListAdapter(Context context,
			ArrayList<NewsVideo> newVideolist) {
		this.context = context;
		this.newVideolist = newVideolist;
		this.inflater = LayoutInflater.from(context);
		ioFileTools = new IoFileTools();
	}

	/**
	 * Swaps in a new list and redraws. The list must not be null, because getCount calls size on
	 * it.
	 */
	public void setDataChanged(ArrayList<NewsVideo> newVideolist) {
		this.newVideolist = newVideolist;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return newVideolist.size();
	}

	@Override
	public Object getItem(int position) {
		return newVideolist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		Log.i("tttt", "进入getView");
		ViewHolder holder;
		// A new row is inflated once and its child views are cached in a ViewHolder, so
		// findViewById runs only for fresh rows. Recycled rows reuse the holder from their tag.
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.fragment_mini_item, null);

			holder = new ViewHolder();
			holder.progressbar = (ProgressBar) convertView
					.findViewById(R.id.progressbar);
			holder.progress_horizontal = (ProgressBar) convertView
					.findViewById(R.id.progress_horizontal);

			holder.ivPlay = (ImageView) convertView.findViewById(R.id.ivPlay);
			holder.mTextureView = (MyTextureView) convertView
					.findViewById(R.id.textureView);
			holder.ivShare = (ImageView) convertView.findViewById(R.id.ivShare);
			holder.iv_short_video_item_cover = (ImageView) convertView
					.findViewById(R.id.iv_shortvideo_item_cover);
			holder.tv_short_video_item_name = (TextView) convertView
					.findViewById(R.id.tv_shortvideo_item_name);
			holder.mini_pg = (ProgressBar) convertView
					.findViewById(R.id.mini_progressbar);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final NewsVideo news = newVideolist.get(position);
		// 记下此行现在的位置，下载返回时只设到仍是这个位置的行（本地已有图片时也要更新）
		holder.iv_short_video_item_cover.setTag(position);
		// 设置ImageView的源
		String imgname = news.getTitlepic();
		String fileurl = null;
		if (imgname == null) {
			holder.iv_short_video_item_cover
					.setImageResource(R.drawable.icon_video_nopic);
		} else {
			// 如果含http，把http后面的作为文件名，
			if (imgname != null) {
				if (imgname.contains("http://")) {
					fileurl = imgname;
					imgname = imgname.replace("http://", "/");
				} else {
					fileurl = ServiceInterface.getServer() + imgname;
				}
			}
			// Every ".jpg" becomes ".xml" in the cache name. return2BitMap must apply this same
			// rule to find the file again.
			imgname = imgname.replace(".jpg", ".xml");
			String filepath = ioFileTools.GetSDCard() + "vfilm/Img/" + imgname;
			Log.i(Tag, "fileurl: " + fileurl);
			Log.i(Tag, "filepath : " + filepath);
			// 本地已存在则直接加载
			if (ioFileTools.IsFileExists("vfilm/Img/" + imgname)) {
				// The first decode, with inJustDecodeBounds, only fills outWidth and outHeight.
				// The second decodes at inSampleSize 2, which halves each side, so a 1024x768
				// cover is held as 512x384.
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				Bitmap bitmap = BitmapFactory.decodeFile(filepath, opts);
				int width = opts.outWidth;
				int height = opts.outHeight;
				int xScale = width / 512;
				int yScale = height / 512;
				opts.inSampleSize = 2;
				opts.inJustDecodeBounds = false;
				bitmap = BitmapFactory.decodeFile(filepath, opts);
				holder.iv_short_video_item_cover.setImageBitmap(bitmap);
				// 不存在下载文件
			} else {

				Log.i(Tag, "下载图片" + "locationimgName:" + imgname);
				Log.i(Tag, "下载图片" + "fileurl:" + fileurl);
				// The placeholder is shown at once, so a recycled row never keeps the previous
				// item's cover while the download runs.
				holder.iv_short_video_item_cover
						.setImageResource(R.drawable.defult_list_img);
				// Each missing cover starts its own task. The task keeps the position it was
				// started for, so a late result cannot land on a row that now shows another item.
				holder.dLoadImg = new DownLoadImg(holder.iv_short_video_item_cover,
						imgname, position);
				holder.dLoadImg.execute(fileurl);
			}

		}
		holder.tv_short_video_item_name.setText(news.getTitle());
		Log.i(Tag, "getView---mp4:" + mp4);
		// 判断页面数据为true，不更改页面相关状态
		// 页面数据为false，需更改页面显示状态
		holder.mTextureView.setVisibility(View.VISIBLE);

		// Any value other than the exact string "true", null included, stops playback and restores
		// the idle look: play icon and cover shown, spinner hidden.
		if (!"true".equals(news.getIsClick())) {
			Log.i("tttt", "getView - mTextureView.getCurrentState:"+holder.mTextureView.getCurrentState());
			holder.mTextureView.stopPlayback();
			holder.mTextureView.setVisibility(View.VISIBLE);
			holder.ivPlay.setVisibility(View.VISIBLE);
			holder.progressbar.setVisibility(View.GONE);
			holder.iv_short_video_item_cover.setVisibility(View.VISIBLE);
		}
		// A new listener replaces the row's previous one on every bind, so the share icon always
		// uses the news item captured here.
		holder.ivShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(Tag, "getView---news.getTitle():" + news.getTitle());
				Log.i(Tag, "getView---news.getTitlepic():" + news.getTitlepic());
				Log.i(Tag, "getView---mp4:" + mp4);
				Log.i(Tag, "getView---news.getTitleurl():" + news.getTitleurl());
				showShare(news.getTitle(), news.getTitleurl(), news.getTitlepic());
			}
		});

		Log.i(Tag, "return convertView");
		return convertView;
	}

	/**
	 * The item is stored in the wechat fields first, because the customize callback runs later
	 * inside the share sheet and reads them from there.
	 */
	private void showShare(String title, String titleurl, String titlepic) {
		wechatTitle = title;
		wechatTitleurl = titleurl;
		wechatTitlepic = titlepic;
		ShareSDK.initSDK(context);
		OnekeyShare oks = new OnekeyShare();

		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		Log.i("share", "title:" + title);
		Log.i("share", "titleurl:" + titleurl);
		Log.i("share", "titlepic:" + titlepic);
		// 标题
		oks.setTitle(title);
		// 标题链接
		oks.setTitleUrl(titleurl);
		// The body text is the title and the link joined with no separator.
		oks.setText(title + titleurl);

		// The image is the local cache path of the picture, which return2BitMap builds whether or
		// not the file has been downloaded yet.
		oks.setImagePath(return2BitMap(titlepic));
		oks.setSite(context.getString(R.string.app_name));
		oks.setSiteUrl(titleurl);

		oks.setTheme(OnekeyShareTheme.CLASSIC);

		// 去自定义不同平台的字段内容
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeWechatMonent());

		// 启动分享
		oks.show(context);
	}

	public String return2BitMap(String imgname) {
		IoFileTools ioFileTools = new IoFileTools();
		// 如果含http，把http后面的作为文件名，
		if (imgname != null) {
			if (imgname.contains("http://")) {
				imgname = imgname.replace("http://", "/");
				Log.i(Tag, "news.getTitlepic()replace:" + imgname);
			}
		}
		if (imgname == null) {
			return null;
		}
		imgname = imgname.replace(".jpg", ".xml");
		String filepath = ioFileTools.GetSDCard() + "vfilm/Img/" + imgname;
		Log.i(Tag, "filepath : " + filepath);
		if (ioFileTools.IsFileExists("vfilm/Img/" + imgname)) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			Bitmap bitmap = BitmapFactory.decodeFile(filepath, opts);
			int width = opts.outWidth;
			int height = opts.outHeight;
			int xScale = width / 512;
			int yScale = height / 512;
			opts.inSampleSize = 2;
			opts.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(filepath, opts);
		}
		return filepath;

	}

	public class ShareContentCustomizeWechatMonent implements
			ShareContentCustomizeCallback {
		@Override
		public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
			// Both WeChat targets get the same video-type share built from the stored fields.
			// Other platforms keep what showShare set.
			if (Wechat.NAME.equals(platform.getName())) {
				paramsToShare.setShareType(Platform.SHARE_VIDEO);
				paramsToShare.setTitle(wechatTitle);
				paramsToShare.setUrl(wechatTitleurl);
				paramsToShare.setText(wechatTitle + wechatTitleurl);
				paramsToShare.setImagePath(return2BitMap(wechatTitlepic));
			}
			if (WechatMoments.NAME.equals(platform.getName())) {
				paramsToShare.setShareType(Platform.SHARE_VIDEO);
				paramsToShare.setTitle(wechatTitle);
				paramsToShare.setUrl(wechatTitleurl);
				paramsToShare.setText(wechatTitle + wechatTitleurl);
				paramsToShare.setImagePath(return2BitMap(wechatTitlepic));
			}
		}
	}

	/**
	 * 下载图片到SD卡的指定目录
	 */
	class DownImage {
		/**
		 * Both paths under the SD card root are turned into canonical form, so ".." segments are
		 * resolved before comparing. The child passes only if it lies strictly inside the folder;
		 * the appended separator stops a sibling such as vfilm/ImgX from matching. An IOException
		 * counts as outside.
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
		 * Returns the relative path path/filename when the file already exists or the download
		 * completes. Returns null when the name escapes path or any step fails.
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
					// The buffer is one fiftieth of the declared length: 100000 bytes gives a
					// 2000-byte buffer, so about 50 reads. An unknown length (-1) or anything
					// under 50 falls back to 1024.
					int filelength = httpURLConnection.getContentLength();
					// 读取大小，长度未知或过小时用默认缓冲区
					byte[] buffer = new byte[filelength >= 50 ? filelength / 50 : 1024];
					// 读取图片
					while (true) {
						// Each chunk is written, flushed and followed by a 10 ms pause. An
						// interrupt during the pause ends the download as a failure.
						int readlength = inputStream.read(buffer);
						if (readlength == -1) {
							// Returning here still runs finally, but imgpath is set, so no file is
							// passed for removal and the completed file stays.
							return imgpath;
						} else {
							outputStream.write(buffer, 0, readlength);
							outputStream.flush();
							Thread.sleep(10);
						}
					}

				} catch (MalformedURLException e) {
					// A malformed URL fails without a stack trace. Like the other failures, it
					// clears imgpath so that finally receives the partial file.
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
		/**
		 * Holds the decoded bitmap; onPostExecute paints this field, which is the same object as
		 * its result argument.
		 */
		Bitmap drawable;
		/**
		 * The row index at start, compared with the ImageView tag when the task finishes.
		 */
		int position;
		String imgname;

		DownLoadImg(ImageView imageView, String imgname,int position) {
			this.imageView = imageView;
			this.imgname = imgname;
			this.position = position;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			// Runs off the main thread. It finds or downloads the cover, then decodes it at full
			// size from the SD card prefix plus the returned path.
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
			// 解决多线程可能出现的图片需要设置的位置设置为空的问题
			if (position == (Integer) imageView.getTag() && result != null) {
				imageView.setImageBitmap(drawable);
			}
		}

	}
	/**
	 * Caches one row's child views. dLoadImg keeps the latest task started for this row.
	 */
	private static class ViewHolder {
		ImageView ivAllScreen;
		private DownLoadImg dLoadImg;
		ImageView ivPlay;
		ImageView ivShare;
		ImageView iv_short_video_item_cover;
		ProgressBar progressbar;
		ProgressBar progress_horizontal;
		TextView tv_short_video_item_name;
		MyTextureView mTextureView;
		ProgressBar mini_pg;
	}
}
