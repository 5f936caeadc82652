/*
 * Carries one banner between the JSON responses and Android bundles, writing and reading its image
 * and URL in the same order.
 */
package it.selnebex.selnebex.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/**
 * An advertisement banner: its image and the URL a tap opens.
 */
public class AdvBanner implements Parcelable {
    private ImageRes image_res;
    private String url;

    public ImageRes getImage_res() {
        return image_res;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        Gson gson = new Gson();
        // Gson prints the fields by their own names, so a banner with only a URL set prints just
        // {"url":"…"}, because Gson skips null fields by default.
        return gson.toJson(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order image_res, url must match the Parcel constructor.
        dest.writeParcelable(this.image_res, flags);
        dest.writeString(this.url);
    }

    public AdvBanner() {
    }

    protected AdvBanner(Parcel in) {
        // The nested ImageRes needs its own class loader to be rebuilt, and a null image written
        // by writeParcelable reads back as null.
        this.image_res = in.readParcelable(ImageRes.class.getClassLoader());
        this.url = in.readString();
    }

    public static final Creator<AdvBanner> CREATOR = new Creator<AdvBanner>() {
        @Override
        public AdvBanner createFromParcel(Parcel source) {
            return new AdvBanner(source);
        }

        @Override
        public AdvBanner[] newArray(int size) {
            return new AdvBanner[size];
        }
    };
}
