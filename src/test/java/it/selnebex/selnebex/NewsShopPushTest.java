package it.selnebex.selnebex;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import it.selnebex.selnebex.helpers.PushReceiver;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewsShopPushTest {

    /** Delivers a data message as Firebase would and returns the notifications it shows. */
    private static List<Notification> push(String data, String text) {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
        Robolectric.buildService(PushReceiver.class).create().get().onMessageReceived(new RemoteMessage.Builder("x")
                .addData("custom", "{\"data\":" + data + "}").addData("message", text).build());
        return shadowOf(nm).getAllNotifications();
    }

    /** The activity a notification's tap opens (the last of its task stack). */
    private static Intent target(Notification n) {
        Intent[] intents = shadowOf(n.contentIntent).getSavedIntents();
        return intents[intents.length - 1];
    }

    @Test
    public void newsPushOpensNewsListWithTheNewsId() {
        com.omashano.generalutils.Prefs.getInstance().edit().putString("auth_token","t").commit();
        List<Notification> shown = push("{\"type\":\"news\",\"newsId\":7}", "Nuova notizia");
        assertEquals(1, shown.size());
        assertEquals("News", shown.get(0).getChannelId());
        assertEquals(NewsList.class.getName(), target(shown.get(0)).getComponent().getClassName());
        assertEquals(7, target(shown.get(0)).getIntExtra("newsId", 0));
    }

    @Test
    public void eachMessageTypeGetsItsChannelAndScreenAndNothingWhileLoggedOut() {
        assertEquals(0, push("{\"type\":\"news\",\"newsId\":7}", "a").size());

        com.omashano.generalutils.Prefs.getInstance().edit().putString("auth_token","t").commit();
        assertEquals(0, push("{\"type\":\"refresh-home\"}", "b").size());
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("it.selnebex.selnebex.REFRESH_HOME", broadcasts.get(broadcasts.size() - 1).getAction());

        Notification n = push("{\"type\":\"week-closed\",\"weekId\":3}", "c").get(0);
        assertEquals("Close", n.getChannelId());
        assertEquals(Home.class.getName(), target(n).getComponent().getClassName());

        n = push("{\"type\":\"league-invite\",\"requestType\":\"invite\",\"requestId\":11}", "d").get(0);
        assertEquals("League", n.getChannelId());
        assertEquals(LeagueRequests.class.getName(), target(n).getComponent().getClassName());
        assertEquals("invite", target(n).getStringExtra("requestType"));

        n = push("{\"type\":\"other\"}", "e").get(0);
        assertEquals("General", n.getChannelId());
        assertEquals(Home.class.getName(), target(n).getComponent().getClassName());
    }
}
