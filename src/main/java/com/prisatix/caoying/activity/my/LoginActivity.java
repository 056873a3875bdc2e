/*
 * Signs a user in either with email and password or with QQ or Sina Weibo through UmengLogin, then
 * stores the profile with App.updataUserInfo. Both sign-in paths end the same way. They open
 * MainActivity when the screen was started with flag FLAG_HOME and otherwise just finish, and then
 * they broadcast refresh_action. A social login hands its result map to postUserInfo, which posts
 * it to the server before saving it. onActivityResult passes results to the Umeng SSO handler for
 * the request code, if one exists. It also goes straight to MainActivity when RegisterActivity
 * returns result code JUMP_REGISTER.
 */
package com.prisatix.caoying.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.prisatix.caoying.R;
import com.prisatix.caoying.activity.BaseActivity;
import com.prisatix.caoying.activity.MainActivity;
import com.prisatix.caoying.app.App;
import com.prisatix.caoying.bean.BaseInfo;
import com.prisatix.caoying.bean.LoginInfo;
import com.prisatix.caoying.umeng.UmengLogin;
import com.prisatix.caoying.utils.HttpUtils;
import com.prisatix.caoying.utils.JsonUtil;
import com.prisatix.caoying.utils.TextUtil;
import com.prisatix.caoying.view.TitleBar;

import java.net.HttpURLConnection;
import java.util.Map;

import org.apache.http.Header;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity {

    private EditText account;// 账号
    private EditText password;// 密码
    private TextView forgetPassword;// 忘记密码
    private Button login;// 登陆
    private Button login_qq;
    private Button login_weibo;
    /**
     * Reused by Forgetpassword for each visit to FindPasswordActivity.
     */
    private Intent intent = new Intent();

    /**
     * Read from the "flag" extra, with 0 as the default. Only FLAG_HOME changes what back and a
     * successful sign-in do.
     */
    private int flag; // 跳转标识
    public static final int FLAG_HOME = 0x01;

    /**
     * Used as the request code when opening RegisterActivity, and compared against the result code
     * in onActivityResult.
     */
    public static final int JUMP_REGISTER = 20105;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        flag = getIntent().getIntExtra("flag", 0);
        initView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Behaves the same as the title bar back button. Returning true consumes the key, so
            // the default back handling does not also run.
            if (flag == FLAG_HOME) {
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                finishNoAnim();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // No handler is returned for request codes that do not belong to an SSO login, so this
        // step only acts on QQ or Weibo authorization results.
        UMSsoHandler ssoHandler = UmengLogin.mController.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        // This checks resultCode, not requestCode, so any screen started for a result that returns
        // JUMP_REGISTER also leads to MainActivity.
        if (resultCode == JUMP_REGISTER) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finishNoAnim();
        }
    }

    @Override
    protected void initView() {
        TitleBar mTitleBar = getView(R.id.title_bar_layout);
        mTitleBar.initBackButton(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (flag == FLAG_HOME) {
                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    startActivity(intent);
                    finishNoAnim();
                } else
                    finish();
            }
        });
        mTitleBar.setTitle(R.string.login);
        mTitleBar.initRightButtonRes("注册", new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Register();
            }
        });

        account = getView(R.id.ac_login_et_acount);
        password = getView(R.id.ac_login_et_password);
        forgetPassword = getView(R.id.ac_login_tv_forgetpassword);

        login = getView(R.id.ac_login_btn_login);
        login_qq = getView(R.id.ac_login_btn_login_qq);
        login_weibo = getView(R.id.ac_login_btn_login_weibo);

        forgetPassword.setOnClickListener(onClickListener);
        login.setOnClickListener(onClickListener);
        login_qq.setOnClickListener(onClickListener);
        login_weibo.setOnClickListener(onClickListener);
    }

    /**
     * Receives the outcome of either social login. A success map goes to postUserInfo, and a
     * failure only shows the error text.
     */
    UmengLogin.OnLoginResultListener onLoginResultListener = new UmengLogin.OnLoginResultListener() {

        @Override
        public void onSusses(Map<String, String> userInfo) {
            postUserInfo(userInfo);
        }

        @Override
        public void onFail(String errorString) {
            toast(errorString);
        }
    };

    /**
     * 点击监听
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ac_login_tv_forgetpassword:
                    Forgetpassword();
                    break;
                case R.id.ac_login_btn_login:
                    login();
                    break;
                case R.id.ac_login_btn_login_qq:
                    UmengLogin.doLoginQQ(LoginActivity.this, onLoginResultListener);
                    break;
                case R.id.ac_login_btn_login_weibo:
                    UmengLogin.doLoginSinaWeibo(LoginActivity.this, onLoginResultListener);
                    break;
                default:
                    break;
            }
        }
    };

    private void clearTxt() {
        account.setText("");
        password.setText("");
    }


    private void login() {
        String Account = account.getText().toString().trim();
        String Password = password.getText().toString().trim();
        if (TextUtil.isNull(Account)) {
            toast("请输入账号!");
        } else if (TextUtil.isNull(Password)) {
            toast("请输入密码!");
        } else if (!TextUtil.isEmail(Account)) {
            toast("请输入正确的邮箱!");
        } else {
            login(Account, Password);
        }
    }

    private void login(String account, String password) {
        showDialog("登录中...");

        // The server expects the keys account and pswd.
        final RequestParams params = new RequestParams();
        params.add("account", account);
        params.add("pswd", password);
        HttpUtils.post("login", params, new TextHttpResponseHandler("utf-8") {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                dismissDialog();
                // An empty body counts as a failure whatever the HTTP status is.
                if (TextUtil.isNull(responseString)) {
                    toast("登录失败!");
                } else {
                    LoginInfo bean = JsonUtil.parseJStr2Object(
                            LoginInfo.class, responseString);
                    if (bean != null) {
                        // The profile is read from bean.data, so a success status without data
                        // falls through to showing bean.message.
                        if (bean.status == HttpUtils.STATUS_OK && bean.data != null) {
                            App.updataUserInfo(bean.data.uid, bean.data.nick, bean.data.avatar,
                                    bean.data.sign, bean.data.sex, bean.data.bday);

                            if (flag == FLAG_HOME) {
                                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                startActivity(intent);
                                finishNoAnim();
                            } else {
                                finish();
                            }
                            // finish only schedules the close, so this broadcast is still sent
                            // after either branch above.
                            sendBroadcast(new Intent("refresh_action"));
                        } else {
                            toast(bean.message);
                        }

                    } else {
                        toast("登录失败!");
                    }
                }
            }


            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                dismissDialog();
                toast("登录失败!" + responseString);
            }

            @Override
            public void onCancel() {
                super.onCancel();
                e("请求取消!");
            }
        });

    }

    /**
     * 提交用户友盟登陆信息
     */
    private void postUserInfo(final Map<String, String> userInfo) {
        // The Umeng result map is sent as form fields exactly as received.
        RequestParams params = new RequestParams(userInfo);
        showDialog("登录中,请稍后...");
        HttpUtils.post("postuserinfo", params, new TextHttpResponseHandler("utf-8") {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                dismissDialog();
                // Unlike the password login, this path also requires HTTP 200.
                if (statusCode == HttpURLConnection.HTTP_OK &&
                        !TextUtil.isNull(responseString)) {
                    BaseInfo baseInfo = JsonUtil.parseJStr2Object(BaseInfo.class, responseString);
                    if (baseInfo != null && baseInfo.status == HttpUtils.STATUS_OK) {
                        // Only uid, nick, avatar and sex are read from the map, so sign and
                        // birthday are stored as empty strings.
                        App.updataUserInfo(userInfo.get("uid"), userInfo.get("nick"), userInfo.get("avatar"), "",
                                userInfo.get("sex"), "");
                        toast("登录成功!");
                        if (flag == FLAG_HOME) {
                            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                            startActivity(intent);
                            finishNoAnim();
                        } else {
                            finish();
                        }
                        sendBroadcast(new Intent("refresh_action"));
                    } else {
                        toast("登录失败!" + (baseInfo != null ? baseInfo.message : ""));
                    }
                } else {
                    toast("登录失败!" + statusCode);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                dismissDialog();
                toast("登录失败!" + responseString);
            }
        });

    }

    /**
     * 注册
     */
    private void Register() {
        // Empties both fields, so the form is blank when the user comes back from registration.
        clearTxt();
        Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
        // Started for a result so that onActivityResult can react to JUMP_REGISTER.
        startActivityForResult(intent, JUMP_REGISTER);
    }

    /**
     * 忘记密码
     */
    private void Forgetpassword() {
        intent.setClass(this, FindPasswordActivity.class);
        startActivity(intent);
    }
}
