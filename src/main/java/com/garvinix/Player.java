package com.garvinix;

import android.app.Activity;
import android.os.Bundle;
import android.widget.VideoView;

/**
 * Plays the channel's videos one after another under a VideoController.
 * 
 */
public class Player extends Activity {

	private VideoController mController = null;
	private VideoView mVideoView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_player);
		mVideoView = (VideoView) findViewById(R.id.player);
		mController = new VideoController(this, savedInstanceState);
		mController.setVideoView(mVideoView);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("VIDEO_INDEX", mController.getVideoIndex());
		outState.putString("VIDEO_URL", mController.getVideoURL());
		outState.putInt("VIDEO_POSITION", mVideoView.getCurrentPosition());
	}

	@Override
	protected void onDestroy() {
		mController.destroy();
		super.onDestroy();
	}
}
