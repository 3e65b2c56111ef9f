/*
 * Static helpers the tests share, built on two clocks. settle runs and advances Robolectric's
 * paused main looper clock, while waitFor polls in real time, because worker threads and
 * StubServer run for real. The touch helpers build MotionEvent sequences with 20 ms steps and
 * settle afterwards, so their effects are on screen when they return.
 */
package cn.com.mitano.vfilm.xh_zgwdy.client;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/** What the tests do as a person does: wait for the screen, read it, pull a list. */
public final class Ui {

	private Ui() {
	}

	/** Runs what the main thread has due, then lets 50 ms of screen time pass (layout, animations). */
	public static void settle() {
		settle(50);
	}

	/** Runs what the main thread has due, then lets ms of screen time pass. */
	public static void settle(long ms) {
		// idle runs only what is due now; idleFor then moves the clock ms forward and runs what
		// comes due, so settle(0) moves no time.
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Waits, up to 20 s, for worker threads' replies to make the screen show what is asked. */
	public static void waitFor(String what, BooleanSupplier shown) {
		waitFor(what, shown, false);
	}

	/**
	 * As waitFor, for lists whose rows fetch pictures: the screen must show it three times running, and the main
	 * thread waits while a picture is being written (Robolectric's BitmapFactory throws on a half-written file,
	 * where Android's gives null).
	 */
	public static void waitForRows(String what, BooleanSupplier shown) {
		waitFor(what, shown, true);
	}

	/**
	 * In rows mode, a busy or queued AsyncTask pool resets the streak and skips the check.
	 * Otherwise it settles, then counts consecutive true answers. For example true, true, busy,
	 * true needs two more true passes. The 20 s deadline is checked after each pass, with 50 ms of
	 * sleep between passes.
	 */
	private static void waitFor(String what, BooleanSupplier shown, boolean rows) {
		// The cast assumes AsyncTask's shared pool is a ThreadPoolExecutor, which gives its active
		// count and queue.
		ThreadPoolExecutor pictures = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long end = System.currentTimeMillis() + 20000;
		for (int seen = 0;;) {
			if (rows && (pictures.getActiveCount() > 0 || !pictures.getQueue().isEmpty())) {
				seen = 0;
			} else {
				settle();
				seen = shown.getAsBoolean() ? seen + 1 : 0;
				if (seen == (rows ? 3 : 1)) {
					return;
				}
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

	/** The text the view with this id, in the row or screen, shows. */
	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	public static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	/**
	 * A finger drag down (pull to refresh) or up (pull to load more) on a pull-to-refresh view, from low on it
	 * (the home slideshow at its top keeps the list from taking drags that start on it).
	 */
	public static void pull(View view, boolean down) {
		// For a view 1000 px high, the drag starts at 800 and ends at 1800 pulling down or at -200
		// pulling up, always a full view height.
		float x = view.getWidth() / 2f, from = view.getHeight() * 0.8f, to = from + (down ? 1 : -1) * view.getHeight();
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i <= 21; i++) { // down, 20 small moves, up
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 21 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Step i sits at from + (to - from) * min(i, 20) / 20, so the UP at i = 21 lands on
			// to, 20 ms after the last move.
			MotionEvent event = MotionEvent.obtain(t, t + i * 20, action, x, from + (to - from) * Math.min(i, 20) / 20, 0);
			view.dispatchTouchEvent(event);
			event.recycle();
		}
		settle();
	}

	/** A finger put down on the screen, moved in steps, and lifted (the players' gestures). */
	public static void drag(Activity screen, int x0, int y0, int x1, int y1) {
		long t = SystemClock.uptimeMillis();
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 5; i++) {
			// Integer division places the steps: from 0 to 7, step 1 is at 7 * 1 / 5 = 1.
			screen.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 5,
					y0 + (y1 - y0) * i / 5, 0));
		}
		// UP comes 20 ms after the fifth move at t + 100.
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x1, y1, 0));
		settle(10);
	}
}
