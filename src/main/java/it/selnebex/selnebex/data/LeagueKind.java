/*
 * Describes a league kind by id, name and description, with Gson mapping the JSON key id to
 * kind_id and a Parcelable form of one int and two strings.
 */
package it.selnebex.selnebex.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class LeagueKind implements Parcelable {
    @SerializedName("id") private int kind_id;
    private String name;
    private String description;

    /**
     * Values 1, 2 and 3 held as public static ints; being static, Gson skips them by default, so
     * they never appear in toString output or get filled from JSON.
     */
    public static int KIND_OPEN = 1;
    public static int KIND_CLOSED = 2;
    public static int KIND_INV = 3;


    public int getKind_id() {
        return kind_id;
    }

    public LeagueKind setKind_id(int kind_id) {
        this.kind_id = kind_id;
        return this;
    }

    public String getName() {
        return name;
    }

    public LeagueKind setName(String name) {
        this.name = name;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public LeagueKind setDescription(String description) {
        this.description = description;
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
        dest.writeInt(this.kind_id);
        dest.writeString(this.name);
        dest.writeString(this.description);
    }

    public LeagueKind() {
    }

    /**
     * Reads kind_id, name, description in the order writeToParcel writes them; the two strings
     * would swap silently if the reads were reordered.
     */
    protected LeagueKind(Parcel in) {
        this.kind_id = in.readInt();
        this.name = in.readString();
        this.description = in.readString();
    }

    public static final Creator<LeagueKind> CREATOR = new Creator<LeagueKind>() {
        @Override
        public LeagueKind createFromParcel(Parcel source) {
            return new LeagueKind(source);
        }

        @Override
        public LeagueKind[] newArray(int size) {
            return new LeagueKind[size];
        }
    };
}
