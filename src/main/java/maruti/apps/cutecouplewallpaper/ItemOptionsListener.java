/*
 * Handles a choice from the long-click action list for one grid position of MyDownloadActivity.
 * Every choice except Select Multiple sets the owner's pendingAction first. Depending on the
 * choice it then starts an intent (share, live wallpaper), opens the delete dialog whose
 * confirmation runs DeleteTask, starts WallpaperTask, or switches the owner into selection mode.
 * Files are found by reading MyDownloadActivity.items at the stored position.
 */
package maruti.apps.cutecouplewallpaper;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;

import maruti.apps.cutecouplewallpaper.service.AppClass;
import maruti.apps.cutecouplewallpaper.service.MyWallpaperService;

class ItemOptionsListener implements DialogInterface.OnClickListener {
    final MyDownloadActivity owner;
    final int position;
    ItemOptionsListener(MyDownloadActivity owner, int position) {
        this.owner = owner;
        this.position = position;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent;
        // which is the index into the options array built in onItemLongClick, from 0 for Share to
        // 4 for Select Multiple.
        switch (which) {
            case 0:
                owner.pendingAction = 1;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                // The stored absolute path is parsed as a Uri and passed through DocumentFile to
                // get the Uri placed in EXTRA_STREAM.
                shareIntent.putExtra(Intent.EXTRA_STREAM, DocumentFile.fromSingleUri(owner, Uri.parse(MyDownloadActivity.items.get(position).fileName)).getUri());
                shareIntent= Intent.createChooser(shareIntent, "Share Picture Via..");
                intent = shareIntent;
                break;
            case 1:
                owner.pendingAction = 1;
                // Nothing is deleted here; ConfirmDeleteListener starts DeleteTask only after the
                // delete button is tapped.
                MyDownloadActivity.showDeleteDialog(owner, new ConfirmDeleteListener(this));
                return;
            case 2:
                owner.pendingAction = 1;
                (new WallpaperTask(this)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                return;
            case 3:
                owner.pendingAction = 1;
                File file = new File(MyDownloadActivity.items.get(position).fileName);
                // A missing file ends with a toast and no intent.
                if (!file.exists()) {
                    Toast.makeText(owner.context, "Try again later...", Toast.LENGTH_SHORT).show();
                    return;
                }
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                // So does a file that does not decode, such as an empty or partly written one.
                if (bitmap == null) {
                    Toast.makeText(owner.context, "Try again later...", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The bitmap is stretched to the screen size held in AppClass and kept both on the
                // owner and in AppClass before the live wallpaper picker opens.
                owner.scaledBitmap = Bitmap.createScaledBitmap(bitmap, AppClass.screenWidth, AppClass.screenHeight, true);
                AppClass.getInstance().setWallpaperBitmap(owner.scaledBitmap);
                // Asks the system to preview MyWallpaperService as the live wallpaper;
                // MainActivity.instance supplies the context for the component name.
                intent = new Intent("android.service.wallpaper.CHANGE_LIVE_WALLPAPER");
                intent.putExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT", new ComponentName(MainActivity.instance, MyWallpaperService.class));
                break;
            case 4:
                owner.menu.setGroupVisible(R.id.defaultMenu, false);
                owner.menu.setGroupVisible(R.id.editedMenu, true);
                owner.selectionMode = true;
                // Selection mode starts with the long-pressed position passed to the adapter.
                owner.adapter.setCheckMode(position, 0);
                return;
            default:
                return;
        }
        // Only Share and Set as Live wallpaper reach this line; every other case returns earlier.
        owner.startActivity(intent);
    }
}
