/*
 * Declares the HTTP endpoints that Retrofit turns into the ClubWebService proxy, as
 * ClubClient.getInstance hands it out. Each method returns an unexecuted Call wrapping a BaseModel
 * envelope, so the caller chooses when to enqueue it and reads the payload from the envelope. Most
 * reads take a "fields" query, a comma-separated list of extra relations to include;
 * CalendarDayActivity, for example, passes "broadcaster,place,sport,sport_class". Player reads
 * send the access token as a query parameter, while the bookmark writes send it as a form field in
 * the request body.
 */
package pt.android.fcporto.club;

import java.util.List;

import pt.android.fcporto.BaseModel;
import pt.android.fcporto.models.Bookmark;
import pt.android.fcporto.models.CompetitionSummary;
import pt.android.fcporto.models.EventDay;
import pt.android.fcporto.models.Fixture;
import pt.android.fcporto.models.Player;
import pt.android.fcporto.models.Sport;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Interface with all the api calls
 */
public interface ClubWebService {

    /**
     * The leading slash makes Retrofit resolve this path from the host root, so any path segment
     * in the base URL is dropped, unlike the relative paths below.
     */
    @GET("/v3/sports")
    Call<BaseModel<List<Sport>>> getAllSports(@Query("fields") String fields);

    @GET("events/days")
    Call<BaseModel<List<EventDay>>> getEventsForSport(@Query("sport") String sport,
                                                      @Query("timezone") String timezone,
                                                      @Query("fields") String fields);

    /**
     * The day string is substituted into the path, and CalendarDayActivity passes a "yyyy-MM-dd"
     * value here.
     */
    @GET("events/{day}")
    Call<BaseModel<List<Fixture>>> getEventsForSpecificDay(@Path("day") String day,
                                                           @Query("timezone") String timezone,
                                                           @Query
                                                                   ("fields") String fields);

    @GET("matches/{id}")
    Call<BaseModel<Fixture>> getMatch(@Path("id") String matchId, @Query
            ("fields") String fields);

    @GET("events/now")
    Call<BaseModel<List<Fixture>>> listEvents(@Query("first") String first,
                                              @Query("last") String last,
                                              @Query("limit") int limit,
                                              @Query("timezone") String timezone,
                                              @Query("fields") String fields,
                                              @Query("filter") String filter);

    @GET("teams/{id}/players")
    Call<BaseModel<List<Player>>> listTeamPlayers(@Path("id") String id,
                                                  @Query("fields") String fields,
                                                  @Query("access_token") String token);

    /**
     * Retrofit leaves out query parameters whose value is null, so callers can pass null for
     * against, first, last or competition to skip that filter; limit is an int and is always sent.
     */
    @GET("teams/{id}/matches")
    Call<BaseModel<List<Fixture>>> listTeamFixtures(@Path("id") String id,
                                                    @Query("against") String against,
                                                    @Query("first") String first,
                                                    @Query("last") String last,
                                                    @Query("limit") int limit,
                                                    @Query("competition") String competition,
                                                    @Query("fields") String fields);

    @GET("players/{id}")
    Call<BaseModel<Player>> getPlayerInfo(@Path("id") String id, @Query("fields") String fields,
                                          @Query("access_token") String token);

    /**
     * Form encoding puts the token and locale in the POST body rather than the URL.
     */
    @FormUrlEncoded
    @POST("players/{id}/bookmark")
    Call<BaseModel<Bookmark>> bookmarkPlayer(@Path("id") String id,
                                             @Field("access_token") String token,
                                             @Field("locale") String locale);

    /**
     * The generic HTTP annotation is used because Retrofit's plain DELETE annotation does not
     * allow a body, and the form field needs one.
     */
    @FormUrlEncoded
    @HTTP(method = "DELETE", path = "players/{id}/bookmark", hasBody = true)
    Call<BaseModel<Bookmark>> unBookmarkPlayer(@Path("id") String id,
                                               @Field("access_token") String token);

    @GET("teams/{id}/standings/list")
    Call<BaseModel<List<CompetitionSummary>>>
    getStandings(@Path("id") String id, @Query("competition") String competition, @Query("fields")
            String fields);

    @GET("teams/{id}/standings/summary")
    Call<BaseModel<List<CompetitionSummary>>> getStandingsSummary(@Path("id") String id, @Query
            ("fields") String fields);

}
