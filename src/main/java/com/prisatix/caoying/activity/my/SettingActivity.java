/*
 * Settings screen with the message-receiving toggle, Umeng feedback, an update check, account
 * settings, about, and logout. One shared click listener dispatches on the view id and reuses a
 * single `Intent` for every screen it starts. Logout calls Umeng on a background thread, then
 * clears the local account on the UI thread and returns `MainActivity.OUT_LOGIN_ACTION`. Toggle
 * changes are saved through `App` as they happen.
 */
package com.prisatix.caoying.activity.my;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.SyncListener;
import com.umeng.fb.model.Reply;
import com.umeng.update.UmengUpdateAgent;
import com.prisatix.caoying.R;
import com.prisatix.caoying.activity.BaseActivity;
import com.prisatix.caoying.activity.MainActivity;
import com.prisatix.caoying.activity.mine.setting.AboutActivity;
import com.prisatix.caoying.activity.mine.setting.AccountSetActivity;
import com.prisatix.caoying.app.App;
import com.prisatix.caoying.umeng.UmengLogin;
import com.prisatix.caoying.view.SlipButton;
import com.prisatix.caoying.view.TitleBar;

import java.util.List;

/**
 * 设置页面
 * 
 */
public class SettingActivity extends BaseActivity implements SlipButton.OnChangedListener
{
	private View account_set, feedback, aboutus;
	private SlipButton slipButton;
	private RelativeLayout checknewversion;
	private TextView newversion;
	private Button exitAccount;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		initView();
		// The stored "recevicemsg" flag defaults to true when absent. It is applied after
		// `initView` because `slipButton` is assigned there.
		boolean isReceiveMsg = (Boolean) App.setting.readSetting(
				"recevicemsg", true);
		slipButton.setCheck(isReceiveMsg);
		setUpUmengFeedback();
	}
	
	FeedbackAgent feedbackAgent;
	
	/**
	 * 友盟意见反馈
	 */
	private void setUpUmengFeedback(){
		// The agent is created once in `onCreate`, and the feedback button's case uses the same
		// instance. The conversation sync passes a listener whose callbacks do nothing, so replies
		// aren't handled on this screen.
		feedbackAgent = new FeedbackAgent(this);
		feedbackAgent.sync();
		feedbackAgent.openAudioFeedback();

		feedbackAgent.getDefaultConversation().sync(new SyncListener() {

			@Override
			public void onSendUserReply(List<Reply> arg0) {

			}

			@Override
			public void onReceiveDevReply(List<Reply> arg0) {

			}

		});
	}

	@Override
	protected void initView()
	{
		TitleBar titlebar = getView(R.id.title_bar_layout);
		titlebar.initBackButton(this);
		titlebar.setTitle(R.string.setting);
		account_set = getView(R.id.ac_setting_tv_btn_account);
		feedback = getView(R.id.ac_setting_tv_btn_feedback);
		aboutus = getView(R.id.ac_setting_tv_btn_about);
		newversion = getView(R.id.ac_setting_tv_update_version);
		slipButton = getView(R.id.ac_setting_splitbutton);
		checknewversion = getView(R.id.ac_setting_rl_update);
		exitAccount = getView(R.id.ac_setting_btn_exit);

		account_set.setOnClickListener(listener);
		feedback.setOnClickListener(listener);
		aboutus.setOnClickListener(listener);
		slipButton.SetOnChangedListener(this);
		checknewversion.setOnClickListener(listener);
		exitAccount.setOnClickListener(listener);
		// The new-version label stays hidden unless `MainActivity.newVersion` holds non-blank
		// text. That value is set outside this class.
		if(MainActivity.newVersion != null && ! MainActivity.newVersion.trim().equals(""))
		{
			newversion.setText("已有新版v"+MainActivity.newVersion);
			newversion.setVisibility(View.VISIBLE);
		}
	}

	private View.OnClickListener listener = new View.OnClickListener()
	{
		// One `Intent` is shared by every case. `setClass` replaces its target before each
		// `startActivity`, so no earlier target carries over.
		private Intent intent = new Intent();

		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.ac_setting_tv_btn_account:
				// 账户管理
				if (!checkLogin())
					login();
				else
				{
					intent.setClass(SettingActivity.this,
							AccountSetActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.ac_setting_tv_btn_about:
				intent.setClass(SettingActivity.this, AboutActivity.class);
				startActivity(intent);
				break;
			case R.id.ac_setting_tv_btn_feedback:
				feedbackAgent.startFeedbackActivity();
				break;
			case R.id.ac_setting_rl_update:
				// 查看新版本
				UmengUpdateAgent.forceUpdate(SettingActivity.this);
				break;
			case R.id.ac_setting_btn_exit:
				// 退出账号
				if (!checkLogin())
					toast("暂无账号登录!");
				else
					exitAccount();
				break;
			}
		}

		private void login()
		{
			intent.setClass(SettingActivity.this, LoginActivity.class);
			startActivity(intent);
		}

		private boolean checkLogin()
		{
			return App.userInfo.isExist();
		}
	};

	/**
	 * 退出账号请求
	 */
	private void exitAccount()
	{
		new AsyncTask<Void, Void, Boolean>()
		{
			@Override
			protected void onPreExecute()
			{
				super.onPreExecute();
				showDialog("退出中...");
			}

			@Override
			protected Boolean doInBackground(Void... arg0)
			{
				try
				{
					// Any exception from the Umeng logout is dropped, and `true` is returned in
					// every case. The local logout in `onPostExecute` therefore always runs.
					UmengLogin.exitLogin(SettingActivity.this);
				} catch (Exception e)
				{
				}

				return true;
			}

			@Override
			protected void onPostExecute(Boolean result)
			{
				dismissDialog();
				if (result)
				{
					// Local logout runs on the UI thread after the progress dialog closes. The
					// caller then receives result code OUT_LOGIN_ACTION.
					App.exitAccount();
					setResult(MainActivity.OUT_LOGIN_ACTION);
					finish();
				}
			}
		}.execute();

	}

	private void checkNewVersion2()
	{
	}

	@Override
	public void OnChanged(boolean CheckState)
	{
		// Each toggle change is saved through `App` at once; there is no separate save step.
		App.setReceiveMsgSetting(CheckState);
	}
}
