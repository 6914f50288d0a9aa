/*
 * Declares two Retrofit GET calls for a match by id, one for its album and one for the match
 * itself, each passing a fields query parameter. Each call returns a Call that the caller must
 * execute or enqueue.
 */
package pt.android.fcporto.gamearea;

import pt.android.fcporto.BaseModel;
import pt.android.fcporto.models.MatchInterveners;
import pt.android.fcporto.models.MultimediaGallery;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface GameAreaWebService {

    @GET("matches/{id}/album")
    Call<BaseModel<MultimediaGallery>> listMultimedia(@Path("id") String id, @Query("fields") String field);

    @GET("matches/{id}")
    Call<BaseModel<MatchInterveners>> matchInterveners(@Path("id") String id, @Query("fields") String field);
}
