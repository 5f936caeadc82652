/*
 * Represents a request tied to a league, with a string type and two User references, user and
 * created_by_user, turned into JSON by Gson and passed between components as a Parcelable.
 */
package it.selnebex.selnebex.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class LRequest implements Parcelable {
    @SerializedName("id") private int request_id;
    private League league;
    private String type;
    private User user;
    private User created_by_user;

    public int getRequest_id() {
        return request_id;
    }

    public LRequest setRequest_id(int request_id) {
        this.request_id = request_id;
        return this;
    }

    public League getLeague() {
        return league;
    }

    public LRequest setLeague(League league) {
        this.league = league;
        return this;
    }

    public String getType() {
        return type;
    }

    public LRequest setType(String type) {
        this.type = type;
        return this;
    }

    public User getUser() {
        return user;
    }

    public LRequest setUser(User user) {
        this.user = user;
        return this;
    }

    public User getCreated_by_user() {
        return created_by_user;
    }

    public LRequest setCreated_by_user(User created_by_user) {
        this.created_by_user = created_by_user;
        return this;
    }

    /**
     * Serializes with Gson, nesting the league and both users as JSON objects; the id appears
     * under the key id.
     */
    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * League and both User fields go through writeParcelable, so each may be null and comes back
     * as null; type, written as a string, may also be null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.request_id);
        dest.writeParcelable(this.league, flags);
        dest.writeString(this.type);
        dest.writeParcelable(this.user, flags);
        dest.writeParcelable(this.created_by_user, flags);
    }

    public LRequest() {
    }

    /**
     * Reads request_id, league, type, user, then created_by_user, matching writeToParcel; user and
     * created_by_user share a type, so swapping their reads would exchange them without any error.
     */
    protected LRequest(Parcel in) {
        this.request_id = in.readInt();
        this.league = in.readParcelable(League.class.getClassLoader());
        this.type = in.readString();
        this.user = in.readParcelable(User.class.getClassLoader());
        this.created_by_user = in.readParcelable(User.class.getClassLoader());
    }

    public static final Creator<LRequest> CREATOR = new Creator<LRequest>() {
        @Override
        public LRequest createFromParcel(Parcel source) {
            return new LRequest(source);
        }

        @Override
        public LRequest[] newArray(int size) {
            return new LRequest[size];
        }
    };
}
