package net.lanrevio.akinatorlite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import net.lanrevio.akinatorlite.server.GameServerStandIn;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Shared by the tests: the game-server stand-in, waiting on worker threads, following started screens. */
final class TestSupport {

	private TestSupport() {
	}

	static void startServer() throws Exception {
		GameServerStandIn.stop();
		GameServerStandIn.setSecurityAnswer(-1);
		GameServerStandIn.start(8642);
	}

	/** Runs the main looper until the condition holds (the screens' worker threads post back to it). */
	static void idleUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("condition not reached in time");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Starts, as the app would, the screen that the given one asked for last. */
	static <T extends Activity> T next(Activity from, Class<T> expected) {
		return started(from, expected).get();
	}

	/** As next, with the controller that can stop, restart or recreate (rotate) the screen. */
	static <T extends Activity> ActivityController<T> started(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !expected.getName().equals(intent.getComponent().getClassName()))
			throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + intent);
		return Robolectric.buildActivity(expected, intent).setup();
	}
}
