/*
 * Runs the add-audio chain once a name is confirmed. Md5Emitter hashes filePath, UploadMapper
 * uploads the file with the name, MD5 and type, and AddAudioObserver handles the result on the
 * main thread. All three read this object's fields.
 */
package com.zy.elecyc.module.system.ui;

import io.reactivex.Observable;

import io.reactivex.android.schedulers.AndroidSchedulers;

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
        // Hidden again by AddAudioObserver on success or on error.
        this.activity.showLoading();
        Observable.create(new Md5Emitter(this))
                .flatMap(new UploadMapper(this, name))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }
}
