/*
 * Shows the signed-in user's profile screen: a header with a scaled background image, the avatar,
 * the nickname with a sex icon and the signature, plus a row of items that show counts and open
 * other screens. onCreateView looks up the views and fills the header once. onResume refills the
 * header only when the static isUpdateUserInfo flag is set, and it refreshes the counts from
 * MainActivity.mineBean every time; onPause clears that flag again. Every item tap goes through
 * one listener class keyed by an int, which sends a signed-out user to the login screen for every
 * item except settings. Activity starts are overridden so each one plays the same transition, and
 * the background bitmap is recycled in onDestroy.
 */
package com.prisatix.caoying.activity.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.prisatix.caoying.R;
import com.prisatix.caoying.activity.MainActivity;
import com.prisatix.caoying.activity.mine.setting.AccountSetActivity;
import com.prisatix.caoying.activity.my.FocusActivity;
import com.prisatix.caoying.activity.my.FollowerActivity;
import com.prisatix.caoying.activity.my.HintActivity;
import com.prisatix.caoying.activity.my.LoginActivity;
import com.prisatix.caoying.activity.my.MyCollectActivity;
import com.prisatix.caoying.activity.my.MyFilmActivity;
import com.prisatix.caoying.activity.my.SettingActivity;
import com.prisatix.caoying.app.App;
import com.prisatix.caoying.utils.BitmapUtils;
import com.prisatix.caoying.utils.MemoryExceptionImgUtils;
import com.prisatix.caoying.utils.SystemUtil;
import com.prisatix.caoying.utils.ViewHelper;
import com.prisatix.caoying.view.CircleImageView;
import com.prisatix.caoying.view.MineItemView;

public class MyFragment extends Fragment {
	private static final String KEY = "type";
	/**
	 * Public and static, so it is shared by every instance. It only has an effect if it is set
	 * after onPause and before the next onResume, because onPause clears it.
	 */
	public static boolean isUpdateUserInfo = false;
	private ImageView imgUpBg;
	private CircleImageView avatar;
	private MineItemView setting, attention, fans, message;
	private TextView nick, sign;
	/**
	 * Kept in a field so that onDestroy can recycle it.
	 */
	private Bitmap bmp1;
	private MineItemView caoying, favorite;
	private boolean isRequest = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_mine, container, false);
		initView(view);
		setHeadData();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause under the same page name.
		MobclickAgent.onPageStart("mineFrament");
		if (isUpdateUserInfo) {
			setHeadData();
		}
		setNumber();
	}

	/**
	 * Each count is wrapped in parentheses, so a value of 12 in data.a shows as "(12)". With no
	 * bean or no data, all four items show "(0)". The message item always gets an empty string, so
	 * it never shows a count.
	 */
	private void setNumber() {
		if (MainActivity.mineBean != null
				&& MainActivity.mineBean.data != null) {
			caoying.setNumber("(" + MainActivity.mineBean.data.a
					+ ")");
			attention.setNumber("(" + MainActivity.mineBean.data.b
					+ ")");
			fans.setNumber("(" + MainActivity.mineBean.data.c + ")");
			favorite.setNumber("(" + MainActivity.mineBean.data.d
					+ ")");
		} else {
			caoying.setNumber("(0)");
			attention.setNumber("(0)");
			fans.setNumber("(0)");
			favorite.setNumber("(0)");
		}
		message.setNumber("");

	}

	private void setHeadData() {
		// The avatar is requested before the login check, so it is loaded even for a signed-out
		// user with whatever getAvatar returns.
		String avatarStr = App.userInfo.getAvatar();
		BitmapUtils.downloadAvatar(avatar,avatarStr);

		if (App.userInfo.isExist()) {
			nick.setText(App.userInfo.getNick());
			sign.setText(App.userInfo.getSign());
			String sex = App.userInfo.getSex();
			Drawable drawable=null;
			// The sex icon is chosen by an exact match on "男"; any other value, including an empty
			// string, gets the woman icon.
			if (sex.equals("男")) {
				drawable = getResources().getDrawable(R.drawable.sex_man);
			} else {
				drawable = getResources().getDrawable(R.drawable.sex_woman);
			}
			// setCompoundDrawables draws a drawable only within bounds that were set beforehand,
			// so the minimum size is applied first.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			nick.setCompoundDrawables(null, null, drawable, null);
		} else {
			nick.setText("未登录!");
			sign.setText("");
		}

	}

	private void initView(View view) {
		imgUpBg = ViewHelper.get(view, R.id.img1);
		int[] size = SystemUtil.getWindowWidthHeight(getActivity());
		int width = size[0];
		// 高/宽=460/720
		int height = width * 460 / 720;
		imgUpBg.getLayoutParams().width = width;
		imgUpBg.getLayoutParams().height = height;
		// Setting the params back makes the view request a layout with the new size.
		imgUpBg.setLayoutParams(imgUpBg.getLayoutParams());
		try {
			// Decoded at 720x460 to match the ratio above. An OutOfMemoryError leaves the header
			// without this image while the rest of the view is still set up.
			bmp1 = MemoryExceptionImgUtils.getBitmapResId2File(720, 460,
					R.drawable.user_bg, getActivity());
			imgUpBg.setImageBitmap(bmp1);
		} catch(OutOfMemoryError e) {}

		avatar = ViewHelper.get(view,
				R.id.fragment_mine_iv_avatar);
		nick = ViewHelper.get(view, R.id.fragment_mine_tv_nick);
		sign = ViewHelper.get(view, R.id.fragment_mine_tv_sign);

		caoying = ViewHelper.get(view,
				R.id.fragment_mine_item_caoying);
		attention = ViewHelper.get(view,
				R.id.fragment_mine_item_attention);
		fans = ViewHelper.get(view,
				R.id.fragment_mine_item_fans);
		favorite = ViewHelper.get(view,
				R.id.fragment_mine_item_like);
		message = ViewHelper.get(view,
				R.id.fragment_mine_item_message);
		setting = ViewHelper.get(view,
				R.id.fragment_mine_item_setting);

		// Each listener carries one constant, so a single switch in onClick routes all seven taps.
		avatar.setOnClickListener(new MyListener(MyListener.AVATAR));
		caoying.setOnClickListener(new MyListener(MyListener.CAOYING));
		attention.setOnClickListener(new MyListener(MyListener.ATTENTION));
		fans.setOnClickListener(new MyListener(MyListener.FANS));
		favorite.setOnClickListener(new MyListener(MyListener.FAVORITE));
		message.setOnClickListener(new MyListener(MyListener.MESSAGE));
		setting.setOnClickListener(new MyListener(MyListener.SETTING));

		caoying.setTitle(R.drawable.my_cy_icon, "槽影");
		attention.setTitle(R.drawable.my_follow_icon, "关注");
		fans.setTitle(R.drawable.my_fans_icon, "粉丝");
		favorite.setTitle(R.drawable.my_collect_icon, "收藏");
		message.setTitle(R.drawable.my_news_icon, "消息");
		setting.setTitle(R.drawable.my_set_icon, "设置");

		// Hands the fixed address to whichever app handles ACTION_VIEW for it.
		ViewHelper.get(view,R.id.txtQihoo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String url = "http://openbox.mobilem.360.cn/channel/getUrl?src=cp&app=360box";
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("mineFrament");
		// Clearing here means an update request has to be raised again before the next resume.
		isUpdateUserInfo = false;
	}

	/**
	 * Routes a tap to its target screen by the constant the listener was built with.
	 */
	class MyListener implements View.OnClickListener {
		private static final int CAOYING = 0, ATTENTION = 1, FANS = 2,
				FAVORITE = 3, MESSAGE = 4, SETTING = 5, AVATAR = 6;
		private int flag;

		public MyListener(int flag) {
			this.flag = flag;
		}

		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent();
			switch (flag) {
			// Every case except SETTING checks login first and opens the login screen instead when
			// signed out. All cases except AVATAR and SETTING also pass the current uid as the
			// "uid" extra.
			case AVATAR:
				if (!checkLogin()) {
					login();
					return;
				}
				intent.setClass(getActivity(), AccountSetActivity.class);
				startActivity(intent);
				break;
			case CAOYING:
				if (!checkLogin()) {
					login();
					return;
				}
				intent.setClass(getActivity(), MyFilmActivity.class);
				intent.putExtra("uid", App.userInfo.getUid());
				startActivity(intent);
				break;
			case FANS:
				if (!checkLogin()) {
					login();
					return;
				}
				intent.setClass(getActivity(), FollowerActivity.class);
				intent.putExtra("uid", App.userInfo.getUid());
				startActivity(intent);
				break;
			case FAVORITE:
				if (!checkLogin()) {
					login();
					return;
				}
				intent.setClass(getActivity(), MyCollectActivity.class);
				intent.putExtra("uid", App.userInfo.getUid());
				startActivity(intent);
				break;
			case MESSAGE:
				if (!checkLogin()) {
					login();
					return;
				}
				intent.setClass(getActivity(), HintActivity.class);
				intent.putExtra("uid", App.userInfo.getUid());
				startActivity(intent);
				break;
			case SETTING:
				intent.setClass(getActivity(), SettingActivity.class);
				// Only setting is started for a result, with request code OUT_LOGIN_ACTION.
				startActivityForResult(intent, MainActivity.OUT_LOGIN_ACTION);
				break;
			case ATTENTION:
				if (!checkLogin()) {
					login();
					return;
				}
				intent.setClass(getActivity(), FocusActivity.class);
				intent.putExtra("uid", App.userInfo.getUid());
				startActivity(intent);
				break;
			}
		}
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		getActivity().overridePendingTransition(R.anim.start_activity_in,
				R.anim.start_activity_out);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		getActivity().overridePendingTransition(R.anim.start_activity_in,
				R.anim.start_activity_out);
	}

	private void login() {
		Intent intent = new Intent(getActivity(), LoginActivity.class);
		startActivity(intent);
	}

	private boolean checkLogin() {
		return App.userInfo.isExist();
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The check skips a bitmap that never decoded or was already recycled. The field is then
        // nulled so that nothing reuses it.
        if(bmp1 != null && !bmp1.isRecycled()){
            bmp1.recycle();
            bmp1 = null;
        }
    }
}
