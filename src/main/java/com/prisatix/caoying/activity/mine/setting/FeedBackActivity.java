/*
 * Collects feedback text and posts it, with the current user's uid, to the "feedback" endpoint
 * while a progress dialog is shown. The title bar's right button triggers sendFeedback, which
 * rejects empty input with a toast before any request is made. The server accepts the feedback
 * only when the reply's JSON status equals HttpUtils.STATUS_OK. In that case the input is cleared;
 * otherwise a failure toast shows the server message or the raw body.
 */
package com.prisatix.caoying.activity.mine.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.prisatix.caoying.R;
import com.prisatix.caoying.activity.BaseActivity;
import com.prisatix.caoying.app.App;
import com.prisatix.caoying.bean.BaseInfo;
import com.prisatix.caoying.utils.HttpUtils;
import com.prisatix.caoying.utils.JsonUtil;
import com.prisatix.caoying.utils.TextUtil;
import com.prisatix.caoying.view.TitleBar;

import java.net.HttpURLConnection;

import org.apache.http.Header;

/**
 * @Description: 意见反馈
 */
public class FeedBackActivity extends BaseActivity {

    /**
     * Bound in initView, which onCreate calls before the send button can be pressed.
     */
    private EditText editText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initView();
    }

    @Override
    protected void initView() {
        TitleBar titleBar = getView(R.id.title_bar_layout);
        titleBar.initBackButton(this);
        titleBar.setTitle(R.string.feedback);
        titleBar.initRightButtonRes("发送", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFeedback();
            }
        });

        editText = getView(R.id.ac_feedback_et);
    }

    protected void sendFeedback(){
        String content = editText.getText().toString().trim();
        // The content is trimmed before this check, so leading and trailing whitespace is never
        // sent.
        if(TextUtil.isNull(content)){
            toast("吐槽一下嘛");
        }else {
            RequestParams params = new RequestParams();
            // The uid is read from the user info held by App at the moment of sending.
            params.add("uid", App.userInfo.getUid());
            params.add("content", content);
            showDialog("发送中...");
            HttpUtils.post("feedback", params, new TextHttpResponseHandler("utf-8") {
                @Override
                public void onSuccess(int i, Header[] headers, String result) {
                    // Success needs both HTTP 200 and a non-empty body; the parsed status field
                    // then decides whether the server accepted the feedback.
                    if(i == HttpURLConnection.HTTP_OK && !TextUtil.isNull(result)){
                        BaseInfo info = JsonUtil.parseJStr2Object(BaseInfo.class, result);
                        if(info != null && info.status == HttpUtils.STATUS_OK){
                            toast("发送成功!");
                            // The field is cleared only on confirmed success, so the text stays in
                            // place for another try after any failure.
                            editText.setText("");
                        }else{
                            toast("发送失败!"+(info != null ? info.message : ""));
                        }
                    }else{
                        toast("发送失败!"+result);
                    }
                    // Runs after whichever toast was shown, closing the dialog opened before the
                    // post.
                    dismissDialog();
                }

                @Override
                public void onFailure(int i, Header[] headers, String result, Throwable throwable) {
                    // The transport failure path also closes the dialog, so it never stays open
                    // after a request ends.
                    dismissDialog();
                    toast("发送失败!"+result);
                }
            });
        }
    }
}
