/*
 * Gives an ImageView pressed feedback without state-list images. Each time its drawable state
 * changes, it multiplies the picture by gray while pressed and removes the filter otherwise. The
 * super call must stay, or the view's own state handling is skipped.
 */
package cn.com.mitano.vfilm.xh_zgwdy.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that darkens its picture while pressed.
 */
public class FilterImageView extends ImageView {

	public FilterImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		if (isPressed()) {
			setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
		} else {
			clearColorFilter();
		}
	}
}
