/*
 * Holds app-wide state in static and instance fields. onCreate records the screen's pixel size and
 * starts loading one interstitial ad. showInterstitial shows that ad and then immediately requests
 * the next one. MyWallpaperService reads the bitmap set through setWallpaperBitmap on every frame.
 * The server address is read from the default shared preferences on every call, so a changed
 * "server" setting takes effect at once.
 */
package maruti.apps.cutecouplewallpaper.service;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * The application: screen size, the house ad's picture, link and name, the interstitial counters,
 * the picture that MyWallpaperService draws, and the content server's address (the "server"
 * setting).
 */
public class AppClass extends Application {
    private static AppClass instance;
    public static int screenWidth, screenHeight;
    public static String adPicture, adUrl, adName;
    /**
     * These counters have no logic here; callers read and write them only through the static
     * getters and setters.
     */
    private static int circleCount, closeCount;
    private Bitmap wallpaperBitmap;
    private InterstitialAd interstitialAd;

    public static AppClass getInstance() {
        return instance;
    }

    public static int getCircleCount() {
        return circleCount;
    }

    public static void setCircleCount(int count) {
        circleCount = count;
    }

    public static int getCloseCount() {
        return closeCount;
    }

    public static void setCloseCount(int count) {
        closeCount = count;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        interstitialAd = new InterstitialAd(this);
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public Bitmap getWallpaperBitmap() {
        return wallpaperBitmap;
    }

    public void setWallpaperBitmap(Bitmap bitmap) {
        wallpaperBitmap = bitmap;
    }

    public void showInterstitial(Activity activity) {
        interstitialAd.show(activity);
        // Starts loading the next ad right after showing one, so a later call has one on the way.
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * The content server's base URL, ending in "/".
     */
    public String getFirstDecoded() {
        // Returns the local default when no "server" value is stored. The tests store a mock
        // server's URL here first.
        return PreferenceManager.getDefaultSharedPreferences(this).getString("server", "http://localhost:8080/");
    }

    public String getSecondDecoded() {
        return getFirstDecoded() + "images/";
    }
}
