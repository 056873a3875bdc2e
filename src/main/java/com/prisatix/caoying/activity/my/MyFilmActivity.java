/*
 * Shows a paged list of the signed-in user's films from the userfilmlist endpoint, using the uid
 * from App.userInfo. onCreate builds the list with both pull gestures off and requests the first
 * page with type FIRST behind a dialog. The first non-empty page becomes the films list behind a
 * PublicFilmAdapter, and isLoadMore enables automatic load more once a full page is present. Each
 * onLoadMore then sends type LOADMORE with the fid of the last film as a cursor and appends what
 * returns, with onLoad ending the list's indicators afterwards.
 */
package com.prisatix.caoying.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.prisatix.caoying.R;
import com.prisatix.caoying.activity.BaseActivity;
import com.prisatix.caoying.activity.adapter.PublicFilmAdapter;
import com.prisatix.caoying.app.App;
import com.prisatix.caoying.bean.FilmInfo;
import com.prisatix.caoying.bean.FilmListInfo;
import com.prisatix.caoying.param.GlobalValue;
import com.prisatix.caoying.umeng.Share;
import com.prisatix.caoying.utils.HttpUtils;
import com.prisatix.caoying.utils.JsonUtil;
import com.prisatix.caoying.utils.TextUtil;
import com.prisatix.caoying.view.TitleBar;
import com.prisatix.caoying.view.xlistview.XListView;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;

public class MyFilmActivity extends BaseActivity implements XListView.IXListViewListener {

    public XListView mListView;
    private Handler mHandler;

    /**
     * Page size for every request, and the row count the list must reach before load more is
     * offered.
     */
    private final int PAGE_SIZE = GlobalValue.C_NUMBER;
    private PublicFilmAdapter adapter;
    /**
     * Assigned only from a non-empty page, so when non-null it always has a last film for the
     * load-more cursor.
     */
    private List<FilmInfo> films;
    private String uid;
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new Handler();
        type = getIntent().getIntExtra("type", 0);
        uid = getIntent().getStringExtra("uid");
        setContentView(R.layout.activity_minecaoying);
        initView();
        requestFilmList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter is created only after rows arrive, so a screen closed before then has
        // nothing to release.
        if (adapter != null) {
            adapter.clearThread2barrage();
            adapter.unregisterReceiver();
        }
    }

    @Override
    protected void initView() {
        TitleBar titleBar = getView(R.id.title_bar_layout);
        titleBar.initBackButton(this);
        titleBar.setTitle("我的槽影");
        mListView = getView(R.id.listView);
        // Both gestures start off; isLoadMore may enable loading later, and refresh is never
        // enabled.
        mListView.setPullRefreshEnable(false);
        mListView.setPullLoadEnable(false);
    }

    /**
     * Ensures the load-more setup in isLoadMore runs at most once.
     */
    boolean isInitLoadMore = false;

    /**
     * Turns on load more only when a full page is present. With a page size of 10, a first page of
     * 10 rows enables it, while 9 rows leaves it off. Registering the listener here keeps
     * onLoadMore from running while films is still null.
     */
    private void isLoadMore() {
        if (films != null && films.size() >= PAGE_SIZE && !isInitLoadMore) {
            mListView.setPullLoadEnable(true);
            mListView.setAutoLoadEnable(true);
            mListView.setXListViewListener(MyFilmActivity.this);
            mListView.setRefreshTime(getTime());
            isInitLoadMore = true;
        }
    }

    /**
     * Current time as month-day and 24-hour hour:minute, used as the list's last-updated label.
     */
    private String getTime() {
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
        return format.format(new Date());
    }

    /**
     * Stops both indicators. Callers pass LOAD_END when the server returns no rows and 1 after a
     * failed request.
     */
    private void onLoad(int showTag) {
        mListView.stopRefresh();
        mListView.stopLoadMore(showTag);
        mListView.setRefreshTime(getTime());
    }

    private void requestFilmList() {
        // A dialog covers only the first request; both callbacks dismiss it.
        showDialog("");
        RequestParams params = new RequestParams();
        params.put("uid", App.userInfo.getUid());
        params.put("pagesize", PAGE_SIZE);
        // FIRST marks the opening page; load more sends LOADMORE together with an fid cursor.
        params.put("type", GlobalValue.Film.FIRST);
        HttpUtils.post("userfilmlist", params, new TextHttpResponseHandler("utf-8") {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // A status other than 200, or an empty body, takes the failure branch.
                if (statusCode == HttpURLConnection.HTTP_OK && !TextUtil.isNull(responseString)) {
                    FilmListInfo result = JsonUtil.parseJStr2Object(FilmListInfo.class, responseString);
                    if (result != null && result.status == HttpUtils.STATUS_OK) {
                        // No rows ends the list and leaves films as it was.
                        if (result.data == null || result.data.size() == 0) {
                            onLoad(XListView.LOAD_END);
                        } else {
                            films = result.data;
                            isLoadMore();
                            // The adapter gets the films object itself, so appending to films and
                            // calling notifyDataSetChanged is enough for later pages.
                            if (adapter == null) {
                                adapter = new PublicFilmAdapter(MyFilmActivity.this, films, null);
                                mListView.setAdapter(adapter);
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        toast("加载失败!" + (result != null ? result.message : ""));
                    }
                } else {
                    toast("加载失败!" + statusCode);
                    onLoad(1);
                }
                // Placed after every branch so each success path closes the dialog.
                dismissDialog();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                toast("加载失败!" + statusCode);
                onLoad(1);
                dismissDialog();
            }
        });
    }

    @Override
    public void onRefresh() {
        // Refresh is disabled, so this makes no request and only stops the indicators after the
        // delay.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onLoad(1);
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
                // The last loaded film's fid tells the server where the next page starts. films is
                // non-empty here because the listener is set only after a full page.
                int position = films.size() - 1;
                params.put("fid", films.get(position).fid);
                params.put("pagesize", PAGE_SIZE);
                params.put("type", GlobalValue.Film.LOADMORE);
                HttpUtils.post("userfilmlist", params, new TextHttpResponseHandler("utf-8") {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        if (statusCode == HttpURLConnection.HTTP_OK && !TextUtil.isNull(responseString)) {
                            FilmListInfo result = JsonUtil.parseJStr2Object(FilmListInfo.class, responseString);
                            if (result != null && result.status == HttpUtils.STATUS_OK) {
                                if (result.data == null || result.data.size() == 0) {
                                    onLoad(XListView.LOAD_END);
                                } else {
                                    isLoadMore();
                                    // Adds to the same list the adapter was given instead of
                                    // swapping it, so the adapter sees the new rows.
                                    films.addAll(result.data);
                                    if (adapter == null) {
                                        adapter = new PublicFilmAdapter(MyFilmActivity.this, films, null);
                                        mListView.setAdapter(adapter);
                                    } else {
                                        adapter.notifyDataSetChanged();
                                    }
                                    // Closes the load-more indicator now that the new rows are
                                    // shown.
                                    onLoad(1);
                                }
                            } else {
                                toast("加载失败!" + (result != null ? result.message : ""));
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
        }, GlobalValue.LOADING_DELAYED);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Routes results from third-party login screens to the Umeng SSO handler for that request
        // code; codes with no handler are ignored.
        UMSsoHandler ssoHandler = Share.mController.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

}
