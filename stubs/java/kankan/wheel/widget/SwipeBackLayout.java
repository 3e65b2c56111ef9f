// Stand-in for kankan.wheel.widget.SwipeBackLayout, which no registry serves.
// The app only declares a field of this type, so a plain FrameLayout is enough.
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SwipeBackLayout extends FrameLayout {

	public SwipeBackLayout(Context context) {
		super(context);
	}

	public SwipeBackLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
