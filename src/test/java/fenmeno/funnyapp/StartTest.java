/*
 * Checks that the app opens on New and that the bottom navigation switches to Category and then to
 * Video, each with its expected title and first list.
 */
package fenmeno.funnyapp;

import static org.junit.Assert.assertEquals;

import android.widget.AbsListView;

import org.junit.Test;

public class StartTest extends WithStubServer {
    @Test
    public void opensOnNewAndSwitchesToCategoryAndVideo() throws Exception {
        open(R.id.navigation_new);
        waitFor(() -> title().equals("(Page 1)  New"));
        navigate(R.id.navigation_category);
        assertEquals("Category", title());
        AbsListView grid = (AbsListView) activity.findViewById(R.id.gridView);
        waitFor(() -> grid.getAdapter() != null);
        assertEquals(3, grid.getAdapter().getCount());
        navigate(R.id.navigation_video);
        // The Video title text has one space before "Video" and a trailing space, and must match
        // exactly.
        waitFor(() -> title().equals("(Page 1) Video "));
        AbsListView list = (AbsListView) activity.findViewById(R.id.list_view);
        // Four videos from page 1, plus the Load more footer row, which the adapter count
        // includes.
        assertEquals(4 + 1, list.getAdapter().getCount());
    }
}
