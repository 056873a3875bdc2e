/*
 * Edits the signed-in user's profile: avatar, nick, signature, sex and birthday, all prefilled by
 * setData from App.userInfo and the saved settings. Tapping the avatar offers the gallery or the
 * camera; either result goes through the system crop action into a timestamped JPEG in the cache
 * folder. When the crop returns and that file exists, saveAvatar uploads it at once to
 * "userchangeavatar". The other fields are sent together by the title-bar save button to
 * "userchangeinfo". Both uploads update App's user data and set MyFragment.isUpdateUserInfo on
 * success, and the two Uri fields carry state across the external activities through the saved
 * instance state.
 */
package com.prisatix.caoying.activity.mine.setting;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.prisatix.caoying.R;
import com.prisatix.caoying.activity.BaseActivity;
import com.prisatix.caoying.activity.fragment.MyFragment;
import com.prisatix.caoying.app.App;
import com.prisatix.caoying.bean.AvatarInfo;
import com.prisatix.caoying.bean.BaseInfo;
import com.prisatix.caoying.param.GlobalValue;
import com.prisatix.caoying.utils.BitmapUtils;
import com.prisatix.caoying.utils.DateTimeUtil;
import com.prisatix.caoying.utils.HttpUtils;
import com.prisatix.caoying.utils.JsonUtil;
import com.prisatix.caoying.utils.TextUtil;
import com.prisatix.caoying.view.CircleImageView;
import com.prisatix.caoying.view.TitleBar;

import java.io.File;
import java.net.HttpURLConnection;

import org.apache.http.Header;

public class AccountSetActivity extends BaseActivity implements DatePickerDialog.OnDateSetListener {

    /**
     * Distinct request codes let onActivityResult tell the camera, gallery and crop returns apart.
     */
    private static final int REQUESTCODE_CAMERA = 3874;
    private static final int REQUESTCODE_PHOTO = 3875;
    private static final int REQUESTCODE_ZOOM = 3876;

    /**
     * 照相机拍的照片的URI保存地址
     */
    private Uri imguri;
    /**
     * 裁剪后的图片保存的路径
     */
    private Uri saveImgUri;
    private CircleImageView avatar;
    private EditText nick;
    private EditText sign;
    private Spinner sex;
    private String[] sexs;
    private TextView bday;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accountset);
        initView();
        // initView must run first, since setData writes into the views it looks up.
        setData();
        // The camera or the cropper may run while this screen is destroyed and created again.
        if (savedInstanceState != null) {
            // Without these, onActivityResult after a recreation would read null Uris: imguri in
            // the camera case, saveImgUri in the crop case.
            imguri = savedInstanceState.getParcelable("imguri");
            saveImgUri = savedInstanceState.getParcelable("saveImgUri");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("imguri", imguri);
        outState.putParcelable("saveImgUri", saveImgUri);
    }

    /**
     * 相机拍照、相册选图或裁剪的返回值
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each branch decides from its own output rather than from resultCode: the camera file or
        // the crop file must exist, and the gallery must return an Intent.
        switch (requestCode) {
        case REQUESTCODE_CAMERA:
            // 检查文件是否存在
            File file = new File(imguri.getPath());
            if (file.exists()) {
                // 开始裁剪照片
                startPicZoom(imguri);
            }
            break;
        case REQUESTCODE_PHOTO:
            if (data != null) {
                // The picked image's Uri is passed straight to the cropper.
                startPicZoom(data.getData());
            }
            break;
        case REQUESTCODE_ZOOM:
            // 判断是否裁剪成功
            if (saveImgUri != null) {
                String path = saveImgUri.getPath();
                // 判断文件是否存在
                File avatarFile = new File(path);
                if (avatarFile.exists()) {
                 // 上传头像
                    saveAvatar(path);
                }
            }
            break;
        }
    }

    private void saveAvatar(String path) {
        // The cropped file is turned into a string by BitmapUtils and posted together with the
        // uid.
        String avatar_s = BitmapUtils.getBitmapStringFromFile(path);
        RequestParams params = new RequestParams();
        params.add("uid", App.userInfo.getUid());
        params.add("avatar", avatar_s);
        
        showDialog("头像上传中...");
        
        HttpUtils.post("userchangeavatar", params, new TextHttpResponseHandler("utf-8") {
            
            
            @Override
            public void onSuccess(int status, Header[] header, String response) {
                if (status == HttpURLConnection.HTTP_OK && !TextUtil.isNull(response)) {
                    AvatarInfo info = JsonUtil.parseJStr2Object(AvatarInfo.class, response);
                    // On success the new avatar value from the reply is stored in App and reloaded
                    // into the view, and MyFragment is flagged to refresh its user info.
                    if (info != null && info.status == HttpUtils.STATUS_OK) {
                        toast("修改成功");
                        App.updateUserAvatar(info.data.avatar);
                        BitmapUtils.downloadAvatar(avatar, info.data.avatar);
                        MyFragment.isUpdateUserInfo = true;
                    } else {
                        toast("修改失败 " + (info != null ? info.message : ""));
                    }
                } else {
                    toast("修改失败 " +response);
                }
                dismissDialog();
            }

            
            
            @Override
            public void onFailure(int status, Header[] header, String response, Throwable arg3) {
                dismissDialog();
                toast("修改失败"+response);
            }
        });
    }

    /**
     * Sets up the system crop action for a 1:1 crop scaled to 200 by 200 pixels, written as JPEG
     * to a new cache file instead of being returned as data. saveImgUri is set here so the crop
     * branch of onActivityResult knows which file to read.
     */
    private void startPicZoom(Uri data) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(data, "image/*");
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra("scale", true);

        // Names the output file by the current time, to the second.
        String uriName = DateTimeUtil.getSystemDateTime("yyyyMMddkkmmss");
        // 创建一个裁剪后的保存地址
        saveImgUri = Uri.fromFile(new File(GlobalValue.SDCardPath.getCacheDir(), uriName + ".jpg"));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, saveImgUri);

        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        this.startActivityForResult(intent, REQUESTCODE_ZOOM);
    }

    



    /**
     * The sex options are read first because both the spinner adapter and the selection rule below
     * depend on them.
     */
    private void setData() {
        sexs = getResources().getStringArray(R.array.sex);

        BitmapUtils.downloadAvatar(avatar, App.userInfo.getAvatar());
        nick.setText(App.userInfo.getNick());
        // Places the cursor after the existing nick so typing appends to it.
        nick.setSelection(App.userInfo.getNick().length());
        // The saved signature becomes an empty string whenever isNull reports it unset.
        String ssign = (String) App.setting.readSetting("usersign", "");
        if (TextUtil.isNull(ssign)) {
            ssign = "";
        }
        sign.setText(ssign);
        bday.setText(App.userInfo.getBday());
        sex.setAdapter(new SexAdapter(sexs));
        String ssex = App.userInfo.getSex();
        // Only an exact match with the first option selects index 0; any other stored value,
        // including one that matches neither option, selects index 1.
        if (ssex.equals(sexs[0])) {
            sex.setSelection(0);
        } else {
            sex.setSelection(1);
        }
    }


    @Override
    protected void initView() {
        TitleBar bar = getView(R.id.title_bar_layout);
        bar.initBackButton(this);
        bar.setTitle(R.string.account_setting);
        bar.initRightButtonRes("保存", new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                postUserInfo();
            }
        });

        avatar = getView(R.id.ac_accountset_iv_avatar);
        nick = getView(R.id.ac_accountset_et_nick);
        sign = getView(R.id.ac_accountset_et_sign);
        sex = getView(R.id.ac_accountset_spinner);
        bday = getView(R.id.ac_accountset_tv_bday);

        // Avatar taps open the image-source dialog; birthday taps open a date picker seeded from
        // the current label.
        avatar.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View arg0) {
                showAvatarDialog();
            }
        });

        bday.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View arg0) {
                openDateDialog();
            }
        });

    }

    /**
     * The positive button picks from the gallery, the neutral button takes a new photo and the
     * negative button just closes. The dialog cannot be dismissed by back or outside taps, so the
     * user must choose one of the three.
     */
    protected void showAvatarDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("更换头像");
        builder.setMessage("请选择图片来源");
        // 禁止取消对话框
        builder.setCancelable(false);

        builder.setPositiveButton(R.string.choicephoto, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                // "image/*"设置数据类型为图片，这样可以打开任何存储了图片的地方找图
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, REQUESTCODE_PHOTO);
            }
        });

        builder.setNeutralButton(R.string.takephoto, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // imguri is set before the camera starts because the camera writes to it and the
                // camera branch of onActivityResult checks that same file afterwards.
                String uriName = DateTimeUtil.getSystemDateTime("yyyyMMddkkmmss");
                // 创建一个临时保存的图片Uri保存地址
                imguri = Uri.fromFile(new File(GlobalValue.SDCardPath.getCacheDir(), uriName + ".jpg"));
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imguri);
                startActivityForResult(intent, REQUESTCODE_CAMERA);
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Expects the birthday label as three dash-separated integers, year-month-day with a 1-based
     * month, which is the form onDateSet writes. The month is lowered by one for the picker's
     * 0-based months, so a month of 5 in the label opens the picker at index 4.
     */
    protected void openDateDialog() {
        String time = bday.getText().toString();
        String[] ss = time.split("-");
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, this, Integer.parseInt(ss[0]), Integer.parseInt(ss[1]) - 1, Integer.parseInt(ss[2]));
        datePickerDialog.show();
    }

    protected void postUserInfo() {
        final String s_nick = nick.getText().toString().trim();
        // The trimmed nick is the only field checked; an empty one stops here before any request
        // is made.
        if (TextUtil.isNull(s_nick)) {
            toast("昵称不能为空!");
            return;
        }

        // Sex is sent as the option text at the spinner's position, not as the index.
        final String s_sex = sexs[sex.getSelectedItemPosition()];
        final String s_bday = bday.getText().toString();
        final String s_sign = sign.getText().toString().trim();
        final String uid = App.userInfo.getUid();

        RequestParams params = new RequestParams();
        params.add("uid", uid);
        params.add("nick", s_nick);
        params.add("sex", s_sex);
        params.add("bday", s_bday);
        params.add("sign", s_sign);

        
        showDialog("修改中...");
        HttpUtils.post("userchangeinfo", params, new TextHttpResponseHandler("utf-8") {

            @Override
            public void onSuccess(int status, Header[] header, String response) {
                if (status == HttpURLConnection.HTTP_OK && !TextUtil.isNull(response)) {
                    BaseInfo info = JsonUtil.parseJStr2Object(BaseInfo.class, response);
                    if (info != null && info.status == HttpUtils.STATUS_OK) {
                        toast("修改成功");
                        // The current avatar is passed through unchanged, since avatar changes go
                        // separately through saveAvatar.
                        App.updataUserInfo(uid, s_nick, App.userInfo.getAvatar(), s_sign, s_sex, s_bday);
                        MyFragment.isUpdateUserInfo = true;
                        // The screen closes only on a confirmed save; on failure it stays open
                        // with the entered values.
                        finish();
                    } else {
                        toast("修改失败 " + (info != null ? info.message : ""));
                    }

                } else {
                    toast("修改失败");
                }
                
                dismissDialog();
            }

            @Override
            public void onFailure(int status, Header[] header, String response, Throwable arg3) {
                dismissDialog();
                toast("修改失败"+response);
            }
        });
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Adds one back to the 0-based month and writes no zero padding: month index 4 and day 7
        // give a label ending "-5-7", which openDateDialog can parse again.
        String s = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
        bday.setText(s);

    }

    /**
     * Supplies the sex option strings to the spinner; getView inflates a fresh spinner_textview
     * row on every call and does not reuse convertView.
     */
    class SexAdapter extends BaseAdapter {

        private String[] sexs;

        public SexAdapter(String[] sexs) {
            super();
            this.sexs = sexs;
        }

        @Override
        public int getCount() {
            return sexs.length;
        }

        @Override
        public String getItem(int position) {
            return sexs[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView = (TextView) LayoutInflater.from(AccountSetActivity.this).inflate(R.layout.spinner_textview, null);
            textView.setText(getItem(position));
            return textView;
        }

    }

}
