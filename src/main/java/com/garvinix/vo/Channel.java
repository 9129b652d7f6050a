package com.garvinix.vo;

import java.util.ArrayList;

/**
 * Channels object
 * 
 */
public class Channel {
	
	/**
	 * name
	 */
	public String name;
	
	/**
	 * logo
	 */
	public String logo;
	
	/**
	 * color
	 */
	public String color;
	
	/**
	 * videos
	 */
	public ArrayList<Video> videos;
}
