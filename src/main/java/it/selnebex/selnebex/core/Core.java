/*
 * Runs once when the process starts and sets up process-wide state before any screen appears. On
 * API 26+ it registers four notification channels. It then initialises Prefs and, in release
 * builds only, Bugsnag with Print logging off. Next it copies dev mode, base URL and tokens from
 * prefs into Const, then builds the authorised Picasso singleton, ApiManager, the Facebook
 * callback manager and the four PlayerPosition constants. The steps run in a fixed order: the
 * push-token upload at the end goes through ApiManager after it is initialised and only once an
 * auth token has been loaded from prefs.
 */
package it.selnebex.selnebex.core;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.bugsnag.android.Bugsnag;
import com.facebook.CallbackManager;
import com.google.firebase.iid.FirebaseInstanceId;
import com.omashano.generalutils.Prefs;
import com.omashano.generalutils.Print;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import it.selnebex.selnebex.BuildConfig;
import it.selnebex.selnebex.R;
import it.selnebex.selnebex.data.Const;
import it.selnebex.selnebex.data.PlayerPosition;
import it.selnebex.selnebex.helpers.ApiManager;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Core extends Application {

	/**
	 * Set at the start of onCreate; the rest of onCreate passes it to Prefs, Bugsnag and the
	 * Picasso builder.
	 */
	private static Core core;
	/**
	 * Created by initFacebook during onCreate and null until then.
	 */
	public CallbackManager mCallbackManager;

	@Override
	public void onCreate() {
		super.onCreate();

		// Stored first because later steps in this method use the static field instead of this.
		core = this;

		Print.init("SelneBex");

		// Registers the channel ids "Close", "News", "League" and "General". Only "Close" gets
		// high importance, so it can show as a heads-up alert; the other three use default
		// importance. Notifications posted on these API levels must name one of these ids to be
		// shown.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Create the NotificationChannel, but only on API 26+ because
			// the NotificationChannel class is new and not in the support library
			NotificationChannel channel = new NotificationChannel("Close", getString(R.string.notifications_close_title), NotificationManager.IMPORTANCE_HIGH);
			channel.setDescription(getString(R.string.notifications_close_desc));

			channel.enableLights(true);
			channel.enableVibration(true);

			// Android reads this array as alternating off/on durations in milliseconds, starting
			// with a 300 ms delay.
			channel.setVibrationPattern(new long[]{300, 100, 300});
			// The light colour is resolved from the app's colorPrimary resource at runtime, not
			// hard-coded.
			channel.setLightColor(ContextCompat.getColor(this, R.color.colorPrimary));

			// Register the channel with the system; you can't change the importance
			// or other notification behaviors after this
			NotificationManager notificationManager = getSystemService(NotificationManager.class);
			notificationManager.createNotificationChannel(channel);
			//--------------------------------------------------------------------------------------------
			channel = new NotificationChannel("News", getString(R.string.notifications_news_title), NotificationManager.IMPORTANCE_DEFAULT);
			channel.setDescription(getString(R.string.notifications_news_desc));

			channel.enableLights(true);
			channel.enableVibration(true);

			channel.setVibrationPattern(new long[]{300, 100, 300});
			channel.setLightColor(ContextCompat.getColor(this, R.color.colorPrimary));

			// Register the channel with the system; you can't change the importance
			// or other notification behaviors after this
			notificationManager = getSystemService(NotificationManager.class);
			notificationManager.createNotificationChannel(channel);
			//--------------------------------------------------------------------------------------------
			channel = new NotificationChannel("League", getString(R.string.notifications_league_title), NotificationManager.IMPORTANCE_DEFAULT);
			channel.setDescription(getString(R.string.notifications_league_desc));

			channel.enableLights(true);
			channel.enableVibration(true);

			channel.setVibrationPattern(new long[]{300, 100, 300});
			channel.setLightColor(ContextCompat.getColor(this, R.color.colorPrimary));

			// Register the channel with the system; you can't change the importance
			// or other notification behaviors after this
			notificationManager = getSystemService(NotificationManager.class);
			notificationManager.createNotificationChannel(channel);
			//--------------------------------------------------------------------------------------------
			channel = new NotificationChannel("General", getString(R.string.notifications_general_title), NotificationManager.IMPORTANCE_DEFAULT);
			channel.setDescription(getString(R.string.notifications_general_desc));

			channel.enableLights(true);
			channel.enableVibration(true);

			channel.setVibrationPattern(new long[]{300, 100, 300});
			channel.setLightColor(ContextCompat.getColor(this, R.color.colorPrimary));

			// Register the channel with the system; you can't change the importance
			// or other notification behaviors after this
			notificationManager = getSystemService(NotificationManager.class);
			notificationManager.createNotificationChannel(channel);
		}

        // Prefs must be initialised and named before the getInstance reads below, or those reads
        // would not use the "selnebex_prefs" store.
        Prefs.init(core);
		Prefs.getInstance().setPrefsName("selnebex_prefs");

		// configure Bugsnag
		String buildType = BuildConfig.BUILD_TYPE;
		// The constant string is compared first, so a null build type simply counts as
		// non-release.
		if("release".equals(buildType)) {
			Bugsnag.init(core);
			Print.setLogEnabled(false);

			Const.SELECTED_BASE_URL = Const.BASE_URLS[4];
		}

		// read saved values from prefs
		Const.DEV_MODE = Prefs.getInstance().getBoolean("devop", false);
		Const.SELECTED_BASE_URL = Prefs.getInstance().getString("base_url", Const.SELECTED_BASE_URL);
        Const.AUTH_TOKEN = Prefs.getInstance().getString("auth_token", "");
        Const.REFRESH_TOKEN = Prefs.getInstance().getString("refresh_token", "");

        // Runs after AUTH_TOKEN is loaded and before anything can request an image through
        // Picasso.get().
        setupDisplayImageOptions();

        ApiManager.init();

        initFacebook();

        // Position ids 1 to 4 follow the same numbering that FormationPlayer.PlayerRole.fromInt
        // maps to goalkeeper, defender, midfielder and striker.
        Const.PLAYER_POSITION_G = new PlayerPosition().setPosition_id(1).setAlias("P").setName("Portiere");
		Const.PLAYER_POSITION_D = new PlayerPosition().setPosition_id(2).setAlias("D").setName("Difensore");
		Const.PLAYER_POSITION_C = new PlayerPosition().setPosition_id(3).setAlias("C").setName("Centrocampista");
		Const.PLAYER_POSITION_A = new PlayerPosition().setPosition_id(4).setAlias("A").setName("Attaccante");

        // Runs only when both an auth token and a previously saved push token exist. It stores the
        // current Firebase token, then sends it with platform "android" and Const.SELECTED_ENV. A
        // response is ignored; a failure is only printed.
        if(Const.AUTH_TOKEN.length() > 0) {
			String pushToken = Prefs.getInstance().getString("pushToken", "");
			if(pushToken.length() > 0) {
				String tok = FirebaseInstanceId.getInstance().getToken();
				Prefs.getInstance().edit().putString("pushToken", tok).apply();
				ApiManager.getApiService().setPushToken(tok, "android", Const.SELECTED_ENV).enqueue(new Callback<Object>() {
					@Override
					public void onResponse(Call<Object> call, Response<Object> response) {

					}

					@Override
					public void onFailure(Call<Object> call, Throwable t) {
						System.out.println("PUSHTOKENRESPONSEBAD: " + t);
					}
				});
			}
		}
    }

	public static Core getCore() {
		if (core == null)
			core = new Core();
		return core;
	}

	/**
	 * The interceptor reads Const.AUTH_TOKEN when each request is made, not when the client is
	 * built. A token saved after login is therefore sent with the next image request without
	 * rebuilding Picasso.
	 */
	public void setupDisplayImageOptions() {
		OkHttpClient client = new OkHttpClient.Builder()
				.addInterceptor(chain -> {
					Request request = chain.request();
					Request newRequest = request.newBuilder()
							.addHeader("Authorization", "Bearer " + Const.AUTH_TOKEN)
							.build();
					return chain.proceed(newRequest);
		})
				.build();
		// Logging and indicators are on in every build type; indicators mark each image with a
		// corner ribbon showing whether it came from memory, disk or network.
		Picasso picasso = new Picasso.Builder(core)
				.loggingEnabled(true)
				.indicatorsEnabled(true)
				.downloader(new OkHttp3Downloader(client))
				.build();
		// Picasso.get() hands out this instance. Once one is set it stays: its interceptor reads
		// Const.AUTH_TOKEN at request time, so a later call has nothing to change.
		try {
			Picasso.setSingletonInstance(picasso);
		} catch (IllegalStateException ignored) {
		}
	}

    /**
     * Must run before anything reads mCallbackManager.
     */
    private void initFacebook() {
        mCallbackManager = CallbackManager.Factory.create();
    }
}
