package it.selnebex.selnebex;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import it.selnebex.selnebex.customcomps.FActivity;
import it.selnebex.selnebex.data.News;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * One news post, passed as "selectedPost": title, publication date and text.
 */
public class NewsDetails extends FActivity {

    private Toolbar toolbar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_details);

        News post = getIntent().getParcelableExtra("selectedPost");

        toolbar = findViewById(R.id.news_details_toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(mActivity, android.R.color.white));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
        toolbar.setTitle(getString(R.string.news_title));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            supportInvalidateOptionsMenu();
        }

        SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.general_date_format), Locale.getDefault());
        ((TextView) findViewById(R.id.news_details_title)).setText(post.getTitle());
        ((TextView) findViewById(R.id.news_details_publish_up)).setText(sdf.format(post.getPublish_up()));
        ((TextView) findViewById(R.id.news_details_text)).setText(post.getIntro_text());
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
