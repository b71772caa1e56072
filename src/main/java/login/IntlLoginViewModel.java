package login;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;
import android.view.View;

import androidx.databinding.ObservableField;

import com.zy.elecyc.AppContext;
import com.zy.elecyc.R;

import app.util.LanguageUtils;
import com.zy.elecyc.module.user.entity.UserEntity;
import io.reactivex.Observable;
import repository.DeviceRepository;
import app.util.ToastUtils;

/**
 * The overseas login: the domestic state plus the country calling code (without "+"), a mode
 * switch and a get-code link. Overseas numbers are only checked for being present.
 */
public class IntlLoginViewModel extends LoginViewModel {
    /**
     * Default "86", without "+"; sent as it stands to loginIntl and the verify-code page.
     */
    public final ObservableField<String> areaCode = new ObservableField<>("86");

    public void setAreaCode(String code) {
        areaCode.set(code);
    }

    public void onSwitchModeClick(View view) {
        passwordMode.set(!passwordMode.get());
    }

    /** Opens the verify-code page, which sends the code, for the typed phone and area code. */
    public void onGetCodeClick(View view) {
        // The agreement is checked before the phone, so an unticked box is reported first.
        if (!agreed.get()) {
            ToastUtils.show(AppContext.getContext().getString(R.string.intl_toast_agree_first));
            return;
        }
        if (TextUtils.isEmpty(phone.get())) {
            ToastUtils.show(AppContext.getContext().getString(R.string.intl_toast_phone_empty));
            return;
        }
        Context context = view.getContext();
        // The view's context may be a wrapper around the Activity; it is unwrapped until the
        // Activity. The view must sit in an Activity, else the cast below fails.
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        LanguageUtils.toVerifyCode((Activity) context, phone.get(), areaCode.get());
    }

    @Override
    protected Observable<UserEntity> passwordLogin(String phone, String password) {
        return new DeviceRepository().loginIntl(phone, password, areaCode.get());
    }

    @Override
    protected String validateInput(String phone, String password) {
        // Present is enough: no format rule as in the domestic check.
        if (TextUtils.isEmpty(phone)) {
            return AppContext.getContext().getString(R.string.intl_toast_phone_empty);
        }
        if (TextUtils.isEmpty(password)) {
            return AppContext.getContext().getString(R.string.intl_toast_password_empty);
        }
        return null;
    }
}
