package it.selnebex.selnebex;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.soundcloud.android.crop.Crop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import it.selnebex.selnebex.core.TestCore;
import it.selnebex.selnebex.data.Const;

import java.io.File;
import java.nio.file.Files;

import static it.selnebex.selnebex.TestUtil.click;
import static it.selnebex.selnebex.TestUtil.next;
import static it.selnebex.selnebex.TestUtil.type;
import static it.selnebex.selnebex.TestUtil.dialogMessage;
import static it.selnebex.selnebex.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Social: user search and following list (Follow), user details, followers lists, own profile.
 * Seed: demo (1) follows annab 2, brunov 3, carlag 4, dario88 5 and giuliab 8 (blocked by her);
 * annab and fabio_m 7 (blocked by demo) follow demo; users 2..14 follow robertog 15.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialTest {

    /**
     * Casts to TextView, so the id must name a TextView inside v; reading it gives the text as
     * shown at that moment.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * A list with no adapter yet counts as empty, so waitFor conditions can be polled before the
     * first answer sets one.
     */
    private static int count(RecyclerView rv) {
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    /** The laid-out row of that nickname, scrolling down from the top until it shows. */
    private static View row(RecyclerView rv, String nick) {
        // Scrolling far up first makes every search start at the top, whatever position an earlier
        // call left the list in.
        rv.scrollBy(0, -10000);
        // Up to 40 steps of 100 px, checking only the rows laid out at each step, so a row about
        // 4000 px down or more is not reached.
        for (int n = 0; n < 40; n++, rv.scrollBy(0, 100))
            for (int k = 0; k < rv.getChildCount(); k++)
                if (nick.equals(text(rv.getChildAt(k), R.id.follow_user_nickname))) return rv.getChildAt(k);
        // No matching laid-out row was found within the scrolled range.
        return null;
    }

    /**
     * Opens the search screen from Home's drawer and returns once its list has rows, so callers
     * start with the first page of everyone loaded.
     */
    private static Follow follow() {
        Home home = TestUtil.loginDemo();
        click(home, R.id.drawer_search_wrapper);
        Follow f = next(home, Follow.class);
        waitFor(() -> count(f.findViewById(R.id.follow_search_recycler)) > 0);
        return f;
    }

    /**
     * Builds UserDetails straight from an intent with the "userId" extra, skipping any navigation,
     * then waits for it to load.
     */
    private static UserDetails details(int userId) {
        return loaded(Robolectric.buildActivity(UserDetails.class, new Intent(RuntimeEnvironment.getApplication(), UserDetails.class)
                .putExtra("userId", userId)).setup().get());
    }

    /**
     * A non-empty nickname is the sign that the user's data has arrived and been bound.
     */
    private static UserDetails loaded(UserDetails d) {
        waitFor(() -> text(d.getWindow().getDecorView(), R.id.user_details_nickname).length() > 0);
        return d;
    }

    /**
     * A fresh RoboMenu on each call, so the menu reflects the activity's flags at that moment, for
     * example after a block or unblock.
     */
    private static Menu menu(Activity a) {
        Menu m = new RoboMenu(a);
        a.onCreateOptionsMenu(m);
        return m;
    }


    @Test
    public void followListsEveryoneAndMyFollowedAndOpensDetails() {
        Follow f = follow();
        RecyclerView rv = f.findViewById(R.id.follow_search_recycler);
        // One full first page of the search list.
        assertEquals(10, count(rv));
        RecyclerView following = f.findViewById(R.id.following_recycler);
        // Demo's five followed users from the seed.
        waitFor(() -> count(following) == 5);
        // The list asks for page 2 as it lays out its first page; that answer comes before pages shrink.
        waitFor(() -> TestCore.server.requests.contains("GET /api/me/followed?page=2")
                && TestUtil.noCallsRunning());
        // Pulled with pages of 2: the first page again, and paging goes on from there (pages 2, 3).
        System.setProperty("stub.page_size", "2");
        // With pages of 2, the refresh loads page 1 and page 2 while laying out, giving 4 rows;
        // scrolling loads page 3, which holds the fifth.
        try {
            RecyclerView.Adapter first = following.getAdapter();
            TestUtil.pull(f, R.id.following_refresh);
            // Requiring a new adapter keeps the old list's rows from satisfying the count of 4.
            waitFor(() -> following.getAdapter() != first && count(following) == 4);
            following.scrollBy(0, 5000);
            waitFor(() -> count(following) == 5);
        } finally {
            // Cleared in finally so that later tests, and the rest of this one, get the default
            // page size even if a wait fails.
            System.clearProperty("stub.page_size");
        }
        // Rows of the search list open UserDetails for their user.
        row(rv, "carlag").performClick();
        assertEquals("carlag", text(loaded(next(f, UserDetails.class)).getWindow().getDecorView(), R.id.user_details_nickname));
    }

    @Test
    public void userDetailsFollowsBlocksAndOpensItsLists() {
        TestUtil.loginDemo();
        UserDetails d = details(2);
        int followed = Const.ME.getFollowed_count();
        // Demo already follows annab, so this click unfollows her: the count drops by one and the
        // button reads "follow" again.
        click(d, R.id.user_details_follow_wrapper);
        waitFor(() -> Const.ME.getFollowed_count() == followed - 1);
        assertEquals(d.getString(R.string.follow), text(d.getWindow().getDecorView(), R.id.user_details_follow_text));

        // Block and then unblock, each confirmed by its toast; the menu is rebuilt for each
        // lookup.
        d.onOptionsItemSelected(menu(d).findItem(R.id.user_detail_block));
        waitFor(() -> "Utente bloccato.".equals(ShadowToast.getTextOfLatestToast()));
        d.onOptionsItemSelected(menu(d).findItem(R.id.user_detail_unlock));
        waitFor(() -> "Utente sbloccato.".equals(ShadowToast.getTextOfLatestToast()));
        // After unblocking, the block item is offered again.
        assertTrue(menu(d).findItem(R.id.user_detail_block) != null);

        click(d, R.id.user_details_following_wrapper);
        UserFollows uf = next(d, UserFollows.class);
        RecyclerView rv = uf.findViewById(R.id.user_follows_recycler);
        // The list annab follows, as the server gives it: three rows.
        waitFor(() -> count(rv) == 3);
        row(rv, "demo").performClick();
        // Demo's own row opens Profile with id 1, not UserDetails.
        assertEquals(1, next(uf, Profile.class).getIntent().getIntExtra("userId", 0));
    }

    @Test
    public void userFollowsListsFollowersPaged() {
        TestUtil.loginDemo();
        // Mode 1 lists followers; user 15 has 13 of them in the seed, one full page of 10 plus 3.
        UserFollows uf = Robolectric.buildActivity(UserFollows.class, new Intent(RuntimeEnvironment.getApplication(), UserFollows.class)
                .putExtra("mode", 1).putExtra("userId", 15)).setup().get();
        RecyclerView rv = uf.findViewById(R.id.user_follows_recycler);
        waitFor(() -> count(rv) == 10);
        assertEquals(uf.getString(R.string.title_user_follows_followers), uf.getSupportActionBar().getTitle());
        rv.scrollBy(0, 5000);
        waitFor(() -> count(rv) == 13);
        // Pulled after paging: the first page again, and scrolling pages on from there.
        TestUtil.pull(uf, R.id.user_follows_refresh);
        // A refresh starts again from page 1, dropping back to 10 rows.
        waitFor(() -> count(rv) == 10);
        rv.scrollBy(0, 5000);
        waitFor(() -> count(rv) == 13);
    }

    @Test
    public void anIncompleteProfileIsOpenedByHomeUntilSaved() throws Exception {
        // An account whose profile is not complete: Home opens Profile on its own.
        Home home = TestUtil.login("nuovo@selnebex.test", "test1234");
        Profile p = next(home, Profile.class);
        assertEquals("nuovo", ((TextView) p.findViewById(R.id.register_nickname)).getText().toString());
        assertEquals(View.GONE, p.findViewById(R.id.register_email).getVisibility());

        File img = File.createTempFile("avatar", ".png");
        // A small temporary .png file that stands as the cropped avatar.
        Files.write(img.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        // Hands Profile the result the crop screen would return; the upload is done when the
        // medium image URL carries "v=2".
        p.onActivityResult(Crop.REQUEST_CROP, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(img)));
        waitFor(() -> Const.ME.getImage_res().getMedium().contains("v=2"));

        type(p, R.id.register_firstname, "Nino");
        click(p, R.id.register_birthdate);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the date callback that the button click posts.
        shadowOf(Looper.getMainLooper()).idle();
        // Ticks the three agreement boxes before submitting.
        for (int id : new int[]{R.id.register_agree1_wrapper, R.id.register_agree2_wrapper, R.id.register_agree3_wrapper})
            click(p, id);
        click(p, R.id.register_submit);
        // Profile finishes only when the server accepts the data.
        waitFor(p::isFinishing);
        assertTrue(Const.ME.isProfile_complete());
        assertEquals("Nino", Const.ME.getFirstname());

        // A new Home after saving; once its callbacks have run, starting no activity shows that
        // the profile is no longer treated as incomplete.
        Home again = Robolectric.buildActivity(Home.class).setup().get();
        waitFor(() -> ((TextView) again.findViewById(R.id.home_nickname)).getText().length() > 0);
        TestUtil.settle();
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void profileShowsTheServersFieldErrors() {
        Home home = TestUtil.loginDemo();
        click(home, R.id.drawer_profile_wrapper);
        Profile p = next(home, Profile.class);
        // Demo's seeded birth date, shown as day/month/year without zero padding.
        assertEquals("14/5/1990", ((TextView) p.findViewById(R.id.register_birthdate)).getText().toString());
        assertTrue(p.findViewById(R.id.register_agree4).isSelected());
        // A nickname that is already taken and a password with no matching confirmation: both
        // server errors appear in one dialog, and the screen stays open.
        type(p, R.id.register_nickname, "annab");
        type(p, R.id.register_password, "segreta1");
        click(p, R.id.register_submit);
        String message = dialogMessage();
        assertTrue(message, message.contains("nickname") && message.contains("password non coincidono"));
        assertTrue(!p.isFinishing());
    }

    @Test
    public void userDetailsMenuAndNameFollowTheUsersFlags() {
        TestUtil.loginDemo();
        // annab has a full name and brunov has none, so an empty one shows as an empty text.
        UserDetails anna = details(2), bruno = details(3);
        assertEquals("Anna Bianchi", text(anna.getWindow().getDecorView(), R.id.user_details_fullname));
        assertEquals("", text(bruno.getWindow().getDecorView(), R.id.user_details_fullname));
        // A field title with a percent sign is shown as it is.
        assertTrue(text(anna.getWindow().getDecorView(), R.id.user_details_filed_3).matches("Top %: \\d+"));
        // annab can be blocked and nothing else; user 4 gets no menu items; fabio_m, whom demo
        // blocked, gets only unlock.
        assertTrue(menu(anna).findItem(R.id.user_detail_block) != null && menu(anna).size() == 1);
        assertEquals(0, menu(details(4)).size());
        Menu fabio = menu(details(7));
        assertTrue(fabio.findItem(R.id.user_detail_unlock) != null && fabio.size() == 1);
    }

    @Test
    public void searchPagesWithTheLastSubmittedTextAndAnEmptyTextListsEveryone() {
        Follow f = follow();
        RecyclerView rv = f.findViewById(R.id.follow_search_recycler);
        assertEquals("Anna Bianchi", text(row(rv, "annab"), R.id.follow_user_fullname));
        assertEquals("", text(row(rv, "brunov"), R.id.follow_user_fullname));
        assertTrue(text(row(rv, "brunov"), R.id.follow_user_field_3).matches("Top %: \\d+"));
        // Scrolling to the end loads the second page: 15 rows.
        rv.scrollBy(0, 5000);
        waitFor(() -> count(rv) == 15);
        // Submitting "a" starts a new search from page 1: 10 rows.
        type(f, R.id.follow_input_field, "a");
        click(f, R.id.follow_search_btn);
        waitFor(() -> count(rv) == 10);
        // "zzz" is only typed, not submitted, so scrolling pages on with "a" and adds 2 rows.
        type(f, R.id.follow_input_field, "zzz");
        rv.scrollBy(0, 5000);
        waitFor(() -> count(rv) == 12);
        ((TextView) f.findViewById(R.id.follow_input_field)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> count(rv) == 0);
        assertEquals(View.VISIBLE, f.findViewById(R.id.follow_search_no_results).getVisibility());
        // Submitting empty text lists everyone again and hides the no-results view.
        type(f, R.id.follow_input_field, "");
        click(f, R.id.follow_search_btn);
        waitFor(() -> count(rv) == 10);
        assertEquals(View.GONE, f.findViewById(R.id.follow_search_no_results).getVisibility());
    }

    @Test
    public void followTogglesCountsSkipsBlockedAndRetriesAfterAFailure() {
        Follow f = follow();
        RecyclerView rv = f.findViewById(R.id.follow_search_recycler);
        int followed = Const.ME.getFollowed_count();
        // elenar is not followed: the first click follows her (+1, "following"), the second
        // unfollows her.
        row(rv, "elenar").findViewById(R.id.follow_user_follow_wrapper).performClick();
        waitFor(() -> Const.ME.getFollowed_count() == followed + 1);
        assertEquals(f.getString(R.string.following), text(row(rv, "elenar"), R.id.follow_user_follow_text));
        row(rv, "elenar").findViewById(R.id.follow_user_follow_wrapper).performClick();
        waitFor(() -> Const.ME.getFollowed_count() == followed);
        assertEquals(f.getString(R.string.follow), text(row(rv, "elenar"), R.id.follow_user_follow_text));
        // giuliab has blocked demo, so her row shows "blocked" and its button gets no click
        // listener.
        View giulia = row(rv, "giuliab");
        assertEquals(f.getString(R.string.blocked), text(giulia, R.id.follow_user_follow_text));
        assertTrue(!giulia.findViewById(R.id.follow_user_follow_wrapper).hasOnClickListeners());

        UserDetails d = details(5);
        // With the server stopped, every follow call fails; the loop checks both the details
        // button and the list row's button.
        TestCore.server.stop();
        for (View button : new View[]{d.findViewById(R.id.user_details_follow_wrapper), row(rv, "dario88").findViewById(R.id.follow_user_follow_wrapper)}) {
            // Clicking twice shows that after a failed call the button sends again and shows the
            // error again.
            button.performClick();
            // dialogMessage waits for a showing AlertDialog, so it skips the progress dialog of
            // the call.
            assertEquals(f.getString(R.string.connection_error), dialogMessage());
            // Dismissing makes the next dialogMessage wait for a new dialog rather than read this
            // one again.
            ShadowDialog.getLatestDialog().dismiss();
            button.performClick();
            assertEquals(f.getString(R.string.connection_error), dialogMessage());
            ShadowDialog.getLatestDialog().dismiss();
        }
    }
}
