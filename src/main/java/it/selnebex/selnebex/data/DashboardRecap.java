/*
 * Bundles a list of DashboardPlayer entries, a Formation and two score totals into one object.
 * Gson prints the object through toString, and Android passes it between components as a Parcel.
 * The player list reuses DashboardPlayer.CREATOR, so each player is flattened and rebuilt by its
 * own Parcel code.
 */
package it.selnebex.selnebex.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.List;

public class DashboardRecap implements Parcelable {

    private List<DashboardPlayer> formation;
    private Formation formation_module;
    private float total_score_avg;
    /**
     * Because this is a boxed Float it can be null, while total_score_avg is a primitive that
     * defaults to 0.0f.
     */
    private Float total_players_score;

    public DashboardRecap() {
    }

    public List<DashboardPlayer> getFormation() {
        return formation;
    }

    public DashboardRecap setFormation(List<DashboardPlayer> formation) {
        this.formation = formation;
        return this;
    }

    public Formation getFormation_module() {
        return formation_module;
    }

    public DashboardRecap setFormation_module(Formation formation_module) {
        this.formation_module = formation_module;
        return this;
    }

    public float getTotal_score_avg() {
        return total_score_avg;
    }

    public DashboardRecap setTotal_score_avg(float total_score_avg) {
        this.total_score_avg = total_score_avg;
        return this;
    }

    public Float getTotal_players_score() {
        return total_players_score;
    }

    public DashboardRecap setTotal_players_score(Float total_players_score) {
        this.total_players_score = total_players_score;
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
        // The write order here is list, Formation, float, boxed value, and the Parcel constructor
        // reads in that same order. writeTypedList stores a count and then each player's fields
        // without class names, which is why the reader must supply DashboardPlayer.CREATOR itself.
        dest.writeTypedList(this.formation);
        dest.writeParcelable(this.formation_module, flags);
        dest.writeFloat(this.total_score_avg);
        dest.writeValue(this.total_players_score);
    }

    protected DashboardRecap(Parcel in) {
        this.formation = in.createTypedArrayList(DashboardPlayer.CREATOR);
        // Formation's class loader lets readParcelable resolve the class that was written with it.
        // A null Formation that was written comes back as null.
        this.formation_module = in.readParcelable(Formation.class.getClassLoader());
        this.total_score_avg = in.readFloat();
        // Written with writeValue, so a players score that was never set comes back as null.
        this.total_players_score = (Float) in.readValue(Float.class.getClassLoader());
    }

    public static final Parcelable.Creator<DashboardRecap> CREATOR = new Parcelable.Creator<DashboardRecap>() {
        @Override
        public DashboardRecap createFromParcel(Parcel source) {
            return new DashboardRecap(source);
        }

        @Override
        public DashboardRecap[] newArray(int size) {
            return new DashboardRecap[size];
        }
    };
}
