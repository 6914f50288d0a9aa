/*
 * Base Retrofit callback that routes every outcome to onSuccess with the body or to onFailure with
 * a ResponseError tagged with an ErrorType. Error responses have their body parsed by the shared
 * Retrofit converter and get the HTTP status attached. They are then classified as 401, other 4xx,
 * 5xx or anything else. A 503 is posted as a MaintenanceEvent on the default EventBus instead of
 * reaching onFailure. Transport failures become NETWORK for UnknownHostException and GENERIC for
 * any other throwable.
 */
package pt.android.fcporto.api;

import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.net.UnknownHostException;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import pt.android.fcporto.models.ErrorModel;
import pt.android.fcporto.models.ErrorType;
import pt.android.fcporto.models.ResponseError;
import pt.android.fcporto.utils.MaintenanceEvent;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;

public abstract class TargaryanCallback<T> implements Callback<T> {

    private static final String TAG = "TargaryanCallback";

    private static final String RESPONSE_MESSAGE_CODE = "11";
    private static final int HTTP_CODE_UNDER_MAINTENANCE = 503;
    private static final int HTTP_CODE_UNAUTHORIZED = 401;

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        int httpResponseCode = response.code();
        // isSuccessful covers codes 200 to 299. For 204 or 205 Retrofit gives a null body, so
        // onSuccess can receive null.
        if (response.isSuccessful()) {
            onSuccess(response.body());
        } else {
            ResponseError errorBody = getErrorBody(response);
            errorBody.setHttpStatusCode((long) httpResponseCode);
            // 401 is tested before the 4xx range, so it is tagged UNAUTHORIZED rather than
            // CLIENT_SIDE.
            if (httpResponseCode == HTTP_CODE_UNAUTHORIZED) {
                errorBody.setErrorType(ErrorType.UNAUTHORIZED);
                onFailure(errorBody);
            } else if (isClientSideError(httpResponseCode)) {
                errorBody.setErrorType(ErrorType.CLIENT_SIDE);
                onFailure(errorBody);
            } else if (isServerSideError(httpResponseCode)) {
                errorBody.setErrorType(ErrorType.SERVER_SIDE);
                // On a 503 the error is tagged SERVER_SIDE, but the subclass's onFailure is never
                // called; only EventBus subscribers are told.
                if (isServerUnderMaintenance(httpResponseCode)) {
                    handleServerUnderMaintenance(errorBody);
                } else {
                    onFailure(errorBody);
                }
            } else {
                // Reached for codes outside 200 to 599, for example a 3xx that was not followed.
                errorBody.setErrorType(ErrorType.GENERIC);
                onFailure(errorBody);
            }
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        Log.w(TAG, "Request call failed", t);
        if (t instanceof UnknownHostException) {
            Log.w(TAG, "Request call failed due to network issue", t);
            ResponseError error = new ResponseError(ErrorType.NETWORK);
            onFailure(error);
        } else {
            Log.w(TAG, "Request call failed due to non-network issue", t);
            ResponseError error = new ResponseError(ErrorType.GENERIC);
            onFailure(error);
        }
    }

    public abstract void onSuccess(T response);

    public abstract void onFailure(ResponseError error);

    private boolean isSessionTokenExpired(ResponseError error) {
        if (error == null) return false;
        return TextUtils.equals(error.getError().getCode(), RESPONSE_MESSAGE_CODE);
    }

    private void handleServerUnderMaintenance(ResponseError errorBody) {
        ErrorModel errorModel = errorBody.getError();
        // A body without an error object still produces an event, with an empty title and message.
        String maintenanceTitle = errorModel != null ? errorModel.getTitle() : "";
        String maintenanceMessage = errorModel != null ? errorModel.getMessage() : "";

        MaintenanceEvent maintenanceEvent = new MaintenanceEvent(maintenanceTitle, maintenanceMessage);
        EventBus.getDefault().post(maintenanceEvent);
    }

    /**
     * Uses the converter from the shared Retrofit, so error bodies are parsed with the same Gson
     * setup as success bodies. If conversion throws an IOException, an empty ResponseError is
     * returned so the caller can still set a status and type on it.
     */
    private ResponseError getErrorBody(Response<T> response) {
        Converter<ResponseBody, ResponseError> converter
                = ApiManager.getRetrofit().responseBodyConverter(ResponseError.class, new Annotation[0]);

        try {
            return converter.convert(response.errorBody());
        } catch (IOException ioException) {
            return new ResponseError();
        }
    }

    /**
     * Half-open range: 400 to 499 inclusive.
     */
    private boolean isClientSideError(int errorCode) {
        return (400 <= errorCode && errorCode < 500);
    }

    private boolean isServerSideError(int errorCode) {
        return (500 <= errorCode && errorCode < 600);
    }

    private boolean isServerUnderMaintenance(int errorCode) {
        return errorCode == HTTP_CODE_UNDER_MAINTENANCE;
    }
}
