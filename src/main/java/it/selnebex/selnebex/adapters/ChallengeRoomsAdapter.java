/*
 * Lists challenge rooms, one row each, with image, name, week, entry fee, fill status and the
 * user's placing. A tap either opens ChallengeRoomDetails at once or, when mPassRequired was set,
 * first runs checkPassword. That dialog asks the server for the room's details with the typed
 * password and opens the room only if the server accepts it. The context must be an FActivity,
 * whose progress indicator covers the password check.
 */
package it.selnebex.selnebex.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import it.selnebex.selnebex.ChallengeRoomDetails;
import it.selnebex.selnebex.R;
import it.selnebex.selnebex.customcomps.FActivity;
import it.selnebex.selnebex.data.ChallengeRoom;
import it.selnebex.selnebex.data.Const;
import it.selnebex.selnebex.helpers.ApiManager;
import it.selnebex.selnebex.helpers.ErrorManager;
import it.selnebex.selnebex.helpers.Help;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChallengeRoomsAdapter extends RecyclerView.Adapter<ChallengeRoomsAdapter.ViewHolder> {

    private Context mContext;
    private List<ChallengeRoom> mDataset;
    /**
     * Set once per adapter, so either every row asks for a password or none does.
     */
    private boolean mPassRequired;

    public ChallengeRoomsAdapter(Context context, List<ChallengeRoom> dataset, boolean passrequired) {
        mContext = context;
        mDataset = dataset;
        mPassRequired = passrequired;
    }

    @Override
    public ChallengeRoomsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.row_challenge_room, parent, false);

        return new ChallengeRoomsAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        ChallengeRoom room = mDataset.get(position);

        // The compact image variant is chosen by room size: size 6 loads
        // "/images/1_v_6_compact.png" from the selected base URL.
        Picasso.get().load(String.format(Locale.getDefault(), Const.SELECTED_BASE_URL + "/images/1_v_%d_compact.png", room.getChallenge_configuration().getRoom_size())).into(holder.image);

        // The else branch clears text a recycled row may still hold from another room.
        if (room.getName() != null && room.getName().length() > 0) {
            holder.roomName.setText(room.getName());
        } else {
            holder.roomName.setText("");
        }

        // The tag appears only when getAuto_filled() is above 0. Otherwise the label starts with a
        // space: week 12 without the tag reads " G. 12".
        holder.week.setText(String.format(Locale.getDefault(), "%s G. %d", room.getAuto_filled() > 0 ? mContext.getString(R.string.challenge_room_auto_filled_tag) : "", room.getWeek_number()));

        holder.row.setOnClickListener(v -> {

            // The rooms found by name are private; their password stays on the server, which checks it.
            if (mPassRequired) {
                checkPassword(room);
            } else {
                Intent intent = new Intent(mContext, ChallengeRoomDetails.class);
                intent.putExtra("selected_room", room);
                mContext.startActivity(intent);
            }
        });

        holder.minBid.setText(Help.formatBigIntCurrency(room.getChallenge_configuration().getEntry_fee()));

        // Green when users_count equals room_size; orange for any other count.
        if (room.getChallenge_configuration().getRoom_size() == room.getUsers_count()) {
            holder.roomStatus.setImageBitmap(Help.vectorToBitmap(mContext, R.drawable.white_circle_full, ContextCompat.getColor(mContext, R.color.general_green)));
        } else {
            holder.roomStatus.setImageBitmap(Help.vectorToBitmap(mContext, R.drawable.white_circle_full, ContextCompat.getColor(mContext, R.color.general_orange)));
        }

        // A position of 0 or less means no placing, and the label is cleared for recycled rows.
        if (room.getPosition() > 0) {
            String positionLabel = mContext.getString(R.string.challenge_room_user_position_format);
            String positionString = Integer.toString(room.getPosition());
            SpannableString positionSpan = new SpannableString(String.format(Locale.getDefault(), "%s %s", positionLabel, positionString));
            if (room.getCoin_won() > 0) {
                // The span starts one past the label, after the joining space, so only the number
                // is underlined. For a label of 8 characters and position 3, the text is 10 long
                // and characters 9 to 10 are underlined. This happens only when coins were won.
                positionSpan.setSpan(new UnderlineSpan(), positionLabel.length() + 1, positionSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            holder.userPosition.setText(positionSpan);
        } else {
            holder.userPosition.setText("");
        }
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        View row;
        ImageView image;
        TextView roomName;
        TextView week;
        TextView userPosition;
        TextView minBid;
        ImageView roomStatus;

        ViewHolder(View v) {
            super(v);
            // The whole row view is the click target.
            row = v;
            image = v.findViewById(R.id.challenge_room_image);
            roomName = v.findViewById(R.id.challenge_room_name);
            week = v.findViewById(R.id.challenge_room_week);
            userPosition = v.findViewById(R.id.challenge_room_user_position);
            minBid = v.findViewById(R.id.challenge_room_min_bid);
            roomStatus = v.findViewById(R.id.challenge_room_status);
        }
    }

    /**
     * Builds and shows a password dialog for one room. Confirm sends the typed password with
     * getChallengeRoomDetails and waits for the server's answer. The dialog closes only on cancel
     * or on a successful check; a wrong password or an error leaves it open for another try.
     */
    private void checkPassword(ChallengeRoom room) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        builder.setTitle(mContext.getString(R.string.challenge_insert_private_password));
        // Not cancelable, so back presses and outside taps cannot close it; only the cancel button
        // or a successful check can.
        builder.setCancelable(false);

        final AlertDialog dialog = builder.create();

        // Inflated without a parent because the view is handed to the dialog through setView.
        View v = LayoutInflater.from(mContext).inflate(R.layout.dialog_private_room_password, null, false);

        EditText passV = v.findViewById(R.id.room_password);
        TextView cancelV = v.findViewById(R.id.room_password_cancel);
        TextView confirmV = v.findViewById(R.id.room_password_confirm);

        cancelV.setText(mContext.getString(R.string.ui_cancel));
        confirmV.setText(mContext.getString(R.string.ui_confirm));

        cancelV.setOnClickListener(b -> dialog.dismiss());

        confirmV.setOnClickListener(b -> {
            // The text is read at confirm time, so each press sends whatever is typed then.
            String password = passV.getText().toString();
            ((FActivity) mContext).showProgress();
            ApiManager.getApiService().getChallengeRoomDetails(room.getRoom_id(), password).enqueue(new Callback<ChallengeRoom>() {
                @Override
                public void onResponse(Call<ChallengeRoom> call, Response<ChallengeRoom> response) {
                    ((FActivity) mContext).dismissProgress();
                    // A 403 response is tested before isSuccessful and taken to mean a wrong
                    // password. Only a toast is shown, and the dialog stays open.
                    if (response.code() == 403) {
                        Toast.makeText(mContext, mContext.getString(R.string.challenge_private_password_mismatch), Toast.LENGTH_SHORT).show();
                    } else if (response.isSuccessful()) {
                        dialog.dismiss();

                        // The room opens with the password the server let in.
                        Intent intent = new Intent(mContext, ChallengeRoomDetails.class);
                        intent.putExtra("selected_room", room);
                        intent.putExtra("password", password);
                        mContext.startActivity(intent);
                    } else {
                        try {
                            // Other server errors go to ErrorManager under
                            // "challenge_room_details" with the error body; an IOException from
                            // reading the body is only printed.
                            ErrorManager.manageError(mContext, "challenge_room_details", false, response.errorBody().string());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<ChallengeRoom> call, Throwable t) {
                    ((FActivity) mContext).dismissProgress();
                    ErrorManager.manageError(mContext, null, true, null);
                }
            });
        });

        // The view is attached after the listeners are wired and must be set before show for the
        // dialog to display it.
        dialog.setView(v);

        dialog.show();
    }
}
