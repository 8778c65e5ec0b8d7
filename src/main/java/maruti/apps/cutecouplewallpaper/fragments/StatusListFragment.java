/*
 * Shows one category's entries in a two-column grid with a banner ad, a swipe-to-shuffle gesture
 * and a back-to-top button. onCreateView builds the view once and starts StatusLoadTask when a
 * network is up, but only for the "Kawaii Pic" category. That task's onPreExecute also starts
 * UpdateCheckTask and AdsLoadTask. StatusLoadTask fills the static statusEntries and pageIndices
 * lists and sets the adapter, and refreshGrid later reorders those lists in place. UpdateCheckTask
 * writes the update fields that StatusLoadTask reads to decide on the update dialog, and
 * AdsLoadTask writes AppClass's static ad fields.
 */
package maruti.apps.cutecouplewallpaper.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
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

public class StatusListFragment extends Fragment {

    String categoryName, categoryId, statusUrl;
    View rootView;
    LinearLayoutManager layoutManager;
    DownloadAdapter adapter;
    String[] statusArray;
    RecyclerView recyclerView;
    /**
     * These lists are static, so every instance of this fragment shares them, and onCreateView
     * replaces them with new empty lists whenever it builds a view. statusEntries holds the loaded
     * entries in display order, pageIndices the start of each pair, and shuffledEntries is scratch
     * space for refreshGrid.
     */
    public static ArrayList<String> statusEntries, shuffledEntries;
    public static ArrayList<Integer> pageIndices;
    Button topButton;
    SwipeRefreshLayout swipeRefresh;
    SharedPreferences prefs;
    /**
     * UpdateCheckTask fills these fields, and updateFlag stays false until a response sets it.
     * StatusLoadTask reads all of them once its list arrives.
     */
    String updateTitle, updateMessage, updateUrl;
    boolean updateFlag = false;
    SharedPreferences.Editor prefsEditor;

    /**
     * True only when an active network exists and reports connected. getActivity() must be
     * non-null, so call this only while the fragment is attached.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnected();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once per fragment instance and cached in rootView. A later
        // onCreateView call on the same instance reuses it without reloading the list.
        if (rootView == null) {

            // When getArguments() returns null, nothing is built and null is returned; rootView
            // stays null, so the next call tries again.
            if (getArguments()==null) return rootView;

            categoryId = getArguments().getString("catid");
            categoryName = getArguments().getString("catname");

            rootView = inflater.inflate(R.layout.activity_fragment, container, false);
            recyclerView = rootView.findViewById(R.id.gridView);
            recyclerView.setHasFixedSize(true);
            // Two columns. The GridLayoutManager is kept in the LinearLayoutManager field, which
            // the scroll listener uses for findFirstVisibleItemPosition.
            layoutManager = new GridLayoutManager(getActivity(), 2);
            layoutManager.setOrientation(GridLayoutManager.VERTICAL);

            AdView mAdView = rootView.findViewById(R.id.adBanner);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);


            topButton = rootView.findViewById(R.id.btntop);
            // Fresh static lists for this view; any entries left by an earlier instance are
            // dropped here.
            statusEntries = new ArrayList<String>();
            shuffledEntries = new ArrayList<String>();
            pageIndices = new ArrayList<Integer>();
            prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
            prefsEditor = prefs.edit();
            swipeRefresh = rootView.findViewById(R.id.swipecontainer);
            swipeRefresh.setColorSchemeResources(R.color.colorAccent);
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refreshGrid();
                    // refreshGrid runs synchronously, so the spinner can be stopped right away.
                    swipeRefresh.setRefreshing(false);
                }
            });

            // Only this category name triggers a load; any other name leaves the grid without an
            // adapter. categoryName must be non-null here, or equals throws.
            if (categoryName.equals("Kawaii Pic")) {
                statusUrl = AppClass.getInstance().getFirstDecoded() + "cutestatuslist.php?catid=" + categoryId;

                if (isNetworkConnected()) {
                    // execute first runs onPreExecute on this thread, which shows the progress
                    // dialog and starts the other two tasks.
                    new StatusLoadTask().execute(statusUrl);
                } else {
                    final AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                            getContext());
                    alertDialog.setTitle("No Internet Connection");
                    alertDialog.setMessage("Please check your internet connection or try again later.");
                    alertDialog.setPositiveButton("YES",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // This only opens the Wi-Fi settings; nothing here retries the
                                    // load when the user comes back.
                                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                                }
                            });

                    alertDialog.setNegativeButton("NO",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.cancel();
                                }
                            });
                    alertDialog.show();
                }

            }


            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    // The top button is hidden only while findFirstVisibleItemPosition() reports 0.
                    topButton.setVisibility(firstVisibleItem == 0 ? View.GONE : View.VISIBLE);
                }
            });


            topButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    recyclerView.getLayoutManager().scrollToPosition(0);
                }
            });

        }

        return rootView;
    }

    /**
     * Entries are reordered in pairs: each even index in pageIndices keeps entries i and i + 1
     * together. With six entries and pageIndices shuffled to [4, 0, 2], the order becomes e f a b
     * c d. Each index has an entry at i + 1.
     */
    public void refreshGrid() {
        // Seeded from the clock, so each refresh gives a new order of pairs.
        Collections.shuffle(pageIndices, new Random(System.currentTimeMillis()));
        shuffledEntries.clear();
        for (int i = 0; i < pageIndices.size(); i++) {
            // Each pair start i copies entries i and i + 1, in that order.
            shuffledEntries.add(statusEntries.get(pageIndices.get(i)));
            shuffledEntries.add(statusEntries.get(pageIndices.get(i) + 1));
        }
        // An odd last entry stays last.
        if (shuffledEntries.size() < statusEntries.size()) {
            shuffledEntries.add(statusEntries.get(statusEntries.size() - 1));
        }
        // Skipped while nothing is loaded: with empty lists, the current adapter is left as it is.
        if ((shuffledEntries.size() > 0) & (shuffledEntries != null)) {

            statusArray = shuffledEntries.toArray(new String[shuffledEntries.size()]);
            // Writes the new order back into statusEntries in place; Collections.copy needs both
            // lists to be the same size, and here they are. pageIndices still hold even positions,
            // and every pair landed on an even position, so the next shuffle again moves whole
            // pairs.
            Collections.copy(statusEntries, shuffledEntries);
            adapter = new DownloadAdapter(getContext(), statusArray, categoryName);
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(layoutManager);

        }
    }


    /**
     * Downloads the entry list from the URL passed to execute. On the main thread, it turns the
     * "posts" array into grid entries and may show an update prompt.
     */
    public class StatusLoadTask extends AsyncTask<String, Void, String> {

        ProgressDialog progressDialog;
        OkHttpClient httpClient = new OkHttpClient();

        @Override
        protected String doInBackground(String... params) {

            Request.Builder builder = new Request.Builder();
            // params[0] is the only URL used.
            builder.url(params[0]);

            Request request = builder.build();

            try {
                Response response = httpClient.newCall(request).execute();
                // OkHttp does not throw on an HTTP error status, so an error page body is returned
                // too and handed to the JSON parser. Only a thrown exception yields null.
                return response.body().string();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Cleared before parsing, so a failed load leaves no stale entries behind.
            if (statusEntries != null) {
                statusEntries.clear();
            }

            if (result == null) {
                Log.e("Output :", "" + result);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } else {
                try {

                    JSONObject json = new JSONObject(result);
                    JSONArray data = json.getJSONArray("posts");

                    for (int i = 0; i < data.length(); i++) {
                        JSONObject data1 = (JSONObject) data.get(i);
                        // Each entry joins statusid, then the AppClass second decoded string
                        // followed by statusdesc, then totaldw, with ']' between the three parts.
                        // For statusid 7 and totaldw 12, the entry starts with 7] and ends with
                        // ]12. A post missing any of these keys throws JSONException, which skips
                        // the rest of this block, so no adapter is set.
                        statusEntries.add(data1.getString("statusid") + "]" +
                                AppClass.getInstance().getSecondDecoded() +
                                data1.getString("statusdesc") + "]" +
                                data1.getString("totaldw"));
                    }

                    // One index per pair start: six entries give 0, 2, 4. An odd last entry has no
                    // pair, so it gets no index.
                    for (int i = 0; i < statusEntries.size(); i++) {
                        if (i % 2 == 0 && i + 1 < statusEntries.size()) {
                            pageIndices.add(i);
                        }
                    }

                    statusArray = statusEntries.toArray(new String[statusEntries.size()]);
                    adapter = new DownloadAdapter(getContext(), statusArray, categoryName);
                    recyclerView.setAdapter(adapter);
                    recyclerView.setLayoutManager(layoutManager);
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();

                    }
                    // Under AsyncTask's default serial executor, UpdateCheckTask was queued ahead
                    // of this task, so its result has normally been applied by the time this runs.
                    if (updateFlag) {
                        // UpdateCount is set once the user accepts the prompt; while it stays
                        // true, the dialog is not shown again.
                        if (!prefs.getBoolean("UpdateCount", false)) {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
                            alertDialog.setTitle(updateTitle);
                            alertDialog.setMessage(updateMessage);
                            alertDialog.setPositiveButton("Ok",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {

                                            prefsEditor.putBoolean("UpdateCount", true);
                                            prefsEditor.commit();
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl)));
                                        }
                                    });

                            alertDialog.setNegativeButton("Cancel",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            dialog.cancel();
                                        }
                                    });
                            alertDialog.show();

                        }
                    } else {
                        // With no pending update the flag is cleared, so the next update prompt is
                        // shown again.
                        prefsEditor.putBoolean("UpdateCount", false);
                        prefsEditor.commit();
                    }

                } catch (JSONException je) {
                    Log.v("err:", je.getMessage());
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }

            }


        }

        @Override
        protected void onPreExecute() {
            // Created on the main thread before the download starts. The null, success and
            // JSONException paths of onPostExecute each dismiss it.
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setMessage("Loading...");
            progressDialog.show();
            // Both helper tasks start from here, so every list load also refetches update and ad
            // data.
            new UpdateCheckTask().execute(AppClass.getInstance().getFirstDecoded() + "couplewallpaper.json");
            new AdsLoadTask().execute(AppClass.getInstance().getFirstDecoded() + "alex_ads.php");
            super.onPreExecute();
        }
    }

    /**
     * Fetches ad details into AppClass's static ad fields.
     */
    public class AdsLoadTask extends AsyncTask<String, Void, String> {

        OkHttpClient httpClient = new OkHttpClient();

        @Override
        protected String doInBackground(String... params) {

            Request.Builder builder = new Request.Builder();
            builder.url(params[0]);

            Request request = builder.build();

            try {
                Response response = httpClient.newCall(request).execute();
                return response.body().string();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                if (result == null) Log.e("Output :", "" + result);
                else {
                    try {

                        JSONObject json = new JSONObject(result);
                        JSONArray data = json.getJSONArray("posts");

                        for (int i = 0; i < data.length(); i++) {
                            JSONObject data1 = (JSONObject) data.get(i);
                            // Each post overwrites the same static fields, so the last post in the
                            // array wins. A missing key gives an empty string through optString.
                            AppClass.adPicture = data1.optString("ad_pic");
                            AppClass.adUrl = data1.optString("ad_url");
                            AppClass.adName = data1.optString("ad_name");
                            // Asks Glide to preload the ad image at 2000 by 2000 pixels so that it
                            // is cached.
                            Glide.with(getContext()).load(AppClass.adPicture)
                                    .preload(2000, 2000);
                        }
                    } catch (JSONException je) {
                        Log.v("err:", je.getMessage());
                    }

                }
            } catch (Exception e) {
                // The outer catch logs any exception that is not a JSONException, such as one from
                // Glide or getContext(), instead of letting it escape onPostExecute.
                Log.v("Err", e.getMessage());
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Fetches update details, which arrive as a top-level JSON array rather than an object with
     * "posts", into the fragment's update fields.
     */
    public class UpdateCheckTask extends AsyncTask<String, Void, String> {

        OkHttpClient httpClient = new OkHttpClient();

        @Override
        protected String doInBackground(String... params) {

            Request.Builder builder = new Request.Builder();
            builder.url(params[0]);

            Request request = builder.build();

            try {
                Response response = httpClient.newCall(request).execute();
                return response.body().string();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                if (result == null) Log.e("Output :", "" + result);
                else {
                    try {

                        JSONArray data = new JSONArray(result);
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject data1 = (JSONObject) data.get(i);
                            // Each object overwrites all four fields, so the last object in the
                            // array decides.
                            updateTitle = data1.optString("title");
                            updateUrl = data1.optString("pageurl");
                            updateMessage = data1.optString("message");
                            // Boolean.valueOf yields true only for "true" in any letter case; a
                            // missing key gives an empty string and so false.
                            updateFlag = Boolean.valueOf(data1.optString("updateflag"));
                        }
                    } catch (JSONException je) {
                        Log.v("err:", je.getMessage());
                    }

                }
            } catch (Exception e) {
                Log.v("Err", e.getMessage());
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }


}
