/*
 * Keeps response as a raw JsonElement so each caller reads its own shape: a plain value for the
 * badge count, an array for pictures and a category list for the category screen.
 */
package app.lorvetra.timyapp.models;

import com.google.gson.JsonElement;

/**
 * Every reply of the shop API: a status of 1 means success, and the response holds the data.
 */
public class ResponseModel {
    private int status;
    private JsonElement response;

    public int getStatus() {
        return status;
    }

    public JsonElement getResponse() {
        return response;
    }

    @Override
    public String toString() {
        return "ResponseModel{status=" + status + ", response=" + response + "}";
    }
}
