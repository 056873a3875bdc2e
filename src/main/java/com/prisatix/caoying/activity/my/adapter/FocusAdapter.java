/*
 * Shows the users the current user follows, each row with an avatar and nick, and lets the user
 * unfollow one. Tapping an avatar opens UserDetailActivity for that uid. Tapping the row's button
 * opens a shared confirmation dialog. Confirming posts isok 0 to "attention", and a success reply
 * removes the row, broadcasts "follower_action" and updates MainActivity.mineBean. The dialog and
 * its two buttons are built on first use and then reused, and their listeners are set again on
 * every opening.
 */
package com.prisatix.caoying.activity.my.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.prisatix.caoying.R;
import com.prisatix.caoying.activity.MainActivity;
import com.prisatix.caoying.activity.my.UserDetailActivity;
import com.prisatix.caoying.app.App;
import com.prisatix.caoying.bean.BaseInfo;
import com.prisatix.caoying.bean.FocusInfo;
import com.prisatix.caoying.bean.FocusInfo.Data;
import com.prisatix.caoying.utils.BitmapUtils;
import com.prisatix.caoying.utils.HttpUtils;
import com.prisatix.caoying.utils.JsonUtil;
import com.prisatix.caoying.utils.SystemUtil;
import com.prisatix.caoying.utils.TextUtil;
import com.prisatix.caoying.view.CircleImageView;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.apache.http.Header;

public class FocusAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<Data> dataList;

	/**
	 * The list is kept by reference, so rows removed later in requestCancelFocus also vanish from
	 * the caller's list. A null list becomes an empty one, so getCount returns 0.
	 */
	public FocusAdapter(Context context, ArrayList<Data> lst) {
		if (lst != null) {
			dataList = lst;
		} else {
			dataList = new ArrayList<Data>();
		}
		mContext = context;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Listeners are set again on every call, so a recycled view never keeps a handler from the
		// row it showed before.
		final Data item = dataList.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_focus, null);
			holder = new ViewHolder();
			holder.imgHead = (CircleImageView) convertView
					.findViewById(R.id.icon);
			holder.txtNick = (TextView) convertView.findViewById(R.id.title);
			holder.btnFocus = (Button) convertView.findViewById(R.id.btn1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.txtNick.setText(item.nick);
		BitmapUtils.downloadAvatar(holder.imgHead, item.avatar);
		holder.imgHead.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(mContext, UserDetailActivity.class);
				intent.putExtra("uid", item.uid);
				// The avatar tap always sends isok 1, since every row here is someone already
				// followed.
				intent.putExtra("isok", 1);
				mContext.startActivity(intent);
			}
		});
		holder.btnFocus.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog2CancelFocus(position);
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
		return position;
	}

	static class ViewHolder {
		CircleImageView imgHead;
		TextView txtNick;
		Button btnFocus;
	}

	/**
	 * These three fields are shared by all rows and stay null until showDialog2CancelFocus runs
	 * for the first time.
	 */
	Dialog dialog;
	View btnOk;
	View btnCancel;

	private void showDialog2CancelFocus(final int position) {
		if (dialog == null) {
			LayoutInflater layoutInflater = LayoutInflater.from(mContext);
			LinearLayout layout = (LinearLayout) layoutInflater.inflate(
					R.layout.dialog_ok_cancel_focus, null);

			btnOk = layout.findViewById(R.id.btn1);
			btnCancel = layout.findViewById(R.id.btn2);

			dialog = new AlertDialog.Builder(mContext).create();
			// show() comes before setContentView so the custom layout replaces the content
			// AlertDialog installs when it is first shown.
			dialog.show();
			// The width is 0.8 times the first value from SystemUtil.getWindowWidthHeight; for
			// example, 1080 gives 864.
			int width = (int) (SystemUtil.getWindowWidthHeight(mContext)[0] * 0.8f);
			dialog.getWindow().setContentView(
					layout,
					new LinearLayout.LayoutParams(width,
							LinearLayout.LayoutParams.WRAP_CONTENT));
		} else {
			dialog.show();
		}
		// The OK listener is rebound on each opening so that it acts on the row tapped last, not
		// the row the dialog was first built for.
		btnOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				requestCancelFocus(position);
				// The dialog closes as soon as the request is sent, without waiting for the reply.
				dialog.cancel();
			}
		});
		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
	}

	/**
	 * Sends isok 0 to "attention" for the row's uid. Only a response with status 1 removes the
	 * row, found again by itself, since other rows may have gone in the meantime.
	 */
	private void requestCancelFocus(final int position) {
		// The row object is fixed here, so the callback works with this object rather than with a
		// position that may have shifted.
		final Data item = dataList.get(position);
		RequestParams params = new RequestParams();
		// uid comes from App.userInfo and auid from the row.
		params.put("uid", App.userInfo.getUid());
		params.put("auid", item.uid);
		params.put("isok", 0);
		HttpUtils.post("attention", params, new TextHttpResponseHandler(
				"utf-8") {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				// Only HTTP 200 with a non-empty body is parsed; any other reply leaves the list
				// unchanged.
				if (statusCode == HttpURLConnection.HTTP_OK && !TextUtil.isNull(responseString)) {
					BaseInfo focusInfo = JsonUtil.parseJStr2Object(
							FocusInfo.class, responseString);
					if (focusInfo != null && focusInfo.status == HttpUtils.STATUS_OK && dataList != null
							&& dataList.contains(item)) {
						// The broadcast carries the same uid with isok 0, so receivers can mirror
						// the unfollow.
						Intent intent = new Intent("follower_action");
						intent.putExtra("uid", item.uid);
						intent.putExtra("isok", 0);
						mContext.sendBroadcast(intent);
						dataList.remove(item);
						notifyDataSetChanged();
						// decrement the cached follow count
						if(MainActivity.mineBean != null && MainActivity.mineBean.data.b > 0){
							MainActivity.mineBean.data.b--;
						}
					}
				}
			}

			// A failure does nothing: the row stays and no message is shown.
			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2,
					Throwable arg3) {
			}
		});
	}
}
