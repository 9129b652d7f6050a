package com.garvinix.vo;

/**
 * Response status
 * 
 */
public class Status {
	
	/**
	 * version
	 */
	public String version;
	
	/**
	 * code
	 */
	public int code;
	
	/**
	 * message
	 */
	public String message;
}
