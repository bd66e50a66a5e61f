/*
 * Drives Robolectric's main looper from tests. waitFor polls a condition and drains queued
 * main-thread messages between checks, so results posted back by background threads get delivered.
 * advance moves the looper clock so that delayed messages fire.
 */
package cn.com.ixvelor.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper until a condition holds, so background work posting to handlers lands. */
public final class Ui {
	private Ui() {
	}

	public static void waitFor(BooleanSupplier condition) {
		// Gives a 20 second deadline, so a condition that never holds fails the test instead of
		// hanging it.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in 20 s");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// Drains the looper once more, so messages queued alongside the state that satisfied the
		// condition also run before the caller continues.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets delayed main-thread messages (postDelayed, sendMessageDelayed) run. */
	public static void advance(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
	}
}
