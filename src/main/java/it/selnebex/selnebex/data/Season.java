/*
 * Holds one season's data as a Parcelable bean with chainable setters: id, an active flag, a year
 * range, a user id, a score and ten prize values. The active flag is stored as an int but exposed
 * as a boolean, while the Parcel form writes the raw int. writeToParcel and the Parcel constructor
 * must list fields in the same order, prize_1 through prize_10, even though the getters place
 * prize_10 before prize_9. toString returns the Gson JSON of all fields.
 */
package it.selnebex.selnebex.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

public class Season implements Parcelable {
    /**
     * active is an int flag: 1 means active, and any other value means inactive.
     */
    private int season_id, active, year_start, year_end;
    private int user_id;
    private float score;
    private int prize_1, prize_2, prize_3, prize_4, prize_5, prize_6, prize_7, prize_8, prize_9, prize_10;

    public int getSeason_id() {
        return season_id;
    }

    public Season setSeason_id(int season_id) {
        this.season_id = season_id;
        return this;
    }

    /**
     * Only exactly 1 counts as active; 0, 2 and -1 all give false.
     */
    public boolean isActive() {
        return active == 1;
    }

    /**
     * Normalises the boolean to 1 or 0, so after this call isActive returns the value just set.
     */
    public Season setActive(boolean active) {
        this.active = active ? 1 : 0;
        return this;
    }

    public int getYear_start() {
        return year_start;
    }

    public Season setYear_start(int year_start) {
        this.year_start = year_start;
        return this;
    }

    public int getYear_end() {
        return year_end;
    }

    public Season setYear_end(int year_end) {
        this.year_end = year_end;
        return this;
    }

    public int getUser_id() {
        return user_id;
    }

    public Season setUser_id(int user_id) {
        this.user_id = user_id;
        return this;
    }

    public float getScore() {
        return score;
    }

    public Season setScore(float score) {
        this.score = score;
        return this;
    }

    public int getPrize_1() {
        return prize_1;
    }

    public Season setPrize_1(int prize_1) {
        this.prize_1 = prize_1;
        return this;
    }

    public int getPrize_2() {
        return prize_2;
    }

    public Season setPrize_2(int prize_2) {
        this.prize_2 = prize_2;
        return this;
    }

    public int getPrize_3() {
        return prize_3;
    }

    public Season setPrize_3(int prize_3) {
        this.prize_3 = prize_3;
        return this;
    }

    public int getPrize_4() {
        return prize_4;
    }

    public Season setPrize_4(int prize_4) {
        this.prize_4 = prize_4;
        return this;
    }

    public int getPrize_5() {
        return prize_5;
    }

    public Season setPrize_5(int prize_5) {
        this.prize_5 = prize_5;
        return this;
    }

    public int getPrize_6() {
        return prize_6;
    }

    public Season setPrize_6(int prize_6) {
        this.prize_6 = prize_6;
        return this;
    }

    public int getPrize_7() {
        return prize_7;
    }

    public Season setPrize_7(int prize_7) {
        this.prize_7 = prize_7;
        return this;
    }

    public int getPrize_8() {
        return prize_8;
    }

    public Season setPrize_8(int prize_8) {
        this.prize_8 = prize_8;
        return this;
    }

    public int getPrize_10() {
        return prize_10;
    }

    public Season setPrize_10(int prize_10) {
        this.prize_10 = prize_10;
        return this;
    }

    public int getPrize_9() {
        return prize_9;
    }

    public Season setPrize_9(int prize_9) {
        this.prize_9 = prize_9;
        return this;
    }

    @Override
    public String toString() {
        // Every field is a primitive, so the JSON always carries all sixteen keys, with active
        // shown as a number, for example "active":1 rather than true.
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes active as the raw int, so a value such as 2 survives a Parcel round trip
        // unchanged instead of becoming 1.
        dest.writeInt(this.season_id);
        dest.writeInt(this.active);
        dest.writeInt(this.year_start);
        dest.writeInt(this.year_end);
        dest.writeInt(this.user_id);
        dest.writeFloat(this.score);
        dest.writeInt(this.prize_1);
        dest.writeInt(this.prize_2);
        dest.writeInt(this.prize_3);
        dest.writeInt(this.prize_4);
        dest.writeInt(this.prize_5);
        dest.writeInt(this.prize_6);
        dest.writeInt(this.prize_7);
        dest.writeInt(this.prize_8);
        dest.writeInt(this.prize_9);
        dest.writeInt(this.prize_10);
    }

    /**
     * Empty constructor for building a Season through the chained setters, and for Gson.
     */
    public Season() {
    }

    /**
     * Reads the sixteen values in the order writeToParcel wrote them; a change to either list must
     * be made in the other as well.
     */
    protected Season(Parcel in) {
        this.season_id = in.readInt();
        this.active = in.readInt();
        this.year_start = in.readInt();
        this.year_end = in.readInt();
        this.user_id = in.readInt();
        this.score = in.readFloat();
        this.prize_1 = in.readInt();
        this.prize_2 = in.readInt();
        this.prize_3 = in.readInt();
        this.prize_4 = in.readInt();
        this.prize_5 = in.readInt();
        this.prize_6 = in.readInt();
        this.prize_7 = in.readInt();
        this.prize_8 = in.readInt();
        this.prize_9 = in.readInt();
        this.prize_10 = in.readInt();
    }

    /**
     * Android finds this public static CREATOR field by name to rebuild Seasons and Season arrays
     * from a Parcel.
     */
    public static final Parcelable.Creator<Season> CREATOR = new Parcelable.Creator<Season>() {
        @Override
        public Season createFromParcel(Parcel source) {
            return new Season(source);
        }

        @Override
        public Season[] newArray(int size) {
            return new Season[size];
        }
    };
}
