/*
 * Shows the followers of a given uid, in a paged XListView that is fed from the "fanslist"
 * endpoint. onCreate reads the uid from the intent, turns off pull refresh, pull load and auto
 * load, and requests the first page of PAGE_SIZE entries. When the first page is full, isLoadMore
 * sets up load-more one time. Each later page sends the uid of the last loaded follower as "auid"
 * and is appended to the list the adapter shares, then shown through notifyDataSetChanged. An
 * empty page ends loading with XListView.LOAD_END, and onRefresh only stops the indicator after a
 * delay.
 */
package com.prisatix.caoying.activity.my;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.prisatix.caoying.R;
import com.prisatix.caoying.activity.BaseActivity;
import com.prisatix.caoying.activity.my.adapter.FollowerAdapter;
import com.prisatix.caoying.bean.FollowerInfo;
import com.prisatix.caoying.param.GlobalValue;
import com.prisatix.caoying.utils.HttpUtils;
import com.prisatix.caoying.utils.JsonUtil;
import com.prisatix.caoying.utils.TextUtil;
import com.prisatix.caoying.view.TitleBar;
import com.prisatix.caoying.view.xlistview.XListView;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.http.Header;

/**
 * 粉丝列表
 */
public class FollowerActivity extends BaseActivity implements View.OnClickListener,
		XListView.IXListViewListener {
	private Handler mHandler;

	public XListView mListView;

	private String uid;

	FollowerAdapter followerAdapter;

	ArrayList<FollowerInfo.Data> followerDataList;

	ArrayList<FollowerInfo> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_follower);
		uid = getIntent().getStringExtra("uid");
		mHandler = new Handler();
		initView();
		requestFollower();
	}

	/**
	 * Used both as the page size in each request and as the size a page must reach before
	 * load-more is offered.
	 */
	private final int PAGE_SIZE = GlobalValue.FOCUS_NUMBER;

	/**
	 * Makes the load-more setup in isLoadMore run at most once, even though it is called after
	 * every page.
	 */
	boolean isInitLoadMore = false;

	/**
	 * With a PAGE_SIZE of 10, for example, 10 followers on the first page enable pull and auto
	 * load-more; 6 followers leave them off because the list is already complete.
	 */
	private void isLoadMore() {
		if (followerDataList != null) {
			if (followerDataList.size() < PAGE_SIZE) {

			} else {
				if (!isInitLoadMore) {
					mListView.setPullLoadEnable(true);
					mListView.setAutoLoadEnable(true);
					mListView.setXListViewListener(this);
					mListView.setRefreshTime(getTime());

					isInitLoadMore = true;
				}

			}
		}
	}

	private void requestFollower() {
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("pagesize", PAGE_SIZE);
		HttpUtils.post("fanslist", params, new TextHttpResponseHandler("utf-8") {
			@Override
			public void onSuccess(int i, Header[] headers, String result) {
				if (i == HttpURLConnection.HTTP_OK && !TextUtil.isNull(result)) {
					FollowerInfo info=JsonUtil.parseJStr2Object(FollowerInfo.class,result);
					if (info != null && info.status == HttpUtils.STATUS_OK) {
						if (info.data != null && info.data.size() != 0) {
							// The first page sets the list that the new adapter keeps, so later
							// addAll calls on this same list are shown through
							// notifyDataSetChanged.
							followerDataList = info.data;
							isLoadMore();
							if (followerAdapter == null) {
								followerAdapter = new FollowerAdapter(FollowerActivity.this,
										followerDataList);
								mListView.setAdapter(followerAdapter);
							} else {
								followerAdapter.notifyDataSetChanged();
							}
						} else {
							// An empty page stops loading with LOAD_END. Failures use 1.
							onLoad(XListView.LOAD_END);
						}
					} else {
						toast("加载失败!" + (info != null ? info.message : ""));
					}
				} else {
					toast("加载失败!" + i);
					onLoad(1);
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, String result, Throwable throwable) {
				toast("加载失败!" + i);
				onLoad(1);
			}
		});
	}

	@Override
	public void initView() {
		TitleBar titleBar = getView(R.id.title_bar_layout);
		titleBar.initBackButton((Activity) this);
		titleBar.setTitle("粉丝");

		mListView = (XListView) findViewById(R.id.listView);
		mListView.setPullRefreshEnable(false);
		mListView.setPullLoadEnable(false);
		// Auto load is enabled again by isLoadMore only once a full first page has arrived.
		mListView.setAutoLoadEnable(false);
		isLoadMore();
	}

	/**
	 * Stops both indicators and refreshes the time label; val selects between the end state
	 * (LOAD_END) and the normal state (1) in stopLoadMore.
	 */
	private void onLoad(int val) {
		mListView.stopRefresh();
		mListView.stopLoadMore(val);
		mListView.setRefreshTime(getTime());
	}

	private String getTime() {
		// Formats the current moment as month, day and 24-hour time for the refresh label.
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
		return format.format(new Date());
	}

	@Override
	public void onRefresh() {
		// Reloads nothing; it only ends the refresh indicator after LOADING_DELAYED.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad(1);
			}
		}, GlobalValue.LOADING_DELAYED);
	}

	@Override
	public void onLoadMore() {
		// The follow-up request waits LOADING_DELAYED before it is sent.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				RequestParams params = new RequestParams();
				params.put("uid", uid);
				// The cursor for the next page is the uid of the last follower loaded, sent as
				// auid. Load-more is only wired after a non-empty first page, so index lastIndex
				// exists.
				int lastIndex = followerDataList.size() - 1;
				params.put("auid", followerDataList.get(lastIndex).uid);
				params.put("pagesize", PAGE_SIZE);
				HttpUtils.post("fanslist", params, new TextHttpResponseHandler("utf-8") {
					@Override
					public void onSuccess(int i, Header[] headers, String result) {
						if (i == HttpURLConnection.HTTP_OK && !TextUtil.isNull(result)) {
							FollowerInfo info=JsonUtil.parseJStr2Object(FollowerInfo.class,result);
							if (info != null && info.status == HttpUtils.STATUS_OK) {
								if (info.data != null && info.data.size() != 0) {
									isLoadMore();
									// Adds to the shared list in place so the adapter keeps its
									// reference.
									followerDataList.addAll(info.data);
									if (followerAdapter == null) {
										followerAdapter = new FollowerAdapter(FollowerActivity.this,
												followerDataList);
										mListView.setAdapter(followerAdapter);
									} else {
										followerAdapter.notifyDataSetChanged();
									}
									onLoad(1);
								} else {
									// No more followers: the list footer switches to its end
									// state.
									onLoad(XListView.LOAD_END);
								}
							} else {
								toast("加载失败!" + (info != null ? info.message : ""));
								onLoad(1);
							}
						} else {
							toast("加载失败!" + i);
							onLoad(1);
						}
					}

					@Override
					public void onFailure(int i, Header[] headers, String result, Throwable throwable) {
						toast("加载失败!" + i);
						onLoad(1);
					}
				});
			}
		}, GlobalValue.LOADING_DELAYED);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		}
	}

}
