/*
 * Receives Firebase push data messages and turns each one into a system notification, or into an
 * in-app broadcast, but only for a logged-in user. The "custom" entry is parsed as JSON and its
 * "type" picks one builder, while the visible text always comes from the top-level "message"
 * entry. Each builder posts to its own channel and tag and opens an activity through a
 * TaskStackBuilder back stack. The PendingIntent request code equals the notification id, so
 * separate items keep separate click intents.
 */
package it.selnebex.selnebex.helpers;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.omashano.generalutils.Prefs;

import it.selnebex.selnebex.Home;
import it.selnebex.selnebex.LeagueRequests;
import it.selnebex.selnebex.NewsList;
import it.selnebex.selnebex.R;

import org.json.JSONException;
import org.json.JSONObject;

public class PushReceiver extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Messages are handled only while an auth token is stored. With the empty default,
        // logged-out users get nothing. A message without the "custom" entry is dropped.
        String token = Prefs.getInstance().getString("auth_token","");
        if(token.length() > 0 && remoteMessage.getData().get("custom") != null) {
            JSONObject jCustomMessage;
            try {
                // The "custom" entry is itself a JSON string whose "data" object carries the type
                // and ids. A malformed payload or a missing key inside it ends in the catch, and
                // the message is dropped.
                jCustomMessage = new JSONObject(remoteMessage.getData().get("custom"));
                String type = jCustomMessage.getJSONObject("data").getString("type");

                // Any type not listed, including a new server type, falls to the default and shows
                // a general notification that opens Home. The two league types share one handler
                // and are told apart only by the "requestType" value passed on.
                switch (type) {
                    case "news":
                        createNewsNotification(jCustomMessage.getJSONObject("data").getInt("newsId"),remoteMessage.getData().get("message"));
                        break;
                    case "week-closed":
                        createWeekCloseNotification(jCustomMessage.getJSONObject("data").getInt("weekId"),remoteMessage.getData().get("message"));
                        break;
                    case "refresh-home":
                        // This type needs no ids or message text and shows nothing to the user.
                        createHomeRefreshNotification();
                        break;
                    case "league-request":
                    case "league-invite":
                        createLeagueRequestsNotification(jCustomMessage.getJSONObject("data").getString("requestType"),jCustomMessage.getJSONObject("data").getInt("requestId"),remoteMessage.getData().get("message"));
                        break;
                    default:
                        createGeneralNotification(remoteMessage.getData().get("message"));
                        break;
                }
            } catch (JSONException e) {
                // A parse failure is only logged, so the user sees nothing for that message.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    private void createNewsNotification(int newsId, String body) {
        Bitmap bmpIcon = BitmapFactory.decodeResource(this.getResources(),R.mipmap.ic_launcher);
        // The channel id "News" is also used below as the notification tag, which keeps news ids
        // apart from week and league ids.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this,"News")
                .setSmallIcon(R.drawable.ic_notification_white)
                .setLargeIcon(bmpIcon)
                .setColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .setContentTitle(getString(R.string.app_name))
                .setContentText(body)
                .setVibrate(new long[] {300, 100, 300})
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setAutoCancel(true)
        ;
        Intent resultIntent = new Intent(this, NewsList.class);
        // The id travels as the "newsId" extra, the only value that tells the opened list which
        // item was tapped.
        resultIntent.putExtra("newsId",newsId);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        // Adds the parents declared for NewsList in the manifest, so Back from the opened screen
        // walks up to them instead of leaving the app.
        stackBuilder.addParentStack(NewsList.class);
        stackBuilder.addNextIntent(resultIntent);
        // Intents that differ only in extras count as the same PendingIntent. With a shared
        // request code, news 7 and news 9 would share one intent, and FLAG_UPDATE_CURRENT would
        // make both open news 9. Keying by newsId keeps them apart, and a repeat of news 7 just
        // refreshes its own extras.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(newsId,PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The news id is the notification id, so a repeat of the same news replaces its
        // notification. The channel name is its tag, so an equal weekId or requestId does not.
        mNotificationManager.notify("News", newsId, mBuilder.build());
    }
    private void createWeekCloseNotification(int weekId, String body)
    {
        Bitmap bmpIcon = BitmapFactory.decodeResource(this.getResources(),R.mipmap.ic_launcher);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this,"Close")
                .setSmallIcon(R.drawable.ic_notification_white)
                .setLargeIcon(bmpIcon)
                .setColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .setContentTitle(getString(R.string.app_name))
                .setContentText(body)
                .setVibrate(new long[] {300, 100, 300})
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setAutoCancel(true)
        ;
        // Opens Home with no extras, so weekId serves only as request code and notification id.
        Intent resultIntent = new Intent(this, Home.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(Home.class);
        stackBuilder.addNextIntent(resultIntent);
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(weekId,PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // A second close message for the same week replaces the first notification rather than
        // stacking.
        mNotificationManager.notify("Close", weekId, mBuilder.build());
    }
    private void createHomeRefreshNotification()
    {
        // Sends a plain implicit broadcast with this action, and any registered receiver handles
        // the refresh.
        Intent intent = new Intent("it.selnebex.selnebex.REFRESH_HOME");
        sendBroadcast(intent);
    }
    private void createLeagueRequestsNotification(String requestType, int requestId, String body)
    {
        Bitmap bmpIcon = BitmapFactory.decodeResource(this.getResources(),R.mipmap.ic_launcher);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this,"League")
                .setSmallIcon(R.drawable.ic_notification_white)
                .setLargeIcon(bmpIcon)
                .setColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .setContentTitle(getString(R.string.app_name))
                .setContentText(body)
                .setVibrate(new long[] {300, 100, 300})
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setAutoCancel(true)
        ;
        Intent resultIntent = new Intent(this, LeagueRequests.class);
        // Only the type is passed on. requestId is not put into the intent, so the opened screen
        // cannot tell which request was tapped.
        resultIntent.putExtra("requestType",requestType);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(LeagueRequests.class);
        stackBuilder.addNextIntent(resultIntent);
        // Request id 12 and request id 13 get distinct PendingIntents, so each keeps its own
        // requestType extra.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(requestId,PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // An invite and a request with the same id share tag and id, so the later one replaces the
        // earlier.
        mNotificationManager.notify("League", requestId, mBuilder.build());
    }
    private void createGeneralNotification(String body)
    {
        Bitmap bmpIcon = BitmapFactory.decodeResource(this.getResources(),R.mipmap.ic_launcher);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this,"General")
                .setSmallIcon(R.drawable.ic_notification_white)
                .setLargeIcon(bmpIcon)
                .setColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .setContentTitle(getString(R.string.app_name))
                .setContentText(body)
                .setVibrate(new long[] {300, 100, 300})
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setAutoCancel(true)
        ;
        // random id so general notifications don't replace each other
        int notificationId = (int) (Math.random() * Integer.MAX_VALUE);
        // Math.random() is in [0, 1), so the id ranges from 0 up to Integer.MAX_VALUE minus one.
        Intent resultIntent = new Intent(this, Home.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(Home.class);
        stackBuilder.addNextIntent(resultIntent);
        // The random id is also the request code, keeping each general notification's click intent
        // separate.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(notificationId,PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Posted without a tag, unlike the other builders, so a random id can only replace an
        // earlier untagged general notification.
        mNotificationManager.notify(notificationId, mBuilder.build());
    }
}
