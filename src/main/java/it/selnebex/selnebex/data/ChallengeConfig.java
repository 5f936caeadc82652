/*
 * Holds a room's size and entry fee as plain ints read from JSON and passed through parcels in a
 * fixed order.
 */
package it.selnebex.selnebex.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/**
 * A challenge configuration: how many users a room holds and the coins it costs to enter.
 */
public class ChallengeConfig implements Parcelable {
    private int room_size;
    private int entry_fee;

    public int getRoom_size() {
        return room_size;
    }

    public int getEntry_fee() {
        return entry_fee;
    }

    @Override
    public String toString() {
        Gson gson = new Gson();
        // Prints the fields as JSON by their field names; for example, a size of 10 and a fee of 5
        // print as {"room_size":10,"entry_fee":5}.
        return gson.toJson(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order room_size, entry_fee must match the Parcel constructor.
        dest.writeInt(this.room_size);
        dest.writeInt(this.entry_fee);
    }

    public ChallengeConfig() {
    }

    protected ChallengeConfig(Parcel in) {
        // Reads the two ints in the order writeToParcel wrote them, and swapping the two lines
        // would silently swap size and fee.
        this.room_size = in.readInt();
        this.entry_fee = in.readInt();
    }

    public static final Creator<ChallengeConfig> CREATOR = new Creator<ChallengeConfig>() {
        @Override
        public ChallengeConfig createFromParcel(Parcel source) {
            return new ChallengeConfig(source);
        }

        @Override
        public ChallengeConfig[] newArray(int size) {
            return new ChallengeConfig[size];
        }
    };
}
