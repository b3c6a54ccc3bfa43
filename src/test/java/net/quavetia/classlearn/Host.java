package net.quavetia.classlearn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import portal.PortalStub;
import portal.SignIn;

/** Starts the app's screens the way Android does here, against the portal stand-in. */
public final class Host {
    /**
     * A cached pool gives each waiting task its own thread, so tasks that wait on each other do
     * not block.
     */
    private static final ExecutorService POOL = Executors.newCachedThreadPool();
    /**
     * Tasks handed to the pool and not yet finished. settle waits for this to reach 0.
     */
    private static final AtomicInteger running = new AtomicInteger();

    /** Starts the portal stand-in, signs the student in and grants the manifest's permissions. */
    public static Application prepare(int student) throws Exception {
        PortalStub.start();
        // AsyncTasks run on real threads that settle() can wait for. As on a device, they start on the
        // main thread, where their onPreExecute draws.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            if (!Looper.getMainLooper().isCurrentThread()) {
                throw new IllegalStateException("AsyncTask started off the main thread");
            }
            // Counted before the task is queued, so settle never sees 0 between start and run.
            running.incrementAndGet();
            POOL.execute(() -> {
                try {
                    task.run();
                } finally {
                    running.decrementAndGet();
                }
            });
        });
        Application app = RuntimeEnvironment.getApplication();
        SignIn.signIn(app, student);
        // Grants everything the manifest asks for. A test that needs a denial revokes afterwards.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        return app;
    }

    /** Takes the device off the network, or puts it back on Wi-Fi. */
    public static void online(boolean online) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Offline is a null active network, as ConnectivityManager reports with no connection.
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    public static <T extends Activity> T start(Class<T> screen, Intent intent) throws InterruptedException {
        // setup runs the activity through onResume.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Lets loads started in onCreate finish before the caller looks.
        settle();
        return activity;
    }

    /** Runs the main thread's due work and waits for the background work it starts, until both rest. */
    public static void settle() throws InterruptedException {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        do {
            main.idle();
            // Each round waits at most about 30 s (3000 sleeps of 10 ms). The outer loop never
            // returns while a task runs, so a stuck task stalls the test.
            for (int waited = 0; running.get() > 0 && waited < 30000; waited += 10) {
                Thread.sleep(10);
            }
            // Runs the results that tasks posted back to the main thread. The loop repeats because
            // these can start further tasks.
            main.idle();
        } while (running.get() > 0);
    }
}
