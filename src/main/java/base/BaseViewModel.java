/*
 * Subscriptions collect in one CompositeDisposable that is disposed when lifecycleProvider reaches
 * ON_DESTROY. Loading and toast calls reach the host only when it is a BaseView.
 */
package base;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.zy.elecyc.AppContext;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Base of the view models: keeps their Rx subscriptions until the owning page is destroyed and
 * shows loading and toasts on the hosting screen.
 */
public class BaseViewModel {
    /**
     * After ON_DESTROY this composite is disposed, and RxJava disposes anything added to it later
     * straight away.
     */
    private final CompositeDisposable subscriptions = new CompositeDisposable();
    private final LifecycleOwner host;

    public BaseViewModel(LifecycleOwner lifecycleProvider, LifecycleOwner host) {
        this.host = host;
        // With a null lifecycleProvider nothing disposes the subscriptions automatically.
        if (lifecycleProvider != null) {
            lifecycleProvider.getLifecycle().addObserver(new LifecycleEventObserver() {
                @Override
                public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        subscriptions.dispose();
                    }
                }
            });
        }
    }

    public void addSubscription(Disposable disposable) {
        if (disposable != null) {
            subscriptions.add(disposable);
        }
    }

    /**
     * CompositeDisposable.remove also disposes the Disposable it takes out.
     */
    public void removeSubscription(Disposable disposable) {
        if (disposable != null) {
            subscriptions.remove(disposable);
        }
    }

    /**
     * A host that is null or not a BaseView makes this and the two methods below do nothing.
     */
    public void showLoading() {
        if (host instanceof BaseView) {
            ((BaseView) host).showLoading();
        }
    }

    public void dismissLoading() {
        if (host instanceof BaseView) {
            ((BaseView) host).hideLoading();
        }
    }

    public void showToast(String message) {
        if (host instanceof BaseView) {
            ((BaseView) host).showToast(message);
        }
    }

    /**
     * Resolved through the application context, so it works without a host.
     */
    public String getString(int resId) {
        return AppContext.getContext().getString(resId);
    }
}
