/*
 * Lists one row per challenge configuration, each showing its entry fee. Tapping a public row
 * joins at once through enterChallenge with the config's room size and fee. On success the
 * returned ChallengeRoom goes back to the caller with RESULT_OK and the hosting activity finishes,
 * while getMe refreshes Const.ME in the background. When isPrivate is set, a tap instead opens
 * ChallengeCreatePrivate with the config. Progress, results and finishing all go through a cast of
 * the context to FActivity.
 */
package it.selnebex.selnebex.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.selnebex.selnebex.ChallengeCreatePrivate;
import it.selnebex.selnebex.R;
import it.selnebex.selnebex.customcomps.FActivity;
import it.selnebex.selnebex.data.ChallengeConfig;
import it.selnebex.selnebex.data.ChallengeRoom;
import it.selnebex.selnebex.data.Const;
import it.selnebex.selnebex.data.User;
import it.selnebex.selnebex.helpers.ApiManager;
import it.selnebex.selnebex.helpers.ErrorManager;
import it.selnebex.selnebex.helpers.Help;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChallengeFeesAdapter extends RecyclerView.Adapter<ChallengeFeesAdapter.ViewHolder> {

    private Context mContext;
    /**
     * One row per config, in list order; a row's tap acts on that config alone.
     */
    private List<ChallengeConfig> mDataset;
    private boolean isPrivate;

    public ChallengeFeesAdapter(Context context, List<ChallengeConfig> dataset, boolean isPrivate) {
        mContext = context;
        mDataset = dataset;
        this.isPrivate = isPrivate;
    }

    @Override
    public ChallengeFeesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.row_challenge_entry_fees, parent, false);

        return new ChallengeFeesAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ChallengeConfig config = mDataset.get(position);

        // The entry fee picks the plural form and, formatted by Help.formatBigIntCurrency, fills
        // it.
        holder.entryFee.setText(String.format(Locale.getDefault(),
                mContext.getResources().getQuantityString(R.plurals.challenge_entry_fee, config.getEntry_fee()),
                Help.formatBigIntCurrency(config.getEntry_fee())));

        holder.row.setOnClickListener(v -> {
            if (!isPrivate) {
                ((FActivity) mContext).showProgress();
                ApiManager.getApiService().enterChallenge(config.getRoom_size(), config.getEntry_fee())
                        .enqueue(new Callback<ChallengeRoom>() {
                            @Override
                            public void onResponse(Call<ChallengeRoom> call, Response<ChallengeRoom> response) {
                                ((FActivity) mContext).dismissProgress();

                                if (response.isSuccessful()) {
                                    // The refresh is started but not waited for. The activity
                                    // finishes right after, so Const.ME may change after the
                                    // result has been delivered, and a failed refresh leaves it as
                                    // it was.
                                    ApiManager.getApiService().getMe().enqueue(new Callback<User>() {
                                        @Override
                                        public void onResponse(Call<User> call, Response<User> response) {
                                            // The entry fee was taken: keep the user's coins current.
                                            if (response.isSuccessful()) Const.ME = response.body();
                                        }

                                        @Override
                                        public void onFailure(Call<User> call, Throwable t) {

                                        }
                                    });
                                    // The joined room travels back in the "challenge_room" extra;
                                    // finishing returns it to the caller's onActivityResult.
                                    Intent intent = new Intent();
                                    intent.putExtra("challenge_room", response.body());
                                    ((FActivity) mContext).setResult(Activity.RESULT_OK, intent);
                                    ((FActivity) mContext).finish();
                                } else {
                                    try {
                                        // The error body is read as a string and passed to
                                        // ErrorManager under "challenge_enter"; an IOException
                                        // from reading it is only printed, so no error is shown in
                                        // that case.
                                        ErrorManager.manageError(mContext, "challenge_enter", false, response.errorBody().string());
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }

                                }
                            }

                            @Override
                            public void onFailure(Call<ChallengeRoom> call, Throwable t) {
                                ((FActivity) mContext).dismissProgress();
                                // A network failure carries no key or body; the true flag is the
                                // only thing that sets it apart from a server error.
                                ErrorManager.manageError(mContext, null, true, null);
                            }
                        });
            } else {

                // A private challenge sends nothing to the server here: the config goes to
                // ChallengeCreatePrivate, and 609 identifies that screen's result.
                Intent intent = new Intent(mContext, ChallengeCreatePrivate.class);
                intent.putExtra("selected_config", config);
                ((FActivity) mContext).startActivityForResult(intent, 609);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        View row;
        TextView entryFee;

        ViewHolder(View v) {
            super(v);
            // Clicks are taken by this card inside the row, not by the row's root view.
            row = v.findViewById(R.id.challenge_entry_card);
            entryFee = v.findViewById(R.id.challenge_entry_fee);


        }
    }
}
