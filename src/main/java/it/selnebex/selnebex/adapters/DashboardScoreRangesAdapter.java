/*
 * Fills one row of a RecyclerView list for each Prize: a category icon found by resource name at
 * bind time, the prize's score range text, and the coins won. onCreateViewHolder inflates the row
 * and the ViewHolder caches its three views; onBindViewHolder reads the Prize at the row's
 * position.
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
import it.selnebex.selnebex.data.Prize;
import it.selnebex.selnebex.helpers.Help;

import java.util.List;
import java.util.Locale;

/**
 * Adapter used in Home Dashboard
 */
public class DashboardScoreRangesAdapter extends RecyclerView.Adapter<DashboardScoreRangesAdapter.ViewHolder> {

    /**
     * The caller's list is kept by reference and read on every bind and count.
     */
    private List<Prize> mDataset;
    private Context mContext;

    /**
     * DashboardScoreRangesAdapter constructor
     *
     * @param context Context
     * @param dataset List<Prize>
     */
    public DashboardScoreRangesAdapter(Context context, List<Prize> dataset) {
        mContext = context;
        mDataset = dataset;
    }

    /**
     * Creates new views (invoked by the layout manager)
     */
    @Override
    public DashboardScoreRangesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated against the parent without attaching it; RecyclerView attaches it.
        View v = LayoutInflater.from(mContext)
                .inflate(R.layout.row_home_dashboard_score_range, parent, false);
        return new DashboardScoreRangesAdapter.ViewHolder(v);
    }

    /**
     * Replace the contents of a view (invoked by the layout manager)
     */
    @Override
    public void onBindViewHolder(DashboardScoreRangesAdapter.ViewHolder holder, int position) {

        Prize prize = mDataset.get(position);

        // Icon
        String iconName;
        // Ids below 10 get a leading zero, so id 7 gives "category_07_hignlight" and id 12 gives
        // "category_12_hignlight".
        if (prize.getPrize_id() < 10) {
            iconName = "category_0" + prize.getPrize_id() + "_hignlight";
        } else {
            iconName = "category_" + prize.getPrize_id() + "_hignlight";
        }
        // getIdentifier looks up the drawable by name in this app's package at run time, and
        // returns 0 when no resource has that name.
        int iconRes = mContext.getResources().getIdentifier(iconName, "drawable", mContext.getPackageName());
        holder.icon.setImageResource(iconRes);

        // Range
        holder.range.setText(prize.getScore_range());

        // Prizes
        holder.prizes.setText(String.format(Locale.getDefault(), "+ %s \ud83d\udcb0", Help.formatBigIntCurrency(prize.getCoin_won())));
    }

    /**
     * Get size
     */
    @Override
    public int getItemCount() {
        // Row count equals the list size; an empty list shows no rows.
        return mDataset.size();
    }


    /**
     * ViewHolder class
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        // General
        private ImageView icon;
        private TextView range;
        private TextView prizes;

        ViewHolder(View v) {
            super(v);

            // General
            this.icon = v.findViewById(R.id.home_dashboard_score_range_icon);
            this.range = v.findViewById(R.id.home_dashboard_score_range);
            this.prizes = v.findViewById(R.id.home_dashboard_score_range_prize);
        }
    }
}
