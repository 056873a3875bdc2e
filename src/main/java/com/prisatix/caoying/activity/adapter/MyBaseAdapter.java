/*
 * Base list adapter whose subclasses must also react to reports of the visible scroll range.
 */
package com.prisatix.caoying.activity.adapter;

import android.widget.BaseAdapter;

public abstract class MyBaseAdapter extends BaseAdapter {
	
	/**
	 * 将要显示的第一个条目 总的条目数
	 */
	public abstract void onScroll(int firstVisibleItem, int visibleItemCount);

}
