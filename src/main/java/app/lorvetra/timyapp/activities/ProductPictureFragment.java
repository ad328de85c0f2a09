/*
 * Inflates a pager and a close button, then sends one "get_product_pictures" request for the code
 * given in the arguments. When the request succeeds, it fills the pager with
 * ProductPicturesAdapter over the reply's JSON array. The request is sent every time the view is
 * created, and the close button removes this fragment through the platform fragment manager.
 */
package app.lorvetra.timyapp.activities;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import app.lorvetra.timyapp.R;
import app.lorvetra.timyapp.adapter.ProductPicturesAdapter;
import app.lorvetra.timyapp.connection.retrofit.RetrofitProvider;
import app.lorvetra.timyapp.models.ResponseModel;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.internal.EverythingIsNonNull;

/**
 * Pages the pictures of the product whose code is given as argument "CODE_URL".
 */
public class ProductPictureFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_product_picture, container, false);
        final ViewPager pager = view.findViewById(R.id.view_pager_pictures);
        view.findViewById(R.id.button_close).setOnClickListener(v ->
                getFragmentManager().beginTransaction().remove(this).commit());

        final HashMap<String, String> map = new HashMap<>();
        map.put("request", "get_product_pictures");
        // The fragment must be created with arguments that hold "CODE_URL"; without them,
        // getArguments returns null and this line throws.
        map.put("code", getArguments().getString("CODE_URL"));
        RetrofitProvider.getApi().post(map).enqueue(new Callback<ResponseModel>() {
            @Override
            @EverythingIsNonNull
            public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                // The reply can arrive after the fragment has been removed, when getActivity is
                // null, so the adapter is built only while the fragment is attached.
                if (getActivity() != null && response.isSuccessful() && response.body() != null
                        && response.body().getStatus() == 1) {
                    // getAsJsonArray throws if the response is not an array; for P100 the
                    // ShopServer returns two pictures.
                    pager.setAdapter(new ProductPicturesAdapter(getActivity(), response.body().getResponse().getAsJsonArray()));
                } else {
                    Log.i("test-picture", "getPictures: onResponse: " + response.code());
                }
            }

            @Override
            @EverythingIsNonNull
            public void onFailure(Call<ResponseModel> call, Throwable t) {
                Log.i("test-picture", "getPictures: onFailure: " + t.getMessage());
            }
        });
        return view;
    }
}
