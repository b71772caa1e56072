package request;

import com.zy.elecyc.module.system.entity.MapResponse;

import api.ApiService;

import app.network.BaseRepository;

import io.reactivex.Observable;

/**
 * Place suggestions for a keyword from the outside place-search service, biased to a position.
 * The system property elecyc.poi.url points it at another server; elecyc.poi.key, when set, is
 * sent as the service key.
 */
public class PoiSearchRequest extends BaseRepository {

    private static final String SUGGESTION_URL = "https://apis.map.qq.com/ws/place/v1/suggestion";

    /**
     * The suggestion service's URL: elecyc.poi.url when set, else the outside service.
     */
    public static String suggestionUrl() {
        // Read on every call, so a property set at runtime applies to the next search.
        return System.getProperty("elecyc.poi.url", SUGGESTION_URL);
    }

    public Observable<MapResponse> search(String keyword, double lat, double lng) {
        Observable precondition = checkNetwork();
        if (precondition != null) return precondition;
        // The position goes as "lat,lng" in Java's default double text, e.g. 45.5 and 100.5 give
        // "45.5,100.5".
        return handleResponse(create(ApiService.class).searchPlace(suggestionUrl(), keyword, lat + "," + lng,
                System.getProperty("elecyc.poi.key")));
    }
}
