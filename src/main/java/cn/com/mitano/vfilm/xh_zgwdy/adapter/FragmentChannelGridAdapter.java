/*
 * Supplies grid cells that each show one drawable resource ID from the list, sized to half the
 * screen width and a fifth of its height. The constructor reads the display metrics once and
 * builds one layout params object shared by all cells. getView inflates a cell only when no
 * recycled view is passed, keeping its ImageView in a holder stored as the view's tag, then
 * applies the shared params and that position's image.
 */
package cn.com.mitano.vfilm.xh_zgwdy.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.com.mitano.vfilm.xh_zgwdy.client.R;

import java.util.ArrayList;

public class FragmentChannelGridAdapter extends BaseAdapter {
	private final String Tag = 	"fragmentchannel";
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<Integer> img_list;
	private int screenWidth;
	private int heightPixels;
	private RelativeLayout.LayoutParams lp;
	
	public FragmentChannelGridAdapter(Context context,ArrayList<Integer> img_list) {
		super();
		this.context = context;
		this.img_list = img_list;
		inflater = LayoutInflater.from(context);
		DisplayMetrics dm = new DisplayMetrics();
		dm = context.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		heightPixels = dm.heightPixels;
		// For example, a 1080x1920 screen gives every cell 540x384 pixels; this same instance is
		// set on each cell.
		lp = new RelativeLayout.LayoutParams(screenWidth / 2, heightPixels/5);
	}

	@Override
	public int getCount() {
		return img_list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return img_list.get(arg0);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.fragment_channel_item, null);
			holder = new ViewHolder();
			holder.iv_channel_item_cover = (ImageView) convertView
					.findViewById(R.id.iv_fragment_channel_item_cover);
			convertView.setTag(holder);
		} else {
			// A recycled view was inflated by the branch above earlier, so its tag is the holder.
			holder = (ViewHolder) convertView.getTag();
		}

		holder.iv_channel_item_cover.setLayoutParams(lp);
		holder.iv_channel_item_cover.setImageResource(img_list.get(position));

		return convertView;
	}

	private class ViewHolder {
		ImageView iv_channel_item_cover;
	}
	
	
}
