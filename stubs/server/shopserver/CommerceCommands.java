// Part of the shop-server stand-in (stubs/server), not the app: cart, addresses, coupons, freight, pick-up points and order submission.
package shopserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Tables (stubs/server/data/shop.json): goods, goodsStandards (SKUs, stock iAmount), cart (iClientID, iGoodsID,
 * iStandardDataID, iPurchaseVolume), addresses, coupons, logistics (freight templates by iLogisticsID), points
 * (pick-up points: Id = the shop's client ID, iGoodsType 0 shoes / 1 other), shopSettings, orders, orderGoods,
 * returns, comments, orderLogs. Goods iType 0 = shoes (earn K币), else department-store goods (spend K币).
 * Addresses and coupons are in AddressCommands, the order commands after submission in OrderCommands.
 */
final class CommerceCommands {
	private CommerceCommands() {
	}

	static void register() {
		cart();
		AddressCommands.register();
		checkout();
		ShopServer.command("Orders_Submit", CommerceCommands::submit);
		// sInput {"ID": "<order id>"}: the whole order under Item.
		ShopServer.command("Orders_Get", r -> {
			Map<String, Object> o = order(r.db, r.s("ID"));
			return o == null ? Req.fail("订单不存在") : Req.item(orderItem(r, o));
		});
		// sInput {}: the lottery chances the most recently paid order earned.
		ShopServer.command("LotteryDraw_OrderShowLotteryDrawCount", r -> {
			Map<String, Object> last = null;
			for (Map<String, Object> o : r.db.table("orders")) {
				String t = Db.s(o, "dPayTime");
				if (t != null && !t.isEmpty() && (last == null || t.compareTo(Db.s(last, "dPayTime")) >= 0)) {
					last = o;
				}
			}
			Map<String, Object> m = Req.ok("获取抽奖次数成功");
			m.put("iLotteryDrawCount", last == null ? 0 : Db.i(last, "iLotteryDrawCount"));
			return m;
		});
		OrderCommands.register();
	}

	// ---------------------------------------------------------------- cart

	private static void cart() {
		// sInput {"iClientID":1, "sGoodsID":"1,2", "bIsBuyCar":true|false}: the cart (true) or those goods of it, SKUs with quantity > 0.
		ShopServer.url("Service/GetGoodsPurchaseOrder", r -> {
			String client = r.s("iClientID");
			if (user(r.db, client) == null) {
				return Req.fail("用户不存在");
			}
			Set<String> only = ids(r.s("sGoodsID"));
			boolean all = r.b("bIsBuyCar");
			Map<String, Map<String, Object>> rows = new LinkedHashMap<>();
			double total = 0;
			for (Map<String, Object> c : r.db.findAll("cart", "iClientID", client)) {
				String gid = Db.s(c, "iGoodsID");
				Map<String, Object> g = r.db.find("goods", "ID", gid);
				Map<String, Object> sku = r.db.find("goodsStandards", "ID", c.get("iStandardDataID"));
				int qty = Db.i(c, "iPurchaseVolume");
				if (g == null || sku == null || qty <= 0 || !(all || only.contains(gid))) {
					continue;
				}
				Map<String, Object> row = rows.computeIfAbsent(gid, k -> goodsRow(r, g, Db.i(c, "iClientID")));
				Map<String, Object> s = new LinkedHashMap<>();
				s.put("IndetityID", Db.i(c, "ID"));
				s.put("ID", Db.i(sku, "ID"));
				for (String f : new String[] {"sStandardName1", "sStandardName2", "sColorName", "sColorValue", "sColorICon", "sSizeName"}) {
					s.put(f, str(sku, f));
				}
				s.put("dPrice", Db.d(sku, "dPrice"));
				s.put("dOriginalPrice", Db.d(sku, "dOriginalPrice"));
				s.put("iAmount", Db.i(sku, "iAmount"));
				s.put("iPurchaseVolume", qty);
				s.put("dSubtotal", Db.money(Db.d(sku, "dPrice") * qty));
				total += Db.d(sku, "dPrice") * qty;
				listOf(row, "Standards").add(s);
			}
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("success", true);
			m.put("dTotalPrice", Db.money(total));
			m.put("GoodRows", new ArrayList<>(rows.values()));
			return m;
		});
		// sInput {"iClientID":"1"}: message = the number of cart lines (SKUs with quantity > 0).
		ShopServer.command("GoodsPurchaseOrder_GetGoodsCount", r -> Req.ok(String.valueOf(cartLines(r.db, r.s("iClientID")).size())));
		// sInput {"iStandardDataID","iClientID","iGoodsID","iPurchaseVolume" (the new quantity),"bIsSeckill","bIsAdd"}.
		ShopServer.command("GoodsPurchaseOrder_Edit", r -> {
			String client = r.s("iClientID");
			Map<String, Object> sku = r.db.find("goodsStandards", "ID", r.s("iStandardDataID"));
			if (user(r.db, client) == null || sku == null) {
				return Req.fail(sku == null ? "商品规格不存在" : "用户不存在");
			}
			String why = quantityProblem(r.db, sku, r.i("iPurchaseVolume"), r.b("bIsAdd"));
			if (why != null) {
				return Req.fail(why);
			}
			setQuantity(r.db, client, sku, r.i("iPurchaseVolume"));
			return Req.ok("修改成功");
		});
		// sInput {"iClientID","sStandardDataIDs":"101,102","sPurchaseVolumes":"1,2"}: all or nothing.
		ShopServer.command("GoodsPurchaseOrder_BatchUpdate", r -> {
			String client = r.s("iClientID");
			List<String> skus = list(r.s("sStandardDataIDs"));
			List<String> qtys = list(r.s("sPurchaseVolumes"));
			if (user(r.db, client) == null || skus.isEmpty() || skus.size() != qtys.size()) {
				return Req.fail("没有选中任何商品");
			}
			List<Map<String, Object>> found = new ArrayList<>();
			for (int i = 0; i < skus.size(); i++) {
				Map<String, Object> sku = r.db.find("goodsStandards", "ID", skus.get(i));
				String why = sku == null ? "商品规格不存在" : !qtys.get(i).matches("\\d+") || Integer.parseInt(qtys.get(i)) <= 0
						? "商品数量不能为0" : quantityProblem(r.db, sku, Integer.parseInt(qtys.get(i)), true);
				if (why != null) {
					return Req.fail(why);
				}
				found.add(sku);
			}
			for (int i = 0; i < found.size(); i++) {
				setQuantity(r.db, client, found.get(i), Integer.parseInt(qtys.get(i)));
			}
			return Req.ok("保存成功");
		});
		// sInput {"iClientID","IDs":"1,3"} (goods IDs): removes every cart line of those goods.
		ShopServer.command("GoodsPurchaseOrder_DeleteByGoodsID", r -> {
			String client = r.s("iClientID");
			Set<String> goods = ids(r.s("IDs"));
			boolean removed = r.db.table("cart").removeIf(c -> client != null && client.trim().equals(Db.s(c, "iClientID"))
					&& goods.contains(Db.s(c, "iGoodsID")));
			return removed ? Req.ok("删除成功") : Req.fail("购物车中没有该商品");
		});
	}

	private static Map<String, Object> goodsRow(Req r, Map<String, Object> g, int client) {
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("iType", Db.i(g, "iType"));
		row.put("iClientID", client);
		row.put("iGoodsID", Db.i(g, "ID"));
		row.put("sGoodsNo", str(g, "sGoodsNo"));
		row.put("sGoodsName", str(g, "sGoodsName"));
		row.put("sPicPath", pic(r, g));
		row.put("dInsertTime", str(g, "dInsertTime"));
		row.put("iLogisticsID", Db.i(g, "iLogisticsID"));
		row.put("bCoupon", Db.b(g, "bCoupon"));
		row.put("bShelves", Db.b(g, "bShelves"));
		row.put("bIsSeckill", Db.b(g, "bIsSeckill"));
		row.put("dSeckillEndTime", str(g, "dSeckillEndTime"));
		row.put("bIsSendKCoin", Db.b(g, "bIsSendKCoin"));
		row.put("iKCoinAmount", Db.i(g, "iKCoinAmount"));
		row.put("dSubMoney", Db.d(g, "dSubMoney"));
		row.put("Standards", new ArrayList<Map<String, Object>>());
		return row;
	}

	/** Why the quantity cannot be set (null if it can): negative, over the stock, over a flash-sale limit, off the shelves. */
	private static String quantityProblem(Db db, Map<String, Object> sku, int qty, boolean adding) {
		Map<String, Object> g = db.find("goods", "ID", sku.get("iGoodsID"));
		if (qty < 0) {
			return "商品数量不能小于0";
		}
		if (g == null || Db.b(g, "bIsDeleted") || (adding && !Db.b(g, "bShelves"))) {
			return "商品已下架";
		}
		if (adding && qty > Db.i(sku, "iAmount")) {
			return "库存不足，最多可购买" + Db.i(sku, "iAmount") + "件";
		}
		if (adding && Db.b(g, "bIsSeckill") && Db.i(g, "iSeckillLimit") > 0 && qty > Db.i(g, "iSeckillLimit")) {
			return "秒杀商品限购" + Db.i(g, "iSeckillLimit") + "件";
		}
		return null;
	}

	private static void setQuantity(Db db, String client, Map<String, Object> sku, int qty) {
		for (Map<String, Object> c : db.findAll("cart", "iClientID", client)) {
			if (Db.s(c, "iStandardDataID").equals(Db.s(sku, "ID"))) {
				c.put("iPurchaseVolume", qty);
				return;
			}
		}
		Map<String, Object> c = new LinkedHashMap<>();
		c.put("iClientID", Long.parseLong(client.trim()));
		c.put("iGoodsID", sku.get("iGoodsID"));
		c.put("iStandardDataID", sku.get("ID"));
		c.put("iPurchaseVolume", qty);
		c.put("dInsertTime", Db.now());
		db.insert("cart", c);
	}

	/** The client's cart lines with quantity > 0. */
	static List<Map<String, Object>> cartLines(Db db, String client) {
		return db.findAll("cart", "iClientID", client).stream().filter(c -> Db.i(c, "iPurchaseVolume") > 0).collect(Collectors.toList());
	}

	// ---------------------------------------------------------------- logistics, settings, pick-up points

	private static void checkout() {
		// sInput {"sIds":"1,1"} (the goods' iLogisticsID): rows = LogisticModel of those templates (all when sIds is empty).
		ShopServer.command("LogisticsInfo_GetAvailableList", r -> Req.rows(templates(r.db, r.s("sIds"))));
		// sInput {"sIds":"1","sName":"顺丰速运","sProvince":"广东省"}: Item = the named template (else the first).
		ShopServer.command("Get_Yunfei", r -> {
			Map<String, Object> t = template(r.db, r.s("sIds"), r.s("sName"));
			return t == null ? Req.fail("没有找到运费模板") : Req.item(t);
		});
		// sInput {"ID":0}: Item = the shop settings (sFarawayArea: the remote provinces' full names).
		ShopServer.command("Settings_Get", r -> {
			Map<String, Object> item = new LinkedHashMap<>(r.db.settings());
			item.putAll(shopSettings(r.db));
			return Req.item(item);
		});
		// sInput {"sCity","sCounty","iType":"0"|"1"}: the points serving that goods type in that city (municipalities: county), same county first.
		ShopServer.command("Point_GetDistance", r -> {
			String city = trim(r.s("sCity"));
			String county = trim(r.s("sCounty"));
			boolean shoes = trim(r.s("iType")).equals("0");
			List<Map<String, Object>> near = new ArrayList<>();
			List<Map<String, Object>> far = new ArrayList<>();
			for (Map<String, Object> p : r.db.table("points")) {
				boolean sameType = (Db.i(p, "iGoodsType") == 0) == shoes;
				boolean sameCounty = !county.isEmpty() && county.equals(Db.s(p, "County"));
				if (sameType && (city.isEmpty() ? sameCounty : city.equals(Db.s(p, "City")))) {
					(sameCounty ? near : far).add(point(p));
				}
			}
			near.addAll(far);
			return Req.rows(near);
		});
	}

	private static Map<String, Object> point(Map<String, Object> p) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("Id", Db.i(p, "Id"));
		for (String f : new String[] {"Name", "Phone", "Provice", "City", "County", "Address"}) {
			m.put(f, str(p, f));
		}
		m.put("Type", Db.i(p, "Type"));
		return m;
	}

	static List<Map<String, Object>> templates(Db db, String sIds) {
		Set<String> want = ids(sIds);
		return live(db.table("logistics")).stream().filter(t -> want.isEmpty() || want.contains(Db.s(t, "iLogisticsID"))).collect(Collectors.toList());
	}

	private static Map<String, Object> template(Db db, String sIds, String name) {
		List<Map<String, Object>> all = templates(db, sIds);
		return all.stream().filter(t -> Db.s(t, "sName").equals(trim(name))).findFirst().orElse(all.isEmpty() ? null : all.get(0));
	}

	static Map<String, Object> shopSettings(Db db) {
		List<Map<String, Object>> s = db.table("shopSettings");
		return s.isEmpty() ? new LinkedHashMap<>() : s.get(0);
	}

	/** The checkout screen's freight rule (SubmitOrdersActivity.youFei): remote provinces, 四川 in-province, else out-of-province. */
	private static double freight(Map<String, Object> t, int n, double goodsTotal, String province, String faraway) {
		if (!(Db.i(t, "iPackagePiece") > n && Db.d(t, "dPackagePrice") > goodsTotal)) {
			return 0;
		}
		String zone = faraway.contains(province) ? "Other" : province.contains("四川") ? "InProvince" : "OutProvince";
		int pieces = Db.i(t, "i" + zone + "Pieces");
		int per = Math.max(1, Db.i(t, "i" + zone + "PerItems"));
		double fee = Db.d(t, "d" + zone + "Fee");
		if (n > pieces) {
			fee = Math.min(Db.d(t, "dMaxPostage"), fee + ((n - pieces + per - 1) / per) * Db.d(t, "d" + zone + "PerFee"));
		}
		return Db.money(fee);
	}

	// ---------------------------------------------------------------- Orders_Submit

	/**
	 * sInput {"iClientID","sStandardIDs":"101,102","sPurchaseVolume":"1,2","sAddressID","sLogisticsName","sLogisticsIDs","sCouponID",
	 * "sUseBlanceFlag":"true|false",["sBalance","sPayPassword" (MD5)],"sDescribe","iSource","iDeliveryTimeFlag","iDeliveryType","iDistributorID"}.
	 * Reply {success, message, orderID: Base64(ID), orderNo: Base64(number), redirctFlag: paid in full}.
	 */
	private static Object submit(Req r) {
		Db db = r.db;
		Map<String, Object> u = user(db, r.s("iClientID"));
		List<String> skuIds = list(r.s("sStandardIDs"));
		List<String> qtys = list(r.s("sPurchaseVolume"));
		if (u == null) {
			return Req.fail("用户不存在");
		}
		if (skuIds.isEmpty() || skuIds.size() != qtys.size()) {
			return Req.fail("没有要提交的商品");
		}
		List<Map<String, Object>> skus = new ArrayList<>();
		List<Integer> counts = new ArrayList<>();
		Set<Integer> types = new LinkedHashSet<>();
		for (int i = 0; i < skuIds.size(); i++) {
			Map<String, Object> sku = db.find("goodsStandards", "ID", skuIds.get(i));
			int qty = qtys.get(i).matches("\\d+") ? Integer.parseInt(qtys.get(i)) : 0;
			Map<String, Object> g = sku == null ? null : db.find("goods", "ID", sku.get("iGoodsID"));
			if (g == null || qty <= 0) {
				return Req.fail("商品信息有误，请重新选择");
			}
			if (!Db.b(g, "bShelves") || Db.b(g, "bIsDeleted")) {
				return Req.fail("商品已下架：" + Db.s(g, "sGoodsName"));
			}
			if (qty > Db.i(sku, "iAmount")) {
				return Req.fail("商品库存不足：" + Db.s(g, "sGoodsName"));
			}
			skus.add(sku);
			counts.add(qty);
			types.add(Db.i(g, "iType") == 0 ? 0 : 1);
		}
		if (types.size() > 1) {
			return Req.fail("鞋品与百货商品不能同时提交订单");
		}
		boolean shoes = types.contains(0);
		Map<String, Object> a = AddressCommands.address(db, r.s("sAddressID"), Db.s(u, "ID"));
		if (a == null) {
			return Req.fail("请选择收货地址");
		}
		String delivery = trim(r.s("iDeliveryType")).matches("[0123]") ? trim(r.s("iDeliveryType")) : "1";
		// Goods total and K币, as the checkout screen computes them
		double goodsTotal = 0;
		double subMoney = 0;
		int kb = 0;
		int pieces = 0;
		for (int i = 0; i < skus.size(); i++) {
			Map<String, Object> g = db.find("goods", "ID", skus.get(i).get("iGoodsID"));
			goodsTotal += Db.d(skus.get(i), "dPrice") * counts.get(i);
			pieces += counts.get(i);
			if (Db.b(g, "bIsSendKCoin")) {
				kb += Db.i(g, "iKCoinAmount") * counts.get(i);
				subMoney += Db.d(g, "dSubMoney") * counts.get(i);
			}
		}
		boolean coinsUsed = !shoes && kb > 0 && Db.i(u, "iKbi") >= kb;
		if (Db.i(u, "iKbi") >= kb) {
			goodsTotal -= subMoney;
		}
		goodsTotal = Db.money(goodsTotal);
		// Freight: by the chosen courier's template, none for pick-up and home delivery
		Set<String> logisticsIds = new LinkedHashSet<>();
		skus.forEach(s -> logisticsIds.add(Db.s(db.find("goods", "ID", s.get("iGoodsID")), "iLogisticsID")));
		Map<String, Object> t = template(db, String.join(",", logisticsIds), r.s("sLogisticsName"));
		double freight = delivery.equals("2") || delivery.equals("3") || t == null ? 0
				: freight(t, pieces, goodsTotal, Db.s(a, "sProvince"), String.valueOf(shopSettings(db).getOrDefault("sFarawayArea", "")));
		// Coupon
		Map<String, Object> coupon = null;
		String couponId = trim(r.s("sCouponID"));
		if (!couponId.isEmpty() && !couponId.equals("0") && !couponId.equals("-1")) {
			coupon = db.find("coupons", "ID", couponId);
			if (coupon == null || Db.b(coupon, "bIsDeleted") || !Db.s(coupon, "iClientID").equals(Db.s(u, "ID")) || AddressCommands.couponState(coupon) != 0) {
				return Req.fail("优惠券不可用");
			}
			if (goodsTotal < Db.d(coupon, "dRequiredMinPrice")) {
				return Req.fail("不满足使用该优惠券的条件");
			}
		}
		double discount = coupon == null ? 0 : Db.d(coupon, "dNominalValue");
		double due = Db.money(Math.max(0, goodsTotal + freight - discount));
		// Balance
		double balance = 0;
		if (r.b("sUseBlanceFlag") && r.d("sBalance") > 0) {
			String pay = Db.s(u, "sPayPassWord");
			if (pay == null || pay.isEmpty()) {
				return Req.fail("您还没有设置支付密码");
			}
			if (!pay.equalsIgnoreCase(trim(r.s("sPayPassword")))) {
				return Req.fail("支付密码错误");
			}
			if (r.d("sBalance") > Db.d(u, "dAvailablePrice") + 0.001) {
				return Req.fail("账户余额不足");
			}
			balance = Db.money(Math.min(r.d("sBalance"), due));
		}
		double paid = Db.money(due - balance);
		// The order
		long id = Math.max(db.nextId("orders"), 1001);
		String now = Db.now();
		Map<String, Object> o = new LinkedHashMap<>();
		o.put("ID", id);
		o.put("sOrderNo", "KN" + now.substring(0, 10).replace("-", "") + String.format("%04d", id));
		o.put("iClientID", Db.i(u, "ID"));
		int shop = r.i("iDistributorID");
		Map<String, Object> p = shopPoint(db, shop, shoes, Db.s(a, "sCity"), Db.s(a, "sRegion"));
		o.put("iDistributorID", shop > 0 ? shop : p == null ? 0 : Db.i(p, "Id"));
		o.put("iState", paid <= 0 ? 1 : 0);
		o.put("dBookTime", now);
		o.put("dTotalPrice", goodsTotal);
		o.put("dLogisticsPrice", freight);
		o.put("dCouponPrice", discount);
		o.put("iCouponID", coupon == null ? 0 : Db.i(coupon, "ID"));
		o.put("dBalancePrice", balance);
		o.put("dPaid", paid);
		o.put("iKCoinAmount", shoes || coinsUsed ? kb : 0);
		o.put("iKCoinSpent", coinsUsed ? kb : 0);
		o.put("bKCoinCredited", false);
		o.put("sLogisticsName", trim(r.s("sLogisticsName")));
		o.put("sLogisticsCode", t == null || delivery.equals("2") || delivery.equals("3") ? "" : Db.s(t, "sCode"));
		o.put("sLogisticsOrderNo", "");
		o.put("sLogisticsIDs", skus.stream().map(s -> Db.s(db.find("goods", "ID", s.get("iGoodsID")), "iLogisticsID")).collect(Collectors.joining(",")));
		o.put("iLogisticsID", Db.i(db.find("goods", "ID", skus.get(0).get("iGoodsID")), "iLogisticsID"));
		o.put("sReceiver", Db.s(a, "sName"));
		o.put("sReceiverPhone", Db.s(a, "sMobilePhone"));
		o.put("sReceiveProvince", Db.s(a, "sProvince"));
		o.put("sReceiveCity", Db.s(a, "sCity"));
		o.put("sReceiveRegion", Db.s(a, "sRegion"));
		o.put("sReceiverAddress", Db.s(a, "sAddress"));
		o.put("sDescribe", r.s("sDescribe") == null ? "" : r.s("sDescribe"));
		o.put("iDeliveryType", delivery);
		o.put("iDeliveryTimeFlag", trim(r.s("iDeliveryTimeFlag")).isEmpty() ? "2" : trim(r.s("iDeliveryTimeFlag")));
		o.put("sDistributorAddress", p == null ? "" : Db.s(p, "Provice") + Db.s(p, "City") + Db.s(p, "County") + Db.s(p, "Address") + Db.s(p, "Name"));
		for (String f : new String[] {"sPromotionIDs", "PackagePromotions", "Logistics", "dShipTime", "dReceiptTime"}) {
			o.put(f, "");
		}
		o.put("iGroupPurchase", 0);
		o.put("iFirstStepState", 0);
		o.put("dFirstStepPrice", 0.0);
		o.put("bIsGroupOver", false);
		o.put("bIsGroupSuccess", false);
		o.put("iSource", r.i("iSource"));
		o.put("iReceiptGoodsDays", Db.i(shopSettings(db), "iReceiptGoodsDays"));
		o.put("dPayTime", paid <= 0 ? now : "");
		o.put("iLotteryDrawCount", paid <= 0 ? Db.i(shopSettings(db), "iLotteryDrawPerOrder") : 0);
		o.put("iStateBeforeReturn", 0);
		o.put("bIsDeleted", false);
		db.insert("orders", o);
		for (int i = 0; i < skus.size(); i++) {
			Map<String, Object> sku = skus.get(i);
			Map<String, Object> g = db.find("goods", "ID", sku.get("iGoodsID"));
			Map<String, Object> line = new LinkedHashMap<>();
			line.put("iOrderID", id);
			line.put("iGoodsID", Db.i(g, "ID"));
			line.put("iGoodStandID", Db.i(sku, "ID"));
			line.put("iAmount", counts.get(i));
			line.put("iSinglePrice", Db.d(sku, "dPrice"));
			line.put("dTotalPrice", Db.money(Db.d(sku, "dPrice") * counts.get(i)));
			line.put("iKCoinAmount", Db.b(g, "bIsSendKCoin") && (shoes || coinsUsed) ? Db.i(g, "iKCoinAmount") : 0);
			line.put("iComment", 0);
			line.put("iState", 0);
			db.insert("orderGoods", line);
			sku.put("iAmount", Db.i(sku, "iAmount") - counts.get(i));
			g.put("iSalesVolume", Db.i(g, "iSalesVolume") + counts.get(i));
			String skuId = Db.s(sku, "ID");
			db.table("cart").removeIf(c -> Db.s(c, "iClientID").equals(Db.s(u, "ID")) && Db.s(c, "iStandardDataID").equals(skuId));
		}
		if (coupon != null) {
			coupon.put("bIsUsed", true);
			coupon.put("iOrderID", id);
		}
		if (balance > 0) {
			u.put("dPrice", Db.money(Db.d(u, "dPrice") - balance));
			u.put("dAvailablePrice", Db.money(Db.d(u, "dAvailablePrice") - balance));
		}
		if (coinsUsed) {
			kcoin(db, u, -kb, 4, "订单消耗", "订单" + o.get("sOrderNo") + "使用K币");
		}
		log(db, o, Db.i(u, "ID"), paid <= 0 ? "提交订单，余额支付" : "提交订单");
		Map<String, Object> m = Req.ok(paid <= 0 ? "订单提交成功，已支付" : "订单提交成功");
		m.put("orderID", b64(String.valueOf(id)));
		m.put("orderNo", b64(Db.s(o, "sOrderNo")));
		m.put("redirctFlag", paid <= 0);
		return m;
	}

	/** The pick-up point of the shop id (or, for 0/-1, the first serving the goods type), in the address's city if any. */
	private static Map<String, Object> shopPoint(Db db, int shop, boolean shoes, String city, String county) {
		Map<String, Object> best = null;
		for (Map<String, Object> p : db.table("points")) {
			if ((shop > 0 ? Db.i(p, "Id") == shop : (Db.i(p, "iGoodsType") == 0) == shoes)) {
				int score = (Db.s(p, "City").equals(city) ? 2 : 0) + (Db.s(p, "County").equals(county) ? 1 : 0);
				if (best == null || score > (int) best.get("_score")) {
					best = new LinkedHashMap<>(p);
					best.put("_score", score);
				}
			}
		}
		return best;
	}

	// ---------------------------------------------------------------- order views, shared with OrderCommands

	/** The order by ID (a Base64 ID with its newline is accepted too). */
	static Map<String, Object> order(Db db, String id) {
		String t = trim(id);
		if (!t.matches("\\d+") && !t.isEmpty()) {
			try {
				t = new String(Base64.getMimeDecoder().decode(t), StandardCharsets.UTF_8).trim();
			} catch (IllegalArgumentException notBase64) {
				return null;
			}
		}
		Map<String, Object> o = db.find("orders", "ID", t);
		return o == null || Db.b(o, "bIsDeleted") ? null : o;
	}

	static List<Map<String, Object>> lines(Db db, Map<String, Object> o) {
		return db.findAll("orderGoods", "iOrderID", o.get("ID"));
	}

	/** Orders_Get's Item: the order's fields, Goods as OrderGoodsInfo. */
	static Map<String, Object> orderItem(Req r, Map<String, Object> o) {
		Map<String, Object> m = new LinkedHashMap<>(o);
		m.put("ID", Db.s(o, "ID"));
		m.put("iClientID", Db.s(o, "iClientID"));
		m.put("iState", Db.i(o, "iState"));
		m.put("iKCoinAmount", Db.i(o, "iKCoinAmount"));
		m.put("iDeliveryType", Db.s(o, "iDeliveryType"));
		m.put("iDeliveryTimeFlag", Db.s(o, "iDeliveryTimeFlag"));
		List<Map<String, Object>> goods = new ArrayList<>();
		for (Map<String, Object> l : lines(r.db, o)) {
			goods.add(goodsLine(r, o, l));
		}
		m.put("Goods", goods);
		return m;
	}

	/** An order line (orderGoods row) as OrderGoodsInfo (Orders_Get) and UtilJSONHelper.getGoodOrder (order lists) read it. */
	static Map<String, Object> goodsLine(Req r, Map<String, Object> o, Map<String, Object> l) {
		Map<String, Object> g = r.db.find("goods", "ID", l.get("iGoodsID"));
		Map<String, Object> sku = r.db.find("goodsStandards", "ID", l.get("iGoodStandID"));
		Map<String, Object> x = new LinkedHashMap<>();
		x.put("ID", Db.i(l, "ID"));
		x.put("iOrderID", Db.i(o, "ID"));
		x.put("iGoodsID", Db.i(l, "iGoodsID"));
		x.put("sOrderNo", Db.s(o, "sOrderNo"));
		x.put("sGoodsNo", str(g, "sGoodsNo"));
		x.put("sGoodsName", str(g, "sGoodsName"));
		x.put("sGoodNo", str(g, "sGoodsNo")); // Orders_GetMyList reads these two names
		x.put("sGoodName", str(g, "sGoodsName"));
		x.put("sStandardData", standards(sku));
		x.put("iAmount", Db.i(l, "iAmount"));
		x.put("iSinglePrice", String.format("%.2f", Db.d(l, "iSinglePrice")));
		x.put("sPicPath", pic(r, g));
		x.put("iState", Db.i(l, "iState"));
		x.put("iGoodStandID", Db.i(l, "iGoodStandID"));
		x.put("iPackagePromotionID", 0);
		x.put("dInsertTime", str(g, "dInsertTime"));
		x.put("dTotalPrice", Db.d(l, "dTotalPrice"));
		for (String f : new String[] {"sColorName", "sColorValue", "sSizeName", "sStandardName1", "sStandardName2"}) {
			x.put(f, str(sku, f));
		}
		x.put("Standards", standards(sku));
		x.put("iDeliveryType", Db.s(o, "iDeliveryType"));
		x.put("iType", g == null ? 0 : Db.i(g, "iType"));
		x.put("dProfit", 0.0);
		x.put("sStoreName", storeName(r.db, o));
		x.put("bIsSeckill", g != null && Db.b(g, "bIsSeckill"));
		x.put("iGroupPurchase", Db.i(o, "iGroupPurchase"));
		x.put("bIsSendKCoin", g != null && Db.b(g, "bIsSendKCoin"));
		x.put("iKCoinAmount", Db.i(l, "iKCoinAmount"));
		x.put("iComment", Db.i(l, "iComment"));
		return x;
	}

	static String standards(Map<String, Object> sku) {
		return sku == null ? "" : str(sku, "sStandardName1") + ":" + str(sku, "sColorName") + " " + str(sku, "sStandardName2") + ":" + str(sku, "sSizeName");
	}

	static String storeName(Db db, Map<String, Object> o) {
		Map<String, Object> shop = db.find("users", "ID", o.get("iDistributorID"));
		return shop == null ? "" : Db.s(shop, "sName");
	}

	// ---------------------------------------------------------------- helpers

	static Map<String, Object> user(Db db, String id) {
		Map<String, Object> u = id == null ? null : db.find("users", "ID", id);
		return u == null || Db.b(u, "bIsDeleted") ? null : u;
	}

	/** Changes the client's K币 and logs it in table kcoinLog (KCoin fields; iType 4 order spent, 5 order earned, 6 order refund). */
	static void kcoin(Db db, Map<String, Object> u, int count, int type, String name, String remark) {
		u.put("iKbi", Db.i(u, "iKbi") + count);
		Map<String, Object> k = new LinkedHashMap<>();
		k.put("iClientId", Db.i(u, "ID"));
		k.put("iType", type);
		k.put("iCount", count);
		k.put("dApplyTime", Db.now());
		k.put("sName", name);
		k.put("sRemark", remark);
		db.insert("kcoinLog", k);
	}

	/** Adds money to (or, negative, takes it from) the client's balance dPrice and dAvailablePrice. */
	static void balance(Map<String, Object> u, double amount) {
		u.put("dPrice", Db.money(Db.d(u, "dPrice") + amount));
		u.put("dAvailablePrice", Db.money(Db.d(u, "dAvailablePrice") + amount));
	}

	/** An entry in the order's history (table orderLogs). */
	static void log(Db db, Map<String, Object> o, int operator, String describe) {
		Map<String, Object> l = new LinkedHashMap<>();
		l.put("iOrderID", o.get("ID"));
		l.put("iState", Db.i(o, "iState"));
		l.put("iOperatorID", operator);
		l.put("sDescribe", describe == null ? "" : describe);
		l.put("dInsertTime", Db.now());
		db.insert("orderLogs", l);
	}

	static String pic(Req r, Map<String, Object> g) {
		String p = g == null ? "" : str(g, "sPicPath");
		return p.isEmpty() ? "" : r.url(p);
	}

	static String str(Map<String, Object> rec, String f) {
		String v = rec == null ? null : Db.s(rec, f);
		return v == null ? "" : v;
	}

	static String trim(String s) {
		return s == null ? "" : s.trim();
	}

	static boolean blank(String s) {
		return trim(s).isEmpty();
	}

	/** The trimmed non-empty items of a comma list, in order. */
	static List<String> list(String s) {
		List<String> out = new ArrayList<>();
		for (String x : trim(s).split(",")) {
			if (!x.trim().isEmpty()) {
				out.add(x.trim());
			}
		}
		return out;
	}

	static Set<String> ids(String s) {
		return new LinkedHashSet<>(list(s));
	}

	static List<Map<String, Object>> live(List<Map<String, Object>> recs) {
		return recs.stream().filter(x -> !Db.b(x, "bIsDeleted")).collect(Collectors.toList());
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> listOf(Map<String, Object> m, String key) {
		return (List<Map<String, Object>>) m.get(key);
	}

	private static String b64(String s) {
		return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
	}
}
