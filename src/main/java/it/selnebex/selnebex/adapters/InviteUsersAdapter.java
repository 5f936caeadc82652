/*
 * Shows candidate users for a league invite, each row with a small avatar, a real name and a
 * nickname. Tapping a row sends an invite for that one user to mLeague. On success the whole
 * candidate list is emptied and redrawn and the server's message appears as a toast, while an HTTP
 * error goes to ErrorManager. Either outcome dismisses the FActivity progress indicator.
 */
package it.selnebex.selnebex.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import it.selnebex.selnebex.R;
import it.selnebex.selnebex.customcomps.FActivity;
import it.selnebex.selnebex.data.League;
import it.selnebex.selnebex.data.User;
import it.selnebex.selnebex.helpers.ApiManager;
import it.selnebex.selnebex.helpers.ErrorManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InviteUsersAdapter extends RecyclerView.Adapter<InviteUsersAdapter.ViewHolder> {

    private Context mContext;
    private List<User> mDataset;
    private List<User> mInvitees;
    /**
     * Lets the anonymous Retrofit callback reach the adapter, since inside it this means the
     * callback.
     */
    private InviteUsersAdapter adapter = this;
    private League mLeague;

    class ViewHolder extends RecyclerView.ViewHolder {
        private View root;
        private ImageView image;
        private TextView name;
        private TextView nickname;

        ViewHolder(View v) {
            super(v);
            root = v;
            image = v.findViewById(R.id.image);
            name = v.findViewById(R.id.name);
            nickname = v.findViewById(R.id.nickname);
        }
    }

    public InviteUsersAdapter(Context context, List<User> dataset, List<User> invitees, League league) {
        mContext = context;
        mDataset = dataset;
        mInvitees = invitees;
        mLeague = league;
    }

    @Override
    public InviteUsersAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.row_invite_user, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(InviteUsersAdapter.ViewHolder holder, int position) {
        final User user = mDataset.get(position);

        // A load still pending for the user this row showed before is dropped.
        Picasso.get().cancelRequest(holder.image);
        holder.image.setImageResource(R.drawable.imgplaceholder);
        if (user.getImage_res() != null)
            Picasso.get().load(user.getImage_res().getSmall()).into(holder.image);
        // The real name shows only when private_data is 0. Any other value blanks the name, which
        // also clears a recycled row.
        if (user.getPrivate_data() == 0)
            holder.name.setText(String.format(Locale.getDefault(), "%s %s", user.getFirstname(), user.getLastname()));
        else
            holder.name.setText("");
        holder.nickname.setText(user.getNickname());

        // Each tap fires a new request for this row's user. Both callbacks call dismissProgress,
        // so the context must be an FActivity.
        holder.root.setOnClickListener(view -> ApiManager.getApiService().inviteUsers(mLeague.getLeague_id(), user.getUser_id()).enqueue(new Callback<HashMap<String, Object>>() {
            @Override
            public void onResponse(Call<HashMap<String, Object>> call, Response<HashMap<String, Object>> response) {

                if (response.isSuccessful()) {
                    // This empties the caller's own list, removing every candidate and not only
                    // the invited one; for example, 5 rows become 0.
                    mDataset.clear();
                    adapter.notifyDataSetChanged();
                    // Expects the response map's "message" entry to be a String, because it is
                    // cast before being shown.
                    Toast.makeText(mContext, (String) response.body().get("message"), Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        ErrorManager.manageError(mContext, "invite_users", false, response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                ((FActivity) mContext).dismissProgress();
            }

            @Override
            public void onFailure(Call<HashMap<String, Object>> call, Throwable t) {
                ((FActivity) mContext).dismissProgress();
                // Reached when there is no HTTP response at all, and reported as a generic error
                // with no key or body.
                ErrorManager.manageError(mContext, null, true, null);
            }
        }));

    }

    /*
     * Return the amount of items
     */
    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
