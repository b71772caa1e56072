package com.zy.elecyc.module.system.ui;

import android.text.TextUtils;

import e5.n_2;
import e5.o_2;

import app.web.FileUtils;

class Md5Emitter implements o_2<String> {
    private final AddAudioListener listener;

    Md5Emitter(AddAudioListener listener) {
        this.listener = listener;
    }

    @Override
    public void a(n_2<String> emitter) {
        String md5 = FileUtils.getFileMd5(this.listener.filePath);
        if (TextUtils.isEmpty(md5)) {
            emitter.onError(new Exception("获取MD5失败"));
            return;
        }
        emitter.onNext(md5);
    }
}
