package it.selnebex.selnebex;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import it.selnebex.selnebex.core.TestCore;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void appStartsOnTheLoginForm() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        assertNotNull(TestCore.server);
        assertTrue(login.findViewById(R.id.login_email) instanceof EditText);
    }
}
