package com.garvinix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	private App app;

	@Before
	public void startStub() throws Exception {
		app = new App();
	}

	@After
	public void stopStub() {
		app.stub.stop();
	}

	@Test
	public void showsSplashLoadsChannelAndOpensPlayer() throws Exception {
		Activity launcher = app.launch().get();
		TextView splash = launcher.findViewById(R.id.splash_text);
		assertEquals("Loading Electronic channel", splash.getText().toString());

		App.waitFor(launcher::isFinishing);
		Loader loader = (Loader) launcher.getApplication();
		assertEquals("Electronic", loader.getChannel().name);
		assertEquals(3, loader.getChannel().videos.size());
		assertEquals(Player.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void unknownKeyShowsTheMessageAndStays() throws Exception {
		((Loader) RuntimeEnvironment.getApplication()).channelKey = "NO_SUCH_KEY";
		Activity launcher = app.launch().get();
		TextView splash = launcher.findViewById(R.id.splash_text);

		App.waitFor(() -> splash.getText().toString().startsWith("Unknown channel"));
		assertEquals("Unknown channel NO_SUCH_KEY", splash.getText().toString());
		assertFalse(launcher.isFinishing());
		assertNull(shadowOf(launcher).getNextStartedActivity());
	}
}
