/*
 * Robolectric tests of the Category screen against a local API server. They check the grid's
 * titles, refresh, tapping a category into PageByCategory with its extras and image pages, swiping
 * to the next page, retry after an empty or failed load, restoring the grid after back navigation
 * and recreation, and the no-ads store link. The tap helper turns a grid click into a real
 * PageByCategory built from the recorded intent.
 */
package fenmeno.funnyapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ListAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import fenmeno.funnyapp.dto.CategoryDTO;

public class CategoryTest extends WithStubServer {
    private GridView grid;

    /**
     * Every test that reads the grid opens the screen first, because the grid field is set only
     * here.
     */
    private void openCategory() throws Exception {
        open(R.id.navigation_category);
        grid = (GridView) activity.findViewById(R.id.gridView);
        waitFor(() -> grid.getAdapter() != null);
    }

    private static List<String> titles(ListAdapter adapter) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // The adapter holds CategoryDTO items, so the cast matches what CategoryAdapter is
            // built with.
            titles.add(((CategoryDTO) adapter.getItem(i)).getTitle());
        }
        return titles;
    }

    /** Opens PageByCategory as a tap on the category at position does, and waits for its images. */
    private ViewPager tap(int position) throws Exception {
        // A grid click only records the started intent. The next lines build the target activity
        // from that intent by hand.
        grid.performItemClick(grid.getChildAt(position), position, position);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PageByCategory.class.getName(), intent.getComponent().getClassName());
        // setup() runs the activity through create, start and resume, which starts the first
        // PagesAsyncTask.
        PageByCategory byCategory = Robolectric.buildActivity(PageByCategory.class, intent).setup().get();
        ViewPager pager = (ViewPager) byCategory.findViewById(R.id.pager);
        waitFor(() -> pager.getAdapter() != null);
        // The action bar title must come from the "titlecategory" extra.
        assertEquals(intent.getStringExtra("titlecategory"), byCategory.getSupportActionBar().getTitle());
        return pager;
    }

    @Test
    public void gridShowsEveryCategoryAndRefreshReloadsIt() throws Exception {
        openCategory();
        // The server answers with these three categories in this order, and the grid keeps that
        // order.
        assertEquals(List.of("Animals", "Funny cats", "Food"), titles(grid.getAdapter()));
        ListAdapter first = grid.getAdapter();
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        // A refresh counts as finished once a new adapter object replaces the old one.
        waitFor(() -> grid.getAdapter() != first);
        assertEquals(List.of("Animals", "Funny cats", "Food"), titles(grid.getAdapter()));
    }

    @Test
    public void tappingACategoryOpensItsPagesAndSwipingLoadsTheNext() throws Exception {
        openCategory();
        // Position 2 is "Food", so its id and title must travel as extras.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("food", intent.getStringExtra("idcategory"));
        assertEquals("Food", intent.getStringExtra("titlecategory"));
        // The next intent is for position 0, whose first page holds images 1, 3, 5 and 7.
        ViewPager pager = tap(0);
        assertEquals(List.of("1", "3", "5", "7"), images(pager));
        pager.setCurrentItem(3, false);
        // Holding the last item and dragging left makes PageByCategory load page 2, which contains
        // only image 9.
        dragBy(pager, -100);
        waitFor(() -> images(pager).equals(List.of("9")));
    }

    @Test
    public void aTapAfterAFailedRefreshOpensTheCategoryShown() throws Exception {
        openCategory();
        failedRefresh();
        // After a failed refresh the grid still shows the old list, so position 1 must still open
        // that category's images.
        assertEquals(List.of("2", "6", "10"), images(tap(1)));
    }

    @Test
    public void anIdWithASpaceReachesTheServer() throws Exception {
        openCategory();
        // Position 1 is "Funny cats". Its page of images must come back from the server.
        assertEquals(List.of("2", "6", "10"), images(tap(1)));
    }

    @Test
    public void anEmptyCategoryOffersRetry() throws Exception {
        // The id "none" gets an empty page list, which PageByCategory handles like a failure.
        Intent intent = new Intent().putExtra("idcategory", "none").putExtra("titlecategory", "None");
        PageByCategory byCategory = Robolectric.buildActivity(PageByCategory.class, intent).setup().get();
        waitFor(() -> snackbarText(byCategory) != null);
        assertEquals(byCategory.getString(R.string._load_fail), snackbarText(byCategory));
    }

    @Test
    public void aFailedLoadOffersRetry() throws Exception {
        // With no server, the first load fails. The retry must then fill the grid with all three
        // categories.
        stopServer();
        open(R.id.navigation_category);
        grid = (GridView) activity.findViewById(R.id.gridView);
        retryAfterFailure(activity.getString(R.string._load_fail));
        waitFor(() -> grid.getAdapter() != null);
        assertEquals(3, grid.getAdapter().getCount());
    }

    @Test
    public void comingBackShowsTheGridWithoutARequest() throws Exception {
        openCategory();
        navigate(R.id.navigation_video);
        // Popping the back stack brings the fragment back. The progress bar must stay hidden and
        // the list must stay filled, which shows no new load was made.
        activity.getSupportFragmentManager().popBackStackImmediate();
        grid = (GridView) activity.findViewById(R.id.gridView);
        assertTrue(gone(activity.findViewById(R.id.prCategory)));
        assertEquals(List.of("Animals", "Funny cats", "Food"), titles(grid.getAdapter()));
        // After recreation, the grid list must come back from saved state.
        controller.recreate();
        activity = controller.get();
        grid = (GridView) activity.findViewById(R.id.gridView);
        assertTrue(gone(activity.findViewById(R.id.prCategory)));
        assertEquals(List.of("Animals", "Funny cats", "Food"), titles(grid.getAdapter()));
    }

    @Test
    public void noAdsOpensTheStore() throws Exception {
        openCategory();
        // On the Category screen too, the no-ads action must open the app's store page.
        assertEquals("market://details?id=fenmeno.funnyapppro", noAds().getDataString());
    }
}
