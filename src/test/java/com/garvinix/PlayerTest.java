package com.garvinix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.garvinix.util.BitmapRecovery;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

	private App app;
	private ActivityController<Activity> controller;
	private Activity player;

	/**
	 * Launches the app and follows it into the player, whose first request is still held
	 */
	@Before
	public void openPlayer() throws Exception {
		app = new App().holdBackground();
		Activity launcher = app.launch().get();
		app.settle();
		controller = app.follow(launcher);
		player = controller.get();
	}

	@After
	public void stopStub() {
		app.stub.stop();
	}

	private VideoView video() {
		return player.findViewById(R.id.player);
	}

	private String playing() {
		return shadowOf(video()).getVideoPath();
	}

	private String media(String hash) {
		return app.stub.address() + "media/" + hash + ".mp4";
	}

	private String text(int id) {
		return ((TextView) App.popupView(player, id)).getText().toString();
	}

	private int visibility(int id) {
		return App.popupView(player, id).getVisibility();
	}

	private static void tap(View view) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
	}

	private void tapPopup(int id) {
		tap(App.popupView(player, id));
		app.settle();
	}

	@Test
	public void firstVideoPlaysWithItsPopups() {
		View loader = player.findViewById(R.id.loader);
		assertEquals(View.VISIBLE, loader.getVisibility());
		assertNull(playing());

		app.settle();
		assertEquals(View.GONE, loader.getVisibility());
		assertEquals(media("a1b2c3"), playing());
		assertTrue(video().isPlaying());
		assertEquals(2, App.popups(player).size());
		assertEquals("NIGHT CIRCUIT", text(R.id.current_artist));
		assertEquals("NEON DRIVE", text(R.id.current_track));
		assertEquals("LOW ORBIT", text(R.id.next_artist));
		assertEquals("Satellite Hearts", text(R.id.next_track));
		assertTrue(((ImageView) App.popupView(player, R.id.next_thumb)).getDrawable() instanceof BitmapDrawable);
		assertEquals(View.VISIBLE, visibility(R.id.next_container));
		assertEquals(View.GONE, visibility(R.id.prev_container));
	}

	@Test
	public void tapOnVideoShowsAndHidesPopups() {
		app.settle();
		tap(video());
		assertEquals(0, App.popups(player).size());
		tap(video());
		assertEquals(2, App.popups(player).size());
	}

	@Test
	public void playPauseSwitchesStateAndImage() {
		app.settle();
		ImageView play = (ImageView) App.popupView(player, R.id.play);
		assertEquals(R.drawable.pause, shadowOf(play.getDrawable()).getCreatedFromResId());

		tapPopup(R.id.play);
		assertFalse(video().isPlaying());
		assertEquals(R.drawable.play, shadowOf(play.getDrawable()).getCreatedFromResId());

		tapPopup(R.id.play);
		assertTrue(video().isPlaying());
		assertEquals(R.drawable.pause, shadowOf(play.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void draggingTheSeekBarSeeksAndShowsTheTime() {
		app.settle();
		SeekBar bar = (SeekBar) App.popupView(player, R.id.seek);
		SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
		shadowOf(video()).setDuration(200000);

		listener.onStartTrackingTouch(bar);
		listener.onProgressChanged(bar, 250, true);
		assertEquals(50000, video().getCurrentPosition());
		assertEquals("00:50 / 03:20", text(R.id.time));
		listener.onStopTrackingTouch(bar);
		assertEquals(250, bar.getProgress());

		// A change that the user did not make seeks nowhere; an hour long video shows its hours.
		listener.onProgressChanged(bar, 900, false);
		assertEquals(50000, video().getCurrentPosition());
		shadowOf(video()).setDuration(3725000);
		listener.onProgressChanged(bar, 1000, true);
		assertEquals("1:02:05 / 1:02:05", text(R.id.time));
	}

	@Test
	public void previousAndNextMoveOneVideo() {
		app.settle();
		tapPopup(R.id.next_container);
		assertEquals(media("d4e5f6"), playing());
		assertEquals("LOW ORBIT", text(R.id.current_artist));
		assertEquals("PULSE THEORY", text(R.id.next_artist));
		assertEquals("NIGHT CIRCUIT", text(R.id.prev_artist));
		assertEquals("Neon Drive", text(R.id.prev_track));
		assertEquals(View.VISIBLE, visibility(R.id.prev_container));

		tapPopup(R.id.prev_container);
		assertEquals(media("a1b2c3"), playing());
		assertEquals("NIGHT CIRCUIT", text(R.id.current_artist));
		assertEquals(View.GONE, visibility(R.id.prev_container));

		// Previous on the first video stays on it.
		tapPopup(R.id.prev_container);
		assertEquals(media("a1b2c3"), playing());
		assertEquals("NIGHT CIRCUIT", text(R.id.current_artist));
	}

	@Test
	public void finishedVideoPlaysTheNextAndTheLastWrapsToTheFirst() {
		app.settle();
		String[] hashes = {"d4e5f6", "g7h8i9", "a1b2c3"};
		for (String hash : hashes) {
			shadowOf(video()).getOnCompletionListener().onCompletion(null);
			app.settle();
			assertEquals(media(hash), playing());
			assertTrue(video().isPlaying());
			if (hash.equals("g7h8i9")) {
				// The last video has no next item, which keeps its place.
				assertEquals(View.INVISIBLE, visibility(R.id.next_container));
			}
		}
		assertEquals("NIGHT CIRCUIT", text(R.id.current_artist));
		assertEquals(2, App.popups(player).size());
	}

	@Test
	public void shareOpensAChooserWithTheVideoLink() {
		app.settle();
		tapPopup(R.id.share);
		Intent chooser = shadowOf(player).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("Watch \"Night Circuit - Neon Drive\" on Stream Site: http://streamsite.example/video/a1b2c3",
				share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void rotationResumesTheSameVideo() {
		app.settle();
		tapPopup(R.id.next_container);
		video().seekTo(42000);

		player = controller.recreate().get();
		assertEquals(media("d4e5f6"), playing());
		assertTrue(video().isPlaying());
		assertEquals(42000, video().getCurrentPosition());
		assertEquals(0, App.popups(player).size());
		tap(video());
		assertEquals("LOW ORBIT", text(R.id.current_artist));
	}

	@Test
	public void leavingThePlayerDismissesBothPopups() {
		app.settle();
		controller.pause().stop().destroy();
		assertEquals(0, App.popups(player).size());
	}

	@Test
	public void thumbnailLoadClosesItsStream() throws Exception {
		File thumb = new File("stubs/thumb.png").getCanonicalFile();
		new BitmapRecovery().execute(new ImageView(player), thumb.toURI().toString());
		app.settle();
		for (File fd : new File("/proc/self/fd").listFiles()) {
			assertFalse(thumb.equals(fd.getCanonicalFile()));
		}
	}

	@Test
	public void rotationBeforeTheAnswerAsksAgain() {
		player = controller.recreate().get();
		assertNull(playing());
		app.settle();
		assertEquals(media("a1b2c3"), playing());
		assertTrue(video().isPlaying());
	}

	@Test
	public void failedRequestHidesTheLoaderAndPlaysNothing() {
		app.settle();
		app.stub.stop();
		tap(App.popupView(player, R.id.next_container));
		View loader = player.findViewById(R.id.loader);
		assertEquals(View.VISIBLE, loader.getVisibility());
		app.settle();
		assertEquals(View.GONE, loader.getVisibility());
		assertEquals(media("a1b2c3"), playing());
		assertFalse(video().isPlaying());
	}
}
