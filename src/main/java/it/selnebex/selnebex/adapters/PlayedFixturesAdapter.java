/*
 * Lists played fixtures, one row per Fixture, with both team names, both club logos and the final
 * score, and opens the fixture's detail screen when its row is tapped. onCreateViewHolder inflates
 * a row whose ViewHolder looks up the views once. onBindViewHolder fills them from the fixture at
 * that position and has Picasso load the logos from the server.
 */
package it.selnebex.selnebex.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import it.selnebex.selnebex.PlayedFixtureDetails;
import it.selnebex.selnebex.R;
import it.selnebex.selnebex.data.Const;
import it.selnebex.selnebex.data.Fixture;

import java.util.List;
import java.util.Locale;

public class PlayedFixturesAdapter
        extends RecyclerView.Adapter<PlayedFixturesAdapter.ViewHolder> {

    private List<Fixture> mDataset;
    private Context mContext;

    public PlayedFixturesAdapter(Context context, List<Fixture> dataset) {
        mContext = context;
        mDataset = dataset;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext)
                .inflate(R.layout.row_played_fixture, parent, false);
        return new PlayedFixturesAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(PlayedFixturesAdapter.ViewHolder holder, int position) {
        // Captured by the click lambda below. Each bind installs a new listener, so a reused row
        // opens the fixture it currently shows.
        final Fixture fixture = mDataset.get(position);
        holder.homeTeam.setText(fixture.getHome_team().getName());
        holder.awayTeam.setText(fixture.getAway_team().getName());

        // Set club icon
        holder.homeTeamIcon.setImageDrawable(null);
        // Both icons are blanked before loading so a reused row does not show the previous
        // fixture's logos while the new ones load.
        holder.awayTeamIcon.setImageDrawable(null);
        // The logo URL is the selected base URL plus the team id; a team id of 12 gives the base
        // followed by "/api/teams/12/logo".
        String homeLogoUrl = Const.SELECTED_BASE_URL + "/api/teams/" + fixture.getHome_team().getTeam_id() + "/logo";
        Picasso.get().load(homeLogoUrl).into(holder.homeTeamIcon);
        String awayLogoUrl = Const.SELECTED_BASE_URL + "/api/teams/" + fixture.getAway_team().getTeam_id() + "/logo";
        Picasso.get().load(awayLogoUrl).into(holder.awayTeamIcon);

        holder.root.setOnClickListener(v -> {
            Intent intent = new Intent(mContext, PlayedFixtureDetails.class);
            // The whole Fixture is passed as an extra under "selectedFixture", which requires
            // Fixture to be Serializable or Parcelable.
            intent.putExtra("selectedFixture", fixture);
            mContext.startActivity(intent);
        });

        // Formats the home score, " : " and the away score, so scores of 2 and 1 give "2 : 1".
        holder.scores.setText(String.format(
                Locale.getDefault(),
                "%d%s%d",
                fixture.getTeam_h_score(), " : ", fixture.getTeam_a_score())
        );
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * Class of the single view to be displayed in the segment.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * The row's root view; it takes the click listener, so tapping anywhere on the row opens
         * the details.
         */
        private View root;
        private TextView homeTeam;
        private ImageView homeTeamIcon;
        private TextView scores;
        private TextView awayTeam;
        private ImageView awayTeamIcon;

        ViewHolder(View v) {
            super(v);
            root = v;
            homeTeam = v.findViewById(R.id.row_played_fixture_home_team);
            homeTeamIcon = v.findViewById(R.id.row_played_fixture_home_icon);
            scores = v.findViewById(R.id.row_played_fixtures_scores);
            awayTeam = v.findViewById(R.id.row_played_fixture_away_team);
            awayTeamIcon = v.findViewById(R.id.row_played_fixture_away_icon);
        }
    }

}
