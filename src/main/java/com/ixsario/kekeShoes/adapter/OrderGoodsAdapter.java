/*
 * Binds a list of Good entries to rows of item_order_good, and both order adapters nest it inside
 * each order row. getView inflates or reuses a row through a ViewHolder. setView fills the image,
 * name, size, colour, quantity and a price line whose form depends on iKCoinAmount. It also makes
 * the image open the product's detail screen.
 */
package com.ixsario.kekeShoes.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsario.kekeShoes.R;
import com.ixsario.kekeShoes.command.MyApplication;
import com.ixsario.kekeShoes.entity.Good;
import com.ixsario.kekeShoes.ui.DepartmentStoreDescriptionActivity;
import com.ixsario.kekeShoes.utils.Utils;

import java.util.List;

public class OrderGoodsAdapter extends BaseAdapter {
	private Context context;
	private List<Good> goods;
	public OrderGoodsAdapter(Context context, List<Good> goods) {
		this.context = context;
		this.goods = goods;
	}

	@Override
	public int getCount() {
		// A null goods list shows zero rows.
		return goods == null ? 0 : goods.size();
	}

	@Override
	public Object getItem(int position) {
		return goods.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A reused view still holds the previous item's values, so setView sets every field on
		// each bind.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_order_good, null);
			holder.ivGoodIcon = (ImageView) convertView
					.findViewById(R.id.iv_item_dep_depicon);
			holder.tvGoodName = (TextView) convertView
					.findViewById(R.id.tv_item_dep_describe);
			holder.tvGoodPrice = (TextView) convertView
					.findViewById(R.id.tv_item_dep_price);
			holder.tvGoodNum = (TextView) convertView
					.findViewById(R.id.tv_item_dep_goodnum);
			holder.tvGoodKB = (TextView) convertView
					.findViewById(R.id.tv_item_dep_kb_num);
			holder.tvGoodStandard = (TextView) convertView
					.findViewById(R.id.tv_item_dep_standard);
			holder.tvCicun = (TextView) convertView.findViewById(R.id.tv_item_dep_cicun);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		setView(holder, position);
		return convertView;
	}

	private void setView(ViewHolder holder, final int position) {
		// 团购订单隐藏单价
		if (goods.get(position).iGroupPurchase == 1) {
			holder.tvGoodPrice.setVisibility(View.INVISIBLE);
		} else {
			holder.tvGoodPrice.setVisibility(View.VISIBLE);
		}
		MyApplication.loader.displayImage(goods.get(position).sPicPath,
				holder.ivGoodIcon,
				MyApplication.inintOptions(R.drawable.photo));
		holder.tvGoodName.setText(goods.get(position).sGoodsName);
		holder.tvCicun.setText("尺码:" + goods.get(position).sSizeName);
		// The sign of iKCoinAmount picks the price form. When positive, a coin cost is added:
		// price "50" with 20 shows ￥, the formatted 50, then +20K币. When zero, only the price is
		// shown. When negative, coins are given: -20 shows the price plus a separate 送20K币 line.
		// iSinglePrice must parse as a double.
		if (goods.get(position).iKCoinAmount>0) {
			holder.tvGoodPrice
			.setText("￥" +Utils.setTwocount(Double.parseDouble(goods.get(position).iSinglePrice)) + "+"
					+ goods.get(position).iKCoinAmount+"K币");
			holder.tvGoodKB.setVisibility(View.GONE);
		}else if (goods.get(position).iKCoinAmount==0) {
			holder.tvGoodPrice
			.setText("￥" + Utils.setTwocount(Double.parseDouble(goods.get(position).iSinglePrice)));
			holder.tvGoodKB.setVisibility(View.GONE);
		}else {//送K币
			holder.tvGoodPrice
			.setText("￥" + Utils.setTwocount(Double.parseDouble(goods.get(position).iSinglePrice)));
			holder.tvGoodKB.setVisibility(View.VISIBLE);
			holder.tvGoodKB.setText("送" + Math.abs(goods.get(position).iKCoinAmount)
					+ "K币");
		}
		holder.tvGoodNum.setText("X" + goods.get(position).iAmount);
		holder.tvGoodStandard
		.setText("颜色:" + goods.get(position).sColorName);
		holder.ivGoodIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						DepartmentStoreDescriptionActivity.class);
				// goodsID is passed as a String built from ID.
				intent.putExtra("goodsID", goods.get(position).ID + "");
				intent.putExtra("goodsName",
						goods.get(position).sGoodsName);
				// dInsertTime is cut to its first 10 characters when it is longer. A shorter
				// value, or one that Utils.isNotEmpty rejects, is passed unchanged.
				String strTime = goods.get(position).dInsertTime;
				if (Utils.isNotEmpty(strTime) && strTime.length() > 10) {
					strTime = strTime.substring(0, 10);
				}
				intent.putExtra("dInsertTime", strTime);
				context.startActivity(intent);
			}
		});
	}

	private static class ViewHolder {
		private ImageView ivGoodIcon;// 商品图片
		private TextView tvGoodName;// 商品名称
		private TextView tvGoodPrice;// 商品单价
		private TextView tvGoodNum;// 商品件数
		private TextView tvGoodKB;// 商品K币
		private TextView tvGoodStandard;// 商品颜色
		private TextView tvCicun;// 尺码
	}
}
