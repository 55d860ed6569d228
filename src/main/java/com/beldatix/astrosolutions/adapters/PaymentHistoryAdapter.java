/*
 * Binds payment history records to RecyclerView rows, each showing a formatted date, an amount
 * rendered from HTML and a status label coloured by outcome. onCreateViewHolder inflates
 * payment_history_row and the inner holder caches its three TextViews; onBindViewHolder fills them
 * from the record at the position. refreshPaymentHistories replaces the contents in place but does
 * not notify the adapter, so callers must trigger the redraw. The click listener is only stored
 * and returned; nothing in this adapter invokes it.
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
import com.beldatix.astrosolutions.network.model.usermodule.userdetails.PaymentHistory;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PaymentHistoryAdapter extends RecyclerView.Adapter<PaymentHistoryAdapter.PaymentHistoryCustomViewHolder> {
    /**
     * Held by reference, so the clear-and-add in refreshPaymentHistories also changes the list the
     * caller passed to the constructor.
     */
    private List<PaymentHistory> paymentHistories;
    private Context mContext;
    private OnItemClickListener onItemClickListener;

    public PaymentHistoryAdapter(Context mContext, List<PaymentHistory> paymentHistories) {
        super();
        this.paymentHistories = paymentHistories;
        this.mContext = mContext;
    }

    @Override
    public PaymentHistoryCustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.payment_history_row, null);
        return new PaymentHistoryCustomViewHolder(v);
    }

    public void refreshPaymentHistories(List<PaymentHistory> paymentHistoryList) {
        // A null list is replaced by a new ArrayList before clearing; a null argument makes addAll
        // throw NullPointerException.
        if(this.paymentHistories == null)
            this.paymentHistories = new ArrayList<>();
        this.paymentHistories.clear();
        this.paymentHistories.addAll(paymentHistoryList);
    }

    @Override
    public void onBindViewHolder(@NonNull PaymentHistoryCustomViewHolder holder, int position) {
        PaymentHistory paymentHistory = paymentHistories.get(position);

        if (paymentHistory != null) {
            // Formats with the default locale and time zone: the day and month are zero-padded to
            // two digits and the year has four, separated by slashes.
            DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
            // When createdAt is null the date view is left as it was, so a recycled row keeps
            // whatever date it showed before.
            if(paymentHistory.getCreatedAt() != null) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(paymentHistory.getCreatedAt());
                holder.paymentHistoryDate.setText(dateFormat.format(calendar.getTime()));
            }
            // The amount is parsed as HTML, so tags and entities in it are rendered rather than
            // shown literally; a null amount clears the view.
            if(paymentHistory.getPackAmount() != null)
                holder.paymentHistoryPrice.setText(Html.fromHtml(paymentHistory.getPackAmount()));
            else
                holder.paymentHistoryPrice.setText("");
            if(paymentHistory.getStatus() != null && ! paymentHistory.getStatus().isEmpty()) {
                // Matching ignores case; the label is rewritten with a capital first letter and
                // the rest in lower case, e.g. "refunded" becomes "Refunded", shown in
                // successColor.
                if(paymentHistory.getStatus().equalsIgnoreCase("SUCCESS") || paymentHistory.getStatus().equalsIgnoreCase("REFUNDED")) {
                    String statusString = paymentHistory.getStatus();
                    statusString = statusString.substring(0, 1).toUpperCase() + statusString.substring(1).toLowerCase();
                    holder.paymentHistorySuccessStatus.setText(statusString);
                    holder.paymentHistorySuccessStatus.setTextColor(ResourcesCompat.getColor(mContext.getResources(), R.color.successColor, null));
                } else if(paymentHistory.getStatus().equalsIgnoreCase("PENDING") || paymentHistory.getStatus().equalsIgnoreCase("FAILURE")) {
                    String statusString = paymentHistory.getStatus();
                    statusString = statusString.substring(0, 1).toUpperCase() + statusString.substring(1).toLowerCase();
                    holder.paymentHistorySuccessStatus.setText(statusString);
                    holder.paymentHistorySuccessStatus.setTextColor(Color.RED);
                } else {
                    holder.paymentHistorySuccessStatus.setText("");
                }
            } else {
                holder.paymentHistorySuccessStatus.setText("");
            }

        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return paymentHistories != null ? paymentHistories.size() : 0;
    }

    class PaymentHistoryCustomViewHolder extends RecyclerView.ViewHolder {
        protected TextView paymentHistorySuccessStatus;
        protected TextView paymentHistoryDate;
        protected TextView paymentHistoryPrice;

        public PaymentHistoryCustomViewHolder(View view) {
            super(view);
            this.paymentHistoryDate = view.findViewById(R.id.payment_history_date);
            this.paymentHistorySuccessStatus = view.findViewById(R.id.payment_history_success);
            this.paymentHistoryPrice = view.findViewById(R.id.payment_history_price);
        }
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
