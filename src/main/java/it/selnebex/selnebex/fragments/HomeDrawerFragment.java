/*
 * Builds a navigation drawer whose rows start the app's activities: profile, user search, play,
 * leagues, news, scores, suggestions, in-app purchases, challenges and dev settings. The game
 * rules page opens in a custom tab, and logout asks for confirmation first. Long presses on the
 * profile, play and news rows, in that order, step Const.DEV_STEPS from 1 to 3. The last step
 * turns on Const.DEV_MODE, saves it to Prefs and shows the dev settings row.
 * updateLeagueBadgeCounter shows the current user's unread league requests and invites and can be
 * called again after the view exists.
 */
package it.selnebex.selnebex.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.omashano.generalutils.Prefs;

import it.selnebex.selnebex.BuildConfig;
import it.selnebex.selnebex.ChallengesList;
import it.selnebex.selnebex.DevSettings;
import it.selnebex.selnebex.Follow;
import it.selnebex.selnebex.Home;
import it.selnebex.selnebex.IAPListing;
import it.selnebex.selnebex.Leagues;
import it.selnebex.selnebex.NewsList;
import it.selnebex.selnebex.Play;
import it.selnebex.selnebex.Profile;
import it.selnebex.selnebex.R;
import it.selnebex.selnebex.Scores;
import it.selnebex.selnebex.data.Const;
import it.selnebex.selnebex.helpers.Help;

import java.util.Locale;

public class HomeDrawerFragment extends Fragment {


    private LinearLayout profileView;
    private LinearLayout searchView;
    private LinearLayout playView;
    private LinearLayout challengesView;
    private LinearLayout leaguesView;
    private LinearLayout newsView;
    private LinearLayout scoresView;
    private LinearLayout logoutView;
    private LinearLayout suggestionsView;
    private LinearLayout gamerulesView;
    /**
     * Hidden in release builds unless dev mode is already on, and made visible again when the
     * long-press sequence completes.
     */
    private LinearLayout debugView;
    /**
     * Null until onViewCreated runs, which is why updateLeagueBadgeCounter checks it.
     */
    private TextView leagueBadgeCounter;
    private LinearLayout iapView;

    public HomeDrawerFragment() {
        // Required empty public constructor
    }

    public static HomeDrawerFragment newInstance() {
        HomeDrawerFragment frag = new HomeDrawerFragment();
        Bundle args = new Bundle();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_drawer, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        profileView = view.findViewById(R.id.drawer_profile_wrapper);
        searchView = view.findViewById(R.id.drawer_search_wrapper);
        playView = view.findViewById(R.id.drawer_play_wrapper);
        challengesView = view.findViewById(R.id.drawer_challenges_wrapper);
        leaguesView = view.findViewById(R.id.drawer_leagues_wrapper);
        newsView = view.findViewById(R.id.drawer_news_wrapper);
        scoresView = view.findViewById(R.id.drawer_scores_wrapper);
        logoutView = view.findViewById(R.id.drawer_logout_wrapper);
        suggestionsView = view.findViewById(R.id.drawer_suggestions_wrapper);
        gamerulesView = view.findViewById(R.id.drawer_game_rules_wrapper);
        iapView = view.findViewById(R.id.drawer_iap_wrapper);
        debugView = view.findViewById(R.id.drawer_devop_wrapper);
        leagueBadgeCounter = view.findViewById(R.id.drawer_leagues_badge_counter);

        // Any build type other than "release" keeps the row visible; a release build shows it only
        // when Const.DEV_MODE is true.
        if (BuildConfig.BUILD_TYPE.equals("release") && !Const.DEV_MODE) {
            debugView.setVisibility(View.GONE);
        }

        profileView.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), Profile.class);
            // Needs Const.ME to be set before this click, since its user id is read without a null
            // check.
            intent.putExtra("userId", Const.ME.getUser_id());
            getActivity().startActivity(intent);
        });
        searchView.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), Follow.class);
            getActivity().startActivity(intent);
        });
        playView.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), Play.class);
            getActivity().startActivity(intent);
        });
        leaguesView.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), Leagues.class);
            getActivity().startActivity(intent);
        });
        newsView.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), NewsList.class);
            getActivity().startActivity(intent);
        });
        scoresView.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), Scores.class);
            getActivity().startActivity(intent);
        });
        suggestionsView.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), Play.class);
            // Opens the same Play activity as the play row, with the extra "page" set to 1.
            intent.putExtra("page", 1);
            getActivity().startActivity(intent);
        });
        logoutView.setOnClickListener(v -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getString(R.string.dialog_logout_message));
            builder.setPositiveButton(getString(R.string.ui_yup), (dialog, which) -> {
                // The host must be a Home activity here, since its mGoogleApiClient is passed to
                // the logout.
                Help.logout(getActivity(), ((Home) getActivity()).mGoogleApiClient);
            });
            builder.setNegativeButton(getString(R.string.ui_nope), (dialog, which) -> {
                dialog.dismiss();
            });
            builder.create().show();
        });
        debugView.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), DevSettings.class);
            getActivity().startActivity(intent);
        });
        // First step of the dev mode unlock; any long press here resets the count to 1, so the
        // sequence can always restart from the profile row.
        profileView.setOnLongClickListener(v -> {
            if (!Const.DEV_MODE) {
                Const.DEV_STEPS = 1;
                Toast.makeText(getActivity(), "Two more to go", Toast.LENGTH_SHORT).show();
            }
            // Returning true consumes the long press, so the row's normal click does not also
            // fire.
            return true;
        });
        playView.setOnLongClickListener(v -> {
            // Counts only if step 1 was reached first; otherwise the press is consumed and nothing
            // changes.
            if (!Const.DEV_MODE && Const.DEV_STEPS == 1) {
                Const.DEV_STEPS = 2;
                Toast.makeText(getActivity(), "Almost there", Toast.LENGTH_SHORT).show();
            }
            return true;
        });
        newsView.setOnLongClickListener(v -> {
            if (!Const.DEV_MODE && Const.DEV_STEPS == 2) {
                Const.DEV_STEPS = 3;
                // Dev mode is set in memory and saved under "devop" in Prefs; once it is on, all
                // three long-press handlers do nothing.
                Const.DEV_MODE = true;
                Prefs.getInstance().edit().putBoolean("devop", true).apply();
                debugView.setVisibility(View.VISIBLE);
                Toast.makeText(getActivity(), "Developer settings enabled", Toast.LENGTH_SHORT).show();
            }
            return true;
        });
        gamerulesView.setOnClickListener(v -> {
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            CustomTabsIntent customTabsIntent = builder.build();
            // Const.PROFILE_AGREE_URL is used as a format pattern, with the rules page path passed
            // as its argument.
            customTabsIntent.launchUrl(getActivity(), Uri.parse(String.format(Locale.getDefault(), Const.PROFILE_AGREE_URL, "/regolamento-di-gioco")));
        });
        iapView.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), IAPListing.class);
            startActivity(intent);
        });
        challengesView.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), ChallengesList.class);
            startActivity(intent);
        });
        // Sets the badge once the view exists; the host can call the method again later to refresh
        // it.
        updateLeagueBadgeCounter();
    }

    /**
     * Works only when both Const.ME and the badge view exist, and otherwise does nothing. With 2
     * unread requests and 1 invite the badge reads "(3)"; when both counts are 0 it is cleared to
     * an empty string.
     */
    public void updateLeagueBadgeCounter() {
        if(Const.ME != null && leagueBadgeCounter != null) {
            if (Const.ME.getUnread_requests_count() + Const.ME.getUnread_invites_count() > 0) {
                leagueBadgeCounter.setText(String.format(Locale.getDefault(), "(%d)", Const.ME.getUnread_requests_count() + Const.ME.getUnread_invites_count()));
            } else {
                leagueBadgeCounter.setText("");
            }
        }
    }
}
