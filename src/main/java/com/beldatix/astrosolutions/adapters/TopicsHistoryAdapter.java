/*
 * Shows a history of topic credits and consumptions in a RecyclerView, each row with a date, a
 * topic count and a status label. onCreateViewHolder inflates topic_history_row and the inner
 * holder caches its three TextViews; onBindViewHolder formats the record at each position into
 * them. refreshTopicHistories swaps the contents in place and leaves the redraw to the caller. The
 * stored click listener is only kept and returned; no row here invokes it.
 */
package com.beldatix.astrosolutions.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.beldatix.astrosolutions.R;
import com.beldatix.astrosolutions.interfaces.OnItemClickListener;
import com.beldatix.astrosolutions.network.model.usermodule.userdetails.TopicHistory;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TopicsHistoryAdapter extends RecyclerView.Adapter<TopicsHistoryAdapter.TopicHistoryCustomViewHolder> {
    /**
     * Held by reference, so refreshTopicHistories' clear-and-add also changes the list the caller
     * supplied.
     */
    private List<TopicHistory> topicHistories;
    private Context mContext;
    private OnItemClickListener onItemClickListener;

    public TopicsHistoryAdapter(Context mContext, List<TopicHistory> topicHistories) {
        super();
        this.topicHistories = topicHistories;
        this.mContext = mContext;
    }

    @Override
    public TopicHistoryCustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.topic_history_row, null);
        return new TopicHistoryCustomViewHolder(v);
    }

    /**
     * A null list is replaced by a new ArrayList before clearing; a null argument makes addAll
     * throw NullPointerException.
     */
    public void refreshTopicHistories(List<TopicHistory> topicHistoryList) {
        if(this.topicHistories == null)
            this.topicHistories = new ArrayList<>();
        this.topicHistories.clear();
        this.topicHistories.addAll(topicHistoryList);
    }

    @Override
    public void onBindViewHolder(@NonNull TopicHistoryCustomViewHolder holder, int position) {
        TopicHistory topicHistory = topicHistories.get(position);

        if (topicHistory != null) {
            // Timestamps go through Calendar in the default time zone and print as day/month/year;
            // a null createdAt leaves the date view as it was.
            DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
            if(topicHistory.getCreatedAt() != null) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(topicHistory.getCreatedAt());
                holder.topicHistoryDate.setText(dateFormat.format(calendar.getTime()));
            }
            if(topicHistory.getTopicAdded() !=null)
            {
                // The count is followed by " Topic " and parsed as HTML, e.g. 3 shows as "3 Topic
                // "; a null count leaves the view's previous text.
                holder.topicHistoryAdded.setText(Html.fromHtml(topicHistory.getTopicAdded()+" Topic "));
            }

            if(topicHistory.getStatus() != null && ! topicHistory.getStatus().isEmpty()) {
                // Only "CREDIT", with case ignored, shows "Added" in themeTitleColor; every other
                // non-empty status shows "Consumed" in red, and a null or empty status clears the
                // label.
                if(topicHistory.getStatus().equalsIgnoreCase("CREDIT")) {
                    holder.topicHistorySuccessStatus.setText("Added");
                    holder.topicHistorySuccessStatus.setTextColor(ResourcesCompat.getColor(mContext.getResources(), R.color.themeTitleColor, null));
                } else{
                    holder.topicHistorySuccessStatus.setText("Consumed");
                    holder.topicHistorySuccessStatus.setTextColor(Color.RED);
                }
            } else {
                holder.topicHistorySuccessStatus.setText("");
            }

        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return topicHistories != null ? topicHistories.size() : 0;
    }

    class TopicHistoryCustomViewHolder extends RecyclerView.ViewHolder {
        protected TextView topicHistorySuccessStatus;
        protected TextView topicHistoryDate;
        protected TextView topicHistoryAdded;

        public TopicHistoryCustomViewHolder(View view) {
            super(view);
            this.topicHistoryDate = view.findViewById(R.id.topic_history_date);
            this.topicHistorySuccessStatus = view.findViewById(R.id.topic_history_success);
            this.topicHistoryAdded = view.findViewById(R.id.topic_history_added);
        }
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
