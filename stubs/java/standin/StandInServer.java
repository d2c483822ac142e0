package standin;

import com.allarel.bean.ApkInfo;
import com.allarel.bean.AppInfo;
import com.allarel.bean.SideBarItemInfo;
import com.allarel.bean.TagAppInfo;
import com.allarel.bean.TagInfo;
import com.allarel.request.CategoryAppRequest;
import com.allarel.request.SideBarDetailRequest;
import com.allarel.request.SideBarListRequest;
import com.allarel.request.UnlockIncomeRequest;
import com.allarel.request.UnlockListAppRequest;
import com.allarel.request.UnlockNaviRequest;
import com.allarel.request.UnlockPayRequest;
import com.allarel.request.UnlockTagAppRequest;
import com.allarel.request.UnlockTagsRequest;
import com.allarel.request.UnlockUpdateRequest;
import com.allarel.request.UploadDeviceInfo;
import com.allarel.response.CategoryAppResponse;
import com.allarel.response.RespDeviceInfo;
import com.allarel.response.SideBarDetailResponse;
import com.allarel.response.SideBarListResponse;
import com.allarel.response.UnlockIncomeResponse;
import com.allarel.response.UnlockListAppResponse;
import com.allarel.response.UnlockNaviResponse;
import com.allarel.response.UnlockPayResponse;
import com.allarel.response.UnlockTagAppResponse;
import com.allarel.response.UnlockTagsResponse;
import com.allarel.response.UnlockUpdateResponse;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.kyo.codec.TlvCodec;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/**
 * Stand-in for every server the app talks to (market, pay, device info, update, sidebar, navi and
 * weather hosts), none of which can be had. One loopback HTTP server answers:
 * <ul>
 * <li>POST /desktop/&lt;call&gt;: TLV requests ({@link TlvCodec}) decoded into the app's own request
 * beans, answered from the data file (stubs/server/market.json) according to the request;</li>
 * <li>GET /files/&lt;name&gt;: the icons, pictures and APKs that the answers link to, from the data
 * file's folder (files/), with a Content-Length;</li>
 * <li>GET /data/cityinfo/&lt;code&gt;.html and /data/sk/&lt;code&gt;.html: weather JSON.</li>
 * </ul>
 * The hosts in the code reach it through JVM settings (stubs/server/hosts as jdk.net.hosts.file,
 * http.proxyHost=127.0.0.1 and http.proxyPort=54104); links in answers name the host the request
 * was sent to. Run on its own: {@code java -cp <classes:gson> standin.StandInServer [port] [data file]}.
 */
public final class StandInServer {

	public static final int PORT = 54104;
	public static final String DEFAULT_DATA = "stubs/server/market.json";

	/** Answer codes of the beans: 200 for most, 2000 for the device-info upload. */
	static final int OK = 200, DEVICE_OK = 2000, REFUSED = 404, BAD_REQUEST = 400;

	private final Data data;
	private final File filesDir;
	private final Map<Integer, App> apps = new LinkedHashMap<Integer, App>();
	private HttpServer server;
	/** unlock_income reports received, for a test to read. */
	public final List<UnlockIncomeRequest> incomes = new CopyOnWriteArrayList<UnlockIncomeRequest>();

	public StandInServer(File dataFile) throws IOException {
		try (Reader r = Files.newBufferedReader(dataFile.toPath(), StandardCharsets.UTF_8)) {
			data = new Gson().fromJson(r, Data.class);
		}
		for (App a : data.apps) {
			apps.put(a.id, a);
		}
		filesDir = new File(dataFile.getAbsoluteFile().getParentFile(), "files");
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
		StandInServer s = new StandInServer(new File(args.length > 1 ? args[1] : DEFAULT_DATA));
		s.start(port);
		System.out.println("stand-in server on 127.0.0.1:" + port);
	}

	/**
	 * Starts the server on the given loopback port with the default data file, unless the port is
	 * taken already (by the same server started earlier in this JVM, e.g. in another Robolectric
	 * sandbox). Returns the new server, or null when the port was taken.
	 */
	public static StandInServer startIfFree(int port) throws IOException {
		StandInServer s = new StandInServer(new File(System.getProperty("standin.data", DEFAULT_DATA)));
		try {
			s.start(port);
		} catch (BindException e) {
			return null;
		}
		return s;
	}

	public void start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stand-in server");
			t.setDaemon(true);
			return t;
		}));
		server.start();
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/desktop/")) {
				if (!"POST".equals(ex.getRequestMethod())) {
					send(ex, 405, new byte[0], null);
					return;
				}
				byte[] answer = answer(path.substring("/desktop/".length()), ex.getRequestBody().readAllBytes(), base(ex));
				if (answer == null) {
					send(ex, 404, new byte[0], null);
				} else {
					send(ex, 200, answer, "application/octet-stream");
				}
			} else if (path.startsWith("/files/")) {
				File f = file(path.substring("/files/".length()));
				if (f == null) {
					send(ex, 404, new byte[0], null);
				} else {
					send(ex, 200, Files.readAllBytes(f.toPath()), contentType(f.getName()));
				}
			} else if (path.startsWith("/data/cityinfo/") || path.startsWith("/data/sk/")) {
				String json = weather(path);
				if (json == null) {
					send(ex, 404, "页面没有找到".getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
				} else {
					send(ex, 200, json.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
				}
			} else {
				send(ex, 404, new byte[0], null);
			}
		} catch (IllegalArgumentException e) {
			send(ex, 400, new byte[0], null);
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, new byte[0], null);
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, byte[] body, String type) throws IOException {
		if (type != null) {
			ex.getResponseHeaders().set("Content-Type", type);
		}
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		}
	}

	/**
	 * http://host:port/files/ of the host the request named, so links go the same way; a request
	 * sent to a numeric address other than loopback (the code's fixed IP) gets loopback links.
	 */
	private static String base(HttpExchange ex) {
		String host = ex.getRequestHeaders().getFirst("Host");
		if (host == null || (host.matches("[0-9.]+(:[0-9]+)?") && !host.startsWith("127."))) {
			host = "127.0.0.1:" + ex.getLocalAddress().getPort();
		}
		return "http://" + host + "/files/";
	}

	/** The TLV answer to one call, or null for a path the server does not know. */
	byte[] answer(String call, byte[] body, String files) {
		switch (call) {
		case "list_apks_by_category": {
			CategoryAppRequest req = TlvCodec.decode(body, CategoryAppRequest.class);
			CategoryAppResponse resp = new CategoryAppResponse();
			List<App> apps = apps(data.categories.get(String.valueOf(req.getCatId())));
			if (apps == null) {
				resp.setResult(REFUSED);
			} else {
				List<App> shown = forHost(apps, req.getVersionCode());
				resp.setResult(OK);
				resp.setLastModified(lastModified(shown));
				if (!resp.getLastModified().equals(req.getIfModifiedSince())) {
					resp.setApps(appInfos(shown, files, AppInfo.class, null));
				}
			}
			return TlvCodec.encode(resp);
		}
		case "unlock_list_app": {
			UnlockListAppRequest req = TlvCodec.decode(body, UnlockListAppRequest.class);
			UnlockListAppResponse resp = new UnlockListAppResponse();
			List<App> apps = apps(data.lists.get(String.valueOf(req.getType())));
			if (apps == null) {
				resp.setResult(REFUSED);
			} else {
				List<App> shown = forHost(apps, req.getVersionCode());
				resp.setResult(OK);
				resp.setLastModified(lastModified(shown));
				if (!resp.getLastModified().equals(req.getIfModifiedSince())) {
					resp.setApps(appInfos(shown, files, AppInfo.class, null));
				}
			}
			return TlvCodec.encode(resp);
		}
		case "unlock_tags": {
			UnlockTagsRequest req = TlvCodec.decode(body, UnlockTagsRequest.class);
			UnlockTagsResponse resp = new UnlockTagsResponse();
			List<TagInfo> tags = new ArrayList<TagInfo>();
			List<App> tagged = new ArrayList<App>();
			for (Tag t : data.tags) {
				List<App> apps = forHost(appsOfTag(t.id), req.getVersionCode());
				if (!apps.isEmpty()) {
					TagInfo info = new TagInfo();
					info.setId(t.id);
					info.setName(t.name);
					info.setIconUrl(files + t.icon);
					tags.add(info);
					tagged.addAll(apps);
				}
			}
			resp.setResult(OK);
			resp.setLastModified(lastModified(tagged));
			if (!resp.getLastModified().equals(req.getIfModifiedSince())) {
				resp.setTags(tags.toArray(new TagInfo[0]));
			}
			return TlvCodec.encode(resp);
		}
		case "unlock_tag_app": {
			UnlockTagAppRequest req = TlvCodec.decode(body, UnlockTagAppRequest.class);
			UnlockTagAppResponse resp = new UnlockTagAppResponse();
			Integer tagId = req.getTagIds() == null || req.getTagIds().length == 0 ? null : req.getTagIds()[0];
			if (tagId == null || tag(tagId) == null) {
				resp.setResult(REFUSED);
			} else {
				List<App> shown = forHost(appsOfTag(tagId), req.getVersionCode());
				resp.setResult(OK);
				resp.setLastModified(lastModified(shown));
				if (!resp.getLastModified().equals(req.getIfModifiedSince())) {
					resp.setApps(appInfos(shown, files, TagAppInfo.class, tagId));
				}
			}
			return TlvCodec.encode(resp);
		}
		case "unlock_income": {
			UnlockIncomeRequest req = TlvCodec.decode(body, UnlockIncomeRequest.class);
			UnlockIncomeResponse resp = new UnlockIncomeResponse();
			if (app(req.getUnlockId()) == null || req.getIncome() == null) {
				resp.setResult(REFUSED);
			} else {
				incomes.add(req);
				resp.setResult(OK);
			}
			return TlvCodec.encode(resp);
		}
		case "unlock_pay": {
			UnlockPayRequest req = TlvCodec.decode(body, UnlockPayRequest.class);
			UnlockPayResponse resp = new UnlockPayResponse();
			App app = null;
			try {
				app = app(Integer.valueOf(req.getUnlockId()));
			} catch (NumberFormatException e) {
				// an id that is no number names no item
			}
			// the price asked must be the item's own, in fen
			if (app == null || app.price == null || app.price <= 0
					|| !String.valueOf(Math.round(app.price * 100)).equals(req.getPrice())) {
				resp.setResult(REFUSED);
			} else {
				String order = req.getUuId() + "-" + app.id + "-" + req.getPrice();
				resp.setResult(OK);
				resp.setYlSign("ylOrder=" + order + "&ylSign=" + sha1(order));
			}
			return TlvCodec.encode(resp);
		}
		case "upload_device_info": {
			UploadDeviceInfo req = TlvCodec.decode(body, UploadDeviceInfo.class);
			RespDeviceInfo resp = new RespDeviceInfo();
			if (req.getPackageName() == null) {
				resp.setResult(BAD_REQUEST);
			} else {
				// the same device (imei, imsi, MAC, package) always gets the same uuid
				String key = req.getImei() + "|" + req.getImsi() + "|" + req.getClientMac() + "|" + req.getPackageName();
				resp.setResult(DEVICE_OK);
				resp.setUuId(req.getUuId() != null && !req.getUuId().isEmpty() ? req.getUuId()
						: UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8)).toString());
			}
			return TlvCodec.encode(resp);
		}
		case "unlock_lastest": {
			UnlockUpdateRequest req = TlvCodec.decode(body, UnlockUpdateRequest.class);
			UnlockUpdateResponse resp = new UnlockUpdateResponse();
			resp.setLastest(System.currentTimeMillis());
			resp.setRespCode(OK);
			Update u = data.update;
			if (u != null && req.getVersionCode() != null && u.versionCode > req.getVersionCode()) {
				ApkInfo info = new ApkInfo();
				info.setApkPackage(u.apkPackage);
				info.setVersionCode(u.versionCode);
				info.setVersionName(u.versionName);
				info.setApkUrl(files + u.apk);
				info.setApkSize(size(u.apk));
				info.setUpdateStrategy(u.updateStrategy);
				info.setDescription(u.description);
				resp.setUnlockInfo(info);
			}
			return TlvCodec.encode(resp);
		}
		case "sidebar_list": {
			SideBarListRequest req = TlvCodec.decode(body, SideBarListRequest.class);
			SideBarListResponse resp = new SideBarListResponse();
			resp.setResult(OK);
			long last = 0;
			List<SideBarItemInfo> items = new ArrayList<SideBarItemInfo>();
			for (SideItem s : data.sidebar.items) {
				last = Math.max(last, day(s.updated));
				SideBarItemInfo info = new SideBarItemInfo();
				info.setApkId(s.apkId);
				info.setName(s.name);
				info.setType(s.type);
				info.setApkPackage(s.apkPackage);
				info.setStartParam(s.startParam);
				info.setIconUrl(files + s.icon);
				items.add(info);
			}
			resp.setLastModified(last);
			resp.setNextRequest(data.sidebar.nextRequest);
			if (!resp.getLastModified().equals(req.getIfModifiedSince())) {
				resp.setItems(items.toArray(new SideBarItemInfo[0]));
			}
			return TlvCodec.encode(resp);
		}
		case "sidebar_detail": {
			SideBarDetailRequest req = TlvCodec.decode(body, SideBarDetailRequest.class);
			SideBarDetailResponse resp = new SideBarDetailResponse();
			resp.setResult(REFUSED);
			for (SideItem s : data.sidebar.items) {
				if (s.apkId.equals(req.getApkId())) {
					resp.setResult(OK);
					resp.setDescription(s.description);
					resp.setPictureUrl(files + s.picture);
					resp.setIconUrl(files + s.icon);
					resp.setApkUrl(files + s.apk);
					resp.setApkSize(size(s.apk));
				}
			}
			return TlvCodec.encode(resp);
		}
		case "unlock_navi": {
			UnlockNaviRequest req = TlvCodec.decode(body, UnlockNaviRequest.class);
			UnlockNaviResponse resp = new UnlockNaviResponse();
			resp.setResult(OK);
			resp.setUrl(files + data.navi + (req.getUuId() == null ? "" : "?uuid=" + req.getUuId()));
			return TlvCodec.encode(resp);
		}
		default:
			return null;
		}
	}

	private String weather(String path) {
		boolean now = path.startsWith("/data/sk/");
		String code = path.substring(path.lastIndexOf('/') + 1).replace(".html", "");
		for (City c : data.weather) {
			if (c.code.equals(code)) {
				JsonObject info = new JsonObject();
				if (now) {
					info.addProperty("temp", c.temp);
				} else {
					info.addProperty("city", c.city);
					info.addProperty("cityid", c.code);
					info.addProperty("temp1", c.temp1);
					info.addProperty("temp2", c.temp2);
					info.addProperty("weather", c.weather);
				}
				JsonObject root = new JsonObject();
				root.add("weatherinfo", info);
				return root.toString();
			}
		}
		return null;
	}

	/** Items the asking host version can run: those without minHostVersion or with one up to it. */
	private static List<App> forHost(List<App> apps, Integer hostVersion) {
		List<App> shown = new ArrayList<App>();
		for (App a : apps) {
			if (a.minHostVersion == null || (hostVersion != null && hostVersion >= a.minHostVersion)) {
				shown.add(a);
			}
		}
		return shown;
	}

	/** A list changes when an item is added or updated: its newest upload day, never 0. */
	private static Long lastModified(List<App> apps) {
		long last = 1;
		for (App a : apps) {
			last = Math.max(last, day(a.uploadDate));
		}
		return last;
	}

	private static long day(String date) {
		return LocalDate.parse(date).atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli();
	}

	private List<App> appsOfTag(int tagId) {
		List<App> tagged = new ArrayList<App>();
		for (App a : apps.values()) {
			if (a.tags != null && Arrays.asList(a.tags).contains(tagId)) {
				tagged.add(a);
			}
		}
		return tagged;
	}

	private Tag tag(int id) {
		for (Tag t : data.tags) {
			if (t.id == id) {
				return t;
			}
		}
		return null;
	}

	private App app(Integer id) {
		return id == null ? null : apps.get(id);
	}

	/** The apps a list names, or null for a list the data file does not have. */
	private List<App> apps(int[] ids) {
		if (ids == null) {
			return null;
		}
		List<App> list = new ArrayList<App>();
		for (int id : ids) {
			list.add(apps.get(id));
		}
		return list;
	}

	private <T extends AppInfo> T[] appInfos(List<App> apps, String files, Class<T> type, Integer tagId) {
		@SuppressWarnings("unchecked")
		T[] out = (T[]) java.lang.reflect.Array.newInstance(type, apps.size());
		for (int i = 0; i < out.length; i++) {
			App a = apps.get(i);
			T info;
			try {
				info = type.getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
			info.setId(a.id);
			info.setName(a.name);
			info.setName2(a.name2);
			info.setDescription(a.description);
			info.setDescription2(a.description2);
			info.setAuthor(a.author);
			info.setAuthor2(a.author2);
			info.setApkPackage(a.apkPackage);
			info.setVersionCode(a.versionCode);
			info.setApkUrl(files + a.apk);
			info.setApkSize(size(a.apk));
			info.setIconUrl(files + a.icon);
			if (a.pictures != null && a.pictures.length > 0) {
				String[] urls = new String[a.pictures.length];
				for (int p = 0; p < urls.length; p++) {
					urls[p] = files + a.pictures[p];
				}
				info.setDetailPictureUrls(urls);
			}
			info.setPrice(a.price);
			info.setDownloadNum(a.downloadNum);
			info.setUploadDate(a.uploadDate);
			if (info instanceof TagAppInfo) {
				((TagAppInfo) info).setTagId(tagId);
			}
			out[i] = info;
		}
		return out;
	}

	/** A file under files/, or null for a name that leaves it or names no file. */
	private File file(String name) throws IOException {
		File f = new File(filesDir, name).getCanonicalFile();
		if (!f.getPath().startsWith(filesDir.getCanonicalPath() + File.separator) || !f.isFile()) {
			return null;
		}
		return f;
	}

	private Long size(String name) {
		try {
			File f = file(name);
			return f == null ? null : f.length();
		} catch (IOException e) {
			return null;
		}
	}

	private static String contentType(String name) {
		if (name.endsWith(".png")) {
			return "image/png";
		} else if (name.endsWith(".apk")) {
			return "application/vnd.android.package-archive";
		} else if (name.endsWith(".html")) {
			return "text/html; charset=utf-8";
		}
		return "application/octet-stream";
	}

	private static String sha1(String s) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The data file, as Gson reads it. Lists name apps by id. */
	static final class Data {
		List<App> apps;
		/** catId (list_apks_by_category) and list type (unlock_list_app) to app ids */
		Map<String, int[]> categories, lists;
		List<Tag> tags;
		Update update;
		Sidebar sidebar;
		/** the side menu browser's start page, a file under files/ */
		String navi;
		List<City> weather;
	}

	static final class App {
		Integer id, versionCode, downloadNum, minHostVersion;
		String name, name2, description, description2, author, author2, apkPackage, apk, icon, uploadDate;
		String[] pictures;
		Double price;
		Integer[] tags;
	}

	static final class Tag {
		int id;
		String name, icon;
	}

	static final class Update {
		String apkPackage, versionName, apk, description;
		int versionCode;
		Integer updateStrategy;
	}

	static final class Sidebar {
		Long nextRequest;
		List<SideItem> items;
	}

	static final class SideItem {
		Integer apkId, type;
		String name, apkPackage, startParam, icon, picture, apk, description, updated;
	}

	static final class City {
		String code, city, temp1, temp2, weather, temp;
	}
}
