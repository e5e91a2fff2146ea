package fenmeno.funnyapp.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson body of one page of images: the "pages" list and the "totalpage" count, which the goto
 * picker uses as its maximum.
 */
public class ResultDTO {
    @SerializedName("pages")
    List<PageDTO> pageDTO;
    @SerializedName("totalpage")
    int totalPage;

    public List<PageDTO> getPageDTO() {
        return pageDTO;
    }

    public int getTotalPage() {
        return totalPage;
    }
}
