/*
 * Shows one subcategory: a header with its image and a "main --> sub" path, a horizontal strip of
 * its child categories fetched from the server, and a WebView with the matching search page.
 * Tapping the header loads the URL passed in the URL extra. Tapping a strip item loads that URL
 * with "&ssubID=" and the item's id appended. selectLayout and the adapter's deselect keep the
 * header and the strip from both showing as selected. Every page load sends the stored token and
 * cookie as headers, and the strip and WebView stay hidden until a page finishes loading.
 */
package app.lorvetra.timyapp.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.lorvetra.timyapp.R;
import app.lorvetra.timyapp.adapter.SubCategoryAdapter;
import app.lorvetra.timyapp.connection.retrofit.RetrofitProvider;
import app.lorvetra.timyapp.models.ResponseModel;
import app.lorvetra.timyapp.models.SubCategory;
import app.lorvetra.timyapp.utils.App;
import app.lorvetra.timyapp.utils.KeyWords;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.internal.EverythingIsNonNull;

public class SubCategoryActivity extends BaseActivity {

    private WebView webView;
    private ConstraintLayout layout;
    private RecyclerView recyclerViewSubCategory;
    private TextView textPrimaryItem;
    private TextView textCategory;
    private ImageView imageCategory;

    private String URL_PRIMARY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The sub-subcategory request is enqueued first, and its callback fills the strip later.
        // initViews assigns the view fields, and the rest of onCreate reads them only after
        // super.onCreate returns.
        getSubCategories(getIntent().getStringExtra(KeyWords.SUB_ID.name()));
        super.onCreate(savedInstanceState);

        // Base URL of the search page. It must already carry a query string so that "&ssubID=..."
        // can be appended; CategoryAdapter passes one of the form
        // ".../app-search.php?subID=7&mainID=3".
        URL_PRIMARY = getIntent().getExtras().getString(KeyWords.URL.name());

        selectedItem(WebPage.CATEGORY);

        final String mainCategory = getIntent().getStringExtra(KeyWords.MAIN_CAT.name());
        final String subCategory = getIntent().getStringExtra(KeyWords.SUB_CAT.name());
        textCategory.setText(String.format("%s --> %s", mainCategory, subCategory));
        textPrimaryItem.setText(subCategory);

        selectLayout(true);

        final String imageLink = getIntent().getStringExtra(KeyWords.IMAGE_LINK.name());
        Picasso.get().load(
                imageLink
        ).into(imageCategory);


        // Returns to the base page: it reloads that page, highlights the header and clears the
        // strip's current highlight.
        layout.setOnClickListener(v -> {
            configWebView(URL_PRIMARY);
            selectLayout(true);
            SubCategoryAdapter.deselect(SubCategoryAdapter.getCurrentSelected());
        });

        final CookieManager cookieManager = CookieManager.getInstance();

        final String cookie = App.getShared().getString(KeyWords.COOKIE.name(), "");

        Log.i("test-login", "onCreate: cookie set");
        // Puts the saved cookie in the WebView cookie store for the shop's /app/ path, alongside
        // the Cookie header that configWebView sends.
        cookieManager.setCookie("https://www.catalog-shop.example/app/", cookie);

        // Both stay hidden until onPageFinished makes them visible.
        recyclerViewSubCategory.setVisibility(View.GONE);
        webView.setVisibility(View.GONE);

        configWebView(URL_PRIMARY);

        final SwipeRefreshLayout swipe = findViewById(R.id.swipe);
        // The refresh spinner is cleared after a fixed 750 ms, whether or not the reload has
        // finished.
        swipe.setOnRefreshListener(() -> {
            webView.reload();
            (new Handler()).postDelayed(() -> swipe.setRefreshing(false), 750);
        });

    }

    /**
     * Posts request=get_ssub_categories with the given id. On HTTP success with status 1 it reads
     * "extra" as a string and "categories" as a SubCategory list from the response object, then
     * builds the strip. A failed HTTP code or another status is only logged and leaves the strip
     * without items; a transport failure also shows a long toast.
     */
    private void getSubCategories(String id) {
        final HashMap<String, String> map = new HashMap<>();
        map.put("request", "get_ssub_categories");
        map.put("id", id);

        final Call<ResponseModel> request = RetrofitProvider.getApi().post(map);

        request.enqueue(new Callback<ResponseModel>() {
            @Override
            @EverythingIsNonNull
            public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                Log.i("test-sub-cat", "getSubCategories: onResponse: response: " + response.toString());
                Log.i("test-sub-cat", "getSubCategories: onResponse: body: " + response.body());
                if (response.isSuccessful() && response.body().getStatus() == 1) {
                    Log.i("test-sub-cat", "getSubCategories: onResponse: jsonResponse: " + response.body().getResponse());
                    final String extra = response.body().getResponse().getAsJsonObject().get("extra").getAsString();
                    // The TypeToken keeps the generic ArrayList<SubCategory> type so that Gson
                    // builds SubCategory objects for each element.
                    List<SubCategory> list = new Gson().fromJson(response.body().getResponse().getAsJsonObject().get("categories"), new TypeToken<ArrayList<SubCategory>>() {
                    }.getType());
                    configRecyclerView(list, extra);
                } else if (!response.isSuccessful()) {
                    Log.i("test-sub-cat", "getSubCategories: onResponse: responseCode: " + response.code());
                } else if (response.body().getStatus() != 1) {
                    Log.i("test-sub-cat", "getSubCategories: onResponse: status !=1");
                }
            }

            @Override
            @EverythingIsNonNull
            public void onFailure(Call<ResponseModel> call, Throwable t) {
                Log.i("test-sub-cat", "getSubCategories: onFailure: " + t.getMessage());
                Toast.makeText(getActivity(), "خطا در ارتباط با سرور", Toast.LENGTH_LONG).show();
            }
        });


    }

    /**
     * Loads finalUrl with three extra headers: token and Cookie from shared preferences, plus
     * is_app=1. Each call installs a new WebViewClient that replaces the earlier one, so routing
     * and loading behaviour always come from the latest call.
     */
    private void configWebView(String finalUrl) {


        HashMap<String, String> extraHeader = new HashMap<>();
        extraHeader.put("token", App.getShared().getString(KeyWords.TOKEN.name(), ""));
        extraHeader.put("is_app", "1");
        extraHeader.put("Cookie", App.getShared().getString(KeyWords.COOKIE.name(), ""));

        webView.loadUrl(finalUrl, extraHeader);
        Log.i("test-sub-cat", "configWebView: url: " + finalUrl);
        webView.setWebViewClient(new WebViewClient() {
            // Search pages stay in this WebView; any other link opens in MainWeb.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest req) {
                final String url = req.getUrl().toString();
                Log.i("test-sub-cat", "shouldOverrideUrlLoading(req): " + url);
                // A URL containing one of the three search prefixes stays here; for example
                // ".../app-search.php?subID=7&mainID=3" matches. Any other link goes to MainWeb,
                // and returning true stops this WebView from loading it.
                if (url.contains("https://www.catalog-shop.example/app/app-search.php?mainID") || url.contains("https://www.catalog-shop.example/app/app-search.php?subID") || url.contains("https://www.catalog-shop.example/app/app-search.php?ssubID")) {
                    return false;
                }

                final Intent intent = new Intent(SubCategoryActivity.this, MainWeb.class);
                intent.putExtra(KeyWords.URL.name(), url);
                startActivity(intent);
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i("test-sub-cat", "shouldOverrideUrlLoading(req): " + url);
                if (url.contains("https://www.catalog-shop.example/app/app-search.php?mainID") || url.contains("https://www.catalog-shop.example/app/app-search.php?subID") || url.contains("https://www.catalog-shop.example/app/app-search.php?ssubID")) {
                    return false;
                }

                final Intent intent = new Intent(SubCategoryActivity.this, MainWeb.class);
                intent.putExtra(KeyWords.URL.name(), url);
                startActivity(intent);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.i("test-sub-cat", "onPageStarted: " + url);
                // The loading indicator appears only for strip pages, whose URLs carry "ssubID";
                // the base page loads without it.
                if (url.contains("ssubID")) {
                    loading(LoadingStatus.SHOW);
                }
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.i("test-sub-cat", "onPageFinished: " + url);
                // Runs after any page finishes, ending the hidden state that onCreate set for the
                // strip and WebView.
                loading(LoadingStatus.HIDE);
                super.onPageFinished(view, url);
                recyclerViewSubCategory.setVisibility(View.VISIBLE);
                webView.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * Builds the horizontal strip. A tap appends the item's id to the base URL, for example base
     * ".../app-search.php?subID=7&mainID=3" and id "12" give "...&mainID=3&ssubID=12", loads it
     * and unhighlights the header. The same layout manager is also handed to SubCategoryAdapter
     * through its static setter.
     */
    private void configRecyclerView(List<SubCategory> list, String extra) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);

        SubCategoryAdapter adapter = new SubCategoryAdapter(
                list,
                extra, SubCategoryActivity.this,
                (position, view) -> {

                    final String selectedId = list.get(position).getId();
                    final String finalUrl = URL_PRIMARY.concat("&ssubID=").concat(selectedId);
                    Log.i("test-sub-cat", "onResponse: onRecyclerClicked: url: " + finalUrl);

                    configWebView(finalUrl);
                    selectLayout(false);
                });
        SubCategoryAdapter.setLayoutManager(layoutManager);
        recyclerViewSubCategory.setLayoutManager(layoutManager);
        recyclerViewSubCategory.setAdapter(adapter);
    }

    /**
     * Selected gives the header elevation 4 and unselected gives none; the BACKGROUND outline
     * makes the shadow follow the background's shape.
     */
    private void selectLayout(boolean isSelected) {
        layout.setSelected(isSelected);
        layout.setElevation(isSelected ? 4 : 0);
        layout.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
    }


    @Override
    protected void initViews() {
        super.initViews();

        textCategory = findViewById(R.id.text_category);
        textPrimaryItem = findViewById(R.id.textView_sub_category_title);
        imageCategory = findViewById(R.id.image_sub_category);
        layout = findViewById(R.id.layout_primary_item);
        recyclerViewSubCategory = findViewById(R.id.recycler_view_sub_category);
        webView = findViewById(R.id.webView);

    }

    @Override
    public void onBackPressed() {
        webView.setVisibility(View.GONE);
        super.onBackPressed();
    }


    @Override
    protected Activity getActivity() {
        return this;
    }

    @Override
    protected int getViewId() {
        return R.layout.activity_sub_category;
    }


}
