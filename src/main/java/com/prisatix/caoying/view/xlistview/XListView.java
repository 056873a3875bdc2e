/*
 * Adds pull-to-refresh and load-more to a ListView. init inflates a header, collapsed to one
 * pixel, and a footer, and onTouchEvent grows the header as the finger pulls down at the top.
 * Letting go past headerHeight calls startRefresh; reaching the last row in onScroll, or tapping
 * the footer, calls startLoadMore, and each then calls the IXListViewListener. The refreshing and
 * loading flags block repeat starts until the caller calls stopRefresh or stopLoadMore, and noMore
 * blocks loads until setPullLoadEnable clears it.
 */
package com.prisatix.caoying.view.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prisatix.caoying.R;

/**
 * A ListView with a pull-to-refresh header (vw_header) and a load-more footer (vw_footer). Pulling
 * the header past its height and letting go refreshes; reaching the end (with auto load) or tapping
 * the footer loads more.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {
	/** stopLoadMore: the list holds all there is, as the caller counts it. */
	public static final int LOAD_NODATA = 2;
	/** stopLoadMore: the server gave no more items. */
	public static final int LOAD_END = 4;

	/**
	 * Finger travel per pixel of header growth: a 90-pixel drag opens the header by 50 pixels.
	 */
	private static final float PULL_RATIO = 1.8f;

	private View header;
	private View headerContent;
	private ImageView headerArrow;
	private ProgressBar headerProgress;
	private TextView headerHint;
	private TextView headerTime;
	/**
	 * A pull taller than this arms the refresh, and a running refresh holds the header at exactly
	 * this height.
	 */
	private int headerHeight;

	private View footer;
	private ProgressBar footerProgress;
	private TextView footerHint;

	private boolean pullRefresh = true;
	private boolean pullLoad = true;
	private boolean autoLoad = true;
	private boolean refreshing = false;
	private boolean loading = false;
	/**
	 * Set by stopLoadMore for LOAD_NODATA or LOAD_END, and cleared only by setPullLoadEnable.
	 */
	private boolean noMore = false;
	private boolean footerAdded = false;
	/**
	 * Raw Y of the previous touch event, reset to -1 when a gesture ends.
	 */
	private float lastY = -1;
	private IXListViewListener listener;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		header = inflater.inflate(R.layout.vw_header, this, false);
		headerContent = header.findViewById(R.id.header_content);
		headerArrow = (ImageView) header.findViewById(R.id.header_arrow);
		headerProgress = (ProgressBar) header.findViewById(R.id.header_progressbar);
		headerHint = (TextView) header.findViewById(R.id.header_hint_text);
		headerTime = (TextView) header.findViewById(R.id.header_hint_time);
		headerHeight = getResources().getDimensionPixelSize(R.dimen.header_height);
		setHeaderVisibleHeight(0);
		// Added as not selectable, so the header row takes no item clicks.
		addHeaderView(header, null, false);

		footer = inflater.inflate(R.layout.vw_footer, this, false);
		footerProgress = (ProgressBar) footer.findViewById(R.id.footer_progressbar);
		footerHint = (TextView) footer.findViewById(R.id.footer_hint_text);
		// Footer taps still go through startLoadMore's checks of pullLoad, loading and noMore.
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		setOnScrollListener(this);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer goes in once, before the adapter, so that it is always the last row.
		if (!footerAdded) {
			footerAdded = true;
			addFooterView(footer, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefresh = enable;
		// INVISIBLE keeps the header's space, while the pullRefresh flag makes pulls and
		// startRefresh refuse.
		headerContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoad = enable;
		// Enabling or disabling paging also clears noMore and puts back the normal footer hint.
		noMore = false;
		footer.setVisibility(enable ? View.VISIBLE : View.GONE);
		showFooter(false, R.string.footer_hint_load_normal);
	}

	public void setAutoLoadEnable(boolean enable) {
		autoLoad = enable;
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
	}

	public void setRefreshTime(String time) {
		headerTime.setText(time);
	}

	public void stopRefresh() {
		// Does nothing while no refresh runs, so a stray stop cannot collapse a pull in progress.
		if (refreshing) {
			refreshing = false;
			setHeaderVisibleHeight(0);
			showHeader(false, R.string.header_hint_refresh_normal);
		}
	}

	/**
	 * Ends a load. LOAD_NODATA and LOAD_END show that nothing more is there and stop further
	 * loads until paging is enabled again; any other value returns the footer to its normal hint.
	 */
	public void stopLoadMore(int state) {
		loading = false;
		// Any state clears loading. LOAD_END shows the no-data hint and blocks startLoadMore,
		// while 0 puts back the normal hint.
		noMore = state == LOAD_NODATA || state == LOAD_END;
		showFooter(false, noMore ? R.string.footer_nodata : R.string.footer_hint_load_normal);
	}

	public void startRefresh() {
		if (!pullRefresh || refreshing) {
			return;
		}
		refreshing = true;
		// The header stays open at full height while the listener works; onRefresh runs before
		// startRefresh returns.
		setHeaderVisibleHeight(headerHeight);
		showHeader(true, R.string.header_hint_refresh_loading);
		if (listener != null) {
			listener.onRefresh();
		}
	}

	public void startLoadMore() {
		if (!pullLoad || loading || noMore) {
			return;
		}
		loading = true;
		showFooter(true, R.string.footer_hint_load_ready);
		if (listener != null) {
			// The caller must end every load with stopLoadMore; otherwise loading stays true and
			// no load starts again.
			listener.onLoadMore();
		}
	}

	private void showHeader(boolean busy, int hint) {
		headerArrow.setVisibility(busy ? View.INVISIBLE : View.VISIBLE);
		headerProgress.setVisibility(busy ? View.VISIBLE : View.INVISIBLE);
		headerHint.setText(hint);
	}

	private void showFooter(boolean busy, int hint) {
		footerProgress.setVisibility(busy ? View.VISIBLE : View.GONE);
		footerHint.setText(hint);
	}

	private void setHeaderVisibleHeight(int height) {
		android.view.ViewGroup.LayoutParams lp = headerContent.getLayoutParams();
		if (lp == null) {
			return;
		}
		// One pixel stays, so that the list keeps the header as its first visible row.
		lp.height = Math.max(1, height);
		headerContent.setLayoutParams(lp);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// lastY moves with every event, so each step adds only the distance since the previous
			// event.
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// Pulling acts only while the header row is the first visible row; once the header is
			// open, upward moves shrink it again.
			if (pullRefresh && !refreshing && getFirstVisiblePosition() == 0
					&& (headerContent.getHeight() > 0 || deltaY > 0)) {
				int height = (int) (headerContent.getLayoutParams().height + deltaY / PULL_RATIO);
				setHeaderVisibleHeight(height);
				// The hint switches to ready once the header is taller than headerHeight, meaning
				// that letting go will refresh.
				showHeader(false, height > headerHeight ? R.string.header_hint_refresh_ready
						: R.string.header_hint_refresh_normal);
			}
			break;
		// Up, cancel and any other action end the drag: a header taller than headerHeight starts a
		// refresh, and otherwise the header collapses.
		default:
			lastY = -1;
			if (!refreshing && pullRefresh) {
				if (headerContent.getLayoutParams().height > headerHeight) {
					startRefresh();
				} else {
					setHeaderVisibleHeight(0);
				}
			}
			break;
		}
		// The list still gets every event, so it scrolls as usual alongside the pull.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// Only when the user scrolls past the items (not on a list shorter than the screen).
		if (autoLoad && totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
				&& firstVisibleItem > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
			// With a header, a footer and 10 items the total is 12, so first visible 3 with 9
			// visible reaches 12 and starts a load; startLoadMore refuses repeat calls while
			// loading is true.
			startLoadMore();
		}
	}

	/**
	 * Called from startRefresh and startLoadMore; each call must later be answered by stopRefresh
	 * or stopLoadMore.
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
