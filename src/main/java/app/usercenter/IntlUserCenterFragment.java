/*
 * Shows the signed-in user's profile and a menu of entries for the international build, opening
 * most entries as web pages through WebLauncher and routing every tap through one single-click
 * listener. initView first fills the name and avatar from the cached UserManager entity, then
 * loadData asks DeviceRepository for fresh user info and overwrites those same views. Logout calls
 * the repository, and only on success clears the stored user, opens the login page and finishes
 * the host activity. Each request observer is handed to the fragment with addDisposable and
 * removes itself when it gets a value or an error.
 */
package app.usercenter;

import app.util.DensityUtils;
import app.util.GlideImageLoader;
import app.util.LanguageUtils;
import app.web.WebLauncher;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zy.elecyc.MainTabActivity;
import com.zy.elecyc.R;
import com.zy.elecyc.common.api.BaseResponse;
import com.zy.elecyc.common.widget.CircleImageView;
import com.zy.elecyc.module.mine.ui.SettingActivity;
import com.zy.elecyc.module.user.entity.UserEntity;

import io.reactivex.observers.DisposableObserver;

import repository.DeviceRepository;
import app.session.UserManager;
import schedulers.RxSchedulers;
import base.BaseFragment;
import listener.SingleClickListener;

public class IntlUserCenterFragment extends BaseFragment {

    /**
     * One listener is shared by all menu rows and dispatches on the view id, so a row reacts only
     * if initView attached this listener to it.
     */
    private SingleClickListener menuClickListener = new SingleClickListener() {
        @Override
        protected void onSingleClick(View v) {
            switch (v.getId()) {
                case R.id.ll_car_manager:
                    String url = WebLauncher.buildNativeUrl("https://h5.ebike.example/device/detail");
                    // The cast requires the fragment to be hosted in MainTabActivity, or it throws
                    // ClassCastException. The id is joined with "&", so the built URL is treated
                    // as already carrying a query string, and a null id is appended as the text
                    // "null".
                    String deviceId = ((MainTabActivity) IntlUserCenterFragment.this.getActivity()).getCurrentDeviceId();
                    WebLauncher.open(v.getContext(), url + "&did=" + deviceId);
                    break;
                case R.id.ll_add_device:
                    WebLauncher.open(v.getContext(), WebLauncher.buildNativeUrl("https://h5.ebike.example/device/bind"));
                    break;
                case R.id.ll_contact_us:
                    WebLauncher.open(v.getContext(), WebLauncher.buildNativeUrl("https://h5.ebike.example/customer"));
                    break;
                case R.id.ll_user_agreement:
                    WebLauncher.open(v.getContext(), WebLauncher.buildNativeUrl("https://h5.ebike.example/agreement"));
                    break;
                case R.id.ll_privacy:
                    WebLauncher.open(v.getContext(), WebLauncher.buildNativeUrl("https://h5.ebike.example/privacy"));
                    break;
                case R.id.ll_logout:
                    requestLogout();
                    break;
                case R.id.ll_user_info:
                    WebLauncher.open(v.getContext(), WebLauncher.buildNativeUrl("https://h5.ebike.example/mine"));
                    break;
                case R.id.ll_user_message:
                    WebLauncher.open(v.getContext(), WebLauncher.buildNativeUrl("https://h5.ebike.example/message/list"));
                    break;
                case R.id.ll_setting:
                    startActivity(new Intent(v.getContext(), SettingActivity.class));
                    break;

                case R.id.ll_lang:
                    // Opens the system language settings screen by its action string instead of
                    // changing the app locale itself.
                    Intent intent = new Intent("android.settings.LOCALE_SETTINGS");
                    // Starting an intent that no activity handles throws
                    // ActivityNotFoundException, so on a device without this screen the tap does
                    // nothing.
                    if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                        startActivity(intent);
                    }
                    break;
            }


        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.user_center_intl_fragment;
    }

    @Override
    protected void initView(View view) {

        LinearLayout contentView = view.findViewById(R.id.ll_content);
        // Pads the content down by the status bar height so it starts below the status bar.
        int top = DensityUtils.getStatusBarHeight(view.getContext());
        contentView.setPadding(0, top, 0, 0);

        TextView nameText = view.findViewById(R.id.tv_name);
        // TextUtils.isEmpty covers both null and "", so a missing nickname shows "---".
        nameText.setText(TextUtils.isEmpty(UserManager.getUserEntity().getNickname()) ? "---" : UserManager.getUserEntity().getNickname());

        CircleImageView photo = view.findViewById(R.id.iv_photo);
        GlideImageLoader.loadUrlImage(photo, UserManager.getUserEntity().getPhoto());

        // A row responds to taps only if it is listed here.
        view.findViewById(R.id.ll_user_agreement).setOnClickListener(menuClickListener);
        view.findViewById(R.id.ll_logout).setOnClickListener(menuClickListener);
        view.findViewById(R.id.ll_user_info).setOnClickListener(menuClickListener);
        view.findViewById(R.id.ll_car_manager).setOnClickListener(menuClickListener);
        view.findViewById(R.id.ll_user_message).setOnClickListener(menuClickListener);
        view.findViewById(R.id.ll_lang).setOnClickListener(menuClickListener);
        view.findViewById(R.id.ll_contact_us).setOnClickListener(menuClickListener);
    }

    @Override
    protected boolean useEventBus() {
        return false;
    }

    @Override
    protected void loadData() {
        loadUserInfo();
    }

    /**
     * Refreshes the name and avatar from the server, replacing what initView drew from the cached
     * entity.
     */
    private void loadUserInfo() {
        DisposableObserver<UserEntity> disposable = new DisposableObserver<UserEntity>() {
            @Override
            public void onNext(UserEntity entity) {
                // Drops the observer from the fragment's tracked set once a value arrives.
                removeDisposable(this);
                // A null entity leaves the cached name and photo from initView in place.
                if (entity != null) {
                    TextView nameText = rootView.findViewById(R.id.tv_name);
                    nameText.setText(TextUtils.isEmpty(entity.getNickname()) ? "---" : entity.getNickname());

                    CircleImageView photo = rootView.findViewById(R.id.iv_photo);
                    GlideImageLoader.loadUrlImage(photo, entity.getPhoto());
                }
            }

            @Override
            public void onError(Throwable e) {
                // On failure the cached profile stays visible and no message is shown.
                removeDisposable(this);
            }

            @Override
            public void onComplete() {

            }
        };

        new DeviceRepository()
                .getUserInfo()
                .compose(RxSchedulers.applySchedulers())
                .subscribe(disposable);
        // Hands the observer to BaseFragment's tracked disposables so the fragment can dispose it
        // while the request is pending.
        addDisposable(disposable);
    }

    /**
     * Sends the logout request with a loading indicator shown. Both outcomes hide the indicator,
     * but the local user data is cleared only after the server call succeeds.
     */
    private void requestLogout() {
        DisposableObserver<BaseResponse> disposable = new DisposableObserver<BaseResponse>() {
            @Override
            public void onNext(BaseResponse response) {
                removeDisposable(this);
                hideLoading();
                showToast(getString(R.string.intl_toast_logout_success));
                // The stored user is cleared before the login page opens and this activity
                // finishes.
                UserManager.clearUserPrefs();
                LanguageUtils.openLoginPage(getActivity());
                getActivity().finish();
            }

            @Override
            public void onError(Throwable e) {
                removeDisposable(this);
                hideLoading();
                // The toast shows the error's own message text.
                showToast(e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        };

        showLoading();
        new DeviceRepository()
                .logout()
                .compose(RxSchedulers.applySchedulers())
                .subscribe(disposable);
        addDisposable(disposable);
    }
}
