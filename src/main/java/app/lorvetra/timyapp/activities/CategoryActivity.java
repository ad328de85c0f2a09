/*
 * Sends one "get_categories" request when the screen is created and shows the resulting tree
 * through CategoryAdapter in a vertical list. BaseActivity.onCreate calls the overridden
 * initViews, so recyclerView is already found when this onCreate sets its layout manager. The
 * loading view is shown before the request and hidden in both callbacks, so it never stays up
 * after a reply or an error.
 */
package app.lorvetra.timyapp.activities;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.lorvetra.timyapp.R;
import app.lorvetra.timyapp.adapter.CategoryAdapter;
import app.lorvetra.timyapp.connection.retrofit.RetrofitProvider;
import app.lorvetra.timyapp.models.MainCategory;
import app.lorvetra.timyapp.models.ResponseModel;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.internal.EverythingIsNonNull;

/**
 * The main categories, each with a row of its sub-categories, as the server lists them.
 */
public class CategoryActivity extends BaseActivity {

    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checks the category item, which is the second item in the bottom menu.
        selectedItem(WebPage.CATEGORY);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        getCategories();
    }

    private void getCategories() {
        loading(LoadingStatus.SHOW);
        final HashMap<String, String> map = new HashMap<>();
        map.put("request", "get_categories");
        RetrofitProvider.getApi().post(map).enqueue(new Callback<ResponseModel>() {
            @Override
            @EverythingIsNonNull
            public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                loading(LoadingStatus.HIDE);
                if (response.isSuccessful() && response.body() != null && response.body().getStatus() == 1) {
                    // The anonymous TypeToken keeps the generic element type, which a plain
                    // List.class would lose, so Gson builds MainCategory objects with their
                    // sub-category lists.
                    List<MainCategory> list = new Gson().fromJson(response.body().getResponse(), new TypeToken<ArrayList<MainCategory>>() {
                    }.getType());
                    recyclerView.setAdapter(new CategoryAdapter(getActivity(), list));
                } else {
                    Log.i("test-category", "getCategories: onResponse: " + response.code());
                }
            }

            @Override
            @EverythingIsNonNull
            public void onFailure(Call<ResponseModel> call, Throwable t) {
                loading(LoadingStatus.HIDE);
                Log.i("test-category", "getCategories: onFailure: " + t.getMessage());
                // Only a transport failure shows a toast; a reply with another status is only
                // logged.
                Toast.makeText(getActivity(), "خطا در ارتباط با سرور", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Runs inside super.onCreate, before the rest of this class's onCreate body.
        recyclerView = findViewById(R.id.recycler_view_category);
    }

    @Override
    protected Activity getActivity() {
        return this;
    }

    @Override
    protected int getViewId() {
        return R.layout.activity_category;
    }
}
