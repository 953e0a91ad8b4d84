// Part of the shop-server stand-in (stubs/server), not the app: account access (log in, SMS codes, register, password recovery, unread count).
package shopserver;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class AccountCommands {
	/** Runtime table of phones that passed PhoneMsg_CheckCode: sPhone, iType, at (ms). Not loaded from a file. */
	static final String CHECKS = "phoneChecks";
	private static final long CHECK_VALID_MS = 10 * 60 * 1000;

	private AccountCommands() {
	}

	static void register() {
		// {"sNO","iType":2 (always),"sLoginName":phone or name,"sPassWord":MD5}: the account by login name or phone.
		ShopServer.command("Client_CheckLogin", r -> {
			Map<String, Object> u = account(r.db, r.s("sLoginName"));
			String pwd = r.s("sPassWord");
			if (u == null || pwd == null || !pwd.trim().equalsIgnoreCase(Db.s(u, "sPassWord"))) {
				return Req.fail("手机号码或密码错误");
			}
			return Req.item(u);
		});
		// {"sPhoneNumber","iType"}: 1 register (phone must be new), 2 change password / pay password, 3 recovery (phone must exist).
		ShopServer.url("Service/SendPhoneCode", r -> {
			String phone = r.s("sPhoneNumber") == null ? "" : r.s("sPhoneNumber").trim();
			if (!phone.matches("1\\d{10}")) {
				return Req.fail("手机号码格式不正确");
			}
			boolean known = byPhone(r.db, phone) != null;
			if (r.i("iType") == 1 && known) {
				return Req.fail("该手机号码已注册");
			}
			if (r.i("iType") != 1 && !known) {
				return Req.fail("该手机号码未注册");
			}
			Sms.send(phone, String.valueOf(r.i("iType")));
			return Req.ok("验证码已发送，请注意查收");
		});
		// {"sPhoneNumber","sCheckCode","iType"} (phone and code may come bare): remembers the verified phone for the next step.
		ShopServer.command("PhoneMsg_CheckCode", r -> {
			String phone = r.s("sPhoneNumber");
			if (!Sms.check(phone, r.s("sCheckCode"))) {
				return Req.fail("验证码错误");
			}
			Map<String, Object> c = new LinkedHashMap<>();
			c.put("sPhone", phone.trim());
			c.put("iType", r.i("iType"));
			c.put("at", System.currentTimeMillis());
			r.db.table(CHECKS).add(c);
			return Req.ok("验证成功");
		});
		// {"sPhone","sLoginName" (may be ""),"iSource","sPassWord":MD5,"sRegPhoneCode","sInviteNO"}: a new consumer.
		ShopServer.command("ClientAdd", r -> {
			String phone = r.s("sPhone") == null ? "" : r.s("sPhone").trim();
			String name = r.s("sLoginName") == null || r.s("sLoginName").trim().isEmpty() ? phone : r.s("sLoginName").trim();
			if (byPhone(r.db, phone) != null || account(r.db, name) != null) {
				return Req.fail("该手机号码或用户名已注册");
			}
			if (!takeCheck(r.db, phone, 1)) {
				return Req.fail("请先验证手机号码");
			}
			Map<String, Object> u = new LinkedHashMap<>();
			for (Map.Entry<String, Object> e : r.db.table("users").get(0).entrySet()) { // every User field, blank
				Object v = e.getValue();
				u.put(e.getKey(), v instanceof Boolean ? Boolean.FALSE : v instanceof Long ? (Object) 0L : v instanceof Double ? (Object) 0.0 : "");
			}
			u.put("ID", r.db.nextId("users"));
			u.putAll(Map.of("sLoginName", name, "sUserName", name, "sPhone", phone, "sPassWord", r.s("sPassWord").trim(),
					"sPassWordGrade", 1L, "iSource", (long) r.i("iSource"), "iStatus", 1L, "iUserLevel", 1L, "UserLevel", "1", "iType", 1L));
			u.put("dRegTime", Db.now());
			u.put("sRegCode", "K" + (10000 + (Long) u.get("ID")));
			u.put("iTerminalId", r.s("sRegPhoneCode"));
			String invite = r.s("sInviteNO") == null ? "" : r.s("sInviteNO").trim();
			for (Map<String, Object> o : r.db.table("users")) {
				if (!invite.isEmpty() && (invite.equals(Db.s(o, "sPhone")) || invite.equals(Db.s(o, "ID")) || invite.equalsIgnoreCase(Db.s(o, "sRegCode")))) {
					u.put("iInviteId", o.get("ID"));
				}
			}
			r.db.insert("users", u);
			return Req.ok("注册成功");
		});
		// {"ID":phone}: whether an account has that phone; the account's ID comes back for the recovery's last step.
		ShopServer.command("SafetyCenter_GetExistsClient", r -> {
			Map<String, Object> u = byPhone(r.db, r.s("ID"));
			if (u == null) {
				return Req.fail("该手机号码未注册");
			}
			Map<String, Object> m = Req.ok("用户存在");
			m.put("ID", u.get("ID"));
			return m;
		});
		// {"ID","sTypeName","sPassWord":MD5,"sPassWordGrade":"A|B|C"}: only after the account's phone passed the recovery code (iType 3).
		ShopServer.command("SafetyCenter_Find_UpdatePWD", r -> {
			Map<String, Object> u = r.db.find("users", "ID", r.s("ID"));
			if (u == null || Db.b(u, "bIsDeleted")) {
				return Req.fail("用户不存在");
			}
			if (!takeCheck(r.db, Db.s(u, "sPhone"), 3)) {
				return Req.fail("请先验证手机号码");
			}
			u.put("sOldPassWord", u.get("sPassWord"));
			u.put("sPassWord", r.s("sPassWord").trim());
			u.put("sPassWordGrade", grade(r.s("sPassWordGrade")));
			return Req.ok("密码重置成功，请重新登录");
		});
		// {"iClientID"}: top-level int count of the client's unread, undeleted messages.
		ShopServer.command("MessageCenter_GetUnReadCount", r -> {
			long n = r.db.findAll("messages", "iClientID", r.s("iClientID")).stream()
					.filter(m -> !Db.b(m, "bState") && !Db.b(m, "bIsDeleted")).count();
			Map<String, Object> m = Req.ok(null);
			m.put("count", n);
			return m;
		});
	}

	/** The live account whose login name or phone is the text; null if none or blank. */
	static Map<String, Object> account(Db db, String name) {
		String n = name == null ? "" : name.trim();
		for (Map<String, Object> u : db.table("users")) {
			if (!n.isEmpty() && !Db.b(u, "bIsDeleted") && (n.equalsIgnoreCase(Db.s(u, "sLoginName")) || n.equals(Db.s(u, "sPhone")))) {
				return u;
			}
		}
		return null;
	}

	static Map<String, Object> byPhone(Db db, String phone) {
		List<Map<String, Object>> all = db.findAll("users", "sPhone", phone);
		all.removeIf(u -> Db.b(u, "bIsDeleted"));
		return all.isEmpty() ? null : all.get(0);
	}

	/** Uses up a PhoneMsg_CheckCode success for (phone, iType) from the last 10 minutes; false if there is none. */
	static boolean takeCheck(Db db, String phone, int type) {
		for (Iterator<Map<String, Object>> it = db.table(CHECKS).iterator(); it.hasNext();) {
			Map<String, Object> c = it.next();
			if (Db.s(c, "sPhone").equals(phone == null ? "" : phone.trim()) && Db.i(c, "iType") == type
					&& System.currentTimeMillis() - (long) Db.d(c, "at") < CHECK_VALID_MS) {
				it.remove();
				return true;
			}
		}
		return false;
	}

	/** Utils.PassWordGrade's "A"/"B"/"C" as the int User.sPassWordGrade (1-3); digits stay. */
	private static long grade(String g) {
		String t = g == null ? "" : g.trim().toUpperCase();
		return t.matches("\\d+") ? Long.parseLong(t) : t.equals("C") ? 3 : t.equals("B") ? 2 : 1;
	}
}
