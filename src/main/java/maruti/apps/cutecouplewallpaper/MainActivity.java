/*
 * Builds a five-page ViewPager and an options menu with one entry. The pager's adapter creates a
 * new fragment for each position and gives it two arguments: "catid", which is its one-based
 * position as a string, and "catname", which is its title from TITLES. The menu entry starts
 * MyDownloadActivity. onCreate also stores the activity in the static instance field, so code that
 * reads that field gets the most recently created MainActivity.
 */
package maruti.apps.cutecouplewallpaper;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import maruti.apps.cutecouplewallpaper.fragments.BoysPicFragment;
import maruti.apps.cutecouplewallpaper.fragments.CategoryFragment;
import maruti.apps.cutecouplewallpaper.fragments.CouplePicFragment;
import maruti.apps.cutecouplewallpaper.fragments.OnlineFragment;
import maruti.apps.cutecouplewallpaper.fragments.StatusListFragment;

/**
 * Launcher: the five category tabs, and an options-menu entry for My Downloads.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Assigned on each onCreate. Nothing in this class clears it, so it keeps referring to the
     * last activity created.
     */
    public static MainActivity instance;
    /**
     * Sets the page order. getCount returns this array's length, and getItem and getPageTitle
     * index it by position, so adding a title adds a page.
     */
    static final String[] TITLES = {"Couple Pic", "Girls Pic", "Boys Pic", "Kawaii Pic", "Favourite"};
    /**
     * The same id is used by onCreateOptionsMenu and onOptionsItemSelected. MainActivityTest
     * builds a menu item with it directly.
     */
    static final int MENU_DOWNLOADS = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        instance = this;
        ViewPager viewPager = findViewById(R.id.pager);
        // With this behaviour only the page on screen reaches the resumed state. Neighbouring
        // pages that the pager keeps alive stay merely started.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                Fragment fragment;
                switch (position) {
                    case 0:
                        fragment = new CouplePicFragment();
                        break;
                    case 1:
                        fragment = new OnlineFragment();
                        break;
                    case 2:
                        fragment = new BoysPicFragment();
                        break;
                    case 3:
                        fragment = new StatusListFragment();
                        break;
                    // Covers position 4, the Favourite tab, and any position beyond the cases
                    // above.
                    default:
                        fragment = new CategoryFragment();
                }
                Bundle arguments = new Bundle();
                // The id is one-based: position 0 gives catid "1" and position 4 gives "5".
                arguments.putString("catid", String.valueOf(position + 1));
                arguments.putString("catname", TITLES[position]);
                fragment.setArguments(arguments);
                return fragment;
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_DOWNLOADS, Menu.NONE, "My Downloads");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_DOWNLOADS) {
            startActivity(new Intent(this, MyDownloadActivity.class));
            return true;
        }
        // Any other item gets the framework's default handling.
        return super.onOptionsItemSelected(item);
    }
}
