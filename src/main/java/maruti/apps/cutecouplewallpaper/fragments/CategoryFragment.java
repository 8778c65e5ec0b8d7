/*
 * Shows a two-column grid of image entries for one category, with a banner ad, pull-to-refresh
 * that reshuffles the grid, and a button that jumps back to the top. Only the "Favourite" category
 * is filled here. Both onCreateView and onResume read the saved list from FavoriteStore, toggle
 * the empty message, and hand an array copy to a new DownloadAdapter. The static sharedImages
 * field is pointed at that same favourites list, so reshuffle, fired by the refresh gesture,
 * reorders it in place and rebuilds the adapter from it.
 */
package maruti.apps.cutecouplewallpaper.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import maruti.apps.cutecouplewallpaper.R;
import maruti.apps.cutecouplewallpaper.adapters.DownloadAdapter;
import maruti.apps.cutecouplewallpaper.storage.FavoriteStore;

public class CategoryFragment extends Fragment {

    View rootView;
    LinearLayoutManager layoutManager;
    String categoryName;
    /**
     * Array snapshot of the current list, rebuilt each time a new adapter is made.
     */
    String[] imageUrls;
    SwipeRefreshLayout swipeRefresh;
    RecyclerView recyclerView;
    DownloadAdapter adapter;
    FavoriteStore favouriteStore;
    ArrayList<String> favourites;
    /**
     * Static, so every instance of this class shares it; after a load it is the same list object
     * as favourites, not a copy.
     */
    public static ArrayList<String> sharedImages = new ArrayList<>();
    Button scrollTopButton;
    TextView messageView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // If getArguments() gives null, no view is built and the field is returned as it stands,
        // which is null on the first call.
        if (getArguments() == null) {
            return rootView;
        }

        // The "catname" argument picks the mode: in this method only the exact text "Favourite"
        // loads data, and any other name leaves the grid with no adapter.
        categoryName = getArguments().getString("catname");
        rootView = inflater.inflate(
                R.layout.activity_fragment, container, false);
        recyclerView = rootView
                .findViewById(R.id.gridView);
        messageView = rootView.findViewById(R.id.txtmessage);
        recyclerView.setHasFixedSize(true);
        // Two columns, scrolling vertically; reshuffle reuses this same manager.
        layoutManager = new GridLayoutManager(getActivity(), 2);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        AdView mAdView = rootView.findViewById(R.id.adBanner);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        recyclerView.setLayoutManager(layoutManager);
        scrollTopButton = rootView.findViewById(R.id.btntop);

        // Non-null default for categories other than "Favourite".
        favourites = new ArrayList<>();

        if (categoryName.equals("Favourite")) {
            favouriteStore = new FavoriteStore();
            favourites = favouriteStore.getFavorites(getActivity());

            if (favourites != null) {

                // An empty saved list shows the message view instead of a blank grid; for example,
                // size 0 gives VISIBLE and size 3 gives GONE.
                if (favourites.size() < 1) {
                    messageView.setVisibility(View.VISIBLE);
                } else {
                    messageView.setVisibility(View.GONE);
                }

                // Aliases rather than copies, so later shuffles reorder favourites too.
                sharedImages = favourites;
                imageUrls = favourites.toArray(new String[favourites.size()]);
                adapter = new DownloadAdapter(getContext(), imageUrls, categoryName);
                recyclerView.setAdapter(adapter);

            } else {
                messageView.setVisibility(View.VISIBLE);
            }
        }

        swipeRefresh = rootView.findViewById(R.id.swipecontainer);
        swipeRefresh.setColorSchemeResources(R.color.colorAccent);
        swipeRefresh
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // The reshuffle is synchronous, so the spinner is cleared straight after
                        // it with nothing left to wait for.
                        reshuffle();
                        swipeRefresh.setRefreshing(false);
                    }
                });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int scrollState) {

                try {
                    if (layoutManager.findFirstVisibleItemPosition() > 0) {
                        // pull-to-refresh only at the top of the list
                        swipeRefresh.setEnabled(false);
                    } else {
                        swipeRefresh.setEnabled(true);

                        // At the top, a drag that starts during an active refresh is cancelled, so
                        // the list does not move under the spinner.
                        if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING) {
                            if (swipeRefresh.isRefreshing())
                                recyclerView.stopScroll();
                        }

                    }

                } catch (Exception e) {
                    // Any exception in this listener is only logged, and scrolling goes on.
                    Log.e("scrollerror", "Scroll Error : " + e.getLocalizedMessage());
                }
            }

            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // Any first position other than 0 shows the button; for example, 4 gives VISIBLE,
                // and an empty grid reports -1, which also shows it.
                int vis = layoutManager.findFirstVisibleItemPosition() != 0 ? View.VISIBLE
                        : View.GONE;
                scrollTopButton.setVisibility(vis);
            }

        });

        scrollTopButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                recyclerView.getLayoutManager()
                        .scrollToPosition(0);

            }
        });

        return rootView;
    }

    public void reshuffle() {
        // The list is shuffled with a time-based seed before the size check, so an empty list
        // passes through unchanged and only the layout manager is re-applied.
        Collections.shuffle(sharedImages, new Random(System.currentTimeMillis()));

        if (sharedImages.size() > 0 && sharedImages != null) {

            // A fresh adapter over a new array replaces the old one instead of notifying the
            // existing adapter.
            imageUrls = sharedImages.toArray(new String[sharedImages.size()]);
            adapter = new DownloadAdapter(getContext(), imageUrls, categoryName);
            recyclerView.setAdapter(adapter);

        }
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public void onResume() {
        // Re-reads the store on every resume, so favourites changed on other screens show up when
        // the fragment returns; it relies on the favouriteStore set in onCreateView.
        favourites = favouriteStore.getFavorites(getActivity());

        if (favourites != null) {

            if (favourites.size() < 1) {
                messageView.setVisibility(View.VISIBLE);
            } else {
                messageView.setVisibility(View.GONE);
            }

            sharedImages = favourites;
            imageUrls = favourites.toArray(new String[favourites.size()]);

            adapter = new DownloadAdapter(getContext(), imageUrls, categoryName);
            recyclerView.setAdapter(adapter);
        } else {
            messageView.setVisibility(View.VISIBLE);
        }

        super.onResume();
    }
}
