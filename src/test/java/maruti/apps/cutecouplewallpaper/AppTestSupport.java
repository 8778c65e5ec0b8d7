package maruti.apps.cutecouplewallpaper;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.concurrent.Callable;

/**
 * What the tests share: the app pointed at a local server, Picasso's provider created as the
 * system would, and waiting for background tasks to land on the main thread.
 */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Points AppClass's "server" setting at the given server and creates Picasso's provider. */
    public static void useServer(MockWebServer server) {
        PreferenceManager.getDefaultSharedPreferences(context()).edit()
                .putString("server", server.url("/").toString()).commit();
        Robolectric.setupContentProvider(PicassoProvider.class, context().getPackageName() + ".com.squareup.picasso");
    }

    /** Runs the main looper until the condition holds, for up to ten seconds. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("condition not reached in time");
    }
}
