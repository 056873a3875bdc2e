/*
 * Hosts two tabs, home and mine, switched by a radio group, plus an add panel where a logged-in
 * user picks a gallery image or takes a photo. The image goes through the system cropper at 16:9
 * and screen width, then to SendFilmActivity, and the film it returns is added to HomeFragment.
 * onActivityResult routes each request code along this chain, and imguri and saveImgUri carry the
 * file paths between steps. User stats are loaded from the cached "minedata" setting into the
 * static mineBean, then refreshed from the server 500 ms after creation and on each
 * "refresh_action" broadcast. Back closes the add panel first; otherwise a second press within 700
 * ms is needed to finish.
 */
package com.prisatix.caoying.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nineoldandroids.animation.AnimatorSet;
import com.umeng.analytics.MobclickAgent;
import com.umeng.onlineconfig.OnlineConfigAgent;
import com.umeng.onlineconfig.UmengOnlineConfigureListener;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.prisatix.caoying.R;
import com.prisatix.caoying.activity.fragment.HomeFragment;
import com.prisatix.caoying.activity.fragment.MyFragment;
import com.prisatix.caoying.activity.home.SendFilmActivity;
import com.prisatix.caoying.activity.my.LoginActivity;
import com.prisatix.caoying.app.App;
import com.prisatix.caoying.bean.FilmInfo;
import com.prisatix.caoying.bean.MineInfo;
import com.prisatix.caoying.param.GlobalValue;
import com.prisatix.caoying.umeng.Share;
import com.prisatix.caoying.utils.BitmapUtils;
import com.prisatix.caoying.utils.DateTimeUtil;
import com.prisatix.caoying.utils.HttpUtils;
import com.prisatix.caoying.utils.JsonUtil;
import com.prisatix.caoying.utils.ScreenUtil;
import com.prisatix.caoying.utils.SetActivityUtil;
import com.prisatix.caoying.utils.TextUtil;

import java.io.File;
import java.net.HttpURLConnection;

import org.apache.http.Header;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity implements View.OnClickListener {
	private RadioGroup radioGroup;
	private FragmentTabHost tabHost;
	private ImageView imgAdd;
	private Intent intent2takephoto, intent2choiceAvatar;
	AnimationDrawable aDraw;
	private Button btn_choice, btn_take;
	private LinearLayout addlinear;
	/**
	 * Set only by showView and hideView, so it always matches whether addlinear is shown.
	 */
	private boolean isVisible = false;
	private AnimatorSet show, hide;
	/**
	 * imguri is the file the camera writes to and saveImgUri the file the cropper writes to; each
	 * is set just before its external screen starts and read back in onActivityResult.
	 */
	private Uri saveImgUri, imguri;
	/**
	 * Request codes onActivityResult switches on; they must stay distinct from each other and from
	 * HomeFragment.SQUARE2DETAIL_REQUESTCODE.
	 */
	private static final int CHOICE_RESQUESTCODE = 0xa1;
	private static final int PHOTO_ZOOM_REQUESTCODE = 0xa2;
	private static final int PHOTO_TAKE_REQUESTCODE = 0xa3;
	private static final int GOSENDFILM_REQUESTCODE = 0xa4;
	public static boolean isFollow = false;// 是否要跟随查询
	public static String newVersion;// 最新的版本
	/**
	 * Always non-null after onCreate, which falls back to an empty MineInfo; replaced by each
	 * successful requestNumberData.
	 */
	public static MineInfo mineBean;
	/**
	 * Result code a child screen returns after logging out; onActivityResult then checks the first
	 * radio button, which selects the home tab.
	 */
	public static final int OUT_LOGIN_ACTION = 0x7d1;
	private long lasTime;// 最后一次按返回键
	private final int spaceTiem = 700;// 2次点击间隔

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_main);
		// The camera or the cropper may run while this screen is destroyed and created again.
		if (arg0 != null) {
			imguri = arg0.getParcelable("imguri");
			saveImgUri = arg0.getParcelable("saveImgUri");
		}
		initView();
		intent2takephoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent2choiceAvatar = new Intent(Intent.ACTION_PICK, null);
		intent2choiceAvatar.setDataAndType(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		initUpdate(this);
		initYMParams();
		// With nothing cached or a body that parses to null, an empty MineInfo with an empty Mine
		// is used, so readers of mineBean.data do not get null.
		String data = (String) App.setting.readSetting("minedata", "");
		if (TextUtil.isNull(data)) {
			mineBean = new MineInfo();
			mineBean.data = new MineInfo.Mine();
		} else {
			MineInfo bean = JsonUtil.parseJStr2Object(MineInfo.class, data);
			if (bean == null || bean.data == null) {
				mineBean = new MineInfo();
				mineBean.data = new MineInfo.Mine();
			} else {
				mineBean = bean;
			}
		}
		// Message 808 makes handler call requestNumberData half a second after creation.
		handler.sendEmptyMessageDelayed(808, 500);
		IntentFilter filter_rech = new IntentFilter("refresh_action");
		// Unregistered in onDestroy.
		registerReceiver(refreshBroadcastReceiver, filter_rech);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with the restore in onCreate, so a camera or crop result that arrives after
		// recreation still finds its file.
		outState.putParcelable("imguri", imguri);
		outState.putParcelable("saveImgUri", saveImgUri);
	}

	// 友盟
	private void initYMParams() {
		OnlineConfigAgent.getInstance().setDebugMode(true);
		OnlineConfigAgent.getInstance().updateOnlineConfig(this);
	}

	// 检查更新
	private void initUpdate(final Context context) {
		// Checks on any network with no automatic popup; only status 0 is handled, storing the
		// version in newVersion and showing the dialog, and other statuses are ignored.
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse arg1) {
				switch (updateStatus) {
				case 0: // has update
					newVersion = arg1.version;
					UmengUpdateAgent.showUpdateDialog(context, arg1);
					break;
				}
			}
		});
		UmengUpdateAgent.update(this);
	}

	/**
	 * @param requestCode
	 *            为了获得拍摄/相册选择后调用裁切等操作
	 * @param resultCode
	 *            为了获得登录注销后的回调，OUT_LOGIN_ACTION为注销操作，要让首页为选中状态
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The share SDK's SSO handler gets first look at every result for the codes it registered;
		// this activity's own codes are then routed below.
		UMSsoHandler ssoHandler = Share.mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		switch (requestCode) {
		case CHOICE_RESQUESTCODE:
			if (data != null) {
				// The gallery returns the picked image's Uri in data, which goes straight to
				// cropping.
				Uri uri = data.getData();
				startPicZoom(uri);
			}
			break;
		case PHOTO_ZOOM_REQUESTCODE:
			// A cancelled crop leaves no file, so nothing is sent; returning here also skips the
			// logout check at the end.
			if (saveImgUri != null) {
				File file = new File(saveImgUri.getPath());
				if (!file.exists()) {
					return;
				}
				go2Send(saveImgUri);
			}
			break;
		case PHOTO_TAKE_REQUESTCODE:
			// The camera wrote to imguri, set in onClick just before launch.
			File f = new File(imguri.getPath());
			if (!f.exists()) {
				return;
			}
			startPicZoom(imguri);
			break;
		// A card's details were opened from here: the film comes back to the square.
		case HomeFragment.SQUARE2DETAIL_REQUESTCODE:
			HomeFragment.instance.onActivityResult(requestCode, resultCode, data);
			break;
		case GOSENDFILM_REQUESTCODE:
			if (data != null) {
				// SendFilmActivity returns the created film under "film".
				FilmInfo film = (FilmInfo) data.getSerializableExtra("film");
				if (film != null && HomeFragment.instance != null) {
					HomeFragment.instance.addFilm(film);
				}
			}
			break;
		}
		// Checked for every request code that reaches this point, including codes not listed
		// above.
		if (resultCode == OUT_LOGIN_ACTION) {
			((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
		}
	}

	private void go2Send(Uri imgpath2) {
		Intent intent = new Intent(this, SendFilmActivity.class);
		intent.putExtra("path", imgpath2.getPath());
		startActivityForResult(intent, GOSENDFILM_REQUESTCODE);
	}

	/**
	 * Asks the system cropper for a 16:9 crop scaled to screen width, e.g. width 1080 gives
	 * outputY 1080*9/16 = 607 by integer division. The result is written to a file rather than
	 * returned in the intent, and that file's Uri is kept in saveImgUri for the
	 * PHOTO_ZOOM_REQUESTCODE case.
	 */
	private void startPicZoom(Uri imgPath) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(imgPath, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 16);
		intent.putExtra("aspectY", 9);
		intent.putExtra("outputX", ScreenUtil.getSW(this));
		intent.putExtra("outputY", ScreenUtil.getSW(this) * 9 / 16);
		intent.putExtra("scale", true);
		// Named by the time to the second, in the cache directory.
		saveImgUri = Uri
				.fromFile(new File(GlobalValue.SDCardPath.getCacheDir(),
						DateTimeUtil.getSystemDateTime("yyyyMMddkkmmss")
						+ ".jpg"));
		intent.putExtra(MediaStore.EXTRA_OUTPUT, saveImgUri);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, PHOTO_ZOOM_REQUESTCODE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		JPushInterface.onResume(this);
		// Registers this as the current activity; ShortCutActivity reads it to decide where to
		// forward a launch.
		SetActivityUtil.setActivity(this);
		Intent detailsIntent = getIntent();
		String isPush = detailsIntent.getStringExtra("isPush");
		if (isPush != null && isPush.equals("have_push")
				&& !(SetActivityUtil.getActivity() instanceof WelcomeActivity)) {
			// Clearing the marker before forwarding keeps a later onResume with the same intent
			// from opening the target again.
			detailsIntent.putExtra("isPush", "");
			int msgtype = detailsIntent.getIntExtra("msgtype", -1);
			// msgtype picks DetailsActivity or WebPageActivity, and the whole intent with its
			// extras is forwarded; any other value opens nothing.
			if (msgtype == GlobalValue.Push.TYPE_APP) {
				detailsIntent.setClass(this, DetailsActivity.class);
				startActivity(detailsIntent);
			} else if (msgtype == GlobalValue.Push.TYPE_WEB) {
				detailsIntent.setClass(this, WebPageActivity.class);
				startActivity(detailsIntent);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (show != null) {
			show = null;
		}
		if (hide != null) {
			hide = null;
		}
		// Resets the static state so the next instance starts fresh.
		newVersion = null;
		BitmapUtils.getImageLoader().clearMemoryCache();
		isFollow = false;
		if (refreshBroadcastReceiver != null) {
			unregisterReceiver(refreshBroadcastReceiver);
		}
	}

	private void initView() {
		imgAdd = getView(R.id.ac_main_radiobtn_add);
		aDraw = (AnimationDrawable) imgAdd.getBackground();
		btn_choice = getView(R.id.ac_main_linear_add_btn1);
		btn_take = getView(R.id.ac_main_linear_add_btn2);
		addlinear = getView(R.id.ac_main_linear_add);
		addlinear.setOnClickListener(this);
		imgAdd.setOnClickListener(this);
		btn_choice.setOnClickListener(this);
		btn_take.setOnClickListener(this);
		tabHost = getView(android.R.id.tabhost);
		// The radio group, not the tab widget, drives the tabs: home selects tab 0, and mine
		// selects tab 1 only for a logged-in user.
		tabHost.setup(this, getSupportFragmentManager(),
				R.id.ac_main_frame_content);
		TabHost.TabSpec tabSpec = tabHost.newTabSpec("HOME").setIndicator(
				"HOME");
		tabHost.addTab(tabSpec, HomeFragment.class, null);
		tabSpec = tabHost.newTabSpec("MINE").setIndicator("MINE");
		tabHost.addTab(tabSpec, MyFragment.class, null);
		radioGroup = getView(R.id.ac_main_radiogroup);
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup arg0, int id) {
						if (isVisible) {
							hideView();
						}
						switch (id) {
						case R.id.ac_main_radiobtn_home:
							tabHost.setCurrentTab(0);
							break;
						case R.id.ac_main_radiobtn_mine:
							if (!App.userInfo.isExist()) {
								// Without login, LoginActivity opens and home is checked again,
								// which runs this listener once more for the home button.
								intent.setClass(MainActivity.this,
										LoginActivity.class);
								startActivity(intent);
								RadioButton first = (RadioButton) arg0
										.getChildAt(0);
								first.setChecked(true);
								return;
							}
							tabHost.setCurrentTab(1);
							break;
						}
					}
				});
		tabHost.setCurrentTab(0);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.ac_main_linear_add:
			hideView();
			break;
		case R.id.ac_main_radiobtn_add:
			if (isVisible) {
				hideView();
			} else {
				showView();
			}
			break;
		case R.id.ac_main_linear_add_btn1:
			hideView();
			// Both add buttons close the panel first and require a logged-in user.
			if (!App.userInfo.isExist()) {
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
				return;
			}
			startActivityForResult(intent2choiceAvatar, CHOICE_RESQUESTCODE);
			break;
		case R.id.ac_main_linear_add_btn2:
			hideView();
			if (!App.userInfo.isExist()) {
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
				return;
			}
			// Fresh timestamped file in the cache directory; the camera writes the photo there.
			imguri = Uri.fromFile(new File(GlobalValue.SDCardPath.getCacheDir(),
					DateTimeUtil.getSystemDateTime("yyyyMMddkkmmss")
					+ ".jpg"));
			intent2takephoto.putExtra(MediaStore.EXTRA_OUTPUT, imguri);
			startActivityForResult(intent2takephoto, PHOTO_TAKE_REQUESTCODE);
			break;
		}
	}

	private void showView() {
		// aDraw must be read again after setBackgroundResource, because the old drawable is no
		// longer the one shown.
		aDraw.stop();
		imgAdd.setBackgroundResource(R.anim.maintab_circle_anim);
		aDraw = (AnimationDrawable) imgAdd.getBackground();
		aDraw.start();
		addlinear.setVisibility(View.VISIBLE);
		isVisible = true;
	}

	private void hideView() {
		aDraw.stop();
		imgAdd.setBackgroundResource(R.anim.maintab_circle_anim2);
		aDraw = (AnimationDrawable) imgAdd.getBackground();
		aDraw.start();
		addlinear.setVisibility(View.GONE);
		isVisible = false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return exit();
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Returning true consumes the back key. With the panel closed, presses at 1000 and 1500 ms are
	 * 500 apart, at most 700, so the activity finishes; presses at 1000 and 1800 are 800 apart, so
	 * the toast shows again and the second time is recorded.
	 */
	private boolean exit() {
		boolean isFinish = true;
		if (isVisible) {
			hideView();
		} else {
			long nowTime = System.currentTimeMillis();
			if (nowTime - lasTime > spaceTiem) {
				Toast.makeText(this, R.string.exitApp, Toast.LENGTH_SHORT)
						.show();
				lasTime = nowTime;
				isFinish = false;
			} else {
				SetActivityUtil.setActivity(null);
				finish();
			}
		}
		return isFinish;
	}

	/**
	 * Shared by every LoginActivity launch; setClass replaces the target each time.
	 */
	private Intent intent = new Intent();

	@Override
	public void startActivity(Intent intent) {
		// Every launch from here, including crop and send, uses the same slide transition.
		super.startActivity(intent);
		overridePendingTransition(R.anim.start_activity_in,
				R.anim.start_activity_out);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.start_activity_in,
				R.anim.start_activity_out);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.end_activity_in,
				R.anim.end_activity_out);
	}

	private SparseArray<View> array;

	/**
	 * Caches findViewById results by id; a missing view reads back as null and is looked up again
	 * on the next call.
	 */
	protected <A extends View> A getView(int id) {
		if (array == null) {
			array = new SparseArray<View>();
		}
		View view = array.get(id);
		if (view == null) {
			view = findViewById(id);
			array.put(id, view);
		}
		// Unchecked cast: the caller's type must match the actual view.
		return (A) view;
	}

	/**
	 * 每次都去请求数据
	 */
	BroadcastReceiver refreshBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			requestNumberData();
		}
	};

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 808:
				requestNumberData();
				break;
			}
		}
	};

	/**
	 * Posts the user's uid to "userfilmstatus". Only HTTP 200 with a non-empty body that parses to
	 * a MineInfo with data and status STATUS_OK replaces mineBean, and the raw body is cached
	 * under "minedata" for onCreate to read on the next launch. Every other case, failures
	 * included, keeps the previous value.
	 */
	private void requestNumberData() {
		RequestParams params = new RequestParams();
		params.add("uid", App.userInfo.getUid());
		HttpUtils.post("userfilmstatus", params,
				new TextHttpResponseHandler("utf-8") {
					@Override
					public void onSuccess(int statusCode, Header[] arg1,
							String arg2) {
						if (statusCode != HttpURLConnection.HTTP_OK || TextUtil.isNull(arg2)) {
							return;
						}
						MineInfo data = JsonUtil.parseJStr2Object(
								MineInfo.class, arg2);
						if (data == null || data.data == null) {
							return;
						}
						if (data.status != HttpUtils.STATUS_OK) {
							return;
						}
						mineBean = data;
						App.setting.writeSetting("minedata", arg2);
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, String arg2,
							Throwable arg3) {
					}
				});
	}

	UmengOnlineConfigureListener configureListener = new UmengOnlineConfigureListener() {
		@Override
		public void onDataReceived(JSONObject data) {
			data.toString();
			OnlineConfigAgent.getInstance().getConfigParams(
					MainActivity.this, "测试");
			System.out.println();
		}
	};
}
