/*
 * A home-screen fragment that binds a device-control view model to its layout, lists devices and
 * shows a banner for pending shares. initViews must run first: it registers the fragment on the
 * event bus, builds the view model and wires navigation. Each resume reloads devices, dismisses
 * the shared dialog and asks the server for a share tip. A pause cancels requests and dismisses
 * the dialog again. onDestroy removes the event-bus registration.
 */
package home;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.Observable;

import com.zy.elecyc.MainTabActivity;
import com.zy.elecyc.R;
import com.zy.elecyc.common.rxbus.util.EventThread;
import com.zy.elecyc.module.home.entity.ShareTipEntity;
import com.zy.elecyc.module.system.entity.RefreshDeviceEvent;

import app.util.DensityUtils;
import com.zy.elecyc.databinding.HomePageIntlFragmentBinding;
import app.device.control.DeviceControlViewModel;
import app.device.DeviceApi;
import app.dialog.DeviceListHelper;
import app.web.WebLauncher;
import listener.SingleClickListener;
import bus.EventBus;
import annotation.Subscribe;
import base.BaseFragment;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class HomePageIntlFragment extends BaseFragment<HomePageIntlFragmentBinding, DeviceControlViewModel> {

    @Override
    protected boolean shouldUseStatusBar() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.home_page_intl_fragment;
    }

    @Override
    protected void initViews(View view) {
        // The check prevents a second registration of the same fragment; onDestroy removes it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        LinearLayout ll_content = view.findViewById(R.id.ll_content);
        // Top padding equals the status bar height, so content starts below the status bar that
        // shouldUseStatusBar turns on.
        ll_content.setPadding(0, DensityUtils.getStatusBarHeight(view.getContext()), 0, 0);

        // viewModel is only set here, so every other method that uses it relies on initViews
        // having run.
        viewModel = new DeviceControlViewModel(getActivity(), getLifecycleProvider(), getPageHost());
        binding.setViewModel(viewModel);

        // Each change to navigateTarget starts the activity class it holds.
        viewModel.navigateTarget.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {

                // Navigation is skipped while the main tab activity's dialog is showing.
                if (getActivity() instanceof MainTabActivity) {
                    MainTabActivity mainActivity = (MainTabActivity) getActivity();
                    if (mainActivity != null) {
                        if (mainActivity.dialog != null && mainActivity.dialog.isShowing()) {
                            return;
                        }
                    }
                }

                startActivity(new Intent(rootView.getContext(), viewModel.navigateTarget.get()));
            }
        });
    }

    @Override
    protected void onPauseView() {
        viewModel.cancelRequests();

        // The dialog is held statically by DeviceListHelper, so it is dismissed here to keep it
        // from staying open while the fragment is paused.
        Dialog dialog = DeviceListHelper.shareDialog;
        if (dialog != null && dialog.isShowing()) {
            DeviceListHelper.shareDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    protected void onResumeView() {
        viewModel.loadDevices();

        Dialog dialog = DeviceListHelper.shareDialog;
        if (dialog != null && dialog.isShowing()) {
            DeviceListHelper.shareDialog.dismiss();
        }

        // A new share-tip request is made on every resume.
        subscribeShareTip();
    }

    /**
     * 处于分享状态时提示去处理
     */
    private void subscribeShareTip() {
        // The observer removes itself from the tracked disposables on its first value or on an
        // error.
        DisposableObserver<ShareTipEntity> observer = new DisposableObserver<ShareTipEntity>() {
            @Override
            public void onNext(ShareTipEntity shareTip) {

                removeDisposable(this);

                // A missing tip or a tip without a rid hides the banner.
                if (shareTip == null || shareTip.getRid() == null) {
                    binding.layoutShareTip.setVisibility(View.GONE);
                    return;
                }

                binding.layoutShareTip.setVisibility(View.VISIBLE);
                // Share type 1 selects the car text; any other value, null included, selects the
                // key text.
                if (shareTip.getShareType() != null && shareTip.getShareType() == 1) {
                    binding.textHandleShare.setText(R.string.intl_handle_share_car);
                } else {
                    binding.textHandleShare.setText(R.string.intl_handle_share_key);
                }
                // On click, type 1 opens the receive-car page and type 2 opens the receive-key
                // page, each with the rid appended as a query parameter; any other type does
                // nothing.
                binding.textShareTip.setOnClickListener(new SingleClickListener() {
                    @Override
                    protected void onSingleClick(View v) {

                        if (shareTip.getShareType() != null && shareTip.getShareType() == 1) {

                            String jumpUrlCode = WebLauncher.buildNativeUrl("https://h5.vendor.example/device/receiveCar");
                            WebLauncher.open(v.getContext(),
                                    jumpUrlCode + "&rid=" + shareTip.getRid());
                        } else if (shareTip.getShareType() != null && shareTip.getShareType() == 2) {
                            String jumpUrlCode = WebLauncher.buildNativeUrl("https://h5.vendor.example/device/receiveKey");
                            WebLauncher.open(v.getContext(),
                                    jumpUrlCode + "&rid=" + shareTip.getRid());
                        }
                    }
                });

                // The share dialog is also shown each time a tip arrives.
                DeviceListHelper.showShareDialog(getActivity(), shareTip);
            }

            @Override
            public void onError(Throwable t) {
                // On an error the banner keeps its previous visibility.
                removeDisposable(this);
            }

            @Override
            public void onComplete() {

            }
        };

        // Results are delivered on the main thread because onNext changes views.
        new DeviceApi().getShareTip().observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
        addDisposable(observer);
    }

    @Subscribe(observeOnThread = EventThread.MAIN)
    public void refreshDeviceList(RefreshDeviceEvent event) {
        viewModel.loadDevices();
    }

    public String getCurrentDeviceId() {
        try {
            // Any exception, such as selectedIndex 3 with only 2 devices or a null list, returns
            // an empty string.
            return viewModel.devices.get().get(viewModel.selectedIndex).getDid();
        } catch (Exception exception) {
            return "";
        }
    }
}
