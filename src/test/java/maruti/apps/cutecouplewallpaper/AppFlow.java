package maruti.apps.cutecouplewallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.*;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.okhttp.mockwebserver.*;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.*;

import maruti.apps.cutecouplewallpaper.fragments.CouplePicFragment;
import okio.Buffer;

/** The user's way in: a content server listing a red a.jpg and a blue b.jpg, MainActivity and its tiles. */
final class AppFlow {

    /** A @Rule: it starts and stops with each test. */
    static MockWebServer server() {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                if (path.startsWith("/images/")) {
                    Bitmap picture = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
                    picture.eraseColor(path.endsWith("a.jpg") ? Color.RED : Color.BLUE);
                    Buffer jpeg = new Buffer();
                    picture.compress(Bitmap.CompressFormat.JPEG, 100, jpeg.outputStream());
                    return new MockResponse().setBody(jpeg);
                }
                return new MockResponse().setBody(path.startsWith("/cutestatuslist.php")
                        ? "{\"posts\":[{\"statusid\":\"1\",\"statusdesc\":\"a.jpg\",\"totaldw\":\"5\"},"
                        + "{\"statusid\":\"2\",\"statusdesc\":\"b.jpg\",\"totaldw\":\"9\"}]}"
                        : path.startsWith("/cutedwupdate.php") ? "1" : "[]");
            }
        });
        return server;
    }

    static ActivityController<MainActivity> startApp(MockWebServer server) {
        AppTestSupport.useServer(server);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(MainActivity.class, launch).setup();
    }

    /** The grid of the tab showing the given fragment, once it shows count tiles. */
    static RecyclerView grid(MainActivity main, Class<? extends Fragment> tab, int count) throws Exception {
        RecyclerView[] grid = new RecyclerView[1];
        AppTestSupport.idleUntil(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (tab.isInstance(f) && f.getView() != null) {
                    grid[0] = f.getView().findViewById(R.id.gridView);
                }
            }
            return grid[0] != null && grid[0].getAdapter() != null && grid[0].getChildCount() == count;
        });
        return grid[0];
    }

    /** idleUntil with the clock running, as Picasso hands results over after a delay. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        AppTestSupport.idleUntil(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return condition.call();
        });
    }

    /** Taps the first Couple Pic tile; the viewer opens on a.jpg. */
    static SingleViewActivity openFirstPicture(MainActivity main) throws Exception {
        SingleViewActivity viewer = tap(main, grid(main, CouplePicFragment.class, 2), 0, R.id.grid_image, SingleViewActivity.class).get();
        ShadowLooper.idleMainLooper();
        return viewer;
    }

    /** Taps the tile's view and starts the activity that asks for. */
    static <T extends Activity> ActivityController<T> tap(Activity from, RecyclerView grid, int index, int viewId, Class<T> next) {
        grid.getChildAt(index).findViewById(viewId).performClick();
        return Robolectric.buildActivity(next, shadowOf(from).getNextStartedActivity()).setup();
    }
}
