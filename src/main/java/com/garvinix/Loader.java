package com.garvinix;

import android.app.Application;

import com.garvinix.vo.Channel;

/**
 * Base application of a channel app. A channel's own loader sets the key of
 * its channel and the text of its splash screen; the launcher stores the
 * loaded channel here.
 * 
 */
public class Loader extends Application implements LoaderI {

	/**
	 * Key of the channel in the API
	 */
	protected String channelKey;

	/**
	 * Text shown by the splash screen while the channel loads
	 */
	protected String splash_text;

	/**
	 * The loaded channel
	 */
	protected Channel channel;

	@Override
	public Channel getChannel() {
		return channel;
	}
}
