/*
 * Hosts two pages in a ViewPager, a square list and an attention list, and keeps them in step with
 * a two-button RadioGroup in both directions. onCreate builds both page views once, links each as
 * the other's listener, and posts the first filmlist request. That request's result or failure
 * fills the square page with films or with an empty list. The inflated root view is cached and
 * reattached on later onCreateView calls. The square page's state is saved on pause and restored
 * when the view is first built, and detail screens started with the two request codes return an
 * updated film that is sent to the matching page.
 */
package com.prisatix.caoying.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.prisatix.caoying.R;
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
import com.prisatix.caoying.view.AttentionView;
import com.prisatix.caoying.view.SquareView;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class HomeFragment extends Fragment implements ViewPager.OnPageChangeListener {
	private View view;
	public static HomeFragment instance;
	/**
	 * These request codes pick which page receives the film returned in onActivityResult.
	 */
	public static final int SQUARE2DETAIL_REQUESTCODE = 17503;
	public static final int ATTENTION2DETAIL_REQUESTCODE = 17504;
	public SquareView squareView;
	public AttentionView attentionView;
	/**
	 * Saved from squareView in onPause and applied in onCreateView when the view is first built.
	 */
	private Parcelable square_parcelable;
	private Parcelable attention_Parcelable;
	private ViewPager viewPager;
	private RadioGroup radioGroup;
	private RadioButton fragment_home_radiobtn1;
	private RadioButton fragment_home_radiobtn2;
	private HomeAdapter adapter;
	private List<View> list;
	private LoadProgressDialog dialog;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		instance = this;

		squareView = new SquareView(getActivity());
		attentionView = new AttentionView(getActivity());
		//监听
		squareView.setOnAttentionChangeListener(attentionView);
		attentionView.setCancelListener(squareView);
		

		list = new ArrayList<View>();
		list.add(squareView);
		list.add(attentionView);
		adapter = new HomeAdapter(list);
		// This single dialog is created here and shown by requestFilmList.
		dialog = LoadProgressDialog.getDialog(getActivity(), "正在加载数据,请稍后...");
		
		//请求广场影片数据
		requestFilmList();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A cached view still attached to an old parent is detached first, because a view can have
		// only one parent; the child views and pager adapter from the first inflate are kept.
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		}
		else {
			view = inflater.inflate(R.layout.fragment_home, container, false);
			fragment_home_radiobtn1 = ViewHelper.get(view, R.id.fragment_home_radiobtn1);
			fragment_home_radiobtn2 = ViewHelper.get(view, R.id.fragment_home_radiobtn2);
			radioGroup = ViewHelper.get(view, R.id.fragment_home_radiogroup);
			viewPager = ViewHelper.get(view, R.id.fragment_home_viewpager);
			radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					switch (checkedId) {
					case R.id.fragment_home_radiobtn1:
						viewPager.setCurrentItem(0);
						break;
					case R.id.fragment_home_radiobtn2:
						viewPager.setCurrentItem(1);
						break;
					default:
						break;
					}
				}
			});
			viewPager.setOnPageChangeListener(this);
			viewPager.setAdapter(adapter);
		
			
			// Restore happens only on the first inflate; on later calls the cached squareView
			// keeps its own state.
			if (square_parcelable != null) {
				squareView.onRestoreInstanceState(square_parcelable);
			}
		}
		
		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result without data, a cancelled return included, throws here, so every screen
		// started for a result from this fragment must set a result that carries a film extra.
		if (data == null) {
			throw new NullPointerException("TuCaoActivity must setResult() before finshed!");
		}
		FilmInfo film = (FilmInfo) data.getSerializableExtra("film");
		if (film == null) {
			throw new NullPointerException("Intent must bundle data Film!");
		}
		switch (requestCode) {
		case SQUARE2DETAIL_REQUESTCODE:
			squareView.updata(film);
			break;
		case ATTENTION2DETAIL_REQUESTCODE:
			attentionView.upData(film);
			break;
		default:
			break;
		}
	}

	/**
	 * 请求广场影片列表
	 */
	public void requestFilmList() {
		// 打开加载框
		dialog.show();
		RequestParams params = new RequestParams();
		// App.userInfo must already be set when this runs.
		params.add("uid", App.userInfo.getUid());
		params.put("type", GlobalValue.Film.FIRST);
		params.put("pagesize", GlobalValue.C_NUMBER);

		HttpUtils.post("filmlist", params, new TextHttpResponseHandler("utf-8") {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				// Both callbacks close the dialog before handling the outcome.
				dialog.cancel();
				dialog = null;
				// Example: a 200 whose parsed status equals HttpUtils.STATUS_OK fills the list; a
				// 200 with another status shows the server message; any other code, or a 200 with
				// an empty body, shows that code, e.g. "加载失败! 500".
				if (statusCode == HttpURLConnection.HTTP_OK && !TextUtil.isNull(responseString)) {
					FilmListInfo filmListInfo = JsonUtil.parseJStr2Object(FilmListInfo.class, responseString);
					if (filmListInfo != null && filmListInfo.status == HttpUtils.STATUS_OK) {// 服务器处理成功 返回数据
						loadDataSusses(filmListInfo);
					}
					else {
						// A body that fails to parse gives null, so an empty message is shown.
						loadDataFail(filmListInfo != null ? filmListInfo.message : "");
					}
				}
				else {
					loadDataFail("" + statusCode);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				dialog.cancel();
				dialog = null;
				loadDataFail(responseString);
			}
		});
	}

	/**
	 * 加载数据是,服务端返回数据CODE==200,处理成功的方法
	 * 
	 * @param filmListInfo
	 */
	protected void loadDataSusses(FilmListInfo filmListInfo) {
		// A null data field shows a short notice and still sets an empty list, so the square page
		// always receives a list.
		if (filmListInfo.data != null) {// 不为空
			
			squareView.setFilms(filmListInfo.data);
		}
		else {
			ToastUtil.showToastShort(getActivity(), "暂无槽影");
			List<FilmInfo> films = new ArrayList<FilmInfo>();
			squareView.setFilms(films);
		}
	}

	/**
	 * 加载数据失败
	 * 
	 * @param message
	 */
	private void loadDataFail(String message) {
		// message can be null when it comes from onFailure, and string concatenation then prints
		// it as "null".
		ToastUtil.showToastShort(getActivity(), "加载失败! " + message);
		List<FilmInfo> films = new ArrayList<FilmInfo>();
		squareView.setFilms(films);
	}

	/**
	 * 添加电影
	 * 
	 * @param film
	 */
	public void addFilm(FilmInfo film) {
		squareView.addFilm(film);
	}

	@Override
	public void onResume() {
		super.onResume();
		 MobclickAgent.onPageStart("homeFrament"); //统计页面
		
	}

	@Override
	public void onPause() {
		super.onPause();
		 MobclickAgent.onPageEnd("homeFrament"); 
		
		// The square page's state is captured on every pause so that onCreateView can restore it
		// when the view is rebuilt.
		square_parcelable = squareView.onSaveInstanceState();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		square_parcelable = null;
		attention_Parcelable = null;
		// The barrage views of both pages' adapters are cleared and their receivers unregistered,
		// ending work that began when rows were inflated.
		if (squareView != null) {
			if (squareView.adapter != null) {
				squareView.adapter.clearThread2barrage();
				squareView.adapter.unregisterReceiver();
			}
		}
		if (attentionView != null) {
			if (attentionView.adapter != null) {
				attentionView.adapter.clearThread2barrage();
				attentionView.adapter.unregisterReceiver();
			}
		}
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// Every activity start from this fragment, with or without a result, uses the same enter
		// and exit animation.
		getActivity().overridePendingTransition(R.anim.start_activity_in, R.anim.start_activity_out);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		getActivity().overridePendingTransition(R.anim.start_activity_in, R.anim.start_activity_out);
	}

	/**
	 * 
	 * @category ViewPager Adapter
	 */
	class HomeAdapter extends PagerAdapter {
		/**
		 * The pages are the two fixed views from onCreate; instantiateItem adds the same view
		 * object and isViewFromObject compares by identity, so each page is reused rather than
		 * recreated.
		 */
		private List<View> list;

		public HomeAdapter(List<View> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(list.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(list.get(position));
			return list.get(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		// A swipe to a page checks the matching radio button, whose listener then sets the pager
		// to the item already shown; page 1 also calls attentionView.onResume.
		switch (position) {
		case 0:// 广场
			fragment_home_radiobtn1.setChecked(true);
			break;
		case 1:// 关注
			fragment_home_radiobtn2.setChecked(true);
			attentionView.onResume();
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

}
