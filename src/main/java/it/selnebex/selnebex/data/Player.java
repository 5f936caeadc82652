/*
 * Holds one player's data as a mutable bean: identity, team, position, lineup fields, match
 * statistics, image and team/participation names. Gson fills it from JSON, and it moves between
 * Android components as a Parcelable. Most setters return this, so a Player can be built in one
 * chained expression. writeToParcel and the Parcel constructor are a matched pair: the constructor
 * reads fields back in exactly the order and types they were written, and CREATOR hands Parcel
 * data to that constructor. toString renders the object as JSON through Gson.
 */
package it.selnebex.selnebex.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class Player implements Parcelable {
    /**
     * Gson maps the JSON key "id" to this field and writes it back under "id" in toString; every
     * other field uses its own name as its JSON key.
     */
    @SerializedName(value = "id")
    private int player_id;
    /**
     * Any of these names may be null; writeString and readString carry null through a Parcel
     * unchanged.
     */
    private String player_name, first_name, last_name, team_name;
    private int team_id;
    private String position_name;
    private int position_id;
    private int value;
    private int status;
    private int ordering;
    private int benched;
    private int formation_id;
    /**
     * Null when there is no date; the Parcel form turns null into -1 and reads -1 back as null.
     */
    private Date formation_end;
    /**
     * Written with writeParcelable and read back with this type's class loader, so the type must
     * stay Parcelable.
     */
    private Participation participation;

    /**
     * Stored as given; nothing here computes them from the count fields below.
     */
    private float evaluation, score;
    private int count_goal_scored, count_goal_conceded, count_red_card, count_yellow_card;
    private int count_penalty_missed, count_penalty_saved, count_assist, count_own_goal;
    private int count_unbeaten_goalkeeper;

    private String image_url;
    /**
     * Parcelled the same way as participation, through writeParcelable and readParcelable.
     */
    private ImageRes image_res;

    private String team_h_name, team_a_name;
    private String participation_name;


    public int getPlayer_id() {
        return player_id;
    }

    public Player setPlayer_id(int player_id) {
        this.player_id = player_id;
        return this;
    }

    public String getPlayer_name() {
        return player_name;
    }

    public Player setPlayer_name(String player_name) {
        this.player_name = player_name;
        return this;
    }

    public String getFirst_name() {
        return first_name;
    }

    public Player setFirst_name(String first_name) {
        this.first_name = first_name;
        return this;
    }

    public String getLast_name() {
        return last_name;
    }

    public Player setLast_name(String last_name) {
        this.last_name = last_name;
        return this;
    }

    public String getTeam_name() {
        return team_name;
    }

    public Player setTeam_name(String team_name) {
        this.team_name = team_name;
        return this;
    }

    public String getPosition_name() {
        return position_name;
    }

    public Player setPosition_name(String position_name) {
        this.position_name = position_name;
        return this;
    }

    public int getValue() {
        return value;
    }

    public Player setValue(int value) {
        this.value = value;
        return this;
    }

    public int getStatus() {
        return status;
    }

    public Player setStatus(int status) {
        this.status = status;
        return this;
    }

    public int getPosition_id() {
        return position_id;
    }

    public Player setPosition_id(int position_id) {
        this.position_id = position_id;
        return this;
    }

    public int getOrdering() {
        return ordering;
    }

    public Player setOrdering(int ordering) {
        this.ordering = ordering;
        return this;
    }

    public int getBenched() {
        return benched;
    }

    public Player setBenched(int benched) {
        this.benched = benched;
        return this;
    }

    public int getFormation_id() {
        return formation_id;
    }

    public Player setFormation_id(int formation_id) {
        this.formation_id = formation_id;
        return this;
    }

    public Date getFormation_end() {
        return formation_end;
    }

    public Player setFormation_end(Date formation_end) {
        this.formation_end = formation_end;
        return this;
    }

    public Participation getParticipation() {
        return participation;
    }

    public Player setParticipation(Participation participation) {
        this.participation = participation;
        return this;
    }

    public int getTeam_id() {
        return team_id;
    }

    public Player setTeam_id(int team_id) {
        this.team_id = team_id;
        return this;
    }

    public float getEvaluation() {
        return evaluation;
    }

    public Player setEvaluation(float evaluation) {
        this.evaluation = evaluation;
        return this;
    }

    public float getScore() {
        return score;
    }

    public Player setScore(float score) {
        this.score = score;
        return this;
    }

    public int getCount_goal_scored() {
        return count_goal_scored;
    }

    public Player setCount_goal_scored(int count_goal_scored) {
        this.count_goal_scored = count_goal_scored;
        return this;
    }

    public int getCount_goal_conceded() {
        return count_goal_conceded;
    }

    public Player setCount_goal_conceded(int count_goal_conceded) {
        this.count_goal_conceded = count_goal_conceded;
        return this;
    }

    public int getCount_red_card() {
        return count_red_card;
    }

    public Player setCount_red_card(int count_red_card) {
        this.count_red_card = count_red_card;
        return this;
    }

    public int getCount_yellow_card() {
        return count_yellow_card;
    }

    public Player setCount_yellow_card(int count_yellow_card) {
        this.count_yellow_card = count_yellow_card;
        return this;
    }

    public int getCount_penalty_missed() {
        return count_penalty_missed;
    }

    public Player setCount_penalty_missed(int count_penalty_missed) {
        this.count_penalty_missed = count_penalty_missed;
        return this;
    }

    public int getCount_penalty_saved() {
        return count_penalty_saved;
    }

    public Player setCount_penalty_saved(int count_penalty_saved) {
        this.count_penalty_saved = count_penalty_saved;
        return this;
    }

    public int getCount_assist() {
        return count_assist;
    }

    public Player setCount_assist(int count_assist) {
        this.count_assist = count_assist;
        return this;
    }

    public int getCount_own_goal() {
        return count_own_goal;
    }

    public Player setCount_own_goal(int count_own_goal) {
        this.count_own_goal = count_own_goal;
        return this;
    }

    public int getCount_unbeaten_goalkeeper() {
        return count_unbeaten_goalkeeper;
    }

    public Player setCount_unbeaten_goalkeeper(int count_unbeaten_goalkeeper) {
        this.count_unbeaten_goalkeeper = count_unbeaten_goalkeeper;
        return this;
    }

    public String getImage_url() {
        return image_url;
    }

    public Player setImage_url(String image_url) {
        this.image_url = image_url;
        return this;
    }

    public ImageRes getImage_res() {
        return image_res;
    }

    /**
     * This setter and the three after it return void, unlike the rest, so they cannot be used in a
     * setter chain.
     */
    public void setImage_res(ImageRes image_res) {
        this.image_res = image_res;
    }

    public String getTeam_h_name() {
        return team_h_name;
    }

    public void setTeam_h_name(String team_h_name) {
        this.team_h_name = team_h_name;
    }

    public String getTeam_a_name() {
        return team_a_name;
    }

    public void setTeam_a_name(String team_a_name) {
        this.team_a_name = team_a_name;
    }

    public String getParticipation_name() {
        return participation_name;
    }

    public void setParticipation_name(String participation_name) {
        this.participation_name = participation_name;
    }

    @Override
    public String toString() {
        // A new Gson is made on each call; with Gson's default settings, null fields such as an
        // unset image_url are left out of the JSON.
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    @Override
    public int describeContents() {
        // 0 means the written contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order and types written here are a contract with the Parcel constructor. Adding,
        // removing or reordering a field needs the same change there, or every later read gets the
        // wrong bytes.
        dest.writeInt(this.player_id);
        dest.writeString(this.player_name);
        dest.writeString(this.first_name);
        dest.writeString(this.last_name);
        dest.writeString(this.team_name);
        dest.writeInt(this.team_id);
        dest.writeString(this.position_name);
        dest.writeInt(this.position_id);
        dest.writeInt(this.value);
        dest.writeInt(this.status);
        dest.writeInt(this.ordering);
        dest.writeInt(this.benched);
        dest.writeInt(this.formation_id);
        // A Parcel has no null long, so -1 stands for a missing date; a date of 1700000000000 ms
        // is written as that long.
        dest.writeLong(this.formation_end != null ? this.formation_end.getTime() : -1);
        // writeParcelable records the class and its contents, or a null marker when participation
        // is null, which readParcelable turns back into null.
        dest.writeParcelable(this.participation, flags);
        dest.writeFloat(this.evaluation);
        dest.writeFloat(this.score);
        dest.writeInt(this.count_goal_scored);
        dest.writeInt(this.count_goal_conceded);
        dest.writeInt(this.count_red_card);
        dest.writeInt(this.count_yellow_card);
        dest.writeInt(this.count_penalty_missed);
        dest.writeInt(this.count_penalty_saved);
        dest.writeInt(this.count_assist);
        dest.writeInt(this.count_own_goal);
        dest.writeInt(this.count_unbeaten_goalkeeper);
        dest.writeString(this.image_url);
        dest.writeParcelable(this.image_res, flags);
        dest.writeString(this.team_h_name);
        dest.writeString(this.team_a_name);
        dest.writeString(this.participation_name);
    }

    /**
     * Lets code and Gson create an empty Player and fill it through the setters, alongside the
     * Parcel constructor.
     */
    public Player() {
    }

    /**
     * Protected, so the Parcel path runs through CREATOR; it must read fields in exactly the order
     * writeToParcel wrote them.
     */
    protected Player(Parcel in) {
        this.player_id = in.readInt();
        this.player_name = in.readString();
        this.first_name = in.readString();
        this.last_name = in.readString();
        this.team_name = in.readString();
        this.team_id = in.readInt();
        this.position_name = in.readString();
        this.position_id = in.readInt();
        this.value = in.readInt();
        this.status = in.readInt();
        this.ordering = in.readInt();
        this.benched = in.readInt();
        this.formation_id = in.readInt();
        long tmpFormation_end = in.readLong();
        // Reverses the -1 marker: -1 becomes null, and any other value becomes a Date at that many
        // milliseconds since the epoch.
        this.formation_end = tmpFormation_end == -1 ? null : new Date(tmpFormation_end);
        // Uses Participation's class loader so the nested object can be rebuilt; image_res below
        // is read the same way with ImageRes's loader.
        this.participation = in.readParcelable(Participation.class.getClassLoader());
        this.evaluation = in.readFloat();
        this.score = in.readFloat();
        this.count_goal_scored = in.readInt();
        this.count_goal_conceded = in.readInt();
        this.count_red_card = in.readInt();
        this.count_yellow_card = in.readInt();
        this.count_penalty_missed = in.readInt();
        this.count_penalty_saved = in.readInt();
        this.count_assist = in.readInt();
        this.count_own_goal = in.readInt();
        this.count_unbeaten_goalkeeper = in.readInt();
        this.image_url = in.readString();
        this.image_res = in.readParcelable(ImageRes.class.getClassLoader());
        this.team_h_name = in.readString();
        this.team_a_name = in.readString();
        this.participation_name = in.readString();
    }

    /**
     * Android looks up this public static field named CREATOR to rebuild Players from a Parcel,
     * and uses newArray when unparcelling Player arrays.
     */
    public static final Parcelable.Creator<Player> CREATOR = new Parcelable.Creator<Player>() {
        @Override
        public Player createFromParcel(Parcel source) {
            return new Player(source);
        }

        @Override
        public Player[] newArray(int size) {
            return new Player[size];
        }
    };
}
