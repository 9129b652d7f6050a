/*
 * Stand-in for the streaming site's API, which can't be had here. It serves the
 * channels of stubs/catalogue.json on 127.0.0.1, in the API's envelope
 * {"status":{"version":..,"code":..,"message":..},"body":..}:
 *   channel/<key>      the channel, each video with its URI <address>video/<hash>
 *                      and its thumbnail <address>thumb/<hash>.png
 *   video/<hash>       the stream address <address>media/<hash>.mp4
 *   thumb/<hash>.png   the placeholder image stubs/thumb.png
 * An unknown key or hash is answered with HTTP 200 and status code 404.
 */
package com.garvinix.stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class ApiStub {

	private final JsonObject catalogue;
	private final byte[] thumbnail;
	private final HttpServer server;
	private final String address;

	/**
	 * Starts the stand-in on 127.0.0.1
	 * @param port the port to listen on, or 0 for a free one
	 */
	public ApiStub(int port) throws IOException {
		catalogue = JsonParser.parseString(Files.readString(Path.of("stubs/catalogue.json"))).getAsJsonObject();
		thumbnail = Files.readAllBytes(Path.of("stubs/thumb.png"));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
		address = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	/**
	 * @return the API address, ending in a slash
	 */
	public String address() {
		return address;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String[] path = exchange.getRequestURI().getPath().substring(1).split("/", 2);
		String name = path.length > 1 ? path[1] : "";
		switch (path[0]) {
		case "channel":
			JsonObject channel = catalogue.getAsJsonObject(name);
			if (channel == null) {
				answer(exchange, 404, "Unknown channel " + name, null);
			} else {
				answer(exchange, 200, "OK", withAddresses(channel));
			}
			break;
		case "video":
			if (isKnown(name)) {
				answer(exchange, 200, "OK", new JsonPrimitive(address + "media/" + name + ".mp4"));
			} else {
				answer(exchange, 404, "Unknown video " + name, null);
			}
			break;
		case "thumb":
			if (name.endsWith(".png") && isKnown(name.substring(0, name.length() - 4))) {
				exchange.getResponseHeaders().set("Content-Type", "image/png");
				send(exchange, thumbnail);
			} else {
				answer(exchange, 404, "Unknown thumbnail " + name, null);
			}
			break;
		default:
			answer(exchange, 404, "Unknown request " + exchange.getRequestURI().getPath(), null);
		}
	}

	/**
	 * A copy of a catalogue channel whose videos carry their URI and thumbnail addresses
	 */
	private JsonObject withAddresses(JsonObject channel) {
		JsonObject copy = channel.deepCopy();
		for (JsonElement element : copy.getAsJsonArray("videos")) {
			JsonObject video = element.getAsJsonObject();
			String hash = video.remove("hash").getAsString();
			video.addProperty("URI", address + "video/" + hash);
			video.addProperty("thumbnail", address + "thumb/" + hash + ".png");
		}
		return copy;
	}

	private boolean isKnown(String hash) {
		for (String key : catalogue.keySet()) {
			for (JsonElement video : catalogue.getAsJsonObject(key).getAsJsonArray("videos")) {
				if (video.getAsJsonObject().get("hash").getAsString().equals(hash)) {
					return true;
				}
			}
		}
		return false;
	}

	private void answer(HttpExchange exchange, int code, String message, JsonElement body) throws IOException {
		JsonObject status = new JsonObject();
		status.addProperty("version", "1.0");
		status.addProperty("code", code);
		status.addProperty("message", message);
		JsonObject envelope = new JsonObject();
		envelope.add("status", status);
		envelope.add("body", body);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		send(exchange, envelope.toString().getBytes(StandardCharsets.UTF_8));
	}

	private void send(HttpExchange exchange, byte[] data) throws IOException {
		exchange.sendResponseHeaders(200, data.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(data);
		}
	}
}
