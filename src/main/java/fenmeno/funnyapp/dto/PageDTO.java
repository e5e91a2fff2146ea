/*
 * Carries one image address, filled by Gson from the "image" key or read back from a Parcel.
 */
package fenmeno.funnyapp.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One image of a page. Parcelable, since the screens keep their lists in a Bundle.
 */
public class PageDTO implements Parcelable {
    @SerializedName("image")
    String image;

    /**
     * Reads in the same order that writeToParcel writes. Both sides must change together.
     */
    protected PageDTO(Parcel in) {
        image = in.readString();
    }

    public String getImage() {
        return image;
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(image);
    }

    /**
     * Android needs this public static CREATOR field to rebuild PageDTO objects from a Parcel.
     */
    public static final Creator<PageDTO> CREATOR = new Creator<PageDTO>() {
        @Override
        public PageDTO createFromParcel(Parcel in) {
            return new PageDTO(in);
        }

        @Override
        public PageDTO[] newArray(int size) {
            return new PageDTO[size];
        }
    };
}
