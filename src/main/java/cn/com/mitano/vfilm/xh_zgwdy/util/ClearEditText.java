/*
 * Adds a tap-to-clear icon to an EditText. A TextWatcher puts the icon in the right
 * compound-drawable slot whenever the text is non-empty, and removes it when the text is empty.
 * onTouchEvent treats a finger lifted over the right padding while the icon shows as a request to
 * empty the field. Emptying the field in turn makes the watcher hide the icon.
 */
package cn.com.mitano.vfilm.xh_zgwdy.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * EditText with a clear icon at its right end while it holds text; touching the icon empties it.
 */
public class ClearEditText extends EditText {
	private Drawable mClearDrawable;

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		mClearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
		// Sized to the text height so the icon lines up with the typed text; setCompoundDrawables
		// needs explicit bounds.
		mClearDrawable.setBounds(0, 0, (int) getTextSize(), (int) getTextSize());
		// Starts hidden, because the watcher fires only on later changes and the field may begin
		// empty.
		setClearIconVisible(false);
		addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				setClearIconVisible(s.length() > 0);
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// getTotalPaddingRight includes the icon's width, so any lift to the right of the text
		// area counts as a tap on the icon.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() > getWidth() - getTotalPaddingRight()) {
			setText("");
		}
		// Always passed on to EditText, so cursor placement and focus still work after a clear.
		return super.onTouchEvent(event);
	}

	private void setClearIconVisible(boolean visible) {
		Drawable[] d = getCompoundDrawables();
		// Keeps the left, top and bottom drawables set elsewhere and swaps only the right slot.
		setCompoundDrawables(d[0], d[1], visible ? mClearDrawable : null, d[3]);
	}
}
