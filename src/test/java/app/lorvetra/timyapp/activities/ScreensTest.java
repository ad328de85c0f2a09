/*
 * Drives the app's screens under Robolectric and checks the intents they start, the URLs their web
 * views load, the selection state of list rows and what they keep in shared preferences. Most
 * tests set up an activity, find a row by its text through row, click it, and then read the next
 * started intent, often through started. Category data comes from the shop server of the base test
 * and arrives asynchronously, so the tests wait for lists to fill before touching rows. Each
 * getNextStartedActivity call consumes one intent, so every click is read back before the next
 * click.
 */
package app.lorvetra.timyapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.lorvetra.timyapp.R;
import app.lorvetra.timyapp.ShopTest;
import app.lorvetra.timyapp.utils.App;
import app.lorvetra.timyapp.utils.KeyWords;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.HashSet;
import java.util.Set;

public class ScreensTest extends ShopTest {
    /**
     * Search URL prefix: the typed query is expected to be appended URL-encoded, so "red hat"
     * becomes red%20hat.
     */
    private static final String SEARCH = "https://www.portal.example/app/app-search.php?query=";
    /**
     * Sub-category URL for id 11 that subCategory hands to SubCategoryActivity; the strip tests
     * expect extra query parameters to be appended to it.
     */
    private static final String SUB_URL = "https://www.catalog-shop.example/app/app-search.php?subID=11&mainID=1";

    /**
     * Pops the next intent the activity started and returns the extra named by the key's enum
     * name; a NullPointerException here means no activity was started.
     */
    private static String started(Activity activity, KeyWords extra) {
        return shadowOf(activity).getNextStartedActivity().getStringExtra(extra.name());
    }

    /**
     * Scans only the children the RecyclerView has laid out, so the wanted row must be on screen;
     * a match needs the TextView with textId to show exactly text, and a miss fails the test.
     */
    private static View row(RecyclerView list, String text, int textId) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text.equals(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    @Test
    public void categoriesListTheServersSubCategoriesAndOpenThem() throws Exception {
        final CategoryActivity activity = Robolectric.setupActivity(CategoryActivity.class);
        final RecyclerView list = activity.findViewById(R.id.recycler_view_category);
        // Categories load asynchronously, so the test waits for both top-level rows before looking
        // for one.
        await(() -> list.getChildCount() == 2);
        final View clothes = row(list, "پوشاک", R.id.textView_category_title);
        final RecyclerView subs = clothes.findViewById(R.id.recycler_view_sub);
        // Each category row holds its own nested list, here with two sub-categories.
        assertEquals(2, subs.getChildCount());

        row(subs, "کفش", R.id.text_sub_category_item).performClick();
        final Intent sub = shadowOf(activity).getNextStartedActivity();
        assertEquals(SubCategoryActivity.class.getName(), sub.getComponent().getClassName());
        // The sub URL carries subID=12 and mainID=1, which agrees with the SUB_ID extra of 12
        // checked below.
        assertEquals("https://www.catalog-shop.example/app/app-search.php?subID=12&mainID=1", sub.getStringExtra(KeyWords.URL.name()));
        assertEquals("12", sub.getStringExtra(KeyWords.SUB_ID.name()));
        assertEquals("پوشاک", sub.getStringExtra(KeyWords.MAIN_CAT.name()));
        assertEquals("کفش", sub.getStringExtra(KeyWords.SUB_CAT.name()));
        assertEquals(shop.getBaseUrl() + "pictures/shoe.png", sub.getStringExtra(KeyWords.IMAGE_LINK.name()));

        // See all on a category row opens the main category search by mainID alone, with no subID.
        clothes.findViewById(R.id.textView_see_all).performClick();
        assertEquals("https://www.catalog-shop.example/app/search.php?mainID=1", started(activity, KeyWords.URL));
    }

    /**
     * Builds SubCategoryActivity from the URL, category names and image link it reads from its
     * intent; a null id leaves SUB_ID out so the missing-id path can be tested.
     */
    private static SubCategoryActivity subCategory(String id) {
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubCategoryActivity.class)
                .putExtra(KeyWords.URL.name(), SUB_URL)
                .putExtra(KeyWords.MAIN_CAT.name(), "پوشاک")
                .putExtra(KeyWords.SUB_CAT.name(), "پیراهن")
                .putExtra(KeyWords.IMAGE_LINK.name(), "http://127.0.0.1/pictures/shirt.png");
        if (id != null) {
            intent.putExtra(KeyWords.SUB_ID.name(), id);
        }
        return Robolectric.buildActivity(SubCategoryActivity.class, intent).setup().get();
    }

    @Test
    public void subCategoryStripLoadsEachItemAndMovesTheHighlight() throws Exception {
        final SubCategoryActivity activity = subCategory("11");
        // The header joins the main and sub category names with " --> ".
        assertEquals("پوشاک --> پیراهن", ((TextView) activity.findViewById(R.id.text_category)).getText().toString());
        final WebView webView = activity.findViewById(R.id.webView);
        final ShadowWebView web = shadowOf(webView);
        assertEquals(SUB_URL, web.getLastLoadedUrl());
        // The strip is awaited only after onPageFinished is invoked by hand, because the shadow
        // WebView does not run its client callbacks by itself.
        web.getWebViewClient().onPageFinished(webView, SUB_URL);
        final RecyclerView strip = activity.findViewById(R.id.recycler_view_sub_category);
        final View primary = activity.findViewById(R.id.layout_primary_item);
        await(() -> strip.getChildCount() == 2);
        // Until a strip item is chosen, the primary item holds the selection.
        assertTrue(primary.isSelected());

        row(strip, "آستین بلند", R.id.text_sub_category_item).performClick();
        // Idling the main looper runs the work the click posted before the load and highlight are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        // A strip item appends its own ssubID to the sub URL, here 112 for the first item.
        assertEquals(SUB_URL + "&ssubID=112", web.getLastLoadedUrl());
        assertTrue(row(strip, "آستین بلند", R.id.text_sub_category_item).isSelected());
        assertFalse(primary.isSelected());

        row(strip, "آستین کوتاه", R.id.text_sub_category_item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing another item clears the earlier highlight, so one item is selected at a time.
        assertFalse(row(strip, "آستین بلند", R.id.text_sub_category_item).isSelected());

        // The primary item reloads the bare sub URL and takes the highlight back from the strip.
        primary.performClick();
        assertEquals(SUB_URL, web.getLastLoadedUrl());
        assertTrue(primary.isSelected());
        assertFalse(row(strip, "آستین کوتاه", R.id.text_sub_category_item).isSelected());
    }

    @Test
    public void subCategoryStaysUsableWhenTheStripCannotBeHad() throws Exception {
        // The stand-in answers an unknown id with HTTP 404 and no body.
        final SubCategoryActivity unknown = subCategory("99");
        // Waits for the log line on the test-sub-cat tag that ends with the 404 code, then checks
        // the page still loaded and the activity stays open.
        await(() -> ShadowLog.getLogsForTag("test-sub-cat").stream().anyMatch(log -> log.msg.endsWith("responseCode: 404")));
        assertEquals(SUB_URL, shadowOf((WebView) unknown.findViewById(R.id.webView)).getLastLoadedUrl());
        assertFalse(unknown.isFinishing());

        // Without an id the call fails before it is sent.
        subCategory(null);
        // A toast is the only visible sign of this failure, so the test waits until any toast text
        // exists.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void searchSavesQueriesAndSearchesOrClearsThemFromTheHistory() throws Exception {
        final SearchActivity search = Robolectric.setupActivity(SearchActivity.class);
        final EditText edit = search.findViewById(R.id.edit_search);
        // Whitespace-only input is rejected, so no activity is started.
        edit.setText("  ");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertNull(shadowOf(search).getNextStartedActivity());
        edit.setText("shoes");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        final Intent shoes = shadowOf(search).getNextStartedActivity();
        assertEquals(SEARCH + "shoes", shoes.getStringExtra(KeyWords.URL.name()));
        // The query also travels in the SEARCH_HISTORY extra.
        assertEquals("shoes", shoes.getStringExtra(KeyWords.SEARCH_HISTORY.name()));
        edit.setText("red hat");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(SEARCH + "red%20hat", started(search, KeyWords.URL));
        // Both queries end up in the shared string set stored under SEARCH_HISTORY.
        assertEquals(Set.of("shoes", "red hat"), App.getShared().getStringSet(KeyWords.SEARCH_HISTORY.name(), null));

        // A new activity reads the saved set back into its history list.
        final ActivityController<SearchActivity> again = Robolectric.buildActivity(SearchActivity.class).setup();
        final RecyclerView list = again.get().findViewById(R.id.recycler_view_search_history);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getChildCount());
        // The search icon and the text of a history row both start the same search for that row.
        row(list, "shoes", R.id.textView_history).findViewById(R.id.imageView_search_icon).performClick();
        assertEquals(SEARCH + "shoes", started(again.get(), KeyWords.URL));
        row(list, "red hat", R.id.textView_history).findViewById(R.id.textView_history).performClick();
        assertEquals(SEARCH + "red%20hat", started(again.get(), KeyWords.URL));

        // The clear icon removes the row from the list at once, but preferences are checked only
        // after pause, when the shortened history is expected to be written.
        row(list, "shoes", R.id.textView_history).findViewById(R.id.imageView_clear_icon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getChildCount());
        again.pause();
        assertEquals(new HashSet<>(Set.of("red hat")), App.getShared().getStringSet(KeyWords.SEARCH_HISTORY.name(), null));
    }

    @Test
    public void aboutOpensItsPagesInMainWeb() {
        final AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
        about.findViewById(R.id.text_terms).performClick();
        // Each About link passes its page to the next activity through the URL extra.
        assertEquals("https://www.portal.example/app/terms-and-conditions-of-use.php", started(about, KeyWords.URL));
        about.findViewById(R.id.text_contact).performClick();
        assertEquals("https://www.portal.example/app/contact.php", started(about, KeyWords.URL));
    }

    @Test
    public void smsPermissionScreensExplainAskAndClose() {
        final PermissionDialogActivity cost = Robolectric.setupActivity(PermissionDialogActivity.class);
        // Each permission screen shows its own message string in the same text view.
        assertEquals(cost.getString(R.string.sms_permission_cost),
                ((TextView) cost.findViewById(R.id.text_permission_message)).getText().toString());
        cost.findViewById(R.id.button_permission_allow).performClick();
        // Allow requests RECEIVE_SMS, and feeding a granted result back with the same request code
        // closes the screen.
        assertEquals(Manifest.permission.RECEIVE_SMS, shadowOf(cost).getLastRequestedPermission().requestedPermissions[0]);
        cost.onRequestPermissionsResult(shadowOf(cost).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.RECEIVE_SMS}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(cost.isFinishing());

        final PermissionDialogOTPActivity signup = Robolectric.setupActivity(PermissionDialogOTPActivity.class);
        // The OTP screen uses the same message view, filled with the OTP text.
        assertEquals(signup.getString(R.string.sms_permission_otp),
                ((TextView) signup.findViewById(R.id.text_permission_message)).getText().toString());
    }
}
