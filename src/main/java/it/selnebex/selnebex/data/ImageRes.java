package it.selnebex.selnebex.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/**
 * URLs of one image in two sizes, nested as "image_res" in users, leagues, players and banners.
 */
public class ImageRes implements Parcelable {
    private String small;
    private String medium;

    public String getSmall() {
        return small;
    }

    public String getMedium() {
        return medium;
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
        // The order small, medium must match the Parcel constructor.
        dest.writeString(this.small);
        dest.writeString(this.medium);
    }

    public ImageRes() {
    }

    protected ImageRes(Parcel in) {
        this.small = in.readString();
        this.medium = in.readString();
    }

    public static final Creator<ImageRes> CREATOR = new Creator<ImageRes>() {
        @Override
        public ImageRes createFromParcel(Parcel source) {
            return new ImageRes(source);
        }

        @Override
        public ImageRes[] newArray(int size) {
            return new ImageRes[size];
        }
    };
}
