/*
 * Checks the results screens: Scores with its week spinner and paged list, PlayedFixtureDetails
 * and FixtureDetails, and the NextGameWrapper countdown. parse runs JSON through the app's own
 * Retrofit converter, so test data is shaped exactly like API answers. open logs in, runs a
 * fixtures call synchronously and starts a screen with the chosen Fixture under the
 * selectedFixture extra. The adapter tests bind one ViewHolder to several rows in turn to check
 * that each bind resets what the previous row showed. Server failures and page size go through
 * TestCore.server and a system property before the screen under test is built.
 */
package it.selnebex.selnebex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.omashano.generalutils.ListWrapper;

import it.selnebex.selnebex.adapters.FixtureDetailsAdapter;
import it.selnebex.selnebex.adapters.PlayedFixtureDetailsAdapter;
import it.selnebex.selnebex.core.TestCore;
import it.selnebex.selnebex.customcomps.NextGameWrapper;
import it.selnebex.selnebex.data.Fixture;
import it.selnebex.selnebex.data.Player;
import it.selnebex.selnebex.data.WeekDatetimeInfo;
import it.selnebex.selnebex.helpers.ApiManager;

import java.lang.annotation.Annotation;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Call;

import static it.selnebex.selnebex.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ResultsTest {

    /** Parses JSON as the app parses API answers (its Retrofit Gson converter). */
    private static <T> T parse(String json, Class<T> type) throws Exception {
        // responseBodyConverter returns the converter Retrofit would use for this type. Wrapping
        // the JSON in a ResponseBody makes it parse the way a network answer would, and it throws
        // if the JSON does not fit.
        return ApiManager.getRetrofit().<T>responseBodyConverter(type, new Annotation[0])
                .convert(ResponseBody.create(MediaType.parse("application/json"), json));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        // Holders exist only after the list has laid out its rows, so this waits instead of
        // returning null.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position);
    }

    /** Logs in and opens a screen with the Fixture the app passes it, read from the stand-in. */
    private static <T extends Activity> T open(Class<T> screen, Call<?> fixtures, int index) throws Exception {
        TestUtil.login(TestUtil.DEMO_EMAIL, TestUtil.DEMO_PASSWORD);
        // execute() runs the request synchronously on the test thread.
        Object body = fixtures.execute().body();
        // Some calls answer a bare list and others a ListWrapper holding the list in data. Both
        // are handled, and index picks the fixture.
        Fixture f = (Fixture) (body instanceof List ? (List<?>) body : ((ListWrapper<?>) body).getData()).get(index);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("selectedFixture", f);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void scoresOfAWeekOpenAPlayedFixture() {
        Home home = TestUtil.loginDemo();
        TestUtil.click(home, R.id.drawer_scores_wrapper);
        Scores scores = TestUtil.next(home, Scores.class);
        Spinner weeks = scores.findViewById(R.id.scores_week_spinner);
        RecyclerView list = scores.findViewById(R.id.scores_recycler);
        // The played weeks 1-3, the last one chosen: its first fixture is Aquile Rosse 3 : 2.
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        assertEquals(3, weeks.getCount());
        // Three played weeks, with position 2, the last one, selected.
        assertEquals(2, weeks.getSelectedItemPosition());
        assertEquals("3 : 2", text(row(list, 0).itemView, R.id.row_played_fixtures_scores));
        weeks.setSelection(0);
        // Waiting on both the size and the first score keeps the old week's rows from being read.
        waitFor(() -> list.getAdapter().getItemCount() == 4
                && text(row(list, 0).itemView, R.id.row_played_fixtures_scores).equals("2 : 3"));
        row(list, 0).itemView.performClick();
        PlayedFixtureDetails details = TestUtil.next(scores, PlayedFixtureDetails.class);
        assertEquals("Aquile Rosse", text(details.getWindow().getDecorView(), R.id.fixture_details_home_team));
        assertEquals("2 : 3", text(details.getWindow().getDecorView(), R.id.fixture_details_scores));
    }

    @Test
    public void playedFixtureShowsPlayersScoresAndEvents() throws Exception {
        // Week 3, page 0: the same first fixture Scores shows for the last week.
        PlayedFixtureDetails d = open(PlayedFixtureDetails.class, ApiManager.getApiService().getPlayedFixtures(3, 0), 0);
        View root = d.getWindow().getDecorView();
        assertEquals("Aquile Rosse", text(root, R.id.fixture_details_home_team));
        assertEquals("Delfini Bianchi", text(root, R.id.fixture_details_away_team));
        assertEquals("3 : 2", text(root, R.id.fixture_details_scores));
        RecyclerView list = d.findViewById(R.id.fixture_details_main_recycler);
        View r = row(list, 0).itemView;
        assertEquals(14, list.getAdapter().getItemCount());
        assertEquals("LOMBARDI", text(r, R.id.row_fixture_details_home));
        assertEquals("6", text(r, R.id.row_fixture_details_home_eval));
        assertEquals("5.5", text(r, R.id.row_fixture_details_home_score));
        assertEquals("FONTANA", text(r, R.id.row_fixture_details_away));
        View away = r.findViewById(R.id.away_events_include);
        assertEquals(View.VISIBLE, away.findViewById(R.id.players_event_wrapper_score_suffered).getVisibility());
        // The away player's conceded goals show with their count written as Nx.
        assertEquals("3x", text(away, R.id.players_event_count_score_suffered));
    }

    @Test
    public void fixtureDetailsShowsLineUpsAndCountdown() throws Exception {
        FixtureDetails d = open(FixtureDetails.class, ApiManager.getApiService().getFixtures(), 0);
        RecyclerView main = d.findViewById(R.id.fixture_details_main_recycler);
        waitFor(() -> main.getAdapter() != null);
        // 11 main players and 6 on the bench.
        assertEquals(11, main.getAdapter().getItemCount());
        assertEquals(6, ((RecyclerView) d.findViewById(R.id.fixture_details_bench_recycler)).getAdapter().getItemCount());
        // Names are shown in capitals, so the first home name has only capitals, spaces and
        // apostrophes.
        assertTrue(text(row(main, 0).itemView, R.id.row_fixture_details_home).matches("[A-Z ']+"));
        int[] labels = {R.id.fixture_details_main_team_label_text, R.id.fixture_details_bench_team_label_text,
                R.id.fixture_details_temp_team_label_text, R.id.fixture_details_injured_team_label_text,
                R.id.fixture_details_disqualified_team_label_text};
        String[] names = {"Titolari", "A disposizione", "In dubbio", "Infortunati", "Squalificati"};
        for (int i = 0; i < labels.length; i++) {
            assertEquals(names[i], text(d.getWindow().getDecorView(), labels[i]));
            // Visibility is checked on each label text's parent container.
            assertEquals(View.VISIBLE, ((View) d.findViewById(labels[i]).getParent()).getVisibility());
        }
        // The active week's formation window closes in about two days.
        waitFor(() -> text(d.getWindow().getDecorView(), R.id.next_game_countdown).matches("1g 23h \\d\\dm \\d\\ds"));
        assertTrue(text(d.getWindow().getDecorView(), R.id.next_game_datetime).startsWith("Formazione entro il "));
    }

    @Test
    public void emptySectionsStayHidden() throws Exception {
        // The last fixture of week 1 has nobody disqualified.
        FixtureDetails d = open(FixtureDetails.class, ApiManager.getApiService().getPlayedFixtures(1, 0), 3);
        waitFor(() -> ((RecyclerView) d.findViewById(R.id.fixture_details_main_recycler)).getAdapter() != null);
        // Injured players exist for this fixture, so only the disqualified section is hidden.
        assertEquals(View.VISIBLE, d.findViewById(R.id.fixture_details_injured_team_label).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.fixture_details_disqualified_team_label).getVisibility());
    }

    @Test
    public void scoresPageOnScrollAndStartOverOnRefresh() throws Exception {
        TestUtil.loginDemo();
        // Sets the server's page size to 3 for this test only; finally clears it so other tests
        // keep the default.
        System.setProperty("stub.page_size", "3");
        try {
            Scores scores = Robolectric.buildActivity(Scores.class).setup().get();
            RecyclerView list = scores.findViewById(R.id.scores_recycler);
            // 4 fixtures a week: page 1 holds 3, the short list asks for page 2 with the 4th, then
            // for an empty page 3. Robolectric's spinner reports the week's selection twice, so
            // two first pages race here: let their paging end.
            waitFor(() -> TestCore.server.requests.contains("GET /api/fixtures/3/played?page=3"));
            RecyclerView.Adapter first = list.getAdapter();
            // The pull fires the SwipeRefreshLayout's refresh listener.
            TestUtil.pull(scores, R.id.scores_refresh);
            // Pulled after paging: page 1 again, and scrolling pages on from there.
            waitFor(() -> list.getAdapter() != first && list.getAdapter().getItemCount() == 4);
        } finally {
            System.clearProperty("stub.page_size");
        }
    }

    /** A pull before any week has come has nothing to load and ends at once. */
    @Test
    public void pullBeforeAnyWeek() {
        TestUtil.loginDemo();
        // With the weeks list failing, Scores never gets a week to load.
        TestCore.server.failures.put("api/weeks/listall", 500);
        Scores scores = Robolectric.buildActivity(Scores.class).setup().get();
        waitFor(() -> TestCore.server.requests.contains("GET /api/weeks/listall?page=0"));
        TestUtil.settle();
        SwipeRefreshLayout refresh = scores.findViewById(R.id.scores_refresh);
        // Refreshing is turned on by hand, so the test can see the pull turn it off.
        refresh.setRefreshing(true);
        TestUtil.pull(scores, R.id.scores_refresh);
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void nextGameWrapperModesAndCountdown() throws Exception {
        // The Login activity only serves as the Context that hosts the wrapper.
        Login host = Robolectric.buildActivity(Login.class).setup().get();
        NextGameWrapper w = new NextGameWrapper(host);
        View bg = w.findViewById(R.id.fixture_details_next_game_wrapper);
        // api is the date format the JSON carries; shown is the format the wrapper displays.
        SimpleDateFormat api = new SimpleDateFormat("yyyy-MM-dd H:mm:ss", Locale.getDefault());
        SimpleDateFormat shown = new SimpleDateFormat("dd/MM/yyyy 'ore' HH:mm", Locale.getDefault());
        long now = System.currentTimeMillis(), h = 3600000L;
        // start is 26 h 3 min 30 s away, so its countdown reads 1g 02h 03m and some seconds. end
        // is 75 h away and reads 3g 02h 59m, as a few seconds pass before it is read.
        Date past = new Date(now - 50 * h), start = new Date(now + 26 * h + 3 * 60000 + 30000),
                end = new Date(now + 75 * h);
        // Columns: formation_start, formation_end, display_start_formation, can_submit_formation.
        String[][] modes = {
                // before start, open, closed
                {api.format(start), api.format(end), "true", "false"},
                {api.format(past), api.format(end), "false", "true"},
                {api.format(past), api.format(new Date(now - h)), "false", "false"}};
        for (String[] m : modes) {
            w.setWeekDatetimeInfo(parse("{\"week\":{\"week_id\":9,\"formation_start\":\"" + m[0]
                    + "\",\"formation_end\":\"" + m[1] + "\"},\"can_submit_formation\":" + m[3]
                    + ",\"display_start_formation\":" + m[2] + "}", WeekDatetimeInfo.class));
            w.initTimer();
            boolean before = m[2].equals("true"), open = m[3].equals("true");
            // Before the window opens the label gives the start, otherwise the end, in the shown
            // format.
            String date = shown.format(api.parse(before ? m[0] : m[1]));
            assertEquals(host.getString(before ? R.string.play_formation_start_format
                    : R.string.play_formation_end_format, date), text(w, R.id.next_game_datetime));
            // Green only while a formation can be submitted, red otherwise, including before the
            // start.
            assertEquals(ContextCompat.getColor(host, open ? R.color.faint_green : R.color.faint_red),
                    ((ColorDrawable) bg.getBackground()).getColor());
            // A closed window expects an empty countdown.
            String countdown = before ? "1g 02h 03m \\d\\ds" : open ? "3g 02h 59m \\d\\ds" : "";
            waitFor(() -> text(w, R.id.next_game_countdown).matches(countdown));
        }
        // pauseTimer stops the countdown that initTimer started.
        w.pauseTimer();
    }

    @Test
    public void eventCountsShowOnlyWhenNonZero() throws Exception {
        Login host = Robolectric.buildActivity(Login.class).setup().get();
        List<HashMap<String, Player>> rows = new ArrayList<>();
        for (String p : new String[]{
                "{\"last_name\":\"Rossi\",\"count_goal_scored\":2,\"count_assist\":1}", "{\"last_name\":\"Bianchi\"}"}) {
            HashMap<String, Player> row = new HashMap<>();
            row.put("home_player", parse(p, Player.class));
            rows.add(row);
        }
        RecyclerView.Adapter a = new PlayedFixtureDetailsAdapter(host, rows);
        // Any FrameLayout will do as the parent for inflating the holder, with view type 0.
        RecyclerView.ViewHolder holder = a.createViewHolder(new FrameLayout(host), 0);
        View events = holder.itemView.findViewById(R.id.home_events_include);
        a.bindViewHolder(holder, 0);
        assertEquals(View.VISIBLE, events.findViewById(R.id.players_event_wrapper_score).getVisibility());
        // Two goals read 2x, while a single assist shows its wrapper with no count.
        assertEquals("2x", text(events, R.id.players_event_count_score));
        assertEquals(View.VISIBLE, events.findViewById(R.id.players_event_wrapper_assist).getVisibility());
        assertEquals("", text(events, R.id.players_event_count_assist));
        // No red cards, so that wrapper stays hidden.
        assertEquals(View.GONE, events.findViewById(R.id.players_event_wrapper_red).getVisibility());
        // The same holder bound to a player without events hides what the previous one showed.
        a.bindViewHolder(holder, 1);
        assertEquals(View.GONE, events.findViewById(R.id.players_event_wrapper_score).getVisibility());
        assertEquals(View.GONE, events.findViewById(R.id.players_event_wrapper_assist).getVisibility());
    }

    /** A row without one side's player shows that side empty, not what the holder showed before. */
    @Test
    public void recycledRowsClearAMissingSide() throws Exception {
        Login host = Robolectric.buildActivity(Login.class).setup().get();
        List<HashMap<String, Player>> rows = new ArrayList<>();
        // Rows: both sides filled, no home player, no away player.
        for (String[] names : new String[][]{{"Rossi", "Verdi"}, {null, "Neri"}, {"Bianchi", null}}) {
            HashMap<String, Player> row = new HashMap<>();
            if (names[0] != null) row.put("home_player", parse("{\"last_name\":\"" + names[0] + "\",\"position_id\":2,\"evaluation\":6,\"count_goal_scored\":1}", Player.class));
            if (names[1] != null) row.put("away_player", parse("{\"last_name\":\"" + names[1] + "\",\"position_id\":3,\"evaluation\":6,\"count_assist\":1}", Player.class));
            rows.add(row);
        }
        // For each side: name, icon, an evaluation or score view, the events include and one event
        // wrapper inside it.
        int[][] sides = {
                {R.id.row_fixture_details_home, R.id.row_fixture_details_home_icon, R.id.row_fixture_details_home_eval, R.id.home_events_include, R.id.players_event_wrapper_score},
                {R.id.row_fixture_details_away, R.id.row_fixture_details_away_icon, R.id.row_fixture_details_away_score, R.id.away_events_include, R.id.players_event_wrapper_assist}};
        // Both adapters are checked, FixtureDetailsAdapter only for name and icon.
        for (RecyclerView.Adapter a : new RecyclerView.Adapter[]{new FixtureDetailsAdapter(host, rows), new PlayedFixtureDetailsAdapter(host, rows)}) {
            RecyclerView.ViewHolder holder = a.createViewHolder(new FrameLayout(host), 0);
            View v = holder.itemView;
            for (int side = 0; side < 2; side++) {
                // Binding the full row 0 first fills both sides, so an empty side after binding
                // row side + 1 shows that the adapter cleared it.
                a.bindViewHolder(holder, 0);
                a.bindViewHolder(holder, side + 1);
                int[] id = sides[side];
                assertEquals("", text(v, id[0]));
                assertNull(((ImageView) v.findViewById(id[1])).getDrawable());
                if (a instanceof PlayedFixtureDetailsAdapter) {
                    assertEquals("", text(v, id[2]));
                    assertEquals(View.GONE, v.findViewById(id[3]).findViewById(id[4]).getVisibility());
                }
            }
        }
    }
}
