package com.garvinix;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import com.garvinix.vo.Channel;

/**
 * Splash screen. It shows the loader's splash text while the channel loads,
 * then opens the player. When the channel can't be loaded it shows why.
 * 
 */
public class Launcher extends Activity {

	private TextView mSplashText = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.launcher);
		Loader loader = (Loader) getApplication();
		mSplashText = (TextView) findViewById(R.id.splash_text);
		mSplashText.setText(loader.splash_text);
		new ChannelCaller().execute(loader.channelKey);
	}

	/**
	 * ChannelCaller is an extended AsyncTask class. It is used
	 * in order to load the channel.
	 */
	private class ChannelCaller extends AsyncTask<String, Void, Channel> {
		private Exception exception = null;

		@Override
		protected Channel doInBackground(String... key) {
			try {
				return new Api_proxy().getChannel(key[0]);
			} catch (Exception e) {
				this.exception = e;
				return null;
			}
		}

		@Override
		protected void onPostExecute(Channel channel) {
			if (this.exception != null) {
				mSplashText.setText(this.exception.getMessage());
				return;
			}
			((Loader) getApplication()).channel = channel;
			startActivity(new Intent(Launcher.this, Player.class));
			finish();
		}
	}
}
