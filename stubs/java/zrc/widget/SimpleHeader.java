// Stand-in for the zrc.widget pull-to-refresh list, which no registry serves.
// A band at the top of the list: a circle and the refresh state in words.
package zrc.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class SimpleHeader implements Headable {
	private final float density;
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SimpleHeader(Context context) {
		density = context.getResources().getDisplayMetrics().density;
		textPaint.setColor(Color.DKGRAY);
		textPaint.setTextSize(14 * density);
		circlePaint.setColor(Color.GRAY);
	}

	public void setTextColor(int color) {
		textPaint.setColor(color);
	}

	public void setCircleColor(int color) {
		circlePaint.setColor(color);
	}

	@Override
	public void draw(Canvas canvas, int width, String text) {
		float mid = 20 * density;
		canvas.drawCircle(width / 2f - textPaint.measureText(text) / 2 - 14 * density, mid, 6 * density, circlePaint);
		canvas.drawText(text, (width - textPaint.measureText(text)) / 2, mid + 5 * density, textPaint);
	}
}
