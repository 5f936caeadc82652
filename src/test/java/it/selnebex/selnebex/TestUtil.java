package it.selnebex.selnebex;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import it.selnebex.selnebex.helpers.ApiManager;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the tests: waiting for the app's network callbacks (OkHttp threads post to
 * the main looper), following started activities, and logging in through the real Login screen
 * against the stand-in server that TestCore starts for each test.
 */
public class TestUtil {

    public static final String DEMO_EMAIL = "demo@selnebex.test";
    public static final String DEMO_PASSWORD = "demo1234";

    /** Runs the main looper until the condition holds; fails after 30 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("condition not met in time");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Whether the app's client has no call under way (its answer may still wait on the main looper). */
    public static boolean noCallsRunning() {
        return ((OkHttpClient) ApiManager.getRetrofit().callFactory()).dispatcher().runningCallsCount() == 0;
    }

    /** Runs the main looper for a while, for callbacks that change nothing a test can wait on. */
    public static void settle() {
        long end = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits for the activity to start another one, checks its class and creates it. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** The next activity started from the application context (e.g. by Help.logout). */
    public static Intent nextFromApp() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    /** The message of the error dialog the app shows, not of the progress dialog of its call. */
    public static String dialogMessage() {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Pull to refresh on the SwipeRefreshLayout with that id. */
    public static void pull(Activity activity, int id) {
        try {
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(id))).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** Logs in with the given account on the launcher screen and returns the Home it opens. */
    public static Home login(String email, String password) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        type(login, R.id.login_email, email);
        type(login, R.id.login_password, password);
        click(login, R.id.login_submit);
        return next(login, Home.class);
    }

    /** Logs in with the seeded demo account and waits for the dashboard to load. */
    public static Home loginDemo() {
        Home home = login(DEMO_EMAIL, DEMO_PASSWORD);
        waitFor(() -> ((TextView) home.findViewById(R.id.home_nickname)).getText().length() > 0);
        return home;
    }
}
