/*
 * Shows the available challenge setups in a pull-to-refresh list, grouped by room size. Each fetch
 * returns a JSON object with a "sizes" array and a "configurations" object keyed by size. Gson
 * parses each size's array into a list of ChallengeConfig, and the lists, in the order of "sizes",
 * get a new adapter on the recycler. Swipe-to-refresh runs the same fetch, and both success and
 * failure stop the spinner and dismiss the host's progress indicator.
 */
package it.selnebex.selnebex.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import it.selnebex.selnebex.R;
import it.selnebex.selnebex.adapters.ChallengeConfigsAdapter;
import it.selnebex.selnebex.customcomps.FActivity;
import it.selnebex.selnebex.data.ChallengeConfig;
import it.selnebex.selnebex.helpers.ApiManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChallengesListNew extends Fragment {

    /**
     * Host activity, cast once in onCreate, so the fragment must be attached to an FActivity or
     * the cast throws.
     */
    private FActivity mActivity;
    private RecyclerView recycler;
    private SwipeRefreshLayout refresh;
    private ChallengeConfigsAdapter adapter;
    /**
     * One inner list per room size; loadConfigs replaces this whole list rather than editing it.
     */
    private List<List<ChallengeConfig>> dataset;

    public ChallengesListNew() {
        // Required empty public constructor
    }

    public static ChallengesListNew newInstance() {
        Bundle args = new Bundle();

        ChallengesListNew fragment = new ChallengesListNew();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = ((FActivity) getActivity());
        if (getArguments() != null) {

        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_challenges_list_new, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        refresh = view.findViewById(R.id.challenges_refresh);
        recycler = view.findViewById(R.id.challenges_recycler);

        refresh.setOnRefreshListener(this::loadConfigs);

        dataset = new ArrayList<>();
        // Starts empty so the recycler has an adapter before the first response; loadConfigs later
        // swaps in a new one.
        adapter = new ChallengeConfigsAdapter(mActivity, dataset, false);
        recycler.setAdapter(adapter);

        mActivity.showProgress();
        loadConfigs();
    }

    private void loadConfigs() {
        dataset = new ArrayList<>();
        // The null entry goes in first, and the size groups are inserted at index 0, so it stays
        // last: sizes [2, 4] give [configs of "2", configs of "4", null].
        dataset.add(null);

        ApiManager.getApiService().getChallengeConfigs().enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                // On a non-success response nothing is swapped in, so the recycler keeps its
                // previous adapter and data while the spinners stop.
                if(response.isSuccessful()) {

                    JsonObject configurations = response.body().getAsJsonObject().get("configurations").getAsJsonObject();
                    JsonArray sizes = response.body().getAsJsonObject().get("sizes").getAsJsonArray();

                    Gson gson = new Gson();

                    List<List<ChallengeConfig>> tempdataset = new ArrayList<>();

                    for (JsonElement element: sizes) {
                        int roomSize = element.getAsInt();

                        Type listType = new TypeToken<List<ChallengeConfig>>(){}.getType();
                        // Each size is looked up by its decimal string, so every number in "sizes"
                        // needs a matching key in "configurations"; without one, get returns null
                        // and the chain throws.
                        List<ChallengeConfig> roomConfigs = gson.fromJson(configurations.get(Integer.toString(roomSize)).getAsJsonArray(), listType);

                        tempdataset.add(roomConfigs);
                    }

                    dataset.addAll(0,tempdataset);

                    adapter = new ChallengeConfigsAdapter(mActivity, dataset, false);
                    recycler.setAdapter(adapter);

                }
                refresh.setRefreshing(false);
                mActivity.dismissProgress();
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                refresh.setRefreshing(false);
                mActivity.dismissProgress();
            }
        });
    }
}
