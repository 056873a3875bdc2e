/*
 * Shows another user's profile: a header with avatar, nickname, sex icon and follow and fan
 * counts, above a paged list of that user's films, all keyed by the uid from the launching intent.
 * onCreate builds the list and header first, then starts two independent requests: the profile
 * request fills detailInfo and the header through setdata, and the first-page film request appends
 * to the shared films list that PublicFilmAdapter displays. Load-more is switched on once a full
 * page has arrived, and each later page is fetched with the last film's fid as its cursor. A
 * "more" dialog shows the signature and a follow toggle whose state lives in isok and is posted to
 * the attention endpoint.
 */
package com.prisatix.caoying.activity.my;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.prisatix.caoying.R;
import com.prisatix.caoying.activity.BaseActivity;
import com.prisatix.caoying.activity.MainActivity;
import com.prisatix.caoying.activity.adapter.PublicFilmAdapter;
import com.prisatix.caoying.app.App;
import com.prisatix.caoying.bean.BaseInfo;
import com.prisatix.caoying.bean.FilmInfo;
import com.prisatix.caoying.bean.FilmListInfo;
import com.prisatix.caoying.bean.UserDetailInfo;
import com.prisatix.caoying.msg.LoadProgressDialog;
import com.prisatix.caoying.param.GlobalValue;
import com.prisatix.caoying.umeng.Share;
import com.prisatix.caoying.utils.BitmapUtils;
import com.prisatix.caoying.utils.HttpUtils;
import com.prisatix.caoying.utils.JsonUtil;
import com.prisatix.caoying.utils.MemoryExceptionImgUtils;
import com.prisatix.caoying.utils.SystemUtil;
import com.prisatix.caoying.utils.TextUtil;
import com.prisatix.caoying.utils.ToastUtil;
import com.prisatix.caoying.view.CircleImageView;
import com.prisatix.caoying.view.xlistview.XListView;
import com.prisatix.caoying.view.xlistview.XListView.IXListViewListener;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;

/**
 * Serves as its own click listener for the back and "more" buttons, and as the XListView listener
 * once load-more is enabled.
 */
public class UserDetailActivity extends BaseActivity implements OnClickListener, IXListViewListener {

    private CircleImageView avatar;
    /**
     * Parsed profile response. It stays null until the first profile callback runs setdata, which
     * replaces a null result with empty placeholders.
     */
    private UserDetailInfo detailInfo;

    /**
     * Progress dialog shared by the profile load and the follow toggle. changeAttention sets it
     * back to null after dismissing it, so onDestroy only dismisses one that is still live.
     */
    private LoadProgressDialog dialog;
    private TextView fans, attention, txtFlim, nick;

    private Context mContext;
    private String uid;
    public XListView mListView;
    private PublicFilmAdapter adapter;

    /**
     * Backing list handed to the adapter. Every page is appended in place, so the adapter only
     * needs notifyDataSetChanged.
     */
    private List<FilmInfo> films;
    private final int PAGE_SIZE = GlobalValue.C_NUMBER;
    /**
     * Posts the delayed refresh and load-more work on the main thread. onDestroy clears it so none
     * of that work runs after the screen is gone.
     */
    private Handler mHandler = new Handler();
    /**
     * Header background decoded in getHeadView. It is kept only so onDestroy can recycle it.
     */
    private Bitmap bmp1;
    /**
     * Set once isLoadMore has wired up load-more, so the list listener and flags are applied a
     * single time.
     */
    boolean isInitLoadMore = false;
    private int isok;// 1:已关注

    /**
     * The "more" dialog and its views are built on first use and reused on later opens.
     */
    Dialog dialog2More;
    Button btnOk;
    View btnCancel;
    TextView txtSign;
    ImageView ac_userdetail_iv_avatar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_userdetail);
        // The uid must come with the intent. A missing value fails fast here, before any view or
        // request is created.
        uid = getIntent().getStringExtra("uid");
        isok = getIntent().getIntExtra("isok", 0);
        if (TextUtil.isNull(uid)) {
            throw new IllegalArgumentException("don't put the uid into intent !");
        }
        // initView must run before the two requests, because their callbacks write into the header
        // views and the films list it creates.
        initView();
        getUserDetail();
        requestFilmList();
    }

    private void getUserDetail() {
        dialog = LoadProgressDialog.getDialog(this, "加载中...");
        dialog.show();
        RequestParams params = new RequestParams();
        params.add("uid", uid);
        // Both the success and the failure path end in setdata, so the header is always filled,
        // with defaults when the request fails.
        HttpUtils.post("userdetail", params, new TextHttpResponseHandler("utf-8") {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                dialog.dismiss();
                if (statusCode == HttpURLConnection.HTTP_OK && !TextUtil.isNull(responseString)) {
                    detailInfo = JsonUtil.parseJStr2Object(UserDetailInfo.class, responseString);
                    if (detailInfo != null) {
                        // The follow state comes from the intent, not from the response, and is
                        // copied onto the freshly parsed object.
                        detailInfo.isok = isok;
                    }
                    if (detailInfo == null || detailInfo.status != HttpUtils.STATUS_OK) {
                        toast("加载失败!" + (detailInfo == null ? "" : detailInfo.message));
                    }
                } else {
                    toast("加载失败!" + statusCode);
                }
                setdata();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                dialog.dismiss();
                toast("加载失败!" + statusCode);
                setdata();
            }
        });
    }

    /**
     * Fills the header from detailInfo, creating an empty detailInfo and data object when either
     * is missing. The click handlers on the counts and the "more" dialog can then read
     * detailInfo.data after a failed load.
     */
    protected void setdata() {
        if (detailInfo == null) {
            detailInfo = new UserDetailInfo();
        }
        if (detailInfo.data == null) {
            detailInfo.data = new UserDetailInfo.UserDetail();
        }
        BitmapUtils.downloadAvatar(avatar, detailInfo.data.avatar);
        if (!TextUtil.isNull(detailInfo.data.nick)) {
            nick.setText(detailInfo.data.nick);
        }
        if (!TextUtil.isNull(detailInfo.data.sex)) {
            Drawable drawable = null;
            // Only the exact value "男" selects the man icon. Any other non-empty value gets the
            // woman icon, and an empty value leaves no icon.
            if (detailInfo.data.sex.equals("男")) {
                drawable = getResources().getDrawable(R.drawable.sex_man);
            } else {
                drawable = getResources().getDrawable(R.drawable.sex_woman);
            }
            // setCompoundDrawables draws using the drawable's own bounds, so they are set to its
            // intrinsic minimum size first; without bounds the icon would not appear.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            nick.setCompoundDrawables(null, null, drawable, null);
        }

        // Counts are shown even on a failed load, in which case they read as the placeholder's
        // defaults.
        attention.setText("关注 " + detailInfo.data.attention);
        fans.setText("粉丝 " + detailInfo.data.fans);
        txtFlim.setText("槽影(" + detailInfo.data.film + ")");
    }

    @Override
    protected void initView() {
        mListView = getView(R.id.listView);
        mListView.setPullRefreshEnable(false);
        mListView.setPullLoadEnable(false);
        films = new ArrayList<FilmInfo>();
        adapter = new PublicFilmAdapter(this, films, null);
        adapter.setJump(PublicFilmAdapter.JUMP_USERDETAIL);
        mListView.setAdapter(adapter);

        View headView = getHeadView();
        mListView.addHeaderView(headView);
    }

    /**
     * Inflates the list header, sizes its background to the screen, and stores the header views in
     * the fields that setdata later writes.
     */
    @SuppressWarnings("deprecation")
    private View getHeadView() {

        @SuppressLint("InflateParams")
        View viewHead = LayoutInflater.from(this).inflate(R.layout.activity_userdetail_head, null);
        viewHead.findViewById(R.id.ac_userdetail_more).setOnClickListener(this);
        ImageView imgUpBg = (ImageView) viewHead.findViewById(R.id.img1);
        int width = SystemUtil.getWindowWidthHeight(this)[0];
        // Keeps the background at the 720:460 ratio of the source image. For example, a screen
        // width of 1080 gives a height of 1080 * 460 / 720 = 690.
        int height = width * 460 / 720;
        imgUpBg.getLayoutParams().width = width;
        imgUpBg.getLayoutParams().height = height;
        imgUpBg.setLayoutParams(imgUpBg.getLayoutParams());

        try {
            bmp1 = MemoryExceptionImgUtils.getBitmapResId2File(720, 460, R.drawable.user_bg, this);
            imgUpBg.setImageBitmap(bmp1);
        } catch (OutOfMemoryError e) {

        }
        txtFlim = (TextView) viewHead.findViewById(R.id.txtFlim);
        viewHead.findViewById(R.id.ac_userdetail_btn_back).setOnClickListener(this);
        avatar = (CircleImageView) viewHead.findViewById(R.id.ac_userdetail_iv_avatar);
        nick = (TextView) viewHead.findViewById(R.id.ac_userdetail_tv_nick);
        attention = (TextView) viewHead.findViewById(R.id.txtFollower);
        fans = (TextView) viewHead.findViewById(R.id.txtFans);
        attention.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A zero count only shows a toast. Any other count opens the follow list for this
                // uid.
                if (detailInfo.data.attention == 0) {
                    toast("暂无关注!");
                } else {
                    Intent intent = new Intent();
                    intent.setClass(UserDetailActivity.this, FocusActivity.class);
                    intent.putExtra("uid", uid);
                    startActivity(intent);
                }
            }
        });
        fans.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same rule as the follow count: zero shows a toast, otherwise the fan list for
                // this uid opens.
                if (detailInfo.data.fans == 0) {
                    toast("暂无粉丝!");
                } else {
                    Intent intent = new Intent();
                    intent.setClass(UserDetailActivity.this, FollowerActivity.class);
                    intent.putExtra("uid", uid);
                    startActivity(intent);
                }
            }
        });
        return viewHead;
    }

    /**
     * Enables load-more once, and only after the list holds at least one full page.
     */
    private void isLoadMore() {
        // 避免重复添加加载更多控件
        if (films != null && films.size() >= PAGE_SIZE && !isInitLoadMore) {
            // Only list fetches call this method. If the first page returns fewer than PAGE_SIZE
            // films, load-more stays off for the life of the screen.
            mListView.setPullLoadEnable(true);
            mListView.setAutoLoadEnable(true);
            mListView.setXListViewListener(this);
            mListView.setRefreshTime(getTime());
            isInitLoadMore = true;
        }
    }

    @SuppressLint("SimpleDateFormat")
    private String getTime() {
        // Month-day hour:minute text shown as the list's last-updated time.
        return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());
    }

    @SuppressWarnings("deprecation")
    private void onLoad(int loadMoreTag) {
        mListView.stopRefresh();
        mListView.stopLoadMore(loadMoreTag);
        mListView.setRefreshTime(getTime());
    }

    /**
     * Fetches the first page with type FIRST and no cursor.
     */
    private void requestFilmList() {
        RequestParams params = new RequestParams();
        params.put("uid", uid);
        params.put("pagesize", PAGE_SIZE);
        params.put("type", GlobalValue.Film.FIRST);
        HttpUtils.post("userfilmlist", params, new TextHttpResponseHandler("utf-8") {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (statusCode == HttpURLConnection.HTTP_OK && !TextUtil.isNull(responseString)) {
                    FilmListInfo filmListInfo = JsonUtil.parseJStr2Object(FilmListInfo.class, responseString);
                    if (filmListInfo != null && filmListInfo.status == HttpUtils.STATUS_OK) {
                        if (filmListInfo.data != null && filmListInfo.data.size() != 0) {
                            // Films are appended before isLoadMore runs, so its size check sees
                            // this page.
                            films.addAll(filmListInfo.data);
                            isLoadMore();
                            // The adapter is already created in initView, so normally only the
                            // notify branch runs.
                            if (adapter == null) {
                                adapter = new PublicFilmAdapter(UserDetailActivity.this, films, null);
                                adapter.setJump(PublicFilmAdapter.JUMP_USERDETAIL);
                                mListView.setAdapter(adapter);
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            onLoad(XListView.LOAD_END);
                        }
                    } else {
                        // A non-OK status only shows a toast here, because the footer has not been
                        // activated yet.
                        toast("加载失败!" + (filmListInfo != null ? filmListInfo.message : ""));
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
    public void onRefresh() {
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
                params.put("uid", uid);
                // The list is not empty here: load-more is only enabled after isLoadMore sees at
                // least PAGE_SIZE films. The last film's fid tells the server where the next page
                // starts.
                int last = films.size() - 1;
                params.put("fid", films.get(last).fid);
                params.put("pagesize", PAGE_SIZE);
                params.put("type", GlobalValue.Film.LOADMORE);
                HttpUtils.post("userfilmlist", params, new TextHttpResponseHandler("utf-8") {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        if (statusCode == HttpURLConnection.HTTP_OK && !TextUtil.isNull(responseString)) {
                            FilmListInfo filmListInfo = JsonUtil.parseJStr2Object(FilmListInfo.class,
                                    responseString);
                            if (filmListInfo != null && filmListInfo.status == HttpUtils.STATUS_OK) {
                                if (filmListInfo.data != null && filmListInfo.data.size() != 0) {
                                    // isInitLoadMore is already true by now, so this call leaves
                                    // the list unchanged.
                                    isLoadMore();
                                    films.addAll(filmListInfo.data);
                                    if (adapter == null) {
                                        adapter = new PublicFilmAdapter(UserDetailActivity.this,
                                                films, null);
                                        adapter.setJump(PublicFilmAdapter.JUMP_USERDETAIL);
                                        mListView.setAdapter(adapter);
                                    } else {
                                        adapter.notifyDataSetChanged();
                                    }
                                    // After a non-empty page the footer is reset so the next
                                    // load-more can start. An empty page instead marks the end
                                    // with LOAD_END.
                                    onLoad(1);
                                } else {
                                    onLoad(XListView.LOAD_END);
                                }
                            } else {
                                toast("加载失败!" + (filmListInfo != null ? filmListInfo.message : ""));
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

        // Hands the result to the Umeng single-sign-on handler registered for this request code,
        // if there is one; other results are ignored.
        UMSsoHandler ssoHandler = Share.mController.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ac_userdetail_btn_back:
                finish();
                break;
            case R.id.ac_userdetail_more:
                showMoreDialog();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A delayed load-more still pending is dropped, and a progress dialog still showing closes.
        mHandler.removeCallbacksAndMessages(null);
        if (dialog != null) {
            dialog.dismiss();
        }
        // The header bitmap is decoded by this screen, so it is recycled here once, and the null
        // check skips the case where decoding ran out of memory.
        if (bmp1 != null && !bmp1.isRecycled()) {
            bmp1.recycle();
            bmp1 = null;
        }
        if (adapter != null) {
            // Stops the adapter's background work and its broadcast receiver so neither outlives
            // the activity.
            adapter.clearThread2barrage();
            adapter.unregisterReceiver();
        }
    }

    /**
     * Builds the dialog once and on every open refreshes the avatar, signature and follow label
     * from the current detailInfo and isok.
     */
    private void showMoreDialog() {
        if (dialog2More == null) {
            LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dialog_user_more, null);
            btnOk = (Button) layout.findViewById(R.id.btn1);
            btnCancel = layout.findViewById(R.id.btn2);
            txtSign = (TextView) layout.findViewById(R.id.txt1);
            ac_userdetail_iv_avatar = (ImageView) layout.findViewById(R.id.ac_userdetail_iv_avatar);
            dialog2More = new AlertDialog.Builder(this).create();
            // The AlertDialog is shown before its window content is replaced. Setting the content
            // earlier would be overwritten when the dialog installs its own layout on first show.
            dialog2More.show();
            // The dialog takes 90% of the screen width. For example, a width of 1080 gives
            // (int)(1080 * 0.9f) = 972.
            int width = (int) (SystemUtil.getWindowWidthHeight(this)[0] * 0.9f);
            dialog2More.getWindow().setContentView(layout,
                    new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
        } else {
            dialog2More.show();
        }
        BitmapUtils.downloadAvatar(ac_userdetail_iv_avatar, detailInfo.data.avatar);
        if (detailInfo.data.sign == null || detailInfo.data.sign.equals("")) {
            txtSign.setText("个性签名: TA暂无个性签名");
        } else {
            txtSign.setText("个性签名: " + detailInfo.data.sign);
        }
        // The label shows the action that a tap will perform: unfollow when isok is 1, follow for
        // any other value.
        if (isok == 1) {
            btnOk.setText("取消关注");
        } else {
            btnOk.setText("关注");
        }
        // Listeners are reassigned on each open. The click that toggles the follow state also
        // closes the dialog straight away, without waiting for the request.
        btnOk.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                changeAttention();
                dialog2More.cancel();
            }
        });
        btnCancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog2More.cancel();
            }
        });
    }

    /**
     * isok is flipped before the request and sent as the new state: 1 to follow, 0 to unfollow.
     * A refused or failed request puts the old state back.
     */
    private void changeAttention() {
        final int oldIsok = isok;
        // Only the values 0 and 1 are flipped. Any other value is sent unchanged.
        if (isok == 1) {
            isok = 0;
        } else if (isok == 0) {
            isok = 1;
        }
        // Sends the signed-in user's uid with the viewed user as auid, and the new state as isok.
        RequestParams params = new RequestParams("uid", App.userInfo.getUid());
        params.add("auid", uid);
        params.add("isok", String.valueOf(isok));
        dialog = LoadProgressDialog.getDialog(this, "请稍后...");
        dialog.show();
        HttpUtils.post("attention", params, new TextHttpResponseHandler("utf-8") {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (statusCode == HttpURLConnection.HTTP_OK && !TextUtil.isNull(responseString)) {
                    BaseInfo baseInfo = JsonUtil.parseJStr2Object(BaseInfo.class, responseString);
                    if (baseInfo != null && baseInfo.status == HttpUtils.STATUS_OK) {
                        // On success the new state is copied to detailInfo, and the signed-in
                        // user's count in MainActivity.mineBean is adjusted when that object
                        // exists.
                        detailInfo.isok = isok;
                        if (MainActivity.mineBean != null) {
                            if (isok == 1) {
                                MainActivity.mineBean.data.b++;
                            } else {
                                // A follow raises the count and an unfollow lowers it; the
                                // decrement stops at zero.
                                if (MainActivity.mineBean.data.b > 0)
                                    MainActivity.mineBean.data.b--;
                            }
                        }
                    } else {
                        ToastUtil.showToastShort(mContext, "操作失败!" + (baseInfo != null ? baseInfo.message : ""));
                        isok = oldIsok;
                    }
                } else {
                    ToastUtil.showToastShort(mContext, "操作失败!" + statusCode);
                    isok = oldIsok;
                }
                // Whatever the outcome, the dialog is closed and the field cleared, so onDestroy
                // does not dismiss it again.
                dialog.dismiss();
                dialog = null;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A transport failure restores the state saved before the flip, so the next dialog
                // open shows the old label again.
                dialog.dismiss();
                dialog = null;
                ToastUtil.showToastShort(mContext, "操作失败!" + statusCode);
                isok = oldIsok;
            }
        });
    }
}
