/*
 * Drives the weekly formation screens end to end under Robolectric, logged in as the demo user and
 * checked through the texts on screen rather than internal state. Tests reach Play through Home's
 * drawer, mostly via openPlay, and tap formation slots to launch EditFormationPlayers. editor()
 * builds the editor from the intent Play started, and confirm() hands the editor's result back to
 * Play so the formation updates on screen. list, row and toggle find one role's RecyclerView among
 * the editor's pager fragments and force a layout so its rows exist. Filters, module choices and
 * Snackbars are handled through their dialogs and a scan of the view tree.
 */
package it.selnebex.selnebex;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.apptik.widget.MultiSlider;

import it.selnebex.selnebex.adapters.EditPlayFormationPlayersAdapter;
import it.selnebex.selnebex.core.TestCore;
import it.selnebex.selnebex.customcomps.FormationPlayer;
import it.selnebex.selnebex.data.Const;
import it.selnebex.selnebex.data.Fixture;
import it.selnebex.selnebex.data.Player;
import it.selnebex.selnebex.fragments.EditFormationPlayersList;
import it.selnebex.selnebex.fragments.PlayFormation;
import it.selnebex.selnebex.helpers.ApiManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Weekly formation: Play, PlayFormation, EditFormationPlayers and PlaySuggestions against the
 * stand-in server, from Home's drawer as the demo user.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayTest {

    /**
     * Reads the text of the TextView with this id under root. If the view is not a TextView the
     * cast throws ClassCastException, and if the id is absent getText throws NullPointerException.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Searches the activity's whole decor view, so views inside its fragments and included layouts
     * are found too.
     */
    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** Opens Play from the drawer row and waits for the user's formation. */
    private static Play openPlay() {
        // Play is reached through the drawer row, the way a user opens it, rather than being built
        // directly.
        Home home = TestUtil.loginDemo();
        TestUtil.click(home, R.id.drawer_play_wrapper);
        Play play = TestUtil.next(home, Play.class);
        // The selected-formation label stays empty until the user's formation has loaded, so
        // non-empty text is the signal to go on. The null check covers the fragment not being
        // attached yet.
        TestUtil.waitFor(() -> play.findViewById(R.id.play_formation_selected_formation) != null
                && text(play, R.id.play_formation_selected_formation).length() > 0);
        return play;
    }

    /** Taps a slot and builds the editor with the intent PlayFormation gives it. */
    private static EditFormationPlayers editor(Play play, int slotId) {
        ((FormationPlayer) play.findViewById(slotId)).getWrapper().performClick();
        // The editor is built from the intent the slot's click started, so its extras, such as
        // position, are the ones PlayFormation set.
        return TestUtil.next(play, EditFormationPlayers.class);
    }

    /** Confirms the editor and hands its result back to Play as Android would. */
    private static void confirm(Play play, EditFormationPlayers ed) {
        TestUtil.click(ed, R.id.edit_play_formation_submit);
        // The editor must finish with RESULT_OK, since that result is what is handed back to Play
        // below.
        assertEquals(Activity.RESULT_OK, shadowOf(ed).getResultCode());
        // receiveResult needs the intent Play started for a result to match it to that request.
        // The editor's result intent is then delivered as onActivityResult would get it.
        Intent asked = shadowOf(play).getNextStartedActivityForResult().intent;
        shadowOf(play).receiveResult(asked, Activity.RESULT_OK, shadowOf(ed).getResultIntent());
        // Lets the main looper run the updates Play makes when it receives the result.
        TestUtil.settle();
    }

    /** The players list of one role (1..4) of the editor, once its first page is shown. */
    private static RecyclerView list(EditFormationPlayers ed, int role) {
        // The pager holds one EditFormationPlayersList per role, told apart only by its roleId
        // argument. In these tests 1 is goalkeepers, 2 defenders, 3 midfielders and 4 strikers.
        for (android.support.v4.app.Fragment f : ed.getSupportFragmentManager().getFragments()) {
            if (f instanceof EditFormationPlayersList && f.getArguments().getInt("roleId") == role) {
                RecyclerView r = f.getView().findViewById(R.id.edit_players_list_recycler);
                // Waits until rows are attached, so row() can find holders for the first
                // positions.
                TestUtil.waitFor(() -> r.getAdapter() != null && r.getChildCount() > 0);
                return r;
            }
        }
        // Thrown when the pager has not created a fragment for that role.
        throw new AssertionError("no list for role " + role);
    }

    private static View row(RecyclerView r, int pos) {
        r.scrollToPosition(pos);
        // Robolectric runs no real layout pass, so after scrolling the list is measured and laid
        // out by hand at 480x4000 px. Without this, findViewHolderForAdapterPosition returns null
        // and reading itemView throws.
        r.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        r.layout(0, 0, 480, 4000);
        return r.findViewHolderForAdapterPosition(pos).itemView;
    }

    private static void toggle(RecyclerView r, int pos, boolean bench) {
        // With bench true this taps the row's bench checkbox, otherwise its main-team checkbox.
        row(r, pos).findViewById(bench ? R.id.edit_play_formation_player_check_bench : R.id.edit_play_formation_player_check).performClick();
    }

    private static String name(RecyclerView r, int pos) {
        return text(row(r, pos), R.id.edit_play_formation_player_name);
    }

    /** Texts of the Snackbars on screen, latest last. */
    private static List<String> snacks(Activity a) {
        // Settling first lets a Snackbar raised by the last action reach the view tree.
        TestUtil.settle();
        List<String> out = new ArrayList<>();
        collect(a.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // Matches on the design library's snackbar_text id, so a Snackbar in any container of the
        // window is collected.
        if (v.getId() == android.support.design.R.id.snackbar_text) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    private static void pickModule(Play play, int index) {
        TestUtil.click(play, R.id.play_formation_selected_formation_wrapper);
        // The module picker is an AlertDialog list. performItemClick with a view from its adapter
        // fires the same item listener a tap would. Here index 3 is 4 - 4 - 2, and indexes 0..6
        // cover seven modules.
        ListView lv = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        lv.performItemClick(lv.getAdapter().getView(index, null, lv), index, index);
    }

    @Test
    public void buildFormation() {
        Play play = openPlay();
        // The demo user's team of the active week, 3-5-2.
        assertEquals("3 - 5 - 2", text(play, R.id.play_formation_selected_formation));
        // 16/16 and 107 of 150: the loaded team is full and under budget.
        assertEquals("16/16", text(play, R.id.play_formation_members_value));
        assertEquals("107/150 M", text(play, R.id.play_formation_budget_value));
        // Another module clears the picks.
        pickModule(play, 3);
        assertEquals("4 - 4 - 2", text(play, R.id.play_formation_selected_formation));
        assertEquals("0/16", text(play, R.id.play_formation_members_value));
        // Last week's team brings its own module.
        TestUtil.click(play, R.id.play_formation_load_old);
        TestUtil.waitFor(() -> text(play, R.id.play_formation_selected_formation).equals("3 - 4 - 3"));
        assertEquals("16/16", text(play, R.id.play_formation_members_value));
        assertEquals("120/150 M", text(play, R.id.play_formation_budget_value));
        // Reset keeps the module.
        TestUtil.click(play, R.id.play_formation_reset);
        assertEquals("0/16", text(play, R.id.play_formation_members_value));
        assertEquals("3 - 4 - 3", text(play, R.id.play_formation_selected_formation));
        // A defender slot opens the editor on the defenders; the pick comes back in place.
        EditFormationPlayers ed = editor(play, R.id.play_formation_d_1);
        // The position extra carries the tapped slot's role, 2 for a defender slot.
        assertEquals(2, ed.getIntent().getIntExtra("position", 0));
        RecyclerView d = list(ed, 2);
        String picked = name(d, 0);
        toggle(d, 0, false);
        confirm(play, ed);
        assertEquals(picked, text(play.findViewById(R.id.play_formation_d_1), R.id.formation_player_name));
        assertEquals("1/16", text(play, R.id.play_formation_members_value));
        // With a single defender on the emptied team, the budget shows that one player's value,
        // 12.
        assertEquals("12/150 M", text(play, R.id.play_formation_budget_value));
    }
    @Test
    public void pickPlayers() {
        Play play = openPlay();
        // Resetting first makes the striker limits count from zero.
        TestUtil.click(play, R.id.play_formation_reset);
        EditFormationPlayers ed = editor(play, R.id.play_formation_a_1);
        // Pager pages count from 0 and roles from 1, so the strikers (role 4) are page 3.
        assertEquals(3, ((ViewPager) ed.findViewById(R.id.edit_play_formation_players_pager)).getCurrentItem());
        RecyclerView s = list(ed, 4);
        assertEquals("20 M", price(s, 0));
        // Confirming the filters reloads the lists; scrolling then pages through all 32 strikers once.
        RecyclerView.Adapter before = s.getAdapter();
        // Sort unchanged, value range 1..40 and team position 0 (all teams), so the filter itself
        // narrows nothing and only the reload matters.
        filter(ed, null, 1, 40, 0);
        // Confirming the filters installs a new adapter, so a change of adapter identity marks the
        // reload.
        TestUtil.waitFor(() -> s.getAdapter() != before);
        int seen;
        // Showing the last row makes the list load the next page. The loop stops once a settle
        // adds no rows.
        do {
            seen = s.getAdapter().getItemCount();
            row(s, seen - 1);
            TestUtil.settle();
        } while (s.getAdapter().getItemCount() > seen);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < seen; i++) names.add(name(s, i));
        assertEquals(32, names.size());
        // The HashSet keeps the same size only if no striker appears twice across pages.
        assertEquals(32, new java.util.HashSet<>(names).size());
        // Toggles obey the module's 2 strikers and 1 bench striker.
        toggle(s, 0, false);
        toggle(s, 1, false);
        toggle(s, 2, false);
        assertEquals(ed.getString(R.string.play_edit_formation_players_limit_reached_s_main), ShadowToast.getTextOfLatestToast());
        toggle(s, 2, true);
        // The one bench striker slot is already taken, so the fourth player's bench tap gets the
        // overall striker-limit toast. The header then reads main 2 of 2 plus 1 on the bench.
        toggle(s, 3, true);
        assertEquals(ed.getString(R.string.play_edit_formation_players_limit_reached_s), ShadowToast.getTextOfLatestToast());
        assertEquals("2/2 + 1", text(ed, R.id.edit_play_formation_strikers_count));
        // Three taps on the row itself, outside its checkboxes, raise the dialog that message()
        // reads.
        for (int i = 0; i < 3; i++) row(s, 0).performClick();
        assertEquals(ed.getString(R.string.edit_formation_players_misclick_message), message());
        // Name ascending, team "Lupi Neri", value 5..15.
        RecyclerView.Adapter all = s.getAdapter();
        filter(ed, R.id.dialog_filters_sort_option1, 5, 15, 2);
        TestUtil.waitFor(() -> s.getAdapter() != all);
        // Every row is checked against all three criteria. Comparing each name with the previous
        // one, starting from "", proves ascending order.
        int n = s.getAdapter().getItemCount();
        assertTrue(n > 0);
        String last = "";
        for (int i = 0; i < n; i++) {
            // Prices read "N M", so removing the suffix leaves the whole-number value.
            int value = Integer.parseInt(price(s, i).replace(" M", ""));
            assertTrue(value >= 5 && value <= 15);
            assertTrue(text(row(s, i), R.id.edit_play_formation_player_stuff).contains("Lupi Neri"));
            assertTrue(name(s, i).compareTo(last) >= 0);
            last = name(s, i);
        }
    }

    /**
     * In an editor made anew (as after a rotation), a search narrows the list on screen, and the
     * keystrokes typed within 500 ms of that search are searched once typing pauses.
     */
    @Test
    public void searchAfterRecreationTakesTheLastKeystrokes() throws Exception {
        Play play = openPlay();
        ((FormationPlayer) play.findViewById(R.id.play_formation_a_1)).getWrapper().performClick();
        // Built through an ActivityController instead of TestUtil.next, so the same activity can
        // be recreated below.
        ActivityController<EditFormationPlayers> c = Robolectric.buildActivity(EditFormationPlayers.class, shadowOf(play).getNextStartedActivity()).setup();
        // The strikers list must have loaded before recreate, so a loaded editor is the one
        // rebuilt.
        list(c.get(), 4);
        // recreate tears the activity down and builds it again as a configuration change would.
        // get() returns the new instance.
        EditFormationPlayers ed = c.recreate().get();
        RecyclerView s = list(ed, 4);
        String name = name(s, 0);
        RecyclerView.Adapter all = s.getAdapter();
        // Lets more than 500 ms of real time pass, so the first letter typed is searched at once.
        Thread.sleep(600);
        TestUtil.type(ed, R.id.edit_play_formation_search, name.substring(0, 1));
        TestUtil.type(ed, R.id.edit_play_formation_search, name);
        // The one-letter search is what replaces the adapter, and it still matches more than one
        // player.
        TestUtil.waitFor(() -> s.getAdapter() != all);
        assertTrue(s.getAdapter().getItemCount() > 1);
        // Moves the main looper's clock on by 500 ms so the held-back search for the full name
        // runs. That search narrows the list to one player.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        TestUtil.waitFor(() -> s.getAdapter().getItemCount() == 1);
        assertEquals(name, name(s, 0));
    }

    /** Without network the team filter still holds "all teams", and confirming reloads the lists. */
    @Test
    public void filterWithoutNetwork() {
        Play play = openPlay();
        Const.SELECTED_BASE_URL = "http://127.0.0.1:1/";
        ApiManager.updateBaseUrl();
        EditFormationPlayers ed = editor(play, R.id.play_formation_a_1);
        assertEquals(ed.getString(R.string.connection_error), TestUtil.dialogMessage());
        TestUtil.settle();
        shadowOf(ed).clickMenuItem(R.id.edit_formation_players_filter);
        AlertDialog dlg = (AlertDialog) ShadowDialog.getLatestDialog();
        TestUtil.settle();
        // Only the all-teams entry is left, because the team list could not be fetched.
        assertEquals(1, ((Spinner) dlg.findViewById(R.id.dialog_filters_team)).getCount());
        // Confirming must still run its reload without throwing. Nothing more is asserted.
        dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestUtil.settle();
    }

    /** Last week's team needs the modules: a tap while they are missing changes nothing. */
    @Test
    public void loadOldWithoutModules() {
        Home home = TestUtil.loginDemo();
        // Set before Play opens, so Play's first request for the modules gets a 500.
        TestCore.server.failures.put("api/formations", 500);
        TestUtil.click(home, R.id.drawer_play_wrapper);
        Play play = TestUtil.next(home, Play.class);
        // The failure is shown in a dialog carrying the error message the server sent.
        assertEquals("Errore di prova.", TestUtil.dialogMessage());
        TestUtil.click(play, R.id.play_formation_load_old);
        TestUtil.settle();
        // The empty label shows that the tap on load-old set no module.
        assertEquals("", text(play, R.id.play_formation_selected_formation));
    }

    private static String price(RecyclerView r, int pos) {
        return text(row(r, pos), R.id.edit_play_formation_player_price);
    }

    private static String message() {
        // Reads the message view of the latest dialog; pickPlayers uses it for the misclick
        // warning.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Opens the filter dialog from the options menu. A null sort keeps the current sort option.
     * Thumbs 0 and 1 take the low and high price, team is a spinner position, and OK applies them
     * all.
     */
    private static void filter(EditFormationPlayers ed, Integer sort, int min, int max, int team) {
        shadowOf(ed).clickMenuItem(R.id.edit_formation_players_filter);
        AlertDialog dlg = (AlertDialog) ShadowDialog.getLatestDialog();
        if (sort != null) ((RadioButton) dlg.findViewById(sort)).setChecked(true);
        MultiSlider price = dlg.findViewById(R.id.dialog_filters_price_range);
        price.getThumb(0).setValue(min);
        price.getThumb(1).setValue(max);
        ((Spinner) dlg.findViewById(R.id.dialog_filters_team)).setSelection(team);
        dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void submitFormation() {
        Play play = openPlay();
        TestUtil.click(play, R.id.play_formation_load_old);
        TestUtil.waitFor(() -> text(play, R.id.play_formation_selected_formation).equals("3 - 4 - 3"));
        TestUtil.click(play, R.id.play_formation_submit);
        // Success is reported only through a Snackbar, so the test waits for its text.
        TestUtil.waitFor(() -> snacks(play).contains(play.getString(R.string.play_formation_submit_success)));
        // A fresh Play loads the formation from the server again. The same module, budget and size
        // there prove the submit was stored.
        Play again = Robolectric.buildActivity(Play.class, new Intent(play, Play.class)).setup().get();
        TestUtil.waitFor(() -> text(again, R.id.play_formation_selected_formation).equals("3 - 4 - 3"));
        assertEquals("120/150 M", text(again, R.id.play_formation_budget_value));
        assertEquals("16/16", text(again, R.id.play_formation_members_value));
    }

    @Test
    public void suggestions() {
        Home home = TestUtil.loginDemo();
        TestUtil.click(home, R.id.drawer_suggestions_wrapper);
        // The suggestions drawer row also opens Play, on another page.
        Play play = TestUtil.next(home, Play.class);
        TestUtil.waitFor(() -> play.findViewById(R.id.play_suggestions_recycler) != null);
        // Page 1 of the pager holds the suggestions.
        assertEquals(1, ((ViewPager) play.findViewById(R.id.play_pager)).getCurrentItem());
        RecyclerView r = play.findViewById(R.id.play_suggestions_recycler);
        TestUtil.waitFor(() -> r.getAdapter() != null);
        assertEquals(4, r.getAdapter().getItemCount());
        View first = row(r, 0);
        assertEquals("Orsi Gialli", text(first, R.id.row_suggestions_fixture_home_team));
        assertEquals("Aquile Rosse", text(first, R.id.row_suggestions_fixture_away_team));
        first.performClick();
        // Tapping a suggestion starts FixtureDetails with the Fixture parcelled under
        // selectedFixture. The first suggestion is fixture 13.
        Intent details = shadowOf(play).getNextStartedActivity();
        assertEquals(FixtureDetails.class.getName(), details.getComponent().getClassName());
        assertEquals(13, ((Fixture) details.getParcelableExtra("selectedFixture")).getFixture_id());
    }

    @Test
    public void countdown() {
        Play play = openPlay();
        // The countdown is filled by a timer after the screen opens, so the test waits for it to
        // appear.
        TestUtil.waitFor(() -> text(play, R.id.next_game_countdown).length() > 0);
        assertTrue(text(play, R.id.next_game_datetime).startsWith("Formazione entro il"));
    }

    /** Slot counts of every module, main goalkeeper included. */
    @Test
    public void slotsFollowTheModule() {
        Play play = openPlay();
        // Slot ids by role: one goalkeeper, five defenders, five midfielders and three strikers. A
        // module hides the slots beyond its counts.
        int[][] rows = {{R.id.play_formation_g}, {R.id.play_formation_d_1, R.id.play_formation_d_2, R.id.play_formation_d_3, R.id.play_formation_d_4, R.id.play_formation_d_5},
                {R.id.play_formation_c_1, R.id.play_formation_c_2, R.id.play_formation_c_3, R.id.play_formation_c_4, R.id.play_formation_c_5},
                {R.id.play_formation_a_1, R.id.play_formation_a_2, R.id.play_formation_a_3}};
        for (int m = 0; m < 7; m++) {
            pickModule(play, m);
            // A label such as "3 - 4 - 3" splits into defender, midfielder and striker counts,
            // found at index role - 1.
            String[] dms = text(play, R.id.play_formation_selected_formation).split(" - ");
            for (int role = 0; role < 4; role++) {
                int shown = 0;
                for (int id : rows[role]) if (play.findViewById(id).getVisibility() == View.VISIBLE) shown++;
                // The goalkeeper row always expects 1. For 3 - 4 - 3, for example, exactly 3 of
                // the 5 defender slots must be visible.
                assertEquals(role == 0 ? 1 : Integer.parseInt(dms[role - 1]), shown);
            }
        }
    }

    /** Main and bench limits with their messages, and the budget and size the toggles keep. */
    @Test
    public void editorLimits() {
        Play play = openPlay();
        TestUtil.click(play, R.id.play_formation_reset);
        // After reset the goalkeeper counts start at 0 main and 0 bench.
        EditFormationPlayers ed = editor(play, R.id.play_formation_g);
        RecyclerView g = list(ed, 1);
        toggle(g, 0, false);
        // Goalkeeper 0 is worth 10, so the budget shows 10 and the team size 1.
        assertHeader(ed, "1/1 + 0", "10/150 M", "1/16");
        toggle(g, 1, false);
        assertEquals(ed.getString(R.string.play_edit_formation_players_limit_reached_g_main), ShadowToast.getTextOfLatestToast());
        // Going from 10 to 19 shows that goalkeeper 1 is worth 9.
        toggle(g, 1, true);
        assertHeader(ed, "1/1 + 1", "19/150 M", "2/16");
        toggle(g, 2, true);
        assertEquals(ed.getString(R.string.play_edit_formation_players_limit_reached_g), ShadowToast.getTextOfLatestToast());
        // Goalkeeper 0 is already on the main team, and its bench tap is refused because the bench
        // slot is taken.
        toggle(g, 0, true);
        assertEquals(ed.getString(R.string.play_edit_formation_players_limit_reached_g_bench), ShadowToast.getTextOfLatestToast());
        // Tapping a checked main box again removes the player, leaving only the 9 M bench
        // goalkeeper.
        toggle(g, 0, false);
        assertHeader(ed, "0/1 + 1", "9/150 M", "1/16");
        // A main tap on a bench player moves it to the main team, so budget and size stay at 9 and
        // 1.
        toggle(g, 1, false);
        assertHeader(ed, "1/1 + 0", "9/150 M", "1/16");
        toggle(g, 1, true);
        assertHeader(ed, "0/1 + 1", "9/150 M", "1/16");
        // A second bench tap on a bench player removes it, emptying the team.
        toggle(g, 1, true);
        assertHeader(ed, "0/1 + 0", "0/150 M", "0/16");
    }

    private static void assertHeader(EditFormationPlayers ed, String goalkeepers, String budget, String size) {
        assertEquals(goalkeepers, text(ed, R.id.edit_play_formation_goalkeepers_count));
        assertEquals(budget, text(ed, R.id.edit_play_formation_budget_value));
        assertEquals(size, text(ed, R.id.edit_play_formation_members_value));
    }

    /** A player shown as picked but missing from the team leaves the team as it is. */
    @Test
    public void removingAnAbsentPlayerKeepsTheTeam() {
        Play play = openPlay();
        EditFormationPlayers ed = editor(play, R.id.play_formation_g);
        RecyclerView g = list(ed, 1);
        // The adapter is given this list directly, so its size after the tap shows whether
        // anything was removed.
        ArrayList<Player> main = new ArrayList<>();
        main.add(new Player().setPlayer_id(1));
        Player shown = new Player().setPlayer_id(2).setStatus(1).setTeam_name("A");
        shown.setTeam_h_name("A");
        shown.setTeam_a_name("B");
        List<Player> rows = new ArrayList<>();
        rows.add(shown);
        // Replaces the loaded adapter with one built on local lists, so the test can read them
        // after the tap.
        g.setAdapter(new EditPlayFormationPlayersAdapter(ed, rows, main, new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), 1));
        toggle(g, 0, false);
        // Player 1 is still there: removing player 2, who is not in the list, changed nothing.
        assertEquals(1, main.size());
    }

    /**
     * Submit refuses a team of 15 before its value, then a team of 16 over 150. The players are
     * numbered main G, D, C, A, then the bench.
     */
    @Test
    public void submitRules() {
        Play play = openPlay();
        TestUtil.click(play, R.id.play_formation_reset);
        EditFormationPlayers ed = editor(play, R.id.play_formation_g);
        // Main and bench picks per role: 1+1 goalkeepers, 3+2 defenders, 5+1 midfielders and 2+0
        // strikers. With the 3 - 5 - 2 module kept by reset, this fills the 11 main slots and
        // gives 4 bench players, 15 in all.
        int[][] picks = {{1, 1}, {3, 2}, {5, 1}, {2, 0}};
        for (int role = 0; role < 4; role++) {
            RecyclerView r = list(ed, role + 1);
            // In each role's list the first picks[role][0] rows go to the main team and the next
            // picks[role][1] rows to the bench.
            for (int i = 0; i < picks[role][0] + picks[role][1]; i++) toggle(r, i, i >= picks[role][0]);
        }
        confirm(play, ed);
        TestUtil.click(play, R.id.play_formation_submit);
        // With 15 of 16 players the fill-team error comes first, before any value check.
        assertTrue(snacks(play).contains(play.getString(R.string.play_formation_submit_error_fill_team)));
        ed = editor(play, R.id.play_formation_ba_1);
        // Striker rows 0 and 1 are already main, so row 2 goes on the bench and makes 16.
        toggle(list(ed, 4), 2, true);
        confirm(play, ed);
        // The 16 players add up to 229, over the 150 limit.
        assertEquals("229/150 M", text(play, R.id.play_formation_budget_value));
        TestUtil.click(play, R.id.play_formation_submit);
        assertTrue(snacks(play).contains(play.getString(R.string.play_formation_submit_error_budget_overflow)));
        List<Player> team = new ArrayList<>();
        // PlayFormation keeps the team in static lists, read here after the refused submit. They
        // are joined main G, D, C, A, then bench G, D, C, A.
        for (List<Player> l : java.util.Arrays.asList(PlayFormation.MAINTEAM_GOALKEEPERS, PlayFormation.MAINTEAM_DEFENDERS, PlayFormation.MAINTEAM_MIDFIELDERS,
                PlayFormation.MAINTEAM_STRIKERS, PlayFormation.BENCH_GOALKEEPERS, PlayFormation.BENCH_DEFENDERS, PlayFormation.BENCH_MIDFIELDERS, PlayFormation.BENCH_STRIKERS)) {
            team.addAll(l);
        }
        for (int i = 0; i < 16; i++) {
            // Ordering must run 1..16 in that sequence, with benched 0 for the first 11 players
            // and 1 for the last 5.
            assertEquals(i + 1, team.get(i).getOrdering());
            assertEquals(i < 11 ? 0 : 1, team.get(i).getBenched());
        }
    }
}
