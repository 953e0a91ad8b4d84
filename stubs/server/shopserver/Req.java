// Part of the shop-server stand-in (stubs/server), not the app: one request as a command sees it, and the reply helpers.
package shopserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Req {
	/** sCommandName for DoCommand, the path (e.g. "Service/CheckVersion") for a dedicated URL. */
	public final String cmd;
	/** The sInput text as sent ("" when absent). */
	public final String raw;
	/** sInput read leniently: scalars as their raw text (null for JSON null), nested Map / List. */
	public final Map<String, Object> in;
	/** Every form field (multipart text fields too). */
	public final Map<String, String> form;
	/** Multipart file parts by field name (e.g. "Filedata"). */
	public final Map<String, byte[]> files;
	public final Db db;
	public final ShopServer server;

	Req(String cmd, Map<String, String> form, Map<String, byte[]> files, ShopServer server) {
		this.cmd = cmd;
		this.form = form;
		this.files = files;
		this.server = server;
		this.db = server.db;
		this.raw = form.getOrDefault("sInput", "");
		this.in = Lenient.parse(raw);
	}

	/** The value's text; null when absent or JSON null; a nested object/array as JSON text. */
	public String s(String key) {
		Object v = in.get(key);
		return v == null ? null : v instanceof String ? (String) v : ShopServer.GSON.toJson(v);
	}

	/** 0 when absent, null, "" or "null"; "12", 12, "12.0" give 12; other text throws (a failed reply). */
	public int i(String key) {
		return (int) d(key);
	}

	public double d(String key) {
		String v = s(key);
		return v == null || v.trim().isEmpty() || v.trim().equals("null") ? 0 : Double.parseDouble(v.trim());
	}

	/** "true" or "1" (any case) is true, anything else false. */
	public boolean b(String key) {
		String v = s(key);
		return v != null && (v.trim().equalsIgnoreCase("true") || v.trim().equals("1"));
	}

	/** The objects of a nested array (also when the app sent the array as a quoted JSON string); empty if none. */
	@SuppressWarnings("unchecked")
	public List<Map<String, Object>> list(String key) {
		Object v = in.get(key);
		if (v instanceof String) {
			v = Lenient.value((String) v);
		}
		List<Map<String, Object>> out = new ArrayList<>();
		if (v instanceof List) {
			for (Object o : (List<Object>) v) {
				if (o instanceof Map) {
					out.add((Map<String, Object>) o);
				}
			}
		}
		return out;
	}

	/** An absolute URL under the server's base URL ("Files/a.png" → "http://127.0.0.1:port/Files/a.png"); http(s) URLs stay. */
	public String url(String path) {
		return path.startsWith("http://") || path.startsWith("https://") ? path : server.baseUrl() + path.replaceFirst("^/+", "");
	}

	/** {"success":true,"message":message}; put more keys into the returned map as needed. */
	public static Map<String, Object> ok(String message) {
		return reply(true, message);
	}

	/** {"success":false,"message":message} */
	public static Map<String, Object> fail(String message) {
		return reply(false, message);
	}

	/** {"success":true,"Item":item} */
	public static Map<String, Object> item(Object item) {
		Map<String, Object> m = reply(true, null);
		m.put("Item", item);
		return m;
	}

	/** {"success":true,"rows":[...]} */
	public static Map<String, Object> rows(List<?> rows) {
		Map<String, Object> m = reply(true, null);
		m.put("rows", rows);
		return m;
	}

	private static Map<String, Object> reply(boolean success, String message) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("success", success);
		if (message != null) {
			m.put("message", message);
		}
		return m;
	}
}
