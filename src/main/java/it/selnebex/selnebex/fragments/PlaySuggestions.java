/*
 * Shows the fixtures list on the Play screen's suggestions page. Once the view exists, it asks the
 * API service for the fixtures asynchronously. A successful answer is handed, with the host
 * activity, to a FixturesAdapter set on the recycler. Other outcomes go to ErrorManager, where a
 * boolean tells a failed call apart from an error reply. The host activity is captured in
 * onAttach, and both callbacks use it, so it must be a Play.
 */
package it.selnebex.selnebex.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.selnebex.selnebex.Play;
import it.selnebex.selnebex.R;
import it.selnebex.selnebex.adapters.FixturesAdapter;
import it.selnebex.selnebex.data.Fixture;
import it.selnebex.selnebex.helpers.ApiManager;
import it.selnebex.selnebex.helpers.ErrorManager;

import java.io.IOException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Suggestions page of Play (page 1): the fixtures of the active week. A tap on a fixture opens
 * its line-ups in FixtureDetails.
 */
public class PlaySuggestions extends Fragment {

    /**
     * Host activity, set in onAttach; the adapter and ErrorManager both receive it as their
     * context.
     */
    private Play mActivity;
    private RecyclerView recycler;
    private FixturesAdapter adapter;

    public PlaySuggestions() {
        // Required empty public constructor
    }

    public static PlaySuggestions newInstance() {
        PlaySuggestions frag = new PlaySuggestions();
        Bundle args = new Bundle();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the hosting activity to be Play; any other host throws
        // ClassCastException here.
        mActivity = (Play) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_play_suggestions, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recycler = view.findViewById(R.id.play_suggestions_recycler);

        // The request is sent each time the view is created, so a recreated view loads the
        // fixtures again. The recycler has no adapter until the answer arrives.
        ApiManager.getApiService().getFixtures().enqueue(new Callback<List<Fixture>>() {
            @Override
            public void onResponse(Call<List<Fixture>> call, Response<List<Fixture>> response) {
                if (response.isSuccessful()) {
                    adapter = new FixturesAdapter(mActivity, response.body());
                    recycler.setAdapter(adapter);
                } else {
                    try {
                        // A non-2xx reply passes the error body text under the key get_fixtures
                        // with the flag false. Reading the body can throw IOException, which is
                        // only printed, so then ErrorManager is not called.
                        ErrorManager.manageError(mActivity, "get_fixtures", false, response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<List<Fixture>> call, Throwable t) {
                // Reached when the call itself fails rather than the server refusing it: no key
                // and no body, with the flag set to true.
                ErrorManager.manageError(mActivity, null, true, null);
            }
        });
    }
}
