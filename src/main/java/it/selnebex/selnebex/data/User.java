/*
 * Holds one user's profile, social and scoring data as a mutable bean that Gson can print and that
 * Android can pass between components as a Parcelable. Most setters return this so calls can be
 * chained, but the ones from setImage_res onward return void. writeToParcel and the Parcel
 * constructor must handle the same fields in the same order, because a Parcel carries values by
 * position, not by name. The nested Season, Week, UserScoreBoard and ImageRes objects travel as
 * Parcelables of their own. getVisibleName combines the nickname with the real name, depending on
 * public_data.
 */
package it.selnebex.selnebex.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class User implements Parcelable{
    /**
     * Gson reads and writes this field under the JSON key "id". The unannotated fields keep their
     * own names as keys under a default Gson, such as the one in toString.
     */
    @SerializedName("id")
    private int user_id;
    private String firstname;
    private String lastname;
    private String nickname;
    private String email;
    /**
     * following and is_follower are read through following() and is_follower() rather than
     * is-prefixed getters, and each crosses the Parcel as a single byte.
     */
    private boolean following;
    private boolean is_follower;
    private Season active_season;
    private Week last_week;
    private int followers_count;
    private int followed_count;
    private int followers_pos;
    private int followed_pos;
    /**
     * Unlike the int counts and positions above, these two are strings, so they go through
     * writeString and readString and a null survives the round trip.
     */
    private String followers_pos_count;
    private String followed_pos_count;

    public Date getBorn_date() {
        return born_date;
    }

    private Date born_date;

    public int getPrivate_data() {
        return private_data;
    }

    /**
     * private_data and public_data are ints, not booleans. getVisibleName adds the real name only
     * when public_data is exactly 1, and any other value, including the default 0, leaves the
     * nickname alone.
     */
    private int private_data;
    private int agree_1;
    private int agree_2;
    private int agree_3;
    private int agree_4;
    private boolean profile_complete;

    public UserScoreBoard getField_1() {
        return field_1;
    }

    public User setField_1(UserScoreBoard field_1) {
        this.field_1 = field_1;
        return this;
    }

    public UserScoreBoard getField_2() {
        return field_2;
    }

    public User setField_2(UserScoreBoard field_2) {
        this.field_2 = field_2;
        return this;
    }

    public UserScoreBoard getField_3() {
        return field_3;
    }

    public User setField_3(UserScoreBoard field_3) {
        this.field_3 = field_3;
        return this;
    }

    public UserScoreBoard getField_4() {
        return field_4;
    }

    public User setField_4(UserScoreBoard field_4) {
        this.field_4 = field_4;
        return this;
    }

    /**
     * Each of these four holds a UserScoreBoard or null. They are parcelled as four separate
     * nested Parcelables in numeric order and read back in the same order.
     */
    private UserScoreBoard field_1;
    private UserScoreBoard field_2;
    private UserScoreBoard field_3;
    private UserScoreBoard field_4;

    public String getImage_url() {
        return image_url;
    }

    public User setImage_url(String image_url) {
        this.image_url = image_url;
        return this;
    }

    private String image_url;

    public int getUnread_requests_count() {
        return unread_requests_count;
    }

    public User setUnread_requests_count(int unread_requests_count) {
        this.unread_requests_count = unread_requests_count;
        return this;
    }

    public int getUnread_invites_count() {
        return unread_invites_count;
    }

    public User setUnread_invites_count(int unread_invites_count) {
        this.unread_invites_count = unread_invites_count;
        return this;
    }

    private int unread_requests_count;
    private int unread_invites_count;

    public int getFollower_blocked() {
        return follower_blocked;
    }

    public User setFollower_blocked(int follower_blocked) {
        this.follower_blocked = follower_blocked;
        return this;
    }

    public int getFollow_blocked() {
        return follow_blocked;
    }

    public User setFollow_blocked(int follow_blocked) {
        this.follow_blocked = follow_blocked;
        return this;
    }

    private int follower_blocked;
    private int follow_blocked;
    private int public_data;

    /**
     * The result starts from nickname and gets " - firstname lastname" appended only when
     * public_data equals 1. For nickname "max", firstname "Ann" and lastname "Lee", public_data 1
     * gives "max - Ann Lee" and any other value gives "max". String concatenation renders a null
     * part as the text "null". When public_data is not 1, a null nickname is returned as null.
     */
    public String getVisibleName(){
        String name=nickname;
        if(public_data==1)
            name+=" - " + firstname + " " + lastname;
        return name;
    }
    public User setFollowed_count(int followed_count) {
        this.followed_count = followed_count;
        return this;
    }

    public User setBorn_date(Date born_date) {
        this.born_date = born_date;
        return this;
    }

    public User setPrivate_data(int private_data) {
        this.private_data = private_data;
        return this;
    }

    public User setPublic_data(int public_data) {
        this.public_data = public_data;
        return this;
    }

    public User setProfile_complete(boolean profile_complete) {
        this.profile_complete = profile_complete;
        return this;
    }

    public User setAgree_4(int agree_4) {
        this.agree_4 = agree_4;
        return this;
    }

    public User setAgree_3(int agree_3) {
        this.agree_3 = agree_3;
        return this;
    }

    public User setAgree_2(int agree_2) {
        this.agree_2 = agree_2;
        return this;
    }

    public User setAgree_1(int agree_1) {
        this.agree_1 = agree_1;
        return this;
    }

    public int getUser_id() {
        return user_id;
    }

    public User setUser_id(int user_id) {
        this.user_id = user_id;
        return this;
    }

    public String getFirstname() {
        return firstname;
    }

    public User setFirstname(String firstname) {
        this.firstname = firstname;
        return this;
    }

    public String getLastname() {
        return lastname;
    }

    public User setLastname(String lastname) {
        this.lastname = lastname;
        return this;
    }

    public String getNickname() {
        return nickname;
    }

    public User setNickname(String nickname) {
        this.nickname = nickname;
        return this;
    }

    public String getEmail() {
        return email;
    }

    public User setEmail(String email) {
        this.email = email;
        return this;
    }

    public boolean following() {
        return following;
    }

    public User setFollowing(boolean following) {
        this.following = following;
        return this;
    }

    public boolean is_follower() {
        return is_follower;
    }

    public User setIs_follower(boolean is_follower) {
        this.is_follower = is_follower;
        return this;
    }

    public Season getActive_season() {
        return active_season;
    }

    public User setActive_season(Season active_season) {
        this.active_season = active_season;
        return this;
    }

    public Week getLast_week() {
        return last_week;
    }

    public User setLast_week(Week last_week) {
        this.last_week = last_week;
        return this;
    }

    public int getFollowers_count() {
        return followers_count;
    }

    public User setFollowers_count(int followers_count) {
        this.followers_count = followers_count;
        return this;
    }

    public int getFollowed_count() {
        return followed_count;
    }

    public boolean isProfile_complete() {return profile_complete; }

    public int getPublic_data() {
        return public_data;
    }

    public int getAgree_4() {
        return agree_4;
    }

    public int getAgree_1() {
        return agree_1;
    }

    public int getAgree_2() {
        return agree_2;
    }

    public int getAgree_3() {
        return agree_3;
    }

    public ImageRes getImage_res() {
        return image_res;
    }

    /**
     * This setter and every setter after it return void, so they cannot take part in a chained
     * call.
     */
    public void setImage_res(ImageRes image_res) {
        this.image_res = image_res;
    }

    private ImageRes image_res;

    public int getFollowers_pos() {
        return followers_pos;
    }

    public void setFollowers_pos(int followers_pos) {
        this.followers_pos = followers_pos;
    }

    public int getFollowed_pos() {
        return followed_pos;
    }

    public void setFollowed_pos(int followed_pos) {
        this.followed_pos = followed_pos;
    }

    public String getFollowers_pos_count() {
        return followers_pos_count;
    }

    public void setFollowers_pos_count(String followers_pos_count) {
        this.followers_pos_count = followers_pos_count;
    }

    public String getFollowed_pos_count() {
        return followed_pos_count;
    }

    public void setFollowed_pos_count(String followed_pos_count) {
        this.followed_pos_count = followed_pos_count;
    }


    public int getCoin_wallet() {
        return coin_wallet;
    }

    public void setCoin_wallet(int coin_wallet) {
        this.coin_wallet = coin_wallet;
    }

    public int getCoin_won() {
        return coin_won;
    }

    public void setCoin_won(int coin_won) {
        this.coin_won = coin_won;
    }

    private int coin_wallet;
    private int coin_won;
    private int auto_filled;

    public int getAuto_filled() {
        return auto_filled;
    }

    public void setAuto_filled(int auto_filled) {
        this.auto_filled = auto_filled;
    }

    /**
     * A new default Gson is built on each call and walks the whole object graph, so nested Season,
     * Week, scoreboards and ImageRes appear inline in the JSON. Because of the annotation, user_id
     * shows up under the key "id".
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

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.user_id);
        dest.writeString(this.firstname);
        dest.writeString(this.lastname);
        dest.writeString(this.nickname);
        dest.writeString(this.email);
        dest.writeByte(this.following ? (byte) 1 : (byte) 0);
        dest.writeByte(this.is_follower ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.active_season, flags);
        dest.writeParcelable(this.last_week, flags);
        dest.writeInt(this.followers_count);
        dest.writeInt(this.followed_count);
        dest.writeInt(this.followers_pos);
        dest.writeInt(this.followed_pos);
        dest.writeString(this.followers_pos_count);
        dest.writeString(this.followed_pos_count);
        // A null born_date is written as -1. Any other date is written as its getTime() value in
        // epoch milliseconds.
        dest.writeLong(this.born_date != null ? this.born_date.getTime() : -1);
        dest.writeInt(this.private_data);
        dest.writeInt(this.agree_1);
        dest.writeInt(this.agree_2);
        dest.writeInt(this.agree_3);
        dest.writeInt(this.agree_4);
        dest.writeByte(this.profile_complete ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.field_1, flags);
        dest.writeParcelable(this.field_2, flags);
        dest.writeParcelable(this.field_3, flags);
        dest.writeParcelable(this.field_4, flags);
        dest.writeString(this.image_url);
        dest.writeInt(this.unread_requests_count);
        dest.writeInt(this.unread_invites_count);
        dest.writeInt(this.follower_blocked);
        dest.writeInt(this.follow_blocked);
        dest.writeInt(this.public_data);
        // The tail of the layout is image_res, then coin_wallet, coin_won and auto_filled, and the
        // constructor reads them in that same order.
        dest.writeParcelable(this.image_res, flags);
        dest.writeInt(this.coin_wallet);
        dest.writeInt(this.coin_won);
        dest.writeInt(this.auto_filled);
    }

    /**
     * Every field is left at its Java default (0, false or null). An empty User therefore has
     * public_data 0, and getVisibleName returns its null nickname.
     */
    public User() {
    }

    /**
     * Rebuilds a User by reading values back in exactly the order writeToParcel wrote them. The
     * constructor is protected, so outside code obtains instances through CREATOR.
     */
    protected User(Parcel in) {
        this.user_id = in.readInt();
        this.firstname = in.readString();
        this.lastname = in.readString();
        this.nickname = in.readString();
        this.email = in.readString();
        // Any non-zero byte counts as true, which matches the 1 or 0 written for each boolean.
        this.following = in.readByte() != 0;
        this.is_follower = in.readByte() != 0;
        // Each nested object is read with the class loader of its declared type, so the class name
        // stored by writeParcelable can be resolved. A null that was written comes back as null.
        this.active_season = in.readParcelable(Season.class.getClassLoader());
        this.last_week = in.readParcelable(Week.class.getClassLoader());
        this.followers_count = in.readInt();
        this.followed_count = in.readInt();
        this.followers_pos = in.readInt();
        this.followed_pos = in.readInt();
        this.followers_pos_count = in.readString();
        this.followed_pos_count = in.readString();
        // The long is read into a temporary so the -1 marker becomes a null Date again. Any other
        // value, 0 included, becomes a Date at that millisecond.
        long tmpBorn_date = in.readLong();
        this.born_date = tmpBorn_date == -1 ? null : new Date(tmpBorn_date);
        this.private_data = in.readInt();
        this.agree_1 = in.readInt();
        this.agree_2 = in.readInt();
        this.agree_3 = in.readInt();
        this.agree_4 = in.readInt();
        this.profile_complete = in.readByte() != 0;
        this.field_1 = in.readParcelable(UserScoreBoard.class.getClassLoader());
        this.field_2 = in.readParcelable(UserScoreBoard.class.getClassLoader());
        this.field_3 = in.readParcelable(UserScoreBoard.class.getClassLoader());
        this.field_4 = in.readParcelable(UserScoreBoard.class.getClassLoader());
        this.image_url = in.readString();
        this.unread_requests_count = in.readInt();
        this.unread_invites_count = in.readInt();
        this.follower_blocked = in.readInt();
        this.follow_blocked = in.readInt();
        this.public_data = in.readInt();
        this.image_res = in.readParcelable(ImageRes.class.getClassLoader());
        this.coin_wallet = in.readInt();
        this.coin_won = in.readInt();
        this.auto_filled = in.readInt();
    }

    /**
     * The platform finds this public static field by the name CREATOR when it rebuilds a User from
     * a Parcel. newArray only allocates, so every slot starts as null.
     */
    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
