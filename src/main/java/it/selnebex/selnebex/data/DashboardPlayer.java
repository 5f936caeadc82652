/*
 * Holds one player's dashboard record: three name strings, two float scores, eleven count_
 * counters, eight further int fields, a boolean and the player_id. The object can be built from
 * JSON by Gson or through chained setters, prints itself as JSON in toString, and crosses Android
 * component boundaries as a Parcel. writeToParcel and the Parcel constructor share an unwritten
 * layout of twenty-six entries in a fixed order. Adding, removing or moving a field therefore
 * means changing both methods the same way.
 */
package it.selnebex.selnebex.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * The class checks no field, so setters and Gson accept negative counters, null names and any
 * float score as given.
 */
public class DashboardPlayer implements Parcelable {

    /**
     * Gson maps the JSON key "id" onto player_id. Every other field uses its own Java name as the
     * key, unless the Gson instance in use sets a naming policy.
     */
    @SerializedName("id")
    private int player_id;
    /**
     * Each of the three names may be null, either because Gson found no key for it or because a
     * null went through the Parcel. writeString and readString carry null through unchanged.
     */
    private String first_name;
    private String last_name;
    private String alias;
    /**
     * Primitive fields stay at 0, 0.0f or false when Gson finds no matching key. A missing score
     * therefore reads as 0.0f, not as absent.
     */
    private float score;
    private float evaluation;
    private int count_goal_scored;
    private int count_goal_conceded;
    private int count_red_card;
    private int count_yellow_card;
    private int count_penalty_missed;
    private int count_penalty_saved;
    private int count_assist;
    private int count_own_goal;
    private int count_unbeaten_goalkeeper;
    private int count_player_substituted;
    private int count_player_substitute;
    /**
     * These eight int fields are stored and parceled as full ints. Nothing in the class treats
     * particular values, such as 0 and 1, as special.
     */
    private int benched;
    private int ordering;
    private int team_id;
    private int position_id;
    private int played;
    private int player_out_of_position;
    private int player_substituted;
    private int player_substitute;
    /**
     * This is the only boolean, and the Parcel carries it as a single byte.
     */
    private boolean display_full_role_icon;

    /**
     * Gson can create instances through this no-arg constructor before filling their fields, and
     * code that builds a player by hand starts here too.
     */
    public DashboardPlayer() {
    }

    public int getPlayer_id() {
        return player_id;
    }

    /**
     * Each setter overwrites one field and returns this, so calls chain. For example, new
     * DashboardPlayer().setPlayer_id(7).setScore(6.5f) gives id 7 and score 6.5, with every other
     * field left at its default.
     */
    public DashboardPlayer setPlayer_id(int player_id) {
        this.player_id = player_id;
        return this;
    }

    public String getFirst_name() {
        return first_name;
    }

    public DashboardPlayer setFirst_name(String first_name) {
        this.first_name = first_name;
        return this;
    }

    public String getLast_name() {
        return last_name;
    }

    public DashboardPlayer setLast_name(String last_name) {
        this.last_name = last_name;
        return this;
    }

    public String getAlias() {
        return alias;
    }

    public DashboardPlayer setAlias(String alias) {
        this.alias = alias;
        return this;
    }

    public float getScore() {
        return score;
    }

    public DashboardPlayer setScore(float score) {
        this.score = score;
        return this;
    }

    public float getEvaluation() {
        return evaluation;
    }

    public DashboardPlayer setEvaluation(float evaluation) {
        this.evaluation = evaluation;
        return this;
    }

    public int getCount_goal_scored() {
        return count_goal_scored;
    }

    public DashboardPlayer setCount_goal_scored(int count_goal_scored) {
        this.count_goal_scored = count_goal_scored;
        return this;
    }

    public int getCount_goal_conceded() {
        return count_goal_conceded;
    }

    public DashboardPlayer setCount_goal_conceded(int count_goal_conceded) {
        this.count_goal_conceded = count_goal_conceded;
        return this;
    }

    public int getCount_red_card() {
        return count_red_card;
    }

    public DashboardPlayer setCount_red_card(int count_red_card) {
        this.count_red_card = count_red_card;
        return this;
    }

    public int getCount_yellow_card() {
        return count_yellow_card;
    }

    public DashboardPlayer setCount_yellow_card(int count_yellow_card) {
        this.count_yellow_card = count_yellow_card;
        return this;
    }

    public int getCount_penalty_missed() {
        return count_penalty_missed;
    }

    public DashboardPlayer setCount_penalty_missed(int count_penalty_missed) {
        this.count_penalty_missed = count_penalty_missed;
        return this;
    }

    public int getCount_penalty_saved() {
        return count_penalty_saved;
    }

    public DashboardPlayer setCount_penalty_saved(int count_penalty_saved) {
        this.count_penalty_saved = count_penalty_saved;
        return this;
    }

    public int getCount_assist() {
        return count_assist;
    }

    public DashboardPlayer setCount_assist(int count_assist) {
        this.count_assist = count_assist;
        return this;
    }

    public int getCount_own_goal() {
        return count_own_goal;
    }

    public DashboardPlayer setCount_own_goal(int count_own_goal) {
        this.count_own_goal = count_own_goal;
        return this;
    }

    public int getCount_unbeaten_goalkeeper() {
        return count_unbeaten_goalkeeper;
    }

    public DashboardPlayer setCount_unbeaten_goalkeeper(int count_unbeaten_goalkeeper) {
        this.count_unbeaten_goalkeeper = count_unbeaten_goalkeeper;
        return this;
    }

    public int getCount_player_substituted() {
        return count_player_substituted;
    }

    public DashboardPlayer setCount_player_substituted(int count_player_substituted) {
        this.count_player_substituted = count_player_substituted;
        return this;
    }

    public int getCount_player_substitute() {
        return count_player_substitute;
    }

    public DashboardPlayer setCount_player_substitute(int count_player_substitute) {
        this.count_player_substitute = count_player_substitute;
        return this;
    }

    public int getBenched() {
        return benched;
    }

    public DashboardPlayer setBenched(int benched) {
        this.benched = benched;
        return this;
    }

    public int getOrdering() {
        return ordering;
    }

    public DashboardPlayer setOrdering(int ordering) {
        this.ordering = ordering;
        return this;
    }

    public int getTeam_id() {
        return team_id;
    }

    public DashboardPlayer setTeam_id(int team_id) {
        this.team_id = team_id;
        return this;
    }

    public int getPosition_id() {
        return position_id;
    }

    public DashboardPlayer setPosition_id(int position_id) {
        this.position_id = position_id;
        return this;
    }

    public int getPlayed() {
        return played;
    }

    public DashboardPlayer setPlayed(int played) {
        this.played = played;
        return this;
    }

    public int getPlayer_out_of_position() {
        return player_out_of_position;
    }

    public DashboardPlayer setPlayer_out_of_position(int player_out_of_position) {
        this.player_out_of_position = player_out_of_position;
        return this;
    }

    public int getPlayer_substituted() {
        return player_substituted;
    }

    public DashboardPlayer setPlayer_substituted(int player_substituted) {
        this.player_substituted = player_substituted;
        return this;
    }

    public int getPlayer_substitute() {
        return player_substitute;
    }

    public DashboardPlayer setPlayer_substitute(int player_substitute) {
        this.player_substitute = player_substitute;
        return this;
    }

    public boolean isDisplay_full_role_icon() {
        return display_full_role_icon;
    }

    public DashboardPlayer setDisplay_full_role_icon(boolean display_full_role_icon) {
        this.display_full_role_icon = display_full_role_icon;
        return this;
    }

    @Override
    public String toString() {
        // A fresh default Gson serializes every field, and player_id appears under "id". Default
        // Gson skips null fields, so a player with a null alias prints with no alias key at all.
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    @Override
    public int describeContents() {
        // 0 declares that the flattened form contains no file descriptors.
        return 0;
    }

    /**
     * Writes player_id, the three strings, both floats, the eleven counters, the eight remaining
     * ints and then the boolean. The Parcel constructor must read exactly this sequence, because a
     * Parcel stores only raw values with no field names.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.player_id);
        dest.writeString(this.first_name);
        dest.writeString(this.last_name);
        dest.writeString(this.alias);
        dest.writeFloat(this.score);
        dest.writeFloat(this.evaluation);
        dest.writeInt(this.count_goal_scored);
        dest.writeInt(this.count_goal_conceded);
        dest.writeInt(this.count_red_card);
        dest.writeInt(this.count_yellow_card);
        dest.writeInt(this.count_penalty_missed);
        dest.writeInt(this.count_penalty_saved);
        dest.writeInt(this.count_assist);
        dest.writeInt(this.count_own_goal);
        dest.writeInt(this.count_unbeaten_goalkeeper);
        dest.writeInt(this.count_player_substituted);
        dest.writeInt(this.count_player_substitute);
        dest.writeInt(this.benched);
        dest.writeInt(this.ordering);
        dest.writeInt(this.team_id);
        dest.writeInt(this.position_id);
        dest.writeInt(this.played);
        dest.writeInt(this.player_out_of_position);
        dest.writeInt(this.player_substituted);
        dest.writeInt(this.player_substitute);
        // The boolean goes out as byte 1 or byte 0.
        dest.writeByte(this.display_full_role_icon ? (byte) 1 : (byte) 0);
    }

    /**
     * Protected, and reached through CREATOR. Each read has to match the write at the same
     * position. If score and evaluation were read in swapped order, their values would silently
     * trade places. Reading an int where a string was written would shift every later field.
     */
    protected DashboardPlayer(Parcel in) {
        this.player_id = in.readInt();
        this.first_name = in.readString();
        this.last_name = in.readString();
        this.alias = in.readString();
        this.score = in.readFloat();
        this.evaluation = in.readFloat();
        this.count_goal_scored = in.readInt();
        this.count_goal_conceded = in.readInt();
        this.count_red_card = in.readInt();
        this.count_yellow_card = in.readInt();
        this.count_penalty_missed = in.readInt();
        this.count_penalty_saved = in.readInt();
        this.count_assist = in.readInt();
        this.count_own_goal = in.readInt();
        this.count_unbeaten_goalkeeper = in.readInt();
        this.count_player_substituted = in.readInt();
        this.count_player_substitute = in.readInt();
        this.benched = in.readInt();
        this.ordering = in.readInt();
        this.team_id = in.readInt();
        this.position_id = in.readInt();
        this.played = in.readInt();
        this.player_out_of_position = in.readInt();
        this.player_substituted = in.readInt();
        this.player_substitute = in.readInt();
        // Any non-zero byte becomes true, which matches the 1 written for true.
        this.display_full_role_icon = in.readByte() != 0;
    }

    /**
     * Android finds this public static field by its name, CREATOR, when it rebuilds instances.
     * createFromParcel delegates to the Parcel constructor, and newArray returns an array of the
     * given size filled with nulls.
     */
    public static final Parcelable.Creator<DashboardPlayer> CREATOR = new Parcelable.Creator<DashboardPlayer>() {
        @Override
        public DashboardPlayer createFromParcel(Parcel source) {
            return new DashboardPlayer(source);
        }

        @Override
        public DashboardPlayer[] newArray(int size) {
            return new DashboardPlayer[size];
        }
    };
}
