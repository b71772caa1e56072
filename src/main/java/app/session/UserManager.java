/*
 * Keeps the signed-in user as Gson JSON under the sp_user key through PreferenceUtil, and derives
 * login state, token and uid from it on every call, with nothing held in memory. It also checks
 * login form input, makes a salted MD5 signature, and stores the push token and platform. Those
 * are uploaded through DeviceRepository when a user is logged in, and a login event is broadcast
 * locally. saveUser must run before isLoggedIn, getToken or the alias step of syncPushToken can
 * see a user.
 */
package app.session;

import app.util.PreferenceUtil;

import app.push.PushAlias;

import repository.DeviceRepository;

import io.reactivex.Observer;

import schedulers.RxSchedulers;

import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.zy.elecyc.AppContext;
import com.zy.elecyc.common.api.BaseResponse;
import com.zy.elecyc.module.user.entity.UserEntity;

import io.reactivex.disposables.Disposable;

import java.security.MessageDigest;
import java.util.Locale;

/**
 * 用户信息保存与Token获取。
 */
public class UserManager {

    /**
     * Returns the first error message for the login form, or null when both fields pass. The phone
     * is checked before the password, so an empty pair reports the phone error.
     */
    public static String validateLogin(String phone, String password) {
        String phoneErr = validatePhone(phone);
        if (phoneErr != null) return phoneErr;
        if (TextUtils.isEmpty(password)) return "密码不能为空";
        return null;
    }

    public static String validatePhone(String phone) {
        if (TextUtils.isEmpty(phone)) return "手机号不能为空";
        if (!isValidPhone(phone)) return "手机号不正确";
        return null;
    }

    public static void clearUserPrefs() {
        PreferenceUtil.remove(AppContext.getContext(), "sp_user");
    }

    /**
     * Appends a fixed suffix to the source, hashes it with MD5 and writes each of the 16 digest
     * bytes as two uppercase hex digits, giving 32 characters. If the digest step throws, the
     * salted input itself is returned instead of a hash.
     */
    public static String md5Sign(String source) {
        String input = source + "SALT_PLACEHOLDER";
        String output = null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(input.getBytes());
            byte[] results = messageDigest.digest();
            StringBuilder checkCode = new StringBuilder();
            int i;
            for (i = 0; i < results.length; i++) {
                checkCode.append(String.format("%02X", results[i]));
            }
            output = checkCode.toString().toUpperCase(Locale.CHINA);
        } catch (Exception ignored) {
        }
        if (output == null) {
            output = input;
        }
        return output;
    }

    public static String getToken() {
        UserEntity entity = getUserEntity();
        if (entity != null) return entity.getToken();
        return null;
    }

    public static String getUid() {
        UserEntity entity = getUserEntity();
        if (entity != null) return entity.getUid();
        return null;
    }

    /**
     * Reads and parses the stored JSON on every call. An empty value or JSON that Gson cannot
     * parse yields null, so callers see both cases as no user.
     */
    public static UserEntity getUserEntity() {
        String user = PreferenceUtil.getString(AppContext.getContext(), "sp_user", "");
        if (!TextUtils.isEmpty(user)) {
            try {
                Gson gson = new Gson();
                return gson.fromJson(user, UserEntity.class);
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Both uid and token must be non-empty. A stored user missing either one counts as logged out.
     */
    public static boolean isLoggedIn() {
        String uid = getUid();
        String token = getToken();
        return !TextUtils.isEmpty(uid) && !TextUtils.isEmpty(token);
    }

    public static boolean isValidPhone(String phone) {
        if (phone == null) return false;
        // Accepts exactly eleven digits where the first is 1, so a ten-digit number, a leading
        // plus sign or spaces all fail.
        return phone.matches("^1\\d{10}$");
    }

    /**
     * Uploads the saved push token and platform when both exist, without checking login state. It
     * then sets the push alias to the uid when one is stored, and any failure while setting the
     * alias is swallowed so it never reaches the caller.
     */
    public static void syncPushToken() {
        String pushToken = PreferenceUtil.getString(AppContext.getContext(), "sp_push_token", "");
        String pushPlatform = PreferenceUtil.getString(AppContext.getContext(), "sp_push_platform", "");
        if (!TextUtils.isEmpty(pushToken) && !TextUtils.isEmpty(pushPlatform)) {
            // The observer keeps the Disposable from onSubscribe and disposes it on completion or
            // error. Response bodies are ignored.
            Observer<BaseResponse> observer = new Observer<BaseResponse>() {
                Disposable disposable;

                @Override
                public void onNext(BaseResponse response) {
                }

                @Override
                public void onError(Throwable t) {
                    disposable.dispose();
                }

                @Override
                public void onComplete() {
                    disposable.dispose();
                }

                @Override
                public void onSubscribe(Disposable d) {
                    disposable = d;
                }
            };
            DeviceRepository repository = new DeviceRepository();
            repository.uploadPushToken(pushToken, pushPlatform)
                    .compose(RxSchedulers.applySchedulers())
                    .subscribe(observer);
        }
        try {
            if (!TextUtils.isEmpty(getUid())) {
                PushAlias.setAlias(getUid());
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Writes the token and platform only when they differ from the saved values, and uploads them
     * only when a user is logged in. If no user is logged in, the saved pair stays for
     * syncPushToken to send later. An empty token or platform does nothing at all.
     */
    public static void updatePushToken(String platform, String token) {
        if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(platform)) {
            if (!token.equals(PreferenceUtil.getString(AppContext.getContext(), "sp_push_token", ""))) {
                PreferenceUtil.putString(AppContext.getContext(), "sp_push_token", token);
            }
            if (!platform.equals(PreferenceUtil.getString(AppContext.getContext(), "sp_push_platform", ""))) {
                PreferenceUtil.putString(AppContext.getContext(), "sp_push_platform", platform);
            }
            if (isLoggedIn()) {
                Observer<BaseResponse> observer = new Observer<BaseResponse>() {
                    Disposable disposable;

                    @Override
                    public void onNext(BaseResponse response) {
                    }

                    @Override
                    public void onError(Throwable t) {
                        disposable.dispose();
                    }

                    @Override
                    public void onComplete() {
                        disposable.dispose();
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }
                };
                DeviceRepository repository = new DeviceRepository();
                repository.uploadPushToken(token, platform)
                        .compose(RxSchedulers.applySchedulers())
                        .subscribe(observer);
            }
        }
    }

    /**
     * Overwrites any previous user. The JSON written here is what getUserEntity later parses back
     * into a UserEntity.
     */
    public static void saveUser(UserEntity user) {
        Gson gson = new Gson();
        String json = gson.toJson(user);
        PreferenceUtil.putString(AppContext.getContext(), "sp_user", json);
    }

    /**
     * Tells open pages that a user has just signed in; WebViewActivity answers by handing the
     * token and uid to its page.
     */
    public static void updateLoginState() {
        LocalBroadcastManager.getInstance(AppContext.getContext())
                .sendBroadcast(new Intent("com.zy.elecyc.intent.action.LOGIN"));
    }

}
