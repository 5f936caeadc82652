/*
 * Pairs a Week with three booleans: can_submit_formation, display_start_formation and
 * display_end_formation. It is a bean that Gson can print and Android can pass in a Parcel. The
 * Week is nested as its own Parcelable and each flag is stored as a single byte.
 */
package it.selnebex.selnebex.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

public class WeekDatetimeInfo implements Parcelable {

    public Week getWeek() {
        return week;
    }

    public WeekDatetimeInfo setWeek(Week week) {
        this.week = week;
        return this;
    }

    /**
     * is_active returns can_submit_formation, the same value isCan_submit_formation gives. The
     * class keeps no separate active field.
     */
    public boolean is_active() {
        return can_submit_formation;
    }

    public boolean isDisplay_start_formation() {
        return display_start_formation;
    }

    public boolean isDisplay_end_formation() {
        return display_end_formation;
    }

    private Week week;
    private boolean can_submit_formation;
    private boolean display_start_formation;
    private boolean display_end_formation;

    public WeekDatetimeInfo setCan_submit_formation(boolean can_submit_formation) {
        this.can_submit_formation = can_submit_formation;
        return this;
    }

    public WeekDatetimeInfo setDisplay_start_formation(boolean display_start_formation) {
        this.display_start_formation = display_start_formation;
        return this;
    }

    public WeekDatetimeInfo setDisplay_end_formation(boolean display_end_formation) {
        this.display_end_formation = display_end_formation;
        return this;
    }

    public boolean isCan_submit_formation() {
        return can_submit_formation;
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
        dest.writeParcelable(this.week, flags);
        dest.writeByte(this.can_submit_formation ? (byte) 1 : (byte) 0);
        dest.writeByte(this.display_start_formation ? (byte) 1 : (byte) 0);
        dest.writeByte(this.display_end_formation ? (byte) 1 : (byte) 0);
    }

    public WeekDatetimeInfo() {
    }

    protected WeekDatetimeInfo(Parcel in) {
        // The Week is read with its own class loader so the class name stored by writeParcelable
        // resolves. Each flag is true for any non-zero byte.
        this.week = in.readParcelable(Week.class.getClassLoader());
        this.can_submit_formation = in.readByte() != 0;
        this.display_start_formation = in.readByte() != 0;
        this.display_end_formation = in.readByte() != 0;
    }

    public static final Parcelable.Creator<WeekDatetimeInfo> CREATOR = new Parcelable.Creator<WeekDatetimeInfo>() {
        @Override
        public WeekDatetimeInfo createFromParcel(Parcel source) {
            return new WeekDatetimeInfo(source);
        }

        @Override
        public WeekDatetimeInfo[] newArray(int size) {
            return new WeekDatetimeInfo[size];
        }
    };
}
