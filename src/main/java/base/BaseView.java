/*
 * A base activity that ties per-screen resources to the activity lifecycle. onCreate adds the
 * screen to ActivityStack and registers a local receiver for ACTION_TOKEN_INVALID; onDestroy
 * undoes both, closes the loading dialog and disposes the collected subscriptions. onResume and
 * onPause add and remove the screen in the stack's running list. Several public methods only
 * forward to addSubscription, removeSubscription, showToast, showLoading or hideLoading, so
 * callers using either name behave the same.
 */
package base;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.util.ActivityStack;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Base screen: keeps the screen's Rx subscriptions (disposed with the screen), a loading dialog
 * and toasts, keeps the activity stack current, and hands the server's "sign-in invalid"
 * broadcast (sent by BaseRepository on a 401) to onTokenInvalid.
 */
public class BaseView extends AppCompatActivity {
    /**
     * The intent's string extra "data" is what onTokenInvalid receives; the receiver only hears it
     * between onCreate and onDestroy.
     */
    public static final String ACTION_TOKEN_INVALID = "com.zy.elecyc.intent.action.SHOW_TOKEN_INVALID_DIALOG";

    /**
     * Disposing this in onDestroy cancels every added subscription; anything added after that is
     * disposed at once by CompositeDisposable.
     */
    private final CompositeDisposable subscriptions = new CompositeDisposable();
    /**
     * Created on the first showLoading and reused on every later call.
     */
    private Dialog loadingDialog;
    private final BroadcastReceiver tokenInvalidReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onTokenInvalid(intent.getStringExtra("data"));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().pushActivity(this);
        // Registered with the local broadcast manager, so only broadcasts sent inside this process
        // reach it.
        LocalBroadcastManager.getInstance(this).registerReceiver(tokenInvalidReceiver, new IntentFilter(ACTION_TOKEN_INVALID));
    }

    /**
     * The server no longer accepts the stored sign-in; message is its text, if any.
     */
    protected void onTokenInvalid(String message) {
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
        LocalBroadcastManager.getInstance(this).unregisterReceiver(tokenInvalidReceiver);
        // Dismissed before destroy so the dialog's window does not stay attached after the
        // activity is gone.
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

    /**
     * CompositeDisposable.remove also disposes the removed item, so this cancels the subscription;
     * null is ignored.
     */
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
        // A finishing or destroyed activity cannot show a dialog window, so the call then does
        // nothing.
        if (!isAlive()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new Dialog(this);
            // With cancel off, back presses and outside touches leave it showing until
            // hideLoading.
            loadingDialog.setCancelable(false);
            FrameLayout box = new FrameLayout(this);
            box.addView(new ProgressBar(this), new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            loadingDialog.setContentView(box);
        }
        // Repeated calls while the dialog is up show nothing new.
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
        // Only an observer that is itself a Disposable is removed, and removal disposes it.
        if (observer instanceof Disposable) {
            removeSubscription((Disposable) observer);
        }
    }

    /**
     * True while the screen may still show windows (neither finishing nor destroyed).
     */
    public boolean isAlive() {
        return !isFinishing() && !isDestroyed();
    }
}
