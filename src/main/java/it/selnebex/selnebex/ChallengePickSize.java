/*
 * Fetches every room configuration from the server and lists it grouped by size for the
 * private-room flow. The answer is a JSON object: its "sizes" array holds the keys, and its
 * "configurations" object maps each key to an array of configurations. A successful 607 result is
 * relayed unchanged to this activity's caller, and the screen closes.
 */
package it.selnebex.selnebex;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import it.selnebex.selnebex.adapters.ChallengeConfigsAdapter;
import it.selnebex.selnebex.customcomps.FActivity;
import it.selnebex.selnebex.data.ChallengeConfig;
import it.selnebex.selnebex.helpers.ApiManager;
import it.selnebex.selnebex.helpers.ErrorManager;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * First step of a private room: the room sizes, without the private cell. A size opens
 * ChallengeAmounts in private mode (607), whose room is handed back to the caller.
 */
public class ChallengePickSize extends FActivity {

    private Toolbar toolbar;
    private RecyclerView recycler;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_challenge_pick_size);

        toolbar = findViewById(R.id.challenge_pick_size_toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(mActivity, android.R.color.white));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
        toolbar.setTitle(getString(R.string.challenge_pick_size_title));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            supportInvalidateOptionsMenu();
        }

        recycler = findViewById(R.id.challenge_pick_size_recycler);

        // The progress dialog stays up until either callback dismisses it, whatever the outcome.
        showProgress();
        ApiManager.getApiService().getChallengeConfigs().enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                dismissProgress();
                if (response.isSuccessful()) {
                    // Same shape as in ChallengesListNew: one group per entry of "sizes".
                    JsonObject configurations = response.body().getAsJsonObject().get("configurations").getAsJsonObject();
                    // The TypeToken keeps the generic element type, so Gson builds ChallengeConfig
                    // objects instead of generic maps.
                    Type listType = new TypeToken<List<ChallengeConfig>>(){}.getType();
                    List<List<ChallengeConfig>> dataset = new ArrayList<>();
                    for (JsonElement element : response.body().getAsJsonObject().get("sizes").getAsJsonArray()) {
                        // Each entry of "sizes" is read as a string and used as the key into
                        // "configurations". Group order therefore follows the "sizes" array, not
                        // the key order inside the object.
                        dataset.add(new Gson().fromJson(configurations.get(element.getAsString()), listType));
                    }
                    // The adapter is only set once data arrives; until then the list has none and
                    // shows nothing.
                    recycler.setAdapter(new ChallengeConfigsAdapter(mActivity, dataset, true));
                } else {
                    try {
                        // A non-2xx answer is passed to ErrorManager under the "challenge_configs"
                        // key. An IOException while reading the error body is only printed.
                        ErrorManager.manageError(mActivity, "challenge_configs", false, response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                dismissProgress();
                // A transport failure reaches ErrorManager with no key or body and the flag set to
                // true.
                ErrorManager.manageError(mActivity, null, true, null);
            }
        });
    }

    @Override
    protected void onActivityResult(int _request, int _result, Intent _data) {
        super.onActivityResult(_request, _result, _data);
        // Only a successful 607 result is relayed, so backing out of the fee list leaves the size
        // list open.
        if (_request == 607 && _result == RESULT_OK) {
            setResult(RESULT_OK, _data);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
