package com.garvinix;

import com.garvinix.deserializer.ResponseDeserializer;
import com.garvinix.vo.Channel;
import com.garvinix.vo.Response;
import com.garvinix.vo.Video;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Client of the streaming site's API. Every answer is a Response whose status
 * tells whether the request succeeded and whose body holds the result.
 * 
 */
public class Api_proxy {

	/**
	 * Address of the API when the system property api.url is not set
	 */
	private static final String DEFAULT_API_URL = "http://api.streamsite.example/";

	private final Gson gson = new GsonBuilder()
			.registerTypeAdapter(Response.class, new ResponseDeserializer())
			.create();

	/**
	 * Request the stream address of a video
	 * @param video the video, whose URI is requested
	 * @return the address to play
	 * @throws Exception when the request fails or the API answers with an error
	 */
	public String getURLVideo(Video video) throws Exception {
		return gson.fromJson(request(video.URI), String.class);
	}

	/**
	 * Request a channel with its videos
	 * @param key the channel key
	 * @return the channel
	 * @throws Exception when the request fails or the API answers with an error
	 */
	public Channel getChannel(String key) throws Exception {
		String api = System.getProperty("api.url", DEFAULT_API_URL);
		return gson.fromJson(request(api + "channel/" + key), Channel.class);
	}

	/**
	 * Request an address and return the body of its Response
	 */
	private JsonElement request(String address) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
		try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
			Response response = gson.fromJson(reader, Response.class);
			if (response.status.code != 200) {
				throw new Exception(response.status.message);
			}
			return (JsonElement) response.body;
		} finally {
			connection.disconnect();
		}
	}
}
