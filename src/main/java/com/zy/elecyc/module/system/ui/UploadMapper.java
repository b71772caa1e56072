package com.zy.elecyc.module.system.ui;

import com.zy.elecyc.module.system.entity.AudioEntity;

import e5.p_2;

import app.callback.h_2;

import repository.AudioRepository;

class UploadMapper implements h_2<String, p_2<AudioEntity>> {
    private final AddAudioListener listener;
    private final String name;

    UploadMapper(AddAudioListener listener, String name) {
        this.listener = listener;
        this.name = name;
    }

    @Override
    public p_2<AudioEntity> apply(String md5) {
        AudioRepository rep = new AudioRepository();
        return rep.uploadAudio(this.listener.filePath, name, md5, this.listener.type);
    }
}
