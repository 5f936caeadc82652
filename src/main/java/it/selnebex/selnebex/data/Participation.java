/*
 * Holds one participation kind, an id and a name, read from JSON and passed through parcels.
 */
package it.selnebex.selnebex.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/**
 * How a player takes part in a fixture: 1 main, 2 bench, 3 temp, 4 injured, 5 disqualified.
 */
public class Participation implements Parcelable {
    private int participation_id;
    private String name;

    public int getParticipation_id() {
        return participation_id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        Gson gson = new Gson();
        // Prints the id and name as JSON under their field names.
        return gson.toJson(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order participation_id, name must match the Parcel constructor.
        dest.writeInt(this.participation_id);
        // The id is written before the name, the order in which the Parcel constructor reads them
        // back.
        dest.writeString(this.name);
    }

    public Participation() {
    }

    protected Participation(Parcel in) {
        this.participation_id = in.readInt();
        this.name = in.readString();
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild a Participation from a parcel,
     * so it must stay public, static and named CREATOR.
     */
    public static final Parcelable.Creator<Participation> CREATOR = new Parcelable.Creator<Participation>() {
        @Override
        public Participation createFromParcel(Parcel source) {
            return new Participation(source);
        }

        @Override
        public Participation[] newArray(int size) {
            return new Participation[size];
        }
    };
}
