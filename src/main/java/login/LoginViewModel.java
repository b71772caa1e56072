package login;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;

import com.zy.elecyc.module.user.entity.DeviceEntity;
import com.zy.elecyc.module.user.entity.UserEntity;

import java.util.List;

import app.session.UserManager;
import app.util.ToastUtils;
import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import repository.DeviceRepository;

/**
 * State of the login page: the typed phone and password, the agreement tick, password or code mode
 * and whether the password is shown. The page and its binding read the same fields.
 */
public class LoginViewModel {
    /**
     * Both fields start as "", so get() gives a string before anything is typed.
     */
    public final ObservableField<String> phone = new ObservableField<>("");
    /** The typed password (the secret field). */
    public final ObservableField<String> password = new ObservableField<>("");
    public final ObservableBoolean agreed = new ObservableBoolean(false);
    /** true: phone and password; false: phone only, a code is sent on the next page. */
    public final ObservableBoolean passwordMode = new ObservableBoolean(true);
    public final ObservableBoolean passwordVisible = new ObservableBoolean(false);

    public void onAccountChanged(String account) {
        phone.set(account);
    }

    public void onSecretChanged(String secret) {
        password.set(secret);
    }

    public void onPasswordVisibilityClick(View view) {
        passwordVisible.set(!passwordVisible.get());
    }

    public void onAgreementClick(View view) {
        agreed.set(!agreed.get());
    }

    /**
     * Returns null when the input is invalid (the reason is shown as a toast), otherwise the
     * password login, subscribed on the IO pool.
     */
    public Observable<UserEntity> loginRequest() {
        // Checked before any request is built.
        String error = validateInput(phone.get(), password.get());
        if (error != null) {
            ToastUtils.show(error);
            // Callers must handle null: no request is made.
            return null;
        }
        // Only the subscribing thread is set; the thread results arrive on is left to the caller.
        return passwordLogin(phone.get(), password.get()).subscribeOn(Schedulers.io());
    }

    /** The password login request; the overseas page adds its area code. */
    protected Observable<UserEntity> passwordLogin(String phone, String password) {
        return new DeviceRepository().login(phone, password);
    }

    /** Null when the phone and password may be sent, else the message to show. */
    protected String validateInput(String phone, String password) {
        return UserManager.validateLogin(phone, password);
    }

    /** Emits whether the signed-in account has at least one device. */
    public Observable<Boolean> requestCheckAccount() {
        return new DeviceRepository().getDeviceList()
                .map(new Function<List<DeviceEntity>, Boolean>() {
                    @Override
                    public Boolean apply(List<DeviceEntity> devices) {
                        // A null list counts as no device.
                        return devices != null && devices.size() > 0;
                    }
                })
                .subscribeOn(Schedulers.io());
    }

    /** Shows the password as plain text or masked, keeping the cursor at the end. */
    public static void setPasswordVisible(EditText editText, boolean visible) {
        editText.setTransformationMethod(visible
                ? HideReturnsTransformationMethod.getInstance()
                : PasswordTransformationMethod.getInstance());
        // The cursor goes after the last character so typing goes on from the end.
        editText.setSelection(editText.length());
    }

    /** Marks a mode tab as the current one (dark bold text) or not (grey); it stays clickable. */
    public static void setEnabled(TextView view, boolean enabled) {
        view.setTextColor(enabled ? Color.parseColor("#333333") : Color.parseColor("#9A9A9A"));
        // null keeps the current typeface family and changes only the style.
        view.setTypeface(null, enabled ? Typeface.BOLD : Typeface.NORMAL);
    }
}
