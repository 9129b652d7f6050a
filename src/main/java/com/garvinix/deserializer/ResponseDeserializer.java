package com.garvinix.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.garvinix.vo.Response;
import com.garvinix.vo.Status;

import java.lang.reflect.Type;

/**
 * Custom Response deserializer
 * 
 */
public class ResponseDeserializer implements JsonDeserializer<Response> {

	/**
	 * Deserialize a response: the status is read into a Status, and the body is
	 * kept as its JsonElement for the caller to read as the type it expects.
	 * 
	 */
	@Override
	public Response deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
			throws JsonParseException {
		JsonObject object = json.getAsJsonObject();
		Response response = new Response();
		response.status = context.deserialize(object.get("status"), Status.class);
		response.body = object.get("body");
		return response;
	}
}
