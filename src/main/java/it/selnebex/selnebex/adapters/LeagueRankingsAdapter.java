/*
 * Shows a league ranking as a RecyclerView list of DashboardUser items in list order, each row
 * with its 1-based rank, a shortened name and last week's score.
 */
package it.selnebex.selnebex.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.selnebex.selnebex.R;
import it.selnebex.selnebex.data.DashboardUser;

import java.util.List;
import java.util.Locale;

public class LeagueRankingsAdapter extends RecyclerView.Adapter<LeagueRankingsAdapter.ViewHolder>{

    private Context mContext;
    private List<DashboardUser> mDataset;

    public LeagueRankingsAdapter(Context context, List<DashboardUser> dataset){
        mContext = context;
        mDataset = dataset;
    }

    class ViewHolder extends RecyclerView.ViewHolder{

        private TextView position;
        private TextView name;
        private TextView score;
        ViewHolder(View v){
            super(v);

            position = v.findViewById(R.id.league_details_rankings_position);
            name = v.findViewById(R.id.league_details_rankings_name);
            score = v.findViewById(R.id.league_details_rankings_score);

        }

    }

    @Override
    public LeagueRankingsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.row_league_details_rankings_user, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(LeagueRankingsAdapter.ViewHolder holder, int position) {
        // The rank shown is the list position, so the order of mDataset is the ranking displayed.
        DashboardUser user = mDataset.get(position);

        holder.position.setText(String.format(Locale.getDefault(), "%d", (position + 1))); //+1 because position starts from 0
        // Only the first letter of the first name is kept, so Jane and Doe give J. Doe; substring
        // needs a non-null first name of at least one character.
        holder.name.setText(String.format(Locale.getDefault(), "%s. %s", user.getFirstname().substring(0, 1), user.getLastname()));
        // The score is rounded to one decimal in the default locale, so 12.34 shows as 12.3, or as
        // 12,3 where the comma is the decimal separator.
        holder.score.setText(String.format(Locale.getDefault(), "%.1f", user.getLast_week_score()));

    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
