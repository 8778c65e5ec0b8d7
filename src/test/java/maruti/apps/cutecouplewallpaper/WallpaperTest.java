package maruti.apps.cutecouplewallpaper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.*;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.squareup.okhttp.mockwebserver.MockWebServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.*;

import maruti.apps.cutecouplewallpaper.service.*;

/** Jobs 7 and 8, with the red a.jpg in view, then the downloaded blue b.jpg. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
    @Rule
    public final MockWebServer server = AppFlow.server();
    ActivityController<MainActivity> app;
    SingleViewActivity viewer;

    @Before
    public void openTheFirstPicture() throws Exception {
        app = AppFlow.startApp(server);
        viewer = AppFlow.openFirstPicture(app.get());
    }

    @Test
    public void viewerAndDownloadDialogSetTheSystemWallpaper() throws Exception {
        viewer.findViewById(R.id.btn_setbg).performClick();
        System.gc();  // Picasso holds the target weakly
        assertWallpaperSet(Color.RED);
        downloadTheSecondPicture().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        assertWallpaperSet(Color.BLUE);
    }

    @Test
    public void everyLiveWallpaperButtonHandsOnTheScaledPictureAndOpensTheChooser() throws Exception {
        viewer.findViewById(R.id.btn_setlivebg).performClick();
        System.gc();
        assertChooserOpened(viewer, Color.RED);

        downloadTheSecondPicture().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertChooserOpened(viewer, Color.BLUE);

        app.get().onOptionsItemSelected(new RoboMenuItem(MainActivity.MENU_DOWNLOADS));
        MyDownloadActivity downloads = Robolectric.buildActivity(MyDownloadActivity.class,
                shadowOf(app.get()).getNextStartedActivity()).setup().get();
        RecyclerView saved = downloads.findViewById(R.id.recycler_view);
        AppFlow.waitFor(() -> saved.getChildCount() == 1);
        AppClass.getInstance().setWallpaperBitmap(null);
        saved.getChildAt(0).findViewById(R.id.ivAlbumThumb).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        assertChooserOpened(downloads, Color.BLUE);

        AppClass.getInstance().setWallpaperBitmap(null);
        SingleViewImageActivity savedViewer = AppFlow.tap(downloads, saved, 0, R.id.ivAlbumThumb, SingleViewImageActivity.class).get();
        savedViewer.findViewById(R.id.rllivebg).performClick();
        assertChooserOpened(savedViewer, Color.BLUE);
    }

    /** Pages to b.jpg, taps Download and waits for the wallpaper dialog. */
    AlertDialog downloadTheSecondPicture() throws Exception {
        ((ViewPager) viewer.findViewById(R.id.myviewpager)).setCurrentItem(1);
        viewer.findViewById(R.id.btn_dw).performClick();
        AppFlow.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Download Wallpaper".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void assertWallpaperSet(int color) throws Exception {
        AppFlow.waitFor(() -> ShadowToast.showedToast("Wallpaper Set"));
        assertTrue(ShadowToast.showedToast("Applying..."));
        assertPicture(color, shadowOf(WallpaperManager.getInstance(AppTestSupport.context())).getBitmap(WallpaperManager.FLAG_SYSTEM));
        ShadowToast.reset();
    }

    static void assertChooserOpened(Activity from, int color) throws Exception {
        Intent[] next = new Intent[1];
        AppFlow.waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, next[0].getAction());
        assertEquals(new ComponentName(from, MyWallpaperService.class),
                next[0].getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        assertPicture(color, AppClass.getInstance().getWallpaperBitmap());
    }

    /** Scaled to the screen, and the served picture's colour. */
    static void assertPicture(int color, Bitmap picture) {
        assertEquals(AppClass.screenWidth, picture.getWidth());
        assertEquals(AppClass.screenHeight, picture.getHeight());
        int pixel = picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2);
        assertTrue(Integer.toHexString(pixel), Math.abs(Color.red(pixel) - Color.red(color)) + Math.abs(Color.blue(pixel) - Color.blue(color)) < 40);
    }
}
