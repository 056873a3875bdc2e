/*
 * Shows the about screen: the app version name goes in one label, and the online config parameter
 * "about" fills a second label when it holds non-blank text.
 */
package com.prisatix.caoying.activity.mine.setting;

import android.os.Bundle;
import android.widget.TextView;

import com.umeng.onlineconfig.OnlineConfigAgent;
import com.prisatix.caoying.R;
import com.prisatix.caoying.activity.BaseActivity;
import com.prisatix.caoying.utils.SystemUtil;
import com.prisatix.caoying.view.TitleBar;

/**
 * 关于本软件的页面
 */
public class AboutActivity extends BaseActivity {

    private TextView version;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initView();
    }


    @Override
    protected void initView() {
        TitleBar bar = getView(R.id.title_bar_layout);
        bar.initBackButton(this);
        bar.setTitle(R.string.about_us);
        version = getView(R.id.ac_about_tv);
        version.setText("版本号 : " + SystemUtil.getVersionName(this));
        
       
        
        String value = OnlineConfigAgent.getInstance().getConfigParams(this, "about");
        TextView txt2 = getView(R.id.txt2);
        // A null or blank parameter leaves the layout's own text in place.
        if(value!=null && !value.trim().equals("")){
            txt2.setText(value);
        }
        
        
    }

}
