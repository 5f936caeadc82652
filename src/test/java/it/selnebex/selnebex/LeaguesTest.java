/*
 * Robolectric tests that drive the league screens through their real views and check what they
 * show: the lists on the leagues pager, a league's details menu, the requests pager and the league
 * form dialogs. Small helpers read a TextView's text, an adapter's item count, a laid-out recycler
 * row, or a pager page's fragment view. Tests log in, build or follow activities, and wait for
 * counts or texts to change after each action. actions() turns the toolbar menu into a
 * space-separated string in the fixed ACTIONS order, so one equality check covers every visible
 * item.
 */
package it.selnebex.selnebex;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import it.selnebex.selnebex.core.TestCore;
import it.selnebex.selnebex.customcomps.FActivity;
import it.selnebex.selnebex.data.League;
import it.selnebex.selnebex.data.LeagueKind;

import static it.selnebex.selnebex.TestUtil.click;
import static it.selnebex.selnebex.TestUtil.next;
import static it.selnebex.selnebex.TestUtil.dialogMessage;
import static it.selnebex.selnebex.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Leagues: the leagues screen, a league's details and actions, the requests and invites.
 */
@RunWith(RobolectricTestRunner.class)
public class LeaguesTest {

    /**
     * The order here sets the word order in actions(): join, request, leave, invite, edit. That is
     * why an admin member reads "leave invite edit".
     */
    private static final int[] ACTIONS = {R.id.league_details_join, R.id.league_details_request,
            R.id.league_details_leave, R.id.league_details_invite, R.id.league_details_edit};

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }


    /** The showing dialog holding the view (a progress dialog may have come after it). */
    private static AlertDialog dialogWith(int viewId) {
        AlertDialog[] found = new AlertDialog[1];
        waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && d.findViewById(viewId) != null) found[0] = (AlertDialog) d;
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Returns -1 while the recycler has no adapter, so a wait for a count such as 5 keeps polling
     * instead of failing with a null adapter.
     */
    private static int count(View root, int id) {
        RecyclerView rv = root.findViewById(id);
        return rv.getAdapter() == null ? -1 : rv.getAdapter().getItemCount();
    }

    /**
     * A row only has a view holder once the recycler has laid it out, so the method scrolls to it
     * first and then waits for the holder before returning its item view.
     */
    private static View row(View root, int id, int pos) {
        RecyclerView rv = root.findViewById(id);
        rv.scrollToPosition(pos);
        waitFor(() -> rv.findViewHolderForAdapterPosition(pos) != null);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    /**
     * Asks the pager's adapter for the fragment at pos and returns its view. This lets a test read
     * a page that is not the current one, such as page 1 of the leagues pager.
     */
    private static View page(FActivity a, int pagerId, int pos) {
        ViewPager p = a.findViewById(pagerId);
        return ((Fragment) p.getAdapter().instantiateItem(p, pos)).getView();
    }

    /** The league actions the menu shows, as "leave invite edit". */
    private static String actions(LeagueDetails d) {
        // Runs the main looper's pending work first, so menu changes made after a reply are
        // applied before item visibility is read.
        shadowOf(Looper.getMainLooper()).idle();
        Menu m = ((Toolbar) d.findViewById(R.id.league_details_toolbar)).getMenu();
        StringBuilder s = new StringBuilder();
        for (int id : ACTIONS) {
            // Strips the first 15 characters, the length of "league_details_", so the id
            // league_details_invite adds "invite".
            if (m.findItem(id).isVisible()) s.append(d.getResources().getResourceEntryName(id).substring(15)).append(' ');
        }
        return s.toString().trim();
    }

    /**
     * Builds a League with a single admin id and hands it to LeagueDetails as the "league" extra.
     * Passing admin 1 makes the logged-in demo user (id 1) the admin.
     */
    private static LeagueDetails details(int id, int kind, boolean in, boolean asked, int admin) {
        League l = new League();
        l.setLeague_id(id);
        l.setName("L" + id);
        l.setLeague_kind_id(kind);
        l.setEntered_league(in);
        l.setRequest_sent(asked);
        l.setAdmin_ids(new int[]{admin});
        Intent i = new Intent(RuntimeEnvironment.getApplication(), LeagueDetails.class).putExtra("league", l);
        return Robolectric.buildActivity(LeagueDetails.class, i).setup().get();
    }

    private static LeagueRequests requests(String requestType) {
        Intent push = new Intent(RuntimeEnvironment.getApplication(), LeagueRequests.class).putExtra("requestType", requestType);
        return Robolectric.buildActivity(LeagueRequests.class, push).setup().get();
    }

    /**
     * The accept control is action2, so accept says whether that control is visible on the row.
     */
    private static void assertRow(View page, int pos, String league, String desc, boolean accept) {
        View r = row(page, R.id.requests_recycler, pos);
        assertEquals(league, text(r, R.id.name));
        assertEquals(desc, text(r, R.id.name2));
        assertEquals(accept, r.findViewById(R.id.action2).getVisibility() == View.VISIBLE);
    }

    /** The drawer's row opens Leagues; a created league joins the user's list. */
    @Test
    public void createsALeagueFromTheDrawer() {
        // Reaches Leagues from Home's drawer row, then checks that the user's list grows from 5 to
        // 6 and that the new league is the last row.
        Home home = TestUtil.loginDemo();
        click(home, R.id.drawer_leagues_wrapper);
        Leagues leagues = next(home, Leagues.class);
        View mine = page(leagues, R.id.leagues_pager, 0);
        waitFor(() -> count(mine, R.id.leagues_my_leagues_recycler) == 5);

        shadowOf(leagues).clickMenuItem(R.id.leagues_create);
        // The form is found by its name field rather than as the latest dialog, because another
        // dialog may have been shown after it.
        AlertDialog form = dialogWith(R.id.league_form_name);
        ((EditText) form.findViewById(R.id.league_form_name)).setText("Lega Nuova");
        form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> count(mine, R.id.leagues_my_leagues_recycler) == 6);
        assertFalse(form.isShowing());
        assertEquals("Lega Nuova", text(row(mine, R.id.leagues_my_leagues_recycler, 5), R.id.row_my_league_name));

        // The requests menu item must open LeagueRequests; next() checks the started activity.
        shadowOf(leagues).clickMenuItem(R.id.leagues_requests);
        next(leagues, LeagueRequests.class);
    }

    /** A searched league opens with its name, tag and members; a closed one is asked for once. */
    @Test
    public void asksToJoinAClosedLeague() {
        // The search page lists 6 leagues before any query, and the query "circolo" narrows it to
        // one. That row opens the closed league's details with 3 members.
        TestUtil.login("ivan@selnebex.test", "test1234");
        Leagues leagues = Robolectric.buildActivity(Leagues.class).setup().get();
        View search = page(leagues, R.id.leagues_pager, 1);
        waitFor(() -> count(search, R.id.leagues_search_recycler) == 6);
        ((EditText) search.findViewById(R.id.leagues_search_input_field)).setText("circolo");
        search.findViewById(R.id.leagues_search_btn).performClick();
        waitFor(() -> count(search, R.id.leagues_search_recycler) == 1);
        row(search, R.id.leagues_search_recycler, 0).performClick();

        LeagueDetails details = next(leagues, LeagueDetails.class);
        assertEquals("Circolo Chiuso", text(details.getWindow().getDecorView(), R.id.league_details_name));
        assertEquals("CHIUSA", text(details.getWindow().getDecorView(), R.id.league_details_kind));
        waitFor(() -> count(page(details, R.id.league_details_pager, 0), R.id.league_details_users_recycler) == 3);
        assertEquals("request", actions(details));
        shadowOf(details).clickMenuItem(R.id.league_details_request);
        // After the request is sent, no action is left in the menu: the empty string means nothing
        // is visible.
        waitFor(() -> actions(details).isEmpty());
    }

    /** An invite notification opens the user's own list; accepting there moves the badge. */
    @Test
    public void acceptsAnInviteFromTheNotification() {
        TestUtil.loginDemo();
        ActivityController<Home> home = Robolectric.buildActivity(Home.class).setup();
        TextView badge = home.get().findViewById(R.id.drawer_leagues_badge_counter);
        // The badge starts at "(3)". After one invite is accepted and Home is paused and resumed,
        // it reads "(2)".
        waitFor(() -> "(3)".contentEquals(badge.getText()));

        LeagueRequests screen = requests("invite");
        // The "invite" requestType opens page 0, the user's own list.
        assertEquals(0, ((ViewPager) screen.findViewById(R.id.league_requests_pager)).getCurrentItem());
        View mine = page(screen, R.id.league_requests_pager, 0);
        waitFor(() -> count(mine, R.id.requests_recycler) == 2);
        // action2 is the accept control; accepting drops the row, so the list goes from 2 to 1.
        row(mine, R.id.requests_recycler, 0).findViewById(R.id.action2).performClick();
        waitFor(() -> count(mine, R.id.requests_recycler) == 1);
        assertEquals("Ora fai parte della lega Invito Speciale.", ShadowToast.getTextOfLatestToast());

        home.pause().resume();
        waitFor(() -> "(2)".contentEquals(badge.getText()));
    }

    /**
     * For the demo user (id 1): members leave, the admin also invites and edits, others join an
     * open league or ask once for a closed one; an invite-only league offers nothing. Join and
     * leave reload the league; a refused request and a failed follow show their errors, and a
     * member's score title with a percent sign shows as it is.
     */
    @Test
    public void actionsFollowTheLeagueState() {
        TestUtil.loginDemo();
        // Each line is one case of the menu rules. A member who is admin gets three actions. A
        // non-member gets nothing from an invite-only league, nothing from a closed league whose
        // request is already sent, "request" from a closed league otherwise, and "join" from an
        // open one.
        assertEquals("leave invite edit", actions(details(1, LeagueKind.KIND_CLOSED, true, false, 1)));
        assertEquals("", actions(details(3, LeagueKind.KIND_INV, false, false, 3)));
        assertEquals("", actions(details(4, LeagueKind.KIND_CLOSED, false, true, 4)));
        LeagueDetails closed = details(4, LeagueKind.KIND_CLOSED, false, false, 4);
        assertEquals("request", actions(closed));
        LeagueDetails open = details(5, LeagueKind.KIND_OPEN, false, false, 5);
        assertEquals("join", actions(open));

        // Join and leave swap the menu each way, so the test waits for "leave" and then for "join"
        // again.
        shadowOf(open).clickMenuItem(R.id.league_details_join);
        waitFor(() -> actions(open).equals("leave"));
        shadowOf(open).clickMenuItem(R.id.league_details_leave);
        waitFor(() -> actions(open).equals("join"));

        // The seed already holds demo's request for league 4.
        shadowOf(closed).clickMenuItem(R.id.league_details_request);
        // The request from the closed league is refused, and the refusal shows as a dialog
        // message.
        assertEquals("Hai già una richiesta o un invito per questa lega.", dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();

        // Demo is a member of league 2 but not its admin (admin id 2), so only "leave" shows.
        LeagueDetails member = details(2, LeagueKind.KIND_OPEN, true, false, 2);
        assertEquals("leave", actions(member));
        View users = page(member, R.id.league_details_pager, 0);
        waitFor(() -> count(users, R.id.league_details_users_recycler) == 5);
        View follow = row(users, R.id.league_details_users_recycler, 0).findViewById(R.id.follow_user_follow_wrapper);
        // A score title holding a percent sign must come through literally, as "Top %: ".
        assertTrue(text(row(users, R.id.league_details_users_recycler, 0), R.id.follow_user_field_3).startsWith("Top %: "));
        // With the server stopped, each follow tap shows the connection error. The second tap
        // checks that the error shows again once the first dialog is dismissed.
        TestCore.server.stop();
        String offline = member.getString(R.string.connection_error);
        follow.performClick();
        assertEquals(offline, dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();
        follow.performClick();
        assertEquals(offline, dialogMessage());
    }

    /** The requests screen is left while a reload of its empty list is under way. */
    @Test
    public void leavesRequestsWhileTheyLoad() {
        // This user has no requests, so the list shows its no_results view. The pull to refresh
        // then starts a reload that is still running when the screen is destroyed.
        TestUtil.login("anna@selnebex.test", "test1234");
        ActivityController<LeagueRequests> screen = Robolectric.buildActivity(LeagueRequests.class).setup();
        View mine = page(screen.get(), R.id.league_requests_pager, 0);
        waitFor(() -> mine.findViewById(R.id.no_results).getVisibility() == View.VISIBLE);
        TestUtil.pull(screen.get(), R.id.requests_refresh);
        screen.pause().stop().destroy();
        // The reply runs on the main looper only now, once the screen is gone.
        waitFor(TestUtil::noCallsRunning);
    }

    /**
     * requestType "request" opens the admin's page. Page 0 reads as the user's own requests and
     * invites, page 1 as the admin's; accept shows only where the other side made the move.
     */
    @Test
    public void requestAndInviteRowsByMode() {
        TestUtil.loginDemo();
        LeagueRequests screen = requests("request");
        // The "request" requestType selects page 1, the admin's list.
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.league_requests_pager)).getCurrentItem());
        View mine = page(screen, R.id.league_requests_pager, 0);
        View admin = page(screen, R.id.league_requests_pager, 1);
        waitFor(() -> count(mine, R.id.requests_recycler) == 2 && count(admin, R.id.requests_recycler) == 3);
        // Accept is visible only where the other side made the move: an invite received on page 0,
        // or a join request received on page 1.
        assertRow(mine, 0, "Invito Speciale", "Invitato da brunov", true);
        assertRow(mine, 1, "Circolo Chiuso", "Richiesta inviata", false);
        assertRow(admin, 0, "Lega degli Amici", "ivanp - Ivan Perla chiede di entrare", true);
        assertRow(admin, 1, "Lega degli Amici", "Invito inviato a laurac", false);

        row(admin, R.id.requests_recycler, 0).findViewById(R.id.action2).performClick();
        waitFor(() -> count(admin, R.id.requests_recycler) == 2);
        assertEquals("ivanp ora fa parte della lega.", ShadowToast.getTextOfLatestToast());

        // After the accepted request is removed, the sent invite has moved up to position 0.
        // action1 on it asks for confirmation before cancelling.
        row(admin, R.id.requests_recycler, 0).findViewById(R.id.action1).performClick();
        assertEquals("Vuoi annullare l'invito a laurac - Laura Celeste per la lega Lega degli Amici?", dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> count(admin, R.id.requests_recycler) == 1);
    }

    /**
     * The league form: field errors under "post_league" and "put_league" keep it open, and an edit
     * keeps a start week already past. The admin invites a user and removes a member.
     */
    @Test
    public void leagueFormErrorsAndAdminTools() {
        TestUtil.loginDemo();
        Leagues leagues = Robolectric.buildActivity(Leagues.class).setup().get();
        shadowOf(leagues).clickMenuItem(R.id.leagues_create);
        AlertDialog create = dialogWith(R.id.league_form_name);
        // Submitting an empty name shows the field error as a dialog, and the form stays open.
        create.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("\n- Il nome della lega è obbligatorio.", dialogMessage());
        assertTrue(create.isShowing());
        create.dismiss();

        View mine = page(leagues, R.id.leagues_pager, 0);
        waitFor(() -> count(mine, R.id.leagues_my_leagues_recycler) == 5);
        row(mine, R.id.leagues_my_leagues_recycler, 0).performClick();
        LeagueDetails details = next(leagues, LeagueDetails.class);
        shadowOf(details).clickMenuItem(R.id.league_details_edit);
        AlertDialog edit = dialogWith(R.id.league_form_name);
        // The start week spinner shows "Giornata 1" both before and after a successful edit, so
        // saving the form keeps that week.
        assertEquals("Giornata 1", ((Spinner) edit.findViewById(R.id.league_form_week)).getSelectedItem());
        ((EditText) edit.findViewById(R.id.league_form_name)).setText("Arena Aperta");
        // A name that another league already uses is refused with its own field error. A fresh
        // name then updates the details title and closes the form.
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("\n- Esiste già una lega con questo nome.", dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();
        ((EditText) edit.findViewById(R.id.league_form_name)).setText("Amici Miei");
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> text(details.getWindow().getDecorView(), R.id.league_details_name).equals("Amici Miei"));
        assertFalse(edit.isShowing());
        shadowOf(details).clickMenuItem(R.id.league_details_edit);
        assertEquals("Giornata 1", ((Spinner) dialogWith(R.id.league_form_week).findViewById(R.id.league_form_week)).getSelectedItem());
        ShadowDialog.getLatestDialog().dismiss();

        shadowOf(details).clickMenuItem(R.id.league_details_invite);
        View invite = dialogWith(R.id.league_invite_recycler).getWindow().getDecorView();
        // The invite dialog lists 9 users. After one is invited, its list reads 0 and a toast
        // confirms the invite.
        waitFor(() -> count(invite, R.id.league_invite_recycler) == 9);
        row(invite, R.id.league_invite_recycler, 0).performClick();
        waitFor(() -> count(invite, R.id.league_invite_recycler) == 0);
        assertEquals("Invito inviato.", ShadowToast.getTextOfLatestToast());
        ShadowDialog.getLatestDialog().dismiss();

        View users = page(details, R.id.league_details_pager, 0);
        waitFor(() -> count(users, R.id.league_details_users_recycler) == 5);
        // The first member row shows no remove control. Removing the second one after confirming
        // takes the list from 5 to 4 members.
        assertEquals(View.GONE, row(users, R.id.league_details_users_recycler, 0).findViewById(R.id.league_user_remove_wrapper).getVisibility());
        row(users, R.id.league_details_users_recycler, 1).findViewById(R.id.league_user_remove_wrapper).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> count(users, R.id.league_details_users_recycler) == 4);
        assertEquals("Utente rimosso dalla lega.", ShadowToast.getTextOfLatestToast());
    }
}
