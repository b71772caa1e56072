package listener;

import android.view.View;

import app.util.PackageUtil;

/**
 * A click listener that drops a second click arriving soon after the first.
 */
public abstract class SingleClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        // PackageUtil.isFastDoubleClick decides what is too soon; a dropped click never reaches
        // onSingleClick.
        if (!PackageUtil.isFastDoubleClick()) {
            onSingleClick(v);
        }
    }

    protected abstract void onSingleClick(View v);
}
