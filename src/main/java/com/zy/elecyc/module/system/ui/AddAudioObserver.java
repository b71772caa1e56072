/*
 * Receives the uploaded AudioEntity on the main thread and hides the loading indicator, then
 * either confirms success and reloads the WebView page or toasts the error's message.
 */
package com.zy.elecyc.module.system.ui;

import com.zy.elecyc.module.system.entity.AudioEntity;

import io.reactivex.observers.DisposableObserver;

class AddAudioObserver extends DisposableObserver<AudioEntity> {
    private final AddAudioListener listener;

    AddAudioObserver(AddAudioListener listener) {
        this.listener = listener;
    }

    @Override
    public void onNext(AudioEntity audioEntity) {
        this.listener.activity.hideLoading();
        this.listener.activity.showToast("添加成功");
        // Runs the page's own reloadPage() function in the WebView.
        this.listener.activity.getWebView().loadUrl("javascript:reloadPage()");
    }

    @Override
    public void onError(Throwable e) {
        this.listener.activity.hideLoading();
        this.listener.activity.showToast(e.getMessage());
    }

    @Override
    public void onComplete() {
    }
}
