/*
 * Shows one cell per entry in a list of challenge-configuration lists, and each tap starts another
 * screen for a result. A null entry draws the private-challenge cell, which opens
 * ChallengePickSize. A non-empty list is labelled by its first config's room size, image and entry
 * fee, and opens ChallengeAmounts with the whole list. The context is cast to FActivity to start
 * those screens, so the adapter must be built with an FActivity.
 */
package it.selnebex.selnebex.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import it.selnebex.selnebex.ChallengeAmounts;
import it.selnebex.selnebex.ChallengePickSize;
import it.selnebex.selnebex.R;
import it.selnebex.selnebex.customcomps.FActivity;
import it.selnebex.selnebex.data.ChallengeConfig;
import it.selnebex.selnebex.data.Const;
import it.selnebex.selnebex.helpers.Help;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ChallengeConfigsAdapter extends RecyclerView.Adapter<ChallengeConfigsAdapter.ViewHolder> {

    private Context mContext;
    /**
     * Each entry becomes one cell, in list order: null marks the private-challenge cell, an empty
     * list a blank cell, and any other list the configurations of one cell.
     */
    private List<List<ChallengeConfig>> mDataset;
    /**
     * Only forwarded to ChallengeAmounts as the "is_private" extra; it does not change what a cell
     * shows.
     */
    private boolean isPrivate;

    public ChallengeConfigsAdapter(Context context, List<List<ChallengeConfig>> dataset, boolean isPrivate) {
        mContext = context;
        mDataset = dataset;
        this.isPrivate = isPrivate;
    }

    @Override
    public ChallengeConfigsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.cell_challenge_config, parent, false);

        return new ChallengeConfigsAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // The null test has to come before size(), which would throw on the private entry.
        if (mDataset.get(position) == null) {
            holder.stdLayout.setVisibility(View.GONE);
            holder.privateLayout.setVisibility(View.VISIBLE);

            holder.cell.setOnClickListener(v -> {
                // Request code 608 comes back to the hosting activity's onActivityResult, which
                // uses it to tell this result apart from the 607 one below.
                Intent intent = new Intent(mContext, ChallengePickSize.class);
                ((FActivity) mContext).startActivityForResult(intent, 608);
            });
        } else if (mDataset.get(position).size() != 0) {
            holder.stdLayout.setVisibility(View.VISIBLE);
            holder.privateLayout.setVisibility(View.GONE);

        // The first config labels the whole cell: if its room_size is 4, the cell shows "4" and
        // loads "/images/1_v_4.png" from the selected base URL.
        ChallengeConfig config = mDataset.get(position).get(0);

        holder.roomSize.setText((String.format(Locale.getDefault(),"%d", config.getRoom_size())));

        Picasso.get().load(String.format(Locale.getDefault(), Const.SELECTED_BASE_URL + "/images/1_v_%d.png", config.getRoom_size())).into(holder.image);

        // The entry fee is both the plural quantity that picks the format string and, once
        // formatted by Help.formatBigIntCurrency, the value filled into it.
        holder.entryFee.setText((String.format(Locale.getDefault(),
                mContext.getResources().getQuantityString(R.plurals.challenge_min_entry_fee_format, config.getEntry_fee()),
                Help.formatBigIntCurrency(config.getEntry_fee()))));

        holder.cell.setOnClickListener(v -> {
            Intent intent = new Intent(mContext, ChallengeAmounts.class);
            intent.putExtra("is_private", isPrivate);
            // The cast requires the inner list to be an ArrayList of Parcelable configs; any other
            // List type would throw ClassCastException here when the cell is tapped.
            intent.putParcelableArrayListExtra("selected_configs",  (ArrayList<? extends Parcelable>) mDataset.get(position));
            ((FActivity) mContext).startActivityForResult(intent, 607);
        });
        } else {
            // A size without configurations shows and opens nothing.
            holder.stdLayout.setVisibility(View.GONE);
            holder.privateLayout.setVisibility(View.GONE);
            // Holders are recycled, so without clearing the listener a reused cell would keep the
            // click action of an earlier position.
            holder.cell.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        View cell;
        LinearLayout stdLayout;
        RelativeLayout privateLayout;
        ImageView image;
        TextView entryFee;
        TextView roomSize;

        ViewHolder(View v) {
            super(v);
            cell = v.findViewById(R.id.cell_challenge_card);
            stdLayout = v.findViewById(R.id.cell_challenge_layout_std);
            privateLayout = v.findViewById(R.id.cell_challenge_layout_private);
            image = v.findViewById(R.id.cell_challenge_image);
            entryFee = v.findViewById(R.id.cell_challenge_entry_fee);
            roomSize = v.findViewById(R.id.cell_challenge_room_size);
        }
    }
}
