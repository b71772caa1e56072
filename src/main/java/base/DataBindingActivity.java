package base;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.session.UserManager;
import app.util.DensityUtils;
import app.util.LanguageUtils;

import com.zy.elecyc.common.widget.TitleBar;

/**
 * Base of the data-bound screens. setContentView inflates the layout under an optional status-bar
 * spacer and title bar, keeps its binding (null for a layout without data binding) and then calls
 * the screen's initView/initViews hooks. A screen that needs a signed-in user is sent back to the
 * login page when the server reports the token invalid.
 */
public class DataBindingActivity<B extends ViewDataBinding, VM> extends BaseView {
    protected B binding;
    protected VM viewModel;
    private View statusBarView;
    private TitleBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate, before any content view is applied.
        if (isAutoConfigEnabled()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    @Override
    protected void onTokenInvalid(String message) {
        // A screen that needs no sign-in ignores the broadcast.
        if (needLogin()) {
            showTokenMessage(message);
            // The stored sign-in is cleared before the login page opens. This screen then
            // finishes, so Back does not return to it.
            UserManager.clearUserPrefs();
            LanguageUtils.openLoginPage(this);
            finish();
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // The children are, from top to bottom, the status-bar spacer, the title bar and the
        // content.
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        statusBarView = new View(this);
        // The spacer is as tall as the status bar, so the content starts below it.
        root.addView(statusBarView, LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.getStatusBarHeight(this));
        titleBar = new TitleBar(this);
        titleBar.setTitle(String.valueOf(getTitle()));
        titleBar.setVisibility(isTitleBarVisible() ? View.VISIBLE : View.GONE);
        root.addView(titleBar, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Attaching to root makes the inflated content the last child.
        binding = DataBindingUtil.inflate(getLayoutInflater(), layoutResID, root, true);
        View content = root.getChildAt(root.getChildCount() - 1);
        // Zero height with weight 1 makes the content fill what the spacer and title bar leave.
        content.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        super.setContentView(root);
        // The hooks run after the root is set, so views are already in place.
        initView();
        initViews();
    }

    protected void initView() {
    }

    protected void initViews() {
    }

    public boolean isTitleBarVisible() {
        return true;
    }

    public void setTitleBarVisibility(int visibility) {
        if (titleBar != null) {
            titleBar.setVisibility(visibility);
        }
    }

    public void setTitleVisibility(int visibility) {
        setTitleBarVisibility(visibility);
    }

    public void setToolbarVisibility(int visibility) {
        setTitleBarVisibility(visibility);
    }

    public void setHeaderVisibility(int visibility) {
        setTitleBarVisibility(visibility);
    }

    /**
     * Shows or hides the space kept under the system status bar.
     */
    public void setStatusBarMode(int visibility) {
        if (statusBarView != null) {
            statusBarView.setVisibility(visibility);
        }
    }

    /**
     * Whether Back leaves the screen.
     */
    public boolean isBackEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        // When disabled, Back does nothing on this screen.
        if (isBackEnabled()) {
            super.onBackPressed();
        }
    }

    public boolean isSwipeBackEnabled() {
        return true;
    }

    public boolean canSwipeBack() {
        return isSwipeBackEnabled();
    }

    /**
     * Whether the window resizes itself for the soft keyboard.
     */
    public boolean isAutoConfigEnabled() {
        return true;
    }

    /**
     * Whether the screen needs a signed-in user (and so leaves for login on an invalid token).
     */
    public boolean needLogin() {
        return true;
    }
}
