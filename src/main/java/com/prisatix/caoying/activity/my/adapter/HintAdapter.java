/*
 * Lists notices that another user liked or commented on one of the current user's topics. Each row
 * shows the sender's nick and avatar, a fixed phrase chosen by type, and a time formatted by
 * TimeMsg.getTime. Tapping the avatar opens UserDetailActivity for the sender. Tapping the row
 * body opens DetailsActivity for the topic. The adapter only reads its list and never changes it.
 */
package com.prisatix.caoying.activity.my.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisatix.caoying.R;
import com.prisatix.caoying.activity.DetailsActivity;
import com.prisatix.caoying.activity.my.UserDetailActivity;
import com.prisatix.caoying.bean.HintInfo;
import com.prisatix.caoying.bean.HintInfo.Data;
import com.prisatix.caoying.msg.TimeMsg;
import com.prisatix.caoying.utils.BitmapUtils;
import com.prisatix.caoying.view.CircleImageView;

import java.util.ArrayList;

public class HintAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<Data> dataList;

	/**
	 * A null list becomes an empty one, so getCount returns 0.
	 */
	public HintAdapter(Context context, ArrayList<Data> lst) {
		if (lst != null) {
			dataList = lst;
		} else {
			dataList = new ArrayList<Data>();
		}
		mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Data hintInfo = dataList.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_hint, null);
			holder = new ViewHolder();
			holder.imgHead = (CircleImageView) convertView
					.findViewById(R.id.img1);
			holder.txtNick = (TextView) convertView.findViewById(R.id.txt1);
			holder.txtHint = (TextView) convertView.findViewById(R.id.txt2);
			holder.txtTime = (TextView) convertView.findViewById(R.id.txt3);
			holder.linear1 = convertView.findViewById(R.id.linear1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.txtNick.setText(hintInfo.nick);
		BitmapUtils.downloadAvatar(holder.imgHead, hintInfo.avatar);
		// TYPE_LOVE and TYPE_DISCUSS each set their own fixed phrase in txtHint.
		if (hintInfo.type == HintInfo.TYPE_LOVE) {
			holder.txtHint.setText("赞了  你的主题");
		} else if (hintInfo.type == HintInfo.TYPE_DISCUSS) {
			holder.txtHint.setText("评论了  你的主题");
		}
		holder.txtTime.setText(TimeMsg.getTime(hintInfo.time));
		// Listeners are set again on every call, so a recycled row opens the user and topic of its
		// current item.
		holder.imgHead.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only uid is sent here, with no isok extra as the other adapters send.
				Intent intent = new Intent(mContext, UserDetailActivity.class);
				intent.putExtra("uid", hintInfo.uid);
				mContext.startActivity(intent);
			}
		});
		holder.linear1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, DetailsActivity.class);
				// fid goes inside a Bundle stored under "msgbundle" rather than directly on the
				// intent, so the receiver must unpack that bundle to read it.
				Bundle bundle = new Bundle();
				bundle.putInt("fid", hintInfo.fid);
				intent.putExtra("msgbundle", bundle);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	@Override
	public int getCount() {
		return this.dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it is not stable if the list changes.
		return position;
	}

	public class ViewHolder {
		public CircleImageView imgHead;
		public TextView txtNick;
		public TextView txtHint;
		public TextView txtTime;
		public View linear1;
	}
}
