/*
 * Binds a list of users into rows that show an avatar, names, up to four styled score lines, ten
 * season prize counters and a follow button. onBindViewHolder fills each row and passes the follow
 * button to setFollowState, the score lines to setScores (through fieldText) and the prize
 * counters to setPrizes. Tapping a row opens either the own profile or another user's detail
 * screen, chosen by comparing the row's id with Const.ME. Tapping the follow button sends a follow
 * or unfollow request. On success it flips the user's following flag in the shared list, refreshes
 * Const.ME in the background and rebinds that row, so the button's look and the next request both
 * come from the new state.
 */
package it.selnebex.selnebex.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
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
import it.selnebex.selnebex.data.User;
import it.selnebex.selnebex.data.UserScoreBoard;
import it.selnebex.selnebex.helpers.ApiManager;
import it.selnebex.selnebex.helpers.ErrorManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FollowAdapter extends RecyclerView.Adapter<FollowAdapter.ViewHolder> {

    /**
     * Used for inflation, resources and starting screens; the follow button and its callbacks cast
     * it to FActivity.
     */
    private Context mContext;
    /**
     * The caller's list itself, not a copy, so follow toggles write into the caller's User
     * objects.
     */
    private List<User> mDataset;
    /**
     * Lets the anonymous Retrofit callbacks reach the adapter, since inside them this means the
     * callback.
     */
    private FollowAdapter adapter = this;

    /**
     * Caches every view of one row_follow_user row, so binding a recycled row does no findViewById
     * lookups.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private View root;
        private ImageView avatar;
        private TextView nickname;
        private TextView fullname;
        private LinearLayout followWrapper;
        private ImageView followIcon;
        private TextView followText;
        private TextView field1;
        private TextView field2;
        private TextView field3;
        private TextView field4;
        private UserStatsRecap userStats;
        private TextView autofilled;

        ViewHolder(View v) {
            super(v);
            root = v;
            avatar = v.findViewById(R.id.follow_user_avatar);
            nickname = v.findViewById(R.id.follow_user_nickname);
            fullname = v.findViewById(R.id.follow_user_fullname);
            followWrapper = v.findViewById(R.id.follow_user_follow_wrapper);
            followIcon = v.findViewById(R.id.follow_user_follow_icon);
            followText = v.findViewById(R.id.follow_user_follow_text);
            field1 = v.findViewById(R.id.follow_user_field_1);
            field2 = v.findViewById(R.id.follow_user_field_2);
            field3 = v.findViewById(R.id.follow_user_field_3);
            field4 = v.findViewById(R.id.follow_user_field_4);
            userStats = v.findViewById(R.id.follow_user_stats);
            autofilled = v.findViewById(R.id.autofilled);
        }
    }

    /**
     * The list is raw, and onBindViewHolder reads its elements as User, so an element of any other
     * type fails there with a ClassCastException.
     */
    public FollowAdapter(Context context, List dataset) {
        mContext = context;
        mDataset = dataset;
    }

    @Override
    public FollowAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.row_follow_user, parent, false);
        return new FollowAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(FollowAdapter.ViewHolder holder, int position) {
        // Every view below is set on both branches of its condition because rows are recycled, and
        // a view left unset would keep the previous user's data.
        final User user = mDataset.get(position);

        // A load still pending for a reused row is cancelled and the placeholder set first, so the
        // row never shows the previous user's avatar while Picasso loads, or at all when there is
        // no image.
        Picasso.get().cancelRequest(holder.avatar);
        holder.avatar.setImageResource(R.drawable.imgplaceholder);
        if (user.getImage_res() != null) {
            Picasso.get().load(user.getImage_res().getMedium()).into(holder.avatar);
        }
        // The full name shows only when public_data is exactly 1. In "%1s %2s" the 1 and 2 are
        // minimum widths, so last name "A" prints as " A", giving e.g. "Ann  A".
        if (user.getPublic_data() == 1) {
            String fullname = String.format(Locale.getDefault(),"%1s %2s", user.getFirstname(), user.getLastname());
            holder.fullname.setText(fullname);
        } else {
            holder.fullname.setText("");
        }
        if (user.getNickname() != null)
            holder.nickname.setText(user.getNickname());
        else
            holder.nickname.setText("");

        // if the user is myself go to my profile otherwise go to user detail
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // Const.ME must be set before a tap, because its id is read when the row is
                // clicked, not when it is bound.
                if (user.getUser_id() != Const.ME.getUser_id())
                    intent = new Intent(mContext, UserDetails.class);
                else
                    intent = new Intent(mContext, Profile.class);
                // Both target screens receive the id under the same "userId" key.
                intent.putExtra("userId", user.getUser_id());
                mContext.startActivity(intent);
            }
        });
        // set follow state
        setFollowState(user, holder, position);

        setScores(user, holder);
        setPrizes(user, holder);
        if (user.getAuto_filled() == 1) {
            holder.autofilled.setVisibility(View.VISIBLE);
        } else {
            holder.autofilled.setVisibility(View.GONE);
        }
    }

    /**
     * Chooses among three button states: blocked (grey, no action); hidden on the signed-in user's
     * own row; or follow/unfollow, colored blue when the row user follows back and orange
     * otherwise. The request is built here, before any tap, so it always matches the state drawn.
     */
    private void setFollowState(User user, ViewHolder holder, int position) {
        if (user.getFollow_blocked() == 1) {
            holder.followWrapper.setVisibility(View.VISIBLE);
            holder.followIcon.setVisibility(View.VISIBLE);
            holder.followIcon.setImageResource(R.drawable.ic_block_white);
            holder.followIcon.setBackgroundColor(ContextCompat.getColor(mContext, R.color.text_light_gray_blue));
            holder.followText.setText(mContext.getString(R.string.blocked));
            holder.followText.setTextColor(ContextCompat.getColor(mContext, R.color.text_light_gray_blue));
            holder.followWrapper.setBackground(ContextCompat.getDrawable(mContext, R.drawable.light_gray_blue_border_bold));
            // Clearing the listener matters for recycled rows, since otherwise a blocked row would
            // keep a follow action bound for an earlier user.
            holder.followWrapper.setOnClickListener(null);
        } else {
            if (user.getUser_id() == Const.ME.getUser_id()) {
                holder.followWrapper.setVisibility(View.GONE);
            } else {
                holder.followWrapper.setVisibility(View.VISIBLE);
                Call<HashMap<String, Object>> call;
                // When following is true the button is solid, with white text and no icon, and a
                // tap unfollows. When it is false the button is outlined with a plus icon, and a
                // tap follows.
                if (user.following()) {
                    holder.followIcon.setVisibility(View.GONE);
                    holder.followText.setTextColor(ContextCompat.getColor(mContext, android.R.color.white));
                    holder.followText.setText(mContext.getString(R.string.following));
                    if (user.is_follower())
                        holder.followWrapper.setBackgroundColor(ContextCompat.getColor(mContext, R.color.general_blue));
                    else
                        holder.followWrapper.setBackgroundColor(ContextCompat.getColor(mContext, R.color.general_orange));
                    call = ApiManager.getApiService().unfollowUser(user.getUser_id());
                } else {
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
                    call = ApiManager.getApiService().followUser(user.getUser_id());
                }
                // Each tap sends a fresh copy of the request prepared at bind time: an unfollow
                // while following, a follow otherwise. The context must be an FActivity or the
                // cast throws on tap.
                holder.followWrapper.setOnClickListener(v -> {
                    ((FActivity) mContext).showProgress();
                    // The clone is needed because a Retrofit Call can run only once, so reusing
                    // the bound call on a second tap would throw IllegalStateException.
                    call.clone().enqueue(new Callback<HashMap<String, Object>>() {
                        @Override
                        public void onResponse(Call<HashMap<String, Object>> call, Response<HashMap<String, Object>> response) {
                            ((FActivity) mContext).dismissProgress();
                            // A non-success HTTP status shows the server's error and leaves the
                            // follow state as it was.
                            if (response.isSuccessful()) {
                                // Refreshes the cached signed-in user in the background. Nothing
                                // waits for the result, and a failure leaves Const.ME as it was.
                                ApiManager.getApiService().getMe().enqueue(new Callback<User>() {
                                    @Override
                                    public void onResponse(Call<User> call, Response<User> response) {
                                        if (response.isSuccessful()) {
                                            Const.ME = response.body();
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<User> call, Throwable t) {

                                    }
                                });
                                // toggle user follows
                                user.setFollowing(!user.following());
                                // Rebinding this row rereads user.following(), so the button is
                                // redrawn and its request is rebuilt as the opposite action.
                                adapter.notifyItemChanged(position);
                            } else {
                                try {
                                    // The flag is unchanged on failure, so following=true means
                                    // the failed call was an unfollow and picks
                                    // "post_unfollow_user".
                                    ErrorManager.manageError(mContext, user.following() ? "post_unfollow_user" : "post_follow_user", false, response.errorBody().string());
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<HashMap<String, Object>> call, Throwable t) {
                            // Reached when there is no HTTP response at all, and reported as a
                            // generic error with no key or body.
                            ErrorManager.manageError(mContext, null, true, null);
                            ((FActivity) mContext).dismissProgress();
                        }
                    });
                });
            }
        }
    }

    /**
     * Each of the four score lines shows only when its object, a non-empty title and a value are
     * all present. Otherwise it is GONE, which also clears a recycled row; a title of "" hides the
     * line even when a value exists.
     */
    private void setScores(User user, ViewHolder holder) {
        if (user.getField_1() != null && user.getField_1().getTitle() != null && user.getField_1().getTitle().length() > 0 && user.getField_1().getValue() != null) {
            holder.field1.setText(fieldText(user.getField_1()));
            holder.field1.setVisibility(View.VISIBLE);
        } else {
            holder.field1.setVisibility(View.GONE);
        }
        if (user.getField_2() != null && user.getField_2().getTitle() != null && user.getField_2().getTitle().length() > 0 && user.getField_2().getValue() != null) {
            holder.field2.setText(fieldText(user.getField_2()));
            holder.field2.setVisibility(View.VISIBLE);
        } else {
            holder.field2.setVisibility(View.GONE);
        }
        if (user.getField_3() != null && user.getField_3().getTitle() != null && user.getField_3().getTitle().length() > 0 && user.getField_3().getValue() != null) {
            holder.field3.setText(fieldText(user.getField_3()));
            holder.field3.setVisibility(View.VISIBLE);
        } else {
            holder.field3.setVisibility(View.GONE);
        }
        if (user.getField_4() != null && user.getField_4().getTitle() != null && user.getField_4().getTitle().length() > 0 && user.getField_4().getValue() != null) {
            holder.field4.setText(fieldText(user.getField_4()));
            holder.field4.setVisibility(View.VISIBLE);
        } else {
            holder.field4.setVisibility(View.GONE);
        }
    }

    private SpannableString fieldText(UserScoreBoard usb) {
        // Joins title and value with one space and styles the whole string. For example, title
        // "Points", value 42 and style "bold" give a bold "Points 42". A null or unrecognized
        // style leaves the text plain, and matching is case-sensitive, so "Bold" stays plain.
        SpannableString text = new SpannableString(String.format(Locale.getDefault(), "%s %s", usb.getTitle(), usb.getValue()));
        if (usb.getText_style() != null) {
            switch (usb.getText_style()) {
                case "bold":
                    text.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    break;
                case "italic":
                    text.setSpan(new StyleSpan(Typeface.ITALIC), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    break;
                case "underline":
                    text.setSpan(new UnderlineSpan(), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    break;
                default:
                    break;
            }
        }
        return text;
    }

    private void setPrizes(User user, ViewHolder holder) {
        // Without an active season all ten counters are zeroed, so a recycled row never shows
        // another user's prizes.
        if (user.getActive_season() != null)
            holder.userStats.setVals(
                    user.getActive_season().getPrize_1(),
                    user.getActive_season().getPrize_2(),
                    user.getActive_season().getPrize_3(),
                    user.getActive_season().getPrize_4(),
                    user.getActive_season().getPrize_5(),
                    user.getActive_season().getPrize_6(),
                    user.getActive_season().getPrize_7(),
                    user.getActive_season().getPrize_8(),
                    user.getActive_season().getPrize_9(),
                    user.getActive_season().getPrize_10());
        else
            holder.userStats.setVals(0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        // Without a last week there is no last prize.
        if (user.getLast_week() != null)
            holder.userStats.setLastPrize(user.getLast_week().getPrize_id());
        else
            holder.userStats.setLastPrize(0);
    }

    /*
     * Return the amount of items
     */
    @Override
    public int getItemCount() {
        // Reads the shared list live, so the caller must notify the adapter after changing that
        // list.
        return mDataset.size();
    }
}
