/*
 * Builds and holds, in static fields, the Retrofit instance and FAPI service that the app's API
 * calls use. init() builds them lazily, only when missing. updateBaseUrl() always rebuilds both,
 * so a change to Const.SELECTED_BASE_URL takes effect only after it runs. Each request passes the
 * logging interceptor, then HeaderInterceptor, which adds Const.AUTH_TOKEN. A 401 reaches
 * TokenRefreshAuthenticator, which uses the same apiService to get new tokens, stores them in
 * Const and Prefs, and retries the request. Gson is set up with the Date and Boolean deserializers
 * defined below.
 */
package it.selnebex.selnebex.helpers;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.omashano.generalutils.Prefs;

import it.selnebex.selnebex.data.Const;
import it.selnebex.selnebex.data.TokenWrapper;
import it.selnebex.selnebex.services.FAPI;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import okhttp3.Authenticator;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Classe che gestisce i Servizi API
 */


public class ApiManager {

    private static ApiManager instance;
    /**
     * Read by TokenRefreshAuthenticator to send the refresh call, so init() or updateBaseUrl()
     * must have run before any request can be refused.
     */
    private static FAPI apiService;
    /**
     * Replaced by updateBaseUrl(); getRetrofit() returns whichever instance is current.
     */
    private static Retrofit mRetrofit;

    /**
     * DateDeserializer tries these in this order and stops at the first that parses. The pattern
     * with a time comes first: a value with date and time keeps its time, while a date-only value
     * fails it and falls through to the date-only pattern.
     */
    private static final String[] DATE_FORMATS = new String[]{
            "yyyy-MM-dd H:mm:ss",
            "yyyy-MM-dd",
            ""
    };

    /**
     * Builds the Retrofit stack only when none exists yet, so repeated calls keep the first base
     * URL. apiService is created from whichever mRetrofit is current.
     */
    public static void init() {
        //init instance
        if (instance == null) {
            instance = new ApiManager();
        }

        if (mRetrofit == null) {

            // The two Boolean registrations cover both boxed and primitive boolean fields.
            // serializeNulls makes null fields go out as JSON null in request bodies instead of
            // being dropped.
            Gson gson = new GsonBuilder()
                    .serializeNulls()
                    .registerTypeAdapter(Date.class, new DateDeserializer())
                    .registerTypeAdapter(Boolean.class, new BooleanDeserializer())
                    .registerTypeAdapter(boolean.class, new BooleanDeserializer())
                    .enableComplexMapKeySerialization()
                    .create();

            //log di debug
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            // BASIC logs only the request and response lines, so headers such as Authorization are
            // not written to the log.
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

            //Client
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .addInterceptor(loggingInterceptor)
                    .addNetworkInterceptor(new HeaderInterceptor())
                    .authenticator(new TokenRefreshAuthenticator())
                    .build();


            // The base URL is read only here, which is why changing it later needs
            // updateBaseUrl().
            mRetrofit = new Retrofit.Builder()
                    .baseUrl(Const.SELECTED_BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .client(okHttpClient)
                    .build();

        }
        System.out.println("Chiamata API " + Const.SELECTED_BASE_URL);
        if (apiService == null) {
            apiService = mRetrofit.create(FAPI.class);
        }
    }

    /**
     * Unlike init(), replaces mRetrofit and apiService every time with a new client for the
     * current Const.SELECTED_BASE_URL. Call objects already created from the old service stay
     * bound to the old client.
     */
    public static void updateBaseUrl() {
        if (instance == null) {
            instance = new ApiManager();
        }

        Gson gson = new GsonBuilder()
                .serializeNulls()
                .registerTypeAdapter(Date.class, new DateDeserializer())
                .registerTypeAdapter(Boolean.class, new BooleanDeserializer())
                .registerTypeAdapter(boolean.class, new BooleanDeserializer())
                .enableComplexMapKeySerialization()
                .create();

        //log di debug
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

        //Client
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .addNetworkInterceptor(new HeaderInterceptor())
                .authenticator(new TokenRefreshAuthenticator())
                .build();


        mRetrofit = new Retrofit.Builder()
                .baseUrl(Const.SELECTED_BASE_URL)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(okHttpClient)
                .build();

        System.out.println("Chiamata API " + Const.SELECTED_BASE_URL);
        apiService = mRetrofit.create(FAPI.class);
    }

    /**
     * Returns null until init() or updateBaseUrl() has run.
     */
    public static FAPI getApiService() {
        return apiService;
    }

    public static Retrofit getRetrofit() {
        return mRetrofit;
    }


    /**
     * Intercetta Autenticazione richieste per gestire Refresh Token
     */
    public static class TokenRefreshAuthenticator implements Authenticator {

        /**
         * OkHttp calls this after a 401. Returning a request retries with that request; returning
         * null gives up and passes the 401 to the caller.
         */
        @Override
        public synchronized Request authenticate(Route route, Response response) throws IOException {
            // synchronized: calls refused together refresh one after another, each with the
            // refresh token the one before it received.

            // Refresh del token su 401
            Gson gson = new Gson();

            // Determina se il rinnovo è richiesto per login o per richieste ai servizi.
            boolean isRefreshReq = gson.toJson(response.request().body()).contains("refresh_token") ||
                    gson.toJson(response.request().body()).contains("password");

            // The refresh call itself goes through this client, so a refused refresh or login
            // would land here again. Stopping when the Gson rendering of the body mentions
            // refresh_token or password ends that loop instead of refreshing over and over.
            if (isRefreshReq && !response.isSuccessful()) return null;

            // Sent through the same apiService, so it also passes HeaderInterceptor and this
            // authenticator. It is based on the stored Const.REFRESH_TOKEN.
            Call<TokenWrapper> refreshCall = apiService.postRefreshToken(
                    "2",
                    "YOUR_CLIENT_SECRET",
                    "refresh_token",
                    Const.REFRESH_TOKEN);

            // execute() blocks the OkHttp thread handling the refused call until the refresh
            // answers.
            retrofit2.Response<TokenWrapper> resWrapper = refreshCall.execute();

            TokenWrapper wrapper = resWrapper.body();

            // I nuovi dati ottenuti dal Token vanno salvati sotto le preferences. An answer without
            // both tokens ends the retry and keeps the stored ones.
            if (resWrapper.isSuccessful() && wrapper.getAccess_token() != null && wrapper.getRefresh_token() != null) {

                // Const is updated first, so HeaderInterceptor uses the new access token for this
                // retry and for later requests. apply() writes the preferences in the background.
                Const.AUTH_TOKEN = wrapper.getAccess_token();
                Const.REFRESH_TOKEN = wrapper.getRefresh_token();

                Prefs.getInstance().edit()
                        .putString("auth_token", Const.AUTH_TOKEN)
                        .putString("refresh_token", Const.REFRESH_TOKEN)
                        .apply();

            } else
                return null;

            // Empty tokens also end the retry, so a request is never resent with a bare Bearer
            // prefix.
            if (Const.REFRESH_TOKEN.length() == 0 || Const.AUTH_TOKEN.length() == 0)
                return null;

            // The retried request carries the refreshed token in place of the refused one, and
            // passes through HeaderInterceptor again, which sets the same token.
            return response.request().newBuilder()
                    .header("Authorization", "Bearer " + Const.AUTH_TOKEN)
                    .build();
        }

    }


    /**
     * Intercept richieste e aggiunge Header
     */
    public static class HeaderInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException
        {
            Request originalRequest = chain.request();

            // As a network interceptor this runs on every attempt, including retries built by
            // TokenRefreshAuthenticator, so each attempt reads the current Const.AUTH_TOKEN. header()
            // replaces the one a retry already carries, so a single Authorization header goes out.
            Request yourRequest = originalRequest.newBuilder()
                    .addHeader("Accept", "application/vnd.v1+json")
                    .header("Authorization", "Bearer " + Const.AUTH_TOKEN)
                    .build();

            // A 401 on the response sent here is what leads OkHttp to TokenRefreshAuthenticator.
            return chain.proceed(yourRequest);

        }
    }


    /**
     * Deserializza Boolean
     */
    private static class BooleanDeserializer implements JsonDeserializer<Boolean> {
        /**
         * Accepts JSON booleans, their string forms and 0/1. An empty string gives null. "TRUE"
         * lowercases to start with t, and Gson parses it to true. "1" goes through getAsInt to
         * true.
         */
        @Override
        public Boolean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

            if (json.getAsString().equals("")) {
                return null;
            } else if (json.getAsString().toLowerCase().startsWith("t") || json.getAsString().toLowerCase().startsWith("f")) {
                return json.getAsBoolean();
            } else if ((json.getAsString().equals("0") || json.getAsString().equals("1"))) {
                return ((json.getAsInt() == 1) ? true : false);
            } else {
                // Any other value, such as "yes" or "2", fails the whole deserialization with a
                // JsonParseException.
                throw new JsonParseException("Unparseable boolean: \"" + json.getAsString() +
                        "\". Supported formats: [true, false, 0, 1]");
            }
        }
    }


    /**
     * Deserializza Data provando i formati supportati in ordine
     */
    private static class DateDeserializer implements JsonDeserializer<Date> {
        /**
         * Tries each pattern in DATE_FORMATS with the default locale. A ParseException moves on to
         * the next pattern, and a JsonParseException is thrown only when every pattern fails.
         */
        @Override
        public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

            for (String format : ApiManager.DATE_FORMATS) {
                try {

                    // An empty string returns null on the first pass, before any pattern is used.
                    // Each attempt builds its own SimpleDateFormat, so no instance of that
                    // non-thread-safe class is shared between threads parsing at the same time.
                    return json.getAsString().equals("")
                            ? null
                            : new SimpleDateFormat(format, Locale.getDefault()).parse(json.getAsString());

                } catch (ParseException ignore) {
                }
            }
            // The message lists every pattern next to the refused value.
            throw new JsonParseException("Unparseable date: \"" + json.getAsString()
                    + "\". Supported formats: " + Arrays.toString(ApiManager.DATE_FORMATS));
        }
    }



}
