// Part of the shop-server stand-in (stubs/server), not the app: orders after submission (lists, counts, state changes), comments and returns.
package shopserver;

import static shopserver.CommerceCommands.lines;
import static shopserver.CommerceCommands.str;
import static shopserver.CommerceCommands.trim;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Order iState: 0 unpaid, 1 paid/to ship, 2 shipped, 3 cancelled, 4 received, 5 all goods commented, 6 after-sales.
 * Line (orderGoods) iState: 0 none, 1 return applied, 2 approved (buyer ships back), 3 shipped back, 4 done.
 * Return (returns) iState: 1 applied, 2 approved, 3 shipped back, 4 done, -1 refused.
 * An order belongs to its buyer (iClientID) and its shop (iDistributorID: dealer or supermarket seller).
 */
final class OrderCommands {
	private OrderCommands() {
	}

	static void register() {
		// sInput {"iClientID":1,"iState":-1|0|1|2|4|6|"" (all),"iPageIndex":1,"iPageSize"|"iPageSzie":5,"dStartTime","dEndTime" (yyyy-MM-dd),
		// "iClientType":"1|2|3","iDeliveryType":"-1"|"0"}: rows = order rows (UtilJSONHelper.getGoodOrder), newest first.
		ShopServer.command("Orders_GetMyList", r -> {
			String state = trim(r.s("iState"));
			String delivery = trim(r.s("iDeliveryType"));
			String from = day(r.s("dStartTime"));
			String to = day(r.s("dEndTime"));
			List<Map<String, Object>> all = mine(r).stream()
					.filter(o -> state.isEmpty() || state.equals("-1") || state.equals(Db.s(o, "iState")))
					.filter(o -> delivery.isEmpty() || delivery.equals("-1") || delivery.equals(Db.s(o, "iDeliveryType")))
					.filter(o -> from == null || Db.s(o, "dBookTime").substring(0, 10).compareTo(from) >= 0)
					.filter(o -> to == null || Db.s(o, "dBookTime").substring(0, 10).compareTo(to) <= 0)
					.sorted(Comparator.comparing((Map<String, Object> o) -> Db.s(o, "dBookTime")).thenComparing(o -> Db.i(o, "ID")).reversed())
					.collect(Collectors.toList());
			int size = r.i(r.in.containsKey("iPageSize") ? "iPageSize" : "iPageSzie");
			int page = Math.max(1, r.i("iPageIndex"));
			if (size > 0) {
				all = all.subList(Math.min(all.size(), (page - 1) * size), Math.min(all.size(), page * size));
			}
			return Req.rows(all.stream().map(o -> row(r, o)).collect(Collectors.toList()));
		});
		// sInput {"iClientID":"1","iClientType":"1|2|3"}: Item = counts per state, all ints, scoped as Orders_GetMyList.
		ShopServer.command("Orders_GetOrderCount", r -> {
			List<Map<String, Object>> mine = mine(r);
			Map<String, Object> c = new LinkedHashMap<>();
			c.put("iUnPay", count(mine, 0));
			c.put("iUnDeliver", count(mine, 1));
			c.put("iDeliver", count(mine, 2));
			c.put("iCancelled", count(mine, 3));
			c.put("UnComment", mine.stream().filter(o -> Db.i(o, "iState") == 4
					&& lines(r.db, o).stream().anyMatch(l -> Db.i(l, "iComment") == 0)).count());
			c.put("iCompleted", count(mine, 4));
			c.put("iCommented", count(mine, 5));
			c.put("iSaled", count(mine, 6));
			c.put("iDrawback", mine.stream().flatMap(o -> lines(r.db, o).stream()).filter(l -> Db.i(l, "iState") >= 1 && Db.i(l, "iState") <= 3).count());
			c.put("NextID", 0);
			return Req.item(c);
		});
		// sInput {"iState":3|4|2,"Item":{"iOrderID":1001,"sOrderNo":"..","iState":..,"iOperatorID":1,"sDescribe":".."}}.
		ShopServer.command("Orders_UpdateState", r -> {
			Map<String, Object> item = item(r);
			Map<String, Object> o = find(r.db, item);
			int to = r.s("iState") != null ? r.i("iState") : Db.i(item, "iState");
			if (o == null) {
				return Req.fail("订单不存在");
			}
			int operator = Db.i(item, "iOperatorID");
			int state = Db.i(o, "iState");
			Map<String, Object> buyer = r.db.find("users", "ID", o.get("iClientID"));
			if (to == 3 || to == 4) {
				if (operator != 0 && operator != Db.i(o, "iClientID")) {
					return Req.fail("无权操作该订单");
				}
				if (to == 3 && state != 0) {
					return Req.fail("只有待付款的订单可以取消");
				}
				if (to == 4 && state != 2) {
					return Req.fail("订单还没有发货");
				}
				if (to == 3) {
					cancel(r.db, o, buyer);
				} else {
					o.put("dReceiptTime", Db.now());
					credit(r.db, o, buyer);
				}
			} else if (to == 2) {
				if (operator != 0 && operator != Db.i(o, "iDistributorID")) {
					return Req.fail("无权操作该订单");
				}
				if (state != 1) {
					return Req.fail("订单不是待发货状态");
				}
				o.put("dShipTime", Db.now());
			} else {
				return Req.fail("不支持的订单状态");
			}
			o.put("iState", to);
			CommerceCommands.log(r.db, o, operator, Db.s(item, "sDescribe"));
			return Req.ok(to == 3 ? "订单已取消" : to == 4 ? "确认收货成功" : "发货成功");
		});
		// sInput {"iState":2,"iFlag":1,"iLogisticsID":1,"sLogisticsOrderNo","sLogisticsName","sLogisticsCode","Item":{"iOrderID","sOrderNo","iOperatorID",..}}: the shop ships.
		ShopServer.command("Orders_UpdateState_jxs", r -> {
			Map<String, Object> item = item(r);
			Map<String, Object> o = find(r.db, item);
			if (o == null) {
				return Req.fail("订单不存在");
			}
			int operator = Db.i(item, "iOperatorID");
			if (operator != 0 && operator != Db.i(o, "iDistributorID")) {
				return Req.fail("无权操作该订单");
			}
			if (Db.i(o, "iState") != 1) {
				return Req.fail("订单不是待发货状态");
			}
			boolean courier = Db.s(o, "iDeliveryType").equals("0") || Db.s(o, "iDeliveryType").equals("1");
			if (courier && (CommerceCommands.blank(r.s("sLogisticsOrderNo")) || CommerceCommands.blank(r.s("sLogisticsName")))) {
				return Req.fail("请填写物流公司和运单号");
			}
			if (courier) {
				o.put("sLogisticsName", trim(r.s("sLogisticsName")));
				o.put("sLogisticsCode", trim(r.s("sLogisticsCode")));
				o.put("sLogisticsOrderNo", trim(r.s("sLogisticsOrderNo")));
			}
			o.put("iState", 2);
			o.put("dShipTime", Db.now());
			CommerceCommands.log(r.db, o, operator, "商家发货");
			return Req.ok("发货成功");
		});
		// sInput {"iOrderID":"1002"}: the dealer hands a paid order to head office (iDeliveryType "0").
		ShopServer.command("Orders_UpdateDeliveryType", r -> {
			Map<String, Object> o = CommerceCommands.order(r.db, r.s("iOrderID"));
			if (o == null || Db.i(o, "iState") != 1 || Db.s(o, "iDeliveryType").equals("0")) {
				return Req.fail(o == null ? "订单不存在" : "该订单不能申请总部代发");
			}
			o.put("iDeliveryType", "0");
			CommerceCommands.log(r.db, o, Db.i(o, "iDistributorID"), "申请总部代发");
			return Req.ok("代发请求已发出");
		});
		// sInput {"iOrderID":"1002","iReceiptGoodsDays":"3"}: 1..5 more days before automatic receipt.
		ShopServer.command("Orders_UpdateReceiptGoodsDays", r -> {
			Map<String, Object> o = CommerceCommands.order(r.db, r.s("iOrderID"));
			int days = r.i("iReceiptGoodsDays");
			if (o == null) {
				return Req.fail("订单不存在");
			}
			if (days < 1 || days > 5) {
				return Req.fail("延长天数应为1到5天");
			}
			if (Db.i(o, "iState") != 1 && Db.i(o, "iState") != 2) {
				return Req.fail("该订单不能延长收货时间");
			}
			o.put("iReceiptGoodsDays", Db.i(o, "iReceiptGoodsDays") + days);
			return Req.ok("已延长收货时间" + days + "天");
		});
		// sInput {"ID":"1009"} (consumer, seller) or {"iOrderID":"1009"} (dealer): hides a cancelled, received or commented order.
		ShopServer.command("Orders_Delete", r -> {
			Map<String, Object> o = CommerceCommands.order(r.db, r.s(r.in.containsKey("ID") ? "ID" : "iOrderID"));
			if (o == null) {
				return Req.fail("订单不存在");
			}
			if (Db.i(o, "iState") < 3 || Db.i(o, "iState") > 5) {
				return Req.fail("该订单不能删除");
			}
			o.put("bIsDeleted", true);
			return Req.ok("订单已删除");
		});
		comments();
		returns();
	}

	// ---------------------------------------------------------------- lists

	/** The orders the request's client sees: as buyer (iClientType 1, else its user type 1) or as shop (2, 3). */
	private static List<Map<String, Object>> mine(Req r) {
		Map<String, Object> u = CommerceCommands.user(r.db, r.s("iClientID"));
		if (u == null) {
			return new ArrayList<>();
		}
		int type = r.i("iClientType") > 0 ? r.i("iClientType") : Db.i(u, "iType");
		String field = type == 1 ? "iClientID" : "iDistributorID";
		return CommerceCommands.live(r.db.findAll("orders", field, u.get("ID")));
	}

	private static long count(List<Map<String, Object>> orders, int state) {
		return orders.stream().filter(o -> Db.i(o, "iState") == state).count();
	}

	/** "yyyy-MM-dd" (single-digit month/day padded), or null when the text is no date (no filter). */
	private static String day(String s) {
		String[] p = trim(s).split("[-/ ]");
		return p.length >= 3 && p[0].matches("\\d{4}") && p[1].matches("\\d{1,2}") && p[2].matches("\\d{1,2}")
				? String.format("%s-%02d-%02d", p[0], Integer.parseInt(p[1]), Integer.parseInt(p[2])) : null;
	}

	/** An order row as UtilJSONHelper.getGoodOrder reads it; dTotalPrice = goods + freight. */
	private static Map<String, Object> row(Req r, Map<String, Object> o) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("ID", Db.s(o, "ID"));
		m.put("sOrderNo", Db.s(o, "sOrderNo"));
		m.put("iState", Db.i(o, "iState"));
		m.put("iClientID", Db.s(o, "iClientID"));
		m.put("dBookTime", Db.s(o, "dBookTime"));
		m.put("dTotalPrice", String.format("%.2f", Db.money(Db.d(o, "dTotalPrice") + Db.d(o, "dLogisticsPrice"))));
		for (String f : new String[] {"sLogisticsName", "sLogisticsCode", "sLogisticsOrderNo"}) {
			m.put(f, str(o, f));
		}
		m.put("dLogisticsPrice", Db.d(o, "dLogisticsPrice"));
		for (String f : new String[] {"sReceiver", "sReceiverPhone", "sPromotionIDs", "PackagePromotions", "Logistics", "sLogisticsIDs"}) {
			m.put(f, str(o, f));
		}
		m.put("iGroupPurchase", Db.i(o, "iGroupPurchase"));
		m.put("iFirstStepState", Db.i(o, "iFirstStepState"));
		m.put("dFirstStepPrice", Db.d(o, "dFirstStepPrice"));
		m.put("bIsGroupOver", Db.b(o, "bIsGroupOver"));
		m.put("bIsGroupSuccess", Db.b(o, "bIsGroupSuccess"));
		m.put("iDeliveryType", Db.s(o, "iDeliveryType"));
		m.put("iDistributorID", Db.i(o, "iDistributorID"));
		List<Map<String, Object>> goods = new ArrayList<>();
		for (Map<String, Object> l : lines(r.db, o)) {
			goods.add(CommerceCommands.goodsLine(r, o, l));
		}
		m.put("Goods", goods);
		return m;
	}

	// ---------------------------------------------------------------- state changes

	@SuppressWarnings("unchecked")
	private static Map<String, Object> item(Req r) {
		Object v = r.in.get("Item");
		if (v instanceof String) {
			v = Lenient.value((String) v);
		}
		return v instanceof Map ? (Map<String, Object>) v : new LinkedHashMap<>();
	}

	/** By Item.iOrderID, else by Item.sOrderNo (taken as a number or as an order ID). */
	private static Map<String, Object> find(Db db, Map<String, Object> item) {
		Map<String, Object> o = CommerceCommands.order(db, Db.s(item, "iOrderID"));
		if (o == null && item.get("sOrderNo") != null) {
			o = db.find("orders", "sOrderNo", Db.s(item, "sOrderNo"));
			o = o != null && !Db.b(o, "bIsDeleted") ? o : CommerceCommands.order(db, Db.s(item, "sOrderNo"));
		}
		return o;
	}

	/** Cancel: balance, K币 and coupon back to the buyer, stock back to the SKUs. */
	private static void cancel(Db db, Map<String, Object> o, Map<String, Object> buyer) {
		if (buyer != null && Db.d(o, "dBalancePrice") > 0) {
			CommerceCommands.balance(buyer, Db.d(o, "dBalancePrice"));
		}
		if (buyer != null && Db.i(o, "iKCoinSpent") > 0) {
			CommerceCommands.kcoin(db, buyer, Db.i(o, "iKCoinSpent"), 6, "订单退还", "取消订单" + Db.s(o, "sOrderNo") + "退还K币");
		}
		Map<String, Object> coupon = db.find("coupons", "ID", o.get("iCouponID"));
		if (coupon != null) {
			coupon.put("bIsUsed", false);
			coupon.put("iOrderID", 0);
		}
		for (Map<String, Object> l : lines(db, o)) {
			Map<String, Object> sku = db.find("goodsStandards", "ID", l.get("iGoodStandID"));
			if (sku != null) {
				sku.put("iAmount", Db.i(sku, "iAmount") + Db.i(l, "iAmount"));
			}
		}
	}

	/** Confirmed receipt of a shoes order: the K币 it earns (Σ iAmount × iKCoinAmount of its lines) go to the buyer, once. */
	private static void credit(Db db, Map<String, Object> o, Map<String, Object> buyer) {
		List<Map<String, Object>> ls = lines(db, o);
		Map<String, Object> g = ls.isEmpty() ? null : db.find("goods", "ID", ls.get(0).get("iGoodsID"));
		int kb = ls.stream().mapToInt(l -> Db.i(l, "iAmount") * Db.i(l, "iKCoinAmount")).sum();
		if (buyer != null && g != null && Db.i(g, "iType") == 0 && kb > 0 && !Db.b(o, "bKCoinCredited")) {
			CommerceCommands.kcoin(db, buyer, kb, 5, "订单获得", "订单" + Db.s(o, "sOrderNo") + "确认收货赠送K币");
			o.put("bKCoinCredited", true);
		}
	}

	// ---------------------------------------------------------------- comments

	private static void comments() {
		// sInput {"iPageSize":"100","iPageIndex":"1","iClientID":1,"iOrderID":1006,"sOrderNo":".."}: rows = Good, the order's uncommented lines.
		ShopServer.command("Comment_GetNoCommentGoods", r -> {
			Map<String, Object> o = CommerceCommands.order(r.db, r.s("iOrderID"));
			List<Map<String, Object>> rows = new ArrayList<>();
			if (o == null || !Db.s(o, "iClientID").equals(trim(r.s("iClientID"))) || Db.i(o, "iState") != 4) {
				return Req.rows(rows);
			}
			for (Map<String, Object> l : lines(r.db, o)) {
				if (Db.i(l, "iComment") != 0) {
					continue;
				}
				Map<String, Object> g = r.db.find("goods", "ID", l.get("iGoodsID"));
				Map<String, Object> sku = r.db.find("goodsStandards", "ID", l.get("iGoodStandID"));
				Map<String, Object> x = new LinkedHashMap<>();
				x.put("ID", Db.i(l, "ID"));
				x.put("iOrderID", Db.s(o, "ID"));
				x.put("iGoodsID", Db.s(l, "iGoodsID"));
				x.put("sOrderNo", Db.s(o, "sOrderNo"));
				x.put("iClientID", Db.s(o, "iClientID"));
				x.put("sGoodsNo", str(g, "sGoodsNo"));
				x.put("sGoodsName", str(g, "sGoodsName"));
				x.put("iSinglePrice", String.format("%.2f", Db.d(l, "iSinglePrice")));
				x.put("iAmount", Db.i(l, "iAmount"));
				x.put("iSalesVolume", g == null ? 0 : Db.i(g, "iSalesVolume"));
				x.put("iState", Db.s(l, "iState"));
				x.put("iComments", r.db.findAll("comments", "iGoodsID", l.get("iGoodsID")).size());
				x.put("iTotalScore", r.db.findAll("comments", "iGoodsID", l.get("iGoodsID")).stream().mapToInt(c -> Db.i(c, "iScore")).sum());
				x.put("iClientBuyCount", Db.i(l, "iAmount"));
				x.put("dInsertTime", str(g, "dInsertTime"));
				x.put("sPicPath", CommerceCommands.pic(r, g));
				x.put("sColorName", str(sku, "sColorName"));
				x.put("sSizeName", str(sku, "sSizeName"));
				x.put("Standards", CommerceCommands.standards(sku));
				x.put("iGoodRemment", 0);
				x.put("iComment", 0);
				x.put("iGroupPurchase", Db.i(o, "iGroupPurchase"));
				x.put("bIsGroupOver", Db.b(o, "bIsGroupOver"));
				x.put("iFirstStepState", Db.i(o, "iFirstStepState"));
				x.put("bIsSendKCoin", g != null && Db.b(g, "bIsSendKCoin"));
				x.put("iKCoinAmount", Db.i(l, "iKCoinAmount"));
				x.put("dPrice", Db.d(l, "iSinglePrice"));
				x.put("dOriginalPrice", sku == null ? 0.0 : Db.d(sku, "dOriginalPrice"));
				x.put("dBookTime", Db.s(o, "dBookTime"));
				rows.add(x);
			}
			return Req.rows(rows);
		});
		// sInput {"iOrderID","sOrderNo","sGoodsName","iGoodsID","sGoodsNo","iScore","sCommentLabel","iClientID","sDescription"}:
		// comments the order's first uncommented line of that goods; all lines commented → order iState 5.
		ShopServer.command("Comment_Add", r -> {
			Map<String, Object> o = CommerceCommands.order(r.db, r.s("iOrderID"));
			if (CommerceCommands.blank(r.s("sDescription"))) {
				return Req.fail("请输入评论内容");
			}
			if (o == null || !Db.s(o, "iClientID").equals(trim(r.s("iClientID"))) || Db.i(o, "iState") != 4) {
				return Req.fail("该订单不能评论");
			}
			Map<String, Object> line = lines(r.db, o).stream().filter(l -> Db.s(l, "iGoodsID").equals(trim(r.s("iGoodsID"))) && Db.i(l, "iComment") == 0)
					.findFirst().orElse(null);
			if (line == null) {
				return Req.fail("该商品已评论");
			}
			Map<String, Object> c = new LinkedHashMap<>();
			c.put("iOrderID", o.get("ID"));
			c.put("iLineID", line.get("ID"));
			c.put("iGoodsID", line.get("iGoodsID"));
			c.put("iClientID", o.get("iClientID"));
			c.put("iScore", r.i("iScore"));
			c.put("sCommentLabel", trim(r.s("sCommentLabel")));
			c.put("sDescription", r.s("sDescription").trim());
			c.put("dInsertTime", Db.now());
			r.db.insert("comments", c);
			line.put("iComment", 1);
			if (lines(r.db, o).stream().allMatch(l -> Db.i(l, "iComment") != 0)) {
				o.put("iState", 5);
				CommerceCommands.log(r.db, o, Db.i(o, "iClientID"), "评论完成");
			}
			return Req.ok("评论成功");
		});
	}

	// ---------------------------------------------------------------- returns

	private static void returns() {
		// sInput {"iClientID","iAmount","dTotalPrice","sReasons","sSupply","sLogisticsName","sLogisticsNo","iOrderID","sOrderNo","iType":"1|2",
		// "ReFundList":[{"iGoodsID","iAmount","sOrderNo","iOrderID","iStandardID"}],"ReFundMaster"}: line 0 → 1, order → 6.
		ShopServer.command("ReturnGoods_Add", r -> {
			Map<String, Object> o = CommerceCommands.order(r.db, r.s("iOrderID"));
			List<Map<String, Object>> list = r.list("ReFundList");
			String sku = list.isEmpty() ? null : Db.s(list.get(0), "iStandardID");
			if (o == null || !Db.s(o, "iClientID").equals(trim(r.s("iClientID")))) {
				return Req.fail("订单不存在");
			}
			int state = Db.i(o, "iState");
			if (state == 0 || state == 3) {
				return Req.fail("该订单不能申请售后");
			}
			Map<String, Object> line = lines(r.db, o).stream().filter(l -> Db.s(l, "iGoodStandID").equals(sku)).findFirst().orElse(null);
			if (line == null) {
				return Req.fail("订单中没有该商品");
			}
			if (Db.i(line, "iState") != 0) {
				return Req.fail("该商品已申请售后");
			}
			int amount = r.i("iAmount") > 0 ? Math.min(r.i("iAmount"), Db.i(line, "iAmount")) : Db.i(line, "iAmount");
			Map<String, Object> ret = new LinkedHashMap<>();
			ret.put("iOrderID", o.get("ID"));
			ret.put("sOrderNo", o.get("sOrderNo"));
			ret.put("iGoodsID", line.get("iGoodsID"));
			ret.put("iGoodStandID", line.get("iGoodStandID"));
			ret.put("iLineID", line.get("ID"));
			ret.put("iClientID", o.get("iClientID"));
			ret.put("iAmount", amount);
			ret.put("dTotalPrice", Db.money(Math.min(Db.d(line, "dTotalPrice"), Db.d(line, "iSinglePrice") * amount)));
			ret.put("iType", r.i("iType") == 2 ? 2 : 1);
			ret.put("sReasons", trim(r.s("sReasons")));
			ret.put("sSupply", trim(r.s("sSupply")));
			ret.put("sRemarks", "");
			ret.put("sLogisticsName", trim(r.s("sLogisticsName")));
			ret.put("sLogisticsNo", trim(r.s("sLogisticsNo")));
			ret.put("iState", 1);
			ret.put("dInsertTime", Db.now());
			r.db.insert("returns", ret);
			line.put("iState", 1);
			if (state != 6) {
				o.put("iStateBeforeReturn", state);
				o.put("iState", 6);
			}
			CommerceCommands.log(r.db, o, Db.i(o, "iClientID"), "申请售后");
			return Req.ok("申请已提交，请等待商家审核");
		});
		// sInput {"iOrderId","iStandardId"}: item = the latest return of that order line.
		ShopServer.command("ReturnGoods_GetReturn", r -> {
			Map<String, Object> last = null;
			for (Map<String, Object> ret : r.db.findAll("returns", "iOrderID", r.s("iOrderId"))) {
				if (Db.s(ret, "iGoodStandID").equals(trim(r.s("iStandardId"))) && (last == null || Db.i(ret, "ID") > Db.i(last, "ID"))) {
					last = ret;
				}
			}
			if (last == null) {
				return Req.fail("没有售后记录");
			}
			Map<String, Object> item = new LinkedHashMap<>(last);
			item.put("ID", Db.i(last, "ID"));
			item.put("iType", Db.i(last, "iType"));
			item.put("iState", Db.i(last, "iState"));
			Map<String, Object> m = Req.ok(null);
			m.put("item", item);
			return m;
		});
		// sInput {"ID":"1","iState":"1|-1|2|4","iClientID" (the shop),"dTotalPrice","sRemarks"}: the shop approves, refuses, or confirms goods back (refund).
		ShopServer.command("ReturnGoods_UpdateState", r -> {
			Map<String, Object> ret = r.db.find("returns", "ID", r.s("ID"));
			Map<String, Object> o = ret == null ? null : r.db.find("orders", "ID", ret.get("iOrderID"));
			Map<String, Object> line = ret == null ? null : r.db.find("orderGoods", "ID", ret.get("iLineID"));
			String to = trim(r.s("iState"));
			if (o == null || line == null) {
				return Req.fail("售后记录不存在");
			}
			if (!trim(r.s("iClientID")).equals(Db.s(o, "iDistributorID"))) {
				return Req.fail("无权处理该售后");
			}
			int now = Db.i(ret, "iState");
			if (to.equals("1") || to.equals("-1")) {
				if (now != 1) {
					return Req.fail("该售后已处理");
				}
				ret.put("sRemarks", trim(r.s("sRemarks")));
				if (to.equals("-1")) {
					ret.put("iState", -1);
					line.put("iState", 0);
				} else if (Db.i(ret, "iType") == 2) {
					refund(r.db, o, ret, line);
				} else {
					ret.put("iState", 2);
					line.put("iState", 2);
				}
			} else if (to.equals("4")) {
				if (now != 3) {
					return Req.fail("买家还没有寄回商品");
				}
				refund(r.db, o, ret, line);
			} else {
				return Req.fail("请选择是否同意");
			}
			if (Db.i(o, "iState") == 6 && lines(r.db, o).stream().noneMatch(l -> Db.i(l, "iState") >= 1 && Db.i(l, "iState") <= 3)) {
				o.put("iState", Db.i(o, "iStateBeforeReturn") > 0 ? Db.i(o, "iStateBeforeReturn") : 4);
			}
			CommerceCommands.log(r.db, o, r.i("iClientID"), "处理售后：" + to);
			return Req.ok("操作成功");
		});
		// sInput {"iReturnId":"2","sLogisticsName","sLogisticsNo"}: the buyer's return waybill; line 2 → 3.
		ShopServer.command("ReturnGoods_SupplyRefund", r -> {
			Map<String, Object> ret = r.db.find("returns", "ID", r.s("iReturnId"));
			Map<String, Object> line = ret == null ? null : r.db.find("orderGoods", "ID", ret.get("iLineID"));
			if (ret == null || line == null) {
				return Req.fail("售后记录不存在");
			}
			if (Db.i(ret, "iState") != 2) {
				return Req.fail("商家还没有同意退货");
			}
			if (CommerceCommands.blank(r.s("sLogisticsName")) || CommerceCommands.blank(r.s("sLogisticsNo"))) {
				return Req.fail("请填写物流名称和物流单号");
			}
			ret.put("sLogisticsName", trim(r.s("sLogisticsName")));
			ret.put("sLogisticsNo", trim(r.s("sLogisticsNo")));
			ret.put("iState", 3);
			line.put("iState", 3);
			return Req.ok("提交成功，等待商家确认收货");
		});
	}

	/** Done: the return's amount back to the buyer's balance; line and return iState 4. */
	private static void refund(Db db, Map<String, Object> o, Map<String, Object> ret, Map<String, Object> line) {
		Map<String, Object> buyer = db.find("users", "ID", o.get("iClientID"));
		if (buyer != null) {
			CommerceCommands.balance(buyer, Db.d(ret, "dTotalPrice"));
		}
		ret.put("iState", 4);
		line.put("iState", 4);
	}
}
