/*
 * Binds user search results into RecyclerView rows: avatar, full name, nickname, a follow button,
 * last match score, country ranking and ten season prize counters. onBindViewHolder fills the
 * simple fields and sets a tap that opens the user's page, then calls setFollowState, setScores
 * and setPrizes. The follow button sends a follow or unfollow request chosen at bind time. On
 * success it changes the current user's followed count in Const.ME, flips the User's following
 * flag in the list and rebinds the row, which then builds the opposite request. The hosting
 * context must implement Follow, since its progress methods are called on each tap.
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

import it.selnebex.selnebex.Follow;
import it.selnebex.selnebex.Profile;
import it.selnebex.selnebex.R;
import it.selnebex.selnebex.UserDetails;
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

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.ViewHolder>
{
    private Context mContext;
    /**
     * Filled from a raw List, so each element is cast to User on access; a non-User element fails
     * with ClassCastException in onBindViewHolder.
     */
    private List<User> mDataset;
    /**
     * Kept so the Retrofit callback, an anonymous class in which this means the callback, can call
     * notifyItemChanged on this adapter.
     */
    private SearchAdapter adapter = this;

    public SearchAdapter(Context context, List dataset)
    {
        mContext = context;
        mDataset = dataset;
    }

    @Override
    public SearchAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Inflated without attaching; RecyclerView attaches the row itself.
        View v = LayoutInflater.from(mContext).inflate(R.layout.row_search_result, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(SearchAdapter.ViewHolder holder, int position)
    {
        User user = mDataset.get(position);

        //Set avatar, cancelling a load still pending for a reused row
        Picasso.get().cancelRequest(holder.avatar);
        // The placeholder goes in first so a recycled row never shows the previous user's picture
        // while the new one loads or when this user has no image.
        holder.avatar.setImageResource(R.drawable.imgplaceholder);

        if(user.getImage_res() != null)
            Picasso.get().load(user.getImage_res().getMedium()).into(holder.avatar);

        // The full name appears only when public_data equals 1; any other value blanks it, which
        // also clears text left from a recycled row.
        if(user.getPublic_data() == 1)
        {
            // %1s and %2s are minimum widths, not argument indexes, so names of two or more
            // characters print unchanged with one space between them.
            String fullname = String.format(Locale.getDefault(), "%1s %2s", user.getFirstname(), user.getLastname());
            holder.fullname.setText(fullname);
        }
        else
            holder.fullname.setText("");

        // A null nickname clears the field instead of keeping a recycled row's text.
        if(user.getNickname() != null)
            holder.nickname.setText(user.getNickname());
        else
            holder.nickname.setText("");


        // The lambda captures this bind's user, so setting the listener on each bind keeps a
        // recycled row from opening the previous user.
        holder.root.setOnClickListener(v -> {
            //Open user details
            Intent intent;

            // The id is compared with the current user in Const.ME: the user's own row opens
            // Profile, any other row opens UserDetails, and both get the id as the userId extra.
            if(user.getUser_id() != Const.ME.getUser_id())
                intent = new Intent(mContext, UserDetails.class);
            else //Current user
                intent = new Intent(mContext, Profile.class);

                intent.putExtra("userId", user.getUser_id());
                mContext.startActivity(intent);
        });

        // Each of these three writes only its own views, so their order does not matter.
        setFollowState(user, holder, position);
        setScores(user, holder);
        setPrizes(user, holder);
    }

    @Override
    public int getItemCount()
    {
        return mDataset.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder
    {
        /**
         * The whole row, used as the tap target that opens the user's page.
         */
        private View root;

        private ImageView avatar;

        private TextView nickname;

        private TextView fullname;

        /**
         * The tappable follow button; its background, icon and text are restyled for each state in
         * setFollowState.
         */
        private LinearLayout followWrapper;
        private ImageView followIcon;
        private TextView followText;

        private TextView lastMatch;

        private TextView countryRanking;

        private TextView prizeVal1;
        private TextView prizeVal2;
        private TextView prizeVal3;
        private TextView prizeVal4;
        private TextView prizeVal5;
        private TextView prizeVal6;
        private TextView prizeVal7;
        private TextView prizeVal8;
        private TextView prizeVal9;
        private TextView prizeVal10;

        private ImageView prizeIcon1;
        private ImageView prizeIcon2;
        private ImageView prizeIcon3;
        private ImageView prizeIcon4;
        private ImageView prizeIcon5;
        private ImageView prizeIcon6;
        private ImageView prizeIcon7;
        private ImageView prizeIcon8;
        private ImageView prizeIcon9;
        private ImageView prizeIcon10;

        ViewHolder(View v)
        {
            super(v);

            root = v;
            avatar = v.findViewById(R.id.search_avatar);
            nickname = v.findViewById(R.id.search_nickname);
            fullname = v.findViewById(R.id.search_fullname);

            followWrapper = v.findViewById(R.id.search_follow_wrapper);
            followIcon = v.findViewById(R.id.search_follow_icon);
            followText = v.findViewById(R.id.search_follow_text);

            lastMatch = v.findViewById(R.id.search_last_match);
            countryRanking = v.findViewById(R.id.search_country_ranking);

            // prizeValN and prizeIconN pair with getPrize_N and the category_N drawables in
            // setPrizes, going by the view ids from crown at 1 to like at 10.
            prizeVal1 = v.findViewById(R.id.user_stats_crown_value);
            prizeVal2 = v.findViewById(R.id.user_stats_gold_value);
            prizeVal3 = v.findViewById(R.id.user_stats_silver_value);
            prizeVal4 = v.findViewById(R.id.user_stats_bronze_value);
            prizeVal5 = v.findViewById(R.id.user_stats_medal_value);
            prizeVal6 = v.findViewById(R.id.user_stats_commendation_value);
            prizeVal7 = v.findViewById(R.id.user_stats_star_value);
            prizeVal8 = v.findViewById(R.id.user_stats_beer_value);
            prizeVal9 = v.findViewById(R.id.user_stats_coffe_value);
            prizeVal10 = v.findViewById(R.id.user_stats_like_value);

            prizeIcon1 = v.findViewById(R.id.user_stats_crown_icon);
            prizeIcon2 = v.findViewById(R.id.user_stats_gold_icon);
            prizeIcon3 = v.findViewById(R.id.user_stats_silver_icon);
            prizeIcon4 = v.findViewById(R.id.user_stats_bronze_icon);
            prizeIcon5 = v.findViewById(R.id.user_stats_medal_icon);
            prizeIcon6 = v.findViewById(R.id.user_stats_commendation_icon);
            prizeIcon7 = v.findViewById(R.id.user_stats_star_icon);
            prizeIcon8 = v.findViewById(R.id.user_stats_beer_icon);
            prizeIcon9 = v.findViewById(R.id.user_stats_coffe_icon);
            prizeIcon10 = v.findViewById(R.id.user_stats_like_icon);
        }
    }

    /**
     * Picks one of three looks for the follow button: blocked, hidden on the current user's own
     * row, or a follow/unfollow toggle. position is the adapter position at bind time and is used
     * to refresh this row after a successful request.
     */
    private void setFollowState(User user, ViewHolder holder, int position) {
        if(user.getFollow_blocked() == 1)
        {//The two users are blocked
            holder.followWrapper.setVisibility(View.VISIBLE);
            holder.followIcon.setVisibility(View.VISIBLE);
            holder.followIcon.setImageResource(R.drawable.ic_block_white);
            holder.followIcon.setBackgroundColor(ContextCompat.getColor(mContext, R.color.text_light_gray_blue));
            holder.followText.setText(mContext.getString(R.string.blocked));
            holder.followText.setTextColor(ContextCompat.getColor(mContext, R.color.text_light_gray_blue));
            holder.followWrapper.setBackground(ContextCompat.getDrawable(mContext, R.drawable.light_gray_blue_border_bold));
            // The listener is removed so a recycled row that held a toggle cannot send a request
            // for a blocked user.
            holder.followWrapper.setOnClickListener(null);
        }
        else    //No follow/unfollow button for the current user
        {
            if(user.getUser_id() == Const.ME.getUser_id())
                holder.followWrapper.setVisibility(View.GONE);
            else
            {
                holder.followWrapper.setVisibility(View.VISIBLE);

                // Built now from the state being shown, but sent only on a tap; the rebind after a
                // success replaces it with the opposite request.
                Call<HashMap<String, Object>> call;
                if(user.following())
                {//Unfollow user
                    // The icon is hidden here; the not-following branch makes it visible again
                    // when a row is reused.
                    holder.followIcon.setVisibility(View.GONE);
                    holder.followText.setTextColor(ContextCompat.getColor(mContext, android.R.color.white));
                    holder.followText.setText(mContext.getString(R.string.following));
                    // Setting a plain colour also replaces any border drawable that an earlier
                    // not-following bind left on the wrapper.
                    if(user.is_follower())  //Blue if he's a follower
                        holder.followWrapper.setBackgroundColor(ContextCompat.getColor(mContext, R.color.general_blue));
                    else
                        holder.followWrapper.setBackgroundColor(ContextCompat.getColor(mContext, R.color.general_orange));

                    call = ApiManager.getApiService().unfollowUser(user.getUser_id());
                }
                else
                {//Follow user
                    // Not following: an add icon inside a border, blue when this user already
                    // follows the current user and orange otherwise.
                    holder.followIcon.setVisibility(View.VISIBLE);
                    holder.followIcon.setImageResource(android.R.drawable.ic_input_add);
                    holder.followText.setText(mContext.getString(R.string.follow));
                    if(user.is_follower())
                    {//Follow back
                        holder.followText.setTextColor(ContextCompat.getColor(mContext, R.color.general_blue));
                        holder.followWrapper.setBackground(ContextCompat.getDrawable(mContext, R.drawable.blue_border_bold));
                        holder.followIcon.setBackgroundColor(ContextCompat.getColor(mContext, R.color.general_blue));
                    }
                    else
                    {   //Follow only
                        holder.followText.setTextColor(ContextCompat.getColor(mContext, R.color.general_orange));
                        holder.followWrapper.setBackground(ContextCompat.getDrawable(mContext, R.drawable.orange_border_bold));
                        holder.followIcon.setBackgroundColor(ContextCompat.getColor(mContext, R.color.general_orange));
                    }

                    call = ApiManager.getApiService().followUser(user.getUser_id());
                }

                // Each tap shows the Follow host's progress indicator, and both callbacks dismiss
                // it.
                holder.followWrapper.setOnClickListener(v -> {
                    ((Follow) mContext).showProgress();
                    //A Retrofit call can be executed only once, so every tap uses a fresh copy
                    call.clone().enqueue(new Callback<HashMap<String, Object>>()
                    {
                        @Override
                        public void onResponse(Call<HashMap<String, Object>> call, Response<HashMap<String, Object>> response)
                        {
                            ((Follow) mContext).dismissProgress();

                            // Only a successful response changes state. An error response shows
                            // the server's error and leaves the row as it was.
                            if(response.isSuccessful())
                            {
                                // This reads the flag before the toggle below, so it tells which
                                // request just succeeded. Example: count 5 while following means
                                // an unfollow succeeded and the count becomes 4; a count already
                                // at 0 stays 0 rather than going negative.
                                if(user.following())
                                {
                                    if(Const.ME.getFollowed_count() > 0)
                                        Const.ME.setFollowed_count(Const.ME.getFollowed_count() - 1);
                                }
                                else
                                    Const.ME.setFollowed_count(Const.ME.getFollowed_count() + 1);

                                // Flipping the flag on the User in the list makes the rebind from
                                // notifyItemChanged show the new state and build the opposite
                                // request.
                                user.setFollowing(!user.following());
                                adapter.notifyItemChanged(position);
                            }
                            else
                            {
                                try
                                {
                                    // The flag is still unflipped here, so the key names the
                                    // request that failed, post_unfollow_user when the user was
                                    // followed; the error body is read as a string and passed with
                                    // false as the third argument.
                                    ErrorManager.manageError(mContext, user.following() ? "post_unfollow_user" : "post_follow_user", false, response.errorBody().string());
                                }
                                catch(IOException e)
                                {
                                    // If the error body cannot be read, the trace is printed and
                                    // no error is passed on; progress was already dismissed above.
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<HashMap<String, Object>> call, Throwable t)
                        {
                            // The request got no response, so ErrorManager gets no key or body and
                            // true as the third argument; the follow state and counts stay
                            // unchanged.
                            ErrorManager.manageError(mContext, null, true, null);
                            ((Follow) mContext).dismissProgress();
                        }
                    });
                });
            }
        }
    }

    /**
     * Both texts are written on every bind, empty when data is missing, so recycled rows do not
     * keep another user's scores. The country ranking needs both last_week and active_season: with
     * no last week it is blank even when a season exists.
     */
    private void setScores(User user, SearchAdapter.ViewHolder holder) {
        String lastMatchScore;
        String countryRankingScore;
        if(user.getLast_week() != null)
        {
            // The score is put into a pattern from string resources, using the default locale.
            lastMatchScore = String.format(Locale.getDefault(), mContext.getString(R.string.last_match_score_format), user.getLast_week().getScore());

            if(user.getActive_season() != null)
                countryRankingScore = String.format(Locale.getDefault(), mContext.getString(R.string.country_ranking_format), user.getActive_season().getScore());
            else
                countryRankingScore = "";
        }
        else
        {
            lastMatchScore = "";
            countryRankingScore = "";
        }

        //Set scores and ranking
        holder.lastMatch.setText(lastMatchScore);
        holder.countryRanking.setText(countryRankingScore);
    }

    /**
     * With an active season, each of the ten counters shows its prize count and the highlighted
     * icon when that count is above zero, the plain icon otherwise; for example a count of 3 for
     * prize 2 gives "3" and category_02_hignlight.
     */
    private void setPrizes(User user, SearchAdapter.ViewHolder holder) {
        //Set prize counters
        if(user.getActive_season() != null)
        {
            // %d with the default locale, so digits follow the device's locale.
            holder.prizeVal1.setText(String.format(Locale.getDefault(), "%d", user.getActive_season().getPrize_1()));
            if(user.getActive_season().getPrize_1() > 0)
                holder.prizeIcon1.setImageResource(R.drawable.category_01_hignlight);
            else
                holder.prizeIcon1.setImageResource(R.drawable.category_01);

            holder.prizeVal2.setText(String.format(Locale.getDefault(), "%d", user.getActive_season().getPrize_2()));
            if(user.getActive_season().getPrize_2() > 0)
                holder.prizeIcon2.setImageResource(R.drawable.category_02_hignlight);
            else
                holder.prizeIcon2.setImageResource(R.drawable.category_02);

            holder.prizeVal3.setText(String.format(Locale.getDefault(), "%d", user.getActive_season().getPrize_3()));
            if(user.getActive_season().getPrize_3() > 0)
                holder.prizeIcon3.setImageResource(R.drawable.category_03_hignlight);
            else
                holder.prizeIcon3.setImageResource(R.drawable.category_03);

            holder.prizeVal4.setText(String.format(Locale.getDefault(), "%d", user.getActive_season().getPrize_4()));
            if(user.getActive_season().getPrize_4() > 0)
                holder.prizeIcon4.setImageResource(R.drawable.category_04_hignlight);
            else
                holder.prizeIcon4.setImageResource(R.drawable.category_04);

            holder.prizeVal5.setText(String.format(Locale.getDefault(), "%d", user.getActive_season().getPrize_5()));
            if(user.getActive_season().getPrize_5() > 0)
                holder.prizeIcon5.setImageResource(R.drawable.category_05_hignlight);
            else
                holder.prizeIcon5.setImageResource(R.drawable.category_05);

            holder.prizeVal6.setText(String.format(Locale.getDefault(), "%d", user.getActive_season().getPrize_6()));
            if(user.getActive_season().getPrize_6() > 0)
                holder.prizeIcon6.setImageResource(R.drawable.category_06_hignlight);
            else
                holder.prizeIcon6.setImageResource(R.drawable.category_06);

            holder.prizeVal7.setText(String.format(Locale.getDefault(), "%d", user.getActive_season().getPrize_7()));
            if(user.getActive_season().getPrize_7() > 0)
                holder.prizeIcon7.setImageResource(R.drawable.category_07_hignlight);
            else
                holder.prizeIcon7.setImageResource(R.drawable.category_07);

            holder.prizeVal8.setText(String.format(Locale.getDefault(), "%d", user.getActive_season().getPrize_8()));
            if(user.getActive_season().getPrize_8() > 0)
                holder.prizeIcon8.setImageResource(R.drawable.category_08_hignlight);
            else
                holder.prizeIcon8.setImageResource(R.drawable.category_08);

            holder.prizeVal9.setText(String.format(Locale.getDefault(), "%d", user.getActive_season().getPrize_9()));
            if(user.getActive_season().getPrize_9() > 0)
                holder.prizeIcon9.setImageResource(R.drawable.category_09_hignlight);
            else
                holder.prizeIcon9.setImageResource(R.drawable.category_09);

            holder.prizeVal10.setText(String.format(Locale.getDefault(), "%d", user.getActive_season().getPrize_10()));
            if(user.getActive_season().getPrize_10() > 0)
                holder.prizeIcon10.setImageResource(R.drawable.category_10_hignlight);
            else
                holder.prizeIcon10.setImageResource(R.drawable.category_10);
        }
        else    //User don't have data for this season
        {
            holder.prizeVal1.setText("0");
            holder.prizeVal2.setText("0");
            holder.prizeVal3.setText("0");
            holder.prizeVal4.setText("0");
            holder.prizeVal5.setText("0");
            holder.prizeVal6.setText("0");
            holder.prizeVal7.setText("0");
            holder.prizeVal8.setText("0");
            holder.prizeVal9.setText("0");
            holder.prizeVal10.setText("0");
        }
    }
}
