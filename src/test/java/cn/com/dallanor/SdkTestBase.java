package cn.com.dallanor;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** Runs the SDK's calls against the stand-in server; results arrive on the main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    protected static StandInServer server;
    protected final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws IOException {
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** A valid authorization already cached: the calls begin behind AuthorizeUtil's expiry check. */
    protected void authorize() {
        context.getSharedPreferences("chinaweather.authorize.cache", Context.MODE_PRIVATE).edit()
                .putString("expiration", "2099-12-31 23:59:59").putString("upload", "standin-upload").commit();
    }

    /** Runs the main looper until done (10 s at most). */
    protected static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The first result a call posted (it may be null). */
    protected static Object first(final List<Object> results) throws Exception {
        await(() -> !results.isEmpty());
        return results.get(0);
    }
}
