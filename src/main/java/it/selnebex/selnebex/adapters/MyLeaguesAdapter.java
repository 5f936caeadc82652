/*
 * Fills each row_my_league row from one League in the list, reading the list the adapter was given
 * each time it binds or counts, so changes to that list are reflected. onBindViewHolder sets the
 * status icon, the avatar loaded through Picasso, four label-value lines, the kind tag and the
 * name. It also attaches a click that opens LeagueDetails with the league. The ViewHolder finds
 * each row's views once, and every bind overwrites all of them so a recycled row carries nothing
 * from its previous league.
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

import it.selnebex.selnebex.LeagueDetails;
import it.selnebex.selnebex.R;
import it.selnebex.selnebex.data.Const;
import it.selnebex.selnebex.data.League;
import it.selnebex.selnebex.data.LeagueKind;

import java.util.List;
import java.util.Locale;

public class MyLeaguesAdapter extends RecyclerView.Adapter<MyLeaguesAdapter.ViewHolder> {
    private Context mContext;
    private List<League> mDataset;

    public MyLeaguesAdapter(Context mContext, List<League> mDataset) {
        this.mContext = mContext;
        this.mDataset = mDataset;
    }

    @Override
    public MyLeaguesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.row_my_league, parent, false);
        return new MyLeaguesAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyLeaguesAdapter.ViewHolder holder, int position) {
        League league = mDataset.get(position);
        // The current user is an admin when any id in the league's admin list equals Const.ME's
        // user id; the loop stops at the first match.
        boolean isAdmin = false;
        for (int id: league.getAdmin_ids()) {
            if (id == Const.ME.getUser_id()) {
                isAdmin = true;
                break;
            }
        }
        // The checks run in priority order: admin beats request-sent, which beats invite-received.
        // A league not entered with both a sent request and a received invite shows the send icon.
        // Otherwise the icon is cleared so a recycled row does not keep the previous league's
        // icon.
        if (isAdmin) holder.icon.setImageResource(R.drawable.ic_settings_black);
        else if (!league.isEntered_league() && league.isRequest_sent())
            holder.icon.setImageResource(R.drawable.ic_send_black);
        else if (!league.isEntered_league() && league.isInvite_received())
            holder.icon.setImageResource(R.drawable.ic_mail_black);
        else
            holder.icon.setImageDrawable(null);
        // A load still pending for the league this row showed before is dropped and the placeholder
        // reset, so a recycled row never shows another league's image. It stays when there is no
        // image resource.
        Picasso.get().cancelRequest(holder.avatar);
        holder.avatar.setImageResource(R.drawable.trophy_placeholder);

        if (league.getImage_res() != null) {
            Picasso.get()
                    .load(league.getImage_res().getMedium())
                    .into(holder.avatar);
        }

        // Each line joins a label and its value with one space, e.g. label "Points" and value 42
        // give "Points 42"; a null part prints as "null".
        holder.val1.setText(String.format(Locale.getDefault(), "%s %s", league.getLabel_1(), league.getValue_1()));
        holder.val2.setText(String.format(Locale.getDefault(), "%s %s", league.getLabel_2(), league.getValue_2()));
        holder.val3.setText(String.format(Locale.getDefault(), "%s %s", league.getLabel_3(), league.getValue_3()));
        holder.val4.setText(String.format(Locale.getDefault(), "%s %s", league.getLabel_4(), league.getValue_4()));

        // Only the open and invite kind ids get their own tag; any other id, including an unknown
        // one, shows the closed tag.
        if (league.getLeague_kind_id() == LeagueKind.KIND_OPEN) {
            holder.kind.setBackgroundResource(R.drawable.tag_open);
            holder.kind.setText(mContext.getString(R.string.league_tag_open));
        }
        else if (league.getLeague_kind_id() == LeagueKind.KIND_INV) {
            holder.kind.setBackgroundResource(R.drawable.tag_invite);
            holder.kind.setText(mContext.getString(R.string.league_tag_invite));
        }
        else {
            holder.kind.setBackgroundResource(R.drawable.tag_closed);
            holder.kind.setText(mContext.getString(R.string.league_tag_closed));
        }

        holder.name.setText(league.getName());
        // The listener is replaced on every bind and captures this position's league, so a
        // recycled row opens the league it now shows, passed under the key "league".
        holder.root.setOnClickListener(v -> {
            Intent i = new Intent(mContext, LeagueDetails.class);
            i.putExtra("league", league);
            mContext.startActivity(i);
        });
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * Holds the row's views, looked up once when the row is inflated so later binds reuse them
     * without searching the layout again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private View root;
        private ImageView avatar;
        private TextView name;
        private TextView kind;
        private ImageView icon;
        private TextView val1, val2, val3, val4;

        private ViewHolder(View v) {
            super(v);
            root = v;
            avatar = v.findViewById(R.id.row_my_league_avatar);
            name = v.findViewById(R.id.row_my_league_name);
            kind = v.findViewById(R.id.row_my_league_kind);
            icon = v.findViewById(R.id.row_my_league_status);
            val1 = v.findViewById(R.id.row_my_league_val1);
            val2 = v.findViewById(R.id.row_my_league_val2);
            val3 = v.findViewById(R.id.row_my_league_val3);
            val4 = v.findViewById(R.id.row_my_league_val4);
        }
    }
}
