/*
 * Stand-in for the app server (http://app.example/): a small HTTP server over a JSON data file
 * (stubs/data.json). Each POST /api/<call> is answered from the data and the request's form fields
 * (uid, token and the call's own), and calls that change something change the data, which is
 * written back to the file. The calls live in one class per area (UserCalls, WelfareCalls,
 * AlbumCalls); a later area adds its own class and one register line below.
 */
package com.ralvotix.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class StubServer {
	/** A call: the request in, the reply (errcode, errmsg and the bean's fields) out. */
	public interface Call {
		JsonObject answer(Request r) throws IOException;
	}

	/** The form fields of a request; an uploaded file's bytes are in {@code file}. */
	public static class Request {
		public final Map<String, String> fields = new HashMap<>();
		public byte[] file;

		public String get(String name) {
			String v = fields.get(name);
			return v == null ? "" : v;
		}

		public int getInt(String name) {
			try {
				return Integer.parseInt(get(name).trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		public int uid() {
			return getInt("uid");
		}
	}

	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
	final JsonObject data;
	final File dataFile;
	private final Map<String, Call> mCalls = new HashMap<>();
	private final HttpServer mServer;

	private StubServer(File dataFile, int port) throws IOException {
		this.dataFile = dataFile;
		data = JsonParser.parseString(Files.readString(dataFile.toPath())).getAsJsonObject();
		UserCalls.register(this);
		EventCalls.register(this);
		WelfareCalls.register(this);
		TaskCalls.register(this);
		AlbumCalls.register(this);
		HomeCalls.register(this);
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mServer.createContext("/api/", this::handle);
		mServer.start();
	}

	public static StubServer start(File dataFile, int port) throws IOException {
		return new StubServer(dataFile, port);
	}

	public int getPort() {
		return mServer.getAddress().getPort();
	}

	public void stop() {
		mServer.stop(0);
	}

	void on(String call, Call c) {
		mCalls.put(call, c);
	}

	private void handle(HttpExchange ex) throws IOException {
		Call call = mCalls.get(ex.getRequestURI().getPath().substring("/api/".length()));
		byte[] out = new byte[0];
		int status = HttpURLConnection.HTTP_NOT_FOUND;
		if (call != null) {
			Request r = parse(ex);
			synchronized (this) {
				out = GSON.toJson(call.answer(r)).getBytes(StandardCharsets.UTF_8);
				Files.writeString(dataFile.toPath(), GSON.toJson(data));
			}
			status = HttpURLConnection.HTTP_OK;
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		}
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	/** Reads a url-encoded or multipart form (bytes kept as ISO-8859-1 chars while splitting). */
	private static Request parse(HttpExchange ex) throws IOException {
		Request r = new Request();
		byte[] bytes = ex.getRequestBody().readAllBytes();
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		if (type.startsWith("multipart/form-data")) {
			String body = new String(bytes, StandardCharsets.ISO_8859_1);
			String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
			for (String part : body.split(boundary)) {
				int split = part.indexOf("\r\n\r\n");
				int name = part.indexOf("name=\"");
				if (split < 0 || name < 0 || name > split) {
					continue;
				}
				String key = part.substring(name + 6, part.indexOf('"', name + 6));
				byte[] value = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
				if (part.substring(0, split).contains("filename=")) {
					r.file = value;
				} else {
					r.fields.put(key, new String(value, StandardCharsets.UTF_8));
				}
			}
		} else {
			for (String pair : new String(bytes, StandardCharsets.UTF_8).split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					r.fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return r;
	}

	// ---- helpers for the calls ----

	static JsonObject reply(int errcode, String errmsg) {
		JsonObject o = new JsonObject();
		o.addProperty("errcode", errcode);
		o.addProperty("errmsg", errmsg);
		return o;
	}

	static JsonObject ok() {
		return reply(0, "");
	}

	JsonArray list(String section) {
		if (!data.has(section)) {
			data.add(section, new JsonArray());
		}
		return data.getAsJsonArray(section);
	}

	/** The entry of a section whose key holds the value (numbers and strings alike), or null. */
	JsonObject find(String section, String key, Object value) {
		for (JsonElement e : list(section)) {
			JsonObject o = e.getAsJsonObject();
			if (o.has(key) && o.get(key).getAsString().equals(String.valueOf(value))) {
				return o;
			}
		}
		return null;
	}

	JsonObject user(int uid) {
		return find("users", "uid", uid);
	}

	/** Issues a new token for the user and remembers it. */
	String newToken(int uid) {
		String token = UUID.randomUUID().toString().replace("-", "");
		if (!data.has("tokens")) {
			data.add("tokens", new JsonObject());
		}
		data.getAsJsonObject("tokens").addProperty(String.valueOf(uid), token);
		return token;
	}

	/** Null when the request's token is the one issued to its uid, else a 1010 reply with a fresh token. */
	JsonObject checkToken(Request r) {
		JsonObject tokens = data.getAsJsonObject("tokens");
		String key = String.valueOf(r.uid());
		if (tokens != null && tokens.has(key) && tokens.get(key).getAsString().equals(r.get("token"))) {
			return null;
		}
		JsonObject o = reply(1010, "登录信息已过期，请重试");
		o.addProperty("token", newToken(r.uid()));
		return o;
	}

	static double money(JsonObject o, String key) {
		return o.has(key) ? o.get(key).getAsDouble() : 0;
	}

	static void addMoney(JsonObject o, String key, double amount) {
		o.addProperty(key, Math.round((money(o, key) + amount) * 100) / 100.0);
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	/** Whether the array o[key] holds the value (numbers and strings alike). */
	static boolean contains(JsonObject o, String key, Object value) {
		if (o.has(key)) {
			for (JsonElement e : o.getAsJsonArray(key)) {
				if (e.getAsString().equals(String.valueOf(value))) {
					return true;
				}
			}
		}
		return false;
	}

	static void append(JsonObject o, String key, JsonElement value) {
		if (!o.has(key)) {
			o.add(key, new JsonArray());
		}
		o.getAsJsonArray(key).add(value);
	}

	/** Saves the files of the request's uploaded zip under uploads/ beside the data file; their urls. */
	List<String> storeUploads(Request r, String prefix) {
		List<String> urls = new ArrayList<>();
		File dir = new File(dataFile.getAbsoluteFile().getParentFile(), "uploads");
		dir.mkdirs();
		try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(r.file == null ? new byte[0] : r.file))) {
			for (ZipEntry entry; (entry = zip.getNextEntry()) != null;) {
				if (!entry.isDirectory()) {
					String name = prefix + new File(entry.getName()).getName();
					Files.write(new File(dir, name).toPath(), zip.readAllBytes());
					urls.add("http://app.example/uploads/" + name);
				}
			}
		} catch (IOException e) {
			urls.clear();
		}
		return urls;
	}
}
