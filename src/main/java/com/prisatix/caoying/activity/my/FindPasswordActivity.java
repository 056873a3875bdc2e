/*
 * Starts password recovery by checking that the account is an email address and posting it to
 * "findpswd". If the reply status is STATUS_OK, it opens ResetPswdActivity with the account, using
 * request code 200. When that screen returns result 201, this screen passes 201 back to its own
 * caller and finishes, so both screens close together. The account_s field carries the submitted
 * account from the request to the response handler. A progress dialog covers the request and is
 * dismissed on both success and failure.
 */
package com.prisatix.caoying.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.prisatix.caoying.R;
import com.prisatix.caoying.activity.BaseActivity;
import com.prisatix.caoying.bean.BaseInfo;
import com.prisatix.caoying.utils.HttpUtils;
import com.prisatix.caoying.utils.JsonUtil;
import com.prisatix.caoying.utils.TextUtil;
import com.prisatix.caoying.utils.ToastUtil;
import com.prisatix.caoying.view.TitleBar;

import java.net.HttpURLConnection;

import org.apache.http.Header;

/**
 * 找回密码页面
 */
public class FindPasswordActivity extends BaseActivity {
	private Button sendcode;

	private EditText account;

	private boolean isCodeUsed = false;

	private Thread thread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findpassword);
		initView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the pair of request 200 and result 201 closes this screen; any other result, such
		// as backing out of the reset screen, leaves it open.
		if (requestCode == 200 && resultCode == 201) {
			setResult(201);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isCodeUsed = false;
		thread = null;
	}

	@Override
	protected void initView() {
		TitleBar titleBar = getView(R.id.title_bar_layout);
		titleBar.initBackButton(this);
		titleBar.setTitle(R.string.findpassword);

		account = getView(R.id.ac_findpassword_et_account);
		sendcode = getView(R.id.ac_findpassword_btn_sendcode);
		sendcode.setOnClickListener(clickListener);
	}

	/**
	 * Dispatches on the view id; the send-code button is the only view given this listener.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.ac_findpassword_btn_sendcode:
					sendcode();
					break;
			}
		}
	};

	/**
	 * Checks run in order: empty first, then email format. The dialog is shown only when both
	 * pass, so every dialog shown is later closed by one of the network callbacks.
	 */
	private void sendcode() {
		String mAccount = account.getText().toString().trim();
		if (TextUtil.isNull(mAccount)) {
			toast("请输入账号!");
		} else if (!TextUtil.isEmail(mAccount)) {
			toast("请输入正确的邮箱!");
		} else {
			showDialog("发送中...");
			sendcode(mAccount);
		}
	}

	/**
	 * Holds the account as it was when submitted, so the success handler passes that value even if
	 * the field is edited while the request is pending.
	 */
	String account_s = "";

	private void sendcode(String mAccount) {
		RequestParams params = new RequestParams("account", mAccount);
		account_s = mAccount;
		HttpUtils.post("findpswd", params, new TextHttpResponseHandler("utf-8") {
			@Override
			public void onSuccess(int i, Header[] headers, String result) {
				if (i == HttpURLConnection.HTTP_OK && !TextUtil.isNull(result)) {
					BaseInfo info = JsonUtil.parseJStr2Object(BaseInfo.class, result);
					if (info != null && info.status == HttpUtils.STATUS_OK) {
						ToastUtil.showToastLong(FindPasswordActivity.this, "重置密码链接已发到您的邮箱");
						// Request code 200 here is the value onActivityResult checks before
						// forwarding result 201.
						startActivityForResult(new Intent(FindPasswordActivity.this, ResetPswdActivity.class)
								.putExtra("account", account_s), 200);
					} else {
						ToastUtil.showToastLong(FindPasswordActivity.this, "发送失败!" + (info != null ? info.message : ""));
					}
				} else {
					// A non-200 status or empty body shows the status code rather than the body.
					toast("发送失败!" + i);
				}
				dismissDialog();
			}

			@Override
			public void onFailure(int i, Header[] headers, String result, Throwable throwable) {
				dismissDialog();
				toast("发送失败!" + result);
			}
		});
	}
}
