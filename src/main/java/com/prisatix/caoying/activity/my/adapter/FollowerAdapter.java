/*
 * Shows the current user's followers and lets the user follow one back with a single tap. A row's
 * button is hidden when its isok is 1 and shown otherwise. Tapping the button shows a shared
 * progress dialog and posts isok 1 to "attention". A success reply sets the row's isok to 1, which
 * hides the button on redraw, broadcasts "follower_action" and increments a field of
 * MainActivity.mineBean.
 */
package com.prisatix.caoying.activity.my.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.prisatix.caoying.R;
import com.prisatix.caoying.activity.MainActivity;
import com.prisatix.caoying.activity.my.UserDetailActivity;
import com.prisatix.caoying.app.App;
import com.prisatix.caoying.bean.BaseInfo;
import com.prisatix.caoying.bean.FocusInfo;
import com.prisatix.caoying.bean.FollowerInfo.Data;
import com.prisatix.caoying.msg.LoadProgressDialog;
import com.prisatix.caoying.utils.BitmapUtils;
import com.prisatix.caoying.utils.HttpUtils;
import com.prisatix.caoying.utils.JsonUtil;
import com.prisatix.caoying.utils.TextUtil;
import com.prisatix.caoying.view.CircleImageView;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.apache.http.Header;

public class FollowerAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<Data> dataList;

	public FollowerAdapter(Context context, ArrayList<Data> lst) {
		if (lst != null) {
			dataList = lst;
		} else {
			dataList = new ArrayList<Data>();
		}
		mContext = context;
		// The progress dialog is built once, here, with an empty message, and every follow request
		// reuses it.
		dialog = LoadProgressDialog.getDialog(mContext, "");
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_follower, null);
			holder = new ViewHolder();
			holder.imgHead = (CircleImageView) convertView
					.findViewById(R.id.icon);
			holder.txtNick = (TextView) convertView.findViewById(R.id.title);
			holder.btnFocus = (Button) convertView.findViewById(R.id.btn1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.btnFocus.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The request finds its row by this position, both when it is sent and again when
				// the reply arrives.
				requestFocus(position);
			}
		});
		final Data followerInfo = dataList.get(position);
		holder.txtNick.setText(followerInfo.nick);
		BitmapUtils.downloadAvatar(holder.imgHead, followerInfo.avatar);
		holder.imgHead.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The row is read again at click time, so the extra reflects an isok set by a
				// follow that finished after getView ran.
				Data followerInfo = dataList.get(position);
				Intent intent = new Intent();
				intent.setClass(mContext, UserDetailActivity.class);
				intent.putExtra("uid", followerInfo.uid);
				intent.putExtra("isok", followerInfo.isok);
				mContext.startActivity(intent);
			}
		});
		// Both branches are needed because a recycled view may still carry the visibility of its
		// earlier row.
		if (followerInfo.isok == 1) {
			holder.btnFocus.setVisibility(View.GONE);
		} else {
			holder.btnFocus.setVisibility(View.VISIBLE);
		}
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
		return position;
	}

	static class ViewHolder {
		CircleImageView imgHead;
		TextView txtNick;
		Button btnFocus;
	}

	LoadProgressDialog dialog;

	private void requestFocus(final int position) {
		// The dialog is hidden in onFailure and at the end of onSuccess, whatever the reply
		// contains.
		dialog.show();
		RequestParams params = new RequestParams();
		params.put("uid", App.userInfo.getUid());
		params.put("auid", dataList.get(position).uid);
		params.put("isok", 1);
		HttpUtils.post("attention", params, new TextHttpResponseHandler(
				"utf-8") {

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2,
					Throwable arg3) {
				dialog.hide();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				if (statusCode == HttpURLConnection.HTTP_OK && !TextUtil.isNull(responseString)) {
					BaseInfo focusInfo = JsonUtil.parseJStr2Object(
							FocusInfo.class, responseString);
					// When the reply arrives, the row at the same position is the one marked as
					// followed.
					if (focusInfo.status == HttpUtils.STATUS_OK && dataList != null
							&& dataList.size() > 0) {
						Data followerInfo = dataList.get(position);
						followerInfo.isok = 1;
						// notifyDataSetChanged redraws the rows, and getView then hides this row's
						// button because isok is now 1.
						notifyDataSetChanged();

						followerInfo = dataList.get(position);
						Intent intent = new Intent("follower_action");
						intent.putExtra("uid", followerInfo.uid);
						intent.putExtra("isok", 1);
						followerInfo.isok = 1;
						mContext.sendBroadcast(intent);
						// increment the cached follow count
						if(MainActivity.mineBean != null){
							MainActivity.mineBean.data.b ++;
						}
					}
				}
				// This line runs on every success path, including a non-200 status or an empty
				// body.
				dialog.hide();
			}
		});
	}
}
