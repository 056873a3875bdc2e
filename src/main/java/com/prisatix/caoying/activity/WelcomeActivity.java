/*
 * Shows a splash image, and after GlobalValue.WELCOME_TIME forwards the launch intent to
 * GuideActivity on first run or to MainActivity otherwise, then finishes. If setting the bitmap
 * throws OutOfMemoryError, it forwards at once. Key presses are ignored.
 */
package com.prisatix.caoying.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;
import com.prisatix.caoying.R;
import com.prisatix.caoying.app.App;
import com.prisatix.caoying.param.GlobalValue;
import com.prisatix.caoying.utils.MemoryExceptionImgUtils;

import java.util.Timer;
import java.util.TimerTask;

public class WelcomeActivity extends BaseActivity {
	Timer timer;
	TimerTask timerTask;
	Bitmap bmp1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		MobclickAgent.updateOnlineConfig(this);// 更新在线配置
		initView();
	}

	@Override
	protected void initView() {
		ImageView img1 = (ImageView) findViewById(R.id.img1);
		bmp1 = MemoryExceptionImgUtils.getBitmapResId2File(541, 220,
				R.drawable.welcome1, this);
		try {
			img1.setImageBitmap(bmp1);
			startWelcome();
		} catch (OutOfMemoryError e) {
			handler.sendMessage(new Message());
		}
	}

	private void startWelcome() {
		timer = new Timer();
		timerTask = new TimerTask() {
			@Override
			public void run() {
				// Timer runs on its own thread, so it posts to the Handler, which switches screens
				// on the main thread.
				handler.sendMessage(new Message());
			}
		};
		timer.schedule(timerTask, GlobalValue.WELCOME_TIME);
	}

	// 第一次运行进入引导页，否则进入主页
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Defaults to true, so with no stored value the guide is shown.
			boolean isFirst = (Boolean) App.setting.readSetting("isFirst", true);
			// Reuses the launch intent so its extras reach the next screen.
			Intent msgintent = getIntent();
			if (isFirst) {
				msgintent.setClass(WelcomeActivity.this, GuideActivity.class);
			} else {
				msgintent.setClass(WelcomeActivity.this, MainActivity.class);
			}
			msgintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(msgintent);
			overridePendingTransition(R.anim.start_activity_in,
					R.anim.start_activity_out);
			WelcomeActivity.this.finish();
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Super is never called, so no key, back included, is handled here.
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (timerTask != null) {
			timerTask.cancel();
			// Ends the timer's thread as well.
			timer.cancel();
		}
		// Frees the splash bitmap's pixels once the screen is gone.
		if (bmp1 != null && !bmp1.isRecycled()) {
			bmp1.recycle();
			bmp1 = null;
		}
		System.gc();
	}
}
