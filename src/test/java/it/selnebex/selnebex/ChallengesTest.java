/*
 * Robolectric tests drive the challenge screens against the test server's seeded data. They cover
 * the room-size list and the user's own rooms, entering a public room, and creating a private room
 * through a chain of screens that each return a result. They also cover joining or finding a
 * password-protected room and the dialogs for refused entries. Helpers wrap recycler lookups,
 * replaying a finishing screen's result into its caller, and reading the latest alert dialog.
 * Several tests check the coin balance in Const.ME after the server charges an entry fee.
 */
package it.selnebex.selnebex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import it.selnebex.selnebex.data.ChallengeConfig;
import it.selnebex.selnebex.data.ChallengeRoom;
import it.selnebex.selnebex.data.Const;

import java.util.ArrayList;

import static it.selnebex.selnebex.TestUtil.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Challenges: the list, public entry, private rooms, room details and the room search.
 */
@RunWith(RobolectricTestRunner.class)
public class ChallengesTest {

    private static RecyclerView rv(Activity a, int id) {
        return a.findViewById(id);
    }

    /**
     * Scrolls first and lets the UI settle so the holder at that position is bound. Without this,
     * findViewHolderForAdapterPosition returns null for a row that is not laid out, and itemView
     * throws.
     */
    private static View row(RecyclerView rv, int pos) {
        rv.scrollToPosition(pos);
        settle();
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Home, drawer's challenges row, both pages loaded. */
    private static ChallengesList openList(Home home) {
        // Both recyclers are waited on because each fills from its own answer. More than one item
        // rules out a sizes list holding a single cell, and the own-rooms list must show at least
        // one room.
        click(home, R.id.drawer_challenges_wrapper);
        ChallengesList list = next(home, ChallengesList.class);
        waitFor(() -> rv(list, R.id.challenges_recycler) != null && rv(list, R.id.challenges_recycler).getAdapter().getItemCount() > 1
                && rv(list, R.id.challenges_own_recycler) != null && rv(list, R.id.challenges_own_recycler).getAdapter().getItemCount() > 0);
        return list;
    }

    /** A screen that finished with RESULT_OK and a room hands it to its caller's onActivityResult. */
    private static ChallengeRoom handBack(Activity from, Activity to) {
        // The result is not delivered to the caller by itself here, so once the screen finishes it
        // is replayed with receiveResult. It is matched by the intent that started the screen, and
        // the caller then reacts as in onActivityResult.
        waitFor(from::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(from).getResultCode());
        Intent data = shadowOf(from).getResultIntent();
        shadowOf(to).receiveResult(from.getIntent(), Activity.RESULT_OK, data);
        // The room under challenge_room, or null when the result carries none.
        return data.getParcelableExtra("challenge_room");
    }

    /** The message of the error dialog now showing; the dialog is then closed. */
    private static String dialogText() {
        // Waits for an AlertDialog specifically, so another kind of dialog showing last is not
        // read. Dismissing it lets the next call wait for a fresh dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        String text = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
        ShadowDialog.getLatestDialog().dismiss();
        return text;
    }

    @Test
    public void listShowsSizesOwnRoomsAndOpensSearch() {
        ChallengesList list = openList(loginDemo());
        RecyclerView sizes = rv(list, R.id.challenges_recycler);
        // Seeded sizes 2, 5, 10 in the server's order, then the private cell.
        assertEquals(4, sizes.getAdapter().getItemCount());
        assertEquals("2", text(row(sizes, 0), R.id.cell_challenge_room_size));
        assertEquals("10", text(row(sizes, 2), R.id.cell_challenge_room_size));
        // The last cell holds no size: its private layout is visible and the standard layout is
        // gone.
        assertEquals(View.VISIBLE, row(sizes, 3).findViewById(R.id.cell_challenge_layout_private).getVisibility());
        assertEquals(View.GONE, row(sizes, 3).findViewById(R.id.cell_challenge_layout_std).getVisibility());
        assertEquals("La sfida di Demo", text(row(rv(list, R.id.challenges_own_recycler), 0), R.id.challenge_room_name));
        // Pulled with pages of 2: the first page again, and paging goes on from there to all 4.
        System.setProperty("stub.page_size", "2");
        try {
            RecyclerView own = rv(list, R.id.challenges_own_recycler);
            RecyclerView.Adapter first = own.getAdapter();
            pull(list, R.id.challenges_own_refresh);
            // A new adapter instance shows the pull rebuilt the list instead of appending. Four
            // rooms with pages of 2 means a second page, 2 + 2, was loaded after the first.
            waitFor(() -> own.getAdapter() != first && own.getAdapter().getItemCount() == 4);
        } finally {
            System.clearProperty("stub.page_size");
        }

        // performIdentifierAction is true only when the menu handled the item, and the search
        // screen must then be the next started activity.
        assertTrue(((Toolbar) list.findViewById(R.id.challenges_list_toolbar)).getMenu().performIdentifierAction(R.id.challenges_list_search, 0));
        next(list, FindChallengeRoom.class);
    }

    @Test
    public void enterPublicChallengeTakesCoinsAndShowsRoom() {
        ChallengesList list = openList(loginDemo());
        // The balance and own-room count are captured before entering, so the fee and the new room
        // can be checked as differences.
        int coins = Const.ME.getCoin_wallet();
        int own = rv(list, R.id.challenges_own_recycler).getAdapter().getItemCount();
        // Position 1 is the size-5 cell, the middle of the server's order 2, 5, 10.
        row(rv(list, R.id.challenges_recycler), 1).performClick();
        ChallengeAmounts amounts = next(list, ChallengeAmounts.class);
        ArrayList<ChallengeConfig> configs = amounts.getIntent().getParcelableArrayListExtra("selected_configs");
        // The size-5 cell hands over all fees of that size, and only them.
        assertEquals(4, configs.size());
        for (ChallengeConfig c : configs) assertEquals(5, c.getRoom_size());
        // The default is true, so this passes only when the extra is present and false.
        assertFalse(amounts.getIntent().getBooleanExtra("is_private", true));

        // The first size-5 fee is 10 coins; a balance of 1500 would have to reach 1490.
        row(rv(amounts, R.id.challenge_amounts_recycler), 0).performClick();
        ChallengeRoom room = handBack(amounts, list);
        assertEquals(10, room.getChallenge_configuration().getEntry_fee());
        // Polled because the wallet changes only once the entry answer has been processed.
        waitFor(() -> Const.ME.getCoin_wallet() == coins - 10);

        // After taking the result, the list itself opens the details for that same room id.
        ChallengeRoomDetails details = next(list, ChallengeRoomDetails.class);
        assertEquals(room.getRoom_id(), ((ChallengeRoom) details.getIntent().getParcelableExtra("selected_room")).getRoom_id());
        waitFor(() -> rv(list, R.id.challenges_own_recycler).getAdapter().getItemCount() == own + 1);
    }

    @Test
    public void createPrivateRoomGoesBackThroughEveryScreen() {
        ChallengesList list = openList(loginDemo());
        // Position 3 is the private cell, which leads to picking a size before the amounts.
        row(rv(list, R.id.challenges_recycler), 3).performClick();
        ChallengePickSize pick = next(list, ChallengePickSize.class);
        RecyclerView sizes = rv(pick, R.id.challenge_pick_size_recycler);
        waitFor(() -> sizes.getAdapter() != null);
        // The sizes alone: no private cell here.
        assertEquals(3, sizes.getAdapter().getItemCount());
        // Size at position 0 is 2 and fee at position 1 is 50, which the returned room must carry
        // below.
        row(sizes, 0).performClick();
        ChallengeAmounts amounts = next(pick, ChallengeAmounts.class);
        assertTrue(amounts.getIntent().getBooleanExtra("is_private", false));
        row(rv(amounts, R.id.challenge_amounts_recycler), 1).performClick();
        ChallengeCreatePrivate create = next(amounts, ChallengeCreatePrivate.class);
        type(create, R.id.challenge_create_private_name, "Calcetto");
        type(create, R.id.challenge_create_private_password, "pwd1");
        click(create, R.id.challenge_create_private_submit);

        // Each screen finishes with RESULT_OK and is replayed one step back: create to amounts,
        // amounts to size picker, picker to list. The room reaches the list only after all three
        // hand-backs.
        handBack(create, amounts);
        handBack(amounts, pick);
        ChallengeRoom room = handBack(pick, list);
        assertEquals("Calcetto", room.getName());
        assertEquals(2, room.getChallenge_configuration().getRoom_size());
        assertEquals(50, room.getChallenge_configuration().getEntry_fee());
        next(list, ChallengeRoomDetails.class);
    }

    @Test
    public void joinPrivateRoomFromItsDetails() {
        Home home = loginDemo();
        int coins = Const.ME.getCoin_wallet();
        FindChallengeRoom find = openFind(home);
        // The search text is a prefix of the room name, and enterPassword needs exactly one match.
        type(find, R.id.find_challenge_input_field, "Amici del");
        click(find, R.id.find_challenge_search_btn);
        enterPassword(find, "segreta");
        ChallengeRoomDetails details = next(find, ChallengeRoomDetails.class);
        waitFor(() -> rv(details, R.id.challenge_details_recycler).getAdapter().getItemCount() == 2);
        View screen = details.getWindow().getDecorView();
        assertEquals("Amici del giovedi", text(screen, R.id.challenge_details_name));
        assertEquals("50 monete", text(screen, R.id.challenge_details_fee));
        assertEquals("Giornata 4", text(screen, R.id.challenge_details_week));
        // The state shows players over room size; joining must move it from 2/5 to 3/5, add a row
        // and hide the join button.
        assertEquals("In attesa di giocatori (2/5)", text(screen, R.id.challenge_details_state));
        View join = details.findViewById(R.id.challenge_details_join);
        assertEquals(View.VISIBLE, join.getVisibility());

        join.performClick();
        waitFor(() -> rv(details, R.id.challenge_details_recycler).getAdapter().getItemCount() == 3);
        assertEquals(View.GONE, join.getVisibility());
        assertEquals("In attesa di giocatori (3/5)", text(screen, R.id.challenge_details_state));
        // The room's fee of 50 must come off the balance captured before the search.
        waitFor(() -> Const.ME.getCoin_wallet() == coins - 50);
    }

    private static FindChallengeRoom openFind(Home home) {
        click(home, R.id.drawer_challenges_wrapper);
        ChallengesList list = next(home, ChallengesList.class);
        // Only the toolbar menu is needed here, so the lists are not waited on as openList does.
        settle();
        ((Toolbar) list.findViewById(R.id.challenges_list_toolbar)).getMenu().performIdentifierAction(R.id.challenges_list_search, 0);
        return next(list, FindChallengeRoom.class);
    }

    /** Taps the only room found and types the password in its dialog. */
    private static void enterPassword(FindChallengeRoom find, String password) {
        RecyclerView rooms = rv(find, R.id.find_challenge_recycler);
        waitFor(() -> rooms.getAdapter() != null && rooms.getAdapter().getItemCount() == 1);
        row(rooms, 0).performClick();
        // Assumes the tap opens the password dialog at once, making it the latest dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.room_password)).setText(password);
        dialog.findViewById(R.id.room_password_confirm).performClick();
    }

    @Test
    public void findRoomChecksPasswordBeforeDetails() {
        FindChallengeRoom find = openFind(loginDemo());
        type(find, R.id.find_challenge_input_field, "Grandi");
        click(find, R.id.find_challenge_search_btn);
        enterPassword(find, "sbagliata");
        waitFor(() -> "Password errata".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong password shows a toast and starts nothing; the same helper then retries on the
        // same search result.
        assertNull(shadowOf(find).peekNextStartedActivity());
        enterPassword(find, "grandi");
        ChallengeRoomDetails details = next(find, ChallengeRoomDetails.class);
        ChallengeRoom room = details.getIntent().getParcelableExtra("selected_room");
        assertEquals("Grandi Amici", room.getName());
        // The server checked the password typed; the room's own never reached the app.
        assertNull(room.getPassword());
    }

    @Test
    public void entryErrorsAreShownAndNoRoomIsHandedBack() {
        // Carla (45 coins) already waits in the open 5-player room of fee 10.
        ChallengesList list = openList(login("carla@selnebex.test", "test1234"));
        row(rv(list, R.id.challenges_recycler), 1).performClick();
        ChallengeAmounts amounts = next(list, ChallengeAmounts.class);
        // Fee at position 0 is refused because the user already waits in that room. Position 1 is
        // refused for lack of coins, and each dialog must be closed before the next tap.
        row(rv(amounts, R.id.challenge_amounts_recycler), 0).performClick();
        assertTrue(dialogText().contains("Sei già in una stanza"));
        row(rv(amounts, R.id.challenge_amounts_recycler), 1).performClick();
        assertTrue(dialogText().contains("Non hai abbastanza monete."));
        // Neither refusal finishes the amounts screen, so nothing is handed back to the list.
        assertFalse(amounts.isFinishing());
    }
}
