/*
 * Checks the push and download helpers: MyFirebaseMessagingService keeps and sends its token and
 * turns messages into notifications, and BlobDownloader writes base64 content into the app's
 * external Downloads folder. Tokens reach the server asynchronously, so the tests wait until the
 * base test's shop server lists the expected token.
 */
package app.lorvetra.timyapp.push;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;

import app.lorvetra.timyapp.ShopTest;
import app.lorvetra.timyapp.activities.MainWeb;
import app.lorvetra.timyapp.utils.App;
import app.lorvetra.timyapp.utils.KeyWords;

import com.google.gson.JsonPrimitive;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class PushTest extends ShopTest {

    @Test
    public void tokenIsStoredAndSentWhenRenewedAndAtStart() throws Exception {
        final MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // A renewed token is saved under FIREBASE_TOKEN and also posted to the server.
        service.onNewToken("fcm-renewed");
        assertEquals("fcm-renewed", App.getShared().getString(KeyWords.FIREBASE_TOKEN.name(), null));
        await(() -> shop.getFirebaseTokens().contains(new JsonPrimitive("fcm-renewed")));

        // Running App.onCreate again with a stored token sends that token at start-up.
        App.getShared().edit().putString(KeyWords.FIREBASE_TOKEN.name(), "fcm-stored").apply();
        ((App) RuntimeEnvironment.getApplication()).onCreate();
        await(() -> shop.getFirebaseTokens().contains(new JsonPrimitive("fcm-stored")));
    }

    @Test
    public void messageShowsANotificationThatOpensMainWeb() {
        final Bundle data = new Bundle();
        // These data keys give the RemoteMessage a notification with this title and body.
        data.putString("gcm.n.e", "1");
        data.putString("gcm.n.title", "حراج");
        data.putString("gcm.n.body", "تخفیف ویژه");
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));

        final NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The first posted notification carries the title and body, and its content intent targets
        // MainWeb.
        final Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("حراج", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("تخفیف ویژه", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(MainWeb.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    /**
     * Returns the bytes of the single file in the external Downloads directory and deletes that
     * file, so the next download is checked in an empty folder; finding zero or several files
     * fails the test.
     */
    private static byte[] saved() throws Exception {
        final File[] files = RuntimeEnvironment.getApplication()
                .getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).listFiles();
        assertEquals(1, files.length);
        final byte[] bytes = Files.readAllBytes(files[0].toPath());
        assertTrue(files[0].delete());
        return bytes;
    }

    @Test
    public void pdfFromBlobOrDataUrlIsSavedWithItsBytes() throws Exception {
        final byte[] pdf = "%PDF-1.4\n1 0 obj << /Type /Catalog >> endobj\n%%EOF\n".getBytes(StandardCharsets.ISO_8859_1);
        // NO_WRAP keeps the base64 on one line, the form a data URL needs.
        final String base64 = Base64.encodeToString(pdf, Base64.NO_WRAP);
        final BlobDownloader downloader = new BlobDownloader(RuntimeEnvironment.getApplication());
        // downloadBlob takes bare base64, while androidDownload takes a full data URL with the PDF
        // mime type; both must write the same bytes.
        downloader.downloadBlob(base64);
        assertArrayEquals(pdf, saved());
        downloader.androidDownload("data:application/pdf;base64," + base64);
        assertArrayEquals(pdf, saved());
    }
}
