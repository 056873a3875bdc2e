/*
 * Builds and shows the action sheet for one film. The constructor fills items with five share
 * targets, then collect or uncollect, report, and delete for the film's owner only. onCreate lays
 * the items out in a grid, and onItemClick maps a tapped position back to its item. Share items go
 * through the UMSocialService, which setUMSocialService must supply before one is tapped. The
 * other items need a signed-in user and either open a ReportDialog or post to the server; a
 * successful post updates the given film and broadcasts REFRESH_ACTION.
 */
package com.prisatix.caoying.msg;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.prisatix.caoying.R;
import com.prisatix.caoying.activity.fragment.HomeFragment;
import com.prisatix.caoying.activity.my.LoginActivity;
import com.prisatix.caoying.app.App;
import com.prisatix.caoying.bean.BaseInfo;
import com.prisatix.caoying.bean.FilmInfo;
import com.prisatix.caoying.param.GlobalValue;
import com.prisatix.caoying.umeng.ReportDialog;
import com.prisatix.caoying.utils.HttpUtils;
import com.prisatix.caoying.utils.JsonUtil;
import com.prisatix.caoying.utils.ScreenUtil;
import com.prisatix.caoying.utils.TextUtil;
import com.prisatix.caoying.utils.ToastUtil;
import com.prisatix.caoying.utils.ViewHelper;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

import org.apache.http.Header;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Full-width, bottom-anchored dialog for a film: share to the five platforms, collect or uncollect,
 * report, and delete when the film is the user's own.
 */
public class ShareDialog extends Dialog implements AdapterView.OnItemClickListener {
	private final Activity mActivity;
	private final FilmInfo film;
	private UMSocialService mController;
	/**
	 * List order is grid order: onItemClick and ItemAdapter both index this list by position.
	 */
	private final List<Item> items = new ArrayList<Item>();

	private static class Item {
		final int icon;
		final String name;
		/**
		 * Null for items that are not share targets; onItemClick uses that to tell them apart.
		 */
		final SHARE_MEDIA media;

		Item(int icon, String name, SHARE_MEDIA media) {
			this.icon = icon;
			this.name = name;
			this.media = media;
		}
	}

	public ShareDialog(Activity activity, FilmInfo film) {
		super(activity, R.style.progressDialog);
		this.mActivity = activity;
		this.film = film;
		items.add(new Item(R.drawable.share_qq_s, "QQ", SHARE_MEDIA.QQ));
		items.add(new Item(R.drawable.share_qzone_s, "QQ空间", SHARE_MEDIA.QZONE));
		items.add(new Item(R.drawable.share_sina_s, "新浪微博", SHARE_MEDIA.SINA));
		items.add(new Item(R.drawable.share_wechat_s, "微信", SHARE_MEDIA.WEIXIN));
		items.add(new Item(R.drawable.share_wxcircle_s, "朋友圈", SHARE_MEDIA.WEIXIN_CIRCLE));
		// Chosen once from the film's state at construction, so after a successful toggle only a
		// new dialog shows the other label.
		if (film.iscollect == 1) {
			items.add(new Item(R.drawable.share_favorite_p, "取消收藏", null));
		} else {
			items.add(new Item(R.drawable.share_favorite_s, "收藏", null));
		}
		items.add(new Item(R.drawable.share_report_s, "举报", null));
		// A null film.uid, or no signed-in uid, leaves the delete item out.
		if (film.uid != null && film.uid.equals(App.userInfo.getUid())) {
			items.add(new Item(R.drawable.share_delete_select, "删除", null));
		}
	}

	public void setUMSocialService(UMSocialService controller) {
		this.mController = controller;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View v = LayoutInflater.from(mActivity).inflate(R.layout.share_broad, null);
		setContentView(v);
		// Asks for a window as wide as the screen, as tall as its content and anchored at the
		// bottom.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.width = ScreenUtil.getSW(mActivity);
		lp.gravity = Gravity.BOTTOM;
		setCanceledOnTouchOutside(true);
		GridView gridView = ViewHelper.get(v, R.id.sharedialog_gv);
		gridView.setAdapter(new ItemAdapter());
		gridView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Item item = items.get(position);
		if (item.media != null) {
			share(item.media);
			return;
		}
		// Collect, report and delete act for the signed-in user.
		if (!App.userInfo.isExist()) {
			// The sheet closes before LoginActivity starts, and the tapped action is not resumed
			// after sign-in.
			dismiss();
			mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
			return;
		}
		dismiss();
		// Items are told apart by icon: report and delete have their own, and the default branch
		// covers both collect icons.
		switch (item.icon) {
		case R.drawable.share_report_s:
			ReportDialog reportDialog = new ReportDialog(mActivity, ReportDialog.TYPE_CAOYING);
			reportDialog.setId(film.fid);
			reportDialog.show();
			break;
		case R.drawable.share_delete_select:
			post("deletefilm", new RequestParams("uid", App.userInfo.getUid()), "删除");
			break;
		default:
			RequestParams params = new RequestParams("uid", App.userInfo.getUid());
			// Sends the opposite state: a collected film (1) sends "0" under the uncollect label,
			// and any other value sends "1".
			params.put("iscollect", film.iscollect == 1 ? "0" : "1");
			post("favorite", params, film.iscollect == 1 ? "取消收藏" : "收藏");
			break;
		}
	}

	private void share(final SHARE_MEDIA media) {
		// The shared text is the trimmed content, a space, then film.filmpic; a null content
		// leaves only the space and filmpic.
		mController.setShareContent(TextUtil.getNotNullStr(film.content) + " " + film.filmpic);
		mController.postShare(mActivity, media, new SocializeListeners.SnsPostListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int status) {
				// The sheet stays open while sharing and closes when the platform reports back;
				// only status 200 counts as success, and any other status is shown in the failure
				// toast.
				dismiss();
				ToastUtil.showToastShort(mActivity, status == 200 ? "分享成功!" : "分享失败!" + status);
			}
		});
	}

	/** Sends the film's action; on success the film and the counts follow it. */
	private void post(final String name, RequestParams params, final String action) {
		// Every post carries the film id next to the uid that the caller put in.
		params.put("fid", film.fid);
		HttpUtils.post(name, params, new TextHttpResponseHandler("utf-8") {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String s) {
				// A non-200 code, a blank body or an unparseable body leaves info null, so the
				// toast shows the HTTP code; a parsed body with another status shows the server's
				// message.
				BaseInfo info = statusCode == HttpURLConnection.HTTP_OK && !TextUtil.isNull(s) ? JsonUtil
						.parseJStr2Object(BaseInfo.class, s) : null;
				if (info == null || info.status != HttpUtils.STATUS_OK) {
					ToastUtil.showToastShort(mActivity, action + "失败!"
							+ (info == null ? statusCode : info.message));
					return;
				}
				ToastUtil.showToastShort(mActivity, action + "成功!");
				if (name.equals("favorite")) {
					// Flips the caller's FilmInfo in place, so a film at 1 becomes 0 and the
					// screen holding it sees the new state.
					film.iscollect = film.iscollect == 1 ? 0 : 1;
				} else if (HomeFragment.instance != null) {
					// Any other name here is a delete; the film leaves the home square view only
					// while HomeFragment has an instance.
					HomeFragment.instance.squareView.removeFilm(film);
				}
				mActivity.sendBroadcast(new Intent(GlobalValue.ReceiverAction.REFRESH_ACTION));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String s, Throwable throwable) {
				ToastUtil.showToastShort(mActivity, action + "失败!" + statusCode);
			}
		});
	}

	private class ItemAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are inflated only when there is no view to reuse, while the icon and name
				// are set on every call.
				convertView = LayoutInflater.from(mActivity).inflate(R.layout.share_item, parent, false);
			}
			((ImageView) ViewHelper.get(convertView, R.id.share_item_iv)).setImageResource(items.get(position).icon);
			((TextView) ViewHelper.get(convertView, R.id.share_item_tv)).setText(items.get(position).name);
			return convertView;
		}
	}
}
