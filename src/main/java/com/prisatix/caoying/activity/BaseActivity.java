/*
 * Shared base for the app's activities. It reuses one Toast and one loading dialog per activity,
 * caches looked-up views by id, and plays custom transition animations whenever an activity starts
 * another or finishes. On each resume it reports to Umeng analytics and JPush and records itself
 * as the foreground activity. If its launching intent carries a push marker, it forwards that
 * intent to the detail or web page screen according to the message type.
 */
package com.prisatix.caoying.activity;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.umeng.analytics.MobclickAgent;
import com.prisatix.caoying.R;
import com.prisatix.caoying.msg.LoadProgressDialog;
import com.prisatix.caoying.param.GlobalValue;
import com.prisatix.caoying.utils.SetActivityUtil;

/**
 * 这是一个父Activity，所有的Activity都应该继承该类，这样方便系统管理
 */

public abstract class BaseActivity extends Activity {
    /**
     * Holds the current loading dialog; null means none is showing, which lets showDialog create
     * one and lets dismissDialog do nothing.
     */
    private LoadProgressDialog dialog;
    /**
     * One Toast is reused, so a new message replaces the visible text instead of queuing behind
     * earlier toasts.
     */
    private Toast toast;
    /**
     * Lazily created cache from view id to view, filled by getView.
     */
    private SparseArray<View> array;
    private final String TAG = "caoying";
    /**
     * The values 0 and 1 are passed straight through as Toast durations, matching
     * Toast.LENGTH_SHORT and Toast.LENGTH_LONG.
     */
    protected static final int SHORT = 0;
    protected static final int LONG = 1;

    /**
     * Toast的封装
     *
     * @param txt
     */
    protected void toast(String txt) {
        if (toast == null) {
            toast = Toast.makeText(this, txt, SHORT);
        } else {
            toast.setText(txt);
            toast.setDuration(SHORT);
        }
        toast.show();
    }

    protected void toastLong(String txt) {
        if (toast == null) {
            toast = Toast.makeText(this, txt, LONG);
        } else {
            toast.setText(txt);
            toast.setDuration(LONG);
        }
        toast.show();
    }

    protected void toast(int txt) {
        if (toast == null) {
            toast = Toast.makeText(this, txt, SHORT);
        } else {
            toast.setText(txt);
            toast.setDuration(SHORT);
        }
        toast.show();
    }

    /**
     * 显示加载条
     *
     * @param text 显示文本
     */
    protected void showDialog(String text) {
        // If a dialog is already open the call does nothing and the new text is not shown, so call
        // dismissDialog first to change the text.
        if (dialog == null) {
            dialog = LoadProgressDialog.getDialog(this, text);
            dialog.show();
        }
    }

    /**
     * 销毁加载条
     */
    protected void dismissDialog() {
        if (dialog != null) {
            dialog.cancel();
            // Clearing the field lets the next showDialog build a fresh dialog.
            dialog = null;
        }
    }

    /**
     * 初始化View，给子类实现
     */
    protected abstract void initView();

    /**
     * 稀疏数组获取View
     *
     * @param resId
     * @param <A>
     * @return
     */
    @SuppressWarnings("unchecked")
    protected <A extends View> A getView(int resId) {
        if (array == null) {
            array = new SparseArray<View>();
        }
        // A cached null counts as missing, so an id that was not found is looked up again on each
        // call, while a found view is served from the cache for the activity's lifetime.
        View view = array.get(resId);
        if (view == null) {
            view = findViewById(resId);
            array.put(resId, view);
        }

        // The cast is unchecked, so asking for the wrong view type fails with a ClassCastException
        // where the caller assigns the result.
        return (A) view;
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // The transition is set right after starting so that it applies to this switch, and every
        // subclass call to startActivity gets it.
        overridePendingTransition(R.anim.start_activity_in, R.anim.start_activity_out);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.start_activity_in, R.anim.start_activity_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        JPushInterface.onResume(this);
        //用来获取前台activity的类
        SetActivityUtil.setActivity(this);
        //接受极光传递的数据的
        Intent intent = getIntent();
        // A push launch is marked by an isPush extra equal to have_push.
        String isPush = intent.getStringExtra("isPush");
        // The foreground activity was just set to this one, so the last test is whether this is
        // the WelcomeActivity, which does not forward pushes.
        if (isPush != null && isPush.equals("have_push")
                && !(SetActivityUtil.getActivity() instanceof WelcomeActivity)) {
            //网站或者活动
            intent.putExtra("isPush", "");
            // The marker was cleared just above, so resuming again with the same intent does not
            // forward the push twice. A missing msgtype reads as -1 and, like any other unmatched
            // type, starts nothing.
            int msgtype = intent.getIntExtra("msgtype", -1);
            if (msgtype == GlobalValue.Push.TYPE_APP) {
                // The same intent with its extras is passed on, so the target activity reads the
                // push data from it.
                intent.setClass(this, DetailsActivity.class);
                startActivity(intent);
            } else if (msgtype == GlobalValue.Push.TYPE_WEB) {
                intent.setClass(this, WebPageActivity.class);
                startActivity(intent);
            }

        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void finish() {
        super.finish();
        // The closing animation is applied here just as the opening one is applied when starting.
        overridePendingTransition(R.anim.end_activity_in, R.anim.end_activity_out);
    }

    /**
     * Finishes without the custom exit animation.
     */
    public void finishNoAnim() {
        super.finish();
    }


    /**
     * Logging helpers that all use the fixed TAG.
     */
    protected void e(String msg) {
        Log.e(TAG, msg);
    }

    protected void d(String msg) {
        Log.d(TAG, msg);
    }

    protected void i(String msg) {
        Log.i(TAG, msg);
    }
}
