package com.garvinix;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * Starts the app against the API stand-in and prints what its screens show:
 * mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		App app = new App();
		try {
			Activity launcher = app.launch().get();
			System.out.println("Splash: " + text(launcher.findViewById(R.id.splash_text)));
			App.waitFor(launcher::isFinishing);
			Activity player = app.follow(launcher).get();
			VideoView video = player.findViewById(R.id.player);
			App.waitFor(video::isPlaying);
			System.out.println("Current: " + text(App.popupView(player, R.id.current_artist))
					+ " - " + text(App.popupView(player, R.id.current_track)));
			System.out.println("Next: " + item(player, R.id.next_container, R.id.next_artist, R.id.next_track));
			System.out.println("Previous: " + item(player, R.id.prev_container, R.id.prev_artist, R.id.prev_track));
			System.out.println("Playing: " + Shadows.shadowOf(video).getVideoPath());
		} finally {
			app.stub.stop();
		}
	}

	private static String item(Activity player, int container, int artist, int track) {
		if (App.popupView(player, container).getVisibility() != View.VISIBLE) {
			return "(hidden)";
		}
		return text(App.popupView(player, artist)) + " - " + text(App.popupView(player, track));
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}
}
