/*
 * Wraps the account endpoints as Observables on the shared repository base: device list, logout,
 * user info, push token, verification codes and the two kinds of login. Each public method that
 * calls the API first returns checkNetwork's Observable when it is non-null, then runs the call
 * through handleResponse, with JSON bodies built from the arguments. The domestic password login
 * and code login delegate to their overseas forms with a null area code. All three user-returning
 * calls are unwrapped by the shared USER mapper.
 */
package repository;

import com.zy.elecyc.common.api.BaseResponse;
import com.zy.elecyc.module.user.entity.DeviceEntity;
import com.zy.elecyc.module.user.entity.DeviceListResponse;
import com.zy.elecyc.module.user.entity.UserEntity;
import com.zy.elecyc.module.user.entity.UserResponse;

import api.ApiService;

import app.callback.Function;
import app.network.BaseRepository;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Login, the signed-in user and the user's device list.
 */
public class DeviceRepository extends BaseRepository {

    /**
     * A reply without a list gives an empty one.
     */
    public Observable<List<DeviceEntity>> getDeviceList() {
        // The precondition is a raw Observable, which is why it can be returned in place of any
        // element type.
        Observable precondition = checkNetwork();
        if (precondition != null) return precondition;
        return handleResponse(create(ApiService.class).getDeviceList())
                .map(new Function<DeviceListResponse, List<DeviceEntity>>() {
                    @Override
                    public List<DeviceEntity> apply(DeviceListResponse response) {
                        // A missing list maps to an empty ArrayList, so subscribers always get a
                        // list they can size.
                        return response.getData() != null ? response.getData() : new ArrayList<DeviceEntity>();
                    }
                });
    }

    public Observable<BaseResponse> logout() {
        Observable precondition = checkNetwork();
        if (precondition != null) return precondition;
        return handleResponse(create(ApiService.class).logout());
    }

    public Observable<UserEntity> getUserInfo() {
        Observable precondition = checkNetwork();
        if (precondition != null) return precondition;
        return handleResponse(create(ApiService.class).getUserInfo()).map(USER);
    }

    /**
     * Both values go in the JSON body; a null token or platform removes that key rather than
     * sending null.
     */
    public Observable<BaseResponse> uploadPushToken(String token, String platform) {
        Observable precondition = checkNetwork();
        if (precondition != null) return precondition;
        JSONObject params = new JSONObject();
        try {
            params.put("pushToken", token);
            params.put("platform", platform);
        } catch (Exception e) {
        }
        return handleResponse(create(ApiService.class).uploadPushToken(jsonBody(params)));
    }

    /**
     * The phone is passed straight to the API call rather than in a JSON body.
     */
    public Observable<BaseResponse> sendVerifyCode(String phone) {
        Observable precondition = checkNetwork();
        if (precondition != null) return precondition;
        return handleResponse(create(ApiService.class).sendVerifyCode(phone));
    }

    /**
     * Same as the domestic code request, with the country calling code passed alongside the
     * number.
     */
    public Observable<BaseResponse> sendIntlVerifyCode(String phone, String areaCode) {
        Observable precondition = checkNetwork();
        if (precondition != null) return precondition;
        return handleResponse(create(ApiService.class).sendIntlVerifyCode(phone, areaCode));
    }

    public Observable<UserEntity> login(String phone, String password) {
        // Domestic login is the overseas login with a null area code, so both share one request
        // path.
        return loginIntl(phone, password, null);
    }

    /**
     * Password login of an overseas number; a null area code is a domestic number.
     */
    public Observable<UserEntity> loginIntl(String phone, String password, String areaCode) {
        Observable precondition = checkNetwork();
        if (precondition != null) return precondition;
        JSONObject params = new JSONObject();
        try {
            params.put("phone", phone);
            params.put("password", password);
            // areaCode is added only when given: a domestic login sends just phone and password,
            // while an overseas one with area code 86 also sends areaCode 86.
            if (areaCode != null) params.put("areaCode", areaCode);
        } catch (Exception e) {
        }
        return handleResponse(create(ApiService.class).login(jsonBody(params))).map(USER);
    }

    public Observable<UserEntity> loginByCode(String phone, String code) {
        // Same delegation as the password login: a null area code marks a domestic number.
        return loginByCodeIntl(phone, code, null);
    }

    /**
     * Code login; the server signs up a number it does not know yet.
     */
    public Observable<UserEntity> loginByCodeIntl(String phone, String code, String areaCode) {
        Observable precondition = checkNetwork();
        if (precondition != null) return precondition;
        JSONObject params = new JSONObject();
        try {
            params.put("phone", phone);
            params.put("code", code);
            // As with password login, areaCode is present in the body only for overseas numbers.
            if (areaCode != null) params.put("areaCode", areaCode);
        } catch (Exception e) {
        }
        return handleResponse(create(ApiService.class).loginByCode(jsonBody(params))).map(USER);
    }

    /**
     * One stateless mapper shared by every user-returning call; it takes the user out of a
     * UserResponse.
     */
    private static final Function<UserResponse, UserEntity> USER = new Function<UserResponse, UserEntity>() {
        @Override
        public UserEntity apply(UserResponse response) {
            return response.getData();
        }
    };
}
