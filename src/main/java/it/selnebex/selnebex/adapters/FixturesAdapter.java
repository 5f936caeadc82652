/*
 * Shows a list of fixtures with each team's name and a logo loaded by Picasso from the server.
 * Tapping a row starts the FixtureDetails activity and passes it that row's Fixture under the
 * extra "selectedFixture".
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

import it.selnebex.selnebex.FixtureDetails;
import it.selnebex.selnebex.R;
import it.selnebex.selnebex.data.Const;
import it.selnebex.selnebex.data.Fixture;

import java.util.List;

public class FixturesAdapter extends RecyclerView.Adapter<FixturesAdapter.ViewHolder> {

    private Context mContext;
    private List<Fixture> mDataset;

    class ViewHolder extends RecyclerView.ViewHolder {
        private View root;
        private TextView homeTeam;
        private ImageView homeTeamIcon;
        private TextView awayTeam;
        private ImageView awayTeamIcon;

        ViewHolder(View v) {
            super(v);

            root = v;
            homeTeam = v.findViewById(R.id.row_suggestions_fixture_home_team);
            homeTeamIcon = v.findViewById(R.id.row_suggestions_fixture_home_icon);
            awayTeam = v.findViewById(R.id.row_suggestions_fixture_away_team);
            awayTeamIcon = v.findViewById(R.id.row_suggestions_fixture_away_icon);
        }
    }

    public FixturesAdapter(Context context, List<Fixture> data) {
        this.mContext = context;
        this.mDataset = data;
    }

    @Override
    public FixturesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.row_suggestions_fixture, parent, false);
        return new FixturesAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Fixture fixture = mDataset.get(position);

        holder.homeTeam.setText(fixture.getHome_team().getName());
        holder.awayTeam.setText(fixture.getAway_team().getName());

        // Both logos are cleared before loading so that a recycled row does not show the teams it
        // held before.
        holder.homeTeamIcon.setImageDrawable(null);
        holder.awayTeamIcon.setImageDrawable(null);

        // A team id of 7 gives the URL base + "/api/teams/7/logo".
        String imageUrl = Const.SELECTED_BASE_URL + "/api/teams/" + fixture.getHome_team().getTeam_id() + "/logo";
        Picasso.get().load(imageUrl).into(holder.homeTeamIcon);

        imageUrl = Const.SELECTED_BASE_URL + "/api/teams/" + fixture.getAway_team().getTeam_id() + "/logo";
        Picasso.get().load(imageUrl).into(holder.awayTeamIcon);

        // The lambda uses the fixture captured at bind time, so a tap opens the details of the
        // fixture currently shown in this row.
        holder.root.setOnClickListener(view -> {
            Intent intent = new Intent(mContext, FixtureDetails.class);
            intent.putExtra("selectedFixture", fixture);
            mContext.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
