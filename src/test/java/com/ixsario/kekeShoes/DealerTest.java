/*
 * Robolectric tests that drive the dealer (account 2) and supermarket-seller (account 3) screens
 * by clicking real views, then check both the on-screen text and toasts and the rows the
 * in-process ShopServer keeps in its Db. Each test starts the app as an account, opens the me tab,
 * and follows activities one at a time. Where a screen returns a result, the test hands it back
 * with receiveResult, because the shadowed activities do not pass results on their own. The
 * private helpers find list rows by GoodOrder ID, confirm custom dialogs and wait for server
 * replies through waitFor and settle. ShadowToast is reset before any step whose expected toast
 * may already be showing.
 */
package com.ixsario.kekeShoes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixsario.kekeShoes.command.MyApplication;
import com.ixsario.kekeShoes.entity.GoodOrder;
import com.ixsario.kekeShoes.ui.AddTimeActivity;
import com.ixsario.kekeShoes.ui.CarmerActivity;
import com.ixsario.kekeShoes.ui.ConfirmReceiptActivity;
import com.ixsario.kekeShoes.ui.DealerOrderListActivity;
import com.ixsario.kekeShoes.ui.DealerSettingActivity;
import com.ixsario.kekeShoes.ui.DepartSettingActivity;
import com.ixsario.kekeShoes.ui.HistoryBooksListActivity;
import com.ixsario.kekeShoes.ui.LookKBActivity;
import com.ixsario.kekeShoes.ui.MainActivity;
import com.ixsario.kekeShoes.ui.SelectPayWayActivity;
import com.ixsario.kekeShoes.ui.SuperMarketOrderListActivity;
import com.ixsario.kekeShoes.ui.TuiHuanHuoActivity;
import com.ixsario.kekeShoes.ui.UpdatePwdActivity;
import com.ixsario.kekeShoes.ui.WuLiuPeiSongActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shopserver.Db;
import shopserver.ShopServer;

/** Dealer (J56–J61) and supermarket seller (J62–J64) jobs, and the screens nothing starts. */
@GraphicsMode(GraphicsMode.Mode.NATIVE) // setImageURI of the picked avatar needs real image decoding
public class DealerTest extends ShopTestCase {

	/** J56: me tab → 待发货 (counts shown) → 发起代发请求 → 请求已发出; by date → the commented order's 删除订单 (S16). */
	@Test
	public void dealerListsHandsOverAndDeletesOrders() throws Exception {
		// Account 2 lands on the dealer centre, whose pending and shipped counts arrive from the
		// server, so the first count is polled before the second is read.
		Activity center = meTab(startAppAs(2));
		// Both counts come from the same reply, so once the pending count reads (2) the shipped
		// count can be read directly.
		waitFor("the order counts", () -> text(center, R.id.tv_dealer_center_dfh).equals("(2)"));
		assertEquals("(1)", text(center, R.id.tv_dealer_center_yfh));
		center.findViewById(R.id.ll_dealer_center_dfh).performClick();
		DealerOrderListActivity list = follow(DealerOrderListActivity.class);
		waitFor("the orders", () -> rows(list, R.id.mxv_order_dealer) == 2);
		// Order 1013 is pending but has no ship button, so the list can hold pending orders the
		// dealer cannot ship.
		assertEquals(View.GONE, row(list, R.id.mxv_order_dealer, "1013").findViewById(R.id.btn_item_depart_pay).getVisibility());
		// On a pending row the cancel button requests the hand-over to headquarters; the dialog
		// text is checked before confirming.
		row(list, R.id.mxv_order_dealer, "1002").findViewById(R.id.btn_item_depart_cancel).performClick();
		confirm("亲，您确定要发起总部代发请求吗？");
		waitFor("the hand-over", () -> "请求已发出".equals(ShadowToast.getTextOfLatestToast()));
		// A handed-over order leaves this dealer's pending list at once, taking it from 2 rows to
		// 1.
		assertEquals(1, rows(list, R.id.mxv_order_dealer));
		// The hand-over is stored as a delivery type of "0" on the order.
		assertEquals("0", Db.s(server.db.find("orders", "ID", 1002), "iDeliveryType"));

		// Switching to the all-orders tab starts a new request, and settle lets it finish before
		// the date filter is typed in.
		list.findViewById(R.id.rg_dealer_order_all).performClick();
		settle();
		((TextView) list.findViewById(R.id.tv_util_search_start_time)).setText("2015-05-20");
		((TextView) list.findViewById(R.id.tv_util_search_end_time)).setText("2015-05-20");
		// The search uses the same day as its start and end, so only orders from that single day
		// come back.
		list.findViewById(R.id.btn_util_search).performClick();
		waitFor("the day's order", () -> rows(list, R.id.mxv_order_dealer) == 1);
		View shown = shownRow(list, R.id.mxv_order_dealer, "1008"); // drawn where another order was
		// The status cell joins the state and the delivery method with a tab character.
		assertEquals("交易已完成\t快递", text(shown, R.id.tv_item_department_istate));
		assertEquals(View.VISIBLE, shown.findViewById(R.id.btn_item_depart_cancel).getVisibility());
		// The delete click goes through a freshly bound row. A freshly bound row belongs to 1008
		// for certain, whereas the recycled row checked above may still carry listeners from its
		// earlier order.
		View row = row(list, R.id.mxv_order_dealer, "1008");
		assertEquals("删除订单", text(row, R.id.btn_item_depart_cancel));
		row.findViewById(R.id.btn_item_depart_cancel).performClick();
		confirm("亲，您确定要删除订单吗？");
		waitFor("the deletion", () -> "订单已删除".equals(ShadowToast.getTextOfLatestToast()));
		// A deleted order drops out of the filtered list, and on the server it is only flagged
		// with bIsDeleted; the row is not removed.
		assertEquals(0, rows(list, R.id.mxv_order_dealer));
		assertTrue(Db.b(server.db.find("orders", "ID", 1008), "bIsDeleted"));
	}

	/** J57 (express, S20): 发货 → ConfirmReceipt shows 发货 → WuLiuPeiSong: company and waybill required → 操作成功, the order shipped. */
	@Test
	public void dealerShipsAnExpressOrder() throws Exception {
		// Order 1002 is an express order, so 发货 on its detail opens the logistics form instead of
		// shipping straight away.
		ConfirmReceiptActivity detail = shipFromList(2, R.id.ll_dealer_center_dfh, DealerOrderListActivity.class, R.id.mxv_order_dealer, "1002");
		detail.findViewById(R.id.btn_order_function).performClick();
		WuLiuPeiSongActivity wuliu = follow(WuLiuPeiSongActivity.class);
		// Both title-bar picture buttons must carry text drawn on their image; hasWord checks this
		// by counting opaque colours.
		assertTrue(hasWord(wuliu, R.id.iv_wuliu_close) && hasWord(detail, R.id.img_order_titlebar_back));
		// The back key is sent through onKeyDown so the activity's own key handling sets the
		// result that is passed back below.
		wuliu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(detail).receiveResult(wuliu.getIntent(), shadowOf(wuliu).getResultCode(), shadowOf(wuliu).getResultIntent());
		// The detail closes only when shipping succeeded, so after backing out it must still be
		// open.
		assertFalse(detail.isFinishing()); // Back ships nothing
		detail.findViewById(R.id.btn_order_function).performClick();
		wuliu = follow(WuLiuPeiSongActivity.class);
		// The form loads its company list from the server, and settle waits for that before the
		// drop-down is used.
		settle();
		wuliu.findViewById(R.id.btn_wuliu_commint).performClick();
		// The company is checked before the waybill, so an empty form reports the company first.
		assertEquals("请输入物流公司", ShadowToast.getTextOfLatestToast());
		wuliu.findViewById(R.id.et_wuliu_name).performClick();
		// Row 0 of the company drop-down is picked; the assertion below shows which company that
		// row holds.
		pick(0);
		assertEquals("顺丰速运", text(wuliu, R.id.et_wuliu_name));
		wuliu.findViewById(R.id.btn_wuliu_commint).performClick();
		assertEquals("请输入运单号", ShadowToast.getTextOfLatestToast());
		((TextView) wuliu.findViewById(R.id.et_wuliu_yudanhao)).setText("SF1234567890");
		wuliu.findViewById(R.id.btn_wuliu_commint).performClick();
		// A successful submit closes the form, and passing its result on closes the detail as
		// well.
		waitFor("the shipping", () -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(wuliu.isFinishing());
		shadowOf(detail).receiveResult(wuliu.getIntent(), shadowOf(wuliu).getResultCode(), shadowOf(wuliu).getResultIntent());
		assertTrue(detail.isFinishing());
		Map<String, Object> o = server.db.find("orders", "ID", 1002);
		// Shipping moves the order to state 2 and stores the waybill exactly as it was typed.
		assertEquals(2, Db.i(o, "iState"));
		assertEquals("SF1234567890", Db.s(o, "sLogisticsOrderNo"));
	}

	/** J57: the waybill reaches the stand-in as typed, backslash and all. */
	@Test
	public void dealerShipsWithTheWaybillAsTyped() throws Exception {
		ConfirmReceiptActivity detail = shipFromList(2, R.id.ll_dealer_center_dfh, DealerOrderListActivity.class, R.id.mxv_order_dealer, "1002");
		detail.findViewById(R.id.btn_order_function).performClick();
		WuLiuPeiSongActivity wuliu = follow(WuLiuPeiSongActivity.class);
		settle();
		wuliu.findViewById(R.id.et_wuliu_name).performClick();
		pick(0);
		((TextView) wuliu.findViewById(R.id.et_wuliu_yudanhao)).setText("SF1234\\5678");
		wuliu.findViewById(R.id.btn_wuliu_commint).performClick();
		waitFor("the shipping", () -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("SF1234\\5678", Db.s(server.db.find("orders", "ID", 1002), "sLogisticsOrderNo"));
	}

	/** J58 (S21): 售后 → 处理 → the applied line → TuiHuanHuo 同意 → 操作成功; the second line's goods back → 已确认, refunded. */
	@Test
	public void dealerHandlesReturns() throws Exception {
		Map<String, Object> line = new LinkedHashMap<>(server.db.find("orderGoods", "ID", 13));
		line.putAll(Map.of("ID", 99L, "iGoodsID", 1L, "iGoodStandID", 101L, "iState", 1L, "dTotalPrice", 199.0));
		server.db.table("orderGoods").add(0, line);
		Map<String, Object> ret = new LinkedHashMap<>(server.db.find("returns", "ID", 3));
		// Return 9 points at the new line through iLineID 99 and is in state 1, which shows the
		// line as 审核 on the detail screen.
		ret.putAll(Map.of("ID", 9L, "iGoodsID", 1L, "iGoodStandID", 101L, "iLineID", 99L, "iState", 1L, "dTotalPrice", 199.0, "sReasons", "尺码不合适"));
		server.db.table("returns").add(ret);
		// The buyer's balance is read first, so the refund can be checked as a difference later in
		// the test.
		double balance = Db.d(server.db.find("users", "ID", 1), "dPrice");
		ConfirmReceiptActivity detail = afterSalesOrder();
		View first = goodsRow(detail, 0);
		assertEquals("审核", text(first, R.id.btn_apply_service));
		first.findViewById(R.id.btn_apply_service).performClick();
		TuiHuanHuoActivity tui = follow(TuiHuanHuoActivity.class);
		waitFor("the request", () -> text(tui, R.id.tv_tuihuanhuo_yuanyin).equals("退还原因:尺码不合适"));
		// The type text comes from the return's iType, which this record copies from return 3.
		assertEquals("我要退货", text(tui, R.id.tv_tuihuanhuo_type)); // iType 1
		tui.findViewById(R.id.rb_tuihuanhuo_tongyi).performClick();
		tui.findViewById(R.id.btn_tuihuanhuo_commint).performClick();
		waitFor("the approval", () -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(tui.isFinishing());
		// Approving moves return 9 to state 2; the goods are not yet counted as received.
		assertEquals(2, Db.i(server.db.find("returns", "ID", 9), "iState"));

		// The approval already showed 操作成功, so without this reset the next wait would succeed
		// before the confirmation reply arrived.
		ShadowToast.reset();
		// Row 1 is the original line, whose return 3 is waiting for the dealer to confirm the
		// goods came back.
		Button second = (Button) goodsRow(detail, 1).findViewById(R.id.btn_apply_service);
		assertEquals("待确认", second.getText().toString());
		second.performClick();
		settle();
		confirm("亲，您确定收到买家退的货了吗？");
		waitFor("the confirmation", () -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("已确认", second.getText().toString());
		// Confirming receipt moves return 3 to state 4 and leaves the approved return 9 at state
		// 2.
		assertEquals(4, Db.i(server.db.find("returns", "ID", 3), "iState"));
		assertEquals(2, Db.i(server.db.find("returns", "ID", 9), "iState"));
		// The refund adds exactly 259 to user 1's balance; the 0.001 tolerance covers
		// floating-point rounding.
		assertEquals(balance + 259, Db.d(server.db.find("users", "ID", 1), "dPrice"), 0.001);
	}

	/** J58: a line whose return request the server no longer has (withdrawn): 提交 says so and the screen stays. */
	@Test
	public void aReturnRequestThatCannotBeFetchedIsNotAnswered() throws Exception {
		// The same extra line is added with no return record, so the return screen's fetch finds
		// nothing.
		Map<String, Object> line = new LinkedHashMap<>(server.db.find("orderGoods", "ID", 13));
		line.putAll(Map.of("ID", 99L, "iGoodsID", 1L, "iGoodStandID", 101L, "iState", 1L, "dTotalPrice", 199.0));
		server.db.table("orderGoods").add(0, line);
		ConfirmReceiptActivity detail = afterSalesOrder();
		goodsRow(detail, 0).findViewById(R.id.btn_apply_service).performClick();
		TuiHuanHuoActivity tui = follow(TuiHuanHuoActivity.class);
		// The failure toast is the only sign the fetch failed, so the test waits for it before
		// pressing submit.
		waitFor("the failed fetch", () -> "获取退货信息失败".equals(ShadowToast.getTextOfLatestToast()));
		// The reset proves that the toast after submit is new, not the one left over from loading.
		ShadowToast.reset();
		tui.findViewById(R.id.rb_tuihuanhuo_tongyi).performClick();
		tui.findViewById(R.id.btn_tuihuanhuo_commint).performClick();
		assertEquals("获取退货信息失败", ShadowToast.getTextOfLatestToast());
		// With no return to answer, submitting neither sends anything nor closes the screen.
		assertFalse(tui.isFinishing());
	}

	/** J59: a paid order's line → 延长时间 → AddTime: empty, more than 5 days refused; 3 days added. */
	@Test
	public void dealerExtendsAnOrdersDeadline() throws Exception {
		// Pending order 1002's goods row offers 延长时间 in place of an after-sales action.
		ConfirmReceiptActivity detail = shipFromList(2, R.id.ll_dealer_center_dfh, DealerOrderListActivity.class, R.id.mxv_order_dealer, "1002");
		View line = goodsRow(detail, 0);
		assertEquals("延长时间", text(line, R.id.btn_apply_service));
		line.findViewById(R.id.btn_apply_service).performClick();
		AddTimeActivity add = follow(AddTimeActivity.class);
		// An empty day count is refused before any request is made.
		add.findViewById(R.id.btn_yc_ok).performClick();
		assertEquals("请输入延长天数", ShadowToast.getTextOfLatestToast());
		((TextView) add.findViewById(R.id.edit_days)).setText("6");
		add.findViewById(R.id.btn_yc_ok).performClick();
		assertEquals("延长天数不能超过5天", ShadowToast.getTextOfLatestToast());
		((TextView) add.findViewById(R.id.edit_days)).setText("3");
		add.findViewById(R.id.btn_yc_ok).performClick();
		// The screen closes only after the server has accepted, so finishing marks the point where
		// the reply was handled.
		waitFor("the extension", add::isFinishing);
		assertEquals("已延长收货时间3天", ShadowToast.getTextOfLatestToast());
		// Adding 3 days gives 13, so the order starts this test at 10 receipt days.
		assertEquals(13, Db.i(server.db.find("orders", "ID", 1002), "iReceiptGoodsDays"));
	}

	/** J60: the centre's K币 entry; amount and phone checked; 赠送成功 moves the K币; every recipient kept in 历史 (S8) and pickable. */
	@Test
	public void dealerGivesKCoinsAndPicksARecipientFromHistory() throws Exception {
		// Account 2 starts with 50 K币, which this entry shows before anything is given.
		meTab(startAppAs(2)).findViewById(R.id.tv_fragment_dealer_center_kb).performClick();
		LookKBActivity kb = follow(LookKBActivity.class);
		assertEquals("50个", text(kb, R.id.tv_look_num));
		// settle waits for the screen's first replies, so the validation toasts below come from
		// this screen's own checks.
		settle();
		// A count of zero is refused as though it were empty.
		give(kb, "0", "13800000001");
		assertEquals("请输入赠送K币数量", ShadowToast.getTextOfLatestToast());
		// A 7-digit phone number fails the phone check.
		give(kb, "5", "1380000");
		assertEquals("请输入有效的手机号码", ShadowToast.getTextOfLatestToast());
		for (String phone : new String[] { "13800000001", "13800000003" }) {
			// The phone ending in 1 receives 5 and the other receives 3, 8 in all, which takes the
			// dealer from 50 to 42.
			give(kb, phone.endsWith("1") ? "5" : "3", phone);
			// give resets the toast before each click, so this wait only succeeds on the reply to
			// that click.
			waitFor("the gift", () -> "赠送成功".equals(ShadowToast.getTextOfLatestToast()));
		}
		assertEquals("42个", text(kb, R.id.tv_look_num));
		assertEquals(42, Db.i(server.db.find("users", "ID", 2), "iKbi"));
		// User 1 ends with 205 K币 after the gifts.
		assertEquals(205, Db.i(server.db.find("users", "ID", 1), "iKbi"));
		kb.findViewById(R.id.tv_lookkb_history).performClick();
		HistoryBooksListActivity history = follow(HistoryBooksListActivity.class);
		ListView lv = history.findViewById(R.id.lv_history_book);
		// The list is shown only once its data has arrived, so visibility is used as the signal
		// that loading finished.
		waitFor("the history", () -> lv.getVisibility() == View.VISIBLE);
		assertEquals(2, lv.getAdapter().getCount());
		// Clicking position 1 chooses the second recipient, and the screen returns that recipient
		// with result code 100.
		lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
		assertEquals(100, shadowOf(history).getResultCode());
		shadowOf(kb).receiveResult(history.getIntent(), 100, shadowOf(history).getResultIntent());
		// Once the result is passed on, the chosen phone fills the recipient field.
		assertEquals("13800000003", text(kb, R.id.et_lookkb_song_zhanghao));
	}

	/** J60: 购买 without a count → K币数量不能为空; 25 K币 at the stand-in's rate cost 2.50 → SelectPayWay with both. */
	@Test
	public void dealerBuysKCoins() throws Exception {
		meTab(startAppAs(2)).findViewById(R.id.tv_fragment_dealer_center_kb).performClick();
		LookKBActivity kb = follow(LookKBActivity.class);
		// Submitting with no count is refused before the price is computed.
		kb.findViewById(R.id.btn_dealer_center_chongzhi_commint).performClick();
		assertEquals("K币数量不能为空", ShadowToast.getTextOfLatestToast());
		TextView count = kb.findViewById(R.id.et_dealer_center_chongzhikb_num);
		// The count is set again on every poll because the rate is loaded from the server. Setting
		// it again lets the price be worked out once the rate is there. The assertion shows 25 K币
		// costs 2.50, which is 0.10 each.
		waitFor("the rate", () -> {
			count.setText("25");
			return text(kb, R.id.tv_dealer_center_lookkb_paymoney).equals("2.50");
		});
		kb.findViewById(R.id.btn_dealer_center_chongzhi_commint).performClick();
		SelectPayWayActivity way = follow(SelectPayWayActivity.class);
		// Both count and price reach the payment screen as String extras, not as numbers.
		assertEquals("25", way.getIntent().getStringExtra("KBCount"));
		assertEquals("2.50", way.getIntent().getStringExtra("dPrice"));
	}

	/** J62: the seller's centre: name, unread count, order counts; 已发货 opens the list on its tab. */
	@Test
	public void sellerCentreShowsCountsAndOpensTheList() throws Exception {
		// Account 3 opens the supermarket centre. Its three order counts arrive together, so one
		// is polled and the other two are read straight off.
		Activity center = meTab(startAppAs(3));
		assertEquals("赵超市", text(center, R.id.tv_center_username));
		waitFor("the order counts", () -> text(center, R.id.tv_fragment_supermarket_center_chenggong).equals("(1)"));
		// The unread message count has no brackets, unlike the order counts.
		assertEquals("1", text(center, R.id.tv_center_messagenum));
		assertEquals("(1)", text(center, R.id.tv_fragment_supermarket_center_daifahuo));
		assertEquals("(1)", text(center, R.id.tv_fragment_supermarket_center_yifahuo));
		// Opening the list from the shipped entry must preselect the shipped tab.
		center.findViewById(R.id.ll_supermarket_center_yfh).performClick();
		SuperMarketOrderListActivity list = follow(SuperMarketOrderListActivity.class);
		assertTrue(((RadioButton) list.findViewById(R.id.rg_super_order_yfh)).isChecked());
		waitFor("the shipped orders", () -> rows(list, R.id.mxv_order_super) == 1);
		assertEquals("KN201506051005", text(row(list, R.id.mxv_order_super, "1005"), R.id.tv_item_super_order_number));
	}

	/** J63 (S2): 全部订单 lists every order (key -1); a received order is deleted at once. */
	@Test
	public void sellerListsAllOrdersAndDeletesOne() throws Exception {
		Activity center = meTab(startAppAs(3));
		center.findViewById(R.id.tv_fragment_supermarket_center_lookorder).performClick();
		SuperMarketOrderListActivity list = follow(SuperMarketOrderListActivity.class);
		// The all-orders entry passes key "-1", which the list sends as "every state".
		assertEquals("-1", list.getIntent().getStringExtra("key"));
		// Five rows is the first page of all orders, not necessarily every order the seller has.
		waitFor("a page of orders", () -> rows(list, R.id.mxv_order_super) == 5);
		// Order 1007 is deleted without a dialog, so the wait follows straight after the click.
		row(list, R.id.mxv_order_super, "1007").findViewById(R.id.btn_item_super_cancel).performClick();
		waitFor("the deletion", () -> rows(list, R.id.mxv_order_super) == 4);
		assertTrue(Db.b(server.db.find("orders", "ID", 1007), "bIsDeleted"));

		((TextView) list.findViewById(R.id.tv_util_search_start_time)).setText("2015-05-18"); // a finished order asks first
		((TextView) list.findViewById(R.id.tv_util_search_end_time)).setText("2015-05-18");
		// A day with only the finished order 1014 is chosen, and its delete asks for confirmation
		// first.
		list.findViewById(R.id.btn_util_search).performClick();
		waitFor("the day's order", () -> rows(list, R.id.mxv_order_super) == 1);
		row(list, R.id.mxv_order_super, "1014").findViewById(R.id.btn_item_super_cancel).performClick();
		confirm("亲，您确定要删除吗？");
		waitFor("the deletion", () -> rows(list, R.id.mxv_order_super) == 0);
		assertTrue(Db.b(server.db.find("orders", "ID", 1014), "bIsDeleted"));
	}

	/** J63: rows drawn again for another tab or day show their own order: 已发货; after-sale without buttons; 交易成功 with 删除订单. */
	@Test
	public void sellerListRowsShowTheirOwnOrder() throws Exception {
		// The pending list has one order, so the tab switch below has to be told apart from it by
		// order ID.
		meTab(startAppAs(3)).findViewById(R.id.ll_supermarket_center_dfh).performClick();
		SuperMarketOrderListActivity list = follow(SuperMarketOrderListActivity.class);
		ListView lv = list.findViewById(R.id.mxv_order_super);
		waitFor("the order to ship", () -> rows(list, R.id.mxv_order_super) == 1);
		list.findViewById(R.id.rg_super_order_yfh).performClick();
		// Both tabs show one row, so the row count alone could still be the old tab's data.
		// Checking that item 0 is 1005 proves the shipped orders have arrived.
		waitFor("the shipped order", () -> rows(list, R.id.mxv_order_super) == 1 && ((GoodOrder) lv.getAdapter().getItem(0)).ID.equals("1005"));
		// shownRow reads the laid-out row, which may be a view reused from the pending order. Its
		// cancel button must still be visible for the shipped order.
		assertEquals(View.VISIBLE, shownRow(list, R.id.mxv_order_super, "1005").findViewById(R.id.btn_item_super_cancel).getVisibility());
		list.findViewById(R.id.rg_super_order_all).performClick();
		waitFor("a page of orders", () -> rows(list, R.id.mxv_order_super) == 5);
		// In the all-orders page, order 1011 is an after-sale order and must show neither button,
		// even on a reused view.
		View afterSale = shownRow(list, R.id.mxv_order_super, "1011");
		assertFalse(afterSale.findViewById(R.id.btn_item_super_pay).getVisibility() == View.VISIBLE);
		assertFalse(afterSale.findViewById(R.id.btn_item_super_cancel).getVisibility() == View.VISIBLE);
		((TextView) list.findViewById(R.id.tv_util_search_start_time)).setText("2015-05-18");
		((TextView) list.findViewById(R.id.tv_util_search_end_time)).setText("2015-05-18");
		list.findViewById(R.id.btn_util_search).performClick();
		waitFor("the day's order", () -> rows(list, R.id.mxv_order_super) == 1);
		View done = shownRow(list, R.id.mxv_order_super, "1014");
		// A finished pick-up order reads 交易成功 with its delivery method after a tab, and keeps a
		// visible button for deletion.
		assertEquals("交易成功\t上门自提", text(done, R.id.tv_item_order_super_istate));
		assertEquals(View.VISIBLE, done.findViewById(R.id.btn_item_super_cancel).getVisibility());
	}

	/** J57 (pick-up): the seller's 发货 ships a pick-up order directly → 操作成功. */
	@Test
	public void sellerShipsAPickUpOrderDirectly() throws Exception {
		// Order 1003 is a pick-up order, so 发货 on its detail ships it straight away without the
		// logistics form.
		ConfirmReceiptActivity detail = shipFromList(3, R.id.ll_supermarket_center_dfh, SuperMarketOrderListActivity.class, R.id.mxv_order_super, "1003");
		detail.findViewById(R.id.btn_order_function).performClick();
		waitFor("the shipping", () -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(detail.isFinishing());
		// The order moves to state 2, as an express order does once its waybill has been accepted.
		assertEquals(2, Db.i(server.db.find("orders", "ID", 1003), "iState"));
	}

	/** J57: an order deleted elsewhere before its detail loads: 发货 there ships nothing and the screen stays. */
	@Test
	public void sellerTapsShipOnAnOrderThatDidNotLoad() throws Exception {
		meTab(startAppAs(3)).findViewById(R.id.ll_supermarket_center_dfh).performClick();
		Activity list = follow(SuperMarketOrderListActivity.class);
		waitFor("the orders", () -> rows(list, R.id.mxv_order_super) == 1);
		// The order is flagged deleted only after the list has loaded, so the list still offers it
		// while its detail cannot load.
		server.db.find("orders", "ID", 1003).put("bIsDeleted", true);
		row(list, R.id.mxv_order_super, "1003").findViewById(R.id.btn_item_super_pay).performClick();
		ConfirmReceiptActivity detail = follow(ConfirmReceiptActivity.class);
		// settle waits for the failed detail reply, so the button click comes after the screen has
		// seen the order is missing.
		settle();
		detail.findViewById(R.id.btn_order_function).performClick();
		assertFalse(detail.isFinishing());
		// The order keeps state 1, so nothing was sent for it.
		assertEquals(1, Db.i(server.db.find("orders", "ID", 1003), "iState"));
	}

	/** me tab → 待发货 list → the order's 发货 → its detail with the 发货 button. */
	private ConfirmReceiptActivity shipFromList(int id, int entry, Class<? extends Activity> cls, int listId, String order) throws Exception {
		// The caller passes the centre entry and list class for its role. Account 2 uses the
		// dealer row's pay button and any other account uses the supermarket one.
		meTab(startAppAs(id)).findViewById(entry).performClick();
		Activity list = follow(cls);
		waitFor("the orders", () -> rows(list, listId) > 0);
		row(list, listId, order).findViewById(id == 2 ? R.id.btn_item_depart_pay : R.id.btn_item_super_pay).performClick();
		ConfirmReceiptActivity detail = follow(ConfirmReceiptActivity.class);
		// The detail has loaded once its goods list has rows. settle then lets any remaining reply
		// set up the function button.
		waitFor("the order", () -> rows(detail, R.id.lv_order_recieve_list) > 0);
		settle();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_order_function).getVisibility());
		assertEquals("发货", text(detail, R.id.btn_order_function));
		return detail;
	}

	@Test
	public void dealerChangesHisAvatarInSettings() throws Exception {
		changeAvatar(2, DealerSettingActivity.class, R.id.rl_dealersetting_update_pwd, R.id.iv_dealersetting_icon, R.id.btn_dealersetting_commint);
	}

	@Test
	public void sellerChangesHerAvatarInSettings() throws Exception {
		changeAvatar(3, DepartSettingActivity.class, R.id.rl_departsetting_update_pwd, R.id.iv_departsetting_icon, R.id.btn_departsetting_commint);
	}

	/** J61/J64: me tab → 设置 (修改密码 opens its screen) → avatar (CarmerActivity's picture, uploaded) → 确认 → 修改成功, kept by the stand-in. */
	private void changeAvatar(int id, Class<? extends Activity> cls, int pwdId, int iconId, int commitId) throws Exception {
		Activity center = meTab(startAppAs(id));
		center.findViewById(R.id.btn_center_setting).performClick();
		Activity settings = follow(cls);
		// The expected opening date ends in the account id as its last digit, so each account is
		// checked against its own seeded day.
		assertTrue(screenText(settings).contains("开店日期\t\t2015-06-0" + id));
		assertTrue(screenText(settings).contains("\n点击头像更换\n"));
		// The password entry only has to open its screen; the test follows it and then goes on
		// clicking in the settings activity.
		settings.findViewById(pwdId).performClick();
		follow(UpdatePwdActivity.class);
		settings.findViewById(iconId).performClick();
		// The camera screen is opened but never used: its result is made up below from a PNG
		// copied into the app's files directory.
		CarmerActivity camera = follow(CarmerActivity.class);
		File png = new File(RuntimeEnvironment.getApplication().getFilesDir(), "me.png");
		Files.copy(ShopServer.dataDir().resolve("files/start1.png"), png.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// The picked image path is sent under the extra key "protraitPath", spelled as the
		// settings screen reads it. Receiving it starts the upload.
		shadowOf(settings).receiveResult(camera.getIntent(), Activity.RESULT_OK, new Intent().putExtra("protraitPath", png.getPath()));
		waitFor("the upload", () -> "亲，您的头像已上传成功".equals(ShadowToast.getTextOfLatestToast()));
		settings.findViewById(commitId).performClick();
		waitFor("the change", () -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(settings.isFinishing());
		String img = Db.s(server.db.find("users", "ID", id), "sHeadImg");
		// After the change, the app's in-memory user holds the same image URL as the server
		// record.
		assertEquals(img, MyApplication.user.sHeadImg);
		try (InputStream in = new URL(img).openStream()) {
			// The PNG signature starts with byte 0x89, so reading it shows the URL serves the
			// uploaded file.
			assertEquals(0x89, in.read()); // the uploaded PNG is served
		}
	}

	/** J61: 确认修改 without a new picture keeps the account without an avatar (no "null" stored). */
	@Test
	public void dealerConfirmsSettingsWithoutANewPicture() throws Exception {
		meTab(startAppAs(2)).findViewById(R.id.btn_center_setting).performClick();
		Activity settings = follow(DealerSettingActivity.class);
		// Confirming with no picture chosen must still succeed and store an empty image name, not
		// the string "null".
		settings.findViewById(R.id.btn_dealersetting_commint).performClick();
		waitFor("the change", () -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", Db.s(server.db.find("users", "ID", 2), "sHeadImg"));
	}

	/**
	 * rb_05 is the bottom bar's me tab; the activity returned is the one currentTab gives for it.
	 */
	private static Activity meTab(MainActivity main) {
		main.findViewById(R.id.rb_05).performClick();
		return currentTab(main);
	}

	/** The picture button shows a word on its shape: more than one opaque colour. */
	private static boolean hasWord(Activity a, int id) {
		// The cast assumes the image view holds a BitmapDrawable, so a view with another drawable
		// type fails with ClassCastException.
		Bitmap b = ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap();
		Set<Integer> colours = new HashSet<>();
		// Every pixel is visited, and only fully opaque pixels (alpha 255) count, so a shape on a
		// see-through background adds one colour. A single-colour shape gives a set of size 1 and
		// returns false; drawn text in a second colour makes it 2.
		for (int x = 0; x < b.getWidth(); x++) {
			for (int y = 0; y < b.getHeight(); y++) {
				if (Color.alpha(b.getPixel(x, y)) == 255) {
					colours.add(b.getPixel(x, y));
				}
			}
		}
		return colours.size() > 1;
	}

	/** J60 with 11 log rows: a later page that fails frees its footer and is asked for again. */
	@Test
	public void dealerKCoinLogPageThatFailsIsAskedAgain() throws Exception {
		// copies adds rows to kcoinLog so the log is long enough for a second page; the first page
		// shows 12 rows in the list.
		copies("kcoinLog", 3, 9);
		meTab(startAppAs(2)).findViewById(R.id.tv_fragment_dealer_center_kb).performClick();
		LookKBActivity kb = follow(LookKBActivity.class);
		waitFor("the first page", () -> rows(kb, R.id.mxv_lookkb) == 12);
		// The footer click is made while offline, so that page request fails. The footer must go
		// back to its 查看更多 hint instead of staying busy.
		offline(() -> {
			kb.findViewById(R.id.xlistview_footer_content).performClick();
			waitFor("the footer back after the failure", () -> text(kb, R.id.xlistview_footer_hint_textview).equals("查看更多"));
		});
		// Back online, the same footer asks for the page again, and the one extra row shows it
		// arrived.
		kb.findViewById(R.id.xlistview_footer_content).performClick();
		waitFor("the second page", () -> rows(kb, R.id.mxv_lookkb) == 13);
	}

	/** The dealer's 售后 list → order 1012's 处理: its detail with both goods lines. */
	private static ConfirmReceiptActivity afterSalesOrder() throws Exception {
		Activity center = meTab(startAppAs(2));
		// The after-sales entry lists two orders; order 1012's cancel button acts as 处理 here.
		center.findViewById(R.id.ll_dealer_center_sh).performClick();
		DealerOrderListActivity list = follow(DealerOrderListActivity.class);
		waitFor("the after-sales orders", () -> rows(list, R.id.mxv_order_dealer) == 2);
		row(list, R.id.mxv_order_dealer, "1012").findViewById(R.id.btn_item_depart_cancel).performClick();
		ConfirmReceiptActivity detail = follow(ConfirmReceiptActivity.class);
		// Order 1012 has two goods lines by default. The returns tests add a third line at index
		// 0, so the wait for exactly 2 rows reads whatever count the detail shows.
		waitFor("the order", () -> rows(detail, R.id.lv_order_recieve_list) == 2);
		settle();
		return detail;
	}

	private static void give(Activity kb, String count, String phone) {
		((TextView) kb.findViewById(R.id.et_lookkb_song_kbnum)).setText(count);
		((TextView) kb.findViewById(R.id.et_lookkb_song_zhanghao)).setText(phone);
		// Resetting before the click means the next toast read is this click's result, or null if
		// the click raised none.
		ShadowToast.reset();
		kb.findViewById(R.id.btn_lookkb_commint).performClick();
	}

	private static int rows(Activity a, int listId) {
		// The count is read from the adapter, so it reflects loaded data even before layout.
		return ((ListView) a.findViewById(listId)).getAdapter().getCount();
	}

	/** The list's row of that order, as the adapter draws it. */
	private static View row(Activity a, int listId, String orderId) {
		ListView lv = a.findViewById(listId);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// GoodOrder.ID is a String, so the caller passes the order ID as text.
			if (((GoodOrder) lv.getAdapter().getItem(i)).ID.equals(orderId)) {
				return lv.getAdapter().getView(i, null, lv);
			}
		}
		throw new AssertionError("no row of order " + orderId);
	}

	/** The laid-out row that shows the order now, perhaps a view that showed another order before. */
	private static View shownRow(Activity a, int listId, String orderId) {
		ListView lv = a.findViewById(listId);
		for (int i = 0; i < lv.getChildCount(); i++) {
			// Child i shows adapter position firstVisible + i. With the first visible row at 0,
			// child 2 holds item 2. Only rows laid out on screen are searched.
			if (((GoodOrder) lv.getItemAtPosition(lv.getFirstVisiblePosition() + i)).ID.equals(orderId)) {
				return lv.getChildAt(i);
			}
		}
		throw new AssertionError("no row shows order " + orderId);
	}

	private static View goodsRow(Activity a, int i) {
		ListView lv = a.findViewById(R.id.lv_order_recieve_list);
		// Like row, this builds a fresh goods row with no convert view, so clicks on it use
		// listeners bound for that line.
		return lv.getAdapter().getView(i, null, lv);
	}

	/** Confirms the latest custom dialog, after checking its message. */
	private static void confirm(String message) {
		Dialog d = ShadowDialog.getLatestDialog();
		// Custom dialogs share the message and confirm_btn ids, so the message check tells one
		// dialog from another.
		assertEquals(message, ((TextView) d.findViewById(R.id.message)).getText().toString());
		d.findViewById(R.id.confirm_btn).performClick();
	}

	/** Picks a row of the latest drop-down (SpinerPopWindow). */
	private static void pick(int pos) {
		// The drop-down is the application's latest popup window, so pick must be called right
		// after the click that opens it.
		ListView lv = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listview);
		// The position is passed as both position and id, which the drop-down's listener receives.
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
	}

	/** Runs the looper until no progress dialog shows: the replies have arrived. */
	private static void settle() {
		// Confirm dialogs stay open until clicked, so any dialog with confirm_btn is ignored;
		// otherwise settle could never end while a dialog waits. Only shown dialogs without that
		// button count as loading.
		waitFor("the replies", () -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing() && d.findViewById(R.id.confirm_btn) == null));
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
