/*
 * Stand-in for the app's server, which can't be had here: a small working replacement that runs in the test
 * JVM. It answers every call of ServiceInterface from its own data (stubs/server/data.json): film lists by
 * class, flag, order and page, ads, search, comments (posted ones kept in memory), accounts (none at first),
 * profile reads and changes; and it serves a placeholder picture for every picture path of its data, video
 * bytes for ".../mp4/1_1.mp4" paths (with Range) and the update package.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public final class StubServer implements HttpHandler {

	/** Byte lengths of every video file and of the update package. */
	public static final int VIDEO_LENGTH = 262144, APK_LENGTH = 65536;
	private static final int COMMENTS_PAGE = 10;
	private static final Pattern VIDEO = Pattern.compile("/d/file/movie/(\\w+)/[123]/mp4/1_1\\.mp4");
	private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

	/**
	 * How pictures go out, set by a test: whole with their length (null), "chunked" (no length given) or "cut" (no
	 * length, and the line drops halfway, so the client's read fails).
	 */
	public static volatile String sendPictures;

	private final String base;
	private final JSONObject data, classes;
	private final List<JSONObject> films = new ArrayList<JSONObject>(), comments = new ArrayList<JSONObject>();
	private final Map<String, JSONObject> users = new HashMap<String, JSONObject>(), tokens = new HashMap<String, JSONObject>();
	private final Set<String> pictures = new HashSet<String>();

	/** Starts the server once per JVM on a free loopback port, points vfilm.server at it and returns its address. */
	public static synchronized String start() {
		String base = System.getProperty("stubserver.base");
		if (base == null) {
			try {
				HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
				base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
				server.createContext("/", new StubServer(base, new String(Files.readAllBytes(Paths.get("stubs/server/data.json")),
						StandardCharsets.UTF_8)));
				server.setExecutor(Executors.newCachedThreadPool(r -> {
					Thread t = new Thread(r, "stub-server");
					t.setDaemon(true);
					return t;
				}));
				server.start();
			} catch (Exception e) {
				throw new IllegalStateException("the server stand-in did not start", e);
			}
			System.setProperty("stubserver.base", base);
		}
		System.setProperty("vfilm.server", base);
		return base;
	}

	private StubServer(String base, String text) throws Exception {
		this.base = base;
		data = new JSONObject(text);
		classes = data.getJSONObject("classes");
		JSONArray fields = data.getJSONArray("fields"), rows = data.getJSONArray("films");
		for (int i = 0; i < rows.length(); i++) { // a row holds the fields in order, then maybe an object of others
			JSONArray row = rows.getJSONArray(i);
			JSONObject f = row.optJSONObject(row.length() - 1) != null ? row.getJSONObject(row.length() - 1) : new JSONObject();
			for (int k = 0; k < fields.length(); k++) {
				f.put(fields.getString(k), k < row.length() && !(row.get(k) instanceof JSONObject) ? row.get(k) : f.optString(fields.getString(k)));
			}
			String id = f.getString("id");
			fill(f, "titlepicurl", "/d/file/titlepic/" + id + ".jpg");
			fill(f, "titlepic", f.getString("titlepicurl"));
			fill(f, "azdt", f.optInt("firsttitle") == 1 ? "/d/file/azdt/" + id + ".jpg" : "");
			fill(f, "shutu", f.optInt("isgood") == 1 ? "/d/file/shutu/" + id + ".jpg" : "");
			fill(f, "ftitle", "");
			fill(f, "titleurl", base + "movie/" + id + ".html");
			fill(f, "onlinepath", new JSONArray().put("d/file/movie/" + id).put("d/file/movie/" + id + "/1"));
			for (String pic : new String[] { "titlepicurl", "azdt", "shutu" }) {
				pictures.add(f.getString(pic));
			}
			films.add(f);
		}
		JSONArray list = data.getJSONArray("comments");
		for (int i = 0; i < list.length(); i++) {
			comments.add(list.getJSONObject(i).put("plid", String.valueOf(i + 1)));
			pictures.add(list.getJSONObject(i).optString("userpic"));
		}
		pictures.add(data.getString("avatar"));
	}

	private static void fill(JSONObject f, String key, Object value) throws Exception {
		if (!f.has(key)) {
			f.put(key, value);
		}
	}

	public void handle(HttpExchange ex) {
		try {
			// the path as sent ("//d/file/.." would parse as a host), repeated slashes collapsed
			String path = ex.getRequestURI().toString().split("\\?")[0].replaceAll("/+", "/");
			Map<String, String> p = new HashMap<String, String>();
			String query = ex.getRequestURI().getRawQuery() + "&" + new String(read(ex.getRequestBody()), StandardCharsets.UTF_8);
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					p.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
			Object reply;
			synchronized (this) {
				reply = answer(path.substring(1), p);
			}
			Matcher video = VIDEO.matcher(path);
			if (reply != null) {
				send(ex, reply instanceof String ? "text/plain" : "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
			} else if (pictures.contains(path) || path.startsWith("/d/file/avator/")) {
				BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
				for (int i = 0; i < 64 * 48; i++) { // one colour per picture, a dark band at the bottom
					image.setRGB(i % 64, i / 64, i < 64 * 40 ? path.hashCode() & 0xffffff | 0x404040 : 0x202020);
				}
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				ImageIO.write(image, "png", png);
				String how = sendPictures;
				if (how == null) {
					send(ex, "image/png", png.toByteArray());
				} else {
					ex.getResponseHeaders().set("Content-Type", "image/png");
					ex.sendResponseHeaders(200, 0);
					ex.getResponseBody().write(png.toByteArray(), 0, how.equals("cut") ? png.size() / 2 : png.size());
					if (how.equals("cut")) {
						ex.getResponseBody().flush();
						throw new LineCut();
					}
				}
			} else if (video.matches() && find(films, video.group(1)) != null || path.equals(data.getString("apk"))) {
				// Unlike the real files, the body is a generated byte pattern of fixed length, so
				// it is neither a playable MP4 nor an installable package. Only its length and its
				// bytes can be checked, whole or through a Range request.
				byte[] body = new byte[video.matches() ? VIDEO_LENGTH : APK_LENGTH];
				for (int i = 0; i < body.length; i++) {
					body[i] = (byte) (i * 31 + i / 256);
				}
				Matcher range = RANGE.matcher(String.valueOf(ex.getRequestHeaders().getFirst("Range")));
				if (range.matches()) { // "bytes=a-b" or "bytes=a-": 206 with that part
					int from = Integer.parseInt(range.group(1));
					int to = range.group(2).isEmpty() ? body.length - 1 : Math.min(Integer.parseInt(range.group(2)), body.length - 1);
					ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
					ex.getResponseHeaders().set("Content-Type", "video/mp4");
					ex.sendResponseHeaders(206, to - from + 1);
					ex.getResponseBody().write(body, from, to - from + 1);
				} else {
					send(ex, video.matches() ? "video/mp4" : "application/vnd.android.package-archive", body);
				}
			} else {
				ex.sendResponseHeaders(404, -1);
			}
		} catch (LineCut e) {
			throw e; // the server drops the connection without ending the body
		} catch (Exception e) {
			e.printStackTrace();
		}
		ex.close();
	}

	private static final class LineCut extends RuntimeException {
	}

	/** The reply of a ServiceInterface call (a JSON object, or text), or null when the path names none. */
	private Object answer(String call, Map<String, String> p) throws Exception {
		JSONObject reply = new JSONObject().put("code", "success");
		if (call.equals("version")) {
			return data.getString("version");
		} else if (call.equals("content")) {
			JSONObject item = find("news".equals(p.get("tb")) ? list(data.getJSONArray("articles")) : films, p.get("id"));
			return item == null ? error("内容不存在") : reply.put("result", new JSONObject().put("content", item));
		} else if (call.equals("list")) {
			return reply.put("info", "获取成功").put("result", select(p, p.get("classid")));
		} else if (call.equals("ad")) {
			JSONArray ads = select(p, p.get("classid"));
			for (int i = 0; i < ads.length(); i++) { // an ad's title is the address its banner opens
				ads.put(i, new JSONObject(ads.getJSONObject(i).toString()).put("title", base + ads.getJSONObject(i).getString("title")));
			}
			return reply.put("result", ads);
		} else if (call.equals("newslist")) {
			JSONObject lists = new JSONObject();
			for (String classid : opt(p, "classid").split(",")) {
				if (classes.has(classid)) {
					lists.put(classes.getJSONArray(classid).getString(0), select(p, classid));
				}
			}
			return reply.put("result", lists);
		} else if (call.equals("search")) {
			JSONArray found = new JSONArray();
			for (JSONObject f : films) {
				if (!opt(p, "keyboard").isEmpty() && f.getString("title").contains(p.get("keyboard")) && !f.getString("classid").equals("368")) {
					found.put(f);
				}
			}
			return reply.put("data", found);
		} else if (call.equals("pl")) {
			List<JSONObject> of = new ArrayList<JSONObject>();
			for (JSONObject c : comments) {
				if (c.getString("id").equals(p.get("id"))) {
					of.add(c);
				}
			}
			of.sort((a, b) -> b.optString("pltime").compareTo(a.optString("pltime")));
			reply.put("pageIndex", String.valueOf(Math.max(1, (of.size() + COMMENTS_PAGE - 1) / COMMENTS_PAGE)));
			return reply.put("result", page(of, COMMENTS_PAGE, num(p.get("pageIndex"), 1)));
		} else if (call.equals("plpost")) {
			if (opt(p, "saytext").trim().isEmpty() || find(films, p.get("id")) == null) {
				return error("评论失败");
			}
			comments.add(new JSONObject().put("plid", String.valueOf(comments.size() + 1)).put("id", p.get("id"))
					.put("classid", opt(p, "classid")).put("userpic", "")
					.put("plusername", opt(p, "username").isEmpty() ? "匿名网友" : p.get("username")).put("saytext", p.get("saytext"))
					.put("pltime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())).put("ding", "0"));
			return reply.put("info", "评论成功");
		} else if (call.equals("register")) {
			String name = opt(p, "username");
			if (name.isEmpty() || opt(p, "password").isEmpty() || opt(p, "email").isEmpty()) {
				return error("请填写用户名、密码和邮箱");
			} else if (users.containsKey(name)) {
				return error("用户名已存在");
			}
			users.put(name, new JSONObject().put("userId", String.valueOf(users.size() + 1)).put("userName", name)
					.put("password", p.get("password")).put("email", p.get("email")).put("nickname", "")
					.put("userPic", data.getString("avatar")).put("sex", "").put("birthday", "").put("address", ""));
			return reply.put("info", "注册成功");
		} else if (call.equals("login")) {
			JSONObject user = users.get(opt(p, "username"));
			if (user == null || !user.getString("password").equals(p.get("password"))) {
				return error("登录失败").put("result", new JSONObject().put("errorCode", user == null ? "1" : "2")
						.put("info", user == null ? "用户不存在" : "密码错误"));
			}
			String token = UUID.randomUUID().toString();
			tokens.put(token, user);
			return reply.put("info", "登录成功").put("result", profile(user).put("token", token));
		} else if (call.equals("forgetpwd")) {
			JSONObject user = users.get(opt(p, "username"));
			// Unlike a real reset, whose reply says a mail went out, this stub sends no mail and
			// changes no password. It only checks the name, and the email with case ignored,
			// against an account registered since start.
			boolean match = user != null && user.getString("email").equalsIgnoreCase(opt(p, "email"));
			return new JSONObject().put("code", match ? "success" : "error")
					.put("result", match ? "密码重置邮件已发送到您的邮箱" : "用户名与邮箱不匹配");
		} else if (call.equals("userinfo") || call.equals("changeuser")) {
			JSONObject user = tokens.get(opt(p, "token"));
			if (user == null || !user.getString("userId").equals(p.get("userid"))) {
				return error("登录已失效，请重新登录");
			}
			if (call.equals("changeuser")) {
				if (!opt(p, "sex").isEmpty() && !p.get("sex").matches("男|女")) {
					return error("性别只能是男或女");
				} else if (!opt(p, "birthday").isEmpty() && !p.get("birthday").matches("(19|20)\\d\\d-(0[1-9]|1[0-2])-(0[1-9]|[12]\\d|3[01])")) {
					return error("生日格式应为yyyy-MM-dd");
				} else if (!opt(p, "newpassword").isEmpty() && !user.getString("password").equals(p.get("password"))) {
					return error("原密码错误");
				} else if (!opt(p, "newpassword").equals(opt(p, "newpassword2"))) {
					return error("两次输入的新密码不一致");
				}
				for (String[] field : new String[][] { { "nickname", "nickname" }, { "userpic", "userPic" }, { "sex", "sex" },
						{ "birthday", "birthday" }, { "address", "address" }, { "newpassword", "password" } }) {
					if (!opt(p, field[0]).isEmpty()) {
						user.put(field[1], p.get(field[0]));
					}
				}
				reply.put("info", "修改成功");
			}
			return reply.put("result", profile(user));
		}
		return null;
	}

	/** The films of a class (or of its sub-classes), filtered by the flags, type and keyword asked, ordered and paged. */
	private JSONArray select(Map<String, String> p, String classid) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject f : films) {
			String c = f.getString("classid");
			if ((c.equals(classid) || classes.getJSONArray(c).getString(1).equals(classid))
					&& (!"1".equals(p.get("firsttitle")) || f.optInt("firsttitle") == 1)
					&& (!"1".equals(p.get("isgood")) || f.optInt("isgood") == 1)
					&& (!"photo".equals(p.get("type")) || !f.getString("titlepicurl").isEmpty())
					&& f.getString("title").contains(opt(p, "keyboard"))) {
				found.add(f);
			}
		}
		final String order = opt(p, "orderby"); // "" newest first, else that number field first
		found.sort((a, b) -> order.isEmpty() || a.optInt(order) == b.optInt(order)
				? b.optString("shijian").compareTo(a.optString("shijian")) : b.optInt(order) - a.optInt(order));
		return page(found, num(p.get("pageSize"), 20), num(p.get("pageIndex"), 1));
	}

	private static JSONArray page(List<JSONObject> all, int size, int index) {
		JSONArray page = new JSONArray();
		for (int i = (Math.max(index, 1) - 1) * size; i < all.size() && i < Math.max(index, 1) * size; i++) {
			page.put(all.get(i));
		}
		return page;
	}

	private static JSONObject profile(JSONObject user) throws Exception {
		JSONObject profile = new JSONObject();
		for (String key : new String[] { "userId", "userName", "userPic", "nickname", "sex", "birthday", "address" }) {
			profile.put(key, user.getString(key));
		}
		return profile;
	}

	private static JSONObject find(List<JSONObject> items, String id) {
		for (JSONObject item : items) {
			if (item.optString("id").equals(id)) {
				return item;
			}
		}
		return null;
	}

	private static List<JSONObject> list(JSONArray array) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++) {
			list.add(array.optJSONObject(i));
		}
		return list;
	}

	private static JSONObject error(String info) throws Exception {
		return new JSONObject().put("code", "error").put("info", info);
	}

	private static String opt(Map<String, String> p, String key) {
		return p.containsKey(key) ? p.get(key) : "";
	}

	private static int num(String text, int otherwise) {
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	private static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, String type, byte[] body) throws Exception {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		ex.getResponseBody().write(body);
	}
}
