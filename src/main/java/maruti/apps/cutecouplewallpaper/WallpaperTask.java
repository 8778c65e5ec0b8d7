/*
 * Sets the system wallpaper from the file at the listener's grid position, off the main thread. A
 * toast announces the start, doInBackground decodes and scales the file and hands it to
 * WallpaperManager, and onPostExecute reports success or failure from the failed flag.
 */
package maruti.apps.cutecouplewallpaper;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.IOException;

import maruti.apps.cutecouplewallpaper.service.AppClass;

class WallpaperTask extends AsyncTask<Void, Void, Void> {
    final ItemOptionsListener listener;
    WallpaperTask(ItemOptionsListener itemOptionsListener) {
        this.listener = itemOptionsListener;
    }
    @Override
    protected void onPreExecute() {
        Toast.makeText(listener.owner, "Applying...", Toast.LENGTH_SHORT).show();
    }
    /**
     * Set when the file does not decode or the wallpaper cannot be set.
     */
    boolean failed;
    @Override
    protected Void doInBackground(Void... params) {
        // Reads the static list by position from the background thread; a null bitmap means the
        // file is missing or does not decode.
        Bitmap bitmap = BitmapFactory.decodeFile(MyDownloadActivity.items.get(listener.position).fileName);
        if (bitmap == null) {
            failed = true;
            return null;
        }
        // Scaled straight to AppClass.screenWidth by AppClass.screenHeight, so the aspect ratio is
        // not kept.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, AppClass.screenWidth, AppClass.screenHeight, true);
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(listener.owner);
        try {
            wallpaperManager.setBitmap(scaledBitmap);
        } catch (IOException e) {
            // A setBitmap failure is logged and reported through failed.
            e.printStackTrace();
            failed = true;
        }
        return null;
    }
    @Override
    protected void onPostExecute(Void result) {
        // Runs on the main thread after doInBackground, so failed is read only once all writes are
        // done.
        Toast.makeText(listener.owner, failed ? "Try again later..." : "Wallpaper Set", Toast.LENGTH_SHORT).show();
    }
}
