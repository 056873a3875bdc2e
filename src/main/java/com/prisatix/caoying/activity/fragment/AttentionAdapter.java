/*
 * Adapter for the followed-films list, where each row is an AttentionItemView. On first inflation,
 * each row is wired to the owning HomeFragment and to the cancel and remove-attention listeners.
 * On every bind after that, it is given the film at its position. setFilms swaps in a new backing
 * list and redraws, and onScroll does nothing.
 */
package com.prisatix.caoying.activity.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prisatix.caoying.R;
import com.prisatix.caoying._interface.OnAttentionCancelListener;
import com.prisatix.caoying._interface.OnRemoveAttentionListener;
import com.prisatix.caoying.activity.adapter.MyBaseAdapter;
import com.prisatix.caoying.bean.FilmInfo;
import com.prisatix.caoying.utils.ViewHelper;
import com.prisatix.caoying.view.AttentionItemView;

import java.util.List;

public class AttentionAdapter extends MyBaseAdapter {

	private HomeFragment fragment;
	private List<FilmInfo> films;
	private OnAttentionCancelListener cancelListener;
	/**
	 * Handed to each row as its check-attention listener.
	 */
	private OnRemoveAttentionListener checkAttentionListener;

	public AttentionAdapter(HomeFragment fragment, List<FilmInfo> films, OnAttentionCancelListener cancelListener, OnRemoveAttentionListener checkAttentionListener) {
		this.fragment = fragment;
		this.films = films;
		this.cancelListener = cancelListener;
		this.checkAttentionListener = checkAttentionListener;
	}

	public void setFilms(List<FilmInfo> films) {
		this.films = films;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return films.size();
	}

	@Override
	public FilmInfo getItem(int position) {
		return films.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Inflation uses the fragment's activity, so rows can only be built while the fragment
			// is attached.
			convertView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.attention_item, null);
			viewHolder.itemView = ViewHelper.get(convertView, R.id.home_attention_item_view);
			// The fragment and listeners are attached only when a row is inflated; recycled rows
			// keep the ones set at that time.
			viewHolder.itemView.setFragment(fragment);
			viewHolder.itemView.setCancelListener(cancelListener);
			viewHolder.itemView.setCheckAttentionListener(checkAttentionListener);
			convertView.setTag(viewHolder);
		}
		else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// getItem reads films directly, so position must be below getCount.
		viewHolder.itemView.setFilm(getItem(position));
		return convertView;
	}

	class ViewHolder {
		public AttentionItemView itemView;
	}

	@Override
	public void onScroll(int firstVisibleItem, int visibleItemCount) {

	}
}
