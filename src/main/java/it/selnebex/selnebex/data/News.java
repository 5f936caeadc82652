package it.selnebex.selnebex.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * A news post with title, publication date and intro text. news_id appears as "id" in JSON.
 */
public class News implements Parcelable {
    @SerializedName("id")
    private int news_id;
    private String title;
    private Date publish_up;
    private String intro_text;

    public int getNews_id() {
        return news_id;
    }

    public String getTitle() {
        return title;
    }

    public Date getPublish_up() {
        return publish_up;
    }

    public String getIntro_text() {
        return intro_text;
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
        // The order news_id, title, publish_up, intro_text must match the Parcel constructor. The
        // date is written as epoch milliseconds, with -1 standing for null.
        dest.writeInt(this.news_id);
        dest.writeString(this.title);
        dest.writeLong(this.publish_up != null ? this.publish_up.getTime() : -1);
        dest.writeString(this.intro_text);
    }

    public News() {
    }

    protected News(Parcel in) {
        this.news_id = in.readInt();
        this.title = in.readString();
        long tmpPublish_up = in.readLong();
        this.publish_up = tmpPublish_up == -1 ? null : new Date(tmpPublish_up);
        this.intro_text = in.readString();
    }

    public static final Creator<News> CREATOR = new Creator<News>() {
        @Override
        public News createFromParcel(Parcel source) {
            return new News(source);
        }

        @Override
        public News[] newArray(int size) {
            return new News[size];
        }
    };
}
