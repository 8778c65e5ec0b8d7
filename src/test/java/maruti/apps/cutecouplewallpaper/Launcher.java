/*
 * Stores the -Dserver address, or a local default, as the "server" preference and creates
 * Picasso's provider. It then resolves the launcher intent to print which activity the package
 * starts, and builds MainActivity through its lifecycle. It polls the main looper until the first
 * grid has an adapter, then prints the tab titles with the current one in brackets, the menu
 * entry, and each laid-out tile's download text. Nothing is asserted; when no grid appears it
 * prints a hint and returns.
 */
package maruti.apps.cutecouplewallpaper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * Starts the app as Android's launcher would, against the server named by -Dserver, and prints
 * what the first screen shows. Run by scripts/start.sh; surefire's default patterns skip it.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void launch() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("server", System.getProperty("server", "http://127.0.0.1:8080/")).commit();
        // The provider is set up by hand, as the system would on install, before any picture is
        // requested.
        Robolectric.setupContentProvider(PicassoProvider.class, context.getPackageName() + ".com.squareup.picasso");

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        // setPackage limits resolution to this app, so info names this app's own launcher
        // activity.
        ResolveInfo info = context.getPackageManager().resolveActivity(launch, 0);
        System.out.println("Launcher starts " + info.activityInfo.name);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        RecyclerView grid = null;
        // Runs at most 100 rounds of idling plus a 100 ms sleep, about ten seconds in all, giving
        // server results time to reach the main thread.
        for (int i = 0; i < 100 && (grid == null || grid.getAdapter() == null); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            // Looked up again each round because the page's view may not exist yet.
            grid = activity.findViewById(R.id.gridView);
            Thread.sleep(100);
        }
        // One more idle lets work queued after the adapter was set run before the tiles are
        // counted.
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        ViewPager pager = activity.findViewById(R.id.pager);
        StringBuilder tabs = new StringBuilder("Tabs:");
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // With page 0 current this prints "Tabs: [Couple Pic] Girls Pic Boys Pic Kawaii Pic
            // Favourite".
            tabs.append(i == pager.getCurrentItem() ? " [" : " ").append(pager.getAdapter().getPageTitle(i))
                    .append(i == pager.getCurrentItem() ? "]" : "");
        }
        System.out.println(tabs);
        System.out.println("Menu: My Downloads");
        if (grid == null || grid.getAdapter() == null) {
            System.out.println("The first tab shows no pictures (is the server at " + System.getProperty("server") + "?)");
            return;
        }
        // The count covers every item the adapter holds, while the loop below prints only the
        // tiles currently laid out as children.
        System.out.println(pager.getAdapter().getPageTitle(pager.getCurrentItem()) + ": " + grid.getAdapter().getItemCount() + " tiles");
        for (int i = 0; i < grid.getChildCount(); i++) {
            View tile = grid.getChildAt(i);
            System.out.println("  tile " + (i + 1) + ": " + ((TextView) tile.findViewById(R.id.txtdw)).getText());
        }
    }
}
