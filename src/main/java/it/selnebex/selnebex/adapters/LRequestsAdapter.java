/*
 * Lists league membership requests and invites in a RecyclerView, from the user's side (MODE 0) or
 * a league admin's side (other modes in most branches). onBindViewHolder fills each row's image
 * and text through setText and wires two row buttons. action2 accepts the item through the API,
 * and action1 opens deleteRequestDialog to cancel or deny it. Both paths show the FActivity
 * progress indicator and send an asynchronous Retrofit call; on success they remove the item from
 * mDataset and notify the adapter, so the list passed in is changed in place. The Context is cast
 * to FActivity on these clicks, so it must be one.
 */
package it.selnebex.selnebex.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import it.selnebex.selnebex.R;
import it.selnebex.selnebex.customcomps.FActivity;
import it.selnebex.selnebex.data.LRequest;
import it.selnebex.selnebex.helpers.ApiManager;
import it.selnebex.selnebex.helpers.ErrorManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LRequestsAdapter extends RecyclerView.Adapter<LRequestsAdapter.ViewHolder>{

    private Context mContext;
    private int MODE; //0 for user, 1 for admin
    private List<LRequest> mDataset;

    /**
     * Gives the anonymous Retrofit callbacks a way to reach the adapter, since inside them this
     * means the callback itself.
     */
    private LRequestsAdapter adapter = this;

    public LRequestsAdapter(Context context, List<LRequest> dataset, int mode){
        mContext = context;
        mDataset = dataset;
        MODE = mode;
    }

    /**
     * Looks up the row's views once per inflated row, so binding a recycled row does not search
     * the layout again.
     */
    class ViewHolder extends RecyclerView.ViewHolder{

        private ImageView image;
        private TextView mainlabel;
        private TextView secondarylabel;
        private ImageView action1, action2;


        private ViewHolder(View v){
            super(v);

            image = v.findViewById(R.id.image);
            mainlabel = v.findViewById(R.id.name);
            secondarylabel = v.findViewById(R.id.name2);
            action1 = v.findViewById(R.id.action1);
            action2 = v.findViewById(R.id.action2);



        }

    }

    @Override
    public LRequestsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated with attachToRoot false because RecyclerView attaches it itself.
        View v = LayoutInflater.from(mContext).inflate(R.layout.row_lrequest, parent, false);

        return new LRequestsAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final LRequestsAdapter.ViewHolder holder, int position) {
        final LRequest req = mDataset.get(position);

        holder.image.setImageResource(R.drawable.imgplaceholder); //place-holder 1st

        // In user mode the row shows the league's small image, and in admin mode the user's; with
        // no image resource the placeholder set above stays.
        if(MODE == 0){
            if(req.getLeague().getImage_res() != null) {
                Picasso.get().load(req.getLeague().getImage_res().getSmall()).into(holder.image);
            }

        }
        else {
            if(req.getUser().getImage_res() != null) {
                Picasso.get().load(req.getUser().getImage_res().getSmall()).into(holder.image);
            }
        }

        // The accept button appears only where the viewer is the one who can accept: a user on an
        // invite, an admin on a request. A user's own request or an admin's own invite can only be
        // withdrawn through action1.
        if(MODE == 0 && req.getType().equals("request"))
            holder.action2.setVisibility(View.GONE);
        else if(MODE == 0 && req.getType().equals("invite"))
            holder.action2.setVisibility(View.VISIBLE);
        else if(MODE == 1 && req.getType().equals("request"))
            holder.action2.setVisibility(View.VISIBLE);
        else if(MODE == 1 && req.getType().equals("invite"))
            holder.action2.setVisibility(View.GONE);

        setText(holder, req);

        holder.action1.setOnClickListener(v -> deleteRequestDialog(holder, req));

        holder.action2.setOnClickListener(view -> {


            ((FActivity) mContext).showProgress();

            // The position is read at click time, not at bind time, because earlier removals shift
            // the rows; the callback removes exactly this index when the server answers.
            final int selectedPosition = holder.getAdapterPosition();

            Call<HashMap<String, Object>> call;

            // Mode 0 accepts an invite by request id alone; the admin branch accepts a join
            // request and also needs the league id.
            if(MODE == 0)
                call = ApiManager.getApiService().acceptInvite(req.getRequest_id());
            else
                call = ApiManager.getApiService().acceptRequest(req.getLeague().getLeague_id(), req.getRequest_id());


            call.enqueue(new Callback<HashMap<String, Object>>() {

                @Override
                public void onResponse(Call<HashMap<String, Object>> call, Response<HashMap<String, Object>> response) {

                    if (response.isSuccessful()) {
                        // The list and the adapter are changed together so the count RecyclerView
                        // sees matches mDataset.
                        mDataset.remove(selectedPosition);
                        adapter.notifyItemRemoved(selectedPosition);

                        // The toast text is the message field of the server's JSON body.
                        Toast.makeText(mContext, (String) response.body().get("message"), Toast.LENGTH_SHORT).show();
                    } else {
                        //Gestione errore
                        try {
                            // Reading the error body can throw IOException, which is only printed;
                            // the progress indicator is still dismissed below.
                            ErrorManager.manageError(mContext, "accept_invite_request", false, response.errorBody().string());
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
                    // A network failure goes to the generic error handling, with no context key
                    // and no body.
                    ErrorManager.manageError(mContext, null, true, null);
                }
            });

        });

    }

    /**
     * Builds both labels with bold spans, the whole league name being bold. Where the text ends
     * with a name, the span runs from temp.length() minus the name length to the end. For example,
     * a 20-character description, a space and the name Bob make 24 characters, bold from 21 to 24.
     */
    private void setText(ViewHolder holder, LRequest req){

        SpannableString mainText = new SpannableString(req.getLeague().getName());
        mainText.setSpan(new StyleSpan(Typeface.BOLD), 0, req.getLeague().getName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString secondaryText;

        if(MODE == 0){
            // A user's own request gets fixed text; an invite also names the user who created it.
            if(req.getType().equals("request"))
                secondaryText = new SpannableString(mContext.getString(R.string.lrequest_user_request_desc));
            else {
                String temp = mContext.getString(R.string.lrequest_user_invite_desc) + " " + req.getCreated_by_user().getVisibleName();
                secondaryText = new SpannableString(temp);
                secondaryText.setSpan(new StyleSpan(Typeface.BOLD), (temp.length() - req.getCreated_by_user().getVisibleName().length()), temp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } else {
            // In admin mode any type other than request is handled as an invite. A request puts
            // the user's name first and bolds characters 0 to its length.
            if(req.getType().equals("request")) {
                String temp = req.getUser().getVisibleName() + " " + mContext.getString(R.string.lrequest_admin_request_desc);
                secondaryText = new SpannableString(temp);
                secondaryText.setSpan(new StyleSpan(Typeface.BOLD), 0, req.getUser().getVisibleName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            else {
                String temp = mContext.getString(R.string.lrequest_admin_invite_desc) + " " + req.getUser().getVisibleName();
                secondaryText = new SpannableString(temp);
                secondaryText.setSpan(new StyleSpan(Typeface.BOLD), temp.length() - req.getUser().getVisibleName().length(), temp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        holder.mainlabel.setText(mainText);
        holder.secondarylabel.setText(secondaryText);

    }

    @Override
    public int getItemCount() {
        // The count is read from the live list, so removals made in the callbacks are reflected at
        // once.
        return mDataset.size();
    }


    /**
     * Asks for confirmation before withdrawing or refusing an item. The message template depends
     * on mode and type and gets the league name, and in admin mode the user label built below as
     * well.
     */
    private void deleteRequestDialog(ViewHolder holder, LRequest req){
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        String message;

        if(MODE == 0){
            if(req.getType().equals("request")) {
                message = String.format(Locale.getDefault(), mContext.getString(R.string.lrequest_user_cancel_request), req.getLeague().getName());
            }
            else {
                message = String.format(Locale.getDefault(), mContext.getString(R.string.lrequest_user_deny_invite), req.getLeague().getName());
            }
        } else {

            // The label is the nickname, extended to nickname - first last only when the first
            // name is non-null and non-empty.
            String username = req.getUser().getNickname();
            if(req.getUser().getFirstname() != null && req.getUser().getFirstname().length() > 0)
                username += " - " + req.getUser().getFirstname() + " " + req.getUser().getLastname();


            if(req.getType().equals("request")) {
                message = String.format(Locale.getDefault(), mContext.getString(R.string.lrequest_admin_deny_request), username, req.getLeague().getName());
            }
            else {
                message = String.format(Locale.getDefault(), mContext.getString(R.string.lrequest_admin_cancel_invite), username, req.getLeague().getName());
            }

        }


        builder.setMessage(message);

        builder.setPositiveButton(mContext.getString(R.string.ui_yup), (d, i) -> {
            ((FActivity) mContext).showProgress();

            // As when accepting, the index is taken when the user confirms, not when the dialog
            // was built.
            final int selectedPosition = holder.getAdapterPosition();

            Call<HashMap<String, Object>> call;

            // Mode 0 uses deleteRequest both to cancel a request and to refuse an invite. The
            // admin branch uses deleteInvite with the league id both to deny a request and to
            // cancel an invite.
            if(MODE == 0)
                call = ApiManager.getApiService().deleteRequest(req.getRequest_id());
            else
                call = ApiManager.getApiService().deleteInvite(req.getLeague().getLeague_id(), req.getRequest_id());


            call.enqueue(new Callback<HashMap<String, Object>>() {

                @Override
                public void onResponse(Call<HashMap<String, Object>> call, Response<HashMap<String, Object>> response) {

                    if (response.isSuccessful()) {

                        // Removing the item and notifying the adapter together keeps the list and
                        // RecyclerView in step.
                        mDataset.remove(selectedPosition);
                        adapter.notifyItemRemoved(selectedPosition);

                        Toast.makeText(mContext, (String) response.body().get("message"), Toast.LENGTH_SHORT).show();
                    } else {
                        //Gestione errore
                        try {
                            ErrorManager.manageError(mContext, "delete_request", false, response.errorBody().string());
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
        // Declining only closes the dialog; nothing is sent.
        builder.setNegativeButton(mContext.getString(R.string.ui_nope), (d, i) -> d.dismiss());

        builder.create().show();
    }
}
