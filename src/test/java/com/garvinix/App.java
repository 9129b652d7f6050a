package com.garvinix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.garvinix.stubs.ApiStub;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Drives the app under Robolectric as Android would, against the API stand-in.
 */
class App {

	final ApiStub stub;
	private PausedExecutorService background = null;

	/**
	 * Starts the API stand-in on a free port and points the app at it
	 */
	App() throws Exception {
		stub = new ApiStub(0);
		System.setProperty("api.url", stub.address());
	}

	/**
	 * Holds the AsyncTasks' background work until settle() runs it, so a test sees the state
	 * between onPreExecute and onPostExecute
	 */
	App holdBackground() {
		background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		return this;
	}

	/**
	 * Runs the held background work and the main looper until neither has any left
	 */
	void settle() {
		int ran;
		do {
			ran = background.runAll();
			shadowOf(Looper.getMainLooper()).idle();
		} while (ran > 0);
	}

	/**
	 * Starts the activity that the launcher's MAIN/LAUNCHER intent names
	 */
	ActivityController<Activity> launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		return start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
	}

	/**
	 * Follows the intent that an activity started into the activity it names
	 */
	ActivityController<Activity> follow(Activity from) throws Exception {
		Intent next = shadowOf(from).getNextStartedActivity();
		return next == null ? null : start(next);
	}

	@SuppressWarnings("unchecked")
	static ActivityController<Activity> start(Intent intent) throws Exception {
		Class<Activity> type = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup();
	}

	/**
	 * Runs the main looper until the condition holds, while background work goes on
	 */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(10);
		}
	}

	/**
	 * The pop-up windows that an activity shows above its own window
	 */
	static List<View> popups(Activity activity) {
		ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
		List<View> popups = new ArrayList<>();
		for (View view : windows.getViews()) {
			if (view.getContext() == activity) {
				popups.add(view);
			}
		}
		return popups;
	}

	/**
	 * The view with this id in the activity's pop-ups
	 */
	static View popupView(Activity activity, int id) {
		for (View popup : popups(activity)) {
			View view = popup.findViewById(id);
			if (view != null) {
				return view;
			}
		}
		return null;
	}
}
