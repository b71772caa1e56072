package com.zy.elecyc.module.system.ui;

import e5.m_2;

import g5.a_2;

import app.dialog.DialogHelper;

class AddAudioListener implements DialogHelper.NameInputListener {
    final String filePath;
    final int type;
    final WebViewActivity activity;

    AddAudioListener(WebViewActivity activity, String filePath, int type) {
        this.activity = activity;
        this.filePath = filePath;
        this.type = type;
    }

    @Override
    public void onNameConfirmed(String name) {
        AddAudioObserver observer = new AddAudioObserver(this);
        this.activity.showLoading();
        m_2.c(new Md5Emitter(this))
                .h(new UploadMapper(this, name))
                .u(a_2.a())
                .subscribe(observer);
    }
}
