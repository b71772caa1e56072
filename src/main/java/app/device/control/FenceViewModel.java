/*
 * Holds the fence page's title, selected radius, image and centre address. A fence id makes it an
 * edit: the constructor then fetches the fence, puts its name and radius into the bindings and
 * hands its name and centre to the page. Without an id nothing is loaded and the radius stays at
 * the 500 m default. The five range handlers each set one fixed radius.
 */
package app.device.control;

import android.text.TextUtils;
import android.view.View;

import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;

import com.amap.api.maps.model.LatLng;
import com.zy.elecyc.R;
import com.zy.elecyc.module.home.entity.FenceDetailEntity;
import com.zy.elecyc.module.home.ui.FenceActivity;

import app.device.DeviceApi;
import base.BaseViewModel;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;

/**
 * 电子围栏：名称、半径和中心点地址。编辑已有围栏时先从服务器加载它，再把名称和中心交给页面。
 */
public class FenceViewModel extends BaseViewModel {

    public final String deviceId;
    /**
     * 为空时是新建围栏
     */
    public final String fenceId;

    /**
     * 页面标题：新建或编辑围栏，加载后为围栏名称
     */
    public final ObservableField<String> name = new ObservableField<>();
    /**
     * 围栏半径（米），选中的半径档位
     */
    public final ObservableInt radius = new ObservableInt(500);
    /**
     * 围栏图片，没有时不显示
     */
    public final ObservableField<String> imageUrl = new ObservableField<>();
    /**
     * 围栏中心的地址，由页面逆地理编码后写入，显示在页面上
     */
    public final ObservableField<String> address = new ObservableField<>();

    /**
     * The page itself, which receives the loaded name and the camera move.
     */
    private final FenceActivity activity;

    public FenceViewModel(FenceActivity activity, String deviceId, String fenceId) {
        super(activity, activity);
        this.activity = activity;
        this.deviceId = deviceId;
        this.fenceId = fenceId;
        // The title is set before any load, so it shows the add or edit label until a loaded name
        // replaces it.
        name.set(activity.getString(TextUtils.isEmpty(fenceId) ? R.string.home_fence_add : R.string.home_fence_edit));
        if (!TextUtils.isEmpty(fenceId)) {
            loadFence();
        }
    }

    /**
     * Loads the fence being edited: its name goes into the name input, its radius selects the
     * matching tile and the map moves to its centre (the page then draws the fence there).
     */
    private void loadFence() {
        DisposableObserver<FenceDetailEntity> observer = new DisposableObserver<FenceDetailEntity>() {
            @Override
            public void onNext(FenceDetailEntity fence) {
                removeSubscription(this);
                dismissLoading();
                // A null body only hides the loading; the title and the radius stay as they were.
                if (fence == null) {
                    return;
                }
                if (!TextUtils.isEmpty(fence.getFenceName())) {
                    name.set(fence.getFenceName());
                    activity.setFenceName(fence.getFenceName());
                }
                // A missing or non-positive radius keeps the current one, e.g. 0 leaves the
                // default 500 selected.
                if (fence.getRadius() != null && fence.getRadius() > 0) {
                    radius.set(fence.getRadius());
                }
                // The camera moves only when both coordinates are present; with one missing the
                // map stays where it was.
                if (fence.getLat() != null && fence.getLng() != null) {
                    activity.moveCameraTo(new LatLng(fence.getLat(), fence.getLng()));
                }
            }

            @Override
            public void onError(Throwable e) {
                removeSubscription(this);
                dismissLoading();
                showToast(e.getMessage());
            }

            @Override
            public void onComplete() {
            }
        };
        showLoading();
        new DeviceApi().getFenceDetail(deviceId, fenceId).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
        addSubscription(observer);
    }

    /**
     * Each range handler sets one of five fixed radii: 100, 200, 500, 1000 or 2000 m.
     */
    public void onRange100Click(View view) {
        radius.set(100);
    }

    public void onRange200Click(View view) {
        radius.set(200);
    }

    public void onRange500Click(View view) {
        radius.set(500);
    }

    public void onRange1000Click(View view) {
        radius.set(1000);
    }

    public void onRange2000Click(View view) {
        radius.set(2000);
    }
}
