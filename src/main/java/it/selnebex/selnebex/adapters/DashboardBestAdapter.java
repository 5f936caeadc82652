/*
 * Shows a list of dashboard users with avatar, name, nickname, a follow control, up to four score
 * fields and a prize recap. A row tap opens UserDetails for another user, or Profile for the
 * signed-in user held in Const.ME. The follow control calls followUser or unfollowUser. On success
 * it flips the user's local following flag and rebinds that row through notifyItemChanged, which
 * redraws the control. Const.ME must be set before any row binds, since both the tap target and
 * the follow state compare against its user id.
 */
package it.selnebex.selnebex.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import it.selnebex.selnebex.Profile;
import it.selnebex.selnebex.R;
import it.selnebex.selnebex.UserDetails;
import it.selnebex.selnebex.customcomps.FActivity;
import it.selnebex.selnebex.customcomps.UserStatsRecap;
import it.selnebex.selnebex.data.Const;
import it.selnebex.selnebex.data.DashboardUser;
import it.selnebex.selnebex.helpers.ApiManager;
import it.selnebex.selnebex.helpers.ErrorManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DashboardBestAdapter extends RecyclerView.Adapter<DashboardBestAdapter.ViewHolder> {
    /**
     * Holds this adapter so the anonymous Callback below can call notifyItemChanged; inside the
     * Callback, this would be the callback object.
     */
    private DashboardBestAdapter adapter = this;
    private Context mContext;
    private List<DashboardUser> mDataset;

    public DashboardBestAdapter(Context context, List<DashboardUser> dataset) {
        mContext = context;
        mDataset = dataset;
    }

    @Override
    public DashboardBestAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.row_dashboard_best_user, parent, false);
        return new DashboardBestAdapter.ViewHolder(v);

    }

    @Override
    public void onBindViewHolder(DashboardBestAdapter.ViewHolder holder, int position) {

        DashboardUser user = mDataset.get(position);
        // Cancelling the pending load before showing the placeholder keeps a recycled row from
        // receiving the previous user's avatar when that load finishes. Users without an image
        // keep the placeholder.
        Picasso.get().cancelRequest(holder.avatar);
        holder.avatar.setImageResource(R.drawable.imgplaceholder);
        if (user.getImage_res() != null) {
            Picasso.get().load(user.getImage_res().getMedium()).into(holder.avatar);
        }

        // The full name is shown only when public_data is 1 and is cleared for any other value.
        if (user.getPublic_data() == 1) {
            // In "%1s %2s" the digits are minimum widths, not argument indices. The names are used
            // in order, and a one-letter last name is padded to two characters.
            String fullname = String.format(Locale.getDefault(),
                    "%1s %2s",
                    user.getFirstname(),
                    user.getLastname());
            holder.fullname.setText(fullname);
        } else {
            holder.fullname.setText("");
        }

        if (user.getNickname() != null) {
            holder.nickname.setText(user.getNickname());
        } else {
            holder.nickname.setText("");
        }

        holder.root.setOnClickListener(v -> {
            Intent intent;
            // Either screen gets the id as "userId"; only the target differs.
            if (user.getUser_id() != Const.ME.getUser_id()) {
                intent = new Intent(mContext, UserDetails.class);
            } else {
                intent = new Intent(mContext, Profile.class);
            }
            intent.putExtra("userId", user.getUser_id());
            mContext.startActivity(intent);
        });

        // Each helper sets every view it touches in every branch it takes, which overwrites a
        // recycled row's previous state.
        setFollowState(user, holder, position);
        setScores(user, holder);
        setPrizes(user, holder);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * Chooses among three states in order: blocked wins over everything, then the signed-in user's
     * own row hides the control, and every other user gets a follow or unfollow button.
     */
    private void setFollowState(DashboardUser user, ViewHolder holder, int position) {
        if (user.getFollow_blocked() == 1) {
            holder.followWrapper.setVisibility(View.VISIBLE);
            holder.followIcon.setVisibility(View.VISIBLE);
            holder.followIcon.setImageResource(R.drawable.ic_block_white);
            holder.followIcon.setBackgroundColor(ContextCompat.getColor(mContext, R.color.text_light_gray_blue));

            holder.followText.setText(mContext.getString(R.string.blocked));
            holder.followText.setTextColor(ContextCompat.getColor(mContext, R.color.text_light_gray_blue));
            holder.followWrapper.setBackground(ContextCompat.getDrawable(mContext, R.drawable.light_gray_blue_border_bold));
            // A blocked user gets no click action, and the listener a recycled row may carry is
            // removed.
            holder.followWrapper.setOnClickListener(null);
        } else if (user.getUser_id() == Const.ME.getUser_id()) {
            holder.followWrapper.setVisibility(View.GONE);
        } else {
            holder.followWrapper.setVisibility(View.VISIBLE);

            // Following shows a filled background with no icon: blue when is_follower() is true,
            // orange otherwise.
            if (user.isFollowing()) {
                holder.followIcon.setVisibility(View.GONE);
                holder.followText.setTextColor(ContextCompat.getColor(mContext, android.R.color.white));
                holder.followText.setText(mContext.getString(R.string.following));

                if (user.is_follower()) {
                    holder.followWrapper.setBackgroundColor(ContextCompat.getColor(mContext, R.color.general_blue));
                } else {
                    holder.followWrapper.setBackgroundColor(ContextCompat.getColor(mContext, R.color.general_orange));
                }
            } else {
                // Not following shows an outlined button with an add icon, coloured blue or orange
                // by is_follower() like the filled one.
                holder.followIcon.setVisibility(View.VISIBLE);
                holder.followIcon.setImageResource(android.R.drawable.ic_input_add);
                holder.followText.setText(mContext.getString(R.string.follow));

                if (user.is_follower()) {
                    holder.followText.setTextColor(ContextCompat.getColor(mContext, R.color.general_blue));
                    holder.followWrapper.setBackground(ContextCompat.getDrawable(mContext, R.drawable.blue_border_bold));
                    holder.followIcon.setBackgroundColor(ContextCompat.getColor(mContext, R.color.general_blue));
                } else {
                    holder.followText.setTextColor(ContextCompat.getColor(mContext, R.color.general_orange));
                    holder.followWrapper.setBackground(ContextCompat.getDrawable(mContext, R.drawable.orange_border_bold));
                    holder.followIcon.setBackgroundColor(ContextCompat.getColor(mContext, R.color.general_orange));
                }
            }

            holder.followWrapper.setOnClickListener(v -> {
                ((FActivity) mContext).showProgress();
                Call<HashMap<String, Object>> call;
                // The flag is read at click time, so the request matches what the row currently
                // shows.
                if (user.isFollowing()) {
                    call = ApiManager.getApiService().unfollowUser(user.getUser_id());
                } else {
                    call = ApiManager.getApiService().followUser(user.getUser_id());
                }

                call.enqueue(new Callback<HashMap<String, Object>>() {
                    @Override
                    public void onResponse(Call<HashMap<String, Object>> call, Response<HashMap<String, Object>> response) {
                        ((FActivity) mContext).dismissProgress();

                        if (response.isSuccessful()) {
                            // The local flag flips only after the server accepts.
                            // notifyItemChanged then rebinds the row, and setFollowState redraws
                            // it from the new flag.
                            user.setFollowing(!user.isFollowing());
                            adapter.notifyItemChanged(position);
                        } else {
                            try {
                                // The key comes from the flag, which is unchanged after a failure:
                                // a flag still true means an unfollow was refused.
                                ErrorManager.manageError(mContext, user.isFollowing() ? "post_unfollow_user" : "post_follow_user", false, response.errorBody().string());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<HashMap<String, Object>> call, Throwable t) {
                        ErrorManager.manageError(mContext, null, true, null);
                        ((FActivity) mContext).dismissProgress();
                    }
                });
            });
        }
    }

    private void setScores(DashboardUser user, ViewHolder holder) {
        // Each of the four fields follows the same rule: shown as "title value" only when it
        // exists, its title is non-empty and its value is non-null, otherwise hidden. A title
        // "Points" with value 120 shows "Points 120".
        if (user.getField_1() != null
                && user.getField_1().getTitle() != null
                && user.getField_1().getTitle().length() > 0
                && user.getField_1().getValue() != null) {

            String field1String = String.format(Locale.getDefault(), "%s %s", user.getField_1().getTitle(), user.getField_1().getValue());
            holder.field1.setText(field1String);
            holder.field1.setVisibility(View.VISIBLE);
        } else {
            holder.field1.setVisibility(View.GONE);
        }

        if (user.getField_2() != null
                && user.getField_2().getTitle() != null
                && user.getField_2().getTitle().length() > 0
                && user.getField_2().getValue() != null) {

            String field2String = String.format(Locale.getDefault(), "%s %s", user.getField_2().getTitle(), user.getField_2().getValue());
            holder.field2.setText(field2String);
            holder.field2.setVisibility(View.VISIBLE);
        } else {
            holder.field2.setVisibility(View.GONE);
        }

        if (user.getField_3() != null
                && user.getField_3().getTitle() != null
                && user.getField_3().getTitle().length() > 0
                && user.getField_3().getValue() != null) {

            String field3String = String.format(Locale.getDefault(), "%s %s", user.getField_3().getTitle(), user.getField_3().getValue());
            holder.field3.setText(field3String);
            holder.field3.setVisibility(View.VISIBLE);
        } else {
            holder.field3.setVisibility(View.GONE);
        }

        if (user.getField_4() != null
                && user.getField_4().getTitle() != null
                && user.getField_4().getTitle().length() > 0
                && user.getField_4().getValue() != null) {

            String field4String = String.format(Locale.getDefault(), "%s %s", user.getField_4().getTitle(), user.getField_4().getValue());
            holder.field4.setText(field4String);
            holder.field4.setVisibility(View.VISIBLE);
        } else {
            holder.field4.setVisibility(View.GONE);
        }
    }

    private void setPrizes(DashboardUser user, ViewHolder holder) {
        // The ten prize values are passed to UserStatsRecap in order, first to tenth.
        holder.statsRecap.setVals(
                user.getPrize_1(), user.getPrize_2(), user.getPrize_3(), user.getPrize_4(), user.getPrize_5(),
                user.getPrize_6(), user.getPrize_7(), user.getPrize_8(), user.getPrize_9(), user.getPrize_10());

        // A user with no last-week record gets 0 as the last prize.
        if (user.getLast_week() != null) {
            holder.statsRecap.setLastPrize(user.getLast_week().getPrize_id());
        } else {
            holder.statsRecap.setLastPrize(0);
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private View root;
        private ImageView avatar;
        private TextView nickname;
        private TextView fullname;
        /**
         * The follow control: its background, visibility and click action are set by
         * setFollowState.
         */
        private LinearLayout followWrapper;
        private ImageView followIcon;
        private TextView followText;
        private TextView field1;
        private TextView field2;
        private TextView field3;
        private TextView field4;
        /**
         * Custom view that receives the ten prize values and the last prize id from setPrizes.
         */
        private UserStatsRecap statsRecap;

        ViewHolder(View v) {
            super(v);
            root = v;
            avatar = v.findViewById(R.id.dashboard_best_user_avatar);
            nickname = v.findViewById(R.id.dashboard_best_user_nickname);
            fullname = v.findViewById(R.id.dashboard_best_user_fullname);
            followWrapper = v.findViewById(R.id.dashboard_best_user_follow_wrapper);
            followIcon = v.findViewById(R.id.dashboard_best_user_follow_icon);
            followText = v.findViewById(R.id.dashboard_best_user_follow_text);
            field1 = v.findViewById(R.id.dashboard_best_user_field_1);
            field2 = v.findViewById(R.id.dashboard_best_user_field_2);
            field3 = v.findViewById(R.id.dashboard_best_user_field_3);
            field4 = v.findViewById(R.id.dashboard_best_user_field_4);
            statsRecap = v.findViewById(R.id.dashboard_best_user_stats);
        }
    }
}
