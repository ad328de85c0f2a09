/*
 * Every API call goes through post: each map entry becomes one form field, and the Gson converter
 * set in RetrofitProvider reads the JSON reply into ResponseModel.
 */
package app.lorvetra.timyapp.connection.retrofit;

import app.lorvetra.timyapp.models.ResponseModel;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The shop API: one form-encoded POST whose field "request" names the action.
 */
public interface ApiService {
    @FormUrlEncoded
    @POST("api.php")
    Call<ResponseModel> post(@FieldMap HashMap<String, String> map);
}
