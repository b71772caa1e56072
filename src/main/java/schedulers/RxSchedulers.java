/*
 * Scheduler helpers for RxJava chains: the Android main thread, and a transformer that moves
 * subscription work to the IO pool and delivers results on the main thread.
 */
package schedulers;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class RxSchedulers {
    public static Scheduler mainThread() {
        return AndroidSchedulers.mainThread();
    }

    /**
     * Subscribes on the IO pool and delivers results on the main thread.
     */
    public static <T> ObservableTransformer<T, T> applySchedulers() {
        // Meant for compose(); a new transformer per call keeps T typed for each chain.
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                return upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            }
        };
    }
}
