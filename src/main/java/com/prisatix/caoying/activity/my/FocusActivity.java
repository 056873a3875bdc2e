/*
 * Shows the users that a given uid follows, in a paged XListView. onCreate reads the uid from the
 * intent extra, turns off pull actions, and requests the first page of PAGE_SIZE entries from
 * "attentionlist". A full first page turns on load-more once through isLoadMore. Later pages send
 * the last loaded entry's uid as "auid" and are appended to the same list the adapter holds, so
 * notifyDataSetChanged shows them. onLoad is passed XListView.LOAD_END when a page comes back
 * empty and 1 otherwise. Pull-to-refresh stays off, and onRefresh only stops its indicator after a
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
import com.prisatix.caoying.activity.my.adapter.FocusAdapter;
import com.prisatix.caoying.bean.FocusInfo;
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
 * 关注列表
 */
public class FocusActivity extends BaseActivity implements View.OnClickListener,
		XListView.IXListViewListener {
	private Handler mHandler;

	public XListView mListView;

	private String uid;

	FocusAdapter focusAdapter;

	ArrayList<FocusInfo.Data> focusDataList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		uid = getIntent().getStringExtra("uid");
		setContentView(R.layout.activity_focus);
		mHandler = new Handler();
		initView();
		requestFocus();
	}

	/**
	 * Serves both as the requested page size and as the threshold in isLoadMore that decides
	 * whether more pages may exist.
	 */
	private final int PAGE_SIZE = GlobalValue.FOCUS_NUMBER;

	/**
	 * Set once load-more has been wired, so the listener and flags are not applied again on later
	 * pages.
	 */
	boolean isInitLoadMore = false;

	/**
	 * With a PAGE_SIZE of 10, for example, a first page of 10 entries turns on pull and auto
	 * load-more, while a page of 7 leaves it off because a short page means there is nothing left.
	 * On later pages the list already holds at least a page, so only the flag stops the setup from
	 * repeating.
	 */
	private void isLoadMore() {
		if (focusDataList != null) {
			if (focusDataList.size() < PAGE_SIZE) {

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

	private void requestFocus() {
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("pagesize", PAGE_SIZE);
		HttpUtils.post("attentionlist", params, new TextHttpResponseHandler("utf-8") {
			@Override
			public void onSuccess(int i, Header[] headers, String result) {
				if (i == HttpURLConnection.HTTP_OK && !TextUtil.isNull(result)) {
					FocusInfo focusInfo = JsonUtil.parseJStr2Object(FocusInfo.class,
							result);
					if (focusInfo != null && focusInfo.status == HttpUtils.STATUS_OK) {
						if (focusInfo.data != null && focusInfo.data.size() != 0) {
							// The adapter built below keeps this list, so entries appended by
							// onLoadMore appear after notifyDataSetChanged.
							focusDataList = focusInfo.data;
							isLoadMore();
							if (focusAdapter == null) {
								focusAdapter = new FocusAdapter(FocusActivity.this,
										focusDataList);
								mListView.setAdapter(focusAdapter);
							} else {
								focusAdapter.notifyDataSetChanged();
							}
						} else {
							// An empty page stops loading with LOAD_END. Failures use 1.
							onLoad(XListView.LOAD_END);
						}
					} else {
						toast("加载失败!" + (focusInfo != null ? focusInfo.message : ""));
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
	protected void initView() {
		TitleBar titleBar = getView(R.id.title_bar_layout);
		titleBar.initBackButton((Activity) this);
		titleBar.setTitle("关注");

		mListView = (XListView) findViewById(R.id.listView);
		mListView.setPullRefreshEnable(false);
		mListView.setPullLoadEnable(false);
		isLoadMore();
	}

	/**
	 * Stops both indicators and updates the shown time; val tells stopLoadMore whether to show the
	 * end state (LOAD_END) or the normal state (1).
	 */
	private void onLoad(int val) {
		mListView.stopRefresh();
		mListView.stopLoadMore(val);
		mListView.setRefreshTime(getTime());
	}

	private String getTime() {
		// Month, day and 24-hour time of the current moment, used as the list's last-refresh
		// label.
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
		return format.format(new Date());
	}

	@Override
	public void onRefresh() {
		// No data is fetched; after LOADING_DELAYED the refresh indicator is just stopped.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad(1);
			}
		}, GlobalValue.LOADING_DELAYED);
	}

	@Override
	public void onLoadMore() {
		// The request is posted after LOADING_DELAYED rather than sent at once.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				RequestParams params = new RequestParams();
				params.put("uid", uid);
				// Pages by cursor: the uid of the last loaded entry is sent as auid. Load-more is
				// only enabled after a non-empty first page, so the list has an entry here.
				int lastIndex = focusDataList.size() - 1;
				params.put("auid", focusDataList.get(lastIndex).uid);
				params.put("pagesize", PAGE_SIZE);
				HttpUtils.post("attentionlist", params, new TextHttpResponseHandler("utf-8") {
					@Override
					public void onSuccess(int i, Header[] headers, String result) {
						if (i == HttpURLConnection.HTTP_OK && !TextUtil.isNull(result)) {
							FocusInfo focusInfo = JsonUtil.parseJStr2Object(FocusInfo.class,
									result);
							if (focusInfo != null && focusInfo.status == HttpUtils.STATUS_OK) {
								if (focusInfo.data != null && focusInfo.data.size() != 0) {
									isLoadMore();
									// Appends in place to the list the adapter was built with,
									// instead of replacing it.
									focusDataList.addAll(focusInfo.data);
									if (focusAdapter == null) {
										focusAdapter = new FocusAdapter(FocusActivity.this,
												focusDataList);
										mListView.setAdapter(focusAdapter);
									} else {
										focusAdapter.notifyDataSetChanged();
									}
									onLoad(1);
								} else {
									// An empty follow-up page marks the end of the list.
									onLoad(XListView.LOAD_END);
								}
							} else {
								toast("加载失败!" + (focusInfo != null ? focusInfo.message : ""));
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
