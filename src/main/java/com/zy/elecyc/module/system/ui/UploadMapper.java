package com.zy.elecyc.module.system.ui;

import com.zy.elecyc.module.system.entity.AudioEntity;

import io.reactivex.ObservableSource;

import io.reactivex.functions.Function;

import repository.AudioRepository;

/**
 * Second step of the add-audio chain: uploads the file together with the MD5 from Md5Emitter.
 */
class UploadMapper implements Function<String, ObservableSource<AudioEntity>> {
    private final AddAudioListener listener;
    private final String name;

    UploadMapper(AddAudioListener listener, String name) {
        this.listener = listener;
        this.name = name;
    }

    @Override
    public ObservableSource<AudioEntity> apply(String md5) {
        // A new repository for each upload. File path and type come from the listener, the name
        // from the dialog.
        AudioRepository rep = new AudioRepository();
        return rep.uploadAudio(this.listener.filePath, name, md5, this.listener.type);
    }
}
