package app.lorvetra.timyapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
    private static final String HOME = "https://www.portal.example/app/";

    private static MainWeb start(String url) {
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainWeb.class);
        if (url != null) {
            intent.putExtra(KeyWords.URL.name(), url);
        }
        return Robolectric.buildActivity(MainWeb.class, intent).setup().get();
    }

    private static ShadowWebView web(MainWeb activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webView));
    }

    @Test
    public void startLoadsThePortalWithHeadersAndHonoursTheExtras() {
        App.getShared().edit().putString(KeyWords.TOKEN.name(), "user-token-1").apply();
        final ShadowWebView home = web(start(null));
        assertEquals(HOME, home.getLastLoadedUrl());
        assertEquals("user-token-1", home.getLastAdditionalHttpHeaders().get("token"));
        assertEquals("1", home.getLastAdditionalHttpHeaders().get("is_app"));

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

        client.onPageStarted(webView, HOME, null);
        assertEquals(View.VISIBLE, bnv.getVisibility());
        assertEquals(View.VISIBLE, searchBar.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.app_bar).getVisibility());
        assertEquals(R.id.nav_home, bnv.getSelectedItemId());
        assertFalse(badge.isSelected());

        client.onPageStarted(webView, HOME + "cart.php", null);
        assertEquals(View.VISIBLE, bnv.getVisibility());
        assertEquals(View.GONE, searchBar.getVisibility());
        assertEquals(R.id.nav_cart, bnv.getSelectedItemId());
        assertTrue(badge.isSelected());
        await(() -> "3".equals(badge.getText().toString()));

        client.onPageStarted(webView, HOME + "legal-notice.php", null);
        assertEquals(View.GONE, bnv.getVisibility());
        // Checking the items programmatically opened nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        final ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        client.onPageStarted(webView, HOME + "profile.php", null);
        final AlertDialog retry = (AlertDialog) ShadowDialog.getLatestDialog();
        retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(HOME + "profile.php", web(activity).getLastLoadedUrl());
    }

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
        assertFalse(home.hasExtra(KeyWords.URL.name()));
    }
}
