package api;

import com.zy.elecyc.common.api.BaseResponse;
import com.zy.elecyc.module.home.entity.DeviceModelResponse;
import com.zy.elecyc.module.home.entity.DeviceStatusResponse;
import com.zy.elecyc.module.home.entity.FenceDetailResponse;
import com.zy.elecyc.module.home.entity.ScuResponse;
import com.zy.elecyc.module.home.entity.ShareTipResponse;
import com.zy.elecyc.module.home.entity.TrajectoryDetailResponse;
import com.zy.elecyc.module.mine.entity.LastDeviceMessageResponse;
import com.zy.elecyc.module.repair.entity.NearByRepairStationResponse;
import com.zy.elecyc.module.system.entity.AudioResponse;
import com.zy.elecyc.module.system.entity.CreateOrderResponse;
import com.zy.elecyc.module.system.entity.ExpireInfoResponse;
import com.zy.elecyc.module.system.entity.MapResponse;
import com.zy.elecyc.module.system.entity.UpgradeInfoResponse;
import com.zy.elecyc.module.user.entity.DeviceDetailResponse;
import com.zy.elecyc.module.user.entity.DeviceListResponse;
import com.zy.elecyc.module.user.entity.UserResponse;

import io.reactivex.Observable;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * The backend's REST calls. The signed-in user's token and uid travel as query parameters added by
 * UserAgentInterceptor; JSON bodies are built by the callers.
 */
public interface ApiService {

    // User and login

    @POST("user/sendCode")
    Observable<BaseResponse> sendVerifyCode(@Query("phone") String phone);

    @POST("user/sendIntlCode")
    Observable<BaseResponse> sendIntlVerifyCode(@Query("phone") String phone, @Query("areaCode") String areaCode);

    /** Body: phone, password and, overseas, areaCode. */
    @POST("user/login")
    Observable<UserResponse> login(@Body RequestBody body);

    /** Body: phone, code and, overseas, areaCode. */
    @POST("user/loginByCode")
    Observable<UserResponse> loginByCode(@Body RequestBody body);

    @GET("user/info")
    Observable<UserResponse> getUserInfo();

    @POST("user/logout")
    Observable<BaseResponse> logout();

    /** Body: pushToken, platform. */
    @POST("user/pushToken")
    Observable<BaseResponse> uploadPushToken(@Body RequestBody body);

    // Devices

    @GET("device/list")
    Observable<DeviceListResponse> getDeviceList();

    @GET("device/detail")
    Observable<DeviceDetailResponse> getDeviceDetail(@Query("did") String did);

    /** Body: did, mac. */
    @POST("device/bind")
    Observable<BaseResponse> bindDevice(@Body RequestBody body);

    @POST("device/unbind")
    Observable<BaseResponse> unbindDevice(@Query("did") String did);

    @POST("device/remove")
    Observable<BaseResponse> removeDevice(@Query("did") String did);

    @POST("device/reset")
    Observable<BaseResponse> resetDevice(@Query("did") String did);

    @POST("device/rename")
    Observable<BaseResponse> setDeviceName(@Query("did") String did, @Query("name") String name);

    @GET("device/status")
    Observable<DeviceStatusResponse> getDeviceStatus(@Query("did") String did);

    @GET("device/model")
    Observable<DeviceModelResponse> getDeviceModel(@Query("model") String model);

    /** Body: did. */
    @POST("device/expireInfo")
    Observable<ExpireInfoResponse> getExpireInfo(@Body RequestBody body);

    @GET("device/scu")
    Observable<ScuResponse> getScu(@Query("did") String did);

    @GET("device/shareTip")
    Observable<ShareTipResponse> getShareTip();

    @GET("device/lastMessage")
    Observable<LastDeviceMessageResponse> getLastDeviceMessage(@Query("did") String did);

    @POST("device/lock")
    Observable<BaseResponse> lockDevice(@Query("did") String did);

    @POST("device/unlock")
    Observable<BaseResponse> unlockDevice(@Query("did") String did);

    @POST("device/turnOn")
    Observable<BaseResponse> turnOn(@Query("did") String did);

    @POST("device/turnOff")
    Observable<BaseResponse> turnOff(@Query("did") String did);

    @POST("device/findCar")
    Observable<BaseResponse> findCar(@Query("did") String did);

    @POST("device/openSeat")
    Observable<BaseResponse> openSeat(@Query("did") String did);

    @POST("device/clearAlarm")
    Observable<BaseResponse> clearAlarm(@Query("did") String did);

    // Fences and trips

    /** Body: did, fenceName, lat, lng, radius. */
    @POST("fence/add")
    Observable<BaseResponse> addFence(@Body RequestBody body);

    /** Body: did, fid, fenceName, lat, lng, radius. */
    @POST("fence/update")
    Observable<BaseResponse> updateFence(@Body RequestBody body);

    @GET("fence/detail")
    Observable<FenceDetailResponse> getFenceDetail(@Query("did") String did, @Query("fid") String fid);

    @GET("track/detail")
    Observable<TrajectoryDetailResponse> getTrajectoryDetail(@Query("tid") int tid);

    // Firmware

    @GET("device/upgradeInfo")
    Observable<UpgradeInfoResponse> getUpgradeInfo(@Query("did") String did, @Query("type") String type, @Query("version") String version);

    @GET("firmware/check")
    Observable<UpgradeInfoResponse> checkFirmwareUpgrade(@Query("hardVer") String hardVer, @Query("firmVer") String firmVer, @Query("hardType") String hardType);

    @Streaming
    @GET
    Observable<ResponseBody> downloadFile(@Url String url);

    /** The vehicle's session token, encoded, authorises the firmware download. */
    @Streaming
    @GET
    Observable<ResponseBody> downloadFile(@Url String url, @Header("deviceToken") String deviceToken);

    // Sounds and orders

    @Multipart
    @POST("audio/upload")
    Observable<AudioResponse> uploadAudio(@Part MultipartBody.Part file, @Part("name") RequestBody name,
                                          @Part("md5") RequestBody md5, @Part("type") RequestBody type);

    /** Body: did, audioType, fromSource, id, name. */
    @POST("audio/saveConfig")
    Observable<BaseResponse> saveAudioConfig(@Body RequestBody body);

    /** Body: payType, payChannel, packageId, did. */
    @POST("order/create")
    Observable<CreateOrderResponse> createOrder(@Body RequestBody body);

    // Repair stations

    @GET("repair/nearby")
    Observable<NearByRepairStationResponse> getNearbyStations(@Query("lat") double lat, @Query("lng") double lng,
                                                             @Query("radius") int radius, @Query("page") int page,
                                                             @Query("size") int size);

    // Outside service

    /** The place-suggestion service; url is its full address, location "lat,lng". */
    @GET
    Observable<MapResponse> searchPlace(@Url String url, @Query("keyword") String keyword,
                                        @Query("location") String location, @Query("key") String key);
}
