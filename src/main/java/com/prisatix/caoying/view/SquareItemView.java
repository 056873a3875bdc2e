/*
 * Shows one film post in a list row: the author's avatar and nick, the post time, optional text,
 * the film picture, a follow button and a tool bar with like, comment and more. onFinishInflate
 * finds the child views, and setFilm fills them from a FilmInfo and makes this view the click
 * listener for every tappable child, so onClick sends each tap on by view id. Following and liking
 * post to the server, and the bean and views change only after a reply with status OK. Taps that
 * need a login open LoginActivity when App.userInfo does not exist. setFilm must run before any
 * click is handled, since every branch of onClick reads bean.
 */
package com.prisatix.caoying.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.prisatix.caoying.R;
import com.prisatix.caoying._interface.OnAttentionChangeListener;
import com.prisatix.caoying.activity.DetailsActivity;
import com.prisatix.caoying.activity.MainActivity;
import com.prisatix.caoying.activity.fragment.HomeFragment;
import com.prisatix.caoying.activity.my.LoginActivity;
import com.prisatix.caoying.activity.my.UserDetailActivity;
import com.prisatix.caoying.app.App;
import com.prisatix.caoying.bean.BaseInfo;
import com.prisatix.caoying.bean.FilmInfo;
import com.prisatix.caoying.msg.LoadProgressDialog;
import com.prisatix.caoying.msg.TimeMsg;
import com.prisatix.caoying.umeng.Share;
import com.prisatix.caoying.utils.BitmapUtils;
import com.prisatix.caoying.utils.HttpUtils;
import com.prisatix.caoying.utils.JsonUtil;
import com.prisatix.caoying.utils.TextUtil;
import com.prisatix.caoying.utils.ToastUtil;
import com.prisatix.caoying.utils.ViewHelper;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 电影界面的百科列表广场项
 * 
 */
public class SquareItemView extends LinearLayout implements View.OnClickListener {

	public SquareItemView(Context context) {
		super(context);
	}

	public SquareItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@SuppressLint("NewApi")
	public SquareItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	protected CircleImageView avatar;
	public TextView nick;
	public TextView time;
	public TextView content;
	public View attention;
	protected FilmCriticismFramLayout film_fl;
	protected ToolLinearlayout toolLinearlayout;

	/**
	 * Runs after the XML children are inflated, so lookups by id work here and not in the
	 * constructors.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		avatar = ViewHelper.get(this,R.id.home_square_item_avatar);
		nick = ViewHelper.get(this,R.id.home_square_item_name);
		attention =  ViewHelper.get(this,R.id.home_square_item_btn_attention);
		content = ViewHelper.get(this,R.id.home_square_item_content);
		time = ViewHelper.get(this,R.id.home_square_item_time);
		film_fl = ViewHelper.get(this,R.id.film_criticism_fl);
		film_fl.initH();
		toolLinearlayout = ViewHelper.get(this,R.id.toollayout);

		// Avatar, nick and film picture get this as listener here; the follow button and tool bar
		// buttons get it in setFilm.
		avatar.setOnClickListener(this);
		nick.setOnClickListener(this);
		film_fl.setOnClickListener(this);
	}

	public FilmCriticismFramLayout getFilm_fl() {
		return film_fl;
	}

	/**
	 * The post shown by this row; clicks and server replies read and change it in place.
	 */
	protected FilmInfo bean;

	public void setFilm(FilmInfo bean) {
		this.bean = bean;

		if (avatar != null) {
			BitmapUtils.downloadAvatar(avatar, bean.avatar);
		}
		if (nick != null) {
			nick.setText(bean.nick);
		}
		// Text is shown only when it has something besides whitespace; for example "  " trims to
		// empty and the view is hidden.
		if (content != null && bean.content != null && !bean.content.trim().equals("")) {
			content.setText(bean.content);
			content.setVisibility(View.VISIBLE);
		} else {
			content.setVisibility(View.GONE);
		}

		if (time != null) {
			time.setText(TimeMsg.getTime(bean.time));
		}
		if (film_fl != null) {
			BitmapUtils.downloadImage(film_fl.getFilmImageView(), bean.filmpic);
		}
		if (attention != null) {
			// The author's own post hides the follow button. bean.uid must not be null, since
			// equals is called on it.
			if (bean.uid.equals(App.userInfo.getUid())) {
				attention.setVisibility(View.GONE);
			} else {
				attention.setVisibility(View.VISIBLE);
				attention.setOnClickListener(this);
				// Visibility was just set to VISIBLE, so an isok other than 0 or 1 leaves the
				// button showing.
				setAttention(bean.isok);
			}
		}

		if (toolLinearlayout != null) {
			toolLinearlayout.setLikeSize(bean);
			// With no criticism list the count shows 0 and an empty list is put on the bean, so
			// code that reads it later finds a list rather than null.
			if (bean.criticismes != null) {
				toolLinearlayout.setTucaoSize(bean.cri);
			} else {
				toolLinearlayout.setTucaoSize(0);
				bean.criticismes = new ArrayList<>();
			}
			toolLinearlayout.setLikeListener(this);
			toolLinearlayout.setTucaoListener(this);
			toolLinearlayout.setMoreListener(this);
		}

	}

	private OnAttentionChangeListener onAttentionChangeListener = null;

	public void setOnAttentionChangeListener(OnAttentionChangeListener l) {
		onAttentionChangeListener = l;
	}

	/**
	 * 1 means the user already follows the author, so the button is hidden; 0 shows it; any other
	 * value changes nothing.
	 */
	private void setAttention(int isok) {
		if (isok == 1) {
			attention.setVisibility(View.GONE);
		} else if (isok == 0) {
			attention.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Holds the value sent to the server, so the reply can copy it into the bean once status is
	 * OK.
	 */
	private int isok;
	private LoadProgressDialog dialog;

	private Activity mActivity;
	private Activity homeFragment;

	public void setHomeFragmentOrActivity(Activity mActivity) {
		this.mActivity = mActivity;
	}

	/**
	 * 切换 关注
	 */
	private void changeAttention() {
		// Flips the current state: 1 becomes 0 and 0 becomes 1; any other value is sent unchanged.
		isok = bean.isok;
		if (isok == 1) {
			isok = 0;
		} else if (isok == 0) {
			isok = 1;
		}
		RequestParams params = new RequestParams("uid", App.userInfo.getUid());
		params.add("auid", bean.uid);
		params.add("isok", isok + "");

		// The dialog stays up until either callback dismisses it and clears the field.
		dialog = LoadProgressDialog.getDialog(getContext(), "请稍后...");
		dialog.show();

		HttpUtils.post("attention", params, new TextHttpResponseHandler("utf-8") {
			public void onSuccess(int arg0, Header[] arg1, String content) {
				if (arg0 == HttpURLConnection.HTTP_OK && !TextUtil.isNull(content)) {
					BaseInfo baseInfo = JsonUtil.parseJStr2Object(BaseInfo.class, content);
					if (baseInfo != null && baseInfo.status == HttpUtils.STATUS_OK) {
						// The listener is told before bean.isok and the button are updated.
						if (onAttentionChangeListener != null) {
							onAttentionChangeListener.onAttentionChange();
						}
						bean.isok = isok;
						setAttention(bean.isok);
						if (MainActivity.mineBean != null) {
							// Raised on every successful change, follow or unfollow, and only when
							// mineBean is set.
							MainActivity.mineBean.data.b++;
						}

					} else {
						ToastUtil.showToastShort(getContext(), "操作失败!" + (baseInfo != null ? baseInfo.message : ""));
					}
				} else {
					ToastUtil.showToastShort(getContext(), "操作失败!" + arg0);
				}
				dialog.dismiss();
				dialog = null;
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable error) {
				dialog.dismiss();
				dialog = null;
				ToastUtil.showToastShort(getContext(), "操作失败!" + arg0);
			}

		});
	}

	// 点赞
	private void like() {
		// Only sends islike 1, and onClick calls this only while bean.islike is 0. On success a
		// like count of 4 becomes 5 and the icon changes to the clicked one.
		RequestParams params = new RequestParams("uid", App.userInfo.getUid());
		params.add("fid", bean.fid + "");
		params.add("islike", "1");

		HttpUtils.post("like", params, new TextHttpResponseHandler("utf-8") {
			public void onSuccess(int arg0, Header[] arg1, String content) {
				if (arg0 == HttpURLConnection.HTTP_OK && !TextUtil.isNull(content)) {
					BaseInfo baseInfo = JsonUtil.parseJStr2Object(BaseInfo.class, content);
					if (baseInfo != null && baseInfo.status == HttpUtils.STATUS_OK) {
						bean.islike = 1;
						bean.like++;
						toolLinearlayout.setLikeSize(bean);

					} else {
						ToastUtil.showToastShort(getContext(), "点赞失败," + (baseInfo != null ? baseInfo.message : ""));
					}
				} else {
					ToastUtil.showToastShort(getContext(), "点赞失败," + arg0);
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable error) {
				ToastUtil.showToastShort(getContext(), "点赞失败," + arg0);
			}

		});
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.home_square_item_avatar:// 头像,用户详情
			intent.setClass(getContext(), UserDetailActivity.class);
			intent.putExtra("uid", bean.uid);
			intent.putExtra("isok", bean.isok);
			if (homeFragment != null) {
				homeFragment.startActivity(intent);
			} else if (mActivity != null) {
				mActivity.startActivity(intent);
			}

			break;
		case R.id.home_square_item_btn_attention:// 关注
			if (!App.userInfo.isExist()) {
				intent.setClass(getContext(), LoginActivity.class);
				if (homeFragment != null) {
					homeFragment.startActivity(intent);
				} else if (mActivity != null) {
					mActivity.startActivity(intent);
				}
			} else {
				changeAttention();
			}
			break;
		case R.id.toollayout_like:// 点赞
			if (!App.userInfo.isExist()) {
				intent.setClass(getContext(), LoginActivity.class);
				if (homeFragment != null) {
					homeFragment.startActivity(intent);
				} else if (mActivity != null) {
					mActivity.startActivity(intent);
				}
			} else {
				// A post already liked ignores the tap.
				if (bean.islike == 0) {
					like();
				}
			}
			break;

		case R.id.toollayout_tucao:// 吐槽
		// A tap on the comment button or the film picture opens DetailsActivity with the whole
		// bean as the "film" extra.
		case R.id.film_criticism_fl:

			if (!App.userInfo.isExist()) {
				intent.setClass(getContext(), LoginActivity.class);

				if (homeFragment != null) {
					homeFragment.startActivity(intent);
				} else if (mActivity != null) {
					mActivity.startActivity(intent);
				}

			} else {
				intent.setClass(getContext(), DetailsActivity.class);
				intent.putExtra("film", bean);
				if (homeFragment != null) {
					// The caller's onActivityResult must match SQUARE2DETAIL_REQUESTCODE to pick up
					// changes made in DetailsActivity.
					homeFragment.startActivityForResult(intent, HomeFragment.SQUARE2DETAIL_REQUESTCODE);
				} else if (mActivity != null) {
					mActivity.startActivityForResult(intent, HomeFragment.SQUARE2DETAIL_REQUESTCODE);
				}
			}
			break;

		case R.id.toollayout_more:// 更多
			if (!App.userInfo.isExist()) {
				intent.setClass(getContext(), LoginActivity.class);

				if (homeFragment != null) {
					homeFragment.startActivity(intent);
				} else if (mActivity != null) {
					mActivity.startActivity(intent);
				}

			} else {
				
				// Logged-in users get the share panel for this post.
				if (homeFragment != null) {
					Share.openShare(homeFragment, bean);
				} else if (mActivity != null) {
					Share.openShare(mActivity, bean);
				}
			}
			break;

		}
	}

}
