/*
 * Binds messages to rows of title, read state, content and time, with a delete image on each row.
 * The title falls back to sMessageType when sTitle is empty. bState true shows gray "read" text,
 * and false shows red "unread" text. Delete taps pass the image, tagged with its row position, to
 * MessageCallback, and the adapter itself changes no data.
 */
package com.ixsario.kekeShoes.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsario.kekeShoes.R;
import com.ixsario.kekeShoes.entity.Message;
import com.ixsario.kekeShoes.utils.Utils;

import java.util.List;

/**
 * 消息中心列表：标题、已读/未读、内容、时间，行内删除。
 * 删除回调收到的 View 的 tag 是行位置（Integer）。
 */
public class MessageAdapter extends BaseAdapter {

	private Context context;
	private List<Message> lists;
	/**
	 * Called directly on every delete tap, so it has to be set.
	 */
	private MessageCallback callback;

	public MessageAdapter(Context context, List<Message> lists, MessageCallback callback) {
		this.context = context;
		this.lists = lists;
		this.callback = callback;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_message, null);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_item_message_title);
			holder.tvRead = (TextView) convertView.findViewById(R.id.tv_b_read);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_item_message);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_item_message_time);
			holder.ivDel = (ImageView) convertView.findViewById(R.id.iv_item_message_del);
			// Attached once per inflated row. The position is read from the tag, which is
			// refreshed on every bind.
			holder.ivDel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					callback.delClick(v);
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Message msg = lists.get(position);
		// Refreshed on each bind so a recycled row reports the position it now shows.
		holder.ivDel.setTag(position);
		holder.tvTitle.setText(Utils.isNotEmpty(msg.sTitle) ? msg.sTitle : msg.sMessageType);
		// Both the text and the color are set in each branch, so a recycled row never keeps the
		// color of its previous read state.
		if (msg.bState) {
			holder.tvRead.setText("已读");
			holder.tvRead.setTextColor(context.getResources().getColor(R.color.gray));
		} else {
			holder.tvRead.setText("未读");
			holder.tvRead.setTextColor(context.getResources().getColor(R.color.red));
		}
		holder.tvContent.setText(msg.sContent);
		holder.tvTime.setText(msg.dInsertTime);
		return convertView;
	}

	private static class ViewHolder {
		private TextView tvTitle;
		private TextView tvRead;
		private TextView tvContent;
		private TextView tvTime;
		private ImageView ivDel;
	}

	/** 删除消息回调，v.getTag() 为行位置 */
	public interface MessageCallback {
		void delClick(View v);
	}
}
