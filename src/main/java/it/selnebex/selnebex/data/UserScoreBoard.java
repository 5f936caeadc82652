/*
 * Describes one labelled score entry, made of a title, a value and a text style, as a bean that
 * Gson can print and Android can pass in a Parcel. text_style is a free string: BOLD, UNDERLINE
 * and ITALIC are constants offered for it, but setText_style accepts any value, including null.
 */
package it.selnebex.selnebex.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

public class UserScoreBoard implements Parcelable {
    public static final String BOLD = "bold";
    public static final String UNDERLINE = "underline";
    public static final String ITALIC = "italic";

    public String getTitle() {
        return title;
    }

    public UserScoreBoard setTitle(String title) {
        this.title = title;
        return this;
    }

    private String title;

    public String getValue() {
        return value;
    }

    public UserScoreBoard setValue(String value) {
        this.value = value;
        return this;
    }

    private String value;

    public String getText_style() {
        return text_style;
    }

    public void setText_style(String text_style) {
        this.text_style = text_style;
    }

    private String text_style;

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
        dest.writeString(this.title);
        dest.writeString(this.value);
        dest.writeString(this.text_style);
    }

    public UserScoreBoard() {
    }

    protected UserScoreBoard(Parcel in) {
        this.title = in.readString();
        this.value = in.readString();
        this.text_style = in.readString();
    }

    public static final Parcelable.Creator<UserScoreBoard> CREATOR = new Parcelable.Creator<UserScoreBoard>() {
        @Override
        public UserScoreBoard createFromParcel(Parcel source) {
            return new UserScoreBoard(source);
        }

        @Override
        public UserScoreBoard[] newArray(int size) {
            return new UserScoreBoard[size];
        }
    };
}
