/*
 * Binds a list of GoodOrder records to rows of item_order_super, one order per row, for the
 * supermarket seller. getView reuses rows through a ViewHolder. setView shows a group-purchase
 * marker, the order number, the item count, and a total that may include K coins and freight. It
 * also sets a status line and buttons chosen from iState, and nests an OrderGoodsAdapter for the
 * goods. Button clicks go to this class's own OrderCallback with the parsed iState. A tap on the
 * order number opens either the confirm-receipt screen or the order detail screen, depending on
 * the state and the current user's iType.
 */
package com.ixsario.kekeShoes.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ixsario.kekeShoes.R;
import com.ixsario.kekeShoes.command.MyApplication;
import com.ixsario.kekeShoes.entity.GoodOrder;
import com.ixsario.kekeShoes.ui.ConfirmReceiptActivity;
import com.ixsario.kekeShoes.ui.OrderDescriptionActivity;
import com.ixsario.kekeShoes.utils.Utils;
import com.ixsario.kekeShoes.widget.NoScrollListView;

import java.util.List;

/**
 * 超市卖家
 */
public class OrderSupermarketAdapter extends BaseAdapter {

    private Context context;
    private List<GoodOrder> lists;
    /**
     * Replaced on every bind, so it only refers to the goods of the row bound last.
     */
    private OrderGoodsAdapter adapter;

    /**
     * Must be non-null, because the button listeners call it without a check.
     */
    private OrderCallback callback;

    public OrderSupermarketAdapter(Context context, List<GoodOrder> lists, OrderCallback callback) {
        this.lists = lists;
        this.context = context;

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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Views are inflated and looked up only for a fresh row. A reused row gets its holder from
        // the tag, and setView must then overwrite every field.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_order_super, null);
            holder.tvOrderNum = (TextView) convertView.findViewById(R.id.tv_item_super_order_number);
            holder.tvTotalNum = (TextView) convertView.findViewById(R.id.tv_super_totalnum);
            holder.tvTotalMoney = (TextView) convertView.findViewById(R.id.tv_super_totalprice);
            holder.nslv = (NoScrollListView) convertView.findViewById(R.id.nslv_super_goods);
            holder.btnFahuo = (Button) convertView.findViewById(R.id.btn_item_super_pay);
            holder.btnCancel = (Button) convertView.findViewById(R.id.btn_item_super_cancel);
            holder.tviState = (TextView) convertView.findViewById(R.id.tv_item_order_super_istate);
            holder.tv_item_tg = (TextView) convertView.findViewById(R.id.tv_item_tg);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        setView(holder, position);
        return convertView;
    }

    private void setView(ViewHolder holder, final int position) {
        // The marker is set on every bind, because a reused row may still show it from a
        // group-purchase order.
        if (lists.get(position).iGroupPurchase == 1) {
            holder.tv_item_tg.setVisibility(View.VISIBLE);
        } else {
            holder.tv_item_tg.setVisibility(View.GONE);
        }
        holder.tvOrderNum.setText(lists.get(position).sOrderNo);
        // 下划线的效果
        holder.tvOrderNum.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        holder.tvTotalNum.setText("共" + lists.get(position).goods.size() + "件商品");

        // Freight and K coins give four forms of the total. Total "100" with ikbNum 30 and freight
        // 8 shows the formatted 100, then +30K币, then (含, the formatted 8 and 运费). Without freight
        // the bracket is dropped, and without coins the +K币 part is dropped. dTotalPrice must
        // parse as a double.
        if (lists.get(position).dLogisticsPrice > 0) {
            if (lists.get(position).ikbNum > 0) {
                holder.tvTotalMoney.setText(Utils.setTwocount(Double.parseDouble(lists.get(position).dTotalPrice)) + "+"
                        + lists.get(position).ikbNum + "K币(含" + Utils.setTwocount(Double.parseDouble(lists.get(position).dLogisticsPrice + ""))
                        + "运费)");
            } else {
                holder.tvTotalMoney
                        .setText(Utils.setTwocount(Double.parseDouble(lists.get(position).dTotalPrice)) + "(含"
                                + Utils.setTwocount(Double.parseDouble(lists.get(position).dLogisticsPrice + "")) + "运费)");
            }
        } else {
            if (lists.get(position).ikbNum > 0) {
                holder.tvTotalMoney.setText(Utils.setTwocount(Double.parseDouble(lists.get(position).dTotalPrice)) + "+"
                        + lists.get(position).ikbNum + "K币");
            } else {
                holder.tvTotalMoney.setText(Utils.setTwocount(Double.parseDouble(lists.get(position).dTotalPrice)));
            }
        }

        // Pending payment offers no action. Both buttons are hidden with INVISIBLE, so they keep
        // their space.
        if (lists.get(position).iState.equals("0")) {// 待付款
            holder.btnFahuo.setVisibility(View.INVISIBLE);
            holder.btnCancel.setVisibility(View.INVISIBLE);
            holder.tviState.setText("待付款\t" + getWuLiu(lists.get(position).iDeliveryType));
        } else if (lists.get(position).iState.equals("1")) { // 待发货
            holder.btnFahuo.setVisibility(View.VISIBLE);
            holder.btnCancel.setVisibility(View.GONE);
            holder.btnFahuo.setText("发货");
            holder.btnCancel.setText("取消订单");
            holder.tviState.setText("待发货\t" + getWuLiu(lists.get(position).iDeliveryType));
        } else if (lists.get(position).iState.equals("2")) { // 已发货
            holder.btnFahuo.setVisibility(View.INVISIBLE);
            holder.btnCancel.setVisibility(View.VISIBLE);
            holder.btnCancel.setText("已发货");
            holder.btnCancel.setFocusable(false);
            holder.tviState.setText("已发货\t" + getWuLiu(lists.get(position).iDeliveryType));
        } else if (lists.get(position).iState.equals("3")) { // 已取消
            holder.btnFahuo.setVisibility(View.INVISIBLE);
            holder.btnCancel.setVisibility(View.VISIBLE);
            holder.btnCancel.setText("已取消");
            holder.tviState.setText("已取消\t" + getWuLiu(lists.get(position).iDeliveryType));
        } else if (lists.get(position).iState.equals("4")) {
            holder.btnCancel.setText("删除订单");
            holder.btnFahuo.setVisibility(View.INVISIBLE);
            holder.btnCancel.setVisibility(View.VISIBLE);
            holder.tviState.setText("交易成功\t" + getWuLiu(lists.get(position).iDeliveryType));
        } else if (lists.get(position).iState.equals("5")) {
            holder.btnFahuo.setVisibility(View.INVISIBLE);
            holder.btnCancel.setVisibility(View.VISIBLE);
            holder.btnCancel.setText("删除订单");
            holder.tviState.setText("交易成功\t" + getWuLiu(lists.get(position).iDeliveryType));
        } else if (lists.get(position).iState.equals("6")) {// 申请售后
            holder.btnFahuo.setVisibility(View.INVISIBLE);
            holder.btnCancel.setVisibility(View.INVISIBLE);
            holder.tviState.setText("\t" + getWuLiu(lists.get(position).iDeliveryType));
        }

        // 商品适配器
        adapter = new OrderGoodsAdapter(context, lists.get(position).goods);
        // A fresh goods adapter per bind keeps a recycled row from showing the previous order's
        // goods.
        holder.nslv.setAdapter(adapter);

        // iState is read from the list and parsed at click time. A non-numeric state throws
        // NumberFormatException.
        holder.btnFahuo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.leftClick(v, Integer.parseInt(lists.get(position).iState));
            }
        });

        holder.btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.rightClick(v, Integer.parseInt(lists.get(position).iState));
            }
        });
        // The callback receives only the view, so the row position is stored as each button's tag
        // for it to read back.
        holder.btnFahuo.setTag(position);
        holder.btnCancel.setTag(position);
        holder.tvOrderNum.setTag(position);

        // The order ID is fixed when the row is bound, while the listener below reads iState at
        // click time.
        final String orderID = lists.get(position).ID;
        holder.tvOrderNum.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // A shipped order, opened by a user whose iType is 1, goes to
                // ConfirmReceiptActivity with the order ID under "ID". Every other case opens
                // OrderDescriptionActivity with orderID, the row position as "item", and iState.
                if (lists.get(position).iState.equals("2") && MyApplication.user.iType == 1) {// 消费者
                    // 待确认收货
                    Intent intent = new Intent(context, ConfirmReceiptActivity.class);
                    intent.putExtra("ID", orderID);
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(context, OrderDescriptionActivity.class);
                    intent.putExtra("orderID", orderID);
                    intent.putExtra("item", position);
                    intent.putExtra("iState", lists.get(position).iState);
                    context.startActivity(intent);
                }

            }
        });
    }

    /**
     * Caches the row's child views after the first lookup, so reused rows skip findViewById.
     * tv_item_tg is the group-purchase marker.
     */
    private static class ViewHolder {
        private TextView tvOrderNum;
        private TextView tvTotalNum;
        private TextView tvTotalMoney;
        private NoScrollListView nslv;
        private Button btnFahuo;// 发货
        private Button btnCancel;// 取消
        private TextView tviState;
        private TextView tv_item_tg;
    }

    /**
     * This is separate from the dealer adapter's callback. state receives the row's iState as an
     * int; left is btnFahuo, right is btnCancel.
     */
    public interface OrderCallback {
        /**
         * 当左边的按钮被点击的时候调用
         *
         * @param v
         * @param state
         */
        void leftClick(View v, int state);

        /**
         * 当右边的按钮被点击的时候调用
         *
         * @param v
         * @param state
         */
        void rightClick(View v, int state);
    }

    /**
     * "2" means self-pickup, "3" means home delivery, and any other value means courier. It
     * matches the dealer adapter's mapping, and iDeliveryType must be non-null.
     */
    private String getWuLiu(String iDeliveryType) {
        String result = "快递";
        if (iDeliveryType.equals("2")) {
            result = "上门自提";
        } else if (iDeliveryType.equals("3")) {
            result = "送货上门";
        }
        return result;
    }
}
