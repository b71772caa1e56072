/*
 * Callback receiving a clicked item together with its view and position.
 */
package listener;

import android.view.View;

public interface ItemClickListener<T> {
    void onItemClick(T item, View view, int position);
}
