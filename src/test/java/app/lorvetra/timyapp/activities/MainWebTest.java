/*
 * Drives MainWeb under Robolectric without a real page. The tests call its WebViewClient and
 * WebChromeClient callbacks and its "androidInterface" bridge directly, then read what the shadows
 * recorded: the loaded URL and headers, evaluated scripts, started intents, dialogs and toasts.
 * Shared preferences hold a test's user token or cookie before the activity starts, and the
 * ShopServer from ShopTest answers the badge and picture requests.
 */
package app.lorvetra.timyapp.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.hardware.biometrics.BiometricManager;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBuild;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.lorvetra.timyapp.R;
import app.lorvetra.timyapp.ShopTest;
import app.lorvetra.timyapp.utils.App;
import app.lorvetra.timyapp.utils.KeyWords;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

public class MainWebTest extends ShopTest {
    /**
     * The portal's root. Page addresses in these tests are this root plus a file name or a route
     * after "#!".
     */
    private static final String HOME = "https://www.portal.example/app/";
    /**
     * Order matters, because assertArrayEquals compares this with the array MainWeb requested.
     */
    private static final String[] PERMISSIONS_LOCATION = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    /**
     * A null url leaves the extra out, which makes MainWeb load HOME; setup runs create, start and
     * resume.
     */
    private static MainWeb start(String url) {
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainWeb.class);
        if (url != null) {
            intent.putExtra(KeyWords.URL.name(), url);
        }
        return Robolectric.buildActivity(MainWeb.class, intent).setup().get();
    }

    /**
     * The shadow keeps the last loaded URL with its extra headers, the last evaluated script with
     * its callback, and the clients MainWeb set.
     */
    private static ShadowWebView web(MainWeb activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webView));
    }

    @Test
    public void startLoadsThePortalWithHeadersAndHonoursTheExtras() {
        // Stored before start, because the token is read when the first page is loaded.
        App.getShared().edit().putString(KeyWords.TOKEN.name(), "user-token-1").apply();
        final ShadowWebView home = web(start(null));
        assertEquals(HOME, home.getLastLoadedUrl());
        // The user token and the "is_app" flag travel as extra headers of the first load.
        assertEquals("user-token-1", home.getLastAdditionalHttpHeaders().get("token"));
        assertEquals("1", home.getLastAdditionalHttpHeaders().get("is_app"));

        // One intent carries every extra: the URL opens the cart, the query fills the search bar's
        // text, the cookie is set for the portal and the voice flag shows a toast.
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainWeb.class)
                .putExtra(KeyWords.URL.name(), HOME + "cart.php")
                .putExtra(KeyWords.SEARCH_HISTORY.name(), "shoes")
                .putExtra(KeyWords.COOKIE.name(), "session=42")
                .putExtra("start_voice_assistant", true);
        final MainWeb cart = Robolectric.buildActivity(MainWeb.class, intent).setup().get();
        assertEquals(HOME + "cart.php", web(cart).getLastLoadedUrl());
        assertEquals("shoes", ((TextView) cart.findViewById(R.id.text_search_query)).getText().toString());
        assertTrue(CookieManager.getInstance().getCookie(HOME).contains("session=42"));
        assertEquals("Ok, from widget!", ShadowToast.getTextOfLatestToast());

        // A start URL outside the portal is not loaded in the WebView; it is handed to another app
        // with ACTION_VIEW.
        final MainWeb outside = start("https://www.example.org/page");
        final Intent view = shadowOf(outside).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://www.example.org/page"), view.getData());
    }

    @Test
    public void pageStartSetsTheBarsTheItemAndTheBadgeAndOffersARetryOffline() throws Exception {
        App.getShared().edit().putString(KeyWords.TOKEN.name(), "user-token-1").apply();
        final MainWeb activity = start(null);
        final WebView webView = activity.findViewById(R.id.webView);
        final WebViewClient client = web(activity).getWebViewClient();
        final BottomNavigationView bnv = activity.findViewById(R.id.bnv);
        final View searchBar = activity.findViewById(R.id.search_view);
        final TextView badge = activity.findViewById(R.id.text_badge);

        // Home shows all three bars, checks the home item and leaves the badge unselected.
        client.onPageStarted(webView, HOME, null);
        assertEquals(View.VISIBLE, bnv.getVisibility());
        assertEquals(View.VISIBLE, searchBar.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.app_bar).getVisibility());
        assertEquals(R.id.nav_home, bnv.getSelectedItemId());
        assertFalse(badge.isSelected());

        // The cart page hides only the search bar, selects the badge and asks for the cart count,
        // which the ShopServer answers with 3 for this token.
        client.onPageStarted(webView, HOME + "cart.php", null);
        assertEquals(View.VISIBLE, bnv.getVisibility());
        assertEquals(View.GONE, searchBar.getVisibility());
        assertEquals(R.id.nav_cart, bnv.getSelectedItemId());
        assertTrue(badge.isSelected());
        // await is needed because the reply comes on a network thread and is posted to the main
        // looper.
        await(() -> "3".equals(badge.getText().toString()));

        // legal-notice hides the bottom bar.
        client.onPageStarted(webView, HOME + "legal-notice.php", null);
        assertEquals(View.GONE, bnv.getVisibility());
        // Checking the items programmatically opened nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // With no active network, NetworkUtil reports offline, so starting a page shows the retry
        // dialog.
        final ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        client.onPageStarted(webView, HOME + "profile.php", null);
        final AlertDialog retry = (AlertDialog) ShadowDialog.getLatestDialog();
        retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs what the click posted. Retry loads the same URL that failed.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(HOME + "profile.php", web(activity).getLastLoadedUrl());
    }

    /**
     * Unlike setChecked, setSelectedItemId runs the listener, so each call starts that item's
     * screen.
     */
    @Test
    public void bottomItemsOpenTheirPages() {
        final MainWeb activity = start(null);
        final BottomNavigationView bnv = activity.findViewById(R.id.bnv);
        bnv.setSelectedItemId(R.id.nav_category);
        assertEquals(CategoryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        bnv.setSelectedItemId(R.id.nav_account);
        assertEquals(HOME + "profile.php", shadowOf(activity).getNextStartedActivity().getStringExtra(KeyWords.URL.name()));
        bnv.setSelectedItemId(R.id.nav_cart);
        assertEquals(HOME + "cart.php", shadowOf(activity).getNextStartedActivity().getStringExtra(KeyWords.URL.name()));
        bnv.setSelectedItemId(R.id.nav_home);
        final Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainWeb.class.getName(), home.getComponent().getClassName());
        // Home is started with no URL extra, so MainWeb falls back to HOME.
        assertFalse(home.hasExtra(KeyWords.URL.name()));
    }

    /**
     * A main-frame GET with a user gesture, the kind of request a tapped link makes; only getUrl
     * varies between calls.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return true;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return new HashMap<>();
            }
        };
    }

    @Test
    public void linksOfThePortalAndPaymentHostsStayInTheAppAndOthersOpenOutside() {
        App.getShared().edit().putString(KeyWords.COOKIE.name(), "session=42").apply();
        final MainWeb activity = start(null);
        final WebView webView = activity.findViewById(R.id.webView);
        final WebViewClient client = web(activity).getWebViewClient();

        // A blob link stays in the app: true is returned, and MainWeb runs a script that hands the
        // blob to BlobDownloader.downloadBlob.
        assertTrue(client.shouldOverrideUrlLoading(webView, request("blob:https://www.portal.example/1f2e")));
        assertTrue(web(activity).getLastEvaluatedJavascript().contains("BlobDownloader.downloadBlob"));

        // The payment host returns false and is loaded in the WebView.
        assertFalse(client.shouldOverrideUrlLoading(webView, request("https://www.zarinpal.com/pg/StartPay/1")));
        assertEquals("https://www.zarinpal.com/pg/StartPay/1", web(activity).getLastLoadedUrl());
        // The user's token and cookie go to the portal alone.
        assertNull(web(activity).getLastAdditionalHttpHeaders().get("Cookie"));
        assertNull(web(activity).getLastAdditionalHttpHeaders().get("token"));
        // A portal page also returns false, and its load carries the stored cookie as a Cookie
        // header.
        assertFalse(client.shouldOverrideUrlLoading(webView, request(HOME + "cart.php")));
        assertEquals("session=42", web(activity).getLastAdditionalHttpHeaders().get("Cookie"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A portal link that only names an outside address in its query opens outside, as an
        // outside host does. The check decides by host, not by any text found in the URL.
        for (String outside : new String[]{HOME + "share.php?to=https://twitter.com/intent", "https://www.example.org/"}) {
            assertTrue(client.shouldOverrideUrlLoading(webView, request(outside)));
            assertEquals(Uri.parse(outside), shadowOf(activity).getNextStartedActivity().getData());
        }
        // A link that no installed app can open is dropped.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // checkActivities(true) makes startActivity throw when nothing resolves. True here shows
        // the link was consumed without that error escaping the client.
        assertTrue(client.shouldOverrideUrlLoading(webView, request("unknown-app://open")));
    }

    @Test
    public void pageEndShowsTheNameAndOpensThePermissionScreensAndTheNotificationDialog() {
        final MainWeb activity = start(null);
        final WebView webView = activity.findViewById(R.id.webView);
        final WebViewClient client = web(activity).getWebViewClient();
        final MenuItem account = ((BottomNavigationView) activity.findViewById(R.id.bnv)).getMenu().getItem(3);

        // Finishing a page evaluates a script whose result reaches this callback as a JSON string;
        // three results are fed to it below.
        client.onPageFinished(webView, HOME + "cart.php");
        final ValueCallback<String> name = web(activity).getLastEvaluatedJavascriptCallback();
        name.onReceiveValue("\"<html> سارا احمدی </html>\"");
        // The first word of the name becomes the account item's title and is saved under NAME.
        assertEquals("سارا", account.getTitle().toString());
        assertEquals("سارا", App.getShared().getString(KeyWords.NAME.name(), null));
        // The portal's sign-in label is not taken as a name: the title falls back to no_name and
        // NAME is removed.
        name.onReceiveValue("\"<html> ورود / ثبت نام </html>\"");
        assertEquals(activity.getString(R.string.no_name), account.getTitle().toString());
        assertFalse(App.getShared().contains(KeyWords.NAME.name()));
        // "null" is what evaluateJavascript passes when the script yields nothing, and the title
        // stays no_name.
        name.onReceiveValue("null");
        assertEquals(activity.getString(R.string.no_name), account.getTitle().toString());

        // The cost route asks for SMS access through PermissionDialogActivity, and the signup
        // route through its OTP subclass.
        client.onPageFinished(webView, HOME + "#!/financial/cost/");
        assertEquals(PermissionDialogActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        client.onPageFinished(webView, HOME + "#!/signup/");
        assertEquals(PermissionDialogOTPActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // With notifications switched off, finishing the home page shows a dialog whose positive
        // button opens the app's notification settings.
        shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        client.onPageFinished(webView, HOME);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void xiaomiAutoStartDialogShowsUntilAcceptedAndTellsWhenTheSettingsAreMissing() {
        // For the manufacturer set here, finishing the cost page shows an auto-start dialog.
        // checkActivities(true) leaves the auto-start settings unresolved, so opening them ends in
        // a toast that names Auto Start.
        ShadowBuild.setManufacturer("Xiaomi");
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        final MainWeb activity = start(null);
        final WebView webView = activity.findViewById(R.id.webView);
        final WebViewClient client = web(activity).getWebViewClient();

        client.onPageFinished(webView, HOME + "#!/financial/cost/");
        final Dialog first = ShadowDialog.getLatestDialog();
        // Cancel hides the dialog only for now; the next cost page shows a new one.
        first.findViewById(R.id.cancelButton).performClick();
        client.onPageFinished(webView, HOME + "#!/financial/cost/");
        final Dialog second = ShadowDialog.getLatestDialog();
        assertNotSame(first, second);
        second.findViewById(R.id.openAutoStartButton).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Auto Start"));
        // Once the open button has been used, the dialog does not come back, so the latest dialog
        // is still the second one.
        client.onPageFinished(webView, HOME + "#!/financial/cost/");
        assertSame(second, ShadowDialog.getLatestDialog());
    }

    @Test
    public void smsCodeFillsTheVerificationForm() {
        final MainWeb activity = start(null);
        final String[] otp = {null};
        // This receiver sees the code that SmsReceiver extracts, apart from anything MainWeb does
        // with it.
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                otp[0] = intent.getStringExtra("otp");
            }
        }, new IntentFilter("OTP_RECEIVED"));
        // An SMS-DELIVER PDU from 1234 whose text is UCS-2.
        final byte[] text = "کد تایید شما: 4821 تایمی".getBytes(StandardCharsets.UTF_16BE);
        // The UCS-2 text goes after the 16 header bytes; its only run of four digits is 4821.
        final byte[] pdu = new byte[16 + text.length];
        System.arraycopy(new byte[]{0, 4, 4, (byte) 0x81, 0x21, 0x43, 0, 8, 0x62, 0x21, 0x51, 0x21, 0, 0, 0, (byte) text.length}, 0, pdu, 0, 16);
        System.arraycopy(text, 0, pdu, 16, text.length);
        // The "format" extra tells the platform how to parse the PDU. Idling delivers this
        // broadcast and the local one it causes.
        activity.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{pdu}).putExtra("format", "3gpp"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("4821", otp[0]);
        // Once the code arrives, MainWeb calls the page's initVerifyCode to fill the form.
        assertEquals("utilities.initVerifyCode();", web(activity).getLastEvaluatedJavascript());
    }

    @Test
    public void productPicturesOpenForTheCodeOfTheStartedPage() throws Exception {
        final MainWeb activity = start(null);
        final WebView webView = activity.findViewById(R.id.webView);
        // The product page is started while the WebView still shows the home page.
        web(activity).getWebViewClient().onPageStarted(webView, HOME + "product.php?code=P100#", null);
        ((MainWeb.JSInterface) web(activity).getJavascriptInterface("androidInterface")).showPictureProduct();
        // Idling runs the bridge's work on the main looper, so the fragment is shown before the
        // pager is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        final ViewPager pager = activity.findViewById(R.id.view_pager_pictures);
        await(() -> pager.getAdapter() != null);
        // The ShopServer lists two pictures for P100.
        assertEquals(2, pager.getAdapter().getCount());

        // Fingers spread from 100 to 120 px zoom the picture 1.2 times, however many moves tell it.
        shadowOf(Looper.getMainLooper()).idle();
        // The image of the current page, laid out by the idle above.
        final View image = pager.findViewById(R.id.image_product);
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        image.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100));
        image.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, 120));
        // A second MOVE at the same spacing must keep the scale at 1.2. Multiplying by the start
        // ratio on each move would give 1.2 × 1.2 = 1.44.
        image.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, 120));
        assertEquals(1.2f, image.getScaleX(), 0.001f);
    }

    /**
     * Two pointers with ids 0 and 1 on the same y. The first is at x 100 and the second is spacing
     * px to its right, so a spacing of 120 puts it at 220.
     */
    private static MotionEvent fingers(int action, float spacing) {
        final MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        properties[1].id = 1;
        final MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = 100;
        coords[1].x = 100 + spacing;
        // The arguments after the coordinates are meta state, button state, x and y precision of
        // 1, device id, edge flags, source and flags; all of them are zero except the precisions.
        return MotionEvent.obtain(0, 0, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void javascriptBridgeGoesBackAsksForLocationAndBiometricAndOpensAbout() {
        final MainWeb activity = start(null);
        // The bridge object that the page reaches as "androidInterface".
        final MainWeb.JSInterface bridge = (MainWeb.JSInterface) web(activity).getJavascriptInterface("androidInterface");
        // goBack opens MainWeb again as a new screen, and gotoAbout opens AboutActivity.
        bridge.goBack();
        assertEquals(MainWeb.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        bridge.gotoAbout();
        assertEquals(AboutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        bridge.requestLocation();
        final int locationCode = shadowOf(activity).getLastRequestedPermission().requestCode;
        // Granted, the location settings are checked through Play services (a host here).
        activity.onRequestPermissionsResult(locationCode, PERMISSIONS_LOCATION, new int[]{0, 0});
        activity.onActivityResult(locationCode, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        // The last permission request is still the location pair.
        assertArrayEquals(PERMISSIONS_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // A portal page's microphone request is granted and asked under its own code, not the
        // location's; another site's is refused.
        final String[] answer = {null, null};
        // The origin decides the answer: the portal's request is granted and another host's is
        // denied.
        web(activity).getWebChromeClient().onPermissionRequest(microphone("https://www.portal.example/", answer, 0));
        web(activity).getWebChromeClient().onPermissionRequest(microphone("https://ads.example.net/", answer, 1));
        assertArrayEquals(new String[]{"granted", "denied"}, answer);
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // A separate request code keeps the microphone answer apart from the location answer in
        // onRequestPermissionsResult.
        assertNotEquals(locationCode, shadowOf(activity).getLastRequestedPermission().requestCode);

        // Without usable biometrics the page's toggle is switched back off.
        ((ShadowBiometricManager) Shadow.extract(activity.getSystemService(BiometricManager.class))).setCanAuthenticate(false);
        bridge.requestBiometric();
        // Runs the main-looper tasks due within 100 ms, by which time MainWeb has asked the page
        // to switch the toggle off.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("utilities.deactiveToggleBiometric();", web(activity).getLastEvaluatedJavascript());
    }

    /**
     * A request for audio capture from origin; grant and deny record their outcome at
     * answer[index].
     */
    private static PermissionRequest microphone(String origin, String[] answer, int index) {
        return new PermissionRequest() {
            public Uri getOrigin() {
                return Uri.parse(origin);
            }

            public String[] getResources() {
                return new String[]{PermissionRequest.RESOURCE_AUDIO_CAPTURE};
            }

            public void grant(String[] resources) {
                answer[index] = "granted";
            }

            public void deny() {
                answer[index] = "denied";
            }
        };
    }

    @Test
    public void fileChooserHandsThePickedImageBack() {
        final MainWeb activity = start(null);
        final Uri[][] picked = {null};
        web(activity).getWebChromeClient().onShowFileChooser(activity.findViewById(R.id.webView), value -> picked[0] = value, null);
        final Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("image/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        final Uri image = Uri.parse("content://media/external/images/7");
        // The picked URI comes back as a one-element array.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(image));
        assertArrayEquals(new Uri[]{image}, picked[0]);

        // A cancelled choice is answered too, so the page's next file input works.
        final boolean[] answered = {false};
        web(activity).getWebChromeClient().onShowFileChooser(activity.findViewById(R.id.webView), value -> answered[0] = value == null, null);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(answered[0]);
    }

    @Test
    public void backKeyFollowsThePageRules() {
        // Each step loads a page and then presses back. loadUrl on the shadow sets the URL that
        // MainWeb reads as the current one.
        final MainWeb activity = start(null);
        final WebView webView = activity.findViewById(R.id.webView);

        // On the payment page, back does nothing: no screen starts and the activity stays open.
        webView.loadUrl(HOME + "shopping-payment.php");
        activity.onBackPressed();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        // legal-notice goes back to AboutActivity, which lists it, and cart goes back to a new
        // MainWeb.
        webView.loadUrl(HOME + "legal-notice.php");
        activity.onBackPressed();
        assertEquals(AboutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        webView.loadUrl(HOME + "cart.php");
        activity.onBackPressed();
        assertEquals(MainWeb.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // On home, the first press only sets the flag, and two seconds of idle run the posted
        // reset, so the flag lasts that long.
        webView.loadUrl(HOME);
        activity.onBackPressed();
        assertTrue(activity.doubleBackToExitPressedOnce);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(activity.doubleBackToExitPressedOnce);

        // From the wallet's settings back reloads home, and nothing else.
        webView.loadUrl(HOME + "?tracking-code=0&type=charge-wallet#!/settings/");
        activity.onBackPressed();
        assertEquals(HOME, web(activity).getLastLoadedUrl());
        assertFalse(activity.doubleBackToExitPressedOnce);

        // With history, back goes one step in the WebView; without it, the activity finishes.
        webView.loadUrl(HOME + "product.php?code=P100");
        web(activity).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, web(activity).getGoBackInvocations());
        web(activity).setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
