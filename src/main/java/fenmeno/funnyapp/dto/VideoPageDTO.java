/*
 * Holds one page of the video listing as the server returns it: Gson fills the list from the JSON
 * key "videos" and the page count from "totalpage", which bounds load-more and the go-to picker.
 */
package fenmeno.funnyapp.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VideoPageDTO {
    @SerializedName("videos")
    List<VideoDTO> videoDTO;
    @SerializedName("totalpage")
    int totalPage;

    public VideoPageDTO(List<VideoDTO> videoDTO, int totalPage) {
        this.videoDTO = videoDTO;
        this.totalPage = totalPage;
    }

    public List<VideoDTO> getVideoDTO() {
        return videoDTO;
    }

    public void setVideoDTO(List<VideoDTO> videoDTO) {
        this.videoDTO = videoDTO;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }
}
