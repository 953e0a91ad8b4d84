// Part of the shop-server stand-in (stubs/server), not the app: shipping addresses and coupons.
package shopserver;

import static shopserver.CommerceCommands.blank;
import static shopserver.CommerceCommands.ids;
import static shopserver.CommerceCommands.live;
import static shopserver.CommerceCommands.user;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Tables addresses (ShippingAddress fields, one default per client) and coupons (Coupon fields + iClientID, bIsDeleted, iOrderID). */
final class AddressCommands {
	private AddressCommands() {
	}

	static void register() {
		addresses();
		coupons();
	}

	// ---------------------------------------------------------------- addresses

	private static void addresses() {
		// sInput {"iClientID":1}: rows = the client's addresses.
		ShopServer.command("ShippingAddress_GetList", r -> Req.rows(live(r.db.findAll("addresses", "iClientID", r.s("iClientID")))));
		// sInput {"sProvince","sCity","sRegion","sAddress","sName","sMobilePhone","bIsDefault":"true|false","sTelPhone","sPostCode","sEmail","iClientID","sTypeName"}.
		ShopServer.command("ShippingAddress_Add", r -> {
			String client = r.s("iClientID");
			String why = user(r.db, client) == null ? "用户不存在" : addressProblem(r);
			if (why != null) {
				return Req.fail(why);
			}
			Map<String, Object> a = new LinkedHashMap<>();
			a.put("iClientID", client.trim());
			a.put("dInsertTime", Db.now());
			a.put("bIsDeleted", false);
			fillAddress(r, a);
			r.db.insert("addresses", a);
			defaults(r.db, a, r.b("bIsDefault"));
			return Req.ok("添加收货地址成功");
		});
		// sInput: as Add, plus "ID".
		ShopServer.command("ShippingAddress_Edit", r -> {
			Map<String, Object> a = address(r.db, r.s("ID"), r.s("iClientID"));
			String why = a == null ? "收货地址不存在" : addressProblem(r);
			if (why != null) {
				return Req.fail(why);
			}
			fillAddress(r, a);
			defaults(r.db, a, r.b("bIsDefault"));
			return Req.ok("修改收货地址成功");
		});
		// sInput {"IDs":"3","sTypeName":"删除收货地址"}: soft delete; a deleted default passes to the client's first other address.
		ShopServer.command("ShippingAddress_Delete", r -> {
			int n = 0;
			for (String id : ids(r.s("IDs"))) {
				Map<String, Object> a = address(r.db, id, null);
				if (a != null) {
					a.put("bIsDeleted", true);
					n++;
					if (Db.b(a, "bIsDefault")) {
						a.put("bIsDefault", false);
						live(r.db.findAll("addresses", "iClientID", a.get("iClientID"))).stream().findFirst().ifPresent(o -> o.put("bIsDefault", true));
					}
				}
			}
			return n > 0 ? Req.ok("删除收货地址成功") : Req.fail("收货地址不存在");
		});
		// sInput {"ID":"1","iClientID":"1","sTypeName":"设置默认收货地址"}.
		ShopServer.command("ShippingAddress_SetDefault", r -> {
			Map<String, Object> a = address(r.db, r.s("ID"), r.s("iClientID"));
			if (a == null) {
				return Req.fail("收货地址不存在");
			}
			defaults(r.db, a, true);
			return Req.ok("设置默认收货地址成功");
		});
	}

	private static String addressProblem(Req r) {
		if (blank(r.s("sName"))) {
			return "收货人不能为空";
		}
		if (blank(r.s("sMobilePhone"))) {
			return "联系电话不能为空";
		}
		if (blank(r.s("sProvince"))) {
			return "请选择省份";
		}
		return blank(r.s("sAddress")) ? "详细地址不能为空" : null;
	}

	private static void fillAddress(Req r, Map<String, Object> a) {
		for (String f : new String[] {"sName", "sMobilePhone", "sTelPhone", "sEmail", "sPostCode", "sProvince", "sCity", "sRegion", "sAddress"}) {
			a.put(f, r.s(f) == null ? "" : r.s(f).trim());
		}
		a.put("dEditTime", Db.now());
	}

	/** Makes a the client's only default when asked to, or when the client has no other default. */
	private static void defaults(Db db, Map<String, Object> a, boolean makeDefault) {
		List<Map<String, Object>> mine = live(db.findAll("addresses", "iClientID", a.get("iClientID")));
		boolean otherDefault = mine.stream().anyMatch(o -> o != a && Db.b(o, "bIsDefault"));
		if (makeDefault || !otherDefault) {
			mine.forEach(o -> o.put("bIsDefault", o == a));
		} else {
			a.put("bIsDefault", false);
		}
	}

	static Map<String, Object> address(Db db, String id, String client) {
		Map<String, Object> a = db.find("addresses", "ID", id);
		return a == null || Db.b(a, "bIsDeleted") || (client != null && !client.trim().isEmpty() && !client.trim().equals(Db.s(a, "iClientID")))
				? null : a;
	}

	// ---------------------------------------------------------------- coupons

	private static void coupons() {
		// sInput {"iClientID":"1"} or {"iClientID":1,"sGoodsIDs":".."} (every coupon of the client fits any goods): rows = Coupon.
		ShopServer.command("CouponDetail_GetCouponDetailListByClient", r -> {
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, Object> c : live(r.db.findAll("coupons", "iClientID", r.s("iClientID")))) {
				Map<String, Object> row = new LinkedHashMap<>(c);
				row.put("iState", couponState(c));
				row.put("bIsUsed", Db.b(c, "bIsUsed"));
				rows.add(row);
			}
			return Req.rows(rows);
		});
		// sInput {"iClientID":"1"}: Coupon = the number of usable coupons.
		ShopServer.command("CouponDetail_GetUseCountByClient", r -> {
			Map<String, Object> m = Req.ok(null);
			m.put("Coupon", live(r.db.findAll("coupons", "iClientID", r.s("iClientID"))).stream().filter(c -> couponState(c) == 0).count());
			return m;
		});
		// sInput {"IDs":"2"}: hides the coupons.
		ShopServer.command("CouponDetail_Delete", r -> {
			int n = 0;
			for (String id : ids(r.s("IDs"))) {
				Map<String, Object> c = r.db.find("coupons", "ID", id);
				if (c != null && !Db.b(c, "bIsDeleted")) {
					c.put("bIsDeleted", true);
					n++;
				}
			}
			return n > 0 ? Req.ok("删除优惠券成功") : Req.fail("优惠券不存在");
		});
	}

	/** 0 usable, 1 used, 2 expired (or the stored iState when it is not 0). */
	static int couponState(Map<String, Object> c) {
		if (Db.b(c, "bIsUsed")) {
			return 1;
		}
		String end = Db.s(c, "dEndTime");
		return end != null && !end.isEmpty() && end.compareTo(Db.now()) < 0 ? 2 : Db.i(c, "iState");
	}
}
