/*
 * Tests favourites end to end against AppFlow's mock server. The heart button in
 * SingleViewActivity toggles an entry, its state follows the page shown, and the entry survives
 * destroying and restarting MainActivity. The Favourite tab lists the entry and drops it on resume
 * after it is removed. The tests also check that a stored entry matches only an identical string,
 * and that with nothing stored the Favourite tab shows its message and has no adapter.
 */
package maruti.apps.cutecouplewallpaper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.*;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.github.clans.fab.FloatingActionButton;
import com.squareup.okhttp.mockwebserver.MockWebServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.util.*;

import maruti.apps.cutecouplewallpaper.fragments.*;
import maruti.apps.cutecouplewallpaper.storage.FavoriteStore;

/** Job 5. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {
    /**
     * As a JUnit rule, each test gets a fresh server that is started before it and shut down after
     * it.
     */
    @Rule
    public final MockWebServer server = AppFlow.server();

    @Test
    public void heartTogglesTheFavouriteAndTheFavouriteTabListsItAfterARestart() throws Exception {
        ActivityController<MainActivity> app = AppFlow.startApp(server);
        SingleViewActivity viewer = AppFlow.openFirstPicture(app.get());
        FloatingActionButton heart = viewer.findViewById(R.id.btn_fav);
        assertHeart(heart, false);
        // The first tap adds a.jpg's entry and fills the heart; the second tap removes it again.
        heart.performClick();
        assertEquals(viewer.getString(R.string.add_favr), ShadowToast.getTextOfLatestToast());
        assertHeart(heart, true);
        heart.performClick();
        assertEquals(viewer.getString(R.string.remove_favr), ShadowToast.getTextOfLatestToast());
        assertHeart(heart, false);
        // A third tap adds the entry back, so the pager checks below expect page 1 empty and page
        // 0 filled.
        heart.performClick();
        ViewPager pager = viewer.findViewById(R.id.myviewpager);
        // b.jpg's page is not a favourite; the heart must update as pages change, without any tap.
        pager.setCurrentItem(1);
        assertHeart(heart, false);
        pager.setCurrentItem(0);
        assertHeart(heart, true);

        // The activity is destroyed completely, so only what FavoriteStore wrote to preferences
        // carries over into the new launch.
        app.pause().stop().destroy();
        app = AppFlow.startApp(server);
        ((ViewPager) app.get().findViewById(R.id.pager)).setCurrentItem(4);
        // Position 4 is the Favourite tab, built as a CategoryFragment. It is expected to show one
        // tile, for a.jpg.
        RecyclerView favourites = AppFlow.grid(app.get(), CategoryFragment.class, 1);
        // The tile shows the totaldw of 5 that the server listed for a.jpg.
        assertEquals("5 Downloads", ((TextView) favourites.getChildAt(0).findViewById(R.id.txtdw)).getText());
        ActivityController<SingleViewActivity> favViewer = AppFlow.tap(app.get(), favourites, 0, R.id.grid_image, SingleViewActivity.class);
        ShadowLooper.idleMainLooper();
        // A viewer opened from this tab takes the tab's name as its title.
        assertEquals("Favourite", favViewer.get().getSupportActionBar().getTitle());
        heart = favViewer.get().findViewById(R.id.btn_fav);
        assertHeart(heart, true);

        // removed in the viewer, it leaves the tab when the tab resumes
        app.pause();
        // The heart is tapped while MainActivity is paused, as it would be with the viewer in
        // front.
        heart.performClick();
        favViewer.pause().stop().destroy();
        app.resume();
        // Waits until the tab's grid shows zero tiles after the resume.
        AppFlow.grid(app.get(), CategoryFragment.class, 0);
    }

    @Test
    public void aFavouriteMatchesOnlyTheWholeEntry() {
        // Built in the same form as the entries the app stores: id, image URL and download count,
        // joined by "]".
        String entry = "1]" + server.url("/images/a.jpg") + "]5";
        // Page 0 holds an entry that only appends "?x" to the URL. It contains the stored text but
        // is not equal to it, so it must not fill the heart.
        CouplePicFragment.statusList = new ArrayList<>(Arrays.asList(entry.replace("a.jpg", "a.jpg?x"), entry));
        new FavoriteStore().addFavorite(AppTestSupport.context(), entry);
        // Opens the viewer directly on the Couple Pic list at position 0, passed as the string
        // "0", without starting MainActivity.
        Intent intent = new Intent(AppTestSupport.context(), SingleViewActivity.class)
                .putExtra("sposition", "0").putExtra("fromFrag", "Couple Pic");
        SingleViewActivity viewer = Robolectric.buildActivity(SingleViewActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        FloatingActionButton heart = viewer.findViewById(R.id.btn_fav);
        assertHeart(heart, false);
        ((ViewPager) viewer.findViewById(R.id.myviewpager)).setCurrentItem(1);
        // Page 1 holds the exact stored entry, so its heart is filled.
        assertHeart(heart, true);
    }

    @Test
    public void withNothingStoredTheFavouriteTabShowsItsMessage() throws Exception {
        ActivityController<MainActivity> app = AppFlow.startApp(server);
        ((ViewPager) app.get().findViewById(R.id.pager)).setCurrentItem(4);
        ShadowLooper.idleMainLooper();
        // Pausing and resuming runs the tab's refresh again with nothing stored.
        app.pause().resume();
        // Null rather than an empty list, because nothing was ever written.
        assertNull(new FavoriteStore().getFavorites(app.get()));
        View tab = app.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CategoryFragment).findFirst().get().getView();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.txtmessage).getVisibility());
        // No adapter is set at all when there are no favourites.
        assertNull(((RecyclerView) tab.findViewById(R.id.gridView)).getAdapter());
    }

    /** The button draws its icon as the top layer of its background. */
    static void assertHeart(FloatingActionButton heart, boolean filled) {
        // The tag must agree with the drawn icon: "fill" goes with heart_fill and "border" goes
        // with heart_bd.
        assertEquals(filled ? "fill" : "border", heart.getTag());
        LayerDrawable layers = (LayerDrawable) heart.getBackground();
        assertEquals(filled ? R.drawable.heart_fill : R.drawable.heart_bd,
                shadowOf(layers.getDrawable(layers.getNumberOfLayers() - 1)).getCreatedFromResId());
    }
}
