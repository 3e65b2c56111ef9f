// Stand-in for the zrc.widget pull-to-refresh list, which no registry serves.
// A circle at the bottom of the list while more rows load.
package zrc.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class SimpleFooter implements Footable {
	private final float density;
	private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SimpleFooter(Context context) {
		density = context.getResources().getDisplayMetrics().density;
		circlePaint.setColor(Color.GRAY);
	}

	public void setCircleColor(int color) {
		circlePaint.setColor(color);
	}

	@Override
	public void draw(Canvas canvas, int width, int height) {
		canvas.drawCircle(width / 2f, height - 20 * density, 8 * density, circlePaint);
	}
}
