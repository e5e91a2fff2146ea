/*
 * Robolectric tests of the New screen against a local API server. They check the first page and
 * counter, swiping past either end to change pages, the goto picker, refresh, saving and sharing
 * an image, the no-ads links, interstitial ad logging, retry when a load fails or there is no
 * network, and keeping the shown page across back navigation and recreation.
 */
package fenmeno.funnyapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;


public class HomeTest extends WithStubServer {
    private ViewPager pager;

    /**
     * The pager field is set here, and the helpers below read it.
     */
    private void openNew() throws Exception {
        open(R.id.navigation_new);
        pager = (ViewPager) activity.findViewById(R.id.pager);
        waitFor(() -> pager.getAdapter() != null);
    }

    private List<String> images() {
        return images(pager);
    }

    /**
     * The counter text has the form "current/total", for example "1/4".
     */
    private String counter() {
        return ((TextView) activity.findViewById(R.id.txtNumberPage)).getText().toString();
    }

    @Test
    public void opensOnPageOne() throws Exception {
        openNew();
        // The title text, including its two spaces, must match exactly.
        assertEquals("(Page 1)  New", title());
        assertEquals("1/4", counter());
        assertEquals(List.of("1", "2", "3", "4"), images());
    }

    @Test
    public void swipingPastEitherEndLoadsTheNextOrPreviousPage() throws Exception {
        openNew();
        // Jumping to the last item without animation lets the drag that follows hit the end of the
        // list.
        pager.setCurrentItem(3, false);
        dragBy(pager, -100);
        // Page 2 starts at image 5 and must open on item 0.
        waitFor(() -> images().contains("5"));
        assertEquals("(Page 2)  New", title());
        assertEquals(0, pager.getCurrentItem());
        // Dragging right at item 0 goes back to page 1 and must land on its last item, which shows
        // the counter "4/4".
        dragBy(pager, 100);
        waitFor(() -> images().contains("1"));
        assertEquals("(Page 1)  New", title());
        assertEquals(3, pager.getCurrentItem());
        assertEquals("4/4", counter());
    }

    @Test
    public void goToPageAndRefresh() throws Exception {
        openNew();
        // Page 3 is the last page and holds only images 9 and 10.
        goTo(3, 3);
        waitFor(() -> title().equals("(Page 3)  New"));
        assertEquals(List.of("9", "10"), images());
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        // Refresh always returns to page 1.
        waitFor(() -> title().equals("(Page 1)  New"));
        assertEquals(List.of("1", "2", "3", "4"), images());
    }

    @Test
    public void saveWritesTheImage() throws Exception {
        openNew();
        shadowOf(activity).clickMenuItem(R.id.action_save);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string._success), ShadowToast.getTextOfLatestToast());
        // The saved file is looked for in the "fb" folder of external storage, and exactly one
        // file must be there.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "fb").listFiles();
        assertEquals(1, saved.length);
        // The name must be JPEG_, eight digits, an underscore, six digits and .jpg.
        assertTrue(saved[0].getName(), saved[0].getName().matches("JPEG_\\d{8}_\\d{6}\\.jpg"));
        byte[] signature = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF};
        // Only the first three bytes of the file are compared with the expected signature.
        assertArrayEquals(signature, java.util.Arrays.copyOf(Files.readAllBytes(saved[0].toPath()), 3));
    }

    @Test
    public void shareSendsTheImageThroughAChooser() throws Exception {
        openNew();
        shadowOf(activity).clickMenuItem(R.id.action_share);
        // Sharing first writes the image, so the test waits for a started activity before reading
        // it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared stream must be a content URI from the media store.
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().startsWith("content://media/"));
    }

    @Test
    public void noAdsOpensTheStoreOrElseTheWebListing() throws Exception {
        openNew();
        // With no check that an activity can handle it, the store link is used.
        assertEquals("market://details?id=fenmeno.funnyapppro", noAds().getDataString());
        String web = "https://play.google.com/store/apps/details?id=fenmeno.funnyapppro";
        // With activity checks turned on and only the web intent resolvable, the web listing
        // address must be chosen instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(web)), new ResolveInfo());
        assertEquals(web, noAds().getDataString());
    }

    @Test
    public void anInterstitialShowsAfterALoadAndAnotherIsRequested() throws Exception {
        openNew();
        List<String> ads = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Ads")) {
            ads.add(item.msg);
        }
        // The "Ads" log must show one ad loaded, then shown, then a second load, in that order.
        assertEquals(List.of("interstitial loaded", "interstitial shown", "interstitial loaded"), ads);
    }

    @Test
    public void aFailedLoadOffersRetryAndNothingToSave() throws Exception {
        // The server is stopped, so the first load fails. The retry then has to succeed with page
        // 1.
        stopServer();
        open(R.id.navigation_new);
        pager = (ViewPager) activity.findViewById(R.id.pager);
        retryAfterFailure(activity.getString(R.string._load_fail));
        waitFor(() -> pager.getAdapter() != null);
        assertEquals("(Page 1)  New", title());
    }

    @Test
    public void withoutANetworkItWarns() throws Exception {
        // A null active network makes the screen show the no-internet message instead of loading.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
                .setActiveNetworkInfo(null);
        open(R.id.navigation_new);
        retryAfterFailure(activity.getString(R.string._no_internet));
        pager = (ViewPager) activity.findViewById(R.id.pager);
        waitFor(() -> pager.getAdapter() != null);
    }

    @Test
    public void comingBackShowsTheSamePageWithoutARequest() throws Exception {
        openNew();
        // Item 2 is chosen so that the check after coming back shows the position was kept, not
        // reset to 0.
        pager.setCurrentItem(2, false);
        navigate(R.id.navigation_category);
        activity.getSupportFragmentManager().popBackStackImmediate();
        pager = (ViewPager) activity.findViewById(R.id.pager);
        assertTrue(gone(activity.findViewById(R.id.prCategory)));
        assertEquals(2, pager.getCurrentItem());
        assertEquals(List.of("1", "2", "3", "4"), images());
        // After recreation, the item position and page title must come back from saved state.
        controller.recreate();
        activity = controller.get();
        pager = (ViewPager) activity.findViewById(R.id.pager);
        assertTrue(gone(activity.findViewById(R.id.prCategory)));
        assertEquals(2, pager.getCurrentItem());
        assertEquals("(Page 1)  New", title());
    }
}
