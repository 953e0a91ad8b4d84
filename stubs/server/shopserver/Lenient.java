// Part of the shop-server stand-in (stubs/server), not the app: a tolerant reader for the app's hand-built sInput.
package shopserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads what the app concatenates: unquoted keys ({ID:"5"}), bare tokens kept as their raw text
 * ("sCheckCode":012345 gives "012345"), null, unescaped quotes inside strings, missing closers.
 * Scalars come back as String (null for JSON null), objects as LinkedHashMap, arrays as ArrayList.
 */
final class Lenient {
	private final String t;
	private int p;

	private Lenient(String text) {
		t = text == null ? "" : text.trim();
	}

	/** The fields of the top-level object (braces may be missing); empty when the input is no object ("1", "", "{}"). */
	static Map<String, Object> parse(String text) {
		Lenient l = new Lenient(text);
		if (!l.t.startsWith("{")) {
			l.value();
			if (l.ws() >= l.t.length() || l.t.charAt(l.p) != ':') {
				return new LinkedHashMap<>();
			}
		}
		l.p = l.t.startsWith("{") ? 1 : 0;
		return l.members();
	}

	/** Any value: an object, an array or a scalar's text. */
	static Object value(String text) {
		return new Lenient(text).value();
	}

	private Map<String, Object> members() {
		Map<String, Object> m = new LinkedHashMap<>();
		while (ws() < t.length() && t.charAt(p) != '}') {
			int start = p;
			if (t.charAt(p) != ',') {
				String key = t.charAt(p) == '"' ? string() : token(":,}").trim();
				if (ws() < t.length() && t.charAt(p) == ':') {
					p++;
					m.put(key, value());
				} else if (!key.isEmpty()) {
					m.put(key, null);
				}
			}
			if (p == start) {
				p++;
			}
		}
		p++;
		return m;
	}

	private Object value() {
		if (ws() >= t.length()) {
			return null;
		}
		char c = t.charAt(p);
		if (c == '{') {
			p++;
			return members();
		}
		if (c == '[') {
			List<Object> l = new ArrayList<>();
			for (p++; ws() < t.length() && t.charAt(p) != ']';) {
				int start = p;
				if (t.charAt(p) != ',') {
					l.add(value());
				}
				if (p == start) {
					p++;
				}
			}
			p++;
			return l;
		}
		if (c == '"') {
			return string();
		}
		String tok = token(",}]").trim();
		return tok.equals("null") ? null : tok;
	}

	/** A quoted string; a quote not followed by , : } ] or the end is taken as part of the text. */
	private String string() {
		StringBuilder b = new StringBuilder();
		for (p++; p < t.length();) {
			char c = t.charAt(p++);
			if (c == '\\' && p < t.length()) {
				char e = t.charAt(p++);
				if (e == 'u' && p + 4 <= t.length() && t.substring(p, p + 4).matches("[0-9a-fA-F]{4}")) {
					b.append((char) Integer.parseInt(t.substring(p, p + 4), 16));
					p += 4;
				} else {
					b.append(e == 'n' ? '\n' : e == 't' ? '\t' : e == 'r' ? '\r' : e == 'b' ? '\b' : e == 'f' ? '\f' : e);
				}
			} else if (c == '"' && t.substring(p).trim().matches("(?s)([,:}\\]].*)?")) {
				return b.toString();
			} else {
				b.append(c);
			}
		}
		return b.toString();
	}

	private String token(String stops) {
		int start = p;
		while (p < t.length() && stops.indexOf(t.charAt(p)) < 0) {
			p++;
		}
		return t.substring(start, p);
	}

	private int ws() {
		while (p < t.length() && Character.isWhitespace(t.charAt(p))) {
			p++;
		}
		return p;
	}
}
