/*
 * Lazily builds a single ApiService that every caller shares. The method is synchronized, so two
 * first calls on different threads still build only one.
 */
package app.lorvetra.timyapp.connection.retrofit;

import android.os.Handler;
import android.os.Looper;

import app.lorvetra.timyapp.utils.App;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the shop API client once. The system property "timyapp.base.url", when set, replaces
 * App.BASE_URL, so that tests and runs reach the API stand-in on this machine.
 */
public class RetrofitProvider {
    private static ApiService api;

    public static synchronized ApiService getApi() {
        if (api == null) {
            // The base URL is read only on this first build, so the property must be set before
            // any request. Retrofit also requires the URL to end with a slash for "api.php" to
            // resolve under it.
            api = new Retrofit.Builder()
                    .baseUrl(System.getProperty("timyapp.base.url", App.BASE_URL))
                    .addConverterFactory(GsonConverterFactory.create())
                    // Replies reach the callers on the main thread, also where the VM is not Dalvik.
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build()
                    .create(ApiService.class);
        }
        return api;
    }
}
