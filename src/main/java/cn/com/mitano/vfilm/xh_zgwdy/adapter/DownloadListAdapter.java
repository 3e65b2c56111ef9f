/*
 * Shows downloaded and downloading videos as grid cells with title, cover, size and, depending on
 * the mode, a progress bar, a status text and a delete checkbox. Cells are recycled through
 * convertView and a ViewHolder, so visible fields are set again on each bind. Covers are only read
 * from the local cache that the channel adapters fill; nothing is downloaded here. index picks the
 * in-progress or finished layout, edit_flag turns deletion on, and dataChange resets all three
 * inputs together.
 */
package cn.com.mitano.vfilm.xh_zgwdy.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.mitano.vfilm.xh_zgwdy.client.R;
import cn.com.mitano.vfilm.xh_zgwdy.downloadUtil.DownloadVideoData;
import cn.com.mitano.vfilm.xh_zgwdy.entity.Videos;
import cn.com.mitano.vfilm.xh_zgwdy.util.IoFileTools;

import java.util.ArrayList;

public class DownloadListAdapter extends BaseAdapter {

	Context context;
	ArrayList<Videos> videos;
	LayoutInflater inflater;
	/**
	 * 1 for rows still downloading, 2 for finished rows.
	 */
	int index;
	/**
	 * 1 hides the checkbox; 2 shows it and makes a tap delete that row's video.
	 */
	int edit_flag;
	private final String Tag="download";

	private IoFileTools ioFileTools;

	public DownloadListAdapter(Context context, ArrayList<Videos> videos,
			int index, int edit_flag) {
		this.context = context;
		this.videos = videos;
		this.index = index;
		this.edit_flag = edit_flag;
		inflater = LayoutInflater.from(context);

		ioFileTools = new IoFileTools();
	}

	/**
	 * Swaps the list and both modes in one step, then redraws.
	 */
	public void dataChange(ArrayList<Videos> mVideos, int index, int edit_flag) {
		this.videos = mVideos;
		this.index = index;
		this.edit_flag = edit_flag;
		notifyDataSetChanged();

	}

	@Override
	public int getCount() {
		
		return videos.size();
	}

	@Override
	public Object getItem(int position) {
		
		return videos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Videos video = videos.get(position);
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.download_griditem_layout, null);
			holder.imageview = (ImageView) convertView
					.findViewById(R.id.download_griditem_imageview);
			holder.titile_textView = (TextView) convertView
					.findViewById(R.id.download_griditem_textview);
			holder.progressBar = (ProgressBar) convertView
					.findViewById(R.id.download_griditem_progressbar);
			holder.toast_textView = (TextView) convertView
					.findViewById(R.id.download_griditem_toasttextview);
			holder.tv_download_size=(TextView) convertView.findViewById(R.id.tv_download_size);
			holder.checkbox = (CheckBox) convertView
					.findViewById(R.id.download_griditem_checkbox);
			holder.mrl = (RelativeLayout) convertView
					.findViewById(R.id.rl_download_griditem);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.titile_textView.setText(video.getName());
		
		String imgname = video.getImage_cover();
		Log.i(Tag, "news.getTitlepic()replace:" + imgname);
		Log.i(Tag, "video.getImage_cover():" + imgname);
		// A null or "null" cover goes straight to the placeholder without touching the file
		// system.
		if (imgname == null||imgname.equals("null")) {
			holder.imageview.setImageResource(R.drawable.defult_list_img);
		} else {
			if (imgname != null) {
				Log.i(Tag, "news.getTitlepic()replace:" + imgname);
			}

			// The name the list adapters cache the cover under (a finished row already holds it):
			// "http://h/a/b.jpg" gives vfilm/Img/h/a/b.xml.
			imgname = imgname.replace("http://", "/").replace(".jpg", ".xml");
			String filepath = ioFileTools.GetSDCard()+ "vfilm/Img"+imgname;
			Log.i(Tag, "filepath : " + filepath);
			// If the file is absent, the row shows the placeholder, not a recycled row's picture.
			if (ioFileTools.IsFileExists("vfilm/Img" + imgname)) {
				Log.i(Tag, "进来了filepath:" + filepath);
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				// Bounds-only decode first; the sample size is then the larger of width/512 and
				// height/512 by integer division, so 1600x900 gives 3 and 1 and decodes at
				// 533x300, while a cover below 512 gives 0, which acts as 1.
				BitmapFactory.decodeFile(filepath, opts);
				// 计算缩放比
				int imageW = opts.outWidth;
				int imageH = opts.outHeight;
				int wRatio = imageW / 512;
				int hRatio = imageH / 512;
				// 最终缩放的比率
				int ratio = (wRatio > hRatio ? wRatio : hRatio);
				opts.inSampleSize = ratio;
				opts.inJustDecodeBounds = false;
				Bitmap b = BitmapFactory.decodeFile(filepath, opts);
				holder.imageview.setImageBitmap(b);
			} else {
				holder.imageview.setImageResource(R.drawable.defult_list_img);
			}
		}
		// Default text is the total size; the downloading branch below replaces it with
		// "downloaded/total".
		holder.tv_download_size.setText(video.getFileSize());
		if (index == 1) {
			int dl_index = video.getDl_index();// 返回执行到那个步骤；
			// dl_index 0 shows the status text instead of the bar; 1 shows the bar at the video's
			// progress.
			if (dl_index == 0) {
				holder.toast_textView.setVisibility(View.VISIBLE);
				holder.progressBar.setVisibility(View.GONE);
			} else if (dl_index == 1) {// 正在下载
				holder.toast_textView.setVisibility(View.GONE);
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.progressBar.setProgress(video.getProgress());
				holder.tv_download_size.setText(video.getDlSize()+"/"+video.getFileSize());
			}
		} else if (index == 2) {
			holder.toast_textView.setVisibility(View.GONE);
			holder.progressBar.setVisibility(View.GONE);
			holder.tv_download_size.setText(video.getFileSize());
		}
		if (edit_flag == 1) {
			holder.checkbox.setVisibility(View.GONE);
		} else if (edit_flag == 2) {
			holder.checkbox.setVisibility(View.VISIBLE);
			boolean hascheck=video.isVideo_edit();
			Log.i(Tag, "HistoryListAdapter hascheck ="+hascheck);
			// Taken from the video on each bind, since the cell may have been recycled from
			// another row.
			holder.checkbox.setChecked(video.isVideo_edit());
			// A tap marks the video, clears the box, removes the entry by id through
			// DownloadVideoData, saves, then redraws with the current list and modes.
			holder.checkbox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					video.setVideo_edit(true);
					holder.checkbox.setChecked(false);
					DownloadVideoData.deleteVideos(video.getId());
					DownloadVideoData.saveInfo();
					dataChange(videos, index, edit_flag);
				}
			});
		}
		return convertView;
	}

	class ViewHolder {
		ImageView imageview;
		TextView titile_textView;
		ProgressBar progressBar;
		TextView toast_textView;
		TextView tv_download_size;
		RelativeLayout mrl;
		CheckBox checkbox;
	}
}
