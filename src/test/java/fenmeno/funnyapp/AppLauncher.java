package fenmeno.funnyapp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import fenmeno.funnyapp.dto.PageDTO;
import fenmeno.funnyapp.stub.ApiServer;

/**
 * The start command (README.md): runs the stand-in API server, builds the launcher activity under
 * Robolectric, waits for New's first page and prints what the screen shows. Surefire's default
 * patterns skip it; run it with -Dtest=AppLauncher.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void start() throws Exception {
        ApiServer server = ApiServer.start();
        try {
            MainActivity activity = Robolectric.setupActivity(MainActivity.class);
            ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
            for (long end = System.currentTimeMillis() + 20000; pager.getAdapter() == null && System.currentTimeMillis() < end; ) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            System.out.println("Title: " + activity.getSupportActionBar().getTitle());
            System.out.println("Counter: " + ((TextView) activity.findViewById(R.id.txtNumberPage)).getText());
            if (pager.getAdapter() != null) {
                for (PageDTO page : ((FullScreenImageAdapter) pager.getAdapter()).listPage) {
                    System.out.println("Image: " + page.getImage());
                }
            }
            Menu menu = shadowOf(activity).getOptionsMenu();
            for (int i = 0; i < menu.size(); i++) {
                System.out.println("Menu: " + menu.getItem(i).getTitle());
            }
        } finally {
            server.stop();
        }
    }
}
