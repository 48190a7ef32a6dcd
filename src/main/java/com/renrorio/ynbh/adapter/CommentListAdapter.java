/*
 * Shows comments as rows with an avatar, author name, formatted time and text. Missing avatars and
 * names fall back to a default image and a fixed label. getItem returns null, so the adapter
 * serves only for display.
 */
package com.renrorio.ynbh.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrorio.afinal.FinalBitmap;
import com.renrorio.ynbh.R;
import com.renrorio.ynbh.beans.Comment;
import com.renrorio.ynbh.utils.StringUtil;

import java.util.List;

public class CommentListAdapter extends BaseAdapter {
	private Context mContext;
	private List<Comment> comments;

	public CommentListAdapter(Context mContext, List<Comment> comments) {
		this.mContext = mContext;
		this.comments = comments;
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;

	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(mContext,
					R.layout.goods_comment_list_item, null);
			viewHolder.content = (TextView) convertView
					.findViewById(R.id.textView_comment_content);
			viewHolder.time = (TextView) convertView
					.findViewById(R.id.textView_comment_time);
			viewHolder.userName = (TextView) convertView
					.findViewById(R.id.textView_comment_username);
			// The tag is set before the icon is looked up, but it refers to the same holder
			// object, so recycled rows still get the icon.
			convertView.setTag(viewHolder);
			viewHolder.comment_head_icon = (ImageView) convertView
					.findViewById(R.id.comment_head_icon);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// An empty list skips binding and returns the row unchanged.
		if (comments.size() > 0) {
			String name = comments.get(position).getMember_name();
			String imageUrl = comments.get(position).getIcon();
			// The literal string "null" counts as no avatar, as do null and an empty string.
			if (imageUrl != null && !"".equals(imageUrl)
					&& !"null".equals(imageUrl)) {
				FinalBitmap.create(mContext).display(
						viewHolder.comment_head_icon, imageUrl);
			} else {
				viewHolder.comment_head_icon.setImageResource(R.drawable.head_icon);
			}
			// The same rule applies to the name: null, empty or "null" shows the anonymous-user
			// label.
			if (name != null && !"".equals(name) && !"null".equals(name)) {
				viewHolder.userName.setText(comments.get(position)
						.getMember_name().toString());
			} else {
				viewHolder.userName.setText("匿名用户");
			}
			// The create time is shown only after being passed through StringUtil.pareData.
			viewHolder.time.setText(StringUtil.pareData(comments.get(position)
					.getCreate_time()));
			viewHolder.content.setText(comments.get(position).getContent());
		}

		return convertView;
	}

	class ViewHolder {
		private ImageView comment_head_icon;
		private TextView userName;
		private TextView time;
		private TextView content;
	}
}
