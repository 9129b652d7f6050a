package com.garvinix.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.garvinix.vo.Response;

import java.lang.reflect.Type;

/**
 * Custom Response deserializer
 * 
 */
public class ResponseDeserializer implements JsonDeserializer<Response> {

	/**
	 * Deserialize a response; always returns null without reading the element
	 * 
	 */
	@Override
	public Response deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
			throws JsonParseException {
		// Gson passes the null on to the caller, so any Response registered to use this
		// deserializer comes back as null whatever the JSON holds.
		return null;
	}
}
