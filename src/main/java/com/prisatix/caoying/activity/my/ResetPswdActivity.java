/*
 * Sets a new password for the account passed in the launching intent's "account" extra.
 * `resetPswd` checks the two entries, `postNewPswd` sends them to "userresetpswd", and on a good
 * reply `resetOK` stores the returned user in `App` and closes the screen with result code 201.
 */
package com.prisatix.caoying.activity.my;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.prisatix.caoying.R;
import com.prisatix.caoying.activity.BaseActivity;
import com.prisatix.caoying.app.App;
import com.prisatix.caoying.bean.LoginInfo;
import com.prisatix.caoying.utils.HttpUtils;
import com.prisatix.caoying.utils.JsonUtil;
import com.prisatix.caoying.utils.TextUtil;
import com.prisatix.caoying.view.TitleBar;

import java.net.HttpURLConnection;

import org.apache.http.Header;

/**
 * 重置密码页面
 * 
 */
public class ResetPswdActivity extends BaseActivity {
	/**
	 * 新密码及确认密码输入框
	 */
	private EditText et1, et2;
	private Button ok;
	private String account;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		account = getIntent().getStringExtra("account");
		setContentView(R.layout.activity_resetpswd);
		initView();
	}

	@Override
	protected void initView() {
		TitleBar titlebar = getView(R.id.title_bar_layout);
		titlebar.initBackButton(this);
		titlebar.setTitle(R.string.ressetpswd);
		et1 = getView(R.id.ac_resetpswd_et1);
		et2 = getView(R.id.ac_resetpswd_et2);
		ok = getView(R.id.ac_resetpswd_btn_ok);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				resetPswd();
			}
		});
	}

	/**
	 * 重置密码
	 */
	protected void resetPswd() {
		// Checks run in order: the new password must be non-empty and at least 6 characters after
		// trimming, then the confirmation must be non-empty and equal. For example, "abcdef"
		// against "abcdeF" gets the mismatch toast.
		String pswd = et1.getText().toString().trim();
		if (TextUtil.isNull(pswd))
			toast("请输入新密码!");
		else if (pswd.length() < 6)
			toast("密码长度小于6位!");
		else {
			String pswd2 = et2.getText().toString().trim();
			if (TextUtil.isNull(pswd2))
				toast("请确认新密码!");
			else if (!pswd.equals(pswd2))
				toast("两次输入的密码不一样!");
			else
				postNewPswd(pswd);
		}
	}

	/**
	 * 重置密码请求
	 * 
	 * @param pswd
	 */
	private void postNewPswd(String pswd) {
		RequestParams params = new RequestParams("account", account);
		params.add("pswd", pswd);
		showDialog("重置中...");
		HttpUtils.post("userresetpswd", params, new TextHttpResponseHandler(
				"utf-8") {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				dismissDialog();
				// Only HTTP 200 with a non-empty body is parsed. Any other success code is shown
				// in the toast, as in "重置密码失败!204".
				if (statusCode == HttpURLConnection.HTTP_OK && !TextUtil.isNull(responseString)) // 请求成功
				{
					LoginInfo result = JsonUtil.parseJStr2Object(
							LoginInfo.class, responseString);
					// The server's message is appended only when the body parsed; an unparsable
					// body gives just the plain failure text.
					if (result != null && result.status == HttpUtils.STATUS_OK && result.data != null)
						resetOK(result.data);
					else
						toast("重置密码失败!" + (result != null ? result.message : ""));
				} else
					toast("重置密码失败!" + statusCode);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				dismissDialog();
				toast("重置密码失败!" + responseString);
			}

		});

	}

	/**
	 * 重置密码成功，添加信息并退出
	 * 
	 * @param data
	 */
	protected void resetOK(LoginInfo.Login data) {
		App.updataUserInfo(data.uid, data.nick, data.avatar,
				data.sign, data.sex, data.bday);
		toast("重置密码成功");
		exit();
	}

	private void exit() {
		// The caller sees result code 201 only after a successful reset.
		setResult(201);
		finish();
	}
}
