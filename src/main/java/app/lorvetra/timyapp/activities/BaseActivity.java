/*
 * Shared base for the native screens. onCreate inflates the subclass's layout, and initViews then
 * wires the search bar and the bottom navigation, so both must exist in every layout that
 * getViewId returns. Bottom items start new activities rather than switching content, while
 * selectedItem only checks the item for the current page. Subclasses call loading, checkNetwork
 * and getBadgeCounter themselves. The badge request goes through the shared RetrofitProvider
 * client, whose replies arrive on the main thread, so they may touch views.
 */
package app.lorvetra.timyapp.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.lorvetra.timyapp.R;
import app.lorvetra.timyapp.connection.retrofit.RetrofitProvider;
import app.lorvetra.timyapp.models.ResponseModel;
import app.lorvetra.timyapp.utils.App;
import app.lorvetra.timyapp.utils.KeyWords;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.internal.EverythingIsNonNull;

/**
 * Screen with the search bar, the bottom navigation with its cart badge and a loading view; the
 * subclasses give the layout, which holds those views.
 */
public abstract class BaseActivity extends AppCompatActivity {

    public enum LoadingStatus {SHOW, HIDE}

    public enum WebPage {HOME, CATEGORY, CART, ACCOUNT, SHOPPING_BUY, EXCEPTION, NONE}

    protected BottomNavigationView bnv;
    protected View searchView;
    protected TextView textBadge;
    private View loadingView;

    /**
     * Used as the context of the intents started here, so each subclass returns itself.
     */
    protected abstract Activity getActivity();

    protected abstract int getViewId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.setLocal(this);
        // setContentView must come before initViews, because findViewById finds nothing until the
        // layout is inflated.
        setContentView(getViewId());
        initViews();
    }

    /**
     * Subclasses that override this call super first, as CategoryActivity does, so the base views
     * are set before their own. A layout without one of these ids leaves the field null, and the
     * listener calls below then fail.
     */
    protected void initViews() {
        bnv = findViewById(R.id.bnv);
        searchView = findViewById(R.id.search_view);
        textBadge = findViewById(R.id.text_badge);
        loadingView = findViewById(R.id.loading);
        searchView.setOnClickListener(v -> startActivity(new Intent(getActivity(), SearchActivity.class)));
        bnv.setOnItemSelectedListener(this::onBottomItemSelected);
    }

    /**
     * The category item opens CategoryActivity, and every other item opens MainWeb. Home sets no
     * URL extra, and MainWeb without one loads the portal's home page. Returning true lets the
     * navigation show the item as selected.
     */
    private boolean onBottomItemSelected(@NonNull MenuItem item) {
        final int id = item.getItemId();
        if (id == R.id.nav_category) {
            startActivity(new Intent(getActivity(), CategoryActivity.class));
            return true;
        }
        final Intent intent = new Intent(getActivity(), MainWeb.class);
        if (id == R.id.nav_cart) {
            intent.putExtra(KeyWords.URL.name(), "https://www.portal.example/app/cart.php");
        } else if (id == R.id.nav_account) {
            intent.putExtra(KeyWords.URL.name(), "https://www.portal.example/app/profile.php");
        }
        startActivity(intent);
        return true;
    }

    public void loading(LoadingStatus status) {
        // GONE rather than INVISIBLE, so the hidden view takes no room in the layout.
        loadingView.setVisibility(status == LoadingStatus.SHOW ? View.VISIBLE : View.GONE);
    }

    /**
     * Checks the bottom item of the page; checking a menu item does not call the item listener.
     */
    protected void selectedItem(WebPage page) {
        // Menu positions are home 0, category 1, cart 2 and account 3. SHOPPING_BUY shares the
        // cart item, and EXCEPTION and NONE change nothing, leaving the last checked item as it
        // is.
        switch (page) {
            case HOME:
                bnv.getMenu().getItem(0).setChecked(true);
                break;
            case CATEGORY:
                bnv.getMenu().getItem(1).setChecked(true);
                break;
            case CART:
            case SHOPPING_BUY:
                bnv.getMenu().getItem(2).setChecked(true);
                break;
            case ACCOUNT:
                bnv.getMenu().getItem(3).setChecked(true);
                break;
        }
    }

    /**
     * Does nothing when online. Offline, it shows a dialog whose only button runs retry, which the
     * caller sets to repeat the step that needed the network.
     */
    protected void checkNetwork(boolean isAvailable, Runnable retry) {
        if (!isAvailable) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.no_network)
                    .setPositiveButton(R.string.retry, (dialog, which) -> retry.run())
                    .show();
        }
    }

    protected void getBadgeCounter() {
        final HashMap<String, String> map = new HashMap<>();
        map.put("request", "get_cart_count");
        // Defaults to an empty string when no user is stored, so the form never gets a null value.
        map.put("token", App.getShared().getString(KeyWords.TOKEN.name(), ""));
        RetrofitProvider.getApi().post(map).enqueue(new Callback<ResponseModel>() {
            @Override
            @EverythingIsNonNull
            public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                // Only status 1 updates the badge, and any other reply keeps the old text.
                // getAsString needs a plain value, such as a count of 3.
                if (response.isSuccessful() && response.body() != null && response.body().getStatus() == 1) {
                    textBadge.setText(response.body().getResponse().getAsString());
                } else {
                    Log.i("test-badge", "getBadgeCounter: onResponse: " + response.code());
                }
            }

            @Override
            @EverythingIsNonNull
            public void onFailure(Call<ResponseModel> call, Throwable t) {
                Log.i("test-badge", "getBadgeCounter: onFailure: " + t.getMessage());
            }
        });
    }
}
