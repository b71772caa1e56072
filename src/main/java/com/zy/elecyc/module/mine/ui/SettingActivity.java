package com.zy.elecyc.module.mine.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.zy.elecyc.R;

import app.web.AppInfoUtils;
import base.DataBindingActivity;

/**
 * Settings page of the user centre: under the title bar it shows the app version.
 */
public class SettingActivity extends DataBindingActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
    }

    @Override
    protected void initView() {
        // tv_version must exist in activity_setting. Otherwise findViewById returns null and
        // setText throws.
        TextView versionView = findViewById(R.id.tv_version);
        versionView.setText(AppInfoUtils.getVersionName());
    }
}
