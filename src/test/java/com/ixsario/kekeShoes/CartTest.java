/*
 * Drives the cart, order-form, coupon and payment screens of consumer 1 under Robolectric, against
 * the in-process server whose tables in server.db the tests read and change directly to cause
 * refusals and to check saved rows. Each test gets its screen through cart(), checkout() or
 * unpaidOrder(), clicks views, then uses waitFor to wait for the server's answer before asserting
 * on view text, toasts and database rows. A screen opened for a result is built by hand from its
 * recorded intent, driven, and its result fed back to the caller, so build, drive and return must
 * happen in that order. The row helpers find goods through the pull list's inner ListView,
 * offsetting by its header views and first visible position.
 */
package com.ixsario.kekeShoes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsario.kekeShoes.ui.AddNewRecievAddress;
import com.ixsario.kekeShoes.ui.CarListActivity;
import com.ixsario.kekeShoes.ui.ClassifyActivity;
import com.ixsario.kekeShoes.ui.MainActivity;
import com.ixsario.kekeShoes.ui.OrderDescriptionActivity;
import com.ixsario.kekeShoes.ui.SelectCouponActivity;
import com.ixsario.kekeShoes.ui.SelectPaymentActivity;
import com.ixsario.kekeShoes.ui.SubmitOrdersActivity;
import com.ixsario.kekeShoes.utils.PullToRefreshListView;
import com.ixsario.kekeShoes.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import shopserver.Db;

/**
 * J20-J29: the cart tab of consumer 1 (goods 1 and 2 are shoes, 3 and 4 department-store goods), checkout, the
 * shipping address, coupons, the order, paying from the balance or by WeChat/Alipay, and the result screen.
 */
@Config(qualifiers = "h2000dp")
public class CartTest extends ShopTestCase {

	@Test
	public void cartListsTheGoodsAndTotalsTheSelectedOnes() throws Exception {
		// Goods 1 is at row 0 with two spec lines, so line(cart, 0, 1) is its second line: black,
		// size 37, quantity 2.
		CarListActivity cart = cart();
		assertEquals(4, goodsCount(cart));
		assertEquals("可可女士真皮高跟鞋", text(goods(cart, 0), R.id.tv_item_goods_name));
		assertEquals("颜色:黑色", text(line(cart, 0, 1), R.id.tv_goods_color));
		assertEquals("尺码:37", text(line(cart, 0, 1), R.id.tv_goods_standard));
		assertEquals("￥199.00", text(line(cart, 0, 1), R.id.tv_goods_price));
		assertEquals("2", count(cart, 0, 1));
		// The badge is a static view on MainActivity and is filled by its own request, so it is
		// polled rather than read at once.
		waitFor("the badge", () -> "5".equals(MainActivity.tv_goods_count.getText().toString()));
		// Nothing starts ticked, so the total is zero until a checkbox is clicked.
		assertEquals("0.00", text(cart, R.id.tv_carlist_total_price));
		// Ticking goods 2 alone gives 259 − 30 K币 = 229.00, each K币 taking one yuan off in the
		// cart.
		goods(cart, 1).findViewById(R.id.cb_carlist_item_select).performClick();
		assertEquals("30", text(cart, R.id.tv_carlist_needkb));
		assertEquals("229.00", text(cart, R.id.tv_carlist_total_price));
		cart.findViewById(R.id.cb_carlist_select_all).performClick();
		assertEquals("110", text(cart, R.id.tv_carlist_needkb));
		assertEquals("864.80", text(cart, R.id.tv_carlist_total_price)); // 597 + 259 + 59.8 + 59 − 110 K币
	}

	@Test
	public void emptyCartSaysSoAndItsPictureLeadsToTheShop() throws Exception {
		// With every cart row removed before launch, the cart's first load comes back empty.
		server.db.table("cart").clear();
		MainActivity main = startAppAs(1);
		main.findViewById(R.id.rb_04).performClick();
		CarListActivity cart = (CarListActivity) currentTab(main);
		waitFor("the empty cart", () -> "亲！购物车没有商品".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, cart.findViewById(R.id.ll_show_null).getVisibility());
		// The empty-cart picture switches the main screen's current tab to the classify tab.
		cart.findViewById(R.id.img_show_null).performClick();
		assertTrue(currentTab(main) instanceof ClassifyActivity);
	}

	@Test
	public void plusAndMinusSaveTheLineOnTheServer() throws Exception {
		CarListActivity cart = cart();
		// Goods 1's first line goes from 1 to 2 on the server (SKU 101), and the + also ticks the
		// goods.
		line(cart, 0, 0).findViewById(R.id.btn_count_plus).performClick();
		// the goods became selected: 4 × 199 − 80 K币
		waitFor("the saved +", () -> qty(101) == 2 && text(cart, R.id.tv_carlist_total_price).equals("716.00"));
		assertEquals("2", count(cart, 0, 0));
		// SKU 102, the second line of goods 1, goes from 2 to 1.
		line(cart, 0, 1).findViewById(R.id.btn_count_minus).performClick();
		waitFor("the saved −", () -> qty(102) == 1 && count(cart, 0, 1).equals("1"));
		assertEquals("1", count(cart, 0, 1));
	}

	@Test
	public void aRefusedChangeIsRolledBackOnItsOwnLine() throws Exception {
		CarListActivity cart = cart();
		// A successful + on goods 3 first, so the later rollback can be told apart from the line
		// of the last change.
		line(cart, 1, 0).findViewById(R.id.btn_count_plus).performClick();
		waitFor("the saved +", () -> qty(103) == 2);
		// Marking goods 4 deleted makes the server refuse the next change on its line.
		server.db.find("goods", "ID", 4).put("bIsDeleted", true);
		line(cart, 3, 0).findViewById(R.id.btn_count_minus).performClick();
		waitFor("the refused −", () -> "商品已下架".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", count(cart, 3, 0)); // S3: the − is undone on its own line,
		assertEquals("2", count(cart, 1, 0)); // not on the line of the last +
		// The refused − never reached the server, so SKU 106 keeps its quantity of 1.
		assertEquals(1, qty(106));
		// Stock of SKU 101 drops to 1, so raising its line from 1 to 2 is refused with the maximum
		// of 1 in the message.
		server.db.find("goodsStandards", "ID", 101).put("iAmount", 1);
		line(cart, 0, 0).findViewById(R.id.btn_count_plus).performClick();
		waitFor("the refused +", () -> "库存不足，最多可购买1件".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", count(cart, 0, 0));
		assertEquals(1, qty(101));
	}

	@Test
	public void aRefusedMinusAtZeroLeavesTheLineAtZero() throws Exception {
		CarListActivity cart = cart();
		// This − succeeds and takes goods 4's only line from 1 to 0.
		line(cart, 3, 0).findViewById(R.id.btn_count_minus).performClick();
		waitFor("the saved −", () -> qty(106) == 0);
		// Now the server refuses goods 4, so the second − at zero must not be rolled back to 1.
		server.db.find("goods", "ID", 4).put("bIsDeleted", true);
		line(cart, 3, 0).findViewById(R.id.btn_count_minus).performClick();
		waitFor("the refused −", () -> "商品已下架".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("0", count(cart, 3, 0)); // nothing was taken off, so nothing is put back
	}

	@Test
	public void deleteRemovesGoodsFromTheCart() throws Exception {
		CarListActivity cart = cart();
		// With nothing ticked, the confirm dialog still appears and the refusal comes after it;
		// the expected toast ends in a space that must match exactly.
		cart.findViewById(R.id.tv_carlist_delete).performClick();
		confirm("确定删除选中条目");
		assertEquals("没有选中任何商品 ", ShadowToast.getTextOfLatestToast());
		// The row's own delete icon removes goods 2 alone, without ticking it.
		goods(cart, 1).findViewById(R.id.img_carlist_item_delete).performClick();
		confirm("确定删除选中条目");
		waitFor("the goods removed", () -> goodsCount(cart) == 3);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertTrue(server.db.findAll("cart", "iGoodsID", 2).isEmpty());
		// After the removal, rows 0 and 1 hold goods 1 and 3, leaving goods 4 as the only goods
		// and the only cart row.
		goods(cart, 0).findViewById(R.id.cb_carlist_item_select).performClick();
		goods(cart, 1).findViewById(R.id.cb_carlist_item_select).performClick();
		cart.findViewById(R.id.tv_carlist_delete).performClick();
		confirm("确定删除选中条目");
		waitFor("the selected goods removed", () -> goodsCount(cart) == 1);
		assertEquals("不锈钢保温杯", text(goods(cart, 0), R.id.tv_item_goods_name));
		assertEquals(1, server.db.table("cart").size());
		waitFor("the badge", () -> "1".equals(MainActivity.tv_goods_count.getText().toString()));
	}

	@Test
	public void aRefusedDeleteLeavesNoRowForTheNextOne() throws Exception {
		CarListActivity cart = cart();
		// The server no longer has goods 2's line, so deleting it from the stale list is refused.
		server.db.table("cart").removeIf(c -> Db.i(c, "iGoodsID") == 2); // goods 2 left the cart elsewhere
		goods(cart, 1).findViewById(R.id.img_carlist_item_delete).performClick();
		confirm("确定删除选中条目");
		// The wait ends when the refusal has closed the progress dialog.
		waitFor("the refusal", () -> !ShadowDialog.getLatestDialog().isShowing());
		// Deleting goods 1 next must send only goods 1's line; goods 2 stays shown because its
		// refused delete did not remove it.
		goods(cart, 0).findViewById(R.id.img_carlist_item_delete).performClick();
		confirm("确定删除选中条目");
		waitFor("the goods removed", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(3, goodsCount(cart)); // only goods 1 left the list
		assertEquals("不锈钢保温杯", text(goods(cart, 2), R.id.tv_item_goods_name));
	}

	@Test
	public void checkoutTakesOneKindOfGoodsToTheOrderForm() throws Exception {
		CarListActivity cart = cart();
		// Nothing is ticked, so checkout is refused on the client before any request.
		cart.findViewById(R.id.btn_carlist_checkout).performClick();
		assertEquals("没有选中任何商品或商品数量为0", ShadowToast.getTextOfLatestToast());
		// Select-all ticks shoes (goods 1, 2) and department goods (3, 4) together, which one
		// order cannot take.
		cart.findViewById(R.id.cb_carlist_select_all).performClick();
		cart.findViewById(R.id.btn_carlist_checkout).performClick();
		assertEquals("亲！鞋品与百货商品不能同时提交订单", ShadowToast.getTextOfLatestToast());
		// A second select-all click unticks everything, so only rows 2 and 3 end up ticked.
		cart.findViewById(R.id.cb_carlist_select_all).performClick();
		goods(cart, 2).findViewById(R.id.cb_carlist_item_select).performClick();
		goods(cart, 3).findViewById(R.id.cb_carlist_item_select).performClick();
		Map<String, Object> sku = server.db.find("goodsStandards", "ID", 105);
		// The map is the server row itself, so zero stock here makes the stock check on checkout
		// fail.
		sku.put("iAmount", 0);
		cart.findViewById(R.id.btn_carlist_checkout).performClick();
		waitFor("the refusal", () -> "库存不足，最多可购买0件".equals(ShadowToast.getTextOfLatestToast()));
		sku.put("iAmount", 100);
		cart.findViewById(R.id.btn_carlist_checkout).performClick(); // sends only the lines ticked now
		SubmitOrdersActivity submit = follow(SubmitOrdersActivity.class);
		// The ticked goods IDs reach the order form as one comma-joined string.
		assertEquals("3,4", submit.getIntent().getStringExtra("sGoodsID"));
		waitFor("the goods", () -> list(submit, R.id.lv_department_goods_list).getCount() == 2);
		assertEquals("使用K币：", text(submit, R.id.tv_diyong_kb));
		// Department goods use K币 rather than earn them: 20 K币 take 10.00 off on the order form.
		assertEquals("20个,已抵消金额:10.00元", text(submit, R.id.tv_kb_count));
	}

	@Test
	public void aCheckoutCutOffByTheNetworkIsNotSentAgain() throws Exception {
		CarListActivity cart = cart();
		// Ticks goods 2 only, so the expected goods ID after the retry is "2".
		goods(cart, 1).findViewById(R.id.cb_carlist_item_select).performClick();
		// Inside offline the checkout request fails and only the network-error toast appears.
		offline(() -> {
			cart.findViewById(R.id.btn_carlist_checkout).performClick();
			waitFor("the network error", () -> "网络错误，请检查网络连接".equals(ShadowToast.getTextOfLatestToast()));
		});
		cart.findViewById(R.id.btn_carlist_checkout).performClick(); // sends goods 2's line once
		assertEquals("2", follow(SubmitOrdersActivity.class).getIntent().getStringExtra("sGoodsID"));
	}

	@Test
	public void chooseAnotherAddressOrAddANewOne() throws Exception {
		SubmitOrdersActivity submit = checkout(1);
		// The default address is in 广东, and goods 2 ships there for 12.00.
		assertEquals("广东省深圳市南山区科技园南路8号", text(submit, R.id.tv_department_reciever_address));
		assertEquals("12.00", text(submit, R.id.tv_deliver_price));
		// The arrow opens the list of the consumer's addresses.
		submit.findViewById(R.id.img_pack_down).performClick();
		ListView addresses = list(submit, R.id.lv_department_reciever_address);
		// Rows only exist after the list has been laid out, so getChildAt would return null
		// without this.
		layout();
		addresses.performItemClick(addresses.getChildAt(1), 1, 1);
		assertEquals("四川省成都市武侯区人民南路四段1号", text(submit, R.id.tv_department_reciever_address));
		waitFor("the freight within 四川", () -> text(submit, R.id.tv_deliver_price).equals("10.00"));
		// 259 for goods 2 plus the new freight of 10 gives 269.
		assertEquals("￥269.00", text(submit, R.id.tv_department_store_total_price));

		submit.findViewById(R.id.tv_add_reciever_address).performClick();
		IntentForResult started = shadowOf(submit).getNextStartedActivityForResult();
		// Request code 2 is the one the order form uses to add an address.
		assertEquals(2, started.requestCode);
		// The add-address form is built from the recorded intent, since Robolectric does not start
		// it.
		AddNewRecievAddress add = Robolectric.buildActivity(AddNewRecievAddress.class, started.intent).setup().get();
		// Each confirm click checks the first empty or bad field in turn: receiver, then phone
		// format, then province, then detail.
		assertEquals("亲，收货人不能为空", confirmAddress(add));
		type(add, R.id.edit_input_reciever, "王小二");
		type(add, R.id.edit_input_phone, "12345");
		assertEquals("亲，请输入有效的电话号码", confirmAddress(add));
		type(add, R.id.edit_input_phone, "13900000000");
		assertEquals("亲，请选择省份", confirmAddress(add));
		pick(add, R.id.tv_select_address_province, "北京市");
		pick(add, R.id.tv_select_address_city, "北京市");
		pick(add, R.id.tv_select_address_area, "朝阳区");
		assertEquals("亲，请输入详细地址", confirmAddress(add));
		type(add, R.id.edit_input_detail_address, "建国路1号");
		add.findViewById(R.id.btn_add_address_ok).performClick();
		waitFor("the new address", add::isFinishing);
		Map<String, Object> saved = server.db.find("addresses", "sAddress", "建国路1号");
		assertEquals("朝阳区", saved.get("sRegion"));
		// The new address is saved for client 1, the logged-in consumer.
		assertEquals("1", Db.s(saved, "iClientID"));
		// Delivering the form's result to the order form makes it reload its addresses: 3 before
		// plus the new one gives 4.
		shadowOf(submit).receiveResult(started.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		waitFor("the reloaded list", () -> addresses.getCount() == 4);
	}

	@Test
	public void submitAnOrderForPickUpAtADealer() throws Exception {
		// Ticks goods 1 only: 3 pairs at 199.
		SubmitOrdersActivity submit = checkout(0);
		assertEquals(1, list(submit, R.id.lv_department_goods_list).getCount());
		assertEquals("获得K币：", text(submit, R.id.tv_diyong_kb));
		assertEquals("60个", text(submit, R.id.tv_kb_count));
		assertEquals("顺丰速运", text(submit, R.id.tv_submitorder_deliver_result));
		// 597 for the shoes plus 24 freight gives the 621 total.
		assertEquals("24.00", text(submit, R.id.tv_deliver_price)); // 3 pairs out of 四川: 12 + 2 × 6
		assertEquals("￥621.00", text(submit, R.id.tv_department_store_total_price));
		assertEquals("2张可用", text(submit, R.id.tv_coupon_count));
		assertEquals("(广东省深圳市南山区南海大道1001号可可鞋业南山自提点)", text(submit, R.id.tv_deliver_by_myself_address));
		submit.findViewById(R.id.img_use_balance_payment).performClick(); // no balance
		// Choosing pick-up drops the 24 freight, leaving 597 for the goods.
		submit.findViewById(R.id.tv_delivr_by_myself).performClick();
		assertEquals("￥597.00", text(submit, R.id.tv_department_store_total_price));
		type(submit, R.id.edit_remarks, "周末来取");
		submit.findViewById(R.id.btn_department_submit_order).performClick();
		SelectPaymentActivity pay = follow(SelectPaymentActivity.class);
		Map<String, Object> order = lastOrder();
		// The payment screen receives the new order's ID in a bundle extra named "bundle".
		assertEquals(Db.s(order, "ID"), pay.getIntent().getBundleExtra("bundle").getString("orderID"));
		assertEquals("2", Db.s(order, "iDeliveryType"));
		assertEquals("周末来取", order.get("sDescribe"));
		assertEquals(597, Db.d(order, "dPaid"), 0.001);
		// State 0 is an order not yet paid.
		assertEquals(0, Db.i(order, "iState"));
		assertTrue(server.db.findAll("cart", "iGoodsID", 1).isEmpty()); // the ordered lines left the cart
		assertTrue(submit.isFinishing());
		waitFor("the order number", () -> text(pay, R.id.tv_submit_order_number).equals("订单编号:" + order.get("sOrderNo")));
	}

	@Test
	public void couponBelowItsMinimumIsRefusedAndAFittingOneLowersTheTotal() throws Exception {
		// Ticks goods 2: 259 + 12 freight = 271.
		SubmitOrdersActivity submit = checkout(1);
		assertEquals("￥271.00", text(submit, R.id.tv_department_store_total_price));
		SelectCouponActivity coupons = openCoupons(submit);
		ListView rows = list(coupons, R.id.nslv_select_coupon);
		assertEquals(2, rows.getCount());
		// Row 1 needs 1000 spent, more than 271, so choosing it is refused and the total stays.
		assertEquals("满￥1000.0减￥100.0", text(rows.getChildAt(1), R.id.tv_item_coupon_name));
		chooseCoupon(submit, coupons, 1);
		assertEquals("不满足使用该优惠券的条件", ShadowToast.getTextOfLatestToast());
		assertEquals("￥271.00", text(submit, R.id.tv_department_store_total_price));
		// Row 0 takes 10 off at 100 spent: 271 − 10 = 261.
		chooseCoupon(submit, openCoupons(submit), 0);
		assertEquals("满100.0减10.0", text(submit, R.id.tv_shoes_coupon_result));
		assertEquals("￥261.00", text(submit, R.id.tv_department_store_total_price));
		// Turning off the balance sends the order to the payment screen with dPaid 261 and coupon
		// 1.
		submit.findViewById(R.id.img_use_balance_payment).performClick();
		submit.findViewById(R.id.btn_department_submit_order).performClick();
		follow(SelectPaymentActivity.class);
		assertEquals(261, Db.d(lastOrder(), "dPaid"), 0.001);
		assertEquals(1, Db.i(lastOrder(), "iCouponID"));
	}

	@Test
	public void balanceCoveringTheOrderPaysItAtOnce() throws Exception {
		SubmitOrdersActivity submit = checkout(1);
		// The balance field offers the whole 271, so the balance covers the order.
		assertEquals("271.00", text(submit, R.id.edit_balance_count));
		submit.findViewById(R.id.btn_department_submit_order).performClick();
		assertEquals("请输入支付密码！", ShadowToast.getTextOfLatestToast());
		type(submit, R.id.edit_balance_pay_password, "111111");
		submit.findViewById(R.id.btn_department_submit_order).performClick();
		assertEquals("支付密码错误!", ShadowToast.getTextOfLatestToast());
		type(submit, R.id.edit_balance_pay_password, "654321");
		submit.findViewById(R.id.btn_department_submit_order).performClick();
		// A fully balance-paid order skips the payment screen and goes straight to the result
		// screen.
		WXPayEntryActivity result = follow(WXPayEntryActivity.class);
		assertTrue(screenText(result).contains("订单提交成功！"));
		waitFor("the lottery chances", () -> text(result, R.id.tv_pay_result_cjcs).equals("获取1次抽奖机会"));
		assertEquals(1, Db.i(lastOrder(), "iState"));
		// Consumer 1's available balance starts at 500: 500 − 271 = 229.
		assertEquals(229, Db.d(server.db.find("users", "ID", 1), "dAvailablePrice"), 0.001);
	}

	@Test
	public void balancePaymentNeedsAPayPassword() throws Exception {
		// An empty stored pay password counts as none set.
		server.db.find("users", "ID", 1).put("sPayPassWord", "");
		int orders = server.db.table("orders").size();
		SubmitOrdersActivity submit = checkout(1);
		type(submit, R.id.edit_balance_pay_password, "654321");
		submit.findViewById(R.id.btn_department_submit_order).performClick();
		assertEquals("您还没有设置支付密码！", ShadowToast.getTextOfLatestToast());
		// The refusal comes before the order is created, so the orders table keeps its size.
		assertEquals(orders, server.db.table("orders").size());
	}

	@Test
	public void wechatAndAlipayAnswerCancelledAndTheOrderStaysUnpaid() throws Exception {
		SelectPaymentActivity pay = unpaidOrder();
		// 259 + 12 freight, shown without decimals.
		assertEquals("支付金额:￥271", text(pay, R.id.tv_submit_order_price));
		pay.findViewById(R.id.btn_submit_order_pay).performClick();
		assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
		pay.findViewById(R.id.unionpay_payment).performClick();
		assertEquals("暂不支持银联支付", ShadowToast.getTextOfLatestToast());
		pay.findViewById(R.id.alipay_payment).performClick();
		pay.findViewById(R.id.btn_submit_order_pay).performClick();
		waitFor("Alipay's answer", () -> "取消支付".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(pay.isFinishing());
		// Clears recorded toasts so the next assertion sees only the WeChat answer.
		ShadowToast.reset();
		pay.findViewById(R.id.wechat_payment).performClick();
		pay.findViewById(R.id.btn_submit_order_pay).performClick();
		WXPayEntryActivity result = follow(WXPayEntryActivity.class);
		assertEquals("取消支付", ShadowToast.getTextOfLatestToast());
		assertTrue(screenText(result).contains("对不起，网络不太稳定，订单提交失败！"));
		// A cancelled payment leaves the order at state 0.
		assertEquals(0, Db.i(lastOrder(), "iState"));
		result.findViewById(R.id.btn_pay_result_commint).performClick();
		Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// The result screen's button goes back to MainActivity with 4 in the "carlist" extra.
		assertEquals(4, main.getIntExtra("carlist", 0));
	}

	@Test
	public void resultOfAPaidOrderLinksToTheOrder() throws Exception {
		SelectPaymentActivity pay = unpaidOrder();
		pay.findViewById(R.id.wechat_payment).performClick();
		// The answerer is a static field shared by every test, so the cancelling one is restored
		// in the finally block.
		WXAPIFactory.Answerer cancels = WXAPIFactory.answerer;
		WXAPIFactory.answerer = req -> BaseResp.ErrCode.ERR_OK; // a paid answer, only ever from the tests
		try {
			pay.findViewById(R.id.btn_submit_order_pay).performClick();
		} finally {
			WXAPIFactory.answerer = cancels;
		}
		WXPayEntryActivity result = follow(WXPayEntryActivity.class);
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		String shown = screenText(result);
		assertTrue(shown, shown.contains("订单提交成功！\n") && shown.contains("付款金额:￥271元"));
		assertTrue(shown.contains(Db.s(lastOrder(), "sOrderNo")));
		result.findViewById(R.id.tv_pay_result_success_look).performClick();
		Intent order = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(OrderDescriptionActivity.class.getName(), order.getComponent().getClassName());
		assertEquals(Db.s(lastOrder(), "ID"), order.getStringExtra("orderID"));
		// The order screen is opened with state "1", the paid state set by the successful answer.
		assertEquals("1", order.getStringExtra("iState"));
		assertTrue(result.isFinishing());
	}

	// ------------------------------------------------------------------ helpers

	/** From the app's start: consumer 1, the cart tab, its goods loaded. */
	private static CarListActivity cart() throws Exception {
		// Tab rb_04 is the cart; the main screen's current tab is then cast to the cart screen.
		MainActivity main = startAppAs(1);
		main.findViewById(R.id.rb_04).performClick();
		CarListActivity cart = (CarListActivity) currentTab(main);
		// The goods arrive from the server after launch, so the helper waits for at least one row.
		waitFor("the cart", () -> goodsCount(cart) > 0);
		return cart;
	}

	/** The cart with the goods at these rows ticked, checked out, the order form loaded. */
	private static SubmitOrdersActivity checkout(int... rows) throws Exception {
		CarListActivity cart = cart();
		// Each listed row's checkbox is clicked once; listing a row twice would untick it.
		for (int row : rows) {
			goods(cart, row).findViewById(R.id.cb_carlist_item_select).performClick();
		}
		cart.findViewById(R.id.btn_carlist_checkout).performClick();
		SubmitOrdersActivity submit = follow(SubmitOrdersActivity.class);
		// The order form loads its coupons, the balance and the pick-up address separately; all
		// three must be shown before a test acts.
		waitFor("the order form", () -> text(submit, R.id.tv_coupon_count).length() > 0
				&& submit.findViewById(R.id.edit_balance_count).getVisibility() == View.VISIBLE
				&& text(submit, R.id.tv_deliver_by_myself_address).startsWith("(广东省"));
		return submit;
	}

	/** Goods 2 (259 + 12 freight) ordered without the balance: the payment screen with its order loaded. */
	private static SelectPaymentActivity unpaidOrder() throws Exception {
		SubmitOrdersActivity submit = checkout(1);
		// Turning off the balance makes the submit go to the payment screen instead of paying at
		// once.
		submit.findViewById(R.id.img_use_balance_payment).performClick();
		submit.findViewById(R.id.btn_department_submit_order).performClick();
		SelectPaymentActivity pay = follow(SelectPaymentActivity.class);
		// The order number is loaded after the screen opens, so the wait is on its text.
		waitFor("the order", () -> text(pay, R.id.tv_submit_order_number).startsWith("订单编号:KN"));
		return pay;
	}

	private static SelectCouponActivity openCoupons(SubmitOrdersActivity submit) {
		submit.findViewById(R.id.rl_shoes_coupon).performClick();
		IntentForResult started = shadowOf(submit).getNextStartedActivityForResult();
		// Request code 1 is the coupon request; chooseCoupon returns the result under the same
		// code.
		assertEquals(1, started.requestCode);
		SelectCouponActivity coupons = Robolectric.buildActivity(SelectCouponActivity.class, started.intent).setup().get();
		// Laid out so the coupon rows exist as children for getChildAt.
		layout();
		return coupons;
	}

	private static void chooseCoupon(SubmitOrdersActivity submit, SelectCouponActivity coupons, int row) {
		ListView rows = list(coupons, R.id.nslv_select_coupon);
		rows.performItemClick(rows.getChildAt(row), row, row);
		// Picking a coupon finishes the coupon screen with its result set.
		assertTrue(coupons.isFinishing());
		shadowOf(submit).callOnActivityResult(1, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
	}

	private static Map<String, Object> lastOrder() {
		List<Map<String, Object>> orders = server.db.table("orders");
		// The newest order is the last row of the orders table; an empty table throws.
		return orders.get(orders.size() - 1);
	}

	/** The quantity of consumer 1's cart line of that SKU on the server. */
	private static int qty(int sku) {
		// find gives the first cart row for that SKU, and its purchase volume is the line's
		// quantity.
		return Db.i(server.db.find("cart", "iStandardDataID", sku), "iPurchaseVolume");
	}

	private static ListView carList(CarListActivity cart) {
		return ((PullToRefreshListView) cart.findViewById(R.id.pull_lv_carlist)).getRefreshableView();
	}

	private static int goodsCount(CarListActivity cart) {
		ListView l = carList(cart);
		// A list not yet given an adapter counts as no goods; the pull list's header and footer
		// are not goods.
		return l.getAdapter() == null ? 0 : l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	/** The shown row of the goods at that position. */
	private static View goods(CarListActivity cart, int row) {
		layout();
		ListView l = carList(cart);
		// Children exist only for shown rows, so the position is shifted by the header count and
		// the first visible position; the tall screen set by the class's Config keeps all four
		// rows shown.
		return l.getChildAt(l.getHeaderViewsCount() + row - l.getFirstVisiblePosition());
	}

	/** A spec line (colour, size, price, − count +) of a goods row. */
	private static View line(CarListActivity cart, int row, int spec) {
		// Each goods row holds its own inner list with one child per spec line.
		return ((ListView) goods(cart, row).findViewById(R.id.nslv_carlist)).getChildAt(spec);
	}

	private static String count(CarListActivity cart, int row, int spec) {
		return text(line(cart, row, spec), R.id.btn_fact_count);
	}

	private static void confirm(String message) {
		// The latest dialog must show this message before its confirm button is clicked.
		assertEquals(message, text(ShadowDialog.getLatestDialog().findViewById(R.id.message)));
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
	}

	private static String confirmAddress(AddNewRecievAddress add) {
		add.findViewById(R.id.btn_add_address_ok).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	/** Taps the chooser and picks the item with that text. */
	private static void pick(Activity a, int chooser, String item) {
		a.findViewById(chooser).performClick();
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		CharSequence[] items = dialog.getItems();
		for (int i = 0; i < items.length; i++) {
			if (items[i].toString().equals(item)) {
				dialog.clickOnItem(i);
				return;
			}
		}
		// Reached only when no item of the dialog has that text.
		throw new AssertionError(item + " is not offered");
	}

	/** Lets the windows lay out their rows. */
	private static void layout() {
		// Runs the main looper's tasks for 100 ms of simulated time, including the posted layout
		// passes.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
	}

	private static ListView list(Activity a, int id) {
		return (ListView) a.findViewById(id);
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private static String text(Activity a, int id) {
		return text(a.findViewById(id));
	}

	private static String text(View parent, int id) {
		return text(parent.findViewById(id));
	}

	private static String text(View v) {
		// Every view read this way must be a TextView, or the cast fails.
		return ((TextView) v).getText().toString();
	}
}
