// Stand-in for the app's backend and its SMS gateway (outside servers, not available here), written
// from the app's calls (shared/API.md). One in-memory store answers every hostname the app names;
// the hosts file beside this folder points those names at this machine, where the server listens
// on 127.0.0.1:80, and on 443 for https with the key store that javax.net.ssl.keyStore names (the
// app's https calls trust it through javax.net.ssl.trustStore). Every answer is a JSON object with status 200; uploaded files are served back at
// the url the upload returns. The SMS gateway keeps each message and prints it.
package com.prirara.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
	public static final int PORT = 80;
	public static final int TLS_PORT = 443;
	static final String DEFAULT_IMAGE = "http://www.liveshow.example/static/default.png";

	/** A registered member. */
	public static class User {
		public int uid;
		public String account, password, nickname, email, mobile, qq = "", alipay = "", realname = "";
		public String tp = DEFAULT_IMAGE;
		public int credit, balance;
		public final Set<Integer> joined = new LinkedHashSet<Integer>();
	}

	/** A live broadcast (live == true) or an uploaded video. */
	public static class Live {
		public int liveid, uid, viewnum;
		public String subject, work, pic = DEFAULT_IMAGE, video = "";
		public boolean live;
		long created = System.currentTimeMillis();
	}

	/** A text the SMS gateway was asked to send. */
	public static class Sms {
		public final String mobile, content;

		Sms(String mobile, String content) {
			this.mobile = mobile;
			this.content = content;
		}
	}

	public final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	public final Map<Integer, Live> lives = new LinkedHashMap<Integer, Live>();
	/** follower uid -> followed uids */
	public final Map<Integer, Set<Integer>> follows = new HashMap<Integer, Set<Integer>>();
	public final List<Sms> sms = new ArrayList<Sms>();
	/** The paths asked for over https, in order. */
	public final List<String> overTls = new ArrayList<String>();
	final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private int nextUid = 2, nextLive = 1, nextFile = 1, avatarVersion = 1;
	private HttpServer http;
	private HttpsServer https;

	public static StubServer start() throws IOException {
		StubServer server = new StubServer();
		server.files.put("/static/default.png", placeholderImage());
		server.listen();
		return server;
	}

	/** Listens on PORT and TLS_PORT, again after stop() with the same store. */
	public void listen() throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 50);
		http.createContext("/", this::handle);
		http.start();
		https = HttpsServer.create(new InetSocketAddress("127.0.0.1", TLS_PORT), 50);
		https.setHttpsConfigurator(new HttpsConfigurator(tls()));
		https.createContext("/", this::handle);
		https.start();
	}

	public void stop() {
		http.stop(0);
		https.stop(0);
	}

	/** The server side of TLS, with the key store that javax.net.ssl.keyStore names. */
	public static SSLContext tls() throws IOException {
		char[] password = System.getProperty("javax.net.ssl.keyStorePassword", "").toCharArray();
		try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.keyStore"))) {
			KeyStore keys = KeyStore.getInstance("PKCS12");
			keys.load(in, password);
			KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			managers.init(keys, password);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(managers.getKeyManagers(), null, null);
			return context;
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body = readAll(exchange.getRequestBody());
		String answer;
		synchronized (this) {
			if (exchange instanceof HttpsExchange) {
				overTls.add(path);
			}
			if ("GET".equals(exchange.getRequestMethod()) || !path.endsWith(".php")) {
				byte[] file = files.get(path);
				send(exchange, file == null ? 404 : 200, file == null ? "not found".getBytes() : file);
				return;
			}
			Request request = new Request(exchange, body);
			try {
				answer = route(path, request).toString();
			} catch (JSONException e) {
				throw new IOException(e);
			}
		}
		send(exchange, 200, answer.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, byte[] bytes) throws IOException {
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	JSONObject route(String path, Request r) throws JSONException {
		JSONObject out = new JSONObject();
		switch (path) {
		case "/mobile/Login.php": {
			User user = byAccount(r.get("username"));
			if (user != null && user.password.equals(r.get("password"))) {
				out.put("state", "success").put("username", user.nickname).put("uid", user.uid);
			} else {
				out.put("state", "mistake");
			}
			return out;
		}
		case "/mobile/MyInfo.php": {
			User user = users.get(r.getInt("uuid"));
			if (user == null) {
				return out.put("state", "error");
			}
			return out.put("username", user.nickname).put("tp", user.tp).put("credit", String.valueOf(user.credit))
					.put("email", user.email).put("mobile", user.mobile).put("qq", user.qq).put("alipay", user.alipay)
					.put("realname", user.realname).put("balance", String.valueOf(user.balance));
		}
		case "/mobile/Register.php": {
			String account = r.get("usernameR");
			if (account == null || !account.matches("[\\x21-\\x7e]+")) {
				return out.put("state", "mistake");
			}
			if (byAccount(account) != null) {
				return out.put("state", "error");
			}
			User user = new User();
			user.uid = nextUid++;
			user.account = account;
			user.password = r.get("passwordR");
			user.email = r.get("emailR", "");
			user.mobile = r.get("mobileR", "");
			user.nickname = r.get("nameR", account);
			users.put(user.uid, user);
			return out.put("state", "success");
		}
		case "/mobile/CheckFirstMobile.php":
			return out.put("state", byMobile(r.get("phone")) != null ? "refuse" : "allow");
		case "/webservice/sms.php": {
			Sms message = new Sms(r.get("mobile"), r.get("content"));
			sms.add(message);
			System.out.println("SMS to " + message.mobile + ": " + message.content);
			return out.put("code", 2).put("msg", "submitted");
		}
		case "/mobile/FindPass.php": {
			User user = byAccount(r.get("username"));
			if (user == null || !user.mobile.equals(r.get("mobile")) || r.get("newpassword") == null) {
				return out.put("state", "mistake");
			}
			user.password = r.get("newpassword");
			return out.put("state", "success");
		}
		case "/mobile/EditMyInfo.php": {
			User user = users.get(r.getInt("uuid"));
			if (user == null) {
				return out.put("state", "error");
			}
			user.nickname = r.get("username", user.nickname);
			user.email = r.get("email", user.email);
			user.mobile = r.get("mobile", user.mobile);
			user.qq = r.get("qq", user.qq);
			user.alipay = r.get("alipay", user.alipay);
			user.realname = r.get("realname", user.realname);
			return out.put("state", "success");
		}
		case "/center/headimgupload.php": {
			Request.Part file = r.files.get("myFile");
			User user = users.get(r.getInt("ident"));
			if (user == null && file != null) {
				user = users.get(leadingNumber(file.name));
			}
			if (user == null || file == null) {
				return out.put("state", "error");
			}
			user.tp = store(r, "/center/data/avatar/" + user.uid + "_avatar_middle.jpg", file.data) + "?v=" + avatarVersion++;
			return out.put("state", "success").put("url", user.tp);
		}
		case "/mobile/Space.php":
			return out.put("state", "success");
		case "/mobile/HotIndex.php": {
			List<Live> found = new ArrayList<Live>();
			for (Live live : newestFirst()) {
				if (live.work.equals(r.get("work"))) {
					found.add(live);
				}
			}
			return out.put("lives", page(found, r.getInt("page"), 8));
		}
		case "/mobile/LiveMore.php": {
			List<Live> found = new ArrayList<Live>();
			for (Live live : newestFirst()) {
				if (live.live) {
					found.add(live);
				}
			}
			int size = r.getInt("scount") > 0 ? r.getInt("scount") : 10;
			return out.put("lives", page(found, r.getInt("list_index"), size));
		}
		case "/mobile/Search.php": {
			String word = r.get("findit", "");
			JSONArray members = new JSONArray();
			for (User user : users.values()) {
				if (user.nickname.contains(word) || user.account.contains(word)) {
					members.put(new JSONObject().put("uid", user.uid).put("username", user.nickname).put("tp", user.tp));
				}
			}
			JSONArray found = new JSONArray();
			for (Live live : newestFirst()) {
				if (live.subject.contains(word)) {
					found.put(item(live));
				}
			}
			if (members.length() > 0) {
				out.put("member", members);
			}
			if (found.length() > 0) {
				out.put("live", found);
			}
			return out;
		}
		case "/mobile/CreateLive.php": {
			User user = users.get(r.getInt("myuid"));
			if (user == null) {
				return out.put("state", "");
			}
			Live live = newLive(user.uid, r.get("project", ""), r.get("work", "身边"));
			live.live = true;
			return out.put("state", "success").put("liveid", String.valueOf(live.liveid));
		}
		case "/mobile/DeleteLive.php": {
			Live live = lives.get(r.getInt("liveid"));
			if (live == null || !live.live) {
				return out.put("state", "none");
			}
			lives.remove(live.liveid);
			return out.put("state", "success");
		}
		case "/uploadimg/upload.php": {
			Request.Part file = r.files.get("myFile");
			Live live = lives.get(r.getInt("liveid"));
			if (file == null) {
				return out.put("state", "error");
			}
			String url = store(r, "/uploadimg/" + nextFile++ + "_" + file.name, file.data);
			if (live != null) {
				live.pic = url;
			}
			return out.put("state", "success").put("url", url);
		}
		case "/upload_android.php":
		case "/uploadimg/upload_android.php": {
			Request.Part file = r.files.get("myFile");
			if (file == null) {
				return out.put("state", "error").put("url", "");
			}
			String folder = path.startsWith("/uploadimg/") ? "/uploadimg/" : "/upload/";
			return out.put("state", "success").put("url", store(r, folder + nextFile++ + "_" + file.name, file.data));
		}
		case "/mobile/intolive.php": {
			User user = users.get(r.getInt("uuid"));
			if (user == null) {
				return out.put("state", "error");
			}
			Live video = newLive(user.uid, r.get("subject", ""), r.get("check", "身边"));
			video.video = r.get("videourl", "");
			video.pic = r.get("img", DEFAULT_IMAGE);
			return out.put("state", "success").put("liveid", video.liveid);
		}
		case "/mobile/Myvideolist.php": {
			JSONArray list = new JSONArray();
			for (Live live : newestFirst()) {
				if (live.uid == r.getInt("myuid") && !live.live) {
					list.put(new JSONObject().put("liveid", live.liveid).put("uid", live.uid).put("videos", live.video)
							.put("pic", live.pic).put("subject", live.subject).put("viewnum", live.viewnum).put("con", 0));
				}
			}
			return out.put("video", list);
		}
		case "/mobile/Myfollowlist.php": {
			int myuid = r.getInt("myuid");
			if (r.get("deluid") != null) {
				following(myuid).remove(r.getInt("deluid"));
				return out.put("state", "success");
			}
			return out.put("visitor", members(following(myuid), 0));
		}
		case "/mobile/Myfanslist.php":
			if (r.get("myuid") == null) {
				return out.put("state", "success");
			}
			return out.put("visitor", members(fans(r.getInt("myuid")), 0));
		case "/mobile/checkfollow.php": {
			int suid = r.getInt("suid");
			if (following(r.getInt("myuid")).contains(suid)) {
				out.put("visitor", new JSONArray().put(new JSONObject().put("uid", suid)));
			}
			return out;
		}
		case "/mobile/HomePagePlay.php": {
			JSONArray list = new JSONArray();
			Live live = lives.get(r.getInt("liveid"));
			User owner = live == null ? null : users.get(live.uid);
			if (owner != null) {
				live.viewnum++;
				User viewer = users.get(r.getInt("ident"));
				if (viewer != null) {
					viewer.joined.add(live.liveid);
				}
				list.put(new JSONObject().put("username", owner.nickname).put("counts", fans(owner.uid).size())
						.put("subject", live.subject).put("uids", owner.uid).put("tp", owner.tp));
			}
			return out.put("live", list);
		}
		case "/mobile/Attention.php": {
			int myuid = r.getInt("myuid");
			int suid = r.getInt("suid");
			if (!users.containsKey(myuid) || !users.containsKey(suid) || myuid == suid) {
				return out.put("state", "error");
			}
			following(myuid).add(suid);
			return out.put("state", "success");
		}
		case "/mobile/songqian2.php": {
			User from = users.get(r.getInt("myuid"));
			User to = users.get(r.getInt("suid"));
			int money = r.getInt("money");
			if (from == null || to == null || from.credit < money) {
				return out.put("state", "error").put("credit", from == null ? 0 : from.credit);
			}
			from.credit -= money;
			to.credit += money;
			return out.put("state", "success").put("credit", from.credit);
		}
		case "/mobile/uservideolist.php": {
			JSONArray list = new JSONArray();
			for (Live live : newestFirst()) {
				if (live.uid == r.getInt("suid")) {
					list.put(item(live));
				}
			}
			return out.put("lives", memberPage(list, r.getInt("page")));
		}
		case "/mobile/userfollowlist.php":
			return out.put("visitor", memberPage(members(following(r.getInt("suid")), r.getInt("myuid")), r.getInt("page")));
		case "/mobile/usercommentlist.php": {
			JSONArray list = new JSONArray();
			User user = users.get(r.getInt("suid"));
			if (user != null) {
				for (int liveid : user.joined) {
					Live live = lives.get(liveid);
					if (live != null) {
						list.put(new JSONObject().put("liveid", live.liveid).put("subject", live.subject)
								.put("viewnum", live.viewnum).put("picurl", live.pic).put("uid", live.uid).put("video", live.video));
					}
				}
			}
			return out.put("join", memberPage(list, r.getInt("page")));
		}
		default:
			return out.put("state", "error").put("msg", "unknown endpoint " + path);
		}
	}

	private Live newLive(int uid, String subject, String work) {
		Live live = new Live();
		live.liveid = nextLive++;
		live.uid = uid;
		live.subject = subject;
		live.work = work;
		lives.put(live.liveid, live);
		return live;
	}

	private JSONObject item(Live live) throws JSONException {
		User owner = users.get(live.uid);
		long minutes = (System.currentTimeMillis() - live.created) / 60000;
		return new JSONObject().put("uid", live.uid).put("liveid", live.liveid).put("counts", fans(live.uid).size())
				.put("subject", live.subject).put("viewnum", live.viewnum).put("pic", live.pic).put("work", live.work)
				.put("tp", owner == null ? DEFAULT_IMAGE : owner.tp).put("username", owner == null ? "" : owner.nickname)
				.put("video", live.video).put("con", 0).put("sendtime", minutes + "分钟前");
	}

	private JSONArray page(List<Live> found, int page, int size) throws JSONException {
		JSONArray list = new JSONArray();
		int from = (Math.max(page, 1) - 1) * size;
		for (int i = from; i < found.size() && i < from + size; i++) {
			list.put(item(found.get(i)));
		}
		return list;
	}

	/** A member page's list, eight rows a page, "page" counting from 0. */
	private static JSONArray memberPage(JSONArray all, int page) throws JSONException {
		JSONArray list = new JSONArray();
		for (int i = page * 8; i < all.length() && i < page * 8 + 8; i++) {
			list.put(all.get(i));
		}
		return list;
	}

	private JSONArray members(Set<Integer> uids, int viewer) throws JSONException {
		JSONArray list = new JSONArray();
		for (int uid : uids) {
			User user = users.get(uid);
			if (user != null) {
				list.put(new JSONObject().put("uid", uid).put("tp", user.tp).put("username", user.nickname)
						.put("followed", following(viewer).contains(uid) ? "1" : "0"));
			}
		}
		return list;
	}

	private List<Live> newestFirst() {
		List<Live> list = new ArrayList<Live>(lives.values());
		java.util.Collections.reverse(list);
		return list;
	}

	public Set<Integer> following(int uid) {
		Set<Integer> set = follows.get(uid);
		if (set == null) {
			set = new LinkedHashSet<Integer>();
			follows.put(uid, set);
		}
		return set;
	}

	public Set<Integer> fans(int uid) {
		Set<Integer> set = new LinkedHashSet<Integer>();
		for (Map.Entry<Integer, Set<Integer>> entry : follows.entrySet()) {
			if (entry.getValue().contains(uid)) {
				set.add(entry.getKey());
			}
		}
		return set;
	}

	public User byAccount(String account) {
		for (User user : users.values()) {
			if (user.account.equals(account)) {
				return user;
			}
		}
		return null;
	}

	private User byMobile(String mobile) {
		for (User user : users.values()) {
			if (user.mobile.equals(mobile)) {
				return user;
			}
		}
		return null;
	}

	private String store(Request r, String path, byte[] data) {
		files.put(path, data);
		return "http://" + r.host + path;
	}

	private static int leadingNumber(String name) {
		String digits = name.replaceAll("^(\\d*).*$", "$1");
		return digits.isEmpty() ? 0 : Integer.parseInt(digits);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static byte[] placeholderImage() throws IOException {
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(0x607D8B));
		g.fillRect(0, 0, 64, 64);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** The form fields and files of one POST, urlencoded or multipart, plus its query string. */
	static class Request {
		static class Part {
			String name;
			byte[] data;
		}

		final Map<String, String> fields = new HashMap<String, String>();
		final Map<String, Part> files = new HashMap<String, Part>();
		final String host;

		Request(HttpExchange exchange, byte[] body) throws UnsupportedEncodingException {
			String hostHeader = exchange.getRequestHeaders().getFirst("Host");
			host = hostHeader != null ? hostHeader : "localhost";
			parseForm(exchange.getRequestURI().getRawQuery());
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data")) {
				parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
			} else {
				parseForm(new String(body, StandardCharsets.UTF_8));
			}
		}

		String get(String key) {
			return fields.get(key);
		}

		String get(String key, String fallback) {
			String value = fields.get(key);
			return value != null ? value : fallback;
		}

		int getInt(String key) {
			try {
				return Integer.parseInt(fields.get(key).trim());
			} catch (RuntimeException e) {
				return 0;
			}
		}

		private void parseForm(String form) throws UnsupportedEncodingException {
			if (form == null || form.isEmpty()) {
				return;
			}
			for (String pair : form.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}

		private void parseMultipart(byte[] body, String boundary) {
			byte[] marker = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
			int start = indexOf(body, marker, 0);
			while (start >= 0) {
				int headersStart = start + marker.length + 2;
				int next = indexOf(body, marker, headersStart);
				if (next < 0) {
					break;
				}
				int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
				if (headersEnd < 0 || headersEnd > next) {
					break;
				}
				String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
				byte[] data = java.util.Arrays.copyOfRange(body, headersEnd + 4, next - 2);
				String name = attribute(headers, "name");
				String fileName = attribute(headers, "filename");
				if (fileName != null) {
					Part part = new Part();
					part.name = fileName;
					part.data = data;
					files.put(name, part);
				} else if (name != null) {
					fields.put(name, new String(data, StandardCharsets.UTF_8));
				}
				start = next;
			}
		}

		private static String attribute(String headers, String key) {
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
			return m.find() ? m.group(1) : null;
		}

		private static int indexOf(byte[] data, byte[] pattern, int from) {
			outer: for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
				for (int j = 0; j < pattern.length; j++) {
					if (data[i + j] != pattern[j]) {
						continue outer;
					}
				}
				return i;
			}
			return -1;
		}
	}
}
