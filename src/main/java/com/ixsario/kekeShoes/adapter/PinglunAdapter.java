/*
 * Shows each good to be reviewed with its image, name, price, a star rating and a text box, and
 * hands a submitted review to PingLunCallBack together with the good's position. The input lives
 * only in the row's views and is read when the row's button is tapped.
 */
package com.ixsario.kekeShoes.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ixsario.kekeShoes.R;
import com.ixsario.kekeShoes.command.MyApplication;
import com.ixsario.kekeShoes.entity.Good;
import com.ixsario.kekeShoes.utils.UIHelper;
import com.ixsario.kekeShoes.utils.Utils;

import java.util.List;

public class PinglunAdapter extends BaseAdapter {
	private Context context;
	private List<Good> goods;
	private PingLunCallBack callBack;

	/**
	 * Receives the trimmed review text, the rating bar's progress as a decimal string, and the row
	 * position.
	 */
	public interface PingLunCallBack {
		public void pingLunClick(String pinLunDetail, String pinLunCode, int position);
	}

	public PinglunAdapter(Context context, List<Good> goods, PingLunCallBack callBack) {
		this.context = context;
		this.goods = goods;
		this.callBack = callBack;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, giving zero rows.
		return goods != null ? goods.size() : 0;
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
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_pinglun, null);
			holder.tvGoodName = (TextView) convertView.findViewById(R.id.tv_item_pinglun_goodname);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_itme_pinlun_price);
			holder.rb = (RatingBar) convertView.findViewById(R.id.rb_item_pinglun);
			holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_item_pinglun_icon);
			holder.et = (EditText) convertView.findViewById(R.id.et_item_pinlun_detail);
			holder.btn = (Button) convertView.findViewById(R.id.btn_item_pinglun);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		// The image is the first comma-separated path. A value made only of commas, such as ",",
		// splits to an empty array and gets the placeholder.
		if (Utils.isNotEmpty(goods.get(position).sPicPath)
				&& goods.get(position).sPicPath.split(",").length >= 1) {

			MyApplication.loader
					.displayImage(goods.get(position).sPicPath.split(",")[0],
							holder.ivIcon, MyApplication.inintOptions(R.drawable.photo));
		} else {
			holder.ivIcon.setImageResource(R.drawable.photo);
		}

		holder.tvGoodName.setText(goods.get(position).sGoodsName);
		// iSinglePrice is appended as it is, with no formatting.
		holder.tvPrice.setText("￥" + goods.get(position).iSinglePrice);
		// The listener reads the rating and text from the row's views at click time. Nothing is
		// stored per good, so a row bound to a good starts from the layout's five stars and no
		// text, not with what was entered for the good shown there before.
		holder.rb.setRating(5);
		holder.et.setText("");
		// A final copy so that the listener reads the holder from this bind.
		final ViewHolder holder1 = holder;
		holder.btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The code sent is getProgress, not getRating, turned into a string.
				String pinLunCode = holder1.rb.getProgress() + "";
				String pinLunDetail = holder1.et.getText().toString().trim();
				// If the trimmed text is empty, a toast is shown and the callback is not called.
				if (!Utils.isNotEmpty(pinLunDetail)) {
					UIHelper.showToast(context, "请输入评价容", false);
				} else {
					callBack.pingLunClick(pinLunDetail, pinLunCode, position);
				}
			}
		});
		// The tag holds the position, but the listener uses the captured position instead.
		holder.btn.setTag(position);
		return convertView;
	}

	private static class ViewHolder {
		private TextView tvGoodName;
		private TextView tvPrice;
		private RatingBar rb;
		private ImageView ivIcon;
		private EditText et;
		private Button btn;
	}
}
