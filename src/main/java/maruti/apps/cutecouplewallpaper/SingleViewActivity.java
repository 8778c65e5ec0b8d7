/*
 * Shows a list of wallpaper entries full screen in a swipeable pager, where each entry has the
 * form "statusId]imageUrl". onCreate uses the "fromFrag" extra to pick one of the fragments'
 * static lists and opens the pager at the "sposition" page. It then wires four floating buttons
 * (favourite, download, wallpaper, live wallpaper), and all of them act on currentPicture, which
 * the page-change listener keeps in step with the shown page. A download copies the image into a
 * CuteCouplepic folder on external storage and then offers to apply it; each wallpaper action
 * first scales the bitmap to AppClass's stored screen size. Interstitial ads are triggered by page
 * changes and, on destroy, by a close counter and by any button press.
 */
package maruti.apps.cutecouplewallpaper;

import static com.bumptech.glide.request.target.Target.SIZE_ORIGINAL;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.pager.transforms.PagerTransformer;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import maruti.apps.cutecouplewallpaper.fragments.BoysPicFragment;
import maruti.apps.cutecouplewallpaper.fragments.CategoryFragment;
import maruti.apps.cutecouplewallpaper.fragments.CouplePicFragment;
import maruti.apps.cutecouplewallpaper.fragments.OnlineFragment;
import maruti.apps.cutecouplewallpaper.fragments.StatusListFragment;
import maruti.apps.cutecouplewallpaper.service.AppClass;
import maruti.apps.cutecouplewallpaper.service.MyWallpaperService;
import maruti.apps.cutecouplewallpaper.storage.FavoriteStore;

public class SingleViewActivity extends AppCompatActivity {


    // entries have the form "statusId]imageUrl"
    public static ArrayList<String> pictureUrls = new ArrayList<>();
    ImagePagerAdapter pagerAdapter;
    ViewPager viewPager;
    FloatingActionButton favButton, downloadButton, setWallpaperButton, liveButton;
    ProgressDialog progressDialog;
    /**
     * Holds the scaled bitmap from the download dialog's live-wallpaper choice; the same object is
     * handed to AppClass for the wallpaper service.
     */
    Bitmap liveBitmap;
    /**
     * Created in onCreate before the first isFavourite call, which reads through it.
     */
    FavoriteStore favouriteStore;
    /**
     * savedPath holds only the file name until a download succeeds, and then holds the full path
     * that the apply dialog decodes from; statusId is the part of the current entry before ']'.
     */
    String statusId, savedPath;
    /**
     * pageCount is set once in onCreate and read by the adapter; adCounter counts page changes
     * toward an interstitial; adPending becomes 1 when any floating button is pressed, so that
     * onDestroy shows an ad.
     */
    int pageCount = 0, startPosition, adCounter, adPending = 0;
    /**
     * Serves both as the action bar title and as the key that selects which static list is shown.
     */
    String fromFragment;
    /**
     * Every button splits this on ']', so it must hold an entry before any button can be pressed.
     */
    String currentPicture;
    /**
     * Picasso holds its targets weakly, so the ones still loading are kept here.
     */
    Target liveTarget, wallpaperTarget;

    /**
     * Runs a blocking GET on the calling thread with a new OkHttp client and returns the whole
     * body as a string; a network failure surfaces as IOException to the caller.
     */
    private  String fetchBody(String url) throws IOException {
        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder()
                .url(url)
                .build();
        Response response = client.newCall(request).execute();
        return response.body().string();


    }

    /**
     * Compares the full entry string, status id included, against each stored favourite; a null
     * list from the store gives false, and so does a null picture, since equals(null) is false.
     */
    public boolean isFavourite(String picture) {
        List<String> favList = favouriteStore.getFavorites(SingleViewActivity.this);
        if (favList != null) {

            for (String favourite : favList) {
                if (favourite.equals(picture))
                    return true;
            }

        }
        return false;
    }


    /**
     * The url argument only names the saved file; the task takes the URL from currentPicture
     * again when it starts.
     */
    public void downloadPicture(String url) {
        File downloadFolder = new File(Environment.getExternalStorageDirectory() + "/CuteCouplepic");

        if (!downloadFolder.exists()) {
            downloadFolder.mkdirs();
        }
        // The saved name is the last '/' segment of the URL; for example, a URL ending in
        // "/img/a1.jpg" gives "a1.jpg".
        String[] segments = url.split("/");
        savedPath = segments[segments.length - 1];
        File savedFile = new File(Environment.getExternalStorageDirectory() + "/CuteCouplepic/" + savedPath);
        // A file that already exists under that name counts as downloaded: nothing is fetched and
        // the apply dialog is not offered, only the toast.
        if (savedFile.exists()) {
            Toast.makeText(SingleViewActivity.this, "Download complete.", Toast.LENGTH_SHORT).show();
        } else {
            // onPreExecute runs on the UI thread and shows a spinner, doInBackground writes the
            // file, and onPostExecute hides the spinner and offers to apply the image. The task
            // runs on the thread pool, so it can overlap the download report that the button
            // starts.
            new AsyncTask<Void, Void, Void>() {

                String fileName;
                String pictureUrl;
                File folder;
                // Only the fallback's catch clears this, so a success through either path leaves
                // it true.
                boolean success = true;

                @Override
                protected void onPreExecute() {

                    folder = new File(Environment.getExternalStorageDirectory() + "/CuteCouplepic");

                    if (!folder.exists()) {
                        folder.mkdirs();
                    }
                    String[] parts = currentPicture.split("]");
                    // Taken here, so paging on during the download saves the picture it began with.
                    pictureUrl = parts[1];
                    // fileName comes from the last '/' segment of the same URL, so it matches the
                    // name checked before the task began.
                    fileName = parts[1].split("/")[parts[1].split("/").length - 1];
                    // Kept in the field so that onPostExecute can read it back and dismiss it.
                    progressDialog = new ProgressDialog(SingleViewActivity.this);
                    progressDialog.setMessage("Downloading...");
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setIndeterminate(false);
                    progressDialog.setMax(100);
                    progressDialog.show();

                    super.onPreExecute();
                }




                @Override
                protected Void doInBackground(Void... strings) {
                    // First tries to copy the file Glide fetches; any exception, including a
                    // failed fetch or a failed copy, falls through to reading the URL directly.
                    try {

                        // Glide's downloadOnly fetches the source into its own disk cache at
                        // original size, and get() blocks this worker thread until the file is
                        // ready; its bytes are then copied unchanged into the public folder.
                        File cached = Glide.with(SingleViewActivity.this).downloadOnly().load(pictureUrl)
                                .submit(SIZE_ORIGINAL, SIZE_ORIGINAL).get();

                        {
                            InputStream in = null;
                            OutputStream out = null;

                            in = new java.io.FileInputStream(cached);
                            out = new FileOutputStream(
                                    Environment.getExternalStorageDirectory() + "/CuteCouplepic/"
                                            + fileName);

                            // Copies in 1 KB chunks until read returns -1 at end of stream.
                            byte[] buffer = new byte[1024];
                            int read;
                            while ((read = in.read(buffer)) != -1) {
                                out.write(buffer, 0, read);
                            }
                            in.close();


                            out.flush();
                            out.close();
                        }
                    } catch (Exception e) {

                        InputStream input = null;
                        OutputStream output = null;
                        try {
                            // The fallback connects once, then reads through a second stream from
                            // url.openStream, with an 8 KB buffer.
                            URL url = new URL(pictureUrl);
                            URLConnection connection = url.openConnection();
                            connection.connect();

                            input = new BufferedInputStream(url.openStream(), 8192);
                            output = new FileOutputStream(Environment.getExternalStorageDirectory() + "/CuteCouplepic/" + fileName);

                            byte data[] = new byte[1024];
                            int count;
                            while ((count = input.read(data)) != -1) {
                                output.write(data, 0, count);
                            }
                            output.flush();
                            output.close();
                            input.close();
                        } catch (Exception ec) {
                            success = false;
                            // A partly written file would later count as downloaded, so it goes.
                            try {
                                if (input != null) input.close();
                                if (output != null) output.close();
                            } catch (IOException ignored) {
                            }
                            // Deletes the same folder-plus-name path that both copy paths write
                            // to.
                            new File(folder, fileName).delete();
                        }
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    // Once the screen is gone, neither dialog can be touched.
                    if (isDestroyed()) {
                        return;
                    }
                    // Dismissed only if still showing, because a ProgressDialog is cancelable by
                    // default and the back key may already have closed it.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (!success)
                        Toast.makeText(SingleViewActivity.this, "Try again later...", Toast.LENGTH_SHORT).show();
                    else {
                        // Each downloadPicture call first resets savedPath to a bare name, so the
                        // folder prefix is added once per download.
                        savedPath = Environment.getExternalStorageDirectory() + "/CuteCouplepic/" + savedPath;
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SingleViewActivity.this);
                        alertDialogBuilder.setTitle("Download Wallpaper");
                        alertDialogBuilder.setMessage("You Wan't to set Download Image as Wallpaper?");
                        alertDialogBuilder.setPositiveButton("Live Wallpaper", new DialogInterface.OnClickListener() {


                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Decodes the full-size file; null means the file can't be read as
                                // an image.
                                Bitmap bitmap = BitmapFactory.decodeFile(savedPath);
                                if (bitmap == null) {
                                    Toast.makeText(SingleViewActivity.this, "Try again later", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // Forces both dimensions to AppClass's stored screen size, so the
                                // image is stretched to fit rather than cropped.
                                liveBitmap = Bitmap.createScaledBitmap(bitmap, AppClass.screenWidth, AppClass.screenHeight, true);
                                // The live wallpaper service takes its image from AppClass, so the
                                // bitmap is stored before the picker opens.
                                AppClass.getInstance().setWallpaperBitmap(liveBitmap);

                                // Opens the system live-wallpaper preview for MyWallpaperService,
                                // where the user still has to confirm.
                                Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                                intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                                        new ComponentName(MainActivity.instance, MyWallpaperService.class));
                                startActivity(intent);
                            }
                        });
                        alertDialogBuilder.setNeutralButton("Wallpaper", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                // Decoding, scaling and setBitmap all run off the UI thread;
                                // failed passes either a decode failure or an IOException to
                                // onPostExecute.
                                new AsyncTask<Void, Void, Void>() {
                                    boolean failed;

                                    @Override
                                    protected void onPreExecute() {
                                        Toast.makeText(SingleViewActivity.this, "Applying...", Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    protected Void doInBackground(Void... params) {

                                        Bitmap myBitmap = BitmapFactory.decodeFile(savedPath);
                                        if (myBitmap == null) {
                                            failed = true;
                                            return null;
                                        }
                                        myBitmap = Bitmap.createScaledBitmap(myBitmap, AppClass.screenWidth, AppClass.screenHeight, true);


                                        WallpaperManager myWallpaperManager
                                                = WallpaperManager.getInstance(SingleViewActivity.this);
                                        try {
                                            myWallpaperManager.setBitmap(myBitmap);
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                            failed = true;
                                        }

                                        return null;
                                    }

                                    @Override
                                    protected void onPostExecute(Void aVoid) {
                                        Toast.makeText(SingleViewActivity.this, failed ? "Try again later" : "Wallpaper Set", Toast.LENGTH_SHORT).show();
                                    }
                                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        });

                        // Cancel only closes the dialog; the downloaded file stays in the folder.
                        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });

                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void onBackPressed() {
        // Defers to the default, which finishes the activity and so leads to the ad checks in
        // onDestroy.
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.singleview_layout);

        adCounter = 1;
        Intent passedArgument = getIntent();
        // The position arrives as a string extra, and a missing or non-numeric value makes
        // parseInt throw; "fromFrag" is required as well, because equals is called on it below.
        startPosition = Integer.parseInt(passedArgument.getStringExtra("sposition"));
        fromFragment = passedArgument.getStringExtra("fromFrag");


        // Allows network on the main thread.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

        }

        // getSupportActionBar returns null when the theme has no action bar; the exception is
        // swallowed and the screen then works without a title or up arrow.
        try {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_button);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(fromFragment);
        } catch (Exception e) {

        }

        favouriteStore = new FavoriteStore();

        // Maps the caller's title to the static list that the matching fragment filled; for
        // example, "Boys Pic" reads BoysPicFragment.statusList. An unknown title closes the screen
        // at once.
        if (fromFragment.equals("Favourite")) {
            pictureUrls = CategoryFragment.sharedImages;
        }else if (fromFragment.equals("Couple Pic")) {
            pictureUrls = CouplePicFragment.statusList;
        } else if (fromFragment.equals("Girls Pic")) {
            pictureUrls = OnlineFragment.sharedImages;
        } else if (fromFragment.equals("Boys Pic")) {
            pictureUrls = BoysPicFragment.statusList;
        } else if (fromFragment.equals("Kawaii Pic")) {
            pictureUrls = StatusListFragment.statusEntries;
        } else {
            Toast.makeText(getApplicationContext(), "Try again later.", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // An empty list also closes the screen, because setCurrentItem and get(getCurrentItem())
        // below need at least one entry.
        if (pictureUrls.isEmpty()) {
            Toast.makeText(getApplicationContext(), "Try again later.", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }


        // The adapter copies pageCount into cachedCount when it is built, so this has to be set
        // before the adapter is created.
        pageCount = pictureUrls.size();
        viewPager = findViewById(R.id.myviewpager);
        pagerAdapter = new ImagePagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(startPosition);
        viewPager.setPageTransformer(true, new PagerTransformer());

        FloatingActionMenu actionMenu = findViewById(R.id.action_menu);


        liveButton = findViewById(R.id.btn_setlivebg);
        liveButton.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // Marks that a button was used, so closing the screen shows an interstitial.
                adPending = 1;
                // The Picasso target is assigned to liveTarget inside the into call, which keeps
                // it referenced for the length of the load.
                Picasso.get().load(currentPicture.split("]")[1]).into(liveTarget = new Target() {
                    @Override
                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                        Toast.makeText(getApplicationContext(), "Try again later", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                    }

                    @Override
                    public void onBitmapLoaded(Bitmap loaded, Picasso.LoadedFrom from) {
                        // Scales the image, hands it to AppClass and then opens the picker for
                        // MyWallpaperService; a failed load only shows a toast.
                        AppClass.getInstance().setWallpaperBitmap(Bitmap.createScaledBitmap(loaded, AppClass.screenWidth, AppClass.screenHeight, true));

                        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                                new ComponentName(SingleViewActivity.this, MyWallpaperService.class));
                        startActivity(intent);
                    }
                });

            }
        });


        downloadButton = findViewById(R.id.btn_dw);
        downloadButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                adPending = 1;
                // The download starts before the report, and both read the same currentPicture, so
                // the count goes to the status id of the file being saved.
                downloadPicture(currentPicture.split("]")[1]);

                // The report is sent from the thread pool, so a slow server does not hold up the
                // screen.
                final String reportUrl = AppClass.getInstance().getFirstDecoded() + "cutedwupdate.php?statusid=" + currentPicture.split("]")[0];
                new AsyncTask<Void, Void, String>() {
                    @Override
                    protected String doInBackground(Void... params) {
                        try {
                            return fetchBody(reportUrl);
                        } catch (IOException e) {
                            Log.e("DW", e.getMessage());
                            return null;
                        }
                    }

                    @Override
                    protected void onPostExecute(String res) {
                        // A toast appears only when the body is exactly "0"; "1", any other text
                        // and a failed request (null) stay silent.
                        if (res != null && !res.equals("1")) {
                            if (res.equals("0"))
                                Toast.makeText(getApplicationContext(), "Try again later", Toast.LENGTH_SHORT).show();
                        }
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
        setWallpaperButton = findViewById(R.id.btn_setbg);
        setWallpaperButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adPending = 1;
                // Same pattern as the live button: the field keeps the target referenced until
                // Picasso calls back.
                Picasso.get().load(currentPicture.split("]")[1]).into(wallpaperTarget = new Target() {
                    @Override
                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                        Toast.makeText(getApplicationContext(), "Try again later", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                    }

                    @Override
                    public void onBitmapLoaded(Bitmap loaded, Picasso.LoadedFrom from) {
                        // Picasso calls the target on the main thread, so scaling and setBitmap
                        // are moved to the pool, and the loaded bitmap is captured from the
                        // callback.
                        new AsyncTask<Void, Void, Void>() {
                            boolean failed;

                            @Override
                            protected void onPreExecute() {
                                Toast.makeText(getApplicationContext(), "Applying...", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            protected Void doInBackground(Void... params) {

                                Bitmap scaled = Bitmap.createScaledBitmap(loaded, AppClass.screenWidth, AppClass.screenHeight, true);
                                WallpaperManager myWallpaperManager
                                        = WallpaperManager.getInstance(getApplicationContext());
                                try {
                                    myWallpaperManager.setBitmap(scaled);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    failed = true;
                                }

                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void aVoid) {
                                Toast.makeText(getApplicationContext(), failed ? "Try again later" : "Wallpaper Set", Toast.LENGTH_SHORT).show();
                            }
                        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    }
                });

            }
        });

        favButton = findViewById(R.id.btn_fav);
        // On first creation currentPicture is still null here, so isFavourite returns false and
        // the heart starts as a border. The first settled scroll then calls onPageSelected, which
        // sets the real state.
        if (isFavourite(currentPicture)) {
            favButton.setImageResource(R.drawable.heart_fill);
            favButton.setTag("fill");
        } else {
            favButton.setImageResource(R.drawable.heart_bd);
            favButton.setTag("border");
        }
        favButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adPending = 1;
                // Re-reads the entry from the pager instead of trusting the field, so the toggle
                // acts on the page actually shown.
                currentPicture = pictureUrls.get(viewPager.getCurrentItem());
                statusId = currentPicture.split("]")[0];
                // Toggles the favourite: an existing one is removed and the heart becomes a
                // border, otherwise the entry is added and the heart filled; the tag mirrors the
                // icon.
                if (isFavourite(currentPicture)) {
                    favouriteStore.removeFavorite(SingleViewActivity.this, currentPicture);

                    Toast.makeText(SingleViewActivity.this.getApplicationContext(),SingleViewActivity.this.getApplicationContext().getResources().getString(R.string.remove_favr),Toast.LENGTH_SHORT).show();
                    favButton.setTag("border");
                    favButton.setImageResource(R.drawable.heart_bd);
                } else {
                    favouriteStore.addFavorite(SingleViewActivity.this, currentPicture);
                    Toast.makeText(SingleViewActivity.this.getApplicationContext(),SingleViewActivity.this.getApplicationContext().getResources().getString(R.string.add_favr),Toast.LENGTH_SHORT).show();
                    favButton.setTag("fill");
                    favButton.setImageResource(R.drawable.heart_fill);
                }
            }
        });
        Toast.makeText(getApplicationContext(), "Slide left or right to move.", Toast.LENGTH_SHORT).show();
        // Set before any scroll callback, so the buttons have an entry to split even before the
        // first onPageSelected runs.
        currentPicture = pictureUrls.get(viewPager.getCurrentItem());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Lets the first scroll callback with zero offset call onPageSelected exactly once, so
            // the start page gets its favourite state and statusId.
            Boolean initialScroll = true;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // runs the page handler once for the page shown first
                if (initialScroll && positionOffset == 0.0f && positionOffsetPixels == 0) {
                    // onPageSelected ignores its argument and reads getCurrentItem, so this handles
                    // the start page, not page 0.
                    onPageSelected(0);
                    // Cleared so that later idle scroll positions don't run the page handler
                    // again.
                    initialScroll = false;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps currentPicture and statusId in step with the page; every button reads
                // currentPicture.
                currentPicture = pictureUrls.get(viewPager.getCurrentItem());
                statusId = currentPicture.split("]")[0];
                // Starting from 1, the fifth call shows an ad and resets, then every fifth call
                // after that (5, 10, 15...). The initial onPageSelected(0) counts as a call.
                if (adCounter == 5) {
                    AppClass.getInstance().showInterstitial(SingleViewActivity.this);
                    adCounter = 1;
                } else {
                    adCounter += 1;
                }
                if (isFavourite(currentPicture)) {
                    favButton.setImageResource(R.drawable.heart_fill);
                    favButton.setTag("fill");
                } else {
                    favButton.setImageResource(R.drawable.heart_bd);
                    favButton.setTag("border");
                }
            }


        });


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Two ad rules run here. A counter kept in AppClass across screens shows an ad on every
        // third close and then returns to 0, and any button press on this screen shows one as
        // well; both can fire on the same close.
        AppClass.setCloseCount(AppClass.getCloseCount() + 1);
        if (AppClass.getCloseCount()==3) {
            AppClass.setCloseCount(0);
            AppClass.getInstance().showInterstitial(this);
        }
        if (adPending ==1) {
            AppClass.getInstance().showInterstitial(this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Sends the action bar's up arrow to the back behaviour, so it finishes the screen like
        // the back key; the return value still comes from super.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds one page per entry, each an ImageView that Glide fills from the URL part of the
     * entry; each page view also serves as its own key object.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        private Context ctx;
        /**
         * The count is taken once from pageCount when the adapter is built and isn't recomputed
         * from pictureUrls.
         */
        int cachedCount = pageCount;
        LayoutInflater inflater;

        public ImagePagerAdapter(Context context) {
            ctx = context;
            inflater = (LayoutInflater) ctx
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        @Override
        public int getCount() {
            return cachedCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Because instantiateItem returns the page view itself as the key, an identity check
            // is enough.
            return (view == object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The cast needs the root of single_image to be a LinearLayout, since the inflated
            // root is what instantiateItem returns.
            LinearLayout v = (LinearLayout) object;
            container.removeView(v);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final View v = inflater.inflate(R.layout.single_image, container,
                    false);
            final ImageView photo = v.findViewById(R.id.single_img);


            // Uses the part after ']' as the URL; with DiskCacheStrategy.ALL Glide keeps the
            // source data on disk, so a later downloadOnly of the same URL can be served from that
            // cache.
            RequestBuilder<Drawable> request = Glide.with(ctx).load(pictureUrls.get(position).split("]")[1]).centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            request.transition(DrawableTransitionOptions.withCrossFade());
            request.into(photo);


            // The view stretches whatever Glide delivers to its bounds, while Glide's centerCrop
            // has already cut the image to the target's proportions.
            photo.setScaleType(ImageView.ScaleType.FIT_XY);
            // The page is added here because the inflate call above used attachToRoot false.
            container.addView(v);
            return v;
        }


    }



}
