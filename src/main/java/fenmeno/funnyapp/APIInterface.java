/*
 * Declares the Retrofit endpoints the app calls: paged page lists, optionally filtered by
 * category, the category list, and paged videos.
 */
package fenmeno.funnyapp;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

import fenmeno.funnyapp.dto.CategoryDTO;
import fenmeno.funnyapp.dto.ResultDTO;
import fenmeno.funnyapp.dto.VideoPageDTO;

interface APIInterface {
    @GET("Page/Pages/{page}")
    Call<ResultDTO> getPages(@Path("page") int page);

    /**
     * Both values go into the URL path, with the category before the page number.
     */
    @GET("Page/Category/{category}/{page}")
     Call<ResultDTO> getPageWithCategory(@Path("category") String category,@Path("page") int page);

    @GET("Category")
    Call<List<CategoryDTO>> getCategory();

    @GET("Video/Page/{page}")
    Call<VideoPageDTO> getVideos(@Path("page") int page);

}
