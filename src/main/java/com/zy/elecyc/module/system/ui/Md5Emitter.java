/*
 * Emits the MD5 of the listener's filePath as the first step of the add-audio chain, or an error
 * whose message AddAudioObserver shows as a toast.
 */
package com.zy.elecyc.module.system.ui;

import android.text.TextUtils;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import app.web.FileUtils;

class Md5Emitter implements ObservableOnSubscribe<String> {
    private final AddAudioListener listener;

    Md5Emitter(AddAudioListener listener) {
        this.listener = listener;
    }

    @Override
    public void subscribe(ObservableEmitter<String> emitter) {
        String md5 = FileUtils.getFileMd5(this.listener.filePath);
        // A null or empty hash counts as failure.
        if (TextUtils.isEmpty(md5)) {
            emitter.onError(new Exception("获取MD5失败"));
            return;
        }
        emitter.onNext(md5);
    }
}
