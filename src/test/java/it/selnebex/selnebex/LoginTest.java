/*
 * Robolectric tests for the start of the app: login, registration, a stored session read again on
 * restart, avatar permissions and camera capture, and an expired access token. restart() clears
 * the tokens held in Const and reruns the application's onCreate, so any token found afterwards
 * was reloaded from storage. Registration is driven through fillRegister, which fills every field,
 * ticks all four agreements, confirms the default birthdate and submits. Assertions check the next
 * started activity, result codes, dialog messages and Const.AUTH_TOKEN.
 */
package it.selnebex.selnebex;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.soundcloud.android.crop.Crop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import it.selnebex.selnebex.core.TestCore;
import it.selnebex.selnebex.data.Const;

import static it.selnebex.selnebex.TestUtil.click;
import static it.selnebex.selnebex.TestUtil.type;
import static it.selnebex.selnebex.TestUtil.dialogMessage;
import static it.selnebex.selnebex.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: log in, register, a stored session, and the token refresh.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {


    /** The app is started again on the same device: Core reads the stored session. */
    private static void restart() {
        // Both tokens are emptied first, so the asserts after restart can only pass if onCreate
        // restored the token.
        Const.AUTH_TOKEN = "";
        Const.REFRESH_TOKEN = "";
        RuntimeEnvironment.getApplication().onCreate();
    }

    /**
     * After a restart, Login must find the stored token, forward to Home and finish itself without
     * showing its form.
     */
    @Test
    public void logsInAndAStoredSessionSkipsLogin() {
        TestUtil.loginDemo();
        String token = Const.AUTH_TOKEN;
        assertTrue(token.length() > 0);

        restart();
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        assertEquals(token, Const.AUTH_TOKEN);
        assertEquals(Home.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void wrongPasswordShowsInvalidCredentialsAndStays() {
        // A wrong password keeps the user on Login: no activity is started and no token is stored.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        type(login, R.id.login_email, TestUtil.DEMO_EMAIL);
        type(login, R.id.login_password, "wrong");
        click(login, R.id.login_submit);
        assertEquals(login.getString(R.string.invalid_credentials), dialogMessage());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", Const.AUTH_TOKEN);
    }

    private static Register fillRegister(Login login, String email) {
        click(login, R.id.login_register);
        Register register = TestUtil.next(login, Register.class);
        type(register, R.id.register_firstname, "Nuovo");
        type(register, R.id.register_lastname, "Utente");
        type(register, R.id.register_email, email);
        type(register, R.id.register_nickname, "nuovo" + email.length());
        type(register, R.id.register_password, "segreta123");
        type(register, R.id.register_password_confirmation, "segreta123");
        for (int id : new int[]{R.id.register_agree1_wrapper, R.id.register_agree2_wrapper, R.id.register_agree3_wrapper, R.id.register_agree4_wrapper}) {
            click(register, id);
        }
        // The birthdate picker opens eighteen years back; confirming keeps that date.
        click(register, R.id.register_birthdate);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the picker's pending work before submitting, so the chosen date reaches the form.
        shadowOf(Looper.getMainLooper()).idle();
        click(register, R.id.register_submit);
        return register;
    }

    @Test
    public void registersAndReachesHome() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        Register register = fillRegister(login, "primo@selnebex.test");
        waitFor(register::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        assertTrue(Const.AUTH_TOKEN.length() > 0);
        // Login gets back the result of the Register it started for result, and only then starts
        // Home.
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals(Home.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void registerWithATakenEmailShowsTheServersMessage() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // The demo email is already taken, so the server's message is shown and Register stays
        // open with no token stored.
        Register register = fillRegister(login, TestUtil.DEMO_EMAIL);
        String message = dialogMessage();
        assertTrue(message, message.length() > 0);
        assertTrue(!register.isFinishing());
        assertEquals("", Const.AUTH_TOKEN);
    }

    @Test
    public void theAvatarAsksItsPermissionsOnceAndACameraPhotoOutlivesARecreatedScreen() {
        // The first avatar tap requests three permissions. Granting only the first and denying the
        // other two must not trigger a new request, and an activity is still started for result
        // with code 900.
        ActivityController<Register> screen = Robolectric.buildActivity(Register.class).setup();
        click(screen.get(), R.id.register_avatar);
        ShadowActivity.PermissionsRequest asked = shadowOf(screen.get()).getLastRequestedPermission();
        // Camera granted, storage denied: no new request.
        int no = PackageManager.PERMISSION_DENIED;
        screen.get().onRequestPermissionsResult(900, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, no, no});
        assertSame(asked, shadowOf(screen.get()).getLastRequestedPermission());
        assertEquals(900, shadowOf(screen.get()).getNextStartedActivityForResult().requestCode);

        // Registers a camera activity that answers IMAGE_CAPTURE in the default category, so the
        // second tap can offer it. Choosing item 0 starts it with code 601.
        shadowOf(screen.get().getApplication()).grantPermissions(asked.requestedPermissions);
        ComponentName camera = new ComponentName("camera.app", "camera.app.Take");
        shadowOf(screen.get().getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(screen.get().getPackageManager()).addIntentFilterForActivity(camera, capture);
        click(screen.get(), R.id.register_avatar);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        assertEquals(601, shadowOf(screen.get()).getNextStartedActivityForResult().requestCode);

        // The screen is made again while the camera is in front; its photo then goes to the crop.
        screen.recreate();
        // The result comes with null data, so the crop input can only come from what the recreated
        // screen kept. The crop's input and output must be the same file under Pictures with a
        // JPEG_ name.
        screen.get().onActivityResult(601, Activity.RESULT_OK, null);
        Intent crop = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
        assertEquals(Crop.getOutput(crop), crop.getData());
        assertTrue(crop.getData().getPath().contains("/Pictures/JPEG_"));
    }

    @Test
    public void anExpiredTokenIsRefreshedOnceAndSurvivesARestart() {
        TestUtil.loginDemo();
        String oldToken = Const.AUTH_TOKEN;
        // Every access token the server has given out now fails, so Home's first call is refused
        // and needs a refreshed token.
        TestCore.server.expireAccessTokens();

        Home home = Robolectric.buildActivity(Home.class).setup().get();
        // The dashboard loads: the refused call was retried with the refreshed token.
        waitFor(() -> ((TextView) home.findViewById(R.id.home_nickname)).getText().length() > 0);
        String newToken = Const.AUTH_TOKEN;
        assertNotEquals(oldToken, newToken);

        // The refreshed token must survive a restart, both in Const and as "auth_token" in the
        // "selnebex_prefs" preferences.
        restart();
        assertEquals(newToken, Const.AUTH_TOKEN);
        assertEquals(newToken, RuntimeEnvironment.getApplication()
                .getSharedPreferences("selnebex_prefs", Context.MODE_PRIVATE).getString("auth_token", ""));
    }
}
