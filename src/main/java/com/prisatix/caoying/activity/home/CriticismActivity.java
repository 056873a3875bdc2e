/*
 * Lets the user write either a new comment (FLAG_CRITICISM) or a reply (FLAG_REPLY) for a film,
 * chosen by the "flag" intent extra, with a live preview of the text drawn over the film image.
 * onCreate checks the extras, and initView wires up the editor, the emoji panel and the send
 * button; a TextWatcher copies text changes into the preview. The emoji panel and the keyboard
 * take turns through a toggle button, and two lazily built slide animations keep isShowEmoji and
 * the button icon in step. Sending posts to the "criticism" or "reply" endpoint and, on a success
 * status, returns a Criticisminfo to the caller with result code 201 and closes.
 */
package com.prisatix.caoying.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.prisatix.caoying.R;
import com.prisatix.caoying.activity.BaseActivity;
import com.prisatix.caoying.app.App;
import com.prisatix.caoying.bean.BaseInfo;
import com.prisatix.caoying.bean.Criticisminfo;
import com.prisatix.caoying.emoji.EmojiconGridFragment;
import com.prisatix.caoying.emoji.EmojiconsFragment;
import com.prisatix.caoying.emoji.bean.Emojicon;
import com.prisatix.caoying.utils.BitmapUtils;
import com.prisatix.caoying.utils.HttpUtils;
import com.prisatix.caoying.utils.InputMethodUtil;
import com.prisatix.caoying.utils.JsonUtil;
import com.prisatix.caoying.utils.TextUtil;
import com.prisatix.caoying.view.CircleImageView;
import com.prisatix.caoying.view.EmojiconEditText;
import com.prisatix.caoying.view.EmojiconTextView2Barrage;
import com.prisatix.caoying.view.FilmCriticismFramLayout;
import com.prisatix.caoying.view.TitleBar;

import java.net.HttpURLConnection;

import org.apache.http.Header;

/**
 * 槽影发布类
 */
public class CriticismActivity extends BaseActivity implements EmojiconGridFragment.OnEmojiconClickedListener,
		EmojiconsFragment.OnEmojiconBackspaceClickedListener{
	
	/**
	 * 0-槽影
	 */
	public static final int FLAG_CRITICISM = 0;
	
	/**
	 * 1-回复
	 */
	public static final int FLAG_REPLY = 1;
	
	/**
	 * 当前标志,回复或者是槽影
	 */
	private int flag;
	
	private FilmCriticismFramLayout filmImageView;
	private CircleImageView film_criticism_fl_avatar;
	private EmojiconTextView2Barrage film_criticism_fl_content;
	
	/**
	 * Required film id from the intent. A value of -1 means the extra was missing, and initView
	 * throws.
	 */
	private int fid;
	
	/**
	 * 回复用户的nick
	 */
	private String rnick;
	
	/**
	 * 回复用户的uid
	 */
	private String auid;

	private EmojiconEditText editText;
	private ImageButton mImageButton;
	private EmojiconsFragment emojiconsFragment;
	/**
	 * Distance in pixels the emoji panel slides down when hidden. It is both the end value of the
	 * hide animation and the start value of the show animation.
	 */
	private final int TRANSLATIONY = 500;
	/**
	 * Becomes true only when the show animation ends and false only when the hide animation ends,
	 * so during a slide it still holds the old state.
	 */
	private boolean isShowEmoji = false;
	/**
	 * Both animation sets are built on first use and then reused, so their listeners are added
	 * only once.
	 */
	private AnimatorSet translateAnimation_hide;
	private AnimatorSet translateAnimation_show;
	private Button ok;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A value of -1 marks a missing extra. Any other value passes here, but only 0 and 1 set a
		// title and hint in initView.
		flag = getIntent().getIntExtra("flag", -1);
		if(flag == -1) {
			throw new IllegalArgumentException("the argument flag is wrong");
		}
		setContentView(R.layout.activity_criticism);
		initView();
	}
	@Override
	protected void initView() {
		TitleBar bar = getView(R.id.title_bar_layout);
		bar.initBackButton(this);
		editText = getView(R.id.ac_criticism_et);
		if(flag == FLAG_CRITICISM) {
			bar.setTitle(R.string.tucao0);
			editText.setHint("请输入您的吐槽");
		} else if (flag == FLAG_REPLY) {
			// Only replies read rnick and auid; for a new comment both stay null, so the returned
			// item's replynick is null.
			rnick = getIntent().getStringExtra("rnick");
			auid = getIntent().getStringExtra("auid");
			bar.setTitle(R.string.tucao0);
			editText.setHint("回复 "+rnick);
		}
		// This check runs after setContentView, so a missing fid throws during onCreate after the
		// layout is set.
		fid = getIntent().getIntExtra("fid", -1);
		if(fid == -1) {
			throw new IllegalArgumentException("fid is error!!!!!!!");
		}
		
		String pic = getIntent().getStringExtra("pic");
		String avatar = getIntent().getStringExtra("avatar");
		filmImageView = getView(R.id.film_criticism_fl);
		filmImageView.initHFill();
		BitmapUtils.downloadImage(filmImageView.getFilmImageView(), pic);
		
		film_criticism_fl_avatar = getView(R.id.film_criticism_fl_avatar);
		film_criticism_fl_content = getView(R.id.film_criticism_fl_content);
		BitmapUtils.downloadAvatar(film_criticism_fl_avatar, avatar);
		mImageButton = getView(R.id.ac_criticism_ibtn);
		emojiconsFragment = getView(R.id.emojis_emojiconsFragment);

		mImageButton.setOnClickListener(onClickListener);
		editText.setOnClickListener(onClickListener);
		editText.addTextChangedListener(mTextWatcher);
		emojiconsFragment.setmOnEmojiconClickedListener(this);
		emojiconsFragment.setmOnEmojiconBackspaceClickedListener(this);
		emojiconsFragment.setAdapter();
		
		ok = getView(R.id.ac_criticism_btn);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				clickOk();
			}
		});
		// Running the hide animation at start moves the panel off-screen, sets it to GONE, and
		// sets the flag and icon to the hidden state.
		hideEmoji();
	}

	/**
	 * The text is trimmed before the empty check, so "   " counts as empty. sendCriticism repeats
	 * the same check, so it is also correct when called directly.
	 */
	protected void clickOk() {
		String content = editText.getText().toString().trim();
		if(TextUtil.isNull(content)) {
			toast("请输入你想吐槽的话!");
		} else {
			sendCriticism();
		}
	}

	protected void sendCriticism() {
		final String content = editText.getText().toString().trim();
		if(TextUtil.isNull(content)) {
			toast("请输入你想吐槽的话!");
		} else {
			// The dialog is dismissed in both the success and the failure callback.
			showDialog("发送中,请稍后...");
			RequestParams params = new RequestParams();
			// Both requests send uid, fid and the trimmed content; a reply also sends auid, the
			// uid of the user being replied to.
			params.add("uid", App.userInfo.getUid());
			params.add("fid", fid+"");
			params.add("content", content);
			String requestName = "";
			if(flag == FLAG_CRITICISM) {
				requestName = "criticism";
			} else if(flag == FLAG_REPLY) {
				params.add("auid", auid);
				requestName = "reply";
			}
			HttpUtils.post(requestName, params, new TextHttpResponseHandler("utf-8") {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String responseString) {
					dismissDialog();
					// Success needs all three: HTTP 200, a non-empty body, and a parsed BaseInfo
					// whose status equals HttpUtils.STATUS_OK. Otherwise a toast shows the server
					// message or the HTTP status.
					if(statusCode == HttpURLConnection.HTTP_OK&& !TextUtil.isNull(responseString)) {
						BaseInfo info = JsonUtil.parseJStr2Object(BaseInfo.class, responseString);
						if(info != null && info.status == HttpUtils.STATUS_OK) {
							toast("回复成功!");
							Intent intent = new Intent();
							// The returned item is built locally from the current user, the device
							// clock and the sent text, not from the response body.
							Criticisminfo criticism = new Criticisminfo();
							criticism.uid = App.userInfo.getUid();
							criticism.avatar = App.userInfo.getAvatar();
							criticism.nick = App.userInfo.getNick();
							criticism.time = System.currentTimeMillis();
							criticism.content = content;
							criticism.replynick = rnick;
							intent.putExtra("info", criticism);
							// The caller must check for result code 201. The screen closes only on
							// success, so a failed send keeps the typed text in the editor.
							setResult(201, intent);
							finish();
						} else {
							toast("回复失败,"+(info != null ? info.message : ""));
						}
					} else {
						toast("回复失败!"+statusCode);
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					toast("回复失败!"+statusCode);
					dismissDialog();
				}
			});
		}
	}

	/**
	 * Builds a partial Criticisminfo that holds only the avatar, the content and, for replies, the
	 * nick being replied to.
	 */
	private Criticisminfo getCriticism(String content) {
		Criticisminfo ci = new Criticisminfo();
		ci.avatar = App.userInfo.getAvatar();
		ci.content = content;
		if(flag == FLAG_REPLY) {
			ci.replynick = rnick;
		}
		return ci;
	}
	
	private void setShowEmoji(boolean isShowEmoji) {
		this.isShowEmoji = isShowEmoji;
	}
	
	/**
	 * 隐藏emoji
	 */
	private void hideEmoji() {
		if(emojiconsFragment!=null) {
			if(translateAnimation_hide == null) {
				translateAnimation_hide=new AnimatorSet();
				translateAnimation_hide.playTogether(ObjectAnimator.ofFloat(emojiconsFragment, "translationY", 0, TRANSLATIONY));
				translateAnimation_hide.setDuration(200);
				translateAnimation_hide.addListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animator) {
					}
					@Override
					public void onAnimationRepeat(Animator animator) {
					}
					@Override
					public void onAnimationEnd(Animator animator) {
						// The panel becomes GONE only after the slide ends, so it stays visible
						// while it moves down.
						emojiconsFragment.setVisibility(View.GONE);
						mImageButton.setImageResource(R.drawable.criticism_ll_icon_emoji);
						setShowEmoji(false);
					}
					@Override
					public void onAnimationCancel(Animator animator) {
					} 
				});
			}
			translateAnimation_hide.start();
			
		}
	}
	
	/**
	 * 显示Emoji
	 */
	private void showEmoji() {
		if(emojiconsFragment!=null) {
			if(translateAnimation_show == null) {
				translateAnimation_show=new AnimatorSet();
				translateAnimation_show.playTogether(ObjectAnimator.ofFloat(emojiconsFragment, "translationY", TRANSLATIONY, 0));
				translateAnimation_show.setDuration(200);
				translateAnimation_show.addListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animator) {
						// The panel is made visible as the slide starts, so it is seen moving from
						// TRANSLATIONY up to 0.
						emojiconsFragment.setVisibility(View.VISIBLE);
					}
					@Override
					public void onAnimationRepeat(Animator animator) {
					}
					@Override
					public void onAnimationEnd(Animator animator) {
						mImageButton.setImageResource(R.drawable.criticism_ll_icon_keyborad);
						setShowEmoji(true);
					}
					@Override
					public void onAnimationCancel(Animator animator) {
					} 
				});
			}
			translateAnimation_show.start();
		}
	}

	@Override
	public void onEmojiconBackspaceClicked(View v) {
		if(editText!=null) {
			// The static helpers edit the EmojiconEditText in place at its cursor.
			EmojiconsFragment.backspace(editText);
		}
	}

	@Override
	public void onEmojiconClicked(Emojicon emojicon) {
		if(editText!=null) {
			EmojiconsFragment.input(editText, emojicon);
		}
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				// Swaps the emoji panel and the keyboard: it hides the panel before showing the
				// keyboard, or hides the keyboard before showing the panel, with a short pause
				// between the two steps. Because isShowEmoji changes only when an animation ends,
				// a second tap during the 200 ms slide sees the old state.
				case R.id.ac_criticism_ibtn: {
					if(isShowEmoji) {
						hideEmoji();
						try {
							Thread.sleep(50);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						mImageButton.setImageResource(R.drawable.criticism_ll_icon_emoji);
						InputMethodUtil.show(CriticismActivity.this);
					}else {
						InputMethodUtil.hideKeyboard(CriticismActivity.this, editText);
						try {
							Thread.sleep(150);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						mImageButton.setImageResource(R.drawable.criticism_ll_icon_keyborad);
						showEmoji();
					}
					break;
				}
				// Tapping the text field slides the panel away and resets the toggle icon to the
				// emoji symbol.
				case R.id.ac_criticism_et: {
					hideEmoji();
					mImageButton.setImageResource(R.drawable.criticism_ll_icon_emoji);
					break;
				}
			}
		}
	};

	TextWatcher mTextWatcher = new TextWatcher() {

		private CharSequence temp;
		private int editStart;
		private int editEnd;

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			temp = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		// The preview gets the trimmed text, so leading and trailing spaces typed in the field do
		// not appear over the image.
		@Override
		public void afterTextChanged(Editable s) {
			editStart = editText.getSelectionStart();
			editEnd = editText.getSelectionEnd();
			String keywords =s.toString().trim();
			
			// 预览中同步显示输入的内容
			film_criticism_fl_content.setText(keywords);
		}
	};
}
