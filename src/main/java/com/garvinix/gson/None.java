package com.garvinix.gson;

/**
 * Holds the value used to indicate "none".
 * 
 */
public interface None {
	/**
     * Returned by functions obliged to indicate the absence of an
     * index within a string or other object.
     */
	public static final int none = -1;
}
