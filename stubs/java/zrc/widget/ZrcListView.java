// Stand-in for the zrc.widget pull-to-refresh list, which no registry serves.
// A ListView with a refresh header and load-more: refresh() (or a pull down at the top) shows the
// header and calls the refresh listener; after startLoadMore(), reaching the end of the list (or a
// pull up there) calls the load-more listener once, until setLoadMoreSuccess(); stopLoadMore()
// ends loading more.
package zrc.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;

public class ZrcListView extends ZrcAbsListView {

	public interface OnStartListener {
		void onStart();
	}

	public interface OnItemClickListener {
		void onItemClick(ZrcListView parent, View view, int position, long id);
	}

	private Headable headable;
	private Footable footable;
	private int topInAnim, bottomInAnim;
	private OnStartListener refreshListener, loadMoreListener;
	private String headerText;// shown at the top while not null
	private boolean loadMoreOn, loadingMore, wasAtEnd, downAtTop, downAtEnd;
	private int lastFirst = -1, lastLast = -1;
	private float downY;

	private final Runnable hideHeader = new Runnable() {
		@Override
		public void run() {
			headerText = null;
			invalidate();
		}
	};

	public ZrcListView(Context context) {
		this(context, null);
	}

	public ZrcListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHeadable(Headable headable) {
		this.headable = headable;
	}

	public void setFootable(Footable footable) {
		this.footable = footable;
	}

	public void setItemAnimForTopIn(int anim) {
		topInAnim = anim;
	}

	public void setItemAnimForBottomIn(int anim) {
		bottomInAnim = anim;
	}

	public void setOnRefreshStartListener(OnStartListener l) {
		refreshListener = l;
	}

	public void setOnLoadMoreStartListener(OnStartListener l) {
		loadMoreListener = l;
	}

	public void setOnItemClickListener(final OnItemClickListener l) {
		super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				l.onItemClick(ZrcListView.this, view, position, id);
			}
		});
	}

	public void refresh() {
		removeCallbacks(hideHeader);
		headerText = "正在刷新...";
		invalidate();
		if (refreshListener != null) {
			refreshListener.onStart();
		}
	}

	public void setRefreshSuccess(String msg) {
		headerText = msg;
		invalidate();
		postDelayed(hideHeader, 800);
	}

	public void startLoadMore() {
		loadMoreOn = true;
		loadingMore = false;
	}

	public void setLoadMoreSuccess() {
		loadingMore = false;
		invalidate();
	}

	public void stopLoadMore() {
		loadMoreOn = false;
		loadingMore = false;
		invalidate();
	}

	private void loadMore() {
		if (loadMoreOn && !loadingMore && loadMoreListener != null) {
			loadingMore = true;
			invalidate();
			loadMoreListener.onStart();
		}
	}

	private boolean atTop() {
		return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}

	private boolean atEnd() {
		return getCount() == 0 || getLastVisiblePosition() == getCount() - 1;
	}

	@Override
	protected void onScrolled(int first, int visible, int total) {
		boolean end = total > 0 && first + visible >= total;
		if (end && !wasAtEnd) {
			loadMore();
		}
		wasAtEnd = end;
		if (visible > 0 && lastFirst >= 0) {
			if (first < lastFirst && topInAnim != 0) {
				getChildAt(0).startAnimation(AnimationUtils.loadAnimation(getContext(), topInAnim));
			}
			if (first + visible - 1 > lastLast && bottomInAnim != 0) {
				getChildAt(visible - 1).startAnimation(AnimationUtils.loadAnimation(getContext(), bottomInAnim));
			}
		}
		lastFirst = first;
		lastLast = first + visible - 1;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		float pull = 60 * getResources().getDisplayMetrics().density;
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
			downAtTop = atTop();
			downAtEnd = atEnd();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
			float dy = ev.getY() - downY;
			// Unlike a pull-to-refresh list whose header follows the finger, this stub judges the
			// pull only when the finger lifts. A drag of more than 60 dp down, begun and ended at
			// the top, calls refresh(). A drag of more than 60 dp up, begun and ended at the end,
			// calls loadMore().
			if (dy > pull && downAtTop && atTop()) {
				refresh();
			} else if (dy < -pull && downAtEnd && atEnd()) {
				loadMore();
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (headerText != null && headable != null) {
			headable.draw(canvas, getWidth(), headerText);
		}
		if (loadingMore && footable != null) {
			footable.draw(canvas, getWidth(), getHeight());
		}
	}
}
