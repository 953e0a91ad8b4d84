// Part of the shop-server stand-in (stubs/server), not the app: the SMS gateway, played by the server's console.
package shopserver;

import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/** One code per phone, valid for 10 minutes; a new send replaces it. */
public final class Sms {
	private static final long VALID_MS = 10 * 60 * 1000;
	private static final Map<String, String[]> CODES = new ConcurrentHashMap<>(); // phone → {code, iType, sent at}
	private static final Random RANDOM = new Random();

	private Sms() {
	}

	/** Issues a 6-digit code (first digit 1-9) for the phone, prints it, returns it. */
	public static String send(String phone, String type) {
		String code = String.valueOf(100000 + RANDOM.nextInt(900000));
		CODES.put(phone.trim(), new String[] {code, type, String.valueOf(System.currentTimeMillis())});
		System.out.println("短信验证码 " + phone.trim() + ": " + code);
		return code;
	}

	/** True when code (digit text, as sent) is the phone's latest unexpired code. */
	public static boolean check(String phone, String code) {
		String[] c = phone == null ? null : CODES.get(phone.trim());
		return c != null && code != null && c[0].equals(code.trim())
				&& System.currentTimeMillis() - Long.parseLong(c[2]) < VALID_MS;
	}

	/** The phone's latest code (null if none): what a test reads off the console. */
	public static String last(String phone) {
		String[] c = CODES.get(phone.trim());
		return c == null ? null : c[0];
	}

	static void clear() {
		CODES.clear();
	}
}
