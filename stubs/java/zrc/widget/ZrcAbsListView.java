// Stand-in for the zrc.widget pull-to-refresh list, which no registry serves.
// A ListView whose scroll listener is told of this list; subclasses also see each scroll.
package zrc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

public class ZrcAbsListView extends ListView {

	public interface OnScrollListener {
		void onScrollStateChanged(ZrcAbsListView view, int scrollState);

		void onScroll(ZrcAbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
	}

	private OnScrollListener scrollListener;

	public ZrcAbsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollListener != null) {
					scrollListener.onScrollStateChanged(ZrcAbsListView.this, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int first, int visible, int total) {
				onScrolled(first, visible, total);
				if (scrollListener != null) {
					scrollListener.onScroll(ZrcAbsListView.this, first, visible, total);
				}
			}
		});
	}

	public void setOnScrollListener(OnScrollListener l) {
		scrollListener = l;
	}

	protected void onScrolled(int first, int visible, int total) {
	}
}
