/*
 * Robolectric tests of the Video screen against a local API server. They check the first page,
 * Load more appending page 2 and stopping at the last page, the goto picker, refresh, tapping a
 * row into FullScreenVideo, retry after failures, keeping the list across back navigation and
 * recreation, and the no-ads link. The helpers turn list rows into video numbers and press the
 * footer.
 */
package fenmeno.funnyapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowVideoView;

import java.util.ArrayList;
import java.util.List;

import fenmeno.funnyapp.dto.VideoDTO;

public class VideoTest extends WithStubServer {
    private ListView list;

    private void openVideo() throws Exception {
        open(R.id.navigation_video);
        list = (ListView) activity.findViewById(R.id.list_view);
        waitFor(() -> list.getAdapter() != null);
    }

    /** The titles' numbers in the list, the Load more footer left out. */
    private List<String> videos() {
        List<String> videos = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            // Removes everything up to the last slash and the ".mp4" suffix, so an address ending
            // in "videos/2.mp4" becomes "2".
            videos.add(((VideoDTO) list.getAdapter().getItem(i)).getSource().replaceAll(".*/|\\.mp4", ""));
        }
        return videos;
    }

    /** Presses the Load more footer and waits until nothing loads. */
    private void pressLoadMore() throws Exception {
        // The footer is the last child view, so clicking it presses Load more.
        list.getChildAt(list.getChildCount() - 1).performClick();
        // This returns once the progress bar is hidden again, whether or not a page was added.
        waitFor(() -> gone(activity.findViewById(R.id.prCategory)));
    }

    /** Presses the Load more footer and waits for page 2. */
    private void loadMore() throws Exception {
        pressLoadMore();
        waitFor(() -> title().equals("(Page 2) Video "));
    }

    @Test
    public void showsPageOne() throws Exception {
        openVideo();
        assertEquals("(Page 1) Video ", title());
        assertEquals(List.of("1", "2", "3", "4"), videos());
    }

    @Test
    public void loadMoreAppendsTheNextPage() throws Exception {
        openVideo();
        loadMore();
        // Page 2 adds videos 5 and 6 below page 1 instead of replacing it.
        assertEquals(List.of("1", "2", "3", "4", "5", "6"), videos());
    }

    @Test
    public void loadMoreAdvancesOnlyOnSuccessAndStopsAtTheLastPage() throws Exception {
        openVideo();
        loadMore();
        // Page 2 is the last page, so another press must neither show a snackbar nor change the
        // title or list.
        pressLoadMore();
        assertEquals(null, snackbarText(activity));
        assertEquals("(Page 2) Video ", title());
        assertEquals(List.of("1", "2", "3", "4", "5", "6"), videos());
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        waitFor(() -> title().equals("(Page 1) Video "));
        // With the server stopped, a failed Load more must not move the title past page 1.
        stopServer();
        pressLoadMore();
        assertEquals("(Page 1) Video ", title());
    }

    @Test
    public void goToPageAndRefresh() throws Exception {
        openVideo();
        // The goto picker replaces the list with page 2 only, videos 5 and 6.
        goTo(2, 2);
        waitFor(() -> title().equals("(Page 2) Video "));
        assertEquals(List.of("5", "6"), videos());
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        waitFor(() -> title().equals("(Page 1) Video "));
        assertEquals(List.of("1", "2", "3", "4"), videos());
    }

    @Test
    public void tappingARowPlaysItsVideo() throws Exception {
        openVideo();
        // Row 1 is the second video, "Dog surfing".
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("Dog surfing", intent.getStringExtra("title"));
        FullScreenVideo player = Robolectric.buildActivity(FullScreenVideo.class, intent).setup().get();
        assertEquals("Dog surfing", player.getSupportActionBar().getTitle());
        ViewGroup content = (ViewGroup) player.findViewById(android.R.id.content);
        // FullScreenVideo sets a bare VideoView as its content, so it is the first child of the
        // content frame.
        ShadowVideoView video = shadowOf((VideoView) content.getChildAt(0));
        assertEquals("http://localhost:8089/videos/2.mp4", video.getVideoURIString());
        // The video must already be started when the activity is created.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    @Test
    public void aRowTappedAfterAFailedRefreshPlaysTheOneShown() throws Exception {
        openVideo();
        failedRefresh();
        // After a failed refresh the old rows stay, so row 1 must still start the same video.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("Dog surfing", shadowOf(activity).getNextStartedActivity().getStringExtra("title"));
    }

    @Test
    public void aFailedLoadOffersRetry() throws Exception {
        stopServer();
        open(R.id.navigation_video);
        list = (ListView) activity.findViewById(R.id.list_view);
        // With no server, the first load fails, and the retry must bring back page 1.
        retryAfterFailure(activity.getString(R.string._load_fail));
        waitFor(() -> list.getAdapter() != null);
        assertEquals(List.of("1", "2", "3", "4"), videos());
    }

    @Test
    public void comingBackShowsTheListWithoutARequest() throws Exception {
        openVideo();
        // Page 2 is loaded first, so the check after coming back covers the appended list and the
        // title.
        loadMore();
        navigate(R.id.navigation_new);
        activity.getSupportFragmentManager().popBackStackImmediate();
        list = (ListView) activity.findViewById(R.id.list_view);
        assertTrue(gone(activity.findViewById(R.id.prCategory)));
        assertEquals("(Page 2) Video ", title());
        assertEquals(List.of("1", "2", "3", "4", "5", "6"), videos());
        // After recreation, all six videos must come back from saved state.
        controller.recreate();
        activity = controller.get();
        list = (ListView) activity.findViewById(R.id.list_view);
        assertTrue(gone(activity.findViewById(R.id.prCategory)));
        assertEquals(List.of("1", "2", "3", "4", "5", "6"), videos());
    }

    @Test
    public void noAdsOpensTheStore() throws Exception {
        openVideo();
        // On the Video screen too, the no-ads action must open the app's store page.
        assertEquals("market://details?id=fenmeno.funnyapppro", noAds().getDataString());
    }
}
