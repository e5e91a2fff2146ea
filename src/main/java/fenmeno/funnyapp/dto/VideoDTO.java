package fenmeno.funnyapp.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One video: the address that FullScreenVideo plays and the title of its row. Parcelable, since
 * VideoFragment keeps its list in a Bundle.
 */
public class VideoDTO implements Parcelable {
    @SerializedName("source")
    String source;
    @SerializedName("title")
    String title;

    protected VideoDTO(Parcel in) {
        source = in.readString();
        title = in.readString();
    }

    public String getSource() {
        return source;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(source);
        dest.writeString(title);
    }

    public static final Creator<VideoDTO> CREATOR = new Creator<VideoDTO>() {
        @Override
        public VideoDTO createFromParcel(Parcel in) {
            return new VideoDTO(in);
        }

        @Override
        public VideoDTO[] newArray(int size) {
            return new VideoDTO[size];
        }
    };
}
