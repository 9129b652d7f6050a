/*
 * Sets the inherited channel key and splash text for this channel.
 */
package com.garvinix.electronic;

public class Loader extends com.garvinix.Loader {

	public Loader() {
		channelKey = "YOUR_CHANNEL_KEY";
		splash_text = "Loading Electronic channel";
	}
	
}
