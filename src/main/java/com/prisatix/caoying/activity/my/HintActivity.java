/*
 * Shows a paged list of messages from the messagelist endpoint and grows that list in both
 * directions. onCreate builds the list view and fetches the first page. The XListView then calls
 * onRefresh and onLoadMore, and each of them posts a delayed request. A refresh adds newer entries
 * to the front of hintDataList and a load-more adds older ones to its end. The adapter is built
 * once, on the first non-empty result, and later pages only call notifyDataSetChanged. Load-more
 * stays off until a first page of at least PAGE_SIZE entries arrives, and onLoad stops the list's
 * indicators when a request ends.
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
import com.prisatix.caoying.activity.my.adapter.HintAdapter;
import com.prisatix.caoying.app.App;
import com.prisatix.caoying.bean.HintInfo;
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
 * Message list screen. The first page uses type "0". Pull-to-refresh uses type "1" and load-more
 * uses type "2", each keyed by the mid of the first or last entry of hintDataList.
 */
public class HintActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {

    public XListView mListView;
    HintAdapter adapter;
    ArrayList<HintInfo> list;
    private String uid;

    private Handler mHandler;
    /**
     * Sent as pagesize on every request, and also the size a first page must reach before
     * load-more is switched on.
     */
    private final int PAGE_SIZE = GlobalValue.MESSAGE_NUMBER;
    /**
     * Set while a refresh request is in flight, so a second delayed refresh runnable does nothing.
     * Both callbacks clear it.
     */
    private boolean isRefresh = false;
    /**
     * Makes isLoadMore enable pull and auto load only the first time its condition holds.
     */
    boolean isInitLoadMore = false;
    /**
     * Backing list for the adapter. It stays null until a first page with entries arrives or the
     * first refresh runs.
     */
    private ArrayList<HintInfo.Data> hintDataList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uid = getIntent().getStringExtra("uid");
        setContentView(R.layout.activity_focus);
        // Created on the main thread, so the delayed runnables posted by onRefresh and onLoadMore
        // run on the UI thread and can touch the list view.
        mHandler = new Handler();
        initView();
        // Runs after initView because the response callbacks use mListView.
        requestHint();
    }

    /**
     * Requests the first page. Only a status of 1 with non-empty data replaces hintDataList. An
     * empty first page leaves the list null and no adapter set.
     */
    private void requestHint() {
        RequestParams params = new RequestParams();
        params.put("uid", App.userInfo.getUid());
        params.put("pagesize", PAGE_SIZE);
        params.put("type", "0");
        HttpUtils.post("messagelist", params, new TextHttpResponseHandler("utf-8") {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (statusCode == HttpURLConnection.HTTP_OK && !TextUtil.isNull(responseString)) {
                    HintInfo hintInfo = JsonUtil.parseJStr2Object(HintInfo.class, responseString);
                    if (hintInfo != null && hintInfo.status == HttpUtils.STATUS_OK) {
                        if (hintInfo.data != null && hintInfo.data.size() != 0) {
                            hintDataList = hintInfo.data;
                            // A full page means more entries may exist. With a PAGE_SIZE of 20, a
                            // first page of 20 turns load-more on, while 7 entries leave it off.
                            isLoadMore();
                            if (adapter == null) {
                                adapter = new HintAdapter(HintActivity.this, hintDataList);
                                mListView.setAdapter(adapter);
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        // The server message is appended only when the body parsed. A null parse
                        // shows just the prefix.
                        toast("加载失败!" + (hintInfo != null ? hintInfo.message : ""));
                        onLoad(1);
                    }
                } else {
                    toast("加载失败!" + statusCode);
                    onLoad(1);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                toast("加载失败!" + statusCode);
                onLoad(1);
            }
        });
    }

    @Override
    public void initView() {
        TitleBar mTitleBar = getView(R.id.title_bar_layout);
        mTitleBar.initBackButton((Activity) this);
        mTitleBar.setTitle("消息");
        mListView = (XListView) findViewById(R.id.listView);
        mListView.setPullRefreshEnable(true);
        // The net result of these calls is that pull-to-refresh is on, while pull and automatic
        // load-more are off until isLoadMore turns them on.
        mListView.setPullLoadEnable(true);
        mListView.setPullLoadEnable(false);
        mListView.setAutoLoadEnable(false);
        mListView.setRefreshTime(getTime());
        mListView.setXListViewListener(this);
    }

    /**
     * Turns on pull and automatic load-more when hintDataList holds at least PAGE_SIZE entries. It
     * never turns them back off. Only requestHint calls it, so entries gathered by a refresh do
     * not enable load-more.
     */
    private void isLoadMore() {
        if (hintDataList != null) {
            if (hintDataList.size() >= PAGE_SIZE) {
                if (!isInitLoadMore) {
                    mListView.setPullLoadEnable(true);
                    mListView.setAutoLoadEnable(true);
                    isInitLoadMore = true;
                }
            }
        }
    }

    private String getTime() {
        // Month-day hour:minute stamp, shown as the list's last refresh time.
        return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA)
                .format(new Date());
    }

    /**
     * Stops both the refresh and the load-more indicators and stamps the time. The tag goes to
     * stopLoadMore unchanged. An empty load-more page passes LOAD_END, every other path passes 1.
     */
    private void onLoad(int loadMoreTag) {
        mListView.stopRefresh();
        mListView.stopLoadMore(loadMoreTag);
        mListView.setRefreshTime(getTime());
    }

    @Override
    public void onRefresh() {
        // The request is sent only after GlobalValue.LOADING_DELAYED has passed.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Drops this pull while an earlier refresh has not yet answered.
                if (!isRefresh) {
                    isRefresh = true;
                    RequestParams params = new RequestParams();
                    params.put("uid", App.userInfo.getUid());
                    // Keyed on the mid of the first entry. The results are inserted at index 0, so
                    // they appear above the existing ones. With no entries yet, the first page is
                    // asked for, as requestHint does.
                    if (hintDataList == null || hintDataList.size() == 0) {
                        hintDataList = new ArrayList<HintInfo.Data>();
                        params.put("type", "0");
                    } else {
                        params.put("mid", hintDataList.get(0).mid);
                        params.put("type", "1");
                    }
                    params.put("pagesize", PAGE_SIZE);
                    HttpUtils.post("messagelist", params, new TextHttpResponseHandler("utf-8") {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseString) {
                            if (statusCode == HttpURLConnection.HTTP_OK && !TextUtil.isNull(responseString)) {
                                HintInfo hintInfo = JsonUtil.parseJStr2Object(HintInfo.class, responseString);
                                if (hintInfo != null && hintInfo.status == HttpUtils.STATUS_OK) {
                                    if (hintInfo.data == null || hintInfo.data.size() == 0) {
                                        onLoad(1);
                                    } else {
                                        // Inserting the whole batch at index 0 keeps the server's
                                        // order within the batch, ahead of the older entries.
                                        hintDataList.addAll(0, hintInfo.data);
                                        if (adapter == null) {
                                            adapter = new HintAdapter(HintActivity.this, hintDataList);
                                            mListView.setAdapter(adapter);
                                        } else {
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                }
                            }
                            // Reached after every onSuccess outcome, including a bad status or a
                            // failed parse, so the indicators stop and the next pull can send a
                            // request.
                            onLoad(1);
                            isRefresh = false;
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            onLoad(1);
                            isRefresh = false;
                        }
                    });

                }
            }
        }, GlobalValue.LOADING_DELAYED);

    }

    @Override
    public void onLoadMore() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                RequestParams params = new RequestParams();
                params.put("uid", App.userInfo.getUid());
                // The mid of the last entry marks where older entries begin. This needs
                // hintDataList to be non-null and non-empty, and load-more is enabled only after a
                // first page of at least PAGE_SIZE entries.
                params.put("mid", hintDataList.get(hintDataList.size() - 1).mid);
                params.put("pagesize", PAGE_SIZE);
                params.put("type", "2");
                HttpUtils.post("messagelist", params, new TextHttpResponseHandler("utf-8") {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        if (statusCode == HttpURLConnection.HTTP_OK && !TextUtil.isNull(responseString)) {
                            HintInfo hintInfo = JsonUtil.parseJStr2Object(HintInfo.class, responseString);
                            if (hintInfo != null && hintInfo.status == HttpUtils.STATUS_OK) {
                                if (hintInfo.data == null || hintInfo.data.size() == 0) {
                                    // An empty page is the only path that passes LOAD_END instead of 1.
                                    onLoad(XListView.LOAD_END);
                                } else {
                                    // Appended at the end, below the existing entries, in server
                                    // order.
                                    hintDataList.addAll(hintInfo.data);
                                    if (adapter == null) {
                                        adapter = new HintAdapter(HintActivity.this, hintDataList);
                                        mListView.setAdapter(adapter);
                                    } else {
                                        adapter.notifyDataSetChanged();
                                    }
                                    onLoad(1);
                                }
                            } else {
                                onLoad(1);
                            }
                        } else {
                            onLoad(1);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        onLoad(1);
                    }
                });
            }
        }, GlobalValue.LOADING_DELAYED);

    }

    @Override
    public void onClick(View v) {

    }
}
