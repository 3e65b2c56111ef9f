/*
 * Feeds a two-page pager; each page is a ChannelListFragment built from the shared type array {1,
 * 2} and its own position, so the page count follows the array length.
 */
package cn.com.mitano.vfilm.xh_zgwdy.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.com.mitano.vfilm.xh_zgwdy.client.ChannelListFragment;

public class ChannelPagerAdapter extends FragmentPagerAdapter {
	
	private int[] mTypeArray = { 1, 2 };

	public ChannelPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public int getCount() {
		return mTypeArray.length;
	}

	@Override
	public Fragment getItem(int position) {
		return ChannelListFragment.newInstance(mTypeArray, position);
	}

}
