package it.selnebex.selnebex;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.viewpagerindicator.TabPageIndicator;

import it.selnebex.selnebex.customcomps.FActivity;
import it.selnebex.selnebex.customcomps.PagesAdapter;
import it.selnebex.selnebex.data.League;
import it.selnebex.selnebex.data.LeagueKind;
import it.selnebex.selnebex.data.Week;
import it.selnebex.selnebex.fragments.LeaguesMyLeagues;
import it.selnebex.selnebex.fragments.LeaguesSearch;
import it.selnebex.selnebex.helpers.ApiManager;
import it.selnebex.selnebex.helpers.ErrorManager;
import it.selnebex.selnebex.helpers.FFunction;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The user's leagues and the league search in two tabs. The menu creates a league or opens the
 * league requests and invites.
 */
public class Leagues extends FActivity {

    private Toolbar toolbar;

    private ViewPager pager;
    private TabPageIndicator indicator;

    private LeaguesMyLeagues myLeagues = LeaguesMyLeagues.newInstance();


    @Override
    protected void onCreate(@Nullable Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_leagues);

        initViews();
    }


    private void initViews() {
        toolbar = findViewById(R.id.leagues_toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(mActivity, android.R.color.white));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
        toolbar.setTitle(getString(R.string.leagues_title));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            supportInvalidateOptionsMenu();
        }

        pager = findViewById(R.id.leagues_pager);
        indicator = findViewById(R.id.leagues_page_indicator);

        pager.setAdapter(new PagesAdapter(getSupportFragmentManager(),
                new Fragment[]{myLeagues, LeaguesSearch.newInstance()},
                getString(R.string.leagues_tab_mine), getString(R.string.leagues_tab_search)));
        indicator.setViewPager(pager);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        new MenuInflater(mActivity).inflate(R.menu.leagues, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.leagues_create:
                // The new league shows up in the user's list once it is saved.
                showLeagueForm(mActivity, null, args -> myLeagues.refreshList());
                return true;
            case R.id.leagues_requests:
                startActivity(new Intent(mActivity, LeagueRequests.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * The league form, shared by creation (league null, errors under "post_league") and by the
     * admin's edit in LeagueDetails (errors under "put_league"). Kinds and future weeks are loaded
     * first. The form stays open on errors; on success it closes and onSaved gets the League.
     */
    public static void showLeagueForm(FActivity act, League league, FFunction onSaved) {
        act.showProgress();
        ApiManager.getApiService().getLeagueKinds().enqueue(new Callback<List<LeagueKind>>() {
            @Override
            public void onResponse(Call<List<LeagueKind>> call, Response<List<LeagueKind>> response) {
                if (response.isSuccessful()) {
                    List<LeagueKind> kinds = response.body();
                    ApiManager.getApiService().getFutureWeeks().enqueue(new Callback<List<Week>>() {
                        @Override
                        public void onResponse(Call<List<Week>> call, Response<List<Week>> response) {
                            act.dismissProgress();
                            if (response.isSuccessful())
                                openLeagueForm(act, league, kinds, response.body(), onSaved);
                            else
                                showError(act, "get_future_weeks", response);
                        }

                        @Override
                        public void onFailure(Call<List<Week>> call, Throwable t) {
                            act.dismissProgress();
                            ErrorManager.manageError(act, null, true, null);
                        }
                    });
                } else {
                    act.dismissProgress();
                    showError(act, "get_league_kinds", response);
                }
            }

            @Override
            public void onFailure(Call<List<LeagueKind>> call, Throwable t) {
                act.dismissProgress();
                ErrorManager.manageError(act, null, true, null);
            }
        });
    }

    private static void openLeagueForm(FActivity act, League league, List<LeagueKind> kinds, List<Week> weeks, FFunction onSaved) {
        View v = LayoutInflater.from(act).inflate(R.layout.dialog_league_form, null, false);
        EditText name = v.findViewById(R.id.league_form_name);
        Spinner kind = v.findViewById(R.id.league_form_kind);
        Spinner week = v.findViewById(R.id.league_form_week);

        List<String> kindNames = new ArrayList<>();
        for (LeagueKind k : kinds) kindNames.add(k.getName());
        List<String> weekNames = new ArrayList<>();
        for (Week w : weeks) weekNames.add(act.getString(R.string.leagues_form_week_format, w.getNumber()));
        int kindPos = 0, weekPos = -1;

        // Editing starts from the league's values. A start week that is no longer in the future
        // is offered first as it is, so saving other changes leaves it unchanged.
        if (league != null) {
            name.setText(league.getName());
            for (int i = 0; i < kinds.size(); i++)
                if (kinds.get(i).getKind_id() == league.getLeague_kind_id()) kindPos = i;
            for (int i = 0; i < weeks.size(); i++)
                if (weeks.get(i).getWeek_id() == league.getStart_week_id()) weekPos = i;
            if (weekPos < 0) {
                weeks.add(0, new Week().setWeek_id(league.getStart_week_id()));
                weekNames.add(0, league.getStart_week_name());
                weekPos = 0;
            }
        }
        kind.setAdapter(new ArrayAdapter<>(act, android.R.layout.simple_spinner_dropdown_item, kindNames));
        week.setAdapter(new ArrayAdapter<>(act, android.R.layout.simple_spinner_dropdown_item, weekNames));
        kind.setSelection(kindPos);
        if (weekPos > 0) week.setSelection(weekPos);

        AlertDialog dialog = new AlertDialog.Builder(act)
                .setTitle(league == null ? R.string.leagues_create : R.string.league_details_edit)
                .setView(v)
                .setPositiveButton(R.string.ui_confirm, null)
                .setNegativeButton(R.string.ui_cancel, null)
                .show();

        // Set after show so a server error does not close the form.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(b -> {
            // With no future week nothing is sent, and the server reports start_week_id.
            Integer weekId = week.getSelectedItemPosition() < 0 ? null : weeks.get(week.getSelectedItemPosition()).getWeek_id();
            Integer kindId = kinds.get(kind.getSelectedItemPosition()).getKind_id();
            Call<League> call;
            if (league == null)
                call = ApiManager.getApiService().createLeague(name.getText().toString(), kindId, null, weekId);
            else
                call = ApiManager.getApiService().updateLeague(league.getLeague_id(), name.getText().toString(), kindId, null, weekId);

            act.showProgress();
            call.enqueue(new Callback<League>() {
                @Override
                public void onResponse(Call<League> call, Response<League> response) {
                    act.dismissProgress();
                    if (response.isSuccessful()) {
                        dialog.dismiss();
                        onSaved.call(response.body());
                    } else
                        showError(act, league == null ? "post_league" : "put_league", response);
                }

                @Override
                public void onFailure(Call<League> call, Throwable t) {
                    act.dismissProgress();
                    ErrorManager.manageError(act, null, true, null);
                }
            });
        });
    }

    /**
     * Hands an unsuccessful response's body to ErrorManager under the given key.
     */
    static void showError(FActivity act, String key, Response<?> response) {
        try {
            ErrorManager.manageError(act, key, false, response.errorBody().string());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
