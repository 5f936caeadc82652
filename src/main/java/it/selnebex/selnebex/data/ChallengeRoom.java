/*
 * Holds one room as read from JSON, with its configuration nested, and copies all nine fields
 * through a parcel in one fixed order.
 */
package it.selnebex.selnebex.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * A challenge room: its configuration, name, optional password, week, how many users joined and,
 * once the week is over, the user's position and coins won. room_id appears as "id" in JSON.
 */
public class ChallengeRoom implements Parcelable {
    /**
     * The annotation maps the JSON key "id" both ways, so toString also prints "id" rather than
     * room_id.
     */
    @SerializedName("id")
    private int room_id;
    private ChallengeConfig challenge_configuration;
    private String name;
    private String password;
    private int auto_filled;
    private int week_number;
    private int users_count;
    /**
     * Gson leaves position and coin_won at 0 when the JSON omits them.
     */
    private int position;
    private int coin_won;

    public int getRoom_id() {
        return room_id;
    }

    public ChallengeConfig getChallenge_configuration() {
        return challenge_configuration;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    public int getAuto_filled() {
        return auto_filled;
    }

    public int getWeek_number() {
        return week_number;
    }

    public int getUsers_count() {
        return users_count;
    }

    public int getPosition() {
        return position;
    }

    public int getCoin_won() {
        return coin_won;
    }

    @Override
    public String toString() {
        // Prints the room, with its nested configuration, as the same JSON shape the server uses.
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order below must match the Parcel constructor.
        dest.writeInt(this.room_id);
        dest.writeParcelable(this.challenge_configuration, flags);
        dest.writeString(this.name);
        dest.writeString(this.password);
        dest.writeInt(this.auto_filled);
        dest.writeInt(this.week_number);
        dest.writeInt(this.users_count);
        dest.writeInt(this.position);
        dest.writeInt(this.coin_won);
    }

    public ChallengeRoom() {
    }

    protected ChallengeRoom(Parcel in) {
        this.room_id = in.readInt();
        // The nested configuration is rebuilt with its own class loader, and a null configuration
        // comes back as null.
        this.challenge_configuration = in.readParcelable(ChallengeConfig.class.getClassLoader());
        this.name = in.readString();
        this.password = in.readString();
        this.auto_filled = in.readInt();
        this.week_number = in.readInt();
        this.users_count = in.readInt();
        this.position = in.readInt();
        // Each read pairs with the write at the same place in writeToParcel, so a field added to
        // one method must be added at the same position in the other.
        this.coin_won = in.readInt();
    }

    public static final Creator<ChallengeRoom> CREATOR = new Creator<ChallengeRoom>() {
        @Override
        public ChallengeRoom createFromParcel(Parcel source) {
            return new ChallengeRoom(source);
        }

        @Override
        public ChallengeRoom[] newArray(int size) {
            return new ChallengeRoom[size];
        }
    };
}
