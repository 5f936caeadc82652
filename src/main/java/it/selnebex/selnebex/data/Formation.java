/*
 * Describes a formation by how many goalkeepers, defenders, midfielders and strikers it fields and
 * how many of each role sit on the bench, keyed by an id. The JSON key id maps to formation_id
 * through @SerializedName, while the other fields keep their names as the JSON keys. All nine
 * values are ints, so the Parcel form is nine writeInt calls read back in the same order.
 */
package it.selnebex.selnebex.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class Formation implements Parcelable {
    /**
     * Gson reads and writes this field under the key id, so renaming the Java field does not
     * change the JSON.
     */
    @SerializedName("id") private int formation_id;
    private int goalkeepers;
    private int defenders;
    private int midfielders;
    private int strikers;
    private int bench_goalkeepers;
    private int bench_defenders;
    private int bench_midfielders;
    private int bench_strikers;

    public int getFormation_id() {
        return formation_id;
    }

    public Formation setFormation_id(int formation_id) {
        this.formation_id = formation_id;
        return this;
    }

    public int getGoalkeepers() {
        return goalkeepers;
    }

    public Formation setGoalkeepers(int goalkeepers) {
        this.goalkeepers = goalkeepers;
        return this;
    }

    public int getDefenders() {
        return defenders;
    }

    public Formation setDefenders(int defenders) {
        this.defenders = defenders;
        return this;
    }

    public int getMidfielders() {
        return midfielders;
    }

    public Formation setMidfielders(int midfielders) {
        this.midfielders = midfielders;
        return this;
    }

    public int getStrikers() {
        return strikers;
    }

    public Formation setStrikers(int strikers) {
        this.strikers = strikers;
        return this;
    }

    public int getBench_goalkeepers() {
        return bench_goalkeepers;
    }

    public Formation setBench_goalkeepers(int bench_goalkeepers) {
        this.bench_goalkeepers = bench_goalkeepers;
        return this;
    }

    public int getBench_defenders() {
        return bench_defenders;
    }

    public Formation setBench_defenders(int bench_defenders) {
        this.bench_defenders = bench_defenders;
        return this;
    }

    public int getBench_midfielders() {
        return bench_midfielders;
    }

    public Formation setBench_midfielders(int bench_midfielders) {
        this.bench_midfielders = bench_midfielders;
        return this;
    }

    public int getBench_strikers() {
        return bench_strikers;
    }

    public Formation setBench_strikers(int bench_strikers) {
        this.bench_strikers = bench_strikers;
        return this;
    }

    /**
     * Serializes with a new Gson on each call; the output uses id rather than formation_id, and
     * int fields never set appear as 0.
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
     * This order is the Parcel layout: formation_id, four starting counts, then four bench counts.
     * A field added here must be added at the same spot in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.formation_id);
        dest.writeInt(this.goalkeepers);
        dest.writeInt(this.defenders);
        dest.writeInt(this.midfielders);
        dest.writeInt(this.strikers);
        dest.writeInt(this.bench_goalkeepers);
        dest.writeInt(this.bench_defenders);
        dest.writeInt(this.bench_midfielders);
        dest.writeInt(this.bench_strikers);
    }

    public Formation() {
    }

    /**
     * Reads nine ints in the order written; a different order would load without error but with
     * counts shifted between roles.
     */
    protected Formation(Parcel in) {
        this.formation_id = in.readInt();
        this.goalkeepers = in.readInt();
        this.defenders = in.readInt();
        this.midfielders = in.readInt();
        this.strikers = in.readInt();
        this.bench_goalkeepers = in.readInt();
        this.bench_defenders = in.readInt();
        this.bench_midfielders = in.readInt();
        this.bench_strikers = in.readInt();
    }

    public static final Creator<Formation> CREATOR = new Creator<Formation>() {
        @Override
        public Formation createFromParcel(Parcel source) {
            return new Formation(source);
        }

        @Override
        public Formation[] newArray(int size) {
            return new Formation[size];
        }
    };
}
