/*
 * Wraps each server endpoint as a static method that names a path and its parameters, then hands
 * them to request. request builds the URL from getServer, encodes the pairs, sends GET or POST,
 * and reads the whole reply as a string. Calls that send credentials or change data (register,
 * login, forgetpwd, changeuser, plpost) use POST bodies, while reads use query strings. No state
 * is kept between calls, and every failure becomes a null return.
 */
package cn.com.mitano.vfilm.xh_zgwdy.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Calls to the app's server. Every method blocks, so callers run it on a worker thread. Each returns
 * the reply body, or null when the server can't be reached or answers with an error status.
 */
public class ServiceInterface {

	/** The server's address, always ending in "/". Set the system property vfilm.server to move it. */
	public static String getServer() {
		String server = System.getProperty("vfilm.server", "http://127.0.0.1:8080/");
		// Adds the trailing slash when the property leaves it out, so every caller can append a
		// bare path such as "version".
		return server.endsWith("/") ? server : server + "/";
	}

	/** The newest version code, as decimal text. */
	public static String HttpGetVersion() {
		return request("version", false);
	}

	/** An article of the news table, e.g. the update notes. */
	public static String HttpGetNewsContentData(String id, String classid) {
		// Uses the "news" table; callers for other tables use the three-argument form.
		return HttpGetNewsContentData("news", id, classid);
	}

	public static String HttpGetNewsContentData(String tb, String id, String classid) {
		return request("content", false, "tb", tb, "id", id, "classid", classid);
	}

	public static String HttpGetVideoContentData(String tb, String id, String classid) {
		// Uses the same endpoint as the news article call; only the table name passed in tb
		// differs.
		return HttpGetNewsContentData(tb, id, classid);
	}

	public static String HttpGetMovieListData(String tb, String classid, String orderby,
			String firsttitle, String isgood, String pageSize, String pageIndex) {
		return request("list", false, "tb", tb, "classid", classid, "orderby", orderby, "firsttitle",
				firsttitle, "isgood", isgood, "pageSize", pageSize, "pageIndex", pageIndex);
	}

	public static String HttpGetADData(String tb, String classid) {
		return request("ad", false, "tb", tb, "classid", classid);
	}

	/** One list per class id in the comma-joined classid, keyed by the class's name. */
	public static String HttpGetNewsListData(String tb, String classid, String type, String orderby,
			String firsttitle, String isgood, String keyboard, String pageSize, String pageIndex) {
		return request("newslist", false, "tb", tb, "classid", classid, "type", type, "orderby", orderby,
				"firsttitle", firsttitle, "isgood", isgood, "keyboard", keyboard, "pageSize", pageSize,
				"pageIndex", pageIndex);
	}

	public static String HttpGetNewsPlData(String classid, String id) {
		// A null pageIndex is left out of the query, which the method below describes as page 1.
		return HttpGetNewsPlData(classid, id, null);
	}

	/** One page of a film's comments, pageIndex counting from "1" (page 1 when null). */
	public static String HttpGetNewsPlData(String classid, String id, String pageIndex) {
		return request("pl", false, "classid", classid, "id", id, "pageIndex", pageIndex);
	}

	public static String HttpGetSubPlPostData(String classid, String id, String username,
			String nomember, String password, String key, String saytext) {
		// Sent as a POST form, so the password and the comment text travel in the body rather than
		// the URL.
		return request("plpost", true, "classid", classid, "id", id, "username", username, "nomember",
				nomember, "password", password, "key", key, "saytext", saytext);
	}

	public static String HttpGetSearchData(String keyboard) {
		return request("search", false, "keyboard", keyboard);
	}

	public static String HttpGetUserRegisterData(String username, String password, String email,
			String groupid) {
		return request("register", true, "username", username, "password", password, "email", email,
				"groupid", groupid);
	}

	public static String HttpGetUserLoginData(String username, String password, String lifetime) {
		return request("login", true, "username", username, "password", password, "lifetime", lifetime);
	}

	public static String HttpGetUserForgetpwdData(String username, String email) {
		return request("forgetpwd", true, "username", username, "email", email);
	}

	public static String HttpGetUserInfoData(String userid, String username, String token) {
		// Unlike the other calls that carry a token, this one is a GET, so userid, username and
		// token appear in the query string.
		return request("userinfo", false, "userid", userid, "username", username, "token", token);
	}

	public static String HttpChangeUserData(String token, String userid, String username,
			String nickname, String password, String newpassword, String newpassword2, String userpic,
			String sex, String birthday, String address) {
		return request("changeuser", true, "token", token, "userid", userid, "username", username,
				"nickname", nickname, "password", password, "newpassword", newpassword, "newpassword2",
				newpassword2, "userpic", userpic, "sex", sex, "birthday", birthday, "address", address);
	}

	/**
	 * Sends the name/value pairs (null values left out, the rest URL-encoded) as a GET query or a POST
	 * form to the path under the server, and returns the body read as UTF-8.
	 */
	private static String request(String path, boolean post, String... params) {
		HttpURLConnection conn = null;
		try {
			StringBuilder query = new StringBuilder();
			// params alternate name and value. An odd count would make params[i + 1] throw, and
			// the catch turns that into null.
			for (int i = 0; i < params.length; i += 2) {
				// Skipping null values lets callers pass null for optional fields. For example,
				// ("pl", false, "classid", "5", "id", "9", "pageIndex", null) yields the query
				// classid=5&id=9.
				if (params[i + 1] != null) {
					query.append(query.length() > 0 ? "&" : "").append(params[i]).append('=')
							.append(URLEncoder.encode(params[i + 1], "UTF-8"));
				}
			}
			// A GET appends "?" and the query even when it is empty, giving "version?". A POST
			// keeps the bare path and sends the query as the body.
			conn = (HttpURLConnection) new URL(getServer() + path
					+ (post ? "" : "?" + query)).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			if (post) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				// The body must be written and closed before getResponseCode, which completes the
				// request and reads the reply.
				out.write(query.toString().getBytes("UTF-8"));
				out.close();
			}
			// Any status other than 200, such as 204 or 404, yields null without the body being
			// read.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				body.write(buffer, 0, n);
			}
			in.close();
			// The whole body is buffered before decoding, so a multi-byte UTF-8 character split
			// across two reads still decodes correctly.
			return body.toString("UTF-8");
		} catch (Exception e) {
			// Encoding, connection, timeout and read failures all map to null, the same as a bad
			// status, so callers can't tell them apart.
			return null;
		} finally {
			// Runs on every path, including the early null return, so the connection is always
			// released.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
