// Stand-in for the ad SDK's ad and cloud server (AppInfoUtils.baseUrl + "cloud/..."), on loopback, seeded from one JSON
// data file (adverts, bindvars, apps, params, files). Every GET carries its argument in "param"; the reply is
// {"stutes":0,"msg":"<payload>"}, stutes -1 when nothing matches. Plugin files are served at /files/<name>; an app's md5 is
// that of its file. For a person: java -cp <class path> adserver.AdServer src/test/resources/adsdk/adserver.json [port]
package adserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import org.apache.commons.codec.digest.DigestUtils;

public class AdServer {
	private final Gson gson = new Gson();
	private final JsonObject data;
	private final HttpServer server;

	public AdServer(Reader dataFile, int port) throws IOException {
		data = JsonParser.parseReader(dataFile).getAsJsonObject();
		for (JsonElement app : data.getAsJsonArray("apps"))
			app.getAsJsonObject().addProperty("md5", DigestUtils.md5Hex(file(str(app, "file"))));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		AdServer s = new AdServer(new FileReader(args[0], StandardCharsets.UTF_8), args.length > 1 ? Integer.parseInt(args[1]) : 8090);
		System.out.println("ad server at " + s.url());
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath(), query = ex.getRequestURI().getRawQuery();
		String param = query != null && query.startsWith("param=") ? URLDecoder.decode(query.substring(6), "UTF-8") : "";
		byte[] body;
		if (path.startsWith("/files/")) {
			body = file(path.substring(7));
		} else {
			Object payload;
			try {
				payload = answer(path, param);
			} catch (RuntimeException e) {
				payload = null;
			}
			JsonObject reply = new JsonObject();
			reply.addProperty("stutes", payload == null ? -1 : 0);
			reply.addProperty("msg", payload == null ? "not found: " + param : payload instanceof String ? (String) payload : gson.toJson(payload));
			body = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
		}
		ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		if (body != null)
			ex.getResponseBody().write(body);
		ex.close();
	}

	private Object answer(String path, String param) {
		switch (path) {
			case "/cloud/advert/android/v1.4/queryAndroidAdvertBind":
				return page(data.getAsJsonArray("adverts"));
			case "/cloud/advert/android/v1.4/queryAndroidAdvertBindVar":
				return vars(data.getAsJsonObject("bindvars").get(param));
			case "/cloud/app/api/group/parameter.json":
				return vars(data.getAsJsonObject("params").get(param));
			case "/cloud/app/api/queryappbyappid.json":
			case "/cloud/app/api/queryappbygroupidappid.json":
				return page(apps(JsonParser.parseString(param), -1));
			case "/cloud/app/api/updates.json":
			case "/cloud/app/api/updatesbind.json":
				JsonArray newer = new JsonArray();
				for (JsonElement app : JsonParser.parseString(param).getAsJsonObject().getAsJsonArray("apps"))
					newer.addAll(apps(app, app.getAsJsonObject().get("versionCode").getAsInt()));
				return page(newer);
			case "/cloud/app/api/geturl.json":
			case "/cloud/app/api/geturlbind.json":
				JsonObject byId = new JsonObject();
				byId.addProperty("appid", param);
				return fileUrl(apps(byId, -1));
			case "/cloud/app/api/group/geturl.json":
				return fileUrl(apps(JsonParser.parseString(param), -1));
		}
		return null;
	}

	/** apps whose appid (or appname) and, if given, groupid match the query, with a versionCode above newerThan */
	private JsonArray apps(JsonElement query, int newerThan) {
		JsonArray found = new JsonArray();
		String appid = str(query, "appid"), groupid = str(query, "groupid");
		for (JsonElement app : data.getAsJsonArray("apps"))
			if ((appid.equals(str(app, "appid")) || appid.equals(str(app, "appname")))
					&& (groupid == null || groupid.equals(str(app, "groupid")))
					&& app.getAsJsonObject().get("versionCode").getAsInt() > newerThan)
				found.add(app);
		return found;
	}

	private JsonObject page(JsonArray rows) {
		JsonObject page = new JsonObject();
		page.addProperty("totalRows", rows.size());
		page.addProperty("page", 1);
		page.addProperty("totlepage", 1);
		page.add("data", rows);
		return page;
	}

	private JsonObject vars(JsonElement map) {
		if (map == null)
			return null;
		JsonObject vars = new JsonObject();
		vars.addProperty("var", map.toString());
		return vars;
	}

	private String fileUrl(JsonArray apps) {
		return apps.size() == 0 ? null : url() + "files/" + str(apps.get(0), "file");
	}

	private byte[] file(String name) {
		JsonElement f = data.getAsJsonObject("files").get(name);
		return f == null ? null : f.getAsString().getBytes(StandardCharsets.UTF_8);
	}

	private static String str(JsonElement o, String key) {
		JsonElement v = o.getAsJsonObject().get(key);
		return v == null || v.isJsonNull() ? null : v.getAsString();
	}
}
