/*
 * Forwards its own launch intent to the activity SetActivityUtil holds when that activity is
 * alive, or else to WelcomeActivity, then finishes at once.
 */
package com.prisatix.caoying.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.prisatix.caoying.utils.SetActivityUtil;

public class ShortCutActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (SetActivityUtil.getActivity() == null
				|| SetActivityUtil.getActivity().isFinishing()) {
			intent.setClass(this, WelcomeActivity.class);
		} else {
			Activity activity = SetActivityUtil.getActivity();
			// The target reads its extras through getIntent in onResume, so it must get the new
			// intent.
			activity.setIntent(intent);
			intent.setClass(this, activity.getClass());
		}
		// Brings an existing instance of the target forward rather than stacking a new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		System.out.println();
	}
}
