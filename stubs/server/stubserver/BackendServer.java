/*
 * Stand-in for the app's backend, the server behind R.string.ip: an HTTP server on 127.0.0.1:18765
 * (the JDK's com.sun.net.httpserver) answering the app's form POSTs ("/<X>" for each R.string.X_url)
 * from a store loaded from stubs/server/store.json. Every answer is computed from the store and the
 * request; the changes the app makes are kept until reset() or the end of the JVM. GET or POST
 * "/files/<name>" serves stubs/server/files/<name> (images, the update download).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendServer {
	public static final int PORT = 18765;
	static final String BASE = "http://127.0.0.1:" + PORT + "/";
	/** Set once the server runs in this JVM (a system property, so every class loader sees it). */
	private static final String STARTED = "stubserver.started";
	private static final File DIR = new File(System.getProperty("stubserver.dir", "stubs/server"));

	private JSONObject store;

	/** Starts the server once per JVM; later calls (from any class loader) do nothing. */
	public static void ensureStarted() {
		synchronized (STARTED.intern()) {
			if (System.getProperty(STARTED) != null) {
				return;
			}
			try {
				final BackendServer backend = new BackendServer();
				backend.load();
				final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
				server.createContext("/", backend::handle);
				server.setExecutor(Executors.newCachedThreadPool(r -> {
					Thread t = new Thread(r, "stubserver");
					t.setDaemon(true);
					return t;
				}));
				// started from a daemon thread, so the dispatcher thread is a daemon too
				Thread starter = new Thread(server::start);
				starter.setDaemon(true);
				starter.start();
				starter.join();
				System.setProperty(STARTED, BASE);
			} catch (Exception e) {
				throw new IllegalStateException("backend stand-in did not start", e);
			}
		}
	}

	/** Reloads the store from its data file, dropping every change. */
	public static void reset() {
		ensureStarted();
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(BASE + "_reset").openConnection();
			c.setRequestMethod("POST");
			if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IllegalStateException("reset answered " + c.getResponseCode());
			}
			c.disconnect();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	synchronized void load() throws IOException, JSONException {
		store = new JSONObject(new String(Files.readAllBytes(new File(DIR, "store.json").toPath()),
				StandardCharsets.UTF_8));
	}

	private void handle(HttpExchange ex) throws IOException {
		int code = HttpURLConnection.HTTP_OK;
		String type = "application/json; charset=utf-8";
		byte[] body;
		try {
			String path = ex.getRequestURI().getPath().substring(1);
			if (path.startsWith("files/")) {
				File f = new File(new File(DIR, "files"), path.substring(6));
				if (path.substring(6).matches("[\\w.-]+") && f.isFile()) {
					body = Files.readAllBytes(f.toPath());
					type = path.endsWith(".png") ? "image/png" : path.endsWith(".html") ? "text/html; charset=utf-8"
							: "application/vnd.android.package-archive";
				} else {
					code = HttpURLConnection.HTTP_NOT_FOUND;
					body = new byte[0];
				}
			} else {
				Map<String, String> p = form(ex);
				String answer;
				synchronized (this) {
					answer = "_reset".equals(path) ? reload() : answer(path, p);
				}
				if ("Confirmreceipt".equals(path)) {
					type = "text/plain; charset=utf-8";
				}
				if (answer == null) {
					code = HttpURLConnection.HTTP_NOT_FOUND;
					answer = "";
				}
				body = answer.getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace();
			code = HttpURLConnection.HTTP_INTERNAL_ERROR;
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private String reload() throws IOException, JSONException {
		load();
		return "{}";
	}

	private static Map<String, String> form(HttpExchange ex) throws IOException {
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) != -1;) {
			buf.write(b, 0, n);
		}
		String text = buf.toString("UTF-8");
		if (ex.getRequestURI().getRawQuery() != null) {
			text = ex.getRequestURI().getRawQuery() + "&" + text;
		}
		Map<String, String> p = new HashMap<String, String>();
		for (String pair : text.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				p.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
			}
		}
		return p;
	}

	// ---------------------------------------------------------------- dispatch

	private String answer(String path, Map<String, String> p) throws JSONException {
		switch (path) {
		case "share":
			return wrap(path, new JSONObject().put("content", store.getString("share")));
		case "get_version": {
			JSONObject v = store.getJSONObject("version");
			return wrap(path, new JSONObject().put("version", v.getString("version"))
					.put("path", BASE + "files/" + v.getString("file")).put("content", v.getString("content")));
		}
		case "advertisement": {
			JSONArray a = new JSONArray();
			for (JSONObject ad : each("ads")) {
				a.put(new JSONObject().put("id", ad.getString("id")).put("type", ad.getString("type"))
						.put("path", img(ad.getString("path"))));
			}
			return wrap(path, a);
		}
		case "getPlatformAd": {
			JSONArray a = new JSONArray();
			for (JSONObject ad : each("platformAds")) {
				a.put(new JSONObject(ad.toString()).put("path", img(ad.getString("path"))));
			}
			return wrap(path, a);
		}
		case "getCityList": {
			JSONArray a = new JSONArray();
			for (JSONObject c : each("cities")) {
				a.put(new JSONObject().put("name", c.getString("name")).put("lon", c.getString("lon"))
						.put("lat", c.getString("lat")));
			}
			return wrap(path, a);
		}
		case "getCityAreaList":
			return wrap(path, areaList(p.get("id"), "2".equals(p.get("type"))));
		case "goods_classification":
		case "getGoodsMultilevelClassification":
			return wrap(path, classTree(p.get("city"), false));
		case "merchants_classification":
			return wrap(path, classTree(p.get("city"), true));
		case "getInforClassList": {
			JSONArray a = new JSONArray().put(new JSONObject().put("id", "").put("name", "全部")
					.put("count", "" + each("infos").size()));
			for (JSONObject c : each("infoClasses")) {
				int n = 0;
				for (JSONObject info : each("infos")) {
					n += c.getString("id").equals(info.getString("class")) ? 1 : 0;
				}
				a.put(new JSONObject().put("id", c.getString("id")).put("name", c.getString("name")).put("count", "" + n));
			}
			return wrap(path, a);
		}
		case "goods_list":
		case "goods_list_erji":
			return wrap(path, goodsList(p));
		case "goods_info": {
			JSONObject g = byId("goods", p.get("id"));
			return wrap(path, g == null ? new JSONObject() : goodsJson(g, p));
		}
		case "enterprise_subbranch_list":
			return wrap(path, merchantList(p));
		case "subbranch_info": {
			JSONObject m = byId("merchants", p.get("id"));
			return wrap(path, m == null ? new JSONObject() : merchantJson(m, p));
		}
		case "dynamic_list": {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject info : each("infos")) {
				if (empty(p.get("class")) || p.get("class").equals(info.getString("class"))) {
					list.add(info);
				}
			}
			list.sort(NEWEST);
			JSONArray a = new JSONArray();
			for (JSONObject info : page(list, p)) {
				a.put(infoJson(info, 40));
			}
			return wrap(path, a);
		}
		case "dynamic_info": {
			JSONObject info = byId("infos", p.get("id"));
			return wrap(path, info == null ? new JSONObject() : infoJson(info, Integer.MAX_VALUE));
		}
		case "search":
			return wrap(path, search(p.get("name"), "1".equals(p.get("type"))));
		case "comment_list":
			return wrap(path, comments(p.get("type"), p.get("type_id")));
		case "login": {
			for (JSONObject u : each("users")) {
				if (u.getString("name").equals(p.get("name")) && u.getString("password").equals(p.get("password"))) {
					return new JSONObject().put("result", "1").put("login", new JSONObject().put("id", u.getString("id"))
							.put("name", u.getString("name")).put("tel", u.getString("tel"))).toString();
				}
			}
			return result("2");
		}
		case "feedback": {
			if (user(p) == null || empty(p.get("content"))) {
				return result("2");
			}
			store.getJSONArray("feedback").put(new JSONObject().put("uid", p.get("uid")).put("content", p.get("content"))
					.put("time", now()));
			return result("1");
		}
		default:
			String member = addresses(path, p);
			return member != null ? member : orders(path, p);
		}
	}

	// ---------------------------------------------------------------- browsing

	private JSONArray areaList(String city, boolean merchants) throws JSONException {
		JSONArray a = new JSONArray();
		List<JSONObject> items = merchants ? each("merchants") : sellGoods();
		for (JSONObject c : each("cities")) {
			if (c.getString("name").equals(city)) {
				a.put(new JSONObject().put("id", city).put("name", "全部区域").put("count", "" + count(items, null, city)));
				for (JSONObject area : list(c.getJSONArray("areas"))) {
					a.put(new JSONObject().put("id", area.getString("id")).put("name", area.getString("name"))
							.put("count", "" + count(items, null, area.getString("id"))));
				}
			}
		}
		return a;
	}

	/** Top classes, each with "全部" (the parent's id) and its subclasses; counts in the city, per area. */
	private JSONArray classTree(String city, boolean merchants) throws JSONException {
		List<JSONObject> items = merchants ? each("merchants") : sellGoods();
		JSONArray a = new JSONArray();
		for (JSONObject top : each("classes")) {
			JSONObject t = classJson(top.getString("id"), top.getString("name"), items, city)
					.put("icon", img(top.optString("icon")));
			JSONArray sub = new JSONArray().put(classJson(top.getString("id"), "全部", items, city));
			for (JSONObject s : list(top.getJSONArray("sub"))) {
				sub.put(classJson(s.getString("id"), s.getString("name"), items, city));
			}
			a.put(t.put("subclass", sub));
		}
		return a;
	}

	private JSONObject classJson(String id, String name, List<JSONObject> items, String city) throws JSONException {
		JSONArray citylist = new JSONArray();
		for (JSONObject c : each("cities")) {
			if (empty(city) || city.equals(c.getString("name"))) {
				// the "全部区域" entry of getCityAreaList has the city name as its id
				citylist.put(new JSONObject().put("cityid", c.getString("name"))
						.put("count", "" + count(items, id, c.getString("name"))));
			}
			for (JSONObject area : list(c.getJSONArray("areas"))) {
				if (inPlace(area.getString("id"), city)) {
					citylist.put(new JSONObject().put("cityid", area.getString("id"))
							.put("count", "" + count(items, id, area.getString("id"))));
				}
			}
		}
		return new JSONObject().put("id", id).put("name", name).put("count", "" + count(items, id, city))
				.put("citylist", citylist);
	}

	private int count(List<JSONObject> items, String cid, String place) throws JSONException {
		int n = 0;
		for (JSONObject item : items) {
			n += inClass(cid, item.getString("cid")) && inPlace(areaOf(item), place) ? 1 : 0;
		}
		return n;
	}

	private List<JSONObject> sellGoods() throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject g : each("goods")) {
			if ("1".equals(g.getString("type"))) {
				list.add(g);
			}
		}
		return list;
	}

	private JSONArray goodsList(Map<String, String> p) throws JSONException {
		final double[] at = coordinates(p);
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject g : each("goods")) {
			if ((empty(p.get("home")) || p.get("home").equals(g.getString("home")))
					&& (empty(p.get("type")) || p.get("type").equals(g.getString("type")))
					&& inClass(p.get("cid"), g.getString("cid")) && inPlace(areaOf(g), p.get("city"))) {
				list.add(g);
			}
		}
		String order = p.get("order");
		list.sort(NEWEST);
		if ("2".equals(order) || "3".equals(order)) {
			Comparator<JSONObject> cheap = Comparator.comparingDouble(g -> num(g, "price"));
			list.sort("2".equals(order) ? cheap : cheap.reversed());
		} else if (at != null && ("1".equals(order) || !empty(p.get("home")))) {
			final Map<JSONObject, Double> far = new HashMap<JSONObject, Double>();
			for (JSONObject g : list) {
				far.put(g, juli(at, merchant(g)));
			}
			list.sort(Comparator.comparingDouble(far::get));
		}
		JSONArray a = new JSONArray();
		for (JSONObject g : page(list, p)) {
			a.put(goodsJson(g, p));
		}
		return a;
	}

	private JSONObject goodsJson(JSONObject g, Map<String, String> p) throws JSONException {
		JSONObject m = merchant(g);
		double price = num(g, "price");
		double old = num(g, "old_price");
		String discount = old > 0 ? new BigDecimal(price * 10 / old).setScale(1, BigDecimal.ROUND_HALF_UP).toString() : "10.0";
		return new JSONObject().put("id", g.getString("id")).put("name", g.getString("name")).put("price", money(price))
				.put("old_price", money(old)).put("discount", discount).put("intro", g.getString("intro"))
				.put("icon", img(g.getString("icon"))).put("type", g.getString("type"))
				.put("juli", juli(coordinates(p), m)).put("e_uid", m.getString("id")).put("company", m.getString("company"));
	}

	private JSONArray merchantList(Map<String, String> p) throws JSONException {
		final double[] at = coordinates(p);
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject m : each("merchants")) {
			if (inClass(p.get("cid"), m.getString("cid")) && inPlace(m.getString("area"), p.get("city"))) {
				list.add(m);
			}
		}
		String order = p.get("order");
		list.sort(NEWEST);
		if ("1".equals(order)) {
			list.sort(Comparator.comparing((JSONObject m) -> m.optString("rec")).reversed());
		} else if (!"2".equals(order) && at != null) {
			list.sort(Comparator.comparingDouble(m -> juli(at, m)));
		}
		JSONArray a = new JSONArray();
		for (JSONObject m : page(list, p)) {
			a.put(merchantJson(m, p));
		}
		return a;
	}

	private JSONObject merchantJson(JSONObject m, Map<String, String> p) throws JSONException {
		return new JSONObject().put("id", m.getString("id")).put("company", m.getString("company"))
				.put("intro", m.getString("intro")).put("icon", img(m.getString("icon")))
				.put("address", m.getString("address")).put("tel", m.getString("tel")).put("juli", juli(coordinates(p), m));
	}

	private JSONObject infoJson(JSONObject info, int length) throws JSONException {
		String content = info.getString("content");
		return new JSONObject().put("id", info.getString("id")).put("title", info.getString("title"))
				.put("content", content.length() > length ? content.substring(0, length) : content)
				.put("path", img(info.getString("path")))
				.put("isnew", now() - info.getLong("time") < 3 * 24 * 3600 ? "1" : "0")
				.put("create_time", "" + info.getLong("time"));
	}

	private JSONArray search(String name, boolean merchants) throws JSONException {
		JSONArray a = new JSONArray();
		for (JSONObject o : each(merchants ? "merchants" : "goods")) {
			String title = o.getString(merchants ? "company" : "name");
			if (!empty(name) && title.contains(name)) {
				a.put(new JSONObject().put("id", o.getString("id")).put("name", title).put("icon", img(o.getString("icon")))
						.put("intro", o.getString("intro")).put("price", merchants ? "" : money(num(o, "price")))
						.put("type", merchants ? "1" : "0"));
			}
		}
		return a;
	}

	/** type "1": the comments on a merchant's goods; "2": on one goods. Newest first. */
	private JSONArray comments(String type, String id) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject c : each("comments")) {
			JSONObject g = byId("goods", c.getString("gid"));
			if (id != null && g != null && id.equals("1".equals(type) ? g.getString("e_uid") : g.getString("id"))) {
				list.add(c);
			}
		}
		list.sort(NEWEST);
		JSONArray a = new JSONArray();
		for (JSONObject c : list) {
			JSONObject u = byId("users", c.getString("uid"));
			a.put(new JSONObject().put("id", c.getString("id")).put("member_name", u == null ? "" : u.getString("name"))
					.put("icon", u == null ? "" : img(u.optString("icon"))).put("content", c.getString("content"))
					.put("create_time", "" + c.getLong("time")));
		}
		return a;
	}

	// ---------------------------------------------------------------- member: addresses, collections

	private String addresses(String path, Map<String, String> p) throws JSONException {
		JSONObject u = user(p);
		String uid = p.get("uid");
		switch (path) {
		case "getAddressList": {
			JSONArray a = new JSONArray();
			for (JSONObject address : each("addresses")) {
				if (u != null && address.getString("uid").equals(uid) && (!"1".equals(p.get("def")) || "1".equals(address.getString("def")))) {
					JSONObject o = new JSONObject(address.toString());
					o.remove("uid");
					a.put(o);
				}
			}
			return wrap(path, a);
		}
		case "addAddress":
		case "changeAddress": {
			boolean add = "addAddress".equals(path);
			JSONObject own = add ? null : byId("addresses", p.get("id"));
			if (u == null || (!add && (own == null || !own.getString("uid").equals(uid)))) {
				return result("2");
			}
			for (String f : new String[] { "contact", "tel", "area", "address" }) {
				if (empty(p.get(f))) {
					return result("2");
				}
			}
			boolean first = true;
			for (JSONObject address : each("addresses")) {
				if (address.getString("uid").equals(uid) && address != own) {
					first = false;
					if (address.getString("contact").equals(p.get("contact")) && address.getString("tel").equals(p.get("tel"))
							&& address.getString("area").equals(p.get("area")) && address.getString("address").equals(p.get("address"))) {
						return result("3");
					}
				}
			}
			if (add) {
				own = new JSONObject().put("id", nextId("addresses", "id")).put("uid", uid).put("def", first ? "1" : "2");
				store.getJSONArray("addresses").put(own);
			}
			own.put("contact", p.get("contact")).put("tel", p.get("tel")).put("area", p.get("area")).put("address", p.get("address"));
			return result("1");
		}
		case "deleteAddress": {
			JSONObject address = byId("addresses", p.get("id"));
			if (u == null || address == null || !address.getString("uid").equals(uid)) {
				return result("2");
			}
			remove("addresses", address);
			for (JSONObject rest : each("addresses")) {
				if ("1".equals(address.getString("def")) && rest.getString("uid").equals(uid)) {
					rest.put("def", "1");
					break;
				}
			}
			return result("1");
		}
		case "collect_list": {
			JSONArray a = new JSONArray();
			String type = empty(p.get("type")) ? "2" : p.get("type");
			for (JSONObject c : each("collects")) {
				if (u != null && c.getString("uid").equals(uid) && c.getString("type").equals(type)) {
					boolean goods = "2".equals(type);
					JSONObject o = byId(goods ? "goods" : "merchants", c.getString("id"));
					a.put(new JSONObject().put("id", o.getString("id")).put("name", o.getString(goods ? "name" : "company"))
							.put("path", img(o.getString("icon"))).put("tel_intro", o.getString(goods ? "intro" : "tel"))
							.put("addr_price", goods ? money(num(o, "price")) : o.getString("address")));
				}
			}
			return wrap(path, a);
		}
		case "delete_collect": {
			String type = empty(p.get("type")) ? "2" : p.get("type");
			for (JSONObject c : each("collects")) {
				if (u != null && c.getString("uid").equals(uid) && c.getString("type").equals(type)
						&& c.getString("id").equals(p.get("id"))) {
					remove("collects", c);
					return result("1");
				}
			}
			return result("2");
		}
		default:
			return null;
		}
	}

	// ---------------------------------------------------------------- cart, orders, comments

	private String orders(String path, Map<String, String> p) throws JSONException {
		JSONObject u = user(p);
		String uid = p.get("uid");
		switch (path) {
		case "changeCart": {
			JSONObject g = byId("goods", p.get("gid"));
			int number = empty(p.get("number")) ? 1 : toInt(p.get("number"), 0);
			if (u == null || g == null || number <= 0) {
				return result("2");
			}
			for (JSONObject line : each("carts")) {
				if (line.getString("uid").equals(uid) && line.getString("gid").equals(g.getString("id"))) {
					line.put("count", line.getInt("count") + number);
					return result("1");
				}
			}
			store.getJSONArray("carts").put(new JSONObject().put("id", nextId("carts", "id")).put("uid", uid)
					.put("gid", g.getString("id")).put("count", number));
			return result("1");
		}
		case "getCartList": {
			Map<String, List<JSONObject>> shops = new LinkedHashMap<String, List<JSONObject>>();
			for (JSONObject line : each("carts")) {
				if (u != null && line.getString("uid").equals(uid)) {
					String e = byId("goods", line.getString("gid")).getString("e_uid");
					shops.computeIfAbsent(e, k -> new ArrayList<JSONObject>()).add(line);
				}
			}
			JSONArray a = new JSONArray();
			for (Map.Entry<String, List<JSONObject>> shop : shops.entrySet()) {
				double sum = 0;
				List<JSONObject> goods = new ArrayList<JSONObject>();
				JSONArray items = new JSONArray();
				for (JSONObject line : shop.getValue()) {
					JSONObject g = byId("goods", line.getString("gid"));
					goods.add(g);
					sum += num(g, "price") * line.getInt("count");
					items.put(new JSONObject().put("id", line.getString("id")).put("gid", g.getString("id"))
							.put("e_uid", shop.getKey()).put("goodsName", g.getString("name"))
							.put("price", money(num(g, "price"))).put("count", "" + line.getInt("count"))
							.put("icon", img(g.getString("icon"))).put("nature", g.getString("nature")));
				}
				a.put(new JSONObject().put("id", shop.getKey()).put("e_uid", shop.getKey())
						.put("name", byId("merchants", shop.getKey()).getString("company")).put("totalPrice", money(sum))
						.put("freight", money(freight(goods))).put("nature", nature(goods)).put("orderList", items));
			}
			return wrap(path, a);
		}
		case "submitOrder":
			return wrap(path, submit(u, p));
		case "getOrderList": {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject o : each("orders")) {
				if (u != null && o.getString("uid").equals(uid)) {
					list.add(o);
				}
			}
			list.sort(NEWEST);
			JSONArray a = new JSONArray();
			for (JSONObject o : list) {
				a.put(orderJson(o));
			}
			return wrap(path, a);
		}
		case "getOrderInfo": {
			JSONObject o = byId("orders", "orderId", p.get("orderId"));
			return wrap(path, u == null || o == null || !o.getString("uid").equals(uid) ? new JSONObject() : orderJson(o));
		}
		case "deleteOrder":
		case "Confirmreceipt": {
			JSONObject o = byId("orders", "orderNum", p.get("orderNum"));
			if (u == null || o == null || !o.getString("uid").equals(uid)) {
				return "deleteOrder".equals(path) ? result("2") : "2";
			}
			if ("deleteOrder".equals(path)) {
				remove("orders", o);
				return result("1");
			}
			if (!"1".equals(o.getString("pay"))) {
				return "2";
			}
			if ("1".equals(o.getString("used"))) {
				return "0";
			}
			o.put("used", "1");
			return "1";
		}
		case "comment": {
			if (u == null || empty(p.get("content"))) {
				return result("2");
			}
			for (JSONObject o : each("orders")) {
				for (JSONObject item : list(o.getJSONArray("items"))) {
					if (o.getString("uid").equals(uid) && item.getString("infoId").equals(p.get("infoId"))
							&& (empty(p.get("gid")) || item.getString("gid").equals(p.get("gid")))
							&& "1".equals(o.getString("pay")) && "1".equals(o.getString("used"))
							&& "2".equals(item.getString("comment"))) {
						item.put("comment", "1");
						store.getJSONArray("comments").put(new JSONObject().put("id", nextId("comments", "id")).put("uid", uid)
								.put("gid", item.getString("gid")).put("content", p.get("content")).put("time", now()));
						return result("1");
					}
				}
			}
			return result("2");
		}
		default:
			return null;
		}
	}

	/** One unpaid order per merchant from orderInfo [{e_uid,gid,number}]; totals from the goods. */
	private JSONObject submit(JSONObject u, Map<String, String> p) throws JSONException {
		JSONObject fail = new JSONObject().put("state", "2");
		String uid = p.get("uid");
		JSONArray info;
		JSONObject remarks;
		try {
			info = new JSONArray(p.get("orderInfo"));
			remarks = empty(p.get("remark")) ? new JSONObject() : new JSONObject(p.get("remark"));
		} catch (JSONException | NullPointerException e) {
			return fail;
		}
		JSONObject address = byId("addresses", p.get("address"));
		if (u == null || info.length() == 0 || empty(p.get("tel"))
				|| ("2".equals(p.get("claim")) && (address == null || !address.getString("uid").equals(uid)))) {
			return fail;
		}
		Map<String, List<JSONObject>> shops = new LinkedHashMap<String, List<JSONObject>>();
		for (JSONObject line : list(info)) {
			JSONObject g = byId("goods", line.optString("gid"));
			int number = toInt(line.optString("number"), 0);
			if (g == null || number <= 0) {
				return fail;
			}
			shops.computeIfAbsent(g.getString("e_uid"), k -> new ArrayList<JSONObject>()).add(line);
		}
		List<String> nums = new ArrayList<String>();
		List<String> names = new ArrayList<String>();
		double total = 0;
		double freights = 0;
		for (Map.Entry<String, List<JSONObject>> shop : shops.entrySet()) {
			String orderId = nextId("orders", "orderId");
			String orderNum = String.format(Locale.US, "YN%tY%<tm%<td%05d", new java.util.Date(), Integer.parseInt(orderId));
			List<JSONObject> goods = new ArrayList<JSONObject>();
			JSONArray items = new JSONArray();
			for (JSONObject line : shop.getValue()) {
				JSONObject g = byId("goods", line.getString("gid"));
				goods.add(g);
				items.put(new JSONObject().put("infoId", "" + (nextInfoId() + items.length())).put("gid", g.getString("id"))
						.put("count", toInt(line.getString("number"), 0)).put("price", money(num(g, "price"))).put("comment", "2"));
				if ("1".equals(p.get("fromCart"))) {
					for (JSONObject cart : each("carts")) {
						if (cart.getString("uid").equals(uid) && cart.getString("gid").equals(g.getString("id"))) {
							remove("carts", cart);
						}
					}
				}
			}
			double freight = freight(goods);
			JSONObject order = new JSONObject().put("orderId", orderId).put("orderNum", orderNum).put("uid", uid)
					.put("e_uid", shop.getKey()).put("pay", "2").put("used", "2").put("remark", remarks.optString(shop.getKey()))
					.put("tel", p.get("tel")).put("address", address == null ? "" : address.getString("id"))
					.put("freight", money(freight)).put("time", now()).put("items", items);
			store.getJSONArray("orders").put(order);
			JSONObject json = orderJson(order);
			total += Double.parseDouble(json.getString("totalPrice"));
			freights += freight;
			nums.add(orderNum);
			names.add(json.getString("name"));
		}
		return new JSONObject().put("state", "1").put("orderNum", String.join(",", nums)).put("name", String.join(",", names))
				.put("totalPrice", money(total)).put("freight", money(freights));
	}

	private int nextInfoId() throws JSONException {
		int max = 0;
		for (JSONObject o : each("orders")) {
			for (JSONObject item : list(o.getJSONArray("items"))) {
				max = Math.max(max, toInt(item.getString("infoId"), 0));
			}
		}
		return max + 1;
	}

	private JSONObject orderJson(JSONObject o) throws JSONException {
		double sum = 0;
		List<JSONObject> goods = new ArrayList<JSONObject>();
		JSONArray items = new JSONArray();
		for (JSONObject item : list(o.getJSONArray("items"))) {
			JSONObject g = byId("goods", item.getString("gid"));
			goods.add(g);
			sum += num(item, "price") * item.getInt("count");
			items.put(new JSONObject().put("infoId", item.getString("infoId")).put("gid", g.getString("id"))
					.put("e_uid", o.getString("e_uid")).put("goodsName", g.getString("name")).put("price", item.getString("price"))
					.put("count", "" + item.getInt("count")).put("icon", img(g.getString("icon")))
					.put("comment", item.getString("comment")).put("pay", o.getString("pay")).put("used", o.getString("used"))
					.put("orderNum", o.getString("orderNum")));
		}
		double freight = num(o, "freight");
		return new JSONObject().put("orderId", o.getString("orderId")).put("orderNum", o.getString("orderNum"))
				.put("name", byId("merchants", o.getString("e_uid")).getString("company")).put("e_uid", o.getString("e_uid"))
				.put("totalPrice", money(sum + freight)).put("freight", money(freight)).put("nature", nature(goods))
				.put("pay", o.getString("pay")).put("used", o.getString("used")).put("remark", o.getString("remark"))
				.put("tel", o.getString("tel")).put("create_time", "" + o.getLong("time")).put("orderList", items);
	}

	/** The highest freight among goods that need delivery (nature "1"). */
	private static double freight(List<JSONObject> goods) throws JSONException {
		double f = 0;
		for (JSONObject g : goods) {
			f = "1".equals(g.getString("nature")) ? Math.max(f, num(g, "freight")) : f;
		}
		return f;
	}

	private static String nature(List<JSONObject> goods) throws JSONException {
		for (JSONObject g : goods) {
			if ("1".equals(g.getString("nature"))) {
				return "1";
			}
		}
		return "2";
	}

	// ---------------------------------------------------------------- store helpers

	private static final Comparator<JSONObject> NEWEST = Comparator.comparingLong((JSONObject o) -> o.optLong("time"))
			.thenComparingInt(o -> toInt(o.optString("id", o.optString("orderId")), 0)).reversed();

	private List<JSONObject> each(String key) throws JSONException {
		return list(store.getJSONArray(key));
	}

	private static List<JSONObject> list(JSONArray a) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < a.length(); i++) {
			list.add(a.getJSONObject(i));
		}
		return list;
	}

	private JSONObject byId(String key, String id) throws JSONException {
		return byId(key, "id", id);
	}

	private JSONObject byId(String key, String field, String value) throws JSONException {
		for (JSONObject o : each(key)) {
			if (o.optString(field).equals(value)) {
				return o;
			}
		}
		return null;
	}

	private void remove(String key, JSONObject o) throws JSONException {
		JSONArray a = store.getJSONArray(key);
		for (int i = 0; i < a.length(); i++) {
			if (a.get(i) == o) {
				a.remove(i);
				return;
			}
		}
	}

	private String nextId(String key, String field) throws JSONException {
		int max = 0;
		for (JSONObject o : each(key)) {
			max = Math.max(max, toInt(o.optString(field), 0));
		}
		return "" + (max + 1);
	}

	private JSONObject user(Map<String, String> p) throws JSONException {
		return empty(p.get("uid")) ? null : byId("users", p.get("uid"));
	}

	private JSONObject merchant(JSONObject goods) throws JSONException {
		return byId("merchants", goods.getString("e_uid"));
	}

	private String areaOf(JSONObject item) throws JSONException {
		return item.has("area") ? item.getString("area") : merchant(item).getString("area");
	}

	/** place: absent = everywhere; a city name = its areas; else an area id. */
	private boolean inPlace(String area, String place) throws JSONException {
		if (empty(place) || place.equals(area)) {
			return true;
		}
		for (JSONObject c : each("cities")) {
			if (c.getString("name").equals(place)) {
				for (JSONObject a : list(c.getJSONArray("areas"))) {
					if (a.getString("id").equals(area)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/** cid: absent or "-1" = every class; a top class includes its subclasses. */
	private boolean inClass(String cid, String itemCid) throws JSONException {
		if (empty(cid) || "-1".equals(cid) || cid.equals(itemCid)) {
			return true;
		}
		JSONObject top = byId("classes", cid);
		if (top != null) {
			for (JSONObject s : list(top.getJSONArray("sub"))) {
				if (s.getString("id").equals(itemCid)) {
					return true;
				}
			}
		}
		return false;
	}

	/** "lon,lat" from the request, or null. */
	private static double[] coordinates(Map<String, String> p) {
		try {
			String[] s = p.get("coordinates").split(",");
			return new double[] { Double.parseDouble(s[0]), Double.parseDouble(s[1]) };
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** Great-circle distance in whole metres from at (lon,lat) to the merchant; 0 without a position. */
	private static double juli(double[] at, JSONObject m) {
		if (at == null) {
			return 0;
		}
		double lat1 = Math.toRadians(at[1]);
		double lat2 = Math.toRadians(num(m, "lat"));
		double dLat = lat2 - lat1;
		double dLon = Math.toRadians(num(m, "lon") - at[0]);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return Math.round(2 * 6371000 * Math.asin(Math.sqrt(h)));
	}

	private static List<JSONObject> page(List<JSONObject> list, Map<String, String> p) {
		int size = toInt(p.get("page_num"), 0);
		if (size <= 0) {
			return list;
		}
		int from = Math.max(0, toInt(p.get("now_page"), 0)) * size;
		return from >= list.size() ? new ArrayList<JSONObject>() : list.subList(from, Math.min(list.size(), from + size));
	}

	private static String wrap(String key, Object value) throws JSONException {
		return new JSONObject().put(key, value).toString();
	}

	private static String result(String code) throws JSONException {
		return new JSONObject().put("result", code).toString();
	}

	private static String img(String name) {
		return empty(name) ? "" : BASE + "files/" + name;
	}

	private static String money(double v) {
		return String.format(Locale.US, "%.2f", v);
	}

	private static double num(JSONObject o, String key) {
		return Double.parseDouble(o.optString(key, "0"));
	}

	private static int toInt(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}
}
