package repository;

import com.zy.elecyc.module.system.entity.AudioEntity;
import com.zy.elecyc.module.system.entity.AudioResponse;

import api.ApiService;

import app.callback.Function;
import app.network.BaseRepository;

import io.reactivex.Observable;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Uploads the user's own sounds.
 */
public class AudioRepository extends BaseRepository {

    /**
     * Sends the file at path as a multipart upload with its display name and MD5, which the server
     * checks against the bytes it receives.
     */
    public Observable<AudioEntity> uploadAudio(String path, String name, String md5, int type) {
        // OkHttp reads the file when the request body is written, not here, so it must still exist
        // when the upload runs.
        Observable precondition = checkNetwork();
        if (precondition != null) return precondition;
        File file = new File(path);
        // The part's file name is the file's own name; the display name travels separately as
        // name, and type as its decimal text.
        MultipartBody.Part filePart = MultipartBody.Part.createFormData("file", file.getName(),
                RequestBody.create(MediaType.parse("application/octet-stream"), file));
        MediaType text = MediaType.parse("text/plain");
        return handleResponse(create(ApiService.class).uploadAudio(filePart, RequestBody.create(text, name),
                RequestBody.create(text, md5), RequestBody.create(text, String.valueOf(type))))
                .map(new Function<AudioResponse, AudioEntity>() {
                    @Override
                    public AudioEntity apply(AudioResponse response) {
                        return response.getData();
                    }
                });
    }
}
