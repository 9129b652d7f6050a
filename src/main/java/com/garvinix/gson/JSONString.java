package com.garvinix.gson;

/**
 * The <code>JSONString</code> interface allows a <code>toJSONString()</code>
 * method so that a class can change the behavior of
 * <code>JsonWriter.value(Object)</code>, <code>JSONArray.put(Object)</code>,
 * and <code>JSONObject.put(String, Object)</code>.
 * 
 */
public interface JSONString {
	/**
	 * The <code>toJSONString</code> method allows a class to produce its own JSON
	 * serialization.
	 * 
	 * @return A strictly syntactically correct JSON text.
	 */
	public String toJSONString();
}
