// Stand-in for the app's backend, which can't be had here: a small HTTP server on 127.0.0.1:80 (and
// HTTPS on 443, with the certificate the build makes in target/backend.p12) that
// answers every path the app posts to with the JSON of a BaseResult, from the data in
// stubs/backend/data.json. start() (re)loads that file, so each start begins from the same data.
// Activation codes, which the real backend sends by SMS, are written to this server's log.
// A rejected request gets an HTTP error status.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend {

	private static final String DIR = "stubs/backend/";
	private static final String IMG = "http://portal.example/img/";
	private static HttpServer server;
	private static JsonObject data;
	private static final Map<String, String> codes = new HashMap<>();
	private static final Map<String, Boolean> secure = new HashMap<>();

	/** A request the backend turns down, with the HTTP status it answers. */
	static class Refused extends RuntimeException {
		final int status;

		Refused(int status, String why) {
			super(why);
			this.status = status;
		}
	}

	public static synchronized void start() throws IOException {
		data = JsonParser.parseString(Files.readString(Paths.get(DIR + "data.json"))).getAsJsonObject();
		for (String kind : new String[] { "markets", "marketCategories", "shops", "categories", "products" })
			for (JsonObject o : all(kind)) {
				o.addProperty(kind.equals("products") ? "detailImage" : "logo", IMG + id(o) + ".png");
				o.addProperty("image", IMG + id(o) + "_big.png");
			}
		codes.clear();
		secure.clear();
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			server.createContext("/", Backend::handle);
			server.start();
			HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(tls()));
			https.createContext("/", Backend::handle);
			https.start();
		}
	}

	/** TLS with the certificate that the build makes in target/backend.p12. */
	private static SSLContext tls() throws IOException {
		try (InputStream in = Files.newInputStream(Paths.get("target/backend.p12"))) {
			KeyStore keys = KeyStore.getInstance("PKCS12");
			keys.load(in, "backend".toCharArray());
			KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			managers.init(keys, "backend".toCharArray());
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(managers.getKeyManagers(), null, null);
			return context;
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("[backend] listening on 127.0.0.1:80");
	}

	/** Whether the last request to a path came over HTTPS. */
	public static synchronized boolean secure(String path) {
		return Boolean.TRUE.equals(secure.get(path));
	}

	/** The last activation code sent to a number, as the SMS would carry it. */
	public static synchronized String activationCode(String mobile) {
		return codes.get(mobile);
	}

	private static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body;
		int status = 200;
		if (path.endsWith(".png")) {
			body = Files.readAllBytes(Paths.get(DIR + "placeholder.png"));
			ex.getResponseHeaders().set("Content-Type", "image/png");
		} else {
			Map<String, String> form = new HashMap<>();
			String query = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			for (String pair : query.split("&"))
				if (pair.contains("="))
					form.put(URLDecoder.decode(pair.substring(0, pair.indexOf('=')), "UTF-8"),
							URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
			String reply;
			try {
				JsonObject result = new JsonObject();
				synchronized (Backend.class) {
					result.add("result", answer(path, form));
				}
				reply = result.toString();
			} catch (Refused e) {
				status = e.status;
				reply = e.getMessage();
			} catch (RuntimeException e) {
				status = 400;
				reply = String.valueOf(e);
			}
			boolean https = ex instanceof HttpsExchange;
			synchronized (Backend.class) {
				secure.put(path, https);
			}
			System.out.println("[backend] " + (https ? "https " : "") + path + " " + form + " -> " + status);
			body = reply.getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		}
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static JsonElement answer(String path, Map<String, String> f) {
		switch (path) {
		case "/mobi/getAdv":
			JsonArray ads = new JsonArray();
			for (JsonObject ad : where("ads", is("areaId", f.get("areaId")).and(is("typeId", f.get("typeId"))))) {
				JsonObject item = new JsonObject();
				item.add("advertisementItem", ad);
				ads.add(item);
			}
			return ads;
		case "/market/list":
			return data("data", page(where("markets", is("areaId", f.get("cityId")).and(is("type", f.get("type")))),
					Integer.parseInt(f.get("page")) - 1, Integer.parseInt(f.get("rows"))));
		case "/mobi/getAreaId":
			for (JsonObject city : where("areas", named(f.get("cityName"))))
				for (JsonObject district : where("areas", is("parentId", id(city)).and(named(f.get("areaName")))))
					return district.get("id");
			throw new Refused(404, "no such area");
		case "/mobi/getCitys":
			return array(where("areas", is("parentId", f.get("areaId"))));
		case "/mobi/getNearbyShops":
			double lat = Double.parseDouble(f.get("latitude")), lon = Double.parseDouble(f.get("longitude"));
			List<JsonObject> near = where("shops", s -> "0".equals(f.get("categoryId"))
					|| under(s.get("categoryId").getAsString(), f.get("categoryId")));
			near.sort(Comparator.comparingDouble(s -> Math.hypot(s.get("latitude").getAsDouble() - lat,
					(s.get("longitude").getAsDouble() - lon) * Math.cos(Math.toRadians(lat)))));
			return array(near);
		case "/mobi/getCategory":
			return array(where("categories", is("parentId", f.get("parentId"))));
		case "/mobi/getShops":
			return data("result", page(where("shops", is("areaId", f.get("cityId"))
					.and(s -> under(s.get("categoryId").getAsString(), f.get("categoryId")))),
					Integer.parseInt(f.get("pageIndex")), 5));
		case "/market/getMarket":
			JsonObject market = one("markets", f.get("id"));
			JsonObject detail = new JsonObject();
			detail.add("children", array(where("marketCategories", is("marketId", id(market)))));
			detail.add("images", images(market));
			return detail;
		case "/market/getShopByMarket":
			return data("data", page(where("shops", is("marketId", f.get("id"))), Integer.parseInt(f.get("page")) - 1, 20));
		case "/market/getShopByMarketCat":
			return data("data",
					page(where("shops", is("marketCategoryId", f.get("id"))), Integer.parseInt(f.get("page")) - 1, 20));
		case "/mobi/getProductByShopId":
			return array(where("products", is("shopId", f.get("shopId"))));
		case "/mobi/getProductDetail":
			JsonObject product = one("products", f.get("productId"));
			JsonObject productDetail = new JsonObject();
			JsonObject text = new JsonObject();
			text.add("text", product.get("text"));
			productDetail.add("productText", text);
			productDetail.add("productImages", images(product));
			return productDetail;
		case "/mobi/getBalance":
			JsonObject balance = new JsonObject();
			balance.add("balance", one("users", f.get("userId")).get("balance"));
			return balance;
		case "/mobi/getRecordAsPage":
			List<JsonObject> records = where("transactions", is("userId", f.get("userId")));
			records.sort(Comparator.comparing((JsonObject t) -> t.get("time").getAsString()).reversed());
			return data("result", page(records, Integer.parseInt(f.get("pageNo")), 10));
		case "/trade/userPay":
			JsonObject payer = login(f.get("userName"), f.get("password"));
			JsonObject shop = one("shops", f.get("shopId"));
			BigDecimal amount = new BigDecimal(f.get("amount"));
			BigDecimal left = new BigDecimal(payer.get("balance").getAsString()).subtract(amount);
			if (amount.signum() <= 0 || left.signum() < 0)
				throw new Refused(400, "amount must be above 0 and within the balance");
			payer.addProperty("balance", left.setScale(2).toPlainString());
			shop.addProperty("received", amount.add(shop.has("received") ? shop.get("received").getAsBigDecimal()
					: BigDecimal.ZERO).setScale(2).toPlainString());
			JsonObject record = new JsonObject();
			record.addProperty("userId", id(payer));
			record.addProperty("shopName", shop.get("name").getAsString());
			record.addProperty("amount", amount.setScale(2).toPlainString());
			record.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			data.getAsJsonArray("transactions").add(record);
			return new JsonPrimitive(1);
		case "/user/sendActiveCode":
			String mobile = f.get("mobile");
			if (!where("users", is("userName", mobile)).isEmpty())
				throw new Refused(409, "number already registered");
			String code = String.format("%06d", new Random().nextInt(1000000));
			codes.put(mobile, code);
			System.out.println("[backend] SMS to " + mobile + ": activation code " + code);
			return new JsonPrimitive(1);
		case "/user/reg":
			String userName = f.get("userName");
			if (!where("users", is("userName", userName)).isEmpty())
				throw new Refused(409, "number already registered");
			if (!f.get("activeCode").equals(codes.get(userName)))
				throw new Refused(403, "wrong activation code");
			if (f.get("password").isEmpty() || !f.get("password").equals(f.get("rePassword")))
				throw new Refused(400, "passwords empty or different");
			JsonObject user = new JsonObject();
			user.addProperty("id", String.valueOf(data.getAsJsonArray("users").size() + 1));
			user.addProperty("userName", userName);
			user.addProperty("password", f.get("password"));
			user.addProperty("balance", "0.00");
			data.getAsJsonArray("users").add(user);
			codes.remove(userName);
			return new JsonPrimitive(1);
		case "/user/login":
			JsonObject found = login(f.get("userName"), f.get("password"));
			JsonObject info = new JsonObject();
			info.add("id", found.get("id"));
			info.add("userName", found.get("userName"));
			return info;
		case "/mobi/getVersion":
			return data.get("version");
		default:
			throw new Refused(404, "no such path");
		}
	}

	private static JsonObject login(String userName, String password) {
		for (JsonObject user : where("users", is("userName", userName)))
			if (user.get("password").getAsString().equals(password))
				return user;
		throw new Refused(403, "wrong account or password");
	}

	/** Whether a category is the given one or lies under it. */
	private static boolean under(String category, String ancestor) {
		while (category != null) {
			if (category.equals(ancestor))
				return true;
			JsonElement parent = one("categories", category).get("parentId");
			category = parent == null ? null : parent.getAsString();
		}
		return false;
	}

	/** An item's carousel: as many images as its "images" count, each with its imgPath. */
	private static JsonArray images(JsonObject o) {
		JsonArray images = new JsonArray();
		for (int i = 1; i <= o.get("images").getAsInt(); i++) {
			JsonObject image = new JsonObject();
			image.addProperty("imgPath", IMG + id(o) + "_" + i + ".png");
			images.add(image);
		}
		return images;
	}

	private static List<JsonObject> all(String kind) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement e : data.getAsJsonArray(kind))
			list.add(e.getAsJsonObject());
		return list;
	}

	private static List<JsonObject> where(String kind, Predicate<JsonObject> test) {
		List<JsonObject> list = all(kind);
		list.removeIf(test.negate());
		return list;
	}

	private static JsonObject one(String kind, String id) {
		for (JsonObject o : where(kind, is("id", id)))
			return o;
		throw new Refused(404, "no " + kind + " " + id);
	}

	private static Predicate<JsonObject> is(String key, String value) {
		return o -> o.has(key) && o.get(key).getAsString().equals(value);
	}

	/** The app's own match: the asked name contains the entry's name. */
	private static Predicate<JsonObject> named(String name) {
		return o -> name != null && name.contains(o.get("name").getAsString());
	}

	private static String id(JsonObject o) {
		return o.get("id").getAsString();
	}

	private static List<JsonObject> page(List<JsonObject> list, int index, int rows) {
		int from = Math.max(0, index * rows);
		return from >= list.size() ? new ArrayList<>() : list.subList(from, Math.min(list.size(), from + rows));
	}

	private static JsonArray array(List<JsonObject> list) {
		JsonArray array = new JsonArray();
		list.forEach(array::add);
		return array;
	}

	private static JsonObject data(String key, List<JsonObject> list) {
		JsonObject o = new JsonObject();
		o.add(key, array(list));
		return o;
	}
}
