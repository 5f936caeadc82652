/*
 * Holds a user's dashboard profile: three name strings, a last-week score, ten numbered prize
 * ints, two follow booleans, a current score, a nested Week, four UserScoreBoard entries, an image
 * URL, four int flags and an ImageRes. It is filled by Gson or by chained setters, printed as JSON
 * through toString, and moved between Android components through writeToParcel and the constructor
 * that CREATOR calls. Each nested object is flattened by its own Parcelable code. Writes and reads
 * must match entry for entry across all twenty-nine fields.
 */
package it.selnebex.selnebex.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class DashboardUser implements Parcelable {

    /**
     * Gson maps the JSON key "id" onto user_id. The other fields use their Java names unless the
     * Gson instance sets a naming policy.
     */
    @SerializedName("id")
    private int user_id;
    private String firstname;
    private String lastname;
    private String nickname;
    private float last_week_score;
    private int prize_1;
    private int prize_2;
    private int prize_3;
    private int prize_4;
    private int prize_5;
    private int prize_6;
    private int prize_7;
    private int prize_8;
    private int prize_9;
    private int prize_10;
    /**
     * Both flags travel through the Parcel as one byte each. The getter for is_follower is named
     * is_follower(), while following uses isFollowing().
     */
    private boolean is_follower;
    private boolean following;
    private float score;
    /**
     * The nested objects may be null. writeParcelable records the null and readParcelable returns
     * null, so a user with no last_week or no field_N keeps that state through a Parcel round
     * trip.
     */
    private Week last_week;
    private UserScoreBoard field_1;
    private UserScoreBoard field_2;
    private UserScoreBoard field_3;
    private UserScoreBoard field_4;
    private String image_url;
    /**
     * These four ints are stored and parceled as full ints, and the class attaches no meaning to
     * particular values.
     */
    private int follower_blocked;
    private int follow_blocked;
    private int private_data;
    private int public_data;
    private ImageRes image_res;

    /**
     * Gson can use this no-arg constructor to create instances before setting their fields, and
     * code that builds a user by hand starts here.
     */
    public DashboardUser() {
    }

    public int getUser_id() {
        return user_id;
    }

    /**
     * Setters return this so calls chain. For example, new
     * DashboardUser().setUser_id(3).setNickname("n") sets both fields and leaves the rest at their
     * defaults.
     */
    public DashboardUser setUser_id(int user_id) {
        this.user_id = user_id;
        return this;
    }

    public String getFirstname() {
        return firstname;
    }

    public DashboardUser setFirstname(String firstname) {
        this.firstname = firstname;
        return this;
    }

    public String getLastname() {
        return lastname;
    }

    public DashboardUser setLastname(String lastname) {
        this.lastname = lastname;
        return this;
    }

    public String getNickname() {
        return nickname;
    }

    public DashboardUser setNickname(String nickname) {
        this.nickname = nickname;
        return this;
    }

    public float getLast_week_score() {
        return last_week_score;
    }

    public DashboardUser setLast_week_score(float last_week_score) {
        this.last_week_score = last_week_score;
        return this;
    }

    public int getPrize_1() {
        return prize_1;
    }

    public DashboardUser setPrize_1(int prize_1) {
        this.prize_1 = prize_1;
        return this;
    }

    public int getPrize_2() {
        return prize_2;
    }

    public DashboardUser setPrize_2(int prize_2) {
        this.prize_2 = prize_2;
        return this;
    }

    public int getPrize_3() {
        return prize_3;
    }

    public DashboardUser setPrize_3(int prize_3) {
        this.prize_3 = prize_3;
        return this;
    }

    public int getPrize_4() {
        return prize_4;
    }

    public DashboardUser setPrize_4(int prize_4) {
        this.prize_4 = prize_4;
        return this;
    }

    public int getPrize_5() {
        return prize_5;
    }

    public DashboardUser setPrize_5(int prize_5) {
        this.prize_5 = prize_5;
        return this;
    }

    public int getPrize_6() {
        return prize_6;
    }

    public DashboardUser setPrize_6(int prize_6) {
        this.prize_6 = prize_6;
        return this;
    }

    public int getPrize_7() {
        return prize_7;
    }

    public DashboardUser setPrize_7(int prize_7) {
        this.prize_7 = prize_7;
        return this;
    }

    public int getPrize_8() {
        return prize_8;
    }

    public DashboardUser setPrize_8(int prize_8) {
        this.prize_8 = prize_8;
        return this;
    }

    public int getPrize_9() {
        return prize_9;
    }

    public DashboardUser setPrize_9(int prize_9) {
        this.prize_9 = prize_9;
        return this;
    }

    public int getPrize_10() {
        return prize_10;
    }

    public DashboardUser setPrize_10(int prize_10) {
        this.prize_10 = prize_10;
        return this;
    }

    /**
     * Returns the is_follower flag under a name that matches the field rather than a get or is
     * prefix.
     */
    public boolean is_follower() {
        return is_follower;
    }

    public DashboardUser setIs_follower(boolean is_follower) {
        this.is_follower = is_follower;
        return this;
    }

    public boolean isFollowing() {
        return following;
    }

    public DashboardUser setFollowing(boolean following) {
        this.following = following;
        return this;
    }

    public float getScore() {
        return score;
    }

    public DashboardUser setScore(float score) {
        this.score = score;
        return this;
    }

    public Week getLast_week() {
        return last_week;
    }

    public DashboardUser setLast_week(Week last_week) {
        this.last_week = last_week;
        return this;
    }

    public UserScoreBoard getField_1() {
        return field_1;
    }

    public DashboardUser setField_1(UserScoreBoard field_1) {
        this.field_1 = field_1;
        return this;
    }

    public UserScoreBoard getField_2() {
        return field_2;
    }

    public DashboardUser setField_2(UserScoreBoard field_2) {
        this.field_2 = field_2;
        return this;
    }

    public UserScoreBoard getField_3() {
        return field_3;
    }

    public DashboardUser setField_3(UserScoreBoard field_3) {
        this.field_3 = field_3;
        return this;
    }

    public UserScoreBoard getField_4() {
        return field_4;
    }

    public DashboardUser setField_4(UserScoreBoard field_4) {
        this.field_4 = field_4;
        return this;
    }

    public String getImage_url() {
        return image_url;
    }

    public DashboardUser setImage_url(String image_url) {
        this.image_url = image_url;
        return this;
    }

    public int getFollower_blocked() {
        return follower_blocked;
    }

    public DashboardUser setFollower_blocked(int follower_blocked) {
        this.follower_blocked = follower_blocked;
        return this;
    }

    public int getFollow_blocked() {
        return follow_blocked;
    }

    public DashboardUser setFollow_blocked(int follow_blocked) {
        this.follow_blocked = follow_blocked;
        return this;
    }

    public int getPrivate_data() {
        return private_data;
    }

    public DashboardUser setPrivate_data(int private_data) {
        this.private_data = private_data;
        return this;
    }

    public int getPublic_data() {
        return public_data;
    }

    public DashboardUser setPublic_data(int public_data) {
        this.public_data = public_data;
        return this;
    }

    public ImageRes getImage_res() {
        return image_res;
    }

    /**
     * Unlike every other setter in this class, this one returns void. It must therefore end a
     * chain or stand as its own statement: new DashboardUser().setUser_id(3).setImage_res(r)
     * compiles, but nothing can follow it.
     */
    public void setImage_res(ImageRes image_res) {
        this.image_res = image_res;
    }

    @Override
    public String toString() {
        // A fresh default Gson serializes all fields, including the nested objects, and skips any
        // field that is null.
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order is primitives and strings first, then the two booleans as bytes, score, the five
     * nested Parcelables, image_url, the four int flags and finally image_res. The flags argument
     * is passed on to every nested writeParcelable call.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.user_id);
        dest.writeString(this.firstname);
        dest.writeString(this.lastname);
        dest.writeString(this.nickname);
        dest.writeFloat(this.last_week_score);
        dest.writeInt(this.prize_1);
        dest.writeInt(this.prize_2);
        dest.writeInt(this.prize_3);
        dest.writeInt(this.prize_4);
        dest.writeInt(this.prize_5);
        dest.writeInt(this.prize_6);
        dest.writeInt(this.prize_7);
        dest.writeInt(this.prize_8);
        dest.writeInt(this.prize_9);
        dest.writeInt(this.prize_10);
        // true is written as byte 1 and false as byte 0. The reader below treats any non-zero byte
        // as true.
        dest.writeByte(this.is_follower ? (byte) 1 : (byte) 0);
        dest.writeByte(this.following ? (byte) 1 : (byte) 0);
        dest.writeFloat(this.score);
        dest.writeParcelable(this.last_week, flags);
        dest.writeParcelable(this.field_1, flags);
        dest.writeParcelable(this.field_2, flags);
        dest.writeParcelable(this.field_3, flags);
        dest.writeParcelable(this.field_4, flags);
        dest.writeString(this.image_url);
        dest.writeInt(this.follower_blocked);
        dest.writeInt(this.follow_blocked);
        dest.writeInt(this.private_data);
        dest.writeInt(this.public_data);
        dest.writeParcelable(this.image_res, flags);
    }

    /**
     * Protected, and reached through CREATOR. Reads in the same order the fields were written.
     */
    protected DashboardUser(Parcel in) {
        this.user_id = in.readInt();
        this.firstname = in.readString();
        this.lastname = in.readString();
        this.nickname = in.readString();
        this.last_week_score = in.readFloat();
        this.prize_1 = in.readInt();
        this.prize_2 = in.readInt();
        this.prize_3 = in.readInt();
        this.prize_4 = in.readInt();
        this.prize_5 = in.readInt();
        this.prize_6 = in.readInt();
        this.prize_7 = in.readInt();
        this.prize_8 = in.readInt();
        this.prize_9 = in.readInt();
        this.prize_10 = in.readInt();
        this.is_follower = in.readByte() != 0;
        this.following = in.readByte() != 0;
        this.score = in.readFloat();
        // Each readParcelable gets the loader of the declared type so it can resolve the class
        // name stored with the object. The four field_N reads share one type, so reading them out
        // of order would swap scoreboards without any error.
        this.last_week = in.readParcelable(Week.class.getClassLoader());
        this.field_1 = in.readParcelable(UserScoreBoard.class.getClassLoader());
        this.field_2 = in.readParcelable(UserScoreBoard.class.getClassLoader());
        this.field_3 = in.readParcelable(UserScoreBoard.class.getClassLoader());
        this.field_4 = in.readParcelable(UserScoreBoard.class.getClassLoader());
        this.image_url = in.readString();
        this.follower_blocked = in.readInt();
        this.follow_blocked = in.readInt();
        this.private_data = in.readInt();
        this.public_data = in.readInt();
        this.image_res = in.readParcelable(ImageRes.class.getClassLoader());
    }

    /**
     * Android looks up this field by the name CREATOR. createFromParcel delegates to the Parcel
     * constructor, and newArray returns an array of nulls.
     */
    public static final Parcelable.Creator<DashboardUser> CREATOR = new Parcelable.Creator<DashboardUser>() {
        @Override
        public DashboardUser createFromParcel(Parcel source) {
            return new DashboardUser(source);
        }

        @Override
        public DashboardUser[] newArray(int size) {
            return new DashboardUser[size];
        }
    };
}
