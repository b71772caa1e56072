/*
 * Loads images into ImageViews with Glide through a static Context, so setAppContext must be
 * called before either load method; an empty or null URL is skipped and the view keeps its current
 * image.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class GlideImageLoader {

    private static Context appContext;

    public static void setAppContext(Context context) {
        appContext = context;
    }

    public static void loadResourceImage(ImageView imageView, int resourceId) {
        Glide.with(appContext).load(resourceId).into(imageView);
    }

    public static void loadUrlImage(ImageView imageView, String imageUrl) {
        if (!TextUtils.isEmpty(imageUrl)) {
            Glide.with(appContext)
                    .load(imageUrl)
                    .into(imageView);
        }
    }
}
