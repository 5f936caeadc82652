/*
 * Shows two tabs, the challenge types to enter and the user's own rooms, and opens the details of
 * any room returned by the entry flows. The own-rooms fragment is created with the activity and
 * kept in a field, so a returned room can make it reload. The toolbar menu adds a search action
 * that opens FindChallengeRoom.
 */
package it.selnebex.selnebex;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.viewpagerindicator.TabPageIndicator;

import it.selnebex.selnebex.customcomps.FActivity;
import it.selnebex.selnebex.customcomps.PagesAdapter;
import it.selnebex.selnebex.data.ChallengeRoom;
import it.selnebex.selnebex.fragments.ChallengesListNew;
import it.selnebex.selnebex.fragments.ChallengesListOwn;

/**
 * Challenge types to enter and the user's own challenge rooms. The cells of the first page start
 * ChallengeAmounts (607) and ChallengePickSize (608) from this activity, so their rooms come back
 * here.
 */
public class ChallengesList extends FActivity {

    private Toolbar toolbar;

    private ViewPager pager;
    private TabPageIndicator indicator;

    /**
     * The same instance is handed to the pager, and onActivityResult calls loadChallengeRooms on
     * it.
     */
    private ChallengesListOwn own = ChallengesListOwn.newInstance();

    @Override
    protected void onCreate(@Nullable Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_challenges_list);

        initViews();
    }

    @Override
    protected void onActivityResult(int _request, int _result, Intent _data) {
        super.onActivityResult(_request, _result, _data);
        // A room entered or created: show it and list it among the user's rooms.
        if ((_request == 607 || _request == 608) && _result == RESULT_OK) {
            // The returned room is opened without a "password" extra, so ChallengeRoomDetails
            // reads null for it and keeps its join button hidden.
            Intent intent = new Intent(mActivity, ChallengeRoomDetails.class);
            intent.putExtra("selected_room", (ChallengeRoom) _data.getParcelableExtra("challenge_room"));
            startActivity(intent);
            // The reload runs alongside opening the details, so the room is listed by the time the
            // user comes back.
            own.loadChallengeRooms();
        }
    }

    private void initViews() {
        toolbar = findViewById(R.id.challenges_list_toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(mActivity, android.R.color.white));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
        toolbar.setTitle(getString(R.string.challenges_list_title));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            supportInvalidateOptionsMenu();
        }

        pager = findViewById(R.id.challenges_list_pager);
        indicator = findViewById(R.id.challenges_list_page_indicator);

        // Tab titles are given in the same order as the fragments: types first, own rooms second.
        pager.setAdapter(new PagesAdapter(getSupportFragmentManager(),
                new Fragment[]{ChallengesListNew.newInstance(), own},
                getString(R.string.challenges_list_tabs_new), getString(R.string.challenges_list_tabs_own)));
        indicator.setViewPager(pager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the search item that onOptionsItemSelected handles.
        new MenuInflater(mActivity).inflate(R.menu.challenges_list, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts as back; the search item opens FindChallengeRoom; anything else goes
        // to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.challenges_list_search:
                startActivity(new Intent(mActivity, FindChallengeRoom.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
