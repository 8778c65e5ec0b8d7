/*
 * Builds a two-column grid of downloadable images for the "Couple Pic" category, using the same
 * flow as BoysPicFragment but with its own static statusList. CoupleListFetchTask fetches JSON
 * from AppClass's first decoded value plus "cutestatuslist.php?catid=", parses "posts" into
 * "id]url]count" strings and sets a DownloadAdapter. A progress dialog covers the fetch.
 * Pull-to-refresh reshuffles the loaded list without another request. The root view is created
 * once, and later onCreateView calls return that same view.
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import maruti.apps.cutecouplewallpaper.R;
import maruti.apps.cutecouplewallpaper.adapters.DownloadAdapter;
import maruti.apps.cutecouplewallpaper.service.AppClass;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouplePicFragment extends Fragment {
    /**
     * Static and separate from BoysPicFragment's list; onCreateView replaces it with a new empty
     * list, and every completed fetch clears it first.
     */
    public static ArrayList<String> statusList;
    DownloadAdapter adapter;
    String categoryName;
    String categoryId;
    LinearLayoutManager layoutManager;
    RecyclerView recyclerView;
    View rootView;
    /**
     * Array copy of statusList given to the current adapter; the adapter only sees changes once a
     * new copy and adapter are made.
     */
    String[] itemArray;
    SwipeRefreshLayout swipeRefresh;
    Button topButton;

    /**
     * Assigned only when the category is "Couple Pic".
     */
    String requestUrl;

    /**
     * Returns true only when there is an active network that reports connected; getActivity must
     * be non-null, so the fragment must be attached.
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
        // On a repeat call the cached view comes back unchanged and no request is sent.
        if (this.rootView == null) {
            // With no getArguments() the method returns null and builds nothing.
            if (getArguments() == null) {
                return this.rootView;
            }
            this.categoryId = getArguments().getString("catid");
            this.categoryName = getArguments().getString("catname");
            this.rootView = inflater.inflate(R.layout.activity_fragment, container, false);
            this.recyclerView = this.rootView.findViewById(R.id.gridView);
            TextView messageTextView = this.rootView.findViewById(R.id.txtmessage);
            this.recyclerView.setHasFixedSize(true);
            // Two vertical columns; the LinearLayoutManager field type works because
            // GridLayoutManager extends it and provides findFirstVisibleItemPosition.
            this.layoutManager = new GridLayoutManager(getActivity(), 2);
            this.layoutManager.setOrientation(GridLayoutManager.VERTICAL);
            AdView adView = this.rootView.findViewById(R.id.adBanner);
            adView.loadAd(new AdRequest.Builder().build());
            this.topButton = this.rootView.findViewById(R.id.btntop);
            statusList = new ArrayList();
            // For any other category name the grid, refresh and scroll setup still happen, but
            // nothing is fetched.
            if (this.categoryName.equals("Couple Pic")) {
                requestUrl = AppClass.getInstance().getFirstDecoded()+"cutestatuslist.php?catid=" + this.categoryId;
                if (isNetworkAvailable()) {
                    new CoupleListFetchTask().execute(new String[]{requestUrl});
                } else {
                    // Without a connection no fetch runs; the dialog's positive button opens the
                    // Wi-Fi settings screen.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle("No Internet Connection");
                    builder.setMessage("Please check your internet connection or try again later.");
                    builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            startActivity(new Intent("android.settings.WIFI_SETTINGS"));
                        }
                    });
                    builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    builder.show();
                }
            }
            this.swipeRefresh = this.rootView.findViewById(R.id.swipecontainer);
            this.swipeRefresh.setColorSchemeResources(R.color.colorAccent);
            this.swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                public void onRefresh() {
                    // reloadItems finishes before returning, so the refresh indicator is cleared
                    // immediately afterwards.
                    reloadItems();
                    swipeRefresh.setRefreshing(false);
                }
            });
            this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    try {
                        // Pull-to-refresh is allowed only when findFirstVisibleItemPosition()
                        // reports 0, keeping the gesture from firing partway down the list.
                        if (layoutManager.findFirstVisibleItemPosition() > 0) {
                            swipeRefresh.setEnabled(false);
                        } else {
                            swipeRefresh.setEnabled(true);
                            // At the top of the list, a user drag during a running refresh is
                            // halted.
                            if (recyclerView.getScrollState() ==
                                    RecyclerView.SCROLL_STATE_DRAGGING && swipeRefresh.isRefreshing()) {
                                recyclerView.stopScroll();
                            }
                        }
                    } catch (Exception e) {
                        Log.e("scrollerror", "Scroll Error : " + e.getLocalizedMessage());
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // topButton is visible exactly when findFirstVisibleItemPosition() is not 0.
                    int vis = layoutManager.findFirstVisibleItemPosition() != 0 ? View.VISIBLE : View.GONE;
                    topButton.setVisibility(vis);
                }
            });

            this.topButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Moves straight to row 0 with no scrolling animation.
                    recyclerView.getLayoutManager().scrollToPosition(0);
                }
            });
        }
        return this.rootView;
    }

    /**
     * Shuffles statusList using a Random seeded from the current time, then builds a new array and
     * DownloadAdapter from it. Tap positions then match the new order. When the list is empty the
     * current adapter stays, and the layout manager is set again in both cases.
     */
    public void reloadItems() {
        Collections.shuffle(statusList, new Random(System.currentTimeMillis()));
        if ((statusList.size() > 0) & (statusList != null)) {
            this.itemArray = statusList.toArray(new String[statusList.size()]);
            adapter = new DownloadAdapter(getContext(), itemArray, categoryName);
            this.recyclerView.setAdapter(adapter);
        }
        this.recyclerView.setLayoutManager(layoutManager);
    }

    public class CoupleListFetchTask extends AsyncTask<String, Void, String> {
        OkHttpClient httpClient = new OkHttpClient();
        ProgressDialog progressDialog;

        /**
         * Gives back the response body text, or null if anything throws; onPostExecute reads null
         * as failure.
         */
        protected String doInBackground(String... params) {
            Request.Builder builder = new Request.Builder();
            builder.url(params[0]);
            Request request = builder.build();
            try {
                return this.httpClient.newCall(request).execute().body().string();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        protected void onPostExecute(String output) {
            super.onPostExecute(output);
            // Clearing happens before the null check, so even a failed fetch leaves statusList
            // empty. The adapter on screen still holds its earlier array.
            if (statusList != null) {
                statusList.clear();
            }
            if (output == null) {
                Log.e("Output :", "" + output);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                return;
            }
            try {
                // Each "posts" entry needs statusid, statusdesc and totaldw. E.g. statusid "3",
                // statusdesc "b.png", totaldw "40" yields "3]" + the second decoded value +
                // "b.png]40". A missing key raises JSONException, keeping the partial list but
                // installing no adapter.
                JSONArray statuslist = new JSONObject(output).getJSONArray("posts");
                for (int i = 0; i < statuslist.length(); i++) {
                    JSONObject obj = (JSONObject) statuslist.get(i);
                    statusList.add(obj.getString("statusid") +
                            "]" +
                            AppClass.getInstance().getSecondDecoded() +
                            obj.getString("statusdesc") +
                            "]" +
                            obj.getString("totaldw"));
                }
                // onPostExecute runs on the main thread, so the views are updated here once
                // parsing completes.
                itemArray = statusList.toArray(new String[statusList.size()]);
                adapter = new DownloadAdapter(getContext(), itemArray, categoryName);
                recyclerView.setAdapter(adapter);
                recyclerView.setLayoutManager(layoutManager);

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

            } catch (JSONException err) {
                Log.v("err:", err.getMessage());
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }

        /**
         * Shown before doInBackground starts. The null-output, success and JSONException branches
         * of onPostExecute each dismiss it.
         */
        protected void onPreExecute() {
            this.progressDialog = new ProgressDialog(getContext());
            this.progressDialog.setMessage("Loading...");
            this.progressDialog.show();
            super.onPreExecute();
        }
    }
}
