package com.calmeria.medical;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import android.widget.ListView;
import android.widget.TextView;

import com.calmeria.medical.utils.GlobalInfo;
import com.calmeria.medical.utils.SQLiteApi;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;

import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/** Shared set-up for the app's tests: a fresh GlobalInfo, and waits on the main looper. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestBase {

	@Before
	public void resetGlobals() {
		// GlobalInfo is static and would otherwise carry state from one test to the next.
		GlobalInfo.initValue();
		// Cleared here as well.
		GlobalInfo.usercentetArray.clear();
	}

	/** A fresh copy of the bundled database: Robolectric closes SQLiteApi's handle after each test. */
	@Before
	public void freshDatabase() throws Exception {
		// Removing the copy lets the next open start again from the bundled database.
		new File(SQLiteApi.DATABASE_PATH, SQLiteApi.DATABASE_FILENAME).delete();
		Field handle = SQLiteApi.class.getDeclaredField("database");
		handle.setAccessible(true);
		// The static handle is nulled so the next open does not reuse the closed one.
		handle.set(null, null);
	}

	protected static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The text of each row of a list that shows SimpleAdapter rows with a "title". */
	protected static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			titles.add(String.valueOf(((Map<?, ?>) list.getAdapter().getItem(i)).get("title")));
		}
		return titles;
	}

	/** Starts the lab server stand-in (stubs/labserver) once for the whole run. */
	protected static void startLabServer() throws Exception {
		// Reflection by name, since a class in the unnamed package cannot be imported from a named
		// one.
		Class.forName("LabServer").getMethod("start").invoke(null);
	}

	/** The stand-in's rows of one table of its data. */
	@SuppressWarnings("unchecked")
	protected static List<Map<String, String>> labTable(String table) throws Exception {
		return ((Map<String, List<Map<String, String>>>) Class.forName("LabServer").getField("data").get(null)).get(table);
	}

	/** The stand-in's access log: "scheme method path?query" of each request. */
	@SuppressWarnings("unchecked")
	protected static List<String> labRequests() throws Exception {
		return (List<String>) Class.forName("LabServer").getField("requests").get(null);
	}

	/** Runs the main looper for the given time, for what must not happen in it. */
	protected static void idleFor(long millis) {
		long end = System.currentTimeMillis() + millis;
		// Runs the looper until the time is up. Beyond 20000 ms it fails with waitFor's timeout.
		waitFor(() -> System.currentTimeMillis() > end);
	}

	/** Runs the main looper until the condition holds, for at most 20 seconds. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// With a paused looper, posted work runs only when idled. Idling before each check
			// delivers callbacks from background threads.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				// Gives background threads time to make progress between rounds.
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits until the activity starts another one, and returns its intent. */
	protected static Intent nextStarted(Activity activity) {
		Intent[] started = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so it is kept in the array; a
		// lambda cannot assign a plain local.
		waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return started[0];
	}

	/** Waits until the activity starts another one, checks that it is the expected screen, and opens it. */
	protected static <T extends Activity> T openNext(Activity from, Class<T> expected) {
		Intent next = nextStarted(from);
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(expected, next).setup().get();
	}
}
