package api;

import com.zy.elecyc.module.repair.entity.NearByRepairStationEntity;
import com.zy.elecyc.module.repair.entity.NearByRepairStationResponse;

import app.callback.Function;
import app.network.BaseRepository;

import io.reactivex.Observable;

/**
 * Repair stations around a position.
 */
public class RepairStationApi extends BaseRepository {

    /**
     * Stations within radius metres of lat/lng, nearest first; page counts from 0 and holds size
     * stations.
     */
    public Observable<NearByRepairStationEntity> getNearbyStations(double lat, double lng, int radius, int page, int size) {
        Observable precondition = checkNetwork();
        if (precondition != null) return precondition;
        return handleResponse(create(ApiService.class).getNearbyStations(lat, lng, radius, page, size))
                .map(new Function<NearByRepairStationResponse, NearByRepairStationEntity>() {
                    @Override
                    public NearByRepairStationEntity apply(NearByRepairStationResponse response) {
                        return response.getData() != null ? response.getData() : new NearByRepairStationEntity();
                    }
                });
    }
}
