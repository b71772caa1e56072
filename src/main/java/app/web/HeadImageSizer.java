package app.web;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.util.DensityUtils;

/**
 * Sizes a full-width header image: its height follows the width in the aspect ratio of its
 * drawable (the image of an ImageView, else the background).
 */
public class HeadImageSizer {
    /**
     * Does nothing without a drawable of known size. Otherwise it sets the layout height, and a
     * later layout pass applies it.
     */
    public static void setHeightByDrawable(View view) {
        Drawable drawable = view instanceof ImageView ? ((ImageView) view).getDrawable() : null;
        if (drawable == null) {
            drawable = view.getBackground();
        }
        // A drawable with no intrinsic size (such as a plain color) gives no ratio, so the height
        // is left unchanged. This check also keeps the division below from dividing by zero.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        // Before the first layout the width is still 0, so the screen width stands in, as it does
        // for a full-width header.
        int width = view.getWidth() > 0 ? view.getWidth() : DensityUtils.getScreenWidth(view.getContext());
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        }
        // Integer math truncates. For example, width 1080 with a 750x375 drawable gives 1080 * 375
        // / 750 = 540.
        params.height = width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
        view.setLayoutParams(params);
    }
}
