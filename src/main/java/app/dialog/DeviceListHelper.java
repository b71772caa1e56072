/*
 * Builds and shows three modal dialogs: a renewal prompt, a share-invitation prompt and a device
 * picker. Each one inflates a layout, wires its buttons, then sizes the window to 85% of the
 * screen width with wrap-content height and turns off both back-button and outside-touch
 * cancelling. The renew and share dialogs are kept in static fields, so a call made while one is
 * showing returns early. The switch dialog is a local, so repeated calls can stack several
 * pickers. Buttons either dismiss and notify a listener or open a web page through WebLauncher.
 */
package app.dialog;

import app.adapter.DeviceListAdapter;
import listener.SingleClickListener;
import listener.ItemClickListener;
import app.util.LanguageUtils;
import app.web.WebLauncher;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zy.elecyc.R;
import com.zy.elecyc.module.home.entity.ShareTipEntity;
import com.zy.elecyc.module.user.entity.DeviceEntity;

import java.util.List;

public class DeviceListHelper {

    /**
     * Called when the user taps confirm on the renew dialog, after the dialog has already been
     * dismissed.
     */
    public interface ConfirmListener {
        void onConfirm();
    }

    /**
     * Holds the most recently built renew dialog. It stays set after dismissal and is replaced by
     * the next call that finds it not showing.
     */
    private static Dialog renewDialog;

    /**
     * The click handlers read the dialog through this accessor, so they act on whatever dialog the
     * field holds when the click happens.
     */
    static Dialog getRenewDialog() {
        return renewDialog;
    }

    public static void showRenewDialog(Context context, String carName, ConfirmListener listener) {
        // Keeps at most one renew dialog on screen. A call made while one is showing is ignored,
        // and its listener is dropped.
        if (renewDialog != null && renewDialog.isShowing())
            return;
        renewDialog = new Dialog(context, R.style.dialog_base_style);
        View dialog = View.inflate(context, R.layout.dialog_renew, null);
        TextView tv = dialog.findViewById(R.id.tv_title);
        // The car name goes inside a coloured font tag, and a br tag starts the second sentence on
        // a new line.
        tv.setText(Html.fromHtml("您爱车“<font color='#6349C8'>" + carName + "</font>”<br/>智能中控流量需要续费了!"));
        View iv = dialog.findViewById(R.id.iv_close);
        iv.setOnClickListener(v -> {
            if (getRenewDialog() != null && getRenewDialog().isShowing()) {
                getRenewDialog().dismiss();
            }
        });
        View tv_sure = dialog.findViewById(R.id.tv_sure);
        tv_sure.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                // Dismisses first and then notifies. A null listener means the button only closes
                // the dialog.
                if (getRenewDialog() != null && getRenewDialog().isShowing()) {
                    getRenewDialog().dismiss();
                }
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
        Window dialogWindow = renewDialog.getWindow();
        // Clearing the decor padding lets the inflated layout fill the width set below.
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width = windowManager.getDefaultDisplay().getWidth();
        // For example, a 1080 px wide display gives 918 px, and a 720 px display gives 612 px. The
        // cast truncates any fraction.
        layoutParams.width = (int) (width * 0.85f);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        renewDialog.getWindow().setAttributes(layoutParams);
        renewDialog.setContentView(dialog);
        // With both cancel flags off, only the dialog's own buttons can close it.
        renewDialog.setCancelable(false);
        renewDialog.setCanceledOnTouchOutside(false);
        renewDialog.show();
    }

    /**
     * Plays the same single-instance role for the share dialog that renewDialog plays for
     * renewals.
     */
    public static Dialog shareDialog;

    public static void showShareDialog(Context context, ShareTipEntity shareTip) {
        if (shareDialog != null && shareDialog.isShowing())
            return;
        shareDialog = new Dialog(context, R.style.dialog_base_style);
        // International builds get a separate layout. The view IDs looked up below must exist in
        // both layouts.
        View dialog = View.inflate(context, LanguageUtils.isInternational()?
                R.layout.dialog_share_intl:R.layout.dialog_share, null);
        TextView tv_title = dialog.findViewById(R.id.tv_title);
        String title = "";
        ImageView imgIv = dialog.findViewById(R.id.iv_img);
        // getShareType is a boxed value, so the null check must come before the comparison to
        // avoid an unboxing NullPointerException. A value of 1 selects the car-share image and
        // title. Any other value, null included, falls through to the key-share branch.
        if (shareTip.getShareType()!=null && shareTip.getShareType() == 1) {
            if (LanguageUtils.isInternational()){ imgIv.setImageResource(R.drawable.intl_dialog_share_car); title=context.getString(R.string.intl_dialog_share_car);}
            else { imgIv.setImageResource(R.drawable.user_share); title="共享车辆";}
        } else {
            // The international key branch has its own key-share title string.
            if (LanguageUtils.isInternational()){ imgIv.setImageResource(R.drawable.intl_dialog_share_key); title=context.getString(R.string.intl_dialog_share_key);}
            else { imgIv.setImageResource(R.drawable.key_share); title="共享钥匙"; }
        }
        tv_title.setText(title);
        TextView tv_content = dialog.findViewById(R.id.tv_content);
        // The entity's text is rendered as HTML, so its tags become formatting.
        tv_content.setText(Html.fromHtml(shareTip.getHtml()));
        View tv_cancel = dialog.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                // Cancel only closes the dialog; nothing else happens.
                if (shareDialog != null && shareDialog.isShowing()) {
                    shareDialog.dismiss();
                }
            }
        });
        View tv_handle = dialog.findViewById(R.id.tv_handle);
        tv_handle.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                // Type 1 opens the car-receiving page and type 2 opens the key-receiving page.
                // Each appends rid to the URL built by buildNativeUrl. Any other type opens
                // nothing but still dismisses the dialog below.
                if (shareTip.getShareType() != null && shareTip.getShareType() == 1) {
                    WebLauncher.open(v.getContext(), WebLauncher.buildNativeUrl("https://h5.app.example/device/receiveCar") + "&rid=" + shareTip.getRid().intValue());
                } else if (shareTip.getShareType() != null && shareTip.getShareType() == 2) {
                    WebLauncher.open(v.getContext(), WebLauncher.buildNativeUrl("https://h5.app.example/device/receiveKey") + "&rid=" + shareTip.getRid().intValue());
                }
                if (shareDialog != null && shareDialog.isShowing()) {
                    shareDialog.dismiss();
                }
            }
        });

        Window dialogWindow = shareDialog.getWindow();
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width = windowManager.getDefaultDisplay().getWidth();
        layoutParams.width = (int) (width * 0.85f);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        shareDialog.getWindow().setAttributes(layoutParams);
        shareDialog.setContentView(dialog);
        shareDialog.setCancelable(false);
        shareDialog.setCanceledOnTouchOutside(false);
        shareDialog.show();
    }

    /**
     * currentIndex is handed to the adapter as the highlighted row. Picking a row forwards the
     * entity, view and position to the caller's listener.
     */
    public static void showSwitchCarDialog(Context context,
                                           List<DeviceEntity> deviceList,
                                           int currentIndex, ItemClickListener<DeviceEntity> listener) {
        // This dialog is not stored in a field and has no guard, so each call creates and shows a
        // new dialog.
        Dialog switchDialog = new Dialog(context, R.style.dialog_base_style);
        View dialog = View.inflate(context, LanguageUtils.isInternational()?R.layout.dialog_switch_car_intl:R.layout.dialog_switch_car, null);
        View iv = dialog.findViewById(R.id.iv_close);
        iv.setOnClickListener(v -> {
            if (switchDialog != null && switchDialog.isShowing()) {
                switchDialog.dismiss();
            }
        });
        // Only the international layout's add button gets a handler, and it opens the
        // device-binding page without closing the picker.
        if (LanguageUtils.isInternational()) {
            View tvAdd = dialog.findViewById(R.id.tv_add);
            tvAdd.setOnClickListener(new SingleClickListener() {
                @Override
                protected void onSingleClick(View view) {
                    WebLauncher.open(view.getContext(),
                            WebLauncher.buildNativeUrl("https://h5.app.example/device/bind"));
                }
            });
        }
        ListView lv_device = dialog.findViewById(R.id.lv);
        DeviceListAdapter adapter = new DeviceListAdapter();
        adapter.setSelectedIndex(currentIndex);
        lv_device.setAdapter(adapter);
        adapter.setOnItemClickListener(new ItemClickListener<DeviceEntity>() {
            @Override
            public void onItemClick(DeviceEntity obj, View v, int position) {
                // The caller is notified before the dialog is dismissed, so the picker is still on
                // screen while the listener runs.
                if (listener != null) {
                    listener.onItemClick(obj, v, position);
                }
                if (switchDialog != null && switchDialog.isShowing()) {
                    switchDialog.dismiss();
                }
            }
        });
        // The data is supplied after the adapter is attached and its click listener is set, so the
        // rows it produces are already clickable.
        adapter.setData(deviceList);
        Window dialogWindow = switchDialog.getWindow();
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width = windowManager.getDefaultDisplay().getWidth();
        layoutParams.width = (int) (width * 0.85f);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        switchDialog.getWindow().setAttributes(layoutParams);
        switchDialog.setContentView(dialog);
        // As with the other dialogs, only the close button or picking a device closes this one.
        switchDialog.setCancelable(false);
        switchDialog.setCanceledOnTouchOutside(false);
        switchDialog.show();
    }
}
