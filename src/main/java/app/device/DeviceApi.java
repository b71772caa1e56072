/*
 * Wraps the device endpoints in RxJava observables, so callers can bind, configure, command and
 * query vehicles, and fetches firmware images into the cache directory. Almost every method
 * follows one sequence: ask the inherited checkNetwork for a short-circuit observable, build the
 * request from path arguments or a JSON body, get the ApiService proxy from create, pass the call
 * through handleResponse, optionally map the response to its data entity, and hide the result. The
 * two firmware downloads skip both the network check and handleResponse, and instead hand the raw
 * body to saveTo with a cache file. The class holds no fields; any shared state lives in
 * BaseRepository and AppContext.
 */
package app.device;

import com.zy.elecyc.AppContext;
import com.zy.elecyc.common.api.BaseResponse;
import com.zy.elecyc.module.home.entity.DeviceModelEntity;
import com.zy.elecyc.module.home.entity.DeviceModelResponse;
import com.zy.elecyc.module.home.entity.DeviceStatusEntity;
import com.zy.elecyc.module.home.entity.DeviceStatusResponse;
import com.zy.elecyc.module.home.entity.FenceDetailEntity;
import com.zy.elecyc.module.home.entity.FenceDetailResponse;
import com.zy.elecyc.module.home.entity.ScuEntity;
import com.zy.elecyc.module.home.entity.ScuResponse;
import com.zy.elecyc.module.home.entity.ShareTipEntity;
import com.zy.elecyc.module.home.entity.ShareTipResponse;
import com.zy.elecyc.module.home.entity.TrajectoryDetailEntity;
import com.zy.elecyc.module.home.entity.TrajectoryDetailResponse;
import com.zy.elecyc.module.system.entity.ExpireInfoEntity;
import com.zy.elecyc.module.system.entity.ExpireInfoResponse;
import com.zy.elecyc.module.system.entity.UpgradeInfoEntity;
import com.zy.elecyc.module.system.entity.UpgradeInfoResponse;
import com.zy.elecyc.module.user.entity.DeviceDetailResponse;

import app.callback.Function;

import io.reactivex.Observable;

import api.ApiService;

import app.network.BaseRepository;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class DeviceApi extends BaseRepository {

    public Observable<BaseResponse> bindDevice(String shortId, String mac) {
        // When checkNetwork returns a non-null observable, that observable is handed back
        // unchanged and no request is made. The raw Observable type lets it stand in for any
        // element type. Every method below except the two downloads repeats this guard first.
        Observable precondition = checkNetwork();
        if (precondition != null) return precondition;
        JSONObject params = new JSONObject();
        // org.json's put removes the key when the value is null, so a null shortId or mac produces
        // a body without that field. A caught exception is ignored, so the request is still sent
        // with whatever keys were put.
        try {
            params.put("did", shortId);
            params.put("mac", mac);
        } catch (Exception e) {
        }
        // The JSON object is serialized to text and sent as a UTF-8 JSON body. Every body-building
        // method here uses the same media type string.
        RequestBody body = RequestBody
                .create(MediaType.parse("application/json;charset=UTF-8"), params.toString());
        // hide() wraps the result so callers see a plain Observable and cannot cast it back to the
        // concrete upstream type.
        return handleResponse(create(ApiService.class).bindDevice(body)).hide();
    }

    /**
     * Emits the saved File rather than a response envelope. No checkNetwork guard runs here, and
     * the body does not pass through handleResponse.
     */
    public Observable<File> downloadFirmware(String url, boolean isUpdateBin) {
        return create(ApiService.class).downloadFile(url)
                .map(new Function<ResponseBody, File>() {
                    @Override
                    public File apply(ResponseBody responseBody) throws IOException {
                        // isUpdateBin chooses the target name. True writes update.ufw, the same
                        // file the token-based overload writes. False writes ecu_ble.ota.bin. Both
                        // files live in the app cache directory.
                        File file = new File(AppContext.getInstance().getCacheDir(), isUpdateBin ? "update.ufw" : "ecu_ble.ota.bin");
                        try {
                            return saveTo(responseBody, file);
                        } catch (IOException e) {
                            // A partial image is never left to be flashed.
                            file.delete();
                            // Rethrowing after the delete passes the IOException on to the caller
                            // of apply instead of returning a File.
                            throw e;
                        }
                    }
                }).hide();
    }

    /**
     * Creates a circular fence centred on lat/lng. The radius is sent as the given int, with no
     * range check here.
     */
    public Observable<BaseResponse> addFence(String shortId, String fenceName, double lat, double lng, int radius) {
        Observable precondition = checkNetwork();
        if (precondition != null) return precondition;
        JSONObject params = new JSONObject();
        try {
            params.put("did", shortId);
            params.put("fenceName", fenceName);
            // Android's org.json put rejects NaN and infinite doubles with a JSONException.
            // Because the catch is empty, a NaN lat skips the lat, lng and radius puts, and the
            // body carries only did and fenceName.
            params.put("lat", lat);
            params.put("lng", lng);
            params.put("radius", radius);
        } catch (Exception e) {
        }
        RequestBody body = RequestBody
                .create(MediaType.parse("application/json;charset=UTF-8"), params.toString());
        return handleResponse(create(ApiService.class).addFence(body)).hide();
    }

    public Observable<BaseResponse> updateFence(String shortId, String fid, String fenceName, double lat, double lng, int radius) {
        Observable precondition = checkNetwork();
        if (precondition != null) return precondition;
        JSONObject params = new JSONObject();
        try {
            params.put("did", shortId);
            // fid identifies the fence to overwrite and is put before the coordinates. So with a
            // NaN lat the body still holds did, fid and fenceName, but nothing after them.
            params.put("fid", fid);
            params.put("fenceName", fenceName);
            params.put("lat", lat);
            params.put("lng", lng);
            params.put("radius", radius);
        } catch (Exception e) {
        }
        RequestBody body = RequestBody
                .create(MediaType.parse("application/json;charset=UTF-8"), params.toString());
        return handleResponse(create(ApiService.class).updateFence(body)).hide();
    }

    public Observable<BaseResponse> unbindDevice(String shortId) {
        Observable precondition = checkNetwork();
        if (precondition != null) return precondition;
        // Path-argument calls like this one send no JSON body. shortId goes straight to the
        // ApiService method, and the envelope from handleResponse is returned as is.
        return handleResponse(create(ApiService.class).unbindDevice(shortId)).hide();
    }

    public Observable<BaseResponse> removeDevice(String shortId) {
        Observable precondition = checkNetwork();
        if (precondition != null) return precondition;
        return handleResponse(create(ApiService.class).removeDevice(shortId)).hide();
    }

    public Observable<DeviceStatusEntity> getDeviceStatus(String shortId) {
        Observable precondition = checkNetwork();
        if (precondition != null) return precondition;
        return handleResponse(create(ApiService.class).getDeviceStatus(shortId))
                .map(new Function<DeviceStatusResponse, DeviceStatusEntity>() {
                    @Override
                    public DeviceStatusEntity apply(DeviceStatusResponse deviceStatusResponse) {
                        // A response with null data is mapped to a freshly constructed
                        // DeviceStatusEntity, so subscribers get a default object instead of null.
                        // getDeviceModel, getScu, getShareTip and checkFirmwareUpgrade use the
                        // same fallback.
                        return deviceStatusResponse.getData() != null ? deviceStatusResponse.getData() : new DeviceStatusEntity();
                    }
                }).hide();
    }

    public Observable<DeviceModelEntity> getDeviceModel(String shortId) {
        Observable precondition = checkNetwork();
        if (precondition != null) return precondition;
        return handleResponse(create(ApiService.class).getDeviceModel(shortId))
                .map(new Function<DeviceModelResponse, DeviceModelEntity>() {
                    @Override
                    public DeviceModelEntity apply(DeviceModelResponse modelResponse) {
                        return modelResponse.getData() != null ? modelResponse.getData()
                                : new DeviceModelEntity();
                    }
                }).hide();
    }

    /**
     * Unlike the other lookups, this one posts did in a JSON body rather than passing shortId as a
     * call argument.
     */
    public Observable<ExpireInfoEntity> getExpireInfo(String shortId) {
        Observable precondition = checkNetwork();
        if (precondition != null) return precondition;
        JSONObject params = new JSONObject();
        try {
            params.put("did", shortId);
        } catch (Exception e) {
        }
        RequestBody body = RequestBody
                .create(MediaType.parse("application/json;charset=UTF-8"), params.toString());
        return handleResponse(create(ApiService.class).getExpireInfo(body))
                .map(new Function<ExpireInfoResponse, ExpireInfoEntity>() {
                    @Override
                    public ExpireInfoEntity apply(ExpireInfoResponse expireInfoResponse) {
                        // getData is returned without a fallback entity, unlike getDeviceStatus.
                        // getFenceDetail, getTrajectoryDetail and getUpgradeInfo map the same way.
                        return expireInfoResponse.getData();
                    }
                }).hide();
    }

    public Observable<FenceDetailEntity> getFenceDetail(String shortId, String fid) {
        Observable precondition = checkNetwork();
        if (precondition != null) return precondition;
        return handleResponse(create(ApiService.class).getFenceDetail(shortId, fid))
                .map(new Function<FenceDetailResponse, FenceDetailEntity>() {
                    @Override
                    public FenceDetailEntity apply(FenceDetailResponse fenceDetailResponse) {
                        return fenceDetailResponse.getData();
                    }
                }).hide();
    }

    public Observable<String> getDeviceMac(String shortId) {
        Observable precondition = checkNetwork();
        if (precondition != null) return precondition;
        return handleResponse(create(ApiService.class).getDeviceDetail(shortId))
                .map(new Function<DeviceDetailResponse, String>() {
                    @Override
                    public String apply(DeviceDetailResponse response) {
                        // Only the mac field of the device detail is kept. getData is dereferenced
                        // directly, so a response with null data makes apply throw a
                        // NullPointerException instead of returning a value.
                        return response.getData().getMac();
                    }
                }).hide();
    }

    public Observable<ScuEntity> getScu(String shortId) {
        Observable precondition = checkNetwork();
        if (precondition != null) return precondition;
        return handleResponse(create(ApiService.class).getScu(shortId))
                .map(new Function<ScuResponse, ScuEntity>() {
                    @Override
                    public ScuEntity apply(ScuResponse scuResponse) {
                        return scuResponse.getData() != null ? scuResponse.getData() : new ScuEntity();
                    }
                }).hide();
    }

    public Observable<ShareTipEntity> getShareTip() {
        Observable precondition = checkNetwork();
        if (precondition != null) return precondition;
        return handleResponse(create(ApiService.class).getShareTip())
                .map(new Function<ShareTipResponse, ShareTipEntity>() {
                    @Override
                    public ShareTipEntity apply(ShareTipResponse shareTipResponse) {
                        return shareTipResponse.getData() != null ? shareTipResponse.getData() : new ShareTipEntity();
                    }
                }).hide();
    }

    /**
     * Trajectories are looked up by a numeric tid, not by the device shortId.
     */
    public Observable<TrajectoryDetailEntity> getTrajectoryDetail(int tid) {
        Observable precondition = checkNetwork();
        if (precondition != null) return precondition;
        return handleResponse(create(ApiService.class).getTrajectoryDetail(tid))
                .map(new Function<TrajectoryDetailResponse, TrajectoryDetailEntity>() {
                    @Override
                    public TrajectoryDetailEntity apply(TrajectoryDetailResponse trajectoryResponse) {
                        return trajectoryResponse.getData();
                    }
                }).hide();
    }

    public Observable<UpgradeInfoEntity> getUpgradeInfo(String shortId, String type, String curVersion) {
        Observable precondition = checkNetwork();
        if (precondition != null) return precondition;
        // type and curVersion are forwarded unchanged alongside shortId. No version comparison
        // happens locally.
        return handleResponse(create(ApiService.class).getUpgradeInfo(shortId, type, curVersion))
                .map(new Function<UpgradeInfoResponse, UpgradeInfoEntity>() {
                    @Override
                    public UpgradeInfoEntity apply(UpgradeInfoResponse upgradeInfoResponse) {
                        return upgradeInfoResponse.getData();
                    }
                }).hide();
    }

    public Observable<BaseResponse> resetDevice(String shortId) {
        Observable precondition = checkNetwork();
        if (precondition != null) return precondition;
        return handleResponse(create(ApiService.class).resetDevice(shortId)).hide();
    }

    public Observable<BaseResponse> setDeviceName(String shortId, String name) {
        Observable precondition = checkNetwork();
        if (precondition != null) return precondition;
        return handleResponse(create(ApiService.class).setDeviceName(shortId, name).hide());
    }

    /**
     * lockDevice, unlockDevice, clearAlarm, turnOn, turnOff, findCar and openSeat are one-shot
     * commands with the same shape: the guard, a path call with shortId, and the response envelope
     * as the result.
     */
    public Observable<BaseResponse> lockDevice(String shortId) {
        Observable precondition = checkNetwork();
        if (precondition != null) return precondition;
        return handleResponse(create(ApiService.class).lockDevice(shortId)).hide();
    }

    public Observable<BaseResponse> unlockDevice(String shortId) {
        Observable precondition = checkNetwork();
        if (precondition != null) return precondition;
        return handleResponse(create(ApiService.class).unlockDevice(shortId)).hide();
    }

    public Observable<BaseResponse> clearAlarm(String shortId) {
        Observable precondition = checkNetwork();
        if (precondition != null) return precondition;
        return handleResponse(create(ApiService.class).clearAlarm(shortId)).hide();
    }

    public Observable<BaseResponse> turnOn(String shortId) {
        Observable precondition = checkNetwork();
        if (precondition != null) return precondition;
        return handleResponse(create(ApiService.class).turnOn(shortId)).hide();
    }

    public Observable<BaseResponse> turnOff(String shortId) {
        Observable precondition = checkNetwork();
        if (precondition != null) return precondition;
        return handleResponse(create(ApiService.class).turnOff(shortId)).hide();
    }

    public Observable<BaseResponse> findCar(String shortId) {
        Observable precondition = checkNetwork();
        if (precondition != null) return precondition;
        return handleResponse(create(ApiService.class).findCar(shortId)).hide();
    }

    public Observable<BaseResponse> openSeat(String shortId) {
        Observable precondition = checkNetwork();
        if (precondition != null) return precondition;
        return handleResponse(create(ApiService.class).openSeat(shortId)).hide();
    }

    /**
     * The newest firmware for the hardware the vehicle reported. With none newer the entity is
     * empty (no download url).
     */
    public Observable<UpgradeInfoEntity> checkFirmwareUpgrade(String hardVer, String firmVer, String hardType) {
        Observable precondition = checkNetwork();
        if (precondition != null) return precondition;
        return handleResponse(create(ApiService.class).checkFirmwareUpgrade(hardVer, firmVer, hardType))
                .map(new Function<UpgradeInfoResponse, UpgradeInfoEntity>() {
                    @Override
                    public UpgradeInfoEntity apply(UpgradeInfoResponse upgradeInfoResponse) {
                        // Null data becomes a new UpgradeInfoEntity, which the doc above treats as
                        // the case where no newer firmware exists. Callers therefore never receive
                        // null from this mapping.
                        return upgradeInfoResponse.getData() != null ? upgradeInfoResponse.getData() : new UpgradeInfoEntity();
                    }
                }).hide();
    }

    /**
     * Downloads the firmware with the vehicle's encoded token to the cache dir as update.ufw, where
     * the OTA upgrade reads it.
     */
    public Observable<File> downloadFirmware(String url, String encodedToken) {
        // encodedToken is passed to downloadFile together with the url. As in the other overload,
        // there is no network guard and no handleResponse.
        return create(ApiService.class).downloadFile(url, encodedToken)
                .map(new Function<ResponseBody, File>() {
                    @Override
                    public File apply(ResponseBody responseBody) throws IOException {
                        // Always writes update.ufw, the same name the boolean overload uses when
                        // isUpdateBin is true. An IOException from saveTo propagates from apply
                        // without the file being deleted.
                        return saveTo(responseBody, new File(AppContext.getInstance().getCacheDir(), "update.ufw"));
                    }
                }).hide();
    }
}
