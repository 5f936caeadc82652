/*
 * Shows a list of Week objects in a spinner, both as the selected item and in the open drop-down,
 * with each row giving the week number and its formation start and end dates. The superclass is
 * given no items, so getCount and getItem are overridden to read the list passed to the
 * constructor. getView and getDropDownView build their rows the same way from that list.
 */
package it.selnebex.selnebex.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import it.selnebex.selnebex.R;
import it.selnebex.selnebex.data.Week;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class ScoresSpinnerAdapter extends ArrayAdapter<Week>
{
    private Context mContext;
    /**
     * Stored as given, so its order defines the positions; the superclass holds no copy of it.
     */
    private List<Week> mDataset;

    public ScoresSpinnerAdapter(Context context, List<Week> data)
    {
        // Resource 0 is never inflated by the superclass because both view methods are overridden
        // here, and since no list is passed the superclass's own item list stays empty.
        super(context, 0);

        mContext = context;
        mDataset = data;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent)
    {
        ViewHolder holder;

        // A row is inflated and its two TextViews looked up only once; the holder is kept as the
        // view's tag so a recycled convertView reuses them.
        if(convertView == null)
        {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.row_spinner_scores_week, parent, false);
            holder = new ViewHolder();

            holder.number = convertView.findViewById(R.id.scores_spinner_week_number);
            holder.dates = convertView.findViewById(R.id.scores_spinner_week_dates);

            convertView.setTag(holder);
        }

        holder = (ViewHolder) convertView.getTag();
        Week week = mDataset.get(position);

        // Week number 7 shows as "n.7", with digits in the default locale.
        holder.number.setText(String.format(Locale.getDefault(), "n.%d", week.getNumber()));
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy", Locale.getDefault());
        // A missing date shows as "--", so a week with no end date reads as its start date
        // followed by " - --".
        String startDate = "--";
        String endDate = "--";

        if(week.getFormation_start() != null)
            startDate = sdf.format(week.getFormation_start());
        if(week.getFormation_end() != null)
            endDate = sdf.format(week.getFormation_end());

        holder.dates.setText(String.format(Locale.getDefault(), "%s - %s", startDate, endDate));

        return convertView;
    }

    /**
     * Same layout and content as getView, so the open list matches the closed spinner.
     */
    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent)
    {
        ViewHolder holder;

        if(convertView == null)
        {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.row_spinner_scores_week, parent, false);
            holder = new ViewHolder();

            holder.number = convertView.findViewById(R.id.scores_spinner_week_number);
            holder.dates = convertView.findViewById(R.id.scores_spinner_week_dates);

            convertView.setTag(holder);
        }

        holder = (ViewHolder) convertView.getTag();
        Week week = mDataset.get(position);

        holder.number.setText(String.format(Locale.getDefault(), "n.%d", week.getNumber()));
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy", Locale.getDefault());
        String startDate = "--";
        String endDate = "--";

        if(week.getFormation_start() != null)
            startDate = sdf.format(week.getFormation_start());
        if(week.getFormation_end() != null)
            endDate = sdf.format(week.getFormation_end());

        holder.dates.setText(String.format(Locale.getDefault(), "%s - %s", startDate, endDate));

        return convertView;
    }

    @Override
    public int getCount()
    {
        // The item count comes from mDataset alone, because the superclass list is empty.
        return mDataset.size();
    }

    @Nullable
    @Override
    public Week getItem(int position)
    {
        return mDataset.get(position);
    }

    class ViewHolder
    {
        private TextView number;
        private TextView dates;
    }
}
