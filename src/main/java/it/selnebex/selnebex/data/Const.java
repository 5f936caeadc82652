package it.selnebex.selnebex.data;

/**
 * Values shared across the app: server addresses, session tokens, the signed-in user and the
 * state of the formation being edited. Core fills most of them at startup from the saved prefs.
 */
public class Const {

    /**
     * Base URL every request goes to. Retrofit needs the trailing "/". Core replaces it with the
     * saved "base_url" pref, or with BASE_URLS[4] in a release build.
     */
    public static String SELECTED_BASE_URL = "http://127.0.0.1:8080/";

    /**
     * Servers offered in DevSettings. Index 4 is the release default.
     */
    public static String[] BASE_URLS = {
            "http://127.0.0.1:8080/",
            "http://127.0.0.1:8081/",
            "http://127.0.0.1:8082/",
            "http://127.0.0.1:8083/",
            "http://127.0.0.1:8084/"
    };

    /**
     * Environment sent along with the push token.
     */
    public static String SELECTED_ENV = "dev";

    /**
     * Empty when no user is logged in.
     */
    public static String AUTH_TOKEN = "";
    public static String REFRESH_TOKEN = "";

    /**
     * Format string for the terms pages; the "%s" receives a path such as "/regolamento-di-gioco".
     */
    public static String PROFILE_AGREE_URL = "http://127.0.0.1:8080%s";

    public static boolean DEV_MODE = false;
    public static int DEV_STEPS = 0;

    public static User ME;

    public static Formation SELECTED_FORMATION;
    public static int CURRENT_BUDGET = 0;
    public static int CURRENT_TEAM_SIZE = 0;

    public static PlayerPosition PLAYER_POSITION_G;
    public static PlayerPosition PLAYER_POSITION_D;
    public static PlayerPosition PLAYER_POSITION_C;
    public static PlayerPosition PLAYER_POSITION_A;
}
