/*
 * Checks that MainActivity's pager adapter reports five pages with the expected titles in order.
 * It also checks that selecting the My Downloads menu item starts MyDownloadActivity.
 */
package maruti.apps.cutecouplewallpaper;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.Menu;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsOnTheFiveTabsAndOpensMyDownloads() {
        // No server is configured here; the test reads only the adapter's count and titles, not
        // the pages' contents.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        PagerAdapter adapter = ((ViewPager) activity.findViewById(R.id.pager)).getAdapter();
        String[] titles = {"Couple Pic", "Girls Pic", "Boys Pic", "Kawaii Pic", "Favourite"};
        assertEquals(titles.length, adapter.getCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], adapter.getPageTitle(i));
        }

        // RoboMenuItem carries just the id, which is all onOptionsItemSelected compares.
        activity.onOptionsItemSelected(new RoboMenuItem(MainActivity.MENU_DOWNLOADS));
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(MyDownloadActivity.class.getName(), next.getComponent().getClassName());
    }
}
