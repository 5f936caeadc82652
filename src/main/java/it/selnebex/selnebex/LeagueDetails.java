package it.selnebex.selnebex;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.omashano.generalutils.ListWrapper;
import com.squareup.picasso.Picasso;
import com.viewpagerindicator.TabPageIndicator;

import it.selnebex.selnebex.adapters.InviteUsersAdapter;
import it.selnebex.selnebex.customcomps.FActivity;
import it.selnebex.selnebex.customcomps.PagesAdapter;
import it.selnebex.selnebex.data.Const;
import it.selnebex.selnebex.data.League;
import it.selnebex.selnebex.data.LeagueKind;
import it.selnebex.selnebex.data.User;
import it.selnebex.selnebex.fragments.LeagueDetailsActiveSeasonBest;
import it.selnebex.selnebex.fragments.LeagueDetailsLastWeekBest;
import it.selnebex.selnebex.fragments.LeagueDetailsUsers;
import it.selnebex.selnebex.helpers.ApiManager;
import it.selnebex.selnebex.helpers.ErrorManager;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Details of one league (extra "league"): name, image, kind tag and a pager with its users and
 * its two rankings. The menu offers what the league's state allows, and every action reloads the
 * league.
 */
public class LeagueDetails extends FActivity {

    private Toolbar toolbar;
    private ImageView image;
    private TextView name;
    private TextView kind;

    private ViewPager pager;
    private TabPageIndicator indicator;

    private League league;
    private boolean isAdmin;


    @Override
    protected void onCreate(@Nullable Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_league_details);

        league = getIntent().getParcelableExtra("league");

        initViews();
        showLeague();
    }


    private void initViews() {
        toolbar = findViewById(R.id.league_details_toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(mActivity, android.R.color.white));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
        toolbar.setTitle(getString(R.string.leagues_title));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        image = findViewById(R.id.league_details_image);
        name = findViewById(R.id.league_details_name);
        kind = findViewById(R.id.league_details_kind);
        pager = findViewById(R.id.league_details_pager);
        indicator = findViewById(R.id.league_details_page_indicator);
    }

    /**
     * Shows the league and rebuilds the pages, so the users list and the admin's rights follow
     * the league's current state.
     */
    private void showLeague() {
        isAdmin = false;
        for (int id : league.getAdmin_ids()) {
            if (id == Const.ME.getUser_id()) isAdmin = true;
        }

        name.setText(league.getName());
        image.setImageResource(R.drawable.trophy_placeholder);
        if (league.getImage_res() != null)
            Picasso.get().load(league.getImage_res().getMedium()).into(image);

        // The same tags as the league rows: any kind other than open or invite is closed.
        if (league.getLeague_kind_id() == LeagueKind.KIND_OPEN) {
            kind.setBackgroundResource(R.drawable.tag_open);
            kind.setText(getString(R.string.league_tag_open));
        } else if (league.getLeague_kind_id() == LeagueKind.KIND_INV) {
            kind.setBackgroundResource(R.drawable.tag_invite);
            kind.setText(getString(R.string.league_tag_invite));
        } else {
            kind.setBackgroundResource(R.drawable.tag_closed);
            kind.setText(getString(R.string.league_tag_closed));
        }

        // A new adapter for each state of the league: its pages carry the league id and the admin
        // flag of that state.
        pager.setAdapter(new PagesAdapter(getSupportFragmentManager(), new Fragment[]{
                LeagueDetailsUsers.newInstance(league.getLeague_id(), isAdmin),
                LeagueDetailsLastWeekBest.newInstance(league.getLeague_id()),
                LeagueDetailsActiveSeasonBest.newInstance(league.getLeague_id())},
                getString(R.string.league_details_tab_users), getString(R.string.league_details_tab_last_week),
                getString(R.string.league_details_tab_season)));
        indicator.setViewPager(pager);
        indicator.notifyDataSetChanged();
        supportInvalidateOptionsMenu();
    }

    private void reload() {
        showProgress();
        ApiManager.getApiService().getLeague(league.getLeague_id()).enqueue(new Callback<League>() {
            @Override
            public void onResponse(Call<League> call, Response<League> response) {
                dismissProgress();
                if (response.isSuccessful()) {
                    league = response.body();
                    showLeague();
                } else
                    Leagues.showError(mActivity, "get_league", response);
            }

            @Override
            public void onFailure(Call<League> call, Throwable t) {
                dismissProgress();
                ErrorManager.manageError(mActivity, null, true, null);
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        new MenuInflater(mActivity).inflate(R.menu.league_details, menu);
        // Members may leave, and the admin also invites and edits. Others join an open league or
        // ask once to join a closed one; an invite-only league is entered through its invite.
        boolean in = league.isEntered_league();
        menu.findItem(R.id.league_details_join).setVisible(!in && league.getLeague_kind_id() == LeagueKind.KIND_OPEN);
        menu.findItem(R.id.league_details_request).setVisible(!in && league.getLeague_kind_id() == LeagueKind.KIND_CLOSED && !league.isRequest_sent());
        menu.findItem(R.id.league_details_leave).setVisible(in);
        menu.findItem(R.id.league_details_invite).setVisible(isAdmin);
        menu.findItem(R.id.league_details_edit).setVisible(isAdmin);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.league_details_join:
                send(ApiManager.getApiService().joinLeague(league.getLeague_id()), "post_league_join");
                return true;
            case R.id.league_details_request:
                send(ApiManager.getApiService().requestLeagueInvite(league.getLeague_id()), "request_invite");
                return true;
            case R.id.league_details_leave:
                send(ApiManager.getApiService().leaveLeague(league.getLeague_id()), "post_league_leave");
                return true;
            case R.id.league_details_invite:
                inviteUsers();
                return true;
            case R.id.league_details_edit:
                Leagues.showLeagueForm(mActivity, league, args -> reload());
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Runs a join, join-request or leave call and reloads the league when it succeeds.
     */
    private <T> void send(Call<T> req, String key) {
        showProgress();
        req.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                dismissProgress();
                if (response.isSuccessful()) reload();
                else Leagues.showError(mActivity, key, response);
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                dismissProgress();
                ErrorManager.manageError(mActivity, null, true, null);
            }
        });
    }

    /**
     * A dialog that searches the users who can be invited. Tapping a row invites that user
     * through InviteUsersAdapter.
     */
    private void inviteUsers() {
        View v = LayoutInflater.from(mActivity).inflate(R.layout.dialog_league_invite, null, false);
        EditText input = v.findViewById(R.id.league_invite_input);
        RecyclerView recycler = v.findViewById(R.id.league_invite_recycler);

        List<User> users = new ArrayList<>();
        recycler.setAdapter(new InviteUsersAdapter(mActivity, users, new ArrayList<>(), league));
        v.findViewById(R.id.league_invite_btn).setOnClickListener(b -> searchInvitable(input.getText().toString(), users, recycler));

        new AlertDialog.Builder(mActivity)
                .setTitle(R.string.league_details_invite)
                .setView(v)
                .setNegativeButton(R.string.ui_close, null)
                .show();
        searchInvitable("", users, recycler);
    }

    private void searchInvitable(String userName, List<User> users, RecyclerView recycler) {
        showProgress();
        ApiManager.getApiService().getInvitableUsers(league.getLeague_id(), userName, 0).enqueue(new Callback<ListWrapper<User>>() {
            @Override
            public void onResponse(Call<ListWrapper<User>> call, Response<ListWrapper<User>> response) {
                dismissProgress();
                if (response.isSuccessful()) {
                    users.clear();
                    users.addAll(response.body().getData());
                    recycler.getAdapter().notifyDataSetChanged();
                } else
                    Leagues.showError(mActivity, "invitable_users", response);
            }

            @Override
            public void onFailure(Call<ListWrapper<User>> call, Throwable t) {
                dismissProgress();
                ErrorManager.manageError(mActivity, null, true, null);
            }
        });
    }
}
