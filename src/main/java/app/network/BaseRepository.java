/*
 * Base for repositories that create Retrofit service proxies from ApiClient's shared instance and
 * wrap their Observables so that failures reach subscribers as ElecycException. checkNetwork
 * returns an Observable that fails with code -1 when ConnectionChecker reports no connection, and
 * null otherwise, so a non-null result marks the offline case. handleResponseWithToken checks each
 * BaseResponse item's code and, on 401, broadcasts a token-invalid intent unless told to stay
 * quiet. It also maps every other error to a fixed code.
 */
package app.network;

import app.util.ConnectionChecker;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zy.elecyc.AppContext;
import com.zy.elecyc.common.api.BaseResponse;
import com.zy.elecyc.common.api.ElecycException;

import io.reactivex.ObservableEmitter;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;

import app.callback.Function;
import app.callback.ThrowingConsumer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public abstract class BaseRepository {
    protected <T> T create(Class<T> clz) {
        // Each call builds a fresh proxy from the shared Retrofit instance.
        return ApiClient.getRetrofit().create(clz);
    }

    protected final <T> Observable<T> checkNetwork() {
        if (!ConnectionChecker.getInstance().isNetworkConnected()) {
            return Observable.create(new ObservableOnSubscribe<T>() {
                @Override
                public void subscribe(ObservableEmitter<T> emitter) {
                    emitter.onError(new ElecycException(-1,
                            "当前网络不可用，请检查您的网络设置"));
                }
            });
        }
        // Null rather than an empty Observable means the network is up, so callers must test the
        // result before subscribing to it.
        return null;
    }

    /**
     * The params as a JSON request body (UTF-8).
     */
    protected static RequestBody jsonBody(JSONObject params) {
        // A null params throws NullPointerException from toString.
        return RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), params.toString());
    }

    /**
     * Writes a downloaded body to file, replacing what was there, and returns the file.
     */
    protected static File saveTo(ResponseBody body, File file) throws IOException {
        // try-with-resources closes both streams even when a read or write throws, and the
        // IOException still reaches the caller.
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            // Copies in 4096-byte chunks until read returns -1, writing only len bytes each time
            // because a read may fill the buffer only partly.
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        }
        return file;
    }

    protected <T> Observable<T> handleResponse(Observable<T> remote) {
        // Same as handleResponseWithToken with quiet401 false, so a 401 always sends the
        // broadcast.
        return handleResponseWithToken(remote, false);
    }

    protected <T> Observable<T> handleResponseWithToken(Observable<T> remote, final boolean quiet401) {
        return remote
                .hide()
                .doOnNext(new ThrowingConsumer<T>() {
                    @Override
                    public void accept(T t) throws ElecycException {
                        // Items that are not BaseResponse pass through unchecked.
                        if (t instanceof BaseResponse) {
                            BaseResponse body = (BaseResponse) t;
                            Integer code = body.getCode();
                            String msg = body.getMessage();
                            // Code 6012 is let through like a success, ahead of the non-zero
                            // check.
                            if (code != null && code == 6012) {
                                return;
                            }
                            // A null code counts as failure, just like any code other than 0.
                            if (code == null || code != 0) {
                                if (code != null && code == 401) {
                                    // With quiet401 false, the server message moves into the
                                    // broadcast's data extra and is cleared, so the thrown
                                    // exception carries a null message.
                                    if (!quiet401) {
                                        Intent intent = new Intent("com.zy.elecyc.intent.action.SHOW_TOKEN_INVALID_DIALOG");
                                        intent.putExtra("data", msg);
                                        LocalBroadcastManager.getInstance(AppContext.getContext()).sendBroadcast(intent);
                                        msg = null;
                                    }
                                }
                                // Throwing inside doOnNext turns this item into an onError
                                // downstream, which the mapping below then receives.
                                throw new ElecycException(code, msg);
                            }
                        }
                    }
                })
                .hide()
                .onErrorResumeNext(new Function<Throwable, ObservableSource<? extends T>>() {
                    @Override
                    public ObservableSource<? extends T> apply(final Throwable throwable) {
                        // Emits only an error: an ElecycException, including those thrown above,
                        // passes unchanged, a SocketTimeoutException becomes code -2 and anything
                        // else becomes code -3.
                        return new ObservableSource() {
                            @Override
                            public void subscribe(final Observer observer) {
                                if (throwable instanceof ElecycException) {
                                    observer.onError((ElecycException) throwable);
                                } else if (throwable instanceof SocketTimeoutException) {
                                    observer.onError(new ElecycException(-2, "请求数据超时"));
                                } else {
                                    observer.onError(new ElecycException(-3, "请求数据发生错误"));
                                }
                            }
                        };
                    }
                })
                .hide();
    }
}
