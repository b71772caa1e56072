package base;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LifecycleOwner;

import app.util.ActivityStack;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Base screen: keeps the screen's Rx subscriptions (disposed with the screen), a loading dialog
 * and toasts, and keeps the activity stack current.
 */
public class BaseView extends AppCompatActivity {
    private final CompositeDisposable subscriptions = new CompositeDisposable();
    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().pushActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityStack.getInstance().pushRunningActivity(this);
    }

    @Override
    protected void onPause() {
        ActivityStack.getInstance().removeRunningActivity(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        hideLoading();
        subscriptions.dispose();
        ActivityStack.getInstance().removeActivity(this);
        super.onDestroy();
    }

    public void addSubscription(Disposable disposable) {
        if (disposable != null) {
            subscriptions.add(disposable);
        }
    }

    public void removeSubscription(Disposable disposable) {
        if (disposable != null) {
            subscriptions.remove(disposable);
        }
    }

    public void addDisposable(Disposable disposable) {
        addSubscription(disposable);
    }

    public void removeDisposable(Disposable disposable) {
        removeSubscription(disposable);
    }

    public BaseView getBaseView() {
        return this;
    }

    public LifecycleOwner getLifecycleProvider() {
        return this;
    }

    public void showToast(String message) {
        if (message != null && message.length() > 0) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    public void showTokenMessage(String message) {
        showToast(message);
    }

    public void showLoading() {
        if (!isFinishingSafe()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new Dialog(this);
            loadingDialog.setCancelable(false);
            FrameLayout box = new FrameLayout(this);
            box.addView(new ProgressBar(this), new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            loadingDialog.setContentView(box);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void dismissLoading() {
        hideLoading();
    }

    public void showLoadingDialogInternal() {
        showLoading();
    }

    public void dismissDialog() {
        hideLoading();
    }

    /**
     * Ends the loading shown for a request and drops that request's subscription.
     */
    public void dismissDialogOf(Object observer) {
        hideLoading();
        if (observer instanceof Disposable) {
            removeSubscription((Disposable) observer);
        }
    }

    /**
     * True while the screen may still show windows (neither finishing nor destroyed).
     */
    public boolean isFinishingSafe() {
        return !isFinishing() && !isDestroyed();
    }
}
