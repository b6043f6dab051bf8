/*
 * Lists subscriptions one row per entry, all using the same layout, with a single TextView set to
 * each entry's date.
 */
package com.fenvedex.saaspass.adapters.menuscreen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.model.SubscriptionX;

import java.util.List;

public class SubscriptionRenewalAdapter extends RecyclerView.Adapter<SubscriptionRenewalAdapter.ViewHolder> {
    private Context context;
    private List<SubscriptionX> subscriptionsList;


    public SubscriptionRenewalAdapter(Context context, List<SubscriptionX> subscriptionsList) {
        this.context=context;
        this.subscriptionsList =subscriptionsList;
    }

    /**
     * Returns the entry at the given position; an out-of-range position throws from the list.
     */
    public SubscriptionX getItem(int position){return subscriptionsList.get(position);}

    @Override
    public int getItemCount() {
        return subscriptionsList.size();
    }

    @NonNull
    @Override
    public SubscriptionRenewalAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the parent's context, not the context stored in this adapter.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_subscriptions_renewal_list, parent, false);
        return new SubscriptionRenewalAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull SubscriptionRenewalAdapter.ViewHolder holder, int position) {
        // The value from getDate() is shown as returned, with no formatting done here.
        holder.textViewSubscription.setText(subscriptionsList.get(position).getDate());

    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it belongs to the row slot rather than to a particular
        // subscription.
        return position;
    }

    /**
     * Finds the title and layout views once when the holder is created, so each bind only sets
     * text.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{
        private TextView textViewSubscription;
        private ConstraintLayout layout;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            textViewSubscription = (TextView) itemView.findViewById(R.id.title_subscription);
            layout = (ConstraintLayout) itemView.findViewById(R.id.subscription_details_layout);
        }
    }
}
