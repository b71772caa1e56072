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

import reactive.Observable;

import api.ApiService;

import base.BaseRepository;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class DeviceApi extends BaseRepository {

    public Observable<BaseResponse> bindDevice(String shortId, String mac) {
        Observable precondition = checkPrecondition();
        if (precondition != null) return precondition;
        JSONObject params = new JSONObject();
        try {
            params.put("did", shortId);
            params.put("mac", mac);
        } catch (Exception e) {
        }
        RequestBody body = RequestBody
                .create(MediaType.d("application/json;charset=UTF-8"), params.toString());
        return transform(createApi(ApiService.class).bindDevice(body)).asObservable();
    }

    public Observable<File> downloadFirmware(String url, boolean isUpdateBin) {
        return createApi(ApiService.class).downloadFile(url)
                .map(new Function<ResponseBody, File>() {
                    @Override
                    public File apply(ResponseBody responseBody) throws IOException {
                        InputStream is = responseBody.byteStream();
                        File file = new File(AppContext.getInstance().getCacheDir(), isUpdateBin ? "update.ufw" : "ecu_ble.ota.bin");
                        FileOutputStream fos = new FileOutputStream(file);
                        byte[] buf = new byte[4096];
                        int len = -1;
                        while ((len = is.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                        }
                        fos.close();
                        is.close();
                        return file;
                    }
                }).asObservable();
    }

    public Observable<BaseResponse> addFence(String shortId, String fenceName, double lat, double lng, int radius) {
        Observable precondition = checkPrecondition();
        if (precondition != null) return precondition;
        JSONObject params = new JSONObject();
        try {
            params.put("did", shortId);
            params.put("fenceName", fenceName);
            params.put("lat", lat);
            params.put("lng", lng);
            params.put("radius", radius);
        } catch (Exception e) {
        }
        RequestBody body = RequestBody
                .create(MediaType.d("application/json;charset=UTF-8"), params.toString());
        return transform(createApi(ApiService.class).addFence(body)).asObservable();
    }

    public Observable<BaseResponse> updateFence(String shortId, String fid, String fenceName, double lat, double lng, int radius) {
        Observable precondition = checkPrecondition();
        if (precondition != null) return precondition;
        JSONObject params = new JSONObject();
        try {
            params.put("did", shortId);
            params.put("fid", fid);
            params.put("fenceName", fenceName);
            params.put("lat", lat);
            params.put("lng", lng);
            params.put("radius", radius);
        } catch (Exception e) {
        }
        RequestBody body = RequestBody
                .create(MediaType.d("application/json;charset=UTF-8"), params.toString());
        return transform(createApi(ApiService.class).updateFence(body)).asObservable();
    }

    public Observable<BaseResponse> unbindDevice(String shortId) {
        Observable precondition = checkPrecondition();
        if (precondition != null) return precondition;
        return transform(createApi(ApiService.class).unbindDevice(shortId)).asObservable();
    }

    public Observable<BaseResponse> removeDevice(String shortId) {
        Observable precondition = checkPrecondition();
        if (precondition != null) return precondition;
        return transform(createApi(ApiService.class).removeDevice(shortId)).asObservable();
    }

    public Observable<DeviceStatusEntity> getDeviceStatus(String shortId) {
        Observable precondition = checkPrecondition();
        if (precondition != null) return precondition;
        return transform(createApi(ApiService.class).getDeviceStatus(shortId))
                .map(new Function<DeviceStatusResponse, DeviceStatusEntity>() {
                    @Override
                    public DeviceStatusEntity apply(DeviceStatusResponse deviceStatusResponse) {
                        return deviceStatusResponse.getData() != null ? deviceStatusResponse.getData() : new DeviceStatusEntity();
                    }
                }).asObservable();
    }

    public Observable<DeviceModelEntity> getDeviceModel(String shortId) {
        Observable precondition = checkPrecondition();
        if (precondition != null) return precondition;
        return transform(createApi(ApiService.class).getDeviceModel(shortId)
                .map(new Function<DeviceModelResponse, DeviceModelEntity>() {
                    @Override
                    public DeviceModelEntity apply(DeviceModelResponse modelResponse) {
                        return modelResponse.getData() != null ? modelResponse.getData()
                                : new DeviceModelEntity();
                    }
                }).asObservable());
    }

    public Observable<ExpireInfoEntity> getExpireInfo(String shortId) {
        Observable precondition = checkPrecondition();
        if (precondition != null) return precondition;
        JSONObject params = new JSONObject();
        try {
            params.put("did", shortId);
        } catch (Exception e) {
        }
        RequestBody body = RequestBody
                .create(MediaType.d("application/json;charset=UTF-8"), params.toString());
        return transform(createApi(ApiService.class).getExpireInfo(body))
                .map(new Function<ExpireInfoResponse, ExpireInfoEntity>() {
                    @Override
                    public ExpireInfoEntity apply(ExpireInfoResponse expireInfoResponse) {
                        return expireInfoResponse.getData();
                    }
                }).asObservable();
    }

    public Observable<FenceDetailEntity> getFenceDetail(String shortId, String fid) {
        Observable precondition = checkPrecondition();
        if (precondition != null) return precondition;
        return transform(createApi(ApiService.class).getFenceDetail(shortId, fid)
                .map(new Function<FenceDetailResponse, FenceDetailEntity>() {
                    @Override
                    public FenceDetailEntity apply(FenceDetailResponse fenceDetailResponse) {
                        return fenceDetailResponse.getData();
                    }
                }).asObservable());
    }

    public Observable<String> getDeviceMac(String shortId) {
        Observable precondition = checkPrecondition();
        if (precondition != null) return precondition;
        return transform(createApi(ApiService.class).getDeviceDetail(shortId)
                .map(new Function<DeviceDetailResponse, String>() {
                    @Override
                    public String apply(DeviceDetailResponse response) {
                        return response.getData().getMac();
                    }
                }).asObservable());
    }

    public Observable<ScuEntity> getScu(String shortId) {
        Observable precondition = checkPrecondition();
        if (precondition != null) return precondition;
        return transform(createApi(ApiService.class).getScu(shortId))
                .map(new Function<ScuResponse, ScuEntity>() {
                    @Override
                    public ScuEntity apply(ScuResponse scuResponse) {
                        return scuResponse.getData() != null ? scuResponse.getData() : new ScuEntity();
                    }
                }).asObservable();
    }

    public Observable<ShareTipEntity> getShareTip() {
        Observable precondition = checkPrecondition();
        if (precondition != null) return precondition;
        return transform(createApi(ApiService.class).getShareTip()
                .map(new Function<ShareTipResponse, ShareTipEntity>() {
                    @Override
                    public ShareTipEntity apply(ShareTipResponse shareTipResponse) {
                        return shareTipResponse.getData() != null ? shareTipResponse.getData() : new ShareTipEntity();
                    }
                }).asObservable());
    }

    public Observable<TrajectoryDetailEntity> getTrajectoryDetail(int tid) {
        Observable precondition = checkPrecondition();
        if (precondition != null) return precondition;
        return transform(createApi(ApiService.class).getTrajectoryDetail(tid)
                .map(new Function<TrajectoryDetailResponse, TrajectoryDetailEntity>() {
                    @Override
                    public TrajectoryDetailEntity apply(TrajectoryDetailResponse trajectoryResponse) {
                        return trajectoryResponse.getData();
                    }
                }).asObservable());
    }

    public Observable<UpgradeInfoEntity> getUpgradeInfo(String shortId, String type, String curVersion) {
        Observable precondition = checkPrecondition();
        if (precondition != null) return precondition;
        return transform(createApi(ApiService.class).getUpgradeInfo(shortId, type, curVersion)
                .map(new Function<UpgradeInfoResponse, UpgradeInfoEntity>() {
                    @Override
                    public UpgradeInfoEntity apply(UpgradeInfoResponse upgradeInfoResponse) {
                        return upgradeInfoResponse.getData();
                    }
                }).asObservable());
    }

    public Observable<BaseResponse> resetDevice(String shortId) {
        Observable precondition = checkPrecondition();
        if (precondition != null) return precondition;
        return transform(createApi(ApiService.class).resetDevice(shortId)).asObservable();
    }

    public Observable<BaseResponse> setDeviceName(String shortId, String name) {
        return transform(createApi(ApiService.class).setDeviceName(shortId, name).asObservable());
    }

    public Observable<BaseResponse> lockDevice(String shortId) {
        Observable precondition = checkPrecondition();
        if (precondition != null) return precondition;
        return transform(createApi(ApiService.class).lockDevice(shortId)).asObservable();
    }

    public Observable<BaseResponse> unlockDevice(String shortId) {
        Observable precondition = checkPrecondition();
        if (precondition != null) return precondition;
        return transform(createApi(ApiService.class).unlockDevice(shortId)).asObservable();
    }

    public Observable<BaseResponse> clearAlarm(String shortId) {
        Observable precondition = checkPrecondition();
        if (precondition != null) return precondition;
        return transform(createApi(ApiService.class).clearAlarm(shortId)).asObservable();
    }
}
