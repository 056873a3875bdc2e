/*
 * Backs a list of FilmInfo rows, each pairing a SquareItemView with a RelativeLayoutl2Barrage
 * whose thread is started when the row is first inflated. Every such barrage view is kept in
 * relative2Barrages, so the owner can pause, resume or clear them all at once. A broadcast
 * receiver registered in the constructor updates the isok value of films that match a uid, then
 * redraws; the owner must call unregisterReceiver when finished. The jump mode decides which parts
 * of each row are hidden.
 */
package com.prisatix.caoying.activity.adapter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prisatix.caoying.R;
import com.prisatix.caoying._interface.OnAttentionChangeListener;
import com.prisatix.caoying.bean.FilmInfo;
import com.prisatix.caoying.utils.ViewHelper;
import com.prisatix.caoying.view.RelativeLayoutl2Barrage;
import com.prisatix.caoying.view.SquareItemView;

import java.util.ArrayList;
import java.util.List;

public class PublicFilmAdapter extends MyBaseAdapter {
	/**
	 * tucao跳转到
	 * 广场
	 */
	public static final int JUMP_PLAZA = 1;
	/**
	 * tucao跳转到
	 * 关注
	 */
	public static final int JUMP_ATTENTION = 2;
	/**
	 * tucao跳转到
	 * 个人详情
	 */
	public static final int JUMP_USERDETAIL = 3;

	private OnAttentionChangeListener onAttentionChangeListener = null;
	private Activity activity;
	private List<FilmInfo> films;
	/**
	 * Holds one of the JUMP_ constants; while it is left at 0, no part of the row is hidden.
	 */
	private int jump;
	//这个集合是弹幕的集合
	public ArrayList<RelativeLayoutl2Barrage> relative2Barrages;

	public PublicFilmAdapter(Activity activity, List<FilmInfo> films, OnAttentionChangeListener listener) {
		this.activity = activity;
		this.films = films;
		this.onAttentionChangeListener = listener;
		relative2Barrages = new ArrayList<RelativeLayoutl2Barrage>();
		// Registering here means each constructed adapter keeps a receiver on the activity until
		// unregisterReceiver is called.
		registerBroadcast();
	}

	/**
	 * The given list is stored as is, and the broadcast receiver edits whichever list is current
	 * at that moment.
	 */
	public void setFilms(List<FilmInfo> films) {
		this.films = films;
		notifyDataSetChanged();
	}

	public void setJump(int jump) {
		this.jump = jump;
	}

	@Override
	public int getCount() {
		return films.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_film, null);
			viewHolder.squareItemView = ViewHelper.get(convertView, R.id.home_square_item_view);
			viewHolder.relative2Barrage = ViewHelper.get(convertView, R.id.film_criticism_fl_fl);
			// The thread starts once per inflated row, not once per bind; recycled rows reuse the
			// running view, so relative2Barrages grows only with the number of inflated rows.
			viewHolder.relative2Barrage.startBarrageThread();
			this.relative2Barrages.add(viewHolder.relative2Barrage);

			viewHolder.squareItemView.setHomeFragmentOrActivity(activity);
			viewHolder.squareItemView.setOnAttentionChangeListener(onAttentionChangeListener);
			convertView.setTag(viewHolder);
		}
		else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		FilmInfo filmInfo = films.get(position);
		
		viewHolder.squareItemView.setFilm(filmInfo);
		// On a rebind, the same barrage view receives the new film's criticismes.
		viewHolder.relative2Barrage.setData(filmInfo.criticismes);

		// Example: JUMP_PLAZA hides the time, while JUMP_ATTENTION and JUMP_USERDETAIL both hide
		// the attention control.
		switch (jump) {
		case JUMP_PLAZA:
			viewHolder.squareItemView.time.setVisibility(View.GONE);
			break;
		case JUMP_ATTENTION:
		case JUMP_USERDETAIL:
			viewHolder.squareItemView.attention.setVisibility(View.GONE);
			break;

		default:
			break;
		}

		return convertView;
	}

	@Override
	public void onScroll(int firstVisibleItem, int visibleItemCount) {
	}

	class ViewHolder {
		public SquareItemView squareItemView;
		public RelativeLayoutl2Barrage relative2Barrage;
	}

	/**
	 * 清空
	 */
	public void clearThread2barrage() {
		// removeCallbacks runs on each tracked view before the list is emptied, so later stop or
		// begin calls reach only rows inflated afterwards.
		for (RelativeLayoutl2Barrage relativeLayoutl2Barrage : relative2Barrages) {
			relativeLayoutl2Barrage.removeCallbacks();
		}
		relative2Barrages.clear();
	}

	/**
	 * 停止
	 */
	public void stopThread2barrage() {
		for (RelativeLayoutl2Barrage relativeLayoutl2Barrage : relative2Barrages) {
			// 1 marks a view as stopped; beginThread2barrage passes 0 to resume it.
			relativeLayoutl2Barrage.setIsStop(1);
		}

	}

	/**
	 * 开始
	 */
	public void beginThread2barrage() {
		for (RelativeLayoutl2Barrage relativeLayoutl2Barrage : relative2Barrages) {
			relativeLayoutl2Barrage.setIsStop(0);
		}
	}

	/**
	 * 注册广播
	 */
	private void registerBroadcast() {
		IntentFilter filter = new IntentFilter("follower_action");
		followerBroadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// When the isok extra is absent the value is -1, and that is still written to
				// matching films.
				int isok = intent.getIntExtra("isok", -1);
				String uid = intent.getStringExtra("uid");
				for (FilmInfo info : films) {
					// equals is called on each film's uid, so every film in the list needs a
					// non-null uid.
					if (info.uid.equals(uid)) {
						info.isok = isok;
					}
				}
				notifyDataSetChanged();

			}
		};

		activity.registerReceiver(followerBroadcastReceiver, filter);

	}

	private BroadcastReceiver followerBroadcastReceiver;

	/**
	 * Any exception thrown while unregistering, such as the one from a second call, is swallowed.
	 */
	public void unregisterReceiver() {
		if (followerBroadcastReceiver != null) {
			try {
				activity.unregisterReceiver(followerBroadcastReceiver);
			}
			catch (Exception e) {
			}
		}
	}

}
