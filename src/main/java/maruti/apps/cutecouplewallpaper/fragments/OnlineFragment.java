/*
 * Loads one category's entries from a remote JSON endpoint and shows them in a two-column grid,
 * with a banner ad, pull-to-refresh reshuffling and a jump-to-top button. onCreateView builds the
 * view once and caches it in rootView. For the "Girls Pic" category it checks connectivity and
 * then either starts FetchStatusTask or offers the Wi-Fi settings. FetchStatusTask downloads the
 * body off the main thread, and in onPostExecute it parses the body into the static sharedImages
 * list and installs a new DownloadAdapter over an array copy. reshuffle reorders that same list
 * when the user pulls to refresh.
 */
package maruti.apps.cutecouplewallpaper.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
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
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import maruti.apps.cutecouplewallpaper.R;
import maruti.apps.cutecouplewallpaper.adapters.DownloadAdapter;
import maruti.apps.cutecouplewallpaper.service.AppClass;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineFragment extends Fragment {

    String statusUrl, categoryId,
            categoryName;
    String[] imageUrls;
    Button scrollTopButton;
    View rootView;
    /**
     * Static, so all instances share one list; onCreateView replaces it with a new empty list, and
     * the task clears and refills it.
     */
    public static ArrayList<String> sharedImages;
    SwipeRefreshLayout swipeRefresh;
    RecyclerView recyclerView;
    DownloadAdapter adapter;
    LinearLayoutManager layoutManager;

    /**
     * True only when an active network exists and reports itself connected; with no active network
     * the info is null, which gives false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The view is built once per fragment instance; later calls return the cached view, so the
        // fetch and the listeners are not set up again.
        if (rootView == null) {

            if (getArguments() == null) {
                return rootView;
            }

            // "catid" goes into the query string, and "catname" selects the mode and is passed to
            // the adapter.
            categoryId = getArguments().getString("catid");
            categoryName = getArguments().getString("catname");

            rootView = inflater.inflate(
                    R.layout.activity_fragment, container, false);

            recyclerView = rootView.findViewById(R.id.gridView);
            TextView messageView = rootView.findViewById(R.id.txtmessage);

            recyclerView.setHasFixedSize(true);

            layoutManager = new GridLayoutManager(getActivity(), 2);
            layoutManager.setOrientation(GridLayoutManager.VERTICAL);
            AdView mAdView = rootView.findViewById(R.id.adBanner);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);

            scrollTopButton = rootView.findViewById(R.id.btntop);

            // Reset before any fetch, so reshuffle has a list to work on even when no fetch runs.
            sharedImages = new ArrayList<>();

            if (categoryName.equals("Girls Pic")) {
                // The URL is the string from AppClass getFirstDecoded() followed by the endpoint
                // path and the id; for example, id "5" ends the URL with
                // "cutestatuslist.php?catid=5".
                statusUrl = AppClass.getInstance().getFirstDecoded() + "cutestatuslist.php?catid=" + categoryId;
                if (isNetworkAvailable()) {
                    // Runs asynchronously; the grid has no adapter until onPostExecute installs
                    // one.
                    new FetchStatusTask().execute(statusUrl);
                } else {

                    // Yes no 2 buttons
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());

                    alertDialogBuilder.setTitle("No Internet Connection");
                    alertDialogBuilder.setMessage("Please check your internet connection or try again later.");
                    alertDialogBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens the system Wi-Fi settings; the fetch is not retried
                            // afterwards, because the cached view skips this block on later calls.
                            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                        }
                    });

                    alertDialogBuilder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // NO only closes the dialog, which leaves the grid empty.
                            dialog.cancel();
                        }
                    });

                    // Showing Alert Message
                    alertDialogBuilder.show();
                }
            }

            swipeRefresh = rootView.findViewById(R.id.swipecontainer);
            swipeRefresh.setColorSchemeResources(R.color.colorAccent);
            swipeRefresh
                    .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {

                            // The reshuffle is synchronous, so the spinner is cleared straight
                            // after it.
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

                            // At the top, a drag that starts during an active refresh is
                            // cancelled, so the list does not move under the spinner.
                            if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING) {
                                if (swipeRefresh.isRefreshing())
                                    recyclerView.stopScroll();
                            }

                        }

                    } catch (Exception e) {
                        // Exceptions from the listener are only logged.
                        Log.e("scrollerror", "Scroll Error : " + e.getLocalizedMessage());
                    }
                }

                @Override
                public void onScrolled(RecyclerView view, int dx, int dy) {
                    // The button shows whenever the first visible position is not 0, including -1
                    // for an empty grid.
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


        }

        return rootView;
    }

    public void reshuffle() {
        // The list is shuffled before the size check, so an empty list only gets its layout
        // manager re-applied.
        Collections.shuffle(sharedImages, new Random(System.currentTimeMillis()));

        if (sharedImages.size() > 0 && sharedImages != null) {
            // Builds a new array and adapter rather than notifying the current adapter.
            imageUrls = sharedImages.toArray(new String[sharedImages.size()]);

            adapter = new DownloadAdapter(getContext(), imageUrls, categoryName);
            recyclerView.setAdapter(adapter);

        }
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * An inner class, so it reaches the fragment's fields and context; onPreExecute shows a
     * progress dialog, doInBackground fetches, and each branch of onPostExecute dismisses the
     * dialog.
     */
    public class FetchStatusTask extends AsyncTask<String, Void, String> {
        OkHttpClient httpClient;
        ProgressDialog progressDialog;

        public FetchStatusTask() {

            // Each task builds its own client.
            httpClient = new OkHttpClient();
        }

        @Override
        protected String doInBackground(String... params) {
            Request.Builder builder = new Request.Builder();
            // Only the first argument is used, as the URL.
            builder.url(params[0]);
            Request request = builder.build();
            try {
                Response response = httpClient.newCall(request).execute();
                // OkHttp's execute does not throw on error status codes, so any response body is
                // returned; network failures and other exceptions give null instead.
                return response.body().string();

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String output) {
            super.onPostExecute(output);
            // Old entries are dropped before parsing, so a failed fetch leaves an empty list while
            // any adapter set earlier stays on screen.
            if (sharedImages != null) {
                sharedImages.clear();
            }
            if (output == null) {

                Log.e("Output :", "" + output);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

            } else {

                try {

                    // Expects an object with a "posts" array whose items carry "statusid",
                    // "statusdesc" and "totaldw"; a missing key throws JSONException, which keeps
                    // the items added so far but sets no new adapter.
                    JSONObject rootObject = new JSONObject(output);

                    JSONArray jsonArray = rootObject.getJSONArray("posts");

                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject post = (JSONObject) jsonArray.get(i);


                        // Each entry joins three fields with "]" and puts the AppClass
                        // getSecondDecoded() string before the description; for example, id "7",
                        // description "a.jpg" and count "12" give "7]" plus that string plus
                        // "a.jpg]12".
                        sharedImages.add(post.getString("statusid") + "]" + AppClass.getInstance().getSecondDecoded() +
                                post.getString("statusdesc") + "]" + post.getString("totaldw"));

                    }

                    // The adapter gets an array snapshot, so later changes to sharedImages reach
                    // the grid only through reshuffle.
                    imageUrls = sharedImages.toArray(new String[sharedImages.size()]);

                    adapter = new DownloadAdapter(getContext(), imageUrls, categoryName);

                    recyclerView.setAdapter(adapter);

                    recyclerView.setLayoutManager(layoutManager);

                    // Dismissed here after a successful parse, and above and below on a failure.
                    if (progressDialog != null)

                        if (progressDialog.isShowing()) {

                            progressDialog.dismiss();

                        }

                } catch (JSONException je) {
                    // A parse error is logged at verbose level and the dialog is closed; the grid
                    // is not updated.
                    Log.v("err:", je.getMessage());
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the download starts, so the dialog is already showing
            // when onPostExecute checks it.
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setMessage("Loading...");
            progressDialog.show();
            super.onPreExecute();
        }
    }
}
