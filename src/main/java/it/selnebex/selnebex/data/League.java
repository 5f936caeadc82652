/*
 * Holds one league: its id, name, kind id, three request-state flags (entered_league,
 * request_sent, invite_received), admin ids, image fields, start week, two display flags and four
 * label/value text pairs. Unlike the other data classes here its setters return void, so they
 * cannot be chained. The Parcel form writes booleans as single bytes, and with twenty-two fields
 * the main thing to keep in step when adding or removing one is the identical order in
 * writeToParcel and the Parcel constructor.
 */
package it.selnebex.selnebex.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class League implements Parcelable {
    /**
     * Gson maps the JSON key id to this field.
     */
    @SerializedName("id") private int league_id;
    private String name;
    private int league_kind_id;
    private boolean entered_league;
    private boolean request_sent;
    private boolean invite_received;
    /**
     * createIntArray returns null when null was written, so after a Parcel round trip this can
     * still be null rather than empty.
     */
    private int[] admin_ids;
    private String image_url;
    private boolean show_seasonal_leaderboard;
    private boolean league_started;
    private int start_week_id;
    private String start_week_name;
    private String large_image_url;
    /**
     * Nested Parcelable, written with its class name so a null value survives the round trip.
     */
    private ImageRes image_res;
    private String label_1;
    private String value_1;
    private String label_2;
    private String value_2;
    private String label_3;
    private String value_3;
    private String label_4;
    private String value_4;

    /**
     * Lets the object be created empty and filled by setters; Gson also uses a no-argument
     * constructor when one exists.
     */
    public League(){
        super();
    }


    public int getLeague_id() {
        return league_id;
    }

    public void setLeague_id(int league_id) {
        this.league_id = league_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getLeague_kind_id() {
        return league_kind_id;
    }

    public void setLeague_kind_id(int league_kind_id) {
        this.league_kind_id = league_kind_id;
    }

    public boolean isEntered_league() {
        return entered_league;
    }

    public void setEntered_league(boolean entered_league) {
        this.entered_league = entered_league;
    }

    public boolean isRequest_sent() {
        return request_sent;
    }

    public void setRequest_sent(boolean request_sent) {
        this.request_sent = request_sent;
    }

    public boolean isInvite_received() {
        return invite_received;
    }

    public void setInvite_received(boolean invite_received) {
        this.invite_received = invite_received;
    }

    public int[] getAdmin_ids() {
        return admin_ids;
    }

    public void setAdmin_ids(int[] admin_ids) {
        this.admin_ids = admin_ids;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public boolean isShow_seasonal_leaderboard() {
        return show_seasonal_leaderboard;
    }

    public void setShow_seasonal_leaderboard(boolean show_seasonal_leaderboard) {
        this.show_seasonal_leaderboard = show_seasonal_leaderboard;
    }

    public boolean isLeague_started() {
        return league_started;
    }

    public void setLeague_started(boolean league_started) {
        this.league_started = league_started;
    }

    public int getStart_week_id() {
        return start_week_id;
    }

    public void setStart_week_id(int start_week_id) {
        this.start_week_id = start_week_id;
    }

    public String getStart_week_name() {
        return start_week_name;
    }

    public void setStart_week_name(String start_week_name) {
        this.start_week_name = start_week_name;
    }

    public String getLarge_image_url() {
        return large_image_url;
    }

    public void setLarge_image_url(String large_image_url) {
        this.large_image_url = large_image_url;
    }

    public ImageRes getImage_res() {
        return image_res;
    }

    public void setImage_res(ImageRes image_res) {
        this.image_res = image_res;
    }

    public String getLabel_1() {
        return label_1;
    }

    public void setLabel_1(String label_1) {
        this.label_1 = label_1;
    }

    public String getValue_1() {
        return value_1;
    }

    public void setValue_1(String value_1) {
        this.value_1 = value_1;
    }

    public String getLabel_2() {
        return label_2;
    }

    public void setLabel_2(String label_2) {
        this.label_2 = label_2;
    }

    public String getValue_2() {
        return value_2;
    }

    public void setValue_2(String value_2) {
        this.value_2 = value_2;
    }

    public String getLabel_3() {
        return label_3;
    }

    public void setLabel_3(String label_3) {
        this.label_3 = label_3;
    }

    public String getValue_3() {
        return value_3;
    }

    public void setValue_3(String value_3) {
        this.value_3 = value_3;
    }

    public String getLabel_4() {
        return label_4;
    }

    public void setLabel_4(String label_4) {
        this.label_4 = label_4;
    }

    public String getValue_4() {
        return value_4;
    }

    public void setValue_4(String value_4) {
        this.value_4 = value_4;
    }

    /**
     * Gson output includes admin_ids as a JSON array and image_res as a nested object; strings and
     * objects left unset are omitted.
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
     * Each boolean becomes one byte, 1 for true and 0 for false; e.g. entered_league true and
     * request_sent false write 1 then 0. writeIntArray stores the length before the values, or -1
     * for null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.league_id);
        dest.writeString(this.name);
        dest.writeInt(this.league_kind_id);
        dest.writeByte(this.entered_league ? (byte) 1 : (byte) 0);
        dest.writeByte(this.request_sent ? (byte) 1 : (byte) 0);
        dest.writeByte(this.invite_received ? (byte) 1 : (byte) 0);
        dest.writeIntArray(this.admin_ids);
        dest.writeString(this.image_url);
        dest.writeByte(this.show_seasonal_leaderboard ? (byte) 1 : (byte) 0);
        dest.writeByte(this.league_started ? (byte) 1 : (byte) 0);
        dest.writeInt(this.start_week_id);
        dest.writeString(this.start_week_name);
        dest.writeString(this.large_image_url);
        dest.writeParcelable(this.image_res, flags);
        // The four pairs are written interleaved, label then value, and must be read back in that
        // same interleaved order.
        dest.writeString(this.label_1);
        dest.writeString(this.value_1);
        dest.writeString(this.label_2);
        dest.writeString(this.value_2);
        dest.writeString(this.label_3);
        dest.writeString(this.value_3);
        dest.writeString(this.label_4);
        dest.writeString(this.value_4);
    }

    /**
     * Reads the 22 fields in writeToParcel's order. Any byte other than 0 counts as true, so the
     * 1/0 bytes restore each flag exactly. Skipping a line, or reading a string where an int was
     * written, would misalign every later field.
     */
    protected League(Parcel in) {
        this.league_id = in.readInt();
        this.name = in.readString();
        this.league_kind_id = in.readInt();
        this.entered_league = in.readByte() != 0;
        this.request_sent = in.readByte() != 0;
        this.invite_received = in.readByte() != 0;
        this.admin_ids = in.createIntArray();
        this.image_url = in.readString();
        this.show_seasonal_leaderboard = in.readByte() != 0;
        this.league_started = in.readByte() != 0;
        this.start_week_id = in.readInt();
        this.start_week_name = in.readString();
        this.large_image_url = in.readString();
        // Uses ImageRes's class loader so the class name stored by writeParcelable can be
        // resolved.
        this.image_res = in.readParcelable(ImageRes.class.getClassLoader());
        this.label_1 = in.readString();
        this.value_1 = in.readString();
        this.label_2 = in.readString();
        this.value_2 = in.readString();
        this.label_3 = in.readString();
        this.value_3 = in.readString();
        this.label_4 = in.readString();
        this.value_4 = in.readString();
    }

    public static final Parcelable.Creator<League> CREATOR = new Parcelable.Creator<League>() {
        @Override
        public League createFromParcel(Parcel source) {
            return new League(source);
        }

        @Override
        public League[] newArray(int size) {
            return new League[size];
        }
    };
}
