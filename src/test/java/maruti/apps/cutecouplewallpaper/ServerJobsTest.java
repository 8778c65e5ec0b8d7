/*
 * Drives MainActivity and SingleViewActivity under Robolectric against a loopback MockWebServer
 * whose dispatcher answers each endpoint from per-test fields and records every requested path.
 * Each test sets those fields (entry count, reply bodies, socket policies, download delay) before
 * launching, and the dispatcher reads them when the app's requests arrive. Static helpers find a
 * tab's grid through the pager's fragment tags, read every tile's download text by binding fresh
 * view holders, and count shown dialogs and interstitial log lines. Setup zeroes AppClass's static
 * close count and house ad fields before each test, and teardown shuts the server down.
 */
package maruti.apps.cutecouplewallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.squareup.okhttp.mockwebserver.Dispatcher;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;
import com.squareup.okhttp.mockwebserver.SocketPolicy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import maruti.apps.cutecouplewallpaper.fragments.BoysPicFragment;
import maruti.apps.cutecouplewallpaper.fragments.CouplePicFragment;
import maruti.apps.cutecouplewallpaper.fragments.OnlineFragment;
import maruti.apps.cutecouplewallpaper.fragments.StatusListFragment;
import maruti.apps.cutecouplewallpaper.service.AppClass;

/** Jobs 2, 3, 4, 6, 14 and 15: the server tabs, the viewer and downloads, against a MockWebServer. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
    /**
     * Body served for every /images/ request, so a saved download can be compared byte for byte
     * against it.
     */
    static final byte[] PICTURE = "picture-bytes".getBytes();
    final MockWebServer server = new MockWebServer();
    /**
     * Synchronized because the dispatcher adds to it on MockWebServer's serving threads while the
     * test thread reads it inside idleUntil conditions.
     */
    final List<String> requested = Collections.synchronizedList(new ArrayList<String>());
    /**
     * entries sets how many posts list() builds per category; dwDelay holds back the
     * download-count reply body, in milliseconds.
     */
    int entries = 4, dwDelay;
    /**
     * A null listReply means each category's list is generated by list(); anything else replaces
     * every category's list with that body, and dwReply is what the download-count endpoint
     * returns.
     */
    String listReply, update = "[]", ads = "{\"posts\":[]}", dwReply = "1";
    /**
     * KEEP_OPEN is the normal policy; a test sets DISCONNECT_AFTER_REQUEST to cut list requests
     * off before any reply is sent.
     */
    SocketPolicy listPolicy = SocketPolicy.KEEP_OPEN;
    /**
     * When true, pictures are sent in 4-byte chunks and the connection drops mid-body, so a
     * download starts but never completes.
     */
    boolean cutPictures;

    @Before
    public void startServer() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                requested.add(path);
                if (path.startsWith("/cutestatuslist.php?catid=")) {
                    // The prefix "/cutestatuslist.php?catid=" is 26 characters, so substring(26)
                    // is the category id: "/cutestatuslist.php?catid=3" gives "3".
                    return new MockResponse().setBody(listReply != null ? listReply : list(path.substring(26))).setSocketPolicy(listPolicy);
                } else if (path.startsWith("/cutedwupdate.php?statusid=")) {
                    return new MockResponse().setBody(dwReply).setBodyDelay(dwDelay, TimeUnit.MILLISECONDS);
                } else if (path.equals("/couplewallpaper.json")) {
                    return new MockResponse().setBody(update);
                } else if (path.equals("/alex_ads.php")) {
                    return new MockResponse().setBody(ads);
                } else if (path.startsWith("/images/")) {
                    return cutPictures ? new MockResponse().setChunkedBody(new okio.Buffer().write(PICTURE), 4)
                            .setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY)
                            : new MockResponse().setBody(new okio.Buffer().write(PICTURE));
                }
                // Any other path gets a 404 but is still recorded in requested.
                return new MockResponse().setResponseCode(404);
            }
        });
        // Port 0 lets the system choose a free loopback port, so repeated runs don't collide.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        AppTestSupport.useServer(server);
        // The close count and house ad live in AppClass statics that outlive any activity, so they
        // are cleared to keep one test's interstitials and ads out of the next.
        AppClass.setCloseCount(0);
        AppClass.adPicture = AppClass.adUrl = AppClass.adName = null;
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    /** Entry i of category c: statusid "c0i", picture "c_i.jpg", i * 10 downloads. */
    String list(String catid) {
        // With entries = 2 and catid "1" this gives
        // {"posts":[{"statusid":"100","statusdesc":"1_0.jpg","totaldw":"0"},{"statusid":"101","statusdesc":"1_1.jpg","totaldw":"10"}]}.
        StringBuilder json = new StringBuilder("{\"posts\":[");
        for (int i = 0; i < entries; i++) {
            json.append(i > 0 ? "," : "").append("{\"statusid\":\"").append(catid).append("0").append(i)
                    .append("\",\"statusdesc\":\"").append(catid).append("_").append(i)
                    .append(".jpg\",\"totaldw\":\"").append(i * 10).append("\"}");
        }
        return json.append("]}").toString();
    }

    static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Shows the tab and waits for its grid to be filled. */
    static RecyclerView showTab(MainActivity activity, int tab) throws Exception {
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(tab, false);
        // Polls for the adapter rather than idling once, because the list comes from a server
        // request and the grid has no adapter until the reply is parsed.
        AppTestSupport.idleUntil(() -> grid(activity, tab).getAdapter() != null);
        return grid(activity, tab);
    }

    static View tab(MainActivity activity, int tab) {
        // FragmentPagerAdapter tags each page fragment "android:switcher:<pager id>:<position>",
        // which is how the tab's fragment is found without holding a reference to it.
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab).getView();
    }

    static RecyclerView grid(MainActivity activity, int tab) {
        return tab(activity, tab).findViewById(R.id.gridView);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The "N Downloads" text of every tile, in grid order, as the grid's adapter binds them. */
    @SuppressWarnings("unchecked")
    static List<String> tiles(RecyclerView grid) {
        List<String> texts = new ArrayList<>();
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = grid.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A fresh holder per position binds every entry, including those off screen that
            // findViewHolderForAdapterPosition would not reach; view type 0 is used for every
            // tile.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(grid, 0);
            adapter.bindViewHolder(holder, i);
            texts.add(((TextView) holder.itemView.findViewById(R.id.txtdw)).getText().toString());
        }
        return texts;
    }

    static void pullToRefresh(RecyclerView grid) {
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) grid.getParent();
        // Calls the listener the app registered, read from SwipeRefreshLayout's private mListener
        // field, instead of performing a drag; the assertion then checks the refresh ended
        // synchronously and cleared the spinner.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        assertFalse(swipe.isRefreshing());
    }

    /** How many shown dialogs had this title. */
    static int shown(String title) {
        int shown = 0;
        // ShadowDialog keeps every dialog shown during the test, dismissed or not, so this counts
        // shows across relaunches within one test.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && title.equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
                shown++;
            }
        }
        return shown;
    }

    static boolean loadingShown() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Unlike shown(), only a ProgressDialog still on screen counts, so a loading dialog
            // that was shown and then closed gives false.
            if (dialog instanceof ProgressDialog && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    static int adsShown() {
        int shown = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Ads")) {
            // Interstitials are counted from their log line under tag "Ads", not from any ad view.
            shown += item.msg.equals("interstitial show on SingleViewActivity") ? 1 : 0;
        }
        return shown;
    }

    @Test
    public void eachServerTabAsksForItsCategoryAndShowsOneTilePerEntry() throws Exception {
        MainActivity activity = launch();
        // Tab t asks for category t + 1 and, with 4 entries, shows tiles of 0, 10, 20 and 30
        // downloads in list order.
        for (int tab = 0; tab < 4; tab++) {
            RecyclerView grid = showTab(activity, tab);
            assertTrue(requested.contains("/cutestatuslist.php?catid=" + (tab + 1)));
            assertEquals(List.of("0 Downloads", "10 Downloads", "20 Downloads", "30 Downloads"), tiles(grid));
        }
        // the thumbnails come from AppClass.getSecondDecoded() + statusdesc
        AppTestSupport.idleUntil(() -> {
            // Waits until all 16 thumbnail paths, four categories of 4 entries, have been
            // requested.
            for (int c = 1; c <= 4; c++) {
                for (int i = 0; i < entries; i++) {
                    if (!requested.contains("/images/" + c + "_" + i + ".jpg")) return false;
                }
            }
            return true;
        });
    }

    @Test
    public void offlineEachServerTabOffersTheWifiSettingsInstead() throws Exception {
        ConnectivityManager connectivity = AppTestSupport.context().getSystemService(ConnectivityManager.class);
        // A null active network makes the app behave as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity activity = launch();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(3, false);
        // Switching to the last tab brings up the rest of the server tabs, so each has shown its
        // own offline dialog once the looper idles.
        idle();

        assertEquals(4, shown("No Internet Connection"));
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        }
        // Nothing reached the server, not even the update notice or house ads.
        assertTrue(requested.isEmpty());
    }

    @Test
    public void pullToRefreshReshufflesWithoutAskingAgainAndTopButtonScrollsBack() throws Exception {
        // Twenty entries make an unchanged order after reshuffling unlikely enough for
        // assertNotEquals.
        entries = 20;
        MainActivity activity = launch();
        RecyclerView couple = showTab(activity, 0);
        List<String> before = tiles(couple);
        pullToRefresh(couple);
        List<String> after = tiles(couple);
        assertNotEquals(before, after);
        // Sorting both proves the refresh reordered the same entries rather than loading a new
        // list; the request counts at the end confirm there was no second fetch.
        Collections.sort(before);
        Collections.sort(after);
        assertEquals(before, after);

        couple.scrollBy(0, 3000);
        idle();
        View top = tab(activity, 0).findViewById(R.id.btntop);
        // Scrolling 3000 pixels down is expected to reveal the top button, and clicking it returns
        // to position 0 and hides it again.
        assertEquals(View.VISIBLE, top.getVisibility());
        top.performClick();
        idle();
        assertEquals(0, ((LinearLayoutManager) couple.getLayoutManager()).findFirstVisibleItemPosition());
        assertEquals(View.GONE, top.getVisibility());

        // Kawaii Pic keeps the pairs (0, 10), (20, 30), ... together
        RecyclerView kawaii = showTab(activity, 3);
        before = tiles(kawaii);
        pullToRefresh(kawaii);
        after = tiles(kawaii);
        assertNotEquals(before, after);
        // Each even position must start a pair: with 20 entries, 0 goes with 10 and 20 with 30, so
        // first % 20 == 0 and the next tile reads first + 10.
        for (int i = 0; i < after.size(); i += 2) {
            int first = Integer.parseInt(after.get(i).split(" ")[0]);
            assertEquals(0, first % 20);
            assertEquals((first + 10) + " Downloads", after.get(i + 1));
        }
        assertEquals(1, Collections.frequency(requested, "/cutestatuslist.php?catid=1"));
        assertEquals(1, Collections.frequency(requested, "/cutestatuslist.php?catid=4"));
    }

    @Test
    public void anOddLastKawaiiEntryStaysLastWhenThePairsAreReshuffled() throws Exception {
        // With 5 entries the pairs are (0, 10) and (20, 30), and the unpaired 40 entry must stay
        // at index 4.
        entries = 5;
        RecyclerView kawaii = showTab(launch(), 3);
        pullToRefresh(kawaii);
        List<String> after = tiles(kawaii);
        assertEquals(5, after.size());
        assertEquals("40 Downloads", after.get(4));
    }

    /** Taps a tile of Couple Pic and returns the intent it starts. */
    static Intent tapCouplePicTile(int tile) throws Exception {
        MainActivity activity = launch();
        RecyclerView grid = showTab(activity, 0);
        // findViewHolderForAdapterPosition only finds laid-out tiles, so tile must be one shown on
        // the first screen.
        grid.findViewHolderForAdapterPosition(tile).itemView.findViewById(R.id.grid_image).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(SingleViewActivity.class.getName(), open.getComponent().getClassName());
        // The position travels as a String extra, not an int.
        assertEquals(String.valueOf(tile), open.getStringExtra("sposition"));
        assertEquals("Couple Pic", open.getStringExtra("fromFrag"));
        return open;
    }

    static ActivityController<SingleViewActivity> view(Intent open) {
        return Robolectric.buildActivity(SingleViewActivity.class, open).setup();
    }

    @Test
    public void viewerSwipesThroughTheCategoryAndShowsInterstitialsAtTheCountedMoments() throws Exception {
        // Twelve entries allow ten swipes from position 1 to position 11.
        entries = 12;
        Intent open = tapCouplePicTile(1);
        ActivityController<SingleViewActivity> controller = view(open);
        SingleViewActivity viewer = controller.get();
        ViewPager pager = viewer.findViewById(R.id.myviewpager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(CouplePicFragment.statusList.get(1), viewer.currentPicture);
        // the first page shown counts as the first page change, so the 4th and 9th swipes show one
        List<Integer> adsAfterSwipe = new ArrayList<>();
        for (int swipe = 1; swipe <= 10; swipe++) {
            pager.setCurrentItem(1 + swipe, false);
            idle();
            assertEquals(CouplePicFragment.statusList.get(1 + swipe), viewer.currentPicture);
            adsAfterSwipe.add(adsShown());
        }
        // So every fifth counted change shows one: changes 5 and 10 fall on swipes 4 and 9, where
        // the running totals step up.
        assertEquals(List.of(0, 0, 0, 1, 1, 1, 1, 1, 2, 2), adsAfterSwipe);

        // every third close shows one
        List<Integer> adsAfterClose = new ArrayList<>();
        for (int close = 1; close <= 3; close++) {
            // Each close destroys the viewer and a new one is built from the same intent; the
            // close count lives in AppClass, which startServer zeroed, so only the third close
            // adds one to the 2 swipe interstitials.
            controller.pause().stop().destroy();
            adsAfterClose.add(adsShown());
            controller = view(open);
        }
        assertEquals(List.of(2, 2, 3), adsAfterClose);
    }

    @Test
    public void downloadSavesThePictureInViewReportsItAndOffersToSetIt() throws Exception {
        ActivityController<SingleViewActivity> controller = view(tapCouplePicTile(0));
        SingleViewActivity viewer = controller.get();
        ((ViewPager) viewer.findViewById(R.id.myviewpager)).setCurrentItem(2, false);
        idle();
        File saved = new File(Environment.getExternalStorageDirectory(), "CuteCouplepic/1_2.jpg");

        viewer.findViewById(R.id.btn_dw).performClick();
        // Both the offer dialog and the download report come from background work, so the test
        // polls until both have happened.
        AppTestSupport.idleUntil(() -> shown("Download Wallpaper") == 1 && requested.contains("/cutedwupdate.php?statusid=102"));
        assertArrayEquals(PICTURE, Files.readAllBytes(saved.toPath()));
        assertFalse(ShadowToast.showedToast("Try again later"));
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Live Wallpaper", offer.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Wallpaper", offer.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        assertEquals("Cancel", offer.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppTestSupport.idleUntil(() -> !offer.isShowing());

        // the same picture again: nothing is written and nothing is offered
        assertTrue(saved.setLastModified(1000));
        viewer.findViewById(R.id.btn_dw).performClick();
        // Read straight after the click, before idling, so the app answers an already saved
        // picture on the click itself.
        assertEquals("Download complete.", ShadowToast.getTextOfLatestToast());
        idle();
        assertEquals(1000, saved.lastModified());
        // The same dialog instance still being the latest proves no new offer was built.
        assertSame(offer, ShadowAlertDialog.getLatestAlertDialog());

        // leaving after a button action shows an interstitial (this is only the first close)
        assertEquals(0, adsShown());
        controller.pause().stop().destroy();
        assertEquals(1, adsShown());
    }

    @Test
    public void aSlowZeroDownloadReplyDoesNotHoldTheScreenAndSaysTryAgainLater() throws Exception {
        // A "0" reply is what the app answers with "Try again later".
        dwReply = "0";
        dwDelay = 2000;
        SingleViewActivity viewer = view(tapCouplePicTile(0)).get();
        long start = System.currentTimeMillis();
        viewer.findViewById(R.id.btn_dw).performClick();
        // The click returns within a second despite the 2000 ms reply delay, so it does not wait
        // for the download-count request.
        assertTrue(System.currentTimeMillis() - start < 1000);
        AppTestSupport.idleUntil(() -> ShadowToast.showedToast("Try again later"));
        // statusid 100 is category 1, entry 0.
        assertTrue(requested.contains("/cutedwupdate.php?statusid=100"));
        // the picture is saved all the same; wait for it so no task outlives the test
        AppTestSupport.idleUntil(() -> shown("Download Wallpaper") == 1);
    }

    /**
     * Builds the update JSON with the given updateflag; title, message and page URL are fixed for
     * the assertions.
     */
    String notice(String flag) {
        return "[{\"title\":\"New version\",\"message\":\"Please update\",\"pageurl\":\"http://example.com/app\",\"updateflag\":\"" + flag + "\"}]";
    }

    @Test
    public void updateNoticeShowsUntilOkAndAFalseFlagForgetsTheOk() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppTestSupport.context());
        update = notice("true");
        MainActivity activity = launch();
        showTab(activity, 3);
        assertTrue(requested.contains("/couplewallpaper.json"));
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("New version", shadowOf(shown).getTitle().toString());
        assertEquals("Please update", shadowOf(shown).getMessage().toString());
        shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // OK stores UpdateCount = true, and the notice is not shown again on the next launch.
        assertTrue(prefs.getBoolean("UpdateCount", false));
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://example.com/app", page.getDataString());

        // A fresh launch with the same true flag: the count stays 1 because shown() counts every
        // dialog of the whole test.
        showTab(launch(), 3);
        assertEquals(1, shown("New version"));

        // A false flag sets UpdateCount back to false and shows no notice.
        update = notice("false");
        showTab(launch(), 3);
        assertFalse(prefs.getBoolean("UpdateCount", true));
        assertEquals(1, shown("New version"));
    }

    @Test
    public void kawaiiPicLeavesTheHouseAdInAppClass() throws Exception {
        // The ad points at the mock server, so its picture request is answered by the images
        // branch.
        String pic = server.url("/images/ad.jpg").toString(), url = server.url("/ad").toString();
        ads = "{\"posts\":[{\"ad_pic\":\"" + pic + "\",\"ad_url\":\"" + url + "\",\"ad_name\":\"Cute ad\"}]}";
        showTab(launch(), 3);
        assertTrue(requested.contains("/alex_ads.php"));
        assertEquals(pic, AppClass.adPicture);
        assertEquals(url, AppClass.adUrl);
        assertEquals("Cute ad", AppClass.adName);
    }

    @Test
    public void repliesThatAreNotTheExpectedJsonLeaveEveryListEmpty() throws Exception {
        // Every list, the update notice and the house ads get the same HTML body, which none of
        // them can parse.
        listReply = update = ads = "<html>Server error</html>";
        MainActivity activity = launch();
        // every list, the update notice and the house ads fail to parse: 2 on start, 4 more on Kawaii Pic
        AppTestSupport.idleUntil(() -> ShadowLog.getLogsForTag("err:").size() == 2);
        assertNull(grid(activity, 0).getAdapter());
        assertNull(grid(activity, 1).getAdapter());
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(3, false);
        AppTestSupport.idleUntil(() -> ShadowLog.getLogsForTag("err:").size() == 6);
        assertNull(grid(activity, 2).getAdapter());
        assertNull(grid(activity, 3).getAdapter());
        // The parsed entries are kept in static lists, so those are checked directly as well as
        // through the missing adapters.
        assertTrue(CouplePicFragment.statusList.isEmpty());
        assertTrue(OnlineFragment.sharedImages.isEmpty());
        assertTrue(BoysPicFragment.statusList.isEmpty());
        assertTrue(StatusListFragment.statusEntries.isEmpty());
        assertNull(AppClass.adPicture);
        assertFalse("Loading... is closed", loadingShown());
    }

    @Test
    public void listRequestsCutOffCloseTheLoadingDialog() throws Exception {
        // The server drops each list connection right after reading the request, so the app gets
        // an I/O failure instead of a body.
        listPolicy = SocketPolicy.DISCONNECT_AFTER_REQUEST;
        MainActivity activity = launch();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(3, false);
        // Waits until four dialogs have been shown and no loading dialog is still up; each failed
        // request must close its own loading dialog.
        AppTestSupport.idleUntil(() -> ShadowDialog.getShownDialogs().size() == 4 && !loadingShown());
        assertNull(grid(activity, 3).getAdapter());
    }

    @Test
    public void aDownloadCutOffLeavesNoFileSoTheNextTryFetchesItAgain() throws Exception {
        // Pictures now end after a partial body, so the save must fail and leave no partial file
        // behind.
        cutPictures = true;
        SingleViewActivity viewer = view(tapCouplePicTile(0)).get();
        File saved = new File(Environment.getExternalStorageDirectory(), "CuteCouplepic/1_0.jpg");
        viewer.findViewById(R.id.btn_dw).performClick();
        AppTestSupport.idleUntil(() -> ShadowToast.showedToast("Try again later..."));
        assertFalse(saved.exists());

        // With whole pictures again, the same tap downloads afresh, because the first attempt left
        // no file to count as already saved.
        cutPictures = false;
        viewer.findViewById(R.id.btn_dw).performClick();
        AppTestSupport.idleUntil(() -> shown("Download Wallpaper") == 1);
        assertArrayEquals(PICTURE, Files.readAllBytes(saved.toPath()));
    }
}
