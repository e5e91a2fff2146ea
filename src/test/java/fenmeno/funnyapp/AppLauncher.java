package fenmeno.funnyapp;

import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;

import fenmeno.funnyapp.dto.CategoryDTO;
import fenmeno.funnyapp.dto.PageDTO;
import fenmeno.funnyapp.dto.VideoDTO;

/**
 * The start command (README.md): runs the stand-in API server, builds the launcher activity under
 * Robolectric, waits for New's first page and prints what the screen shows, then does the same on
 * Category and Video. Surefire's default patterns skip it; run it with -Dtest=AppLauncher.
 */
public class AppLauncher extends WithStubServer {
    @Test
    public void start() throws Exception {
        open(R.id.navigation_new);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        waitFor(() -> pager.getAdapter() != null);
        printScreen();
        System.out.println("Counter: " + ((TextView) activity.findViewById(R.id.txtNumberPage)).getText());
        for (PageDTO page : ((FullScreenImageAdapter) pager.getAdapter()).listPage) {
            System.out.println("Image: " + page.getImage());
        }
        show(R.id.navigation_category, R.id.gridView);
        show(R.id.navigation_video, R.id.list_view);
    }

    private void show(int navigationItem, int listId) throws Exception {
        navigate(navigationItem);
        AbsListView list = (AbsListView) activity.findViewById(listId);
        waitFor(() -> list.getAdapter() != null);
        printScreen();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof CategoryDTO) {
                System.out.println("Category: " + ((CategoryDTO) item).getTitle() + " (id " + ((CategoryDTO) item).getId() + ")");
            } else if (item instanceof VideoDTO) {
                System.out.println("Video: " + ((VideoDTO) item).getTitle() + " " + ((VideoDTO) item).getSource());
            }
        }
    }

    /** Prints the title and the options menu's items. */
    private void printScreen() {
        System.out.println("\nTitle: " + title());
        Menu menu = shadowOf(activity).getOptionsMenu();
        for (int i = 0; i < menu.size(); i++) {
            System.out.println("Menu: " + menu.getItem(i).getTitle());
        }
    }
}
