/*
 * Lets the signed-in user edit their own data and picture in the inherited registration form.
 * onCreate first runs the parent setup, then hides the email field, relabels the button and copies
 * every field of Const.ME into the inputs. The submit listener reads those inputs back into a
 * single putMe call. onActivityResult sends a freshly cropped picture with updateMeImage. Both
 * requests show the progress dialog before sending and dismiss it first in every callback, and
 * each success stores the returned user in Const.ME.
 */
package it.selnebex.selnebex;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.soundcloud.android.crop.Crop;
import com.squareup.picasso.Picasso;

import it.selnebex.selnebex.data.Const;
import it.selnebex.selnebex.data.User;
import it.selnebex.selnebex.helpers.ApiManager;
import it.selnebex.selnebex.helpers.ErrorManager;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The current user's own profile (extra "userId"): Register's form, without the email, filled from
 * Const.ME and saved with putMe. A new avatar is uploaded as soon as it is cropped.
 */
public class Profile extends Register {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The inherited views used below are only touched after the parent setup has run.
        super.onCreate(savedInstanceState);
        setTitle(R.string.social_profile_title);
        email.setVisibility(View.GONE);
        submit.setText(R.string.social_profile_save);

        // Const.ME must be set before this screen opens, because a null user throws at the first
        // getter.
        final User me = Const.ME;
        if (me.getImage_res() != null)
            Picasso.get().load(me.getImage_res().getMedium()).into(avatar);
        firstname.setText(me.getFirstname());
        lastname.setText(me.getLastname());
        nickname.setText(me.getNickname());
        // The Date is kept in the inherited newBirthdate rather than read back from the text, so
        // the display and the request can use different formats. For example, 5 March 1990 shows
        // as "5/3/1990" and is sent as "1990-03-05".
        newBirthdate = me.getBorn_date();
        if (newBirthdate != null)
            birthdate.setText(new SimpleDateFormat("d/M/yyyy", Locale.getDefault()).format(newBirthdate));
        // The server flags are ints: only 1 selects a box, and any other value leaves it
        // unselected. On submit, a selected box is sent as 1 and an unselected one as 0.
        privatedata.setSelected(me.getPublic_data() == 1);
        agree1.setSelected(me.getAgree_1() == 1);
        agree2.setSelected(me.getAgree_2() == 1);
        agree3.setSelected(me.getAgree_3() == 1);
        agree4.setSelected(me.getAgree_4() == 1);

        // Replaces Register's submit: the whole form goes out with putMe, and the returned user
        // becomes Const.ME, so Home stops opening this screen once the profile is complete.
        submit.setOnClickListener((view) -> {
            showProgress();
            // Locale.US keeps the date digits and separators fixed whatever the device locale, and
            // a missing birthdate is passed as null.
            ApiManager.getApiService().putMe(
                    firstname.getText().toString(),
                    lastname.getText().toString(),
                    nickname.getText().toString(),
                    password.getText().toString(),
                    confirmation.getText().toString(),
                    newBirthdate != null ? new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(newBirthdate) : null,
                    privatedata.isSelected() ? 1 : 0,
                    agree1.isSelected() ? 1 : 0,
                    agree2.isSelected() ? 1 : 0,
                    agree3.isSelected() ? 1 : 0,
                    agree4.isSelected() ? 1 : 0).enqueue(new Callback<User>() {
                @Override
                public void onResponse(Call<User> call, Response<User> response) {
                    dismissProgress();
                    if (response.isSuccessful()) {
                        // The body replaces the shared user before the screen closes.
                        Const.ME = response.body();
                        finish();
                    } else {
                        try {
                            // The error body text goes to ErrorManager under the "put_me" tag, and
                            // if reading it fails, the error is still reported with no body.
                            ErrorManager.manageError(mActivity, "put_me", false, response.errorBody().string());
                        } catch (IOException e) {
                            e.printStackTrace();
                            ErrorManager.manageError(mActivity, "put_me", false, null);
                        }
                    }
                }

                @Override
                public void onFailure(Call<User> call, Throwable t) {
                    dismissProgress();
                    // A transport failure, as opposed to an HTTP error, is reported with no tag
                    // and the flag set to true.
                    ErrorManager.manageError(mActivity, null, true, null);
                }
            });
        });
    }

    /**
     * Register's photo flow fills selectedAvatar with the cropped square, which is uploaded here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // The parent handles the result first, which is what leaves selectedAvatar holding the new
        // crop that the upload below reads.
        super.onActivityResult(requestCode, resultCode, data);
        // Only a completed crop uploads, so other request codes and cancelled crops stop here.
        if (requestCode == Crop.REQUEST_CROP && resultCode == RESULT_OK) {
            showProgress();
            ApiManager.getApiService().updateMeImage(RequestBody.create(MediaType.parse("image/*"), selectedAvatar)).enqueue(new Callback<User>() {
                @Override
                public void onResponse(Call<User> call, Response<User> response) {
                    dismissProgress();
                    if (response.isSuccessful()) {
                        // The screen stays open here, unlike after a save, and later reads of
                        // Const.ME see the new image URLs.
                        Const.ME = response.body();
                    } else {
                        try {
                            ErrorManager.manageError(mActivity, "put_me", false, response.errorBody().string());
                        } catch (IOException e) {
                            e.printStackTrace();
                            ErrorManager.manageError(mActivity, "put_me", false, null);
                        }
                    }
                }

                @Override
                public void onFailure(Call<User> call, Throwable t) {
                    dismissProgress();
                    ErrorManager.manageError(mActivity, null, true, null);
                }
            });
        }
    }
}
