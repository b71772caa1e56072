/*
 * Builds service-package order and vehicle-sound requests on the shared repository base. Each
 * method first returns checkNetwork's Observable when it gives one; otherwise it sends the call
 * through handleResponse. createOrder and saveAudioConfig post a JSON body built from their
 * arguments. downloadAudio writes the fetched body into a file and emits that file's absolute
 * path.
 */
package order;

import com.zy.elecyc.common.api.BaseResponse;
import com.zy.elecyc.module.system.entity.CreateOrderEntity;
import com.zy.elecyc.module.system.entity.CreateOrderResponse;

import api.ApiService;

import app.callback.Function;
import app.network.BaseRepository;

import io.reactivex.Observable;

import java.io.File;
import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * Orders for service packages, and the sound files configured on a vehicle.
 */
public class OrderApi extends BaseRepository {

    public Observable<CreateOrderEntity> createOrder(String payType, String payChannel, String packageId, String did) {
        Observable precondition = checkNetwork();
        if (precondition != null) return precondition;
        // JSONObject.put declares a checked JSONException, hence the try; putting a null value
        // removes the key, so a null argument is left out of the body.
        JSONObject params = new JSONObject();
        try {
            params.put("payType", payType);
            params.put("payChannel", payChannel);
            params.put("packageId", packageId);
            params.put("did", did);
        } catch (Exception e) {
        }
        return handleResponse(create(ApiService.class).createOrder(jsonBody(params)))
                .map(new Function<CreateOrderResponse, CreateOrderEntity>() {
                    @Override
                    public CreateOrderEntity apply(CreateOrderResponse response) {
                        // The reply's data passes through as it is, with no empty fallback of the
                        // kind the last-message request has.
                        return response.getData();
                    }
                });
    }

    /**
     * Downloads url into dir/fileName, replacing an older copy, and gives the file's path.
     */
    public Observable<String> downloadAudio(String url, final File dir, final String fileName) {
        Observable precondition = checkNetwork();
        if (precondition != null) return precondition;
        return handleResponse(create(ApiService.class).downloadFile(url))
                .map(new Function<ResponseBody, String>() {
                    @Override
                    public String apply(ResponseBody responseBody) throws IOException {
                        // mkdirs makes dir and any missing parents before the write; it returns
                        // false when dir already exists, which is the usual case after the first
                        // download.
                        dir.mkdirs();
                        // The body is written by saveTo into dir/fileName, and the absolute path
                        // of the File it returns becomes the emitted value.
                        return saveTo(responseBody, new File(dir, fileName)).getAbsolutePath();
                    }
                });
    }

    /**
     * Records on the server which sound now sits in the vehicle's audioType slot.
     */
    public Observable<BaseResponse> saveAudioConfig(String did, Integer audioType, Integer fromSource, Integer id, String name) {
        Observable precondition = checkNetwork();
        if (precondition != null) return precondition;
        // A null audioType, fromSource, id or name removes that key instead of sending a JSON
        // null, so the server sees only the fields given.
        JSONObject params = new JSONObject();
        try {
            params.put("did", did);
            params.put("audioType", audioType);
            params.put("fromSource", fromSource);
            params.put("id", id);
            params.put("name", name);
        } catch (Exception e) {
        }
        // No mapping step here: the caller gets handleResponse's BaseResponse directly.
        return handleResponse(create(ApiService.class).saveAudioConfig(jsonBody(params)));
    }
}
