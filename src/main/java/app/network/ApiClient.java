/*
 * Builds two OkHttp clients once, at class load, that differ only in their read and write
 * timeouts. It also builds a single Retrofit instance wired to the short-timeout client, with Gson
 * conversion and an RxJava2 adapter that subscribes on the io scheduler. The base URL comes from
 * the system property elecyc.api.url and falls back to the built-in constant. cancelByTag cancels
 * calls on the short client whose request tag equals the given string.
 */
package app.network;

import app.util.ChargeLog;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import retrofit2.converter.gson.GsonConverterFactory;

import java.util.concurrent.TimeUnit;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import okhttp3.Call;
import okhttp3.ConnectionPool;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Converter;
import retrofit2.Retrofit;

import io.reactivex.schedulers.Schedulers;

public class ApiClient {

    private static final String BASE_URL = "https://api.example:32585";

    private static final long TIMEOUT_SHORT = 20;
    /**
     * 60 * 5 * 60 is 18000 seconds, five hours; it sets only the read and write timeouts, because
     * connect always uses TIMEOUT_SHORT.
     */
    private static final long TIMEOUT_LONG = 60 * 5 * 60;

    /**
     * Static fields initialise in textual order, so both clients must stay declared above
     * retrofit, which reads shortClient; moving retrofit first would hand null to the Retrofit
     * builder.
     */
    private static OkHttpClient shortClient = createClient(TIMEOUT_SHORT);
    private static OkHttpClient longClient = createClient(TIMEOUT_LONG);
    private static Retrofit retrofit = createRetrofit(System.getProperty("elecyc.api.url", BASE_URL), shortClient, null);

    public static void cancelByTag(String tag) {
        // A null or empty tag returns at once without touching any call.
        if (TextUtils.isEmpty(tag)) return;
        Dispatcher dispatcher = shortClient.dispatcher();
        // Only calls already running on shortClient are checked; queued calls and calls made
        // through longClient are left alone.
        for (Call call : dispatcher.runningCalls()) {
            if (!call.isCanceled() && tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    private static GsonConverterFactory createGson() {
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .create();
        return GsonConverterFactory.create(gson);
    }

    private static OkHttpClient createClient(long readTimeout) {
        // The pool keeps at most five idle connections and evicts each after one second of
        // idleness.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT_SHORT, TimeUnit.SECONDS)
                .readTimeout(readTimeout, TimeUnit.SECONDS)
                .writeTimeout(readTimeout, TimeUnit.SECONDS)
                .addInterceptor(new UserAgentInterceptor())
                .connectionPool(new ConnectionPool(5, 1, TimeUnit.SECONDS));
        // Body-level logging is added only when ChargeLog reports debug mode, after the user-agent
        // interceptor in the chain.
        if (ChargeLog.isDebugEnabled()) {
            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
            interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            builder.addInterceptor(interceptor);
        }
        return builder.build();
    }

    private static Retrofit createRetrofit(String baseUrl, OkHttpClient okHttpClient,
                                                Converter.Factory converterFactory) {
        // A null converterFactory falls back to Gson with the yyyy-MM-dd HH:mm:ss date format from
        // createGson.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                .addConverterFactory(converterFactory == null ? createGson() : converterFactory)
                .client(okHttpClient)
                .build();
    }

    public static Retrofit getRetrofit() {
        return retrofit;
    }
}
