package com.miretro.edgecontroller.smoip;

import com.miretro.edgecontroller.R;
import com.miretro.edgecontroller.smoip.model.base.Error;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;

import retrofit2.HttpException;

public class SMoIPUtils {
    /**
     * Plain Gson with no naming policy, so Error's keys follow its own field names.
     */
    private static Error jsonToError(String json) {
        Gson gson = new GsonBuilder().create();
        return gson.fromJson(json, Error.class);
    }

    /**
     * HTTP exception to res id to alert the user.
     *
     * @param httpException the http exception
     * @return the resource ID of a string to describe the error
     */
    public static int httpExceptionToResId(HttpException httpException) {
        // Default when nothing more specific matches.
        int errorResource = R.string.misc_error;
        try {
            Error error = jsonToError(httpException.response().errorBody().string());
            // The substatus is tried first. An empty body, or a code of 0, keeps misc_error even
            // for a 404. An unmapped code gives -1, which falls back to the HTTP status, e.g. code
            // 7 with HTTP 404 gives the 404 string.
            if (error != null && error.getCode() > 0) {
                errorResource = httpSubstatusToResId(error.getCode());
            }
            if (errorResource < 0 && httpException.code() > 0) {
                errorResource = httpStatusToResId(httpException.code());
            }
        } catch (IOException | JsonParseException e) {
            // Unreadable error body, or one that is not JSON: keep the generic error
        }
        return errorResource;
    }

    /**
     * Any status not listed gives misc_error.
     */
    private static int httpStatusToResId(int code) {
        switch (code) {
            case 400:
                return R.string.smoip_http_status_400;
            case 401:
                return R.string.smoip_http_status_401;
            case 404:
                return R.string.smoip_http_status_404;
            case 500:
                return R.string.smoip_http_status_500;
        }
        return R.string.misc_error;
    }

    /**
     * -1 means no mapping. httpExceptionToResId relies on this.
     */
    private static int httpSubstatusToResId(int code) {
        switch (code) {
            case 114:
                return R.string.smoip_http_substatus_114;
        }
        return -1;
    }
}
