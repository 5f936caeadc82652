/*
 * Robolectric tests log in as seeded accounts and check what Home shows and where its taps lead.
 * The app talks to a test server whose request log and failure map let a test wait for a given
 * request or force an error status. Helpers read texts, lay RecyclerView rows out at a fixed width
 * so view holders exist, pop the next started activity and find the newest AlertDialog. The
 * REFRESH_HOME broadcast makes Home reload, and expect() clears the request log first, so only
 * requests caused by the action count.
 */
package it.selnebex.selnebex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.omashano.generalutils.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import it.selnebex.selnebex.core.TestCore;
import it.selnebex.selnebex.data.Const;
import it.selnebex.selnebex.data.DashboardRecap;
import it.selnebex.selnebex.helpers.ApiManager;
import it.selnebex.stub.StubServer;

import java.util.Locale;

import static it.selnebex.selnebex.TestUtil.click;
import static it.selnebex.selnebex.TestUtil.settle;
import static it.selnebex.selnebex.TestUtil.type;
import static it.selnebex.selnebex.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Home: dashboard, rankings, ads, weekly challenges recap, drawer, REFRESH_HOME and DevSettings,
 * against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static RecyclerView list(Activity a, int id) {
        return a.findViewById(id);
    }

    /** Row views of a list, laid out. */
    private static View row(RecyclerView list, int position) {
        // Measures at 480 px wide with unbounded height, then lays out at that size. Every row is
        // bound at once, so any position has a holder without scrolling.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static Intent started(Activity a) {
        // peek waits without consuming; get then pops the intent, so successive calls return
        // activities in start order.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    private static void assertStarts(Activity a, Class<?> expected) {
        assertEquals(expected.getName(), started(a).getComponent().getClassName());
    }

    /** The latest support AlertDialog (error, recap, confirmation), progress dialogs left out. */
    private static AlertDialog alert() {
        // Walks back from the newest shown dialog and skips any that are not support AlertDialogs.
        // Returns null when none was shown.
        for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
            if (ShadowDialog.getShownDialogs().get(i) instanceof AlertDialog) return (AlertDialog) ShadowDialog.getShownDialogs().get(i);
        }
        return null;
    }

    private static CharSequence message(AlertDialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText();
    }

    private static Home loginAs(String email) {
        Home home = TestUtil.login(email, "test1234");
        // A non-empty nickname marks that the user data has reached the screen.
        waitFor(() -> text(home, R.id.home_nickname).length() > 0);
        return home;
    }

    /** Runs the action and waits for the request it makes on the stand-in, then lets the app take the answer. */
    private static void expect(Runnable action, String request) {
        // Clearing first means an identical request made before the action cannot satisfy the
        // wait.
        TestCore.server.requests.clear();
        action.run();
        waitFor(() -> TestCore.server.requests.contains(request));
        // The request arriving does not mean the app has handled the reply, so the UI is settled
        // after it.
        settle();
    }

    private static void refresh(Home home) {
        home.sendBroadcast(new Intent("it.selnebex.selnebex.REFRESH_HOME"));
    }

    /**
     * Depth-first search of a view tree for a TextView with exactly this text, for messages not
     * reachable by id.
     */
    private static boolean shows(View v, String s) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(s)) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), s)) return true;
            }
        }
        return false;
    }

    @Test
    public void dashboardShowsMeLastWeekPrizesAndCountdown() throws Exception {
        Home home = TestUtil.loginDemo();
        // A synchronous call fetches the same recap the screen used, so expected values come from
        // the server data rather than literals.
        DashboardRecap recap = ApiManager.getApiService().getDashboardRecap().execute().body();
        assertEquals("Demo Tester", text(home, R.id.home_fullname));
        // 1500 coins shown with Italian grouping as 1.500.
        assertEquals("1.500", text(home, R.id.home_coins_text));
        assertEquals("Punti stagione: " + Const.ME.getField_1().getValue(), text(home, R.id.home_field_1));
        // A field title is text, not a format: its percent sign is shown as it is.
        assertEquals("Top %: " + Const.ME.getField_3().getValue(), text(home, R.id.home_field_3));
        RecyclerView best = list(home, R.id.home_dashboard_last_week_best);
        waitFor(() -> best.getAdapter().getItemCount() > 0);
        assertTrue(text(row(best, 0), R.id.dashboard_best_user_field_3).startsWith("Top %: "));
        assertEquals(String.valueOf(Const.ME.getActive_season().getPrize_1()), text(home, R.id.user_stats_crown_value));
        // The module is defenders - midfielders - strikers, e.g. 4 - 4 - 2; the total score has
        // one decimal in the default locale.
        assertEquals(String.format(Locale.getDefault(), "%d - %d - %d", recap.getFormation_module().getDefenders(),
                recap.getFormation_module().getMidfielders(), recap.getFormation_module().getStrikers()), text(home, R.id.home_dashboard_module));
        assertEquals(String.format(Locale.getDefault(), "%.1f", recap.getTotal_players_score()), text(home, R.id.home_dashboard_total_score));

        RecyclerView players = list(home, R.id.home_dashboard_players_scores);
        assertEquals(recap.getFormation().size(), players.getAdapter().getItemCount());
        assertEquals(recap.getFormation().get(0).getLast_name().toUpperCase(), text(row(players, 0), R.id.home_dashboard_player_name));

        RecyclerView prizes = list(home, R.id.home_dashboard_score_ranges);
        assertEquals(10, prizes.getAdapter().getItemCount());
        assertEquals("+ 1.000 \ud83d\udcb0", text(row(prizes, 0), R.id.home_dashboard_score_range_prize));
        waitFor(() -> text(home, R.id.next_game_countdown).length() > 0);
    }

    @Test
    public void aFailingStepShowsItsErrorAndA401DialogLogsOut() {
        Home home = TestUtil.loginDemo();
        // Forces status 500 on the prizes path. The dialog shows the server's error text, and the
        // refresh stops at that step, so the last-week page 0 request never goes out.
        TestCore.server.failures.put("api/leaderboard/prizes", 500);
        expect(() -> refresh(home), "GET /api/leaderboard/prizes");
        assertEquals("Errore di prova.", message(alert()).toString());
        assertFalse(TestCore.server.requests.contains("GET /api/leaderboard/last-week?page=0"));

        // With access tokens expired and the refresh token rejected, the unauthorized message
        // appears. Its neutral button logs out, emptying AUTH_TOKEN and starting Login.
        TestCore.server.expireAccessTokens();
        Const.REFRESH_TOKEN = "revoked";
        refresh(home);
        waitFor(() -> message(alert()).toString().equals(home.getString(R.string.message_general_error_api_unauthorized)));
        alert().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        assertStarts(home, Login.class);
        assertEquals("", Const.AUTH_TOKEN);
    }

    @Test
    public void rankingsSwitchTabLoadMoreFollowAndOpenUsers() {
        Home home = TestUtil.loginDemo();
        RecyclerView best = list(home, R.id.home_dashboard_last_week_best);
        // The all-time tab asks for page 1 and shows ten rows; load more asks for page 2 and
        // appends beyond ten.
        expect(() -> click(home, R.id.home_dashboard_all_time_best_tab), "GET /api/leaderboard/active-season?page=1");
        assertEquals(10, best.getAdapter().getItemCount());
        expect(() -> click(home, R.id.home_dashboard_load_more_users), "GET /api/leaderboard/active-season?page=2");
        int total = best.getAdapter().getItemCount();
        assertTrue(total > 10);
        row(best, 0);
        // One layout bound every row, so the child count equals the item count.
        assertEquals(total, best.getChildCount());

        // me is the logged-in user's row and other the first row of anyone else; o is a final copy
        // for the lambdas.
        int me = -1, other = -1;
        for (int i = 0; i < total; i++) {
            if (text(row(best, i), R.id.dashboard_best_user_nickname).equals("demo")) me = i;
            else if (other < 0) other = i;
        }
        int o = other;
        // The follow label before the tap; any change shows the follow answer was applied.
        String before = text(row(best, o), R.id.dashboard_best_user_follow_text);
        row(best, o).findViewById(R.id.dashboard_best_user_follow_wrapper).performClick();
        waitFor(() -> !text(row(best, o), R.id.dashboard_best_user_follow_text).equals(before));

        row(best, o).performClick();
        Intent details = started(home);
        assertEquals(UserDetails.class.getName(), details.getComponent().getClassName());
        // 1 is the logged-in user's id, as the Profile check below shows, so the extra must be
        // present and belong to someone else.
        assertTrue(details.getIntExtra("userId", 1) != 1);
        // The user's own row opens Profile instead of UserDetails.
        row(best, me).performClick();
        Intent profile = started(home);
        assertEquals(Profile.class.getName(), profile.getComponent().getClassName());
        assertEquals(1, profile.getIntExtra("userId", 0));
    }

    @Test
    public void adsFillThePagerTurnEveryThreeSecondsAndOpenHttpLinks() {
        Home home = TestUtil.loginDemo();
        ViewPager pager = home.findViewById(R.id.home_adv_pager);
        assertEquals(3, pager.getAdapter().getCount());
        // The pager starts at 0, so reaching 1 shows it turned by itself.
        waitFor(() -> pager.getCurrentItem() == 1);
        Home.PagerAdapter ads = (Home.PagerAdapter) pager.getAdapter();
        // getItem returns the page fragment. Tapping its banner image starts an ACTION_VIEW on
        // that banner's URL.
        ads.getItem(0).getView().findViewById(R.id.adv_banner_image).performClick();
        Intent open = started(home);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://example.com/promo-1", open.getDataString());
        // The third banner's url is no http link.
        ads.getItem(2).getView().findViewById(R.id.adv_banner_image).performClick();
        // A null next activity proves no intent fired for that banner.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void weeklyChallengesRecapShowsOnceWithTheWonAmountInBold() {
        Home home = TestUtil.loginDemo();
        // The recap dialog appears on login, with no refresh.
        AlertDialog recap = alert();
        Spanned msg = (Spanned) message(recap);
        // The first bold span is taken as the amount. Filling the won template with that text must
        // rebuild the whole message, so the bold covers exactly the amount.
        StyleSpan bold = msg.getSpans(0, msg.length(), StyleSpan.class)[0];
        assertEquals(Typeface.BOLD, bold.getStyle());
        String amount = msg.subSequence(msg.getSpanStart(bold), msg.getSpanEnd(bold)).toString();
        assertEquals(home.getString(R.string.challenges_recap_message_won, amount), msg.toString());
        // 1 acts as "nothing stored"; a larger value means showing the recap stored the current
        // week id.
        int week = Prefs.getInstance().getInt("last_challenges_recap_week_id", 1);
        assertTrue(week > 1);

        recap.dismiss();
        // Waiting on the last-week request proves the refresh ran, and the recap must not come
        // back for the same week.
        expect(() -> refresh(home), "GET /api/leaderboard/last-week?page=1");
        assertFalse(alert().isShowing());
    }

    @Test
    public void anIncompleteProfileOpensProfileWithTheUserId() {
        Home home = loginAs("nuovo@selnebex.test");
        Intent profile = started(home);
        assertEquals(Profile.class.getName(), profile.getComponent().getClassName());
        // The incomplete account is sent to Profile with its own user id.
        assertEquals(16, profile.getIntExtra("userId", 0));
    }

    @Test
    public void drawerRowsOpenTheirScreensAndLogoutAsksFirst() {
        Home home = TestUtil.loginDemo();
        // Rows and screens are paired by index. Index 0 must pass the user's id 1, and index 7,
        // the suggestions row, opens Play on page 1 while every other row gives page 0.
        int[] rows = {R.id.drawer_profile_wrapper, R.id.drawer_search_wrapper, R.id.drawer_play_wrapper, R.id.drawer_challenges_wrapper,
                R.id.drawer_leagues_wrapper, R.id.drawer_news_wrapper, R.id.drawer_scores_wrapper, R.id.drawer_suggestions_wrapper,
                R.id.drawer_iap_wrapper, R.id.drawer_devop_wrapper};
        Class<?>[] screens = {Profile.class, Follow.class, Play.class, ChallengesList.class, Leagues.class, NewsList.class,
                Scores.class, Play.class, IAPListing.class, DevSettings.class};
        for (int i = 0; i < rows.length; i++) {
            click(home, rows[i]);
            Intent intent = started(home);
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            if (i == 0) assertEquals(1, intent.getIntExtra("userId", 0));
            assertEquals(i == 7 ? 1 : 0, intent.getIntExtra("page", 0));
        }
        click(home, R.id.drawer_game_rules_wrapper);
        // The rules row fills PROFILE_AGREE_URL with the rules path.
        assertEquals(String.format(Const.PROFILE_AGREE_URL, "/regolamento-di-gioco"), started(home).getDataString());
        // Seeded: two requests to demo's leagues plus one invite to demo.
        assertEquals("(3)", text(home, R.id.drawer_leagues_badge_counter));

        click(home, R.id.drawer_logout_wrapper);
        // Logout first asks for confirmation; only the positive button logs out and empties
        // AUTH_TOKEN.
        assertEquals(home.getString(R.string.dialog_logout_message), message(alert()).toString());
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertStarts(home, Login.class);
        assertEquals("", Const.AUTH_TOKEN);
    }

    @Test
    public void refreshHomeBroadcastReloadsTheDashboard() throws Exception {
        Home home = loginAs("fabio@selnebex.test");
        assertEquals("10", text(home, R.id.home_coins_text));
        // Ten coins spent on a challenge elsewhere leave the wallet at 0.
        assertTrue(ApiManager.getApiService().enterChallenge(2, 10).execute().isSuccessful());
        refresh(home);
        waitFor(() -> text(home, R.id.home_coins_text).equals("0"));
    }

    @Test
    public void devSettingsSwitchesTheBaseUrlAndClearsTheImageCache() throws Exception {
        Home home = TestUtil.loginDemo();
        click(home, R.id.drawer_devop_wrapper);
        DevSettings dev = TestUtil.next(home, DevSettings.class);
        // The current URL label is set at once, while the editable field is filled only after
        // settling.
        assertEquals(Const.SELECTED_BASE_URL, text(dev, R.id.devop_current_url));
        settle();
        assertEquals(Const.SELECTED_BASE_URL, text(dev, R.id.devop_baseurl));
        ((Spinner) dev.findViewById(R.id.devop_baseurl_spinner)).setSelection(1);
        settle();
        // Choosing spinner item 1 copies BASE_URLS[1] into the field.
        assertEquals(Const.BASE_URLS[1], text(dev, R.id.devop_baseurl));

        // A second server on a free port gets traffic only if the typed URL was applied; after a
        // refresh, its /api/me request proves Home switched. It is stopped in finally so it never
        // outlives the test.
        StubServer other = StubServer.start(0);
        try {
            String url = "http://127.0.0.1:" + other.port() + "/";
            type(dev, R.id.devop_baseurl, url);
            click(dev, R.id.devop_update);
            settle();
            // The confirmation is searched in the whole window rather than by id.
            assertTrue(shows(dev.getWindow().getDecorView(), "Settings updated"));
            assertEquals(url, Const.SELECTED_BASE_URL);
            assertEquals(url, Prefs.getInstance().getString("base_url", ""));
            assertEquals(url, text(dev, R.id.devop_current_url));
            refresh(home);
            waitFor(() -> other.requests.contains("GET /api/me"));
        } finally {
            other.stop();
        }
        click(dev, R.id.devop_clear_image_cache);
        settle();
        assertTrue(shows(dev.getWindow().getDecorView(), "Image cache cleared"));
    }

    @Test
    public void eachTabAsksItsLeaderboardAndLoadMorePagesUntilAnEmptyPage() {
        Home home = TestUtil.loginDemo();
        // Tabs and leaderboard paths are paired by index.
        int[] tabs = {R.id.home_dashboard_last_week_best_tab, R.id.home_dashboard_all_time_best_tab,
                R.id.home_dashboard_last_week_best_coins_tab, R.id.home_dashboard_all_time_best_coins_tab};
        String[] paths = {"last-week", "active-season", "last-week-coins", "active-season-coins"};
        View more = home.findViewById(R.id.home_dashboard_load_more_users);
        RecyclerView best = list(home, R.id.home_dashboard_last_week_best);
        for (int i = 0; i < tabs.length; i++) {
            int tab = tabs[i];
            expect(() -> click(home, tab), "GET /api/leaderboard/" + paths[i] + "?page=1");
            assertEquals(View.VISIBLE, more.getVisibility());
            int page = 1;
            // Loads more until the button hides, capped so at most pages 2 to 5 are asked per tab.
            while (more.getVisibility() == View.VISIBLE && page < 5) {
                int before = best.getAdapter().getItemCount();
                // ++page inside the string makes the awaited request the next page, e.g. page 2 on
                // the first pass.
                expect(() -> click(home, R.id.home_dashboard_load_more_users), "GET /api/leaderboard/" + paths[i] + "?page=" + ++page);
                // A page adding no rows must hide the button; a page adding rows must keep it.
                assertEquals(best.getAdapter().getItemCount() == before ? View.GONE : View.VISIBLE, more.getVisibility());
            }
            // Fails if the cap was reached with the button still showing.
            assertEquals(View.GONE, more.getVisibility());
        }
    }

    @Test
    public void recapOncePerNewWeekAndTheLostMessageWhenNothingWon() {
        Home home = loginAs("paola@selnebex.test");
        // With nothing won, the lost message is shown instead.
        assertEquals(home.getString(R.string.challenges_recap_message_lost), message(alert()).toString());
        alert().dismiss();
        int week = Prefs.getInstance().getInt("last_challenges_recap_week_id", 1);
        expect(() -> refresh(home), "GET /api/leaderboard/last-week?page=1");
        assertFalse(alert().isShowing());

        // Storing the previous week makes the current week new again, so the next refresh shows
        // the recap once more.
        Prefs.getInstance().edit().putInt("last_challenges_recap_week_id", week - 1).apply();
        refresh(home);
        waitFor(() -> alert().isShowing());
    }

    @Test
    public void realNamesOnlyWithPublicDataAndNoBadgeWithoutRequests() {
        Home home = loginAs("bruno@selnebex.test");
        // Without public data the full name stays empty, and no pending requests leave the leagues
        // badge empty.
        assertEquals("", text(home, R.id.home_fullname));
        assertEquals("", text(home, R.id.drawer_leagues_badge_counter));
        RecyclerView best = list(home, R.id.home_dashboard_last_week_best);
        waitFor(() -> best.getAdapter().getItemCount() > 0);
        boolean sawPublic = false, sawPrivate = false;
        for (int i = 0; i < best.getAdapter().getItemCount(); i++) {
            View row = row(best, i);
            String nick = text(row, R.id.dashboard_best_user_nickname), name = text(row, R.id.dashboard_best_user_fullname);
            // Rows of accounts keeping their data private show an empty real name, while the demo
            // row shows its name. The test needs both kinds on the page.
            if (nick.equals("brunov") || nick.equals("elenar")) {
                assertEquals("", name);
                sawPrivate = true;
            } else if (nick.equals("demo")) {
                assertEquals("Demo Tester", name);
                sawPublic = true;
            }
        }
        assertTrue(sawPublic && sawPrivate);
    }

    @Test
    public void developerSettingsUnlockOnlyInTheOrderProfilePlayNews() {
        Home home = TestUtil.loginDemo();
        int profile = R.id.drawer_profile_wrapper, play = R.id.drawer_play_wrapper, news = R.id.drawer_news_wrapper;
        // The wrong sequences lack profile, lack play, or put profile between play and news; none
        // may turn DEV_MODE on.
        for (int[] wrong : new int[][]{{play, news}, {profile, news}, {profile, play, profile, news}}) {
            for (int id : wrong) home.findViewById(id).performLongClick();
            assertFalse(Const.DEV_MODE);
        }
        // Long clicks on profile, play and news in that order turn DEV_MODE on, store devop in
        // prefs and show a toast.
        for (int id : new int[]{profile, play, news}) home.findViewById(id).performLongClick();
        assertTrue(Const.DEV_MODE);
        assertTrue(Prefs.getInstance().getBoolean("devop", false));
        assertEquals("Developer settings enabled", ShadowToast.getTextOfLatestToast());
    }
}
