/*
 * Shows the .jpg pictures saved in the CuteCouplepic folder of external storage as a two-column
 * grid and offers actions on them. onCreate clears the static items list and refills it in a
 * background scan, then builds the ThumbnailAdapter on the main thread; other classes read the
 * same static list by position. A long click opens an action list handled by ItemOptionsListener,
 * while the options menu switches between a default group and a selection group tied to
 * selectionMode. pendingAction, a click counter in AppClass and the isRated and isFirstTime
 * preferences decide when interstitials, the rate dialog and the usage hint appear.
 */
package maruti.apps.cutecouplewallpaper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

import maruti.apps.cutecouplewallpaper.adapters.ThumbnailAdapter;
import maruti.apps.cutecouplewallpaper.model.WallpaperItem;
import maruti.apps.cutecouplewallpaper.service.AppClass;

public class MyDownloadActivity extends AppCompatActivity  implements ThumbnailAdapter.OnItemLongClickListener, ThumbnailAdapter.OnItemClickListener {
    /**
     * Static so ItemOptionsListener, WallpaperTask and DeleteTask can look up a file by grid
     * position; each onCreate clears and refills it, so a position only matches the list built by
     * the current scan.
     */
    public static ArrayList<WallpaperItem> items = new ArrayList<WallpaperItem>();
    /**
     * Set to the most recently created instance in onCreate.
     */
    public static MyDownloadActivity instance;
    ThumbnailAdapter adapter;
    RecyclerView recyclerView;
    SharedPreferences.Editor editor;
    /**
     * True while the grid is in multi-select mode; every place that changes it also switches the
     * visible menu group to match.
     */
    boolean selectionMode;
    Menu menu;
    private boolean deleteSelected;
    /**
     * Position of the last long-pressed item, used by onActivityResult when no items are checked.
     */
    private int selectedPosition;
    /**
     * Stays 0 until a share, delete, wallpaper or play action sets it to 1; onDestroy then shows
     * an extra interstitial.
     */
    int pendingAction = 0;
    TextView loadingView;
    /**
     * Set by onPause and never cleared here, so every onStart after the first pause tries the rate
     * dialog.
     */
    boolean wasPaused;
    /**
     * Application context from onCreate, used for toasts, intents and the default preferences.
     */
    Context context;
    Bitmap scaledBitmap;
    SharedPreferences prefs;
    /**
     * loadingView doubles as the empty-list message: it is hidden when at least one item exists,
     * and otherwise shown with the no-pictures text.
     */
    private void updateEmptyView() {
        if ((items.size()) > 0) {
            loadingView.setVisibility(View.GONE);
        } else {
            loadingView.setText("You don't have any saved pictures");
            loadingView.setVisibility(View.VISIBLE);
        }
    }
    /**
     * The delete button calls listener.onConfirm before dismissing, while cancel only dismisses,
     * so the listener runs only on an explicit delete tap.
     */
    public static void showDeleteDialog(Activity activity, final DeleteConfirmListener listener) {
        final Dialog dialog = new Dialog(activity, R.style.CustomDialogTheme);
        View dialogView = activity.getLayoutInflater().inflate(R.layout.delete_dialog, null);
        dialog.setContentView(dialogView);
        dialogView.findViewById(R.id.rlDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onConfirm();
                dialog.dismiss();
            }
        });
        dialogView.findViewById(R.id.rlCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    private void showRateDialog() {
        // Skips until onCreate has created the editor, and permanently once isRated is true.
        if (editor == null) {
            return;
        }
        if (prefs.getBoolean("isRated", false)) {
            return;
        }
        final Dialog dialog = new Dialog(this, R.style.CustomDialogTheme);
        View dialogView = getLayoutInflater().inflate(R.layout.rate_dioloug, null);
        dialog.setContentView(dialogView);
        dialogView.findViewById(R.id.rlRate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tries the market URI first and falls back to the web store page when no activity
                // handles it.
                try {
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + getPackageName())));
                } catch (ActivityNotFoundException activityNotFoundException) {
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                }
                // Only the rate button records isRated; cancelling leaves it false, so the dialog
                // returns on the next start after a pause.
                editor.putBoolean("isRated", true);
                editor.commit();
                dialog.dismiss();
            }
        });
        dialogView.findViewById(R.id.rlCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }
    public void removeItem(int position) {
        adapter.removeItem(position);
        updateEmptyView();
    }
    @Override
    public void onItemLongClick(int position) {
        selectedPosition = position;
        // The order of these labels fixes the which index that ItemOptionsListener switches on: 0
        // Share, 1 Delete, 2 Set as wallpaper, 3 Set as Live wallpaper, 4 Select Multiple.
        CharSequence[] options = {"Share", "Delete", "Set as wallpaper", "Set as Live wallpaper", "Select Multiple"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Take Action");
        builder.setItems(options, new ItemOptionsListener(this, position));
        builder.show();
    }
    @Override
    public void onItemClick(int position) {
        // The counter in AppClass is shared with onDestroy; every third increment resets it to 0
        // and shows an interstitial, so counts 1 and 2 pass and count 3 triggers.
        AppClass.setCircleCount(AppClass.getCircleCount() + 1);
        if(AppClass.getCircleCount() == 3){
            AppClass.setCircleCount(0);
            AppClass.getInstance().showInterstitial(this);
        }
        Intent intent = new Intent(MyDownloadActivity.this.context, SingleViewImageActivity.class);
        intent.putExtra("position", position);
        startActivity(intent);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only on request code 215 with RESULT_OK. When deleteSelected is set, it removes the
        // checked items from the static list, or the item at selectedPosition when none are
        // checked; after any such result it leaves selection mode and refreshes the empty view.
        if (requestCode == 215 && resultCode == Activity.RESULT_OK) {
            if (deleteSelected) {
                ArrayList<WallpaperItem> selectedItems = adapter.getSelectedItems();
                if (selectedItems.size() > 0) {
                    items.removeAll(selectedItems);
                } else {
                    items.remove(selectedPosition);
                }
            }
            selectionMode = false;
            menu.setGroupVisible(R.id.defaultMenu, true);
            menu.setGroupVisible(R.id.editedMenu, false);
            adapter.clearSelection();
            updateEmptyView();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public void onBackPressed() {
        // In selection mode, back only leaves that mode and clears the checks instead of closing
        // the activity.
        if (!selectionMode) {
            super.onBackPressed();
        } else {
            selectionMode = false;
            menu.setGroupVisible(R.id.defaultMenu, true);
            menu.setGroupVisible(R.id.editedMenu, false);
            adapter.clearSelection();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mydownload_layout);
        instance = this;
        context = getApplicationContext();
        // The list is static, so entries from an earlier instance are dropped before the new scan
        // appends to it.
        items.clear();
        loadingView = findViewById(R.id.tvLoading);
        recyclerView = findViewById(R.id.recycler_view);
        AdView mAdView = findViewById(R.id.adBanner);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // Any exception here, such as from a missing action bar, is ignored so the screen still
        // opens.
        try {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_button);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle("My Downloads");
        } catch (Exception e) {
        }
        // The scan runs off the main thread and only appends to items; the adapter is built in
        // onPostExecute, so adapter stays null until the scan finishes.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                String dirName = Environment.getExternalStorageDirectory() + "/CuteCouplepic";
                // Loops over a one-element array, so only this folder is scanned.
                for (String dirPath : new String[]{dirName}) {
                    File dir = new File(dirPath);
                    FileFilter ff = new FileFilter() {
                        @Override
                        public boolean accept(File pathname) {
                            // A case-sensitive suffix match: photo.jpg is listed, but photo.JPG
                            // and photo.png are not.
                            return pathname.getName().endsWith(".jpg");
                        }
                    };
                    // listFiles returns null when the folder does not exist or cannot be read;
                    // that folder is then skipped and the list stays empty.
                    File[] files = dir.listFiles(ff);
                    if (files != null)
                        Arrays.sort(files, new Comparator<File>() {
                            @Override
                            public int compare(File f1, File f2) {
                                // Sorts oldest first by modification time, and onPostExecute
                                // reverses the list so the newest file is at position 0. For files
                                // changed at times 100, 300 and 200, the order becomes 100, 200,
                                // 300 and then 300, 200, 100.
                                return Long.valueOf(f1.lastModified()).compareTo(f2.lastModified());
                            }
                        });
                    if (files == null)
                        continue;
                    for (File file : files) {
                        items.add(new WallpaperItem(file.getAbsolutePath()));
                    }
                }
                return null;
            }
            @Override
            protected void onPostExecute(Void aVoid) {
                if (context == null) {
                    return;
                }
                if (!items.isEmpty()) {
                    Collections.reverse(items);
                }
                adapter = new ThumbnailAdapter(MyDownloadActivity.this, items);
                // Two columns per row.
                GridLayoutManager gridLayoutManager = new GridLayoutManager(MyDownloadActivity.this.context, 2);
                recyclerView.setLayoutManager(gridLayoutManager);
                recyclerView.setHasFixedSize(true);
                recyclerView.setAdapter(adapter);
                adapter.setOnItemClickListener(MyDownloadActivity.this);
                adapter.setOnItemLongClickListener(MyDownloadActivity.this);
                updateEmptyView();
                super.onPostExecute(aVoid);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        editor = prefs.edit();
        // The usage hint is shown on the first two visits
        if (prefs.getBoolean("isFirstTime2", false)) {
            Snackbar.make(findViewById(android.R.id.content), "click on saved items to view or long click to get more options", Snackbar.LENGTH_LONG).show();
            editor.putBoolean("isFirstTime2", false);
            editor.commit();
        }
        // The order of the two blocks matters: on a fresh install isFirstTime1 defaults to true,
        // so this block shows the hint and arms isFirstTime2, and the block above shows it on the
        // next onCreate and clears it. With the blocks reversed, the first visit would show the
        // hint twice.
        if (prefs.getBoolean("isFirstTime1", true)) {
            Snackbar.make(findViewById(android.R.id.content), "click on saved items to view or long click to get more options", Snackbar.LENGTH_LONG).show();
            editor.putBoolean("isFirstTime1", false);
            editor.putBoolean("isFirstTime2", true);
            editor.commit();
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.view_album, menu);
        // Keeps the menu for later group switches; the visible group follows selectionMode, so a
        // recreated menu matches the current mode.
        this.menu = menu;
        if (!selectionMode) {
            menu.setGroupVisible(R.id.defaultMenu, true);
            menu.setGroupVisible(R.id.editedMenu, false);
        } else {
            menu.setGroupVisible(R.id.defaultMenu, false);
            menu.setGroupVisible(R.id.editedMenu, true);
        }
        return true;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Leaving this screen counts toward the same every-third interstitial as item clicks, and
        // a further interstitial follows when any action set pendingAction.
        AppClass.setCircleCount(AppClass.getCircleCount() + 1);
        if(AppClass.getCircleCount() == 3){
            AppClass.setCircleCount(0);
            AppClass.getInstance().showInterstitial(this);
        }
        if (pendingAction == 1) {
            AppClass.getInstance().showInterstitial(this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.item_share:
                pendingAction = 1;

                // Paths of the checked items; sharing needs at least one.
                ArrayList<String> paths = adapter.getSelectedPaths();
                if(paths.size() < 1){
                    Toast.makeText(context, "Select atLeast one item to share",Toast.LENGTH_SHORT).show();
                    return true;
                }
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Cute profile pictures share");
                shareIntent.setType("image/jpeg");
                ArrayList<Uri> uriList = new ArrayList<>();
                for (String path : paths) {
                    // Each stored path is parsed as a Uri and passed through DocumentFile to get
                    // the Uri placed in EXTRA_STREAM.
                    uriList.add(DocumentFile.fromSingleUri(this, Uri.parse(path)).getUri());
                }
                shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
                // The chooser title carries the count, so three paths give Share 3 pictures
                // using..
                shareIntent = Intent.createChooser(shareIntent, "Share " + uriList.size() + " pictures using..");
                startActivity(shareIntent);
                break;
            case R.id.item_edit:
                // The adapter is set only when the scan has finished.
                if(items.size() < 1 || adapter == null) {
                    Toast.makeText(this, "There is no items to edit",Toast.LENGTH_SHORT).show();
                    return true;
                }

                menu.setGroupVisible(R.id.defaultMenu, false);
                menu.setGroupVisible(R.id.editedMenu, true);
                selectionMode = true;
                // Enters selection mode with -1, where the long-click path passes the pressed
                // position instead.
                adapter.setCheckMode(-1, 0);
                break;
            case R.id.item_play:
                pendingAction = 1;
                // Play starts SingleViewImageActivity with the play flag and no position.
                if(items.size() < 1) {
                    Toast.makeText(context, "There is no items to play",Toast.LENGTH_SHORT).show();
                    return true;
                }
                Intent intent = new Intent(MyDownloadActivity.this.context, SingleViewImageActivity.class);
                intent.putExtra("play", true);
                startActivity(intent);
                break;
            case R.id.item_cancel:
                selectionMode = false;
                menu.setGroupVisible(R.id.defaultMenu, true);
                menu.setGroupVisible(R.id.editedMenu, false);
                adapter.clearSelection();
                break;
            case R.id.item_selectall:
                adapter.toggleSelectAll();
                break;
        }
        // Every handled item that does not return early still reaches the superclass call.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        wasPaused = true;
        super.onPause();
    }

    @Override
    public void onResume() {
        // The decor view takes focus so its key listener sees the back key. On key up in selection
        // mode, the listener does the same reset as onBackPressed and consumes the event;
        // otherwise the event passes on.
        getWindow().getDecorView().setFocusableInTouchMode(true);
        getWindow().getDecorView().requestFocus();
        getWindow().getDecorView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    if (selectionMode) {
                        selectionMode = false;
                        menu.setGroupVisible(R.id.defaultMenu, true);
                        menu.setGroupVisible(R.id.editedMenu, false);
                        adapter.clearSelection();
                        return true;
                    }
                    return false;
                }
                return false;
            }
        });
        super.onResume();
    }
    @Override
    protected void onStart() {
        // The rate dialog is offered only on a return after a pause, never on the first start.
        if(wasPaused){
            showRateDialog();
        }
        super.onStart();
    }
    /**
     * Callback for showDeleteDialog, invoked only from its delete button.
     */
    public interface DeleteConfirmListener {
        void onConfirm();
    }

    /**
     * Deletes the file for one position in the background, then removes that position from the
     * adapter. The row stays when the file is still there after delete() returned false.
     */
    class DeleteTask extends AsyncTask<Void, Integer, Void> {
        /**
         * Index into items at the time the task was created.
         */
        int position;
        /**
         * Written in doInBackground and read in onPostExecute on the main thread.
         */
        boolean deleted;
        ProgressDialog progressDialog;
        public DeleteTask(int pos) {
            position = pos;
        }
        @Override
        protected Void doInBackground(Void... params) {

            // Reads the static list from the background thread at the stored position.
            WallpaperItem item = items.get(position);
            File file = new File(item.fileName);
            // A failed delete still counts when the file is gone, for example if it was already
            // removed; only a file that remains leaves deleted false.
            deleted = true;
            if (!file.delete()) {
                deleted = !file.exists();
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            try {
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
                // The adapter may still be null if the scan has not finished. Any exception from
                // the dialog or adapter is caught and ignored.
                if (adapter != null && deleted) {
                    adapter.removeItem(position);
                }
                updateEmptyView();
            } catch (Exception ex) {

            }
            super.onPostExecute(result);
        }
        @Override
        protected void onPreExecute() {
            // A non-cancelable progress dialog with a maximum of 1 covers the single delete, and
            // onPostExecute dismisses it.
            progressDialog = new ProgressDialog(MyDownloadActivity.this);
            progressDialog.setMessage("deleting..");
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.show();
            progressDialog.setMax(1);
            super.onPreExecute();
        }
    }
}
