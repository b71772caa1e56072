/*
 * Screen for entering a device number and a device name, where the number can also be filled in by
 * scanning a code. Each text field pushes its trimmed text into the view model after every edit. A
 * scan result written into the number field therefore reaches the view model the same way typing
 * does. onCreate builds the view model and binds it to the layout. Scanning is started with
 * request code 1001, and its result comes back through onActivityResult.
 */
package com.zy.elecyc.module.home.ui;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;

import base.DataBindingActivity;

import com.zy.elecyc.databinding.AddDeviceBinding;

import com.zy.elecyc.R;
import com.zy.elecyc.module.mine.ui.ScanActivity;

import app.dialog.DialogHelper;

import app.web.HeadImageSizer;

import camera.support.CameraPermissions;

import app.device.control.AddDeviceViewModel;

public class AddDeviceActivity extends DataBindingActivity<AddDeviceBinding,AddDeviceViewModel> {
    @Override
    protected void initView() {
        // The screen draws its own header image instead of the shared title bar.
        setTitleBarVisibility(View.GONE);

        // 设置头部背景图
        ImageView ivHeadBg = findViewById(R.id.iv_head_bg);
        HeadImageSizer.setHeightByDrawable(ivHeadBg);

        // 初始化输入框监听，同步数据到ViewModel
        initInputListeners();
    }

    /**
     * 初始化输入框监听
     * 实时同步输入内容到ViewModel
     */
    private void initInputListeners() {
        binding.etDeviceNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed so that leading or trailing spaces never reach the view model: "  AB12 "
                // is stored as "AB12", while the field itself keeps the untrimmed text.
                viewModel.deviceNo.set(s.toString().trim());
            }
        });

        binding.etDeviceName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                viewModel.deviceName.set(s.toString().trim());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1001 matches the code passed to startScanForResult in onClickScan; a cancelled scan or
        // any other request code leaves the field unchanged.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            // 从扫描结果获取内容
            if (data.getStringExtra("result") != null) {
                String scannedId = data.getStringExtra("result");
                // 设置到输入框
                binding.etDeviceNo.setText(scannedId);
            }
        }
    }

    /**
     * With camera permission already held, the scanner opens at once; otherwise an explanation
     * dialog is shown, the scanner opens only from its agree callback, and refusing does nothing.
     */
    public void onClickScan(View view) {
        // 检查相机权限
        if (!CameraPermissions.hasPermission(this, Manifest.permission.CAMERA)) {
            // 请求相机权限
            DialogHelper.showPermissionDialog(this, getString(R.string.intl_permission_sign),
                    getString(R.string.intl_permission_camera), new DialogHelper.PermissionListener() {
                        @Override
                        public void onRefuse() {
                            // 权限被拒绝
                        }

                        @Override
                        public void onAgree() {
                            ScanActivity.startScanForResult(AddDeviceActivity.this, 1001);
                        }
                    });
        } else {
            ScanActivity.startScanForResult(this, 1001);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置布局
        setContentView(R.layout.add_deivce_activity);
        // Created after setContentView and then bound, so the layout's expressions read this
        // instance.
        viewModel = new AddDeviceViewModel(this, getBaseView(), getLifecycleProvider());
        binding.setViewModel(viewModel);

    }
}
