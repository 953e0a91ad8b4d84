// Part of the shop-server stand-in (stubs/server), not the app: the in-memory tables, loaded from data/*.json.
package shopserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Tables of records (field → value). Loaded numbers are Long when whole, Double otherwise; read fields with
 * the static s/i/d/b helpers, which take Long, Double, String or Boolean alike.
 */
public final class Db {
	private final Map<String, List<Map<String, Object>>> tables = new LinkedHashMap<>();

	/** The table's live list of records (created empty when new). */
	public List<Map<String, Object>> table(String name) {
		return tables.computeIfAbsent(name, k -> new ArrayList<>());
	}

	/** The first record whose field equals value, compared as text (1, 1.0, "1" and " 1" match); null if none. */
	public Map<String, Object> find(String table, String field, Object value) {
		List<Map<String, Object>> all = findAll(table, field, value);
		return all.isEmpty() ? null : all.get(0);
	}

	public List<Map<String, Object>> findAll(String table, String field, Object value) {
		String v = value == null ? null : str(value).trim();
		return table(table).stream().filter(rec -> v != null && v.equals(str(rec.get(field)))).collect(Collectors.toList());
	}

	/** Adds the record, giving it "ID" = nextId(table) when it has none; returns it. */
	public Map<String, Object> insert(String table, Map<String, Object> rec) {
		if (rec.get("ID") == null) {
			rec.put("ID", nextId(table));
		}
		table(table).add(rec);
		return rec;
	}

	/** Largest whole-number ID in the table + 1 (1 for an empty table). */
	public long nextId(String table) {
		return 1 + table(table).stream().map(rec -> str(rec.get("ID"))).filter(id -> id != null && id.matches("-?\\d{1,18}"))
				.mapToLong(Long::parseLong).max().orElse(0);
	}

	/** The one record of table "settings" (Version, Description, dUpdateTime, iAppPicChangeSec, sAppStartPic, ...). */
	public Map<String, Object> settings() {
		if (table("settings").isEmpty()) {
			table("settings").add(new LinkedHashMap<>());
		}
		return table("settings").get(0);
	}

	/** Replaces every table with the contents of dir/*.json; a table name may appear in one file only. */
	void load(Path dir) throws IOException {
		tables.clear();
		Map<String, Path> from = new LinkedHashMap<>();
		List<Path> files;
		try (Stream<Path> list = Files.list(dir)) {
			files = list.filter(f -> f.toString().endsWith(".json")).sorted().collect(Collectors.toList());
		}
		for (Path f : files) {
			for (Map.Entry<String, JsonElement> e : JsonParser.parseString(Files.readString(f)).getAsJsonObject().entrySet()) {
				Path other = from.put(e.getKey(), f);
				if (other != null) {
					throw new IllegalStateException("table " + e.getKey() + " is in both " + other + " and " + f);
				}
				tables.put(e.getKey(), ShopServer.GSON.fromJson(e.getValue(), new TypeToken<List<Map<String, Object>>>() { }.getType()));
			}
		}
	}

	/** Text of a value: null stays null, 5.0 gives "5", anything else String.valueOf. */
	public static String str(Object v) {
		if (v instanceof Double && (Double) v == Math.rint((Double) v) && Math.abs((Double) v) < 1e15) {
			return String.valueOf(((Double) v).longValue());
		}
		return v == null ? null : String.valueOf(v);
	}

	public static String s(Map<String, Object> rec, String field) {
		return str(rec.get(field));
	}

	public static int i(Map<String, Object> rec, String field) {
		return (int) d(rec, field);
	}

	/** 0 for a missing, null or blank value. */
	public static double d(Map<String, Object> rec, String field) {
		Object v = rec.get(field);
		if (v instanceof Number) {
			return ((Number) v).doubleValue();
		}
		return v == null || v.toString().trim().isEmpty() ? 0 : Double.parseDouble(v.toString().trim());
	}

	/** true, "true" (any case) and "1" are true. */
	public static boolean b(Map<String, Object> rec, String field) {
		String v = s(rec, field);
		return v != null && (v.equalsIgnoreCase("true") || v.equals("1"));
	}

	/** Rounds to cents, for balances. */
	public static double money(double v) {
		return Math.round(v * 100) / 100.0;
	}

	/** Now as "yyyy-MM-dd HH:mm:ss". */
	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** Lowercase hex MD5 of the UTF-8 bytes, as the app sends passwords (compare with equalsIgnoreCase). */
	public static String md5(String s) {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
