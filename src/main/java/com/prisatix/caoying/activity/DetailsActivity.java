/*
 * Shows one film post with its comment list, taking the FilmInfo from the launching intent or,
 * when a "msgbundle" extra is present, fetching it from "detailfilm" first; both paths end in
 * initView then setData. The list header holds the poster, a comment barrage, a follow button and
 * a like, comment and share toolbar. The comment list pages through "criticismlist", anchored on
 * the cid of its first or last entry. The film field is shared by the adapter, barrage, toolbar
 * and every network callback, and onDestroy clears it, so callbacks check it first. The back key,
 * and the title bar button when opened without the bundle, return the film to the caller under
 * RESULT_CANCELED.
 */
package com.prisatix.caoying.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.prisatix.caoying.R;
import com.prisatix.caoying.activity.home.CriticismActivity;
import com.prisatix.caoying.activity.home.CriticismAdapter;
import com.prisatix.caoying.activity.my.LoginActivity;
import com.prisatix.caoying.activity.my.UserDetailActivity;
import com.prisatix.caoying.app.App;
import com.prisatix.caoying.bean.BaseInfo;
import com.prisatix.caoying.bean.CriticismListInfo;
import com.prisatix.caoying.bean.Criticisminfo;
import com.prisatix.caoying.bean.DetailsFilmInfo;
import com.prisatix.caoying.bean.FilmInfo;
import com.prisatix.caoying.msg.LoadProgressDialog;
import com.prisatix.caoying.msg.TimeMsg;
import com.prisatix.caoying.param.GlobalValue;
import com.prisatix.caoying.umeng.Share;
import com.prisatix.caoying.utils.BitmapUtils;
import com.prisatix.caoying.utils.HttpUtils;
import com.prisatix.caoying.utils.JsonUtil;
import com.prisatix.caoying.utils.TextUtil;
import com.prisatix.caoying.utils.ViewHelper;
import com.prisatix.caoying.view.CircleImageView;
import com.prisatix.caoying.view.FilmCriticismFramLayout;
import com.prisatix.caoying.view.RelativeLayoutl2Barrage;
import com.prisatix.caoying.view.TitleBar;
import com.prisatix.caoying.view.ToolLinearlayout;
import com.prisatix.caoying.view.xlistview.XListView;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.http.Header;

public class DetailsActivity extends BaseActivity implements View.OnClickListener,XListView.IXListViewListener{
	private XListView mListView;
	private CriticismAdapter adapter;
	private Handler mHandler;
	private FilmInfo film;
	/**
	 * Follow state sent by changeAttention; its callback copies it into film.isok on success.
	 */
	private int isok;

	private TextView txtSofa;
	private CircleImageView avatar;
	private TextView nick,time, content;
	private TextView follow;
	private FilmCriticismFramLayout film_fl ;
	private RelativeLayoutl2Barrage relative2Barrage;
	private ToolLinearlayout tool ;
	private LoadProgressDialog dialog;
	/**
	 * A first page of at least this many comments turns on load-more in isLoadMore.
	 */
	private final int PAGE_SIZE = GlobalValue.P_Number;
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tucao);
		Intent intent = getIntent() ;
		final Bundle bundle = intent.getBundleExtra("msgbundle");
		TitleBar titleBar = getView(R.id.title_bar_layout);
		titleBar.setTitle(R.string.detail);
		/**
		 * 后退事件
		 */
		titleBar.initBackButton(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Only the film-extra launch hands the film back, since that caller supplied it.
				if(bundle == null){
					Intent intent = new Intent();
					intent.putExtra("film", film) ;
					setResult(Activity.RESULT_CANCELED,intent);
				}
				finish();
			}
		});
		mHandler = new Handler();
		// On the bundle path initView and setData run only after a successful detail response;
		// until then mListView, relative2Barrage and the header views stay null.
		if (bundle != null) {
			final int fid = bundle.getInt("fid");
			final String uid = App.userInfo.getUid();
			requestDetails2Push(fid,uid);
		} else {
			film = (FilmInfo)intent.getSerializableExtra("film");
			initView();
			setData();
		}
	}
	@Override
	protected void initView() {
		Button btn = getView(R.id.ac_tucao_btn);
		btn.setOnClickListener(this);
		btn.setVisibility(View.VISIBLE);
		// Inflated with no parent and added as the list header, so list position 0 is the header
		// and comments start at position 1.
		View headView = getLayoutInflater().inflate(R.layout.ac_tucao_headview,null);
		mListView = getView(R.id.listView);
		mListView.setPullRefreshEnable(false);
		mListView.setPullLoadEnable(false);
		txtSofa = ViewHelper.get(headView, R.id.txtSofa);
		
		//添加弹幕1
		relative2Barrage = ViewHelper.get(headView,R.id.film_criticism_fl_fl);
		relative2Barrage.startBarrageThread();
		// The barrage is given film.criticismes; when that is null, onActivityResult creates a
		// list later and passes it here again.
		relative2Barrage.setData(film.criticismes);
		
		// Must run after txtSofa is bound and mListView is set, since it touches both.
		isLoadMore();
		
		avatar = ViewHelper.get(headView, R.id.home_square_item_avatar);
		nick = ViewHelper.get(headView, R.id.home_square_item_name);
		time = ViewHelper.get(headView, R.id.home_square_item_time);
		content = ViewHelper.get(headView, R.id.home_square_item_content);
		follow = ViewHelper.get(headView, R.id.home_square_item_btn_attention);
		follow.setOnClickListener(this);
		film_fl = ViewHelper.get(headView, R.id.film_criticism_fl);
		film_fl.initH();
		tool = ViewHelper.get(headView, R.id.toollayout);
		avatar.setOnClickListener(this);
		nick.setOnClickListener(this);
		film_fl.setOnClickListener(this);
		mListView.addHeaderView(headView);
		adapter = new CriticismAdapter(this, film.fid,film.filmpic, film.criticismes);
		mListView.setAdapter(adapter);
	}
	/**
	 * 是否加载更多
	 */
	private void isLoadMore(){
		System.out.println();
		// With a null or empty list the sofa placeholder shows and paging stays disabled from
		// initView; with n comments, n >= PAGE_SIZE enables pull-to-load and auto-load and
		// registers this activity as listener, and any n > 0 hides the placeholder.
		if(film == null || film.criticismes == null || film.criticismes.size() == 0){
			txtSofa.setVisibility(View.VISIBLE);
		}
		else{
			if(film.criticismes.size() >= PAGE_SIZE){
				mListView.setPullLoadEnable(true);
				mListView.setAutoLoadEnable(true);
				mListView.setXListViewListener(this);
				// Stamps the list with the current month-day hour:minute from getTime.
				mListView.setRefreshTime(getTime());
				txtSofa.setVisibility(View.GONE);
			}
			else{
				txtSofa.setVisibility(View.GONE);
			}
		}
	}
	
	private void setData() {
		BitmapUtils.downloadAvatar(avatar, film.avatar);
		nick.setText(film.nick);
		time.setText(TimeMsg.getTime(film.time));
		// Whitespace-only content counts as empty and hides the text view.
		if (film.content != null && !film.content.trim().equals("")) {
			content.setText(film.content);
			content.setVisibility(View.VISIBLE);
		} else {
			content.setVisibility(View.GONE);
		}
		if(this.follow != null){
			// 不需要关注自己的信息，也就是如果是自己就不需要添加关注按钮
			if(this.film !=null && this.film.uid !=null && this.film.uid.equals(App.userInfo.getUid())){
				this.follow.setVisibility(View.GONE);
			}
			else {
				this.follow.setVisibility(View.VISIBLE);
				this.follow.setOnClickListener(this);
				setAttention(film.isok);
			}
		}
		BitmapUtils.downloadImage(film_fl.getFilmImageView(), film.filmpic);
		tool.setLikeListener(this);
		tool.setLikeSize(film);
		tool.setTucaoSize(film.cri);
		tool.setMoreListener(this);
		tool.setTucaoListener(this);

	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	/**
	 * 根据关注状态显示或隐藏关注按钮
	 * @param isok
	 */
	private void setAttention(int isok) {
		// 1 hides the button, 0 shows it, and any other value leaves the visibility as it was.
		if (isok == 1) {
			// 已经关注了的
			follow.setVisibility(View.GONE);
		} else if (isok == 0) {
			// 没有关注的
			follow.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * 处理SSO授权回调和发表吐槽后的返回结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
			/**使用SSO授权必须添加如下代码 */   
			UMSsoHandler ssoHandler = Share.mController.getConfig().getSsoHandler(requestCode) ;   
			if(ssoHandler != null){  
				ssoHandler.authorizeCallBack(requestCode, resultCode, data);   
			}  
			// 200 is the request code onClick uses to open CriticismActivity, and 201 is the
			// result code it returns with the new comment in "info".
			if(requestCode == 200 && resultCode == 201){
				if(data != null){
					Criticisminfo info = (Criticisminfo) data.getSerializableExtra("info");
					// A film with no comment list yet gets one, shared with the list and the barrage.
					if(film.criticismes == null){
						film.criticismes = new ArrayList<Criticisminfo>();
						relative2Barrage.setData(film.criticismes);
					}
					// The new comment goes to index 0, newest first; setSelection(1) scrolls to
					// it, just below the header, and the comment counter rises by one locally
					// without refetching.
					film.criticismes.add(0,info);
					adapter.setCriticismList(film.criticismes);
					txtSofa.setVisibility(View.GONE);
					mListView.setSelection(1);
					film.cri ++ ;
					tool.setTucaoSize(film.cri);
					
				}
			}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A delayed load still pending would read the fields cleared below.
		mHandler.removeCallbacksAndMessages(null);
		if(dialog != null){
			dialog.dismiss();
		}
		// Clearing film makes any HTTP callback that arrives later return early instead of
		// touching released views.
		film = null;
		mListView = null;
		avatar = null;
		nick = null;
		time = null;
		content = null;
		film_fl = null;
		tool = null;
		adapter = null;
		if(relative2Barrage != null){
			clearThread2barrage();
		}
	}
	/**
	 * 快捷键处理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Unlike the title bar button, the hardware back key always attaches the film, whichever
		// way the screen was opened.
		if(keyCode == KeyEvent.KEYCODE_BACK){//捕捉返回事件
			Intent intent = new Intent();
			intent.putExtra("film", film) ;
			setResult(Activity.RESULT_CANCELED,intent);
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * 获取当前的时间
	 * @return
	 */
	private String getTime() {
		// Month-day and 24-hour time, e.g. "MM-dd HH:mm" gives two-digit fields joined as shown.
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
		return format.format(new Date());
	}
	/**
	 * 事件回调
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		// Avatar and name open the author's profile; follow, like and the comment actions first
		// send users without a login to LoginActivity.
		switch (v.getId()) {
		case R.id.home_square_item_avatar:// 头像点击事件
		case R.id.home_square_item_name:	// 名字点击事件	
			intent.setClass(this, UserDetailActivity.class);
			intent.putExtra("uid", film.uid);
			startActivity(intent);
			break;
		case R.id.home_square_item_btn_attention:	// 关注某人
			if (!App.userInfo.isExist()) {
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
			} else {
				changeAttention();
			}
			break;
			case R.id.toollayout_like: // 点赞处理事件
			if (!App.userInfo.isExist()) {
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
			} else {
				// islike 0 means not yet liked; liking is one-way here, as like() always sends
				// islike=1.
				if(film.islike == 0){
					like();
				}
				else{
					toast("您已经点过赞了!");
				}
			}
			break;
		// All three views open the comment editor with request code 200, which onActivityResult
		// matches to insert the new comment.
		case R.id.ac_tucao_btn: 
		case R.id.toollayout_tucao: // 吐槽事件
		case R.id.film_criticism_fl:
			if (!App.userInfo.isExist()) {
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
			} else {
				intent.setClass(this, CriticismActivity.class);
				intent.putExtra("flag", CriticismActivity.FLAG_CRITICISM);
				intent.putExtra("pic", film.filmpic);
				intent.putExtra("fid",film.fid);
				intent.putExtra("avatar",film.avatar);
				startActivityForResult(intent, 200);
			}
			break;
		case R.id.toollayout_more: // 分享事件
			Share.openShare(this,film);
			break;
		default:
			break;
		}
	}
	/**
	 * 点赞处理事件
	 */
	private void like(){
		RequestParams params = new RequestParams("uid",App.userInfo.getUid());
		params.add("fid",film.fid+"");
		params.add("islike","1");
		HttpUtils.post("like", params, new TextHttpResponseHandler("utf-8") {
			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				// A reply that comes after the screen closed finds film cleared.
				if(film == null) return;
				// Success needs HTTP 200, a non-empty body and a parsed status equal to STATUS_OK;
				// then the local like flag and count change and the toolbar is refreshed without
				// another request.
				if(arg0 == HttpURLConnection.HTTP_OK && !TextUtil.isNull(arg2)){
					BaseInfo baseInfo = JsonUtil.parseJStr2Object(BaseInfo.class,arg2);
					if(baseInfo != null && baseInfo.status == HttpUtils.STATUS_OK){// 点赞成功，点赞个数加一
						film.islike = 1 ; 
						film.like++ ;
						tool.setLikeSize(film);
					}else{
						toast("点赞失败!" + (baseInfo != null ? baseInfo.message : ""));
					}
				}else{
					toast("点赞失败!" + arg0);
				}
			}
			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2,Throwable arg3) {
				// A failure only toasts the HTTP status, leaving islike at 0 so the user can try
				// again.
				toast("点赞失败!" + arg0);
			}
		});
	}
	
	/**
	 * 获取服务器端的数据并填充
	 * @param uid
	 * @param fid
	 */
	private void requestDetails2Push(int fid,String uid) {
		RequestParams params = new RequestParams();
		params.put("fid", fid);
		params.put("uid", uid);
		HttpUtils.post("detailfilm", params,new TextHttpResponseHandler("utf-8") {
							@Override
							public void onSuccess(int arg0, Header[] arg1,String arg2) {
								if (arg0 == HttpURLConnection.HTTP_OK && !TextUtil.isNull(arg2)) {
									DetailsFilmInfo detailsInfo =	JsonUtil.parseJStr2Object(DetailsFilmInfo.class, arg2);
									// Fields are copied one by one into a fresh FilmInfo; film
									// must be set before initView and setData, which both read it.
									if (detailsInfo != null && detailsInfo.status == HttpUtils.STATUS_OK) {
										FilmInfo info = new FilmInfo();
										info.fid = detailsInfo.data.fid;
										info.uid = detailsInfo.data.uid;
										info.avatar = detailsInfo.data.avatar;
										info.nick = detailsInfo.data.nick;
										info.filmpic = detailsInfo.data.filmpic;
										info.time = detailsInfo.data.time;
										info.content = detailsInfo.data.content;
										info.islike = detailsInfo.data.islike;
										info.like = detailsInfo.data.like;
										info.isok = detailsInfo.data.isok;
										info.iscollect = detailsInfo.data.iscollect;
										info.cri = detailsInfo.data.cri;
										info.criticismes = detailsInfo.data.criticismes;
										film = info;
										initView();
										setData();
										// Returning here skips the failure toasts below.
										return;
									}else {
										toast("加载失败!" + (detailsInfo != null ? detailsInfo.message : ""));
									}
								}else {
									toast("加载失败!" + arg0);
								}
							}

							@Override
							public void onFailure(int arg0, Header[] arg1,String arg2, Throwable arg3) {
								toast("加载失败!" + arg0);
							}
						});
	}

	/**
	 * The type is passed through to stopLoadMore; LOAD_END is sent when the server has no more
	 * items, 1 after errors or an empty refresh.
	 */
	private void onLoad(int type) {
		// Guarded because onDestroy nulls mListView while a delayed load may still finish.
		if (mListView != null) {
			mListView.stopRefresh();
			mListView.stopLoadMore(type);
		    mListView.setRefreshTime(getTime());
		}
	}
	/**
	 * 加载更多：以最后一条吐槽的cid请求，type=2
	 */
	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The size is taken before any empty list is created: an empty list sends type 0
				// with no cid, otherwise the last comment's cid with type 2, e.g. with 20 comments
				// the cid at index 19.
				final int size = film.criticismes == null? 0 : film.criticismes.size() ;
				if(film.criticismes == null){
					film.criticismes = new ArrayList<Criticisminfo>() ;
				}
				RequestParams params = new RequestParams();
				params.add("fid", film.fid+"");
				if(size == 0){
					params.add("type", "0");
				}else{
					params.add("cid", film.criticismes.get(size-1).cid + "");
					params.add("type", "2");
				}
				HttpUtils.post("criticismlist",params,new TextHttpResponseHandler("utf-8") {
					@Override
					public void onSuccess(int arg0, Header[] arg1, String arg2) {
						if(film == null) return;
						if (arg0 == HttpURLConnection.HTTP_OK && !TextUtil.isNull(arg2)) {
							CriticismListInfo criticismListInfo = JsonUtil.parseJStr2Object(CriticismListInfo.class,arg2);
									if (criticismListInfo != null && criticismListInfo.status == HttpUtils.STATUS_OK) {
										if(criticismListInfo.data == null	|| criticismListInfo.data.size() == 0){
											// An empty page sends LOAD_END so the list stops
											// offering more.
											onLoad(XListView.LOAD_END);//如果数据没有了,就是设置隐藏
										}else{
											// New comments are appended after the existing ones;
											// film.cri is only redisplayed, not changed.
											film.criticismes.addAll(criticismListInfo.data);
											adapter.setCriticismList(film.criticismes);
											tool.setTucaoSize(film.cri);
											onLoad(1);
										}
									} else {
										toast("加载失败!" + (criticismListInfo != null ? criticismListInfo.message : ""));
										onLoad(1);
									}
								} else {
									toast("加载失败!" + arg0);
									onLoad(1);
								}
							}
							@Override
							public void onFailure(int arg0, Header[] arg1,String arg2, Throwable arg3) {
								toast("加载失败!" + arg0);
								onLoad(1);
							}
				});
			}
		}, GlobalValue.LOADING_DELAYED);
	}
	/**
	 * 瀑布刷新
	 */
	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Same request as onLoadMore except the anchor is the first comment's cid, index
				// 0, still with type 2.
				final int size = film.criticismes == null ? 0 : film.criticismes.size();
				if(film.criticismes == null){
					film.criticismes = new ArrayList<Criticisminfo>() ;
				}
				RequestParams params = new RequestParams();
				params.add("fid", film.fid+"");
				if(size == 0){
					params.add("type", "0");
				}else{
					params.add("cid", film.criticismes.get(0).cid + "");
					params.add("type", "2");
				}
				HttpUtils.post("criticismlist",params,new TextHttpResponseHandler("utf-8") {
					@Override
					public void onSuccess(int arg0, Header[] arg1, String arg2) {
								if(film == null) return;
								if (arg0 == HttpURLConnection.HTTP_OK && !TextUtil.isNull(arg2)) {
									CriticismListInfo criticismListInfo = JsonUtil.parseJStr2Object(CriticismListInfo.class,arg2);
											if (criticismListInfo != null && criticismListInfo.status == HttpUtils.STATUS_OK) {
												if(criticismListInfo.data == null|| criticismListInfo.data.size() == 0){
													// Only the empty and failure branches call onLoad;
													// the success branch leaves stopRefresh to
													// isLoadMore's paging setup and does not call it.
													onLoad(1) ;
												}
												else{
													// isLoadMore runs before the append, so it judges
													// paging by the list size before this page is added.
													isLoadMore() ;
													film.criticismes.addAll(criticismListInfo.data);
													adapter.setCriticismList(film.criticismes);
													tool.setTucaoSize(film.cri);
												}
											} else {
												toast("加载失败!" + (criticismListInfo != null ? criticismListInfo.message : ""));
												onLoad(1);
											}
									} else {
										toast("加载失败!" + arg0);
										onLoad(1);
									}
								}
							@Override
							public void onFailure(int arg0, Header[] arg1,String arg2, Throwable arg3) {
								toast("加载失败!" + arg0);
								onLoad(1);
							}
				});
			}
		}, GlobalValue.LOADING_DELAYED);
	}
	/**
	 * 移除弹幕线程的回调
	 */
	public void clearThread2barrage(){
		// Called from onDestroy, only when the barrage was created by initView.
		relative2Barrage.removeCallbacks();
	}
	/**
	 * 暂停弹幕
	 */
	public void stopThread2barrage(){
		relative2Barrage.setIsStop(1);
	}
	/**
	 * 继续弹幕
	 */
	public void beginThread2barrage(){
		relative2Barrage.setIsStop(0);
	}
	
	private void changeAttention() {
		// Toggles 1 to 0 and 0 to 1; any other value is sent unchanged. Kept in a field because
		// the callback reads it after this method returns.
		isok = film.isok;
		if (isok == 1) {
			isok = 0;
		} else if (isok == 0) {
			isok = 1;
		}
		RequestParams params = new RequestParams("uid",App.userInfo.getUid());
		params.add("auid",film.uid);
		params.add("isok",isok+"");
		// Held in a field so onDestroy can dismiss it if the screen closes mid-request.
		dialog = LoadProgressDialog.getDialog(this,"请稍后...");
		dialog.show();
		HttpUtils.post("attention",params, new TextHttpResponseHandler("utf-8") {
							@Override
							public void onSuccess(int arg0, Header[] arg1,
									String arg2) {
								// If the screen was destroyed, the callback returns early and the
								// dialog is left to onDestroy's dismiss.
								if(film == null) return;
								if (arg0 == HttpURLConnection.HTTP_OK && !TextUtil.isNull(arg2)) {
									BaseInfo baseInfo = JsonUtil.parseJStr2Object(BaseInfo.class, arg2);
									if (baseInfo != null && baseInfo.status == HttpUtils.STATUS_OK) {// 成功
										film.isok = isok;
										setAttention(film.isok);
										// Other screens are told of the new follow state through a
										// "follower_action" broadcast carrying the author's uid
										// and isok.
										Intent intent = new Intent("follower_action");
										intent.putExtra("uid", film.uid);
										intent.putExtra("isok", film.isok);
										sendBroadcast(intent);
										if(MainActivity.mineBean != null){
											// The cached counter rises by one on every successful
											// change, whether following or unfollowing.
											MainActivity.mineBean.data.b ++;
										}
									} else {
										toast("操作失败!" + (baseInfo != null ? baseInfo.message : ""));
									}
								} else {
									toast("操作失败!" + arg0);
								}
								// The dialog is dismissed and cleared after both the success and
								// error branches.
								dialog.dismiss();
								dialog = null;
							}

							@Override
							public void onFailure(int arg0, Header[] arg1,
									String arg2, Throwable arg3) {
								dialog.dismiss();
								dialog = null;
								toast("操作失败!" + arg0);
							}
						});
	}
	
	
	
}
