/*
 * Robolectric tests drive the shop's screens by handing URLs to each screen's WebViewClient and
 * checking which activity a link starts, with which extras, or which URL the page loads instead.
 * The helpers find a screen's WebView, empty the queue of started activities, pass a URL to the
 * client and build the activity the resulting Intent names, so a test can chain screens from the
 * home tab downwards. Static state in MyApplication, MainActivity and Bimp outlives a single test,
 * so some of it is reset before each one. Rows in server.db are added or removed to steer the
 * cart, share and login cases.
 */
package com.ixsario.kekeShoes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixsario.kekeShoes.command.ConfigUrl;
import com.ixsario.kekeShoes.command.MyApplication;
import com.ixsario.kekeShoes.ui.AlbumActivity;
import com.ixsario.kekeShoes.ui.ArticalDetailActivity;
import com.ixsario.kekeShoes.ui.ArticleActivity;
import com.ixsario.kekeShoes.ui.ChouJiangActivity;
import com.ixsario.kekeShoes.ui.ChouJiangJiLuActivity;
import com.ixsario.kekeShoes.ui.CustomerServiceActivity;
import com.ixsario.kekeShoes.ui.DepartmentStoreDescriptionActivity;
import com.ixsario.kekeShoes.ui.DepartmentStoreListActivty;
import com.ixsario.kekeShoes.ui.GroupListActivity;
import com.ixsario.kekeShoes.ui.GroupOrderConfirmActivity;
import com.ixsario.kekeShoes.ui.LoginActivity;
import com.ixsario.kekeShoes.ui.MainActivity;
import com.ixsario.kekeShoes.ui.MyQRCodeActivity;
import com.ixsario.kekeShoes.ui.PostActivity;
import com.ixsario.kekeShoes.ui.PostDetailActivity;
import com.ixsario.kekeShoes.ui.SeckillListActivity;
import com.ixsario.kekeShoes.ui.SelectPaymentActivity;
import com.ixsario.kekeShoes.ui.ShareActivity;
import com.ixsario.kekeShoes.ui.SubmitOrdersActivity;
import com.ixsario.kekeShoes.utils.Bimp;
import com.ixsario.kekeShoes.utils.PullToRefreshWebView;
import com.ixsario.kekeShoes.wxapi.WXEntryActivity;
import com.ixsario.kekeShoes.wxapi.WXPayEntryActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import shopserver.Db;

/** J9–J19 browsing the shop's pages, J52–J55 QR code, lottery, tribe and posting; the title-bar menu. */
public class ShopTest extends ShopTestCase {
	/**
	 * Prefix of every page URL the tests pass in or expect back, so an expected URL is IP plus a
	 * path.
	 */
	private static final String IP = ConfigUrl.IP_URL;
	/**
	 * Product link whose path carries the insert date and whose query carries the id; the home
	 * test shows these become dInsertTime "2015-05-21" and goodsID "2".
	 */
	private static final String GOOD = IP + "Mobile/Category/2015-05-21/2.html?id=2";

	/**
	 * These statics keep their values between tests in one JVM. Clearing them lets the
	 * customer-service test wait for fresh loads rather than see an earlier test's lists, and
	 * starts the picked-picture count at zero.
	 */
	@Before
	public void clearShopState() {
		MyApplication.goodClasses = null;
		MyApplication.customerServiceEntities = null;
		Bimp.tempSelectBitmap.clear();
	}

	// ---- helpers: the page a screen shows, and what its WebViewClient does with a link ----

	private static WebView web(Activity a) {
		// Screens with pull-to-refresh keep their WebView inside the R.id.refresh wrapper. Other
		// screens are tried by three ids in order, and the first that exists wins.
		View v = a.findViewById(R.id.refresh);
		if (v instanceof PullToRefreshWebView) {
			return ((PullToRefreshWebView) v).getRefreshableView();
		}
		for (int id : new int[] { R.id.wv_tribe, R.id.wv_goods_des, R.id.wv_department_storelist }) {
			if (a.findViewById(id) != null) {
				return (WebView) a.findViewById(id);
			}
		}
		// Fails the test when a screen has neither the wrapper nor any of the three views.
		throw new AssertionError("no web view on " + a);
	}

	private static String page(Activity a) {
		// The last URL given to the view, javascript: URLs included, which is how the picture
		// tests read what was sent to the page.
		return shadowOf(web(a)).getLastLoadedUrl();
	}

	/** Taps a link on the screen's page: the activity it starts, or null. */
	private static Intent link(Activity a, String url) {
		// Each call pops one started intent, so the loop with an empty body drains the queue. The
		// value read after the tap then belongs only to this link.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
		WebView w = web(a);
		// Every URL given here must be claimed by the client. Tests that expect the page to load a
		// link itself call shouldOverrideUrlLoading directly and assert false.
		assertTrue(shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, url));
		// Null when the client handled the link without starting anything, for example by
		// reloading the page in place.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static void assertOpens(Class<?> cls, Intent intent) {
		// A null intent fails here with a NullPointerException rather than an assertion message.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
	}

	private static Activity tab(MainActivity main, int button) {
		// Clicking a bottom button switches MainActivity's tab; currentTab then returns the screen
		// that tab shows.
		main.findViewById(button).performClick();
		return currentTab(main);
	}

	/** Taps the link and starts the screen it opens. */
	private static <T extends Activity> T open(Activity a, String url, Class<T> cls) {
		Intent i = link(a, url);
		assertOpens(cls, i);
		// setup() creates, starts and resumes the activity with the tapped link's intent, so its
		// extras are read in onCreate as they would be on a device.
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	// ---- J9 home page ----

	@Test
	public void homeLinksOpenProductListsSalesAndArticles() throws Exception {
		// The home tab loads the base URL tagged source=ios.
		Activity home = currentTab(startApp());
		assertEquals(IP + "?source=ios", page(home));

		Intent good = link(home, GOOD);
		assertOpens(DepartmentStoreDescriptionActivity.class, good);
		assertEquals("2", good.getStringExtra("goodsID"));
		assertEquals("2015-05-21", good.getStringExtra("dInsertTime"));
		// The name is fixed text and does not come from the link.
		assertEquals("商品详情", good.getStringExtra("goodsName"));
		Intent seckill = link(home, IP + "Mobile/SeckillGoods/SeckillList?iType=1");
		assertOpens(SeckillListActivity.class, seckill);
		assertEquals(IP + "Mobile/SeckillGoods/SeckillList?iType=1", seckill.getStringExtra("url"));
		assertOpens(GroupListActivity.class, link(home, IP + "Mobile/Group/List?iType=1"));
		Intent shoes = link(home, IP + "Html/Mobile/shoe.html");
		assertOpens(DepartmentStoreListActivty.class, shoes);
		// shoe.html is passed on with source=android appended, while all.html on the next line is
		// passed unchanged. flag 0 marks a category link, against flag 1 for a search.
		assertEquals(IP + "Html/Mobile/shoe.html?source=android", shoes.getStringExtra("iCategoryID"));
		assertEquals(0, shoes.getIntExtra("flag", -1));
		assertEquals(IP + "Html/Mobile/all.html", link(home, IP + "Html/Mobile/all.html").getStringExtra("iCategoryID"));
		Intent article = link(home, IP + "Mobile/Article/Show/7");
		assertOpens(ArticalDetailActivity.class, article);
		assertEquals(IP + "Mobile/Article/ArticleDetial/7?source=android", article.getStringExtra("url"));
		// The ";2" is kept literally and source is appended after it with "?".
		Intent articles = link(home, IP + "Mobile/Article/Index;2");
		assertOpens(ArticleActivity.class, articles);
		assertEquals(IP + "Mobile/Article/Index;2?source=android", articles.getStringExtra("url"));

		// A link none of the rules match starts nothing and leaves the home page loaded.
		assertNull(link(home, IP + "Mobile/Home/Other"));
		assertEquals(IP + "?source=ios", page(home));
	}

	// ---- J10 categories, J11 search ----

	@Test
	public void categoryLinksOpenTheGoodsListTitledByTheUrl() throws Exception {
		Activity classify = tab(startApp(), R.id.rb_03);
		assertEquals(ConfigUrl.URL_Classify, page(classify));
		// sName is %u-escaped; the list screen decodes it into the title "女鞋". The URL already has
		// a query, so source is appended with "&".
		String cat = IP + "Html/Mobile/good.html?sName=%u5973%u978B&iCategoryID=1";
		DepartmentStoreListActivty list = open(classify, cat, DepartmentStoreListActivty.class);
		assertEquals(cat, list.getIntent().getStringExtra("iCategoryID"));
		assertEquals(cat + "&source=android", page(list));
		assertEquals("女鞋", ((TextView) list.findViewById(R.id.tv_search_titlebar)).getText().toString());
		assertNull(link(classify, IP + "Mobile/Home/Other"));
	}

	@Test
	public void searchNeedsAKeywordAndLoadsTheEscapedKeyword() throws Exception {
		Activity classify = tab(startApp(), R.id.rb_03);
		// With an empty box the button only shows a toast and opens nothing.
		classify.findViewById(R.id.btn_search_titlebar).performClick();
		assertEquals("输入内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) classify.findViewById(R.id.cet_search_titlebar)).setText("女鞋 2");
		classify.findViewById(R.id.btn_search_titlebar).performClick();
		DepartmentStoreListActivty list = follow(DepartmentStoreListActivty.class);
		assertEquals(1, list.getIntent().getIntExtra("flag", 0));
		assertEquals(ConfigUrl.URL_SearchClassfily + "%u5973%u978B%202", page(list));
		assertEquals("女鞋 2", ((EditText) list.findViewById(R.id.cet_search_titlebar)).getText().toString());

		EditText box = (EditText) list.findViewById(R.id.cet_search_titlebar);
		// Searching from the list screen reloads that same list rather than opening another, and
		// an empty box is refused there too.
		box.setText("");
		list.findViewById(R.id.btn_search_titlebar).performClick();
		assertEquals("输入内容不能为空", ShadowToast.getTextOfLatestToast());
		box.setText("凉鞋");
		list.findViewById(R.id.btn_search_titlebar).performClick();
		assertEquals(ConfigUrl.URL_SearchClassfily + "%u51C9%u978B", page(list));
		// the list's own links: a product opens its page, a category reloads here, others load normally
		assertOpens(DepartmentStoreDescriptionActivity.class, link(list, GOOD));
		// A category link reloads the list in place with &source=android added.
		link(list, IP + "Html/Mobile/shoe.html?sName=x&p=1");
		assertEquals(IP + "Html/Mobile/shoe.html?sName=x&p=1&source=android", page(list));
		WebView w = web(list);
		// Returning false leaves the load to the WebView itself.
		assertFalse(shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, IP + "Mobile/Home/Other"));
	}

	@Test
	public void goodsListKeysOtherThanBackLeaveThePageAlone() throws Exception {
		Activity classify = tab(startApp(), R.id.rb_03);
		DepartmentStoreListActivty list = open(classify, IP + "Html/Mobile/good.html?sName=x&iCategoryID=1", DepartmentStoreListActivty.class);
		link(list, IP + "Html/Mobile/shoe.html?sName=x&p=1");
		WebView w = web(list);
		// The shadow WebView keeps no history of its own, so it is told it can go back.
		shadowOf(w).setCanGoBack(true); // the page followed above
		// A non-back key returns false and leaves goBack uncalled; the back key then calls it
		// exactly once.
		assertFalse(list.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertEquals(0, shadowOf(w).getGoBackInvocations());
		list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(w).getGoBackInvocations());
	}

	// ---- J12 product page, J13 add to cart, J14 buy now ----

	@Test
	public void productPageLoggedOutSendsLinksThatNeedAUserToLogin() throws Exception {
		DepartmentStoreDescriptionActivity good = open(currentTab(startApp()), GOOD, DepartmentStoreDescriptionActivity.class);
		// The detail URL is good_detail plus the date/id path taken from the tapped link.
		assertEquals(ConfigUrl.good_detail + "2015-05-21/2.html?id=2&source=android", page(good));
		assertEquals("商品详情", ((TextView) good.findViewById(R.id.tv_title_name)).getText().toString());
		// Logged out, each of these four links starts an activity for result with request code 1.
		for (String url : new String[] { IP + "Mobile/Client/Login?back=1", IP + "Html/Mobile/index.html",
				IP + "Mobile/Order/Index?id=2", IP + "Mobile/Order/GroupOrderConfirm?id=2" }) {
			link(good, url);
			assertEquals(1, shadowOf(good).getNextStartedActivityForResult().requestCode);
		}
		// A colour link loads in place, unchanged.
		link(good, IP + "Mobile/Goods/Color?id=2");
		assertEquals(IP + "Mobile/Goods/Color?id=2", page(good));
	}

	@Test
	public void productPageLoggedInBuysNowWithTheGoodsId() throws Exception {
		DepartmentStoreDescriptionActivity good = open(currentTab(startAppAs(1)), GOOD, DepartmentStoreDescriptionActivity.class);
		// Logged in, clientID=1&clientType=1 are inserted before source.
		assertEquals(ConfigUrl.good_detail + "2015-05-21/2.html?id=2&clientID=1&clientType=1&source=android", page(good));
		Intent buy = link(good, IP + "Mobile/Order/Index?id=2");
		assertOpens(SubmitOrdersActivity.class, buy);
		// sGoodsID is the id from the buy link's query.
		assertEquals("2", buy.getStringExtra("sGoodsID"));
	}

	@Test
	public void backToTheShopAfterAddingToTheCartRefreshesTheBadge() throws Exception {
		DepartmentStoreDescriptionActivity good = open(currentTab(startAppAs(1)), GOOD, DepartmentStoreDescriptionActivity.class);
		Map<String, Object> line = new HashMap<>(); // what the page's 加入购物车 put on the server
		line.put("iClientID", 1);
		line.put("iGoodsID", 2);
		line.put("iStandardDataID", 104);
		line.put("iPurchaseVolume", 1);
		server.db.insert("cart", line);
		// The expected badge text is the number of cart rows for client 1, counted from the
		// database, so it includes any rows the fixture already had.
		final String lines = String.valueOf(server.db.findAll("cart", "iClientID", 1).size());
		// index.html goes back to the shop without starting an activity. The badge is filled
		// asynchronously, so waitFor polls it.
		assertNull(link(good, IP + "Html/Mobile/index.html"));
		waitFor("the cart badge", () -> lines.equals(MainActivity.tv_goods_count.getText().toString()));
		assertEquals(View.VISIBLE, MainActivity.tv_goods_count.getVisibility());
		assertEquals(lines, MainActivity.goodsCount);
	}

	// ---- J15 share to WeChat ----

	@Test
	public void shareFetchesTheUsersLinkAndWeChatAnswersCancelled() throws Exception {
		// shareUrl starts out null here, so tapping WeChat must fetch the link from the server.
		DepartmentStoreDescriptionActivity good = open(currentTab(withoutShareLink()), GOOD, DepartmentStoreDescriptionActivity.class);
		ShareActivity share = open(good, IP + "Mobile/Goods/Share", ShareActivity.class);
		share.findViewById(R.id.ll_share_wechat).performClick();
		WXEntryActivity answer = follow(WXEntryActivity.class);
		// The fetched link is the server's share page for client 1.
		assertEquals(server.baseUrl() + "Mobile/Goods/Share?iClientID=1", MyApplication.shareUrl);
		// The test expects the WeChat entry screen to show the cancel message and finish.
		assertEquals(answer.getString(R.string.errcode_cancel), ShadowToast.getTextOfLatestToast());
		assertTrue(answer.isFinishing());
	}

	/** User 1 logged in, once the login's own share link has come and been forgotten. */
	private static MainActivity withoutShareLink() throws Exception {
		MainActivity main = startAppAs(1);
		// Logging in fetches a share link of its own. Waiting for it before clearing keeps a late
		// reply from setting shareUrl again during the test.
		waitFor("the login's share link", () -> MyApplication.shareUrl != null);
		MyApplication.shareUrl = null;
		return main;
	}

	@Test
	public void shareWithoutUserOrLinkAsksToLogIn() throws Exception {
		ShareActivity share = open(open(currentTab(startApp()), GOOD, DepartmentStoreDescriptionActivity.class),
				IP + "Mobile/Goods/Share", ShareActivity.class);
		share.findViewById(R.id.ll_share_wechatfriend).performClick();
		// Without a user or a link, share shows a toast, opens login with flag 1 and closes
		// itself.
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals(1, follow(LoginActivity.class).getIntent().getIntExtra("flag", 0));
		assertTrue(share.isFinishing());
	}

	@Test
	public void shareLinkRefusedByTheServerIsReported() throws Exception {
		MainActivity main = withoutShareLink();
		// Deleting user 1 on the server makes the share-link request fail, so only the failure
		// toast appears and shareUrl stays null.
		server.db.table("users").removeIf(u -> "1".equals(Db.s(u, "ID")));
		ShareActivity share = open(open(currentTab(main), GOOD, DepartmentStoreDescriptionActivity.class),
				IP + "Mobile/Goods/Share", ShareActivity.class);
		share.findViewById(R.id.ll_share_wechat).performClick();
		waitFor("the refusal", () -> "获取分享地址失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(MyApplication.shareUrl);
	}

	// ---- J16 customer service ----

	@Test
	public void customerServiceListsTheServersEntriesPhoneLast() throws Exception {
		MainActivity main = startApp();
		// Both lists load at startup; the test waits for them, then checks the 8 categories in the
		// fixture.
		waitFor("the customer-service list", () -> MyApplication.customerServiceEntities != null);
		waitFor("the categories", () -> MyApplication.goodClasses != null);
		assertEquals(8, MyApplication.goodClasses.size());
		DepartmentStoreDescriptionActivity good = open(currentTab(main), GOOD, DepartmentStoreDescriptionActivity.class);
		CustomerServiceActivity service = open(good, IP + "Mobile/Service/QQ", CustomerServiceActivity.class);
		// The screen lists the title, three chat entries and, last, the phone entry with its
		// number.
		assertEquals("联系客服\n售前客服\n售后客服\n经销商客服\n电话客服 4000-000-000\n", screenText(service));
		ListView list = (ListView) service.findViewById(R.id.lv_customerservice);
		// Position 3 is the phone entry, which opens the dialler with a tel: URI.
		list.performItemClick(null, 3, 3);
		Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4000-000-000", dial.getDataString());

		// A fresh screen is opened for the second tap. Position 1 starts an mqqwpa chat URI and
		// finishes the screen.
		service = open(good, IP + "Mobile/Service/QQ", CustomerServiceActivity.class);
		((ListView) service.findViewById(R.id.lv_customerservice)).performItemClick(null, 1, 1);
		Intent qq = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=800000002&version=1", qq.getDataString());
		assertTrue(service.isFinishing());
	}

	// ---- J17 flash sale, J18 group buy, J19 articles ----

	@Test
	public void flashSaleOpensProductsAndLoadsOtherLinksInPlace() throws Exception {
		String url = IP + "Mobile/SeckillGoods/SeckillList?iType=1";
		SeckillListActivity sale = open(currentTab(startApp()), url, SeckillListActivity.class);
		assertEquals(url + "&source=android", page(sale));
		// A product link on the sale page opens the product with the date and id from its own
		// path.
		Intent good = link(sale, IP + "Mobile/Category/2015-05-24/5.html?id=5");
		assertOpens(DepartmentStoreDescriptionActivity.class, good);
		assertEquals("2015-05-24", good.getStringExtra("dInsertTime"));
		assertEquals("5", good.getStringExtra("goodsID"));
		// Other links load in place unchanged, with no source added.
		link(sale, url + "&page=2");
		assertEquals(url + "&page=2", page(sale));
	}

	@Test
	public void groupBuyConfirmGoesToPaymentOrToTheResult() throws Exception {
		MainActivity main = startAppAs(1);
		String url = IP + "Mobile/Group/List?iType=2";
		GroupListActivity groups = open(currentTab(main), url, GroupListActivity.class);
		assertEquals(url + "&source=android", page(groups));
		DepartmentStoreDescriptionActivity good = open(groups, GOOD, DepartmentStoreDescriptionActivity.class);
		String confirm = IP + "Mobile/Order/GroupOrderConfirm?iGoodsID=2";
		GroupOrderConfirmActivity prepay = open(good, confirm, GroupOrderConfirmActivity.class);
		// The confirm page gets iClientID=1 and source appended to the tapped URL.
		assertEquals(confirm + "&iClientID=1&source=android", page(prepay));

		// Order ids travel in these links as Base64, here of "88". Both screens receive the
		// decoded "88".
		String id = Base64.encodeToString("88".getBytes(), Base64.NO_WRAP);
		Intent pay = link(prepay, IP + "Mobile/Order/Pay/" + id);
		assertOpens(SelectPaymentActivity.class, pay);
		assertEquals("88", pay.getBundleExtra("bundle").getString("orderID"));
		// The success link marks the payment as done in MyApplication, opens the result screen and
		// closes the confirm page.
		Intent done = link(prepay, IP + "Mobile/Order/PaySuccess?OrderID=" + id + "&bIsComplete=true");
		assertOpens(WXPayEntryActivity.class, done);
		assertEquals("88", done.getStringExtra("orderID"));
		assertTrue(MyApplication.isPaySuccess);
		assertTrue(prepay.isFinishing());
	}

	@Test
	public void groupBuyPageSendsItsOwnForm() throws Exception {
		DepartmentStoreDescriptionActivity good = open(currentTab(startAppAs(1)), GOOD, DepartmentStoreDescriptionActivity.class);
		GroupOrderConfirmActivity prepay = open(good, IP + "Mobile/Order/GroupOrderConfirm?iGoodsID=2", GroupOrderConfirmActivity.class);
		WebView w = web(prepay);
		// Saving the receiver is a form the page submits itself, so the client does not override
		// it.
		assertFalse(shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, IP + "Mobile/Order/GroupReceiverSave"));
	}

	@Test
	public void articleListOpensArticleDetails() throws Exception {
		ArticleActivity articles = open(currentTab(startApp()), IP + "Mobile/Article/Index;2", ArticleActivity.class);
		assertEquals(IP + "Mobile/Article/Index;2?source=android", page(articles));
		String detail = IP + "Mobile/Article/ArticleDetial/9";
		ArticalDetailActivity article = open(articles, detail, ArticalDetailActivity.class);
		assertEquals(detail + "?source=android", page(article));
		// Unknown links on the article list start nothing.
		assertNull(link(articles, IP + "Mobile/Home/Other"));
	}

	// ---- J52 my QR code, J53 lottery ----

	@Test
	public void myQrCodeShowsTheUsersPageAndIgnoresLinks() throws Exception {
		Activity me = tab(startAppAs(1), R.id.rb_05);
		me.findViewById(R.id.btn_my_erweima).performClick();
		MyQRCodeActivity qr = follow(MyQRCodeActivity.class);
		// URL_MyQR ends ready for the client id, here 1.
		assertEquals(ConfigUrl.URL_MyQR + "1&source=android", page(qr));
		// Links on the QR page are swallowed, and the page stays as it was.
		assertNull(link(qr, IP + "Mobile/Home/Other"));
		assertEquals(ConfigUrl.URL_MyQR + "1&source=android", page(qr));
	}

	@Test
	public void lotteryOpensThePrizeRecord() throws Exception {
		Activity me = tab(startAppAs(1), R.id.rb_05);
		me.findViewById(R.id.ll_user_center_choujiang).performClick();
		ChouJiangActivity lottery = follow(ChouJiangActivity.class);
		assertEquals(ConfigUrl.URL_CHOUJIANG + "1&source=android", page(lottery));
		// The record link carries the client id and opens the record screen with source added.
		ChouJiangJiLuActivity record = open(lottery, ConfigUrl.URL_CHOUJIANG_JILU + "1", ChouJiangJiLuActivity.class);
		assertEquals(ConfigUrl.URL_CHOUJIANG_JILU + "1&source=android", page(record));
		// Other lottery links load in place unchanged.
		link(lottery, IP + "Mobile/LotteryDraw/Rule");
		assertEquals(IP + "Mobile/LotteryDraw/Rule", page(lottery));
	}

	// ---- J54 tribe posts, J55 write a post ----

	@Test
	public void tribePostDetailsLoginShareAndClose() throws Exception {
		Activity tribe = tab(startAppAs(1), R.id.rb_02);
		// The tribe page is loaded with an empty iClientID even though user 1 is logged in.
		assertEquals(ConfigUrl.URL_Trible + "?iClientID=&source=android", page(tribe));
		// The tapped link also has an empty iClientID; the detail screen fills in 1 when loading.
		PostDetailActivity post = open(tribe, IP + "Mobile/Stick/Detail?id=5&iClientID=", PostDetailActivity.class);
		assertEquals(IP + "Mobile/Stick/Detail?id=5&iClientID=1&source=android", page(post));

		assertOpens(LoginActivity.class, link(post, IP + "Mobile/Client/Oauth?back=1"));
		// The title arrives percent-encoded as UTF-8 and is passed on decoded as "好鞋", and the url
		// is passed as given.
		Intent share = link(post, IP + "Mobile/Stick/StickShare?title=%E5%A5%BD%E9%9E%8B&url=http://s.example/p/5");
		assertOpens(ShareActivity.class, share);
		assertEquals("好鞋", share.getStringExtra("title"));
		assertEquals("http://s.example/p/5", share.getStringExtra("url"));
		// Another post's detail reloads this screen with source added, and the Stick/Index link
		// closes it.
		link(post, IP + "Mobile/Stick/Detail?id=6");
		assertEquals(IP + "Mobile/Stick/Detail?id=6&source=android", page(post));
		link(post, IP + "Mobile/Stick/Index");
		assertTrue(post.isFinishing());
	}

	@Test
	public void postPicturesFromTheAlbumGoToThePage() throws Exception {
		// Two PNG images are put in the media store before the app starts, so the album has both
		// to show.
		pictures(2);
		Activity tribe = tab(startAppAs(1), R.id.rb_02);
		tribe.findViewById(R.id.img_titlebar_function).performClick();
		PostActivity post = follow(PostActivity.class);
		assertEquals(ConfigUrl.URL_Post + "?iClientID=1&source=android", page(post));

		AlbumActivity album = album(post, 2);
		assertEquals(2, ((GridView) album.findViewById(R.id.myGrid)).getAdapter().getCount());
		pick(album, 0);
		pick(album, 1);
		assertEquals("完成(2/2)", ((TextView) album.findViewById(R.id.ok_button)).getText().toString());
		album.findViewById(R.id.ok_button).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
		// Request code 2 matches the album request made in album().
		shadowOf(post).callOnActivityResult(2, Activity.RESULT_OK, null);
		String js = page(post);
		assertTrue(js, js.startsWith("javascript:imgUpload('") && js.endsWith("')"));
		// The image data sits between "javascript:imgUpload('" (11 + 10 + 1 = 22 characters) and
		// the closing "')" (2 characters).
		byte[] jpeg = Base64.decode(js.substring(22, js.length() - 2), Base64.DEFAULT);
		// FF D8 starts a JPEG, so the pictures saved as PNG reach the page re-encoded as JPEG.
		assertEquals((byte) 0xFF, jpeg[0]);
		assertEquals((byte) 0xD8, jpeg[1]);
		assertEquals(2, Bimp.tempSelectBitmap.size());

		// The camera path starts an image-capture request; its result, under request code 1,
		// carries a bitmap in "data".
		link(post, IP + "Mobile/Stick/ImgUpload?iCount=1");
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.item_popupwindows_camera).performClick();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(post).getNextStartedActivityForResult().intent.getAction());
		Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		shadowOf(post).callOnActivityResult(1, Activity.RESULT_OK, photo);
		// "/9j/" is how the Base64 of a JPEG's first bytes begins.
		assertTrue(page(post).startsWith("javascript:imgUpload('/9j/"));
	}

	@Test
	public void albumRefusesMorePicturesThanThePageAllows() throws Exception {
		pictures(2);
		Activity tribe = tab(startAppAs(1), R.id.rb_02);
		tribe.findViewById(R.id.img_titlebar_function).performClick();
		// The page allows one picture, so the second pick is refused with a toast and the
		// selection stays at one.
		AlbumActivity album = album(follow(PostActivity.class), 1);
		pick(album, 0);
		pick(album, 1);
		assertEquals("超出可选图片张数", ShadowToast.getTextOfLatestToast());
		assertEquals(1, Bimp.tempSelectBitmap.size());
		assertEquals("完成(1/1)", ((TextView) album.findViewById(R.id.ok_button)).getText().toString());
	}

	/** The page asks for up to max pictures: the popup, then 相册. */
	private static AlbumActivity album(PostActivity post, int max) {
		// iCount becomes the album's limit, as shown by the "完成(n/max)" counter.
		link(post, IP + "Mobile/Stick/ImgUpload?iCount=" + max);
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		pop.getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
		// Choosing the album entry dismisses the popup before the album starts for result with
		// request code 2.
		assertFalse(pop.isShowing());
		assertEquals(2, shadowOf(post).getNextStartedActivityForResult().requestCode);
		return follow(AlbumActivity.class);
	}

	private static void pick(AlbumActivity album, int position) {
		GridView grid = (GridView) album.findViewById(R.id.myGrid);
		// getView builds a fresh cell for that position. Tapping its toggle changes the shared
		// selection in Bimp.tempSelectBitmap, as the size checks show.
		View cell = grid.getAdapter().getView(position, null, grid);
		cell.findViewById(R.id.toggle_button).performClick();
	}

	/** Pictures taken on the device: n new images in the media store. */
	private static void pictures(int n) throws Exception {
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		for (int i = 0; i < n; i++) {
			ContentValues v = new ContentValues();
			v.put(MediaStore.Images.Media.DISPLAY_NAME, "pic" + i + ".png");
			v.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
			// insert returns the new image's URI, and the query reads back the file path the store
			// gave it.
			Cursor c = cr.query(cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v),
					new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			c.moveToFirst();
			File file = new File(c.getString(0));
			c.close();
			// The store's path may not exist yet in the test file system, so its folders are made
			// first.
			file.getParentFile().mkdirs();
			try (OutputStream out = new FileOutputStream(file)) {
				// A real 40×30 PNG is written so the album has an image it can decode.
				Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
	}

	// ---- the title-bar menu ----

	@Test
	public void titleBarMenuShowsTheCountsAndOpensATab() throws Exception {
		MainActivity main = startAppAs(1);
		// The counts are set directly on MainActivity's statics, which the menu reads when it is
		// built.
		MainActivity.goodsCount = "3";
		MainActivity.messageCount = "2";
		DepartmentStoreDescriptionActivity good = open(currentTab(main), GOOD, DepartmentStoreDescriptionActivity.class);
		good.findViewById(R.id.ll_title_set).performClick();
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.lv_util_menu);
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			View item = menu.getAdapter().getView(i, null, menu);
			TextView count = (TextView) item.findViewById(R.id.tv_menu_goods_count);
			// A count is added only when its view is visible, so items without one show just their
			// name.
			shown.append(((TextView) item.findViewById(R.id.tv_item_menu_titlename)).getText())
					.append(count.getVisibility() == View.VISIBLE ? count.getText() : "").append(' ');
		}
		// Only the cart and message items show counts, 3 and 2.
		assertEquals("首页 购物车3 我的 消息2 ", shown.toString());
		// Position 1 is the cart item; it returns to MainActivity with carlist 3.
		menu.performItemClick(null, 1, 1);
		assertEquals(3, follow(MainActivity.class).getIntent().getIntExtra("carlist", 0));
	}
}
