/*
 * Declares the authentication endpoints as Retrofit methods. Each path has no leading slash, so it
 * resolves relative to the base URL's path. Password login and SSO-code login both post form data
 * and return a LoginResponseModel wrapped in BaseModel. Account creation posts to users, and a GET
 * fetches SSO parameters. Every call also carries the query parameters added by the shared client.
 */
package pt.android.fcporto.auth;

import pt.android.fcporto.BaseModel;
import pt.android.fcporto.models.LoginResponseModel;
import pt.android.fcporto.models.SingleSignOnModel;
import pt.android.fcporto.models.UserModel;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface AuthWebService {
    String AUTH_SESSION_ENDPOINT = "sessions";
    String AUTH_USER_ENDPOINT = "users";
    String SSO_SESSION_ENDPOINT = "sessions/sso";
    String GET_SSO_PARAMETERS_ENDPOINT = "sessions/sso/auth-url";

    /**
     * The fields go in an application/x-www-form-urlencoded body. The parameter subscriberNumber
     * is sent under the name username, and locale here is a body field, separate from the locale
     * query parameter the client appends.
     */
    @FormUrlEncoded
    @POST(AUTH_SESSION_ENDPOINT)
    Call<BaseModel<LoginResponseModel>> login(@Field("username") String subscriberNumber,
                                              @Field("password") String password,
                                              @Field("bundle") String bundle,
                                              @Field("platform") String platform,
                                              @Field("locale") String locale);

    @FormUrlEncoded
    @POST(SSO_SESSION_ENDPOINT)
    Call<BaseModel<LoginResponseModel>> loginWithSSOCode(@Field("code") String code,
                                                         @Field("bundle") String bundle,
                                                         @Field("platform") String platform,
                                                         @Field("locale") String locale);

    @FormUrlEncoded
    @POST(AUTH_USER_ENDPOINT)
    Call<BaseModel<UserModel>> createUser(@Field("username") String username,
                                          @Field("full_name") String fullName,
                                          @Field("password") String password,
                                          @Field("locale") String locale);

    /**
     * Takes no arguments, so the request carries only the query parameters the shared client
     * appends.
     */
    @GET(GET_SSO_PARAMETERS_ENDPOINT)
    Call<BaseModel<SingleSignOnModel>> getSingleSignOnParameters();
}
