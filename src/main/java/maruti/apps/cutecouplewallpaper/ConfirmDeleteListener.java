/*
 * On confirm from the delete dialog, starts the owner's DeleteTask for the listener's position on
 * the AsyncTask thread pool.
 */
package maruti.apps.cutecouplewallpaper;

import android.os.AsyncTask;

class ConfirmDeleteListener implements MyDownloadActivity.DeleteConfirmListener {
    final ItemOptionsListener listener;
    ConfirmDeleteListener(ItemOptionsListener listener) {
        this.listener = listener;
    }
    @Override
    public void onConfirm() {
        (listener.owner.new DeleteTask(listener.position)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
