/*
 * Fills each row_news row from one News item with its title, formatted publish date and intro
 * text, and makes a click open NewsDetails with that item. The adapter keeps the context and list
 * it was given and reads that list on every bind and count.
 */
package it.selnebex.selnebex.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.selnebex.selnebex.NewsDetails;
import it.selnebex.selnebex.R;
import it.selnebex.selnebex.data.News;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.ViewHolder> {
    private Context mContext;
    private List<News> mDataset;

    public NewsAdapter(Context context, List<News> dataset) {
        mContext = context;
        mDataset = dataset;
    }

    @Override
    public NewsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.row_news, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        News news = mDataset.get(position);
        // The date pattern comes from a string resource and uses the device's default locale, so
        // the displayed date follows the app's resources; a new formatter is built on each bind.
        SimpleDateFormat sdf = new SimpleDateFormat(mContext.getString(R.string.general_date_format), Locale.getDefault());

        holder.title.setText(news.getTitle());
        holder.publish_up.setText(sdf.format(news.getPublish_up()));
        holder.intro.setText(news.getIntro_text());

        // Set on each bind so a recycled row opens the item it currently shows, passed to
        // NewsDetails under the key "selectedPost".
        holder.root.setOnClickListener(view -> {
            Intent i = new Intent(mContext, NewsDetails.class);
            i.putExtra("selectedPost", news);
            mContext.startActivity(i);
        });
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * Caches the row's three text views and root once per inflated row, so binding only sets text
     * and the click listener.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private View root;
        private TextView title;
        private TextView publish_up;
        private TextView intro;

        public ViewHolder(View v) {
            super(v);
            root = v;
            title = v.findViewById(R.id.row_news_title);
            publish_up = v.findViewById(R.id.row_news_publish_up);
            intro = v.findViewById(R.id.row_news_intro);
        }
    }
}
