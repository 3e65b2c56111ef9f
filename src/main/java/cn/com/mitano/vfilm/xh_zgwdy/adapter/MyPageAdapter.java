/*
 * Makes a ViewPager cycle through a short list of views as if the list repeated without end. A
 * page count of Integer.MAX_VALUE lets the user keep swiping, and instantiateItem maps each
 * position onto a view by remainder. destroyItem leaves views attached, so each view moves between
 * positions instead of being rebuilt.
 */
package cn.com.mitano.vfilm.xh_zgwdy.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.ArrayList;

/**
 * Endless pager over a few views: position p shows views.get(p % size).
 */
public class MyPageAdapter extends PagerAdapter {
	private ArrayList<View> views;

	public MyPageAdapter(ArrayList<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// With 3 views, positions 0, 3 and 6 all get views.get(0). An empty list makes the
		// remainder throw ArithmeticException.
		View view = views.get(position % views.size());
		// The same view serves many positions, so it leaves its old place first
		ViewParent parent = view.getParent();
		if (parent != null) {
			((ViewGroup) parent).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Left in place: instantiateItem moves a view when its turn comes again
	}
}
