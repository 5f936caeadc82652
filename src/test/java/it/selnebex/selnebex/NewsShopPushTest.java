/*
 * Robolectric tests for the news list and post, the coin shop, and notifications built from
 * Firebase data messages. push() clears every notification, then feeds one message to a freshly
 * created PushReceiver and returns what is shown afterwards, so each call sees only its own
 * notifications. target() reads the last intent saved in a notification's content intent, which is
 * the screen its tap opens. rows() waits until a list has items and laid-out children, so
 * getChildAt can be read.
 */
package it.selnebex.selnebex;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import it.selnebex.selnebex.data.Const;
import it.selnebex.selnebex.data.News;
import it.selnebex.selnebex.helpers.PushReceiver;
import it.selnebex.stub.billing.PaidBilling;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewsShopPushTest {

    /**
     * Delivers a data message as Firebase would, without the "custom" entry for null data, and
     * returns the notifications it shows.
     */
    private static List<Notification> push(String data, String text) {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
        RemoteMessage.Builder message = new RemoteMessage.Builder("x").addData("message", text);
        // The data is wrapped under "data" inside the "custom" entry, e.g.
        // {"data":{"type":"news","newsId":7}}.
        if (data != null) message.addData("custom", "{\"data\":" + data + "}");
        Robolectric.buildService(PushReceiver.class).create().get().onMessageReceived(message.build());
        return shadowOf(nm).getAllNotifications();
    }

    /** The activity a notification's tap opens (the last of its task stack). */
    private static Intent target(Notification n) {
        Intent[] intents = shadowOf(n.contentIntent).getSavedIntents();
        return intents[intents.length - 1];
    }

    /** The list once its first page has come, laid out so its rows exist. */
    private static RecyclerView rows(Activity a, int id) {
        RecyclerView recycler = a.findViewById(id);
        // Two waits: items can be in the adapter before any child view has been laid out.
        TestUtil.waitFor(() -> recycler.getAdapter().getItemCount() > 0);
        TestUtil.waitFor(() -> recycler.getChildCount() > 0);
        return recycler;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void drawerNewsRowListsTheNews() {
        Home home = TestUtil.loginDemo();
        TestUtil.click(home, R.id.drawer_news_wrapper);
        RecyclerView list = rows(TestUtil.next(home, NewsList.class), R.id.news_list_recycler);
        assertEquals("Manutenzione programmata", text(list.getChildAt(0), R.id.row_news_title));
        assertEquals("28/10/2024", text(list.getChildAt(0), R.id.row_news_publish_up));
    }

    @Test
    public void newsRowOpensThePost() {
        TestUtil.loginDemo();
        NewsList list = Robolectric.buildActivity(NewsList.class).setup().get();
        rows(list, R.id.news_list_recycler).getChildAt(1).performClick();
        NewsDetails post = TestUtil.next(list, NewsDetails.class);
        assertEquals("Le squadre più in forma", text(post.getWindow().getDecorView(), R.id.news_details_title));
        assertEquals("23/10/2024", text(post.getWindow().getDecorView(), R.id.news_details_publish_up));
        assertEquals("Breve introduzione: le squadre più in forma.", text(post.getWindow().getDecorView(), R.id.news_details_text));
    }

    @Test
    @Config(qualifiers = "h200dp")
    public void pushedNewsOnALaterPageOpensOnceScrolledIn() {
        TestUtil.loginDemo();
        NewsList list = Robolectric.buildActivity(NewsList.class, new Intent().putExtra("newsId", 1)).setup().get();
        RecyclerView recycler = rows(list, R.id.news_list_recycler);
        TestUtil.settle();
        assertNull(shadowOf(list).peekNextStartedActivity());
        recycler.scrollToPosition(9);
        TestUtil.waitFor(() -> recycler.getAdapter().getItemCount() == 12);
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(NewsDetails.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, opened.<News>getParcelableExtra("selectedPost").getNews_id());
    }

    @Test
    public void homeCoinsOpenTheShopAndAnUnpaidPurchaseLeavesTheWallet() {
        Home home = TestUtil.loginDemo();
        TestUtil.click(home, R.id.home_coins_wrapper);
        RecyclerView packs = rows(TestUtil.next(home, IAPListing.class), R.id.iap_listing_recycler);
        assertEquals(3, packs.getAdapter().getItemCount());
        assertEquals("500 monete", text(packs.getChildAt(1), R.id.iap_title));
        packs.getChildAt(1).findViewById(R.id.iap_buy_item).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.iap_not_bought), ShadowToast.getTextOfLatestToast());
        // An unpaid purchase shows the not-bought toast and leaves the wallet at 1500.
        assertEquals(1500, Const.ME.getCoin_wallet());
    }

    @Test
    public void aPaidPurchaseTheServerRefusesShowsItsMessage() {
        Home home = TestUtil.loginDemo();
        TestUtil.click(home, R.id.home_coins_wrapper);
        RecyclerView packs = rows(TestUtil.next(home, IAPListing.class), R.id.iap_listing_recycler);
        // The finally block installs null again whether or not the click throws. The wallet stays
        // at 1500 after the server refuses the purchase.
        PaidBilling.install("{\"productId\":\"coins_100\",\"purchaseToken\":\"t\"}");
        try {
            packs.getChildAt(0).findViewById(R.id.iap_buy_item).performClick();
        } finally {
            PaidBilling.install(null);
        }
        TestUtil.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString().contains("non è stato verificato"));
        assertEquals(1500, Const.ME.getCoin_wallet());
    }

    @Test
    public void newsPushOpensNewsListWithTheNewsId() {
        TestUtil.loginDemo();
        Notification earlier = push("{\"type\":\"news\",\"newsId\":3}", "Notizia").get(0);
        // The second push returns one notification, because push() cancels the earlier ones first.
        // The earlier one still keeps its own intent, with newsId 3.
        List<Notification> shown = push("{\"type\":\"news\",\"newsId\":7}", "Nuova notizia");
        assertEquals(1, shown.size());
        assertEquals("News", shown.get(0).getChannelId());
        assertEquals(NewsList.class.getName(), target(shown.get(0)).getComponent().getClassName());
        assertEquals(7, target(shown.get(0)).getIntExtra("newsId", 0));
        // The earlier notification still opens its own news.
        assertEquals(3, target(earlier).getIntExtra("newsId", 0));
    }

    @Test
    public void eachMessageTypeGetsItsChannelAndScreenAndNothingWhileLoggedOut() {
        // While logged out, a news push shows no notification.
        assertEquals(0, push("{\"type\":\"news\",\"newsId\":7}", "a").size());

        TestUtil.loginDemo();
        // refresh-home shows nothing and sends the REFRESH_HOME broadcast instead.
        assertEquals(0, push("{\"type\":\"refresh-home\"}", "b").size());
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("it.selnebex.selnebex.REFRESH_HOME", broadcasts.get(broadcasts.size() - 1).getAction());
        // Home reloads its dashboard on it: let that end inside this test.
        shadowOf(Looper.getMainLooper()).idle();
        TestUtil.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

        Notification n = push("{\"type\":\"week-closed\",\"weekId\":3}", "c").get(0);
        assertEquals("Close", n.getChannelId());
        assertEquals(Home.class.getName(), target(n).getComponent().getClassName());

        // Each remaining type maps to its own channel and screen: week-closed to Close and Home,
        // league-invite to League and LeagueRequests with its requestType, any other type to
        // General and Home. A message without the custom entry shows nothing.
        n = push("{\"type\":\"league-invite\",\"requestType\":\"invite\",\"requestId\":11}", "d").get(0);
        assertEquals("League", n.getChannelId());
        assertEquals(LeagueRequests.class.getName(), target(n).getComponent().getClassName());
        assertEquals("invite", target(n).getStringExtra("requestType"));

        n = push("{\"type\":\"other\"}", "e").get(0);
        assertEquals("General", n.getChannelId());
        assertEquals(Home.class.getName(), target(n).getComponent().getClassName());
        assertEquals(0, push(null, "f").size());
    }
}
