/*
 * Drives the app under Robolectric as consumer 1 through the order screens reached from the me
 * tab, and checks each step both on screen and in the server's database rows. Every test enters
 * through myOrders, which starts the app, opens the me tab and follows one order entry into the
 * order list. From there, clicks, the app's confirmation dialogs and intercepted WebView links
 * carry it to the detail, payment, comment and after-sales screens. Replies are awaited by
 * polling: settle waits for dialogs to close, and other waits look for a toast, a finishing
 * activity or a changed database row. A few tests insert extra orders and goods lines into
 * server.db before the app starts, so the list loads them like any other.
 */
package com.ixsario.kekeShoes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ixsario.kekeShoes.command.MyApplication;
import com.ixsario.kekeShoes.ui.ConfirmReceiptActivity;
import com.ixsario.kekeShoes.ui.GroupOrderDetailActivity;
import com.ixsario.kekeShoes.ui.InServiceActivity;
import com.ixsario.kekeShoes.ui.MainActivity;
import com.ixsario.kekeShoes.ui.OrderDescriptionActivity;
import com.ixsario.kekeShoes.ui.PingLunListActivity;
import com.ixsario.kekeShoes.ui.ReturnGoodsActivity;
import com.ixsario.kekeShoes.ui.SelectPaymentActivity;
import com.ixsario.kekeShoes.ui.UserOrderListActivity;
import com.ixsario.kekeShoes.ui.WanSanActivity;
import com.ixsario.kekeShoes.utils.PullToRefreshScrollView;
import com.ixsario.kekeShoes.widget.WheelView;
import com.ixsario.kekeShoes.wxapi.WXPayEntryActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shopserver.Db;

/**
 * J30-J39, consumer 1's orders from the me tab: list by tab, date and page; pay, cancel, delete, confirm receipt,
 * details (native and web), comment, group-buy second stage, return or refund, returned goods' waybill.
 */
public class OrdersTest extends ShopTestCase {

	/**
	 * The payment and lottery flags are static fields of the application class, so a value set
	 * while one test pays could otherwise still be there when the next test starts.
	 */
	@After
	public void clearPayFlags() {
		MyApplication.isPaySuccess = false;
		MyApplication.isSendChouJiang = false;
	}

	@Test
	public void listMyOrdersByTabDateAndPage() throws Exception {
		// The lookorder entry opens the list on the all tab; the first load shows five orders,
		// newest first.
		UserOrderListActivity list = myOrders(R.id.tv_fragment_user_center_lookorder);
		assertTrue(((RadioButton) list.findViewById(R.id.rg_user_order_all)).isChecked());
		assertEquals(List.of("KN201506101016", "KN201506101001", "KN201506091003", "KN201506091002", "KN201506081013"), orderNos(list));
		assertEquals("待支付", text(row(list, "KN201506101001"), R.id.tv_item_user_istate));
		assertEquals("￥211.00+20K币(含12.00运费)", text(row(list, "KN201506101001"), R.id.tv_user_totalprice));
		// Three pull-ups take the list from five rows to all sixteen orders, consistent with pages
		// of five: five, ten, fifteen, then the last one.
		pullUp(list);
		pullUp(list);
		pullUp(list);
		assertEquals(16, orderNos(list).size());
		// Clearing the toasts first means the message checked next can only come from the fourth
		// pull, which must leave the count unchanged.
		ShadowToast.reset();
		pullUp(list);
		assertEquals("订单已加载完毕", ShadowToast.getTextOfLatestToast());
		assertEquals(16, orderNos(list).size());

		// The pending-payment tab narrows the list to the two unpaid orders that the all tab
		// showed at the top.
		list.findViewById(R.id.rg_user_order_dfk).performClick();
		settle();
		assertEquals(List.of("KN201506101016", "KN201506101001"), orderNos(list));

		list.findViewById(R.id.rg_user_order_all).performClick();
		settle();
		// Both ends of the range are inclusive: orders booked on the start day and on the end day
		// both appear in the result.
		pickDate(list, R.id.rl_util_search_start_time, 2015, 6, 5);
		pickDate(list, R.id.rl_util_search_end_time, 2015, 6, 9);
		assertEquals("2015-06-05", text(list.getWindow().getDecorView(), R.id.tv_util_search_start_time));
		list.findViewById(R.id.btn_util_search).performClick();
		settle();
		assertEquals(List.of("KN201506091003", "KN201506091002", "KN201506081013", "KN201506051005", "KN201506051004"), orderNos(list));
		// Moving the start past the end leaves no order in range; the app answers with its
		// empty-list toast and clears the rows.
		pickDate(list, R.id.rl_util_search_start_time, 2015, 6, 10);
		list.findViewById(R.id.btn_util_search).performClick();
		settle();
		assertEquals("亲，您还没有订单", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of(), orderNos(list));
	}

	@Test
	public void payAPendingOrderFromTheList() throws Exception {
		UserOrderListActivity list = myOrders(R.id.ll_user_center_dfh);
		// The pay button shows a toast and then opens the payment screen, which gets the order's
		// database ID in its bundle, not the order number.
		row(list, "KN201506101001").findViewById(R.id.btn_item_user_pay).performClick();
		assertEquals("去支付", ShadowToast.getTextOfLatestToast());
		SelectPaymentActivity pay = follow(SelectPaymentActivity.class);
		assertEquals("1001", pay.getIntent().getBundleExtra("bundle").getString("orderID"));
		// The payment screen loads the order number and amount from the server, so they are read
		// only once its loading dialog has closed.
		settle();
		assertEquals("订单编号:KN201506101001", text(pay.getWindow().getDecorView(), R.id.tv_submit_order_number));
		assertTrue(text(pay.getWindow().getDecorView(), R.id.tv_submit_order_price).startsWith("支付金额:￥211"));
	}

	@Test
	public void cancelAnUnpaidOrder() throws Exception {
		UserOrderListActivity list = myOrders(R.id.ll_user_center_dfh);
		assertEquals("取消订单", text(row(list, "KN201506101001"), R.id.btn_item_user_cancel));
		// Cancelling goes through the app's confirmation dialog; once the server answers, the list
		// reloads without the order and the stored state becomes 3.
		row(list, "KN201506101001").findViewById(R.id.btn_item_user_cancel).performClick();
		confirm("亲，您确定要取消订单吗？");
		waitFor("the cancel", () -> "订单已取消".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(List.of("KN201506101016"), orderNos(list));
		assertEquals(3, Db.i(order(1001), "iState"));
	}

	@Test
	public void cancelIsRefusedOnceTheOrderIsPaid() throws Exception {
		UserOrderListActivity list = myOrders(R.id.ll_user_center_dfh);
		order(1016).put("iState", 1); // paid meanwhile, on another device
		row(list, "KN201506101016").findViewById(R.id.btn_item_user_cancel).performClick();
		confirm("亲，您确定要取消订单吗？");
		waitFor("the refusal", () -> "订单取消失败".equals(ShadowToast.getTextOfLatestToast()));
		// After the refusal the list still holds both unpaid rows and the stored state stays 1.
		assertEquals(2, orderNos(list).size());
		assertEquals(1, Db.i(order(1016), "iState"));
	}

	@Test
	public void deleteAReceivedOrder() throws Exception {
		UserOrderListActivity list = myOrders(R.id.ll_user_center_dpl);
		assertEquals(List.of("KN201505281007", "KN201505281006"), orderNos(list));
		// For an order awaiting a comment the same button deletes instead of cancelling; deletion
		// sets bIsDeleted and the row stays in the table.
		row(list, "KN201505281007").findViewById(R.id.btn_item_user_cancel).performClick();
		confirm("亲，您确定要删除吗？");
		waitFor("the delete", () -> "订单已删除".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(List.of("KN201505281006"), orderNos(list));
		assertTrue(Db.b(order(1007), "bIsDeleted"));
		// Reloading the tab from the server must still leave the deleted order out.
		list.findViewById(R.id.rg_user_order_dpl).performClick();
		settle();
		assertEquals(List.of("KN201505281006"), orderNos(list));

		list.findViewById(R.id.rg_user_order_all).performClick(); // a commented order (state 5) is deleted the same way
		settle();
		pickDate(list, R.id.rl_util_search_start_time, 2015, 5, 20);
		pickDate(list, R.id.rl_util_search_end_time, 2015, 5, 20);
		list.findViewById(R.id.btn_util_search).performClick();
		settle();
		assertEquals("删除订单", text(row(list, "KN201505201008"), R.id.btn_item_user_cancel));
		row(list, "KN201505201008").findViewById(R.id.btn_item_user_cancel).performClick();
		confirm("亲，您确定要删除吗？");
		// The wait is on the database flag because the latest toast already reads 订单已删除 from the
		// first delete, so waiting on it would return at once.
		waitFor("the delete", () -> Db.b(order(1008), "bIsDeleted"));
	}

	@Test
	public void commentedOrdersInRowsThatShowedPaidOrdersCanBeDeleted() throws Exception {
		// The copy keeps every column of order 1014 and overrides only the listed ones, making a
		// finished, successful group buy; putAll on the new LinkedHashMap leaves the stored row
		// unchanged.
		Map<String, Object> group = new LinkedHashMap<>(order(1014));
		group.putAll(Map.of("ID", 1018, "sOrderNo", "KN201505181018", "dBookTime", "2015-05-18 09:00:00", "iGroupPurchase", 1,
				"iFirstStepState", 1, "bIsGroupOver", true, "bIsGroupSuccess", true));
		server.db.insert("orders", group);
		Map<String, Object> line = new LinkedHashMap<>(server.db.find("orderGoods", "ID", 15));
		line.putAll(Map.of("ID", 19, "iOrderID", 1018));
		server.db.insert("orderGoods", line);
		UserOrderListActivity list = myOrders(R.id.tv_fragment_user_center_lookorder); // rows 3-5: paid, nothing to cancel
		assertEquals(View.GONE, row(list, "KN201506081013").findViewById(R.id.btn_item_user_cancel).getVisibility());
		// Widening the dates reaches the commented orders, including the inserted group buy; the
		// same list that hid the button for paid orders must show 删除订单 for these.
		pickDate(list, R.id.rl_util_search_start_time, 2015, 5, 18);
		pickDate(list, R.id.rl_util_search_end_time, 2015, 5, 20);
		list.findViewById(R.id.btn_util_search).performClick();
		settle();
		assertEquals(List.of("KN201505201008", "KN201505191009", "KN201505181014", "KN201505181018"), orderNos(list));
		for (String no : new String[] {"KN201505181014", "KN201505181018"}) {
			View delete = row(list, no).findViewById(R.id.btn_item_user_cancel);
			assertEquals(no, View.VISIBLE, delete.getVisibility());
			assertEquals("删除订单", ((TextView) delete).getText().toString());
		}
	}

	@Test
	public void confirmReceiptEarnsTheShoesKCoins() throws Exception {
		UserOrderListActivity list = myOrders(R.id.ll_user_center_dsh);
		assertEquals(List.of("KN201506051005", "KN201506051004"), orderNos(list));
		// On the awaiting-receipt tab the row's second button opens the native detail rather than
		// acting on the order directly.
		row(list, "KN201506051004").findViewById(R.id.btn_item_user_cancel).performClick();
		ConfirmReceiptActivity detail = follow(ConfirmReceiptActivity.class);
		settle();
		assertEquals("待收货", text(detail.getWindow().getDecorView(), R.id.tv_order_statu));
		// Confirming receipt credits the order's K coins: the balance becomes 220 both in the
		// app's cached user and in the server's users row, and the order moves to state 4.
		detail.findViewById(R.id.btn_confirm_receipt).performClick();
		confirm("亲，您确定收到货了吗？");
		waitFor("the receipt", () -> "操作已处理".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(220, MyApplication.user.iKbi);
		assertEquals(220, Db.i(server.db.find("users", "ID", 1), "iKbi"));
		assertEquals(4, Db.i(order(1004), "iState"));
		assertTrue(detail.isFinishing());
		// The list it opens carries no "key" (S13): the pre-checked 全部 tab loads every order
		UserOrderListActivity all = follow(UserOrderListActivity.class);
		settle();
		assertFalse(all.getIntent().hasExtra("key"));
		// Five rows is one first page, and the newest order heads it.
		assertEquals(5, orderNos(all).size());
		assertEquals("KN201506101016", orderNos(all).get(0));
	}

	@Test
	public void orderDetailsNativeAndWeb() throws Exception {
		UserOrderListActivity list = myOrders(R.id.tv_fragment_user_center_lookorder);
		// Tapping the order number of an unpaid order opens the web detail; the expected URL
		// carries state, client ID and source as query parameters.
		row(list, "KN201506101016").findViewById(R.id.tv_item_user_order_number).performClick();
		OrderDescriptionActivity web = follow(OrderDescriptionActivity.class);
		WebView page = web.findViewById(R.id.wv_order_desc);
		String url = server.baseUrl() + "Mobile/Order/Detail/MTAxNg==?iState=-1&iClientID=1&source=android";
		assertEquals(url, shadowOf(page).getLastLoadedUrl());
		// The intercept returns true while the last loaded URL stays the detail, so a link back to
		// the order index is swallowed rather than followed.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, server.baseUrl() + "Mobile/Order/Index"));
		assertEquals(url, shadowOf(page).getLastLoadedUrl());

		// The details button of an order awaiting shipment shows a notice toast and still opens
		// the native detail.
		row(list, "KN201506091002").findViewById(R.id.btn_item_user_xx).performClick();
		assertEquals("亲，卖家还没发货哦！", ShadowToast.getTextOfLatestToast());
		ConfirmReceiptActivity detail = follow(ConfirmReceiptActivity.class);
		settle();
		View d = detail.getWindow().getDecorView();
		assertEquals("待发货", text(d, R.id.tv_order_statu));
		assertEquals("KN201506091002", text(d, R.id.tv_recieve_order_number));
		assertEquals("广东省深圳市南山区科技园南路8号", text(d, R.id.tv_recieve_order_address));
		assertEquals("李小美 13800000001", text(d, R.id.tv_recieve_order_person));
		assertEquals("工作日和节假日均可", text(d, R.id.tv_order_deliver_time));
		assertEquals("快递", text(d, R.id.tv_recieve_order_logistics));
		assertEquals("￥12.0", text(d, R.id.tv_recieve_order_deliver_price));
		assertEquals("￥259.00", text(d, R.id.tv_recieve_order_goods_total_price));
		// Label and count sit in two views, so they are joined before comparing.
		assertEquals("获得K币：30个", text(d, R.id.tv_recieve_get_kb) + text(d, R.id.tv_recieve_get_kb_count));
		assertEquals("可可男士休闲皮鞋", text(line(detail, 0), R.id.tv_item_goods_name));
		// Neither action button is offered while the order has not been shipped.
		assertEquals(View.GONE, detail.findViewById(R.id.btn_confirm_receipt).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.btn_order_function).getVisibility());
	}

	@Test
	public void commentOnReceivedGoods() throws Exception {
		UserOrderListActivity list = myOrders(R.id.ll_user_center_dpl);
		View row = row(list, "KN201505281006");
		// On the awaiting-comment tab the pay button carries the comment label.
		assertEquals("评价", text(row, R.id.btn_item_user_pay));
		row.findViewById(R.id.btn_item_user_pay).performClick();
		PingLunListActivity comment = follow(PingLunListActivity.class);
		settle();
		android.view.ViewGroup ll = comment.findViewById(R.id.ll_comment_list);
		// The comment screen holds one form per goods line of the order, two here.
		assertEquals(2, ll.getChildCount());
		assertEquals("可可男士休闲皮鞋", text(ll.getChildAt(0), R.id.tv_item_pinglun_goodname));
		ll.getChildAt(0).findViewById(R.id.btn_item_pinglun).performClick();
		// An empty comment is refused with a toast and the screen stays open.
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
		// Each pass reads the first form afresh, so the second comment goes into whichever form is
		// first after the first post; the activity finishes once both are posted.
		for (String words : new String[] {"鞋面柔软，很合脚", "跟不高，走路稳"}) {
			View form = ll.getChildAt(0);
			((RatingBar) form.findViewById(R.id.rb_item_pinglun)).setRating(4);
			((EditText) form.findViewById(R.id.et_item_pinlun_detail)).setText(words);
			// Clearing the toasts makes the wait see this post's reply, not the identical one left
			// by the previous pass.
			ShadowToast.reset();
			form.findViewById(R.id.btn_item_pinglun).performClick();
			waitFor("the comment", () -> "评论已发表".equals(ShadowToast.getTextOfLatestToast()));
		}
		assertTrue(comment.isFinishing());
		// Both comments land on order 1006 with the text and score given, and the order moves to
		// state 5.
		List<Map<String, Object>> mine = server.db.findAll("comments", "iOrderID", 1006);
		assertEquals(2, mine.size());
		assertEquals("鞋面柔软，很合脚", Db.s(mine.get(0), "sDescription"));
		assertEquals(4, Db.i(mine.get(0), "iScore"));
		assertEquals(5, Db.i(order(1006), "iState"));
	}

	@Test
	public void toCommentListsAPartlyCommentedOrderAndAGiftLine() throws Exception {
		server.db.find("orderGoods", "ID", 6).put("iComment", 1); // order 1006: first good commented, second not
		server.db.find("orderGoods", "ID", 8).put("iKCoinAmount", -10); // order 1007's towels come with 10 K币
		UserOrderListActivity list = myOrders(R.id.ll_user_center_dpl);
		assertEquals(List.of("KN201505281007", "KN201505281006"), orderNos(list));
		// A partly commented order still offers the 评价 button.
		assertEquals("评价", text(row(list, "KN201505281006"), R.id.btn_item_user_pay));
		// A negative iKCoinAmount shows as a gift: -10 becomes 送10K币, and the line keeps its
		// price.
		View gift = row(list, "KN201505281007").findViewById(R.id.tv_item_dep_kb_num);
		assertEquals(View.VISIBLE, gift.getVisibility());
		assertEquals("送10K币", ((TextView) gift).getText().toString());
		assertEquals("￥29.90", text(row(list, "KN201505281007"), R.id.tv_item_dep_price));
	}

	@Test
	public void completeAGroupBuyInItsSecondStage() throws Exception {
		Map<String, Object> group = new LinkedHashMap<>(order(1001));
		// Map.of takes at most ten key-value pairs, which this call uses up; one more column would
		// need a separate put or Map.ofEntries.
		group.putAll(Map.of("ID", 1017, "sOrderNo", "KN201506111017", "dBookTime", "2015-06-11 10:00:00", "iGroupPurchase", 1,
				"iFirstStepState", 1, "dFirstStepPrice", 50.0, "bIsGroupOver", true, "bIsGroupSuccess", true, "sReceiver", ""));
		server.db.insert("orders", group); // group orders come from the server's group pages
		Map<String, Object> line = new LinkedHashMap<>(server.db.find("orderGoods", "ID", 1));
		line.putAll(Map.of("ID", 18, "iOrderID", 1017));
		server.db.insert("orderGoods", line);
		UserOrderListActivity list = myOrders(R.id.ll_user_center_dfh);
		View row = row(list, "KN201506111017");
		assertEquals("团购成功，等待第二阶段付款", text(row, R.id.tv_item_user_istate));
		// The button label is compared with its surrounding spaces.
		assertEquals(" 第二阶段付款 ", text(row, R.id.btn_item_user_cancel));

		// The order number opens the group detail page, which loads links inside the same WebView:
		// the intercept returns true and the logistics link becomes the last loaded URL.
		row.findViewById(R.id.tv_item_user_order_number).performClick();
		GroupOrderDetailActivity detail = follow(GroupOrderDetailActivity.class);
		WebView page = detail.findViewById(R.id.wv_tribe);
		assertEquals(server.baseUrl() + "Mobile/Order/Detail/MTAxNw==?source=android&iClientID=1", shadowOf(page).getLastLoadedUrl());
		String link = server.baseUrl() + "Mobile/Order/Logistics/MTAxNw==";
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link));
		assertEquals(link, shadowOf(page).getLastLoadedUrl());

		// The second-stage button opens the receiver page; a link to the pay action closes it and
		// opens the payment screen with the order's ID.
		row.findViewById(R.id.btn_item_user_cancel).performClick();
		WanSanActivity wanSan = follow(WanSanActivity.class);
		page = wanSan.findViewById(R.id.wv_tribe);
		assertEquals(server.baseUrl() + "Mobile/Order/GroupReceiver/MTAxNw==?iClientID=1&source=android", shadowOf(page).getLastLoadedUrl());
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, server.baseUrl() + "Mobile/Order/Pay?orderID=MTAxNw==");
		assertTrue(wanSan.isFinishing());
		assertEquals("1017", follow(SelectPaymentActivity.class).getIntent().getBundleExtra("bundle").getString("orderID"));

		// The first page is finishing, so a fresh one is built from the same intent; its save link
		// with ordersuccess=true opens the payment result screen, which shows the order number
		// once loaded.
		WanSanActivity again = Robolectric.buildActivity(WanSanActivity.class, wanSan.getIntent()).setup().get();
		page = again.findViewById(R.id.wv_tribe);
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, server.baseUrl() + "Mobile/Order/GroupReceiverSave?ordersuccess=true");
		WXPayEntryActivity result = follow(WXPayEntryActivity.class);
		assertEquals("1017", result.getIntent().getStringExtra("orderID"));
		settle();
		assertTrue(screenText(result).contains("KN201506111017"));
	}

	@Test
	public void theSecondStagePageOpensItsOtherLinks() throws Exception {
		Map<String, Object> group = new LinkedHashMap<>(order(1001));
		group.putAll(Map.of("ID", 1017, "sOrderNo", "KN201506111017", "dBookTime", "2015-06-11 10:00:00", "iGroupPurchase", 1,
				"iFirstStepState", 1, "dFirstStepPrice", 50.0, "bIsGroupOver", true, "bIsGroupSuccess", true, "sReceiver", ""));
		server.db.insert("orders", group);
		Map<String, Object> line = new LinkedHashMap<>(server.db.find("orderGoods", "ID", 1));
		line.putAll(Map.of("ID", 18, "iOrderID", 1017));
		server.db.insert("orderGoods", line);
		row(myOrders(R.id.ll_user_center_dfh), "KN201506111017").findViewById(R.id.btn_item_user_cancel).performClick();
		WebView page = follow(WanSanActivity.class).findViewById(R.id.wv_tribe);
		// Unlike the pay link, a detail link is loaded into the second-stage page itself.
		String link = server.baseUrl() + "Mobile/Order/Detail/MTAxNw==";
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link);
		assertEquals(link, shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void applyForARefund() throws Exception {
		UserOrderListActivity list = myOrders(R.id.ll_user_center_dpl);
		row(list, "KN201505281007").findViewById(R.id.tv_item_user_order_number).performClick();
		ConfirmReceiptActivity detail = follow(ConfirmReceiptActivity.class);
		settle();
		// An order awaiting comment shows as completed in the native detail, and its goods line
		// offers after-sales service.
		assertEquals("已完成", text(detail.getWindow().getDecorView(), R.id.tv_order_statu));
		View button = line(detail, 0).findViewById(R.id.btn_apply_service);
		assertEquals("申请售后", ((TextView) button).getText().toString());
		button.performClick();
		ReturnGoodsActivity form = follow(ReturnGoodsActivity.class);
		// Chooses refund as the type, then the third entry of the reason dialog, which is stored
		// as 质量太差.
		form.findViewById(R.id.rb_apply_return_money).performClick();
		form.findViewById(R.id.ll_return_result_select).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 2, 2);
		((EditText) form.findViewById(R.id.edit_return_remarks)).setText("毛巾掉毛");
		form.findViewById(R.id.btn_apply_return_goods).performClick();
		waitFor("the application", () -> form.isFinishing());
		assertEquals("申请已提交，请等待商家审核", ShadowToast.getTextOfLatestToast());
		// The form's result is handed to the detail by hand, and the detail relabels the line's
		// button from it.
		shadowOf(detail).receiveResult(form.getIntent(), shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		assertEquals("初审中", ((TextView) button).getText().toString());
		// The stored return has type 2 and state 1; the goods line and the order move to states 1
		// and 6.
		Map<String, Object> ret = server.db.findAll("returns", "iOrderID", 1007).get(0);
		assertEquals(List.of(2, "质量太差", "毛巾掉毛", 1), List.of(Db.i(ret, "iType"), Db.s(ret, "sReasons"), Db.s(ret, "sSupply"), Db.i(ret, "iState")));
		assertEquals(1, Db.i(server.db.find("orderGoods", "ID", 8), "iState"));
		assertEquals(6, Db.i(order(1007), "iState"));
	}

	@Test
	public void sendTheReturnedGoodsBack() throws Exception {
		UserOrderListActivity list = myOrders(R.id.ll_user_center_sh);
		// The after-sales tab lists the three orders with a return in progress.
		assertEquals(List.of("KN201505251011", "KN201505251010", "KN201505241012"), orderNos(list));
		row(list, "KN201505251011").findViewById(R.id.btn_item_user_cancel).performClick();
		ConfirmReceiptActivity detail = follow(ConfirmReceiptActivity.class);
		settle();
		assertEquals("售后", text(detail.getWindow().getDecorView(), R.id.tv_order_statu));
		TextView button = line(detail, 0).findViewById(R.id.btn_apply_service);
		assertEquals("寄回商品", button.getText().toString());
		button.performClick();
		InServiceActivity back = follow(InServiceActivity.class);
		settle();
		assertEquals("商品型号不对", text(back.getWindow().getDecorView(), R.id.tv_service_reson));
		// The waybill number is checked before the logistics name, with one toast per missing
		// field; only with both filled does the form submit and finish.
		back.findViewById(R.id.btn_apply_return_ok).performClick();
		assertEquals("请填写物流单号", ShadowToast.getTextOfLatestToast());
		((EditText) back.findViewById(R.id.edite_input_number)).setText("SF2000000002");
		back.findViewById(R.id.btn_apply_return_ok).performClick();
		assertEquals("请填写物流名臣", ShadowToast.getTextOfLatestToast());
		((EditText) back.findViewById(R.id.edite_input_name)).setText("顺丰速运");
		back.findViewById(R.id.btn_apply_return_ok).performClick();
		waitFor("the waybill", () -> back.isFinishing());
		assertEquals("提交成功，等待商家确认收货", ShadowToast.getTextOfLatestToast());
		// As with the refund, the result is passed back, so the detail's button reads 等待确认 and
		// stops taking clicks.
		shadowOf(detail).receiveResult(back.getIntent(), shadowOf(back).getResultCode(), shadowOf(back).getResultIntent());
		assertEquals("等待确认", button.getText().toString());
		assertFalse(button.isClickable());
		Map<String, Object> ret = server.db.find("returns", "ID", 2);
		assertEquals(List.of(3, "顺丰速运", "SF2000000002"), List.of(Db.i(ret, "iState"), Db.s(ret, "sLogisticsName"), Db.s(ret, "sLogisticsNo")));
		assertEquals(3, Db.i(server.db.find("orderGoods", "ID", 12), "iState"));
	}

	@Test
	public void aLineUnderReviewOnlySaysSo() throws Exception {
		UserOrderListActivity list = myOrders(R.id.ll_user_center_sh);
		row(list, "KN201505251010").findViewById(R.id.btn_item_user_cancel).performClick();
		ConfirmReceiptActivity detail = follow(ConfirmReceiptActivity.class);
		settle();
		TextView button = line(detail, 0).findViewById(R.id.btn_apply_service);
		assertEquals("初审中", button.getText().toString());
		// A line still under first review answers a tap with a toast.
		button.performClick();
		assertEquals("商品正在审核中", ShadowToast.getTextOfLatestToast());
	}

	// ---------------------------------------------------------------- helpers

	/** Consumer 1 from the app's start: the me tab, then one of its order entries. */
	private static UserOrderListActivity myOrders(int entry) throws Exception {
		// The entry view decides which tab the list opens on; ll_user_center_dsh, for one, lands
		// on the awaiting-receipt orders.
		MainActivity main = startAppAs(1);
		main.findViewById(R.id.rb_05).performClick();
		currentTab(main).findViewById(entry).performClick();
		UserOrderListActivity list = follow(UserOrderListActivity.class);
		// The list loads from the server, so callers get it only after its loading dialog has
		// closed.
		settle();
		return list;
	}

	/** Until no loading dialog shows: the requests were answered. */
	private static void settle() {
		// Every dialog shown so far is checked, not only loading ones; if none was ever shown, the
		// condition holds at once.
		waitFor("the replies", () -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
	}

	private static Map<String, Object> order(int id) {
		// Returns the server's orders row with that ID, which the assertions read through Db.i and
		// Db.b.
		return server.db.find("orders", "ID", id);
	}

	private static String text(View root, int id) {
		// Throws ClassCastException if the view is not a TextView, and NullPointerException if
		// root has no view with that id.
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The order numbers the list shows, top down. */
	private static List<String> orderNos(Activity list) {
		// Waits for the list to finish laying out so the child views match the latest data; only
		// rows that have child views are read, and an empty list gives an empty result.
		waitFor("the rows", () -> !((ListView) list.findViewById(R.id.mxv_order_user)).isLayoutRequested());
		ListView rows = list.findViewById(R.id.mxv_order_user);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < rows.getChildCount(); i++) {
			out.add(text(rows.getChildAt(i), R.id.tv_item_user_order_number));
		}
		return out;
	}

	private static View row(Activity list, String orderNo) {
		// The position in orderNos is also the child index, since both walk the same ListView
		// children.
		int i = orderNos(list).indexOf(orderNo);
		if (i < 0) {
			// fail throws, so a missing order never reaches the return; the message adds what is
			// shown, the latest toast and the screen text.
			fail("no row " + orderNo + " in " + orderNos(list) + " " + ShadowToast.getTextOfLatestToast() + "\n" + screenText(list));
		}
		return ((ListView) list.findViewById(R.id.mxv_order_user)).getChildAt(i);
	}

	/** A goods line of the native order detail. */
	private static View line(ConfirmReceiptActivity detail, int i) {
		ListView lines = detail.findViewById(R.id.lv_order_recieve_list);
		// Detail lines arrive after the server replies, so the wait also needs the requested child
		// to exist.
		waitFor("the lines", () -> !lines.isLayoutRequested() && lines.getChildCount() > i);
		return lines.getChildAt(i);
	}

	/** Confirms the app's 温馨提示 dialog showing that question. */
	private static void confirm(String question) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Checking the message first makes the test fail on a different dialog instead of
		// confirming it.
		assertEquals(question, text(dialog.getWindow().getDecorView(), R.id.message));
		dialog.findViewById(R.id.confirm_btn).performClick();
	}

	/** Opens the date row's picker, turns the wheels, confirms. */
	private static void pickDate(Activity list, int rowId, int year, int month, int day) {
		list.findViewById(rowId).performClick();
		// The wheels count from year 1900, month 1 and day 1: month 6 and day 5 select items 5 and
		// 4, and year Y selects item Y minus 1900.
		Dialog picker = ShadowDialog.getLatestDialog();
		((WheelView) picker.findViewById(R.id.year)).setCurrentItem(year - 1900);
		((WheelView) picker.findViewById(R.id.month)).setCurrentItem(month - 1);
		((WheelView) picker.findViewById(R.id.day)).setCurrentItem(day - 1);
		picker.findViewById(R.id.btn_datetime_sure).performClick();
	}

	/** A finger drags the scrolled-down order list up past its end: the next page. */
	private static void pullUp(UserOrderListActivity list) {
		PullToRefreshScrollView pull = list.findViewById(R.id.ptrsv_user_order_list);
		// Asking for the largest offset puts the content at its bottom whatever its height, so the
		// following drag pulls past the end rather than scrolling.
		pull.getRefreshableView().scrollTo(0, Integer.MAX_VALUE);
		dragUp(pull);
	}
}
