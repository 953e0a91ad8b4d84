// Part of the shop-server stand-in (stubs/server), not the app: the consumer's account centre (money, K币, recharge,
// earnings, withdrawal, profile and passwords, messages).
package shopserver;

import static shopserver.CommerceCommands.blank;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Tables: recharges (balance recharges and K币 purchases: sKind "balance"/"kcoin", iState 1 pending / 2 done),
 * kcoinLog (KCoin rows, iType 1 bought, 2 given, 3 received, 4 scanned), kcoinGifts (QR gifts: iQid → iCount, once),
 * rechargeActions (promotions, iKind 1 balance → Table, 2 K币 → Table1), otherSettings (iKCoin = K币 per yuan),
 * shareSalaries (IncomeEntity rows, owner iOwnerID), cashAdvances (withdrawal requests); messages (messages.json).
 * Money fields of users: dPrice/dAvailablePrice balance, dSalary earnings, dAvailableSalary what is free of
 * dBlockSalary + dBlockOrderSalary + dBlockSalaryCashAdv.
 */
final class CentreCommands {
	private CentreCommands() {
	}

	static void register() {
		// {"ID":"1"}: the money fields, all present and non-null (doubles, iKbi int).
		ShopServer.command("Client_GetCurrent", r -> {
			Map<String, Object> u = user(r, r.s("ID"));
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("ID", Db.i(u, "ID"));
			for (String f : new String[] {"dPrice", "dSalary", "dBlockOrderSalary", "dBlockSalary", "dAvailableSalary",
					"dAvailablePrice", "dBlockSalaryCashAdv"}) {
				m.put(f, Db.d(u, f));
			}
			m.put("iKbi", Db.i(u, "iKbi"));
			return Req.item(m);
		});
		// {"sGender","dBirthDay","sHeadImg" ("" = unchanged),"ID"}
		ShopServer.command("SafetyCenter_UpdateUserInfo", r -> {
			Map<String, Object> u = user(r, r.s("ID"));
			String gender = r.s("sGender");
			String birthday = r.s("dBirthDay") == null ? "" : r.s("dBirthDay").trim();
			if (!"男".equals(gender) && !"女".equals(gender)) {
				return Req.fail("性别有误");
			}
			if (!birthday.isEmpty() && !birthday.matches("\\d{4}-\\d{2}-\\d{2}")) {
				return Req.fail("生日格式有误");
			}
			u.put("sGender", gender);
			u.put("dBirthDay", birthday);
			String head = r.s("sHeadImg");
			if (head != null && !head.trim().isEmpty()) {
				u.put("sHeadImg", head.trim());
			}
			return Req.ok("修改成功");
		});
		// {"ID","sPassWord","sOldPassWord","sPassWordGrade":"A|B|C"}: the old one must match, the phone just passed its code (iType 2).
		ShopServer.command("SafetyCenter_UpdatePassWord", r -> {
			Map<String, Object> u = user(r, r.s("ID"));
			if (!String.valueOf(r.s("sOldPassWord")).equalsIgnoreCase(Db.s(u, "sPassWord"))) {
				return Req.fail("原密码不正确，密码未修改");
			}
			if (!hash(r.s("sPassWord"))) {
				return Req.fail("新密码有误");
			}
			if (!AccountCommands.takeCheck(r.db, Db.s(u, "sPhone"), 2)) {
				return Req.fail("请先验证手机号码");
			}
			u.put("sPassWord", r.s("sPassWord").toLowerCase());
			u.put("sPassWordGrade", grade(r.s("sPassWordGrade")));
			return Req.ok("登录密码修改成功，请重新登录");
		});
		// {"ID":1 (bare),"sPayPassWord","sOldPayPassWord" ("" or "null" when none was set),"sPassWordGrade"}: after the code, as above.
		ShopServer.command("SafetyCenter_UpdatePayPassWord", r -> {
			Map<String, Object> u = user(r, r.s("ID"));
			String stored = Db.s(u, "sPayPassWord") == null ? "" : Db.s(u, "sPayPassWord");
			String pay = r.s("sPayPassWord");
			if (!stored.isEmpty() && !stored.equalsIgnoreCase(String.valueOf(r.s("sOldPayPassWord")))) {
				return Req.fail("原支付密码不正确");
			}
			if (!hash(pay)) {
				return Req.fail("支付密码有误");
			}
			if (pay.equalsIgnoreCase(Db.s(u, "sPassWord"))) {
				return Req.fail("登录密码不能与支付密码一样");
			}
			if (!AccountCommands.takeCheck(r.db, Db.s(u, "sPhone"), 2)) {
				return Req.fail("请先验证手机号码");
			}
			u.put("sPayPassWord", pay.toLowerCase());
			u.put("sPayPassWordGrade", grade(r.s("sPassWordGrade")));
			return Req.ok(stored.isEmpty() ? "支付密码设置成功" : "支付密码修改成功");
		});

		// {"iPageIndex","iPageSize","iClientID",...}: done balance recharges, newest first.
		ShopServer.command("ClientRecharge_GetList", r -> Req.rows(page(r, r.db.findAll("recharges", "iClientID", r.s("iClientID"))
				.stream().filter(x -> "balance".equals(Db.s(x, "sKind")) && Db.i(x, "iState") == 2)
				.collect(Collectors.toList()), "dChangeTime")));
		// "": {"rows":{"Table":[balance offers],"Table1":[K币 offers]}}
		ShopServer.command("ClientRecharge_GetAction", r -> {
			Map<String, Object> rows = new LinkedHashMap<>();
			for (int kind = 1; kind <= 2; kind++) {
				List<Map<String, Object>> t = new ArrayList<>();
				for (Map<String, Object> a : r.db.findAll("rechargeActions", "iKind", kind)) {
					t.add(Map.of("sRemark", Db.s(a, "sRemark")));
				}
				rows.put(kind == 1 ? "Table" : "Table1", t);
			}
			Map<String, Object> m = Req.ok(null);
			m.put("rows", rows);
			return m;
		});
		// {"iPageIndex","iPageSize","iClientID",...}: the K币 log, newest first.
		ShopServer.command("KCoinLog_GetList", r -> Req.rows(page(r, r.db.findAll("kcoinLog", "iClientId", r.s("iClientID")),
				"dApplyTime")));
		// {"ID":<client>}: the one global setting; ID is ignored.
		ShopServer.command("OtherSettings_Get", r -> Req.item(Map.of("ID", 1, "iKCoin", kcoinPerYuan(r))));
		// {"iClientId":1,"iQid":<QR text>}: a QR gift is redeemed once.
		ShopServer.command("KCoinPresent_Scan", r -> {
			Map<String, Object> u = user(r, r.s("iClientId"));
			Map<String, Object> gift = r.db.find("kcoinGifts", "iQid", r.s("iQid"));
			if (gift == null) {
				return Req.fail("无效的二维码");
			}
			if (Db.i(gift, "iRedeemedBy") != 0) {
				return Req.fail("该二维码已被使用");
			}
			int count = Db.i(gift, "iCount");
			gift.put("iRedeemedBy", Db.i(u, "ID"));
			gift.put("dRedeemTime", Db.now());
			u.put("iKbi", (long) Db.i(u, "iKbi") + count);
			log(r, u, 4, count, Db.s(gift, "sName"), "扫码获赠K币");
			Map<String, Object> m = Req.ok("扫码成功，获赠" + count + "K币");
			m.put("iSendKbiCount", count);
			return m;
		});
		// {"sPhone","iCount","iClientId":<sender, bare>}: moves K币 to the phone's account.
		ShopServer.command("KCoinPresent_Add", r -> {
			Map<String, Object> from = user(r, r.s("iClientId"));
			Map<String, Object> to = r.db.find("users", "sPhone", r.s("sPhone"));
			int count = r.i("iCount");
			if (to == null || Db.b(to, "bIsDeleted")) {
				return Req.fail("该手机号尚未注册");
			}
			if (to == from) {
				return Req.fail("不能赠送给自己");
			}
			if (count <= 0) {
				return Req.fail("赠送数量有误");
			}
			if (Db.i(from, "iKbi") < count) {
				return Req.fail("您的K币不足");
			}
			from.put("iKbi", (long) Db.i(from, "iKbi") - count);
			to.put("iKbi", (long) Db.i(to, "iKbi") + count);
			log(r, from, 2, -count, name(to), "赠送给" + Db.s(to, "sPhone"));
			log(r, to, 3, count, name(from), Db.s(from, "sPhone") + "赠送");
			return Req.ok("赠送成功");
		});
		ShopServer.url("Service/CreateRecharge", r -> create(r, false));
		ShopServer.url("Service/CreateBuyKCoin", r -> create(r, true));

		// {"ID":"1"}: the downline, three levels deep, by iInviteId.
		ShopServer.command("Client_GetChildList", r -> {
			Map<String, Object> me = user(r, r.s("ID"));
			List<Map<String, Object>> children = new ArrayList<>();
			List<Map<String, Object>> level = List.of(me);
			for (int depth = 1; depth <= 3; depth++) {
				List<Map<String, Object>> next = new ArrayList<>();
				for (Map<String, Object> parent : level) {
					for (Map<String, Object> c : r.db.findAll("users", "iInviteId", Db.s(parent, "ID"))) {
						if (c != me && !Db.b(c, "bIsDeleted")) {
							Map<String, Object> m = new LinkedHashMap<>();
							m.put("ID", Db.s(c, "ID"));
							m.put("iInviteid", Db.s(parent, "ID"));
							m.put("sParentName", name(parent));
							m.put("sLoginName", Db.s(c, "sLoginName"));
							m.put("sPhone", Db.s(c, "sPhone"));
							m.put("Level", depth);
							children.add(m);
							next.add(c);
						}
					}
				}
				level = next;
			}
			return Req.item(Map.of("ChildList", children));
		});
		// {"iPageIndex","iPageSize","iClientId" (page 1) or "iClientID" (later pages),...}: earnings, newest first.
		ShopServer.command("ShareSalary_GetList", r -> {
			String id = r.s("iClientId") != null ? r.s("iClientId") : r.s("iClientID");
			return Req.rows(page(r, r.db.findAll("shareSalaries", "iOwnerID", id), "dCalcTime"));
		});
		// {"dPrice","sCardID","sCardName","sMethod","iClientID",...}: freezes the amount until it is paid out.
		ShopServer.command("ClientCashAdvance_Add", r -> {
			Map<String, Object> u = user(r, r.s("iClientID"));
			double price = Db.money(r.d("dPrice"));
			if (price <= 0) {
				return Req.fail("提现金额有误");
			}
			if (price > Db.d(u, "dAvailableSalary") + 1e-9) {
				return Req.fail("提取金额超过可用金额");
			}
			if (blank(r.s("sCardID")) || blank(r.s("sCardName"))) {
				return Req.fail("请填写账号和姓名");
			}
			u.put("dBlockSalaryCashAdv", Db.money(Db.d(u, "dBlockSalaryCashAdv") + price));
			u.put("dAvailableSalary", Db.money(Db.d(u, "dAvailableSalary") - price));
			Map<String, Object> rec = new LinkedHashMap<>();
			rec.put("iClientID", Db.i(u, "ID"));
			rec.put("dPrice", price);
			rec.put("sCardID", r.s("sCardID").trim());
			rec.put("sCardName", r.s("sCardName").trim());
			rec.put("sMethod", r.s("sMethod"));
			rec.put("iState", 1);
			rec.put("dInsertTime", Db.now());
			r.db.insert("cashAdvances", rec);
			return Req.ok("申请提现已提交");
		});

		// {"iPageSize":10,"iPageIndex":1,...,"iClientID":1}: the client's messages, not deleted, newest first.
		ShopServer.command("MessageCenter_GetList", r -> Req.rows(page(r, messages(r, r.s("iClientID")), "dInsertTime")));
		// {"iClientID","ID"}: one message, now read.
		ShopServer.command("MessageCenter_Get", r -> {
			Map<String, Object> msg = r.db.find("messages", "ID", r.s("ID"));
			if (msg == null || !messages(r, r.s("iClientID")).contains(msg)) {
				return Req.fail("消息不存在");
			}
			msg.put("bState", true);
			return Req.item(msg);
		});
		// {"iClientID","IDs":"3[,4]"}: soft delete.
		ShopServer.command("MessageCenter_Delete", r -> {
			List<Map<String, Object>> mine = messages(r, r.s("iClientID"));
			int n = 0;
			for (String id : String.valueOf(r.s("IDs")).split(",")) {
				Map<String, Object> msg = r.db.find("messages", "ID", id.trim());
				if (msg != null && mine.contains(msg)) {
					msg.put("bIsDeleted", true);
					msg.put("dDeleteTime", Db.now());
					n++;
				}
			}
			return n == 0 ? Req.fail("消息不存在") : Req.ok("删除成功");
		});
	}

	/**
	 * CreateRecharge / CreateBuyKCoin: iMethod 5 pays from the earnings at once (pay password checked); 1 Alipay and
	 * 2 WeChat leave a pending record whose sNumber the payment carries.
	 */
	private static Object create(Req r, boolean kcoin) {
		Map<String, Object> u = user(r, r.s("iClientID"));
		double price = Db.money(r.d("dPrice"));
		int count = kcoin ? r.i("iCount") : 0;
		int method = r.i("iMethod");
		if (price <= 0 || kcoin && count <= 0) {
			return Req.fail(kcoin ? "K币数量有误" : "充值金额有误");
		}
		if (kcoin && Math.abs(price - Db.money((double) count / kcoinPerYuan(r))) > 0.005) {
			return Req.fail("K币价格有误");
		}
		if (method != 5 && method != 1 && method != 2) {
			return Req.fail("暂不支持该支付方式");
		}
		if (method == 5) {
			String pay = Db.s(u, "sPayPassWord");
			if (pay == null || pay.isEmpty()) {
				return Req.fail("亲，您还没设置支付密码！");
			}
			if (!pay.equalsIgnoreCase(String.valueOf(r.s("sPayPassWord")))) {
				return Req.fail("支付密码不正确");
			}
			if (price > Db.d(u, "dAvailableSalary") + 1e-9) {
				return Req.fail("亲，您的收益不足！");
			}
		}
		String number = (kcoin ? "KB" : "CZ") + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + r.db.nextId("recharges");
		Map<String, Object> rec = new LinkedHashMap<>();
		rec.put("sNumber", number);
		rec.put("sKind", kcoin ? "kcoin" : "balance");
		rec.put("iClientID", Db.i(u, "ID"));
		rec.put("sName", Db.s(u, "sLoginName"));
		rec.put("sUserName", Db.s(u, "sName"));
		rec.put("sPhone", Db.s(u, "sPhone"));
		rec.put("dPrice", price);
		rec.put("iCount", count);
		rec.put("iMethod", method);
		rec.put("sMethod", r.s("sMethod"));
		rec.put("iUpdPayType", method == 5 ? 1 : method == 2 ? 2 : 3);
		rec.put("iSource", 2);
		rec.put("iState", 1);
		rec.put("dRechargeTime", Db.now());
		rec.put("dChangeTime", Db.now());
		rec.put("dBeforePrice", String.valueOf(Db.d(u, "dPrice")));
		rec.put("dAfterPrice", String.valueOf(Db.d(u, "dPrice")));
		rec.put("sRemark", kcoin ? "购买" + count + "K币" : "余额充值");
		rec.put("bIsDeleted", false);
		r.db.insert("recharges", rec);
		if (method != 5) {
			Map<String, Object> m = Req.ok("请完成支付");
			m.put("sNumber", number);
			return m;
		}
		u.put("dSalary", Db.money(Db.d(u, "dSalary") - price));
		u.put("dAvailableSalary", Db.money(Db.d(u, "dAvailableSalary") - price));
		if (kcoin) {
			u.put("iKbi", (long) Db.i(u, "iKbi") + count);
			log(r, u, 1, count, "购买K币", "收益支付" + price + "元");
		} else {
			u.put("dPrice", Db.money(Db.d(u, "dPrice") + price));
			u.put("dAvailablePrice", Db.money(Db.d(u, "dAvailablePrice") + price));
			rec.put("dAfterPrice", String.valueOf(Db.d(u, "dPrice")));
		}
		rec.put("iState", 2);
		rec.put("dCheckTime", Db.now());
		Map<String, Object> m = Req.ok("操作成功");
		m.put("sNumber", number);
		return m;
	}

	/** The live user record; throws (a failed reply) for an unknown or deleted one. */
	private static Map<String, Object> user(Req r, String id) {
		Map<String, Object> u = r.db.find("users", "ID", id);
		if (u == null || Db.b(u, "bIsDeleted")) {
			throw new IllegalArgumentException("用户不存在");
		}
		return u;
	}

	private static List<Map<String, Object>> messages(Req r, String client) {
		return r.db.findAll("messages", "iClientID", client).stream().filter(m -> !Db.b(m, "bIsDeleted"))
				.collect(Collectors.toList());
	}

	private static void log(Req r, Map<String, Object> u, int type, int count, String name, String remark) {
		Map<String, Object> e = new LinkedHashMap<>();
		e.put("iClientId", Db.i(u, "ID"));
		e.put("iType", type);
		e.put("iCount", count);
		e.put("dApplyTime", Db.now());
		e.put("sName", name);
		e.put("sRemark", remark);
		r.db.insert("kcoinLog", e);
	}

	/** Rows sorted by the date field, newest first, cut to page iPageIndex (from 1) of iPageSize (10 by default). */
	private static List<Map<String, Object>> page(Req r, List<Map<String, Object>> rows, String dateField) {
		int size = r.i("iPageSize") > 0 ? r.i("iPageSize") : 10;
		int index = Math.max(1, r.i("iPageIndex"));
		return rows.stream().sorted(Comparator.comparing((Map<String, Object> x) -> String.valueOf(Db.s(x, dateField)))
				.thenComparing(x -> Db.i(x, "ID")).reversed())
				.skip((long) (index - 1) * size).limit(size).collect(Collectors.toList());
	}

	private static int kcoinPerYuan(Req r) {
		List<Map<String, Object>> s = r.db.table("otherSettings");
		return s.isEmpty() || Db.i(s.get(0), "iKCoin") <= 0 ? 10 : Db.i(s.get(0), "iKCoin");
	}

	private static String name(Map<String, Object> u) {
		return blank(Db.s(u, "sName")) ? Db.s(u, "sPhone") : Db.s(u, "sName");
	}

	private static boolean hash(String s) {
		return s != null && s.matches("[0-9a-fA-F]{32}");
	}

	/** The app's "A"/"B"/"C" strength as the int User.sPassWordGrade holds. */
	private static int grade(String g) {
		return "C".equals(g) ? 3 : "B".equals(g) ? 2 : 1;
	}
}
