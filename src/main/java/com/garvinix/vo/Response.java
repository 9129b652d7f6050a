package com.garvinix.vo;

/**
 * Response object
 * 
 */
public class Response {
	
	/**
	 * body
	 */
	public Object body;
	
	/**
	 * status
	 */
	public Status status;
	
	
}
