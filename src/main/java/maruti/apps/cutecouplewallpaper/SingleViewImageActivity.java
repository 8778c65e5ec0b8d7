/*
 * Shows the downloaded wallpapers in MyDownloadActivity.items as a full-screen swipeable pager
 * that can play a timed slideshow, delete the current file, or set it as the live wallpaper. The
 * pager adapter reads the shared list on every call, and onPageSelected keeps currentPosition in
 * step with the visible page. The slideshow, delete and live-wallpaper actions all read
 * currentPosition to pick their image. A slideshow runs on a java.util.Timer whose ticks hop to
 * the UI thread, and delete or wallpaper actions stop it first. Deletion runs in an AsyncTask,
 * then closes the screen and drops the entry from MyDownloadActivity.
 */
package maruti.apps.cutecouplewallpaper;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import maruti.apps.cutecouplewallpaper.model.WallpaperItem;
import maruti.apps.cutecouplewallpaper.service.AppClass;
import maruti.apps.cutecouplewallpaper.service.MyWallpaperService;
import maruti.apps.cutecouplewallpaper.view.PagerImageView;

public class SingleViewImageActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    /**
     * Set in onCreate and used as the Context in toggleBars, so toggleBars must not run before
     * onCreate has assigned it.
     */
    public static SingleViewImageActivity instance;
    int pageCount;
    ViewPager viewPager;
    ImagePagerAdapter pagerAdapter;
    Random random;
    TimerTask slideshowTask;
    /**
     * Created up front so the cancel calls in onClick and onDestroy have a Timer to act on even if
     * no slideshow was ever started.
     */
    Timer slideshowTimer = new Timer();
    int slideInterval;
    boolean shuffle;
    int currentPosition;
    int screenWidth;
    int screenHeight;
    /**
     * Counts page selections towards the next interstitial. It starts at 0 and is reset to 1 after
     * each interstitial.
     */
    int pageChangeCount;
    RelativeLayout bottomBar;
    FrameLayout slideshowButton;
    FrameLayout pauseButton;
    Bitmap wallpaperBitmap;
    Toolbar toolbar;
    private boolean returnedFromWallpaper;
    /**
     * Refers to the same list object as MyDownloadActivity.items rather than a copy, so removals
     * made there show up here and in the adapter.
     */
    ArrayList<WallpaperItem> images = MyDownloadActivity.items;

    /**
     * Fades the bottom bar and toolbar out when the bar is visible, else back in. The bottom bar's
     * visibility alone decides the direction, so the two views are expected to stay in step.
     */
    public void toggleBars() {
        Animation animationOut = AnimationUtils.loadAnimation(instance, android.R.anim.fade_out);
        Animation animationIn = AnimationUtils.loadAnimation(instance, android.R.anim.fade_in);

        // With fill-after the views keep their final alpha once the fade ends. Without it, they
        // would jump back to fully drawn.
        animationOut.setFillAfter(true);
        animationIn.setFillAfter(true);
        animationOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Only the bottom bar has its visibility changed. The toolbar stays VISIBLE and is
                // kept transparent only by the fill-after alpha.
                bottomBar.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        animationIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bottomBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Because the bar's visibility changes only at the end of an animation, a second toggle
        // during a fade still sees the old state and repeats the same direction.
        if (bottomBar.getVisibility() == View.VISIBLE) {
            bottomBar.startAnimation(animationOut);
            toolbar.startAnimation(animationOut);
        } else {
            bottomBar.startAnimation(animationIn);
            toolbar.startAnimation(animationIn);
        }

    }

    // Fades neighbouring pages towards minAlpha, hides pages that are off screen
    ViewPager.PageTransformer pageTransformer = new ViewPager.PageTransformer() {
        private float minAlpha = 0.3f;

        @Override
        public void transformPage(View view, float position) {
            // Position is the page's offset from centre in page widths. For example, a page at 0.5
            // gets alpha 0.3 + 0.7 * 0.5 = 0.65, the centred page gets 1, and pages beyond one
            // width are fully transparent.
            if (position < -1 || position > 1)
                view.setAlpha(0);
            else
                view.setAlpha(minAlpha + (1 - minAlpha) * (1 - Math.abs(position)));
        }
    };

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

        // Every fifth page change shows an interstitial
        if (pageChangeCount == 5) {
            AppClass.getInstance().showInterstitial(this);
            // Trace: selections raise the count 1, 2, 3, 4, 5, so the sixth selection shows the
            // first interstitial. After the reset to 1, four more selections reach 5 again, and
            // the fifth one shows the next.
            pageChangeCount = 1;
        } else {
            pageChangeCount++;
        }

        // Every action in onClick reads this field to find its image, so it must be updated before
        // anything else can use it.
        currentPosition = position;
        try {
            String fileName = null;
            // From Lollipop on, the stored name is parsed as a URI and only its path part is used.
            // Below that, it is treated as a plain file path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Uri uri = Uri.parse(images.get(position).fileName);
                String path = uri.getPath();
                File f = new File(path);
                fileName = f.getName();
            } else {
                File f = new File(images.get(currentPosition).fileName);
                fileName = f.getName();
            }
            getSupportActionBar().setTitle(fileName);
        } catch (Exception e) {
            // Any failure, such as a URI with no path making new File(null) throw, leaves an empty
            // title instead of crashing.
            getSupportActionBar().setTitle("");
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation is sent through the same back handling as the hardware back key.
                onBackPressed();
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single);
        // Keeps the display awake while images are viewed or a slideshow plays. onDestroy clears
        // the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The list is read again here so that it is the current MyDownloadActivity.items when this
        // screen is created.
        images = MyDownloadActivity.items;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Color.BLACK);
        }
        // Assigned before any view setup because toggleBars, which the slideshow can call from
        // onCreate, loads its animations with this instance.
        instance = this;

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setBackgroundColor(Color.BLACK);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        try {
            // A failure to set the custom back icon is ignored, and the default up indicator
            // stays.
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_button);
        } catch (Exception e) {

        }

        random = new Random();
        // Slideshow period in milliseconds, used both as the first delay and as the repeat
        // interval.
        slideInterval = 1000;


        // The screen size in pixels becomes the target size Glide decodes each page to in the
        // adapter.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenWidth = displaymetrics.widthPixels;
        screenHeight = displaymetrics.heightPixels;

        findViewById(R.id.rlDelete).setOnClickListener(this);
        findViewById(R.id.rllivebg).setOnClickListener(this);
        slideshowButton = findViewById(R.id.btn_slideshow);
        slideshowButton.setOnClickListener(this);
        pauseButton = findViewById(R.id.btn_pause);
        pauseButton.setOnClickListener(this);

        // Snapshot of the list size at creation, which the slideshow uses to find the last page.
        pageCount = images.size();
        viewPager = findViewById(R.id.viewPager);
        // The listener is registered before the adapter and starting item are set, so the initial
        // selection also reaches onPageSelected.
        viewPager.setOnPageChangeListener(SingleViewImageActivity.this);
        viewPager.setPageTransformer(true, pageTransformer);
        pagerAdapter = new ImagePagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);

        // The starting page comes from the "position" extra and defaults to the first image.
        currentPosition = getIntent().getIntExtra("position", 0);
        viewPager.setCurrentItem(currentPosition);

        bottomBar = findViewById(R.id.rlBottom);

        try {
            String fileName = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Uri uri = Uri.parse(images.get(currentPosition).fileName);
                String path = uri.getPath();
                File f = new File(path);
                fileName = f.getName();
            } else {
                File f = new File(images.get(currentPosition).fileName);
                fileName = f.getName();

            }
            // The starting title is cut to 15 characters plus "..". For example, a 20-character
            // name keeps its first 15 characters and drops the rest.
            if (fileName.length() > 15) {
                fileName = fileName.substring(0, 15) + "..";
            }
            getSupportActionBar().setTitle(fileName);
        } catch (Exception e) {
            getSupportActionBar().setTitle("");
        }

        // The "play" extra starts the slideshow at once by simulating a tap on the slideshow
        // button. This must come after bottomBar is found, because onClick reads it.
        if(getIntent().getBooleanExtra("play",false)){
            onClick(slideshowButton);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_slideshow:
                if (bottomBar.getVisibility() == View.VISIBLE)
                    toggleBars();
                // Before the slideshow starts, the bars are hidden if they are shown and the pager
                // is faded in.
                viewPager.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in));
                // A fresh Timer is made on every start because a cancelled java.util.Timer throws
                // IllegalStateException if anything is scheduled on it again. The one it replaces
                // is cancelled so its thread ends.
                slideshowTimer.cancel();
                slideshowTimer = new Timer();
                // The task runs on the Timer's own thread, so all pager and view changes are
                // posted to the UI thread.
                slideshowTask = new TimerTask() {
                    @Override
                    public void run() {

                        runOnUiThread(new Runnable() {
                            public void run() {
                                // Stop at the last page and restore the controls
                                if (currentPosition >= pageCount - 1) {
                                    // Both the task and the Timer are cancelled so no further
                                    // ticks fire. With 10 images, the slideshow stops once
                                    // currentPosition reaches 9.
                                    slideshowTask.cancel();
                                    slideshowTimer.cancel();
                                    if (bottomBar.getVisibility() != View.VISIBLE)
                                        toggleBars();
                                    slideshowButton.setVisibility(View.VISIBLE);
                                    pauseButton.setVisibility(View.GONE);
                                } else {

                                    if (!shuffle) {
                                        viewPager.setCurrentItem(currentPosition + 1, true);
                                    } else {
                                        if (pageCount > 2)
                                            viewPager.setCurrentItem(random.nextInt(pageCount - 1), true);
                                    }

                                }
                            }
                        });

                    }
                };
                // At a fixed rate, with a 1000 ms interval, the first advance comes one second
                // after the tap and then every second.
                slideshowTimer.scheduleAtFixedRate(slideshowTask, slideInterval, slideInterval);
                slideshowButton.setVisibility(View.GONE);
                pauseButton.setVisibility(View.VISIBLE);

                break;

            case R.id.btn_pause:
                // The pause button is shown only after a slideshow has started, so slideshowTask
                // is set whenever this runs.
                slideshowTask.cancel();
                slideshowTimer.cancel();
                slideshowButton.setVisibility(View.VISIBLE);
                pauseButton.setVisibility(View.GONE);

                break;

            case R.id.rlDelete:
                // The pause button being visible marks a running slideshow. Checking it first
                // ensures slideshowTask exists before it is cancelled.
                if (pauseButton.getVisibility() == View.VISIBLE) {
                    slideshowTask.cancel();
                    slideshowTimer.cancel();
                    slideshowButton.setVisibility(View.VISIBLE);
                    pauseButton.setVisibility(View.GONE);
                }
                // A custom dialog asks for confirmation, and only its delete button starts the
                // background deletion.
                final Dialog dialog = new Dialog(this,R.style.CustomDialogTheme);
                View view = getLayoutInflater().inflate(R.layout.delete_dialog,null);
                dialog.setContentView(view);
                View btnDelete = view.findViewById(R.id.rlDelete);
                btnDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The path is read when the button is tapped. The slideshow was stopped
                        // above, so currentPosition cannot move while the dialog is open.
                        new DeleteImageTask(images.get(currentPosition).fileName).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        dialog.dismiss();

                    }
                });
                View btnCancel = view.findViewById(R.id.rlCancel);
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                dialog.show();

                break;

            case R.id.rllivebg:

                if (pauseButton.getVisibility() == View.VISIBLE) {
                    slideshowTask.cancel();
                    slideshowTimer.cancel();
                    slideshowButton.setVisibility(View.VISIBLE);
                    pauseButton.setVisibility(View.GONE);
                }
                // Here the stored name is used directly as a file path, and nothing happens if no
                // file exists there.
                File f = new File(images.get(currentPosition).fileName);
                if (f.exists()) {
                    // A full-size decode of the file. It is then rescaled to the size held in
                    // AppClass.
                    wallpaperBitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
                    // A file that does not decode is passed over like a missing one.
                    if (wallpaperBitmap == null)
                        break;
                    // The bitmap is scaled to AppClass.screenWidth by AppClass.screenHeight before
                    // it is handed to AppClass.
                    wallpaperBitmap = Bitmap.createScaledBitmap(wallpaperBitmap, AppClass.screenWidth, AppClass.screenHeight, true);
                    // The scaled bitmap is stored in AppClass before the system live-wallpaper
                    // screen is opened with MyWallpaperService as the component to preview.
                    AppClass.getInstance().setWallpaperBitmap(wallpaperBitmap);
                    Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                    intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                            new ComponentName(this, MyWallpaperService.class));
                    startActivity(intent);

                }
                break;

        }
    }

    /**
     * Builds one view per page on demand. Each page view is also its own key object.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        Context context;

        public ImagePagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // Reads the size of the shared list on each call rather than caching a count.
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // This identity check works because instantiateItem returns the added view itself as
            // the key.
            return view == object;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            PagerImageView imageView = new PagerImageView(SingleViewImageActivity.this);
            // Glide loads the file asynchronously at screen size with a centre crop, so a large
            // image is not decoded at full resolution for each page.
            Glide.with(context).load(new File(images.get(position).fileName))
                    .override(screenWidth, screenHeight).centerCrop()
                    .into(imageView);
            ((ViewPager) container).addView(imageView);
            // The view is added to the pager before it is returned, as destroyItem later removes
            // this same object.
            return imageView;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((ImageView) object);
        }

        @Override
        public Parcelable saveState() {
            // No pager state is saved, so a recreated adapter starts with no saved pages.
            return null;
        }
    }

    /**
     * Removes the file off the UI thread, showing a blocking progress dialog until it finishes.
     */
    public class DeleteImageTask extends AsyncTask<Void, Void, Void> {

        String filePath;

        public DeleteImageTask(String filePath) {
            this.filePath = filePath;
        }

        ProgressDialog progressDialog;
        boolean deleted;

        @Override
        protected Void doInBackground(Void... params) {

            // A file that has already gone counts as deleted, as the line below treats a missing
            // file the same as a successful delete.
            File file = new File(filePath);

            // onPostExecute closes the screen and removes the entry only once the file is gone.
            deleted = file.delete() || !file.exists();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {

            }
            // On failure the screen stays open, the list is left unchanged and a retry message is
            // shown.
            if (!deleted) {
                Toast.makeText(SingleViewImageActivity.this, "Try again later...", Toast.LENGTH_SHORT).show();
                return;
            }
            // The removal uses currentPosition, the page that was showing when deletion was
            // confirmed.
            finish();
            MyDownloadActivity.instance.removeItem(currentPosition);
            Toast.makeText(SingleViewImageActivity.this,"Deleted",Toast.LENGTH_SHORT).show();

            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {

            // Not cancelable, so the user cannot dismiss the dialog while the delete is in
            // progress.
            progressDialog = new ProgressDialog(SingleViewImageActivity.this);
            progressDialog.setMessage("deleting..");
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.show();

            super.onPreExecute();

        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 215) {

            if (resultCode == RESULT_OK && returnedFromWallpaper) {
                MyDownloadActivity.instance.removeItem(currentPosition);
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The keep-screen-on flag added in onCreate is cleared here.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // A running slideshow stops with the screen.
        slideshowTimer.cancel();
    }

}
