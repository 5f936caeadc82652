package it.selnebex.selnebex.core;

import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.WindowManagerGlobal;

import com.google.firebase.FirebaseApp;

import it.selnebex.selnebex.data.Const;
import it.selnebex.selnebex.helpers.ApiManager;
import it.selnebex.stub.StubServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric picks this class instead of {@link Core} by naming convention ("Test" + the
 * application class's simple name, same package). It does the host's part that Robolectric leaves
 * out: it starts a fresh stand-in API server for the test, points the app's own "base_url" setting
 * at it, and creates the manifest's providers (Picasso, Firebase) before Core.onCreate, as Android
 * does.
 */
public class TestCore extends Core {

    public static StubServer server;
    private boolean started;

    @Override
    public void onCreate() {
        // Retrofit posts callbacks to the main thread only on a Dalvik VM, as Android's is.
        System.setProperty("java.vm.name", "Dalvik");
        // A second onCreate of the same application is a restart of the app: same server.
        if (!started) {
            started = true;
            try {
                if (server != null) server.stop();
                server = StubServer.start(0);
            } catch (IOException e) {
                throw new RuntimeException("starting the stand-in server", e);
            }
        }
        getSharedPreferences("selnebex_prefs", Context.MODE_PRIVATE).edit()
                .putString("base_url", "http://127.0.0.1:" + server.port() + "/").commit();
        // FirebaseApp keeps a static registry across tests; its provider creates the app anew.
        for (FirebaseApp app : FirebaseApp.getApps(this)) app.delete();
        installManifestProviders();
        // Const is static and outlives a test in this JVM; the app fills it again as it runs.
        Const.ME = null;
        Const.DEV_MODE = false;
        Const.DEV_STEPS = 0;
        super.onCreate();
        // ApiManager keeps its Retrofit across tests in one JVM: rebuild it for this test's server,
        // as DevSettings does after a base URL change.
        ApiManager.updateBaseUrl();
    }

    /**
     * Robolectric calls this at a test's end, before it resets the loopers: the test's calls end
     * while its screens are in place, then its windows close. A window left open would ask a later
     * test's main looper for a frame that never comes, and hold back all that is posted after it.
     */
    @Override
    public void onTerminate() {
        endCalls();
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) windows.removeView(windows.getRootView(name), true);
        super.onTerminate();
    }

    /** Lets the calls and tasks under way end and runs what they post. */
    private static void endCalls() {
        try {
            for (int round = 0; round < 3; round++) {
                CountDownLatch tasks = new CountDownLatch(1);
                AsyncTask.SERIAL_EXECUTOR.execute(tasks::countDown);
                tasks.await(10, TimeUnit.SECONDS);
                Dispatcher dispatcher = ((OkHttpClient) ApiManager.getRetrofit().callFactory()).dispatcher();
                long end = System.currentTimeMillis() + 10000;
                while (dispatcher.runningCallsCount() > 0 && System.currentTimeMillis() < end) Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    private void installManifestProviders() {
        try {
            // FileProvider keeps each authority's roots in a static cache, but each test has its
            // own files folder: the provider reads them anew, as in a new process.
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA);
            for (ProviderInfo info : pi.providers) {
                ContentProvider provider = (ContentProvider) Class.forName(info.name).getDeclaredConstructor().newInstance();
                provider.attachInfo(this, info);
            }
        } catch (Exception e) {
            throw new RuntimeException("installing manifest content providers", e);
        }
    }
}
