/*
 * Declares the Retrofit endpoints of the store: list all articles, fetch one article by id, and
 * post an order as a form.
 */
package pt.android.fcporto.store;

import java.util.ArrayList;

import pt.android.fcporto.BaseModel;
import pt.android.fcporto.models.Order;
import pt.android.fcporto.models.StoreArticle;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface StoreWebService {

    @GET("articles")
    Call<BaseModel<ArrayList<StoreArticle>>> getArticles();

    @GET("articles/{id}")
    Call<BaseModel<StoreArticle>> getArticle(@Path("id") String articleId);

    /**
     * Fields are sent form-encoded; a null size, as when the article has no sizes, is left out by
     * Retrofit.
     */
    @FormUrlEncoded
    @POST("orders")
    Call<BaseModel<Order>> createOrder(@Field("access_token")  String token
                , @Field("article") String articleId
                , @Field("size") String sizeId
                , @Field("customize") int isCustomized
                , @Field("name") String name
                , @Field("phone") String phone
                , @Field("email") String email
                , @Field("locale") String locale);
}
