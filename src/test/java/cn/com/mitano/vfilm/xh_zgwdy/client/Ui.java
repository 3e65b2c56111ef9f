package cn.com.mitano.vfilm.xh_zgwdy.client;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/** What the tests do as a person does: wait for the screen, pull a list. */
final class Ui {

	private Ui() {
	}

	/** Runs what the main thread has due, then lets 50 ms of screen time pass (layout, animations). */
	static void settle() {
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** Waits, up to 20 s, for worker threads' replies to make the screen show what is asked. */
	static void waitFor(String what, BooleanSupplier shown) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			settle();
			if (shown.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("the screen never showed: " + what);
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * A finger drag down (pull to refresh) or up (pull to load more) on a pull-to-refresh view, from low on it
	 * (the home slideshow at its top keeps the list from taking drags that start on it).
	 */
	static void pull(View view, boolean down) {
		float x = view.getWidth() / 2f, from = view.getHeight() * 0.8f, to = from + (down ? 1 : -1) * view.getHeight();
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i <= 21; i++) { // down, 20 small moves, up
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 21 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent event = MotionEvent.obtain(t, t + i * 20, action, x, from + (to - from) * Math.min(i, 20) / 20, 0);
			view.dispatchTouchEvent(event);
			event.recycle();
		}
		settle();
	}
}
