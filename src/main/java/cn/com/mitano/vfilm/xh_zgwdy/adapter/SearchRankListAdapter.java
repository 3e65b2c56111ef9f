/*
 * Fills a ranked list of search results, with a rank label and the item's title on each row.
 * getView builds one row view per position, stores it in lmap and returns that same view whenever
 * the position is asked for again; it never uses convertView. A ViewHolder kept as the view's tag
 * holds the row's two text views. The first three positions get their own background and text
 * colors. Positions 3 to 9 get the labels "4" to "10", and later positions get no rank text from
 * this code.
 */
package cn.com.mitano.vfilm.xh_zgwdy.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.mitano.vfilm.xh_zgwdy.client.R;
import cn.com.mitano.vfilm.xh_zgwdy.entity.SearchVideos;
import cn.com.mitano.vfilm.xh_zgwdy.util.IoFileTools;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchRankListAdapter extends BaseAdapter {


	private ArrayList<SearchVideos> list;
	private LayoutInflater inflater;
	private Context context;
	private IoFileTools ioFileTools;
	/**
	 * Maps each position to the row view built for it. The map gains one entry per distinct
	 * position and is never cleared here, so a position always gets back the same View instance.
	 */
	HashMap<Integer, View> lmap = new HashMap<Integer, View>();
	private final String Tag = "search";

	public SearchRankListAdapter(Context context, ArrayList<SearchVideos> list) {

		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
		ioFileTools = new IoFileTools();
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
		// A position's row is inflated only on its first request. Every later call fetches the
		// stored view and its holder from the tag.
		if (lmap.get(position) == null) {
			newView = inflater.inflate(R.layout.search_rank_item, null);
			holder = new ViewHolder();
			holder.tv_search_item_numb = (TextView) newView
					.findViewById(R.id.tv_rank_item_numb);
			holder.tv_search_item_title = (TextView) newView
					.findViewById(R.id.tv_rank_item_title);

			lmap.put(position, newView);
			newView.setTag(holder);
		} else {
			newView = lmap.get(position);
			holder = (ViewHolder) newView.getTag();
		}

		SearchVideos news = list.get(position);

		// The label is the position plus one, written out case by case. Position 10 or above falls
		// to default, so its number view keeps whatever text the layout gave it. Only cases 0 to 2
		// change colors, and because a position keeps its own view, those colors never spill onto
		// other rows.
		switch (position) {
		case 0:
			holder.tv_search_item_numb.setText("1");
			holder.tv_search_item_numb.setBackgroundColor(Color
					.parseColor("#266a9f"));
			holder.tv_search_item_numb.setTextColor(Color
					.parseColor("#ffffff"));
			break;
		case 1:
			holder.tv_search_item_numb.setText("2");
			holder.tv_search_item_numb.setBackgroundColor(Color
					.parseColor("#308acf"));
			holder.tv_search_item_numb.setTextColor(Color
					.parseColor("#ffffff"));
			break;
		case 2:
			holder.tv_search_item_numb.setText("3");
			holder.tv_search_item_numb.setBackgroundColor(Color
					.parseColor("#6facdc"));
			holder.tv_search_item_numb.setTextColor(Color
					.parseColor("#ffffff"));
			break;
		case 3:
			holder.tv_search_item_numb.setText("4");
			break;
		case 4:
			holder.tv_search_item_numb.setText("5");
			break;
		case 5:
			holder.tv_search_item_numb.setText("6");
			break;
		case 6:
			holder.tv_search_item_numb.setText("7");
			break;
		case 7:
			holder.tv_search_item_numb.setText("8");
			break;
		case 8:
			holder.tv_search_item_numb.setText("9");
			break;
		case 9:
			holder.tv_search_item_numb.setText("10");
			break;

		default:
			break;
		}
		
		// The title is set on every call, so the row shows the current list item even when the
		// view itself was reused.
		holder.tv_search_item_title.setText(news.getTitle());
		
		return newView;
	}

	private class ViewHolder {

		TextView tv_search_item_numb;
		TextView tv_search_item_title;
	}

}
