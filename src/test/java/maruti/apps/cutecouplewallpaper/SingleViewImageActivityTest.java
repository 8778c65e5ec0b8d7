/*
 * Opens SingleViewImageActivity the way the downloads screen does, by tapping a saved picture's
 * tile or choosing play from its menu and building the viewer from the started intent, then checks
 * titles, paging, double-tap zoom, bar toggling, deleting and the timed slideshow. Pictures are
 * written with MyDownloadActivityTest's helpers before the downloads screen opens. Gestures are
 * timed MotionEvents whose effect is read from the image matrix's x scale, and the slideshow is
 * waited for in real time while the main looper is advanced in step, since its Timer runs on its
 * own thread.
 */
package maruti.apps.cutecouplewallpaper;

import static maruti.apps.cutecouplewallpaper.MyDownloadActivityTest.confirm;
import static maruti.apps.cutecouplewallpaper.MyDownloadActivityTest.open;
import static maruti.apps.cutecouplewallpaper.MyDownloadActivityTest.pick;
import static maruti.apps.cutecouplewallpaper.MyDownloadActivityTest.save;
import static maruti.apps.cutecouplewallpaper.MyDownloadActivityTest.tile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import maruti.apps.cutecouplewallpaper.view.PagerImageView;

@RunWith(RobolectricTestRunner.class)
public class SingleViewImageActivityTest {

    /** Taps the tile and starts the viewer with the intent that makes. */
    static SingleViewImageActivity openTile(MyDownloadActivity downloads, int position) {
        tile(downloads, position).findViewById(R.id.ivAlbumThumb).performClick();
        // Robolectric only records the started intent, so the viewer is built from it here.
        Intent intent = shadowOf(downloads).getNextStartedActivity();
        return Robolectric.buildActivity(SingleViewImageActivity.class, intent).setup().get();
    }

    private static int page(SingleViewImageActivity viewer) {
        return ((ViewPager) viewer.findViewById(R.id.viewPager)).getCurrentItem();
    }

    private static boolean shown(SingleViewImageActivity viewer, int id) {
        return viewer.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Lets real time pass (the slideshow's Timer) with the main looper in step. */
    private static boolean until(Callable<Boolean> condition, long millis) throws Exception {
        // Each 20 ms step sleeps real time and advances the looper by the same amount; it returns
        // false on timeout, which tests use as a plain wait with a condition that never holds.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return true;
            }
        }
        return false;
    }

    private static void tap(View view, long down, long up) {
        // Both events land at (100, 100) with the given down and up times, so two taps can be
        // placed inside or outside the double-tap window.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, up, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    /** The zoom's first frame comes after its 200 ms, so it lands in one exact step (see report). */
    private static float zoomAfterDoubleTap(ImageView image) throws Exception {
        long t = SystemClock.uptimeMillis();
        tap(image, t, t + 50);
        // The second tap starts 100 ms after the first ends, close enough to count as a double
        // tap.
        tap(image, t + 150, t + 200);
        Thread.sleep(250);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return scale(image);
    }

    private static float scale(ImageView image) {
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        // MSCALE_X of the image matrix is the current zoom factor along x.
        return values[Matrix.MSCALE_X];
    }

    @Test
    public void tileOpensViewerTitledWithItsNameCutAfterFifteenAndPagingRetitles() throws Exception {
        // A 19-character name is cut to its first 15 characters plus "..": "wallpaper_00123.jpg"
        // becomes "wallpaper_00123..", while the 15-character "fifteen_ch1.jpg" is kept whole.
        save("wallpaper_00123.jpg", 2);
        save("fifteen_ch1.jpg", 1);
        MyDownloadActivity downloads = open().get();
        SingleViewImageActivity viewer = openTile(downloads, 1);

        assertEquals(1, page(viewer));
        assertEquals("wallpaper_00123..", viewer.getSupportActionBar().getTitle());
        ((ViewPager) viewer.findViewById(R.id.viewPager)).setCurrentItem(0);
        assertEquals("fifteen_ch1.jpg", viewer.getSupportActionBar().getTitle());
        assertEquals("fifteen_ch1.jpg", openTile(downloads, 0).getSupportActionBar().getTitle());
    }

    @Test
    public void doubleTapCyclesZoomAndSingleTapTogglesBars() throws Exception {
        save("only.jpg", 1);
        SingleViewImageActivity viewer = openTile(open().get(), 0);
        ViewPager pager = viewer.findViewById(R.id.viewPager);
        AppTestSupport.idleUntil(() -> ((ImageView) pager.getChildAt(0)).getDrawable() != null);
        PagerImageView image = (PagerImageView) pager.getChildAt(0);
        float base = scale(image);
        // Three double taps step the scale from base to 1.75 times base, then to 3 times base,
        // then back to base.
        assertEquals(1.75f * base, zoomAfterDoubleTap(image), 0.01f);
        assertEquals(3f * base, zoomAfterDoubleTap(image), 0.01f);
        assertEquals(base, zoomAfterDoubleTap(image), 0.01f);

        for (boolean barsShown : new boolean[]{false, true}) {
            long t = SystemClock.uptimeMillis();
            tap(image, t, t + 50);
            // A full second lets the tap settle as a single tap before the bars are read; the
            // first tap hides rlBottom and the second shows it again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(barsShown, shown(viewer, R.id.rlBottom));
        }
    }

    @Test
    public void deleteConfirmedRemovesFileClosesViewerAndTile() throws Exception {
        File kept = save("kept.jpg", 2);
        File gone = save("gone.jpg", 1);
        MyDownloadActivity downloads = open().get();
        SingleViewImageActivity viewer = openTile(downloads, 0);

        viewer.findViewById(R.id.rlDelete).performClick();
        // Cancelling first proves the file survives an unconfirmed delete.
        confirm(R.id.rlCancel);
        assertTrue(gone.exists());
        viewer.findViewById(R.id.rlDelete).performClick();
        confirm(R.id.rlDelete);
        AppTestSupport.idleUntil(viewer::isFinishing);

        assertFalse(gone.exists());
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
        // The downloads screen's adapter and its static item list both drop the deleted picture,
        // leaving only the kept file.
        assertEquals(1, downloads.adapter.getItemCount());
        assertEquals(kept.getAbsolutePath(), MyDownloadActivity.items.get(0).fileName);
    }

    @Test
    public void playRunsTheSlideshowOnePictureASecondToTheLast() throws Exception {
        save("c.jpg", 3);
        save("b.jpg", 2);
        save("a.jpg", 1);
        MyDownloadActivity downloads = open().get();
        pick(downloads, R.id.item_play);
        Intent play = shadowOf(downloads).getNextStartedActivity();
        long start = System.currentTimeMillis();
        SingleViewImageActivity viewer = Robolectric.buildActivity(SingleViewImageActivity.class, play).setup().get();
        assertTrue(shown(viewer, R.id.btn_pause));

        assertTrue(until(() -> page(viewer) == 1, 3000));
        // Page 1 is not reached before about a second has passed, allowing 10 ms of slack, and
        // page 2 not before about two seconds.
        assertTrue(System.currentTimeMillis() - start >= 990);
        assertFalse("the bars faded out", shown(viewer, R.id.rlBottom));
        assertTrue(until(() -> page(viewer) == 2, 3000));
        assertTrue(System.currentTimeMillis() - start >= 1990);
        // On the last picture the slideshow stops by itself, swapping the pause button back for
        // the slideshow button.
        assertTrue(until(() -> !shown(viewer, R.id.btn_pause), 3000));
        assertTrue(shown(viewer, R.id.btn_slideshow));
        // Another 1.5 s proves the page no longer changes and that the bars come back once it has
        // stopped.
        until(() -> false, 1500);
        assertEquals(2, page(viewer));
        assertTrue(shown(viewer, R.id.rlBottom));
    }

    @Test
    public void slideshowStartedOnTheLastPictureStopsAndPauseOrLeavingStopsIt() throws Exception {
        save("b.jpg", 2);
        save("a.jpg", 1);
        MyDownloadActivity downloads = open().get();
        SingleViewImageActivity last = openTile(downloads, 1);
        last.findViewById(R.id.btn_slideshow).performClick();
        // Started on the last picture, the slideshow has no next page and stops without paging.
        until(() -> false, 1500);
        assertEquals(1, page(last));
        assertTrue(shown(last, R.id.btn_slideshow) && !shown(last, R.id.btn_pause));

        SingleViewImageActivity first = openTile(downloads, 0);
        first.findViewById(R.id.btn_slideshow).performClick();
        // Pausing right after the start must stop it before its first one-second tick.
        first.findViewById(R.id.btn_pause).performClick();
        pick(downloads, R.id.item_play);
        ActivityController<SingleViewImageActivity> left = Robolectric.buildActivity(SingleViewImageActivity.class,
                shadowOf(downloads).getNextStartedActivity()).setup().pause().stop().destroy();
        // Both viewers are still on page 0 after 1.5 s, longer than one slideshow tick.
        until(() -> false, 1500);
        assertEquals(0, page(first));
        assertEquals(0, page(left.get()));
        assertTrue(shown(first, R.id.btn_slideshow));
    }
}
