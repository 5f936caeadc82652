/*
 * Searches users through the API's getUsers call and lists the results in a swipe-to-refresh
 * RecyclerView hosted by a Follow activity. The submit button, or the keyboard's search action,
 * copies the text field into query and calls search(). search() fetches page 0 for that query and
 * replaces both the dataset and the adapter. The scroll listener's onLoadMore fetches later pages
 * for the same query and appends them to the current dataset. Errors are passed to ErrorManager,
 * and each response or failure ends the progress and refresh indicators.
 */
package it.selnebex.selnebex.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.omashano.generalutils.EndlessRecyclerOnScrollListener;
import com.omashano.generalutils.ListWrapper;

import it.selnebex.selnebex.Follow;
import it.selnebex.selnebex.R;
import it.selnebex.selnebex.adapters.FollowAdapter;
import it.selnebex.selnebex.data.User;
import it.selnebex.selnebex.helpers.ApiManager;
import it.selnebex.selnebex.helpers.ErrorManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FollowSearch extends Fragment {

    private Follow mActivity;
    private EditText searchField;
    private ImageView submit;
    private SwipeRefreshLayout searchRefresh;
    private TextView noResults;
    private RecyclerView searchRecycler;
    /**
     * Always the list behind the current adapter: search() swaps in a new one and load-more
     * appends to it.
     */
    private List<User> dataset;
    private FollowAdapter adapter;

    /**
     * Set only when submit is clicked, so it stays null until the first submit, and the search run
     * from onViewCreated uses that null value; refresh and load-more reuse the last submitted
     * text, not what is currently typed.
     */
    private String query;
    private EndlessRecyclerOnScrollListener mEndlessRecyclerOnScrollListener;


    public FollowSearch() {
        // Required empty public constructor
    }

    public static FollowSearch newInstance() {
        FollowSearch frag = new FollowSearch();
        Bundle args = new Bundle();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a Follow activity, otherwise this cast throws ClassCastException.
        mActivity = (Follow) getActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_follow_search, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        searchField = view.findViewById(R.id.follow_input_field);
        submit = view.findViewById(R.id.follow_search_btn);
        searchRefresh = view.findViewById(R.id.follow_search_refresh);
        noResults = view.findViewById(R.id.follow_search_no_results);
        searchRecycler = view.findViewById(R.id.follow_search_recycler);

        dataset = new ArrayList<>();
        // An empty adapter is in place before any response arrives.
        adapter = new FollowAdapter(mActivity, dataset);
        searchRecycler.setAdapter(adapter);

        submit.setOnClickListener(btn -> {
            query = searchField.getText().toString();
            search();
        });
        searchField.setOnEditorActionListener((v, actionId, event) -> {
            boolean handled = false;
            // Other editor actions return false so their default handling still runs.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the soft keyboard from this fragment's window before the results load.
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                // Goes through the submit listener so the field is read into query in one place
                // only.
                submit.performClick();
                handled = true;
            }
            return handled;
        });
        // Pull-to-refresh repeats the last submitted query, not the current field text.
        searchRefresh.setOnRefreshListener(this::search);
        // The recycler's layout manager must be a LinearLayoutManager, or this cast throws
        // ClassCastException.
        searchRecycler.addOnScrollListener(mEndlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener((LinearLayoutManager) searchRecycler.getLayoutManager()) {
            @Override
            public void onLoadMore(int current_page) {
                // Later pages use the same query as the list already shown, so appended rows
                // belong to that search.
                ApiManager.getApiService().getUsers(query, current_page).enqueue(new Callback<ListWrapper<User>>() {
                    @Override
                    public void onResponse(Call<ListWrapper<User>> call, Response<ListWrapper<User>> response) {
                        mActivity.dismissProgress();
                        searchRefresh.setRefreshing(false);
                        if (response.isSuccessful()) {
                            // New rows start at the old size: 15 results plus 10 more gives
                            // inserted positions 15 to 24.
                            int lastPos = dataset.size();
                            List<User> newItems = response.body().getData();
                            dataset.addAll(newItems);
                            adapter.notifyItemRangeInserted(lastPos, newItems.size());
                        } else {
                            try {
                                ErrorManager.manageError(mActivity, "get_users", false, response.errorBody().string());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ListWrapper<User>> call, Throwable t) {
                        ErrorManager.manageError(mActivity, null, true, null);
                        mActivity.dismissProgress();
                        searchRefresh.setRefreshing(false);
                    }
                });
            }
        });
        // Runs after the scroll listener is assigned, because search() calls setPage on it.
        search();
    }

    private void search() {
        mActivity.showProgress();
        // The page counter starts over with each new list, so scrolling asks for its next page.
        mEndlessRecyclerOnScrollListener.setPage(1);
        ApiManager.getApiService().getUsers(query, 0).enqueue(new Callback<ListWrapper<User>>() {
            @Override
            public void onResponse(Call<ListWrapper<User>> call, Response<ListWrapper<User>> response) {
                mActivity.dismissProgress();
                searchRefresh.setRefreshing(false);
                if (response.isSuccessful()) {
                    // The response list replaces the dataset and gets a new adapter, so load-more
                    // appends to this list rather than the previous search's.
                    dataset = response.body().getData();
                    adapter = new FollowAdapter(mActivity, dataset);
                    searchRecycler.setAdapter(adapter);
                    // An empty first page shows the no-results text; a non-empty one hides it.
                    if (dataset.size() > 0) {
                        noResults.setVisibility(View.GONE);
                    } else {
                        noResults.setVisibility(View.VISIBLE);
                    }
                } else {
                    try {
                        ErrorManager.manageError(mActivity, "get_users", false, response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ListWrapper<User>> call, Throwable t) {
                ErrorManager.manageError(mActivity, null, true, null);
                mActivity.dismissProgress();
                searchRefresh.setRefreshing(false);
            }
        });
    }
}
