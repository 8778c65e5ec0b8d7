/*
 * Exercises My Downloads against real JPEG files written into the CuteCouplepic folder on external
 * storage. It covers listing and ordering, the empty screen, the long-press options dialog,
 * deletion with confirmation, single and multiple sharing, selection mode and its select-all
 * toggle, the hint and rate dialog across visits, and a picture that fails to decode. The helpers
 * read the activity's adapter, menu, selectionMode and static items list. They look tiles up again
 * after idling the main looper rather than keeping old views.
 */
package maruti.apps.cutecouplewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import maruti.apps.cutecouplewallpaper.service.AppClass;

@RunWith(RobolectricTestRunner.class)
public class MyDownloadActivityTest {
    /**
     * Matched by exact text anywhere in the window to tell whether the hint is on screen.
     */
    static final String HINT = "click on saved items to view or long click to get more options";

    /** Writes a small real picture into the app's folder, modified the given minutes ago. */
    static File save(String name, int minutesAgo) throws Exception {
        // mkdirs creates the folder on the first save; later calls find it already there.
        File dir = new File(Environment.getExternalStorageDirectory(), "CuteCouplepic");
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes a real 40 by 60 JPEG, so decoding succeeds unless a test empties the file
            // afterwards.
            Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The listing is ordered by this time. The 60_000L literal keeps the product in long: for
        // example, 30 minutes gives 1,800,000 ms before now.
        file.setLastModified(System.currentTimeMillis() - minutesAgo * 60_000L);
        return file;
    }

    /** Opens My Downloads as MainActivity's menu entry does; waits for the scan. */
    static ActivityController<MyDownloadActivity> open() throws Exception {
        ActivityController<MyDownloadActivity> controller = Robolectric.buildActivity(MyDownloadActivity.class,
                new Intent(AppTestSupport.context(), MyDownloadActivity.class)).setup();
        // adapter is set only once the scan's result is shown, so waiting for it waits for the
        // listing.
        AppTestSupport.idleUntil(() -> controller.get().adapter != null);
        // One more idle lets layout and binding that were queued with the adapter run.
        ShadowLooper.idleMainLooper();
        return controller;
    }

    static View tile(MyDownloadActivity activity, int position) {
        // Idles first so the grid has laid out and bound its holders before the lookup.
        ShadowLooper.idleMainLooper();
        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        // findViewHolderForAdapterPosition returns null for a position with no bound holder, and
        // reading itemView then throws; the tests use only the first few tiles.
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    static ToggleButton tick(MyDownloadActivity activity, int position) {
        return tile(activity, position).findViewById(R.id.checkBox1);
    }

    static List<String> names() {
        // Only the base names are kept, so comparisons ignore the folder path.
        return MyDownloadActivity.items.stream().map(i -> new File(i.fileName).getName()).collect(Collectors.toList());
    }

    /** Taps a button of the latest dialog. */
    static void confirm(int button) {
        // button is a view id inside the dialog's own layout, such as rlCancel or rlDelete.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    static void pick(MyDownloadActivity activity, int menuItem) {
        // Routes through the activity's options-item handling, as a user's tap would.
        shadowOf(activity).clickMenuItem(menuItem);
    }

    static boolean inMenu(MyDownloadActivity activity, int menuItem) {
        // Checks visibility, because the item can be present in the menu but hidden.
        return activity.menu.findItem(menuItem).isVisible();
    }

    static boolean showsHint(MyDownloadActivity activity) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, HINT, View.FIND_VIEWS_WITH_TEXT);
        // isShown also requires every ancestor to be visible, so a hint inside a hidden container
        // counts as not shown.
        return !found.isEmpty() && found.get(0).isShown();
    }

    private static AlertDialog longPress(MyDownloadActivity activity, int position) {
        tile(activity, position).findViewById(R.id.ivAlbumThumb).performLongClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void listsSavedJpgsNewestFirstInTwoColumns() throws Exception {
        save("old.jpg", 30);
        save("newest.jpg", 1);
        // The .txt and .png files hold JPEG bytes too, so only their names can exclude them. The
        // three .jpg files get distinct times.
        save("notes.txt", 0);
        save("middle.jpg", 10);
        save("pic.png", 0);
        MyDownloadActivity activity = open().get();

        // Newest first by modification time: 1, 10, then 30 minutes ago.
        assertEquals(Arrays.asList("newest.jpg", "middle.jpg", "old.jpg"), names());
        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // The loading text is hidden once pictures are listed.
        assertEquals(View.GONE, activity.findViewById(R.id.tvLoading).getVisibility());
    }

    @Test
    public void withoutPicturesSaysSoAndRefusesEditAndPlay() throws Exception {
        // Nothing is saved first, so the listing comes up empty.
        MyDownloadActivity activity = open().get();
        TextView text = activity.findViewById(R.id.tvLoading);
        assertEquals(View.VISIBLE, text.getVisibility());
        assertEquals("You don't have any saved pictures", text.getText().toString());

        pick(activity, R.id.item_edit);
        assertEquals("There is no items to edit", ShadowToast.getTextOfLatestToast());
        // Edit is refused, so selection mode stays off.
        assertFalse(activity.selectionMode);
        pick(activity, R.id.item_play);
        assertEquals("There is no items to play", ShadowToast.getTextOfLatestToast());
        // Play starts no activity when there is nothing to play.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void editBeforeTheScanHasShownItsPicturesIsRefused() throws Exception {
        save("a.jpg", 1);
        MyDownloadActivity activity = open().get();
        // Recreates the moment when items is filled but no adapter is set yet; edit must be
        // refused in that state as well.
        activity.adapter = null;  // the scan has filled items, but its result is not shown yet
        pick(activity, R.id.item_edit);
        assertFalse(activity.selectionMode);
    }

    @Test
    public void aPictureThatDoesNotDecodeIsNotSetAsEitherWallpaper() throws Exception {
        // With invalid data disallowed, decoding the empty file below yields no bitmap, as it
        // would on a device.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // Opening and closing a FileOutputStream truncates the saved JPEG to zero bytes.
        new FileOutputStream(save("broken.jpg", 1)).close();
        MyDownloadActivity activity = open().get();
        // Item 3 is Set as Live wallpaper. For the broken picture it must show the retry toast and
        // start nothing.
        shadowOf(longPress(activity, 0)).clickOnItem(3);
        assertEquals("Try again later...", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        ShadowToast.reset();
        // Item 2 is Set as wallpaper, which reports its result later, so the test waits for the
        // toast before checking that success was never shown.
        shadowOf(longPress(activity, 0)).clickOnItem(2);
        AppTestSupport.idleUntil(() -> ShadowToast.showedToast("Try again later..."));
        assertFalse(ShadowToast.showedToast("Wallpaper Set"));

        // The live-wallpaper button in the full-screen viewer must also refuse the broken picture.
        SingleViewImageActivity viewer = SingleViewImageActivityTest.openTile(activity, 0);
        viewer.findViewById(R.id.rllivebg).performClick();
        assertNull(shadowOf(viewer).getNextStartedActivity());
    }

    @Test
    public void hintOnFirstTwoVisitsAndRateDialogOnReturnUntilRated() throws Exception {
        save("a.jpg", 1);
        ActivityController<MyDownloadActivity> first = open();
        assertTrue(showsHint(first.get()));
        first.pause().stop().destroy();
        assertTrue(showsHint(open().get()));
        // The hint shows on the first and second opens only; the third open must not show it.
        ActivityController<MyDownloadActivity> third = open();
        assertFalse(showsHint(third.get()));
        // A fresh start shows no rate dialog; only coming back to a running activity does.
        assertTrue("no rate dialog on a fresh start", ShadowDialog.getShownDialogs().isEmpty());

        // Coming back through restart brings up the rate dialog.
        third.pause().stop().restart().start().resume();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        rate.findViewById(R.id.rlCancel).performClick();
        assertFalse(rate.isShowing());

        third.pause().stop().restart().start().resume();
        rate = ShadowDialog.getLatestDialog();
        assertTrue("cancel leaves it to come back", rate.isShowing());
        rate.findViewById(R.id.rlRate).performClick();
        // Rate opens a view intent whose data ends in "id=" plus this package name.
        Intent store = shadowOf(third.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getData().toString().endsWith("id=" + third.get().getPackageName()));

        third.pause().stop().restart().start().resume();
        // Once rated, coming back shows no new dialog; the latest is still the one already
        // answered.
        assertSame(rate, ShadowDialog.getLatestDialog());
    }

    @Test
    public void longPressSharesSetsWallpaperDeletesAfterConfirmAndSelects() throws Exception {
        File older = save("older.jpg", 5);
        File newer = save("newer.jpg", 1);
        MyDownloadActivity activity = open().get();

        AlertDialog options = longPress(activity, 0);
        // The order matters: the later clickOnItem calls use these indexes, from 0 for Share to 4
        // for Select Multiple.
        assertEquals(Arrays.asList("Share", "Delete", "Set as wallpaper", "Set as Live wallpaper", "Select Multiple"),
                Arrays.asList(shadowOf(options).getItems()));
        shadowOf(options).clickOnItem(0);
        // The share is wrapped in a chooser; the actual send intent is carried in its
        // EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Tile 0 is newer.jpg because the list is newest first. The stream is a Uri parsed from
        // the bare file path.
        assertEquals(Uri.parse(newer.getAbsolutePath()), share.getParcelableExtra(Intent.EXTRA_STREAM));

        shadowOf(longPress(activity, 1)).clickOnItem(2);
        // Setting the wallpaper finishes later, so the test waits for the success toast.
        AppTestSupport.idleUntil(() -> "Wallpaper Set".equals(ShadowToast.getTextOfLatestToast()));
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        // The picture is scaled to the screen size recorded by AppClass rather than kept at 40 by
        // 60.
        assertEquals(AppClass.screenWidth, wallpaper.getWidth());
        assertEquals(AppClass.screenHeight, wallpaper.getHeight());

        shadowOf(longPress(activity, 1)).clickOnItem(1);
        // Cancelling the confirm dialog must keep the file.
        confirm(R.id.rlCancel);
        assertTrue(older.exists());
        shadowOf(longPress(activity, 1)).clickOnItem(1);
        confirm(R.id.rlDelete);
        // A confirmed delete removes both the file and its tile, leaving one tile.
        AppTestSupport.idleUntil(() -> activity.adapter.getItemCount() == 1);
        assertFalse(older.exists());
        assertEquals(Arrays.asList("newer.jpg"), names());

        // Select Multiple enters selection mode with the pressed tile already ticked, swapping
        // edit for share in the menu.
        shadowOf(longPress(activity, 0)).clickOnItem(4);
        assertTrue(inMenu(activity, R.id.item_share));
        assertFalse(inMenu(activity, R.id.item_edit));
        assertEquals(View.VISIBLE, tick(activity, 0).getVisibility());
        assertTrue(tick(activity, 0).isChecked());

        // Back leaves selection mode before the next long press, so the options dialog appears
        // again.
        activity.onBackPressed();
        shadowOf(longPress(activity, 0)).clickOnItem(1);
        confirm(R.id.rlDelete);
        AppTestSupport.idleUntil(() -> activity.adapter.getItemCount() == 0);
        assertFalse(newer.exists());
        // Deleting the last picture brings back the empty-list message.
        assertEquals("You don't have any saved pictures",
                ((TextView) activity.findViewById(R.id.tvLoading)).getText().toString());
    }

    @Test
    public void selectionModeSharesTheTickedOnesAndBackLeavesIt() throws Exception {
        File a = save("a.jpg", 3);
        save("b.jpg", 2);
        File c = save("c.jpg", 1);
        MyDownloadActivity activity = open().get();

        // Edit enters selection mode: select-all becomes visible, play is hidden, and every tile
        // shows its tick.
        pick(activity, R.id.item_edit);
        assertTrue(inMenu(activity, R.id.item_selectall));
        assertFalse(inMenu(activity, R.id.item_play));
        assertEquals(View.VISIBLE, tick(activity, 1).getVisibility());
        pick(activity, R.id.item_share);
        // Sharing with nothing ticked is refused with a toast and starts nothing.
        assertEquals("Select atLeast one item to share", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        tick(activity, 0).performClick();
        tick(activity, 2).performClick();
        pick(activity, R.id.item_share);
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        // The shared files follow grid order, newest first: c.jpg at tile 0, then a.jpg at tile 2,
        // skipping b.jpg.
        assertEquals(Arrays.asList(Uri.parse(c.getAbsolutePath()), Uri.parse(a.getAbsolutePath())),
                share.getParcelableArrayListExtra(Intent.EXTRA_STREAM));

        // Cancel leaves selection mode, clears every tick and hides the ticks again.
        pick(activity, R.id.item_cancel);
        assertTrue(inMenu(activity, R.id.item_edit));
        assertEquals(View.GONE, tick(activity, 0).getVisibility());
        assertFalse(tick(activity, 0).isChecked());

        pick(activity, R.id.item_edit);
        tick(activity, 1).performClick();
        // A back key pressed in selection mode only leaves the mode and clears the ticks; the
        // activity stays open.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());
        assertFalse(tick(activity, 1).isChecked());
        assertTrue(inMenu(activity, R.id.item_play));
        activity.onBackPressed();
        assertTrue("out of selection mode, back closes the screen", activity.isFinishing());
    }

    @Test
    public void selectAllFollowsTheTicksMadeByHand() throws Exception {
        save("a.jpg", 2);
        save("b.jpg", 1);
        MyDownloadActivity activity = open().get();
        pick(activity, R.id.item_edit);

        pick(activity, R.id.item_selectall);
        assertTrue(tick(activity, 0).isChecked() && tick(activity, 1).isChecked());
        tick(activity, 0).performClick();
        assertEquals(1, activity.adapter.getSelectedPaths().size());
        // With 1 of 2 tiles ticked, select all ticks both; pressed again with both ticked, it
        // clears both.
        pick(activity, R.id.item_selectall);
        assertEquals("after one untick, select all ticks every tile again", 2, activity.adapter.getSelectedPaths().size());
        pick(activity, R.id.item_selectall);
        assertFalse(tick(activity, 0).isChecked() || tick(activity, 1).isChecked());

        tick(activity, 0).performClick();
        tick(activity, 1).performClick();
        // Ticks made by hand count as well: with 2 of 2 ticked this way, select all clears them.
        pick(activity, R.id.item_selectall);
        assertEquals("all ticked by hand, select all clears them", 0, activity.adapter.getSelectedPaths().size());

        // Select Multiple ticks tile 0 and tile 1 is then ticked by hand, making 2 of 2, so select
        // all clears both.
        shadowOf(longPress(activity, 0)).clickOnItem(4);
        tick(activity, 1).performClick();
        pick(activity, R.id.item_selectall);
        assertEquals("the long-pressed tile counts as ticked", 0, activity.adapter.getSelectedPaths().size());
    }
}
