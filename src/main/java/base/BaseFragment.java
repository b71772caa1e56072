package base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;

import bus.EventBus;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Base of the tab pages. It inflates getLayoutId() (keeping its binding, null for a layout without
 * data binding), calls the page's init hooks, forwards pause and resume to the page, loads the
 * page's data once (at once, or when first shown for a lazy page) and disposes the page's Rx
 * subscriptions with it. Pages name these hooks in two ways; both are served.
 */
public abstract class BaseFragment<B extends ViewDataBinding, VM> extends Fragment {
    protected B binding;
    protected VM viewModel;
    protected View rootView;
    private final CompositeDisposable disposables = new CompositeDisposable();
    private boolean loaded;

    protected abstract int getLayoutId();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating into a throwaway parent gives the layout root its layout params. The root is
        // then detached, because a view that still has a parent cannot be attached to the
        // fragment's container.
        FrameLayout holder = new FrameLayout(inflater.getContext());
        binding = DataBindingUtil.inflate(inflater, getLayoutId(), holder, true);
        rootView = holder.getChildAt(0);
        holder.removeView(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view can be created again while the fragment lives on. Unregistering happens only in
        // onDestroy, so the check prevents a second registration.
        if (useEventBus() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (shouldUseStatusBar() && getActivity() != null) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // Both hook names are served, with initView called first.
        initView(view);
        initViews(view);
        // The loaded flag is never reset, so a recreated view triggers no second load.
        if (!isLazyLoad()) {
            load();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Under MainTabActivity, hidden tabs are capped at STARTED. A lazy page therefore first
        // loads when its tab is shown.
        if (isLazyLoad()) {
            load();
        }
        // On the first showing, the load hooks run before the resume hooks.
        onFragmentResume();
        onResumeView();
    }

    @Override
    public void onPause() {
        // The page's pause hooks run before the framework's onPause.
        onFragmentPause();
        onPauseView();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Disposing happens in onDestroy, not when the view goes. Once disposed, the composite
        // disposes any later addition at once.
        disposables.dispose();
        super.onDestroy();
    }

    private void load() {
        // The flag is set before the hooks run, so a hook that triggers load again does nothing.
        if (!loaded) {
            loaded = true;
            onLazyLoad();
            loadData();
        }
    }

    protected void initView(View view) {
    }

    protected void initViews(View view) {
    }

    protected boolean useEventBus() {
        return false;
    }

    protected boolean shouldUseStatusBar() {
        return false;
    }

    /** A lazy page loads its data when first shown, any other right after its views are set up. */
    protected boolean isLazyLoad() {
        return true;
    }

    protected void onLazyLoad() {
    }

    protected void loadData() {
    }

    protected void onFragmentResume() {
    }

    protected void onResumeView() {
    }

    protected void onFragmentPause() {
    }

    protected void onPauseView() {
    }

    public LifecycleOwner getLifecycleProvider() {
        return this;
    }

    /** The screen hosting the page, which shows its loading dialog and toasts. */
    public LifecycleOwner getPageHost() {
        // Null while the page is detached; the show methods below then do nothing.
        return getActivity();
    }

    public void addDisposable(Disposable disposable) {
        if (disposable != null) {
            disposables.add(disposable);
        }
    }

    public void removeDisposable(Disposable disposable) {
        if (disposable != null) {
            // CompositeDisposable.remove also disposes the subscription it removes.
            disposables.remove(disposable);
        }
    }

    /**
     * Disposes the subscription as well; see removeDisposable.
     */
    public void unsubscribe(Disposable disposable) {
        removeDisposable(disposable);
    }

    public void showLoading() {
        if (getActivity() instanceof BaseView) {
            ((BaseView) getActivity()).showLoading();
        }
    }

    public void hideLoading() {
        if (getActivity() instanceof BaseView) {
            ((BaseView) getActivity()).hideLoading();
        }
    }

    public void showToast(String message) {
        if (getActivity() instanceof BaseView) {
            ((BaseView) getActivity()).showToast(message);
        }
    }
}
