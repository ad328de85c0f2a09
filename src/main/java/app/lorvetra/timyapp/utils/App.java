/*
 * Sets up app-wide state at startup: opens a private preferences store held in a static field for
 * getShared, and resends a previously saved Firebase token to the server. setLocal applies the
 * Persian locale's layout direction to a context's resources.
 */
package app.lorvetra.timyapp.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.util.Log;

import app.lorvetra.timyapp.push.MyFirebaseMessagingService;

import java.util.Locale;

public class App extends Application {
    private static SharedPreferences shared;

    public static final String BASE_URL = "https://www.shopserver.example/app/";


    @Override
    public void onCreate() {
        super.onCreate();
        // getShared returns null until this assignment runs.
        shared = getApplicationContext().getSharedPreferences(KeyWords.SHARED_PREFERENCES.name(), Context.MODE_PRIVATE);
        // The empty default means no token was saved, so nothing is sent.
        if (!getShared().getString(KeyWords.FIREBASE_TOKEN.name(), "").equals(""))
            MyFirebaseMessagingService.sendRegistrationToServer(getShared().getString(KeyWords.FIREBASE_TOKEN.name(), ""));

        Log.i("test-AppRunning", "App: onCreate: ");
    }


    public static SharedPreferences getShared() {
        return shared;
    }

    public static void setLocal(Context context) {
        Configuration conf = context.getResources().getConfiguration();
        conf.setLayoutDirection(new Locale("fa"));
        context.getResources().updateConfiguration(conf, context.getResources().getDisplayMetrics());
    }


}
