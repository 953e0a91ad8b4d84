/*
 * Lists the goods of one order that have no comment yet and lets the user post a score and text
 * for each. intintView requests the list, the reply is parsed into goods, and addView inflates one
 * row per good into ll. A row's submit button calls pingLunClick, which finds the row, records its
 * index in item and posts the comment. When the post succeeds, that index is removed from goods,
 * views and ll together. The activity finishes once no goods remain.
 */
package com.ixsario.kekeShoes.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ixsario.kekeShoes.R;
import com.ixsario.kekeShoes.command.ConfigUrl;
import com.ixsario.kekeShoes.command.MyApplication;
import com.ixsario.kekeShoes.entity.Good;
import com.ixsario.kekeShoes.utils.HttpUtilHelper;
import com.ixsario.kekeShoes.utils.UIHelper;
import com.ixsario.kekeShoes.utils.UtilJSONHelper;
import com.ixsario.kekeShoes.utils.UtilProgressDialog;
import com.ixsario.kekeShoes.utils.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PingLunListActivity extends BaseActivity implements
		HttpUtilHelper.HttpUtilHelperCallback {
	@ViewInject(R.id.ll_title_set)
	private LinearLayout llLayout;
	@ViewInject(R.id.tv_title_name)
	private TextView tvTitle;
	@ViewInject(R.id.img_titlebar_back)
	private ImageView ivBack;
	@ViewInject(R.id.ll_comment_list)
	private LinearLayout ll;
	private LayoutInflater mInflater;
	private UtilProgressDialog dialog;
	private HttpUtilHelper utilHelper;
	private static final int COMMENT_GETNOCOMMENTGOODS = 1;
	private static final int COMMENT_ADD = 0;
	/**
	 * Stays 0 when no user is logged in.
	 */
	private int iClientID;
	private String iOrderID, sOrderNo;
	/**
	 * goods, views and the children of ll hold the same good at the same index; removal in
	 * successCallback relies on this.
	 */
	private List<Good> goods = new ArrayList<Good>();
	private List<View> views = new ArrayList<View>();
	/**
	 * Index of the row last submitted, set in pingLunClick and read when the COMMENT_ADD reply
	 * arrives.
	 */
	private int item;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.addActivity(this);
		setContentView(R.layout.activity_pinglunlist);
		iOrderID = getIntent().getStringExtra("iOrderID");
		sOrderNo = getIntent().getStringExtra("sOrderNo");
		if (MyApplication.user != null) {
			iClientID = MyApplication.user.ID;
		}
		intintView();
	}

	private void intintView() {
		ViewUtils.inject(this);
		llLayout.setVisibility(View.VISIBLE);
		utilHelper = new HttpUtilHelper(this, this);
		dialog = new UtilProgressDialog(this, false);
		mInflater = LayoutInflater.from(this);
		ivBack.setVisibility(View.VISIBLE);
		tvTitle.setText("商品评论");
		Comment_GetNoCommentGoods(iClientID, iOrderID, sOrderNo);
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.img_titlebar_back:
			finish();
			break;
		case R.id.img_titlebar_function:
		case R.id.ll_title_set:
			Utils.showPopWindow(this, llLayout);
			break;
		}
	}

	private void addView(List<Good> goods) {
		// A null or empty list adds no rows.
		if (goods != null && goods.size() > 0) {
			for (int i = 0; i < goods.size(); i++) {
				View view = mInflater
						.inflate(R.layout.item_pinglun, ll, false);
				ImageView ivIcon = (ImageView) view
						.findViewById(R.id.iv_item_pinglun_icon);
				TextView tvGoodName = (TextView) view
						.findViewById(R.id.tv_item_pinglun_goodname);
				TextView tvGoodPrice = (TextView) view
						.findViewById(R.id.tv_itme_pinlun_price);
				Button btnSubmit = (Button) view
						.findViewById(R.id.btn_item_pinglun);

				// Splitting a non-empty string gives at least one element unless the string is
				// only commas. This branch therefore shows the first listed picture, e.g.
				// "a.jpg,b.jpg" shows "a.jpg". The else branch gets strings like "," whose split
				// is empty, and passes the whole string.
				if (Utils.isNotEmpty(goods.get(i).sPicPath)
						&& goods.get(i).sPicPath.split(",").length >= 1) {
					MyApplication.loader.displayImage(goods.get(i).sPicPath
							.split(",")[0], ivIcon, MyApplication
							.inintOptions(R.drawable.photo));
				} else if (Utils.isNotEmpty(goods.get(i).sPicPath)) {
					MyApplication.loader.displayImage(goods.get(i).sPicPath,
							ivIcon, MyApplication.inintOptions(R.drawable.photo));
				}

				tvGoodName.setText(goods.get(i).sGoodsName);
				tvGoodPrice.setText("￥" + goods.get(i).iSinglePrice);

				// The clicked button is passed on so pingLunClick can tell which row it belongs
				// to.
				btnSubmit.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						pingLunClick(v);
					}
				});

				views.add(view);
				ll.addView(view);
			}
		}
	}

	public void Comment_GetNoCommentGoods(int iClientID, String iOrderID,
			String sOrderNo) {
		// iClientID and iOrderID go in unquoted, so iOrderID must be numeric text, and a null one
		// becomes the literal null. For client 7, order "15" and number "A1" this builds
		// {"iPageSize":"100","iPageIndex":"1","iClientID":7,"iOrderID":15,"sOrderNo":"A1"}, asking
		// for at most 100 goods.
		String sInput = "{\"iPageSize\":\"100\",\"iPageIndex\":\"1\",\"iClientID\":"
				+ iClientID + ",\"iOrderID\":" + iOrderID + ",\"sOrderNo\":\""
				+ sOrderNo + "\"}";
		dialog.showDialog();
		utilHelper.doCommandHttp(ConfigUrl.Comment_GetNoCommentGoods, sInput,
				ConfigUrl.DoCommand, COMMENT_GETNOCOMMENTGOODS);
	}

	public void pingLunClick(View view) {
		String iScore = "";
		String sDescription = "";
		EditText et = null;
		RatingBar rb = null;
		View vi = null;
		// The match is by button identity, and each row has its own button, so at most one row
		// matches. If none does, sDescription stays empty and the toast below is shown.
		for (int i = 0; i < views.size(); i++) {
			vi = views.get(i);
			if (vi.findViewById(R.id.btn_item_pinglun) == view) {
				et = (EditText) vi.findViewById(R.id.et_item_pinlun_detail);
				rb = (RatingBar) vi.findViewById(R.id.rb_item_pinglun);
				item = i;
				// The score sent is the RatingBar's progress value, as text.
				iScore = rb.getProgress() + "";
				sDescription = et.getText().toString().trim();
			}
		}

		// The toast asks for content, so this branch runs when Utils.isNotEmpty rejects the trimmed
		// text.
		if (!Utils.isNotEmpty(sDescription)) {
			UIHelper.showToast(this, "请输入评论内容", false);
		} else {
			// the comment text is user input, so it is quoted as a JSON string
			String sInput = "{\"iOrderID\":\"" + iOrderID + "\",\"sOrderNo\":\""
					+ sOrderNo + "\",\"sGoodsName\":\"" + goods.get(item).sGoodsName
					+ "\",\"iGoodsID\":\"" + goods.get(item).iGoodsID
					+ "\",\"sGoodsNo\":\"" + goods.get(item).sGoodsNo
					+ "\",\"iScore\":\"" + iScore
					+ "\",\"sCommentLabel\":\"\",\"iClientID\":\"" + iClientID
					+ "\",\"sDescription\":" + JSONObject.quote(sDescription) + "}";
			utilHelper.doCommandHttp(ConfigUrl.Comment_Add, sInput,
					ConfigUrl.DoCommand, COMMENT_ADD);
			dialog.showDialog();
		}

	}

	@Override
	public void successCallback(int tab, String result) {
		dialog.closeDialog();
		switch (tab) {
		case COMMENT_GETNOCOMMENTGOODS:
			// Each row is parsed into a Good and appended; goods starts empty because this request
			// is sent once, from intintView. Any parse failure skips addView and shows the toast.
			try {
				JSONObject object = new JSONObject(result);
				JSONArray array = object.getJSONArray("rows");
				for (int i = 0; i < array.length(); i++) {
					Good good = UtilJSONHelper.getSingleBean(array.getString(i),
							Good.class);
					goods.add(good);
				}
				addView(goods);
			} catch (Exception e) {
				e.printStackTrace();
				UIHelper.showToast(this, "获取信息失败", false);
			}
			break;

		case COMMENT_ADD:
			try {
				if (UtilJSONHelper.isSuccess(result)) {
					UIHelper.showToast(this, "评论已发表", false);
					// Removing the same index from all three keeps them aligned. For example, with
					// rows 0, 1, 2 and item 1, the old row 2 becomes index 1.
					goods.remove(item);
					views.remove(item);
					ll.removeViewAt(item);
					if (goods.size() <= 0) {
						finish();
					}
				} else {
					// A failed post shows the server's "message" text; if that field is missing,
					// the exception is only printed.
					JSONObject object = new JSONObject(result);
					UIHelper.showToast(this, object.getString("message"), false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void errorCallback(int tab) {
		// The same comment-failure text is shown for either request tag, including the list
		// request.
		dialog.closeDialog();
		UIHelper.showToast(this, "发表评论失败，请检查网络是否连接正常", false);
	}
}
