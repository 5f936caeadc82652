/*
 * Lists purchasable in-app items, one row per SkuDetails, showing its title, its description and
 * its price on the buy button. The adapter buys nothing itself. A tap on the buy button hands that
 * row's SkuDetails to the FFunction given at construction, which decides what happens next.
 */
package it.selnebex.selnebex.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.selnebex.selnebex.R;
import it.selnebex.selnebex.helpers.FFunction;
import it.selnebex.selnebex.iab.utils.SkuDetails;

import java.util.List;

public class IAPAdapter extends RecyclerView.Adapter<IAPAdapter.ViewHolder> {

    private Context mContext;
    private List<SkuDetails> mDataset;
    private FFunction mFunc;

    class ViewHolder extends RecyclerView.ViewHolder {
        View row;
        TextView title;
        TextView description;
        TextView buyItem;

        ViewHolder(View v) {
            super(v);
            row = v;
            title = v.findViewById(R.id.iap_title);
            description = v.findViewById(R.id.iap_desc);
            buyItem = v.findViewById(R.id.iap_buy_item);
        }
    }

    public IAPAdapter(Context context, List<SkuDetails> dataset, FFunction func) {
        this.mContext = context;
        this.mDataset = dataset;
        this.mFunc = func;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.row_iap_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final SkuDetails sku = mDataset.get(position);
        holder.title.setText(sku.getTitle());
        holder.description.setText(sku.getDescription());
        holder.buyItem.setText(sku.getPrice());
        // The lambda captures this row's sku at bind time, so a recycled row's button is rebound
        // to its new item.
        holder.buyItem.setOnClickListener(view -> mFunc.call(sku));
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
