// Stand-in for the zrc.widget pull-to-refresh list, which no registry serves.
// What ZrcListView draws across its bottom while it loads more.
package zrc.widget;

import android.graphics.Canvas;

public interface Footable {
	void draw(Canvas canvas, int width, int height);
}
