/*
 * Declares the Retrofit endpoints for the feed: the paged activity list, single activities, the
 * filter catalogue, a team's matches for the header, gallery, news, match and poll details, and
 * poll answer submission. Each method returns an unexecuted Call whose body Retrofit's converter
 * turns into the declared BaseModel or FeedBaseModel wrapper. Paths are relative to the base URL
 * of ApiManager's Retrofit instance.
 */
package pt.android.fcporto.feed;

import java.util.List;

import pt.android.fcporto.BaseModel;
import pt.android.fcporto.models.FeedBaseModel;
import pt.android.fcporto.models.FeedItem;
import pt.android.fcporto.models.FeedItemPoll;
import pt.android.fcporto.models.FeedType;
import pt.android.fcporto.models.Fixture;
import pt.android.fcporto.models.Gallery;
import pt.android.fcporto.models.Highlight;
import pt.android.fcporto.models.PollStatistics;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface FeedWebService {

    @GET("activities")
    Call<FeedBaseModel<List<FeedItem>>> getFeed(@Query("access_token") String access_token,
                                                @Query("first") String first,
                                                @Query("last") String last,
                                                @Query("filters") String filters,
                                                @Query("request_date") String request_date,
                                                @Query("fields") String fields,
                                                @Query("exclude") String excludes);

    @GET("activities/{id}")
    Call<BaseModel<FeedItem>> getFeedItem(@Path("id") String id,
                                          @Query("access_token") String access_token);

    @GET("activities/filters")
    Call<BaseModel<List<FeedType>>> getFeedTypes();

    /**
     * id is a team id, and limit is sent as a string query value.
     */
    @GET("teams/{id}/matches")
    Call<BaseModel<List<Fixture>>> getFeedMatchesHeader(@Path("id") String id,
                                                        @Query("fields") String fields,
                                                        @Query("limit") String limit);

    @GET("albums/{id}")
    Call<BaseModel<Gallery>> getGallery(@Path("id") String id, @Query("fields") String fields);

    @GET("news/{id}")
    Call<BaseModel<Highlight>> getHighlight(@Path("id") String id, @Query("fields") String fields);

    @GET("matches/{id}")
    Call<BaseModel<Fixture>> getMatch(@Path("id") String id, @Query("fields") String fields);

    /**
     * includeStatistics is sent as an integer query value.
     */
    @GET("polling-polls/{id}")
    Call<BaseModel<FeedItemPoll>> getPoll(@Path("id") String id,
                                          @Query("access_token") String access_token,
                                          @Query("fields") String fields,
                                          @Query("statistics") int includeStatistics);

    /**
     * Because the request is form-encoded, the access token and answer travel in the POST body
     * rather than the URL.
     */
    @FormUrlEncoded
    @POST("polling-polls/{id}/submissions")
    Call<BaseModel<PollStatistics>> answerPoll(@Path("id") String id,
                                               @Field("access_token") String access_token,
                                               @Field("answer") String option_id);

}
