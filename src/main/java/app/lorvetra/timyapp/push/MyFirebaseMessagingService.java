/*
 * Covers two paths. A new push token is stored in shared preferences and sent with a
 * "set_firebase_token" request, and each incoming message becomes a notification on one channel
 * whose tap opens MainWeb. sendRegistrationToServer is static, so other code can resend the stored
 * token; its reply is only logged, and a failed send is not retried.
 */
package app.lorvetra.timyapp.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import app.lorvetra.timyapp.R;
import app.lorvetra.timyapp.activities.MainWeb;
import app.lorvetra.timyapp.connection.retrofit.RetrofitProvider;
import app.lorvetra.timyapp.models.ResponseModel;
import app.lorvetra.timyapp.utils.App;
import app.lorvetra.timyapp.utils.KeyWords;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.internal.EverythingIsNonNull;

/**
 * Keeps the push token on the server and shows each message as a notification that opens MainWeb.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String CHANNEL_ID = "timy";

    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
        // Stored before sending, so the token is kept even when the request fails.
        App.getShared().edit().putString(KeyWords.FIREBASE_TOKEN.name(), token).apply();
        sendRegistrationToServer(token);
    }

    public static void sendRegistrationToServer(String token) {
        final HashMap<String, String> map = new HashMap<>();
        map.put("request", "set_firebase_token");
        // Here "token" carries the push token, while other requests use the same field name for
        // the user's login token.
        map.put("token", token);
        RetrofitProvider.getApi().post(map).enqueue(new Callback<ResponseModel>() {
            @Override
            @EverythingIsNonNull
            public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                Log.i("test-firebase", "sendRegistrationToServer: onResponse: " + response.body());
            }

            @Override
            @EverythingIsNonNull
            public void onFailure(Call<ResponseModel> call, Throwable t) {
                Log.i("test-firebase", "sendRegistrationToServer: onFailure: " + t.getMessage());
            }
        });
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        final RemoteMessage.Notification notification = remoteMessage.getNotification();
        // Title and body come from the notification payload when it is present, and otherwise from
        // the data keys "title" and "body". Either may be null, and the notification is still
        // shown.
        final String title = notification != null ? notification.getTitle() : remoteMessage.getData().get("title");
        final String body = notification != null ? notification.getBody() : remoteMessage.getData().get("body");

        final NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist from API 26 on. Creating a channel whose id already exists changes
        // nothing, so one channel remains across all messages.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Started from a service rather than an activity, so the intent needs
        // FLAG_ACTIVITY_NEW_TASK.
        final Intent intent = new Intent(this, MainWeb.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT makes all these notifications share one
        // PendingIntent. The intent carries no extras, so each one opens MainWeb on its home page.
        final PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The id is the current time cut to an int, so messages in different milliseconds get
        // different ids and do not replace each other.
        manager.notify((int) System.currentTimeMillis(), new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .build());
    }
}
