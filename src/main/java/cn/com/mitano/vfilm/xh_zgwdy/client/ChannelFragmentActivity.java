/*
 * Hosts one channel's two film lists in a ViewPager, under a title taken from the "title" extra.
 * ChannelPagerAdapter supplies the pages through the support fragment manager, and clicking one of
 * the two tab labels jumps to page 0 or 1. A page-change listener recolours the labels, so the
 * highlighted tab follows the page on screen whether it was reached by tab or by swipe.
 */
package cn.com.mitano.vfilm.xh_zgwdy.client;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import cn.com.mitano.vfilm.xh_zgwdy.adapter.ChannelPagerAdapter;

/**
 * One channel's films, started with the extras "classid" and "title": a newest page and a hot
 * page (ChannelListFragment), which read those extras and ll_loading from here.
 */
public class ChannelFragmentActivity extends FragmentActivity {

	private ViewPager viewPager;
	private TextView[] tabs = new TextView[2];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// No pages are restored (after a turn): each page reads ll_loading as it is created, so
		// the pager makes them anew once the layout below is set.
		super.onCreate(null);
		setContentView(R.layout.channel_fragment_activity);
		((TextView) findViewById(R.id.tv_channel_title)).setText(getIntent()
				.getStringExtra("title"));
		findViewById(R.id.back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tabs[0] = (TextView) findViewById(R.id.tv_channel_new);
		tabs[1] = (TextView) findViewById(R.id.tv_channel_hot);
		for (int i = 0; i < tabs.length; i++) {
			// Copied into a final local so each listener keeps its own page index rather than the
			// loop variable.
			final int page = i;
			tabs[i].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(page);
				}
			});
		}
		// The tab listeners read viewPager only when clicked, which is after this assignment has
		// run.
		viewPager = (ViewPager) findViewById(R.id.channel_viewpager);
		viewPager.setAdapter(new ChannelPagerAdapter(getSupportFragmentManager()));
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		// The listener fires only on a change, so the first page's tab is highlighted by hand at
		// start.
		selectTab(0);
	}

	/**
	 * Gives the tab at position the highlight colour and every other tab the plain colour. A
	 * position outside 0..1 leaves all tabs plain.
	 */
	private void selectTab(int position) {
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setTextColor(i == position ? 0xFF1381FC : 0xFF787878);
		}
	}
}
