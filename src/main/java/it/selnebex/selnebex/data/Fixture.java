/*
 * Describes one fixture between a home team and an away team: ids, a week_id, both scores, a
 * date-time, a canceled int with a reason string, and the two nested Team objects. It is filled
 * from Gson or chained setters, printed as JSON through toString, and parceled field by field. In
 * the Parcel, date_time is the only field that changes form: it is stored as epoch milliseconds,
 * and a sentinel stands for null.
 */
package it.selnebex.selnebex.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class Fixture implements Parcelable {

    /**
     * Gson maps the JSON key "id" onto fixture_id. The other fields use their Java names unless
     * the Gson instance sets a naming policy.
     */
    @SerializedName("id")
    private int fixture_id;
    private int week_id;
    private int team_h_id;
    private int team_a_id;
    /**
     * May be null. Both Gson and the Parcel round trip keep a null date as null.
     */
    private Date date_time;
    private int team_h_score;
    private int team_a_score;
    /**
     * Stored and parceled as a full int, not a boolean. The class attaches no meaning to
     * particular values, and canceled_reason may be null independently of it.
     */
    private int canceled;
    private String canceled_reason;
    private Team home_team;
    private Team away_team;

    public Fixture() {
    }

    public int getFixture_id() {
        return fixture_id;
    }

    public Fixture setFixture_id(int fixture_id) {
        this.fixture_id = fixture_id;
        return this;
    }

    public int getWeek_id() {
        return week_id;
    }

    public Fixture setWeek_id(int week_id) {
        this.week_id = week_id;
        return this;
    }

    public int getTeam_h_id() {
        return team_h_id;
    }

    public Fixture setTeam_h_id(int team_h_id) {
        this.team_h_id = team_h_id;
        return this;
    }

    public int getTeam_a_id() {
        return team_a_id;
    }

    public Fixture setTeam_a_id(int team_a_id) {
        this.team_a_id = team_a_id;
        return this;
    }

    public Date getDate_time() {
        return date_time;
    }

    public Fixture setDate_time(Date date_time) {
        this.date_time = date_time;
        return this;
    }

    public int getTeam_h_score() {
        return team_h_score;
    }

    public Fixture setTeam_h_score(int team_h_score) {
        this.team_h_score = team_h_score;
        return this;
    }

    public int getTeam_a_score() {
        return team_a_score;
    }

    public Fixture setTeam_a_score(int team_a_score) {
        this.team_a_score = team_a_score;
        return this;
    }

    public int getCanceled() {
        return canceled;
    }

    public Fixture setCanceled(int canceled) {
        this.canceled = canceled;
        return this;
    }

    public String getCanceled_reason() {
        return canceled_reason;
    }

    public Fixture setCanceled_reason(String canceled_reason) {
        this.canceled_reason = canceled_reason;
        return this;
    }

    public Team getHome_team() {
        return home_team;
    }

    public Fixture setHome_team(Team home_team) {
        this.home_team = home_team;
        return this;
    }

    public Team getAway_team() {
        return away_team;
    }

    public Fixture setAway_team(Team away_team) {
        this.away_team = away_team;
        return this;
    }

    @Override
    public String toString() {
        Gson gson = new Gson();
        // A fresh default Gson prints date_time through its default Date format, not as
        // milliseconds, and leaves out any null field.
        return gson.toJson(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes ids, the date as a long, the scores, the cancellation fields and then both Teams.
        // The Parcel constructor reads in the same order.
        dest.writeInt(this.fixture_id);
        dest.writeInt(this.week_id);
        dest.writeInt(this.team_h_id);
        dest.writeInt(this.team_a_id);
        // -1 marks a missing date
        dest.writeLong(date_time != null ? date_time.getTime() : -1);
        dest.writeInt(this.team_h_score);
        dest.writeInt(this.team_a_score);
        dest.writeInt(this.canceled);
        dest.writeString(this.canceled_reason);
        // Each Team is flattened by its own Parcelable code, with the same flags, and a null Team
        // is recorded as null.
        dest.writeParcelable(this.home_team, flags);
        dest.writeParcelable(this.away_team, flags);
    }

    protected Fixture(Parcel in) {
        this.fixture_id = in.readInt();
        this.week_id = in.readInt();
        this.team_h_id = in.readInt();
        this.team_a_id = in.readInt();
        long tmpDate_time = in.readLong();
        // -1 reads back as null. Any other value, for example 1000, becomes new Date(1000), so the
        // rebuilt fixture holds its own Date object.
        this.date_time = tmpDate_time == -1 ? null : new Date(tmpDate_time);
        this.team_h_score = in.readInt();
        this.team_a_score = in.readInt();
        this.canceled = in.readInt();
        this.canceled_reason = in.readString();
        this.home_team = in.readParcelable(Team.class.getClassLoader());
        this.away_team = in.readParcelable(Team.class.getClassLoader());
    }

    /**
     * Android finds this field by its name, CREATOR. createFromParcel calls the Parcel
     * constructor, and newArray returns an array of nulls.
     */
    public static final Parcelable.Creator<Fixture> CREATOR = new Parcelable.Creator<Fixture>() {
        @Override
        public Fixture createFromParcel(Parcel source) {
            return new Fixture(source);
        }

        @Override
        public Fixture[] newArray(int size) {
            return new Fixture[size];
        }
    };
}
