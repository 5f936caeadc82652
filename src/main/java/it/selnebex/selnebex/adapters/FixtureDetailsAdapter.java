/*
 * Lists the two line-ups of a fixture side by side, one row per pair. Each row is a map that may
 * hold a "home_player" and an "away_player". For each present player the row shows the last name
 * in upper case and a role icon chosen from the position id. A side with no player is blanked.
 */
package it.selnebex.selnebex.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import it.selnebex.selnebex.R;
import it.selnebex.selnebex.data.Player;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class FixtureDetailsAdapter extends RecyclerView.Adapter<FixtureDetailsAdapter.ViewHolder> {

    private Context mContext;
    /**
     * Each map is read only under the keys "home_player" and "away_player"; any other key is
     * ignored.
     */
    private List<HashMap<String, Player>> mDataset;

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView homePlayerName;
        private TextView awayPlayerName;
        private ImageView homePlayerIcon;
        private ImageView awayPlayerIcon;

        private ViewHolder(View v) {
            super(v);
            homePlayerName = v.findViewById(R.id.row_fixture_details_home);
            awayPlayerName = v.findViewById(R.id.row_fixture_details_away);
            homePlayerIcon = v.findViewById(R.id.row_fixture_details_home_icon);
            awayPlayerIcon = v.findViewById(R.id.row_fixture_details_away_icon);
        }
    }

    public FixtureDetailsAdapter(Context context, List<HashMap<String, Player>> data) {
        this.mContext = context;
        this.mDataset = data;
    }

    @Override
    public FixtureDetailsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.row_fixture_details, parent, false);
        return new FixtureDetailsAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        HashMap<String, Player> row = mDataset.get(position);
        Player homePlayer = row.get("home_player");
        Player awayPlayer = row.get("away_player");

        // Either side may be missing. A missing side is left empty, as a new row starts, so a
        // recycled row shows nothing of the player it held before.
        if (homePlayer != null) {
            // The name is upper-cased with the default locale, the same locale the format call
            // uses.
            holder.homePlayerName.setText(String.format(Locale.getDefault(), "%s", homePlayer.getLast_name().toUpperCase()));
            // Position ids map to drawables: 2 gives role_d, 3 gives role_c, 4 gives role_a, and
            // any other id gives role_p. The away side below uses the same mapping.
            switch (homePlayer.getPosition_id()) {
                case 2:
                    holder.homePlayerIcon.setImageResource(R.drawable.role_d);
                    break;

                case 3:
                    holder.homePlayerIcon.setImageResource(R.drawable.role_c);
                    break;

                case 4:
                    holder.homePlayerIcon.setImageResource(R.drawable.role_a);
                    break;

                default:
                    holder.homePlayerIcon.setImageResource(R.drawable.role_p);
                    break;
            }
        } else {
            holder.homePlayerName.setText("");
            holder.homePlayerIcon.setImageDrawable(null);
        }

        if (awayPlayer != null) {
            holder.awayPlayerName.setText(String.format(Locale.getDefault(), "%s", awayPlayer.getLast_name().toUpperCase()));

            switch (awayPlayer.getPosition_id()) {
                case 2:
                    holder.awayPlayerIcon.setImageResource(R.drawable.role_d);
                    break;

                case 3:
                    holder.awayPlayerIcon.setImageResource(R.drawable.role_c);
                    break;

                case 4:
                    holder.awayPlayerIcon.setImageResource(R.drawable.role_a);
                    break;

                default:
                    holder.awayPlayerIcon.setImageResource(R.drawable.role_p);
                    break;
            }
        } else {
            holder.awayPlayerName.setText("");
            holder.awayPlayerIcon.setImageDrawable(null);
        }
    }

    /**
     * The row count is the number of maps, so an unequal number of home and away players still
     * fits, with the shorter side blanked.
     */
    @Override
    public int getItemCount() { return mDataset.size();}
}
