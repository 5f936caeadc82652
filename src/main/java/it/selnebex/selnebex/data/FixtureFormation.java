/*
 * Carries the line-ups of one fixture: a home and an away FormationPlayers, each holding five
 * Player lists, plus a list of Participation records. Both classes are mutable holders filled
 * through setters that return this, and both implement Parcelable so a whole fixture can be packed
 * into a Parcel and rebuilt through CREATOR. The write and read methods of each class must keep
 * the same field order, because a Parcel is read back positionally and a mismatch shifts every
 * later field. toString renders the nested object tree as JSON through Gson.
 */
package it.selnebex.selnebex.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.List;

public class FixtureFormation implements Parcelable {
    private FormationPlayers homeFormation;
    private FormationPlayers awayFormation;
    private List<Participation> participations;

    public FormationPlayers getHomeFormation() {
        return homeFormation;
    }

    /**
     * Returns this so setters chain, e.g. new
     * FixtureFormation().setHomeFormation(h).setAwayFormation(a).
     */
    public FixtureFormation setHomeFormation(FormationPlayers homeFormation) {
        this.homeFormation = homeFormation;
        return this;
    }

    public FormationPlayers getAwayFormation() {
        return awayFormation;
    }

    public FixtureFormation setAwayFormation(FormationPlayers awayFormation) {
        this.awayFormation = awayFormation;
        return this;
    }

    public List<Participation> getParticipations() {
        return participations;
    }

    public FixtureFormation setParticipations(List<Participation> participations) {
        this.participations = participations;
        return this;
    }


    /**
     * Builds a fresh Gson on each call and serializes the non-static fields reflectively, nested
     * formations and participations included; null fields are left out under Gson's default
     * settings.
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
     * writeParcelable records the class name before the object, so either formation may be null;
     * writeTypedList writes only a count and the items, with -1 standing for a null list.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.homeFormation, flags);
        dest.writeParcelable(this.awayFormation, flags);
        dest.writeTypedList(this.participations);
    }

    public FixtureFormation() {
    }

    /**
     * Reads home, away, then participations, as written; since both formations share a type,
     * swapping the first two reads would exchange home and away with no error.
     */
    protected FixtureFormation(Parcel in) {
        this.homeFormation = in.readParcelable(FormationPlayers.class.getClassLoader());
        this.awayFormation = in.readParcelable(FormationPlayers.class.getClassLoader());
        this.participations = in.createTypedArrayList(Participation.CREATOR);
    }

    public static final Creator<FixtureFormation> CREATOR = new Creator<FixtureFormation>() {
        @Override
        public FixtureFormation createFromParcel(Parcel source) {
            return new FixtureFormation(source);
        }

        @Override
        public FixtureFormation[] newArray(int size) {
            return new FixtureFormation[size];
        }
    };

    /**
     * Groups one side's Player lists; each is parcelled with Player.CREATOR, so every element must
     * be exactly a Player.
     */
    public static class FormationPlayers implements Parcelable {
        private List<Player> mainPlayers; // titolari
        private List<Player> benchPlayers; // a disposizione
        private List<Player> tempPlayers;
        private List<Player> injuredPlayers; // infortunati
        private List<Player> disqualifiedPlayers; // squalificati

        public List<Player> getMainPlayers() {
            return mainPlayers;
        }

        public FormationPlayers setMainPlayers(List<Player> mainPlayers) {
            this.mainPlayers = mainPlayers;
            return this;
        }

        public List<Player> getBenchPlayers() {
            return benchPlayers;
        }

        public FormationPlayers setBenchPlayers(List<Player> benchPlayers) {
            this.benchPlayers = benchPlayers;
            return this;
        }

        public List<Player> getTempPlayers() {
            return tempPlayers;
        }

        public FormationPlayers setTempPlayers(List<Player> tempPlayers) {
            this.tempPlayers = tempPlayers;
            return this;
        }

        public List<Player> getInjuredPlayers() {
            return injuredPlayers;
        }

        public FormationPlayers setInjuredPlayers(List<Player> injuredPlayers) {
            this.injuredPlayers = injuredPlayers;
            return this;
        }

        public List<Player> getDisqualifiedPlayers() {
            return disqualifiedPlayers;
        }

        public FormationPlayers setDisqualifiedPlayers(List<Player> disqualifiedPlayers) {
            this.disqualifiedPlayers = disqualifiedPlayers;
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

        /**
         * Five typed lists in a fixed order, each as a count plus items; the Parcel constructor
         * must read them in this same order.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeTypedList(this.mainPlayers);
            dest.writeTypedList(this.benchPlayers);
            dest.writeTypedList(this.tempPlayers);
            dest.writeTypedList(this.injuredPlayers);
            dest.writeTypedList(this.disqualifiedPlayers);
        }

        public FormationPlayers() {
        }

        /**
         * Mirrors writeToParcel list by list; all five use Player.CREATOR, so a misordered read
         * would not fail but would put players in the wrong list.
         */
        protected FormationPlayers(Parcel in) {
            this.mainPlayers = in.createTypedArrayList(Player.CREATOR);
            this.benchPlayers = in.createTypedArrayList(Player.CREATOR);
            this.tempPlayers = in.createTypedArrayList(Player.CREATOR);
            this.injuredPlayers = in.createTypedArrayList(Player.CREATOR);
            this.disqualifiedPlayers = in.createTypedArrayList(Player.CREATOR);
        }

        public static final Creator<FormationPlayers> CREATOR = new Creator<FormationPlayers>() {
            @Override
            public FormationPlayers createFromParcel(Parcel source) {
                return new FormationPlayers(source);
            }

            @Override
            public FormationPlayers[] newArray(int size) {
                return new FormationPlayers[size];
            }
        };
    }
}
