package pt.android.fcporto.models;

import com.google.gson.annotations.SerializedName;

/**
 * A session: the access token sent with member calls and the signed-in user. Stored as is under
 * "preferences_v2:session".
 */
public class LoginResponseModel {

    @SerializedName("access_token") private String accessToken;
    private UserModel user;

    public String getAccessToken() {
        return accessToken;
    }

    public UserModel getUser() {
        return user;
    }

    /**
     * Replaces only the user; the access token is kept, so the same session can be stored with a
     * new profile.
     */
    public void setUser(UserModel user) {
        this.user = user;
    }
}
