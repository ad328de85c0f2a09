/*
 * Decodes base64 handed in by page scripts, writes the bytes to a new time-stamped PDF name in the
 * app's external downloads folder, and toasts either the saved path or a failure message.
 * androidDownload strips a data URL's header and then takes the same path.
 */
package app.lorvetra.timyapp.push;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Called by the page's scripts with a downloaded file in base64; saves it as a PDF in the app's
 * downloads folder and tells the user where.
 */
public class BlobDownloader {
    private final Context context;

    public BlobDownloader(Context context) {
        this.context = context;
    }

    @JavascriptInterface
    public void downloadBlob(String base64Data) {
        final File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                "timy_" + System.currentTimeMillis() + ".pdf");
        String message;
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Base64.decode throws IllegalArgumentException on bad input. It is caught together
            // with write errors, so the user still gets a message.
            out.write(Base64.decode(base64Data, Base64.DEFAULT));
            message = "فایل ذخیره شد: " + file.getAbsolutePath();
        } catch (IOException | IllegalArgumentException e) {
            Log.i("test-download", "downloadBlob: " + e.getMessage());
            message = "ذخیره فایل ممکن نشد";
        }
        final String text = message;
        // JavascriptInterface methods run on a WebView background thread, so the toast is posted
        // to the main looper.
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, text, Toast.LENGTH_LONG).show());
    }

    /**
     * Takes a data URL ("data:application/pdf;base64,...").
     */
    @JavascriptInterface
    public void androidDownload(String dataUrl) {
        // Everything after the first comma is decoded; with no comma, indexOf gives -1 and the
        // whole string is decoded.
        downloadBlob(dataUrl.substring(dataUrl.indexOf(",") + 1));
    }
}
