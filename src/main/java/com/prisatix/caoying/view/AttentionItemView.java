/*
 * A list row for a film post by a followed user. After inflation it finds its child views, and
 * setFilm fills them from a FilmInfo and registers the row as click listener for the follow button
 * and the toolbar's like, comment and more actions. When no user is logged in, follow and like
 * clicks open LoginActivity through the host fragment instead. The comment action opens
 * DetailsActivity for the film. setFragment must be called before any of these clicks, and both
 * listener setters before a logged-in follow click.
 */
package com.prisatix.caoying.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisatix.caoying.R;
import com.prisatix.caoying._interface.OnAttentionCancelListener;
import com.prisatix.caoying._interface.OnRemoveAttentionListener;
import com.prisatix.caoying.activity.DetailsActivity;
import com.prisatix.caoying.activity.fragment.HomeFragment;
import com.prisatix.caoying.activity.my.LoginActivity;
import com.prisatix.caoying.app.App;
import com.prisatix.caoying.bean.FilmInfo;
import com.prisatix.caoying.msg.TimeMsg;
import com.prisatix.caoying.utils.BitmapUtils;
import com.prisatix.caoying.utils.ToastUtil;
import com.prisatix.caoying.utils.ViewHelper;

public class AttentionItemView extends LinearLayout implements View.OnClickListener {
	protected CircleImageView avatar;
	protected TextView name;
	protected TextView time;
	protected Button attention;
	protected TextView content;
	protected FilmCriticismFramLayout film_fl;
	protected ToolLinearlayout toolLinearlayout;
	protected FilmInfo bean;

	public AttentionItemView(Context context) {
		super(context);
	}

	public AttentionItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@SuppressLint("NewApi")
	public AttentionItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		avatar = ViewHelper.get(this, R.id.home_attention_item_avatar);
		name = ViewHelper.get(this, R.id.home_attention_item_name);
		time = ViewHelper.get(this, R.id.home_attention_item_time);
		attention = ViewHelper.get(this, R.id.home_attention_item_btn_attention);
		content = ViewHelper.get(this, R.id.home_attention_item_content);
		film_fl = ViewHelper.get(this, R.id.film_criticism_fl);
		// Sizes the film frame before any image loads. Without this call the FilmPicImageView
		// inside throws on its first draw.
		film_fl.initH();
		toolLinearlayout = ViewHelper.get(this, R.id.toollayout);
	}

	/**
	 * The null checks let a layout that lacks some children still bind. bean itself must be
	 * non-null, since every branch reads it.
	 */
	public void setFilm(FilmInfo bean) {
		this.bean = bean;
		if (avatar != null) {
			BitmapUtils.downloadAvatar(avatar, bean.avatar);
		}
		if (name != null) {
			name.setText(bean.nick);
		}
		if (time != null) {
			time.setText(TimeMsg.getTime(bean.time));
		}
		if (content != null) {
			content.setText(bean.content);
		}
		if (film_fl != null) {
			BitmapUtils.downloadImage(film_fl.getFilmImageView(), bean.filmpic);
		}
		if (attention != null) {
			attention.setOnClickListener(this);
		}
		if (toolLinearlayout != null) {
			toolLinearlayout.setLikeSize(bean);
			toolLinearlayout.setTucaoSize(bean.cri);
			toolLinearlayout.setLikeListener(this);
			toolLinearlayout.setTucaoListener(this);
			toolLinearlayout.setMoreListener(this);
		}
	}

	private HomeFragment fragment;

	public void setFragment(HomeFragment fragment) {
		this.fragment = fragment;
	}

	private OnAttentionCancelListener cancelListener;
	private OnRemoveAttentionListener checkAttentionListener;

	public void setCancelListener(OnAttentionCancelListener cancelListener) {
		this.cancelListener = cancelListener;
	}

	public void setCheckAttentionListener(
			OnRemoveAttentionListener checkAttentionListener) {
		this.checkAttentionListener = checkAttentionListener;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.home_attention_item_btn_attention:
			if (!App.userInfo.isExist()) {
				intent.setClass(getContext(), LoginActivity.class);
				fragment.startActivity(intent);
			} else {
				// checkAttentionListener.onRemove runs before cancelListener.onAttentionCancel,
				// and both get the same poster uid.
				checkAttentionListener.onRemove(bean.uid);
				cancelListener.onAttentionCancel(bean.uid);
			}
			break;

		case R.id.toollayout_like:
			if (!App.userInfo.isExist()) {
				intent.setClass(getContext(), LoginActivity.class);
				fragment.startActivity(intent);
			} else {
				toolLinearlayout.setLikeSize(bean);
			}

			break;

		case R.id.toollayout_tucao:
			intent.setClass(getContext(), DetailsActivity.class);
			// putExtra only accepts the bean because FilmInfo is Serializable or Parcelable.
			intent.putExtra("film", bean);
			// The result comes back to the fragment's onActivityResult under request code
			// ATTENTION2DETAIL_REQUESTCODE.
			fragment.startActivityForResult(intent, HomeFragment.ATTENTION2DETAIL_REQUESTCODE);
			break;

		case R.id.toollayout_more:
			ToastUtil.showToastShort(getContext(), "click more");
			break;

		default:
			break;
		}
	}

}
