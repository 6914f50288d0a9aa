/*
 * Declares the Retrofit endpoints of the member area: the current user, paged tickets, ticket
 * details, vouchers, and updates to a user's picture or personal data. Read calls pass the access
 * token as a query parameter, while updates are form-encoded PUTs that send it as a field. The
 * fields parameter names which parts of the record the server returns, and all paths are relative
 * to the Retrofit base URL.
 */
package pt.android.fcporto.member;

import java.util.ArrayList;

import pt.android.fcporto.BaseModel;
import pt.android.fcporto.models.Ticket;
import pt.android.fcporto.models.UserModel;
import pt.android.fcporto.models.Voucher;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface MemberWebService {

    // Service
    @GET("users/me")
    Call<BaseModel<UserModel>> getMe(@Query("access_token") String token, @Query("fields") String fields);

    /**
     * First page of a user's tickets for a date. getTicketsNextPage hits the same path and adds
     * "last", the uuid of the last ticket received, to continue from there.
     */
    @GET("users/{id}/tickets")
    Call<BaseModel<ArrayList<Ticket>>> getTickets(@Path("id") String id, @Query("access_token") String token, @Query("date") String date, @Query("fields") String fields);

    @GET("users/{id}/tickets")
    Call<BaseModel<ArrayList<Ticket>>> getTicketsNextPage(@Path("id") String id, @Query("access_token") String token, @Query("last") String last_uuid, @Query("date") String date, @Query("fields") String fields);

    @GET("tickets/{id}")
    Call<BaseModel<Ticket>> getTicketDetails(@Path("id") String id, @Query("access_token") String token, @Query("fields") String fields);

    @GET("users/{id}/vouchers")
    Call<BaseModel<ArrayList<Voucher>>> getVouchers(@Path("id") String id, @Query("access_token") String token);

    /**
     * The image goes out as a Base64 string under the profile[base64] form key, together with the
     * locale.
     */
    @FormUrlEncoded
    @PUT("users/{id}")
    Call<BaseModel<UserModel>> uploadProfilePic(@Path("id") String id, @Field("access_token") String token, @Field("profile[base64]") String encodedImage, @Field("fields") String fields, @Field("locale") String locale);

    /**
     * Each argument becomes one form field; the zip code is sent as postal_code and the country as
     * ISO3 under country. Retrofit leaves out any field whose value is null.
     */
    @FormUrlEncoded
    @PUT("users/{id}")
    Call<BaseModel<UserModel>> uploadUserInfo(@Path("id") String userId, @Field("access_token") String token,
                                              @Field("birthday") String birthday,
                                              @Field("gender") String gender,
                                              @Field("marital_status") String maritalStatus,
                                              @Field("identification") String identification,
                                              @Field("tax_number") String taxNumber,
                                              @Field("address") String address,
                                              @Field("city") String city,
                                              @Field("postal_code") String zipCode,
                                              @Field("country") String countryIso3,
                                              @Field("phone") String phone,
                                              @Field("locale") String locale);

}
