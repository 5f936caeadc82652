/*
 * Holds an access token, its type, an expiry count, a refresh token and a new-user flag as a
 * Parcelable bean with chainable setters. The fields are written to a Parcel and read back in the
 * same order, and toString returns their Gson JSON.
 */
package it.selnebex.selnebex.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

public class TokenWrapper implements Parcelable {
    private String access_token, token_type;
    /**
     * Kept exactly as received; nothing here turns it into a point in time or checks it.
     */
    private int expires_in;
    private String refresh_token;
    private boolean new_user;

    public String getAccess_token() {
        return access_token;
    }

    public TokenWrapper setAccess_token(String access_token) {
        this.access_token = access_token;
        return this;
    }

    public String getToken_type() {
        return token_type;
    }

    public TokenWrapper setToken_type(String token_type) {
        this.token_type = token_type;
        return this;
    }

    public int getExpires_in() {
        return expires_in;
    }

    public TokenWrapper setExpires_in(int expires_in) {
        this.expires_in = expires_in;
        return this;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public TokenWrapper setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
        return this;
    }

    public boolean isNew_user() {
        return new_user;
    }

    public TokenWrapper setNew_user(boolean new_user) {
        this.new_user = new_user;
        return this;
    }

    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.access_token);
        dest.writeString(this.token_type);
        dest.writeInt(this.expires_in);
        dest.writeString(this.refresh_token);
        // The flag goes into the Parcel as the int 1 or 0.
        dest.writeInt(this.new_user ? 1 : 0);
    }

    public TokenWrapper() {
    }

    /**
     * Must read the five values in the order writeToParcel writes them; the strings may be null,
     * since writeString and readString carry null through.
     */
    protected TokenWrapper(Parcel in) {
        this.access_token = in.readString();
        this.token_type = in.readString();
        this.expires_in = in.readInt();
        this.refresh_token = in.readString();
        // Only 1 reads back as true, matching the 1 or 0 written by writeToParcel.
        this.new_user = in.readInt() == 1;
    }

    /**
     * Android finds this public static field by name to rebuild TokenWrapper objects and arrays
     * from a Parcel.
     */
    public static final Parcelable.Creator<TokenWrapper> CREATOR = new Parcelable.Creator<TokenWrapper>() {
        @Override
        public TokenWrapper createFromParcel(Parcel source) {
            return new TokenWrapper(source);
        }

        @Override
        public TokenWrapper[] newArray(int size) {
            return new TokenWrapper[size];
        }
    };
}
