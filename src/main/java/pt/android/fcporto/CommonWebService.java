package pt.android.fcporto;

import pt.android.fcporto.models.SettingsModel;
import pt.android.fcporto.models.SingleSignOnModel;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HTTP;

/**
 * Paths are relative, so they resolve against the base URL of the Retrofit instance from
 * ApiManager; every response is wrapped in BaseModel.
 */
public interface CommonWebService {

    /**
     * Get app settings.
     *
     * @return call with {@link SettingsModel}.
     */
    @GET("settings")
    Call<BaseModel<SettingsModel>> getSettings();

    /**
     * Get API status.
     *
     * @return call with an untyped response.
     */
    @GET("status")
    Call<BaseModel<Object>> getStatus();

    /**
     * Get the SSO logout URL.
     *
     * @return call with {@link SingleSignOnModel}.
     */
    @GET("sessions/sso/logout-url")
    Call<BaseModel<SingleSignOnModel>> logout();

    /**
     * Request server to destroy sso session.
     *
     * @return call with {@link SingleSignOnModel}.
     */
    @FormUrlEncoded
    @HTTP(hasBody = true, method = "DELETE", path = "sessions/sso")
    Call<BaseModel<SingleSignOnModel>> doLogout(@Field("access_token") String accessToken);

}
