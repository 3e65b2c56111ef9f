/*
 * Feeds a grid of section tiles. Each tile is a drawable resource id and a title, taken from
 * parallel lists at the same index. Tile views are inflated once and reused through a ViewHolder,
 * and only the image and title are rebound on each call.
 */
package cn.com.mitano.vfilm.xh_zgwdy.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.mitano.vfilm.xh_zgwdy.client.R;

import java.util.ArrayList;

public class FragmentSectionGridAdapter extends BaseAdapter {
	private final String Tag = "fragmentchannel";
	private Context context;
	private ArrayList<Integer> img_list;
	private ArrayList<String> title_list;
	private ArrayList<String> classid_list;
	private LayoutInflater inflater;

	private int screenWidth;
	private int screenheight;
	private AbsListView.LayoutParams lp;

	public FragmentSectionGridAdapter(Context context,
			ArrayList<Integer> img_list, ArrayList<String> title_list,
			ArrayList<String> classid_list) {
		this.context = context;
		this.img_list = img_list;
		this.title_list = title_list;
		this.classid_list = classid_list;
		inflater = LayoutInflater.from(context);
		DisplayMetrics outMetrics = new DisplayMetrics();
		outMetrics = context.getResources().getDisplayMetrics();
		screenWidth = outMetrics.widthPixels;
		screenheight = outMetrics.heightPixels;
		// Sized to a quarter of the screen in each direction, so a 1080x1920 display gives 270x480
		// pixels.
		lp = new AbsListView.LayoutParams(screenWidth / 4, screenheight / 4);

	}

	@Override
	public int getCount() {
		// The count comes from img_list alone, so title_list must hold at least as many entries or
		// getView fails with an index error.
		return img_list.size();
	}

	@Override
	public Object getItem(int position) {
		return img_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.fragment_section_item, null);
			holder = new ViewHolder();
			holder.iv_channel_item_cover = (ImageView) convertView
					.findViewById(R.id.iv_fragment_section_item_cover);
			holder.tv_channel_item_title = (TextView) convertView
					.findViewById(R.id.tv_fragment_section_item_title);
			holder.rlFragmentSection = (RelativeLayout) convertView
					.findViewById(R.id.rlFragmentSection);
			convertView.setTag(holder);
		}else
			holder = (ViewHolder) convertView.getTag();
		// The Integer from img_list is used directly as a drawable resource id.
		holder.iv_channel_item_cover.setImageResource(img_list.get(position));
		holder.tv_channel_item_title.setText(title_list.get(position));
		
		return convertView;
	}

	private class ViewHolder {
		ImageView iv_channel_item_cover;
		TextView tv_channel_item_title;
		RelativeLayout rlFragmentSection ;
	}
}
