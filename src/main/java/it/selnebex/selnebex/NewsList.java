package it.selnebex.selnebex;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.omashano.generalutils.EndlessRecyclerOnScrollListener;
import com.omashano.generalutils.ListWrapper;

import it.selnebex.selnebex.adapters.NewsAdapter;
import it.selnebex.selnebex.customcomps.FActivity;
import it.selnebex.selnebex.data.News;
import it.selnebex.selnebex.helpers.ApiManager;
import it.selnebex.selnebex.helpers.ErrorManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The news posts, further pages loading as the list scrolls. Opened from a news push with
 * "newsId", it opens that post's NewsDetails once the post is in the list.
 */
public class NewsList extends FActivity {

    private int newsId;

    private Toolbar toolbar;
    private SwipeRefreshLayout refresh;
    private RecyclerView recycler;

    private NewsAdapter adapter;
    private List<News> dataset;
    private EndlessRecyclerOnScrollListener scrollListener;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_list);

        // 0 (no extra) means no post to open.
        newsId = getIntent().getIntExtra("newsId", 0);

        initViews();
        showProgress();
        loadData();
    }

    /**
     * Loads the first page and replaces dataset and adapter. The server's page 0 is also its page
     * 1, so scrolling goes on from page 2.
     */
    private void loadData() {
        scrollListener.setPage(1);
        ApiManager.getApiService().getNews().enqueue(new Callback<ListWrapper<News>>() {
            @Override
            public void onResponse(Call<ListWrapper<News>> call, Response<ListWrapper<News>> response) {
                dismissProgress();
                refresh.setRefreshing(false);
                if (response.isSuccessful()) {
                    dataset = response.body().getData();
                    adapter = new NewsAdapter(mActivity, dataset);
                    recycler.setAdapter(adapter);
                    openSelectedPost();
                } else {
                    try {
                        ErrorManager.manageError(mActivity, "get_news", false, response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ListWrapper<News>> call, Throwable t) {
                dismissProgress();
                refresh.setRefreshing(false);
                ErrorManager.manageError(mActivity, null, true, null);
            }
        });
    }

    /**
     * Opens the post the push named, once, as soon as a loaded page holds it.
     */
    private void openSelectedPost() {
        if (newsId == 0) return;
        for (News news : dataset) {
            if (news.getNews_id() == newsId) {
                newsId = 0;
                Intent i = new Intent(mActivity, NewsDetails.class);
                i.putExtra("selectedPost", news);
                startActivity(i);
                return;
            }
        }
    }

    private void initViews() {
        toolbar = findViewById(R.id.news_list_toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(mActivity, android.R.color.white));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
        toolbar.setTitle(getString(R.string.news_title));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            supportInvalidateOptionsMenu();
        }

        refresh = findViewById(R.id.news_list_refresh);
        recycler = findViewById(R.id.news_list_recycler);

        refresh.setOnRefreshListener(this::loadData);

        scrollListener = new EndlessRecyclerOnScrollListener((LinearLayoutManager) recycler.getLayoutManager()) {
            @Override
            public void onLoadMore(int current_page) {
                refresh.setRefreshing(true);
                ApiManager.getApiService().getNews(current_page).enqueue(new Callback<ListWrapper<News>>() {
                    @Override
                    public void onResponse(Call<ListWrapper<News>> call, Response<ListWrapper<News>> response) {
                        refresh.setRefreshing(false);
                        if (response.isSuccessful()) {
                            int lastPos = dataset.size();
                            dataset.addAll(response.body().getData());
                            adapter.notifyItemRangeInserted(lastPos, dataset.size() - lastPos);
                            openSelectedPost();
                        } else {
                            try {
                                ErrorManager.manageError(mActivity, "get_news", false, response.errorBody().string());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ListWrapper<News>> call, Throwable t) {
                        refresh.setRefreshing(false);
                        ErrorManager.manageError(mActivity, null, true, null);
                    }
                });
            }
        };
        recycler.addOnScrollListener(scrollListener);

        // Empty list and adapter in place before the first response.
        dataset = new ArrayList<>();
        adapter = new NewsAdapter(mActivity, dataset);
        recycler.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default: return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
