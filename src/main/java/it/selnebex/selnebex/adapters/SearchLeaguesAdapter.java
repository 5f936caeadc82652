/*
 * Fills RecyclerView rows with leagues found in a search: avatar, name, a tag for the league kind
 * and a status icon for the current user's relation to the league. The current user's id is read
 * from Const.ME to decide the admin case. Tapping a row opens LeagueDetails with that league.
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

public class SearchLeaguesAdapter extends RecyclerView.Adapter<SearchLeaguesAdapter.ViewHolder>
{
    private Context mContext;
    private List<League> mDataset;

    public SearchLeaguesAdapter(Context context, List<League> dataset)
    {
        mContext = context;
        mDataset = dataset;
    }

    @Override
    public SearchLeaguesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View v = LayoutInflater.from(mContext).inflate(R.layout.row_search_league, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(SearchLeaguesAdapter.ViewHolder holder, int position)
    {
        League league = mDataset.get(position);
        // Starts false, so a league whose admin ids are empty or don't match the current user gets
        // no settings icon; the loop stops at the first match.
        boolean isAdmin = false;

        //Check if current user is admin for this league
        for(int id : league.getAdmin_ids())
            if(id == Const.ME.getUser_id())
            {
                isAdmin = true;
                break;
            }

        // The order sets precedence: an admin sees the settings icon even with a pending request
        // or invite, and a sent request wins over a received invite. A member who is not an admin
        // gets no icon, and it is cleared explicitly because the view may come from another
        // league's row.
        if(isAdmin)
            holder.icon.setImageResource(R.drawable.ic_settings_black);
        else if(!league.isEntered_league() && league.isRequest_sent())
            holder.icon.setImageResource(R.drawable.ic_send_black);
        else if(!league.isEntered_league() && league.isInvite_received())
            holder.icon.setImageResource(R.drawable.ic_mail_black);
        else
            holder.icon.setImageDrawable(null);

        //Set avatar; a load still pending for the league this row showed before is dropped
        Picasso.get().cancelRequest(holder.avatar);
        // The placeholder stays when the league has no image and covers the wait while one loads.
        holder.avatar.setImageResource(R.drawable.trophy_placeholder);

        if(league.getImage_res() != null)
            Picasso.get().load(league.getImage_res().getMedium()).into(holder.avatar);

        // Any kind id other than open or invite, including an unknown one, is shown as closed.
        if(league.getLeague_kind_id() == LeagueKind.KIND_OPEN)
        {
            holder.kind.setBackgroundResource(R.drawable.tag_open);
            holder.kind.setText(mContext.getString(R.string.league_tag_open));
        }
        else if(league.getLeague_kind_id() == LeagueKind.KIND_INV)
        {
            holder.kind.setBackgroundResource(R.drawable.tag_invite);
            holder.kind.setText(mContext.getString(R.string.league_tag_invite));
        }
        else
        {
            holder.kind.setBackgroundResource(R.drawable.tag_closed);
            holder.kind.setText(mContext.getString(R.string.league_tag_closed));
        }

        holder.name.setText(league.getName());
        // The listener is replaced on each bind so a recycled row opens the league now shown in
        // it.
        holder.root.setOnClickListener(v -> {
            Intent intent = new Intent(mContext, LeagueDetails.class);
            // The whole League object is passed under "league", not just its id.
            intent.putExtra("league", league);
            mContext.startActivity(intent);
        });
    }

    @Override
    public int getItemCount()
    {
        return mDataset.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder
    {
        private View root;
        private ImageView avatar;
        private TextView name;
        private TextView kind;
        private ImageView icon;

        private ViewHolder(View v)
        {
            super(v);

            root = v;
            avatar = v.findViewById(R.id.row_search_league_avatar);
            name = v.findViewById(R.id.row_search_league_name);
            kind = v.findViewById(R.id.row_search_league_kind);
            icon = v.findViewById(R.id.row_search_league_status);
        }
    }
}
