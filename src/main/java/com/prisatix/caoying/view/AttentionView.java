/*
 * A pull-to-refresh list of films posted by users the current user follows, loaded in pages from
 * the focusfilmlist endpoint. onResume calls request for the first page only when no films are
 * held. onRefresh asks for items newer than the first film and puts them in front, and onLoadMore
 * asks for items older than the last film and appends them. All three share the films list and the
 * adapter: the first successful reply creates both, and later replies change films and hand it
 * back to the adapter. Load-more is switched on only once the list has held a full page.
 */
package com.prisatix.caoying.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.prisatix.caoying.R;
import com.prisatix.caoying._interface.OnAttentionCancelListener;
import com.prisatix.caoying._interface.OnAttentionChangeListener;
import com.prisatix.caoying.activity.adapter.PublicFilmAdapter;
import com.prisatix.caoying.app.App;
import com.prisatix.caoying.bean.FilmInfo;
import com.prisatix.caoying.bean.FilmListInfo;
import com.prisatix.caoying.msg.LoadProgressDialog;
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

public class AttentionView extends LinearLayout implements XListView.IXListViewListener,
		OnAttentionChangeListener {
	private Context mContext;
	private Handler mHandler;
	private XListView mListView;
	private OnAttentionChangeListener onAttentionChangeListener = null;
	protected List<FilmInfo> attentionFilms;
	public PublicFilmAdapter adapter;
	private List<FilmInfo> films;
	/**
	 * Set while a refresh request is in flight, so a second pull during it sends nothing. Both
	 * refresh callbacks clear it.
	 */
	private boolean isRefresh = false;
	private LoadProgressDialog dialog;
	/**
	 * Used as the page size of every request and as the threshold for enabling load-more.
	 */
	private final int PAGE_SIZE = GlobalValue.C_NUMBER;
	private TextView tv_noAttention;

	public AttentionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mContext = getContext();
		dialog = LoadProgressDialog.getDialog(mContext, "正在加载数据,请稍后...");
		mHandler = new Handler();
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.attention_view, this);
		mListView = ViewHelper.get(view, R.id.attention_view_listview);
		tv_noAttention = ViewHelper.get(view,
				R.id.attention_view_tv_noattention);
		mListView = ViewHelper.get(view, R.id.listView);
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(this);
		mListView.setRefreshTime(getTime());
	}

	/**
	 * Formats the current time as two-digit month and day, then 24-hour hour and minute.
	 */
	private String getTime() {
		return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA)
				.format(new Date());
	}

	/**
	 * loadMoreTag is passed straight to stopLoadMore. It is LOAD_NODATA when no further items came
	 * back or fewer than a page is held, and 1 otherwise.
	 */
	private void onLoad(int loadMoreTag) {
		mListView.stopRefresh();
		mListView.stopLoadMore(loadMoreTag);
		mListView.setRefreshTime(getTime());
	}

	public void setOnAttentionChangeListener(
			OnAttentionChangeListener onAttentionChangeListener) {
		this.onAttentionChangeListener = onAttentionChangeListener;
	}

	/**
	 * Replaces the first film that FilmInfo.equals matches and pushes the list to the adapter. If
	 * nothing matches, the list is pushed unchanged. films and adapter exist only after a
	 * successful load.
	 */
	public void upData(FilmInfo film) {
		for (int i = 0; i < films.size(); i++) {
			if (films.get(i).equals(film)) {
				films.set(i, film);
				break;
			}
		}
		adapter.setFilms(films);
	}

	private OnAttentionCancelListener cancelListener;

	public void setCancelListener(OnAttentionCancelListener cancelListener) {
		this.cancelListener = cancelListener;
	}

	@Override
	public void onAttentionChange() {

	}

	public void onResume() {
		// Loads only when nothing is held, so a resumed view keeps its list.
		if (films == null || films.size() == 0) {
			request();
		}
	}

	private void request() {
		// Asks for the first page (type FIRST, PAGE_SIZE items) for the logged-in uid. Only HTTP
		// 200 with a non-empty body and JSON status equal to STATUS_OK changes the list. Any other
		// outcome just dismisses the dialog.
		RequestParams params = new RequestParams();
		params.add("uid", App.userInfo.getUid());
		params.put("type", GlobalValue.Film.FIRST);
		params.put("pagesize", PAGE_SIZE);

		HttpUtils.post("focusfilmlist", params, new TextHttpResponseHandler(
				"utf-8") {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				dialog.cancel();
				if (statusCode == HttpURLConnection.HTTP_OK && !TextUtil.isNull(responseString)) {
					FilmListInfo filmListInfo = JsonUtil.parseJStr2Object(
							FilmListInfo.class, responseString);
					if (filmListInfo != null
							&& filmListInfo.status == HttpUtils.STATUS_OK
							&& filmListInfo.data != null) {
						if (films == null) {
							films = new ArrayList<FilmInfo>();
						}
						films.addAll(filmListInfo.data);
						isLoadMore();
						// The "no attention" text is shown exactly when the held list is still
						// empty after the append.
						if (films.size() == 0) {
							tv_noAttention.setVisibility(View.VISIBLE);
						} else {
							tv_noAttention.setVisibility(View.GONE);
						}

						// The first successful reply creates the adapter, and later ones only
						// notify it because it holds the same films list.
						if (adapter == null) {
							adapter = new PublicFilmAdapter(activity, films,
									onAttentionChangeListener);
							adapter.setJump(PublicFilmAdapter.JUMP_ATTENTION);
							mListView.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				dialog.cancel();
			}
		});
	}

	@Override
	public void onRefresh() {
		// The request is posted after GlobalValue.LOADING_DELAYED. With no films it asks for the
		// FIRST page. Otherwise it sends the first film's fid with type REFRESH.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (!isRefresh) {
					isRefresh = true;
					RequestParams params = new RequestParams();
					// type:0初始,1向上,2向下
					params.put("uid", App.userInfo.getUid());
					params.put("pagesize", PAGE_SIZE);
					if (films == null || films.size() == 0) {
						params.put("type", GlobalValue.Film.FIRST);
					} else {
						params.put("fid", films.get(0).fid);
						params.put("type", GlobalValue.Film.REFRESH);
					}
					HttpUtils.post("focusfilmlist", params,
							new TextHttpResponseHandler("utf-8") {
								@Override
								public void onSuccess(int statusCode,
										Header[] headers, String responseString) {
									if (statusCode == HttpURLConnection.HTTP_OK
											&& !TextUtil.isNull(responseString)) {
										FilmListInfo filmListInfo = JsonUtil
												.parseJStr2Object(
														FilmListInfo.class,
														responseString);
										if (filmListInfo != null && filmListInfo.status == HttpUtils.STATUS_OK) {
											if (filmListInfo.data != null
													&& filmListInfo.data.size() > 0) {
												// A first load that failed left no list and no
												// adapter.
												if (adapter == null) {
													films = new ArrayList<FilmInfo>();
													adapter = new PublicFilmAdapter(activity, films,
															onAttentionChangeListener);
													adapter.setJump(PublicFilmAdapter.JUMP_ATTENTION);
													mListView.setAdapter(adapter);
												}
												tv_noAttention.setVisibility(View.GONE);
												// Inserting at index 0 puts the reply ahead of what
												// is held: a reply [a, b] added to [c, d] gives [a,
												// b, c, d].
												films.addAll(0,
														filmListInfo.data);
												isLoadMore();
												adapter.setFilms(films);
											}

										}
									}
									// Every success path stops the refresh and passes 1 to
									// stopLoadMore, then clears isRefresh so the next pull can
									// send. The failure path below does the same.
									onLoad(1);
									isRefresh = false;
								}

								@Override
								public void onFailure(int statusCode,
										Header[] headers,
										String responseString, Throwable error) {
									onLoad(1);
									isRefresh = false;
								}
							});
				}
			}
		}, GlobalValue.LOADING_DELAYED);
	}

	/**
	 * One-way flag. Nothing resets it, so once load-more is on it stays on for the view's life.
	 */
	boolean isInitLoadMore = false;

	/**
	 * A first page of PAGE_SIZE items turns load-more on. A shorter one leaves it off until a
	 * refresh brings the count up to PAGE_SIZE.
	 */
	private void isLoadMore() {
		if (films != null && films.size() >= PAGE_SIZE && !isInitLoadMore) {
			mListView.setPullLoadEnable(true);
			mListView.setAutoLoadEnable(true);
			isInitLoadMore = true;
		}
	}

	@Override
	public void onLoadMore() {
		// Also delayed by 1000 ms. With fewer than 16 films there is no further page, so it just
		// stops with LOAD_NODATA.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// type:0初始,1向上,2向下
				if (films != null && films.size() >= PAGE_SIZE) {
					RequestParams params = new RequestParams();
					params.put("uid", App.userInfo.getUid());
					// The last, oldest film's fid is sent as text with type LOADMORE, and the
					// reply is appended at the end.
					params.put("fid",
							films.get(films.size() - 1).fid + "");
					params.put("type", GlobalValue.Film.LOADMORE);
					params.put("pagesize", PAGE_SIZE);
					HttpUtils.post("focusfilmlist", params,
							new TextHttpResponseHandler("utf-8") {

								@Override
								public void onSuccess(int statusCode,
										Header[] headers, String responseString) {
									if (statusCode == HttpURLConnection.HTTP_OK
											&& !TextUtil.isNull(responseString)) {
										FilmListInfo filmListInfo = JsonUtil
												.parseJStr2Object(
														FilmListInfo.class,
														responseString);
										if (filmListInfo != null && filmListInfo.status == HttpUtils.STATUS_OK) {
											if (filmListInfo.data != null
													&& filmListInfo.data.size() > 0) {
												films.addAll(filmListInfo.data);
												adapter.setFilms(films);
											} else {
												// An empty reply means no older items, so the view
												// stops with LOAD_NODATA and returns before
												// onLoad(1).
												onLoad(XListView.LOAD_NODATA);
												return;
											}
										} else {
											// A JSON status other than STATUS_OK shows the server
											// message after the failure text. A missing body shows
											// "" instead, and a non-200 code or empty body shows
											// the HTTP code.
											ToastUtil.showToastShort(
													getContext(),
													"加载失败!"
															+ (filmListInfo != null ? filmListInfo.message : ""));
										}
									} else {
										ToastUtil.showToastShort(getContext(),
												"加载失败!" + statusCode);
									}
									onLoad(1);

								}

								@Override
								public void onFailure(int statusCode,
										Header[] headers,
										String responseString, Throwable error) {
									ToastUtil.showToastShort(getContext(),
											"加载失败!" + statusCode);
									onLoad(1);

								}
							});
				} else {
					onLoad(XListView.LOAD_NODATA);
				}

			}
		}, GlobalValue.LOADING_DELAYED);
	}

	/**
	 * Set only by the Activity constructor and handed to PublicFilmAdapter.
	 */
	private Activity activity;

	public AttentionView(Activity context) {
		super(context);
		// Stored before init, because init can trigger loads that use it.
		activity = context;
		init();
	}

}
