package it.selnebex.selnebex.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/**
 * A football team with id, name and active flag, listed by the available-teams call and nested as
 * home_team and away_team in a Fixture.
 */
public class Team implements Parcelable {
    private int team_id;
    private String name;
    private int active;

    public int getTeam_id() {
        return team_id;
    }

    public Team setTeam_id(int team_id) {
        this.team_id = team_id;
        return this;
    }

    public String getName() {
        return name;
    }

    public Team setName(String name) {
        this.name = name;
        return this;
    }

    public int getActive() {
        return active;
    }

    public Team setActive(int active) {
        this.active = active;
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
        // The order team_id, name, active must match the Parcel constructor.
        dest.writeInt(this.team_id);
        dest.writeString(this.name);
        dest.writeInt(this.active);
    }

    public Team() {
    }

    protected Team(Parcel in) {
        this.team_id = in.readInt();
        this.name = in.readString();
        this.active = in.readInt();
    }

    public static final Creator<Team> CREATOR = new Creator<Team>() {
        @Override
        public Team createFromParcel(Parcel source) {
            return new Team(source);
        }

        @Override
        public Team[] newArray(int size) {
            return new Team[size];
        }
    };
}
