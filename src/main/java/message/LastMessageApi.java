/*
 * Fetches a device's newest message: a network check first, then the API call passed through
 * handleResponse, then the reply's data taken out for subscribers.
 */
package message;

import com.zy.elecyc.module.mine.entity.LastDeviceMessageEntity;
import com.zy.elecyc.module.mine.entity.LastDeviceMessageResponse;

import api.ApiService;

import app.callback.Function;
import app.network.BaseRepository;

import io.reactivex.Observable;

/**
 * The newest message of a device.
 */
public class LastMessageApi extends BaseRepository {

    /**
     * A device without messages gives an entity whose mid is null.
     */
    public Observable<LastDeviceMessageEntity> getLastDeviceMessage(String did) {
        // When checkNetwork gives an Observable, that one is returned and the request is never
        // made.
        Observable precondition = checkNetwork();
        if (precondition != null) return precondition;
        return handleResponse(create(ApiService.class).getLastDeviceMessage(did))
                .map(new Function<LastDeviceMessageResponse, LastDeviceMessageEntity>() {
                    @Override
                    public LastDeviceMessageEntity apply(LastDeviceMessageResponse response) {
                        // A reply with no data becomes a fresh empty entity, so subscribers get an
                        // entity rather than null.
                        return response.getData() != null ? response.getData() : new LastDeviceMessageEntity();
                    }
                });
    }
}
