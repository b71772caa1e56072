/*
 * Shows the signed-in user's profile, a menu of entries and the app version label, opening most
 * entries as web pages through WebLauncher and routing every tap through one single-click
 * listener. initView sizes the header background, fills the name and avatar from the cached
 * UserManager entity, and attaches the listener. loadData then asks DeviceRepository for fresh
 * user info and overwrites those views. Logout clears the stored user and returns to the login
 * page only after the server call succeeds. Each request observer is handed to the fragment with
 * addDisposable and removes itself on a value or an error.
 */
package app.usercenter;

import app.util.DensityUtils;
import app.util.GlideImageLoader;
import app.util.LanguageUtils;
import app.web.AppInfoUtils;
import app.web.HeadImageSizer;
import app.web.WebLauncher;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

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

public class UserCenterFragment extends BaseFragment {

    /**
     * One listener is shared by all menu rows and dispatches on the view id, so a row reacts only
     * if initView attached this listener to it.
     */
    private SingleClickListener menuClickListener = new SingleClickListener() {
        @Override
        protected void onSingleClick(View v) {
            switch (v.getId()) {
                case R.id.ll_car_manager:
                    // Opens the device list page without a device id, so this fragment puts no
                    // requirement on its host activity.
                    WebLauncher.open(v.getContext(), WebLauncher.buildNativeUrl("https://h5.ebike.example/device/list"));
                    break;
                case R.id.ll_add_device:
                    WebLauncher.open(v.getContext(), WebLauncher.buildNativeUrl("https://h5.ebike.example/device/bind"));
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
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.user_center_fragment;
    }

    @Override
    protected void initView(View view) {
        // Sizes the header background through HeadImageSizer before the rest of the layout setup.
        HeadImageSizer.setHeightByDrawable(view.findViewById(R.id.iv_head_bg));

        LinearLayout contentView = view.findViewById(R.id.ll_content);
        // Pads the content down by the status bar height so it starts below the status bar.
        int top = DensityUtils.getStatusBarHeight(view.getContext());
        contentView.setPadding(0, top, 0, 0);

        TextView nameText = view.findViewById(R.id.tv_name);
        // TextUtils.isEmpty covers both null and "", so a missing nickname shows "---".
        nameText.setText(TextUtils.isEmpty(UserManager.getUserEntity().getNickname()) ? "---" : UserManager.getUserEntity().getNickname());

        CircleImageView photo = view.findViewById(R.id.iv_photo);
        GlideImageLoader.loadUrlImage(photo, UserManager.getUserEntity().getPhoto());

        // Each of the eight ids handled by the switch is attached here.
        view.findViewById(R.id.ll_add_device).setOnClickListener(menuClickListener);
        view.findViewById(R.id.ll_user_agreement).setOnClickListener(menuClickListener);
        view.findViewById(R.id.ll_privacy).setOnClickListener(menuClickListener);
        view.findViewById(R.id.ll_logout).setOnClickListener(menuClickListener);
        view.findViewById(R.id.ll_user_info).setOnClickListener(menuClickListener);
        view.findViewById(R.id.ll_car_manager).setOnClickListener(menuClickListener);
        view.findViewById(R.id.ll_user_message).setOnClickListener(menuClickListener);
        view.findViewById(R.id.ll_setting).setOnClickListener(menuClickListener);
        TextView currentVersion = view.findViewById(R.id.tv_current_version);
        // Shows the version name, or an empty label when it is null or empty.
        currentVersion.setText(TextUtils.isEmpty(AppInfoUtils.getVersionName()) ? "" : AppInfoUtils.getVersionName());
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
                // A null entity leaves the cached name and photo in place.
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
     * but the local user data is cleared only on success.
     */
    private void requestLogout() {
        DisposableObserver<BaseResponse> disposable = new DisposableObserver<BaseResponse>() {
            @Override
            public void onNext(BaseResponse response) {
                removeDisposable(this);
                hideLoading();
                // The toast text is a fixed literal, not a string resource, so it does not follow
                // the device language.
                showToast("退出登录成功");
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
