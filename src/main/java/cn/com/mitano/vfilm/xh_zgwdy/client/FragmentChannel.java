/*
 * Shows a grid of eight channel images and opens ChannelFragmentActivity with the tapped channel's
 * class id and title. getData fills three parallel lists in matching order, and init builds the
 * grid from the images alone; a tap's position indexes the other two lists. onActivityCreated runs
 * the two in that order, after the layout exists.
 */
package cn.com.mitano.vfilm.xh_zgwdy.client;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.com.mitano.vfilm.xh_zgwdy.adapter.FragmentChannelGridAdapter;

import com.baidu.mobstat.StatService;

import java.util.ArrayList;

public class FragmentChannel extends Fragment{
	
	private final String TAG = "fragmentchannel";
	
	private MainActivity activity;
	private GridView gridview;
	private ArrayList<Integer> img_list;
	private ArrayList<String> title_list;
	private ArrayList<String> classid_list;
	private FragmentChannelGridAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_channel, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The host must be a MainActivity or the cast throws; the grid is then looked up through
		// the activity's view tree.
		activity = (MainActivity) getActivity();
		getData();
		init();
	}

	/**
	 * The three lists are parallel: entry i of each belongs to the same channel, so any change
	 * must keep their order and length the same, or a tap will send the wrong class id or title.
	 */
	private void getData() {
		img_list = new ArrayList<Integer>();
		title_list = new ArrayList<String>();
		classid_list = new ArrayList<String>();
		img_list.add(R.drawable.iv_channel_aq);
		img_list.add(R.drawable.iv_channel_dz);
		img_list.add(R.drawable.iv_channel_gx);
		img_list.add(R.drawable.iv_channel_xy);
		img_list.add(R.drawable.iv_channel_lz);
		img_list.add(R.drawable.iv_channel_jq);
		img_list.add(R.drawable.iv_channel_cs);
		img_list.add(R.drawable.iv_channel_qt);
		title_list.add("爱情");
		title_list.add("动作");
		title_list.add("搞笑");
		title_list.add("校园");
		title_list.add("励志");
		title_list.add("剧情");
		title_list.add("城市");
		title_list.add("其他");
		classid_list.add("315");
		classid_list.add("316");
		classid_list.add("313");
		classid_list.add("314");
		classid_list.add("319");
		classid_list.add("317");
		classid_list.add("318");
		classid_list.add("320");
	}

	public void init() {
		gridview = (GridView) activity.findViewById(R.id.gv_fragment_channel);
		gridview.setSelector(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		// The adapter only gets the images; titles and class ids are read straight from the lists
		// when a cell is tapped.
		adapter = new FragmentChannelGridAdapter(activity, img_list);
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.setClass(activity, ChannelFragmentActivity.class);
				// The class id and title at the tapped position are passed on, so the first cell
				// sends "315" with its title.
				intent.putExtra("classid", classid_list.get(position));
				intent.putExtra("title", title_list.get(position));
				startActivity(intent);
			}
		});
	}
	@Override
	public void onResume() {
		super.onResume();
		// Reports this page's start and end to the Baidu StatService analytics in step with the
		// fragment's resume and pause.
		StatService.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

}
