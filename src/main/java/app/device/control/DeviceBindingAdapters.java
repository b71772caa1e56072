package app.device.control;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import app.util.GlideImageLoader;

/**
 * Binding adapters shared by the device screens.
 */
public class DeviceBindingAdapters {

    /**
     * Loads the image at url into the view; without a url the view is hidden.
     */
    public static void loadImage(ImageView imageView, String url) {
        // A null or empty url hides the view. Visibility is set on every call, so a later url
        // shows the view again.
        if (TextUtils.isEmpty(url)) {
            imageView.setVisibility(View.GONE);
            return;
        }
        imageView.setVisibility(View.VISIBLE);
        GlideImageLoader.loadUrlImage(imageView, url);
    }
}
