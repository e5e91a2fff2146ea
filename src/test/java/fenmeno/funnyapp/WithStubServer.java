package fenmeno.funnyapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import fenmeno.funnyapp.dto.PageDTO;
import fenmeno.funnyapp.stub.ApiServer;

/**
 * Runs the stand-in API server of stubs/ for the tests, which open the app from its launcher.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WithStubServer {
    static ApiServer server;
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void startServer() throws IOException {
        if (server == null) {
            server = ApiServer.start();
        }
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Starts the launcher activity and switches to the screen of a bottom navigation item. */
    void open(int navigationItem) {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        if (navigationItem != R.id.navigation_new) {
            navigate(navigationItem);
        }
    }

    void navigate(int navigationItem) {
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).getMenu()
                .performIdentifierAction(navigationItem, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, while AsyncTasks and Glide work. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    String title() {
        return String.valueOf(activity.getSupportActionBar().getTitle());
    }

    /** Waits for the Snackbar, checks its text and presses Retry once the server is back. */
    void retryAfterFailure(String expected) throws Exception {
        waitFor(() -> snackbarText(activity) != null);
        assertEquals(expected, snackbarText(activity));
        startServer();
        activity.findViewById(android.support.design.R.id.snackbar_action).performClick();
    }

    /** Presses Refresh while the server is down, waits for the failure and starts the server again. */
    void failedRefresh() throws Exception {
        stopServer();
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        waitFor(() -> snackbarText(activity) != null);
        startServer();
    }

    /** The text of the Snackbar that the activity shows, or null while it shows none. */
    static String snackbarText(Activity shown) {
        TextView text = (TextView) shown.findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /** Drags the pager by x pixels and lets go, as a swipe does. */
    static void dragBy(ViewPager pager, float x) {
        pager.beginFakeDrag();
        pager.fakeDragBy(x);
        pager.endFakeDrag();
    }

    /** Presses No ads in the options menu and returns the intent that it started. */
    Intent noAds() {
        shadowOf(activity).clickMenuItem(R.id.action_noads);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Picks a page in the Go to page dialog, after checking that it offers pages 1 to max. */
    void goTo(int page, int max) {
        shadowOf(activity).clickMenuItem(R.id.action_goto);
        Dialog dialog = ShadowDialog.getLatestDialog();
        NumberPicker picker = (NumberPicker) dialog.findViewById(R.id.numberGoto);
        assertEquals(max, picker.getMaxValue());
        picker.setValue(page);
        dialog.findViewById(R.id.btn_goto).performClick();
    }

    /** The numbers ("n=") of the images in the pager. */
    static List<String> images(ViewPager pager) {
        List<String> images = new ArrayList<>();
        for (PageDTO page : ((FullScreenImageAdapter) pager.getAdapter()).listPage) {
            images.add(page.getImage().replaceAll(".*n=", ""));
        }
        return images;
    }

    static boolean gone(View view) {
        return view.getVisibility() == View.GONE;
    }
}
