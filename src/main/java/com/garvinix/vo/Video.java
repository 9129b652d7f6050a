package com.garvinix.vo;

/**
 * Video object
 * 
 */
public class Video {
	
	/**
	 * Thumbnail uri
	 */
	public String thumbnail;
	
	/**
	 * Video uri
	 */
	public String URI;
	
	/**
	 * Track name
	 */
	public String track_name;
	
	/**
	 * artist_name
	 */
	public String artist_name;
	
}
