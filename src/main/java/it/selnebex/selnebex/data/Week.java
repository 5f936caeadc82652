/*
 * Carries one week's data as a mutable bean whose setters chain by returning this: identifiers, an
 * int active flag, a float score and three optional timestamps. It prints itself as JSON through
 * Gson and crosses component boundaries as a Parcelable, with writeToParcel and the Parcel
 * constructor sharing one fixed field order. User and WeekDatetimeInfo embed it through
 * writeParcelable, so this class's CREATOR is what restores it inside them.
 */
package it.selnebex.selnebex.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.Date;

public class Week implements Parcelable{

    public int getWeek_id() {
        return week_id;
    }

    public Week setWeek_id(int week_id) {
        this.week_id = week_id;
        return this;
    }

    private int week_id;

    public int getNumber() {
        return number;
    }

    public Week setNumber(int number) {
        this.number = number;
        return this;
    }

    private int number;

    public int getActive() {
        return active;
    }

    public Week setActive(int active) {
        this.active = active;
        return this;
    }

    /**
     * active is an int rather than a boolean and is parcelled with writeInt, so any value survives
     * the round trip, not just 0 or 1.
     */
    private int active;

    public int getSeason_id() {
        return season_id;
    }

    public Week setSeason_id(int season_id) {
        this.season_id = season_id;
        return this;
    }

    private int season_id;

    public Date getFormation_start() {
        return formation_start;
    }

    public Week setFormation_start(Date formation_start) {
        this.formation_start = formation_start;
        return this;
    }

    private Date formation_start;

    public Date getFormation_end() {
        return formation_end;
    }

    public Week setFormation_end(Date formation_end) {
        this.formation_end = formation_end;
        return this;
    }

    private Date formation_end;

    public int getUser_id() {
        return user_id;
    }

    public Week setUser_id(int user_id) {
        this.user_id = user_id;
        return this;
    }

    public float getScore() {
        return score;
    }

    public Week setScore(float score) {
        this.score = score;
        return this;
    }

    public int getPrize_id() {
        return prize_id;
    }

    public Week setPrize_id(int prize_id) {
        this.prize_id = prize_id;
        return this;
    }

    public Date getFormation_submitted_at() {
        return formation_submitted_at;
    }

    public Week setFormation_submitted_at(Date formation_submitted_at) {
        this.formation_submitted_at = formation_submitted_at;
        return this;
    }

    private int user_id;
    /**
     * score is parcelled with writeFloat and readFloat, so it keeps single precision through the
     * round trip.
     */
    private float score;
    private int prize_id;
    private Date formation_submitted_at;

    public int getFormation_id() {
        return formation_id;
    }

    public Week setFormation_id(int formation_id) {
        this.formation_id = formation_id;
        return this;
    }

    private int formation_id;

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
        dest.writeInt(this.week_id);
        dest.writeInt(this.number);
        dest.writeInt(this.active);
        dest.writeInt(this.season_id);
        dest.writeLong(this.formation_start != null ? this.formation_start.getTime() : -1);
        dest.writeLong(this.formation_end != null ? this.formation_end.getTime() : -1);
        dest.writeInt(this.user_id);
        dest.writeFloat(this.score);
        dest.writeInt(this.prize_id);
        dest.writeLong(this.formation_submitted_at != null ? this.formation_submitted_at.getTime() : -1);
        dest.writeInt(this.formation_id);
    }

    public Week() {
    }

    protected Week(Parcel in) {
        this.week_id = in.readInt();
        this.number = in.readInt();
        this.active = in.readInt();
        this.season_id = in.readInt();
        // Each timestamp is read into a long first so -1 maps back to null. A stored 0, for
        // example, becomes the epoch instant, not null.
        long tmpFormation_start = in.readLong();
        this.formation_start = tmpFormation_start == -1 ? null : new Date(tmpFormation_start);
        long tmpFormation_end = in.readLong();
        this.formation_end = tmpFormation_end == -1 ? null : new Date(tmpFormation_end);
        this.user_id = in.readInt();
        this.score = in.readFloat();
        this.prize_id = in.readInt();
        long tmpFormation_submitted_at = in.readLong();
        this.formation_submitted_at = tmpFormation_submitted_at == -1 ? null : new Date(tmpFormation_submitted_at);
        this.formation_id = in.readInt();
    }

    /**
     * The platform finds this field by the name CREATOR when it rebuilds a Week, including a Week
     * nested inside User or WeekDatetimeInfo.
     */
    public static final Parcelable.Creator<Week> CREATOR = new Parcelable.Creator<Week>() {
        @Override
        public Week createFromParcel(Parcel source) {
            return new Week(source);
        }

        @Override
        public Week[] newArray(int size) {
            return new Week[size];
        }
    };
}
