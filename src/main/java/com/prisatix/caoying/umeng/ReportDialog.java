/*
 * Shows a list of report reasons pinned to the bottom of the screen for a film or a discussion,
 * and posts the chosen reason to the "report" endpoint. The caller creates it with TYPE_CAOYING or
 * TYPE_DISCUSS, calls setId with the target id, then calls show; show throws while the id is
 * unset. Tapping a row turns the row position into a reason code and calls sendReport. sendReport
 * shows a progress dialog, posts the request and reports the outcome by toast.
 */
package com.prisatix.caoying.umeng;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.prisatix.caoying.R;
import com.prisatix.caoying.app.App;
import com.prisatix.caoying.bean.BaseInfo;
import com.prisatix.caoying.msg.LoadProgressDialog;
import com.prisatix.caoying.utils.HttpUtils;
import com.prisatix.caoying.utils.JsonUtil;
import com.prisatix.caoying.utils.ScreenUtil;
import com.prisatix.caoying.utils.TextUtil;
import com.prisatix.caoying.utils.ToastUtil;
import com.prisatix.caoying.utils.ViewHelper;

import java.net.HttpURLConnection;

import org.apache.http.Header;

public class ReportDialog extends Dialog{
	private static Context mContext;
	public static final int TYPE_CAOYING=0;
	public static final int TYPE_DISCUSS=1;
	
	/**
	 * Row labels in display order. Each label's position decides the reason code in the click
	 * switch in getView, and the last entry cancels instead of reporting, so reordering changes
	 * what is sent.
	 */
	private String[] reportes={"垃圾广告","淫秽色情","泄露隐私","人身攻击","其他理由","取消"};
	private LayoutInflater inflater;
	/**
	 * -1 marks that no target is set; setId must replace it before show.
	 */
	private int fid=-1;
	
	private ListView listView;
	private MyAdapter adapter;
	
	private LoadProgressDialog dialog;
	
	private int type;//0 举报电影  1 讨论
	private int report;

	public ReportDialog(Context context,int type) {
		super(context, R.style.progressDialog);
		this.type=type;
		mContext=context;
		inflater=LayoutInflater.from(context);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		View v=inflater.inflate(R.layout.reportdialog, null);
		setContentView(v);
		
		// Full screen width with BOTTOM gravity and wrapped height makes the dialog a strip across
		// the bottom of the screen.
		WindowManager.LayoutParams lp=getWindow().getAttributes();
		lp.height= WindowManager.LayoutParams.WRAP_CONTENT;
		lp.width=ScreenUtil.getSW(mContext);
		lp.gravity=Gravity.BOTTOM;
		
		setCanceledOnTouchOutside(true);
		
		initView(v);
		adapter=new MyAdapter();
		listView.setAdapter(adapter);
	}
	@Override
	public void show() {
		if(fid==-1){
			throw new IllegalArgumentException("fid error");
		}
		super.show();
	}
	

	private void initView(View v){
		listView= ViewHelper.get(v,R.id.reportdialog_gv);
	}

	private class MyAdapter extends BaseAdapter{

		private int pos=0;

		@Override
		public int getCount() {
			return reportes.length;
		}

		@Override
		public String getItem(int i) {
			return reportes[i];
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View convertView, ViewGroup viewGroup) {
			ViewHolder vh;
			if(convertView==null){
				convertView= LayoutInflater.from(mContext).inflate(R.layout.report_item, null);
				vh=new ViewHolder();
				vh.tv= ViewHelper.get(convertView, R.id.report_item_tv);
				convertView.setTag(vh);
			}else{
				vh= (ViewHolder) convertView.getTag();
			}
			vh.tv.setText(reportes[i]);
			// The row position is stored on the button, so the shared click handler reads it when
			// tapped; recycled views get a fresh tag on every getView, so the tag matches the
			// current row.
			vh.tv.setTag(i);
			vh.tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					int pos= (int) view.getTag();
					// Positions 0 to 3 send reason codes 1 to 4, position 4 sends 0, and position
					// 5 only closes the dialog; for example the fifth row sends reason=0 with fid
					// as loveuid.
					switch(pos){
						case 0:
							report=1;
							sendReport(report,fid);
							break;
						case 1:
							report=2;
							sendReport(report,fid);
							break;
						case 2:
							report=3;
							sendReport(report,fid);
							break;
						case 3:
							report=4;
							sendReport(report,fid);
							break;
						case 4:
							report=0;
							sendReport(report,fid);
							break;
						case 5:
							cancel();
							break;
					}
				}
			});
			return convertView;
		}

		class ViewHolder{
			private Button tv;
		}

        public int getPos() {
            return pos;
        }

        public void setPos(int pos) {
            sendReport(report,pos);
        }
    }

	private void sendReport(final int reason, int loveuid){
		dialog = LoadProgressDialog.getDialog(mContext, "举报中...");
		dialog.show();
		RequestParams params=new RequestParams();
		params.put("uid", App.userInfo.getUid());
		// The target id goes under the fid key for films and the cid key for discussions; any
		// other type value sends neither key.
		switch (type){
			case TYPE_CAOYING:
				params.put("fid",fid);
				break;
			case TYPE_DISCUSS:
				params.put("cid",fid);
				break;
		}
		// loveuid is the second argument, which the row click handler fills with fid.
		params.put("loveuid", loveuid);
		params.put("reason", reason);
		HttpUtils.post("report",params,new TextHttpResponseHandler("utf-8"){

			@Override
			public void onSuccess(int i, Header[] headers, String s) {
				// Every success callback closes the report dialog and the progress dialog first.
				// Only a 200 with a non-empty body that parses to a BaseInfo whose status is
				// STATUS_OK shows the success toast; otherwise the toast shows the server message
				// or the HTTP code.
				ReportDialog.this.cancel();
				dialog.dismiss();
				if(i==HttpURLConnection.HTTP_OK&&!TextUtil.isNull(s)){
					BaseInfo info= JsonUtil.parseJStr2Object(BaseInfo.class,s);
					if(info != null && info.status == HttpUtils.STATUS_OK){
						ToastUtil.showToastShort(mContext,"举报成功!");
					}else{
						ToastUtil.showToastShort(mContext,"举报失败,"+(info != null ? info.message : ""));
					}
				}else{
					ToastUtil.showToastShort(mContext,"举报失败!"+i);
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
				// A failed request closes only the progress dialog, so the report list stays open
				// and another reason can be tapped.
				dialog.dismiss();
				ToastUtil.showToastShort(mContext,"举报失败!"+i);
			}
		});
	}

	/**
	 * Must be called before show; the same id is sent as fid or cid, depending on type.
	 */
	public void setId(int id) {
		this.fid = id;
	}
}
