/*
 * Fills the goods rows of an order detail and decides, for each row, whether an after-sale button
 * or a status text shows. getView reuses a holder, and setView fills the picture, texts and price.
 * setService then picks a button label or a status from the logged-in user's iType, the goods'
 * iState and the static ConfirmReceiptActivity.state. That static state is read at bind time, so a
 * change to it shows only after the list refreshes. A tap hands the button itself to
 * ServiceCallback, which finds the goods from the button's tag.
 */
package com.ixsario.kekeShoes.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsario.kekeShoes.R;
import com.ixsario.kekeShoes.command.MyApplication;
import com.ixsario.kekeShoes.entity.OrderGoodsInfo;
import com.ixsario.kekeShoes.ui.ConfirmReceiptActivity;
import com.ixsario.kekeShoes.utils.Utils;

import java.util.List;

/**
 * 订单详情里的商品行：图片、名称、颜色、尺码、数量、单价，以及每行的售后按钮。
 * 售后按钮的文字和显示取决于当前用户身份、该商品的售后状态 iState 和订单状态
 * ConfirmReceiptActivity.state；点击时把按钮（tag 为行号）交给 ServiceCallback。
 */
public class ConfirmOrderAdapter extends BaseAdapter {

	private Context context;
	private List<OrderGoodsInfo> lists;
	/**
	 * Receives every after-sale tap; the row's listener calls it directly, so it has to be set.
	 */
	private ServiceCallback callback;

	public ConfirmOrderAdapter(Context context, List<OrderGoodsInfo> lists, ServiceCallback callback) {
		this.context = context;
		this.lists = lists;
		this.callback = callback;
	}

	@Override
	public int getCount() {
		return lists == null ? 0 : lists.size();
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_ordergoods_info, null);
			holder.ivIcon = (ImageView) convertView.findViewById(R.id.img_item_goods_icon);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_item_goods_name);
			holder.tvStandard = (TextView) convertView.findViewById(R.id.tv_item_goods_standard);
			holder.tvSize = (TextView) convertView.findViewById(R.id.tv_item_size);
			holder.tvCount = (TextView) convertView.findViewById(R.id.tv_item_goods_count);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_item_goods_price);
			holder.btnService = (Button) convertView.findViewById(R.id.btn_apply_service);
			holder.tvInService = (TextView) convertView.findViewById(R.id.tv_in_service);
			// Attached once per inflated row. The listener knows no position itself and relies on
			// the tag that setView refreshes on each bind.
			holder.btnService.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					callback.serviceClick(v);
				}
			});
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		setView(holder, position);
		return convertView;
	}

	private void setView(ViewHolder holder, int position) {
		OrderGoodsInfo goods = lists.get(position);
		// 多张图片时只显示第一张
		String pic = goods.sPicPath;
		// For example, "a.jpg,b.jpg" loads a.jpg; a null or empty path is passed to the loader
		// unchanged.
		if (Utils.isNotEmpty(pic)) {
			pic = pic.split(",")[0];
		}
		MyApplication.loader.displayImage(pic, holder.ivIcon, MyApplication.inintOptions(R.drawable.photo));
		holder.tvName.setText(goods.sGoodsName);
		holder.tvStandard.setText("颜色:" + (Utils.isNotEmpty(goods.sColorName) ? goods.sColorName : ""));
		holder.tvSize.setText("尺码:" + (Utils.isNotEmpty(goods.sSizeName) ? goods.sSizeName : ""));
		holder.tvCount.setText("X" + goods.iAmount);
		// With iKCoinAmount 20, "+20K币" follows the money price; with 0 or less, only the money
		// price shows.
		if (goods.iKCoinAmount > 0) {
			holder.tvPrice.setText("￥" + Utils.setTwocount(goods.iSinglePrice) + "+" + goods.iKCoinAmount + "K币");
		} else {
			holder.tvPrice.setText("￥" + Utils.setTwocount(goods.iSinglePrice));
		}
		// 团购订单隐藏单价
		holder.tvPrice.setVisibility(goods.iGroupPurchase == 1 ? View.INVISIBLE : View.VISIBLE);
		// INVISIBLE, unlike GONE, keeps the price's space, so group-purchase rows keep the same
		// layout as other rows.
		setService(holder, goods);
		// 行号放在按钮上，ConfirmReceiptActivity.serviceClick 由此找到商品
		holder.btnService.setTag(position);
	}

	/**
	 * 售后按钮。按钮文字与 ConfirmReceiptActivity 的处理一致：用户 iState 0 申请、1 审核中、2 寄回商品、
	 * 3 等待卖家确认；经销商 1 审核、2 等待买家退货、3 “待确认”（确认收到退货）；经销商和超市卖家在订单
	 * 待发货时对未售后的商品可延长时间。没有可做的操作时隐藏按钮，只显示状态文字（如有）。
	 */
	private void setService(ViewHolder holder, OrderGoodsInfo goods) {
		// With no logged-in user the type is 0, which matches no branch below, so both the button
		// and the status end up hidden.
		int iType = MyApplication.user == null ? 0 : MyApplication.user.iType;
		int state = ConfirmReceiptActivity.state;
		String label = null;
		String status = null;
		// Each branch sets at most one of label and status; iState 0 gives a label only when the
		// order state allows it, and otherwise neither.
		if (iType == 1) {
			if (goods.iState == 0) {
				// 已付款且未取消的订单才能申请售后
				if (state == 1 || state == 2 || state == 4 || state == 5 || state == 6) {
					label = "申请售后";
				}
			} else if (goods.iState == 1) {
				label = "初审中";
			} else if (goods.iState == 2) {
				label = "寄回商品";
			} else if (goods.iState == 3) {
				label = "等待确认";
			} else {
				// Any iState other than 0 to 3 is treated as a finished after-sale.
				status = "售后完成";
			}
		} else if (iType == 2) {
			if (goods.iState == 0) {
				if (state == 1) {
					label = "延长时间";
				}
			} else if (goods.iState == 1) {
				label = "审核";
			} else if (goods.iState == 2) {
				label = "等待退货";
			} else if (goods.iState == 3) {
				label = "待确认";
			} else {
				status = "已确认";
			}
		} else if (iType == 3) {
			if (goods.iState == 0) {
				if (state == 1) {
					label = "延长时间";
				}
			} else {
				// For iType 3, any nonzero iState shows only the status text and offers no action.
				status = "售后中";
			}
		}
		// Both views are set on every bind because rows are recycled. Skipping either would leave
		// another goods' button or status showing.
		if (label != null) {
			holder.btnService.setText(label);
			holder.btnService.setClickable(true);
			holder.btnService.setVisibility(View.VISIBLE);
		} else {
			holder.btnService.setVisibility(View.GONE);
		}
		if (status != null) {
			holder.tvInService.setText(status);
			holder.tvInService.setVisibility(View.VISIBLE);
		} else {
			holder.tvInService.setVisibility(View.GONE);
		}
	}

	private static class ViewHolder {
		private ImageView ivIcon;// 商品图片
		private TextView tvName;// 商品名称
		private TextView tvStandard;// 颜色
		private TextView tvSize;// 尺码
		private TextView tvCount;// 数量
		private TextView tvPrice;// 单价
		private Button btnService;// 售后按钮
		private TextView tvInService;// 售后状态
	}

	/**
	 * 售后按钮点击。v 为该行的 Button，tag 为行号（Integer）。
	 */
	public interface ServiceCallback {
		void serviceClick(View v);
	}
}
