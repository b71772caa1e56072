package com.zy.elecyc;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import java.util.ArrayList;
import java.util.List;

import app.ble.BleManager;
import app.dialog.DialogHelper;
import app.repair.RepairStationMapFragment;
import app.session.UserManager;
import app.usercenter.IntlUserCenterFragment;
import app.usercenter.UserCenterFragment;
import app.util.LanguageUtils;
import base.BaseView;
import command.CommandFactory;
import home.HomeFragment;
import home.HomePageIntlFragment;

/**
 * The main screen: the home, repair-station and user-centre pages under a tab bar. Overseas the
 * home and user-centre pages are the international ones.
 */
public class MainTabActivity extends BaseView {
    /**
     * The dialog the screen shows over its pages (a sign-in that ran out); the pages do not
     * navigate while it is showing.
     */
    public Dialog dialog;

    private final List<Fragment> tabFragments = new ArrayList<>();
    private TextView[] tabs;
    private int currentTab = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Pages are built anew each time rather than restored, so only the pages in tabFragments
        // are ever attached.
        super.onCreate(null);
        setContentView(R.layout.main_tab_activity);
        boolean international = LanguageUtils.isInternational();
        tabFragments.add(international ? new HomePageIntlFragment() : new HomeFragment());
        tabFragments.add(new RepairStationMapFragment());
        tabFragments.add(international ? new IntlUserCenterFragment() : new UserCenterFragment());
        // The tab buttons line up by index with tabFragments.
        tabs = new TextView[]{findViewById(R.id.tab_home), findViewById(R.id.tab_repair), findViewById(R.id.tab_mine)};
        for (int i = 0; i < tabs.length; i++) {
            final int index = i;
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTab(index);
                }
            });
        }
        showTab(0);
    }

    @Override
    protected void onDestroy() {
        // Dismissed here so the dialog's window does not outlive the screen.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Shows the page at index, adding it on its first showing and hiding the others.
     */
    public void showTab(int index) {
        // currentTab starts at -1, so the first showTab(0) always runs. Reselecting the current
        // tab or an out-of-range index does nothing.
        if (index == currentTab || index < 0 || index >= tabFragments.size()) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < tabFragments.size(); i++) {
            Fragment fragment = tabFragments.get(i);
            if (i == index) {
                if (fragment.isAdded()) {
                    transaction.show(fragment);
                } else {
                    transaction.add(R.id.fl_content, fragment);
                }
                // Only the visible page is resumed. Hidden pages are capped at STARTED, which
                // pauses them and holds back BaseFragment's lazy load until they are shown.
                transaction.setMaxLifecycle(fragment, Lifecycle.State.RESUMED);
            } else if (fragment.isAdded()) {
                transaction.hide(fragment);
                transaction.setMaxLifecycle(fragment, Lifecycle.State.STARTED);
            }
        }
        // Committed synchronously so isAdded is current on the next call. Loss of state is allowed
        // because a click can arrive after the state has been saved.
        transaction.commitNowAllowingStateLoss();
        currentTab = index;
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == index);
        }
    }

    public List<Fragment> getTabFragments() {
        return tabFragments;
    }

    /**
     * Drops a page from the tabs and from the screen.
     */
    public void removeTabFragment(Fragment fragment) {
        tabFragments.remove(fragment);
        if (fragment.isAdded()) {
            // Unlike showTab, this commit is not run at once.
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    /**
     * The device selected on the overseas home page, or "" when there is none. (Not getDeviceId():
     * Context has an int getDeviceId() since API 34.)
     */
    public String getCurrentDeviceId() {
        for (Fragment fragment : tabFragments) {
            if (fragment instanceof HomePageIntlFragment) {
                // Only the first overseas home page is consulted.
                return ((HomePageIntlFragment) fragment).getCurrentDeviceId();
            }
        }
        return "";
    }

    /**
     * The pages ask for permissions through this screen, so their answers are passed on to them,
     * and to BleManager, which asks for the home page's Bluetooth permissions on this screen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // BleManager receives every result, whatever the request code.
        BleManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (Fragment fragment : tabFragments) {
            // Pages never shown are not yet added and get nothing.
            if (fragment.isAdded()) {
                fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * The answer to BleManager.init's request to turn Bluetooth on (request code 12321).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this request code reaches BleManager.
        if (requestCode == CommandFactory.INIT_REQUEST_CODE) {
            BleManager.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onTokenInvalid(String message) {
        // One dialog at a time, so several requests failing together do not stack dialogs.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        // An empty or absent server message falls back to the default text.
        dialog = DialogHelper.showMessageDialog(this, getString(R.string.home_token_invalid_title),
                message != null && message.length() > 0 ? message : getString(R.string.home_token_invalid_message),
                getString(R.string.intl_dialog_ok), null, new DialogHelper.PromptListener() {
                    @Override
                    public void onRefuse() {
                    }

                    @Override
                    public void onAgree() {
                        // The sign-in is dropped only when the user confirms. Until then the
                        // dialog stays up and the pages do not navigate.
                        UserManager.clearUserPrefs();
                        LanguageUtils.openLoginPage(MainTabActivity.this);
                        finish();
                    }
                });
    }
}
