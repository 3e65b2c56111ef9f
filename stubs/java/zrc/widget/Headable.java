// Stand-in for the zrc.widget pull-to-refresh list, which no registry serves.
// What ZrcListView draws across its top while it refreshes and right after.
package zrc.widget;

import android.graphics.Canvas;

public interface Headable {
	void draw(Canvas canvas, int width, String text);
}
