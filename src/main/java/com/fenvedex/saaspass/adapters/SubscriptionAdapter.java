/*
 * RecyclerView adapter that shows each SubscriptionX as one line of text with its date and status.
 * The line ends in "Started" or "Canceled", and the word "Canceled" is coloured red. ViewHolder
 * caches the text view and the clickable layout of each row. Tapping any row calls the
 * detail-click callback without saying which row was tapped.
 */
package com.fenvedex.saaspass.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.interfaces.OnSubscriptionDetailClick;
import com.fenvedex.saaspass.model.SubscriptionX;

import java.util.List;

public class SubscriptionAdapter extends RecyclerView.Adapter<SubscriptionAdapter.ViewHolder> {
    private List<SubscriptionX> subscriptionsList;
    private Context context;
    private OnSubscriptionDetailClick detailClick;

    public SubscriptionAdapter(Context context, List<SubscriptionX> subscriptionsList,OnSubscriptionDetailClick onSubscriptionDetailClick) {
        this.context = context;
        this.subscriptionsList = subscriptionsList;
        this.detailClick = onSubscriptionDetailClick;
    }

    /**
     * Returns the backing list's item directly, so callers see the same object the adapter binds.
     */
    public SubscriptionX getItem(int position){
        return subscriptionsList.get(position);
    }

    @Override
    public int getItemCount() {
        return subscriptionsList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemRow = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_subscriptions_list, parent, false);
        ViewHolder viewHolder = new ViewHolder(itemRow);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String modelText;
        // Label depends only on isActive; for a date value D the result is "SubscriptionX - D -
        // Started" or "SubscriptionX - D - Canceled".
        if (subscriptionsList.get(position).isActive()) {
            modelText = "SubscriptionX - " + subscriptionsList.get(position).getDate() + " - Started";
            // Active rows get plain text, which also replaces any red span a recycled holder still
            // showed.
            holder.textViewSubscription.setText(modelText);
        } else {
            modelText = "SubscriptionX - " + subscriptionsList.get(position).getDate() + " - Canceled";
            holder.textViewSubscription.setText(modelText);
            SpannableString spannableString = new SpannableString(holder.textViewSubscription.getText().toString());
            String word = "Canceled";
            // Span start is the first occurrence of "Canceled"; with the label "SubscriptionX - D
            // - Canceled" the span covers the last 8 characters.
            int start = holder.textViewSubscription.getText().toString().indexOf(word);
            // colour the "Canceled" word red
            spannableString.setSpan(new ForegroundColorSpan(Color.RED), start, start + word.length(), 0);
            holder.textViewSubscription.setText(spannableString);
        }
        // Callback receives no position, so every row triggers the same OnItemClick call.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                detailClick.OnItemClick();
            }
        });

    }

    /**
     * Builds a text description of where subString sits in mainString: for "abcdef" and "cd",
     * start is 2 and end 4, giving "start position=2 end position=4". If subString is absent,
     * start is -1 and end is its length minus one.
     */
    public String startEndPosition(String mainString, String subString) {
        String position;
        int start = mainString.indexOf(subString);
        int end = start + subString.length();
        position = ("start position=" + start + " end position=" + end);
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Static nested holder that finds both child views once per inflated row so onBindViewHolder
     * avoids repeated lookups.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView textViewSubscription;
        private ConstraintLayout layout;

        public ViewHolder(View itemView) {
            super(itemView);
            textViewSubscription = (TextView) itemView.findViewById(R.id.title_subscription);
            layout=(ConstraintLayout)itemView.findViewById(R.id.subscription_details_layout);
        }
    }
}
