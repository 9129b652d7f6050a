package com.garvinix;

import com.garvinix.vo.Channel;

/**
 * The application context of a channel app: it holds the loaded channel.
 * 
 */
public interface LoaderI {

	/**
	 * Return the channel that the launcher loaded
	 * @return the loaded channel, or null before it is loaded
	 */
	public Channel getChannel();
}
