/*
 * Registers a new account in two steps: `register` checks the email and password, then
 * `showDialog2Register` opens a full-screen dialog for a nickname and an optional avatar. The
 * dialog's button calls `doRegister`, which posts the form with the avatar encoded as a string
 * and, on success, stores the returned user in `App`. The avatar comes from the gallery or the
 * camera. The picked image goes through a system crop screen, and `onActivityResult` chains these
 * steps by request code. `imguri` and `saveImgUri` carry the camera and crop file locations
 * between those steps.
 */
package com.prisatix.caoying.activity.my;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.prisatix.caoying.R;
import com.prisatix.caoying.activity.BaseActivity;
import com.prisatix.caoying.app.App;
import com.prisatix.caoying.bean.LoginInfo;
import com.prisatix.caoying.param.GlobalValue;
import com.prisatix.caoying.utils.BitmapUtils;
import com.prisatix.caoying.utils.DateTimeUtil;
import com.prisatix.caoying.utils.HttpUtils;
import com.prisatix.caoying.utils.JsonUtil;
import com.prisatix.caoying.utils.SystemUtil;
import com.prisatix.caoying.utils.TextUtil;
import com.prisatix.caoying.view.CircleImageView;
import com.prisatix.caoying.view.TitleBar;

import java.io.File;

import org.apache.http.Header;

/**
 * 注册页面
 * 
 */
public class RegisterActivity extends BaseActivity
{
	/**
	 * These request codes tell `onActivityResult` which step returned: camera capture, gallery
	 * pick or crop. Both capture and pick lead on to crop.
	 */
	private static final int REQUESTCODE_CAMERA = 3874;
	private static final int REQUESTCODE_PHOTO = 3875;
	private static final int REQUESTCODE_ZOOM = 3876;
	private EditText account;
	private EditText password;
	Button btn1;
	Dialog dialog;
	/**
	 * 头像
	 */
	CircleImageView circleImageView;
	/**
	 * 拍照图片的uri
	 */
	private Uri imguri;
	/**
	 * 头像图片path
	 */
	private String avatarPath;
	/**
	 * 裁剪后保存的url
	 */
	private Uri saveImgUri;
	/**
	 * The account and password of the latest register tap, which the dialog's button sends.
	 */
	private String registerAccount, registerPassword;
	EditText editNick;

	View title_bar_btn_left;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initView();
		// The camera or the cropper may run while this screen is destroyed and created again.
		if (savedInstanceState != null)
		{
			imguri = savedInstanceState.getParcelable("imguri");
			saveImgUri = savedInstanceState.getParcelable("saveImgUri");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putParcelable("imguri", imguri);
		outState.putParcelable("saveImgUri", saveImgUri);
	}

	@Override
	protected void initView()
	{
		TitleBar titlebar = getView(R.id.title_bar_layout);
		titlebar.initBackButton(this);
		titlebar.setTitle(R.string.register);
		account = getView(R.id.ac_register_et_account);
		password = getView(R.id.ac_register_et_password_len);
	}

	/**
	 * 点击注册
	 * 
	 * @param v
	 */
	public void register(View v)
	{
		// The account is checked before the password is read. Trimming means surrounding spaces
		// don't count; for example, " 12345 " becomes 5 characters and gets the length toast.
		String Account = account.getText().toString().trim();
		if (TextUtil.isNull(Account))
			toast("请输入账号!");
		else if (!TextUtil.isEmail(Account))
			toast("请输入正确的邮箱!");
		else
		{
			String Password = password.getText().toString().trim();
			if (TextUtil.isNull(Password))
				toast("请输入密码!");
			else if (Password.length() < 6)
				toast("密码长度不能少于6位!");
			else
				// 显示对话框，选择头像和修改昵称
				showDialog2Register(Account, Password);
		}
	}

	/**
	 * 执行注册
	 * 
	 * @param account
	 * @param password
	 * @param nick
	 * @param avatarPath
	 */
	private void doRegister(String account, String password, String nick,
			String avatarPath)
	{
		// The progress dialog appears before the avatar is encoded, and the encoding runs on the
		// calling thread, the click handler's UI thread.
		showDialog("注册中...");
		String avatar_s;
		// With no cropped avatar, the bundled default head image is encoded instead. The bitmap is
		// recycled right away because only the encoded string is sent.
		if (avatarPath == null || avatarPath.equals(""))
		{
			Bitmap bmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.head_def);
			avatar_s = BitmapUtils.Bitmap2String(bmp);
			bmp.recycle();
		} else
			avatar_s = BitmapUtils.getBitmapStringFromFile(avatarPath);
		RequestParams params = new RequestParams();
		params.add("account", account);
		params.add("pswd", password);
		params.add("nick", nick);
		params.add("avatar", avatar_s);
		HttpUtils.post("register", params, new TextHttpResponseHandler(
				"utf-8")
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString)
			{
				// Any HTTP success closes both the nickname dialog and the progress dialog. On a
				// transport failure only the progress dialog closes, so the user can retry from
				// the still-open nickname dialog.
				dialog.cancel();
				dismissDialog();
				if (TextUtil.isNull(responseString))
					toast("注册失败!");
				else
				{
					LoginInfo result = JsonUtil.parseJStr2Object(
							LoginInfo.class, responseString);
					if (result != null)
					{
						// Success needs both the status `STATUS_OK` and a non-null `data`.
						// Otherwise the server's message is shown and the screen stays open.
						if (result.status == HttpUtils.STATUS_OK && result.data != null)
						{
							App.updataUserInfo(result.data.uid,
									result.data.nick, result.data.avatar,
									result.data.sign, result.data.sex,
									result.data.bday);
							toast("注册成功!");
							// The launching screen receives result code JUMP_REGISTER on success.
							setResult(LoginActivity.JUMP_REGISTER);
							finishNoAnim();
						} else
							toast("注册失败:" + result.message);
					}
					else
						toast("注册失败!");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable)
			{
				dismissDialog();
				e(responseString + "  **" + statusCode);
				toast("注册失败!" + responseString);
			}

			@Override
			public void onCancel()
			{
				super.onCancel();
				e("请求取消!");
			}

		});
	}

	/**
	 * 显示对话框画面，用于操作用户头像和昵称
	 * 
	 */
	private void showDialog2Register(final String account,
			final String password)
	{
		// The dialog is built and its listeners attached only on the first call. Later calls just
		// show it again; the register button sends the account and password of the latest call.
		registerAccount = account;
		registerPassword = password;
		if (dialog == null)
		{
			LayoutInflater inflate = LayoutInflater.from(this);
			// The layout is inflated without a parent. Its size is given later, when it is set as
			// the window's content.
			LinearLayout layout = (LinearLayout) inflate.inflate(R.layout.activity_register2next, null);
			circleImageView = (CircleImageView) layout.findViewById(R.id.fragment_mine_iv_avatar);
			title_bar_btn_left = layout.findViewById(R.id.title_bar_btn_left);
			editNick = (EditText) layout.findViewById(R.id.edit1);
			btn1 = (Button) layout.findViewById(R.id.btn1);
			dialog = new AlertDialog.Builder(this).create();
			// The dialog is shown before its content is set. Clearing these window flags lets the
			// nickname field bring up the soft keyboard inside the dialog.
			dialog.show();
			dialog.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
							| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			// The content is sized to the window's width and height, at indexes 0 and 1, so the
			// dialog fills the screen.
			int screenWth = SystemUtil.getWindowWidthHeight(this)[0]; 
			int screenHgt = SystemUtil.getWindowWidthHeight(this)[1];
			dialog.getWindow().setContentView(layout,
					new LinearLayout.LayoutParams(screenWth, screenHgt));
			// The dialog's own back button only cancels the dialog; the registration screen stays
			// open.
			title_bar_btn_left.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
			});
			
			btn1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String nick = editNick.getText().toString().trim();
					if(TextUtil.isNull(nick)){
						toast("请输入昵称!");
					}else{
						// `avatarPath` is read at click time, so a crop finished after the dialog
						// was built is still sent.
						doRegister(registerAccount, registerPassword, nick, avatarPath);
					}
				}
			});
			circleImageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showAvatarDialog();
				}
			});
			
		} else
			dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
		case REQUESTCODE_CAMERA:
			// The camera was asked to write to `imguri`. Cropping starts only if a file actually
			// exists at that path.
			File file = new File(imguri.getPath());
			if (file.exists())
				startPicZoom(imguri);
			break;
		case REQUESTCODE_PHOTO:
			if (data != null)
			{
				// The gallery returns the picked image's URI in the result intent. With no intent,
				// nothing happens.
				startPicZoom(data.getData());
			}
			break;
		case REQUESTCODE_ZOOM:
			// `saveImgUri` was set by `startPicZoom` just before the cropper started. Its file
			// becomes the avatar only if the cropper actually wrote it.
			if (saveImgUri != null)
			{
				String filePath = saveImgUri.getPath();
				File file2 = new File(filePath);
				if (file2.exists())
				{
					this.avatarPath = filePath;
					// After this screen was created again, the dialog with the avatar view is not
					// built yet; the path is still sent when it is.
					if (avatarPath != null && circleImageView != null)
					{
						Bitmap bitmap = BitmapFactory.decodeFile(avatarPath);
						circleImageView.setImageBitmap(bitmap);
					}
				}
			}
			break;
		}
	}

	/**
	 * 缩放裁剪图片
	 * 
	 * @param path
	 */
	private void startPicZoom(Uri path)
	{
		// The crop request asks for a 1:1 square scaled to 200×200, written as JPEG to
		// `saveImgUri` instead of returned in the intent ("return-data" false).
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(path, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("scale", true);
		// The file name is a timestamp down to the second (hours as `kk`, 1–24). Two crops within
		// one second therefore use the same file.
		saveImgUri = Uri.fromFile(new File(GlobalValue.SDCardPath.getCacheDir(),
				DateTimeUtil.getSystemDateTime("yyyyMMddkkmmss") + ".jpg"));
		intent.putExtra(MediaStore.EXTRA_OUTPUT, saveImgUri);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, REQUESTCODE_ZOOM);
	}

	protected void showAvatarDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("更换头像");
		builder.setMessage("请选择图片来源");
		// The chooser can't be dismissed by back or an outside tap; one of its three buttons must
		// be pressed.
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.choicephoto,
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialogInterface,
							int i)
					{
						Intent intent = new Intent(
								Intent.ACTION_PICK, null);
						intent.setDataAndType(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								"image/*");
						startActivityForResult(intent,
								REQUESTCODE_PHOTO);
					}
				});
		builder.setNeutralButton(R.string.takephoto,
				new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(
							DialogInterface dialogInterface, int i)
					{
						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						// Each capture gets a new timestamped cache file. The URI is kept in a
						// field so `onActivityResult`, and the saved state after recreation, can
						// find it.
						imguri = Uri.fromFile(new File(GlobalValue.SDCardPath
								.getCacheDir(), DateTimeUtil
								.getSystemDateTime("yyyyMMddkkmmss") + ".jpg"));
						intent.putExtra(MediaStore.EXTRA_OUTPUT, imguri);
						startActivityForResult(intent,
								REQUESTCODE_CAMERA);
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(
							DialogInterface dialogInterface, int i)
					{
						dialogInterface.dismiss();
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

}
