/*
 * Binds a device by the number typed into deviceNo and, when deviceName is filled in, names it in
 * a second request chained after the binding. onSubmitClick checks the number, shows loading and
 * runs both server calls as one Rx chain observed on the main thread. On success it announces a
 * device-list refresh through the event bus and closes the screen.
 */
package app.device.control;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.databinding.ObservableField;
import androidx.lifecycle.LifecycleOwner;

import com.zy.elecyc.R;
import com.zy.elecyc.common.api.BaseResponse;
import com.zy.elecyc.module.system.entity.RefreshDeviceEvent;

import app.device.DeviceApi;
import base.BaseView;
import base.BaseViewModel;
import bus.EventBus;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;

/**
 * 添加设备：按设备号绑定设备，填了名称时再给设备命名。
 */
public class AddDeviceViewModel extends BaseViewModel {

    /**
     * 设备号（已去掉首尾空格）
     */
    public final ObservableField<String> deviceNo = new ObservableField<>("");
    /**
     * 设备名称（可不填）
     */
    public final ObservableField<String> deviceName = new ObservableField<>("");

    /**
     * Used only to close the screen after a successful submit, and only when it is an Activity.
     */
    private final Context context;

    public AddDeviceViewModel(Context context, BaseView host, LifecycleOwner lifecycleProvider) {
        super(lifecycleProvider, host);
        this.context = context;
    }

    public void onSubmitClick(View view) {
        final String did = deviceNo.get();
        final String name = deviceName.get();
        // An empty number stops here with a toast; no request is sent and no loading shows.
        if (TextUtils.isEmpty(did)) {
            showToast(getString(R.string.home_add_device_no_empty));
            return;
        }
        DisposableObserver<BaseResponse> observer = new DisposableObserver<BaseResponse>() {
            @Override
            public void onNext(BaseResponse response) {
                // Each terminal callback undoes the addSubscription at the end of onSubmitClick
                // and hides the loading shown before the request.
                removeSubscription(this);
                dismissLoading();
                showToast(getString(R.string.home_add_device_success));
                EventBus.getDefault().post(new RefreshDeviceEvent());
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }

            @Override
            public void onError(Throwable e) {
                // Reached by an error in either the bind or the rename call, so a failed rename
                // after a successful bind also lands here.
                removeSubscription(this);
                dismissLoading();
                showToast(e.getMessage());
            }

            @Override
            public void onComplete() {
            }
        };
        showLoading();
        // The device is bound by its number alone (no MAC is known here); a name, when given, is
        // set once the binding succeeded.
        new DeviceApi().bindDevice(did, null)
                .flatMap(new Function<BaseResponse, ObservableSource<BaseResponse>>() {
                    @Override
                    public ObservableSource<BaseResponse> apply(BaseResponse response) {
                        // With no name the bind response passes through unchanged; otherwise the
                        // rename response takes its place, so onNext runs once either way.
                        return TextUtils.isEmpty(name) ? Observable.just(response) : new DeviceApi().setDeviceName(did, name);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
        addSubscription(observer);
    }
}
