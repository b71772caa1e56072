/*
 * Base class whose registerComponents does nothing, so subclasses override only what they need.
 */
package glide.module;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;

public abstract class NoOpGlideModule {
    public NoOpGlideModule() {
    }

    public void registerComponents(Context context, Glide glide, Registry registry) {
    }
}
