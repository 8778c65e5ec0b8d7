/*
 * Builds a two-column grid of downloadable images for the "Boys Pic" category, fetched as JSON
 * from a URL made of AppClass's first decoded value plus "cutestatuslist.php?catid=".
 * BoysListFetchTask shows a progress dialog, does the HTTP GET off the main thread, then parses
 * "posts" into "id]url]count" strings in the static statusList and installs a DownloadAdapter.
 * Pull-to-refresh only reshuffles the fetched list, without a new request. A scroll listener
 * limits refresh to the top and shows a back-to-top button. The view is built once and returned
 * again on later onCreateView calls.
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

public class BoysPicFragment extends Fragment {
    /**
     * Static, so all instances of this fragment share it. onCreateView replaces it with an empty
     * list, and each finished fetch clears it before refilling.
     */
    public static ArrayList<String> statusList;
    String categoryName;
    String categoryId;
    LinearLayoutManager layoutManager;
    RecyclerView recyclerView;
    View rootView;
    /**
     * A snapshot of statusList handed to the current DownloadAdapter; later changes to statusList
     * do not reach the adapter until a new array is made.
     */
    String[] itemArray;
    SwipeRefreshLayout swipeRefresh;
    Button topButton;
    DownloadAdapter adapter;
    String requestUrl ;



    /**
     * True only when an active network exists and reports itself connected; needs the fragment
     * attached so getActivity is non-null.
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
        // A view built on an earlier call is returned as is, with no new fetch.
        if (rootView == null) {
            // Without getArguments() nothing is built and null is returned.
            if (getArguments() == null) {
                return rootView;
            }
            categoryId = getArguments().getString("catid");
            categoryName = getArguments().getString("catname");
            rootView = inflater.inflate(R.layout.activity_fragment, container, false);
            recyclerView = rootView.findViewById(R.id.gridView);
            TextView messageTextView = rootView.findViewById(R.id.txtmessage);
            recyclerView.setHasFixedSize(true);
            // Declared as LinearLayoutManager, which GridLayoutManager extends; that supplies the
            // findFirstVisibleItemPosition calls in the scroll listener.
            layoutManager = new GridLayoutManager(getActivity(), 2);
            layoutManager.setOrientation(GridLayoutManager.VERTICAL);
            AdView adView = rootView.findViewById(R.id.adBanner);
            adView.loadAd(new AdRequest.Builder().build());
            topButton = rootView.findViewById(R.id.btntop);
            statusList = new ArrayList<>();
            // Other category names still get refresh and scroll handling but no fetch, so their
            // grid stays empty.
            if (categoryName.equals("Boys Pic")) {
                requestUrl = AppClass.getInstance().getFirstDecoded()+"cutestatuslist.php?catid=" + categoryId;
                if (isNetworkAvailable()) {
                    new BoysListFetchTask().execute(new String[]{requestUrl});
                } else {
                    // Offline at creation: the grid stays empty and this dialog offers the Wi-Fi
                    // settings screen instead.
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
            swipeRefresh = rootView.findViewById(R.id.swipecontainer);
            swipeRefresh.setColorSchemeResources(R.color.colorAccent);
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                public void onRefresh() {
                    // reloadItems runs synchronously, so the spinner is turned off right after it.
                    reloadItems();
                    swipeRefresh.setRefreshing(false);
                }
            });

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    try {
                        // Refresh stays enabled only while findFirstVisibleItemPosition() reports
                        // 0, so the pull gesture cannot start from mid-list.
                        if (layoutManager.findFirstVisibleItemPosition() > 0) {
                            swipeRefresh.setEnabled(false);
                        } else {
                            swipeRefresh.setEnabled(true);
                            // While the list is at the top, a drag that begins during an active
                            // refresh is stopped.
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
                    // topButton shows whenever findFirstVisibleItemPosition() is non-zero.
                    int vis = layoutManager.findFirstVisibleItemPosition() != 0 ? View.VISIBLE : View.GONE;
                    topButton.setVisibility(vis);
                }
            });

            topButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Jumps to the first row without a smooth scroll animation.
                    recyclerView.getLayoutManager().scrollToPosition(0);
                }
            });
        }
        return rootView;
    }

    /**
     * Shuffles statusList with a time-seeded Random, then wraps a fresh array of it in a new
     * DownloadAdapter. Positions sent on tap follow the shuffled order. An empty list leaves the
     * old adapter in place, and the layout manager is reattached either way.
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

    public class BoysListFetchTask extends AsyncTask<String, Void, String> {
        OkHttpClient httpClient = new OkHttpClient();
        ProgressDialog progressDialog;

        /**
         * Returns the response body as text, or null after any exception, which onPostExecute
         * treats as a failed fetch.
         */
        protected String doInBackground(String... params) {
            Request.Builder builder = new Request.Builder();
            builder.url(params[0]);
            Request request = builder.build();
            try {
                return httpClient.newCall(request).execute().body().string();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        protected void onPostExecute(String output) {
            super.onPostExecute(output);
            // Cleared before output is checked, so a failed fetch empties statusList. The adapter
            // already shown keeps its own array.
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
                // Expects an object with a "posts" array whose entries have statusid, statusdesc
                // and totaldw. E.g. {"statusid":"7","statusdesc":"a.jpg","totaldw":"12"} becomes
                // "7]" + the second decoded value + "a.jpg]12". A missing key throws
                // JSONException, leaving earlier entries in statusList but no new adapter.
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
                // Runs on the main thread, so the adapter and layout manager can be set here
                // directly.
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
         * The dialog appears before background work starts. It is dismissed on the null-output,
         * success and JSONException paths of onPostExecute.
         */
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setMessage("Loading...");
            progressDialog.show();
            super.onPreExecute();
        }
    }
}
