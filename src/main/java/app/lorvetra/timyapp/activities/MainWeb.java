/*
 * Hosts a web portal inside a WebView and bridges it to native Android features. getWebView sets
 * up the WebView and attaches the page clients and two JavaScript bridges. viewClient decides per
 * URL whether to load it in the WebView with auth headers, hand it to another app, or pull a blob
 * into BlobDownloader, and it restyles the native bars for each page. Page scripts call
 * JSInterface for location, biometrics and navigation. Location results travel from
 * onRequestPermissionsResult through onActivityResult and back into the page as JavaScript. An SMS
 * receiver and a local OTP_RECEIVED receiver stay registered while the activity is in the
 * foreground, so received codes fill the page's verification inputs.
 */
package app.lorvetra.timyapp.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.biometric.BiometricManager;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.lorvetra.timyapp.R;
import app.lorvetra.timyapp.connection.retrofit.NetworkUtil;
import app.lorvetra.timyapp.push.BlobDownloader;
import app.lorvetra.timyapp.push.SmsReceiver;
import app.lorvetra.timyapp.utils.App;
import app.lorvetra.timyapp.utils.KeyWords;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.Priority;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Locale;

public class MainWeb extends BaseActivity {

    /**
     * Request code for microphone permission; onActivityResult has no case for it, so that result
     * is only logged.
     */
    private static final int REQUEST_RECORD_AUDIO = 2;
    /**
     * Play services location client, created in initViews and used only once the location flow
     * reaches RESULT_OK.
     */
    private FusedLocationProviderClient fusedLocationProviderClient;
    /**
     * Request code shared by the runtime location permission, the settings resolution dialog and
     * onActivityResult, so all three steps end in the same switch case.
     */
    private static final int REQUEST_LOCATION = 1;
    /**
     * Request code of the image chooser started by onShowFileChooser; its result is routed back to
     * mFilePathCallback.
     */
    private static final int REQUEST_CHOOSE_FILE = 101;
    /**
     * Argument key under which codeUrl is passed to ProductPictureFragment.
     */
    private static final String CODE_URL = "CODE_URL";

    /**
     * Both location permissions are requested together; onRequestPermissionsResult only inspects
     * the first result, the coarse one.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
    /**
     * Allow-list for isWebHost: a host matches when it equals an entry or ends with "." plus the
     * entry. Any other http(s) host is opened outside the app.
     */
    private static final String[] WEB_HOSTS = {"portal.example", "zarinpal.com", "zarinexpress.com",
            "shaparak.ir", "pishroara.com", "pishroara.ir", "tapishro.ir"};
    /**
     * Product code cut from the last product.php URL in onPageStarted, and later read by the JS
     * bridge when it opens the picture fragment.
     */
    private String codeUrl = "";
    /**
     * Built in the instance initializer with high accuracy; the location settings check is made
     * against it.
     */
    private final LocationRequest locationRequest;
    private WebView web;
    /**
     * Set once the notification-permission dialog has been shown, so it appears at most once per
     * activity instance.
     */
    public boolean isPageLoaded = false;

    private CoordinatorLayout appBar;
    /**
     * Pending WebView file-chooser callback; it must be answered exactly once, with a URI array or
     * with null, and is cleared afterwards.
     */
    private ValueCallback<Uri[]> mFilePathCallback;
    ProductPictureFragment pictureFragment;
    /**
     * Holds the last transaction created by showPictureProduct.
     */
    FragmentTransaction fragmentTransaction;


    {
        // Runs before any constructor body, so locationRequest, which is final, is ready before
        // the first permission result arrives.
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    @Override
    protected Activity getActivity() {
        return this;
    }

    @Override
    protected int getViewId() {
        return R.layout.activity_main_web;
    }

    /**
     * web, appBar and swipe are read right after super.onCreate, so they must already be assigned
     * by initViews at that point.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loading overlay is shown before the first page starts; onPageFinished hides it after
        // a 400 ms delay.
        loading(LoadingStatus.SHOW);
        web.setHorizontalScrollBarEnabled(false);
        appBar.setVisibility(View.GONE);
        swipe.setRefreshing(false);
        // Pull-to-refresh is switched off for this screen, so the swipe layout only wraps the
        // WebView.
        swipe.setEnabled(false);
        // A cookie passed in the intent is stored for the portal's /app/ URL before any load, so
        // the first request already carries it.
        CookieManager cookieManager = CookieManager.getInstance();
        if (getIntent().hasExtra(KeyWords.COOKIE.name())) {
            String cookie = getIntent().getExtras().getString(KeyWords.COOKIE.name(), "");
            Log.i("test-login", "onCreate: cookie: " + cookie);
            cookieManager.setCookie("https://www.portal.example/app/", cookie);
        }

        // Restores the last search text into the search field when the launching intent supplies
        // one, and clears it otherwise.
        TextView textview = findViewById(R.id.text_search_query);
        if (getIntent().hasExtra(KeyWords.SEARCH_HISTORY.name())) {
            textview.setText(getIntent().getStringExtra(KeyWords.SEARCH_HISTORY.name()));
        } else {
            textview.setText(null);
        }

        Log.i("test-web", "onCreate: gettingWebView");
        // Loads the URL from the intent, or the portal home when none is given. A non-portal URL
        // is handed to another app by getWebView instead.
        if (getIntent().hasExtra(KeyWords.URL.name()))
            getWebView(getIntent().getExtras().getString(KeyWords.URL.name()));
        else
            getWebView("https://www.portal.example/app/");

        if (getIntent().getBooleanExtra("start_voice_assistant", false)) {
            Toast.makeText(this, "Ok, from widget!", Toast.LENGTH_SHORT).show();
        }
        // Registered here and again in onResume; the null check in registerSmsReceiver keeps it
        // from being registered twice.
        registerSmsReceiver();

        // The OTP_RECEIVED local broadcast carries an "otp" extra, which otpReceiver types into
        // the page. It is unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                otpReceiver,
                new IntentFilter("OTP_RECEIVED")
        );
    }

    private SwipeRefreshLayout swipe;
    private boolean isSmsReceiverRegistered = false;
    public Boolean doubleBackToExitPressedOnce = false;
    private SmsReceiver smsReceiver;
    static final int SMS_PERMISSION_REQUEST_CODE = 100;

    // متد برای ثبت smsReceiver
    private void registerSmsReceiver() {
            // The receiver instance doubles as the registration flag. A non-null smsReceiver means
            // registered, so repeated calls from onCreate and onResume are no-ops.
            if (smsReceiver == null) {
                smsReceiver = new SmsReceiver();
                IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
                registerReceiver(smsReceiver, filter);
                isSmsReceiverRegistered = true;
            }
        }

    // متد برای لغو ثبت smsReceiver
    private void unregisterSmsReceiver() {
            // Nulling the field after unregistering lets registerSmsReceiver create a fresh
            // receiver on the next onResume. It also keeps a second unregister in onDestroy from
            // throwing.
            if (smsReceiver != null) {
                unregisterReceiver(smsReceiver);
                smsReceiver = null;
            }
        }


    /**
     * Persists the auto-start flag in the private "app_prefs" file. It is read back by
     * isAutoStartEnabled, which defaults to false.
     */
    private void saveAutoStartStatus(boolean enabled) {
        SharedPreferences prefs = getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("auto_start_enabled", enabled).apply();
    }

    private boolean isAutoStartEnabled() {
        SharedPreferences prefs = getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
        return prefs.getBoolean("auto_start_enabled", false);  // اگر وجود نداشت، false برگرداند
    }

    /**
     * Shows a non-cancelable dialog built from auto_start_dialog at most until the user taps its
     * open button. That tap stores the flag, and the dialog is never shown again; cancel leaves
     * the flag unset, so the dialog returns on the next trigger.
     */
    private void showAutoStartDialog() {
        // چک کردن اینکه آیا Auto Start قبلاً فعال شده است
        if (isAutoStartEnabled()) {
            // اگر فعال شده باشد، دیگر پنجره را نمایش نمی‌دهیم
            return;
        }

        // ساختن پنجره دیالوگ
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // بارگذاری layout سفارشی
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.auto_start_dialog, null);

        // ست کردن layout سفارشی به پنجره دیالوگ
        builder.setView(dialogView);

        // ساختن دیالوگ
        AlertDialog dialog = builder.create();

        // جلوگیری از بستن پنجره با کلیک خارج از آن
        dialog.setCancelable(false);

        // دکمه‌ها
        Button openAutoStartButton = dialogView.findViewById(R.id.openAutoStartButton);
        Button cancelButton = dialogView.findViewById(R.id.cancelButton);

        // عملکرد دکمه "باز کردن تنظیمات Auto Start"
        openAutoStartButton.setOnClickListener(v -> {
            // باز کردن تنظیمات Auto Start
            openAutoStartSettings();
            // ذخیره وضعیت Auto Start
            saveAutoStartStatus(true);
            // The flag is saved even when openAutoStartSettings could not launch the screen,
            // because that method handles its own failure.
            dialog.dismiss();  // بستن پنجره
        });

        // عملکرد دکمه "لغو"
        cancelButton.setOnClickListener(v -> {
            dialog.dismiss();  // بستن پنجره
        });

        // نمایش پنجره
        dialog.show();
    }

    /**
     * Targets one vendor's auto-start management screen by explicit component, passing the package
     * URI.
     */
    private void openAutoStartSettings() {
        // باز کردن تنظیمات Auto Start در دستگاه شیائومی
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
        intent.setData(Uri.parse("package:" + getPackageName()));
        // On devices without that component startActivity throws. The catch shows a toast asking
        // the user to enable auto start by hand.
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "لطفا Auto Start را به\u200cصورت دستی فعال کنید.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // SMS listening is tied to the foreground: it stops here and restarts in onResume.
        unregisterSmsReceiver();  // لغو ثبت SMSReceiver در پس‌زمینه
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterSmsReceiver();  // اطمینان از لغو ثبت SMSReceiver در onDestroy
        isSmsReceiverRegistered = false;
        // Must pair with the registration in onCreate; otherwise the local broadcast manager keeps
        // a reference to this destroyed activity through otpReceiver.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(otpReceiver);
    }


    /**
     * Asks for RECORD_AUDIO only when it is not yet granted. Both branches request it the same
     * way, whatever the rationale check returns.
     */
    private void requestAudioPermissions() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO);
            }
        }
    }

    private static boolean isWebHost(Uri uri) {
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (host == null || !("https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme))) {
            return false;
        }
        host = host.toLowerCase(Locale.ROOT);
        for (String domain : WEB_HOSTS) {
            if (host.equals(domain) || host.endsWith("." + domain)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isPortalUrl(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String path = uri.getPath();
        return "https".equalsIgnoreCase(uri.getScheme())
                && "www.portal.example".equalsIgnoreCase(uri.getHost())
                && path != null && path.startsWith("/app/");
    }

    /**
     * Either RECEIVE_SMS or READ_SMS counts as granted.
     */
    private boolean isSmsPermissionGranted(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * When SMS permission is missing, opens an explanation activity chosen by the caller's key:
     * "cost" or "signup". Other keys leave intent null.
     */
    private void checkAndRequestSmsPermission(String activityName) {
        if (!isSmsPermissionGranted(this)) {
            Intent intent = null;
            if (activityName.equals("cost")) {
                intent = new Intent(MainWeb.this, PermissionDialogActivity.class);

            } else if (activityName.equals("signup")) {
                intent = new Intent(MainWeb.this, PermissionDialogOTPActivity.class);
            }
            // NEW_TASK is added before launching the dialog activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

            // Only on devices reporting this one manufacturer is the auto-start dialog also
            // offered.
            if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
                // در دستگاه‌های شیائومی Auto Start را به‌صورت دستی فعال کنید
                showAutoStartDialog();
            }
        } else {
            Log.i("checkPermissionSMS", "مجوز پیامک قبلاً داده شده است.");
        }
    }

    /**
     * Every request code passes through here. Only a granted location request moves on to the
     * settings check; any other outcome is forwarded to onActivityResult as RESULT_CANCELED.
     */
    @Override
    @SuppressLint("NewApi")
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (grantResults.length > 0) {
            Log.i("test-location", "onRequestPermissionsResult: requestCode: " + requestCode + "\tgrantResults: " + grantResults[0]);
        }
        // Only grantResults[0] is checked, so a granted coarse location is enough even if fine
        // location is refused.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && requestCode == REQUEST_LOCATION) {
            LocationSettingsRequest.Builder builder = new
                    LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
            //check maps and gps
            SettingsClient client = LocationServices.getSettingsClient(MainWeb.this);
            Log.i("test-location", "onRequestPermissionsResult: Permission Granted.");
            Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());
            // The settings task completes asynchronously. Each branch finishes by feeding
            // onActivityResult, so that method is the single place where the location flow ends.
            task.addOnCompleteListener(completedTask -> {
                try {
                    // تمام الزامات GPS برقرار هستند.
                    completedTask.getResult(ApiException.class);
                    Log.i("test-location", "onRequestPermissionsResult: All location settings are satisfied.");
                    // Calling onActivityResult directly with RESULT_OK takes the same path as a
                    // successful resolution dialog.
                    onActivityResult(requestCode, RESULT_OK, null);
                } catch (ApiException exception) {
                    // Status codes other than the two handled here fall through silently, and the
                    // page gets no answer.
                    switch (exception.getStatusCode()) {
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            // تنظیمات GPS برقرار نیست، اما می توان با نمایش یک دیالوگ به کاربر آن را اصلاح کرد.
                            Log.i("test-location", "onRequestPermissionsResult: Location settings are not satisfied. But could be fixed by showing the user a dialog.");
                            try {
                                // نتیجه در متد onActivityResult() دریافت می شود.
                                ResolvableApiException resolvable = (ResolvableApiException) exception;

                                // Passing the same requestCode makes the system dialog's result
                                // arrive in onActivityResult under REQUEST_LOCATION.
                                resolvable.startResolutionForResult(MainWeb.this, requestCode);
                            } catch (IntentSender.SendIntentException | ClassCastException ignored) {
                            }
                            break;
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            // در صورتیه که هیچ شیوه ای در جهت برطرف نمودن موارد عدم تطابق وجود نداشته باشد
                            Log.i("test-location", "onRequestPermissionsResult: Location settings are not satisfied. However, we have no way to fix the settings so we won't show the dialog.");
                            onActivityResult(requestCode, RESULT_CANCELED, null);
                            break;
                    }
                }
            });
        } else {
            Log.i("test-location", "onRequestPermissionsResult: Permission not Granted.");
            onActivityResult(requestCode, RESULT_CANCELED, null);
        }

        // The superclass call runs after the local handling, including for codes this method does
        // not recognise.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Handles real activity results and the synthetic ones from onRequestPermissionsResult. Codes
     * other than location and file chooser only reach the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        Log.i("test-", "onActivityResult: requestCode:" + requestCode + "\tresultCode: " + resultCode);
        switch (requestCode) {
            case REQUEST_LOCATION:
                switch (resultCode) {
                    case RESULT_OK:
                        Log.i("test-location", "onActivityResult: requestCode: LOCATION\tresultCode: OK");
                        // Asks for one fresh high-accuracy fix. The result is written into the
                        // page, not stored.
                        fusedLocationProviderClient.getCurrentLocation(Priority.PRIORITY_HIGH_ACCURACY, null).addOnSuccessListener(location -> {
                            if (location != null) {
                                Log.i("test-location", "getCurrentLocation: location:" + location.getLatitude() + "," + location.getLongitude());
                                // Double.toString is used for %s, so the output does not depend on
                                // the locale. For example, 35.7 and 51.4 produce
                                // "javascript:ShowPosInMap(35.7, 51.4)", which calls the page's
                                // function through loadUrl.
                                String javascript = String.format("javascript:ShowPosInMap(%s, %s)"
                                        , location.getLatitude(), location.getLongitude());
                                web.loadUrl(javascript);
                            } else {
                                Log.i("test-location", "getCurrentLocation: location is null");
                                Toast.makeText(this, "موقعیت یافت نشد", Toast.LENGTH_SHORT).show();
                            }
                        });
                        break;
                    case RESULT_CANCELED:
                        Log.i("test-location", "onActivityResult: requestCode: LOCATION\tresultCode: CANCELED");
                        break;
                }
                break;
            // The WebView expects exactly one answer per chooser. A picked image sends a
            // one-element array, and anything else sends null, which tells the page that the
            // choice was cancelled.
            case REQUEST_CHOOSE_FILE:
                if (resultCode == RESULT_OK && data != null) {
                    Log.i("test-choose-file", "onActivityResult: requestCode: CHOOSE_FILE\tresultCode: OK");
                    // ارسال فایل انتخاب شده به WebView
                    if (mFilePathCallback != null) {
                        // Only the single URI from getData is passed on, so a multi-select result
                        // delivers one file.
                        mFilePathCallback.onReceiveValue(new Uri[]{data.getData()});
                        mFilePathCallback = null;
                    }
                } else if (mFilePathCallback != null) {
                    mFilePathCallback.onReceiveValue(null);
                    mFilePathCallback = null;
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    public class JSInterface {
        /**
         * Opens ProductPictureFragment in frame_layout with the codeUrl captured by the latest
         * product.php load. If no product page was visited, it gets an empty code.
         */
        @JavascriptInterface
        public void showPictureProduct() {
            Log.i("test-js-click", "pictureProduct: performClick: ");
            Bundle arguments = new Bundle();
            arguments.putString(CODE_URL, codeUrl);
            pictureFragment = new ProductPictureFragment();
            pictureFragment.setArguments(arguments);
            Log.i("test-fragment", "performClick: tag: " + pictureFragment.getTag());
            fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.frame_layout, pictureFragment);
            fragmentTransaction.commit();

        }

        /**
         * Starts a new MainWeb instance on the portal home rather than navigating the WebView's
         * history.
         */
        @JavascriptInterface
        public void goBack() {
            Log.i("test-js-click", "back: goBack: ");
            startActivity(new Intent(MainWeb.this, MainWeb.class));
        }

        /**
         * Only requests the permissions; the coordinates reach the page later through the
         * onRequestPermissionsResult and onActivityResult chain.
         */
        @JavascriptInterface
        public void requestLocation() {
            Log.i("test-js-click", "locate: performClick: ");
            ActivityCompat.requestPermissions(MainWeb.this, PERMISSIONS, REQUEST_LOCATION);
        }

        /**
         * Checks whether strong biometrics or a device credential can be used, without showing a
         * prompt. Any result other than BIOMETRIC_SUCCESS shows a toast and switches the page's
         * biometric toggle back off.
         */
        @JavascriptInterface
        public void requestBiometric() {
            Log.i("test-js-click", "locate: performClick biometric ");
            BiometricManager biometricManager = BiometricManager.from(MainWeb.this);
            // The default label is listed first, but it still applies only to codes not matched by
            // the other cases.
            switch (biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG
                    | BiometricManager.Authenticators.DEVICE_CREDENTIAL)) {
                default:
                    Toast.makeText(MainWeb.this, "بایومتریک در دسترس نیست.", Toast.LENGTH_SHORT).show();
                    delayJavascript();
                    break;
                case BiometricManager.BIOMETRIC_SUCCESS:
                    Toast.makeText(MainWeb.this, "بایومتریک با موفقیت فعال شد.", Toast.LENGTH_SHORT).show();
                    break;
                case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                    Toast.makeText(MainWeb.this, "هیچ بایومتریکی ثبت نشده است. لطفاً بایومتریک خود را در تنظیمات دستگاه ثبت کنید.", Toast.LENGTH_SHORT).show();
                    delayJavascript();
                    break;
                case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                    Toast.makeText(MainWeb.this, "بایومتریک در حال حاضر در دسترس نیست.", Toast.LENGTH_SHORT).show();
                    delayJavascript();
                    break;
                case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                    Toast.makeText(MainWeb.this, "این دستگاه بایومتریک را پشتیبانی نمی\u200cکند.", Toast.LENGTH_SHORT).show();
                    delayJavascript();
                    break;
            }

        }

        /**
         * evaluateJavascript must run on the main thread, while this method is reached from the
         * bridge thread. So the call is posted to the main looper, 100 ms later.
         */
        private void delayJavascript() {
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                web.evaluateJavascript("utilities.deactiveToggleBiometric();", null);
            }, 100);
        }

        @JavascriptInterface
        public void gotoAbout() {
            Log.i("test-js-click", "about: performClick: ");
            startActivity(new Intent(MainWeb.this, AboutActivity.class));
        }
    }

    /**
     * Writes the first four characters of the "otp" extra into the page fields input1 to input4,
     * then asks the page to verify. For example, "4821" puts '4' into input1 and '1' into input4.
     */
    private final BroadcastReceiver otpReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String otpCode = intent.getStringExtra("otp");
            if (otpCode != null) {
                web.evaluateJavascript("document.getElementById('input1').value = '"
                        + otpCode.charAt(0) + "';" +
                        "document.getElementById('input2').value = '"
                        + otpCode.charAt(1) + "';" +
                        "document.getElementById('input3').value = '"
                        + otpCode.charAt(2) + "';" +
                        "document.getElementById('input4').value = '"
                        + otpCode.charAt(3) + "';", null);
                // Runs after the assignments above have been queued, so the page verifies with the
                // fields already filled.
                web.evaluateJavascript("utilities.initVerifyCode();", null);
            }

        }
    };

    /**
     * Handles the page's file uploads, media permission requests and confirm() dialogs.
     */
    private final WebChromeClient chromeClient = new WebChromeClient() {

        // The callback is kept in mFilePathCallback and answered in onActivityResult. Returning
        // true tells the WebView that the app owns the callback. fileChooserParams are ignored and
        // only images are offered.
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            mFilePathCallback = filePathCallback;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, "File Chooser"), REQUEST_CHOOSE_FILE);
            return true;
        }

        @Override
        public void onPermissionRequest(PermissionRequest request) {
            // اعطای منابع درخواستی به WebView، فقط برای صفحات خود پورتال
            if ("https".equalsIgnoreCase(request.getOrigin().getScheme())
                    && "www.portal.example".equalsIgnoreCase(request.getOrigin().getHost())) {
                request.grant(request.getResources());
                requestAudioPermissions();
            } else {
                request.deny();
            }
        }

        // Replaces the page's confirm() with a native two-button dialog. Returning true tells the
        // WebView that the result will come through result.confirm or result.cancel.
        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            new AlertDialog.Builder(view.getContext())
                    .setTitle("")
                    .setMessage(message)
                    .setPositiveButton("بله", (dialog, which) -> result.confirm())
                    .setNegativeButton("خیر", (dialog, which) -> result.cancel())
                    .create()
                    .show();
            return true;
        }
    };

    /**
     * Set during onPageStarted and cleared by a 1 ms timer. Starts that arrive in quick succession
     * therefore do not schedule the loading overlay again.
     */
    private final Boolean[] onLoadWeb = {false};

    /**
     * Routes every navigation and keeps the native bars, loading overlay and permission prompts in
     * step with the current portal page.
     */
    private final WebViewClient viewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            Log.i("test-web-shouldload", "shouldOverrideUrlLoading: url: " + url);

            // A blob: URL exists only inside the page, so the page's own script fetches it, reads
            // it as a data URL and hands the base64 part after the comma to
            // BlobDownloader.downloadBlob. For example, "data:application/pdf;base64,AAAA" yields
            // "AAAA".
            if (url.startsWith("blob:")) {
                String js = "fetch('" + url + "')" +
                        ".then(res => res.blob())" +
                        ".then(blob => {" +
                        "    const reader = new FileReader();" +
                        "    reader.onload = function(event) {" +
                        "        const base64Data = event.target.result.split(',')[1];" +
                        "        BlobDownloader.downloadBlob(base64Data);" +
                        "    };" +
                        "    reader.readAsDataURL(blob);" +
                        "});";
                view.evaluateJavascript(js, null);
                return true;
            }

            // لینک‌های اشتراک‌گذاری و دامنه‌های ناشناخته بیرون از برنامه باز می‌شوند
            if (!(url.contains("tg://msg?text=") ||
                    url.contains("https://www.facebook.com/") ||
                    url.contains("https://twitter.com")) &&
                    isWebHost(request.getUrl())
            ) {
                // Allowed hosts, apart from the three share-link patterns, are reloaded in place
                // with headers. The share links and every other host go to the external branch.
                HashMap<String, String> headers = new HashMap<>();
                // The token and cookie from shared preferences are attached only to portal /app/
                // URLs, so they are never sent to the other allowed hosts.
                if (isPortalUrl(url)) {
                    headers.put("token", App.getShared().getString(KeyWords.TOKEN.name(), ""));
                    headers.put("Cookie", App.getShared().getString(KeyWords.COOKIE.name(), ""));
                }
                // is_app=1 is sent with every in-app load, whether or not the URL is on the
                // portal.
                headers.put("is_app", "1");
                Log.i("test-web-load", "shouldOverrideUrlLoading: " + request.getUrl().toString());
                web.loadUrl(request.getUrl().toString(), headers);
                Log.i("test-web-shouldload", "shouldOverrideUrlLoading: false");
                return false;
            } else {
                Log.i("test-web-shouldload", "shouldOverrideUrlLoading: true");
                try {
                    // Opened with ACTION_VIEW. If no app handles the URL the error is only logged,
                    // and true still keeps the WebView from loading it.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    Log.i("test-web-shouldload", "shouldOverrideUrlLoading: no app for " + url);
                }
                return true;
            }
        }

        // Fires for every page load. It records the product code, rechecks the network, resets the
        // native bars for the page type and schedules the loading overlay.
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.i("test-web-start", "onPageStarted: " + url);
            // Takes everything after the first '=' and strips '#'. For example,
            // "…/product.php?code=123#" yields "123".
            if (url.contains("product.php?")) {
                codeUrl = url.substring(url.indexOf("=") + 1).replaceAll("#", "");
            }
            // The network check receives a retry that reloads the same URL through getWebView.
            checkNetwork(NetworkUtil.isNetworkAvailable(getActivity()), () -> getWebView(url));
            // All three bars are hidden first; the switch below turns back on only those the page
            // type needs, so NONE leaves them all hidden.
            bnv.setVisibility(View.GONE);
            appBar.setVisibility(View.GONE);
            searchView.setVisibility(View.GONE);
            WebPage page = startedPage(url);
            selectedItem(page);
            switch (page) {
                case HOME:
                case CATEGORY:
                    bnv.setVisibility(View.VISIBLE);
                    searchView.setVisibility(View.VISIBLE);
                    appBar.setVisibility(View.VISIBLE);
                    break;
                case CART:
                case SHOPPING_BUY:
                    bnv.setVisibility(View.VISIBLE);
                    // On cart and purchase-result pages the cart badge count is refreshed.
                    getBadgeCounter();
                    break;
                case ACCOUNT:
                case EXCEPTION:
                    bnv.setVisibility(View.VISIBLE);
                    break;

            }
            // textBadge may be null here; that case is logged and skipped so the page load
            // continues.
            try {
                textBadge.setSelected(startedPage(url).equals(WebPage.CART));
            } catch (NullPointerException nPE) {
                Log.i("test-badge", "onPageStarted: catch: " + nPE.getMessage());
            }

            if (url.equals("https://www.portal.example/app/profile-addresses.php")) {
                // Reporting that the child can always scroll up keeps the swipe layout from ever
                // starting a refresh gesture on the addresses page.
                swipe.setOnChildScrollUpCallback((parent, child) -> true);
            }
            // The overlay is shown through a 1 ms CountDownTimer, so it is posted to run after
            // this callback instead of inside it.
            if (!onLoadWeb[0]) {
                super.onPageStarted(view, url, favicon);
                new CountDownTimer(1, 1) {
                    @Override
                    public void onTick(long l) {
                    }

                    @Override
                    public void onFinish() {
                        loading(LoadingStatus.SHOW);
                    }
                }.start();
            }
            onLoadWeb[0] = true;
            // Clears the flag about 1 ms later, so the next genuine page start shows the overlay
            // again.
            new CountDownTimer(1, 1) {
                @Override
                public void onTick(long l) {
                }

                @Override
                public void onFinish() {
                    onLoadWeb[0] = false;
                }
            }.start();

        }

        // Runs after each page finishes. It reads the user's name from the page, hides the overlay
        // after 400 ms and runs the checks for specific pages.
        @Override
        public void onPageFinished(WebView view, String url) {
            Log.i("test-web-finish", "onPageFinished: " + url);
            super.onPageFinished(view, url);
            // The name read by getName becomes the label of the bottom menu item at index 3.
            getName();
            // loading(HIDE) also re-enables the WebView, so for the 400 ms after the page
            // finishes, touches stay blocked.
            new CountDownTimer(400, 1) {
                @Override
                public void onTick(long l) {
                }

                @Override
                public void onFinish() {
                    loading(LoadingStatus.HIDE);
                }
            }.start();
            // These exact hash routes trigger the SMS permission flow: the cost route gets the
            // general dialog and the signup route gets the OTP dialog.
            if (url.equals("https://www.portal.example/app/#!/financial/cost/")){
                checkAndRequestSmsPermission("cost");
            }
            if (url.equals("https://www.portal.example/app/#!/signup/")){
                checkAndRequestSmsPermission("signup");
            }

            // بررسی وضعیت نوتیفیکیشن‌ها
            if (url.equals("https://www.portal.example/app/") && !isPageLoaded) {
                // isPageLoaded is set only when notifications are off, so the explanation dialog
                // appears once per activity. When notifications are on, the check simply repeats
                // on each home load.
                if (NotificationUtils.areNotificationsEnabled(MainWeb.this)) {
                    Log.d("Notification", "دسترسی به نوتیفیکیشن\u200cها داده شده است");
                } else {
                    showPermissionExplanation(); // نمایش دیالوگ توضیحی
                    isPageLoaded = true; // علامت‌گذاری که صفحه لود شده است
                    Log.d("Notification", "دسترسی به نوتیفیکیشن\u200cها داده نشده است");
                }
            }

            hideKeyboardIfSupported(view);

        }


        // Hides the soft keyboard only when the WebView is on the portal home URL, using the
        // WebView's window token. Failures are logged and ignored.
        private void hideKeyboardIfSupported(WebView view) {
            // فقط در صفحه اصلی
            if ("https://www.portal.example/app/".equals(view.getUrl())) {
            try {
                    // دریافت InputMethodManager
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        // بستن کیبورد
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                } catch (Exception e) {
                    Log.e("KeyboardError", "Unable to hide keyboard", e);
                }
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            Log.i("test-w-error-http", "onReceivedHttpError: " + errorResponse.getReasonPhrase());
            super.onReceivedHttpError(view, request, errorResponse);
        }

    };

    /**
     * Sets up the WebView and loads a URL. It is called on startup, on network retry and from
     * several back-button branches, so every call re-applies all settings, clients and bridges
     * before loading.
     */
    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    public void getWebView(String url) {
        Log.i("test-web", "getWebView: " + url);
        checkNetwork(NetworkUtil.isNetworkAvailable(getActivity()), () -> getWebView(url));
        // JavaScript and DOM storage must be on for the portal and for both bridges added below.
        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        web.getSettings().setDomStorageEnabled(true);
        web.getSettings().setSaveFormData(true);                 // ذخیره فرم‌ها
        web.getSettings().setDatabaseEnabled(false);             // غیرفعال کردن دیتابیس وب
        web.getSettings().setAllowFileAccess(true);              // دسترسی به فایل‌های لوکال
        web.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

        web.getSettings().setBuiltInZoomControls(true); // فعال کردن زوم
        web.getSettings().setPluginState(WebSettings.PluginState.ON);
        web.getSettings().setSupportZoom(true);
        web.getSettings().setAppCacheEnabled(true);
        web.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);  // حالت کش پیش‌فرض

        // "androidInterface" and "BlobDownloader" are the names page scripts use to reach the
        // native bridges.
        web.addJavascriptInterface(new JSInterface(), "androidInterface");
        web.getSettings().setMediaPlaybackRequiresUserGesture(false); // برای پخش صدا

        web.setWebViewClient(viewClient);
        // اضافه کردن رابط بین جاوااسکریپت و اندروید
        web.addJavascriptInterface(new BlobDownloader(this), "BlobDownloader");

        web.setWebChromeClient(chromeClient);

        // Only PDF downloads are handled, and other MIME types are ignored. A PDF blob is read in
        // page script and sent whole, with its data: prefix, to BlobDownloader.androidDownload.
        // Then the download URL is also offered to an external viewer, whatever the scheme.
        web.setDownloadListener((dlUrl, userAgent, contentDisposition,
                                 mimeType, contentLength) -> {
            if (mimeType.equalsIgnoreCase("application/pdf")) {
                if (dlUrl.startsWith("blob:")) {
                    String js = "fetch('" + dlUrl + "')" +
                            ".then(res => res.blob())" +
                            ".then(blob => {" +
                            "    const reader = new FileReader();" +
                            "    reader.onload = function(event) {" +
                            "        const base64Data = event.target.result;" +
                            "        BlobDownloader.androidDownload(base64Data); " +
                            "    };" +
                            "    reader.readAsDataURL(blob);" +
                            "});";
                    web.evaluateJavascript(js, null);
                }
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(dlUrl));
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                }
            }
        });

        Log.i("test-web", "getWebView: " + url);
        // Portal URLs load here with the token and is_app headers; the cookie comes from
        // CookieManager, set in onCreate. Any other URL is handed to another app, and the WebView
        // stays unchanged.
        if (isPortalUrl(url)) {
            HashMap<String, String> headers = new HashMap<>();
            headers.put("token", App.getShared().getString(KeyWords.TOKEN.name(), ""));
            headers.put("is_app", "1");
            web.loadUrl(url, headers);
        } else {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    /**
     * Offers a shortcut to this app's notification settings; "later" just dismisses the dialog.
     */
    private void showPermissionExplanation() {
        // ایجاد و نمایش دیالوگ توضیحی
        new AlertDialog.Builder(this)
                .setTitle("دسترسی به نوتیفیکیشن\u200cها")
                .setMessage("تایمی برای مدیریت دقیق و برنامه کارهایتان نوتیفیکیشن\u200c" +
                        " (اطلاعیه) ارسال می کند" +
                        "، لطفاً دسترسی به نوتیفیکیشن\u200cها را فعال کنید تا بتوانید از خدمات ما بهره\u200cمند شوید.")
                .setPositiveButton(" برو به تنظیمات", (dialog, which) -> showNotificationSettings())
                .setNegativeButton("بعداً", null)
                .show();
    }


    private void showNotificationSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
        startActivity(intent);
    }

    /**
     * Reads the login button text from the page to find the logged-in user's first name. It stores
     * the name in preferences and labels menu item 3, or clears both when no name is found.
     */
    @SuppressLint("SetTextI18n")
    private void getName() {
        Log.i("test-name", "getName: noName: " + getString(R.string.no_name));
        final String[] name = {getString(R.string.no_name)};
        // evaluateJavascript returns the value JSON-encoded, so the result is a quoted string such
        // as "<html> First Last </html>". If the button is missing, the script fails and no name
        // can be parsed.
        web.evaluateJavascript("" +
                        "(function() { " +
                        "return ('<html>" +
                        "'+document.getElementsByClassName('btn-login text-center')" +
                        "[0].innerText+'</html>'); " +
                        "})();",
                html -> {
                    try {
                        Log.i("test-name", "getName: onJs: html: " + html);
                        // Takes the text between the first and last space of the result. In the
                        // example above this is "First Last". A result with no space makes both
                        // indexes -1 and substring throws, which the catch treats as "no name".
                        String text = html.substring(html.indexOf(" "),
                                html.lastIndexOf(" ")).trim();
                        Log.i("test-name", "getName: text: " + text);
                        // When the fixed phrase checked here is absent, only the first word is
                        // kept: "First Last" becomes "First". When the phrase is present, the
                        // stored name is removed.
                        if (!text.contains("ثبت نام")) {
                            if (text.contains(" ")) {
                                name[0] = text.substring(0, text.indexOf(" "));
                            } else {
                                name[0] = text;
                            }
                            Log.i("test-name", "getName: name: " + name[0]);
                            App.getShared().edit().putString(KeyWords.NAME.name(),
                                    name[0]).apply();
                            bnv.getMenu().getItem(3).setTitle(name[0]);
                        } else {
                            App.getShared().edit().remove(KeyWords.NAME.name()).apply();
                            bnv.getMenu().getItem(3).setTitle(getString(R.string.no_name));
                        }
                    } catch (StringIndexOutOfBoundsException sIOBE) {
                        // Any parse failure clears the stored name and resets the label to
                        // R.string.no_name.
                        App.getShared().edit().remove(KeyWords.NAME.name()).apply();
                        bnv.getMenu().getItem(3).setTitle(getString(R.string.no_name));
                        Log.i("test-name", "getName: catch: " + sIOBE.getMessage());
                    }
                });
    }

    /**
     * Maps a URL to a page type. The home and cart entries need exact matches, while the search
     * and purchase-result entries match by substring. Everything else is NONE, including portal
     * pages with extra query or hash parts.
     */
    private WebPage startedPage(String url) {
        if (url.equals("https://www.portal.example/app/") ||
                url.contains("https://www.portal.example/app/app-search.php?query")) {
            return WebPage.HOME;
        } else if (url.contains("https://www.portal.example/app/app-search.php?main") ||
                url.contains("https://www.portal.example/app/app-search.php?sub") ) {
            return WebPage.CATEGORY;
        } else if (url.equals("https://www.portal.example/app/cart.php") ||
                url.equals("https://www.portal.example/app/shopping.php") ||
                url.equals("https://www.portal.example/app/cart-empty.php")) {
            return WebPage.CART;
        } else if (url.equals("https://www.portal.example/app/login.php") ||
                url.equals("https://www.portal.example/app/profile.php")) {
            return WebPage.ACCOUNT;
        } else if (url.contains("https://www.portal.example/app/shopping-complate-buy.php") ||
                url.contains("https://www.portal.example/app/shopping-no-complate-buy.php")) {
            return WebPage.SHOPPING_BUY;
        }
        return WebPage.NONE;
    }

    @Override
    public void loading(LoadingStatus status) {
        super.loading(status);
        // The WebView ignores input while the overlay is shown and accepts it again only on HIDE.
        web.setEnabled(status == LoadingStatus.HIDE);
    }

    /**
     * Assigns the views and the location client that onCreate, the clients and the location flow
     * use later.
     */
    @Override
    protected void initViews() {
        super.initViews();
        swipe = findViewById(R.id.swipe);
        web = findViewById(R.id.webView);
        appBar = findViewById(R.id.app_bar);
        fusedLocationProviderClient =
                LocationServices.getFusedLocationProviderClient(this);
    }

    /**
     * Checks branches in order, so the more specific URLs win. The wallet-charge settings page
     * returns home, and payment and checkout pages ignore back. Purchase results return home, and
     * legal and info pages open AboutActivity. Cart and account pages start a fresh MainWeb, and
     * only the rest use double-press exit or WebView history.
     */
    @Override
    public void onBackPressed() {
        Log.i("test-web-back-pressed", "Result: " + web.getUrl());
        if (web.getUrl().contains("https://www.portal.example/app/?tracking-code=0&type=charge-wallet#!/settings/")) {
            getWebView("https://www.portal.example/app/");
        } else if ((web.getUrl().contains("https://www.portal.example/app/shopping-")
                && !web.getUrl().contains("complate-buy.php")) ||
                web.getUrl().contains("www.pishroara.com/ipg_v2/portal") ||
                web.getUrl().contains("www.portal.example/app/ipg_v2") ||
                web.getUrl().contains("sepehr.shaparak.ir") ||
                web.getUrl().contains("zarinpal.com")
        ) {
            // در صفحات پرداخت دکمه بازگشت کاری انجام نمی‌دهد
        } else if (web.getUrl().contains("shopping-complate-buy.php") ||
                web.getUrl().contains("shopping-no-complate-buy.php")) {
            getWebView("https://www.portal.example/app/");
        } else if (web.getUrl().equals("https://www.portal.example/app/terms-and-conditions-of-use.php") ||
                web.getUrl().equals("https://www.portal.example/app/legal-notice.php") ||
                web.getUrl().equals("https://www.portal.example/app/complaint.php") ||
                web.getUrl().equals("https://www.portal.example/app/about.php") ||
                web.getUrl().equals("https://www.portal.example/app/contact.php")) {
            // The legal and info pages each appear on their own to the user, so back from them
            // reopens AboutActivity.
            startActivity(new Intent(this, AboutActivity.class));
        } else if (startedPage(web.getUrl()).equals(WebPage.CART) ||
                startedPage(web.getUrl()).equals(WebPage.ACCOUNT)) {
            startActivity(new Intent(this, MainWeb.class));
        } else {
            if (web.getUrl().equals("https://www.portal.example/app/") ||
                    web.getUrl().equals("https://www.portal.example/app/#")) {
                // A second press within 2 seconds of the first moves the task back and ends the
                // whole process.
                if (doubleBackToExitPressedOnce) {
                    this.moveTaskToBack(true);
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(1);
                }
                doubleBackToExitPressedOnce = true;
                Toast.makeText(this, "برای خروج دوباره کلیک کنید.", Toast.LENGTH_SHORT).show();
                // Clears the flag after 2000 ms, so two presses spaced further apart do not exit.
                new Handler().postDelayed(() -> doubleBackToExitPressedOnce = false
                        , 2000);
            } else if (web.canGoBack()) {
                // Off the home page, back walks the WebView history before falling back to the
                // default behaviour.
                web.goBack();
            } else {
                super.onBackPressed();
            }

        }

    }

    @Override
    protected void onResume() {
        Log.i("test-web", "onResume: " + web.getUrl());
        super.onResume();
        // Re-registers the SMS receiver dropped in onPause, so codes are caught only while the
        // activity is in the foreground.
        registerSmsReceiver();

    }

    public static class NotificationUtils {
        public static boolean areNotificationsEnabled(Context context) {
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // A missing NotificationManager counts as notifications being disabled.
            return notificationManager != null && notificationManager.areNotificationsEnabled();
        }
    }

}
