// Part of the shop-server stand-in (stubs/server), not the app: the HTTP server, the command registry and the XML envelope.
package shopserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Serves the app's back end on 127.0.0.1: POST Service/DoCommand (sCommandName, sInput) and the dedicated
 * Service/* URLs (sInput) in an XML envelope, the avatar upload (raw JSON), Files/*, Upload/Files/* and the APK.
 */
public final class ShopServer {
	public static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
			.disableHtmlEscaping().create();
	private static final Map<String, Command> COMMANDS = new ConcurrentHashMap<>();
	private static final Map<String, Command> URLS = new ConcurrentHashMap<>();

	/** The areas: each class's register() adds its commands and URLs. One line per area. */
	private static final Runnable[] AREAS = {
		StartCommands::register,
		CentreCommands::register,
		ShopCommands::register,
		AccountCommands::register,
		DealerCommands::register,
		CommerceCommands::register,
	};

	static {
		url("Service/GetUploadUrl", r -> Collections.singletonMap("UploadUrl", r.url("Upload/UploadImage")));
		for (Runnable area : AREAS) {
			area.run();
		}
	}

	/** The update download: a 4 KB blob standing for the APK. */
	private static final byte[] APK = Arrays.copyOf("PK\3\4 KekeShoes update stand-in".getBytes(StandardCharsets.UTF_8), 4096);

	/** The tables every command reads and changes; reset() reloads them. */
	public final Db db = new Db();
	private final Map<String, byte[]> uploads = new ConcurrentHashMap<>(); // "Files/Client/x.png" → PNG bytes
	/** sCommandNames and Service/* paths answered with HTTP 500 until reset(), as a server failing there. */
	public final Set<String> failing = ConcurrentHashMap.newKeySet();
	private final HttpServer http;
	private final ExecutorService pool;

	/** Registers a DoCommand command under its sCommandName. A name registered twice is an error. */
	public static void command(String sCommandName, Command c) {
		if (COMMANDS.putIfAbsent(sCommandName, c) != null) {
			throw new IllegalStateException("command registered twice: " + sCommandName);
		}
	}

	/** Registers a dedicated URL by its path under the base URL, e.g. "Service/CheckVersion". */
	public static void url(String path, Command c) {
		if (URLS.putIfAbsent(path, c) != null) {
			throw new IllegalStateException("URL registered twice: " + path);
		}
	}

	private ShopServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		pool = Executors.newFixedThreadPool(4, job -> {
			Thread t = new Thread(job, "shopserver");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext("/", this::handle);
	}

	/** Loads the data and listens on 127.0.0.1:port (0 = a free port). */
	public static ShopServer start(int port) {
		System.setProperty("java.awt.headless", "true");
		try {
			ShopServer s = new ShopServer(port);
			s.reset();
			s.http.start();
			return s;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** "http://127.0.0.1:<port>/" */
	public String baseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	/** Fresh state: reloads every data file, forgets uploads and SMS codes. */
	public synchronized void reset() {
		try {
			db.load(dataDir());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		uploads.clear();
		failing.clear();
		Sms.clear();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** The folder of the data files: system property shopserver.data if set, else stubs/server/data under the working directory. */
	public static Path dataDir() {
		return Paths.get(System.getProperty("shopserver.data", "stubs/server/data"));
	}

	public static void main(String[] args) throws InterruptedException {
		ShopServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println(s.baseUrl());
		Thread.currentThread().join();
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			// From the raw target: getPath() would read "//apk/x" as host "apk"; repeated slashes are folded
			String path = unescape(ex.getRequestURI().toString().replaceAll("[?#].*", "").replace("+", "%2B"))
					.replaceAll("/+", "/").replaceFirst("^/", "");
			Map<String, byte[]> files = new HashMap<>();
			Map<String, String> form = form(ex, files);
			Path file = dataDir().resolve("files").resolve(path.replaceFirst("^Files/", ""));
			if (path.equals("apk/KekeShoes.apk")) {
				send(ex, 200, "application/vnd.android.package-archive", APK);
			} else if (path.startsWith("Upload/") && uploads.containsKey(path.substring(7))) {
				send(ex, 200, "image/png", uploads.get(path.substring(7)));
			} else if (path.matches("Files/[\\w.-]+") && Files.isRegularFile(file)) {
				String type = URLConnection.guessContentTypeFromName(path);
				send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file));
			} else if (path.equals("Upload/UploadImage")) {
				send(ex, 200, "application/json; charset=utf-8", json(run(ShopServer::upload, new Req(path, form, files, this))));
			} else if (path.startsWith("Service/")) {
				String name = path.equals("Service/DoCommand") ? form.getOrDefault("sCommandName", "") : path;
				Command c = path.equals("Service/DoCommand") ? COMMANDS.get(name) : URLS.get(path);
				if (c == null) {
					System.err.println("shopserver: 未知命令 " + name + " sInput=" + form.get("sInput"));
				}
				if (failing.contains(name)) {
					send(ex, 500, "text/plain; charset=utf-8", ("服务器出错：" + name).getBytes(StandardCharsets.UTF_8));
					return;
				}
				envelope(ex, c == null ? Req.fail("未知命令 " + name) : run(c, new Req(name, form, files, this)));
			} else {
				System.err.println("shopserver: 404 " + ex.getRequestMethod() + " " + path);
				send(ex, 404, "text/plain; charset=utf-8", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private Object run(Command c, Req r) {
		try {
			synchronized (this) {
				return c.run(r);
			}
		} catch (Exception e) {
			System.err.println("shopserver: " + r.cmd + " failed, sInput=" + r.raw);
			e.printStackTrace();
			return Req.fail("服务器出错：" + e);
		}
	}

	/** The avatar upload: scales the image to width×height, keeps it as PNG under Upload/<Path><new name>.png. */
	private static Object upload(Req r) throws IOException {
		byte[] data = r.files.get("Filedata");
		int limitKb = r.form.containsKey("LimitFileSize") ? Integer.parseInt(r.form.get("LimitFileSize").trim()) : 2048;
		if (data == null || data.length == 0) {
			return Req.fail("没有收到图片");
		}
		if (data.length > limitKb * 1024L) {
			return Req.fail("图片不能超过" + limitKb + "KB");
		}
		BufferedImage img = ImageIO.read(new ByteArrayInputStream(data));
		if (img == null) {
			return Req.fail("文件不是图片");
		}
		int w = r.form.containsKey("width") ? Integer.parseInt(r.form.get("width").trim()) : img.getWidth();
		int h = r.form.containsKey("height") ? Integer.parseInt(r.form.get("height").trim()) : img.getHeight();
		BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = out.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(img, 0, 0, w, h, null);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(out, "png", png);
		String name = UUID.randomUUID().toString().replace("-", "") + ".png";
		String dir = r.form.getOrDefault("Path", "Files/Client/").replaceFirst("^/+", "");
		r.server.uploads.put(dir + (dir.isEmpty() || dir.endsWith("/") ? "" : "/") + name, png.toByteArray());
		Map<String, Object> m = Req.ok("上传成功");
		m.put("filename", name);
		return m;
	}

	private static byte[] json(Object o) {
		return (o == null ? "" : o instanceof String ? (String) o : GSON.toJson(o)).getBytes(StandardCharsets.UTF_8);
	}

	/** HTTP 200, text/xml: the JSON, XML-escaped, as the text of the root element. */
	private static void envelope(HttpExchange ex, Object o) throws IOException {
		String text = new String(json(o), StandardCharsets.UTF_8).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><string xmlns=\"http://tempuri.org/\">" + text + "</string>";
		send(ex, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		boolean head = ex.getRequestMethod().equalsIgnoreCase("HEAD");
		ex.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
		if (!head && body.length > 0) {
			try (OutputStream os = ex.getResponseBody()) {
				os.write(body);
			}
		}
	}

	/** Query and body fields: x-www-form-urlencoded (UTF-8) or multipart/form-data (file parts go to files). */
	private static Map<String, String> form(HttpExchange ex, Map<String, byte[]> files) throws IOException {
		Map<String, String> f = new LinkedHashMap<>();
		decode(ex.getRequestURI().getRawQuery(), f);
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
		if (type != null && type.toLowerCase().startsWith("multipart/") && b.find()) {
			// ISO-8859-1 maps bytes to chars one to one, so file parts survive the split
			for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + b.group(1)))) {
				int data = part.indexOf("\r\n\r\n");
				Matcher n = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(data < 0 ? "" : part.substring(0, data));
				if (n.find()) {
					byte[] value = part.substring(data + 4, Math.max(data + 4, part.length() - 2)).getBytes(StandardCharsets.ISO_8859_1);
					if (part.substring(0, data).contains("filename=")) {
						files.put(n.group(1), value);
					} else {
						f.put(n.group(1), new String(value, StandardCharsets.UTF_8));
					}
				}
			}
		} else {
			decode(new String(body, StandardCharsets.UTF_8), f);
		}
		return f;
	}

	private static void decode(String s, Map<String, String> f) {
		for (String pair : s == null ? new String[0] : s.split("&")) {
			int eq = pair.indexOf('=');
			if (!pair.isEmpty()) {
				f.put(unescape(eq < 0 ? pair : pair.substring(0, eq)), unescape(eq < 0 ? "" : pair.substring(eq + 1)));
			}
		}
	}

	private static String unescape(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException badPercent) {
			return s;
		}
	}
}
