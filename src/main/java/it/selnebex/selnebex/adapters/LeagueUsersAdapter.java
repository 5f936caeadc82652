/*
 * Lists the members of one league in a RecyclerView, each with an avatar, names, up to four score
 * fields and season prize counts. onBindViewHolder fills the basic views and then calls
 * setFollowState, setRemoveState, setScores and setPrizes, which set this row's views afresh on
 * each bind. Follow and unfollow taps call the API, flip the User's local flag and rebind the row.
 * Admins also get a remove button that, after a confirmation dialog, deletes the member on the
 * server and then from the shared list mDataset. The Context is cast to LeagueDetails for the
 * follow calls and to FActivity elsewhere.
 */
package it.selnebex.selnebex.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import it.selnebex.selnebex.LeagueDetails;
import it.selnebex.selnebex.Profile;
import it.selnebex.selnebex.R;
import it.selnebex.selnebex.UserDetails;
import it.selnebex.selnebex.customcomps.FActivity;
import it.selnebex.selnebex.customcomps.UserStatsRecap;
import it.selnebex.selnebex.data.Const;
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

public class LeagueUsersAdapter extends RecyclerView.Adapter<LeagueUsersAdapter.ViewHolder> {

    private Context mContext;
    private List<User> mDataset;
    private int mLeagueId;

    private boolean isAdmin = false;

    /**
     * Gives the anonymous Retrofit callbacks a way to reach the adapter, since inside them this
     * means the callback itself.
     */
    private LeagueUsersAdapter adapter = this;

    /**
     * The raw List is stored as List<User>, so every element must be a User or get in
     * onBindViewHolder throws ClassCastException. leagueId is used by the remove call, and admin
     * decides whether the remove button can appear.
     */
    public LeagueUsersAdapter(Context context, List dataset, int leagueId, boolean admin) {
        mContext = context;
        mDataset = dataset;
        mLeagueId = leagueId;
        isAdmin = admin;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private View root;
        private ImageView avatar;
        private TextView nickname;
        private TextView fullname;
        private LinearLayout followWrapper;
        private ImageView followIcon;
        private TextView followText;
        private LinearLayout removerWrapper;

        /**
         * Four optional score lines, filled or hidden by setScores.
         */
        private TextView field1, field2, field3, field4;

        /**
         * Custom stats widget that receives the prize counts from setPrizes.
         */
        private UserStatsRecap userStats;

        ViewHolder(View v) {
            super(v);

            root = v;
            avatar = v.findViewById(R.id.follow_user_avatar);
            nickname = v.findViewById(R.id.follow_user_nickname);
            fullname = v.findViewById(R.id.follow_user_fullname);
            followWrapper = v.findViewById(R.id.follow_user_follow_wrapper);
            followIcon = v.findViewById(R.id.follow_user_follow_icon);
            followText = v.findViewById(R.id.follow_user_follow_text);
            removerWrapper = v.findViewById(R.id.league_user_remove_wrapper);
            field1 = v.findViewById(R.id.follow_user_field_1);
            field2 = v.findViewById(R.id.follow_user_field_2);
            field3 = v.findViewById(R.id.follow_user_field_3);
            field4 = v.findViewById(R.id.follow_user_field_4);

            userStats = v.findViewById(R.id.follow_user_stats);
        }

    }

    @Override
    public LeagueUsersAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated with attachToRoot false because RecyclerView attaches it itself.
        View v = LayoutInflater.from(mContext).inflate(R.layout.row_league_user, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final LeagueUsersAdapter.ViewHolder holder, final int position) {
        final User user = mDataset.get(position);

        // A load still pending for the previous user is dropped and the placeholder set before the
        // optional Picasso load, so a recycled row without an image does not show that user's avatar.
        Picasso.get().cancelRequest(holder.avatar);
        holder.avatar.setImageResource(R.drawable.imgplaceholder); //place-holder 1st

        if(user.getImage_res() != null)
        {
            Picasso.get().load(user.getImage_res().getMedium()).into(holder.avatar);
        }

        // The full name shows only when public_data is 1; otherwise the text is cleared so a
        // recycled row does not keep another user's name.
        if(user.getPublic_data() == 1){
            String fullname = String.format(Locale.getDefault(), "%1s %2s", user.getFirstname(), user.getLastname());
            holder.fullname.setText(fullname);
        } else {
            holder.fullname.setText("");
        }

        // A null nickname is shown as empty text for the same reason.
        if(user.getNickname() != null){
            holder.nickname.setText(user.getNickname());
        } else {
            holder.nickname.setText("");
        }

        holder.root.setOnClickListener((v) -> {
            Intent intent;

            // Tapping the row opens Profile for the signed-in user (Const.ME) and UserDetails for
            // anyone else; both get the id as the userId extra.
            if(user.getUser_id() != Const.ME.getUser_id())
                intent = new Intent(mContext, UserDetails.class);
            else
                intent = new Intent(mContext, Profile.class);

            intent.putExtra("userId", user.getUser_id());
            mContext.startActivity(intent);

        });

        // The helpers run on every bind, so the follow, remove, score and prize views match this
        // user, not the row's previous one.
        setFollowState(user, holder, position);
        setRemoveState(user, holder);

        setScores(user, holder);
        setPrizes(user, holder);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * Styles the follow button from the user's flags and prepares the matching API call.
     * follow_blocked equal to 1 shows a blocked badge. Otherwise the signed-in user gets no
     * button, and other users get Following or Follow, blue when that user follows back
     * (is_follower) and orange when not.
     */
    private void setFollowState(User user, ViewHolder holder, final int position){

        if(user.getFollow_blocked() != 1){

            if(user.getUser_id() == Const.ME.getUser_id())
                holder.followWrapper.setVisibility(View.GONE);
            else
            {
                holder.followWrapper.setVisibility(View.VISIBLE);

                Call<HashMap<String, Object>> call;

                // Already following: a solid button with white text and no icon, and a tap
                // unfollows.
                if(user.following()){
                    holder.followIcon.setVisibility(View.GONE);
                    holder.followText.setTextColor(ContextCompat.getColor(mContext, android.R.color.white));
                    holder.followText.setText(mContext.getString(R.string.following));

                    if(user.is_follower())
                        holder.followWrapper.setBackgroundColor(ContextCompat.getColor(mContext, R.color.general_blue));
                    else
                        holder.followWrapper.setBackgroundColor(ContextCompat.getColor(mContext, R.color.general_orange));

                    call = ApiManager.getApiService().unfollowUser(user.getUser_id());

                }
                else
                {
                    holder.followIcon.setVisibility(View.VISIBLE);
                    // The add icon again, in place of the block icon a recycled row may show.
                    holder.followIcon.setImageResource(android.R.drawable.ic_input_add);
                    holder.followText.setText(mContext.getString(R.string.follow));

                    if(user.is_follower()) {
                        holder.followText.setTextColor(ContextCompat.getColor(mContext, R.color.general_blue));
                        holder.followWrapper.setBackground(ContextCompat.getDrawable(mContext, R.drawable.blue_border_bold));
                        holder.followIcon.setBackgroundColor(ContextCompat.getColor(mContext, R.color.general_blue));
                    }
                    else {
                        holder.followText.setTextColor(ContextCompat.getColor(mContext, R.color.general_orange));
                        holder.followWrapper.setBackground(ContextCompat.getDrawable(mContext, R.drawable.orange_border_bold));
                        holder.followIcon.setBackgroundColor(ContextCompat.getColor(mContext, R.color.general_orange));
                    }

                    // The call is created at bind time for the action the current state calls for,
                    // and rebuilt when the row is rebound after a change.
                    call = ApiManager.getApiService().followUser(user.getUser_id());
                }

                holder.followWrapper.setOnClickListener((v) -> {
                    // Read at click time, as removals above shift the rows after bind.
                    final int clickedPos = holder.getAdapterPosition();
                    ((LeagueDetails) mContext).showProgress();

                    // A Retrofit Call can be executed only once, so each tap enqueues a clone;
                    // reusing call itself would make a second tap on the same bound row throw.
                    call.clone().enqueue(new Callback<HashMap<String, Object>>() {
                        @Override
                        public void onResponse(Call<HashMap<String, Object>> call, Response<HashMap<String, Object>> response) {
                            ((LeagueDetails) mContext).dismissProgress();

                            if(response.isSuccessful()){
                                // The local flag is flipped and the item rebound, so the next bind
                                // builds the opposite call and restyles the button. An error
                                // response changes nothing and shows the server's error.
                                user.setFollowing(!user.following());
                                adapter.notifyItemChanged(clickedPos);
                            }
                            else{
                                try{
                                    // Because the flag was not flipped, a row still marked
                                    // following reports the unfollow key, and otherwise the follow
                                    // key.
                                    ErrorManager.manageError(mContext, user.following() ? "post_unfollow_user" : "post_follow_user", false, response.errorBody().string());
                                }
                                catch (IOException e){
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<HashMap<String, Object>> call, Throwable t) {
                            // On a network failure the flag stays as it was and the generic
                            // handler runs.
                            ErrorManager.manageError(mContext, null, true, null);
                            ((LeagueDetails) mContext).dismissProgress();
                        }
                    });
                });
            }
        }
        else{
            // A blocked user gets a grey blocked badge. Its click listener is cleared so a
            // listener left from an earlier bind of this row cannot send a follow call.
            holder.followWrapper.setVisibility(View.VISIBLE);
            holder.followIcon.setVisibility(View.VISIBLE);
            holder.followIcon.setImageResource(R.drawable.ic_block_white);
            holder.followIcon.setBackgroundColor(ContextCompat.getColor(mContext, R.color.text_light_gray_blue));
            holder.followText.setText(mContext.getString(R.string.blocked));
            holder.followText.setTextColor(ContextCompat.getColor(mContext, R.color.text_light_gray_blue));
            holder.followWrapper.setBackground(ContextCompat.getDrawable(mContext, R.drawable.light_gray_blue_border_bold));

            holder.followWrapper.setOnClickListener(null);
        }
    }

    /**
     * Each of the four optional fields is shown as title and value only if the field, a non-empty
     * title and a non-null value are all present; for example, title Points with value 42 gives
     * Points 42. Otherwise the line is GONE and takes no space.
     */
    private void setScores(User user, ViewHolder holder){
        if(user.getField_1() == null || user.getField_1().getTitle() == null || user.getField_1().getTitle().length() <= 0 || user.getField_1().getValue() == null){
            holder.field1.setVisibility(View.GONE);
        }
        else {

            String field1String = String.format(Locale.getDefault(), "%s %s", user.getField_1().getTitle(), user.getField_1().getValue());

            holder.field1.setText(field1String);
            holder.field1.setVisibility(View.VISIBLE);

        }

        if(user.getField_2() == null || user.getField_2().getTitle() == null || user.getField_2().getTitle().length() <= 0 || user.getField_2().getValue() == null){
            holder.field2.setVisibility(View.GONE);
        } else {

            String field2String = String.format(Locale.getDefault(), "%s %s", user.getField_2().getTitle(), user.getField_2().getValue());
            holder.field2.setText(field2String);
            holder.field2.setVisibility(View.VISIBLE);

        }

        if(user.getField_3() == null || user.getField_3().getTitle() == null || user.getField_3().getTitle().length() <= 0 || user.getField_3().getValue() == null){
            holder.field3.setVisibility(View.GONE);
        } else {

            String field3String = String.format(Locale.getDefault(), "%s %s", user.getField_3().getTitle(), user.getField_3().getValue());
            holder.field3.setText(field3String);
            holder.field3.setVisibility(View.VISIBLE);

        }

        if(user.getField_4() == null || user.getField_4().getTitle() == null || user.getField_4().getTitle().length() <= 0 || user.getField_4().getValue() == null){
            holder.field4.setVisibility(View.GONE);
        } else {

            String field4String = String.format(Locale.getDefault(), "%s %s", user.getField_4().getTitle(), user.getField_4().getValue());
            holder.field4.setText(field4String);
            holder.field4.setVisibility(View.VISIBLE);

        }
    }

    /**
     * With no active season, all ten prize counters are set to zero, and with no last_week the last
     * prize is 0.
     */
    private void setPrizes(User user, ViewHolder holder){
        if(user.getActive_season() != null){
            // The active season's prize counts 1 to 10 go to the stats widget in that order.
            holder.userStats.setVals(user.getActive_season().getPrize_1(), user.getActive_season().getPrize_2(), user.getActive_season().getPrize_3(), user.getActive_season().getPrize_4(), user.getActive_season().getPrize_5(), user.getActive_season().getPrize_6(), user.getActive_season().getPrize_7(), user.getActive_season().getPrize_8(), user.getActive_season().getPrize_9(), user.getActive_season().getPrize_10());
        } else {
            holder.userStats.setVals(0,0,0,0,0,0,0,0,0,0);
        }

        if(user.getLast_week() != null){
            // The last week's prize id is passed to the widget as the last prize.
            holder.userStats.setLastPrize(user.getLast_week().getPrize_id());
        } else {
            holder.userStats.setLastPrize(0);
        }
    }

    /**
     * The remove button is shown only to an admin, and never on the signed-in user's own row.
     */
    private void setRemoveState(User user, ViewHolder holder){
        if(user.getUser_id() != Const.ME.getUser_id() && isAdmin){
            holder.removerWrapper.setVisibility(View.VISIBLE);

            holder.removerWrapper.setOnClickListener((view) -> {
                // The adapter position is read at tap time and carried through the dialog to the
                // response, where that index is removed.
                removeUserDialog(user, holder.getAdapterPosition());
            });

        }
        else {
            holder.removerWrapper.setVisibility(View.GONE);
        }
    }

    /**
     * Asks for confirmation, then asks the server to remove the user from league mLeagueId.
     */
    private void removeUserDialog(final User user, final int position){
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        builder.setMessage(mContext.getString(R.string.league_details_remove_user_message));

        builder.setPositiveButton(mContext.getString(R.string.ui_yup), (d, i) -> {
            ((FActivity) mContext).showProgress();

            ApiManager.getApiService().deleteLeagueUser(mLeagueId, user.getUser_id()).enqueue(new Callback<HashMap<String, Object>>() {
                @Override
                public void onResponse(Call<HashMap<String, Object>> call, Response<HashMap<String, Object>> response) {

                    if (response.isSuccessful()) {

                        // The toast shows the message field of the response body.
                        Toast.makeText(mContext, (String) response.body().get("message"), Toast.LENGTH_SHORT).show();

                        // The index removed is the one captured when the remove button was tapped;
                        // mDataset and the adapter are updated together.
                        mDataset.remove(position);
                        adapter.notifyItemRemoved(position);
                    } else {
                        //Gestione errore
                        try {
                            // Reading the error body can throw IOException, which is only printed;
                            // progress is dismissed below in either case.
                            ErrorManager.manageError(mContext, "delete_league_user", false, response.errorBody().string());
                        }
                        catch (IOException e){
                            e.printStackTrace();
                        }

                    }

                    ((FActivity) mContext).dismissProgress();

                }

                @Override
                public void onFailure(Call<HashMap<String, Object>> call, Throwable t) {
                    ((FActivity) mContext).dismissProgress();
                    ErrorManager.manageError(mContext, null, true, null);
                }
            });
        });
        // Cancelling closes the dialog without sending a request.
        builder.setNegativeButton(mContext.getString(R.string.ui_nope), (d, i) -> d.dismiss());

        builder.create().show();

    }
}
