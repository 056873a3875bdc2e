/*
 * Lets the signed-in user post a local image with a text caption. The image path arrives as the
 * "path" extra and is previewed, and the title-bar button triggers the upload. sendFilm posts the
 * uid, the caption and the image string from BitmapUtils to "newfilm" while a progress dialog
 * shows. On a success reply, sendOk fills the returned FilmInfo with local author data and zeroed
 * counters, hands it back to the caller under "film" and finishes. path is set in onCreate, which
 * must happen before sendFilm reads it.
 */
package com.prisatix.caoying.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.prisatix.caoying.R;
import com.prisatix.caoying.activity.BaseActivity;
import com.prisatix.caoying.activity.MainActivity;
import com.prisatix.caoying.app.App;
import com.prisatix.caoying.bean.FilmInfo;
import com.prisatix.caoying.bean.NewFilmInfo;
import com.prisatix.caoying.utils.BitmapUtils;
import com.prisatix.caoying.utils.HttpUtils;
import com.prisatix.caoying.utils.JsonUtil;
import com.prisatix.caoying.utils.TextUtil;
import com.prisatix.caoying.view.FilmPicImageView;
import com.prisatix.caoying.view.TitleBar;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.apache.http.Header;

public class SendFilmActivity extends BaseActivity {

    private FilmPicImageView imageView;

    private EditText editText;

    private String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sendfilm);
        initView();
        path = getIntent().getStringExtra("path");
        // A missing or empty path ends the screen at once with a NullPointerException; otherwise
        // the file is shown through the image loader by its file-scheme URI.
        if (TextUtil.isNull(path)) {
            throw new NullPointerException("path is null ");
        } else {
            BitmapUtils.downloadImage(imageView, "File://" + path);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initView() {
        TitleBar bar = getView(R.id.title_bar_layout);
        bar.initBackButton(this);
        bar.initRightButtonRes("发布", new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                sendFilm();
            }
        });

        imageView = getView(R.id.film_imageview);
        imageView.initHFill();
        editText = getView(R.id.ac_sendfilm_et);
    }

    protected void sendFilm() {
        final String uid = App.userInfo.getUid();
        final String content = TextUtil.getNotNullStr(editText.getText().toString());
        final String filmpic = BitmapUtils.getBitmapStringFromFile(path);

        RequestParams params = new RequestParams();
        params.add("uid", uid);
        params.add("content", content);
        params.add("filmpic", filmpic);

        showDialog("上传中,请稍后...");
        HttpUtils.post("newfilm", params, new TextHttpResponseHandler("utf-8") {
            @Override
            public void onSuccess(int status, Header[] headers, String response) {
                dismissDialog();
                // A 200 reply with a body has four outcomes. An unparsable body gives a plain
                // failure toast. Status OK with data calls sendOk. Status OK without data leaves
                // the screen open with no message. Any other status shows the server's message. A
                // non-200 status or an empty body toasts the HTTP status instead.
                if (status == HttpURLConnection.HTTP_OK && !TextUtil.isNull(response)) {
                    NewFilmInfo info = JsonUtil.parseJStr2Object(NewFilmInfo.class, response);
                    if (info == null) {
                        toast("上传失败! ");
                    } else if (info.status == HttpUtils.STATUS_OK) {
                        FilmInfo filmInfo = info.data;
                        if (filmInfo != null) {
                            // Caption and uid are taken from the values that were sent, not from
                            // the reply.
                            filmInfo.content = content;
                            filmInfo.uid = uid;
                            sendOk(filmInfo);
                        }
                    } else {
                        toast("上传失败! " + info.message);
                    }
                } else {
                    toast("上传失败! " + status);
                }
            }

            @Override
            public void onFailure(int status, Header[] headers, String response, Throwable arg3) {
                dismissDialog();
                toast("上传失败! " + response);
            }
        });
    }

    protected void sendOk(FilmInfo info) {
        toast("上传成功");
        info.avatar = App.userInfo.getAvatar();
        info.nick = App.userInfo.getNick();
        info.isok = 0;
        info.islike = 0;
        info.like = 0;
        info.criticismes = new ArrayList<>();
        
        Intent intent = new Intent();
        intent.putExtra("film", info);
        // The film goes back in the "film" extra with result code RESULT_CANCELED, so a caller
        // reading it has to look at the extra rather than test for RESULT_OK.
        this.setResult(RESULT_CANCELED, intent);
        finish();
        
        // The counter on the shared mineBean is bumped only when both it and its data are already
        // loaded.
        if(MainActivity.mineBean!=null && MainActivity.mineBean.data!=null) MainActivity.mineBean.data.a++;
    }
}
