/*
 * Builds a fixed grid of 22 category tiles and opens SectionSecondActivity for the tapped tile.
 * getData fills three parallel lists: drawable ids, titles and class ids. init hands all three to
 * the adapter, and its click handler reads titles and class ids by grid position, so the lists
 * must stay the same length and order. StatService tracking is paired in onResume and onPause.
 */
package cn.com.mitano.vfilm.xh_zgwdy.client;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.com.mitano.vfilm.xh_zgwdy.adapter.FragmentSectionGridAdapter;

import com.baidu.mobstat.StatService;

import java.util.ArrayList;

public class FragmentSection extends Fragment {

	private final String TAG = "fragmentsection";
	private MainActivity activity;
	private GridView gridview;
	private FragmentSectionGridAdapter adapter;
	/**
	 * Index i in img_list, title_list and classid_list describes the same tile.
	 */
	private ArrayList<Integer> img_list;
	private ArrayList<String> title_list;
	private ArrayList<String> classid_list;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.fragment_section, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The host must be a MainActivity. The grid is looked up through it in init, which works
		// because the fragment's inflated layout is in the activity's view tree by now.
		activity = (MainActivity) getActivity();
		// Must run before init, because the adapter and the click handler read these lists.
		getData(); // 获取数据
		init(); // 加载数据
	}

	private void getData() {

		img_list = new ArrayList<Integer>();
		title_list = new ArrayList<String>();
		classid_list = new ArrayList<String>();

		// The order here must match the title and class id pairs below. Adding a category means
		// one drawable here and one pair below at the same index. The ids are not in ascending
		// order, so position alone decides which tile is which.
		img_list.add(R.drawable.channel_zgm);
		img_list.add(R.drawable.channel_dglz);
		img_list.add(R.drawable.channel_gy);
		img_list.add(R.drawable.channel_qy);
		img_list.add(R.drawable.channel_zhlzh);
		img_list.add(R.drawable.channel_zhws);
		img_list.add(R.drawable.channel_gjpp);
		img_list.add(R.drawable.channel_hq);
		img_list.add(R.drawable.channel_dxs);
		img_list.add(R.drawable.channel_qsn);
		img_list.add(R.drawable.channel_zgfn);
		img_list.add(R.drawable.channel_ly);
		img_list.add(R.drawable.channel_cs);
		img_list.add(R.drawable.channel_zhbjx);
		img_list.add(R.drawable.channel_mlxc);
		img_list.add(R.drawable.channel_ysj);
		img_list.add(R.drawable.channel_scj);
		img_list.add(R.drawable.channel_zhyc);
		img_list.add(R.drawable.channel_fwzwhyc);
		img_list.add(R.drawable.channel_zhcd);
		img_list.add(R.drawable.channel_wkt);
		img_list.add(R.drawable.channel_qt);

		title_list.add("中国梦");
		classid_list.add("204");

		title_list.add("大国廉政");
		classid_list.add("205");

		title_list.add("公益");
		classid_list.add("206");

		title_list.add("企业");
		classid_list.add("207");

		title_list.add("老字号");
		classid_list.add("208");

		title_list.add("武术");
		classid_list.add("210");

		title_list.add("品牌");
		classid_list.add("227");

		title_list.add("婚庆");
		classid_list.add("211");

		title_list.add("大学生");
		classid_list.add("212");

		title_list.add("青少年");
		classid_list.add("213");

		title_list.add("妇女");
		classid_list.add("214");

		title_list.add("旅游");
		classid_list.add("215");

		title_list.add("城市");
		classid_list.add("216");

		title_list.add("百家姓");
		classid_list.add("217");

		title_list.add("美丽乡村");
		classid_list.add("219");

		title_list.add("艺术家");
		classid_list.add("220");

		title_list.add("收藏家");
		classid_list.add("221");

		title_list.add("英才");
		classid_list.add("218");

		title_list.add("非遗");
		classid_list.add("224");

		title_list.add("茶道");
		classid_list.add("209");

		title_list.add("微课堂");
		classid_list.add("367");

		title_list.add("其他");
		classid_list.add("225");

	}

	public void init() {
		
		gridview = (GridView) activity.findViewById(R.id.gv_fragment_section);
		// A transparent selector removes the default highlight drawn behind a tapped tile.
		gridview.setSelector(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		adapter = new FragmentSectionGridAdapter(activity, img_list,
				title_list, classid_list);

		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.setClass(activity, SectionSecondActivity.class);

				// Every tile but "微课堂" gets "微电影" appended to its title. Position 0 sends classid
				// "204" with title "中国梦微电影", while position 20 sends "367" with "微课堂" unchanged.
				if (!title_list.get(position).equals("微课堂")) {
					intent.putExtra("classid", classid_list.get(position));
					intent.putExtra("title", title_list.get(position) + "微电影");

					Log.i(TAG, "专区::::::::" + title_list.get(position) + "微电影");
					Log.i("TAG", "专区::::::::" + title_list.get(position)
							+ "微电影" + classid_list.get(position));
				} else if (title_list.get(position).equals("微课堂")) {
					intent.putExtra("classid", classid_list.get(position));
					intent.putExtra("title", title_list.get(position));
				}
				
				startActivity(intent);
			}
		});

	}
	
	@Override
	public void onResume() {
		super.onResume();
		// StatService onResume and onPause are called in pairs to bound the time spent on this
		// page.
		StatService.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
