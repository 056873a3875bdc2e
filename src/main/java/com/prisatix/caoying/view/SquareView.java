/*
 * Lists film posts in an XListView backed by a PublicFilmAdapter, with pull to refresh and
 * automatic load more. setFilms needs setOnAttentionChangeListener to have been called and builds
 * the adapter; addFilm, removeFilm, updata and onAttentionCancel change the shared films list and
 * hand it back to the adapter. onRefresh asks for posts newer than the first item and puts them at
 * the top, and onLoadMore asks for posts older than the last item and adds them at the end. Both
 * wait GlobalValue.LOADING_DELAYED on a Handler before the request, and finish through onLoad,
 * which stops the list's indicators.
 */
package com.prisatix.caoying.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.prisatix.caoying.R;
import com.prisatix.caoying._interface.OnAttentionCancelListener;
import com.prisatix.caoying._interface.OnAttentionChangeListener;
import com.prisatix.caoying.activity.adapter.PublicFilmAdapter;
import com.prisatix.caoying.app.App;
import com.prisatix.caoying.bean.FilmInfo;
import com.prisatix.caoying.bean.FilmListInfo;
import com.prisatix.caoying.param.GlobalValue;
import com.prisatix.caoying.utils.HttpUtils;
import com.prisatix.caoying.utils.JsonUtil;
import com.prisatix.caoying.utils.TextUtil;
import com.prisatix.caoying.utils.ToastUtil;
import com.prisatix.caoying.utils.ViewHelper;
import com.prisatix.caoying.view.xlistview.XListView;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;

/**
 * 电影，百科,自定刷新的listview
 * 
 */
public class SquareView extends LinearLayout implements OnAttentionCancelListener, XListView.IXListViewListener {

	private XListView mListView;
	/**
	 * True while a refresh request is in flight; both refresh callbacks reset it.
	 */
	private boolean isRefresh = false;
	private OnAttentionChangeListener onAttentionChangeListener = null;
	
	private Handler mHandler;

	/**
	 * Only this constructor records the Activity that setFilms passes to the adapter.
	 */
	public SquareView(Activity context) {
		super(context);
		activity = context;
		init();
	}
	private Activity activity;

	public SquareView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mHandler = new Handler();
		// Inflating with this as root attaches square_view to this layout, and the list is then
		// found inside it.
		mListView = ViewHelper.get(LayoutInflater.from(getContext()).inflate(R.layout.square_view, this),R.id.listView);
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);
		mListView.setAutoLoadEnable(true);
		mListView.setXListViewListener(this);
		mListView.setRefreshTime(getTime());
	}

	private String getTime() {
		// Month-day hour:minute text shown as the last refresh time.
		return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());
	}

	/**
	 * The tag goes to XListView.stopLoadMore. LOAD_NODATA is passed when nothing more is loaded, 1
	 * after an ordinary finish.
	 */
	private void onLoad(int loadmoreTag) {
		mListView.stopRefresh();
		mListView.stopLoadMore(loadmoreTag);
		mListView.setRefreshTime(getTime());
	}

	public void addFilm(FilmInfo film) {
		// Newest post goes to the top. films and adapter must already exist, so setFilms has to
		// run first.
		films.add(0, film);
		adapter.setFilms(films);
	}

	/**
	 * Takes the film (matched by fid) out of the list, as when it was deleted.
	 */
	public void removeFilm(FilmInfo film) {
		if (films != null) {
			for (int i = 0; i < films.size(); i++) {
				// Only the first match is removed; if none matches the list is unchanged but still
				// pushed to the adapter.
				if (films.get(i).equals(film)) {
					films.remove(i);
					break;
				}
			}
			adapter.setFilms(films);
		}
	}

	/**
	 * Replaces the first matching post in place, keeping its position; films must already be set.
	 */
	public void updata(FilmInfo film) {
		if (film != null) {
			for (int i = 0; i < films.size(); i++) {
				if (films.get(i).equals(film)) {
					films.set(i, film);
					break;
				}
			}
			adapter.setFilms(films);
		}
	}

	public void setOnAttentionChangeListener(OnAttentionChangeListener l) {
		onAttentionChangeListener = l;
	}

	public PublicFilmAdapter adapter;
	private List<FilmInfo> films;

	/**
	 * The given list is held, not copied, and the adapter gets the same list; later edits change
	 * it and pass it to the adapter again.
	 */
	public void setFilms(List<FilmInfo> list) {
		if (onAttentionChangeListener == null) {
			throw new NullPointerException("onAttentionChangeListener is null,must callback setOnAttentionChangeListener() methed before setFilms()");
		}

		films = list;
		adapter = new PublicFilmAdapter(activity, films, onAttentionChangeListener);
		adapter.setJump(PublicFilmAdapter.JUMP_PLAZA);
		mListView.setAdapter(adapter);
	}

	/**
	 * 恢复列表的滚动状态
	 * 
	 * @param state
	 */
	public void onRestoreInstanceState(Parcelable state) {
		mListView.onRestoreInstanceState(state);
	}

	public Parcelable onSaveInstanceState() {
		return mListView != null ? mListView.onSaveInstanceState() : null;
	}

	private final int PAGE_SIZE = GlobalValue.C_NUMBER;

	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// 正在刷新判断
				if (isRefresh) {
					return;
				}
				isRefresh = true;

				RequestParams params = new RequestParams();
				params.put("uid", App.userInfo.getUid());
				params.put("pagesize", PAGE_SIZE);
				// An empty or missing list asks for the first page; otherwise the top post's fid
				// marks where newer posts begin.
				if (films == null || films.size() == 0) {
					params.put("type", GlobalValue.Film.FIRST);
				} else {
					params.put("fid", films.get(0).fid);
					params.put("type", GlobalValue.Film.REFRESH);
				}

				HttpUtils.post("filmlist", params, new TextHttpResponseHandler("utf-8") {

					@Override
					public void onSuccess(int arg0, Header[] arg1, String content) {
						if (arg0 == HttpURLConnection.HTTP_OK && !TextUtil.isNull(content)) {
							FilmListInfo filmListInfo = JsonUtil.parseJStr2Object(FilmListInfo.class, content);
							if (filmListInfo != null && filmListInfo.status == HttpUtils.STATUS_OK) {
								if (filmListInfo.data != null && filmListInfo.data.size() > 0) {
									// A pull before the first page arrived finds no list yet.
									if (films == null) {
										setFilms(new ArrayList<FilmInfo>());
									}
									// New posts go in front in server order: a list [f10, f9] with
									// data [f12, f11] becomes [f12, f11, f10, f9].
									films.addAll(0, filmListInfo.data);
									adapter.setFilms(films);
								}

							}
						}
						// Reached after success and after any bad status or empty body, so the
						// header always stops spinning.
						onLoad(1);
						isRefresh = false;
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
						onLoad(1);
						isRefresh = false;
					}
				});

			}
		}, GlobalValue.LOADING_DELAYED);

	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// A list shorter than one page means the first load already got everything, so no
				// request is sent.
				if (films == null || films.size() < PAGE_SIZE) {
					onLoad(XListView.LOAD_NODATA);
					return;
				}
				RequestParams params = new RequestParams();
				params.put("uid", App.userInfo.getUid());
				// The last post's fid is the cursor for older posts.
				params.put("fid", films.get(films.size() - 1).fid + "");
				params.put("type", GlobalValue.Film.LOADMORE);
				params.put("pagesize", PAGE_SIZE);

				HttpUtils.post("filmlist", params, new TextHttpResponseHandler("utf-8") {

					@Override
					public void onSuccess(int arg0, Header[] arg1, String content) {
						if (arg0 == HttpURLConnection.HTTP_OK && !TextUtil.isNull(content)) {
							FilmListInfo filmListInfo = JsonUtil.parseJStr2Object(FilmListInfo.class, content);
							if (filmListInfo != null && filmListInfo.status == HttpUtils.STATUS_OK) {
								if (filmListInfo.data != null && filmListInfo.data.size() > 0) {
									films.addAll(filmListInfo.data);
									adapter.setFilms(films);
								} else {
									// An empty page marks the end and returns before the ordinary
									// onLoad(1) below.
									onLoad(XListView.LOAD_NODATA);
									return;
								}

							} else {
								ToastUtil.showToastShort(getContext(), "加载失败!" + (filmListInfo != null ? filmListInfo.message : ""));
							}
						} else {
							ToastUtil.showToastShort(getContext(), "加载失败!" + arg0);
						}
						// Also reached after the error toasts above, so the footer stops in those
						// cases too.
						onLoad(1);
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
						ToastUtil.showToastShort(getContext(), "加载失败!" + arg0);
						onLoad(1);
					}
				});
			}
		}, GlobalValue.LOADING_DELAYED);
	}

	@Override
	public void onAttentionCancel(String uid) {
		boolean isChange = false;
		for (FilmInfo film : films) {
			if (film.uid.equals(uid)) {
				isChange = true;
				film.isok = 0;
			}
		}
		if (isChange) {
			adapter.setFilms(films);
		}
	}
}
